/*
 * Runs the results screen shown after an endless game as a numbered state machine, with each
 * setVisible call acting as one update step. init computes a puyo bonus target and a chain bonus
 * target from the stage's match state and slot settings. States 3 and 4 count those bonuses up
 * into a total score that animationPool displays. When counting ends, the total is written back to
 * the match state and checked against the mode's record table. The flow then passes through a
 * record animation, a ranking step or an event ranking step before pushing itself onto scene 30;
 * setVisible, draw and finish all branch on innerSceneId, which only setInnerSceneId2 changes.
 */
package jp.calvotor.puyo15th.result.endless;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sequence.StackState;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.game.flow.GameScreenUpdater;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;

/**
 * isDone never returns true, so the scene never reports itself finished; it leaves through the
 * sceneLoader.select calls in exitToNextScene and in state 7.
 */
public final class EndlessResultScene implements State {
    /**
     * Current step: 0 waits for fontManager, 1 and 2 wait for the HUD and the animation, 3 and 4
     * count the bonuses, 5 and 6 run the record animation, 7 to 9 leave, 10 and 11 handle ranking,
     * 12 does nothing after exitToNextScene, and 13 and 14 run the event ranking.
     */
    private int innerSceneId;
    /**
     * The match score plus both counted bonuses, capped at Integer.MAX_VALUE; state 4 writes it
     * back into matchState.
     */
    private int totalScore;
    /**
     * The displayed puyo bonus, which climbs from 0 toward the target below; init caps that target
     * at 99999999.
     */
    private int puyoBonusCount;
    private int puyoBonusTarget;
    /**
     * The displayed chain bonus and its target; the target is 0 in mode 4.
     */
    private int chainBonusCount;
    private int chainBonusTarget;

    /**
     * Every change of innerSceneId goes through here, so each transition is logged with its old
     * and new value when DebugLog.enabled is set.
     */
    private void setInnerSceneId2(int next) {
        if (DebugLog.enabled) {
            DebugLog.log("(DBG)とことん結果表示内部シーン変更(" + this.innerSceneId + " -> " + next + "):GSGamePuyoTokoResult#setInnerSceneId(int)");
        }
        this.innerSceneId = next;
    }

    // Counts the current bonus up by a fifteenth of its target per call; returns true once it is reached.
    private boolean advanceScoreCount() {
        boolean done = true;
        // Only states 3 and 4 count; any other state returns true at once and leaves totalScore
        // untouched.
        switch (this.innerSceneId) {
            case 3:
                // The step uses integer division, so the last step overshoots and is clamped: a
                // target of 2500 steps by 166, reaching 2490 after 15 calls and 2656, clamped to
                // 2500, on the 16th. Targets from init are 0 or at least 250, so a nonzero target
                // never gets a step of 0.
                this.puyoBonusCount += this.puyoBonusTarget / 15;
                if (this.puyoBonusTarget <= this.puyoBonusCount) {
                    this.puyoBonusCount = this.puyoBonusTarget;
                } else {
                    done = false;
                }
                GameContext.animationPool.setPuyoCount(this.puyoBonusCount);
                break;
            case 4:
                // Same scheme for the chain bonus; with a target of 0, as in mode 4, the first
                // call already completes.
                this.chainBonusCount += this.chainBonusTarget / 15;
                if (this.chainBonusTarget <= this.chainBonusCount) {
                    this.chainBonusCount = this.chainBonusTarget;
                } else {
                    done = false;
                }
                GameContext.animationPool.setChainCount(this.chainBonusCount);
                break;
            default:
                return true;
        }
        // The base score is re-read on every call; state 4 writes totalScore back into matchState
        // only after counting finishes, so the bonus is added only once.
        int baseScore = GameContext.stages[0].matchState.getScore();
        int bonus = this.puyoBonusCount + this.chainBonusCount;
        // Saturates at Integer.MAX_VALUE instead of overflowing
        this.totalScore = Integer.MAX_VALUE - baseScore >= bonus ? baseScore + bonus : Integer.MAX_VALUE;
        GameContext.animationPool.setTotalScore(this.totalScore);
        return done;
    }

