package jp.calvotor.puyo15th.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.gamestate.GameState;
import jp.calvotor.puyo15th.input2.HitMap;
import jp.calvotor.puyo15th.input2.IdentityKeyState;

import org.junit.After;
import org.junit.Test;

/**
 * The debug overlay (off in this build; a test switches it on): its items are touch regions whose
 * bits reach the touch key state, and each tap toggles an item. The "Rensa Seed" item opens a list
 * of the chain seeds the current rule offers.
 */
public class DebugUtilTest {

    /** Touch bits newly pressed this frame, as the screen reports them. */
    private int tapped;

    private final GameScreen screen = (GameScreen) Proxy.newProxyInstance(GameScreen.class.getClassLoader(),
            new Class<?>[] { GameScreen.class }, (proxy, m, args) -> m.getName().equals("getLayer") ? tapped
                : m.getReturnType() == int.class ? 0 : null);

    /** One frame in which the region at x, y is tapped. */
    private boolean tap(int x, int y) {
        tapped = GameContext.dataStore.queryValue(x, y);
        GameContext.fileStore.refresh();
        return DebugUtil.update();
    }

    @After
    public void tearDown() {
        DebugUtil.debugOn = false;
        DebugUtil.setMenuActive(false);
        GameContext.dataStore = null;
        GameContext.fileStore = null;
        GameContext.slotStore = null;
    }

    @Test
    public void tappingTheMenuOpensItAndItemsToggle() {
        DebugUtil.debugOn = true;
        GameContext.dataStore = new HitMap(screen);
        GameContext.fileStore = new IdentityKeyState(screen);
        GameContext.slotStore = new GameState();
        DebugUtil.setMenuActive(true);
        assertFalse(DebugUtil.isDebugMenuOpen());
        // The "Debug" button sits right of the 640-wide screen.
        assertTrue(tap(680, 130));
        assertTrue(DebugUtil.isDebugMenuOpen());
        // "Show Debug" reveals the items; "Zenke 1P" then arms a one-shot flag for player 0.
        tap(-40, 130);
        tap(30, 190);
        assertTrue(DebugUtil.consumeChainFlag(0));
        assertFalse(DebugUtil.consumeChainFlag(0));
        assertFalse(DebugUtil.consumeChainFlag(1));
        // Tapping "Debug" again closes the menu; with the overlay off nothing is handled.
        tap(680, 130);
        assertFalse(DebugUtil.isDebugMenuOpen());
        DebugUtil.debugOn = false;
        assertFalse(tap(680, 130));
    }

    private static CharSequence[] seeds(int rule, int colorCount) {
        return new IntegerOptionItem(new Integer[0], rule, colorCount).getItems();
    }

    @Test
    public void theSeedListFollowsTheRuleAndTheColourCount() {
        // Rule 0: chains 3 to 19, 5 to 63 cleared at once, then 2 and 3 colours at once.
        CharSequence[] normal = seeds(0, 3);
        assertEquals(17 + 21 + 2, normal.length);
        assertEquals("3\u9023\u9396", normal[0]);
        assertEquals("63\u500b\u540c\u6642\u6d88\u3057", normal[37]);
        assertEquals("3\u8272\u540c\u6642\u6d88\u3057", normal[39]);
        // Other rules stop at 60 cleared at once; five colours offer up to 5 at once.
        assertEquals(17 + 20 + 4, seeds(2, 5).length);
        // Rule 6 offers its own six chains, then the common groups.
        CharSequence[] rule6 = seeds(6, 4);
        assertEquals(6 + 20 + 3, rule6.length);
        assertEquals("\u30b5\u30fc\u30c1\u30e9\u30a4\u30c84\u9023\u9396", rule6[0]);
        // Rules 5, 8 and 11 offer only their own group.
        assertEquals(7, seeds(5, 4).length);
        assertEquals(6, seeds(8, 4).length);
        CharSequence[] big = seeds(11, 4);
        assertEquals(6, big.length);
        assertEquals("\u3067\u304b\u3077\u30887\u9023\u9396", big[5]);
    }
}
