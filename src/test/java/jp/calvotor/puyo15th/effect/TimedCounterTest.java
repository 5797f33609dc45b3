package jp.calvotor.puyo15th.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

import org.junit.Test;

/**
 * A counter plays to its target as a layer ticks it; mode 1 then holds it still and mode 2 also
 * takes it off the screen, the way the nuisance gauge and the fever digits use it.
 */
public class TimedCounterTest {

    /** Rectangles drawn, one per shown child. */
    private int drawn;

    private final Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
            new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
                if (m.getName().equals("fillRectWithAlpha")) {
                    drawn++;
                }
                return null;
            });

    /** An animation table with one filled-rectangle op per frame, none of them looping. */
    private static byte[] table(int frames) {
        int head = 4 + 5 * frames;
        byte[] b = new byte[head + 17 * frames];
        put16(b, 0, frames);
        put16(b, 2, frames);
        for (int e = 0; e < frames; e++) {
            int off = head + 17 * e;
            put16(b, 4 + 5 * e + 2, off);
            b[4 + 5 * e + 4] = 1;
            put16(b, off, -1);
            put16(b, off + 2, -1);
            put16(b, off + 8, 16);
            put16(b, off + 10, 16);
            b[off + 16] = 100;
        }
        return b;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    /** A five-frame counter holding one shape, on its own layer. */
    private TimedCounter counterOn(Sprite layer) {
        RegistryData data = new RegistryData(0, 2, 0);
        data.openRegistry().assign(0, table(5));
        data.openRegistry().assign(1, table(1));
        TimedCounter counter = new TimedCounter(1);
        counter.setSource(data);
        counter.loadFrame(0);
        EncodedSprite shape = new EncodedSprite();
        shape.setSource(data);
        shape.loadFrame(1);
        shape.fixPosition();
        counter.addItem(shape);
        layer.add(counter);
        return counter;
    }

    private int[] steps(Sprite layer, TimedCounter counter, int updates) {
        int[] seen = new int[updates];
        for (int i = 0; i < updates; i++) {
            layer.updateAll();
            seen[i] = counter.getIndex();
        }
        return seen;
    }

    @Test
    public void modeTwoStopsAtTheTargetAndLeavesTheScreen() {
        Sprite layer = new Sprite(2);
        TimedCounter counter = counterOn(layer);
        counter.start(2, 0, 2);

        assertArrayEquals(new int[] { 1, 2, 2, 2 }, steps(layer, counter, 4));
        layer.draw(g);
        assertEquals(0, drawn);

        // A new start shows it again.
        counter.start(2, 0, 4);
        layer.draw(g);
        assertEquals(1, drawn);
    }

    @Test
    public void modeOnePlaysBackwardsToTheTargetAndStaysShown() {
        Sprite layer = new Sprite(2);
        TimedCounter counter = counterOn(layer);
        counter.start(1, 3, 1);

        assertArrayEquals(new int[] { 2, 1, 1, 1 }, steps(layer, counter, 4));
        layer.draw(g);
        assertEquals(1, drawn);
    }
}
