package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Grows xScale by 1024, with a cap of 5120, and yScale copies it. Any non-negative counter passes
 * the check after the increment, so the puyo moves to action 29 after a single update. Starting
 * from 4096, it reaches 5120 in that one step.
 */
public final class RiseFast implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        puyo.xScale += 1024;
        if (puyo.xScale > 5120) {
            puyo.xScale = 5120;
        }
        puyo.yScale = puyo.xScale;
        int frame = ++puyo.lineBuffer[1];
        if (frame > 0) {
            puyo.lineBuffer[1] = 0;
            puyo.sprite = GameContext.settings.getAction(29);
        }
    }
}
