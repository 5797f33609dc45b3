/*
 * Ten rows with up to three indices each (-1 for none); cellCount is layout[7][2] + 1 = 26, one
 * past the largest index.
 */
package jp.calvotor.puyo15th.pattern.table;

public final class CellLayoutB {
   public static final int[][] layout = new int[][]{
      {0, 10, 11},
      {1, 12, 13},
      {2, 14, 15},
      {3, 16, 17},
      {4, 18, 19},
      {5, 20, 21},
      {6, 22, 23},
      {7, 24, 25},
      {8, -1, -1},
      {9, -1, -1}
   };
   public static final int cellCount = layout[7][2] + 1;
}
