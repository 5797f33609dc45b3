/*
 * Serves the five frame lists declared in FrameTable by position, from index 0 for bonusFrames to
 * 4 for countFrames. Any other index throws ArrayIndexOutOfBoundsException.
 */
package jp.calvotor.puyo15th.ui.bonus;

public final class DefaultFrameTable
  implements FrameTable
{
  private static final int[][][] frameTable = { bonusFrames, bonusFramesAlt, comboFrames, scoreFrames, countFrames };
  
  @Override
  public final int[][] getFrames(int paramInt)
  {
    return frameTable[paramInt];
  }
}
