/*
 * Describes a piece by kind, size, offsets, a follow-on kind and per-cell coordinates. The
 * constructor copies both cell arrays, so later edits to the caller's arrays do not reach it.
 */
package jp.calvotor.puyo15th.field;

public final class PieceSpec
{
    public int kind;
    public int size;
    public int rotation;
    public int offsetX;
    public int offsetY;
    public int nextKind;
    public int[] cellsX;
    public int[] cellsY;
    public PieceSpec(int kind, int size, int offsetX, int offsetY, int nextKind, int[] cellsX, int[] cellsY)
    {
        this.kind = kind;
        this.size = size;
        // rotation starts at -1; PlayerState.applyLevel copies it into the cursor's sequence.
        this.rotation = -1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.nextKind = nextKind;
        int length = cellsX.length;
        this.cellsX = new int[length];
        System.arraycopy(cellsX, 0, this.cellsX, 0, length);
        length = cellsY.length;
        this.cellsY = new int[length];
        System.arraycopy(cellsY, 0, this.cellsY, 0, length);
    }
}
