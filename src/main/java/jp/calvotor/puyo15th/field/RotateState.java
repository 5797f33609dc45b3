/*
 * Holds one rotation value that PlayerState presets, reads and cycles from 1 through 10.
 */
package jp.calvotor.puyo15th.field;

public final class RotateState
{
    public int rotation;
    final PlayerState owner;
    public RotateState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
