/*
 * Collects raw texture data and hands it to the render thread for upload. Callers add entries and
 * then call markPending. GameRenderer later calls loadTextures, which uploads each entry into the
 * atlas and keeps the resulting blocks by queue index for getTextures.
 */
package jp.calvotor.puyo15th.base_d.android;

import jp.calvotor.puyo15th.debug.DebugLog;

public class TextureQueue
{

    public TextureQueue()
    {
        bitmaps = new BitmapEntry[256];
        dataQueue = new TextureData[256];
        textures = new TextureBlock[256];
    }

    /**
     * Not synchronized itself; reset calls it under the lock.
     */
    public final void clear()
    {
        for(int i = 0; i < 256; i++)
        {
            bitmaps[i] = null;
            dataQueue[i] = null;
            textures[i] = null;
        }

        count = 0;
        pending = false;
    }

    public final synchronized void loadTextures(TextureAtlas textureatlas)
    {
        for(int i = 0; i < count; i++)
        {
            // A null result marks an entry that found no free space in its layer.
            textures[i] = textureatlas.uploadData(dataQueue[i]);
            dataQueue[i] = null;
            if(DebugLog.enabled)
                DebugLog.logTagged(TextureQueue.class.getSimpleName() + "#load", textures[i] != null ? "    : texture[" + i + "], " + textures[i].toString() : "    : texture[" + i + "] is null!");
        }

        count = 0;
        pending = false;
    }

    public final synchronized boolean add(byte abyte0[], int i)
    {
        // Accepts at most 255 entries, so slot 255 stays unused; returns false when full.
        if(255 <= count)
        {
            return false;
        } else
        {
            dataQueue[count++] = new TextureData(abyte0, i);
            return true;
        }
    }

    public final synchronized void markPending()
    {
        pending = true;
    }

    public final synchronized boolean isPending()
    {
        return pending;
    }

    public final synchronized void reset()
    {
        clear();
    }

    public final synchronized TextureBlock[] getTextures()
    {
        // Returns the internal array itself; entries from earlier loads stay until clear.
        return textures;
    }

    private BitmapEntry bitmaps[];
    private TextureData dataQueue[];
    private TextureBlock textures[];
    private int count;
    private boolean pending;
}
