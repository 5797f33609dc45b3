/*
 * Does nothing on update, so a puyo in slot 0 stays as it is until other code changes its sprite.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public final class NoOpState implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
    }
}
