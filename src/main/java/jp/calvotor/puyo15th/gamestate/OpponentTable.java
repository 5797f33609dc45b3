/*
 * Builds and tracks a seven-round ladder of opponents. setupOpponent fills values with one
 * opponent character per round, chosen from the player's character, and each round's opponent is
 * shown in slot 1 of GameContext.slotStore. index is the current round: nextStep stores that
 * round's result mask in statuses and moves on, while advance counts turns within the round.
 * getDropSpeed and getFallTime work out pacing from the round, its turn count and stats item 3.
 */
package jp.calvotor.puyo15th.gamestate;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.Grade;

public final class OpponentTable {
    /**
     * Indexed by round, 0 to 6, as BASE_TIME is.
     */
    private static final int[] BASE_DROP = {0, 1, 2, 3, 4, 4, 5};
    private static final int[] BASE_TIME = {10, 10, 10, 20, 30, 40, 50};
    public int index;
    public int turns;
    private int turnCount;
    private int[] values = new int[7];
    private int[] results = new int[7];
    private int[] statuses = new int[7];

    private void updateDisplay() {
        GameContext.slotStore.setCharacterId(1, this.getCurrentValue());
    }

    public final int getCurrentValue() {
        return this.values[this.index];
    }

    public final void setCurrentValue(final int n) {
        this.results[this.index] = n;
    }

    /**
     * Steps through every remaining round, so each one's status takes the current losing mask. It
     * then copies the first seven entries of array into results, so array needs at least seven.
     */
    public final void loadSequence(final int[] array) {
        while (!this.nextStep()) {}
        for (int i = 0; i < 7; ++i) {
            this.results[i] = array[i];
        }
    }

    /**
     * turns restarts each round in nextStep, while turnCount restarts only in setupOpponent.
     */
    public final void advance() {
        ++this.turns;
        ++this.turnCount;
    }

    /**
     * Tier 0 fills rounds 0 to 2 with three picks, and tiers 1 and 2 fill rounds 3 to 4 and 5 to 6
     * with two picks each. A candidate is any of the 22 characters other than n whose sub-type
     * equals the tier, plus sub-type 3 characters when n's own sub-type equals the tier. Outside
     * active modes every round gets character 1.
     */
    public final void setupOpponent(final int n) {
        this.index = 0;
        if (GameContext.gameStateA.isActive()) {
            for (int i = 0; i <= 2; ++i) {
                int n2 = 0;
                switch (i) {
                    case 0: {
                        n2 = 0;
                        break;
                    }
                    case 1: {
                        n2 = 3;
                        break;
                    }
                    default: {
                        n2 = 5;
                        break;
                    }
                }
                int n3 = 2;
                switch (i) {
                    case 0: {
                        n3 = 3;
                        break;
                    }
                }
                final int n4 = CharacterData.subTypes[n];
                final int[] array = new int[22];
                int n5 = 0;
                for (int j = 0; j < 22; ++j) {
                    if (j != n) {
                        final int n6 = CharacterData.subTypes[j];
                        if (n6 == i || (n4 == i && n6 == 3)) {
                            array[n5++] = j;
                        }
                    }
                }
                // draw without repetition from the collected candidates
                for (int k = 0; k < n3; ++k) {
                    final int n7 = n5 - k;
                    final int random2 = MathUtils.getRandom2(n7);
                    this.values[k + n2] = array[random2];
                    // Shifting the tail left removes the pick, so the next draw uses a range one
                    // shorter.
                    for (int l = random2; l < n7 - 1; ++l) {
                        array[l] = array[l + 1];
                    }
                }
            }
        }
        else {
            for (int n8 = 0; n8 < 7; ++n8) {
                this.values[n8] = 1;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("puyoex_main.data.game.KatinukiInfo#setVsCharacterTable(int iCharacterId=" + n + ") : 対戦相手テーブル↓");
            for (int n9 = 0; n9 < 7; ++n9) {
                DebugLog.log("____[" + (n9 + 1) + "回戦]=" + this.values[n9]);
            }
        }
        for (int n10 = 0; n10 < 7; ++n10) {
            this.results[n10] = 0;
        }
        this.turnCount = (this.turns = 0);
        this.updateDisplay();
    }

    /**
     * Returns true after the seventh round and leaves index at 7; below that it shows the next
     * opponent. getCurrentValue and the pacing getters index by index, so they need it to be under
     * 7.
     */
    public final boolean nextStep() {
        this.statuses[this.index] = GameContext.mainStage.getLosingMask();
        this.turns = 0;
        ++this.index;
        if (this.index >= 7) {
            return true;
        }
        this.updateDisplay();
        return false;
    }

    /**
     * Example: in round 4 (index 3, base 3) with 5 turns, the turn term is 2. Item value 0 gives 3
     * - 4, raised to 0; value 1 gives 1; any other value gives 6 whatever the turns.
     */
    public final int getDropSpeed() {
        final int n = OpponentTable.BASE_DROP[this.index];
        int n2 = this.turns >> 1;
        if (n2 > 3) {
            n2 = 3;
        }
        int n3 = 0;
        switch (GameContext.statsStore.getItem(3)) {
            default: {
                n3 = n + 3;
                break;
            }
            case 1: {
                n3 = n - n2;
                break;
            }
            case 0: {
                n3 = n - (n2 + 2);
                break;
            }
        }
        int n4;
        if (n3 < 0) {
            n4 = 0;
        }
        else {
            n4 = n3;
        }
        return n4;
    }

    /**
     * Example: at index 4 (base 30) with 3 turns, 30 - 10 = 20, and item value 1 takes off 20,
     * which is raised to the floor of 10. The final shift gives 10 * 256 = 2560. The fixed return
     * of 131072 is 512 on that same scale.
     */
    public final int getFallTime() {
        int n = OpponentTable.BASE_TIME[this.index];
        final int b = GameContext.statsStore.getItem(3);
        if (this.index == 6 && this.getCurrentValue() == 21) {
            if (b == 2) {
                return 131072;
            }
            n = 128;
        }
        int n2 = n - (this.turns >> 1) * 10;
        if (b == 0) {
            n2 -= 50;
        }
        else if (b == 1) {
            n2 -= 20;
        }
        int n3;
        if (n2 < 10) {
            n3 = 10;
        }
        else {
            n3 = n2;
        }
        return (n3 << 16) >> 8;
    }

    /**
     * Returns the field array itself, so writes through it change the table; getResults and
     * getStatuses do the same.
     */
    public final int[] getValues() {
        return this.values;
    }

    public final int[] getResults() {
        return this.results;
    }

    public final int getSum() {
        return Grade.rankFromSum(this.results);
    }

    public final int[] getStatuses() {
        return this.statuses;
    }
}
