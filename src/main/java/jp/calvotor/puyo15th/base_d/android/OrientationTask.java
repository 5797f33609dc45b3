/*
 * Handles a change of screen orientation as one queued task for the activity. It pauses the game
 * thread, stops and restarts the game loop, and rebuilds the GL surface view. It then sets or
 * clears full screen for the new orientation and calls finishTask. If the activity is already
 * pausing, it only calls finishTask.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.content.res.Configuration;
import android.view.WindowManager;
import jp.calvotor.puyo15th.debug.DebugLog;

class OrientationTask implements Runnable {

    /** 横向きかどうか */
    private final boolean isLandscape;
    
    final DBaseForAndroid owner;


    /**
    * コンストラクタ
    * @param orient 画面の向き
    */
    public OrientationTask(DBaseForAndroid owner, int orient) {
        this.owner = owner;
        // Any orientation value other than landscape, including undefined, is treated as portrait.
        isLandscape = (orient == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void run() {
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run",
            ": TaskOrien start. -> " + (
                isLandscape
                    ? ("LANDSCAPE" + (!owner.screenInfoSet ? ":NotFullScreen" : ":FullScreen"))
                    : ("PORTRAIT" + (!owner.screenSizeSet ? "NotFullScreen" : ":FullScreen")))
            );
        }

        if (owner.isPausing()) {
            if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : go to next Task(is Pausing).");}
            owner.finishTask();
            return;
        }

        // 一時停止中にします。
        owner.setPausing(true);
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : flag -> true.");}

        // スレッドを一時停止します。
        synchronized (owner.gameThread) {
            try {
                if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : wait() start.");}
                owner.gameThread.wait();
            } catch (InterruptedException e) {
                if (DebugLog.enabled) {DebugLog.logError(OrientationTask.class.getSimpleName(), e);}
            }
            if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : wait() end.");}

            // 画面の再描画を停止します。
            owner.glView.pauseGame(true);
            owner.glView.markNotReady();
        }

        // ポーズします。
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : call BaseListener.stop().");}
        owner.gameLoop.stop();
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : call BaseListener.restart().");}
        owner.gameLoop.restart();

        // GLSurfaceView を初期化し直します。
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : call initializeGLSurfaceViewBase().");}
        owner.recreateSurfaceView();

        // isPausing stays true throughout the loop restart and the surface rebuild, and becomes
        // false only here.
        owner.setPausing(false);
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : flag -> false.");}

        // Landscape uses screenInfoSet and portrait uses screenSizeSet to decide full screen, the
        // same flags that choose the debug text above.
        if ((  isLandscape && owner.screenInfoSet) || (! isLandscape && owner.screenSizeSet)) {
            owner.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            owner.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        owner.finishTask();
        if (DebugLog.enabled) {DebugLog.logTagged(OrientationTask.class.getSimpleName() + "#run", "    : TaskOrien exit.");}
    }
}
