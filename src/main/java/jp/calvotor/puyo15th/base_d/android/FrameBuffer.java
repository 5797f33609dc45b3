/*
 * Manages one offscreen render target, shared through a lazily created single instance: an OpenGL
 * ES 2.0 framebuffer whose color goes into an RGB 565 texture and whose depth goes into a 16-bit
 * renderbuffer. create builds the three objects for a given size and release deletes them. attach
 * binds the framebuffer so later drawing lands in the texture, which getTextureId exposes for
 * sampling, and unbind sends drawing back to the default framebuffer. The last size survives
 * release, so attach can rebuild the objects at that size. Every call needs a current GL context
 * on the calling thread.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;
import jp.calvotor.puyo15th.debug.DebugLog;

public class FrameBuffer  {
	private static final String TAG = "jp.calvotor.puyo15th.base_d.android.j";

	private static FrameBuffer instance;

	private FrameBuffer(){};


	private boolean created = false;
	/**
	 * Both stay -1 until the first create; they are kept after release so attach can rebuild at
	 * the same size.
	 */
	private int width = -1;
	private int height = -1;

	public static FrameBuffer getInstance() {
		if (instance == null) {
			instance = new FrameBuffer();
		}

		return instance;
	}

	private int[] renderbufferIds;
	private int[] framebufferIds;
	private int[] textureIds;

	public static void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
	}

	/**
	 * A repeat call with the same size while created does nothing; a new size releases the old
	 * objects first, so 800x480 followed by 480x800 rebuilds all three.
	 */
	public void create(int width, int height) {
		if (created) {
			if (this.width == width && this.height == height) {
				// do nothing
				return;
			}
			else {
				// 一度破棄し、作り直し
				release();
			}
		}

		// フレームバッファとレンダーバッファを作成
		framebufferIds = new int[1];
		renderbufferIds = new int[1];
		textureIds = new int[1];

		GLES20.glGenFramebuffers(1, framebufferIds, 0);
		GLES20.glGenRenderbuffers(1, renderbufferIds, 0);
		GLES20.glGenTextures(1, textureIds, 0);

		this.width = width;
		this.height = height;


		GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureIds[0]);

		// Passing null allocates width x height storage without uploading pixels, so the content
		// is undefined until something renders into it.
		GLES20.glTexImage2D(
			GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);

		GLES20.glTexParameteri(
			GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glTexParameteri(
			GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		GLES20.glTexParameteri(
			GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

		GLES20.glTexParameteri(
			GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);


		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds[0]);

		GLES20.glRenderbufferStorage(
			GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);

		// ステータスチェック
		int[] prevFramebuffer = new int[1];
		// The current binding is saved here and restored below, so the completeness check does not
		// change which framebuffer the caller draws to; the new texture and renderbuffer stay
		// bound.
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prevFramebuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
		GLES20.glFramebufferTexture2D(
			GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
		GLES20.glFramebufferRenderbuffer(
			GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferIds[0]);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		// An incomplete status is only logged, and the objects are still marked as created.
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
			if( DebugLog.enabled ) {DebugLog.logDelegate(TAG,  "!! Failed to make complete framebuffer object"+ GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) +":"+ status +"\n"); }
		}

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, prevFramebuffer[0]);

		created = true;
	}

	public final void release() {
		if (created) {
			// Each id is zeroed after deletion, so getTextureId returns 0 after release.
			if (textureIds[0] != 0) {
				GLES20.glDeleteTextures(1, textureIds, 0);
				textureIds[0] = 0;
			}

			if (framebufferIds[0] != 0) {
				GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
				framebufferIds[0] = 0;
			}

			if (renderbufferIds[0] != 0) {
				GLES20.glDeleteRenderbuffers(1, renderbufferIds, 0);
				renderbufferIds[0] = 0;
			}

			created = false;
		}
	}

	public final void attach() {
		// 必要なら作成
		if (!created) {
			create(width, height);
		}

    	// The framebuffer stays bound after return; call unbind to draw to the screen again.
    	GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);

		// テクスチャをフレームバッファにアタッチ
    	GLES20.glFramebufferTexture2D(
    		GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);

		// デプスバッファをフレームバッファにアタッチ
    	GLES20.glFramebufferRenderbuffer(
    		GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferIds[0]);
	}

	public final int getTextureId() {
		// Throws NullPointerException before the first create, because the id arrays are allocated
		// there.
		return textureIds[0];
	}


}
