/*
 * A GLSurfaceView that creates an OpenGL ES 2.0 context, forwards key and touch input to the
 * activity's managers, and passes frame and pause calls through to the GameRenderer it creates.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import jp.calvotor.puyo15th.common.util.FontUtil;

final class GameSurfaceView extends GLSurfaceView
{

    GameSurfaceView(DBaseForAndroid activity)
    {
        super(activity);
        this.activity = activity;
        setEGLContextClientVersion(2);
        setFocusable(true);
        setFocusableInTouchMode(true);
        renderer = new GameRenderer(activity);
        setRenderer(renderer);
        // Mode 0 is RENDERMODE_WHEN_DIRTY, so frames are drawn only when requestRender is called.
        setRenderMode(0);
    }

    final void unlockFrame()
    {
        renderer.setBusy(false);
    }

    final void pauseGame(boolean flag)
    {
        renderer.pauseGame(flag);
    }

    final boolean isReady()
    {
        return renderer.isReady();
    }

    final void markNotReady()
    {
        renderer.markNotReady();
    }

    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        activity.getStateManager().press(i);
        activity.getResourceManager().keyDown(i);
        // Key code 4 is KEYCODE_BACK; returning true consumes it so the system does not act on it.
        if(i == 4)
            return true;
        else
            return super.onKeyDown(i, keyevent);
    }

    public boolean onKeyUp(int i, KeyEvent keyevent)
    {
        activity.getStateManager().release(i);
        activity.getResourceManager().keyDown(i);
        if(i == 4)
            return true;
        else
            return super.onKeyUp(i, keyevent);
    }

    public void onPause()
    {
        super.onPause();
        renderer.pauseGame(true);
        FontUtil.release();
        // The release task is queued to the render thread, which owns the GL context these objects
        // belong to.
        queueEvent(new GlReleaseTask(this));
    }

    public boolean onTouchEvent(MotionEvent motionevent)
    {
        return activity.getTouchTracker().onTouchEvent(motionevent);
    }

    public void requestRender()
    {
        // Waits for the previously requested frame to finish drawing before saving GlScreen state
        // and requesting the next one.
        renderer.setBusy(true);
        renderer.getGameManager().save();
        super.requestRender();
    }

    final GlScreen getGameManager()
    {
        return renderer.getGameManager();
    }

    final TextureQueue getTextureQueue()
    {
        return renderer.getTextureQueue();
    }

    private DBaseForAndroid activity;
    private GameRenderer renderer;
}
