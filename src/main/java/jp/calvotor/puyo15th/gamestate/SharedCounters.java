/*
 * Counters shared by both slots of one GameState: tempCount is the current step and counter the
 * turn count.
 */
package jp.calvotor.puyo15th.gamestate;

public final class SharedCounters {
    final GameState owner;
    int tempCount;
    public int counter;
    public int secondCounter;

    public SharedCounters(final GameState owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.tempCount = 0;
        this.counter = 0;
        this.secondCounter = 0;
    }
}
