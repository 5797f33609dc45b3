/*
 * Passes longSteps and denseSteps by reference into StageSetup.presets[7].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetSeven
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
