package jp.calvotor.puyo15th.version;

import jp.calvotor.puyo15th.unlock.UnlockTable;

/**
 * Queries which rule entries are open, backed by an UnlockTable.
 */
public interface RuleSet {
    void reset();

    boolean isEnabled(int index);

    /** isEnabled under the name the match and round code call it. */
    default boolean isUnlocked(int index) {
        return isEnabled(index);
    }

    boolean isEnabledOr(int index, boolean ignoreRule);

    int getLimit();

    boolean isRuleEnabled(int index);

    int countEnabledRows();

    /** countEnabledRows under the name the achievement table calls it. */
    default int getOpenLevel() {
        return countEnabledRows();
    }

    int countEnabledCols();

    UnlockTable getRuleData();
}
