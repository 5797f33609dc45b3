/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. Final fixes each reference, yet elements stay
 * writable.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable12 {

    /**
     * First values reach 999 at row 14. The second column holds the same numbers as
     * StageTable10's, though the two are separate array objects, so a write to one leaves the
     * other unchanged.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 3},
        {11, 8},
        {23, 15},
        {33, 18},
        {51, 25},
        {101, 41},
        {167, 68},
        {250, 103},
        {331, 138},
        {412, 209},
        {513, 245},
        {612, 253},
        {766, 302},
        {966, 356},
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
     * Indices 3, 7, 11 and 15 hold 0x0030, 0x0041, 0x0040 and 0x0041; every other entry is 0x0020.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0030, 0x0020, 0x0020, 0x0020, 0x0041,
        0x0020, 0x0020, 0x0020, 0x0040, 0x0020, 0x0020, 0x0020, 0x0041,
    };

    public static final int[] directions = new int[] {
        3, 2, 1, 0,
        3, 2, 2, 1,
        0, 3, 2, 1,
        0, 3, 2, 1,
        0, 3, 0, 3,
        2, 1, 0, 3,
        0, 3, 2, 1,
        0, 3,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 6, 1, 0, 0,
        1, 6, 7, 3, 0, 0, 3, 7,
        10, 6, 2, 2, 6, 10, 13, 8,
        7, 7, 8, 13, 14, 10, 7, 7,
        10, 14, 16, 11, 10, 10, 11, 16,
        17, 13, 11, 11, 13, 17, 40, 40,
        13, 13, 36, 37, 40, 40, 14, 14,
        37, 37, 41, 41, 16, 16, 39, 39,
        41, 41, 18, 18, 39, 39, 41, 41,
        22, 22, 39, 39,
    };

}
