/*
 * Passes shortSteps and sparseSteps by reference into StageSetup.presets[0].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetZero
{
    static final int[] primary = StageSetup.shortSteps;
    static final int[] secondary = StageSetup.sparseSteps;
}
