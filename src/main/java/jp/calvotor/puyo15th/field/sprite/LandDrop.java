/*
 * Drops a puyo at a constant 131072 per update, with no acceleration, to its column's scroll limit
 * after the lineBuffer[2] countdown. On landing it plays sound effect 9 and snaps the row. Without
 * the special flag it finalizes the puyo and moves to action 5. With the flag it moves to action 7
 * and lowers that column's limit.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.sound.SoundControl;

public final class LandDrop implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int topRow = playerData.chainController.columnScroll[puyo.extra & 0x7];
        if (puyo.lineBuffer[2] > 0) {
            puyo.lineBuffer[2]--;
            return;
        }
        // With a limit of 393216, the position reaches it on the third update: 131072, 262144,
        // 393216.
        puyo.lineBuffer[0] += 131072;
        if (puyo.lineBuffer[0] >= topRow) {
            SoundControl voiceResourceLoader = GameContext.resourceLoader.getVoiceResourceLoader();
            voiceResourceLoader.playSe(9);
            puyo.row = topRow;
            puyo.setState2(1);
            StateAction nextAction;
            if (!playerData.hasSpecialFlag()) {
                // State2 is first set to 1 above; this branch overrides it with 0.
                puyo.setState2(0);
                puyo.clearMark();
                puyo.checkConnections();
                puyo.sendGarbage(4096);
                nextAction = GameContext.settings.getAction(5);
            } else {
                // Lowers the shared column limit by one 131072 step, so the next drop state that
                // reads this column stops that much shorter.
                playerData.chainController.columnScroll[puyo.extra & 0x7] -= 131072;
                nextAction = GameContext.settings.getAction(7);
            }
            puyo.sprite = nextAction;
            // Clears the position so the next state starts from 0.
            puyo.lineBuffer[0] = 0;
        } else {
            puyo.row = puyo.lineBuffer[0];
        }
    }
}
