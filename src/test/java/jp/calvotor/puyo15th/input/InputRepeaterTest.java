package jp.calvotor.puyo15th.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.input2.IdentityKeyState;

import org.junit.Test;

/**
 * Menu cursors as the scenes build them: an InputRepeater reading a pad device over the key
 * state, which is refreshed from the screen once a frame. The screen reports key bits held, newly
 * pressed and repeating (getWidth, getHeight, getDepth) and the same three for touch (getFlags,
 * getLayer, getMode).
 */
public class InputRepeaterTest {

    /** The six states the screen reports this frame, in that order. */
    private final int[] states = new int[6];

    private final GameScreen screen = (GameScreen) Proxy.newProxyInstance(GameScreen.class.getClassLoader(),
            new Class<?>[] { GameScreen.class }, (proxy, m, args) -> {
                switch (m.getName()) {
                case "getWidth": return states[0];
                case "getHeight": return states[1];
                case "getDepth": return states[2];
                case "getFlags": return states[3];
                case "getLayer": return states[4];
                case "getMode": return states[5];
                default: return null;
                }
            });

    private final IdentityKeyState keys = new IdentityKeyState(screen);

    /** One frame: the key state is read, then the cursor is polled. */
    private int frame(InputNode cursor, int held, int pressed, int repeat) {
        states[0] = held;
        states[1] = pressed;
        states[2] = repeat;
        keys.refresh();
        return cursor.poll(false);
    }

    @Test
    public void aHeldDirectionMovesOnceAndThenAfterTheRepeatDelay() {
        InputRepeater cursor = new InputRepeater(5, 0, 0, 3, new ButtonPadInput(keys));
        int[] positions = new int[12];
        for (int i = 0; i < positions.length; i++) {
            // 0x40 is right on the key pad, repeating every frame while held.
            frame(cursor, 0x40, i == 0 ? 0x40 : 0, 0x40);
            positions[i] = cursor.getPosition();
        }
        // With a delay of 3 the cursor moves every fifth poll, and stops at the last position.
        assertEquals("[1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3]", java.util.Arrays.toString(positions));
        for (int i = 0; i < 20; i++) {
            frame(cursor, 0x40, 0, 0x40);
        }
        assertEquals(4, cursor.getPosition());
        // Left (0x10) goes back one.
        frame(cursor, 0, 0, 0);
        frame(cursor, 0x10, 0x10, 0x10);
        assertEquals(3, cursor.getPosition());
    }

    @Test
    public void wrappingFollowsTheWrapMode() {
        InputRepeater wrapping = new InputRepeater(3, 2, 1, 0, new ButtonPadInput(keys));
        frame(wrapping, 0x40, 0x40, 0x40);
        assertEquals(0, wrapping.getPosition());
        frame(wrapping, 0x10, 0x10, 0x10);
        assertEquals(2, wrapping.getPosition());

        InputRepeater clamped = new InputRepeater(3, 2, 0, 0, new ButtonPadInput(keys));
        frame(clamped, 0x40, 0x40, 0x40);
        assertEquals(2, clamped.getPosition());
        assertFalse(clamped.hasChanged());
    }

    @Test
    public void confirmIsANewPressAndOnlyPadsWithAButtonReadIt() {
        InputRepeater withButton = new InputRepeater(3, 1, 0, 0, new ButtonPadInput(keys));
        // Held without a new press does not confirm.
        assertEquals(0, frame(withButton, 0x20, 0, 0));
        assertEquals(2, frame(withButton, 0x20, 0x20, 0));
        // The confirmed state is held and then reported as done, with the position unchanged.
        int done = frame(withButton, 0, 0, 0);
        assertTrue((done & 0x10000) != 0 && (done & 0xFFFF) != 0);
        assertEquals(done, frame(withButton, 0x40, 0x40, 0x40));
        assertEquals(1, withButton.getPosition());
        // release returns to the idle state, and the cursor reads directions again.
        withButton.release();
        frame(withButton, 0x40, 0x40, 0x40);
        assertEquals(2, withButton.getPosition());

        // A new touch on a region whose value carries the confirm bit confirms as well.
        InputRepeater touched = new InputRepeater(3, 1, 0, 0, new ButtonPadInput(keys));
        states[4] = 0x20;
        assertEquals(2, frame(touched, 0, 0, 0));
        states[4] = 0;

        InputRepeater noButton = new InputRepeater(3, 1, 0, 0, new NoButtonPadInput(keys));
        assertEquals(0, frame(noButton, 0x20, 0x20, 0));
        // NoButtonPadInput has no directions either.
        frame(noButton, 0x40, 0x40, 0x40);
        assertEquals(1, noButton.getPosition());
    }
}
