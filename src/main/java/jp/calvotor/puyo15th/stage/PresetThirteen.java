/*
 * Passes longSteps and denseSteps by reference into StageSetup.rushPreset.
 */
package jp.calvotor.puyo15th.stage;

public final class PresetThirteen
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
