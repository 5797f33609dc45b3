/*
 * Holds a level and a scroll value, both zeroed by reset; PlayerData's setFallLevel derives them
 * from a fall level.
 */
package jp.calvotor.puyo15th.field;

public final class ResultState {
    public int scroll;
    public int level;
    final PlayerData owner;

    public ResultState(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.scroll = 0;
        this.level = 0;
    }
}
