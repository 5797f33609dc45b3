/*
 * Holds points and bonus, which PlayerState.applyLevel presets to 510 and 5.
 */
package jp.calvotor.puyo15th.field;

public final class ScoreState
{
    public int points;
    public int bonus;
    final PlayerState owner;
    public ScoreState(PlayerState playerState)
    {
        this.owner = playerState;
    }
}
