/*
 * Runs a level-select screen as a phase machine that setVisible advances once per frame. Phase 0
 * waits for the images queued by resetLayout, then sets up the renderers and starts a fade. Phase
 * 1 plays the BGM and waits for the result intro. Phase 2 reads buttons and the cursor, and phase
 * 3 waits for the fade before handing off through sceneLoader. The active flag gates advance,
 * draw, pause, resume and isDone. finish rebuilds the layout only after advance or reset has
 * cleared that flag.
 */
package jp.calvotor.puyo15th.scene.ready;

import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.NoButtonPadInput;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.ui.bonus.BonusGaugePage;
import jp.calvotor.puyo15th.version.RuleSet;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;

public final class ReadyScene implements State {
  private InputDevice renderer;
  private boolean active;
  private InputNode cursor;
  private int stageLevel;
  private int[] levelIndices;
  /**
   * Each row holds the value later given to sceneLoader.trigger, then the mode given to
   * slotStore.setMode. Picking position 1, for example, triggers 10 with mode 2.
   */
  private static final int[][] levelTable = new int[][]{{20, 1}, {10, 2}, {10, 3}, {10, 4}};
  private int phase;
  private int phaseFrames;

  /**
   * phaseFrames starts at -1 so that the increment at the top of setVisible makes it 0 on the
   * first frame of the new phase. Phase 1 relies on this to play its BGM once.
   */
  private void setPhase(int value) {
    phase = value;
    phaseFrames = -1;
  }

  public ReadyScene() {
    levelIndices = new int[levelTable.length];
  }

  /**
   * n is a cursor position, mapped through levelIndices to a levelTable row. The call moves to
   * phase 3, so the scene change happens only after the fade completes.
   */
  private void startLevel(int n) {
    stageLevel = levelTable[levelIndices[n]][0];
    GameContext.slotStore.setMode(levelTable[levelIndices[n]][1]);
    this.setPhase(3);
    GameContext.puyoRenderer.closeResult();
    GameContext.resourceLoader.getSound().playSe(24);
    cursor.confirm();
  }

  private void resetLayout() {
    GameContext.puyoRenderer.queueImages(GameContext.fontManager, 19, 0);
    GameContext.hudRenderer.queueImages(GameContext.fontManager, 0, 0);
    GameContext.hudRenderer.queueImages(GameContext.fontManager, 1, 0);
    GameContext.bgRenderer.queueImages(GameContext.fontManager, 1, 0);
    GameContext.fontManager.startLoading();
    this.setPhase(0);
  }

  @Override
  public final void init() {
    active = true;
    phaseFrames = 0;
    this.resetLayout();
    renderer = new NoButtonPadInput(GameContext.fileStore);
    levelIndices[0] = 0;
    levelIndices[1] = 1;
    // Positions 2 and 3 are set to -1 here and then assigned 2 and 3 below, so every position ends
    // up mapped to its own row.
    for (int i = 2; i < levelTable.length; ++i) {
      levelIndices[i] = -1;
    }
    RuleSet rules = GameContext.saveSlots;
    levelIndices[2] = 2;
    RuleSet moreRules = GameContext.saveSlots;
    levelIndices[3] = 3;
    // start the cursor on the entry matching the current level
    int start = 0;
    // The loop stops at the last position even if no row matches. If the mode matches no row, the
    // cursor starts at 3. If it is 3, the cursor starts at 2.
    while (start < levelIndices.length - 1 && levelTable[levelIndices[start]][1] != GameContext.slotStore.getMode()) {
      ++start;
    }
    // The cursor is built over the four positions and starts at the matching position. It reads
    // input through a NoButtonPadInput created from the file store.
    cursor = new InputRepeater(4, start, 2, 0, renderer);
  }

