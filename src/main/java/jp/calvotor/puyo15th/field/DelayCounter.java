/*
 * Keeps a private counter that increment raises and decrement lowers without going below 0, and
 * isActive is true above 0. reset also zeroes the public delay values.
 */
package jp.calvotor.puyo15th.field;

public final class DelayCounter {
    private int counter;
    public int delay;
    public int startDelay;
    final PlayerData owner;

    public DelayCounter(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.delay = 0;
        this.startDelay = 0;
        this.counter = 0;
    }

    public final boolean isActive() {
        return this.counter > 0;
    }

    public final void increment() {
        this.counter++;
    }

    public final void decrement() {
        if (this.counter > 0) {
            this.counter--;
        }
    }
}
