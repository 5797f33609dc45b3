/*
 * Holds two garbage counters that PlayerState presets, reads by index and steps through fixed
 * cycles.
 */
package jp.calvotor.puyo15th.field;

public final class AttackState
{
    public int garbageCount;
    public int pendingCount;
    final PlayerState owner;
    public AttackState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
