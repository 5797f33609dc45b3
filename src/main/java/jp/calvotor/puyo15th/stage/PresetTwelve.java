/*
 * Passes longSteps and denseSteps by reference into StageSetup.bossPreset.
 */
package jp.calvotor.puyo15th.stage;

public final class PresetTwelve
{
    static final int[] primary = StageSetup.longSteps;
    static final int[] secondary = StageSetup.denseSteps;
}
