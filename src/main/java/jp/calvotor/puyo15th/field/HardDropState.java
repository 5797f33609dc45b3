/*
 * Holds a delay that PlayerState presets, reads and cycles from 2 through 20.
 */
package jp.calvotor.puyo15th.field;

public final class HardDropState
{
    public int delay;
    final PlayerState owner;
    public HardDropState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
