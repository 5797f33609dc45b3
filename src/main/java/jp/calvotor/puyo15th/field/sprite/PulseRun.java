/*
 * Runs the same brightness pulse as PulseFinish, counted in lineBuffer[0]. It dims on updates 1 to
 * 3, brightens on updates 4 to 7, then fades. Once the brightness falls to 4096 or below, the
 * pending count is lowered, the puyo is reset after its fall and its connections are checked. From
 * a starting brightness of 4096, this happens on the ninth update.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class PulseRun implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.lineBuffer[0]++;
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
            // Because the clamp is to 4096 and the check uses <=, any overshoot below 4096 still
            // ends the pulse on that same update.
            if (puyo.brightness <= 4096) {
                puyo.brightness = 4096;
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
}
