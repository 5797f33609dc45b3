/*
 * Plays EncodedSprite animations from hand-built tables through a Sprite layer. Each test packs
 * tables into a RegistryData with bank and loads a sprite with sprite. It then calls the layer's
 * updateAll repeatedly and records getIndex after each call. Drawing goes to a Graphics proxy that
 * logs each filled rectangle's colour in drawn. Each frame of a table has its own colour, so the
 * log shows which frame each object drew and in what order.
 */
package jp.calvotor.puyo15th.draw.anim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.calvotor.puyo15th.f.loader.ResourceLoader;
import jp.calvotor.puyo15th.layer.LayerGroup;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.registry.RegistryData;
import jp.calvotor.puyo15th.sprite.Sprite;
import jp.calvotor.puyo15th.sprite2.EncodedSprite;

import org.junit.Test;

/**
 * Animations as the layers run them: Sprite.updateAll ticks each object, Sprite.draw renders the
 * current frame of each, in priority order.
 */
public class AnimationPlayerTest {

    /** The colours of the filled rectangles drawn, in order. */
    private final List<Integer> drawn = new ArrayList<Integer>();

    /**
     * Every Graphics call reaches this handler and returns null; only fillRectWithAlpha leaves a
     * trace, so drawn lists the rectangles rendered in call order, with the alpha byte masked off.
     */
    private final Graphics g = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
            new Class<?>[] { Graphics.class }, (proxy, m, args) -> {
                if (m.getName().equals("fillRectWithAlpha")) {
                    drawn.add((Integer) args[0] & 0xFFFFFF);
                }
                return null;
            });

    /**
     * An animation table as the asset loader stores it: block count, frame count, then one entry
     * per frame holding a single filled-rectangle op in that frame's colour.
     */
    static byte[] table(int blockCount, int... colours) {
        // Layout, all big-endian: 4 header bytes, a 5-byte index entry per frame, then a 17-byte
        // body per frame. For four colours head is 4 + 20 = 24, frame 2's body starts at 24 + 34 =
        // 58 and the array is 24 + 68 = 92 bytes long.
        int n = colours.length;
        int head = 4 + 5 * n;
        byte[] b = new byte[head + 17 * n];
        // The tests expect play to repeat from frame blockCount - 1 to the last frame. With 2 of 4
        // frames it loops over frames 1 to 3, and with 1 it loops over them all. A count equal to
        // the frame count leaves only the last frame, so play stops there.
        put16(b, 0, blockCount);
        put16(b, 2, n);
        for (int e = 0; e < n; e++) {
            int off = head + 17 * e;
            // The body offset is stored as two 16-bit halves, high then low, which together read
            // as one 32-bit big-endian value, the way ResourceLoaderTest decodes it.
            put16(b, 4 + 5 * e, off >> 16);
            put16(b, 4 + 5 * e + 2, off);
            b[4 + 5 * e + 4] = 1;
            put16(b, off, -1); // no image: a drawn shape
            put16(b, off + 2, -1); // filled rectangle
            put16(b, off + 8, 16);
            put16(b, off + 10, 16);
            b[off + 12] = (byte) (colours[e] >> 16);
            b[off + 13] = (byte) (colours[e] >> 8);
            b[off + 14] = (byte) colours[e];
            b[off + 15] = (byte) 128;
            b[off + 16] = 100;
        }
        return b;
    }

    private static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    private static EncodedSprite sprite(RegistryData data, int anim) {
        EncodedSprite s = new EncodedSprite();
        s.setSource(data);
        s.loadFrame(anim);
        s.fixPosition();
        return s;
    }

    private static RegistryData bank(byte[]... anims) {
        RegistryData data = new RegistryData(0, anims.length, 0);
        for (int i = 0; i < anims.length; i++) {
            data.openRegistry().assign(i, anims[i]);
        }
        return data;
    }

    /**
     * The index is read after each update, so the first entry is already one update past the frame
     * loadFrame selected.
     */
    private static int[] steps(Sprite layer, AnimationPlayer p, int updates) {
        int[] seen = new int[updates];
        for (int i = 0; i < updates; i++) {
            layer.updateAll();
            seen[i] = p.getIndex();
        }
        return seen;
    }

    @Test
    public void loopingAnimationRepeatsFromItsLastBlock() {
        // Two blocks in four frames: frame 0 is an intro, frames 1..3 repeat.
        EncodedSprite s = sprite(bank(table(2, 0xA, 0xB, 0xC, 0xD)), 0);
        Sprite layer = new Sprite(4);
        layer.add(s);
        // From frame 0 the updates reach 1, 2, 3, then wrap to frame 1, not 0, since with two
        // blocks frame 0 plays only once.
        assertArrayEquals(new int[] { 1, 2, 3, 1, 2, 3, 1 }, steps(layer, s, 7));
        assertFalse(s.isMoved());
        assertEquals(2, s.getStep());

        layer.draw(g);
        // After seven updates the index is 1, whose colour is 0xB.
        assertEquals(0xB, (int) drawn.get(0));
    }

    @Test
    public void animationWithoutLoopStopsOnItsLastFrame() {
        EncodedSprite s = sprite(bank(table(3, 0xA, 0xB, 0xC)), 0);
        Sprite layer = new Sprite(4);
        layer.add(s);
        assertArrayEquals(new int[] { 1, 2 }, steps(layer, s, 2));
        assertFalse(s.isMoved());
        // Held on the last frame, the index stays 2, and isMoved turns true only after these
        // further updates, not on reaching the frame.
        assertArrayEquals(new int[] { 2, 2 }, steps(layer, s, 2));
        assertTrue(s.isMoved());

        // Played backwards it ends on frame 0.
        s.loadReversed(0);
        assertEquals(2, s.getIndex());
        assertArrayEquals(new int[] { 1, 0, 0 }, steps(layer, s, 3));
        assertTrue(s.isMoved());
    }

    @Test
    public void speedSetsFramesPerUpdate() {
        EncodedSprite s = sprite(bank(table(1, 1, 2, 3, 4, 5, 6, 7, 8)), 0);
        Sprite layer = new Sprite(4);
        layer.add(s);
        // Speed -2 holds each frame for three updates.
        s.setSpeed(-2);
        // Frame 0 was already showing at load, so it is seen for two updates, then frame 1 for
        // three, then frame 2 starts.
        assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 2 }, steps(layer, s, 6));
        // Speed 1 moves two frames per update.
        s.setSpeed(1);
        // The switch comes one update into frame 2's hold; from there each update adds two, giving
        // 4 then 6.
        assertArrayEquals(new int[] { 4, 6 }, steps(layer, s, 2));
    }

    @Test
    public void slowBackwardLoopHoldsTheFrameItWrapsTo() {
        EncodedSprite s = sprite(bank(table(1, 1, 2, 3)), 0);
        Sprite layer = new Sprite(4);
        layer.add(s);
        s.loadReversed(0);
        // Speed -2 holds each frame for three updates, also the last frame it wraps back to.
        s.setSpeed(-2);
        // With one block the whole table loops. Backwards from 2 it wraps from 0 to 2 and holds 2
        // for all three updates, unlike at the start, where 2 was already shown.
        assertArrayEquals(new int[] { 2, 2, 1, 1, 1, 0, 0, 0, 2, 2, 2, 1 }, steps(layer, s, 12));
    }

    @Test
    public void visibleGatesTheStepAndEnabledGatesTheDraw() {
        EncodedSprite s = sprite(bank(table(1, 0xA, 0xB, 0xC)), 0);
        Sprite layer = new Sprite(4);
        layer.add(s);

        s.setVisible(false);
        // An invisible sprite is not stepped but is still drawn, adding the one rectangle.
        assertArrayEquals(new int[] { 0, 0 }, steps(layer, s, 2));
        layer.draw(g);
        assertEquals(1, drawn.size());

        s.setVisible(true);
        s.setEnabled(false);
        // A sprite that is not enabled still steps but draws nothing, so the count stays 1.
        assertArrayEquals(new int[] { 1 }, steps(layer, s, 1));
        layer.draw(g);
        assertEquals(1, drawn.size());

        // The layer's own gates: setVisible stops its updates, setActive its drawing.
        layer.setVisible(false);
        assertArrayEquals(new int[] { 1 }, steps(layer, s, 1));
        s.setEnabled(true);
        layer.setActive(false);
        layer.draw(g);
        assertEquals(1, drawn.size());
    }

    @Test
    public void layersDrawInOrderAndObjectsByPriority() {
        RegistryData data = bank(table(1, 0xA), table(1, 0xB), table(1, 0xC));
        // Two layers of 4 each; the three overrides are left empty, and this test calls only mLp,
        // draw and init.
        LayerGroup group = new LayerGroup(2, new int[] { 4, 4 }) {
            public void setSlotFlag(int slotId, boolean enabled) {
            }

            public void applyEffect(ResourceLoader bundle, int effect) {
            }

            public void applyEffectAt(ResourceLoader bundle, int effect, int lp) {
            }
        };
        EncodedSprite top = sprite(data, 0);
        EncodedSprite high = sprite(data, 1);
        high.setPriority2(2);
        EncodedSprite low = sprite(data, 2);
        low.setPriority2(1);
        group.mLp[1].add(top);
        group.mLp[0].add(high);
        group.mLp[0].add(low);

        group.draw(g);
        // Layer 0 draws before layer 1, and within a layer priority 1 draws before priority 2,
        // giving low, high, then top.
        assertEquals(List.of(0xC, 0xB, 0xA), drawn);

        // init empties every layer.
        group.init();
        drawn.clear();
        group.draw(g);
        assertTrue(drawn.isEmpty());
    }
}
