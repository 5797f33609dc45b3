/*
 * Passes longSteps and denseSteps by reference into StageSetup.presets[10].
 */
package jp.calvotor.puyo15th.stage;

public final class PresetTen
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
