/*
 * Holds a five-entry table, a cursor and several flags for a FeverState owner. shuffle refills the
 * table with a random order of 0 to 4 from the shared static random source and rewinds the cursor.
 * reset zeroes everything, including the table.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.math2.RandomUtil;

public final class ShuffleTable {
    private ShuffleTable(FeverState owner) {
        this.owner = owner;
        this.values = new int[5];
    }

    ShuffleTable(FeverState owner, byte unused) {
        this(owner);
    }
    public int[] values;
    public int index;
    public int last;
    public boolean ready;
    public boolean done;
    public int cursor;
    public int extraA;
    public int extraB;
    final FeverState owner;

    public final void reset() {
        this.index = 0;
        this.last = 0;
        this.ready = false;
        this.done = false;
        this.cursor = 0;
        this.extraA = 0;
        this.extraB = 0;
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = 0;
        }
    }

    // Fills values with a random permutation of 0..4.
    public final void shuffle() {
        int[] numbers = {0, 1, 2, 3, 4};
        int remaining = 5;
        int idx = 0;
        while (idx < 5) {
            int take = remaining - 1;
            // Each pass takes a random one of the remaining entries and shifts the later entries
            // left over it, so no value repeats. Example: a first draw of 2 leaves {0, 1, 3, 4}.
            int r = RandomUtil.nextStaticInt(remaining);
            this.values[idx] = numbers[r];
            int j = r;
            while (j < take) {
                numbers[j] = numbers[j + 1];
                j++;
            }
            idx++;
            remaining = take;
        }
        this.cursor = 0;
    }
}
