package jp.calvotor.puyo15th.input2;

import static org.junit.Assert.assertEquals;

import jp.calvotor.puyo15th.math.Rect;

import org.junit.Test;

/**
 * Value regions of the hit map: the activity asks it for the value under each touch point and
 * feeds the result to the touch key state. Rects give x, y, width and height.
 */
public class HitMapTest {

    private final HitMap map = new HitMap(null);

    @Test
    public void overlappingRegionsOrTheirValuesAndEdgesAreHalfOpen() {
        map.addRegion(new Rect(10, 20, 30, 40), 1);
        map.addRegion(new Rect(30, 50, 20, 20), 4);
        assertEquals(1, map.queryValue(10, 20));
        assertEquals(1, map.queryValue(29, 59));
        assertEquals(5, map.queryValue(35, 55));
        // x 40 and y 60 lie just outside the first region.
        assertEquals(4, map.queryValue(40, 55));
        assertEquals(4, map.queryValue(35, 60));
        assertEquals(0, map.queryValue(9, 30));
        assertEquals(0, map.queryValue(50, 70));
    }

    @Test
    public void anIdWithoutATouchAreaIsNeverPressed() {
        // The match tests the pause area (id 2) every frame, also while no layout holds it.
        map.addEntry(2, 0, 0, 40, 40, null);
        map.clearEntries();
        assertEquals(false, map.activate(2));
        assertEquals(false, map.activate(7));
    }

    @Test
    public void clearingRegionsLeavesNoValue() {
        map.addRegion(new Rect(0, 0, 640, 480), 0x800);
        assertEquals(0x800, map.queryValue(320, 240));
        map.clearRegions();
        assertEquals(0, map.queryValue(320, 240));
    }
}
