package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Counts updates in lineBuffer[1]. On the sixth, it restores both scales to 4096, clears the
 * counter, sets state2 to 5 and moves to action 26, which then grows the scale in steps.
 */
public final class SettleAfterDelay implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int frame = ++puyo.lineBuffer[1];
        if (frame >= 6) {
            puyo.xScale = 4096;
            puyo.yScale = 4096;
            puyo.lineBuffer[1] = 0;
            puyo.setState2(5);
            puyo.sprite = GameContext.settings.getAction(26);
        }
    }
}
