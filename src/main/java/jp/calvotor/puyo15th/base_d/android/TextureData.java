/*
 * Holds a raw texture byte array and the atlas layer index that uploadData reads from offset.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class TextureData
{

    public TextureData(byte abyte0[], int i)
    {
        data = abyte0;
        offset = i;
    }

    public byte data[];
    public int offset;
}
