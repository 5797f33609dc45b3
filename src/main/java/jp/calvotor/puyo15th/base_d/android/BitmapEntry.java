/*
 * Pairs a Bitmap with an atlas layer index, which the constructor always sets to 1.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.graphics.Bitmap;

public final class BitmapEntry
{

    public BitmapEntry(Bitmap bitmap1)
    {
        bitmap = bitmap1;
        localTextureId = 1;
    }

    public Bitmap bitmap;
    public int localTextureId;
}
