/*
 * Builds the stage piece specifications once, in the static initializer. There are twelve indexed
 * presets plus boss, rush and final entries, each a PieceSpec given five numbers and two step
 * arrays read from the preset classes.
 */
package jp.calvotor.puyo15th.stage;

import jp.calvotor.puyo15th.field.PieceSpec;

public final class StageSetup
{
    /**
     * 27 non-increasing values, from 0xC0 (192) at index 0 down to 2 at index 26.
     */
    public static final int[] fallDelays = new int[] {
        0xC0, 0xC0, 0x80, 0x80, 0x60, 0x60, 64, 64,
        48, 48, 32, 32, 24, 16, 16, 16,
        12, 8, 8, 8, 6, 6, 4, 4,
        3, 3, 2
    };

    // Step arrays shared by the preset classes.
    static final int[] shortSteps = new int[] { 0, 0, 0, 0, 2, 3, 4, 5, 6, 7, 10, 10 };
    /**
     * Same length as shortSteps (12) and never larger at any index; sparseSteps and denseSteps
     * each hold 5 entries.
     */
    static final int[] longSteps = new int[] { 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 8, 8 };
    static final int[] sparseSteps = new int[] { 0, 3, 6, 12, 24 };
    static final int[] denseSteps = new int[] { 0, 2, 4, 8, 16 };

    /**
     * Public and non-final, so other code can replace these references after initialization.
     */
    public static PieceSpec[] presets;
    public static PieceSpec bossPreset;
    public static PieceSpec rushPreset;
    public static PieceSpec finalPreset;

    static {
        // The step arrays above are assigned before this block runs, so the preset classes it
        // loads read them already set. The same array objects go to many PieceSpecs, and nothing
        // here copies them.
        presets = new PieceSpec[12];
        presets[0] = new PieceSpec(161986, 4, 70, 70, 96, PresetZero.primary, PresetZero.secondary);
        presets[1] = new PieceSpec(159952, 4, 70, 120, 96, PresetOne.primary, PresetOne.secondary);
        presets[2] = new PieceSpec(32812, 4, 120, 120, 192, PresetTwo.primary, PresetTwo.secondary);
        presets[3] = new PieceSpec(49260, 4, 420, 420, 192, PresetThree.primary, PresetThree.secondary);
        presets[4] = new PieceSpec(49256, 4, 60, 60, 128, PresetFour.primary, PresetFour.secondary);
        presets[5] = new PieceSpec(49260, 4, 120, 120, 192, PresetFive.primary, PresetFive.secondary);
        presets[6] = new PieceSpec(32812, 4, 120, 120, 192, PresetSix.primaryRef, PresetSix.secondaryRef);
        presets[7] = new PieceSpec(49196, 4, 120, 120, 128, PresetSeven.primary, PresetSeven.secondary);
        presets[8] = new PieceSpec(49252, 4, 90, 90, 128, PresetEight.primary, PresetEight.secondary);
        presets[9] = new PieceSpec(49260, 4, 120, 120, 96, PresetNine.primary, PresetNine.secondary);
        presets[10] = new PieceSpec(49252, 4, 120, 120, 192, PresetTen.primary, PresetTen.secondary);
        // The only preset whose second argument is 3 rather than 4.
        presets[11] = new PieceSpec(184388, 3, 120, 120, 192, PresetEleven.primary, PresetEleven.secondary);
        // bossPreset and finalPreset receive identical arguments but are separate objects.
        bossPreset = new PieceSpec(311652, 4, 120, 120, 192, PresetTwelve.primary, PresetTwelve.secondary);
        rushPreset = new PieceSpec(116012, 4, 120, 120, 192, PresetThirteen.primary, PresetThirteen.secondary);
        finalPreset = new PieceSpec(311652, 4, 120, 120, 192, PresetFourteen.primary, PresetFourteen.secondary);
    }
}
