/*
 * Drops a puyo to its column's scroll limit after the lineBuffer[2] countdown. The acceleration
 * depends on the special flag and the current stage. On landing it plays the drop sound and snaps
 * the row to the limit. Without the special flag it finalizes the puyo and moves to action 5; with
 * the flag it moves to action 6 and keeps state2 at 1.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class FallToTarget implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int landingRow = playerData.chainController.columnScroll[puyo.extra & 0x7];
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        if (playerData.hasSpecialFlag()) {
            // The special-flag acceleration is checked first, so it takes priority over the stage
            // test.
            puyo.lineBuffer[1] += 3276;
        } else if (GameContext.slotStore.getStage() != 11) {
            puyo.lineBuffer[1] += 3495;
        } else {
            // Stage 11 accelerates fastest. Speed goes 55922, then 111844, then would reach
            // 167766, which is clamped to 131072 on the third update. The usual rate of 3495 needs
            // 38 updates to reach the cap, since 3495 × 37 = 129315.
            puyo.lineBuffer[1] += 55922;
        }
        if (puyo.lineBuffer[1] > 131072) {
            puyo.lineBuffer[1] = 131072;
        }
        puyo.lineBuffer[0] += puyo.lineBuffer[1];
        if (puyo.lineBuffer[0] >= landingRow) {
            puyo.playDropSound();
            puyo.row = landingRow;
            // Sets state2 to 1 for both branches. The non-special branch then overrides it with 0.
            puyo.setState2(1);
            ActionTable actionTable;
            int actionIndex;
            if (!playerData.hasSpecialFlag()) {
                puyo.setState2(0);
                // The mark is cleared before checkConnections runs, and garbage is sent after it.
                puyo.clearMark();
                puyo.checkConnections();
                puyo.sendGarbage(4096);
                actionTable = GameContext.settings;
                actionIndex = 5;
            } else {
                actionTable = GameContext.settings;
                actionIndex = 6;
            }
            puyo.sprite = actionTable.getAction(actionIndex);
            // Clears the position for the next state. The speed in lineBuffer[1] is left
            // unchanged.
            puyo.lineBuffer[0] = 0;
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
