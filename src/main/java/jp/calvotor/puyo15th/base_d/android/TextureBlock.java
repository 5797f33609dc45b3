/*
 * One 32x32 cell of a TextureAtlas layer, with a fixed grid position and a using flag that the
 * atlas sets. When a region is placed, occupy records on the top-left block the layer, texture
 * name, pixel size and block span, and marks the whole span used. release unmarks that span and
 * resets it to one block.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class TextureBlock
{

    public TextureBlock(TextureAtlas textureatlas, int i, int j, int k)
    {
        atlas = textureatlas;
        col = i;
        row = j;
        id = k;
        localTextureId = 0;
        using = false;
        reset();
    }

    private void reset()
    {
        blockWidth = 1;
        blockHeight = 1;
    }

    /**
     * Maps a pixel offset inside the region to u. With a u step of 0.125 at column 2, pixel 16
     * gives 16*0.125/32 + 0.25 = 0.3125, which is pixel 80 of a 256-wide texture.
     */
    public final float toTextureU(int i)
    {
        float f = atlas.getUStep();
        return (float)i * f / 32F + f * (float)col;
    }

    public final int getGlTexture()
    {
        return glTexture;
    }

    public final void occupy(int i, int j, int k, int l, int i1, int j1)
    {
        localTextureId = i;
        glTexture = j;
        width = k;
        height = l;
        using = true;
        blockWidth = i1;
        blockHeight = j1;
        atlas.markBlocks(i, true, col, row, blockWidth, blockHeight);
    }

    public final void setUsing(boolean flag)
    {
        using = flag;
    }

    /**
     * Same mapping on the v axis, using the row.
     */
    public final float toTextureV(int i)
    {
        float f = atlas.getVStep();
        return (float)i * f / 32F + f * (float)row;
    }

    public final int getLocalTextureId()
    {
        return localTextureId;
    }

    public final int getCol()
    {
        return col;
    }

    public final int getRow()
    {
        return row;
    }

    public final int getId()
    {
        return id;
    }

    public final boolean isUsing()
    {
        return using;
    }

    public final void release()
    {
        // Clears the span recorded by the last occupy, then shrinks the span to one block.
        atlas.markBlocks(localTextureId, false, col, row, blockWidth, blockHeight);
        reset();
    }

    public final String toString()
    {
        return super.toString() + ": id=" + id + ", isUsing=" + using + ", (row,col)=(" + row + "," + col + "), (w,h)=(" + width + "," + height + "), blocks(" + blockHeight + "," + blockWidth + ")";
    }

    private final TextureAtlas atlas;
    private int glTexture;
    private int localTextureId;
    private final int id;
    private int width;
    private int height;
    private boolean using;
    private final int col;
    private final int row;
    private int blockWidth;
    private int blockHeight;
}
