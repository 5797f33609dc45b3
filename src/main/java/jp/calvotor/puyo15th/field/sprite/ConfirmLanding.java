/*
 * Waits for the combo-view spark tied to this puyo's extra value to report that it is ready. It
 * then finishes the landing: it lowers the pending count, resets the puyo after its fall, and
 * checks its connections. A nonzero lineBuffer[0] on entry delays this polling by one update.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class ConfirmLanding implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // Consumes the flag, so the spark is first polled on the next update. The position
        // accumulator that the drop states leave behind is already 0.
        if (puyo.lineBuffer[0] != 0) {
            puyo.lineBuffer[0] = 0;
            return;
        }
        // Until the spark is ready, each update returns without any change, so the puyo stays in
        // this state.
        if (GameContext.effectPool.comboViews[playerData.playerIndex].getSpark(puyo.extra).isReadyToAdvance()) {
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            playerData.chainController.decrementPending();
            puyo.resetAfterFall();
            puyo.checkConnections();
        }
    }
}
