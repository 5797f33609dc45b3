/*
 * Shrinks the puyo each update by 768 in xScale, never going below 2048, and yScale copies it.
 * After lineBuffer[2] + 4 updates it refreshes the player frame on the battle screen, lowers the
 * pending count and resets the puyo. Coming from the 5120 cap of action 26, the scale hits 2048 on
 * the fourth update.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class FallBrake implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.xScale -= 768;
        if (puyo.xScale < 2048) {
            puyo.xScale = 2048;
        }
        puyo.yScale = puyo.xScale;
        int frame = ++puyo.lineBuffer[1];
        // lineBuffer[1] is 0 on entry from action 26. With lineBuffer[2] at 0, the check passes on
        // the fourth update.
        if (frame >= puyo.lineBuffer[2] + 4) {
            GameContext.effectPool.updatePlayerFrame(playerData.playerIndex, puyo);
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            // Lowers the pending count before resetPlayer, because the reset is the last step for
            // this puyo.
            playerData.chainController.decrementPending();
            FieldPlayer.resetPlayer(puyo);
        }
    }
}