    /**
     * Registers this scene on scene 30's stack before selecting that scene, then parks in state
     * 12; finish later turns 12 into 7.
     */
    private void exitToNextScene() {
        ((StackState) GameContext.sceneTable[30]).push(this);
        GameContext.sceneLoader.select(30);
        setInnerSceneId2(12);
    }

    @Override
    public final void init() {
        PatternLoader.loadGroup(22);
        this.totalScore = GameContext.stages[0].matchState.getScore();
        GameContext.animationPool.setTotalScore(this.totalScore);
        int chainCount = GameContext.stages[0].matchState.getChainCount();
        this.puyoBonusCount = 0;
        GameContext.animationPool.setPuyoCount(this.puyoBonusCount);
        int playModeLevel = GameContext.slotStore.getSlotValue(0);
        int puyoCountFactor;
        // With n as the chain count, slot value 0 gives n(n+3)*250, value 2 gives n(n+1)*500 and
        // any other value n*n*1000; for example, n = 4 with value 0 gives 28*250 = 7000.
        if (playModeLevel == 0) {
            this.puyoBonusTarget = chainCount * (chainCount + 3);
            puyoCountFactor = 250;
        } else if (playModeLevel == 2) {
            this.puyoBonusTarget = chainCount * (chainCount + 1);
            puyoCountFactor = 500;
        } else {
            this.puyoBonusTarget = chainCount * chainCount;
            puyoCountFactor = 1000;
        }
        // The check against 99999999 / factor comes before the multiplication, so the product
        // stays within 99999999. For factor 1000 the limit is 99999, so 99998 becomes 99998000
        // while 99999 or more becomes 99999999.
        if (this.puyoBonusTarget < 99999999 / puyoCountFactor) {
            this.puyoBonusTarget *= puyoCountFactor;
        } else {
            this.puyoBonusTarget = 99999999;
        }
        this.chainBonusCount = 0;
        GameContext.animationPool.setChainCount(this.chainBonusCount);
        // Mode 4 gets no chain bonus. Other modes get the depth squared times 2000, with the same
        // 99999999 cap; 49998 * 2000 = 99996000 is the largest product kept.
        if (GameContext.slotStore.getMode() != 4) {
            int chainDepth = GameContext.stages[0].matchState.getMaxLevel();
            this.chainBonusTarget = chainDepth * chainDepth;
            if (this.chainBonusTarget < 49999) {
                this.chainBonusTarget *= 2000;
            } else {
                this.chainBonusTarget = 99999999;
            }
        } else {
            this.chainBonusTarget = 0;
        }
        int playMode = GameContext.slotStore.getMode();
        int playLevel = GameContext.slotStore.getMode();
        int stock = GameContext.stages[0].nuisanceState.getLevel();
        int storedChain = GameContext.stages[0].matchState.getRecordLevel();
        int maxChain = GameContext.stages[0].matchState.getPeak();
        int chainBonusAchieved = GameContext.stages[0].matchState.getMaxChain();
        boolean chainBonus = GameContext.stages[0].matchState.getChainCount() > 0;
        int bonus = GameContext.stages[0].matchState.getBonus();
        // Passes the stage's statistics to tableRenderer for the result table.
        GameContext.tableRenderer.placeRotated(playMode, playLevel, stock, storedChain, maxChain, chainBonusAchieved, chainBonus, bonus);
        GameContext.scoreViews.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.fontManager.start();
        setInnerSceneId2(0);
    }

