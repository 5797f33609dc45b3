/*
 * Packs drawing requests into one int array as variable-length records: each has a header word,
 * then vertex positions, each paired with the current depth, then colour and texture coordinates,
 * and textured records start with two texture words. Slot 0 holds a fixed word written once;
 * records fill from slot 1. flush appends the Integer.MIN_VALUE terminator, hands the array and
 * its used length to the GlScreen given to setTexture, then rewinds to slot 1. setTexture must
 * come before the first flush that has primitives. spriteCount counts only drawing records, so
 * state-only words wait for the next batch that has one.
 */
package jp.calvotor.puyo15th.registry;

import jp.calvotor.puyo15th.base_d.android.FrameTimer;
import jp.calvotor.puyo15th.base_d.android.GlScreen;
import jp.calvotor.puyo15th.base_d.android.TextureBlock;
import jp.calvotor.puyo15th.debug.DebugLog;

final class CommandBuffer {
    /** DEBUG TAG. */
    private static final String TAG = "jp.calvotor.puyo15th.i.c.b.e";

    /** デプスの増分. */
    private static final int DEPTH_SIZE = 0;

    /** コマンドバッファサイズ. */
    private final int capacity = 16 * 1024;

    /** コマンドバッファ. */
    private final int[] commands;

    /** コマンドポジション. */
    private int commandPos;

    /** スプライトの数. */
    private int spriteCount;

    /** Zデプス. */
    private int depth;

    /**
     * Set to 0 in the constructor and only read by resetDepth.
     */
    private int pending;

    /** コマンドの送り先. */
    private GlScreen texture;

    /**
     * コンストラクタ. <br>
     * 先頭に固定コマンドを置き、以降をコマンド領域として使う.
     */
    public CommandBuffer() {
        // The 16384-int array is never grown and no method checks for room; a record that runs
        // past the end throws ArrayIndexOutOfBoundsException with its first words already written.
        commands = new int[capacity];
        // Written once here; reset rewinds to 1, so this word leads every batch sent by flush.
        commands[0] = -33488896;
        commandPos = 1;
        spriteCount = 0;
        depth = DEPTH_SIZE;
        pending = 0;
    }

    /**
     * 終端コマンドを付けて送り先に渡し、バッファをリセットする.
     */
    public final void flush() {
        // 前回の rendering で描画するものがない場合は rendering しない
        if (spriteCount == 0) {
            // Returns without reset, so words queued by setDepthTest, setBlendOff and similar
            // calls stay and go out with the next batch that has a primitive.
            return;
        }

        // The terminator is written before the length is taken, so it is counted: one untextured
        // triangle sends 1 + 11 + 1 = 13 ints.
        commands[commandPos++] = Integer.MIN_VALUE;
        // While FrameTimer reports a stall, the batch is not sent but reset still runs, so those
        // commands are dropped rather than kept for the next frame.
        if (!FrameTimer.isStalled()) {
            texture.appendIndices(commands, commandPos);
        }
        reset();
    }

    /**
     * クリッピング領域を設定する.
     * 
     * @param x
     *            x
     * @param y
     *            y
     * @param width
     *            width
     * @param height
     *            height
     */
    public final void setScissor(int x, int y, int width, int height) {
        try {
            // Five-word record: header, x, y, then the right and bottom edges; x = 10, width = 100
            // gives a right edge of 110.
            commands[commandPos++] = -2080374784;
            commands[commandPos++] = x;
            commands[commandPos++] = y;
            commands[commandPos++] = x + width;
            commands[commandPos++] = y + height;

            // A clip counts as a sprite, so a batch holding only a clip is still flushed.
            spriteCount++;
            depth += DEPTH_SIZE;
        } catch (final ArrayIndexOutOfBoundsException e) {
            // The logged position is already one past the failing slot, because the index is
            // incremented before the store is bounds-checked.
            DebugLog.logTagged(" ### " + CommandBuffer.class.getSimpleName(), "    mCommand.length="
                + commands.length
                + ", mCommandPos="
                + commandPos
                + ", mSpriteNum="
                + spriteCount);
            // The partial record and the advanced position stay in the buffer until reset.
            throw (e);
        }
    }

