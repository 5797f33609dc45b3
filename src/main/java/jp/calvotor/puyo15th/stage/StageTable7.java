/*
 * Holds fixed tables as public static arrays and no methods: 24 number pairs, 16 flag words, 30
 * direction codes from 0 to 3, and 84 indices. Final fixes each reference, not the array contents.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable7 {

    /**
     * Holds the same numbers as StageTable4.sizePairs in its own array. First values stay at 999
     * from row 18, and second values rise by 32 a row from 384 at row 15 to 640.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {13, 10},
        {25, 17},
        {32, 21},
        {47, 28},
        {91, 43},
        {150, 71},
        {221, 106},
        {290, 139},
        {356, 206},
        {438, 238},
        {516, 243},
        {581, 284},
        {652, 328},
        {720, 356},
        {785, 384},
        {847, 416},
        {888, 448},
        {999, 480},
        {999, 512},
        {999, 544},
        {999, 576},
        {999, 608},
        {999, 640},
    };

    /**
     * Even positions all hold 0x0020, and every odd position holds another value.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0030, 0x0020, 0x0040, 0x0020, 0x0031, 0x0020, 0x0041,
        0x0020, 0x0030, 0x0020, 0x0040, 0x0020, 0x0041, 0x0020, 0x0041,
    };

    public static final int[] directions = new int[] {
        0, 0, 3, 3,
        1, 1, 0, 2,
        2, 1, 1, 0,
        2, 2, 3, 3,
        0, 0, 0, 3,
        3, 1, 1, 2,
        2, 2, 1, 1,
        0, 0,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 3, 1, 0, 0,
        1, 3, 3, 6, 0, 0, 6, 3,
        7, 33, 2, 2, 33, 7, 9, 34,
        7, 7, 34, 9, 10, 34, 7, 7,
        34, 10, 13, 35, 10, 10, 35, 13,
        14, 36, 11, 11, 36, 14, 16, 36,
        13, 13, 36, 16, 32, 38, 28, 28,
        38, 32, 33, 39, 29, 29, 39, 33,
        34, 39, 30, 30, 39, 34, 34, 40,
        31, 31, 40, 34,
    };

}
