/*
 * Brings a puyo back to the row given by PuyoFieldManager.indexToY(extra), using the speed in
 * lineBuffer[1]. While the row is at or below the target, the speed drops by 8192 per update, to a
 * floor of -16384. Every ninth update a volume call is made, with lineBuffer[2] as the counter.
 * Once the puyo is moving upward and reaches the target, it snaps to it, lowers the pending count,
 * resets after its fall and checks its connections.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PuyoFieldManager;

public final class ScrollGravity implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int targetRow = PuyoFieldManager.indexToY(puyo.extra);
        // Deceleration applies only at or past the target. A puyo still above the target keeps its
        // speed unchanged.
        if (puyo.row >= targetRow) {
            puyo.lineBuffer[1] -= 8192;
            if (puyo.lineBuffer[1] < -16384) {
                puyo.lineBuffer[1] = -16384;
            }
        }
        puyo.lineBuffer[2]++;
        // The counter runs from 1 to 9, so setVolume(44) fires once every nine updates.
        if (puyo.lineBuffer[2] > 8) {
            puyo.lineBuffer[2] = 0;
            GameContext.resourceLoader.setVolume(44);
        }
        puyo.row += puyo.lineBuffer[1];
        // Finishing requires a negative speed. A puyo arriving with a downward speed first
        // overshoots, then slows and comes back up to the target.
        if (puyo.lineBuffer[1] < 0 && puyo.row <= targetRow) {
            puyo.row = targetRow;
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
