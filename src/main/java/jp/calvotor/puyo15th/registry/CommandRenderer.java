/*
 * Maps Graphics calls onto a private CommandBuffer. It passes blend values through convertBlend2,
 * turns rectangles into four corner points, turns percent alphas into 0-255 values and forwards
 * state changes unchanged. Drawing calls only queue words; bindTextureAndFlush reads a GlScreen
 * from the SlotTable it was built with, installs it on the buffer and flushes. Each renderer owns
 * its buffer, so renderers sharing one table never share queued commands.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.debug.DebugLog;

public class CommandRenderer implements Graphics {

    /** DEBUG TAG. */
    private static final String TAG = "jp.calvotor.puyo15th.i.c.b.f";

    /**
     * Nothing in this class assigns it, so it stays 0 and bindTextureAndFlush always reads slot 0.
     */
    private int index;

    private final SlotTable backend;
    private final CommandBuffer buffer;

    /**
     * コンストラクター. <br>
     * バックエンドへの参照を保持し、CommandBuffer を生成する.
     * 
     * @param backend
     *            backend
     */
    public CommandRenderer(final SlotTable backend) {
        this.backend = backend;
        // スロット 0 の値を参照しておく
        this.backend.getValue(0);

        buffer = new CommandBuffer();
    }

    /**
     * ブレンド値をコマンド用に変換する (未対応の値は 0).
     * 
     * @param blend
     *            blend
     * @return int
     */
    private static int convertBlend2(final int blend) {
        if (DebugLog.enabled) {
            new StringBuilder().append(TAG).append("#convertBlend(int) is invalid blendIRenderer = ").append(blend);
            DebugLog.trace();
        }
        // 32, 64, 96 and 128 pass through unchanged; any other value, such as 16, becomes 0.
        switch (blend) {
        case 32:
            return 32;
        case 64:
            return 64;
        case 96:
            return 96;
        case 128:
            return 128;
        default:
            return 0;
        }
    }

    @Override
    public final void disableBlend() {
        buffer.setBlendOff();
    }

    /**
     * 画面全体 (640x480) を塗りつぶす.
     * 
     * @param color
     *            color
     */
    @Override
    public final void clearScreen(final int color) {
        // Blend 0 maps to 0, so this queues a plain quad covering 0..640 by 0..480.
        fillRectWithBlend(color, 0, 0, 640, 480, 0);
    }

    @Override
    public final void setClip(int x, int y, int width, int height) {
        buffer.setScissor(x, y, width, height);
    }

    @Override
    public final void fillRect(int color, int x, int y, int width, int height) {
        final int rightX = x + width;
        final int bottomY = y + height;
        // Corners go in the order (x, y), (x+w, y), (x+w, y+h), (x, y+h); x = 10, width = 20 gives
        // rightX = 30.
        buffer.setRect2(color, x, y, rightX, y, rightX, bottomY, x, bottomY);
    }

    @Override
    public final void fillRectWithBlend(final int color, final int x, final int y, final int width, final int height,
        int blendMode) {
        final int rightX = x + width;
        final int bottomY = y + height;
        int cmdBlendMode = convertBlend2(blendMode);
        // Only mode 32 gets alpha 127 folded into the colour; other modes draw a plain quad.
        if (cmdBlendMode == 32) {
            buffer.setQuadsWithBlend(color, x, y, rightX, y, rightX, bottomY, x, bottomY, cmdBlendMode, 127);
        } else {
            buffer.setQuads2(color, x, y, rightX, y, rightX, bottomY, x, bottomY, cmdBlendMode);
        }
    }

    @Override
    public final void fillRectWithAlpha(int color, int x, int y, int width, int height, int blendMode, int alphaPercent) {
        final int right = x + width;
        final int bottom = y + height;
        int cmdBlendMode = convertBlend2(blendMode);

        // Percent becomes 0-255 for any blend mode: 50 gives 50 * 255 / 100 = 127; 100 or more
        // draws without alpha.
        if (alphaPercent < 100) {
            final int alphe = alphaPercent * 255 / 100;
            buffer.setQuadsWithBlend(color, x, y, right, y, right, bottom, x, bottom, cmdBlendMode, alphe);
        } else {
            buffer.setQuads2(color, x, y, right, y, right, bottom, x, bottom, cmdBlendMode);
        }
    }

    @Override
    public final void drawTriangle(int color, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode) {
        int cmdBlendMode = convertBlend2(blendMode);
        // 半透明 (32) はアルファを含ませて渡す
        if (cmdBlendMode == 32) {
            buffer.setTrianglesWithBlend(color, x1, y1, x2, y2, x3, y3, cmdBlendMode);
        } else {
            buffer.setTriangles2(color, x1, y1, x2, y2, x3, y3, cmdBlendMode);
        }
    }

    @Override
    public final void drawQuad(int color, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int blendMode) {
        final int cmdBlendMode = convertBlend2(blendMode);
        // 半透明 (32) はアルファを含ませて渡す
        if (cmdBlendMode == 32) {
            buffer.setQuadsWithBlend(color, x1, y1, x2, y2, x3, y3, x4, y4, cmdBlendMode, 127);
        } else {
            buffer.setQuads2(color, x1, y1, x2, y2, x3, y3, x4, y4, cmdBlendMode);
        }
    }

    @Override
    public final void setDepthTest(boolean enable) {
        buffer.setDepthTest(enable);
    }

    @Override
    public final void drawSprite(final Object[] texture, int texturePos, int dx, int dy, int dw, int dh, int tx, int ty,
        int width, int height, int color, int flip, int blendMode, int alpha) {
        final int blend = convertBlend2(blendMode);
        // アルファはパーセントから 0-255 に変換し、位置は中心座標にして渡す
        final int alphe = alpha * 255 / 100;
        buffer.drawSprite(texture, texturePos, dx, dy, dw, dh, tx + (width >> 1), ty + (height >> 1), width, height,
            color, flip, blend, alphe);
    }

    @Override
    public final void drawTriangleTextured(final Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2,
        int tx3, int ty3, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode) {
        final int cmdBlendMode = convertBlend2(blendMode);
        // 半透明 (32) はアルファを含ませて渡す
        final int alpha = (cmdBlendMode == 32) ? 127 : 255;
        buffer.drawSprite(texture, texturePos, tx1, ty1, tx2, ty2, tx3, ty3, x1, y1, x2, y2, x3, y3,
            cmdBlendMode, alpha);
    }

    @Override
    public final void drawQuadTextured(final Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2,
        int tx3, int ty3, int tx4, int ty4, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4,
        int blendMode) {
        final int cmdBlendMode = convertBlend2(blendMode);
        // 半透明 (32) はアルファを含ませて渡す
        final int alpha = (cmdBlendMode == 32) ? 127 : 255;
        buffer.drawSprite(texture, texturePos, tx1, ty1, tx2, ty2, tx3, ty3, tx4, ty4, x1, y1, x2, y2, x3, y3,
            x4, y4, cmdBlendMode, alpha);
    }

    @Override
    public final void bindTextureAndFlush() {
        // The slot must hold a GlScreen or the cast throws; the screen is set before flush so the
        // batch has a target.
        buffer.setTexture((GlScreen) backend.getValue(index));
        buffer.flush();
    }

    @Override
    public final void setDepthWrite(boolean enable) {
        buffer.setDepthWrite(enable);
    }

    @Override
    public final void drawLines(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        buffer.setLines(x1, y1, x2, y2, x3, y3, x4, y4);
    }

    @Override
    public final void reset() {
        buffer.reset();
    }

    @Override
    public final void enableLighting() {
        buffer.enableLighting();
    }

    @Override
    public final void disableLighting() {
        buffer.disableLighting();
    }

    @Override
    public final void setScreenSize() {
        buffer.setScreenSize();
    }

    @Override
    public final void resetDepth() {
        buffer.resetDepth();
    }
}