    /**
     * テクスチャなしの三角形.
     */
    public final void setTriangles2(int color, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode) {
        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setTriangles(int,int,int,int,int,int,int,int) is invalid blend(=")
                .append(blendMode)
                .append("), (triangle polygon without texture)");
            DebugLog.trace();
        }
        // The blend value is ORed into fixed flag bits; the record is 11 words: header, three x,
        // y, depth triples, then the colour.
        commands[commandPos++] = blendMode | 0x3000000 | 0x400 | 0x10000;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        commands[commandPos++] = color;
        spriteCount++;

        // depth steps by DEPTH_SIZE after each primitive; with DEPTH_SIZE at 0, every primitive in
        // a batch gets the same depth.
        depth += DEPTH_SIZE;
    }

    /**
     * テクスチャなしの矩形.
     */
    public final void setRect2(int color, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setRect(int,int,int,int,int,int,int,int,int,int) is invalid blend = 0 (rect(line))");
            DebugLog.trace();
        }

        // The header is fixed and carries no blend value; the rest follows the 14-word layout of
        // setQuads2.
        commands[commandPos++] = 100729856;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        commands[commandPos++] = x4;
        commands[commandPos++] = y4;
        commands[commandPos++] = depth;

        commands[commandPos++] = color;
        spriteCount++;

