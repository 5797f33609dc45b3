/*
 * Checks PriorityList through its own iteration calls. Items are added newest first, and sort
 * reorders them by ascending priority, reading the priorities again each time and leaving ties in
 * list order. A full list ignores further adds until remove or clear frees a node.
 */
package jp.calvotor.puyo15th.math.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The fixed-size list the layers and the action manager keep their objects in.
 */
public class PriorityListTest {

    static final class Item implements Prioritized {
        final String name;
        int priority;

        Item(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }

    /**
     * Joins the names in iteration order. Each startIteration is paired with endIteration, and
     * once the walk ends it asserts that next still answers null.
     */
    private static String walk(PriorityList list) {
        StringBuilder sb = new StringBuilder();
        list.startIteration();
        for (Object o = list.next(); o != null; o = list.next()) {
            sb.append(((Item) o).name);
        }
        // Past the end it keeps answering null until a new iteration starts.
        assertNull(list.next());
        list.endIteration();
        return sb.toString();
    }

    @Test
    public void sortOrdersByPriorityAndKeepsEqualOnesInListOrder() {
        PriorityList list = new PriorityList(8);
        Item a = new Item("a", 5), b = new Item("b", 1), c = new Item("c", 5), d = new Item("d", -3);
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
        // Newest first before sorting.
        assertEquals("dcba", walk(list));
        // Ascending priority gives d(-3), then b(1), then c and a, both at 5, in the order they
        // already held.
        list.sort();
        assertEquals("dbca", walk(list));
        // Priorities are read again on every sort.
        d.priority = 9;
        // With d raised to 9 it now sorts last: b(1), c, a, d(9).
        list.sort();
        assertEquals("bcad", walk(list));
    }

    @Test
    public void capacityIsFixedAndRemovalFreesANode() {
        PriorityList list = new PriorityList(2);
        Item a = new Item("a", 0), b = new Item("b", 0), c = new Item("c", 0);
        list.add(a);
        list.add(b);
        // Capacity 2 is already reached, so c is not stored.
        list.add(c);
        assertEquals("ba", walk(list));
        assertTrue(list.remove(a));
        assertFalse(list.remove(a));
        // The node freed by removing a takes c, which again goes to the front.
        list.add(c);
        assertEquals("cb", walk(list));
        list.clear();
        assertEquals("", walk(list));
        list.add(a);
        list.add(b);
        assertEquals("ba", walk(list));
    }
}
