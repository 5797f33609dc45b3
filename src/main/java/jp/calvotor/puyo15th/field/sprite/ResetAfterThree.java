package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Counts updates in lineBuffer[1]. On the third, it restores both scales to 4096, clears the
 * counter, sets state2 to 5 and moves to action 28.
 */
public final class ResetAfterThree implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int frame = ++puyo.lineBuffer[1];
        if (frame >= 3) {
            puyo.xScale = 4096;
            puyo.yScale = 4096;
            // Clears the counter because action 28 counts its own frames in lineBuffer[1].
            puyo.lineBuffer[1] = 0;
            puyo.setState2(5);
            puyo.sprite = GameContext.settings.getAction(28);
        }
    }
}
