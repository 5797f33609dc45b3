/*
 * Holds twelve five-row integer tables and returns one row by table type and row index through
 * getRow. Rows differ in width: handicapTable has 6 columns, spinTable, bonusTable, pairTable,
 * jumpTable and lengthTable have 5, and the rest have 4, so a caller must know which table its
 * type selects.
 */
package jp.calvotor.puyo15th.stage;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class StageTable
{
    /**
     * In every table column 1 runs 1, 3, 5, 7, 9, except that both chain tables end with 19.
     */
    public static final int[][] stepTable = new int[][] {
        {3, 1, 100, 0},
        {3, 3, 100, 3},
        {4, 5, 100, 0},
        {4, 7, 100, 3},
        {4, 9, 100, 6}
    };
    public static final int[][] dropTable = new int[][] {
        {3, 1, 140, 0},
        {3, 3, 120, 0},
        {4, 5, 100, 0},
        {4, 7, 80, 0},
        {5, 9, 60, 0}
    };
    public static final int[][] spinTable = new int[][] {
        {4, 1, 100, 90, 7},
        {4, 3, 100, 180, 6},
        {4, 5, 100, 270, 5},
        {4, 7, 100, 360, 4},
        {4, 9, 100, 540, 3}
    };
    public static final int[][] bonusTable = new int[][] {
        {3, 1, 150, 0, 3},
        {3, 3, 125, 0, 1},
        {4, 5, 100, 0, 0},
        {4, 7, 75, 0, 0},
        {5, 9, 50, 0, 0}
    };
    public static final int[][] shiftTable = new int[][] {
        {4, 1, 150, 0},
        {4, 3, 125, 0},
        {4, 5, 100, 0},
        {4, 7, 75, 0},
        {4, 9, 50, 0}
    };
    /**
     * chainTable and chainTableAlt hold equal contents but are separate arrays, reached by getRow
     * types 1 and 0, so writing to one leaves the other unchanged.
     */
    public static final int[][] chainTable = new int[][] {
        {3, 1, 100, 0},
        {3, 3, 100, 12},
        {4, 5, 100, 0},
        {5, 7, 100, 0},
        {5, 19, 100, 12}
    };
    public static final int[][] chainTableAlt = new int[][] {
        {3, 1, 100, 0},
        {3, 3, 100, 12},
        {4, 5, 100, 0},
        {5, 7, 100, 0},
        {5, 19, 100, 12}
    };
    public static final int[][] speedTable = new int[][] {
        {3, 1, 150, 0},
        {3, 3, 125, 0},
        {4, 5, 100, 0},
        {4, 7, 75, 0},
        {5, 9, 50, 0}
    };
    public static final int[][] handicapTable = new int[][] {
        {3, 1, 150, 0, 0, 200},
        {3, 3, 125, 0, 0, 150},
        {4, 5, 100, 0, 0, 100},
        {4, 7, 75, 0, 0, 50},
        {5, 9, 50, 0, 0, 0}
    };
    public static final int[][] pairTable = new int[][] {
        {4, 1, 100, 0, 2},
        {4, 3, 100, 0, 3},
        {4, 5, 100, 0, 4},
        {4, 7, 100, 0, 6},
        {4, 9, 100, 0, 8}
    };
    public static final int[][] jumpTable = new int[][] {
        {4, 1, 150, 0, 4},
        {4, 3, 125, 0, 5},
        {4, 5, 100, 0, 6},
        {4, 7, 75, 0, 7},
        {4, 9, 50, 0, 8}
    };
    public static final int[][] lengthTable = new int[][] {
        {3, 1, 150, 0, 10},
        {3, 3, 125, 0, 9},
        {4, 5, 100, 0, 8},
        {4, 7, 75, 0, 7},
        {5, 9, 50, 0, 7}
    };


    /**
     * Returns the stored row itself, so writes to it change the table. Types 0 to 11 map to tables
     * in switch order, and any other type returns null. Example: getRow(6, 2) gives {4, 5, 100, 0,
     * 0, 100}. An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static int[] getRow(int type, int index) {
        switch (type) {
            case 0: return chainTableAlt[index];
            case 1: return chainTable[index];
            case 2: return bonusTable[index];
            case 3: return jumpTable[index];
            case 4: return dropTable[index];
            case 5: return speedTable[index];
            case 6: return handicapTable[index];
            case 7: return spinTable[index];
            case 8: return lengthTable[index];
            case 9: return shiftTable[index];
            case 10: return pairTable[index];
            case 11: return stepTable[index];
        }
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        return null;
    }
}
