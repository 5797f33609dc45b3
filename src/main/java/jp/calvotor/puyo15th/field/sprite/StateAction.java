/*
 * One update step of a puyo's state machine, given the owning player's data and the puyo whose
 * buffers and fields it advances.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

public interface StateAction {
    void update(PlayerData playerData, FieldPlayer puyo);
}
