/*
 * Runs a frame-driven sequence with states 0 to 4 that ends by handing sceneLoader a scene id.
 * init picks layer, palette and mode values from opponentTable.index and the character in slot 0,
 * queues renderer loads and enters state 0. setVisible waits for those loads, builds the board and
 * starts a fade, then loads renderer group 23. It next plays the cursor and puyo animation until
 * the timer reads 3 or dataStore trigger 0 fires, and after a second fade requests the next scene.
 * pause, resume and isDone release, reload and rebuild the same resources so the sequence can
 * continue after an interruption.
 */
package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.gamestate.OpponentTable;
import jp.calvotor.puyo15th.stagedata.StageTable;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.sequence.State;

public final class KatinukiStageScene implements State {
    /**
     * Scene ids passed to sceneLoader.trigger in state 4, indexed by modeIndex: mode 0
     * (opponentTable.index 0) gives 13, and mode 1 gives 14.
     */
    private static final int[] sceneIdTable = { 13, 14 };

    private int state;
    /**
     * Frames spent in the current state; setState sets it to -1 and setVisible increments it
     * before branching, so the first frame after a change reads 0.
     */
    private int frameCount;
    /**
     * These four values are chosen together in init2 and reused by resetBoard, resume and isDone,
     * so reloaded and redrawn layers match the ones first requested.
     */
    private int paletteIndex;
    private int modeIndex;
    private int targetSlot;
    private int rowIndex;
    /**
     * Scratch rectangle shared by all four sprite queries in updatePieces; each query overwrites
     * it.
     */
    Rect pointer = new Rect();

    /**
     * Example: setState(2) called from state 1 leaves frameCount at -1, the next setVisible raises
     * it to 0, and that is when the one-time clearPair block of state 2 runs.
     */
    private void setState(final int s) {
        this.state = s;
        this.frameCount = -1;
    }

    private void init2() {
        // Index 0 takes fixed values (palette 9, slot 2, row 22, mode 0); any other index derives
        // the palette and row from the character id in slot 0 and uses slot 3 and mode 1.
        if (GameContext.opponentTable.index == 0) {
            this.paletteIndex = 9;
            this.targetSlot = 2;
            this.rowIndex = 22;
            this.modeIndex = 0;
        }
        else {
            final int slot = GameContext.slotStore.getCharacterId(0);
            // StageTable.sequence is indexed by the character id, so that id must lie within the
            // table.
            this.paletteIndex = StageTable.sequence[slot];
            this.targetSlot = 3;
            this.rowIndex = GameContext.slotStore.getCharacterId(0);
            this.modeIndex = 1;
        }
        // All five loads are queued before a single startLoading; state 0 then waits for
        // fontManager to go idle before building the board.
        GameContext.cursorRenderer.requestLoad(GameContext.fontManager, 0, 0);
        GameContext.cursorRenderer.requestLoad(GameContext.fontManager, 1, this.rowIndex);
        GameContext.cursorRenderer.requestLoad(GameContext.fontManager, this.targetSlot, 0);
        GameContext.hudRenderer.requestLoad(GameContext.fontManager, 0, 0);
        GameContext.hudRenderer.requestLoad(GameContext.fontManager, 1, this.paletteIndex);
        GameContext.fontManager.startLoading();
        setState(0);
    }

    private void startSequence() {
        // Does nothing while loads are pending, so state 0 and isDone can call it on every frame
        // until the first batch is ready.
        if (!GameContext.fontManager.isLoading()) {
            resetBoard();
            // Repeats setTimer(0) for as long as getTimer reports 0, leaving only once the timer
            // reads something else.
            while (GameContext.cursorRenderer.getTimer() == 0) {
                GameContext.cursorRenderer.setTimer(0);
            }
            // Group 23 is requested only after the first batch finishes, and state 1 waits for
            // this second load.
            GameContext.puyoRenderer.requestLoad(GameContext.fontManager, 23, 0);
            GameContext.fontManager.startLoading();
            setState(1);
        }
    }

    private void resetBoard() {
        // Uses the same layer ids requested in init2, but layer targetSlot is drawn with the
        // current character id rather than the 0 it was loaded with.
        GameContext.cursorRenderer.drawLayer(0, 0);
        GameContext.cursorRenderer.drawLayer(1, this.rowIndex);
        GameContext.cursorRenderer.drawLayer(this.targetSlot, GameContext.slotStore.getCharacterId(0));
        GameContext.hudRenderer.onSlotChange(0);
        GameContext.hudRenderer.onSlotChange(1);
        GameContext.cursorRenderer.resetBoard();
        GameContext.hudRenderer.applyStage(this.paletteIndex);
        GameContext.textureCacheA.resetFade();
        // Starts the fade at 255 with step -32, the opposite direction to the 0 and +32 fade
        // started when state 2 ends; state 2 waits for this one to finish.
        GameContext.textureCacheA.startFade(-16777216, -32, 255);
    }

