/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. The final modifier fixes each reference, not the
 * array contents.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable10 {

    /**
     * First values reach 999 at row 13 and stay there. The second column matches StageTable12's
     * and ends with steps of 36, from 432 at row 15 to 720.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 3},
        {11, 8},
        {23, 15},
        {33, 18},
        {51, 25},
        {110, 41},
        {188, 68},
        {288, 103},
        {392, 138},
        {500, 209},
        {638, 245},
        {780, 253},
        {945, 302},
        {999, 356},
        {999, 394},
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
     * Every odd position holds 0x0020; the other values appear only at even indices 4 through 14.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0020, 0x0030, 0x0020, 0x0040, 0x0020,
        0x0031, 0x0020, 0x0041, 0x0020, 0x0030, 0x0020, 0x0040, 0x0020,
    };

    public static final int[] directions = new int[] {
        3, 1, 2, 1,
        0, 1, 3, 2,
        2, 0, 0, 1,
        1, 2, 3, 0,
        2, 1, 1, 3,
        3, 2, 2, 0,
        1, 3, 1, 2,
        1, 0,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 1, 6, 1, 0, 0,
        1, 3, 7, 3, 0, 0, 3, 40,
        10, 6, 2, 2, 6, 42, 13, 8,
        7, 7, 8, 45, 14, 10, 7, 7,
        10, 46, 16, 11, 10, 10, 11, 46,
        17, 13, 11, 11, 13, 46, 37, 36,
        13, 13, 40, 47, 37, 37, 14, 14,
        40, 47, 39, 39, 16, 16, 44, 47,
        39, 39, 18, 18, 45, 47, 39, 39,
        22, 22, 46, 48,
    };

}
