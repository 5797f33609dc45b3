/*
 * Owns one off-screen render target, a 194x340 color texture with a 16-bit depth renderbuffer,
 * reached through a lazily created singleton. create builds the GL objects once. bind creates them
 * on first use and points drawing at them. destroy deletes them so the next bind rebuilds them.
 * Every GL call here needs a current GL context, as on the render thread where GlReleaseTask calls
 * destroy.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import jp.calvotor.puyo15th.debug.DebugLog;

public class OffscreenFramebuffer
{
    private OffscreenFramebuffer()
    {
    }

    /**
     * Created on the first call and kept in the static field from then on.
     */
    public static OffscreenFramebuffer getInstance()
    {
        if(instance == null)
            instance = new OffscreenFramebuffer();
        return instance;
    }

    public final void create()
    {
        // A second create does nothing until destroy clears created.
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
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, colorTextures[0]);
            // The texture is RGB 5-6-5 with no initial data; 194 and 340 are not powers of two,
            // which OpenGL ES 2.0 allows only with clamp-to-edge wrapping and non-mipmap
            // filtering, as set below.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbuffers[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            // The current framebuffer binding is saved and restored after attaching, so creating
            // the target does not change where drawing goes.
            int[] previousFramebuffer = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, colorTextures[0], 0);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffers[0]);
            int i = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // An incomplete status is only logged in debug builds; created is still set, so create
            // is not retried.
            if (i != GLES20.GL_FRAMEBUFFER_COMPLETE && DebugLog.enabled) {
                DebugLog.logDelegate(TAG, "!! Failed to make complete framebuffer object" + GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) + ":" + i + "\n");
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0]);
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

    public final void destroy()
    {
        // Each name is deleted only if nonzero and is then zeroed, so getTexture returns 0 after
        // destroy.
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
     * Leaves this framebuffer bound; the caller must bind another, such as 0 for the default, to
     * draw to the screen again.
     */
    public final void bind()
    {
        if(!created)
            create();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, colorTextures[0], 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbuffers[0]);
    }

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