    @Override
    public final void setVisible(boolean visible) {
        boolean newRecord = false;
        switch (this.innerSceneId) {
            case 0:
                // The scene leaves state 0 only once fontManager.isRunning() returns false.
                if (!GameContext.fontManager.isRunning()) {
                    GameContext.scoreViews.showResult();
                    // When slotStore is ready, the HUD wait in state 1 is skipped and
                    // textureCacheA shows its effect instead. Otherwise the HUD is updated with
                    // slot 0's count and state 1 waits until it is active.
                    if (GameContext.slotStore.isReady()) {
                        GameContext.animationPool.start();
                        setInnerSceneId2(2);
                        GameContext.textureCacheA.reset8();
                        if (DebugLog.enabled) {
                            DebugLog.trace();
                        }
                        GameContext.textureCacheA.showEffectAt(-16777216, 32, 0, 127);
                        break;
                    } else {
                        GameContext.effectPool.updateHud(1, GameContext.slotStore.getCount(0), 0);
                        setInnerSceneId2(1);
                        break;
                    }
                }
                break;
            case 1:
                if (GameContext.effectPool.hudPanel.isMainActive()) {
                    GameContext.animationPool.start();
                    setInnerSceneId2(2);
                    break;
                }
                break;
            case 2:
                // While the animation runs, textureCacheA is reset on each call if slotStore is
                // ready.
                if (GameContext.slotStore.isReady()) {
                    GameContext.textureCacheA.reset8();
                }
                if (GameContext.animationPool.isDone()) {
                    setInnerSceneId2(3);
                    break;
                }
                break;
            case 3:
                // Adds one step per call and moves on once the puyo bonus equals its target.
                if (advanceScoreCount()) {
                    setInnerSceneId2(4);
                    break;
                }
                break;
            case 4:
                // Once the chain bonus completes, the final total is saved and checked for a
                // record.
                if (advanceScoreCount()) {
                    int maxChain;
                    int mode;
                    int charKind = GameContext.stages[0].matchState.getChainCount();
                    int playMode = GameContext.slotStore.getMode();
                    int playLevel = GameContext.slotStore.getRule();
                    int charId = GameContext.slotStore.getCharacterId(0);
                    // The 33L literal makes the product a long, so a large timer value cannot
                    // overflow int; the debug log labels the result in milliseconds.
                    long playTime2 = GameContext.stages[0].timer * 33L;
                    GameContext.stages[0].matchState.setScore(this.totalScore);
                    // In each mode, rankingTable.canAdvance sets newRecord when slotStore is
                    // locked, and a true result from the mode's rule table update forces it to
                    // true, so either one can lead to state 5. Any other mode never sets a record.
                    switch (playMode) {
                        case 1:
                            int winCount = GameContext.slotStore.getCount(0);
                            maxChain = GameContext.stages[0].matchState.getMaxLevel();
                            if (GameContext.slotStore.isLocked()) {
                                newRecord = GameContext.rankingTable.canAdvance(this.totalScore, winCount, charKind, maxChain, charId);
                            }
                            if (GameContext.ruleB.updateEntry(playLevel, charId, this.totalScore, winCount, maxChain, playTime2)) {
                                if (DebugLog.enabled) {
                                    String levelStr;
                                    StringBuilder sb = new StringBuilder("記録更新(とことんたいせん:ルール=");
                                    if (playLevel == 0) {
                                        levelStr = "ぷよぷよ";
                                    } else {
                                        levelStr = playLevel == 1 ? "ぷよ通" : "フィーバー";
                                    }
                                    DebugLog.log(sb.append(levelStr).append("), キャラID=").append(charId).append(", スコア=").append(this.totalScore).append(", 勝抜き人数=").append(winCount).append(", 最大連鎖数=").append(maxChain).append(", プレイ時間=").append(playTime2).append("(ms) : GSGamePuyoTokoResult#checkNewRecord()").toString());
                                }
                                newRecord = true;
                                break;
                            }
                            break;
                        case 2:
                            // The handicap level is slot 0's value halved; for example, 5 gives 2,
                            // which the log shows under the third name.
                            int level = GameContext.slotStore.getSlotValue(0) / 2;
                            int charId2 = GameContext.stages[0].nuisanceState.getLevel();
                            mode = GameContext.stages[0].matchState.getDisplayScore();
                            if (GameContext.slotStore.isLocked()) {
                                maxChain = GameContext.stages[0].matchState.getMaxLevel();
                                newRecord = GameContext.rankingTable.canAdvance(this.totalScore, 0, charKind, maxChain, charId);
                            }
                            if (GameContext.ruleC.updateEntry(level, charId, this.totalScore, charId2, mode, playTime2)) {
                                if (DebugLog.enabled) {
                                    String levelStr2;
                                    StringBuilder sb2 = new StringBuilder("記録更新(とことんぷよぷよ:ハンデ=");
                                    if (level == 0) {
                                        levelStr2 = "激甘";
                                    } else {
                                        levelStr2 = level == 1 ? "中辛" : "激辛";
                                    }
                                    DebugLog.log(sb2.append(levelStr2).append("), キャラID=").append(charId).append(", スコア=").append(this.totalScore).append(", レベル=").append(charId2).append(", 消したぷよ数=").append(mode).append(", プレイ時間=").append(playTime2).append("(ms) : GSGamePuyoTokoResult#checkNewRecord()").toString());
                                }
                                newRecord = true;
                                break;
                            }
                            break;
                        case 3:
                            int level2 = GameContext.slotStore.getSlotValue(0) / 2;
                            int charId3 = GameContext.stages[0].nuisanceState.getLevel();
                            mode = GameContext.stages[0].gridState.total();
                            if (GameContext.slotStore.isLocked()) {
                                maxChain = GameContext.stages[0].matchState.getMaxLevel();
                                newRecord = GameContext.rankingTable.canAdvance(this.totalScore, 0, charKind, maxChain, charId);
                            }
                            if (GameContext.ruleD.updateSlot(level2, charId, this.totalScore, charId3, mode, playTime2)) {
                                if (DebugLog.enabled) {
                                    String levelStr3;
                                    StringBuilder sb3 = new StringBuilder("記録更新(とことんフィーバー:ハンデ=");
                                    if (level2 == 0) {
                                        levelStr3 = "激甘";
                                    } else {
                                        levelStr3 = level2 == 1 ? "中辛" : "激辛";
                                    }
                                    DebugLog.log(sb3.append(levelStr3).append("), キャラID=").append(charId).append(", スコア=").append(this.totalScore).append(", レベル=").append(charId3).append(", タネ消化数=").append(mode).append(", プレイ時間=").append(playTime2).append("(ms) : GSGamePuyoTokoResult#checkNewRecord()").toString());
                                }
                                newRecord = true;
                                break;
                            }
                            break;
                        case 4:
                            int level3 = GameContext.slotStore.getSlotValue(0) / 2;
                            int charId4 = GameContext.stages[0].nuisanceState.getLevel();
                            mode = GameContext.dataLoader.getCounter();
                            if (GameContext.slotStore.isLocked()) {
                                // Mode 4 passes 0 in the max chain position.
                                newRecord = GameContext.rankingTable.canAdvance(this.totalScore, 0, charKind, 0, charId);
                            }
                            if (GameContext.ruleE.updateSlot(level3, charId, this.totalScore, charId4, mode, playTime2)) {
                                if (DebugLog.enabled) {
                                    String levelStr4;
                                    StringBuilder sb4 = new StringBuilder("記録更新(とことんなぞぷよ:ハンデ=");
                                    if (level3 == 0) {
                                        levelStr4 = "激甘";
                                    } else {
                                        levelStr4 = level3 == 1 ? "中辛" : "激辛";
                                    }
                                    DebugLog.log(sb4.append(levelStr4).append("), キャラID=").append(charId).append(", スコア=").append(this.totalScore).append(", レベル=").append(charId4).append(", 問題消化数=").append(mode).append(", プレイ時間=").append(playTime2).append("(ms) : GSGamePuyoTokoResult#checkNewRecord()").toString());
                                }
                                newRecord = true;
                                break;
                            }
                            break;
                        default:
                            newRecord = false;
                            break;
                    }
                    // A record goes to the record animation. Otherwise, locked slots go to ranking
                    // and the rest go to the event ranking.
                    if (newRecord) {
                        setInnerSceneId2(5);
                        break;
                    } else if (GameContext.slotStore.isLocked()) {
                        setInnerSceneId2(10);
                        break;
                    } else {
                        setInnerSceneId2(13);
                        break;
                    }
                }
                break;
            case 5:
                // Waits for dataStore slot 0 before animating the record display.
                if (GameContext.dataStore.isReady(0)) {
                    GameContext.scoreViews.startAnimation();
                    setInnerSceneId2(6);
                    break;
                }
                break;
            case 6:
                if (GameContext.scoreViews.isAnimationDone()) {
                    // The same branch as at the end of state 4; update runs on both paths, so the
                    // frame that finishes the animation is still processed.
                    if (GameContext.slotStore.isLocked()) {
                        setInnerSceneId2(10);
                        GameContext.scoreViews.update();
                        break;
                    }
                    setInnerSceneId2(13);
                }
                GameContext.scoreViews.update();
                break;
            case 7:
                // Reached only through finish from state 12. Once data is ready, it hides the
                // menu, selects scene 16 and returns before the common update.
                if (GameContext.dataStore.isReady(0)) {
                    GameContext.menuState.setVisible(false);
                    GameContext.sceneLoader.select(16);
                    setInnerSceneId2(8);
                    return;
                }
                GameContext.scoreViews.update();
                break;
            case 8:
            case 9:
                // Calls sceneLoader.cancel again on every call while in state 8 or 9.
                GameContext.sceneLoader.cancel();
                return;
            case 10:
                // Resets the ranking once here; state 11 then polls it.
                GameContext.rankingTable.reset();
                setInnerSceneId2(11);
                return;
            case 11:
                // Ranks -2, 2 and 3 leave directly, rank 1 calls trySpawn(false) before leaving,
                // and any other value keeps polling on the next call.
                switch (GameContext.rankingTable.getRank()) {
                    case -2:
                    case 2:
                    case 3:
                        exitToNextScene();
                        return;
                    case 1:
                        GameContext.tableRenderer.trySpawn(false);
                        exitToNextScene();
                        return;
                    default:
                        return;
                }
            case 12:
                return;
            case 13:
                // Starts the event ranking with 1 and finishes it on the next call before leaving.
                GameContext.eventRanking.start(1);
                setInnerSceneId2(14);
                return;
            case 14:
                GameContext.eventRanking.finish();
                exitToNextScene();
                return;
        }
        // The shared per-call screen update for states that break out of the switch.
        GameScreenUpdater.update();
    }

