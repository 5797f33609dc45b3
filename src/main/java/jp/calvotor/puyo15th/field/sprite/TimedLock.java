package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Counts updates in lineBuffer[1] until it reaches lineBuffer[2] + 4. It then refreshes the player
 * frame on the battle screen, clears the counter and moves to action 31. With lineBuffer[2] at 0,
 * this happens on the fourth update.
 */
public final class TimedLock implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        int frame = ++puyo.lineBuffer[1];
        if (frame >= puyo.lineBuffer[2] + 4) {
            GameContext.effectPool.updatePlayerFrame(playerData.playerIndex, puyo);
            puyo.lineBuffer[1] = 0;
            puyo.sprite = GameContext.settings.getAction(31);
        }
    }
}
