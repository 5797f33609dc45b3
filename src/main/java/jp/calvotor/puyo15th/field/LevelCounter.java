/*
 * Wraps one timer value with a getter and setter. PlayerState also reads the field directly and
 * cycles it from 1 through 9.
 */
package jp.calvotor.puyo15th.field;

public final class LevelCounter
{
    int timer;
    final PlayerState owner;
    public LevelCounter(PlayerState playerState)
    {
        this.owner = playerState;
    }
    public final int getValue()
    {
        return this.timer;
    }
    public final void setValue(int value)
    {
        this.timer = value;
    }
}
