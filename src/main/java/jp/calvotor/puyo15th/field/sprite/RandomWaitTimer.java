/*
 * On its first update, records a deadline in lineBuffer[3]: the current chainCount plus menuScene
 * value 0x7. On each update it then derives fallTimer from how far chainCount is from that
 * deadline, and sets volume 0x21 when the timer changes. It lands the puyo once chainCount passes
 * the deadline.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class RandomWaitTimer implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        if (puyo.lineBuffer[3] == 0) {
            // If this sum comes out as 0, it is recomputed on the next update, because 0 marks the
            // deadline as not yet set.
            puyo.lineBuffer[3] = playerData.chainCount + GameContext.menuScene.getValue(0x7);
        }
        int prevFallTimer = puyo.fallTimer;
        // With a value of 5 and a chainCount of 10, the deadline is 15 and fallTimer starts at 5 -
        // (16 - 10) = -1. At a chainCount of 15, fallTimer reaches 4.
        puyo.fallTimer = GameContext.menuScene.getValue(0x7) - (puyo.lineBuffer[3] + 1 - playerData.chainCount);
        if (prevFallTimer != puyo.fallTimer) {
            GameContext.resourceLoader.setVolume(0x21);
        }
        if (playerData.chainCount > puyo.lineBuffer[3]) {
            playerData.chainController.landPuyo(puyo);
        }
    }
}
