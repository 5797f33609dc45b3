/*
 * Runs a four-step difficulty menu as a State, stepped by setVisible and drawn by draw, both
 * switching on the same state field. Step 0 waits for the font manager's queued loading to finish,
 * then binds the renderers, arms the fade and picks a save slot. Step 1 starts the music and waits
 * for the result intro. Step 2 reads direct buttons and the selector. Step 3 fades out and
 * triggers the chosen scene. selectDifficulty and the alternate exit in step 2 are the two paths
 * into step 3, and both leave the scene number in difficultyLevel for step 3 to use.
 */
package jp.calvotor.puyo15th.difficulty;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.ui.bonus.BonusGaugePage;

public final class DifficultySelect implements State {

    /**
     * Each row is {scene for sceneLoader.trigger, level for slotStore.setMode}, indexed by selector
     * position 0..3. Scene 25 (row 3) also sets the slot flag in state 3.
     */
    private static final int[][] DIFFICULTY_TABLE = new int[][] {
            {10, 0}, {5, 1}, {20, 5}, {25, 1},
    };

    /**
     * Current step, 0 to 3; every write goes through setState so stateTimer is reset with it.
     */
    private int state;
    /**
     * Scene number given to sceneLoader.trigger in step 3: column 0 of the chosen row, or 3 when
     * the alternate exit in step 2 fires.
     */
    private int difficultyLevel;
    /**
     * Count of setVisible calls in the current step; setState stores -1 and setVisible
     * pre-increments, so the first call after a change sees 0, which step 1 uses to start the
     * music once.
     */
    private int stateTimer;
    private InputNode selector;
    private InputDevice gameMode;

    private void setState(int state) {
        this.state = state;
        stateTimer = -1;

    }

    /**
     * selection must be 0..3 or the table lookup throws. For example selection 2 sets
     * difficultyLevel 20 and mode 5 before moving to step 3.
     */
    private void selectDifficulty(int selection) {
        difficultyLevel = DIFFICULTY_TABLE[selection][0];
        GameContext.slotStore.setMode(DIFFICULTY_TABLE[selection][1]);
        setState(3);
        GameContext.puyoRenderer.closeResult();
        GameContext.resourceLoader.getPlayer().playSe(24);
        selector.release();
    }

    /**
     * Called when leaving step 0 and again from finish, so the pattern group follows gameStateB at
     * both points.
     */
    private static void applyCpuLevel() {
        int group = GameContext.gameStateB.isEnabled()
                ? 3
                : 4;
        PatternLoader.loadGroup(group);
    }

    @Override
    public final void init() {
        stateTimer = 0;
        GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 19, 0);
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.applyEffectAt(GameContext.fontManager, 1, 0);
        GameContext.bgRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
        // Starts the loads queued by the applyEffectAt calls above; step 0 and isDone poll
        // isRunning to see when they end.
        GameContext.fontManager.start();

        setState(0);
        gameMode = new NoButtonPadInput(GameContext.fileStore);
        int selection = 0;
        int optionTotal = DIFFICULTY_TABLE.length;

        // A lock is stored by step 3 only when scene 25 was run, so a locked store puts the cursor
        // back on row 3.
        if (GameContext.slotStore.isLocked()) {
            selection = 3;
        } else {
            // Only rows 0..2 are tested; with no match the loop stops at 3. Mode 1 matches row 1
            // first, so row 3, also mode 1, is reached only through the lock; mode 5 gives row 2.
            for (; selection < DIFFICULTY_TABLE.length - 1; ++selection) {
                if (DIFFICULTY_TABLE[selection][1] == GameContext.slotStore.getMode()) {
                    break;
                }
            }
        }

        // With gameStateB off the selector gets one option at position 0, whatever the stored mode
        // or lock.
        if (!GameContext.gameStateB.isEnabled()) {
            selection = 0;
            optionTotal = 1;
        }

