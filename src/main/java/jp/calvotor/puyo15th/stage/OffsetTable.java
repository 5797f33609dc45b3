/*
 * Static lookup data: offsetPairs holds 24 pairs whose two entries are equal, running 0, 8, 16,
 * then 32 to 672 in steps of 32, and baseOffsets exposes StageTable13.flags.
 */
package jp.calvotor.puyo15th.stage;

public final class OffsetTable
{
    public static final int[][] offsetPairs = new int[][] {
        {0, 0},
        {8, 8},
        {16, 16},
        {32, 32},
        {64, 64},
        {96, 96},
        {128, 128},
        {160, 160},
        {192, 192},
        {224, 224},
        {256, 256},
        {288, 288},
        {320, 320},
        {352, 352},
        {384, 384},
        {416, 416},
        {448, 448},
        {480, 480},
        {512, 512},
        {544, 544},
        {576, 576},
        {608, 608},
        {640, 640},
        {672, 672}
    };
    /**
     * The same array object as StageTable13.flags, not a copy.
     */
    public static final int[] baseOffsets = StageTable13.flags;
}
