/*
 * Static lookup of threshold lists, one row for each event code 0 to 17. ChainEvent reads each
 * row's first value to decide where a divider goes.
 */
package jp.calvotor.puyo15th.chain;

public final class ChainTable
{
  // Threshold values for each event code, indexed by code
  private static final int[][] ROWS = 
  {
    new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 },
    new int[] { 6, 8, 10, 12, 15, 20, 30, 40, 50, 60 },
    new int[] { 2, 3, 4, 5 },
    new int[] { 5, 10, 15 },
    new int[] { 5, 10, 15 },
    new int[] { 5, 10, 15 },
    new int[] { 3, 5, 7 },
    new int[] { 10, 100, 1000, 10000 },
    new int[] { 1, 2, 3, 4 },
    new int[] { 1, 5, 10, 22, 0 },
    new int[] { 5, 10, 15, 20, 25 },
    new int[] { 20, 50, 99 },
    new int[] { 20, 50, 99 },
    new int[] { 20, 50, 99 },
    new int[] { 1, 6, 12 },
    new int[] { 1, 11, 22 },
    new int[] { 1, 2, 5 },
    new int[] { 100, 1000, 10000, 100000, 1000000 }
  };
  
  
  /**
   * A rowId outside 0 to 17 throws ArrayIndexOutOfBoundsException.
   */
  public static final int rowLength(int rowId)
  {
    return ROWS[rowId].length;
  }
  
  
  /**
   * Returns the shared static array itself, so any writes by a caller change the table for every
   * reader.
   */
  public static final int[] getRow(int rowId)
  {
    return ROWS[rowId];
  }
  
}