        selector = new InputRepeater(optionTotal/* option-total */,
                selection, 2, 1,
                gameMode);
    }


    @Override
    public final void setVisible(boolean inputActive) {
        ++stateTimer;

        switch (state) {
        case 0:
            // Stays in step 0, drawn as a cleared screen, until the font manager's loads have
            // finished.
            if (!GameContext.fontManager.isRunning()) {
                GameContext.puyoRenderer.bind(19);
                GameContext.hudRenderer.onSlotChange(0);
                GameContext.hudRenderer.onSlotChange(1);

                BonusGaugePage bgRenderer = GameContext.bgRenderer;
                GameContext.puyoRenderer.showWinResult();
                GameContext.hudRenderer.applyStage(0);
                bgRenderer.applyInfo(GameContext.puyoRenderer);
                GameContext.textureCacheA.resetFade();
                GameContext.textureCacheA.setFade(-16777216, 32, 0);

                // Slot 2 wins whenever its rule is on, even when a lower-numbered slot is also on.
                if (!GameContext.saveSlots.isRuleEnabled(2)) {
                    // first slot in use, or 0 if there is none
                    int selection;
                    for (selection = 0; selection < 12; ++selection) {
                        if (GameContext.saveSlots.isRuleEnabled(selection)) {
                            break;
                        }
                    }
                    GameContext.slotStore.select(selection !=  12 ? selection : 0);

                } else {
                    GameContext.slotStore.select(2);
                }
                applyCpuLevel();
                setState(1);
            }
            break;

        case 1:
            if (0 == stateTimer) {
                GameContext.resourceLoader.getPlayer().playBgm(1);
                GameContext.bgRenderer.showFrame(0, selector.getPosition());
            }

            // setResultMode is applied here so the highlight matches the cursor before step 2
            // takes input.
            if (GameContext.puyoRenderer.isResultIntroDone()) {
                setState(2);
                GameContext.puyoRenderer.setResultMode(selector.getPosition());
                GameContext.purchaseManager.start(2);
            }

            GameContext.puyoRenderer.refreshResult();
            break;

        case 2:
            // Step 2 takes no input while the purchase manager started in step 1 is busy.
            if (GameContext.purchaseManager.isBusy()) {
                break;
            }

            if (GameContext.purchaseManager.isBusy()) {
                break;
            }

            // Snapshot taken before the direct buttons, so a press that moves the cursor with
            // moveTo cannot also confirm in the same call. With the cursor on 1, pressing button 0
            // only moves it to 0.
            int selection = selector.getPosition();
            boolean select3P = false;

            // A direct button confirms its row only when that row is already highlighted.
            // Otherwise it moves the highlight, and a second press confirms. Buttons 1 to 3 work
            // only when gameStateB is enabled.
            if (GameContext.dataStore.isPressed(0)) {
                if (selection == 0) {
                    selectDifficulty(selection);
                    break;
                } else {
                    selector.moveTo(0);
                }
            }

            if (GameContext.gameStateB.isEnabled()
                    && GameContext.dataStore.isPressed(1)) {

                if (selection == 1) {
                    selectDifficulty(selection);
                    break;
                } else {
                    selector.moveTo(1);
                }
            }

            if (GameContext.gameStateB.isEnabled()
                    && GameContext.dataStore.isPressed(2)) {

                if (selection == 2) {
                    selectDifficulty(selection);
                    break;
                } else {
                    selector.moveTo(2);
                }
            }

            if (GameContext.gameStateB.isEnabled()
                    && GameContext.dataStore.isPressed(3)) {

                if (selection == 3) {
                    selectDifficulty(selection);
                    break;
                } else {
                    selector.moveTo(3);
                }
            }

            // Polled after the direct buttons; the position is read again because moveTo or poll
            // may have changed it.
            int choice = selector.poll(false);
            selection = selector.getPosition();

            // 65539: the selector confirmed the current choice
            if (65539 == choice) {
                selectDifficulty(selection);
            } else if (choice == 0) {
                if (GameContext.fileStore.hasFlag(1048576)
                        || GameContext.dataStore.isPressed(4)) {

                    difficultyLevel = 3;
                    setState(3);
                    GameContext.puyoRenderer.closeResult();
                    GameContext.resourceLoader.getPlayer().playSe(25);
                    GameContext.purchaseManager.cancel();
                    select3P = true;
                }
                // Breaking here skips the highlight refresh below, since step 3 has already begun.
                if (select3P) {
                    break;
                }
            }
            // Covers moves made by moveTo above as well as by poll, so one sound and redraw serve
            // both.
            if (selector.getPosition() != selector.getPreviousPosition()) {
                GameContext.puyoRenderer.setResultMode(selector.getPosition());
                GameContext.resourceLoader.getPlayer().playSe(27);
                GameContext.bgRenderer.showFrame(0, selector.getPosition());
            }
            GameContext.puyoRenderer.refreshResult();
            break;

        case 3:
            // The fade is advanced on every call, and the scene is triggered only after it reports
            // done.
            GameContext.textureCacheA.advanceFade();

            if (GameContext.textureCacheA.isFadeDone()) {
                GameContext.sceneLoader.trigger(difficultyLevel);
                // Scene 25 sets the lock that init reads; any other scene clears it.
                GameContext.slotStore.setLocked(difficultyLevel == 25);
            }

            GameContext.puyoRenderer.refreshResult();
            GameContext.bgRenderer.showFrame(0, selector.getPosition());
            break;

        }
    }


    @Override
    public final void advance() {
        // Clears button presses so a press is seen for one step only.
        GameContext.dataStore.clear();
    }


    @Override
    public final void reset() {
        // Passes false to the same setSlotFlag calls that pause makes with true.
        GameContext.puyoRenderer.setSlotFlag(19, false);
        GameContext.hudRenderer.setSlotFlag(-1, false);
        selector.clear();
        GameContext.dataStore.clear();
    }


    @Override
    public final void finish() {
        applyCpuLevel();
    }


    @Override
    public final void draw() {
        Graphics screen;
        // Step 2 also draws networkClient and step 3 draws the fade overlay; step 0 only clears
        // the screen.
        switch (state) {
        case 3:
            screen = GameContext.timerTask;
            GameContext.hudRenderer.draw(screen);
            GameContext.puyoRenderer.draw(screen);
            GameContext.bgRenderer.draw(screen);
            GameContext.textureCacheA.draw(screen);
            break;

        case 2:
            screen = GameContext.timerTask;
            GameContext.hudRenderer.draw(screen);
            GameContext.puyoRenderer.draw(screen);
            GameContext.bgRenderer.draw(screen);
            GameContext.networkClient.draw(screen);
            break;

        case 1:
            screen = GameContext.timerTask;
            GameContext.hudRenderer.draw(screen);
            GameContext.puyoRenderer.draw(screen);
            GameContext.bgRenderer.draw(screen);
            break;

        case 0:
            GameContext.timerTask.clear(-16777216);
            break;

        }
    }


    @Override
    public final void pause() {
        GameContext.puyoRenderer.setSlotFlag(19, true);
        GameContext.hudRenderer.setSlotFlag(0, true);
        GameContext.hudRenderer.setSlotFlag(1, true);
    }


    @Override
    public final void resume() {
        // Queues the renderer loads again and starts them; isDone then reports when they finish.
        GameContext.puyoRenderer.applyEffect(GameContext.fontManager, 19);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 0);
        GameContext.hudRenderer.applyEffect(GameContext.fontManager, 1);
        GameContext.fontManager.start();
    }


    @Override
    public final boolean isDone() {
        // Returns true while loading is still running; once it stops, binds and plays the loaded
        // slots and returns false.
        boolean busy = true;
        if (GameContext.fontManager.isRunning()) {
            busy = true;
        } else {
            GameContext.puyoRenderer.bindLoaded(19);
            GameContext.hudRenderer.playSlot(0);
            GameContext.hudRenderer.playSlot(1);
            busy = false;
        }
        return busy;
    }

}
