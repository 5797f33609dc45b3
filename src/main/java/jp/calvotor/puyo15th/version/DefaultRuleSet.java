/*
 * Answers unlock questions from an UnlockTable. isEnabled and countEnabledRows query the table
 * with a first argument of 1, while isRuleEnabled and countEnabledCols query it with 0.
 * isEnabledOr can bypass the table, and reset and getLimit always throw NotImplementedException.
 */
package jp.calvotor.puyo15th.version;

import jp.calvotor.puyo15th.exception.NotImplementedException;
import jp.calvotor.puyo15th.unlock.UnlockTable;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class DefaultRuleSet implements RuleSet {
    private UnlockTable rules = new UnlockTable();

    @Override
    public final void reset() {
        throw new NotImplementedException();
    }

    @Override
    public final boolean isEnabled(int index) {
        if (DebugLog.enabled) {
            DebugLog.trace();
        }
        boolean open = this.rules.isOpened2(1, index);
        // While gameStateA reports that it is not unlocked, only indices 0 and 1 count as enabled,
        // whatever the table says.
        if (!GameContext.gameStateA.isUnlocked()) {
            return index == 0 || index == 1;
        } else {
            return open;
        }
    }

    @Override
    public final boolean isEnabledOr(int index, boolean ignoreRule) {
        // When ignoreRule is true, the result is true without the table being consulted.
        if (ignoreRule) {
            return true;
        }
        return isRuleEnabled(index);
    }

    @Override
    public final int getLimit() {
        throw new NotImplementedException();
    }

    @Override
    public final boolean isRuleEnabled(int index) {
        if (DebugLog.enabled) {
            new StringBuilder().append(getClass().getName()).append("#getIsUsableRule(int) Invalid id = ").append(index);
            DebugLog.trace();
        }
        return this.rules.isOpened2(0, index);
    }

    @Override
    public final int countEnabledRows() {
        int count = 0;
        // Only indices 0 to 21 are counted, so a larger index that isEnabled accepts never adds to
        // this total.
        for (int i = 0; i < 22; i++) {
            if (this.rules.isOpened2(1, i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final int countEnabledCols() {
        int count = 0;
        // Only indices 0 to 11 are counted with the first argument 0.
        for (int i = 0; i < 12; i++) {
            if (this.rules.isOpened2(0, i)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public final UnlockTable getRuleData() {
        // Returns the live table itself, so any change a caller makes affects every later query.
        return this.rules;
    }
}
