/*
 * Holds constant tables in public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. Each field is final, but the elements of each
 * array can still be written.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable1 {

    /**
     * First values climb to 999 at row 17 and stay there. Second values keep rising, by 36 a row,
     * from 432 at row 15 to 720 at row 23.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {13, 10},
        {25, 18},
        {33, 21},
        {48, 29},
        {96, 46},
        {158, 76},
        {235, 113},
        {310, 150},
        {384, 223},
        {475, 259},
        {564, 266},
        {644, 313},
        {728, 364},
        {810, 398},
        {890, 432},
        {968, 468},
        {999, 504},
        {999, 540},
        {999, 576},
        {999, 612},
        {999, 648},
        {999, 684},
        {999, 720},
    };

    /**
     * Only indices 3, 7, 11 and 15 differ from 0x0020.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0030, 0x0020, 0x0020, 0x0020, 0x0040,
        0x0020, 0x0020, 0x0020, 0x0041, 0x0020, 0x0020, 0x0020, 0x0040,
    };

    public static final int[] directions = new int[] {
        1, 2, 3, 0,
        1, 2, 1, 2,
        3, 0, 1, 2,
        2, 3, 0, 1,
        2, 3, 1, 2,
        3, 0, 1, 2,
        1, 2, 3, 0,
        1, 2,
    };

    /**
     * There are 84 entries, so reading index 84 or above throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 28, 1, 0, 0,
        0, 42, 29, 3, 0, 0, 1, 42,
        30, 4, 2, 2, 40, 43, 31, 6,
        3, 3, 40, 43, 32, 7, 7, 7,
        40, 43, 33, 10, 10, 10, 40, 43,
        34, 12, 11, 11, 41, 44, 34, 13,
        13, 13, 41, 44, 35, 14, 14, 14,
        41, 44, 36, 16, 16, 16, 41, 44,
        36, 20, 20, 20, 42, 45, 37, 22,
        22, 22, 42, 45,
    };

}
