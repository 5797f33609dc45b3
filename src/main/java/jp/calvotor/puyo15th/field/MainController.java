/*
 * Drives a two-player match one frame at a time. start seeds RandomUtil and initialises each
 * active player's PlayerData in GameContext.stages; update is then called once per frame and
 * returns 0 while play goes on, 1 on the frame play ends and 2 once the closing wait is over. In
 * main state 0, update steps each active player's FieldStatus through a numeric status machine (0
 * to 1, 2 to 4, then from 4 through fall-out, grading and voice steps to 9 or 17). It then ticks
 * sound, effects, garbage slots, pending attacks and column positions. The static helpers read
 * lock flag 4 and field states across both players to judge defeat, losing bits and whether an
 * opponent is still playing.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.math2.RandomUtil;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.FixedMath;
import jp.calvotor.puyo15th.math.SinTable;

public final class MainController {
    // Game state
    public int state;
    /**
     * Frames left in main state 1; update sets it to 30 on entering that state and counts it down.
     */
    public int waitTimer;

    /**
     * While true, update skips the per-player status machine; it is recomputed each frame from
     * hasActiveDrop, so it clears itself once no active player has an active drop.
     */
    public boolean stateChanged;
    public boolean paused;
    /**
     * While true, setPaused leaves the resource loader mode alone and only setSoftDrop changes it.
     */
    public boolean softDrop;
    /**
     * Bit 1 is read by isFrozen and bit 2 by isEnabled; only start writes it, with 6, so the game
     * starts enabled and not frozen.
     */
    private int flags;

    /**
     * Holds the seed passed to start, which is also the RandomUtil seed.
     */
    public int roundMode;
    /**
     * Zeroed by start and restartRound; update does not advance it.
     */
    public int frameCount;
    /**
     * Advanced on every update call, whatever the main state.
     */
    public int totalFrames;
    public int startFrames;
    /**
     * Integer.MAX_VALUE unless start sees stage 7, which sets 4320.
     */
    public int speedLimit;

    public int[] nextPuyoOrder;
    /**
     * start fills it only for stage 4, with a random ordering of 0 to 5.
     */
    public int[] fallOrder;

    public MainController() {
        this.nextPuyoOrder = new int[8];
        this.fallOrder = new int[6];
    }

    /**
     * Resets and configures one player. Its random draws follow RandomUtil.setSeed in a fixed
     * order, so a given seed rebuilds the same players, and adding or reordering draws shifts
     * every later value. Both players of one start get the same gameSeed as fallCount.
     */
    private static void initPlayer(int player, int gameSeed, boolean useGhost, int mode, int storyMode) {
        PlayerData d = GameContext.stages[player];

        d.reset();
        d.playerIndex = player;
        d.fallCount = gameSeed;
        // Drawn separately for each player, unlike fallCount.
        d.lockCount = RandomUtil.nextStaticInt(65535);
        d.stage = GameContext.slotStore.getCharacterId(player);
        // Within this class useGhost is true only for player 1, so only that player gets
        // levelEnabled and the animation start below.
        d.levelEnabled = useGhost;

        if (mode == 0) {
            // For player 0 in mode 0 the roll is drawn even when storyMode is 7, because the draw
            // comes before the storyMode test; a roll of 0 (one chance in three) sets flag 64.
            if (!useGhost && RandomUtil.nextStaticInt(3) == 0 && storyMode != 7) {
                d.setFlag(64);
            }
        }

        d.comboTable.linkCells();
        d.gridState.dropLimit = 30;
        d.setupLevel(mode, storyMode);

        if (d.levelEnabled) {
            d.animation.start(mode, storyMode, d.startLevel, d.getStageLimit(), d.stage, d.hasDisplayFlag(4096), d.spawnState, 15 - d.fieldTimers.level, d.playerIndex);
        }

        d.chainController.resetAll();
        // Fills the two queued pairs. A second reset here would drop the colour count, bag and
        // speed that setupLevel just set (d.reset() above already cleared the pair).
        d.cursor.prepareNext();
        GameContext.effectPool.updatePlayerCounter(d.playerIndex, d.cursor, d.hasSpecialFlag());

        // Unless display flag 64 is set, the speed parameters are marked finished when phase
        // already equals stepCount; the shuffle is then reset and advanced once.
        if (!d.hasDisplayFlag(64)) {
            if (d.speedParams.phase == d.speedParams.stepCount) {
                d.speedParams.finished = true;
            }
            d.speedParams.shuffle.reset();
            d.speedParams.advance();
        }
        d.animation.setPhase(1);

        d.matchState.setScore(0);
    }

    /**
     * Rules are tried in order and the first match wins: player 0 in modes 1 to 4 never counts, a
     * player already holding lock flag 4 never counts, field state 9 counts, stage 10 with a full
     * chain counter counts, and otherwise the opponent's lock flag 4 decides. Status 4 calls this
     * each frame and adds lock flag 1 on true.
     */
    public static boolean checkDefeat(PlayerData d) {
        int mode = GameContext.slotStore.getMode();
        int stage = GameContext.slotStore.getStage();
        if ((mode == 1 || mode == 2 || mode == 3 || mode == 4) && d.playerIndex == 0) return false;
        if (d.chainController.hasLockFlag(4)) return false;
        if (d.chainController.getFieldState() == 9) return true;
        if (stage == 10 && d.chainCounter.isFull()) return true;
        // 1 - playerIndex needs an index of 0 or 1.
        return GameContext.stages[1 - d.playerIndex].chainController.hasLockFlag(4);
    }

    public static boolean isPlayerOut(int playerIndex) {
        // Indices past the two players report as out.
        if (playerIndex >= 2) return true;
        return GameContext.stages[playerIndex].chainController.hasLockFlag(4);
    }

    /**
     * True when some other active player without lock flag 4 is in fever mode; playerIndex itself
     * is excluded.
     */
    public static boolean isOpponentActive(int playerIndex) {
        for (int i = 0; i < 2; i++) {
            if (GameContext.slotStore.isPlayerActive(i) && !GameContext.stages[i].chainController.hasLockFlag(4) && i != playerIndex && GameContext.stages[i].chainController.feverMode) {
                return true;
            }
        }
        return false;
    }

    public static void updateAll() {
        for (int i = 0; i < 2; i++) {
            if (GameContext.slotStore.isPlayerActive(i)) {
                GameContext.stages[i].chainController.updateWaves();
            }
        }
    }

    private void setState(int state) {
        if (DebugLog.enabled) {
            DebugLog.log("メイン状態変更 : " + this.state + " → " + state + " : (ClPuyoMain#changeMainState(int))");
        }
        this.state = state;
    }

    /**
     * In modes 2 to 4 only player 0 is checked, giving bit 0x1. Otherwise the first player found
     * with lock flag 4 sets the other player's bit: player 0 flagged gives 0x2, player 1 flagged
     * gives 0x1, and with both flagged the scan stops at player 0, giving 0x2.
     */
    public static int getLosingMask() {
        int mode = GameContext.slotStore.getMode();
        if (mode == 2 || mode == 3 || mode == 4) {
            return GameContext.stages[0].chainController.hasLockFlag(4) ? 0x1 : 0;
        }
        for (int i = 0; i < 2; i++) {
            if (GameContext.stages[i].chainController.hasLockFlag(4)) {
                return 0x1 << (1 - i);
            }
        }
        return 0;
    }

    private static void notifyWinner(int playerIndex) {
        // Only player 0 can open the message box; the touch controls (types 2 and 3) hide its mark.
        if (playerIndex != 0) return;
        int result = GameContext.statsStore.getItem(2);
        if (result == 2 || result == 3) {
            GameContext.messageBox.setSelection(0, 1);
        }
    }

    /**
     * Start delays in frames for columns 1 to 6 when a field falls out: stored negated in
     * columnTimers and counted up to zero in status 10, so column 3 moves first, then 5, 1, 2, 6
     * and 4.
     */
    private static final int[] ORDER_TABLE = {2, 3, 0, 5, 1, 4};

    /**
     * Every active player without lock flag 4 must be in field state 27 or 28; with no such player
     * the result is true.
     */
    public static boolean allInDeadRange() {
        for (int i = 0; i < 2; i++) {
            if (!GameContext.slotStore.isPlayerActive(i) || GameContext.stages[i].chainController.hasLockFlag(4)) continue;
            int fs = GameContext.stages[i].chainController.getFieldState();
            if (fs < 27 || 28 < fs) return false;
        }
        return true;
    }

    /**
     * Puts each active player's FieldStatus into status 2, which update's status machine turns
     * into the play setup and then status 4.
     */
    public static void resetAll() {
        GameContext.resourceLoader.reset();
        for (int i = 0; i < 2; i++) {
            if (GameContext.slotStore.isPlayerActive(i)) {
                GameContext.stages[i].chainController.physics.setStatus(2, i);
            }
        }
    }

    /**
     * Must run before update: it resets the frame counters, seeds RandomUtil, chooses the piece
     * randomizer mode, initialises the active players and applies stage-specific extras.
     */
    public final void start(int gameSeed) {
        this.setState(0);
        this.waitTimer = 0;
        this.flags = 6;
        this.frameCount = 0;
        this.totalFrames = 0;
        this.startFrames = 0;
        this.softDrop = false;
        this.paused = false;

        for (int i = 0; i < 2; i++) {
            // Both bitmap sets are reset whether or not the slot is active.
            GameContext.bitmapSets[i].reset();
        }

        this.stateChanged = false;
        this.roundMode = gameSeed;
        // Seeding comes before every draw below, so the shared player seed, each player's draws
        // and the stage 4 order all follow from gameSeed.
        RandomUtil.setSeed(this.roundMode);

        int mode = GameContext.slotStore.getMode();
        int stage = GameContext.slotStore.getStage();
        // Randomizer mode 1 is used only for modes 0, 1 and 5 on stages 0 and 1; any other
        // combination uses mode 0.
        if ((mode == 0 || mode == 1 || mode == 5) && (stage == 0 || stage == 1)) {
            PieceRandomizer.initialize(1);
        } else {
            PieceRandomizer.initialize(0);
        }

        this.speedLimit = Integer.MAX_VALUE;
        // One draw is shared by both players as their fallCount.
        int rSeed = RandomUtil.nextStaticInt(65535);
        for (int i = 0; i < 2; i++) {
            if (GameContext.slotStore.isPlayerActive(i)) {
                initPlayer(i, rSeed, i == 1, mode, stage);
            }
        }

        int sn = GameContext.slotStore.getStage();
        if (sn == 4) {
            // Random permutation of 0..5 into fallOrder
            int[] order = new int[6];
            for (int i = 0; i < 6; i++) {
                order[i] = i;
            }
            int size = 6;
            // Draws without replacement: each pass picks one of the size values still left and
            // closes the gap by shifting later entries left. Example: idx 2 on the first pass
            // gives fallOrder[0] = 2, order becomes 0,1,3,4,5,5, and size drops to 5, so the
            // repeated tail is never picked.
            for (int i = 0; i < 6; i++) {
                int j = size - 1;
                int idx = RandomUtil.nextStaticInt(size);
                this.fallOrder[i] = order[idx];
                int k = idx;
                // Shifting through index 5 rather than size - 1 only moves entries already past
                // the live range, which the shrinking size keeps out of reach.
                while (k < 5) {
                    int next = k + 1;
                    order[k] = order[next];
                    k = next;
                }
                size = j;
            }
            // Returning here skips the stage 7 and 10 checks, which cannot match when the stage is
            // 4.
            return;
        }
        if (sn == 7) {
            this.speedLimit = 4320;
        } else if (sn == 10) {
            GameContext.dataLoader.reset();
        }
    }

    /**
     * While softDrop is true the loader mode is left to setSoftDrop; otherwise paused maps to mode
     * 2 and unpaused to 0.
     */
    public final void setPaused(boolean greyedOut) {
        this.paused = greyedOut;
        if (!this.softDrop) {
            GameContext.resourceLoader.setMode(greyedOut ? 2 : 0);
        }
    }

    /**
     * The second argument decides whether the loader mode follows the first: true applies 2 for
     * true and 0 for false.
     */
    public final void setSoftDrop(boolean normal, boolean normal2) {
        this.softDrop = normal;
        if (normal2) {
            GameContext.resourceLoader.setMode(normal ? 2 : 0);
        }
    }

    /** Squashed stacking: cells stack 114048 apart instead of a full cell. Set by start (flags 6). */
    public final boolean isEnabled() {
        return (this.flags & 2) != 0;
    }

    /**
     * flags is only written by start, which leaves bit 1 clear, so this reads false after start.
     */
    public final boolean isFrozen() {
        return (this.flags & 1) != 0;
    }

    /**
     * Reinitialises only player 1, with a fresh draw as its seed, leaving player 0 untouched; on
     * stage 2 it also turns off HUD slot 1.
     */
    public final void restartRound() {
        this.frameCount = 0;
        int rSeed = RandomUtil.nextStaticInt(65535);
        int mode = GameContext.slotStore.getMode();
        int stage = GameContext.slotStore.getStage();
        initPlayer(1, rSeed, true, mode, stage);
        if (stage == 2) {
            BattleScreen ff = GameContext.effectPool;
            PlayerData[] playerData = GameContext.stages;
            ff.setHudVisible(1, false);
        }
    }

    /**
     * Returns 0 while playing or waiting, 1 on the frame every active player has reached status 9
     * or 17, and 2 once the end wait is over and on every later call.
     */
    public final int update() {
        this.totalFrames++;
        switch (this.state) {
            case 0:
                if (GameContext.slotStore.getStage() == 10) {
                    GameContext.dataLoader.tick();
                }

                // While stateChanged is set, the status machine is skipped for this frame, but the
                // sound, effect and column updates after it still run.
                if (this.stateChanged) {
                    this.stateChanged = false;
                    for (int i = 0; i < 2; i++) {
                        if (GameContext.slotStore.isPlayerActive(i) && GameContext.stages[i].hasActiveDrop()) {
                            this.stateChanged = true;
                        }
                    }
                } else {
                for (int i = 0; i < 2; i++) {
                    if (!GameContext.slotStore.isPlayerActive(i)) continue;
                    PlayerData player = GameContext.stages[i];
                    FieldStatus status = player.chainController.physics;
                    // From status 4 on, fieldCounter and matchCount take the timer and pending
                    // nuisance before the timer advances; the cap keeps timer from wrapping
                    // negative.
                    if (status.getStatus() >= 4) {
                        player.fieldCounter = player.timer;
                        player.matchCount = player.pendingNuisance;
                        if (player.timer < Integer.MAX_VALUE) {
                            player.timer++;
                        }
                    }

                    player.animation.tick();
                    switch (status.getStatus()) {
                        case 0:
                            // Status 0: any leftover grid counts are cleared and the player's
                            // finish effect runs before status 1; with both counts zero only the
                            // status changes.
                            if (player.gridState.counts[0] > 0 || player.gridState.counts[1] > 0) {
                                player.gridState.clearCounts();
                                GameContext.effectPool.finishPlayer(player.playerIndex);
                            }
                            status.setStatus(1, i);
                            break;
                        case 2:
                            // Status 2 picks the opening field state: 29 on stage 3, otherwise 0,
                            // or 6 when grid count 0 is positive and the speed parameters are not
                            // finished.
                            if (GameContext.slotStore.getStage() == 3) {
                                player.chainController.setFieldState(29);
                            } else {
                                player.chainController.setFieldState(0);
                                if (player.gridState.counts[0] > 0) {
                                    if (!player.speedParams.finished) {
                                        player.chainController.setFieldState(6);
                                    }
                                }
                            }
                            // Status 4 counts frames of lock flag 1 in comboScore, so it has to
                            // start at zero here.
                            status.comboScore = 0;
                            status.setStatus(4, i);
                            break;
                        case 4: {
                            // While lock flag 1 is held, comboScore counts frames; on the third
                            // (count 3) the opponent gets lock flag 4 and field state 34, unless
                            // it is already in 35.
                            if (checkDefeat(player)) {
                                player.chainController.addLockFlag(1);
                            }
                            if (player.chainController.hasLockFlag(1)) {
                                status.comboScore++;
                                if (status.comboScore > 2) {
                                    int opp = 1 - player.playerIndex;
                                    if (!GameContext.slotStore.isPlayerActive(opp)) {
                                        // With no active opponent this skips the rest of status 4
                                        // for this player this frame,
                                        // PlayerStateMachine.updateState included.
                                        continue;
                                    }
                                    PlayerData oppData = GameContext.stages[opp];
                                    oppData.chainController.clearBigOja2();
                                    oppData.chainController.addLockFlag(4);
                                    if (oppData.chainController.getFieldState() != 35) {
                                        oppData.chainController.setFieldState(34);
                                    }
                                    int fs = player.chainController.getFieldState();
                                    // Only field states of at most 9 or 25 to 27 end this player's
                                    // turn here (state 37, status 5); any other state falls
                                    // through to the normal update below.
                                    if (fs <= 9 || fs == 25 || fs == 26 || fs == 27) {
                                        player.chainController.setFieldState(37);
                                        status.count = 0;
                                        status.setStatus(5, player.playerIndex);
                                        break;
                                    }
                                }
                            }

                            // false means play goes on and the column wobbles decay. Columns 1 to
                            // 6 each set columnBase to sin(timer) times the offset, times 32 then
                            // divided by 256, shrink the offset by 95*95/10000 (0.9025) and
                            // advance the timer by 512. Example: offset 1000 becomes 902, then
                            // 814, and is zeroed once it falls to 8 or below.
                            if (!PlayerStateMachine.updateState(player)) {
                                for (int c = 1; c < 7; c++) {
                                    if (player.chainController.columnOffsets[c] != 0) {
                                        player.chainController.columnBase[c] = (SinTable.sin(player.chainController.columnTimers[c]) * player.chainController.columnOffsets[c] << 5) >> 8;
                                        // The int product holds only while the offset is at most
                                        // 237,948.
                                        player.chainController.columnOffsets[c] = (player.chainController.columnOffsets[c] * 95 * 95) / 10000;
                                        if (player.chainController.columnOffsets[c] <= 8) {
                                            player.chainController.columnOffsets[c] = 0;
                                        }
                                        player.chainController.columnTimers[c] += 512;
                                    } else {
                                        player.chainController.columnTimers[c] = 0;
                                        player.chainController.columnBase[c] = 0;
                                    }
                                }

                                // Index 7 decays the same way but drives bounceTimer and leaves
                                // columnBase alone.
                                if (player.chainController.columnOffsets[7] != 0) {
                                    player.chainController.bounceTimer = (SinTable.sin(player.chainController.columnTimers[7]) * player.chainController.columnOffsets[7] << 5) >> 8;
                                    player.chainController.columnOffsets[7] = (player.chainController.columnOffsets[7] * 95 * 95) / 10000;
                                    if (player.chainController.columnOffsets[7] <= 8) {
                                        player.chainController.columnOffsets[7] = 0;
                                    }
                                    player.chainController.columnTimers[7] += 512;
                                } else {
                                    player.chainController.bounceTimer = 0;
                                    player.chainController.columnTimers[7] = 0;
                                }

                                // State flag 8 freezes index 0, leaving its amplitude, timer and
                                // offset unchanged; index 0 scales by 1/4096 and stops once the
                                // offset is 2048 or less.
                                if (!player.chainController.hasStateFlag(8)) {
                                    if (player.chainController.columnOffsets[0] != 0) {
                                        player.chainController.setWaveAmplitude((SinTable.sin(player.chainController.columnTimers[0]) * player.chainController.columnOffsets[0]) >> 12);
                                        player.chainController.columnOffsets[0] = (player.chainController.columnOffsets[0] * 95 * 95) / 10000;
                                        if (player.chainController.columnOffsets[0] <= 2048) {
                                            player.chainController.columnOffsets[0] = 0;
                                        }
                                        player.chainController.columnTimers[0] += 512;
                                    } else {
                                        player.chainController.setWaveAmplitude(0);
                                        player.chainController.columnTimers[0] = 0;
                                    }
                                }
                            } else {
                                // true ends play for this player: under the special rule it locks
                                // with flag 8 and waits 30 frames in status 14; otherwise the
                                // field falls out in status 10.
                                if (GameContext.slotStore.isSpecialRule()) {
                                    player.chainController.addLockFlag(8);
                                    status.count = 30;
                                    status.setStatus(14, player.playerIndex);
                                } else {
                                    player.chainController.beginFallOut();
                                    for (int c = 0; c < 6; c++) {
                                        int idx = c + 1;
                                        // Negative timers act as per-column start delays taken
                                        // from ORDER_TABLE.
                                        player.chainController.columnTimers[idx] = -ORDER_TABLE[c];
                                        player.chainController.columnBase[idx] = 0;
                                    }

                                    player.chainController.addStateFlag(4);
                                    player.chainController.shakeLevel = 0;
                                    status.count = 0;
                                    status.fxCount = 0;
                                    status.setStatus(10, player.playerIndex);
                                    GameContext.spriteBanks[player.playerIndex].setState(5);

                                    if (GameContext.slotStore.getMode() == 4) {
                                        GameContext.effectPool.notifyPlayer(player.playerIndex);
                                    }

                                    // Integer division rounds down, e.g. 95 pending nuisance gives
                                    // 3.
                                    GameContext.effectPool.setFrameState(player.playerIndex, false, player.pendingNuisance / 30);
                                }

                                // Both end paths show the HUD and call notifyWinner.
                                player.hudState.show();
                                notifyWinner(player.playerIndex);
                            }

                            break;
                        }
                        case 5:
                            // Status 5 waits for updateState to report done, then records the
                            // grade and goes to status 8 on stage 10 (a 31-frame wait) or to
                            // status 6 otherwise.
                            if (!PlayerStateMachine.updateState(player)) {
                                break;
                            }
                            GameContext.effectPool.startPlayerChain(player.playerIndex);
                            player.hudState.hide();
                            notifyWinner(player.playerIndex);
                            player.chainController.addLockFlag(2);

                            int stage = GameContext.slotStore.getStage();
                            // A non-zero statsStore item 4 selects the special grading.
                            boolean special = GameContext.statsStore.getItem(4) != 0;
                            player.matchState.result = Grade.computeGrade(player, stage, special);

                            if (stage == 10) {
                                status.count = 30;
                                status.setStatus(8, player.playerIndex);
                            } else {
                                status.setStatus(6, player.playerIndex);
                            }
                            break;
                        case 6: {
                            // Ready once every active player holding lock flag 4 has reached
                            // status 17; inactive or unflagged players are ignored, so with none
                            // flagged it is ready at once.
                            boolean allReady = true;
                            for (int p = 0; p < 2; p++) {
                                PlayerData pd = GameContext.stages[p];
                                if (!GameContext.slotStore.isPlayerActive(p) || !pd.chainController.hasLockFlag(4) || pd.chainController.physics.getStatus() == 17) {
                                    continue;
                                }
                                allReady = false;
                                break;
                            }

                            if (allReady) {
                                status.count = 30;
                                status.setStatus(7, player.playerIndex);
                            }
                            break;
                        }
                        case 7: {
                            // Inactive players are not skipped here: any player with lock flag 4
                            // whose loader reports loaded holds the voice, and the count must also
                            // run down from 30, so the wait lasts at least 30 frames.
                            boolean voiceFinished = true;
                            for (int p = 0; p < 2; p++) {
                                if (GameContext.stages[p].chainController.hasLockFlag(4)) {
                                    if (GameContext.resourceLoader.isLoaded(p)) {
                                        voiceFinished = false;
                                    }
                                }
                            }

                            if (status.count > 0) {
                                status.count--;
                            }

                            if (voiceFinished && status.count == 0) {
                                // Status 9 is one of the two statuses the end check below accepts.
                                GameContext.resourceLoader.playVoice(player.playerIndex, 15);
                                status.setStatus(9, player.playerIndex);
                            }
                            break;
                        }
                        case 8:
                            // Post-decrement compares the old value, so from 30 this takes 31
                            // frames before status 7.
                            if (status.count-- <= 0) {
                                status.count = 30;
                                status.setStatus(7, i);
                            }
                            break;
                        case 10:
                            // Status 10: each column first waits out its negative timer, then its
                            // speed grows by 128 per frame and columnBase advances by sixteen
                            // times that speed, so the columns accelerate.
                            for (int c = 0; c < 6; c++) {
                                int idx = c + 1;
                                if (player.chainController.columnTimers[idx] < 0) {
                                    player.chainController.columnTimers[idx]++;
                                } else {
                                    player.chainController.columnTimers[idx] += 128;
                                    player.chainController.columnBase[idx] += player.chainController.columnTimers[idx] << 4;
                                }
                            }
                            player.chainController.setWaveAmplitude(SinTable.degreesToAngle(GameContext.spriteBanks[player.playerIndex].getProgress()));
                            // shakeLevel grows by fxCount, which itself grows by 2048 each frame,
                            // so after n frames it is 1024·n·(n-1); it first reaches 1966080 on
                            // frame 45 (1024·45·44 = 2027520), ending the fall-out.
                            player.chainController.shakeLevel += status.fxCount;
                            status.fxCount += 2048;
                            if (player.chainController.shakeLevel >= 1966080) {
                            // In mode 1 only player 0 gets the voice and drop effect; the sprite
                            // state, lock flag 8 and move to status 13 apply to every player.
                            if (GameContext.slotStore.getMode() != 1 || player.playerIndex == 0) {
                                GameContext.resourceLoader.playVoice(player.playerIndex, 16);
                                GameContext.effectPool.dropPlayer(player.playerIndex);
                            }
                                GameContext.spriteBanks[player.playerIndex].setState(6);
                                player.chainController.addLockFlag(8);
                                status.count = 0;
                                status.setStatus(13, player.playerIndex);
                            }
                            break;
                        case 13:
                            // Status 13 holds until the count passes 30, that is 31 frames, then
                            // moves to status 17.
                            status.count++;
                            if (status.count > 30) {
                                status.setStatus(17, player.playerIndex);
                            }
                            break;
                        case 14:
                            // Pre-decrement: from 30 this fires on the 30th frame.
                            if (--status.count <= 0) {
                                GameContext.resourceLoader.playVoice(player.playerIndex, 16);
                                GameContext.effectPool.dropPlayer(player.playerIndex);
                                status.setStatus(13, player.playerIndex);
                            }
                            break;
                    }
                }
                }

                // Everything from here runs on every frame of state 0, even while stateChanged
                // skips the status machine.
                GameContext.resourceLoader.update();

                for (int i = 0; i < 2; i++) {
                    GameContext.bitmapSets[i].tick();
                    GameContext.particleEffects[i].update();
                }

                for (int i = 0; i < 2; i++) {
                    if (!GameContext.slotStore.isPlayerActive(i)) continue;
                    PlayerData player = GameContext.stages[i];
                    // Each active player updates one garbage slot per active player, its own
                    // included.
                    for (int j = 0; j < 2; j++) {
                        if (GameContext.slotStore.isPlayerActive(j)) {
                            player.garbageSlots[j].update();
                        }
                    }

                    if (!player.hasDisplayFlag(64)) {
                        // A non-zero pendingAttack.x marks a pending speed step: vy counts frames
                        // down, and at zero a sound plays, the speed value advances by step, is
                        // clamped at stepCount (marking finished), and x is cleared so the step
                        // applies once.
                        if (player.pendingAttack.x != 0) {
                            if (player.pendingAttack.vy > 0) {
                                player.pendingAttack.vy--;
                            } else {
                                GameContext.resourceLoader.getSoundPlayer().play(17);
                                player.speedParams.value += player.speedParams.step;
                                if (player.speedParams.value >= player.speedParams.stepCount) {
                                    player.speedParams.finished = true;
                                    player.speedParams.value = player.speedParams.stepCount;
                                }
                                player.pendingAttack.x = 0;
                            }
                        }

                        player.tickFlashTimer();
                        GameContext.effectPool.scheduleFrames(i, player.pendingNuisance, false);
                    } else if (player.chainController.hasStateFlag(2)) {
                        GameContext.effectPool.scheduleFrames(i, player.pendingNuisance, true);
                    }

                    player.chainController.runCellActions();
                    // Column positions come from one of three paths: settleColumns on stage 8, the
                    // stacking loop for special-flag players, or updateFallPositions.
                    if (GameContext.slotStore.getStage() == 8) {
                        player.chainController.settleColumns();
                } else if (player.hasSpecialFlag()) {
                        PuyoFieldManager board = player.chainController;
                        // 128 << 10 is 131072, one full cell; with saveData enabled cells stack
                        // 114048 apart instead.
                        int yOffset = 128 << 10;
                        if (GameContext.saveData.isEnabled()) {
                            yOffset = 114048;
                        }

                        // Stack the cells of each column upward from the column base
                        for (int c = 1; c < 8; c++) {
                            FieldPlayer cell = board.cells[c + 112];
                            // 0x180000 is twelve full cells of 131072; one step is taken off
                            // before the first cell. Example: columnBase 0 with full cells gives
                            // scrollY 1441792, a first cell row of 1310720 and columnScroll
                            // 1179648.
                            int scrollY = (board.columnBase[c] + 0x180000) - yOffset;
                            board.columnScroll[c] = scrollY;

                            int steps = 0;
                            // At most 15 cells per column are walked; state 0, state 7 or a state2
                            // of 3 or more ends the column.
                            while (steps < 15) {
                                if (cell.getState() == 0 || cell.getState() == 7 || cell.getState2() >= 3) {
                                    break;
                                }

                                // xScale and yScale always sum to 8192.
                                cell.yScale = FixedMath.mul(cell.brightness, cell.speed);
                                cell.xScale = 8192 - cell.yScale;
                                scrollY -= yOffset;
                                cell.row = scrollY;
                                // columnScroll ends one step above the last cell placed, or keeps
                                // the starting scrollY if the first cell stops the walk.
                                board.columnScroll[c] = scrollY - yOffset;
                                // The cast needs every neighbors[1] in the chain to be a
                                // FieldPlayer.
                                cell = (FieldPlayer) cell.neighbors[1];
                                steps++;
                            }
                        }
                    } else {
                        player.chainController.updateFallPositions();
                    }

                    // The combo view follows the first cell of the first piece only on frames the
                    // cursor moved.
                    if (player.cursor.moved) {
                        GameContext.effectPool.comboViews[i].updateLayout(player.cursor.pieces[0].cells[0].fieldY, player.hasSpecialFlag());
                    }

                    if (GameContext.slotStore.getStage() == 8) {
                        player.board.flush();
                    }
                }

                // State 0 ends only when each active player is in status 9 or 17; with no active
                // player it ends at once.
                for (int i = 0; i < 2; i++) {
                    if (!GameContext.slotStore.isPlayerActive(i)) {
                        continue;
                    }

                    int status = GameContext.stages[i].chainController.physics.getStatus();
                    if (status != 9 && status != 17) {
                        return 0;
                    }
                }

                this.waitTimer = 30;
                this.setState(1);
                return 1;
            case 1: {
                boolean isPlaying = false;
                // An active player whose resource loader still reports loaded holds state 1 after
                // the timer runs out.
                for (int i = 0; i < 2; i++) {
                    if (GameContext.slotStore.isPlayerActive(i) && GameContext.resourceLoader.isLoaded(i)) {
                        isPlaying = true;
                    }
                }

                // On the frame waitTimer reaches 0 it only decrements, so state 2 comes on the
                // 31st call at the earliest.
                if (this.waitTimer > 0) {
                    this.waitTimer--;
                } else if (!isPlaying) {
                    this.setState(2);
                    return 2;
                }
                break;
            }
            case 2:
                // State 2 is final: update keeps returning 2 and does nothing but advance
                // totalFrames.
                return 2;
        }

        return 0;
    }
}
