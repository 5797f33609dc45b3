package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.PlayerData;

/**
 * neighbors[0] must be a FieldPlayer, or the cast throws ClassCastException.
 */
public final class FollowPartner implements StateAction {
    @Override
    public final void update(PlayerData playerData, FieldPlayer puyo) {
        // Keeps a fixed offset above the first neighbor's row
        puyo.row = ((FieldPlayer) puyo.neighbors[0]).row - 131072;
    }
}
