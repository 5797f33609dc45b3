/*
 * Holds an index fixed at construction and a count that starts at 0, together with the activity
 * that created it; both values are exposed read-only.
 */
package jp.calvotor.puyo15th.base_d.android;

final class Slot {
    
    private int index;
    private int count;

    final DBaseForAndroid owner;

    /**
     * コンストラクタ
     * @param index インデックス
     */
    public Slot(DBaseForAndroid owner, int index) {
        this.owner = owner;
        this.index = index;
        this.count = 0;
    }

    /**
     * インデックスを取得
     * @return インデックス
     */
    public final int getIndex() {
        return index;
    }

    /**
     * カウントを取得
     * @return カウント
     */
    public final int getCount() {
        return count;
    }
}
