/*
 * Counts updates in lineBuffer[1]. On the third update it sets state2 to 4. On the fifteenth it
 * resets the counter, sets state2 to 5, and hands over to action 30.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class DelayedTransition implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.lineBuffer[1]++;
        if (puyo.lineBuffer[1] < 3) {
            return;
        }
        // Uses equality, so state2 is set to 4 only once and not on each of updates 3 to 14.
        if (puyo.lineBuffer[1] == 3) {
            puyo.setState2(4);
        }
        if (puyo.lineBuffer[1] >= 15) {
            // Clears the counter because action 30 counts its own frames in lineBuffer[1] starting
            // from 0.
            puyo.lineBuffer[1] = 0;
            puyo.setState2(5);
            puyo.sprite = GameContext.settings.getAction(30);
        }
    }
}
