/*
 * Passes longSteps and denseSteps by reference into StageSetup.presets[11].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetEleven
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
