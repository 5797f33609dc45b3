/*
 * Runs a brightness pulse driven by a counter in lineBuffer[0]. On updates 1 to 3 the brightness
 * drops by 512, with a floor of 2048. On updates 4 to 7 it rises by 819, with a cap of 5324. From
 * update 8 on it falls by 614 until it reaches 4096 or below. At that point the pulse finishes:
 * the pending count is lowered, state2 is set to 0, the mark is cleared, the puyo moves to action
 * 20 with its buffers cleared, and its connections are checked.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class PulseFinish implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.lineBuffer[0]++;
        // Starting from 4096, the brightness goes 3584, 3072, 2560, then 3379, 4198, 5017, then
        // 5324 after the cap, then 4710, and finally 4096 on the ninth update, which ends the
        // pulse.
        if (puyo.lineBuffer[0] < 4) {
            puyo.brightness -= 512;
            if (puyo.brightness < 2048) {
                puyo.brightness = 2048;
                return;
            }
        } else if (puyo.lineBuffer[0] < 8) {
            puyo.brightness += 819;
            if (puyo.brightness > 5324) {
                puyo.brightness = 5324;
                return;
            }
        } else {
            puyo.brightness -= 614;
            if (puyo.brightness <= 4096) {
                puyo.brightness = 4096;
                if (DebugLog.DEBUG_ENABLED) {
                    new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                    ConfigFlags.release();
                }
                playerData.chainController.decrementPending();
                puyo.setState2(0);
                puyo.clearMark();
                // Action 20 keeps this puyo's row a fixed offset above its first neighbor, so it
                // follows that neighbor from now on.
                puyo.sprite = GameContext.settings.getAction(20);
                puyo.lineBuffer[0] = 0;
                puyo.lineBuffer[1] = 0;
                // The connection check runs last, after the mark is cleared and the next action is
                // set.
                puyo.checkConnections();
            }
        }
    }
}
