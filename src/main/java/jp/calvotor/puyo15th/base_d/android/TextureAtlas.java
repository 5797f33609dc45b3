/*
 * Packs many small images into one or two large OpenGL textures, each split into a grid of
 * 32x32-pixel blocks. The constructor validates the base size and builds a TextureBlock for every
 * cell of every layer. createBaseTextures then allocates the GL textures and frees all blocks.
 * uploadBitmap and uploadData each find a free, aligned run of blocks in a layer and copy pixels
 * into that region with glTexSubImage2D. They then mark the run used through its top-left
 * TextureBlock and return that block, which turns pixel offsets into texture coordinates.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import jp.calvotor.puyo15th.common.util.ByteUtils;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;

public class TextureAtlas
{

    public TextureAtlas(int i, int j)
    {
        decodeOptions = new android.graphics.BitmapFactory.Options();
        debugOffset = 0;
        // debugOffset and layerCount are static, so each new atlas rewrites them for every
        // instance: one layer normally, two in a debug build.
        if(DebugUtil.debugBuild)
            debugOffset++;
        layerCount = debugOffset + 1;
        if(i < 32)
            throw new IllegalArgumentException("baseWidth(=" + i + ") should be more equal BLOCK_WIDTH(=32)!");
        if(j < 32)
            throw new IllegalArgumentException("baseHeight(=" + j + ") should be more equal BLOCK_HEIGHT(=32)!");
        // (i - 1) & i is zero only for a power of two: 128 gives 127 & 128 = 0, while 96 gives 95
        // & 96 = 64 and is rejected.
        if((i - 1 & i) != 0)
            throw new IllegalArgumentException("baseWidth(=" + i + ") should be just 2^n!");
        if((j - 1 & j) != 0)
            throw new IllegalArgumentException("baseHeight(=" + j + ") should be just 2^n!");
        baseWidth = i;
        baseHeight = j;
        // Example: a 256x512 base gives 8 columns and 16 rows, 128 blocks per layer, and u and v
        // steps of 0.125 and 0.0625.
        blockCols = baseWidth / 32;
        blockRows = baseHeight / 32;
        int k = blockCols * blockRows;
        uStep = 1.0F / (float)blockCols;
        vStep = 1.0F / (float)blockRows;
        blocks = new TextureBlock[layerCount][];
        for(int l = 0; l < layerCount; l++)
            blocks[l] = new TextureBlock[k];

        for(int i1 = 0; i1 < blockRows; i1++)
        {
            for(int j1 = 0; j1 < blockCols; j1++)
            {
                int k1 = blockIndex(j1, i1);
                for(int l1 = 0; l1 < layerCount; l1++)
                    blocks[l1][k1] = new TextureBlock(this, j1, i1, k1);

            }

        }

        decodeOptions.inPreferredConfig = pixelConfig;
        decodeOptions.inPurgeable = true;
        glTextures = new int[layerCount];
    }

    /**
     * Returns the top-left block of the first free run of j by k blocks in layer i, or null. The
     * search goes row by row, left to right. Candidate corners step by the run size rather than by
     * one, so runs are aligned to multiples of their size. With 8 columns and a 3-wide run, only
     * columns 0 and 3 are tried, and columns 6 and 7 are never used for it.
     */
    private TextureBlock findFreeBlock(int i, int j, int k)
    {
        int l = blockRows - k + 1;
        int i1 = blockCols - j + 1;
        for(int j1 = 0; j1 < l; j1 += k)
        {
            for(int k1 = 0; k1 < i1; k1 += j)
            {
                int l1 = k1 + j;
                int i2 = j1 + k;
                boolean flag = false;
                for(int j2 = j1; !flag && j2 < i2; j2++)
                {
                    for(int k2 = k1; !flag && k2 < l1; k2++)
                    {
                        int l2 = blockIndex(k2, j2);
                        if(blocks[i][l2].isUsing())
                            flag = true;
                    }

                }

                if(!flag)
                {
                    int i3 = blockIndex(k1, j1);
                    return blocks[i][i3];
                }
            }

        }

        return null;
    }

    private static void setTextureParams(int i)
    {
        // A name of 0 skips the bind, so the parameters then go to whatever texture is already
        // bound; they set nearest filtering and clamp-to-edge wrapping, as OffscreenFramebuffer
        // sets by name.
        if(i > 0)
            GLES20.glBindTexture(3553, i);
        GLES20.glTexParameterf(3553, 10241, 9728F);
        GLES20.glTexParameterf(3553, 10240, 9728F);
        GLES20.glTexParameterf(3553, 10242, 33071F);
        GLES20.glTexParameterf(3553, 10243, 33071F);
    }

    /**
     * Ceiling division by the 32-pixel block size: 32 gives 1, 33 gives 2, 0 gives 0.
     */
    private static int ceilBlocksW(int i)
    {
        int j = i / 32;
        if(j * 32 < i)
            j++;
        return j;
    }

    /**
     * Row-major index: column 2 of row 1 in an 8-column grid is 10.
     */
    private int blockIndex(int i, int j)
    {
        return j * blockCols + i;
    }

    private static int ceilBlocksH(int i)
    {
        int j = i / 32;
        if(j * 32 < i)
            j++;
        return j;
    }

    /**
     * Each block's release unmarks its recorded span and resets it to one block.
     */
    private void resetAllBlocks()
    {
        for(int i = 0; i < layerCount; i++)
        {
            for(int j = 0; j < blocks[i].length; j++)
                blocks[i][j].release();

        }

    }

    public final TextureBlock getBlock(int i, int j)
    {
        return blocks[i][j];
    }

    public final TextureBlock uploadBitmap(Bitmap bitmap)
    {
        // The layer comes from BitmapEntry, which always sets it to 1.
        BitmapEntry bitmapentry = new BitmapEntry(bitmap);
        int i = bitmapentry.bitmap.getWidth();
        int j = bitmapentry.bitmap.getHeight();
        if(baseWidth < i)
            throw new IllegalArgumentException("Source Bitmap width is over size :  limit(=BaseWidth=" + baseWidth + ") < bitmap width(=" + i + ")");
        if(baseHeight < j)
            throw new IllegalArgumentException("Source Bitmap height is over size :  limit(=BaseHeight=" + baseHeight + ") < bitmap height(=" + j + ")");
        int k = ceilBlocksW(i);
        int l = ceilBlocksH(j);
        TextureBlock textureblock = findFreeBlock(bitmapentry.localTextureId, k, l);
        if(textureblock == null)
            return null;
        int i1 = textureblock.getCol();
        int j1 = textureblock.getRow();
        // Binds the layer's texture so glTexSubImage2D writes into it.
        setTextureParams(glTextures[bitmapentry.localTextureId]);
        int k1 = i * j;
        int ai[] = new int[k1];
        Bitmap bitmap1 = bitmapentry.bitmap;
        // The region's pixel offsets are the block row and column times 32.
        int l1 = j1 * 32;
        int i2 = i1 * 32;
        bitmap1.getPixels(ai, 0, i, 0, 0, i, j);
        // swap the red and blue channels for GL_RGBA upload
        for(int j2 = 0; j2 < k1; j2++)
        {
            // Example: 0xFF112233 becomes 0xFF332211; alpha and green stay, while the low byte and
            // bits 16-23 trade places. The shift binds tighter than &, so j3 is the low byte moved
            // up 16 bits.
            int k2 = ai[j2];
            int i3 = 0xff00ff00 & k2;
            int j3 = 0xff0000 & k2 << 16;
            int k3 = (k2 >> 16) & 0xff;
            ai[j2] = j3 | i3 | k3;
        }

        IntBuffer intbuffer = IntBuffer.wrap(ai);
        ((Buffer)intbuffer).position(0);
        GLES20.glTexSubImage2D(3553, 0, i2, l1, i, j, 6408, 5121, intbuffer);
        System.gc();
        if(DebugLog.enabled)
        {
            String s = TextureAtlas.class.getSimpleName() + "#setTexture";
            DebugLog.logTagged(s, "*************************************************************************");
            DebugLog.logTagged(s, "(GLES20, Bitmap):[Texture Info] OpenGL Error code = " + GLES20.glGetError() + ", localTextureId=" + bitmapentry.localTextureId + ", block:(col,row)=(" + i1 + "," + j1 + "), offset:(s,t)=(" + i2 + "," + l1 + "), bitmap:(w,h)=(" + bitmapentry.bitmap.getWidth() + "," + bitmapentry.bitmap.getHeight() + ")");
            DebugLog.logTagged(s, "*************************************************************************");
        }
        // Marks the whole run used in this layer and records its size on the returned block.
        textureblock.occupy(bitmapentry.localTextureId, glTextures[bitmapentry.localTextureId], i, j, k, l);
        return textureblock;
    }

    public final TextureBlock uploadData(TextureData texturedata)
    {
        // The data starts with a 12-byte header whose ints at offsets 4 and 8, read with
        // ByteUtils.readIntBE, give width and height; RGBA pixel bytes follow.
        int i = ByteUtils.readIntBE(texturedata.data, 4);
        int j = ByteUtils.readIntBE(texturedata.data, 8);
        if(baseWidth < i)
            throw new IllegalArgumentException("Source Bitmap width is over size :  limit(=BaseWidth=" + baseWidth + ") < bitmap width(=" + i + ")");
        if(baseHeight < j)
            throw new IllegalArgumentException("Source Bitmap height is over size :  limit(=BaseHeight=" + baseHeight + ") < bitmap height(=" + j + ")");
        int k = ceilBlocksW(i);
        int l = ceilBlocksH(j);
        // The layer index is the TextureData's offset field.
        TextureBlock textureblock = findFreeBlock(texturedata.offset, k, l);
        if(textureblock == null)
            return null;
        int i1 = textureblock.getCol();
        int j1 = i1 * 32;
        int k1 = textureblock.getRow();
        int l1 = k1 * 32;
        setTextureParams(glTextures[texturedata.offset]);
        // Copies width*height*4 bytes starting at byte 12, e.g. 3200 bytes for a 40x20 image; data
        // shorter than that makes System.arraycopy throw IndexOutOfBoundsException.
        byte abyte0[] = new byte[i * j * 4];
        System.arraycopy(texturedata.data, 12, abyte0, 0, abyte0.length);
        ByteBuffer bytebuffer = ByteBuffer.wrap(abyte0);
        ((Buffer)bytebuffer).position(0);
        GLES20.glTexSubImage2D(3553, 0, j1, l1, i, j, 6408, 5121, bytebuffer);
        if(DebugLog.enabled)
        {
            String s = TextureAtlas.class.getSimpleName() + "#setTexture";
            DebugLog.logTagged(s, "*************************************************************************");
            DebugLog.logTagged(s, "(GLES20, Bitmap):[Texture Info] OpenGL Error code = " + GLES20.glGetError() + ", localTextureId=" + texturedata.offset + ", block:(col,row)=(" + i1 + "," + k1 + "), offset:(s,t)=(" + j1 + "," + l1 + "), bitmap:(w,h)=(" + i + "," + j + ")");
            DebugLog.logTagged(s, "*************************************************************************");
        }
        textureblock.occupy(texturedata.offset, glTextures[texturedata.offset], i, j, k, l);
        return textureblock;
    }

    public final void createBaseTextures()
    {
        if(DebugLog.enabled)
            DebugLog.logTagged(TextureAtlas.class.getSimpleName(), "(GLES20):glEnable  OpenGL Error code=" + GLES20.glGetError());
        int ai[] = new int[layerCount];
        // Needs a current GL context; until this runs, glTextures holds zeros.
        GLES20.glGenTextures(layerCount, ai, 0);
        for(int i = 0; i < layerCount; i++)
        {
            glTextures[i] = ai[i];
            setTextureParams(glTextures[i]);
            // Allocates the full base size with null data, so contents are undefined until regions
            // are uploaded.
            GLES20.glTexImage2D(3553, 0, 6408, baseWidth, baseHeight, 0, 6408, 5121, null);
            if(DebugLog.enabled)
                DebugLog.logTagged(TextureAtlas.class.getSimpleName() + "#createBaseTexture", "(GLES20): TextureName=" + glTextures[i] + ", OpenGL Error code=" + GLES20.glGetError());
            GLES20.glBindTexture(3553, 0);
        }

        // All blocks are freed because the new textures hold none of the earlier uploads.
        resetAllBlocks();
    }

    /**
     * Sets the using flag on the l by i1 run whose top-left block is (j, k) in layer i, clipping
     * the run at the grid edge: a 3-wide run at column 6 of 8 covers columns 6 and 7.
     */
    public final void markBlocks(int i, boolean flag, int j, int k, int l, int i1)
    {
        int j1 = j + l;
        if(blockCols < j1)
            j1 = blockCols;
        int k1 = k + i1;
        if(blockRows < k1)
            k1 = blockRows;
        for(int l1 = j; l1 < j1; l1++)
        {
            for(int i2 = k; i2 < k1; i2++)
            {
                int j2 = blockIndex(l1, i2);
                blocks[i][j2].setUsing(flag);
            }

        }

    }

    public final void deleteBaseTextures()
    {
        // Blocks stay marked and glTextures keeps the deleted names until createBaseTextures runs
        // again.
        GLES20.glDeleteTextures(layerCount, glTextures, 0);
        if(DebugLog.enabled)
            DebugLog.logTagged(TextureAtlas.class.getSimpleName() + "#deleteBaseTexture", "#deleteBaseTexture(GLES20): OpenGL Error code = " + GLES20.glGetError());
    }

    /**
     * Fraction of the texture width covered by one 32-pixel block.
     */
    public final float getUStep()
    {
        return uStep;
    }

    public final float getVStep()
    {
        return vStep;
    }

    public final int getBaseTexture()
    {
        return glTextures[0];
    }

    public static final Bitmap.Config pixelConfig;
    private BitmapFactory.Options decodeOptions;
    private final int baseWidth;
    private final int baseHeight;
    private final int blockCols;
    private final int blockRows;
    private final float uStep;
    private final float vStep;
    private int glTextures[];
    public static int debugOffset;
    public static int layerCount;
    private TextureBlock blocks[][];

    static 
    {
        pixelConfig = Bitmap.Config.ARGB_8888;
    }
}
