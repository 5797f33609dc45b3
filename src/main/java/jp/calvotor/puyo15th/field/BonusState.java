/*
 * Hit mode and value, zeroed by reset; on stage 3, drawPiece forces count 7 while hitMode is 1.
 */
package jp.calvotor.puyo15th.field;

public final class BonusState {
    public int hitMode;
    public int hitValue;
    final PlayerData owner;

    public BonusState(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.hitMode = 0;
        this.hitValue = 0;
    }
}
