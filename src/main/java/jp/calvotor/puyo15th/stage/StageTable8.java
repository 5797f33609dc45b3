/*
 * Holds constant tables as public static arrays, with no methods: 24 number pairs, 16 flag words,
 * 30 direction codes from 0 to 3, and 84 indices. The fields are final, yet their elements remain
 * writable.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable8 {

    /**
     * First values match StageTable3's column and cap at 999 from row 18. Second values grow by 48
     * a row, from 576 at row 15 to 960.
     */
    public static final int[][] sizePairs = new int[][] {
        {4, 4},
        {11, 11},
        {21, 20},
        {28, 25},
        {41, 34},
        {82, 55},
        {135, 92},
        {202, 139},
        {267, 186},
        {332, 281},
        {413, 329},
        {492, 339},
        {567, 405},
        {644, 476},
        {720, 526},
        {795, 576},
        {869, 624},
        {936, 672},
        {999, 720},
        {999, 768},
        {999, 816},
        {999, 864},
        {999, 912},
        {999, 960},
    };

    /**
     * Only indices 2, 5, 7, 9, 12 and 15 differ from 0x0020.
     */
    public static final int[] flags = new int[] {
        0x0020, 0x0020, 0x0030, 0x0020, 0x0020, 0x0031, 0x0020, 0x0041,
        0x0020, 0x0030, 0x0020, 0x0020, 0x0031, 0x0020, 0x0020, 0x0041,
    };

    public static final int[] directions = new int[] {
        2, 3, 3, 1,
        1, 0, 0, 2,
        1, 3, 0, 2,
        0, 2, 1, 3,
        0, 2, 0, 2,
        1, 3, 0, 2,
        2, 3, 3, 1,
        1, 0,
    };

    /**
     * The last 18 entries form three runs of six: 22, then 28, then 33.
     */
    public static final int[] indices = new int[] {
        1, 0, 0, 0, 0, 1, 2, 0,
        0, 0, 0, 2, 3, 1, 0, 0,
        1, 3, 3, 3, 0, 0, 3, 3,
        7, 7, 2, 2, 7, 7, 9, 9,
        7, 7, 9, 9, 10, 10, 7, 7,
        10, 10, 13, 13, 10, 10, 13, 13,
        14, 14, 11, 11, 14, 14, 16, 16,
        13, 13, 16, 16, 17, 17, 14, 14,
        17, 17, 22, 22, 22, 22, 22, 22,
        28, 28, 28, 28, 28, 28, 33, 33,
        33, 33, 33, 33,
    };

}
