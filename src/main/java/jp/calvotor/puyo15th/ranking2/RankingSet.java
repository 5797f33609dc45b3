/*
 * Persists three RankingSlot records and a ScoreHeader as one 124-byte image in
 * GameContext.dataBuffers[5]. setSlots overwrites the header and each slot's secondary fields from
 * fifteen values. updateSlot replaces one slot only when its score improves. Both write the image
 * immediately through save, and readFrom and writeTo keep the order slots, header, padding.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public final class RankingSet implements SerialEntity
{
    /**
     * Passed to each slot's constructor, which seeds both rank and flag with it, so slot i starts
     * with rank i and flag i.
     */
    private static final int[] SLOT_INDICES;
    private RankingSlot[] slots;
    private ScoreHeader header;
    private byte[] ngf;
    
    public RankingSet() {
        super();
        this.slots = new RankingSlot[3];
        for (int i = 0; i < 3; ++i) {
            this.slots[i] = new RankingSlot(this, RankingSet.SLOT_INDICES[i], (byte)0);
        }
        this.header = new ScoreHeader();
        // padding that fills the record up to 124 bytes
        this.ngf = new byte[124 - (Serializer.sizeOf(this.slots[0]) * 3 + Serializer.sizeOf(this.header))];
    }
    
    private void save() {
        final byte[] array = new byte[124];
        // Nothing is written when serialization into the 124-byte buffer fails.
        if (Serializer.writeToBuffer(this, array)) {
            GameContext.dataBuffers[5].write(array);
        }
    }
    
    public final int getSlotLevel(final int n) {
        return this.slots[n].rank;
    }
    
    /**
     * Values 1–3 go to the header, and each later group of four goes to one slot's combo, chain,
     * extra and flag. Rank, score, lines, level and time keep their values.
     */
    public final void setSlots(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final int n14, final int n15) {
        this.slots[0].setFields(n4, n5, n6, n7);
        this.slots[1].setFields(n8, n9, n10, n11);
        this.slots[2].setFields(n12, n13, n14, n15);
        this.header.set(n, n2, n3);
        this.save();
    }
    
    /**
     * Saves only when the slot accepts the result, which requires a score strictly higher than the
     * stored one.
     */
    public final boolean updateSlot(final int n, final int n2, final int n3, final int n4, final int n5, final long n6) {
        if (this.slots[n].updateIfBetter(n2, n3, n4, n5, n6)) {
            this.save();
            return true;
        }
        return false;
    }
    
    public final int getSlotScore(final int n) {
        return ScoreBoard.clampScore(this.slots[n].score);
    }
    
    /**
     * Every slot is seeded with a score of 24245, and updateIfBetter accepts only higher scores.
     * So a slot never improved reports 0, and an improved slot reports its clamped score.
     */
    public final int getDisplayScore(final int n) {
        if (this.slots[n].score <= 24245) {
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
        // Caps the time at 359999000; for example, a stored 400000000 reads as 359999000.
        if (this.slots[n].time < 359999000L) {
            return this.slots[n].time;
        }
        return 359999000L;
    }
    
    /**
     * This and the next three getters return combo, chain, extra and flag in that order, which are
     * the values setSlots writes.
     */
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
        SLOT_INDICES = new int[] { 0, 1, 2 };
    }
}
