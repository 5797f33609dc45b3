package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Grows xScale by 512 per update, with a cap of 5120, and yScale follows it. After two updates it
 * clears the counter and moves to action 27. Starting from the 4096 set by action 8, two steps
 * reach exactly 5120.
 */
public final class RiseStep implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.xScale += 512;
        if (puyo.xScale > 5120) {
            puyo.xScale = 5120;
        }
        puyo.yScale = puyo.xScale;
        int frame = ++puyo.lineBuffer[1];
        if (frame >= 2) {
            puyo.lineBuffer[1] = 0;
            puyo.sprite = GameContext.settings.getAction(27);
        }
    }
}
