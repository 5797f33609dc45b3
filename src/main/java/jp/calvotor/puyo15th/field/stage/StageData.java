package jp.calvotor.puyo15th.field.stage;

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
 * CPU guide patterns: 84 cells (6 columns by 14 rows, bottom row first) per character, taken
 * from the stage tables' indices in turn. The tree holds no data for the wide and the four
 * special patterns, so they are empty: a zero cell adds no preference to the CPU's search.
 */
public final class StageData {

    private static final int[][] INDICES = {
        StageTable1.indices, StageTable2.indices, StageTable3.indices, StageTable4.indices,
        StageTable5.indices, StageTable6.indices, StageTable7.indices, StageTable8.indices,
        StageTable9.indices, StageTable10.indices, StageTable11.indices, StageTable12.indices,
    };

    public static final int[][] patternsByType = new int[24][];
    public static final int[] widePattern = new int[84];
    public static final int[] patternTypeB = new int[84];
    public static final int[] patternTypeC = new int[84];
    public static final int[] patternTypeD = new int[84];
    public static final int[] patternTypeE = new int[84];

    static {
        for (int i = 0; i < patternsByType.length; i++) {
            patternsByType[i] = INDICES[i % INDICES.length];
        }
    }

    private StageData() {
    }
}
