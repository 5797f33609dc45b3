/*
 * Holds fixed tables as public static arrays and no methods: 24 number pairs, 16 flag words, 30
 * direction codes from 0 to 3, and 84 indices. Each reference is final, but the elements can be
 * overwritten.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable9 {

    /**
     * First values step by 90 from 360 at row 9 to 990 at row 16, then hold at 999. The second
     * column has the same numbers as StageTable3's.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {11, 11},
        {22, 19},
        {29, 24},
        {43, 32},
        {86, 50},
        {144, 84},
        {216, 125},
        {288, 166},
        {360, 247},
        {450, 287},
        {540, 294},
        {630, 347},
        {720, 404},
        {810, 442},
        {900, 480},
        {990, 520},
        {999, 560},
        {999, 600},
        {999, 640},
        {999, 680},
        {999, 720},
        {999, 760},
        {999, 800},

    };

    /**
     * Indices 0 to 2, 4 to 6, 8 and 12 are 0x0020; the others take other values.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0030, 0x0020, 0x0020, 0x0020, 0x0031,
        0x0020, 0x0040, 0x0030, 0x0041, 0x0020, 0x0040, 0x0031, 0x0041,
    };

    public static final int[] directions = new int[] {
        2, 3, 0, 1,
        2, 3, 1, 2,
        3, 0, 1, 2,
        3, 0, 1, 2,
        3, 0, 3, 0,
        1, 2, 3, 0,
        3, 0, 1, 2,
        3, 0,
    };

    /**
     * Unlike every other StageTable indices array, entry 0 here is 0 rather than 1.
     */
    public static final int[] indices = new int[] {
        0, 0, 0, 0, 0, 0, 1, 0,
        0, 0, 0, 1, 2, 1, 0, 0,
        1, 2, 3, 2, 0, 0, 2, 3,
        3, 3, 3, 3, 3, 3, 4, 4,
        4, 4, 4, 4, 5, 5, 5, 5,
        5, 5, 6, 6, 6, 6, 6, 6,
        7, 7, 7, 7, 7, 7, 28, 28,
        7, 7, 28, 28, 36, 36, 10, 10,
        36, 36, 40, 40, 11, 11, 40, 40,
        42, 42, 13, 13, 42, 42, 45, 45,
        15, 15, 45, 45,
    };

}
