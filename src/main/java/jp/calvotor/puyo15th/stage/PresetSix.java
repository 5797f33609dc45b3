/*
 * Supplies longSteps and denseSteps to StageSetup.presets[6], and holds two four-row pair tables
 * whose first column runs 12, 24, 36, 0.
 */
package jp.calvotor.puyo15th.stage;

public final class PresetSix
{
    static final int[] primaryRef = StageSetup.longSteps;
    static final int[] secondaryRef = StageSetup.denseSteps;

    public static final int[][] timings = new int[][] {
        {12, 600},
        {24, 400},
        {36, 300},
        {0, 100}
    };
    public static final int[][] weights = new int[][] {
        {12, 16},
        {24, 32},
        {36, 48},
        {0, 64}
    };
}
