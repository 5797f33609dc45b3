/*
 * Plain mutable holder pairing two ints, a kind and a colour.
 */
package jp.calvotor.puyo15th.field;

public final class CellData {
    public int kind;
    public int color;
}
