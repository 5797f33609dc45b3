/*
 * Holds an int buffer, an active flag and a count. Level 9 setup loads the buffer from StageLookup
 * by stage, and reset sets it to null.
 */
package jp.calvotor.puyo15th.field;

public final class SpecialBlockState {
    int[] buffer;
    public boolean active;
    public int count;
    final PlayerData owner;

    public SpecialBlockState(PlayerData owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.buffer = null;
        this.active = false;
        this.count = 0;
    }

    public final int[] getBuffer() {
        return this.buffer;
    }
}
