/*
 * Gathers every per-player game component and drives their setup. The constructor builds each
 * component with this player as owner, and reset returns each to its default. setupLevel
 * configures a player from an opponent id and a level: it loads stage presets through applySetup
 * and loadStage, then fills spawnState's offset tables, the bag sequence and the start level.
 * prepareTurn then applies the per-round StageTable row and, in mode 5, rescales the tables
 * setupLevel filled. The remaining methods adjust the pending nuisance amount, which
 * addPendingNuisance caps at speedParams.maxDelay and which ends the round at zero; they also
 * handle flag bits, flash timing and field checks.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.flag.ChainFlags;
import jp.calvotor.puyo15th.stage.PresetSix;
import jp.calvotor.puyo15th.field.stage.StageLookup;
import jp.calvotor.puyo15th.stage.StageSetup;
import jp.calvotor.puyo15th.stage.StageTable;
import jp.calvotor.puyo15th.stage.StageTable2;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.gamestate.OpponentTable;

public final class PlayerData {
    public int playerIndex;
    public InputController moveController;
    public PuyoFieldManager chainController;
    public FeverState speedParams;
    public ChainCounter chainCounter;
    public FallState3 dropState;
    public BonusState hitState;
    public DelayCounter delayTimer;
    public ResultState fieldTimers;
    public SpecialBlockState specialState;
    public AnimatedGauge gaugeMeter;
    public ChainFlags board;
    public FallingPair cursor;
    public ScoreBoard matchState;
    public Garbage gridState;
    public FireEffect[] garbageSlots;
    public DelayedStep pendingAttack;
    public DelayedStep flashEffect;
    public FallState spawnState;
    public Level nuisanceState;
    public FieldGrid comboTable;
    public PuyoThinkData animation;
    public HudState hudState;
    public int lastMoveX;
    public int lastMoveY;
    public boolean wasLocked;
    public boolean wasSpecial;
    public int lastResult;
    public boolean levelEnabled;
    public int startLevel;
    /**
     * Bits set by setFlag, cleared by clearFlags and tested by hasFlag. They are kept apart from
     * spawnState.fallBase, which hasDisplayFlag and hasSpecialFlag test.
     */
    public int flags;
    public int stage;
    public int timer;
    public int chainCount;
    public int attackPower;
    public int fallCount;
    public int lockCount;
    /**
     * Grows through addPendingNuisance, which caps it at speedParams.maxDelay, and is assigned
     * directly by setup code. checkRoundEnd ends the round when it is exactly 0.
     */
    public int pendingNuisance;
    public int rotationDelay;
    public int fieldCounter;
    public int matchCount;
    public int bonusCount;
    public int turnCount;

    /**
     * Two garbage slots are created, matching the group indices 0 and 1 that drawPiece and
     * hasActiveDrop use.
     */
    public PlayerData(int playerIndex) {
        this.playerIndex = playerIndex;
        this.moveController = new InputController(this);
        this.chainController = new PuyoFieldManager(this);
        this.speedParams = new FeverState(this, (byte) 0);
        this.chainCounter = new ChainCounter(this);
        this.dropState = new FallState3(this);
        this.hitState = new BonusState(this);
        this.delayTimer = new DelayCounter(this);
        this.fieldTimers = new ResultState(this);
        this.specialState = new SpecialBlockState(this);
        this.gaugeMeter = new AnimatedGauge(this, (byte) 0);
        this.board = new ChainFlags(playerIndex);
        this.cursor = new FallingPair(this);
        this.matchState = new ScoreBoard(this);
        this.gridState = new Garbage(this);
        this.garbageSlots = new FireEffect[2];
        for (int i = 0; i < 2; i++) {
            this.garbageSlots[i] = new FireEffect(this);
        }
        this.pendingAttack = new DelayedStep();
        this.flashEffect = new DelayedStep();
        this.spawnState = new FallState(this);
        this.nuisanceState = new Level(this);
        this.comboTable = new FieldGrid();
        this.animation = new PuyoThinkData(this);
        this.hudState = new HudState(this);
    }

    /**
     * Copies a piece preset into spawnState and reads four more values from the menu scene's stage
     * cursor; fallLimit starts equal to fallAmount.
     */
    private void applySetup(PieceSpec value) {
        // The preset's flags are its kind; rotation is always -1 and would set every flag.
        this.spawnState.fallBase = value.kind;
        this.spawnState.minChain = value.size;
        this.spawnState.softDropCount = GameContext.menuScene.stageCursor.sequence;
        this.spawnState.lockCount = GameContext.menuScene.stageCursor.nextIndex;
        this.spawnState.clearCount = GameContext.menuScene.stageCursor.kind;
        this.spawnState.fallAmount = GameContext.menuScene.stageCursor.count;
        this.spawnState.fallLimit = this.spawnState.fallAmount;
        // Both arrays must hold at least 12 entries.
        System.arraycopy(value.cellsX, 0, this.spawnState.rowCounts, 0, 12);
        // Entry 0 stays 0. Each entry from 1 to 31 takes cellsY at bitCountTable[i] minus one, so
        // those table entries must be at least 1 and must stay within cellsY.
        this.spawnState.columnHeights[0] = 0;
        for (int i = 1; i < 32; i++) {
            this.spawnState.columnHeights[i] = value.cellsY[FallState.bitCountTable[i] - 1];
        }
    }

    /**
     * Adds the amount, caps the total at speedParams.maxDelay and spawns an effect showing the
     * uncapped amount; a value of zero does nothing. Example: pending 850, max 900 and value 100
     * give 900, while the effect gets 100.
     */
    private void addPendingNuisance(int value, int type) {
        if (value == 0) {
            return;
        }
        this.pendingNuisance += value;
        if (this.pendingNuisance > this.speedParams.maxDelay) {
            this.pendingNuisance = this.speedParams.maxDelay;
        }
        GameContext.effectPool.spawn(this.playerIndex, value, type, this.chainController.feverMode);
    }

    /**
     * Applies presets[value], which value must index. Only value 2 also sets the speed parameters,
     * starting pendingNuisance at 450 with a cap of 900.
     */
    private void loadStage(int value) {
        applySetup(StageSetup.presets[value]);
        switch (value) {
            case 2:
                this.speedParams.baseSpeed = GameContext.menuScene.garbageState.garbageCount;
                this.speedParams.speedStep = GameContext.menuScene.garbageState.pendingCount;
                this.speedParams.phase = 0;
                this.speedParams.stepCount = 7;
                this.speedParams.startDelay = 450;
                this.speedParams.maxDelay = 900;
                this.speedParams.dropDelay = 150;
                this.speedParams.lockDelay = 30;
                this.speedParams.penalty = 15;
                this.pendingNuisance = this.speedParams.startDelay;
                this.rotationDelay = 180;
                this.speedParams.multiplier = 2;
                break;
        }
    }

    /**
     * level is 15 minus arg0, and scroll is level minus 3 shifted left 17. lastRaw is lowered once
     * its sixth reaches level. Example: arg0 5 gives level 10 and scroll 917504, and lastRaw 66
     * becomes 54.
     */
    private void setFallLevel(int arg0) {
        this.fieldTimers.level = 15 - arg0;
        this.fieldTimers.scroll = (this.fieldTimers.level - 3) << 17;
        if (this.fieldTimers.level <= this.gridState.lastRaw / 6) {
            this.gridState.lastRaw = (this.fieldTimers.level - 1) * 6;
        }
    }

    public final void reset() {
        this.playerIndex = 0;
        this.levelEnabled = false;
        this.startLevel = 0;
        this.flags = 0;
        this.stage = 0;
        this.timer = 0;
        this.chainCount = 0;
        this.attackPower = 0;
        // Draws one value from the static random source and drops it; removing the draw would
        // shift every later draw, such as the shuffles and setupLevel's colour choices.
        jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(2);
        this.moveController.reset();
        this.fallCount = 0;
        this.lockCount = 0;
        this.chainController.reset();
        this.pendingNuisance = 0;
        this.rotationDelay = 0;
        this.fieldCounter = 0;
        this.matchCount = 0;
        this.bonusCount = 0;
        this.turnCount = 0;
        this.speedParams.reset();
        this.gaugeMeter.init(0, 0, 0, 0);
        this.chainCounter.reset();
        this.dropState.reset();
        this.hitState.reset();
        this.delayTimer.reset();
        this.fieldTimers.reset();
        this.specialState.reset();
        this.board.clearFlags();
        this.cursor.reset();
        this.matchState.reset();
        this.gridState.reset();
        for (int i = 0; i < 2; i++) {
            this.garbageSlots[i].reset();
        }
        this.pendingAttack.clear();
        this.flashEffect.clear();
        this.spawnState.reset();
        this.nuisanceState.reset();
        this.comboTable.reset();
        this.animation.reset();
        this.lastMoveX = 0;
        this.lastMoveY = 0;
        this.wasLocked = false;
        this.wasSpecial = false;
        this.lastResult = 0;
    }

    /**
     * Applies round value of the current stage. Modes other than 2, 3 and 4 read the StageTable
     * row: entry 0 is the colour count, 1 the display level, 3 the grid count, and 4 and 5 are
     * stage-specific values. Modes 2, 3 and 4 instead pick a fixed level and colour count from
     * value.
     */
    public final void prepareTurn(int value) {
        int mode = GameContext.slotStore.getMode();
        if (mode != 2 && mode != 3 && mode != 4) {
            int stageId = GameContext.slotStore.getStageId();
            int[] round = StageTable.getRow(stageId, value);
            this.cursor.colorSource.colorCount = round[0];
            // counts[0] must be set before prepare runs, and displayLevel must be set before
            // getSpeed reads it.
            this.gridState.counts[0] = round[3];
            this.gridState.prepare();
            GameContext.effectPool.resetEffect(this.playerIndex);
            this.nuisanceState.displayLevel = round[1];
            this.cursor.fallSpeed = this.nuisanceState.getSpeed();
            switch (stageId) {
                case 2:
                    this.speedParams.phase = round[4];
                    this.speedParams.refresh();
                    GameContext.effectPool.setActive(this.playerIndex, false);
                    break;
                case 3:
                    this.hitState.hitValue = round[4];
                    break;
                case 6:
                    this.speedParams.phase = round[4];
                    this.speedParams.refresh();
                    GameContext.effectPool.setActive(this.playerIndex, false);
                    // setTarget scales PresetSix.timings[0][1] by round[5] percent.
                    this.gaugeMeter.setTarget(round[5]);
                    break;
                case 7:
                    this.speedParams.multiplier = round[4] - 3;
                    break;
                case 8:
                    setFallLevel(round[4]);
                    break;
                case 10:
                    this.chainCounter.setLimit(this.playerIndex, round[4]);
                    break;
            }
        } else {
            if (value == 2) {
                this.nuisanceState.setLevel(5);
                this.cursor.colorSource.colorCount = 4;
            } else if (value == 4) {
                this.nuisanceState.setLevel(10);
                this.cursor.colorSource.colorCount = 5;
            } else {
                this.nuisanceState.setLevel(1);
                this.cursor.colorSource.colorCount = 3;
            }
            this.nuisanceState.saveDisplayLevel();
            this.cursor.fallSpeed = this.nuisanceState.getSpeed();
        }
        int videoMode = GameContext.slotStore.getMode();
        int videoStageId = GameContext.slotStore.getStageId();
        // Mode 5 also passes the first branch, so the row is read twice. Value 0 sets flag bit 6,
        // and any other round clears it.
        if (videoMode == 5) {
            if (value == 0) {
                setFlag(1 << 6);
            } else {
                clearFlags(1 << 6);
            }
            int percent = StageTable.getRow(videoStageId, value)[2];
            boolean isDouble = GameContext.slotStore.isEnabled();
            for (int i = 0; i < 24; i++) {
                for (int p = 0; p < 2; p++) {
                    // Each entry is scaled from the pendingColumns values that setupLevel filled,
                    // once or, when isEnabled, twice. Example: 3200 at 80 percent gives 2560, then
                    // 2048.
                    this.spawnState.levelTable[i][p] = (this.spawnState.pendingColumns[i][p] * percent) / 100;
                    if (isDouble) {
                        this.spawnState.levelTable[i][p] = (this.spawnState.levelTable[i][p] * percent) / 100;
                    }
                }
            }
        }
    }

    /**
     * Starts from 4 colours, level 5 and stuckLimit 16, then lets the opponent id pick a preset:
     * ids 2, 3 and 4 use fixed presets, id 1 loads the stage by level, and any other id switches
     * on level. Later steps depend on stage, speedParams.baseSpeed and the fallBase bits that the
     * presets set.
     */
    public final void setupLevel(int opponentId, int level) {
        PieceRandomizer colorSource = this.cursor.colorSource;
        colorSource.colorCount = 4;
        this.nuisanceState.setLevel(5);
        this.nuisanceState.saveDisplayLevel();
        this.cursor.fallSpeed = this.nuisanceState.getSpeed();
        this.cursor.stuckLimit = 16;
        if (opponentId == 2) {
            applySetup(StageSetup.bossPreset);
            this.cursor.stuckLimit = 30;
        } else if (opponentId == 3) {
            // loadStage(2) sets the speed base, then most of its values and its preset are
            // overridden; phase ends equal to stepCount, which is 7.
            loadStage(2);
            this.speedParams.baseSpeed = 100;
            this.speedParams.speedStep = 1;
            applySetup(StageSetup.rushPreset);
            this.speedParams.multiplier = 2;
            this.speedParams.stepCount = 7;
            this.speedParams.startDelay = 1800;
            this.speedParams.maxDelay = 1800;
            this.speedParams.dropDelay = 90;
            this.speedParams.lockDelay = 0;
            this.speedParams.penalty = 30;
            this.pendingNuisance = this.speedParams.startDelay;
            this.speedParams.phase = this.speedParams.stepCount;
        } else if (opponentId == 4) {
            applySetup(StageSetup.finalPreset);
            this.cursor.stuckLimit = 30;
            this.pendingNuisance = 1800;
            this.chainController.addStateFlag(2);
        } else if (opponentId == 1) {
            // level must index StageSetup.presets here, since loadStage applies presets[level] for
            // any level.
            loadStage(level);
            this.spawnState.clearCount = -1;
        } else {
            switch (level) {
                case 0:
                case 1:
                case 2:
                    loadStage(level);
                    break;
                case 3:
                    applySetup(StageSetup.presets[3]);
                    this.hitState.hitValue = GameContext.menuScene.fieldTimer.lockTimer;
                    break;
                case 4:
                    applySetup(StageSetup.presets[4]);
                    this.rotationDelay = 180;
                    this.gridState.lastRaw = 180;
                    break;
                case 5:
                    applySetup(StageSetup.presets[5]);
                    this.chainController.addStateFlag(2);
                    this.dropState.speed = 50;
                    // pendingNuisance starts at this target, the menu delay times 30.
                    this.dropState.target = GameContext.menuScene.hardDropState.delay * 30;
                    this.pendingNuisance = this.dropState.target;
                    this.rotationDelay = 180;
                    break;
                case 6:
                    loadStage(2);
                    applySetup(StageSetup.presets[6]);
                    this.chainController.addStateFlag(128);
                    // Value and target start equal with scale 100, and init leaves step at 0, so
                    // the gauge holds still until a new target is computed.
                    this.gaugeMeter.init(PresetSix.timings[0][1], PresetSix.timings[0][1], PresetSix.weights[0][1], 100);
                    break;
                case 7:
                    loadStage(2);
                    this.speedParams.baseSpeed = 100;
                    this.speedParams.speedStep = 1;
                    applySetup(StageSetup.presets[7]);
                    this.speedParams.multiplier = GameContext.menuScene.scoreState.bonus - 3;
                    this.speedParams.phase = this.speedParams.stepCount;
                    this.speedParams.dropDelay = 0;
                    this.speedParams.lockDelay = 0;
                    this.speedParams.penalty = 0;
                    this.gridState.counts[0] = GameContext.menuScene.scoreState.points;
                    break;
                case 8:
                    applySetup(StageSetup.presets[8]);
                    // lastRaw is set first so that setFallLevel can lower it to fit the new level.
                    this.gridState.lastRaw = GameContext.menuScene.clearState.flashFrames * 6;
                    setFallLevel(GameContext.menuScene.clearState.clearCount);
                    break;
                case 9:
                    applySetup(StageSetup.presets[9]);
                    this.specialState.buffer = StageLookup.buffers[this.stage];
                    this.specialState.active = false;
                    break;
                case 10:
                    applySetup(StageSetup.presets[10]);
                    // limit is assigned directly, and setCount then sends count 0 and, outside
                    // mode 4, the remaining 4.
                    this.chainCounter.limit = 4;
                    this.chainCounter.setCount(0, this.playerIndex);
                    this.pendingNuisance = 2970;
                    this.chainController.addStateFlag(2);
                    break;
                case 11:
                    applySetup(StageSetup.presets[11]);
                    break;
                default:
                    break;
            }
        }
        // i selects the offset row, i2 the bag sequence row
        int i = this.stage;
        int i2 = this.stage;
        // Bit 14 of fallBase swaps in rows 22 to 24. Level 0 uses offsets row 23, or 22 for
        // opponent 2; level 1 uses 24; all other levels use 22. Bags use row 23 only on level 7.
        if (hasDisplayFlag(1 << 14)) {
            if (level == 0) {
                i = 22;
                i2 = 22;
                if (opponentId != 2) {
                    i = 23;
                }
            } else if (level == 1) {
                i = 24;
                i2 = 22;
            } else if (level == 7) {
                i = 22;
                i2 = 23;
            } else {
                i = 22;
                i2 = 22;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        // Column 0 is the offset times 32, and column 1 is the offset times baseSpeed times 32,
        // divided by 100. Example: offset 3 and baseSpeed 150 give 96 and 144.
        for (int i3 = 0; i3 < 24; i3++) {
            this.spawnState.pendingColumns[i3][0] = StageLookup.offsets[i][i3][0] << 5;
            this.spawnState.pendingColumns[i3][1] = (StageLookup.offsets[i][i3][1] * this.speedParams.baseSpeed << 5) / 100;
            this.spawnState.levelTable[i3][0] = this.spawnState.pendingColumns[i3][0];
            this.spawnState.levelTable[i3][1] = this.spawnState.pendingColumns[i3][1];
        }
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        colorSource.setBagSequence(StageLookup.bagSequences[i2]);
        // startLevel changes only when levelEnabled is set, and it becomes 0 for opponent ids
        // other than 0, 5 and 1.
        if (this.levelEnabled) {
            int value = 0;
            if (opponentId == 0) {
                value = GameContext.slotTable.getDropSpeed();
            } else if (opponentId == 5) {
                int i4 = StageLookup.layouts[this.stage][1];
                int nextRandom = jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(3);
                // Each of three equal draws picks the layout value minus 2, plus 2 or unchanged,
                // floored at 0. Example: base 1 with draw 0 gives 0.
                if (nextRandom == 0) {
                    value = i4 - 2;
                } else if (nextRandom == 2) {
                    value = i4 + 2;
                } else {
                    value = i4;
                }
                if (value < 0) {
                    value = 0;
                }
            } else if (opponentId == 1) {
                // Example: slot value 330 gives 110, capped to 99.
                value = GameContext.slotStore.getSlotValue(0) / 3;
                if (value > 99) {
                    value = 99;
                }
                if (value < 0) {
                    value = 0;
                }
            }
            this.startLevel = value;
        }
        if (opponentId == 0) {
            OpponentTable opponentTable = GameContext.slotTable;
            this.cursor.fallSpeed = opponentTable.getFallTime();
            int nextRandom2 = jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(3);
            // Three colours come from draws 0 or 1 when index is below 2, only from draw 0 when
            // index is 2 or 3, and never from index 4 upward.
            if ((nextRandom2 == 0 && opponentTable.index < 4) || (nextRandom2 == 1 && opponentTable.index < 2)) {
                colorSource.colorCount = 3;
            } else {
                colorSource.colorCount = 4;
            }
            // The extra draw happens only when the value is 21 and index is 6, so it shifts the
            // random sequence only then; stuckLimit 30 needs that draw to be 2.
            if (opponentTable.getCurrentValue() != 21 || opponentTable.index != 6 || jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(3) != 2) {
                this.cursor.stuckLimit = 16;
            } else {
                this.cursor.stuckLimit = 30;
            }
        }
    }

    /**
     * group must be 0 or 1. On stage 3 with hitMode 1, count is forced to 7 and the effect is
     * spawned without a count. Otherwise the effect count is capped at 7 while the slot gets the
     * full count. The slot's last argument is 8 in fever mode and 12 otherwise.
     */
    public final void drawPiece(int fieldX, int fieldY, int group, boolean flipX, int count, int tier) {
        int stageId = GameContext.slotStore.getStageId();
        if (stageId == 3 && this.hitState.hitMode == 1) {
            count = 7;
        }
        this.garbageSlots[group].start(group, flipX, count, tier, this.chainController.feverMode ? 8 : 12);
        int value = this.garbageSlots[group].getTimer();
        int value2 = count;
        if (count > 7) {
            value2 = 7;
        }
        if (stageId == 3 && this.hitState.hitMode == 1) {
            GameContext.effectPool.spawnAt(this.playerIndex, fieldX, fieldY, group, value);
        } else {
            GameContext.effectPool.spawnLimited(this.playerIndex, fieldX, fieldY, group, value, value2);
        }
    }

    /**
     * Acts only with debugging on and while the field controller reports alive. It sets timer to
     * Integer.MAX_VALUE when value is true or to a fixed number otherwise, and passes value to the
     * match, countdown and slot flag. In any other case it only logs.
     */
    public final void debugCounterStop(boolean value) {
        if (DebugUtil.debugOn) {
            if (this.chainController.isAlive()) {
                this.timer = value ? Integer.MAX_VALUE : 10908787;
                this.matchState.finishGame(value);
                this.chainController.setCountdown(value);
                GameContext.slotStore.setSlotFlag(this.playerIndex, value);
                return;
            }
            DebugLog.log("(DBGカンスト)死亡後はカンスト操作不可:PlayerData#debugCounterStop(boolean)");
        }
    }

    public final int getStageLimit() {
        // stage must be a valid row of StageLookup.layouts.
        return StageLookup.layouts[this.stage][0];
    }

    public final void debugCounterStopLevel(boolean value) {
        if (DebugUtil.debugOn) {
            if (this.chainController.isAlive()) {
                this.nuisanceState.levelUpTo(value);
                return;
            }
            DebugLog.log("(DBGカンスト)死亡後はカンスト操作不可:PlayerData#debugCounterStopLevel(boolean)");
        }
    }

    /**
     * Tests bits of spawnState.fallBase, which applySetup copies from the preset's kind;
     * hasSpecialFlag tests bit 128 and clearLockFlag clears bit 4 of the same field.
     */
    public final boolean hasDisplayFlag(int arg0) {
        return (this.spawnState.fallBase & arg0) != 0;
    }

    public final void startFlash(int colorGroup, int count) {
        GameContext.effectPool.flash(this.playerIndex, colorGroup, count);
        this.flashEffect.clear();
        this.flashEffect.vy = 16;
        this.flashEffect.x = 1;
    }

    public final boolean hasSpecialFlag() {
        return (this.spawnState.fallBase & 128) != 0;
    }

    public final void setFlag(int value) {
        this.flags = value | this.flags;
    }

    public final void clearLockFlag() {
        this.spawnState.fallBase &= ~4;
    }

    public final void clearFlags(int value) {
        this.flags = (~value) & this.flags;
    }

    /**
     * True when slot 0 or slot 1 has a character in the slot store and its garbage slot is active.
     */
    public final boolean hasActiveDrop() {
        for (int i = 0; i < 2; i++) {
            if (GameContext.slotStore.hasCharacter(i) && this.garbageSlots[i].isActive()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasFlag(int value) {
        return (this.flags & value) != 0;
    }

    /**
     * Adds penalty times comboCount minus 2, but only while nuisance is pending and the combo is
     * at least 3. Example: penalty 15 and combo 5 add 45.
     */
    public final void applyComboAttack(int comboCount) {
        if (this.pendingNuisance > 0 && comboCount >= 3) {
            int value = this.speedParams.penalty * (comboCount - 2);
            addPendingNuisance(value, 1);
        }
    }

    /**
     * Stage 8 checks six cells starting at index (level minus 1) times 8 plus 1, so level 10
     * checks 73 to 78, and it sets waitFrames 15 on a hit. Stage 11 checks cell 26 only. Other
     * stages check cell 27, and also cell 28 unless fallBase bit 4096 is set.
     */
    public final boolean isStackTopFilled() {
        int stageId = GameContext.slotStore.getStageId();
        if (stageId == 8) {
            int i = ((this.fieldTimers.level - 1) << 3) + 1;
            for (int i2 = 1; i2 < 7; i2++) {
                int i3 = i + 1;
                if (this.chainController.cells[i].getState() != 0) {
                    this.chainController.waitFrames = 15;
                    return true;
                }
                i = i3;
            }
            return false;
        } else if (stageId == 11) {
            return this.chainController.cells[26].getState() != 0;
        } else {
            if (this.chainController.cells[27].getState() != 0) {
                return true;
            }
            return !hasDisplayFlag(4096) && this.chainController.cells[28].getState() != 0;
        }
    }

    public final void onBlockSettled() {
        this.chainController.clearReadyLock();
        this.chainController.addLockFlag(4);
        this.chainController.setFieldState(34);
    }

    /**
     * Adds dropDelay with effect type 2, only while nuisance is still pending.
     */
    public final void applyNuisanceBonus() {
        if (this.pendingNuisance > 0) {
            addPendingNuisance(this.speedParams.dropDelay, 2);
        }
    }

    /**
     * startFlash arms this with x 1 and vy 16, and each call counts vy down. The call after vy
     * reaches 0 adds lockDelay outside fever mode and disarms, so the addition lands on the 17th
     * call.
     */
    public final void tickFlashTimer() {
        if (this.flashEffect.x == 0) {
            return;
        }
        if (this.flashEffect.vy > 0) {
            DelayedStep delayedStep = this.flashEffect;
            int i = delayedStep.vy - 1;
            delayedStep.vy = i;
            return;
        }
        // Unlike applyComboAttack and applyNuisanceBonus, this addition does not require pending
        // nuisance above 0.
        if (!this.chainController.feverMode) {
            addPendingNuisance(this.speedParams.lockDelay, 0);
        }
        this.flashEffect.x = 0;
    }

    /**
     * Only an amount of exactly 0 ends the round: control stops, the controller's pending state
     * resets and the field moves to state 25.
     */
    public final boolean checkRoundEnd() {
        if (this.pendingNuisance == 0) {
            this.cursor.endControl();
            this.chainController.resetPending();
            this.chainController.setFieldState(25);
            return true;
        }
        return false;
    }
}
