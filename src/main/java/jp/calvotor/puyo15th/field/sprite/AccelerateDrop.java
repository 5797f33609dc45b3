/*
 * Moves a falling puyo toward the row limit stored in lineBuffer[3], using lineBuffer[2] as a
 * start delay, lineBuffer[1] as speed and lineBuffer[0] as position. When the position reaches the
 * limit, the puyo either has its column rebuilt by the chain controller or lands and switches to
 * action 21.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class AccelerateDrop implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // The limit is read before the delay check, but it is only used once the delay has run
        // out.
        int columnLimit = puyo.lineBuffer[3];
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        // Speed rises by a fixed 4096 on each update after the delay and is capped at 131072.
        // Starting from speed 0, three updates move the position by 4096, 8192 and 12288, which is
        // 24576 in all.
        puyo.lineBuffer[1] += 4096;
        if (puyo.lineBuffer[1] > 131072) {
            puyo.lineBuffer[1] = 131072;
        }
        puyo.lineBuffer[0] += puyo.lineBuffer[1];
        if (puyo.lineBuffer[0] >= columnLimit) {
            // A limit within 131072 of fieldTimers.scroll rebuilds the column instead of landing
            // the piece.
            if (columnLimit >= playerData.fieldTimers.scroll - 131072) {
                playerData.chainController.rebuildColumn(puyo);
            } else {
                // The row is set to the limit, not to the accumulated position, so a final step
                // that overshoots never places the puyo past it.
                puyo.row = columnLimit;
                puyo.sendGarbageAlt(4096);
                puyo.sprite = GameContext.settings.getAction(21);
                // The position is cleared so that the next state's accumulator starts from 0.
                puyo.lineBuffer[0] = 0;
            }
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
