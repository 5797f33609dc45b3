package jp.calvotor.puyo15th.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/**
 * Drawing calls as the scenes make them on GameContext.timerTask: a CommandRenderer made by the
 * factory records each call as command words in its CommandBuffer, which the GL side replays.
 */
public class CommandRendererTest {

    private final Graphics g = CommandRendererFactory.create(null).createRenderer();

    /** The words recorded since the fixed header at index 0. */
    private int[] recorded() throws Exception {
        Field bf = CommandRenderer.class.getDeclaredField("buffer");
        bf.setAccessible(true);
        Object buffer = bf.get(g);
        Field cf = buffer.getClass().getDeclaredField("commands");
        Field pf = buffer.getClass().getDeclaredField("commandPos");
        cf.setAccessible(true);
        pf.setAccessible(true);
        int[] commands = (int[]) cf.get(buffer);
        int pos = pf.getInt(buffer);
        assertEquals(-33488896, commands[0]);
        return Arrays.copyOfRange(commands, 1, pos);
    }

    private static final int QUAD = 0x4000000 | 0x400 | 0x10000;

    @Test
    public void aFilledRectangleIsRecordedAsItsFourCorners() throws Exception {
        g.fillRect(0xFF112233, 10, 20, 30, 40);
        assertArrayEquals(new int[] { 100729856, 10, 20, 0, 40, 20, 0, 40, 60, 0, 10, 60, 0, 0xFF112233 },
            recorded());
    }

    @Test
    public void blendModesPassOrFoldHalfAlphaIntoTheColour() throws Exception {
        g.fillRectWithBlend(0xFF112233, 0, 0, 2, 2, 64);
        g.fillRectWithBlend(0xFF112233, 0, 0, 2, 2, 32);
        // A mode the command words do not know draws opaque.
        g.fillRectWithBlend(0xFF112233, 0, 0, 2, 2, 50);
        int[] w = recorded();
        assertEquals(3 * 14, w.length);
        assertEquals(QUAD | 64, w[0]);
        assertEquals(0xFF112233, w[13]);
        assertEquals(QUAD | 32, w[14]);
        assertEquals(0x7F112233, w[27]);
        assertEquals(QUAD, w[28]);
        assertEquals(0xFF112233, w[41]);
    }

    @Test
    public void alphaIsGivenInPercent() throws Exception {
        g.fillRectWithAlpha(0xFF445566, 0, 0, 4, 4, 0, 50);
        g.fillRectWithAlpha(0xFF445566, 0, 0, 4, 4, 0, 100);
        g.clearScreen(0xFF000000);
        int[] w = recorded();
        assertEquals(0x7F445566, w[13]);
        assertEquals(0xFF445566, w[27]);
        // The screen fill covers the 640x480 screen.
        assertArrayEquals(new int[] { QUAD, 0, 0, 0, 640, 0, 0, 640, 480, 0, 0, 480, 0, 0xFF000000 },
            Arrays.copyOfRange(w, 28, 42));
    }

    @Test
    public void clipAndStateCommandsAndReset() throws Exception {
        g.setClip(10, 20, 100, 50);
        g.setDepthTest(true);
        g.disableBlend();
        // The clip is stored as its edges.
        assertArrayEquals(new int[] { -2080374784, 10, 20, 110, 70, -520093696, 1, -2080309248 }, recorded());
        g.reset();
        assertEquals(0, recorded().length);
        g.drawLines(1, 2, 3, 4, 5, 6, 7, 8);
        assertArrayEquals(new int[] { -436207616, 1, 2, 0, 3, 4, 0, 5, 6, 0, 7, 8, 0 }, recorded());
    }
}
