/*
 * Decides whether achievements still need syncing and logs the GPGS id for each one it would send.
 * createStates is true when the pending queue in GameContext.achievementSync is non-empty or the
 * piece count has risen since the last send. saveState drains that queue until pollPending returns
 * -1 and logs each unlocked internal id whose state value is not 7, at most once per call. It then
 * runs the increment step, which stores the current piece count in GameContext.debugMenu as the
 * new last-sent value. resetState logs every filled state whose value is not 7 and leaves the
 * queue untouched.
 */
package jp.calvotor.puyo15th.achievement.sync;

import java.util.ArrayList;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.chain.BoardState;
import jp.calvotor.puyo15th.chain.ChainTable;
import jp.calvotor.puyo15th.achievement.ids.AchievementIdTable;

/**
 * GPGS版アチーブメント状態同期に関するロジック群.
 */
public final class AchievementSync extends BoardState {

    /**
     * GPGS版アチーブメントの同期が必要かどうかを返す.
     * @return 未送信のアチーブメントまたは増分がある場合はtrue
     */
    public static boolean createStates() {
        // A positive difference alone is enough: with a stored count of 10 and a current count of
        // 13 the difference is 3, so this returns true even when the queue is empty.
        return !GameContext.achievementSync.isPendingEmpty() || getPendingCount() > 0;
    }

    /**
     * 差分数取得.
     * @return 最後に送信したカウントとの差分
     */
    private static int getPendingCount() {
        // 最後にGPGS版に送信したカウントを取得
        int lastPieceCount = GameContext.debugMenu.getValue();
        // 現在のカウントとの差分を求める
        int pending = GameContext.achievementSync.getPieceCount() - lastPieceCount;

        // The result can be zero or negative if the stored value is at or above the current count,
        // and callers treat that as nothing to send.
        return pending;
    }

    /**
     * 実績のインクリメント送信.
     */
    private void sendIncrementAchievements() {
        // 差分を取得する
        int pending = getPendingCount();
        // 差分が無ければ何もしない
        if (pending <= 0) {
            // With nothing to send, the stored count is left as it is, so it is only moved forward
            // after a real increment.
            return;
        }

        // 対象実績の先頭IDと個数を取得
        int firstId = countPieces(7);
        // The ids covered run from firstId to firstId + repeatCount - 1; for example, firstId 5
        // and repeatCount 3 give ids 5, 6 and 7, each logged with the same difference.
        int repeatCount = ChainTable.rowLength(7);
        for (int i = firstId; i < firstId + repeatCount; i++) {
            // 送信内容をログ出力する
            if (DebugLog.enabled) {
                DebugLog.logTagged(getClass().getSimpleName()  + "#sendIncrementAchievementWinCount()",
                    "GPGS版増分実績送信[内部ID=" + i + ", GPGS版ID=" + AchievementIdTable.achievementIds[i] + "], 増分=" + pending );
            }
        }

        // 最後に送信したカウントを更新
        GameContext.debugMenu.setValue(GameContext.achievementSync.getPieceCount());
    }

    /**
     * 未送信のアプリ側アチーブメントに対応するGPGS版アチーブメントを送信する.
     */
    public final void saveState() {
        // 実績内部IDごとの送信済みフラグ
        boolean sanded[] = new boolean[totalCells];
        // The loop has no other exit, so it keeps going until pollPending returns -1, and every
        // queued entry is consumed by a single call.
        while (true) {
            // 未送信のアプリ側アチーブメントを取り出す. -1なら終了
            Integer pending = GameContext.achievementSync.pollPending();
            if (pending == -1) {
                break;
            }
            if (DebugLog.enabled) {
                DebugLog.logTagged(getClass().getSimpleName() + "#sendAchievement()",
                    "-------- アプリ側アチーブメント[" + pending + "] --------");
            }

            // 解放済みの実績リストを取得する
            ArrayList opencaseList = GameContext.achievementSync.listStatesUpTo( pending );
            // The list size is read once before the loop.
            final int OPENCASE_COUNT = opencaseList.size();
            for (int i = 0; i < OPENCASE_COUNT; i++) {
                // オープンされた実績内部IDをリストからひとつずつ取り出す
                int newOpened = (Integer) opencaseList.get(i);
                // 未送信かつ状態が7でない実績を送信対象とする
                if (!sanded[newOpened] && GameContext.achievementSync.getStateValue(newOpened) != 7) {
                    // newOpened indexes both this table and sanded, so it must be below
                    // totalCells.
                    final String GPGS_ID = AchievementIdTable.achievementIds[newOpened];
                    if (DebugLog.enabled) {
                        DebugLog.logTagged(getClass().getSimpleName() + "#sendAchievement()",
                            "    GPGS版アチーブメント送信[内部ID=" + newOpened + ", GPGS版ID=" + GPGS_ID + "]");
                    }
                    // Only ids that have a GPGS id are marked as sent, so an id with a null entry
                    // is logged again for each later pending entry that lists it.
                    if (GPGS_ID != null) {
                        sanded[newOpened] = true;
                    }
                }
            }
        }
        // インクリメント実績送信
        sendIncrementAchievements();
    }

    /**
     * オープン済みの実績すべてについてGPGS版アチーブメントを送信する.
     */
    public final void resetState() {
        // 解放済みの実績リストを取得する
        ArrayList opencaseList = GameContext.achievementSync.listFilledStates();
        // Unlike saveState, this neither drains the queue nor skips repeats, and it does not
        // update the stored piece count.
        final int OPENCASE_COUNT = opencaseList.size();
        for (int i = 0; i < OPENCASE_COUNT; i++) {
            int newOpened = (Integer) opencaseList.get(i);
            // 状態が7でない実績を送信対象とする
            if (GameContext.achievementSync.getStateValue(newOpened) != 7) {
                final String GPGS_ID = AchievementIdTable.achievementIds[newOpened];
                if (DebugLog.enabled) {
                    DebugLog.logTagged(getClass().getSimpleName() + "#sendAchievementHasOpenedAll()",
                        "    GPGS版アチーブメント送信[内部ID=" + newOpened + ", GPGS版ID=" + GPGS_ID + "]");
                }
            }
        }
    }
}
