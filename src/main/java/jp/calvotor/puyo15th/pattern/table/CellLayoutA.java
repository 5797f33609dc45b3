/*
 * Fixed table of nine rows with up to three indices each (-1 for none); cellCount is 22 + 1 = 23.
 */
package jp.calvotor.puyo15th.pattern.table;

public final class CellLayoutA {
   public static final int[][] layout = new int[][]{
      {0, 9, 10}, {1, 11, 12}, {2, 13, 14}, {3, 15, 16}, {4, 17, 18}, {5, 19, 20}, {6, 21, 22}, {7, -1, -1}, {8, -1, -1}
   };
   public static final int cellCount = layout[6][2] + 1;
}
