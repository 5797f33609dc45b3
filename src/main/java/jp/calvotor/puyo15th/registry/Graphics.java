/*
 * Declares every drawing call that game code makes on the logical screen, and an implementation
 * records each call as a command. The default methods add the callers' other names for the same
 * calls and forward to clearScreen or fillRectWithBlend, so an implementation needs to supply only
 * the abstract calls.
 */
package jp.calvotor.puyo15th.registry;

/**
 * 描画インターフェース. <br>
 * 座標は 640x480 の論理画面、色は ARGB、blendMode は 0/32/64/96/128、alpha はパーセント.
 * CommandRenderer が CommandBuffer にコマンドとして記録する.
 */
public interface Graphics {

    void disableBlend();

    void clearScreen(int color);

    void setClip(int x, int y, int width, int height);

    /**
     * This form takes no blend argument, and FontUtil draws each debug-text block through it.
     */
    void fillRect(int color, int x, int y, int width, int height);

    void fillRectWithBlend(int color, int x, int y, int width, int height, int blendMode);

    void fillRectWithAlpha(int color, int x, int y, int width, int height, int blendMode, int alphaPercent);

    void drawTriangle(int color, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode);

    void drawQuad(int color, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int blendMode);

    void setDepthTest(boolean enable);

    void drawSprite(Object[] texture, int texturePos, int dx, int dy, int dw, int dh, int tx, int ty, int width,
        int height, int color, int flip, int blendMode, int alpha);

    void drawTriangleTextured(Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2, int tx3, int ty3,
        int x1, int y1, int x2, int y2, int x3, int y3, int blendMode);

    void drawQuadTextured(Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2, int tx3, int ty3,
        int tx4, int ty4, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int blendMode);

    void bindTextureAndFlush();

    void setDepthWrite(boolean enable);

    void drawLines(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4);

    void reset();

    void enableLighting();

    void disableLighting();

    void setScreenSize();

    void resetDepth();

    /** 呼び出し側の別名: 画面全体の塗りつぶし. */
    default void fill(int color) { clearScreen(color); }

    /**
     * This is another name for clearScreen, alongside fill and fillScreen, so each caller's
     * spelling reaches the same call.
     */
    default void clear(int color) { clearScreen(color); }

    default void fillScreen(int color) { clearScreen(color); }

    /** 呼び出し側の別名: ブレンド付き矩形. */
    default void fill(int color, int x, int y, int width, int height, int blendMode) {
        fillRectWithBlend(color, x, y, width, height, blendMode);
    }

    /**
     * With a sixth argument, fillRect does not reach the abstract five-argument form; it passes
     * blendMode to fillRectWithBlend, as the six-argument fill does.
     */
    default void fillRect(int color, int x, int y, int width, int height, int blendMode) {
        fillRectWithBlend(color, x, y, width, height, blendMode);
    }
}
