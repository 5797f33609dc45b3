/*
 * Polls the combo-view spark tied to this puyo's extra value on each update. When the spark is
 * ready, it lowers the pending count, resets the puyo after its fall and checks its connections.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class LandingCheck implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // Until the spark reports ready, the puyo stays in this state unchanged.
        if (GameContext.effectPool.comboViews[playerData.playerIndex].getSpark(puyo.extra).isReadyToAdvance()) {
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            // Lowers the pending count before the reset and the connection check.
            playerData.chainController.decrementPending();
            puyo.resetAfterFall();
            puyo.checkConnections();
        }
    }
}
