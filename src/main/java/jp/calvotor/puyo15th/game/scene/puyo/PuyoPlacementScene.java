/*
 * Runs a scene where a cursor moves over the pattern list of the current set. Each value entry can
 * be stepped up or down, the second-to-last entry calls menuScene.applyLevel, and the last entry
 * writes the rule and leaves. setVisible is the per-frame update and works by phase: 0 waits for
 * the assets loaded in init and fills the list, 1 plays the intro, 2 handles input, and 3 fades
 * out and triggers the scene loader. draw follows the same phases. pause flags the renderer slots,
 * resume reloads them, and isDone returns true while that reload runs.
 */
package jp.calvotor.puyo15th.game.scene.puyo;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.chardata.PatternTable;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.pattern.table.CellLayoutA;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.ui.bonus.BonusGaugePage;

// Scene with a cursor over the pattern list of the current set; entries can be picked and their level changed.
public final class PuyoPlacementScene
implements State {
    private int phase;
    /**
     * Passed to sceneLoader.trigger on leaving: 20 when leaving through the trigger checked first
     * in phase 2, and 10 when leaving through the last entry.
     */
    private int delayFrames;
    private int frameCount;
    private InputNode cursor;
    private InputDevice randomSource;

    private void setPhase(int p) {
        this.phase = p;
        // Set to -1 because setPhase runs inside setVisible after the increment, so the next call
        // raises it to 0, which phase 1 uses to run its first-frame work only once.
        this.frameCount = -1;
    }

    @Override
    public final void init() {
        this.frameCount = 0;
        // Loads the stored rule values for the current set into menuScene before the list is
        // shown.
        GameContext.tickManager.readRule(GameContext.menuScene, GameContext.slotStore.getSetIndex());
        GameContext.puyoRenderer.load(GameContext.fontManager, 17, 0);
        GameContext.hudRenderer.load(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.load(GameContext.fontManager, 1, 4);
        GameContext.bgRenderer.load(GameContext.fontManager, 4, 0);
        // One startLoading call covers all four loads, and phase 0 polls isLoading until they are
        // done.
        GameContext.fontManager.startLoading();
        this.setPhase(0);
        this.randomSource = new NoButtonPadInput(GameContext.fileStore);
        // The repeating cursor is sized to the current set's pattern count and reads its input
        // from randomSource.
        this.cursor = new InputRepeater(PatternTable.patterns[GameContext.slotStore.getSetIndex()].length, PatternTable.patterns[GameContext.slotStore.getSetIndex()].length - 1, 2, 0, this.randomSource);
    }

    @Override
    public final void setVisible(boolean visible) {
        int n = this.frameCount;
        // Increments on every call in every phase, so frameCount counts frames since the last
        // setPhase.
        this.frameCount = n + 1;
        switch (this.phase) {
            case 0: {
                if (GameContext.fontManager.isLoading()) {
                    return;
                }
                GameContext.puyoRenderer.bind(17);
                GameContext.hudRenderer.onSlotChange(0);
                GameContext.hudRenderer.onSlotChange(1);
                BonusGaugePage bonusGaugePage = GameContext.bgRenderer;
                GameContext.puyoRenderer.showRankingResult(PatternTable.patterns[GameContext.slotStore.getSetIndex()].length);
                n = 0;
                // Fills one result row for each pattern of the current set, in list order.
                while (n < PatternTable.patterns[GameContext.slotStore.getSetIndex()].length) {
                    GameContext.puyoRenderer.setResultValue(n, PatternTable.patterns[GameContext.slotStore.getSetIndex()][n]);
                    ++n;
                }
                GameContext.hudRenderer.applyStage(4);
                GameContext.bgRenderer.applyInfo(GameContext.puyoRenderer);
                GameContext.bgRenderer.showFrame(4, PatternTable.patterns[GameContext.slotStore.getSetIndex()][this.cursor.getIndex()]);
                GameContext.textureCacheA.reset8();
                GameContext.textureCacheA.startFade(-16777216, 16, 0);
                // Phase 3 polls textureCacheA to see when the fade that starts here has finished.
                PatternLoader.loadGroup(11);
                this.setPhase(1);
                return;
            }
            case 1: {
                // Music and the frame are set only on the first frame of phase 1, when frameCount
                // is 0.
                if (this.frameCount == 0) {
                    GameContext.resourceLoader.getSound().playMusic(1);
                    GameContext.bgRenderer.showFrame(4, PatternTable.patterns[GameContext.slotStore.getSetIndex()][this.cursor.getIndex()]);
                }
                if (GameContext.puyoRenderer.isResultIntroDone()) {
                    this.setPhase(2);
                    GameContext.puyoRenderer.setResultPage(this.cursor.getIndex());
                    GameContext.purchaseManager.open(11);
                    return;
                }
                // Until the intro finishes, openRanking gets -1 with no direction, so no entry is
                // selected.
                GameContext.puyoRenderer.openRanking(-1, 0);
                return;
            }
            case 2: {
                if (GameContext.purchaseManager.isBusy()) return;
                if (GameContext.purchaseManager.isBusy()) {
                    return;
                }
                boolean bl = false;
                // Either the 1048576 key or a hit on the cellCount cell leaves with a 20-frame
                // delay, without writing the rule.
                if (GameContext.fileStore.isTriggered(1048576) || GameContext.dataStore.isHit(CellLayoutA.cellCount)) {
                    this.delayFrames = 20;
                    this.setPhase(3);
                    GameContext.puyoRenderer.closeResult();
                    GameContext.resourceLoader.getSound().playEffect(25);
                    GameContext.purchaseManager.close();
                    bl = true;
                }
                // bl means the input was used this frame; once it is set, the hit-to-move scan
                // below is skipped.
                if (bl) return;
                // The cursor updates before its index is read, so n2 is the position after this
                // frame's key repeat.
                this.cursor.update(false);
                int n2 = this.cursor.getIndex();
                // The last two entries are actions, not values. Example: with 10 patterns, n is 8
                // and n3 is 9.
                n = PatternTable.patterns[GameContext.slotStore.getSetIndex()].length - 2;
                int n3 = PatternTable.patterns[GameContext.slotStore.getSetIndex()].length - 1;
                int n4 = CellLayoutA.layout[n][0];
                // n4 and n5 are the hit cells of the two action rows; n5 reads layout row 8.
                int n5 = CellLayoutA.layout[8][0];
                boolean bl2 = false;
                boolean bl3 = false;
                // An action row takes effect only when its own cell is hit while the cursor is
                // already on that row.
                if (n2 == n) {
                    if (GameContext.dataStore.isHit(n4)) {
                        bl = true;
                        GameContext.menuScene.applyLevel(GameContext.slotStore.getMode(), GameContext.slotStore.getSetIndex());
                        GameContext.resourceLoader.getSound().playEffect(24);
                        this.cursor.confirm();
                    }
                } else if (n2 == n3) {
                    if (GameContext.dataStore.isHit(n5)) {
                        bl = true;
                        this.delayFrames = 10;
                        this.setPhase(3);
                        GameContext.resourceLoader.getSound().playEffect(24);
                        this.cursor.confirm();
                        // Writes the edited values for the current set back before the fade-out.
                        GameContext.tickManager.writeRule(GameContext.menuScene, GameContext.slotStore.getSetIndex());
                    }
                } else {
                    // For value rows, layout column 1 steps the value up and column 2 steps it
                    // down, and both can hit in the same frame. bl3 records whether the value
                    // actually changed, so a step that leaves it the same plays no sound and does
                    // not redraw.
                    int n6 = GameContext.menuScene.getValueAt(GameContext.slotStore.getSetIndex(), n2);
                    int n7 = CellLayoutA.layout[n2][1];
                    if (GameContext.dataStore.isHit(n7)) {
                        bl = true;
                        GameContext.menuScene.stepUp(GameContext.slotStore.getSetIndex(), n2);
                    }
                    n7 = CellLayoutA.layout[n2][2];
                    if (GameContext.dataStore.isHit(n7)) {
                        bl = true;
                        GameContext.menuScene.stepDown(GameContext.slotStore.getSetIndex(), n2);
                    }
                    bl3 = n6 != GameContext.menuScene.getValueAt(GameContext.slotStore.getSetIndex(), n2);
                }
                // When no input was used, a hit on any row's cell moves the cursor to that row.
                // The action rows are checked first, then value rows in order, and the first hit
                // wins through the labelled break.
                if (!bl) {
                    block5: {
                        if (GameContext.dataStore.isHit(n4)) {
                            this.cursor.setIndex(n);
                        } else if (GameContext.dataStore.isHit(n5)) {
                            this.cursor.setIndex(n3);
                        } else {
                            int n8 = 0;
                            // The scan stops before n because the two action rows were already
                            // checked above.
                            while (n8 < n) {
                                n4 = CellLayoutA.layout[n8][0];
                                if (GameContext.dataStore.isHit(n4)) {
                                    this.cursor.setIndex(n8);
                                    break block5;
                                }
                                n4 = CellLayoutA.layout[n8][1];
                                if (GameContext.dataStore.isHit(n4)) {
                                    this.cursor.setIndex(n8);
                                    break block5;
                                }
                                n4 = CellLayoutA.layout[n8][2];
                                if (GameContext.dataStore.isHit(n4)) {
                                    this.cursor.setIndex(n8);
                                    break block5;
                                }
                                ++n8;
                            }
                        }
                    }
                }
                if (n2 != this.cursor.getCurrentIndex()) {
                    bl2 = true;
                }
                // A cursor move or a changed value updates the result page, plays the sound and
                // redraws the frame once.
                if (bl2 || bl3) {
                    GameContext.puyoRenderer.setResultPage(this.cursor.getIndex());
                    GameContext.resourceLoader.getSound().playEffect(27);
                    GameContext.bgRenderer.showFrame(4, PatternTable.patterns[GameContext.slotStore.getSetIndex()][this.cursor.getIndex()]);
                }
                n = 0;
                // Held keys matching 8208 or 16448 pass -1 or +1 to openRanking along with the
                // cursor index.
                if (GameContext.fileStore.isPressed(8208)) {
                    n = -1;
                } else if (GameContext.fileStore.isPressed(16448)) {
                    n = 1;
                }
                GameContext.puyoRenderer.openRanking(this.cursor.getIndex(), n);
                return;
            }
            case 3: {
                GameContext.puyoRenderer.openRanking(-1, 0);
                if (GameContext.textureCacheA.isFinished()) {
                    // Once the fade completes, trigger is called with delayFrames on every later
                    // frame while the scene stays in phase 3.
                    GameContext.sceneLoader.trigger(this.delayFrames);
                }
                GameContext.textureCacheA.update();
            }
        }
    }

    @Override
    public final void advance() {
        // advance only clears dataStore's hit state, so hits are not carried into the next frame.
        GameContext.dataStore.clear();
    }

    @Override
    public final void reset() {
        GameContext.puyoRenderer.setSlotFlag(17, false);
        GameContext.hudRenderer.setSlotFlag(-1, false);
        GameContext.dataStore.clear();
    }

    @Override
    public final void finish() {
        PatternLoader.loadGroup(11);
    }

    @Override
    public final void draw() {
        switch (this.phase) {
            case 0: {
                // Phase 0 only fills the screen while the assets load.
                GameContext.timerTask.fill(-16777216);
                break;
            }
            case 1: {
                GameContext.hudRenderer.draw(GameContext.timerTask);
                GameContext.puyoRenderer.draw(GameContext.timerTask);
                GameContext.bgRenderer.draw(GameContext.timerTask);
                break;
            }
            case 2: {
                GameContext.hudRenderer.draw(GameContext.timerTask);
                GameContext.puyoRenderer.draw(GameContext.timerTask);
                GameContext.bgRenderer.draw(GameContext.timerTask);
                // The network overlay is drawn only in phase 2, while input is accepted.
                GameContext.networkClient.drawOverlay(GameContext.timerTask);
                break;
            }
            case 3: {
                GameContext.hudRenderer.draw(GameContext.timerTask);
                GameContext.puyoRenderer.draw(GameContext.timerTask);
                GameContext.bgRenderer.draw(GameContext.timerTask);
                GameContext.textureCacheA.draw(GameContext.timerTask);
                break;
            }
        }
    }

    @Override
    public final void pause() {
        GameContext.puyoRenderer.setSlotFlag(17, true);
        GameContext.hudRenderer.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(1, true);
    }

    @Override
    public final void resume() {
        // Reloads the slots flagged in pause with a single startLoading call, which isDone polls.
        GameContext.puyoRenderer.reload(GameContext.fontManager, 17);
        GameContext.hudRenderer.reload(GameContext.fontManager, 0);
        GameContext.hudRenderer.reload(GameContext.fontManager, 1);
        GameContext.fontManager.startLoading();
    }

    @Override
    public final boolean isDone() {
        // While the reload runs, isDone returns true. After it finishes, each call binds slot 17,
        // plays HUD slots 0 and 1, and returns false.
        if (GameContext.fontManager.isLoading()) {
            return true;
        }
        GameContext.puyoRenderer.bindLoaded(17);
        GameContext.hudRenderer.playSlot(0);
        GameContext.hudRenderer.playSlot(1);
        return false;
    }
}
