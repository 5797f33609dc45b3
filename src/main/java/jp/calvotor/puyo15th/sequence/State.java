/*
 * Lifecycle of one screen on SequenceController's stack: init before it is pushed, pause and
 * resume around transitions, advance and isDone while the controller steps, reset when popped, and
 * finish when returned to.
 */
package jp.calvotor.puyo15th.sequence;

public interface State {

    /**
     * リセット
     */
    public void reset();

    /**
     * 終了
     */
    public void finish();

    /**
     * 設定
     */
    public void init();

    /**
     * 設定
     */
    public void setVisible(boolean flg);

    /**
     * 進める
     */
    public void advance();

    /**
     * アクション描画
     */
    public void draw();

    /**
     * アクション休止
     */
    public void pause();

    /**
     * アクション再開
     */
    public void resume();

    /**
     * 完了検査
     */
    public boolean isDone();
}
