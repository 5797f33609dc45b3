/*
 * Runs a demo playback screen as a state machine on the state field. init queues an effect load
 * and sets state 3, and the first setVisible call drops it to 0. State 0 waits for the font
 * manager to finish loading, starts the demo and seeds the data store. State 1 waits for the demo
 * to finish, and state 2 triggers scene 2 on a key, on dataStore.activate(0) or when the demo is
 * waiting. draw paints according to the same state.
 */
package jp.calvotor.puyo15th.scene.playback;

import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.StageLayouts;

public final class PlaybackScene implements State {
  private int state;

  /**
   * Clears regions and entries before adding, so that calls from both setVisible and isDone do not
   * leave a second entry 0. The entry takes the four values of row 0 of layout 0.
   */
  private static void startPlayback() {
    GameContext.dataStore.clearRegions();
    GameContext.dataStore.clearEntries();
    int[][] params = StageLayouts.getLayout(0);
    GameContext.dataStore.addEntry(0, params[0][0], params[0][1], params[0][2], params[0][3], null);
  }

  @Override
  public final void init() {
    GameContext.demoScreen.applyEffectAt(GameContext.fontManager, 0, 0);
    GameContext.fontManager.startLoading();
    state = 3;
  }

  @Override
  public final void setVisible(boolean skipped) {
    switch (state) {
      case 0: {
        if (GameContext.fontManager.isLoading()) {
          return;
        }
        GameContext.demoScreen.start();
        GameContext.demoScreen.advance();
        PlaybackScene.startPlayback();
        state = 1;
        return;
      }
      case 1: {
        if (GameContext.demoScreen.isFinished()) {
          state = 2;
          return;
        }
        break;
      }
      case 2: {
        if (GameContext.fileStore.testDown(65568) || GameContext.dataStore.activate(0)) {
          GameContext.sceneLoader.trigger(2);
          return;
        }
        if (GameContext.demoScreen.isWaiting()) {
          GameContext.sceneLoader.trigger(2);
          return;
        }
        break;
      }
      case 3: {
        state = 0;
      }
    }
    // Reached by breaking out of case 1 or 2, or by falling through from case 3. Case 0 and the
    // scene-change branches return first, so they skip this reset.
    GameContext.demoScreen.reset();
  }

  @Override
  public final void advance() {
  }

  @Override
  public final void reset() {
    GameContext.demoScreen.setSlotFlag(0, false);
    GameContext.dataStore.clearRegions();
    GameContext.dataStore.clearEntries();
    System.gc();
  }

  @Override
  public final void finish() {
  }

  @Override
  public final void draw() {
    switch (state) {
      case 0: {
        GameContext.timerTask.clearScreen(-1);
        break;
      }
      case 1:
      case 2: {
        GameContext.demoScreen.layers[0].draw(GameContext.timerTask);
        break;
      }
      case 3: {
        GameContext.timerTask.clearScreen(-16777216);
      }
    }
  }

  @Override
  public final void pause() {
    GameContext.demoScreen.setSlotFlag(0, true);
  }

  @Override
  public final void resume() {
    GameContext.demoScreen.applyEffect(GameContext.fontManager, 0);
    GameContext.fontManager.startLoading();
  }

  /**
   * Returns true while fonts are still loading. Once loading ends, it updates the demo screen and
   * re-seeds the data store, then returns false.
   */
  @Override
  public final boolean isDone() {
    if (GameContext.fontManager.isLoading()) {
      return true;
    }
    GameContext.demoScreen.update();
    PlaybackScene.startPlayback();
    return false;
  }
}
