/*
 * Passes longSteps and denseSteps by reference into StageSetup.presets[4].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetFour
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
