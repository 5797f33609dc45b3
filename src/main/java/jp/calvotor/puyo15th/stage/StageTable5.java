/*
 * Holds fixed tables as public static arrays and no methods: 24 number pairs, 16 flag words, 30
 * direction codes from 0 to 3, and 84 indices. Each field is final, but its elements can still be
 * written.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable5 {

    /**
     * First values hit 999 at row 14 and stay there. Second values grow by 40 a row, from 480 at
     * row 15 to 800 at row 23.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {11, 9},
        {23, 17},
        {32, 20},
        {49, 28},
        {101, 46},
        {170, 76},
        {259, 115},
        {350, 154},
        {444, 233},
        {563, 273},
        {684, 282},
        {819, 337},
        {948, 396},
        {999, 438},
        {999, 480},
        {999, 520},
        {999, 560},
        {999, 600},
        {999, 640},
        {999, 680},
        {999, 720},
        {999, 760},
        {999, 800},
    };

    /**
     * Entries 0 through 7 are all 0x0020; values other than 0x0020 appear only in the second half.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020, 0x0020,
        0x0041, 0x0020, 0x0030, 0x0041, 0x0020, 0x0031, 0x0041, 0x0040,
    };

    public static final int[] directions = new int[] {
        0, 3, 2, 1,
        0, 3, 1, 0,
        3, 2, 1, 0,
        2, 1, 0, 3,
        2, 1, 2, 1,
        0, 3, 2, 1,
        2, 1, 0, 3,
        2, 1,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 3, 1, 0, 0,
        1, 3, 3, 3, 0, 0, 3, 3,
        7, 7, 2, 2, 7, 7, 9, 9,
        7, 7, 9, 9, 10, 10, 7, 7,
        10, 10, 13, 13, 10, 10, 13, 13,
        14, 14, 11, 11, 14, 14, 16, 18,
        13, 13, 18, 16, 17, 20, 14, 14,
        20, 17, 22, 24, 25, 25, 24, 22,
        28, 29, 31, 30, 30, 28, 33, 34,
        35, 35, 34, 33,
    };

}
