package jp.calvotor.puyo15th.debug;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The debug overlay's "Rensa Seed" item opens a list of the chain seeds the current rule offers;
 * the list is built from the rule and the number of colours in play.
 */
public class DebugUtilTest {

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
