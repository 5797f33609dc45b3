/*
 * Plain holder of size and offset values, bound at construction to its owning PuyoFieldManager.
 */
package jp.calvotor.puyo15th.field;

public final class CellMotion {
    public int width;
    public int height;
    public int depth;
    public int offsetX;
    public int offsetY;
    final PuyoFieldManager owner;

    public CellMotion(PuyoFieldManager owner) {
        this.owner = owner;
    }
}
