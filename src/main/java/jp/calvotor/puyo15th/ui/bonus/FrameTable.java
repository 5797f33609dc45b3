/*
 * Declares the frame lists BonusGaugePage draws from; each row is a {code, index} pair passed to
 * the sprite's setCode and setIndex. The lists have 4, 4, 13, 3 and 13 rows, so a valid row index
 * depends on the list chosen.
 */
package jp.calvotor.puyo15th.ui.bonus;

public abstract interface FrameTable
{
  public static final int[][] bonusFrames = { { 245, 0 }, { 245, 1 }, { 245, 2 }, { 245, 3 } };
  public static final int[][] bonusFramesAlt = { { 245, 4 }, { 245, 5 }, { 245, 6 }, { 245, 7 } };
  public static final int[][] comboFrames = { { 203, 0 }, { 203, 1 }, { 203, 2 }, { 203, 3 }, { 203, 4 }, { 203, 5 }, { 203, 6 }, { 203, 7 }, { 203, 8 }, { 203, 9 }, { 203, 10 }, { 203, 11 }, { 203, 12 } };
  public static final int[][] scoreFrames = { { 181, 0 }, { 181, 1 }, { 181, 2 } };
  public static final int[][] countFrames = { { 41, 0 }, { 41, 1 }, { 41, 2 }, { 41, 3 }, { 41, 4 }, { 41, 5 }, { 41, 6 }, { 41, 7 }, { 41, 8 }, { 41, 9 }, { 41, 10 }, { 41, 11 }, { 41, 12 } };
  
  public abstract int[][] getFrames(int paramInt);
}
