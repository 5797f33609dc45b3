/*
 * Passes longSteps and denseSteps by reference into StageSetup.presets[8].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetEight
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
