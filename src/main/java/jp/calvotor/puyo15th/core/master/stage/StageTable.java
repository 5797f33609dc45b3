package jp.calvotor.puyo15th.core.master.stage;

/**
 * Stage steps for GameState: steps 0..11 (chooseStep maps the rules to 0, 1, 2, 3, 8 and 11;
 * advanceStep runs 8, 9, 10 and back to 8). The tree holds no data for this table, so the steps
 * no rule maps to (4..7) are the random ones, and the last step, 11, is the one bonus step.
 */
public final class StageTable {

    public static final boolean[] bonus = {
        false, false, false, false, false, false, false, false, false, false, false, true,
    };

    public static final int[] randomStages = {4, 5, 6, 7};

    private StageTable() {
    }
}
