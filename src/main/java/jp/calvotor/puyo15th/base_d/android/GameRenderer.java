/*
 * Draws game frames on the GLSurfaceView render thread and hands each frame off to the thread that
 * requests it. A requester sets busy through setBusy, waiting while busy is already set, and
 * onDrawFrame clears busy and wakes waiters, so one requested frame is in flight at a time. While
 * the shared TextureQueue is pending, onDrawFrame uploads its data into the GlScreen's render
 * target. ready becomes true only after onSurfaceCreated finishes its setup.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import jp.calvotor.puyo15th.common.util.FontUtil;
import jp.calvotor.puyo15th.debug.DebugLog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer
implements GLSurfaceView.Renderer
{

    GameRenderer(DBaseForAndroid dbaseforandroid)
    {
        gameManager = new GlScreen(dbaseforandroid);
        ready = false;
        textureQueue = new TextureQueue();
        app = dbaseforandroid;
        textureLoadToggle = false;
    }

    /**
     * Clears busy and wakes waiters so a paused requester never blocks on a frame that will not be
     * drawn; flag true also releases FontUtil resources.
     */
    final synchronized void pauseGame(boolean flag)
    {
        gameManager.reset();
        busy = false;
        if(flag)
            FontUtil.release();
        notifyAll();
    }

    final synchronized boolean isReady()
    {
        return ready;
    }

    final synchronized void markNotReady()
    {
        ready = false;
    }

    /**
     * Waits until no frame is in flight, then stores the flag: true claims the next frame, and
     * false only waits for the current one to finish. An interrupt is logged and the wait repeats.
     */
    final synchronized void setBusy(boolean flag)
    {
        while(busy)
            try
            {
                wait();
            }
            catch(InterruptedException interruptedexception)
            {
                if(DebugLog.enabled)
                    DebugLog.logError(GameRenderer.class.getSimpleName() + "#waitDrawFrame(boolean)", interruptedexception);
            }

        busy = flag;
    }

    final GlScreen getGameManager()
    {
        return gameManager;
    }

    final TextureQueue getTextureQueue()
    {
        return textureQueue;
    }

    public synchronized void onDrawFrame(GL10 gl10)
    {
        boolean flag = DebugLog.enabled;
        gameManager.clearToBackground();
        // queued textures are uploaded every second frame while pending
        if(textureQueue.isPending())
        {
            // The first pending frame only flips the toggle; the next one uploads, and
            // loadTextures then clears pending.
            if(textureLoadToggle)
            {
                textureQueue.loadTextures(gameManager.getRenderTarget());
                textureLoadToggle = false;
            } else
            {
                textureLoadToggle = true;
            }
        }
        gameManager.draw();
        flag = DebugLog.enabled;
        flag = DebugLog.enabled;
        gameManager.restore();
        busy = false;
        if(DebugLog.enabled)
        {
            (new StringBuilder()).append(GameRenderer.class.getSimpleName()).append("#onDrawFrame");
            GLES20.glGetError();
            (new StringBuilder("#OpenGL Error code = ")).append(GLES20.glGetError());
            DebugLog.noop();
        }

        notifyAll();
        return;
    }

    public void onSurfaceChanged(GL10 gl10, int i, int j)
    {
        if(DebugLog.enabled)
            DebugLog.logTagged(GameRenderer.class.getSimpleName() + "#onSurfaceChanged", "(GL10, int width=" + i + ", int height=" + j + ")");
        gameManager.resize(i, j);
    }


    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig)
    {
        if(DebugLog.enabled)
            DebugLog.logTagged(GameRenderer.class.getSimpleName() + "#onSurfaceCreated", "(GL10, EGLConfig): start.");
        gameManager.initializeOpenGL();
        FontUtil.setScreen(gameManager);
        if(app.isActive())
            app.gameLoop.resume();

       // Set under the monitor to match the synchronized isReady and markNotReady.
       synchronized (this) {
            ready = true;
       }
    }

    private GlScreen gameManager;
    private TextureQueue textureQueue;
    private DBaseForAndroid app;
    private boolean busy;
    private boolean ready;
    private boolean textureLoadToggle;
}
