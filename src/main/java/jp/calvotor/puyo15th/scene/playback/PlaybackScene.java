package jp.calvotor.puyo15th.scene.playback;

import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.system.pattern.table.PatternTable;

public final class PlaybackScene implements State {
  private int state;

  /**
   * Clears every input area, then registers area 0 from the first row of pattern table 0;
   * isPressed(0) in update depends on it.
   */
  private static void startPlayback() {
    GameContext.dataStore.reset();
    GameContext.dataStore.clear();
    int[][] params = PatternTable.getRows(0);
    GameContext.dataStore.addArea(0, params[0][0], params[0][1], params[0][2], params[0][3], null);
  }

  @Override
  public final void init() {
    GameContext.demoScreen.queueImages(GameContext.fontManager, 0, 0);
    GameContext.fontManager.startLoading();
    // Starting in 3 gives one frame drawn with the case 3 fill; the next update moves to 0 and
    // waits for the load.
    state = 3;
  }

  @Override
  public final void update(boolean skipped) {
    switch (state) {
      case 0: {
        if (GameContext.fontManager.isLoading()) {
          return;
        }
        GameContext.demoScreen.onLoaded();
        GameContext.demoScreen.start();
        PlaybackScene.startPlayback();
        state = 1;
        return;
      }
      case 1: {
        if (GameContext.demoScreen.isReady()) {
          state = 2;
          return;
        }
        break;
      }
      case 2: {
        // Any of these leaves for scene 2; returning skips the demo update for that frame.
        if (GameContext.fileStore.isKeyPressed(65568) || GameContext.dataStore.isPressed(0)) {
          GameContext.sceneLoader.changeScene(2);
          return;
        }
        if (GameContext.demoScreen.isFinished()) {
          GameContext.sceneLoader.changeScene(2);
          return;
        }
        break;
      }
      case 3: {
        state = 0;
      }
    }
    GameContext.demoScreen.update();
  }

  @Override
  public final void pause() {
  }

  @Override
  public final void exit() {
    GameContext.demoScreen.releaseImages(0, false);
    GameContext.dataStore.reset();
    GameContext.dataStore.clear();
    System.gc();
  }

  @Override
  public final void resume() {
  }

  @Override
  public final void draw() {
    switch (state) {
      case 0: {
        GameContext.timerTask.fill(-1);
        break;
      }
      case 1:
      case 2: {
        GameContext.demoScreen.layers[0].draw(GameContext.timerTask);
        break;
      }
      case 3: {
        GameContext.timerTask.fill(-16777216);
      }
    }
  }

  @Override
  public final void releaseImages() {
    GameContext.demoScreen.releaseImages(0, true);
  }

  @Override
  public final void reloadImages() {
    GameContext.demoScreen.requeueImages(GameContext.fontManager, 0);
    GameContext.fontManager.startLoading();
  }

  @Override
  public final boolean continueReload() {
    if (GameContext.fontManager.isLoading()) {
      return true;
    }
    GameContext.demoScreen.onReloaded();
    // startPlayback resets the input store, so the area is set up afresh once reloaded images are
    // in.
    PlaybackScene.startPlayback();
    return false;
  }
}
