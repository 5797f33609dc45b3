/*
 * Replays a frame's drawing commands, stored as a flat int array, through OpenGL ES 2.0 calls.
 * analyze walks the array with the shared cursor readPos. Each command word carries a type in bits
 * 24-31, a count in bits 16-23, a colour mode in bits 8-11 and a blend mode in bits 4-7, and may
 * be preceded by words naming a texture block. Helper methods turn operand words into vertex,
 * texture-coordinate and colour data in reusable direct buffers and point the shader attributes at
 * them, so each buffer must not be refilled between its pointer call and the draw that reads it.
 * Besides primitives, the stream switches drawing between the screen, a FrameBuffer and an
 * OffscreenFramebuffer, sets scissor rectangles and draws text textures.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import jp.calvotor.puyo15th.debug.DebugLog;

/**
 * 描画コマンドバッファを解析・実行するクラス.
 * <p>
 * レンダリングに必要なインデックスデータ({@link #quadIndices}等)は
 * 本クラス用のバッファーに１度のみ設定し,描画時はそのバッファを転送する手法を採っている.
 */
public class CommandRenderer {

    boolean logEnabled = false;

    /** 4頂点を一周する線の描画({@code GL_LINE_STRIP})に使用されるインデックスバッファ. */
    private final ShortBuffer loopIndices;

    /** 長方形の描画({@code GL_TRIANGLE_STRIP})に使用されるインデックスバッファ. */
    private final ShortBuffer quadIndices;

    /**
     * Index list for up to 64 quads drawn as GL_TRIANGLES, six indices per quad; the batch quad
     * path narrows its limit to the quads in use before each draw.
     */
    private final ShortBuffer spriteIndices;

    /**
     * Direct scratch buffer of 256 xyz vertices (768 floats) that every position upload
     * overwrites; a pointer to it holds the right data only until the next upload, so each draw
     * must follow its own fill.
     */
    private final FloatBuffer vertexBuffer;

    /**
     * Scratch buffer for UV pairs, 512 floats, enough for 64 quads of four vertices; every
     * texture-coordinate helper refills it.
     */
    private final FloatBuffer texCoordBuffer;

    /**
     * Scratch buffer for per-vertex RGBA floats, 1024 floats, so a colour upload covers at most
     * 256 vertices.
     */
    private final FloatBuffer colorBuffer;
    /** 実装されているバッファのバージョン. */
    private int version;

    /**
     * 三角形のテクスチャ座標を読み込む場合に使用する小バッファー.
     */
    private int[] texIndices = new int[6];
    /**
     * Holds the eight UV words of one quad while they are converted.
     */
    private int[] quadIndicesTmp = new int[8];
    /**
     * Converted UV pairs for one quad, shared by the single-quad helper and the rotated sprite
     * loop; the values are copied into texCoordBuffer before use.
     */
    private float[] quadUvs = new float[8];
    /**
     * Corner positions, four xyz triples, of one rotated sprite before upload.
     */
    private float[] quadVerts = new float[12];

    /**
     * Cursor into the command array that analyze resets to 0 and that every reading helper
     * advances; helpers read in the order they are called, so each case must call them in the same
     * order as its operand words appear.
     */
    private int readPos;
    /** 色成分を一時的に乗せる物. */
    private final float[] color = new float[4];

    /**
     * テクスチャデータの管理に使用する.
     */
    private final TextureAtlas textures;

    /**
     * True while drawing goes to FrameBuffer, between commands 0xE100 and 0xE200; command 0xE300
     * copies that buffer to the screen only when this is false.
     */
    private boolean offscreen = false;

    /**
     * Up to 64 rows of x, y, z words for rotated sprites, refilled per command.
     */
    private final int[][] spritePositions;

    /**
     * Sprite rows of eight words, used when the command carries per-sprite colours: width, height,
     * angle, two UV corners and an ARGB colour.
     */
    private final int[][] spriteUvs;
    /**
     * Same row layout as spriteUvs without the colour word, seven words per sprite.
     */
    private final int[][] spriteAttrs;
    /**
     * Holds 256 opaque white RGBA entries, filled once by the constructor and bound whenever a
     * draw has no colour of its own.
     */
    private final FloatBuffer constantBuffer;

    /**
     * Repeats one ARGB colour as count RGBA float entries in colorBuffer and returns it flipped
     * for upload. For example argb 0x80FF0000 gives r 1.0, g 0.0, b 0.0 and a 128/255, about
     * 0.502, for each vertex. count has to stay within 256, the capacity of colorBuffer.
     */
    private FloatBuffer fillColorBuffer(final int argb, final int count) {
        float[] color = this.color;
        color[0] = red(argb);
        color[1] = green(argb);
        color[2] = blue(argb);
        color[3] = alpha(argb);

        // Entry i occupies floats 4i to 4i+3; i << 2 | k equals 4i + k because the low two bits of
        // 4i are zero.
        float[] buff = new float[count << 2];
        for (int i = 0; i < count; i++) {
            buff[i << 2 | 0] = color[0];
            buff[i << 2 | 1] = color[1];
            buff[i << 2 | 2] = color[2];
            buff[i << 2 | 3] = color[3];
        }
        // Buffer methods are called through a Buffer cast so the call binds to Buffer's own clear
        // and flip rather than to the narrower-typed overrides that older runtimes lack.
        FloatBuffer colors = (FloatBuffer) ((Buffer) colorBuffer).clear();
        colors.put(buff);
        return (FloatBuffer) ((Buffer) colors).flip();
    }

