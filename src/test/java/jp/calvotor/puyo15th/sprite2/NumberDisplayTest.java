package jp.calvotor.puyo15th.sprite2;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;

import org.junit.Test;

/**
 * NumberDisplay draws a value right to left, one table frame per digit: frames 0-9 are the digits,
 * frame 10 the separator.
 */
public class NumberDisplayTest {

    /** "digit@x" for each frame drawn; each frame's colour is its digit, the separator is 10. */
    private final List<String> drawn = new ArrayList<String>();

    private final Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
            new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
                if (m.getName().equals("fillRectWithAlpha")) {
                    drawn.add(((Integer) args[0] & 0xFFFFFF) + "@" + args[1]);
                }
                return null;
            });

    /** Eleven one-rectangle frames, 16 wide (the digit width), coloured 0..10. */
    private static RegistryData digits() {
        int n = 11;
        int head = 4 + 5 * n;
        byte[] b = new byte[head + 17 * n];
        b[1] = (byte) n;
        b[3] = (byte) n;
        for (int e = 0; e < n; e++) {
            int off = head + 17 * e;
            b[4 + 5 * e + 2] = (byte) (off >> 8);
            b[4 + 5 * e + 3] = (byte) off;
            b[4 + 5 * e + 4] = 1;
            b[off] = b[off + 1] = b[off + 2] = b[off + 3] = (byte) 0xFF;
            b[off + 9] = 16;
            b[off + 11] = 16;
            b[off + 14] = (byte) e;
            b[off + 15] = (byte) 128;
            b[off + 16] = 100;
        }
        RegistryData data = new RegistryData(0, 1, 0);
        data.openRegistry().assign(0, b);
        return data;
    }

    private List<String> show(NumberDisplay d, int value) {
        d.setValue(value);
        Sprite layer = new Sprite(1);
        layer.add(d);
        drawn.clear();
        layer.draw(g);
        return new ArrayList<String>(drawn);
    }

    private static NumberDisplay display(int digitCount, boolean leadingZeros) {
        NumberDisplay d = new NumberDisplay();
        d.setSource(digits());
        // Flag 8: no alignment, the last digit sits at the origin (320 on screen).
        d.setup(0, -1, 0, digitCount, leadingZeros, 8);
        return d;
    }

    @Test
    public void drawsTheLowDigitsRightToLeft() {
        NumberDisplay d = display(3, false);
        assertEquals(List.of("5@320", "4@304", "3@288"), show(d, 12345));
        assertEquals(List.of("7@320"), show(d, 7));
        assertEquals(List.of("0@320"), show(d, 0));
    }

    @Test
    public void leadingZerosFillEveryDigit() {
        assertEquals(List.of("7@320", "0@304", "0@288"), show(display(3, true), 7));
    }

    @Test
    public void separatorGoesBetweenEveryTwoDigits() {
        NumberDisplay d = display(5, true);
        d.enableSeparator();
        // The separator is as wide as frame 10 (16): 1:23:45 read right to left.
        assertEquals(List.of("5@320", "4@304", "10@288", "3@272", "2@256", "10@240", "1@224"), show(d, 12345));
    }
}
