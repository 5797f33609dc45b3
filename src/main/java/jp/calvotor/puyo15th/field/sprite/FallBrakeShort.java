/*
 * Works like FallBrake, only faster: xScale falls by 1536 per update, with a floor of 2048, and
 * yScale follows it. It finishes after lineBuffer[2] + 2 updates. From the 5120 set by action 28,
 * two updates give 5120 - 3072 = 2048.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class FallBrakeShort implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.xScale -= 1536;
        if (puyo.xScale < 2048) {
            puyo.xScale = 2048;
        }
        puyo.yScale = puyo.xScale;
        int frame = ++puyo.lineBuffer[1];
        // Action 28 clears lineBuffer[1] before switching here. With lineBuffer[2] at 0, this
        // check passes on the second update.
        if (frame >= puyo.lineBuffer[2] + 2) {
            GameContext.effectPool.updatePlayerFrame(playerData.playerIndex, puyo);
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            // The pending count is lowered first, then the puyo is reset.
            playerData.chainController.decrementPending();
            FieldPlayer.resetPlayer(puyo);
        }
    }
}
