/*
 * Static conversions between coordinate values and row, column, lane, offset and index numbers.
 * Most subtract a fixed origin, scale by 31 or 28 and shift right by 17, and the two ToPixel
 * methods go the other way.
 */
package jp.calvotor.puyo15th.math2;

public final class BoardConverter {
    public static int toColumn(int x) {
        return ((x - 458752) * 31) >> 17;
    }

    /**
     * unused is ignored, and integer division truncates toward zero here, unlike the shifts.
     */
    public static int toIndex(int value, int unused, int centerCol) {
        return (((value - (centerCol * 16)) << 1) / 256) + 0;
    }

    public static int toOffset(int x, boolean subPlayer) {
        int base = subPlayer ? -1114112 : -1245184;
        return ((x + base) * 28) >> 17;
    }

    /**
     * The arithmetic shift rounds down for negative values, so toRow(327679) gives -31 >> 17 = -1.
     */
    public static int toRow(int y) {
        return ((y - 327680) * 31) >> 17;
    }

    public static int toLane(int y) {
        return ((y - 720896) * 28) >> 17;
    }

    /**
     * For example, toRowDoubled(327680) is (393216 * 31) >> 17 = 93.
     */
    public static int toRowDoubled(int y) {
        return ((((y - 327680) << 1) + 393216) * 31) >> 17;
    }

    public static int toLaneDoubled(int y) {
        return ((((y - 720896) << 1) + 786432) * 28) >> 17;
    }

    /**
     * Division truncates, so rowToPixel(1) is 327680 + 4228 = 331908, which toRow maps back to 0
     * because 4228 * 31 = 131068 is below 131072.
     */
    public static int rowToPixel(int row) {
        return (((row << 17) / 31) - -327680) + 0;
    }

    public static int laneToPixel(int lane) {
        return (((lane << 17) / 28) - -720896) + 0;
    }
}
