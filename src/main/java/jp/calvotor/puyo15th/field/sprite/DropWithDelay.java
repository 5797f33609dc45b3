/*
 * Moves a puyo down to its column's scroll limit, after a countdown in lineBuffer[2]. Speed in
 * lineBuffer[1] grows by the per-puyo acceleration in lineBuffer[3]. On landing, the player's
 * special flag picks the next step: action 5 with garbage sent and state2 set to 0, or action 7
 * with state2 set to 1.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class DropWithDelay implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // extra & 0x7 selects one of eight column entries, 0 to 7.
        int columnLimit = playerData.chainController.columnScroll[puyo.extra & 0x7];
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        // With an acceleration of 8192, the speed goes 8192, 16384, 24576 and so on, reaching the
        // 131072 cap on the sixteenth update.
        puyo.lineBuffer[1] += puyo.lineBuffer[3];
        if (puyo.lineBuffer[1] > 131072) {
            puyo.lineBuffer[1] = 131072;
        }
        puyo.lineBuffer[0] += puyo.lineBuffer[1];
        if (puyo.lineBuffer[0] >= columnLimit) {
            if (!playerData.hasSpecialFlag()) {
                puyo.sprite = GameContext.settings.getAction(5);
                puyo.sendGarbage(4096);
                puyo.setState2(0);
            } else {
                puyo.sprite = GameContext.settings.getAction(7);
                puyo.setState2(1);
            }
            puyo.row = columnLimit;
            // Both the position and the acceleration are cleared, so a later drop state starts
            // from rest and needs a new acceleration set in lineBuffer[3].
            puyo.lineBuffer[0] = 0;
            puyo.lineBuffer[3] = 0;
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
