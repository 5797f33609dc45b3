/*
 * State for the stage screen; SequenceController calls commit, cancelAll and flush on it while
 * rendering.
 */
package jp.calvotor.puyo15th.sequence;

/**
 * 画面遷移スタック state ステージ用
 */
public interface StageState extends State {

    public void cancelAll();

    public void flush();

    public void prepare();

    public void commit();
}
