/*
 * Immutable rectangle holding position, size and a validity flag that the constructor always sets
 * to true.
 */
package jp.calvotor.puyo15th.pattern.table;

final class Rect {

    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public final boolean valid;

    Rect(int x, int y, int width, int height, byte unused) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.valid = true;
    }

}
