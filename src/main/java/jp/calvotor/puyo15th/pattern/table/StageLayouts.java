/*
 * Fixed table of layouts, looked up by index, where each layout is a list of four-integer entries.
 */
package jp.calvotor.puyo15th.pattern.table;

public final class StageLayouts {

    private static final int[][][] LAYOUTS = {
        { { -80, 0, 800, 480 } },
        { { -80, 0, 400, 480 }, { 320, 0, 400, 480 } },
        { { 0, 432, 96, 48 } },
    };

    /**
     * The id must be 0, 1 or 2, and any other value throws ArrayIndexOutOfBoundsException. The
     * returned arrays are the table's own arrays, so a caller that changes them changes every
     * later lookup.
     */
    public static final int[][] getLayout(int id) {
        return LAYOUTS[id];
    }

}
