/*
 * Sixteen flag values in one array that StageTable6.flags shares, so element writes show up in
 * both.
 */
package jp.calvotor.puyo15th.stage;

public final class StageTable13 {

    public static final int[] flags = new int[] {
        0x0020, 0x0030, 0x0020, 0x0041, 0x0020, 0x0040, 0x0020, 0x0041,
        0x0020, 0x0031, 0x0020, 0x0041, 0x0020, 0x0040, 0x0020, 0x0041,
    };

}