    @Override
    public final void advance() {
    }

    @Override
    public final void reset() {
        GameContext.scoreViews.setSlotFlag(0, false);
    }

    @Override
    public final void finish() {
        PatternLoader.loadGroup(22);
        setInnerSceneId2(this.innerSceneId == 12 ? 7 : 9);
    }

    @Override
    public final void draw() {
        // Draws nothing in states 8 and 9. Player one's field is always drawn; in mode 1 a
        // full-screen fill covers it and the next preview is drawn on top.
        if (this.innerSceneId != 8 && this.innerSceneId != 9) {
            int mode = GameContext.slotStore.getMode();
            GameScreenUpdater.drawPlayerOne();
            if (mode == 1) {
                GameContext.timerTask.fill(-16777216, 0, 0, 640, 480, 32);
                GameScreenUpdater.drawNextPreview();
            }
            // From state 1 on, this draws the results backdrop (textureCacheA when slotStore is
            // ready, effect layer 22 in mode 1) and the bonus counters. It adds the score views
            // from state 6 on and one more full-screen fill over everything in state 11.
            if (this.innerSceneId != 0) {
                if (GameContext.slotStore.isReady()) {
                    GameContext.textureCacheA.draw(GameContext.timerTask);
                } else if (mode == 1) {
                    GameContext.effectPool.layers[22].draw(GameContext.timerTask);
                }
                GameContext.animationPool.draw(GameContext.timerTask);
                if (this.innerSceneId >= 6) {
                    GameContext.scoreViews.draw(GameContext.timerTask);
                }
                if (this.innerSceneId == 11) {
                    GameContext.timerTask.fill(-16777216, 0, 0, 640, 480, 32);
                }
            }
        }
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final boolean isDone() {
        // Always false, whatever the current state.
        return false;
    }
}
