/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. The references are final, but the array elements
 * remain writable.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable4 {

    /**
     * Holds the same numbers as StageTable7.sizePairs in a separate array, so writing to one
     * leaves the other unchanged. First values cap at 999 from row 18, and second values rise by
     * 32 a row from 384 at row 15.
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
     * Ten of the sixteen entries differ from 0x0020, with no fixed stride between them.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0030, 0x0041, 0x0020, 0x0041, 0x0031, 0x0020, 0x0040,
        0x0020, 0x0030, 0x0040, 0x0020, 0x0040, 0x0031, 0x0020, 0x0041,
    };

    public static final int[] directions = new int[] {
        3, 2, 1, 0,
        0, 1, 2, 2,
        3, 0, 1, 1,
        2, 3, 3, 2,
        1, 0, 0, 3,
        2, 2, 3, 0,
        0, 1, 2, 3,
        3, 2,
    };

    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 37, 1, 0, 0,
        1, 36, 38, 3, 0, 0, 3, 38,
        40, 39, 2, 2, 39, 38, 40, 39,
        7, 7, 39, 40, 41, 39, 7, 7,
        39, 40, 42, 41, 10, 10, 41, 42,
        43, 42, 11, 11, 42, 43, 45, 43,
        13, 13, 43, 46, 45, 44, 14, 14,
        44, 45, 46, 44, 16, 16, 44, 45,
        47, 46, 17, 17, 46, 47, 48, 47,
        18, 18, 47, 48,
    };

}
