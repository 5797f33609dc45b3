package jp.calvotor.puyo15th.math;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sine table as the stage loads it from its asset: 320 big-endian shorts, one per 16 angle
 * units, values in 1/4096.
 */
public class SinTableTest {

    @BeforeClass
    public static void load() {
        byte[] data = new byte[320 * 2];
        for (int i = 0; i < 320; i++) {
            int v = (int) Math.round(4096 * Math.sin(2 * Math.PI * i * 16 / 4096.0));
            data[i * 2] = (byte) (v >> 8);
            data[i * 2 + 1] = (byte) v;
        }
        SinTable.loadTable(data);
    }

    @Test
    public void sineAndCosineReadTheLoadedTableAndWrapAFullTurn() {
        assertEquals(0, SinTable.sin(0));
        assertEquals(4096, SinTable.sin(1024));
        assertEquals(-4096, SinTable.sin(3072));
        assertEquals(4096, SinTable.cos(0));
        assertEquals(-4096, SinTable.cos(2048));
        // 4096 units make a full turn, negative angles included.
        assertEquals(SinTable.sin(1024), SinTable.sin(1024 + 4096));
        assertEquals(-4096, SinTable.sin(-1024));
        // One entry covers 16 units.
        assertEquals(SinTable.sin(512), SinTable.sin(527));
        assertEquals(256, SinTable.sinScaled(1024));
    }

    @Test
    public void rotationTurnsAPointByTheAngle() {
        // A quarter turn takes (4096, 0) to (0, 4096).
        assertEquals(0, SinTable.rotateX(4096, 0, 1024));
        assertEquals(4096, SinTable.rotateY(4096, 0, 1024));
        // Half a turn negates both coordinates.
        assertEquals(-100, SinTable.rotateXOffset(100, 50, 2048));
        assertEquals(-50, SinTable.rotateYOffset(100, 50, 2048));
    }

    @Test
    public void degreesAndDirectionsBecomeAngles() {
        assertEquals(1024, SinTable.degreesToAngle(90));
        assertEquals(3072, SinTable.degreesToAngle(-90));
        assertEquals(0, SinTable.degreesToAngle(360));
        assertEquals(0, SinTable.angleBetween(5, 5, 5, 5));
        // Y grows downwards: a target to the left is half a turn, one above and to the left lies
        // at 2560, and the angle keeps growing towards straight above, 3072.
        assertEquals(2048, SinTable.angleBetween(0, 0, -10, 0));
        assertEquals(0, SinTable.angleBetween(0, 0, 10, 0));
        assertEquals(2560, SinTable.angleBetween(0, 0, -10, -10), 16);
        assertEquals(3072, SinTable.angleBetween(0, 0, -1, -100), 16);
        assertEquals(3072, SinTable.angleBetween(0, 0, 0, -100));
        assertEquals(3072, SinTable.angleBetween(0, 0, 1, -100), 16);
        assertEquals(1024, SinTable.angleBetween(0, 0, 0, 100));
    }
}
