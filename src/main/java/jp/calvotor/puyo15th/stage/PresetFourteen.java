/*
 * Passes longSteps and denseSteps by reference into StageSetup.finalPreset.
 */
package jp.calvotor.puyo15th.stage;

public final class PresetFourteen
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
