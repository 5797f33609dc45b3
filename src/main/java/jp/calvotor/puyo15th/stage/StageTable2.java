/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. Each field is final, but its array elements can
 * still change.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable2 {

    /**
     * First values step by 100 from 400 at row 9 to 900 at row 14, then hold at 999. The second
     * column has the same numbers as StageTable1's, ending with steps of 36 up to 720.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {12, 10},
        {24, 18},
        {32, 21},
        {48, 29},
        {96, 46},
        {160, 76},
        {240, 113},
        {320, 150},
        {400, 223},
        {500, 259},
        {600, 266},
        {700, 313},
        {800, 364},
        {900, 398},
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
     * Even positions all hold 0x0020; every odd position except 7 holds another value.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0030, 0x0020, 0x0041, 0x0020, 0x0031, 0x0020, 0x0020,
        0x0020, 0x0030, 0x0020, 0x0040, 0x0020, 0x0041, 0x0020, 0x0031,
    };

    public static final int[] directions = new int[] {
        3, 3, 1, 2,
        2, 0, 3, 1,
        1, 2, 0, 0,
        1, 2, 2, 0,
        3, 3, 1, 2,
        0, 0, 3, 1,
        2, 0, 3, 3,
        1, 1,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 15, 1, 0, 0,
        1, 15, 18, 3, 0, 0, 3, 18,
        20, 6, 2, 2, 6, 20, 23, 8,
        7, 7, 8, 23, 25, 10, 7, 7,
        10, 25, 28, 11, 10, 10, 11, 28,
        30, 13, 11, 11, 13, 30, 32, 14,
        13, 13, 14, 32, 34, 16, 14, 14,
        16, 34, 35, 17, 16, 16, 17, 35,
        36, 18, 17, 17, 18, 36, 38, 20,
        18, 18, 20, 38,
    };

}
