package jp.calvotor.puyo15th.version;

import jp.calvotor.puyo15th.unlock.UnlockTable;

/**
 * Queries which rule entries are open, backed by an UnlockTable.
 */
public interface RuleSet {
    void reset();

    boolean isEnabled(int index);

    boolean isEnabledOr(int index, boolean ignoreRule);

    int getLimit();

    boolean isRuleEnabled(int index);

    int countEnabledRows();

    int countEnabledCols();

    UnlockTable getRuleData();
}
