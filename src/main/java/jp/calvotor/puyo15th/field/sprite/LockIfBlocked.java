/*
 * Waits for the combo-view spark tied to this puyo. It then decodes extra into a column (the low
 * three bits) and a row (the remaining bits), marks that cell as kind 0x6, lowers the pending
 * count and resets the puyo. Unlike LandingCheck, it does not check connections afterwards.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class LockIfBlocked implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        if (GameContext.effectPool.comboViews[playerData.playerIndex].getSpark(puyo.extra).isReadyToAdvance()) {
            int col = puyo.extra & 0x7;
            // For example, an extra value of 29 decodes to column 29 & 7 = 5 and row 29 >> 3 = 3.
            int row = puyo.extra >> 3;
            playerData.chainController.setCellKind(col, row, 0x6);
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder().append(getClass().getName()).append("#execute(PlayerData,FieldData)");
                ConfigFlags.release();
            }
            playerData.chainController.decrementPending();
            puyo.resetAfterFall();
        }
    }
}
