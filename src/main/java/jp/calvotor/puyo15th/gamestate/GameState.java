/*
 * Keeps the match setup and per-player progress for two player slots, and sends timer and score
 * changes to GameContext.animationPool as they happen. setMode is the entry point: it resets the
 * shared counters and both slots, then picks a rule for versus modes. From then on the mode
 * decides which step chooseStep picks, how advanceTurn counts a decided game and whether a random
 * opponent is drawn. advanceTurn reads the result from GameContext.mainStage, bumps the turn
 * counter and adds to a slot's count, which findSlotWithPuyos and isSingleSlotActive then read.
 * The current step is kept in SharedCounters.tempCount and read back through getStep and
 * isBonusStep.
 */
package jp.calvotor.puyo15th.gamestate;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.core.master.stage.StageTable;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math2.RandomUtil;

public final class GameState {
    public SharedCounters counters = new SharedCounters(this);
    public PlayerSlot[] slots = new PlayerSlot[2];
    /**
     * Steers most methods: modes 1 to 4 count as active, 2 to 4 as versus, 0 and 1 as not playing,
     * and 5 adds the two-count rule in advanceTurn.
     */
    private int mode;
    private int rule;
    private boolean ready;
    private boolean locked;
    /**
     * Written only by setRule, from the rule passed to it.
     */
    private int ruleLevel;
    /**
     * Written only by findSlotWithPuyos when asked to remember its result.
     */
    private int lastSelected;
    private boolean enabled;
    /**
     * Set by freeze and cleared by reset and advanceTurn; while set, chooseStep keeps the stored
     * step and canAdvance reports false.
     */
    private boolean frozen;

    /**
     * New slots have every field at zero, so characterId is 0 rather than -1 until setMode resets
     * them.
     */
    public GameState() {
        for (int i = 0; i < 2; ++i) {
            this.slots[i] = new PlayerSlot(this);
        }
    }

    /**
     * Values of 999 and above are stored as 999, and the stored value, not the argument, goes to
     * the animation pool. advanceTurn adds one per decided game through here, so the timer stops
     * at 999.
     */
    private void setTimer(final int n, final int timer) {
        if (timer < 999) {
            this.slots[n].timer = timer;
        }
        else {
            this.slots[n].timer = 999;
        }
        GameContext.animationPool.setSecondaryValue(n, this.slots[n].timer);
    }

    /**
     * prevScore takes the old score first, so getPrimaryPreviousScore can compare. Example: with
     * score and scoreDelta both at 999, addPoints passes 1000; the score stays 999 and scoreDelta
     * grows by one to 1000. Any later value of 999 or less resets scoreDelta to that value.
     */
    private void setScore(final int n, final int score) {
        this.slots[n].prevScore = this.slots[n].score;
        if (score <= 999) {
            this.slots[n].score = score;
            this.slots[n].scoreDelta = score;
        }
        else {
            // the shown score is capped at 999, the overflow is kept in scoreDelta
            this.slots[n].score = 999;
            final PlayerSlot playerSlot = this.slots[n];
            playerSlot.scoreDelta += score - this.slots[n].score;
        }
        GameContext.animationPool.setTertiaryValue(n, this.slots[n].score);
    }

    /**
     * Returns true once the count reaches two; advanceTurn uses the result only in mode 5.
     */
    private boolean incrementCount(final int n) {
        final PlayerSlot playerSlot = this.slots[n];
        ++playerSlot.count;
        return this.slots[n].count >= 2;
    }

