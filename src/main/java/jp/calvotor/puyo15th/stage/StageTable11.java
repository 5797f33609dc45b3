/*
 * Holds fixed tables as public static arrays and no methods: 24 number pairs, 16 flag words, 30
 * direction codes from 0 to 3, and 84 indices. The fields cannot be reassigned, but their elements
 * remain writable.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable11 {

    /**
     * First values reach 999 at row 13. Second values rise to 836, mostly by 42 a row from row 15,
     * with one step of 41 between rows 18 and 19.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 3},
        {11, 8},
        {24, 15},
        {33, 20},
        {51, 28},
        {106, 46},
        {179, 77},
        {274, 112},
        {371, 151},
        {472, 229},
        {600, 272},
        {732, 283},
        {882, 342},
        {999, 406},
        {999, 453},
        {999, 501},
        {999, 543},
        {999, 585},
        {999, 627},
        {999, 668},
        {999, 710},
        {999, 752},
        {999, 794},
        {999, 836},
    };

    /**
     * Indices 3, 7, 11 and 15 alternate between 0x0040 and 0x0041; the rest are 0x0020.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0020, 0x0040, 0x0020, 0x0020, 0x0020, 0x0041,
        0x0020, 0x0020, 0x0020, 0x0040, 0x0020, 0x0020, 0x0020, 0x0041,
    };

    public static final int[] directions = new int[] {
        1, 0, 3, 2,
        1, 0, 1, 0,
        3, 2, 1, 0,
        1, 0, 3, 2,
        1, 0, 0, 3,
        2, 1, 0, 3,
        3, 2, 1, 0,
        3, 2,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 5, 1, 0, 0,
        1, 5, 7, 3, 0, 0, 3, 7,
        10, 4, 2, 2, 4, 10, 13, 6,
        3, 3, 6, 13, 15, 9, 5, 5,
        9, 15, 18, 12, 6, 6, 12, 18,
        20, 15, 7, 7, 15, 20, 23, 18,
        7, 7, 18, 23, 25, 20, 9, 9,
        20, 25, 28, 23, 11, 11, 23, 28,
        30, 25, 13, 13, 25, 30, 33, 28,
        15, 15, 28, 33,
    };

}
