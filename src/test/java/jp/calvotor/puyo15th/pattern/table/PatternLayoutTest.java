/*
 * Reads each touch-area group from PatternLoader and decodes every area from its animation block
 * in the asset files. Each area is checked for a minimum size, for lying inside a 640 by 480
 * screen and for not overlapping any earlier area of the same group. SHEETS maps a store slot to
 * its asset file and to the number of blocks to skip.
 */
package jp.calvotor.puyo15th.pattern.table;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Map;

import jp.calvotor.puyo15th.sprite2.EncodedSprite;

import org.junit.Test;

/**
 * The touch areas each screen reads (a PatternLoader group) from the shipped placeholder data.
 */
public class PatternLayoutTest {
    /** Asset store slot -> {file, part tables before its animation tables}. */
    private static final Map<Integer, int[]> SHEETS = Map.ofEntries(Map.entry(0, new int[] {4, 3}),
            Map.entry(3, new int[] {3000, 2}), Map.entry(7, new int[] {1002, 2}), Map.entry(9, new int[] {400, 19}),
            Map.entry(14, new int[] {3030, 5}), Map.entry(15, new int[] {3040, 1}), Map.entry(16, new int[] {3050, 4}),
            Map.entry(17, new int[] {3060, 16}), Map.entry(21, new int[] {2010, 1}), Map.entry(24, new int[] {3080, 24}),
            Map.entry(25, new int[] {3090, 2}), Map.entry(26, new int[] {3060, 16}), Map.entry(27, new int[] {3091, 1}));

    /**
     * Reads int-length-prefixed blocks, discarding those before block number part tables plus id,
     * and returns that block. For slot 7 and id 0 it opens f1002 and returns the third block. The
     * slot must be a SHEETS key, and a file that ends early throws EOFException.
     */
    private static byte[] animation(int slot, int id) throws Exception {
        int[] sheet = SHEETS.get(slot);
        try (DataInputStream in = new DataInputStream(new FileInputStream("src/main/assets/f" + sheet[0]))) {
            byte[] block = null;
            for (int i = 0; i <= sheet[1] + id; i++) {
                block = new byte[in.readInt()];
                in.readFully(block);
            }
            return block;
        }
    }

    @Test
    public void theTouchAreasOfEveryScreenAreApartAndTappable() throws Exception {
        // patternGroups is private, so reflection reads it. In each entry, x is the slot, y is the
        // animation id, and width is passed on to applyOffsetRect.
        Field field = PatternLoader.class.getDeclaredField("patternGroups");
        field.setAccessible(true);
        Rect[][] groups = (Rect[][]) field.get(null);
        for (int g = 0; g < groups.length; g++) {
            jp.calvotor.puyo15th.math.Rect[] areas = new jp.calvotor.puyo15th.math.Rect[groups[g].length];
            for (int i = 0; i < areas.length; i++) {
                areas[i] = new jp.calvotor.puyo15th.math.Rect();
                EncodedSprite.applyOffsetRect(areas[i], animation(groups[g][i].x, groups[g][i].y), groups[g][i].width);
                // left, top, then width and height
                jp.calvotor.puyo15th.math.Rect a = areas[i];
                assertTrue("group " + g + " area " + i + " is small", a.right >= 48 && a.bottom >= 28);
                assertTrue("group " + g + " area " + i + " is off screen",
                        a.left >= 0 && a.top >= 0 && a.left + a.right <= 640 && a.top + a.bottom <= 480);
                // Edges are half-open, so an area that ends at x 48 may sit beside one that starts
                // at 48, but any shared interior fails.
                for (int j = 0; j < i; j++) {
                    jp.calvotor.puyo15th.math.Rect b = areas[j];
                    assertTrue("group " + g + ": areas " + j + " and " + i + " overlap", a.left >= b.left + b.right
                            || b.left >= a.left + a.right || a.top >= b.top + b.bottom || b.top >= a.top + a.bottom);
                }
            }
        }
    }
}
