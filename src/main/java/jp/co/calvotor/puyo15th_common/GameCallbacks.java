/*
 * Forwards host lifecycle calls to the shared GameContext objects for one screen. The constructor
 * fixes the surface at 640 by 480 and applies the layout, so the screen must also implement
 * SurfaceInfo and ScreenLayout. resume also needs the screen to be a DBaseForAndroid. start
 * initialises GameContext with the screen before its setup and load hooks run.
 */
package jp.co.calvotor.puyo15th_common;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.LifecycleListener;
import jp.calvotor.puyo15th.api.ScreenLayout;
import jp.calvotor.puyo15th.api.SurfaceInfo;
import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.draw.anim.RenderObject;

public final class GameCallbacks implements LifecycleListener {
  private GameScreen screen = null;

  public GameCallbacks(GameScreen screen) {
    this.screen = screen;
    SurfaceInfo surfaceInfo = (SurfaceInfo)screen;
    surfaceInfo.setSurfaceSize(640, 480, 0);
    RenderObject.setContext(surfaceInfo);

    ScreenLayout screenLayout = (ScreenLayout)screen;
    screenLayout.applyLayout();
  }

  @Override
  public final void restart() {
    if (DebugLog.debugEnabled) {
      // While the debug menu is open, the scene loader is not started.
      if (DebugUtil.isDebugMenuOpen()) return;
    }
    GameContext.sceneLoader.start();
  }

  @Override
  public final void onFocusChanged(boolean hasFocus) {
    // The game loop calls this once per frame: the sound ticks and the key state is read before
    // the scene is updated. A debug update returning true skips the scene call.
    GameContext.resourceLoader.getVoiceResourceLoader().start();

    GameContext.fileStore.refresh();
    if (DebugLog.debugEnabled) {
      if (DebugUtil.update()) return;
    }
    GameContext.sceneLoader.update(hasFocus);
  }

  @Override
  public final void resume() {
    // Binds the screen's renderer at slot 0 before the renderer task is created.
    GameContext.assetStore.setBinding(0, ((DBaseForAndroid)this.screen).getRenderer());
    // onResume renders with the task stored here.
    GameContext.timerTask = GameContext.assetStore.createRenderer();
    GameContext.timerTask.reset();
  }

  @Override
  public final void stop() {
    // Hands the font manager to the scene loader.
    GameContext.sceneLoader.enter(GameContext.fontManager);
  }

  @Override
  public final void start() {
    GameContext.initialize(this.screen);
    this.screen.onSetup();
    this.screen.onLoad();
  }

  @Override
  public final void onResume() {
    GameContext.sceneLoader.render(GameContext.timerTask);
  }
}
