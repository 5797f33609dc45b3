/*
 * A Runnable, queued by GameSurfaceView.onPause, that frees the FrameBuffer and
 * OffscreenFramebuffer singletons and the GlScreen render target on the render thread.
 */
package jp.calvotor.puyo15th.base_d.android;

final class GlReleaseTask implements Runnable
{

    GlReleaseTask(GameSurfaceView gamesurfaceview)
    {
        surfaceView = gamesurfaceview;
    }

    public final void run()
    {
        FrameBuffer.getInstance().release();
        OffscreenFramebuffer.getInstance().destroy();
        surfaceView.getGameManager().releaseRenderTarget();
    }

    private final GameSurfaceView surfaceView;
}
