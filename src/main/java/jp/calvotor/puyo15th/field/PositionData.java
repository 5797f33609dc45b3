/*
 * Plain holder of field position, speed and offset values on both axes.
 */
package jp.calvotor.puyo15th.field;

public final class PositionData {
    public int fieldX;
    public int fieldY;
    public int speedX;
    public int speedY;
    public int offsetX;
    public int offsetY;
}
