/*
 * Holds a private static array of five packed int values; the constructor does nothing.
 */
package jp.calvotor.puyo15th.base_d.android;

public final class ColorTable
{

    public ColorTable()
    {
    }

    private static final int colorTable[] = {
        -16776961, -16711681, -16711936, -256, 0xffff0000
    };
}
