/*
 * Holds a single sweep value owned by one PlayerState instance.
 */
package jp.calvotor.puyo15th.field;

public final class SweepState
{
    public int sweep;
    final PlayerState owner;
    public SweepState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
