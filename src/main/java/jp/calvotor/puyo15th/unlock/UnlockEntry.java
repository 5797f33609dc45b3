/*
 * Records one unlockable item. Its mode, slot, index and point cost are fixed at construction, and
 * the done flag starts as false. markDone is the only way to change state after that, and nothing
 * resets done, so a marked entry stays opened for the object's whole life.
 */
package jp.calvotor.puyo15th.unlock;

/**********************************************************************//**
 * アンロックエントリ.<br>
 *
 *
 **************************************************************************/
public final class UnlockEntry
{
    //==================================================================
    // データメンバの宣言
    //==================================================================

    private int mode;                    // モード
    private int slot;					// スロット
    private int index;                    // インデックス
	private boolean done;				// 獲得済みか?
	private int counter;
	/**
	 * Read back by getPoints as the cost that UnlockTable compares against its budget.
	 */
	private int points;                    // ポイント


    //==================================================================
    // 構築
    //==================================================================

    public UnlockEntry (
    		int p_mode, int p_slot, int p_index, int p_points
    		) {
        mode = p_mode;
        slot = p_slot;
        index = p_index;

        done = false;	// 初期状態では開放されていない
        counter = 0;
        points = p_points;
    }


    //==================================================================
    // 各種処理
    //==================================================================

	/*******************************************************************//**
	 * [Getter] ポイントを取得する
	 **********************************************************************/
	public final int getPoints() {
		return points;
	}

	/*******************************************************************//**
	 * このアンロックが獲得済みか?
	 **********************************************************************/	
	public final boolean isDone() {
		return done;
	}
	
	/*******************************************************************//**
	 * このアンロックを獲得済みにする
	 **********************************************************************/	
    public final void markDone() {
    	// Setting done is idempotent, so a second call leaves the entry unchanged.
    	done = true;
	}
}
