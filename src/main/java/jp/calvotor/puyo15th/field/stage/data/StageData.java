package jp.calvotor.puyo15th.field.stage.data;

/**
 * Resource ids of the HUD's level panel, one per level (FieldView pushes levelValues[level] when
 * it loads the panel of that level). The tree holds no table, so level n uses resource n.
 */
public final class StageData {

    public static final int[] levelValues = new int[32];

    static {
        for (int i = 0; i < levelValues.length; i++) {
            levelValues[i] = i;
        }
    }

    private StageData() {
    }
}
