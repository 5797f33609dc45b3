/*
 * Mutable record of one turn: a state code, a locked flag and four int counters, all public fields
 * open to direct access.
 */
package jp.calvotor.puyo15th.field;

public final class TurnState {
    public int state;
    public boolean locked;
    public int chainCount;
    public int timer;
    public int dropCount;
    public int bonus;

    /** Sets the state and clears all other fields */
    public final void reset(int state) {
        this.state = state;
        this.locked = false;
        this.chainCount = 0;
        this.timer = 0;
        this.dropCount = 0;
        this.bonus = 0;
    }
}