        depth += DEPTH_SIZE;
    }

    /**
     * テクスチャなしの四角形.
     */
    public final void setQuads2(int color, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int blend) {
        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setQuads(int,int,int,int,int,int,int,int,int,int) is invalid blend = ")
                .append(blend)
                .append(" (quad polygon without texture)");
            DebugLog.trace();
        }
        // 14-word record: header, four x, y, depth triples, then the colour.
        commands[commandPos++] = blend | 0x4000000 | 0x400 | 0x10000;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        commands[commandPos++] = x4;
        commands[commandPos++] = y4;
        commands[commandPos++] = depth;

        commands[commandPos++] = color;
        spriteCount++;

        depth += DEPTH_SIZE;
    }

    /**
     * カラーにアルファを含ませてから四角形を描く.
     */
    public final void setQuadsWithBlend(
        int color,
        int x1,
        int y1,
        int x2,
        int y2,
        int x3,
        int y3,
        int x4,
        int y4,
        int blendMode,
        int alpha) {
        // The alpha travels inside the colour word; the header gets no extra alpha flag and no
        // trailing alpha word is added.
        int color2 = GlScreen.withAlpha(color, alpha);
        setQuads2(color2, x1, y1, x2, y2, x3, y3, x4, y4, blendMode);
    }

    public final void setTexture(GlScreen texture) {
        this.texture = texture;
    }

    public final void setDepthTest(boolean enable) {
        // Two words, header then 1 or 0; spriteCount is not touched, so this alone does not make
        // flush send anything.
        commands[commandPos++] = -520093696;
        commands[commandPos++] = enable ? 1 : 0;
    }

    /**
     * ポイントスプライト.
     */
    public final void drawSprite(
        final Object[] texture,
        int texturePos,
        int textureX,
        int textureY,
        int textureWidth,
        int textureHeight,
        int dx,
        int dy,
        int dw,
        int dh,
        int color,
        int flip,
        int blend,
        int alpha) {
        int alphaColor = 0;
        int bitSet = 0;

        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setSprite(Object[],int,int,int,int,int,int,int,int,int,int,int,int) is invalid flip = ")
                .append(flip)
                .append(", (point sprite)");
            DebugLog.trace();
            new StringBuilder().append(TAG)
                .append("#setSprite(Object[],int,int,int,int,int,int,int,int,int,int,int,int) is invalid blend = ")
                .append(blend)
                .append(", (point sprite)");
            DebugLog.trace();
        }

        // 頂点カラーにアルファ値を含むか判定
        if (((blend == 0) || (blend == 32)) && (alpha < 255)) {
            alphaColor = GlScreen.withAlpha(0xffffff, alpha);
            // In this record 2048 marks the trailing alpha word; the textured polygon forms use
            // 1024.
            bitSet = 2048;
        }

        // フリップ処理 (bit 2: 左右反転, bit 1: 上下反転)
        if ((flip & 2) != 0) {
            // X
            textureX += textureWidth;
            // Mirroring swaps the edges: textureX 16 and width 32 become 48 and -32, so the
            // written edges are 48 and 16.
            textureWidth = -textureWidth;
        }
        if ((flip & 1) != 0) {
            // Y
            textureY += textureHeight;
            textureHeight = -textureHeight;
        }

        // texture[texturePos] must be a TextureBlock or the cast throws; its two ids go out as
        // words ORed with fixed high bits.
        final int t = ((TextureBlock) texture[texturePos]).getId();
        commands[commandPos++] = t | 0x86000000;
        final int l = ((TextureBlock) texture[texturePos]).getLocalTextureId();
        commands[commandPos++] = l | 0x87000000;
        // Header, then dx, dy, depth, then dw, dh, colour, then the texture rectangle as left,
        // top, right, bottom: 13 words, 14 with the alpha word.
        commands[commandPos++] = blend | 0x5000000 | bitSet | 0x10000;
        commands[commandPos++] = dx;
        commands[commandPos++] = dy;
        commands[commandPos++] = depth;

        commands[commandPos++] = dw;
        commands[commandPos++] = dh;
        commands[commandPos++] = color;

        commands[commandPos++] = textureX;
        commands[commandPos++] = textureY;
        commands[commandPos++] = textureX + textureWidth;
        commands[commandPos++] = textureY + textureHeight;

        if (bitSet == 2048) {
            // 頂点カラー指定を加える
            commands[commandPos++] = alphaColor;
        }

        spriteCount++;
        depth += DEPTH_SIZE;
    }

    /**
     * テクスチャ付きの三角形.
     */
    public final void drawSprite(final Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2, int tx3,
        int ty3, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode, int alpha) {
        int alphaColor = 0;
        int bitSet = 0;

        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setTriangles(Object[],int,int,int,int,int,int,int,int,int,int,int,int,int,int) is invalid blend = ")
                .append(blendMode)
                .append(" (triangle polygon with texture))");
            DebugLog.trace();
        }

        // 頂点カラーにアルファ値を含むか判定
        if (((blendMode == 0) || (blendMode == 32)) && (alpha < 255)) {
            // A textured triangle marks its trailing alpha word with 1024.
            alphaColor = GlScreen.withAlpha(0xffffff, alpha);
            bitSet = 1024;
        }

        final int t = ((TextureBlock) texture[texturePos]).getId();
        commands[commandPos++] = t | 0x86000000;
        final int l = ((TextureBlock) texture[texturePos]).getLocalTextureId();
        commands[commandPos++] = l | 0x87000000;
        commands[commandPos++] = blendMode | 0x3000000 | bitSet | 0x10000;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        // Texture coordinates follow all three positions rather than sitting beside each vertex:
        // 18 words, 19 with the alpha word.
        commands[commandPos++] = tx1;
        commands[commandPos++] = ty1;

        commands[commandPos++] = tx2;
        commands[commandPos++] = ty2;

        commands[commandPos++] = tx3;
        commands[commandPos++] = ty3;

        if (bitSet == 1024) {
            // 頂点カラー指定を加える
            commands[commandPos++] = alphaColor;
        }

        spriteCount++;

        depth += DEPTH_SIZE;
    }

    /**
     * テクスチャ付きの四角形.
     */
    public final void drawSprite(final Object[] texture, int texturePos, int tx1, int ty1, int tx2, int ty2, int tx3,
        int ty3, int tx4, int ty4, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int blendMode,
        int alpha) {
        int alphaColor = 0;
        int bitSet = 0;

        if (DebugLog.enabled) {
            new StringBuilder().append(TAG)
                .append("#setQuads(Object[],int,int,int,int,int,int,int,int,int,int,int,int,int,int,int,int,int,int) is invalid blend = ")
                .append(blendMode)
                .append(" (quad with texture 4vertex))");
            DebugLog.trace();
        }

        // 頂点カラーにアルファ値を含むか判定
        if (((blendMode == 0) || (blendMode == 32)) && (alpha < 255)) {
            alphaColor = GlScreen.withAlpha(0xffffff, alpha);
            bitSet = 1024;
        }

        final int t = ((TextureBlock) texture[texturePos]).getId();
        commands[commandPos++] = t | 0x86000000;
        final int l = ((TextureBlock) texture[texturePos]).getLocalTextureId();
        commands[commandPos++] = l | 0x87000000;
        // Four position triples, then four texture pairs: 23 words, 24 with the alpha word.
        commands[commandPos++] = blendMode | 0x4000000 | bitSet | 0x10000;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        commands[commandPos++] = x4;
        commands[commandPos++] = y4;
        commands[commandPos++] = depth;

        commands[commandPos++] = tx1;
        commands[commandPos++] = ty1;

        commands[commandPos++] = tx2;
        commands[commandPos++] = ty2;

        commands[commandPos++] = tx3;
        commands[commandPos++] = ty3;

        commands[commandPos++] = tx4;
        commands[commandPos++] = ty4;

        if (bitSet == 1024) {
            // 頂点カラー指定を加える
            commands[commandPos++] = alphaColor;
        }

        spriteCount++;

        depth += DEPTH_SIZE;
    }

    public final void reset() {
        // The array is not cleared; stale words past commandPos stay but lie beyond the length the
        // next flush passes.
        commandPos = 1;
        spriteCount = 0;
        depth = DEPTH_SIZE;
    }

    /**
     * 半透明 (blend = 32) の場合はカラーにアルファ 127 を含ませてから三角形を描く.
     */
    public final void setTrianglesWithBlend(int color, int x1, int y1, int x2, int y2, int x3, int y3, int blendMode) {
        int color2 = color;
        // Only blend 32 gets alpha 127 folded into the colour; every other mode passes the colour
        // unchanged.
        if (blendMode == 32) {
            color2 = GlScreen.withAlpha(color, 127);
        }
        setTriangles2(color2, x1, y1, x2, y2, x3, y3, blendMode);
    }

    public final void setDepthWrite(boolean enable) {
        // Two words, header then 1 or 0; not counted as a sprite.
        commands[commandPos++] = -503316480;
        commands[commandPos++] = enable ? 1 : 0;
    }

    public final void setBlendOff() {
        // A single word with no operands; not counted as a sprite.
        commands[commandPos++] = -2080309248;
    }

    /**
     * 4 頂点の線.
     */
    public final void setLines(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        // 13-word record: header and four x, y, depth triples, with no colour word.
        commands[commandPos++] = -436207616;
        commands[commandPos++] = x1;
        commands[commandPos++] = y1;
        commands[commandPos++] = depth;

        commands[commandPos++] = x2;
        commands[commandPos++] = y2;
        commands[commandPos++] = depth;

        commands[commandPos++] = x3;
        commands[commandPos++] = y3;
        commands[commandPos++] = depth;

        commands[commandPos++] = x4;
        commands[commandPos++] = y4;
        commands[commandPos++] = depth;

        spriteCount++;
        depth += DEPTH_SIZE;
    }

    public final void enableLighting() {
        // A single word; not counted as a sprite.
        commands[commandPos++] = -486539264;
    }

    public final void disableLighting() {
        commands[commandPos++] = -452984832;
    }

    /**
     * デバッグ時のみスクリーンサイズ (512x512) を設定する.
     */
    public final void setScreenSize() {
        // With debug logging off nothing is written.
        if (DebugLog.enabled) {
            commands[commandPos++] = -419430400;
            commands[commandPos++] = 512;
            commands[commandPos++] = 512;
        }
    }

    public final void resetDepth() {
        // Either branch restores DEPTH_SIZE, so pending has no effect; unlike reset this keeps
        // commandPos and spriteCount.
        if (pending < 0) {
            depth = DEPTH_SIZE;
        } else {
            depth = DEPTH_SIZE;
        }
    }
}
