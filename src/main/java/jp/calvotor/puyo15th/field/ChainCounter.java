/*
 * Tracks a count capped at 999 against a limit and reports both to GameContext.animationPool,
 * along with a current run whose highest value peak keeps. PlayerData passes the player index as
 * the pool's first argument.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class ChainCounter {
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public int total;
    public int bonus;
    public int current;
    public int peak;
    public int extra;
    public int index;
    int limit;
    private int count;
    final PlayerData owner;

    public ChainCounter(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.total = 0;
        this.limit = 0;
        this.count = 0;
        this.current = 0;
        this.peak = 0;
        this.extra = 0;
        this.flagA = false;
        this.flagB = false;
        this.flagC = false;
        this.index = 0;
    }

    public final void advance(int value) {
        setCount(this.count + 1, value);
    }

    /**
     * The count reaches the pool only when arg1 is 0, and limit minus count is sent in every mode
     * except 4. Example: limit 4 and count 0 send 4.
     */
    public final void setCount(int value, int arg1) {
        this.count = value > 999 ? 999 : value;
        if (arg1 == 0) {
            GameContext.animationPool.setCount(this.count);
        }
        if (GameContext.slotStore.getMode() != 4) {
            GameContext.animationPool.setTarget(arg1, this.limit - this.count);
        }
    }

    /**
     * True requires exactly one step left, while false also accepts a count already at or past the
     * limit. Example: limit 4 and count 4 give false for true and true for false.
     */
    public final boolean isNearLimit(boolean value) {
        if (value) {
            return this.count + 1 == this.limit;
        }
        return this.count + 1 >= this.limit;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setLimit(int value, int limit) {
        this.limit = limit;
        GameContext.animationPool.setTarget(value, limit);
    }

    public final int getLimit() {
        return this.limit;
    }

    public final boolean isFull() {
        return this.count >= this.limit;
    }

    public final void incrementPeak() {
        this.current++;
        if (this.current > this.peak) {
            this.peak = this.current;
        }
    }
}
