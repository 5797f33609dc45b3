package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Counts updates in lineBuffer[1] and ends the puyo on the third: the pending count is lowered and
 * the puyo is reset. Action 30 clears this counter before switching here.
 */
public final class ShortTimeout implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.lineBuffer[1]++;
        if (puyo.lineBuffer[1] >= 3) {
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            playerData.chainController.decrementPending();
            FieldPlayer.resetPlayer(puyo);
        }
    }
}