    private void updatePieces() {
        // Each query writes into pointer, so right, left and top are read before the next query
        // reuses it. A negative right disables the matching counter or channel; otherwise sprites
        // 0 to 3, in query order, are moved to left and top.
        final Rect rect = this.pointer;
        GameContext.cursorRenderer.setSprite(0, rect);
        if (rect.right < 0) {
            GameContext.puyoRenderer.setCounterEnabled(0, false);
        } else {
            GameContext.puyoRenderer.setCounterEnabled(0, true);
            GameContext.puyoRenderer.sprites[0].setPosition(rect.left, rect.top);
        }
        final Rect rect2 = this.pointer;
        GameContext.cursorRenderer.setSprite(1, rect2);
        if (rect2.right < 0) {
            GameContext.puyoRenderer.setCounterEnabled(1, false);
        } else {
            GameContext.puyoRenderer.setCounterEnabled(1, true);
            GameContext.puyoRenderer.sprites[1].setPosition(rect2.left, rect2.top);
        }
        final Rect rect3 = this.pointer;
        GameContext.cursorRenderer.setNextSprite(0, rect3);
        if (rect3.right < 0) {
            GameContext.puyoRenderer.setChannelEnabled(0, false);
        } else {
            GameContext.puyoRenderer.setChannelEnabled(0, true);
            GameContext.puyoRenderer.sprites[2].setPosition(rect3.left, rect3.top);
        }
        final Rect rect4 = this.pointer;
        GameContext.cursorRenderer.setNextSprite(1, rect4);
        if (rect4.right < 0) {
            GameContext.puyoRenderer.setChannelEnabled(1, false);
        } else {
            GameContext.puyoRenderer.setChannelEnabled(1, true);
            GameContext.puyoRenderer.sprites[3].setPosition(rect4.left, rect4.top);
        }
    }

    @Override
    public final void init() {
        this.frameCount = 0;
        init2();
        final OpponentTable opponentTable = GameContext.opponentTable;
    }

    @Override
    public final void advance() {
        // Clears the dataStore triggers, including trigger 0 that state 3 checks.
        GameContext.dataStore.clear();
    }

    @Override
    public final void setVisible(final boolean visible) {
        this.frameCount++;
        switch (this.state) {
        default:
            break;

        case 0:
            startSequence();
            break;

        case 1: {
            // Once the second load ends, state 1 binds group 23, sets up the counter and loads
            // pattern group 19; it returns, so nothing else runs that frame.
            if (!GameContext.fontManager.isLoading()) {
                GameContext.puyoRenderer.bind(23);
                GameContext.puyoRenderer.setupCounter();
                PatternLoader.loadGroup(19);
                setState(2);
            }
            return;
        }

        case 2: {
            // One-time setup on the first frame of state 2: clearPair, then setTimer(1) repeated
            // while getTimer still reports 1.
            if (this.frameCount == 0) {
                GameContext.cursorRenderer.clearPair();
                do {
                    GameContext.cursorRenderer.setTimer(1);
                } while (GameContext.cursorRenderer.getTimer() == 1);
            }
            // When the opening fade finishes, a new fade starts from 0 with step +32 for state 3;
            // updateFade below still runs on this frame.
            if (GameContext.textureCacheA.isFadeFinished()) {
                setState(3);
                GameContext.textureCacheA.startFade(-16777216, 32, 0);
            }
            GameContext.textureCacheA.updateFade();
            return;
        }
        case 3: {
            // Reading 3 from the timer moves to state 4, yet the updates below still run that
            // frame unless trigger 0 is also set, which skips them.
            GameContext.cursorRenderer.setTimer(2);
            if (GameContext.cursorRenderer.getTimer() == 3) {
                final OpponentTable opponentTable = GameContext.opponentTable;
                setState(4);
            }
            if (GameContext.dataStore.isTriggered(0)) {
                final OpponentTable opponentTable2 = GameContext.opponentTable;
                setState(4);
            }
            else {
                GameContext.cursorRenderer.update();
                GameContext.puyoRenderer.update();
                updatePieces();
                break;
            }
            break;
        }

        case 4: {
            if (GameContext.textureCacheA.isFadeFinished()) {
                // Once the fade ends, the next scene is requested by modeIndex; the renderers,
                // pieces and fade keep updating on the same frame.
                GameContext.sceneLoader.trigger(KatinukiStageScene.sceneIdTable[this.modeIndex]);
            }
            GameContext.cursorRenderer.update();
            GameContext.puyoRenderer.update();
            updatePieces();
            GameContext.textureCacheA.updateFade();
            break;
        }
        }
    }

