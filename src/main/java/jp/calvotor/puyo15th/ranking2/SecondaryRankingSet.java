/*
 * Uses the same layout and save scheme as RankingSet, but holds three SprintRecordEntry slots and
 * saves to GameContext.dataBuffers[6]. setSlots resets each slot from a group of four values and
 * writes the header. updateSlot saves only when the slot's tryUpdate reports a change. Every
 * change is written at once through save, as a 124-byte image padded to the size that save
 * allocates.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public final class SecondaryRankingSet implements SerialEntity
{
    /**
     * Passed in order to the three SprintRecordEntry constructors: slot 0 gets 4, slot 1 gets 14
     * and slot 2 gets 7.
     */
    private static final int[] SLOT_INDICES;
    private SprintRecordEntry[] slots;
    private ScoreHeader header;
    private byte[] ngf;
    
    public SecondaryRankingSet() {
        super();
        this.slots = new SprintRecordEntry[3];
        for (int i = 0; i < 3; ++i) {
            this.slots[i] = new SprintRecordEntry(this, SecondaryRankingSet.SLOT_INDICES[i], (byte)0);
        }
        this.header = new ScoreHeader();
        // padding that fills the record up to 124 bytes
        this.ngf = new byte[124 - (Serializer.sizeOf(this.slots[0]) * 3 + Serializer.sizeOf(this.header))];
    }
    
    private void save() {
        final byte[] array = new byte[124];
        // Nothing is written when serialization into the 124-byte buffer fails.
        if (Serializer.writeToBuffer(this, array)) {
            GameContext.dataBuffers[6].write(array);
        }
    }
    
    public final int getSlotLevel(final int n) {
        return this.slots[n].rank;
    }
    
    /**
     * Values 1–3 go to the header; values 4–7, 8–11 and 12–15 go to reset on slots 0, 1 and 2.
     */
    public final void setSlots(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final int n14, final int n15) {
        this.slots[0].reset(n4, n5, n6, n7);
        this.slots[1].reset(n8, n9, n10, n11);
        this.slots[2].reset(n12, n13, n14, n15);
        this.header.set(n, n2, n3);
        this.save();
    }
    
    public final boolean updateSlot(final int n, final int n2, final int n3, final int n4, final int n5, final long n6) {
        if (this.slots[n].tryUpdate(n2, n3, n4, n5, n6)) {
            this.save();
            return true;
        }
        return false;
    }
    
    public final int getSlotScore(final int n) {
        return ScoreBoard.clampScore(this.slots[n].score);
    }
    
    public final int getDisplayScore(final int n) {
        // Scores of 7324 or less read as 0; higher scores pass through ScoreBoard.clampScore.
        if (this.slots[n].score <= 7324) {
            return 0;
        }
        return this.getSlotScore(n);
    }
    
    public final int getSlotCount(final int n) {
        return this.slots[n].lines;
    }
    
    /**
     * Returns the slot's level field; getSlotCount returns lines and getSlotLevel returns rank.
     */
    public final int getSlotLines(final int n) {
        return this.slots[n].level;
    }
    
    public final long getSlotTime(final int n) {
        // Caps times at 359999000, the same limit RankingSet uses.
        if (this.slots[n].time < 359999000L) {
            return this.slots[n].time;
        }
        return 359999000L;
    }
    
    public final int getSlotRank(final int n) {
        return this.slots[n].combo;
    }
    
    public final int getSlotCombo(final int n) {
        return this.slots[n].chain;
    }
    
    public final int getSlotChain(final int n) {
        return this.slots[n].extra;
    }
    
    public final int getSlotExtra(final int n) {
        return this.slots[n].flag;
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Slots, header and padding are read in the same order writeTo emits them.
        serialInputStream.readSerializableArray(this.slots);
        serialInputStream.readSerializable(this.header);
        serialInputStream.read(this.ngf);
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializableArray(this.slots);
        serialOutputStream.writeSerializable(this.header);
        serialOutputStream.write(this.ngf);
    }
    
    static {
        SLOT_INDICES = new int[] { 4, 14, 7 };
    }
}
