package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import jp.calvotor.puyo15th.debug.DebugLog;

/**
 * Lazily created singleton that wraps one framebuffer, a 194x340 colour texture and a depth
 * renderbuffer. Every call needs the GL thread's current context.
 */
public class OffscreenFramebuffer
{
    private OffscreenFramebuffer()
    {
    }

    public static OffscreenFramebuffer getInstance()
    {
        if(instance == null)
            instance = new OffscreenFramebuffer();
        return instance;
    }

    /**
     * Does nothing once created. destroy clears the flag, so the next bind after it rebuilds
     * everything.
     */
    public final void create()
    {
        if(created)
        {
            return;
        } else
        {
            framebuffers = new int[1];
            renderbuffers = new int[1];
            colorTextures = new int[1];
            GLES20.glGenFramebuffers(1, framebuffers, 0);
            GLES20.glGenRenderbuffers(1, renderbuffers, 0);
            GLES20.glGenTextures(1, colorTextures, 0);
            GLES20.glBindTexture(3553, colorTextures[0]);
            // The colour target is GL_RGB stored as 5-6-5 shorts, with nearest filtering and edge
            // clamping set below.
            GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 33635, null);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLES20.glTexParameteri(3553, 10240, 9728);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glBindRenderbuffer(36161, renderbuffers[0]);
            // 16-bit depth storage at the same size as the colour texture.
            GLES20.glRenderbufferStorage(36161, 33189, width, height);
            int[] previousFramebuffer = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
            GLES20.glBindFramebuffer(36160, framebuffers[0]);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, colorTextures[0], 0);
            GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, renderbuffers[0]);
            int i = GLES20.glCheckFramebufferStatus(36160);
            if (i != GLES20.GL_FRAMEBUFFER_COMPLETE && DebugLog.enabled) {
                DebugLog.logDelegate(TAG, "!! Failed to make complete framebuffer object" + GLES20.glCheckFramebufferStatus(36160) + ":" + i + "\n");
            }
            GLES20.glBindFramebuffer(36160, previousFramebuffer[0]);
            created = true;
            return;
        }
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    /**
     * Each name is zeroed after deletion, so repeated calls skip objects that are already freed.
     */
    public final void destroy()
    {
        if(created)
        {
            if(colorTextures[0] != 0)
            {
                GLES20.glDeleteTextures(1, colorTextures, 0);
                colorTextures[0] = 0;
            }
            if(framebuffers[0] != 0)
            {
                GLES20.glDeleteFramebuffers(1, framebuffers, 0);
                framebuffers[0] = 0;
            }
            if(renderbuffers[0] != 0)
            {
                GLES20.glDeleteRenderbuffers(1, renderbuffers, 0);
                renderbuffers[0] = 0;
            }
            created = false;
        }
    }

    /**
     * The attachments are remade on every bind, and the framebuffer stays bound afterwards.
     */
    public final void bind()
    {
        if(!created)
            create();
        GLES20.glBindFramebuffer(36160, framebuffers[0]);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, colorTextures[0], 0);
        GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, renderbuffers[0]);
    }

    /**
     * Valid only after create or bind; before that the array is null and this throws. After
     * destroy it returns 0.
     */
    public final int getTexture()
    {
        return colorTextures[0];
    }

    private static final String TAG;
    private int framebuffers[];
    private int renderbuffers[];
    private int colorTextures[];
    private boolean created = false;
    private int width = 194;
    private int height = 340;
    private static OffscreenFramebuffer instance;

    static 
    {
        TAG = "jp.calvotor.puyo15th.base_d.android.w";
    }
}