    @Override
    public final void reset() {
        // Makes the same three releaseResources(-1, ...) calls as pause, but passes false where
        // pause passes true; both also clear dataStore.
        GameContext.puyoRenderer.releaseResources(-1, false);
        GameContext.cursorRenderer.releaseResources(-1, false);
        GameContext.hudRenderer.releaseResources(-1, false);
        GameContext.dataStore.clear();
    }

    @Override
    public final void finish() {
        // Loads pattern group 19 again, the same group that state 1 and isDone load.
        PatternLoader.loadGroup(19);
    }

    @Override
    public final void draw() {
        switch (this.state) {
        // States 0 and 1 only clear the screen because the layers are not ready yet. States 2 to 4
        // draw the hud, pair, cursor and header in that order, and states 2 and 4 add the fade
        // last so it covers everything.
        case 0:
        case 1: {
            GameContext.timerTask.clear(-16777216);
            break;
        }
        case 2: {
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawPair(GameContext.timerTask);
            GameContext.cursorRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawHeader(GameContext.timerTask);
            GameContext.textureCacheA.drawFade(GameContext.timerTask);
            return;
        }
        case 3: {
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawPair(GameContext.timerTask);
            GameContext.cursorRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawHeader(GameContext.timerTask);
            return;
        }
        case 4: {
            GameContext.hudRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawPair(GameContext.timerTask);
            GameContext.cursorRenderer.draw(GameContext.timerTask);
            GameContext.puyoRenderer.drawHeader(GameContext.timerTask);
            GameContext.textureCacheA.drawFade(GameContext.timerTask);
            break;
        }
        default:
            break;
        }
    }

    @Override
    public final void pause() {
        GameContext.puyoRenderer.releaseResources(-1, true);
        GameContext.cursorRenderer.releaseResources(-1, true);
        GameContext.hudRenderer.releaseResources(-1, true);
        GameContext.dataStore.clear();
    }

    @Override
    public final void resume() {
        // In state 0 only the first batch had been requested, so init2 starts over; later states
        // re-queue both batches, group 23 included, under one startLoading.
        if (this.state == 0) {
            init2();
        }
        else {
            GameContext.cursorRenderer.requestLoad(GameContext.fontManager, 0, 0);
            GameContext.cursorRenderer.requestLoad(GameContext.fontManager, 1, this.rowIndex);
            GameContext.cursorRenderer.requestLoad(GameContext.fontManager, this.targetSlot, 0);
            GameContext.hudRenderer.requestLoad(GameContext.fontManager, 0, 0);
            GameContext.hudRenderer.requestLoad(GameContext.fontManager, 1, this.paletteIndex);
            GameContext.puyoRenderer.requestLoad(GameContext.fontManager, 23, 0);
            GameContext.fontManager.startLoading();
        }
    }

    @Override
    public final boolean isDone() {
        // In state 0 this drives startSequence and reports true until the sequence has reached
        // state 1.
        if (this.state == 0) {
            startSequence();
            return this.state != 1;
        }
        // After a reload this returns true while loading. Once loading ends, the layers are
        // redrawn and group 23 rebound, and a pause in state 1 jumps straight to state 2 with the
        // fade restarted from 255, as resetBoard does.
        if (!GameContext.fontManager.isLoading()) {
            GameContext.cursorRenderer.drawLayer(0, 0);
            GameContext.cursorRenderer.drawLayer(1, this.rowIndex);
            GameContext.cursorRenderer.drawLayer(this.targetSlot, GameContext.slotStore.getCharacterId(0));
            GameContext.hudRenderer.onSlotChange(0);
            GameContext.hudRenderer.onSlotChange(1);
            GameContext.puyoRenderer.bind(23);
            if (this.state == 1) {
                GameContext.puyoRenderer.setupCounter();
                setState(2);
                GameContext.textureCacheA.resetFade();
                GameContext.textureCacheA.startFade(-16777216, -32, 255);
            }
            PatternLoader.loadGroup(19);
            return false;
        }
        return true;
    }
}