    private void setStep(final int tempCount) {
        this.counters.tempCount = tempCount;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Starts a new game within the same mode. Counts, the turn counter and the frozen flag are
     * cleared, while timers, scores and the step are kept. Mode 1 also clears stage 1's flags,
     * zeroes slot 0's score and draws a fresh opponent.
     */
    public final void reset() {
        for (int i = 0; i < 2; ++i) {
            this.slots[i].count = 0;
        }
        this.counters.counter = 0;
        this.frozen = false;
        if (this.mode == 1) {
            GameContext.stages[1].flags = 0;
            this.setScore(0, 0);
            this.selectRandomCharacter();
        }
    }

    /**
     * Resetting both slots sets their characters to -1, and setTimer and setScore then push zeros
     * to the animation pool. Example: mode 3 gives rule 2, mode 4 gives rule 10 and mode 2 keeps
     * the starting 0. Other modes leave the previous rule in place, since setRule is not called
     * for them.
     */
    public final void setMode(final int mode) {
        this.counters.reset();
        int rule = 0;
        for (int i = 0; i < 2; ++i) {
            this.slots[i].reset();
            this.setTimer(i, 0);
            this.setScore(i, 0);
        }
        this.mode = mode;
        switch (mode) {
            default: {
                rule = 0;
                break;
            }
            case 3: {
                rule = 2;
                break;
            }
            case 4: {
                rule = 10;
                break;
            }
            case 2: {
                break;
            }
        }
        // only the versus modes set a rule and clear the second player's character
        if (this.isVersus()) {
            this.setRule(rule);
            this.setCharacterId(1, -1);
        }
        if (DebugLog.enabled) {
            DebugLog.log("(DBG)モード設定, GameWork#setIMode(int):iMode=" + mode);
        }
    }

    /**
     * In mode 0, choosing slot 0's character rebuilds the opponent table from it. In mode 1 it
     * draws a random opponent, which comes back here with n equal to 1 and so goes no further.
     */
    public final void setCharacterId(final int n, final int characterId) {
        this.slots[n].characterId = characterId;
        if (this.mode == 0 && n == 0) {
            GameContext.selectMenu.setupOpponent(characterId);
        }
        else if (this.mode == 1 && n == 0) {
            this.selectRandomCharacter();
        }
        if (DebugLog.enabled) {
            DebugLog.log("(DBG)" + (n + 1) + "P側選択キャラ設定, キャラID=" + characterId + " : GameWork#setISelectedCharacterId(int,int)");
        }
    }

    /**
     * Stores 999 when b is true and 998 otherwise as slot n's score, and in mode 5 also as its
     * timer. Both go through the setters, so the animation pool sees them.
     */
    public final void setSlotFlag(final int n, final boolean b) {
        this.setScore(n, b ? 999 : 998);
        if (this.mode == 5) {
            this.setTimer(n, b ? 999 : 998);
        }
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Scans slot 0 before slot 1 and returns the first slot that has a character and a count above
     * zero, or a count of at least two in mode 5. Returns -1 when no slot qualifies. The found
     * slot is kept for getLastSelected only when b is true.
     */
    public final int findSlotWithPuyos(final boolean b) {
        for (int i = 0; i < 2; ++i) {
            if (this.hasCharacter(i)) {
                if (this.mode != 5) {
                    if (this.getCount(i) > 0) {
                        if (b) {
                            this.lastSelected = i;
                        }
                        return i;
                    }
                }
                else if (this.getCount(i) >= 2) {
                    if (b) {
                        this.lastSelected = i;
                    }
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Case 1 falls through into case 0, so the level becomes 4 for rule 0, 1 for rule 1, 5 for
     * rule 4 and 0 for any other rule. The menu scene hears of the mode and rule only after the
     * level is stored.
     */
    public final void setRule(final int rule) {
        this.rule = rule;
        int ruleLevel = 4;
        switch (rule) {
            default: {
                ruleLevel = 0;
                break;
            }
            case 1: {
                ruleLevel = 1;
            }
            case 0: {
                break;
            }
            case 4: {
                ruleLevel = 5;
                break;
            }
        }
        this.ruleLevel = ruleLevel;
        GameContext.menuScene.applyLevel(this.mode, this.rule);
        if (DebugLog.enabled) {
            DebugLog.log("(DBG)ルール設定, GameWork#setIRule(int):iRule=" + rule);
        }
    }

    public final void setSlotValue(final int n, final int value) {
        this.slots[n].value = value;
    }

    /**
     * ready stays set until clearReady is called, but isReady also reports false while the state
     * is locked.
     */
    public final void startRound(final int rule) {
        this.setRule(rule);
        this.ready = true;
    }

    /** startRound under the name the menus call it by when they open. */
    public final void select(final int rule) {
        this.startRound(rule);
    }

    public final void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public final boolean isVersus() {
        return this.mode == 2 || this.mode == 3 || this.mode == 4;
    }

    public final int getCharacterId(final int n) {
        return this.slots[n].characterId;
    }

    /**
     * OpponentTable draws real opponents only when this holds for GameContext.gameStateA.
     */
    public final boolean isActive() {
        return this.mode == 1 || this.mode == 2 || this.mode == 3 || this.mode == 4;
    }

    /**
     * setMode gives mode 4 rule 10, so this is true only when rule 10 is set in some other mode,
     * for example through startRound.
     */
    public final boolean isSpecialRule() {
        return this.rule == 10 && this.mode != 4;
    }

    public final boolean hasCharacter(final int n) {
        return this.getCharacterId(n) != -1;
    }

    public final int getRule() {
        return this.rule;
    }

    /** Callers' names for hasCharacter and getRule. */
    public final boolean isPlayerActive(final int n) {
        return hasCharacter(n);
    }

    /**
     * Returns the rule, as getRule does.
     */
    public final int getStageType() {
        return this.rule;
    }

    public final int getStage() {
        return this.rule;
    }

    public final int getStageId() {
        return this.rule;
    }

    /** The match code's names for getMode. */
    public final int getGameType() {
        return this.mode;
    }

    public final int getGameMode() {
        return this.mode;
    }

    /** getRule under the names the rule-edit screen and its renderer call it. */
    public final int getSetIndex() {
        return this.rule;
    }

    public final int getPatternIndex() {
        return this.rule;
    }

    public final int getSlotValue(final int n) {
        return this.slots[n].value;
    }

    public final boolean isReady() {
        return this.ready && !this.locked;
    }

    public final int getCount(final int n) {
        return this.slots[n].count;
    }

    public final void clearReady() {
        this.ready = false;
    }

    public final void addPoints(final int n) {
        this.setScore(n, this.getScore(n) + 1);
    }

    public final int getScore(final int n) {
        return this.slots[n].score;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void freeze() {
        this.frozen = true;
    }

    public final int getRuleLevel() {
        return this.ruleLevel;
    }

    public final int getLastSelected() {
        return this.lastSelected;
    }

    /**
     * counter grows once per advanceTurn and is cleared by reset and setMode. In mode 5 this
     * therefore holds from the first finished turn until the next reset.
     */
    public final boolean hasPendingCounter() {
        return this.mode == 5 && this.counters.counter > 0;
    }

    public final int getPrimaryScore() {
        return this.slots[0].scoreDelta;
    }

    public final int getPrimaryPreviousScore() {
        return this.slots[0].prevScore;
    }

    public final int getStep() {
        return this.counters.tempCount;
    }

    /**
     * After 10 the step wraps to 8, so repeated calls from 8 give 9, 10, 8, 9, 10.
     */
    public final void advanceStep() {
        this.setStep((this.counters.tempCount == 10) ? 8 : (this.counters.tempCount + 1));
    }

    /**
     * tempCount indexes StageTable.bonus directly, so the step must stay within that table; mode 1
     * never reports a bonus step.
     */
    public final boolean isBonusStep() {
        return this.mode != 1 && StageTable.bonus[this.counters.tempCount];
    }

    /**
     * While a mode 5 counter is pending or the state is frozen, the stored step is returned
     * unchanged. Otherwise modes 1 to 4 use step 8. Other modes map the rule: 0 to 0, 8 to 1, 6 to
     * 2, 5 to 3, 9 to 11, and any other rule to a random entry of StageTable.randomStages.
     */
    public final int chooseStep() {
        if (!this.hasPendingCounter() && !this.frozen) {
            int n;
            switch (this.mode) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    n = 8;
                    break;
                }
                default: {
                    switch (this.rule) {
                        case 0: {
                            n = 0;
                            break;
                        }
                        case 6: {
                            n = 2;
                            break;
                        }
                        case 5: {
                            n = 3;
                            break;
                        }
                        case 8: {
                            n = 1;
                            break;
                        }
                        case 9: {
                            n = 11;
                            break;
                        }
                        default: {
                            n = StageTable.randomStages[MathUtils.getRandom2(StageTable.randomStages.length)];
                            break;
                        }
                    }
                    break;
                }
            }
            this.setStep(n);
        }
        return this.counters.tempCount;
    }

    /**
     * Modes 0 and 5 ask the menus, modes 2 and 4 use fixed indexes, and modes 1, 3 and any other
     * mode give -1.
     */
    public final int getStageIndex() {
        switch (this.mode) {
            case 0: {
                return GameContext.selectMenu.getCurrentValue();
            }
            case 2: {
                return 23;
            }
            case 4: {
                return 24;
            }
            case 5: {
                return GameContext.menuScene.pickPiece(false);
            }
            default: {
                return -1;
            }
        }
    }

    /**
     * Modes 0, 2, 4 and 5 give 12; every other mode gives 6.
     */
    public final int getIconId() {
        switch (this.mode) {
            default: {
                return 6;
            }
            case 0:
            case 2:
            case 4:
            case 5: {
                return 12;
            }
        }
    }

    /**
     * A pending mode 5 counter, frozen or locked each give false at once. Only after those checks
     * does the mode decide, so modes 0 and 1 never advance.
     */
    public final boolean canAdvance() {
        if (this.hasPendingCounter() || this.frozen) {
            return false;
        }
        if (this.locked) {
            return false;
        }
        return this.isPlaying();
    }

    /** Whether a topped-out field is wiped and play goes on; no mode of this build does, so topping out ends the game. */
    public final boolean canContinue() {
        return false;
    }

    public final boolean isPlaying() {
        return this.mode != 0 && this.mode != 1;
    }

    /**
     * Every call clears all flagged marks, bumps the shared counter up to 99 and unfreezes before
     * it looks at the result. These steps therefore happen even when the mask is 0 and no game was
     * decided.
     */
    public final void advanceTurn() {
        boolean b = false;
        for (int i = 0; i < 2; ++i) {
            this.slots[i].flagged = 0;
        }
        final int losingMask = GameContext.mainStage.getLosingMask();
        if (this.counters.counter < 99) {
            final SharedCounters counters = this.counters;
            ++counters.counter;
        }
        this.frozen = false;
        if (losingMask == 0) {
            return;
        }
        // The mask is read as a slot index plus one: 1 means slot 0 and 2 means slot 1.
        final int n = losingMask - 1;
        // Outside mode 5, every decided game counts and moves the timers. In mode 5 the win effect
        // plays for each count, with the count minus one as its index, but the timers move only
        // when the count reaches two.
        if (this.mode != 5) {
            this.incrementCount(n);
            b = true;
        }
        else {
            // in mode 5 a match is only decided after two won games
            int flagged = 0;
            if (this.incrementCount(n)) {
                this.slots[n].flagged = 1;
                flagged = 1;
            }
            final BattleScreen effectPool = GameContext.effectPool;
            final int n2 = this.getCount(n) - 1;
            effectPool.winEffect.play(effectPool, n, n2);
            b = (flagged != 0);
        }
        if (!b) {
            return;
        }
        // Example: in mode 5 with slot 0 at count 1, a mask of 1 makes the count 2 and marks slot
        // 0 with 1 and slot 1 with 2. It also adds one to the timer of each slot that has a
        // character.
        for (int j = 0; j < 2; ++j) {
            if (this.hasCharacter(j)) {
                if (this.slots[j].flagged == 0) {
                    this.slots[j].flagged = 2;
                }
                this.setTimer(j, this.slots[j].timer + 1);
            }
        }
    }

    /**
     * Before any point is scored, only the player's own character is left out; after that the
     * current opponent is left out too, so it is not drawn twice in a row. Each five points open
     * one more group of CharacterData.groups: with a score of 12, groups 0 to 2 are pooled, and
     * the index stops at the last group. Up to 22 candidates fit, and one is drawn uniformly by
     * RandomUtil.nextStaticInt and set into slot 1.
     */
    public final int selectRandomCharacter() {
        final int characterId = this.getCharacterId(0);
        int n;
        if (this.slots[0].score > 0) {
            n = this.getCharacterId(1);
        }
        else {
            n = characterId;
        }
        final int n2 = this.getScore(0) / 5;
        int length;
        if (n2 < CharacterData.groups.length) {
            length = n2;
        }
        else {
            length = CharacterData.groups.length - 1;
        }
        final int[] array = new int[22];
        int n3 = 0;
        for (int i = 0; i <= length; ++i) {
            for (int j = 0; j < CharacterData.groups[i].length; ++j) {
                final int n4 = CharacterData.groups[i][j];
                if (characterId != n4 && n != n4) {
                    array[n3++] = n4;
                }
            }
        }
        final int n5 = array[RandomUtil.nextStaticInt(n3)];
        this.setCharacterId(1, n5);
        return n5;
    }

    /**
     * True only when the counts of slots with a character add up to exactly one, for example one
     * slot at 1 and the other at 0.
     */
    public final boolean isSingleSlotActive() {
        int n = 0;
        for (int i = 0; i < 2; ++i) {
            if (this.hasCharacter(i)) {
                n += this.getCount(i);
            }
        }
        return n == 1;
    }
}
