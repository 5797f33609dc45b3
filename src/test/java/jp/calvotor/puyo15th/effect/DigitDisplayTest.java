package jp.calvotor.puyo15th.effect;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.api.SurfaceInfo;
import jp.calvotor.puyo15th.draw.anim.RenderObject;
import jp.calvotor.puyo15th.registry.ByteRegistry;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;

import org.junit.Test;

/**
 * The three-digit counter of the battle window, drawn through its layer: each digit sprite shows
 * the frame of its digit, and values above 999 show 999.
 */
public class DigitDisplayTest {

    /** Colours of the rectangles drawn, in order. */
    private final List<Integer> drawn = new ArrayList<Integer>();

    private final Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
            new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
                if (m.getName().equals("fillRectWithAlpha")) {
                    drawn.add((Integer) args[0] & 0xFFFFFF);
                }
                return null;
            });

    /** One frame per colour, each a single filled rectangle, none of them looping. */
    private static byte[] table(int... colours) {
        int n = colours.length;
        int head = 4 + 5 * n;
        byte[] b = new byte[head + 17 * n];
        put16(b, 0, n);
        put16(b, 2, n);
        for (int e = 0; e < n; e++) {
            int off = head + 17 * e;
            put16(b, 4 + 5 * e + 2, off);
            b[4 + 5 * e + 4] = 1;
            put16(b, off, -1);
            put16(b, off + 2, -1);
            put16(b, off + 8, 16);
            put16(b, off + 10, 16);
            b[off + 13] = (byte) (colours[e] >> 8);
            b[off + 14] = (byte) colours[e];
            b[off + 16] = 100;
        }
        return b;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    /** Draws the counter showing value; digit d is drawn in colour 0x100 + d. */
    private List<Integer> show(int value) {
        RenderObject.setContext((SurfaceInfo) Proxy.newProxyInstance(SurfaceInfo.class.getClassLoader(),
                new Class<?>[] { SurfaceInfo.class }, (proxy, m, args) -> 0));
        RegistryData data = new RegistryData(0, 167, 0);
        ByteRegistry anims = data.openRegistry();
        anims.assign(159, table(0x10));
        anims.assign(161, table(0x11, 0x11, 0x11));
        anims.assign(162, table(0x12));
        anims.assign(166, table(0x100, 0x101, 0x102, 0x103, 0x104, 0x105, 0x106, 0x107, 0x108, 0x109));
        DigitDisplay display = new DigitDisplay();
        display.enterStart(data);
        display.setValue(value);
        display.resetState();
        Sprite layer = new Sprite(1);
        layer.add(display);
        drawn.clear();
        layer.draw(g);
        return new ArrayList<Integer>(drawn);
    }

    @Test
    public void showsOnesTensAndHundredsAndCapsAt999() {
        // The extra sprite first, then the ones, tens and hundreds digits.
        assertEquals(List.of(0x12, 0x107, 0x100, 0x104), show(407));
        assertEquals(List.of(0x12, 0x109, 0x109, 0x109), show(1234));
    }
}