  @Override
  public final void setVisible(boolean skipped) {
    ++this.phaseFrames;
    switch (this.phase) {
      case 0: {
        if (!GameContext.fontManager.isLoading()) {
          GameContext.puyoRenderer.bind(19);
          GameContext.hudRenderer.onSlotChange(0);
          GameContext.hudRenderer.onSlotChange(1);
          BonusGaugePage background = GameContext.bgRenderer;
          GameContext.puyoRenderer.showLoseResult();
          GameContext.hudRenderer.applyStage(0);
          GameContext.bgRenderer.applyInfo(GameContext.puyoRenderer);
          GameContext.textureCacheA.reset8();
          GameContext.textureCacheA.startFade(-16777216, 32, 0);
          PatternLoader.loadGroup(8);
          this.setPhase(1);
        }
        return;
      }
      case 1: {
        // True only on the first frame after setPhase(1), so the BGM and the initial frame are
        // started once.
        if (this.phaseFrames == 0) {
          GameContext.resourceLoader.getSound().playBgm(1);
          GameContext.bgRenderer.showFrame(1, levelIndices[cursor.getIndex()]);
        }
        if (GameContext.puyoRenderer.isResultIntroDone()) {
          this.setPhase(2);
          GameContext.puyoRenderer.setResultMode(cursor.getIndex());
          GameContext.purchaseManager.start(3);
        }
        GameContext.puyoRenderer.refreshResult();
        return;
      }
      case 2: {
        boolean busy = GameContext.purchaseManager.isBusy();
        if (busy) return;
        // Input 5 bypasses the level table: stageLevel 7 goes to sceneLoader.select in phase 3,
        // not to trigger.
        boolean skipPressed = GameContext.dataStore.isPressed(5);
        if (skipPressed) {
          stageLevel = 7;
          this.setPhase(3);
          GameContext.puyoRenderer.closeResult();
          GameContext.resourceLoader.getSound().playSe(24);
          return;
        }
        int current = cursor.getIndex();
        int button = 0;
        // Inputs 0 to count-1 stand for the cursor positions. Pressing the already-selected one
        // starts that level, while pressing another one only moves the cursor. So with the cursor
        // on 1, input 2 selects 2 and a second press on 2 starts it.
        while (button < cursor.getCount()) {
          if (GameContext.dataStore.isPressed(0 + button)) {
            if (current == button) {
              this.startLevel(current);
              return;
            }
            cursor.setIndex(button);
          }
          ++button;
        }
        int result = cursor.update(false);
        current = cursor.getIndex();
        boolean handled = false;
        // The back path below is checked only when update returns 0, so a press there is ignored
        // on frames when the cursor reported any other result.
        if (65539 == result) {
          this.startLevel(current);
        } else {
          if (result == 0) {
            if (GameContext.fileStore.isKeyPressed(1048576) || GameContext.dataStore.isPressed(4)) {
              // Leaving backwards goes to stageLevel 4 and forces mode 1, whatever row was
              // selected.
              stageLevel = 4;
              this.setPhase(3);
              GameContext.puyoRenderer.closeResult();
              GameContext.resourceLoader.getSound().playSe(25);
              GameContext.slotStore.setMode(1);
              GameContext.purchaseManager.finish();
              handled = true;
            }
            if (handled) return;
          }
        }
        // Compares against the cursor's previous index, so the sound effect and frame update run
        // on the frame the selection changes, whether it came from a button or from update.
        if (cursor.getIndex() != cursor.getPreviousIndex()) {
          GameContext.puyoRenderer.setResultMode(cursor.getIndex());
          GameContext.resourceLoader.getSound().playSe(27);
          GameContext.bgRenderer.showFrame(1, levelIndices[cursor.getIndex()]);
        }
        GameContext.puyoRenderer.refreshResult();
        return;
      }
      case 3: {
        GameContext.textureCacheA.update();
        boolean faded = GameContext.textureCacheA.isDone();
        if (faded) {
          // Only the skip path sets 7, and it uses select. Every stageLevel taken from levelTable,
          // or the back value 4, goes through trigger.
          if (this.stageLevel == 7) {
            GameContext.sceneLoader.select(this.stageLevel);
          } else {
            GameContext.sceneLoader.trigger(this.stageLevel);
          }
        }
        GameContext.puyoRenderer.refreshResult();
        return;
      }
    }
  }

  @Override
  public final void advance() {
    if (!this.active) {
      return;
    }
    // Guarded by active, so the data store is cleared and the images are released once even if
    // advance runs again. Unlike reset, it keeps the cursor.
    GameContext.dataStore.clear();
    GameContext.puyoRenderer.releaseImages(19, false);
    GameContext.hudRenderer.releaseImages(-1, false);
    this.active = false;
  }

  @Override
  public final void reset() {
    GameContext.puyoRenderer.releaseImages(19, false);
    GameContext.hudRenderer.releaseImages(-1, false);
    // The cursor is disposed here but not recreated by finish. A fresh cursor comes only from
    // init.
    cursor.dispose();
    GameContext.dataStore.clear();
    this.active = false;
  }

  @Override
  public final void finish() {
    if (this.active) {
      return;
    }
    this.active = true;
    // Re-queues the images and returns to phase 0, so the renderers are set up again once loading
    // completes.
    this.resetLayout();
  }

  @Override
  public final void draw() {
    if (!this.active) {
      return;
    }
    switch (this.phase) {
      case 0: {
        // Phase 0 shows only a fill while images load. Later phases draw the HUD, puyo and
        // background renderers in that order. Phase 2 adds the network overlay and phase 3 adds
        // the fade layer on top.
        GameContext.timerTask.fill(-16777216);
        return;
      }
      case 1: {
        GameContext.hudRenderer.draw(GameContext.timerTask);
        GameContext.puyoRenderer.draw(GameContext.timerTask);
        GameContext.bgRenderer.draw(GameContext.timerTask);
        return;
      }
      case 2: {
        GameContext.hudRenderer.draw(GameContext.timerTask);
        GameContext.puyoRenderer.draw(GameContext.timerTask);
        GameContext.bgRenderer.draw(GameContext.timerTask);
        GameContext.networkClient.drawOverlay(GameContext.timerTask);
        return;
      }
      case 3: {
        GameContext.hudRenderer.draw(GameContext.timerTask);
        GameContext.puyoRenderer.draw(GameContext.timerTask);
        GameContext.bgRenderer.draw(GameContext.timerTask);
        GameContext.textureCacheA.draw(GameContext.timerTask);
        return;
      }
    }
  }

  @Override
  public final void pause() {
    if (!this.active) {
      return;
    }
    // Releases with true, matching the requeue calls in resume. Slots 0 and 1 are named one by one
    // here, while advance and reset pass -1.
    GameContext.puyoRenderer.releaseImages(19, true);
    GameContext.hudRenderer.releaseImages(0, true);
    GameContext.hudRenderer.releaseImages(1, true);
  }

  @Override
  public final void resume() {
    if (!this.active) {
      return;
    }
    GameContext.puyoRenderer.requeueImages(GameContext.fontManager, 19);
    GameContext.hudRenderer.requeueImages(GameContext.fontManager, 0);
    GameContext.hudRenderer.requeueImages(GameContext.fontManager, 1);
    GameContext.fontManager.startLoading();
  }

  @Override
  public final boolean isDone() {
    if (!this.active) {
      return false;
    }
    // Returns true while loading is in progress. On completion, it rebinds image 19 and replays
    // HUD slots 0 and 1 before returning false.
    if (GameContext.fontManager.isLoading()) {
      return true;
    }
    GameContext.puyoRenderer.bindLoaded(19);
    GameContext.hudRenderer.playSlot(0);
    GameContext.hudRenderer.playSlot(1);
    return false;
  }
}
