package jp.calvotor.puyo15th.common.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.registry.Graphics;

import org.junit.Test;

/**
 * The debug overlay's text: each character is drawn through Graphics as filled runs of a 3x5
 * dot glyph, three pixels a dot, one character every 12 pixels.
 */
public class FontUtilTest {

    private final List<String> rects = new ArrayList<String>();

    private final Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
            new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
                if (m.getName().equals("fillRect")) {
                    rects.add(args[1] + "," + args[2] + "," + args[3] + "," + args[4]);
                }
                return null;
            });

    @Test
    public void textIsDrawnAsDotRunsCentredInTheLineBox() {
        // The 5-dot glyph is 15 pixels tall in a 20-pixel line, so it starts 2 pixels down.
        FontUtil.drawString(g, "i T", 100, 50);
        assertEquals(java.util.Arrays.asList(
            // I: a bar on top and bottom, the stem in the middle column
            "100,52,9,3", "103,55,3,3", "103,58,3,3", "103,61,3,3", "100,64,9,3",
            // the space draws nothing; T: the bar, then the stem
            "124,52,9,3", "127,55,3,3", "127,58,3,3", "127,61,3,3", "127,64,3,3"), rects);
    }

    @Test
    public void charactersWithoutAGlyphShowAsABlock() {
        FontUtil.drawString(g, "\u3042", 0, 0);
        assertEquals(5, rects.size());
        for (int row = 0; row < 5; row++) {
            assertEquals("0," + (2 + row * 3) + ",9,3", rects.get(row));
        }
    }
}
