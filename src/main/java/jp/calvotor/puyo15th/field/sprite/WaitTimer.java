package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * Counts lineBuffer[3] down by one per update. Once it reaches 0 or below, it calls settleAround
 * on every update until another state replaces this one.
 */
public final class WaitTimer implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        if (puyo.lineBuffer[3] > 0) {
            puyo.lineBuffer[3]--;
        } else {
            playerData.chainController.settleAround(puyo);
        }
    }
}
