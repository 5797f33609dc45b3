/*
 * Holds fixed tables as public static arrays and no methods: 24 number pairs, 16 flag words, 30
 * direction codes from 0 to 3, and 84 indices. Final stops reassignment of a field, not writes to
 * its elements.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable3 {

    /**
     * First values match StageTable8's column and reach 999 at row 18. Second values match
     * StageTable9's and climb by 40 a row, from 480 at row 15 to 800.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {11, 11},
        {21, 19},
        {28, 24},
        {41, 32},
        {82, 50},
        {135, 84},
        {202, 125},
        {267, 166},
        {332, 247},
        {413, 287},
        {492, 294},
        {567, 347},
        {644, 404},
        {720, 442},
        {795, 480},
        {869, 520},
        {936, 560},
        {999, 600},
        {999, 640},
        {999, 680},
        {999, 720},
        {999, 760},
        {999, 800},
    };

    /**
     * Here the even positions carry the values other than 0x0020, and every odd position is
     * 0x0020.
     */
    public static final int[] flags = new int[] {
        0x0030, 0x0020, 0x0041, 0x0020, 0x0031, 0x0020, 0x0040, 0x0020,
        0x0041, 0x0020, 0x0030, 0x0020, 0x0040, 0x0020, 0x0031, 0x0020,
    };

    public static final int[] directions = new int[] {
        1, 0, 0, 1,
        2, 3, 1, 1,
        0, 3, 2, 2,
        0, 1, 2, 3,
        3, 2, 0, 3,
        2, 2, 3, 0,
        2, 3, 3, 2,
        1, 0,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 13, 4, 0, 0,
        0, 1, 15, 13, 0, 0, 1, 2,
        16, 16, 1, 1, 2, 3, 18, 17,
        2, 2, 3, 5, 19, 18, 3, 3,
        5, 7, 20, 20, 3, 5, 7, 8,
        22, 21, 5, 7, 8, 10, 24, 23,
        7, 8, 10, 11, 25, 24, 10, 10,
        11, 13, 28, 27, 15, 11, 13, 14,
        30, 29, 17, 15, 14, 15, 33, 31,
        19, 18, 16, 16,
    };

}
