/*
 * Moves a puyo freely on each update. Velocities in lineBuffer[0] and lineBuffer[1] move the
 * column and the row, gravity adds 8192 to the row velocity, lineBuffer[2] grows the scale up to
 * 6144, and lineBuffer[3] is added to comboCount. Once the puyo leaves the bounding box, the
 * pending count is lowered and the puyo is reset.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class MoveWithinBounds implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.column += puyo.lineBuffer[0];
        // The row moves by the current velocity first; gravity only affects the next update. A
        // velocity of -16384 moves the row by -16384, then by -8192, then by 0.
        puyo.row += puyo.lineBuffer[1];
        puyo.lineBuffer[1] += 8192;
        puyo.xScale += puyo.lineBuffer[2];
        if (puyo.xScale > 6144) {
            puyo.xScale = 6144;
        }
        puyo.yScale = puyo.xScale;
        puyo.comboCount += puyo.lineBuffer[3];
        // The bounds are strict, so a column of exactly -196608 or 983040, or a row of exactly
        // -196608 or 1769472, counts as outside and ends the motion.
        if (puyo.column > -196608 && 983040 > puyo.column && puyo.row > -196608 && 1769472 > puyo.row) {
            return;
        }
        if (DebugLog.DEBUG_ENABLED) {
            new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
            ConfigFlags.release();
        }
        playerData.chainController.decrementPending();
        FieldPlayer.resetPlayer(puyo);
    }
}
