package jp.calvotor.puyo15th.field.stage;

import jp.calvotor.puyo15th.stage.OffsetTable;
import jp.calvotor.puyo15th.stage.StageTable1;
import jp.calvotor.puyo15th.stage.StageTable10;
import jp.calvotor.puyo15th.stage.StageTable11;
import jp.calvotor.puyo15th.stage.StageTable12;
import jp.calvotor.puyo15th.stage.StageTable2;
import jp.calvotor.puyo15th.stage.StageTable3;
import jp.calvotor.puyo15th.stage.StageTable4;
import jp.calvotor.puyo15th.stage.StageTable5;
import jp.calvotor.puyo15th.stage.StageTable6;
import jp.calvotor.puyo15th.stage.StageTable7;
import jp.calvotor.puyo15th.stage.StageTable8;
import jp.calvotor.puyo15th.stage.StageTable9;

/**
 * Per-stage rows gathered from the stage tables: 24 chain rows of {normal, fever} values, the
 * 16-entry piece bag and the 30 special-block directions. Stages 0..21 take the twelve stage
 * tables in turn; rows 22..24 are the fixed rows PlayerData uses with display flag 1 << 14, which
 * take the plain offset table and a bag of pairs only.
 */
public final class StageLookup {

    private static final int ROWS = 25;

    private static final int[][][] SIZE_PAIRS = {
        StageTable1.sizePairs, StageTable2.sizePairs, StageTable3.sizePairs, StageTable4.sizePairs,
        StageTable5.sizePairs, StageTable6.sizePairs, StageTable7.sizePairs, StageTable8.sizePairs,
        StageTable9.sizePairs, StageTable10.sizePairs, StageTable11.sizePairs, StageTable12.sizePairs,
    };

    private static final int[][] FLAGS = {
        StageTable1.flags, StageTable2.flags, StageTable3.flags, StageTable4.flags,
        StageTable5.flags, StageTable6.flags, StageTable7.flags, StageTable8.flags,
        StageTable9.flags, StageTable10.flags, StageTable11.flags, StageTable12.flags,
    };

    private static final int[][] DIRECTIONS = {
        StageTable1.directions, StageTable2.directions, StageTable3.directions, StageTable4.directions,
        StageTable5.directions, StageTable6.directions, StageTable7.directions, StageTable8.directions,
        StageTable9.directions, StageTable10.directions, StageTable11.directions, StageTable12.directions,
    };

    private static final int[] PAIRS_ONLY = {
        0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
        0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20,
    };

    public static final int[][][] offsets = new int[ROWS][][];
    public static final int[][] bagSequences = new int[ROWS][];
    public static final int[][] buffers = new int[ROWS][];
    /**
     * Per stage {type, CPU level}: the type handed to the CPU's tuning and the level a stage's CPU
     * starts from. The tree holds no such table; the level rises with the stage, 0 to 8.
     */
    public static final int[][] layouts = new int[ROWS][];

    static {
        for (int i = 0; i < ROWS; i++) {
            if (i < 22) {
                offsets[i] = SIZE_PAIRS[i % 12];
                bagSequences[i] = FLAGS[i % 12];
                buffers[i] = DIRECTIONS[i % 12];
            } else {
                offsets[i] = OffsetTable.offsetPairs;
                bagSequences[i] = PAIRS_ONLY;
                buffers[i] = DIRECTIONS[0];
            }
            layouts[i] = new int[] {0, Math.min(8, i * 8 / 21)};
        }
    }

    private StageLookup() {
    }
}
