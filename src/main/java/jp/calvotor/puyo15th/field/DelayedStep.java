/*
 * Holds four int values, which clear() sets back to zero together.
 */
package jp.calvotor.puyo15th.field;

public final class DelayedStep {
    public int x, y, vx, vy;

    public final void clear() {
        this.x = 0; this.y = 0; this.vx = 0; this.vy = 0;
    }
}