    /**
     * Reads eight words from the stream as four (u, v) pairs, one per quad corner, converts each
     * through the texture block's toTextureU and toTextureV, and uploads them to texCoordBuffer;
     * readPos advances by 8.
     */
    private FloatBuffer singleQuadTexCoords(final TextureBlock texture, final int[] vb) {
        int[] indices = quadIndicesTmp;

        for (int i = 0; i < 8; i++) {
            indices[i] = vb[readPos++];
        }

        final int i0 = indices[0];
        final int i1 = indices[1];
        final int i2 = indices[2];
        final int i3 = indices[3];
        final int i4 = indices[4];
        final int i5 = indices[5];
        final int i6 = indices[6];
        final int i7 = indices[7];
        float[] rectUvs = quadUvs;
        rectUvs[0] = texture.toTextureU(i0);
        rectUvs[1] = texture.toTextureV(i1);
        rectUvs[2] = texture.toTextureU(i2);
        rectUvs[3] = texture.toTextureV(i3);
        rectUvs[4] = texture.toTextureU(i4);
        rectUvs[5] = texture.toTextureV(i5);
        rectUvs[6] = texture.toTextureU(i6);
        rectUvs[7] = texture.toTextureV(i7);

        return putTexCoords(rectUvs);
    }

    /**
     * Reads six words per triangle, three (u, v) pairs, for count triangles and uploads the
     * converted coordinates. With count 2 it consumes 12 words and yields 12 floats; count has to
     * stay at or below 85 so vertexBuffer (255 vertices) and texCoordBuffer (510 floats) both fit.
     */
    private FloatBuffer triangleTexCoords(final TextureBlock texture, final int[] vb, final int count) {
        float[] coords = new float[count * 6];
        int i0;
        int i1;
        int i2;
        int[] indices = texIndices;

        // Triangle i writes floats 6i to 6i+5: even offsets get U, odd offsets get V.
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 6; j++) {
                indices[j] = vb[readPos++];
            }
            i0 = i * 6;
            for (int j = 0; j < 3; j++) {
                i1 = j * 2 + 0;
                i2 = j * 2 + 1;
                coords[i0 + i1] = texture.toTextureU(indices[i1]);
                coords[i0 + i2] = texture.toTextureV(indices[i2]);
            }
        }

        final FloatBuffer buf = (FloatBuffer) ((Buffer) this.texCoordBuffer).clear();
        buf.put(coords);
        return (FloatBuffer) ((Buffer) buf).flip();
    }

    /**
     * Copies ready-made positions into vertexBuffer and flips it so the limit marks the end of the
     * data; the returned buffer is vertexBuffer itself.
     */
    private FloatBuffer putVertices(final float[] vertices) {
        ((Buffer) vertexBuffer).clear();
        vertexBuffer.put(vertices);
        return (FloatBuffer) ((Buffer) vertexBuffer).flip();
    }

    /**
     * Reads count ARGB words and expands each into four RGBA floats in colorBuffer, one colour per
     * vertex; count must stay at or below 256.
     */
    private FloatBuffer colorsFromInts(final int[] vb, final int count) {
        float[] colorsBuf = new float[count << 2];
        int i0;
        int argb;
        for (int i = 0; i < count; i++) {
            i0 = i << 2;
            // first = r, second = g, third = b, 4th = a
            argb = vb[readPos++];
            colorsBuf[i0 | 0] = red(argb); // r
            colorsBuf[i0 | 1] = green(argb); // g
            colorsBuf[i0 | 2] = blue(argb); // b
            colorsBuf[i0 | 3] = alpha(argb);// a
        }
        final FloatBuffer buf = (FloatBuffer) ((Buffer) this.colorBuffer).clear();
        buf.put(colorsBuf);
        return (FloatBuffer) ((Buffer) buf).flip();
    }

    /**
     * 64個の矩形を {@code GL_TRIANGLES} で描画する際のインデックスデータを作る.
     * <br>
     * ({@code 0, 1, 3, 1, 2, 3, ...})
     * @return 矩形用のインデックスバッファ
     */
    private static final ShortBuffer buildSpriteIndices() {
        // Six indices per quad for 64 quads; 64 quads of four vertices is 256 vertices, matching
        // vertexBuffer.
        short[] data = new short[64 * 6];
        int i0v;
        int j6;

        for (int i = 0; i < 64; i++) {
            i0v = i * 4;
            j6 = i * 6;
            // Quad i uses vertices 4i to 4i+3 as triangles (0, 1, 3) and (1, 2, 3); quad 1 gives
            // 4, 5, 7, 5, 6, 7. Together they cover a quad whose corners are listed in order
            // around its edge.
            data[j6 + 0] = (short)(i0v + 0);
            data[j6 + 1] = (short)(i0v + 1);
            data[j6 + 2] = (short)(i0v + 3);

            data[j6 + 3] = (short)(i0v + 1);
            data[j6 + 4] = (short)(i0v + 2);
            data[j6 + 5] = (short)(i0v + 3);
        }

        // GLES20 pointer calls read client-side arrays from native memory, so the buffer is direct
        // and in native byte order; Short.SIZE / Byte.SIZE is 2 bytes per index.
        final ByteBuffer m_spriteIndices = ByteBuffer.allocateDirect(data.length * Short.SIZE / Byte.SIZE);
        m_spriteIndices.order(ByteOrder.nativeOrder());
        final ShortBuffer buf = m_spriteIndices.asShortBuffer();
        buf.put(data);
        return (ShortBuffer) ((Buffer) buf).flip();
    }

    /**
     * Maps a logical rectangle through the screen's coordinate conversion and enables a scissor
     * box for it. Width and height go through scaleLength only, so the size is scaled but not
     * offset.
     */
    private static void applyScissor(final GlScreen screen, final int left, final int upper, final int width, final int height){
        final int begX = (int)screen.toScreenX(left);
        // GL places the scissor origin at the lower-left corner, so the converted bottom edge,
        // upper + height, is subtracted from the logical height to get the box's lower Y.
        final int begY = (int)(screen.getLogicalHeight() - screen.toScreenY(upper + height));
        final int dstWidth = (int)screen.scaleLength(width);
        final int dstHeight = (int)screen.scaleLength(height);

        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(begX, begY, dstWidth, dstHeight);
    }

    /**
     * 4頂点の輪郭を線で描画する.
     */
    private void renderQuad(final int[] vb, final int extended, final int renderState) {
        // Reads four xyz vertices, 12 words, into a fresh array; the colour words, if any, follow
        // them in the stream.
        float[] verts = new float[12];
        for (int i = 0; i < 4; i++) {
            int base = i * 3;
            verts[base + 0] = vb[readPos++];
            verts[base + 1] = vb[readPos++];
            verts[base + 2] = vb[readPos++];
        }
        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, putVertices(verts));
        GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
        GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordAttrib);

        // Colour mode 0x400 reads one ARGB word for all four corners, 0x800 reads four, one per
        // corner, and any other mode reads nothing and binds the constant white buffer.
        if (extended == 0x400) {
            setColorAttrib(vb[readPos++], 4);
        } else if (extended == 0x800) {
            GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
            GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorsFromInts(vb, 4));
        } else {
            useConstantColor(4);
            if (DebugLog.enabled) {
                DebugLog.trace();
            }
        }

        setBlendMode(renderState);

        loadIdentityMatrix();
        // loopIndices 0, 1, 2, 3, 0 returns to the first corner, so five indices close the
        // outline; rewind resets the position GL reads from.
        GLES20.glDrawElements(GLES20.GL_LINE_STRIP, 5, GLES20.GL_UNSIGNED_SHORT, (ShortBuffer) ((Buffer) loopIndices).rewind());
    }

    /**
     * 回転付きのポイントスプライトを描画する.
     */
    private void renderPointSprites2(final int[] vb, final int texTbl, final int texId, final int num, final int extended, final int renderState) {
        if (DebugLog.enabled) {
            new StringBuilder().append(CommandRenderer.class.getSimpleName())
                    .append("#renderPointSprites(...) : num is over number of Max!");
            DebugLog.trace();
        }
        // Stream layout: num x, y, z triples first, then num attribute rows; both are read before
        // any GL call, and num must stay at or below 64, the row count of the tables.
        int[][] positions = this.spritePositions;
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < 3; j++) {
                positions[i][j] = vb[this.readPos++];
            }
        }
        int[][] attrs;
        if (extended == 0x800) {
            attrs = this.spriteUvs;
        } else {
            attrs = spriteAttrs;
        }
        // Colour mode 0x800 adds an ARGB word to each row, giving 8 columns; otherwise rows have
        // 7.
        final int columns = extended == 0x800 ? 8 : 7;
        for (int i = 0; i < num; i++) {
            for (int j = 0; j < columns; j++) {
                attrs[i][j] = vb[this.readPos++];
            }
        }
        TextureBlock texture = this.textures.getBlock(texTbl, texId);
        if (DebugLog.enabled) {
            DebugLog.trace();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getGlTexture());
        GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
        GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
        setBlendMode(renderState);
        float[] verts = quadVerts;
        for (int i = 0; i < num; i++) {
            // Corner offsets keep the full width around the centre: width 5 gives half 2.5, left
            // -2 and right 3; width 4 gives left -2 and right 2. The quad is built around the
            // origin and moved to (x, y, z) by the translation below.
            final float halfWidth = attrs[i][0] * 0.5F;
            final float halfHeight = attrs[i][1] * 0.5F;
            final float left = -(int) halfWidth;
            final float top = -(int) halfHeight;
            final float right = (int) (halfWidth + 0.5F);
            final float bottom = (int) (halfHeight + 0.5F);
            // 12bitの角度値を度に変換
            final float degrees = (attrs[i][2] & 0xFFF) * 360 >> 12;
            final int u0 = attrs[i][3];
            final int v0 = attrs[i][4];
            final int u1 = attrs[i][5];
            final int v1 = attrs[i][6];
            // Each sprite starts from constant white; colour mode 0x800 then replaces the colour
            // pointer with the row's own ARGB value.
            useConstantColor(4);
            if (extended == 0x800) {
                setColorAttrib(attrs[i][7], 4);
            }
            final float x = positions[i][0];
            final float y = positions[i][1];
            final float z = positions[i][2];
            verts[0] = left;
            verts[1] = top;
            verts[2] = 0.0F;
            verts[3] = right;
            verts[4] = top;
            verts[5] = 0.0F;
            verts[6] = right;
            verts[7] = bottom;
            verts[8] = 0.0F;
            verts[9] = left;
            verts[10] = bottom;
            verts[11] = 0.0F;
            GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, putVertices(verts));
            // UV corners follow the vertex order left-top, right-top, right-bottom, left-bottom:
            // (u0, v0), (u1, v0), (u1, v1), (u0, v1).
            float[] uvs = this.quadUvs;
            final float texU0 = texture.toTextureU(u0);
            final float texV0 = texture.toTextureV(v0);
            final float texU1 = texture.toTextureU(u1);
            final float texV1 = texture.toTextureV(v1);
            uvs[0] = texU0;
            uvs[1] = texV0;
            uvs[2] = texU1;
            uvs[3] = texV0;
            uvs[4] = texU1;
            uvs[5] = texV1;
            uvs[6] = texU0;
            uvs[7] = texV1;
            GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, putTexCoords(uvs));
            loadIdentityMatrix();
            final float[] translation = Matrix.translationMatrix(x, y, z);
            final double radians = Math.toRadians(degrees);
            final float sin = (float) Math.sin(radians);
            final float cos = (float) Math.cos(radians);
            // Z軸(0, 0, 1)周りの回転行列
            final float[] rotation = new float[16];
            // The x and y axis terms are multiplied by zero, so only [0] and [5] get cos, [1] gets
            // -sin, [4] gets sin, [10] and [15] get 1 and every other entry is 0. At 90 degrees
            // [1] is -1 and [4] is 1.
            final float oneMinusCos = 1.0F - cos;
            final float axisTerm = oneMinusCos * 0.0F;
            final float diagonal = rotation[0] = axisTerm + cos;
            final float sinZ = sin * 1.0F;
            rotation[1] = axisTerm - sinZ;
            final float sinXY = sin * 0.0F;
            final float term02 = rotation[2] = axisTerm + sinXY;
            rotation[3] = 0.0F;
            rotation[4] = sinZ + axisTerm;
            rotation[5] = diagonal;
            final float term12 = rotation[6] = axisTerm - sinXY;
            rotation[7] = 0.0F;
            rotation[8] = term12;
            rotation[9] = term02;
            rotation[10] = oneMinusCos * 1.0F + cos;
            rotation[11] = 0.0F;
            rotation[12] = 0.0F;
            rotation[13] = 0.0F;
            rotation[14] = 0.0F;
            rotation[15] = 1.0F;
            // The combined translation and rotation replace the identity set just above as this
            // sprite's mvp uniform.
            final float[] mvp = Matrix.multiply(translation, rotation);
            GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, mvp, 0);
            // Each sprite is drawn separately with the shared four-index strip, so a command with
            // num sprites issues num draw calls.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());
        }
    }

    /**
     * Builds the fixed index buffers and the direct scratch buffers once; the texture atlas is
     * kept for resolving texture blocks named in the stream.
     */
    public CommandRenderer(TextureAtlas m_Texture) {
        this.textures = m_Texture;

        // loopIndicesの準備
        short[] data = new short[5];
        data[0] = 0;
        data[1] = 1;
        data[2] = 2;
        data[3] = 3;
        data[4] = 0;
        ByteBuffer buffTmp = ByteBuffer.allocateDirect(data.length * Short.SIZE / Byte.SIZE);
        buffTmp.order(ByteOrder.nativeOrder());
        ShortBuffer sbTmp = buffTmp.asShortBuffer();
        sbTmp.put(data);
        this.loopIndices = (ShortBuffer) ((Buffer) sbTmp).flip();

        // quadIndicesの準備
        data = new short[4];
        data[0] = 0;
        data[1] = 1;
        data[2] = 3;
        data[3] = 2;
        buffTmp = ByteBuffer.allocateDirect(data.length * Short.SIZE / Byte.SIZE);
        buffTmp.order(ByteOrder.nativeOrder());
        sbTmp = buffTmp.asShortBuffer();
        sbTmp.put(data);
        this.quadIndices = (ShortBuffer) ((Buffer) sbTmp).flip();

        spriteIndices = buildSpriteIndices();

        // Capacities: 256 xyz vertices, UVs for 64 quads, 256 RGBA colours, and 64-row tables for
        // sprite data.
        vertexBuffer = allocFloatBuffer(256 * 3);
        texCoordBuffer = allocFloatBuffer(64 * 8);
        colorBuffer = allocFloatBuffer(256 * 4);
        spritePositions = allocIntRows(3);
        spriteUvs = allocIntRows(8);
        spriteAttrs = allocIntRows(7);
        this.offscreen = false;
        constantBuffer = allocFloatBuffer(16 * 64);
        ((Buffer) constantBuffer).clear();
        // The color scratch array stages the white entry; each put copies its four floats, so
        // refilling it every pass leaves earlier entries untouched.
        float[] constColor = color;

        // The constant colour buffer holds 256 opaque white RGBA entries, one per vertex that
        // vertexBuffer can hold.
        for (int i = 0; i < 256; i++) {
            constColor[0] = red(0xFFFFFFFF);
            constColor[1] = green(0xFFFFFFFF);
            constColor[2] = blue(0xFFFFFFFF);
            constColor[3] = alpha(0xFFFFFFFF);
            constantBuffer.put(constColor);
        }
    }

    /**
     * コマンドバッファの中身を解析実行する.
     * @param screen グラフィックス情報
     * @param gfxBuffer コマンドが蓄積されているバッファ
     */
    public final void analyze(GlScreen screen, int[] gfxBuffer) {
        // Only the read cursor resets per call; version and offscreen keep their values from
        // earlier calls until a command changes them.
        readPos = 0;

        boolean break_loop = false;
        int command, num;
        int cmd0;
        int texId, texTbl;

        // The list holds each batch flushed since the last save, each ended by a 0x8000 command.
        // The loop ends at a zero word or at a 0x8000 command that no further batch's leading word
        // follows.
        while (!break_loop) {
            // A zero word ends parsing at once, without the end-of-batch handling of 0x8000.
            command = gfxBuffer[readPos++];
            if (command == 0) {
                // NONEタイプの場合SIZE=0のためGL処理されないのでエラー処理
                if (DebugLog.enabled) {
                    DebugLog.logTagged(CommandRenderer.class.getSimpleName() + "#analyze", "(GL10, GLGraphics2D, IntBuffer): command is none(==0)!");
                }
                break;
            }

            // Decoding example: for command 0x84020000 the arithmetic shift gives header
            // 0xFFFF8402, and masking gives type 0x8400 and num 2; the mask also drops the sign
            // bits that shifting a negative word brings in.
            int header = command >> 16;
            int typeCommand = 0xFF00 & header;
            num = header & 0xFF;
            // A 0x8600 word gives the texture id in its low 16 bits. If the next word is 0x8700,
            // its low 16 bits give the texture table and the word after it is the real command;
            // otherwise that next word is the command itself and the table is 0.
            if (typeCommand == 0x8600) {
                // テクスチャ指定付きのコマンド
                texId = command & 0xFFFF;
                cmd0 = gfxBuffer[readPos++];
                header = cmd0 >> 16;
                typeCommand = 0xFF00 & header;
                num = header & 0xFF;
                if (typeCommand == 0x8700) {
                    command = gfxBuffer[readPos++];
                    header = command >> 16;
                    typeCommand = 0xFF00 & header;
                    num = header & 0xFF;
                    texTbl = cmd0 & 0xFFFF;
                } else {
                    command = cmd0;
                    texTbl = 0;
                }
            } else {
                texTbl = 0;
                // texId -1 marks a command with no texture prefix; the polygon cases then draw
                // untextured.
                texId = -1;
            }
            // Bits 8-11 select the colour source (0x400 one colour, 0x800 one per vertex); bits
            // 4-7 are the blend flags passed to setBlendMode.
            final int extended = command & 0xF00;

            final int renderState = command & 0xF0;

            switch (typeCommand) {
                /** 線の描画. */
                case 0x200: {
                    {
                        // Lines: num segments of two vertices, so num * 2 xyz triples are read
                        // first.
                        int vertexCount = num * 2;
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBufferFromInts(gfxBuffer, vertexCount));
                        GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
                        GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordAttrib);

                        // Colour words follow the vertices. In the fallback branch no colour word
                        // is read and the case exits without drawing, but the vertices are already
                        // consumed, so the cursor still lands on the next command.
                        if (extended == 0x400) {
                            setColorAttrib(gfxBuffer[readPos++], vertexCount);
                        } else if (extended == 0x800) {
                            GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorsFromInts(gfxBuffer, vertexCount));
                        } else {
                            useConstantColor(4);// 頂点数

                            if (DebugLog.enabled) {
                                DebugLog.trace();
                            }
                            // 色指定が無い場合は描画しない
                            break;
                        }

                        setBlendMode(renderState);

                        loadIdentityMatrix();

                        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
                    }
                    break;

                }

                /**
                 * 三角形ポリゴン.
                 */
                case 0x300: {
                    {
                        // Triangles: num * 3 vertices, then six UV words per triangle when
                        // textured, then one colour word or one per vertex.
                        int vertexCount = num * 3;
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBufferFromInts(gfxBuffer, vertexCount));

                        // The texture unit, sampler uniform and texture flag are set alongside the
                        // UV pointer; the untextured branch clears the flag and disables the UV
                        // attribute so coordinates left from an earlier draw are not fetched.
                        if (texId != -1) {
                            TextureBlock texture = textures.getBlock(texTbl, texId);
                            if (DebugLog.enabled) {
                                DebugLog.trace();
                            }
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getGlTexture());
                            GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                            GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, triangleTexCoords(texture, gfxBuffer, num));
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                        } else {
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
                            GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordAttrib);
                        }

                        if (extended == 0x400) {
                            int color0 = gfxBuffer[readPos++];
                            setColorAttrib(color0, vertexCount);
                        } else if (extended == 0x800) {
                            GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorsFromInts(gfxBuffer, vertexCount));
                        } else {
                            useConstantColor(vertexCount);
                        }

                        setBlendMode(renderState);

                        loadIdentityMatrix();

                        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
                    }
                }
                break;
                case 0x400: /** 長方形のポリゴン. */
                    // A single quad draws its four vertices with the shared strip indices; larger
                    // counts take the indexed triangle path below.
                    if (num == 1) {
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBufferFromInts(gfxBuffer, 4));

                        if (texId != -1) {
                            TextureBlock texture = textures.getBlock(texTbl, texId);
                            if (DebugLog.enabled) {
                                DebugLog.trace();
                            }
                            // The constant colour set here is replaced below when the command
                            // carries its own colour words.
                            useConstantColor(4);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getGlTexture());
                            GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                            GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, singleQuadTexCoords(texture, gfxBuffer));
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                        } else {
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
                            GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordAttrib);
                        }

                        if (extended == 0x400) {
                            int color0 = gfxBuffer[readPos++];
                            setColorAttrib(color0, 4);
                        } else if (extended == 0x800) {
                            GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorsFromInts(gfxBuffer, 4));
                        } else {
                            useConstantColor(4);
                        }

                        setBlendMode(renderState);

                        loadIdentityMatrix();
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());
                    } else {
                        // Batch of num quads: 4 * num vertices, 8 * num UV words when textured,
                        // then colour words; num has to stay at or below 64, the quads covered by
                        // spriteIndices and the 256-vertex buffers.
                        int vertexCount = num * 4;
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBufferFromInts(gfxBuffer, vertexCount));

                        if (texId != -1) {
                            TextureBlock texture = textures.getBlock(texTbl, texId);
                            if (DebugLog.enabled) {
                                DebugLog.trace();
                            }
                            useConstantColor(vertexCount);
                            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getGlTexture());
                            GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                            GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, quadTexCoordsBatch(texture, gfxBuffer, num));
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                        } else {
                            GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
                            GLES20.glDisableVertexAttribArray(ShaderProgram.texCoordAttrib);
                        }

                        if (extended == 0x400) {
                            int color0 = gfxBuffer[readPos++];
                            setColorAttrib(color0, vertexCount);
                        } else if (extended == 0x800) {
                            GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
                            GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorsFromInts(gfxBuffer, vertexCount));
                        } else {
                            useConstantColor(vertexCount);
                        }

                        setBlendMode(renderState);

                        loadIdentityMatrix();

                        // Two triangles of three indices per quad; the index limit is cut to the
                        // same num * 6 and the position rewound so GL reads from the first quad's
                        // indices. For num 3 this draws 18 indices.
                        int drawCount = num * 2 * 3;
                        ShortBuffer indexBuffer = spriteIndices;
                        ((Buffer) indexBuffer).limit(num * 6);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawCount, GLES20.GL_UNSIGNED_SHORT, (ShortBuffer) ((Buffer) indexBuffer).rewind());
                    }

                    break;
                case 0x500: // 回転版

                    // Rotated sprites are read and drawn by renderPointSprites2, which advances
                    // readPos itself.
                    renderPointSprites2(gfxBuffer, texTbl, texId, num, extended, renderState);
                    break;
                case 0x600: {
                    // Outline of four corners; renderQuad consumes 12 vertex words plus its colour
                    // words.
                    renderQuad(gfxBuffer, extended, renderState);
                    break;
                }
                case 0x8000: {
                    // Version 1 resets the scissor to the whole logical surface at the end of each
                    // batch, so the next one starts unclipped.
                    if (version == 1) {
                        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                        GLES20.glScissor(0, 0, screen.getLogicalWidth(), screen.getLogicalHeight());
                    }

                    // Text entries collected during the batch are cleared when the batch ends.
                    TextRenderer.getInstance();
                    TextRenderer.clearEntries();
                    // Another batch follows only where its leading word (CommandBuffer's first) stands;
                    // past the last one the list may still hold an older, longer frame's words.
                    break_loop = gfxBuffer[readPos] != -33488896;
                }
                break;
                case 0x8400: {
                    // num 1 turns clipping off and carries no operands; other counts read left,
                    // upper, right and bottom words.
                    if (num == 1) {
                        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                        break;
                    }
                    try{
                        final int left = gfxBuffer[readPos++];
                        final int upper = gfxBuffer[readPos++];
                        final int right = gfxBuffer[readPos++];
                        final int bottom = gfxBuffer[readPos++];
                        // Right and bottom edges become sizes: left 10 and right 110 give width
                        // 100.
                        applyScissor(screen, left, upper, right - left, bottom - upper);
                    }catch (BufferUnderflowException e) {
                        if (DebugLog.enabled) {
                            DebugLog.logError(CommandRenderer.class.getSimpleName() + "#clipRect(GL10,GLGraphics2D,IntBuffer)", e);
                        }
                    }
                    break;
                }
                /** フレームバッファを描画先にする. */
                case 0xE100: {
                    // One flag word follows: non-zero clears the frame buffer to transparent black
                    // after it is attached. The viewport then uses the logical size, and offscreen
                    // stays true until 0xE200.
                    final boolean clear = gfxBuffer[readPos++] != 0;
                    FrameBuffer.getInstance().attach();
                    if (clear) {
                        GlScreen.clearScreen(0, 0, 0, 0);
                    }
                    screen.setViewport(screen.getLogicalWidth(), screen.getLogicalHeight(), true);
                    offscreen = true;
                    break;
                }
                /** 描画先を画面に戻す. */
                case 0xE200: {
                    // Reads one clear flag, returns drawing to the default target and restores the
                    // viewport to the device's pixel size.
                    final boolean isClear = (gfxBuffer[readPos++] != 0);

                    FrameBuffer.getInstance();
                    FrameBuffer.unbind();
                    if (isClear) {
                        screen.clearToBackground();
                    }
                    screen.setViewport(screen.getScreenWidthPx(), screen.getScreenHeightPx(), false);
                    offscreen = false;
                    break;
                }
                /**
                 * フレームバッファの内容を画面に転送表示させる処理.
                 */
                case 0xE300: {
                    // Draws the frame buffer texture over the scaled area at the screen offsets
                    // with an identity matrix; nothing is drawn while offscreen is true, that is,
                    // while the frame buffer is still the target.
                    if (!offscreen) {
                        final int framebufferTexture = FrameBuffer.getInstance().getTextureId();
                        final float surfaceLeft = screen.getOffsetX();
                        final float surfaceTop = screen.getOffsetY();
                        final float surfaceWidth = screen.getScaledWidth();
                        final float surfaceHeight = screen.getScaledHeight();
                        final float surfaceVerts[] = new float[]{
                                surfaceLeft, surfaceTop, 0.0f,
                                surfaceWidth + surfaceLeft, surfaceTop, 0.0f,
                                surfaceWidth + surfaceLeft, surfaceTop + surfaceHeight, 0.0f,
                                surfaceLeft, surfaceTop + surfaceHeight, 0.0f
                        };
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, putVertices(surfaceVerts));
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, framebufferTexture);
                        GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                        // Texture V is 1 at the first two corners, along surfaceTop, and 0 at the
                        // last two, so the image is flipped vertically compared with mapping V 0
                        // to the top edge.
                        GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0,
                                putTexCoords(new float[]{
                                        0.0f, 1.0f,
                                        1.0f, 1.0f,
                                        1.0f, 0.0f,
                                        0.0f, 0.0f
                                }));
                        GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                        setColorAttrib(0xFFFFFFFF, 4);
                        // Blend flags 0 fall to setBlendMode's default, ordinary alpha blending.
                        setBlendMode(0);
                        GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, new float[]{
                                1.0f, 0.0f, 0.0f, 0.0f,
                                0.0f, 1.0f, 0.0f, 0.0f,
                                0.0f, 0.0f, 1.0f, 0.0f,
                                0.0f, 0.0f, 0.0f, 1.0f,
                        }, 0);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());
                    }
                    break;
                }
                /** 文字列テクスチャを描画する. */
                case 0xE400: {
                    TextRenderer.getInstance();
                    // Java evaluates arguments left to right, so the first word is passed first;
                    // after the two words come 12 vertex words, 8 UV words and one colour word.
                    final TextureBlock texture2 = TextRenderer.renderTexture(gfxBuffer[readPos++], gfxBuffer[readPos++], screen);
                    GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                    GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBufferFromInts(gfxBuffer, 4));
                    if (DebugLog.enabled) {
                        DebugLog.trace();
                    }
                    useConstantColor(4);
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2.getGlTexture());
                    GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                    GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                    GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, singleQuadTexCoords(texture2, gfxBuffer));
                    GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                    final int color0 = gfxBuffer[readPos++];
                    setColorAttrib(color0, 4);
                    setBlendMode(0);
                    loadIdentityMatrix();
                    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());

                    // The text texture is released through the atlas after its draw, looked up by
                    // its own table and element ids.
                    final int tableId = texture2.getLocalTextureId();
                    final int elemId = texture2.getId();
                    textures.getBlock(tableId, elemId).release();
                    break;
                }
                /** オフスクリーンバッファを描画先にする. */
                case 0xE500: {
                    // Switches from FrameBuffer to OffscreenFramebuffer and sizes the viewport to
                    // the offscreen buffer.
                    FrameBuffer.getInstance();
                    FrameBuffer.unbind();
                    OffscreenFramebuffer offscreenFramebuffer = OffscreenFramebuffer.getInstance();
                    offscreenFramebuffer.bind();
                    // Cleared to opaque white: 0xE600 later draws this texture with multiplicative
                    // blending, so untouched white areas leave the screen unchanged.
                    GlScreen.clearScreen(1.0f, 1.0f, 1.0f, 1.0f);
                    screen.setViewport(offscreenFramebuffer.getWidth(), offscreenFramebuffer.getHeight(), false);
                    break;
                }
                /** オフスクリーンバッファの内容を指定の4頂点に描画する. */
                case 0xE600: {
                    final int texture = OffscreenFramebuffer.getInstance().getTexture();

                    // Twelve words give four xyz corners, in the order around the edge that the
                    // strip indices expect.
                    final float x0 = gfxBuffer[readPos++];
                    final float y0 = gfxBuffer[readPos++];
                    final float z0 = gfxBuffer[readPos++];
                    final float x1 = gfxBuffer[readPos++];
                    final float y1 = gfxBuffer[readPos++];
                    final float z1 = gfxBuffer[readPos++];
                    final float x2 = gfxBuffer[readPos++];
                    final float y2 = gfxBuffer[readPos++];
                    final float z2 = gfxBuffer[readPos++];
                    final float x3 = gfxBuffer[readPos++];
                    final float y3 = gfxBuffer[readPos++];
                    final float z3 = gfxBuffer[readPos++];

                    final float[] vertices = new float[]{
                            x0, y0, z0,
                            x1, y1, z1,
                            x2, y2, z2,
                            x3, y3, z3
                    };

                    GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                    GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, putVertices(vertices));
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                    GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                    GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);
                    GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, putTexCoords(new float[]{
                            0.0f, 1.0f,
                            1.0f, 1.0f,
                            1.0f, 0.0f,
                            0.0f, 0.0f
                    }));
                    GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                    setColorAttrib(0xFFFFFFFF, 4);
                    // 160 is 0xA0, which multiplies the destination by the source colour.
                    setBlendMode(160);
                    GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, new float[]{
                            1, 0, 0, 0,
                            0, 1, 0, 0,
                            0, 0, 1, 0,
                            0, 0, 0, 1,
                    }, 0);
                    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());

                    break;
                }

                /** メトリクス用のスプライト描画. */
                case 0xE700: {
                    // Both words are read even when logging is off, keeping the cursor on the next
                    // command; they serve as width and height of a quad at the origin.
                    final int x = gfxBuffer[readPos++];

                    final int y = gfxBuffer[readPos++];

                    if (DebugLog.enabled) {
                        final int metricsTex = screen.getRenderTarget().getBaseTexture();
                        final float w = x + 0.0f;
                        final float h = y + 0.0f;
                        final float metricsVerts[] = new float[]{
                                0.0f, 0.0f, 0.0f,
                                w, 0.0f, 0.0f,
                                w, h, 0.0f,
                                0.0f, h, 0.0f
                        };
                        GLES20.glEnableVertexAttribArray(ShaderProgram.posAttrib);
                        GLES20.glVertexAttribPointer(ShaderProgram.posAttrib, 3, GLES20.GL_FLOAT, false, 0, putVertices(metricsVerts));
                        GLES20.glUniform1i(ShaderProgram.useTexUniform, 0);
                        // A black untextured quad is drawn first as a backdrop, then the render
                        // target's base texture over the same area in white.
                        setColorAttrib(0xFF000000, 4);
                        setBlendMode(0);
                        GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, new float[]{
                                1.0f, 0.0f, 0.0f, 0.0F,
                                0.0f, 1.0f, 0.0f, 0.0F,
                                0.0f, 0.0f, 1.0f, 0.0F,
                                0.0f, 0.0f, 0.0f, 1.0F,
                        }, 0);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());

                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, metricsTex);
                        GLES20.glUniform1i(ShaderProgram.textureUniform, 0);
                        GLES20.glEnableVertexAttribArray(ShaderProgram.texCoordAttrib);

                        final float[] metricsUvs = new float[]{
                                0.0F, 0.0F,
                                1.0F, 0.0F,
                                1.0F, 1.0F,
                                0.0F, 1.0F
                        };

                        GLES20.glVertexAttribPointer(ShaderProgram.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, putTexCoords(metricsUvs));
                        GLES20.glUniform1i(ShaderProgram.useTexUniform, 1);
                        setColorAttrib(0xFFFFFFFF, 4);
                        setBlendMode(0);
                        GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, new float[]{
                                1.0f, 0.0f, 0.0f, 0.0F,
                                0.0f, 1.0f, 0.0f, 0.0F,
                                0.0f, 0.0f, 1.0f, 0.0F,
                                0.0f, 0.0f, 0.0f, 1.0F,
                        }, 0);
                        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, quadIndexBuffer());

                    }

                }
                break;
                /** バッファのバージョン指定. */
                case 0xFE00: {
                    // num carries the version and is stored even when unsupported, in which case
                    // the scissor reset done by 0x8000 no longer runs. Version 1 also starts with
                    // a scissor covering the whole screen size.
                    version = num;
                    if (num != 1) {
                        if (DebugLog.enabled) {
                            new StringBuilder("Unsupported version(=").append(num).append(")!");
                            DebugLog.trace();
                        }
                        break;
                    }
                    applyScissor(screen, 0, 0, screen.getScreenWidth(), screen.getScreenHeight());
                    break;
                }
                default:
                    // An unknown command reads no operands, so any operand words after it are
                    // parsed as commands in turn.
                    if (DebugLog.enabled) {
                        DebugLog.logTagged(CommandRenderer.class.getSimpleName() + "#analyze",
                                "(GL10,GLGraphics2D,IntBuffer), invalid command(=" + command + ") buffer position=" + (readPos - 1));
                    }
                    break;
            }
        }
        boolean debugEnabled = DebugLog.enabled;
    }

    /**
     * Makes a 64-row table with one row of num ints per sprite; 64 is the largest sprite count
     * these tables hold.
     */
    private final static int[][] allocIntRows(final int num) {
        final int[][] table = new int[64][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[num];
        }
        return table;
    }

    /**
     * Direct native-order float buffer of num floats, 4 bytes each, as GLES20 pointer calls need
     * for client-side arrays.
     */
    private static final FloatBuffer allocFloatBuffer(final int num) {
        final ByteBuffer m_vertexBuffer = ByteBuffer.allocateDirect(num * Float.SIZE / Byte.SIZE);
        m_vertexBuffer.order(ByteOrder.nativeOrder());
        return m_vertexBuffer.asFloatBuffer();
    }

    /**
     * Batch form of singleQuadTexCoords: eight words per quad for count quads, quad i filling
     * floats 8i to 8i+7; 64 quads fill the 512-float buffer exactly.
     */
    private FloatBuffer quadTexCoordsBatch(final TextureBlock texture, final int[] vb, final int count) {
        float[] uvBuf = new float[count * 8];
        int[] indices = quadIndicesTmp;

        for (int i = 0; i < count; i++) {
            for (int j = 0; j < 8; j++) {
                indices[j] = vb[readPos++];
            }
            final int base = i * 8;

            for (int j = 0; j < 4; j++) {
                final int s = j * 2 + 0;
                final int t = j * 2 + 1;
                uvBuf[base + s] = texture.toTextureU(indices[s]);
                uvBuf[base + t] = texture.toTextureV(indices[t]);
            }
        }

        FloatBuffer buf = (FloatBuffer) ((Buffer) this.texCoordBuffer).clear();
        buf.put(uvBuf);
        return (FloatBuffer) ((Buffer) buf).flip();
    }

    /**
     * Uploads ready-made UV floats to texCoordBuffer, replacing whatever an earlier helper put
     * there.
     */
    private FloatBuffer putTexCoords(final float[] data) {
        ((Buffer) texCoordBuffer).clear();
        texCoordBuffer.put(data);
        return (FloatBuffer) ((Buffer) texCoordBuffer).flip();
    }

    /**
     * Reads count xyz triples of int words, converts them to floats and uploads them; count at
     * most 256. For count 4 it consumes 12 words.
     */
    private FloatBuffer vertexBufferFromInts(final int[] vb, final int count) {
        float[] vertsBuf = new float[count * 3];

        for (int i = 0; i < count; i++) {
            int base = i * 3;
            vertsBuf[base + 0] = (float)vb[readPos++];
            vertsBuf[base + 1] = (float)vb[readPos++];
            vertsBuf[base + 2] = (float)vb[readPos++];
        }

        FloatBuffer buf = (FloatBuffer) ((Buffer) vertexBuffer).clear();
        buf.put(vertsBuf);
        return (FloatBuffer) ((Buffer) buf).flip();
    }


    /**
     * Rewinds the shared strip indices so each draw reads all four from the start.
     */
    private ShortBuffer quadIndexBuffer() {
        return (ShortBuffer) ((Buffer) quadIndices).rewind();
    }

    /**
     * Enables the colour attribute and points it at count copies of one ARGB colour.
     */
    private void setColorAttrib(int argb, final int count) {
        GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
        GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0,
                fillColorBuffer(argb, count));
    }

    /**
     * Bits 16-23 as a fraction of 255: 0x00FF0000 gives 1.0.
     */
    private static final float red(final int argb) {
        return (0xFF & (argb >> 16)) / 255.0f;
    }

    /**
     * Loads a fresh identity into the mvp uniform, so vertex positions reach the shader as given.
     */
    private static void loadIdentityMatrix() {
        float[] mat_identity = new float[] {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
        };

        GLES20.glUniformMatrix4fv(ShaderProgram.mvpUniform, 1, false, mat_identity, 0);
    }

    private static final float green(final int argb) {
        return (0xFF & (argb >> 8)) / 255.0f;
    }

    private static final float blue(final int argb) {
        return (0xFF & (argb >> 0)) / 255.0f;
    }

    private static final float alpha(final int argb) {
        // Bits 24-31; the arithmetic shift sign-extends, so the mask keeps only the eight alpha
        // bits: 0x80000000 gives 128/255.
        return (0xFF & (argb >> 24)) / 255.0f;
    }

    /**
     * Maps bits 4-7 of a command to glBlendFunc: 0x40 adds source times alpha, 0xA0 multiplies the
     * destination by the source colour, 0x60 multiplies it by one minus the source colour, and
     * 0x80 and every other value use standard alpha blending. Only the factors are set here;
     * blending itself is not enabled.
     */
    private static void setBlendMode(int flags) {
        switch (flags) {
            case 0x80:
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
            case 0xA0:
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_SRC_COLOR);
                break;
            case 0x60:
                GLES20.glBlendFunc(GLES20.GL_ZERO, GLES20.GL_ONE_MINUS_SRC_COLOR);
                break;
            case 0x40:
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
                break;
            default:
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                break;
        }
    }

    /**
     * Points the colour attribute at the constant white buffer, rewinding it first because the
     * constructor leaves it at its end and GL reads from the buffer's position.
     */
    private void useConstantColor(int vertex_count) {
        ((Buffer) constantBuffer).position(0);
        GLES20.glEnableVertexAttribArray(ShaderProgram.colorAttrib);
        GLES20.glVertexAttribPointer(ShaderProgram.colorAttrib, 4, GLES20.GL_FLOAT, false, 0, constantBuffer);
    }
}
