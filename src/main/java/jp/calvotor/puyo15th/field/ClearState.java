/*
 * Holds flash-frame and clear counters, which PlayerState.applyLevel presets to 9 and 3 for preset
 * 8.
 */
package jp.calvotor.puyo15th.field;

public final class ClearState
{
    public int flashFrames;
    public int clearCount;
    final PlayerState owner;
    public ClearState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
