/*
 * Passes shortSteps and sparseSteps by reference into StageSetup.presets[1].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetOne
{
    static final int[] primary = StageSetup.shortSteps;
    static final int[] secondary = StageSetup.sparseSteps;
}
