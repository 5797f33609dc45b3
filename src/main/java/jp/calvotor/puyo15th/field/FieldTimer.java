/*
 * Holds a lock timer that PlayerState.applyLevel sets to five for preset 3.
 */
package jp.calvotor.puyo15th.field;

public final class FieldTimer
{
    public int lockTimer;
    final PlayerState owner;
    public FieldTimer(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
