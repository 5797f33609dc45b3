/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. Initializing this class reads
 * StageTable13.flags, which initializes StageTable13 first if that has not happened yet.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable6 {

    /**
     * First values reach 999 at row 15. Second values rise by 36 a row, from 432 at row 15 to 720.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {12, 9},
        {24, 16},
        {33, 20},
        {50, 27},
        {101, 43},
        {169, 72},
        {254, 108},
        {341, 144},
        {428, 216},
        {538, 252},
        {648, 259},
        {763, 308},
        {876, 360},
        {990, 396},
        {999, 432},
        {999, 468},
        {999, 504},
        {999, 540},
        {999, 576},
        {999, 612},
        {999, 648},
        {999, 684},
        {999, 720},
    };

    /**
     * This is the same array object as StageTable13.flags. Writing an element through either name
     * changes it for both.
     */
    public static final int[] flags = StageTable13.flags;

    public static final int[] directions = new int[] {
        0, 1, 2, 3,
        0, 1, 0, 1,
        2, 3, 0, 1,
        1, 2, 3, 0,
        1, 3, 1, 2,
        3, 0, 1, 3,
        0, 1, 2, 3,
        0, 1,
    };

    /**
     * There are 84 entries, so reading index 84 or above throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 6, 1, 0, 0,
        1, 6, 7, 3, 0, 0, 3, 7,
        10, 6, 2, 2, 6, 10, 13, 8,
        7, 7, 8, 13, 14, 10, 7, 7,
        10, 14, 16, 11, 10, 10, 11, 16,
        17, 13, 11, 11, 13, 17, 18, 14,
        13, 13, 14, 18, 20, 16, 14, 14,
        16, 20, 22, 18, 16, 16, 18, 22,
        25, 22, 18, 18, 22, 25, 28, 25,
        22, 22, 25, 28,
    };

}
