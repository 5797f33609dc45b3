/*
 * Keeps three VsRecordEntry rows and a ScoreHeader, padded to a fixed 124-byte record saved to
 * GameContext.dataBuffers[4]. Each setEntries call, and each accepted updateEntry, saves at once.
 * The getters return row values, clamping time through ScoreBoard.clampScore and capping
 * timestamp. Rows are indexed 0 to 2.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class VsRecords implements SerialEntity
{
    /**
     * The per-row seed is passed as initial, so row i starts with rank and maxChain equal to
     * limits[i]; row 2, for example, starts with 13. Unlike in ScoreRecords, these values are not
     * thresholds.
     */
    private static final int[] limits;
    private VsRecordEntry[] entries;
    private ScoreHeader settings;
    private byte[] data;
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        // The record is written as entries, header, then padding; readFrom below keeps the same
        // order.
        serialOutputStream.writeSerializableArray(this.entries);
        serialOutputStream.writeSerializable(this.settings);
        serialOutputStream.write(this.data);
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        serialInputStream.readSerializableArray(this.entries);
        serialInputStream.readSerializable(this.settings);
        serialInputStream.read(this.data);
    }
    
    static {
        limits = new int[] { 9, 10, 13 };
    }
    
    public VsRecords() {
        this.entries = new VsRecordEntry[3];
        for (int i = 0; i < 3; ++i) {
            this.entries[i] = new VsRecordEntry(this, VsRecords.limits[i], (byte)0);
        }
        // The padding below sizes all rows from row 0, which holds because every row has the same
        // fixed fields. Parts larger than 124 bytes would make the size negative and throw.
        this.settings = new ScoreHeader();
        // padding so that the serialized record fills 124 bytes
        this.data = new byte[124 - (Serializer.sizeOf(this.entries[0]) * 3 + Serializer.sizeOf(this.settings))];
    }
    
    private void save() {
        // If serialization fails, nothing is written and the stored record stays as it was.
        final byte[] buffer = new byte[124];
        if (Serializer.writeToBuffer(this, buffer)) {
            GameContext.dataBuffers[4].write(buffer);
        }
    }
    
    public final int getRank(final int index) {
        return this.entries[index].rank;
    }
    
    /**
     * The first three arguments go to the header, then four per row in row order; one save covers
     * all changes.
     */
    public final void setEntries(final int date, final int value, final int extra, final int lines, final int pieces, final int count, final int maxChain, final int lines2, final int pieces2, final int count2, final int maxChain2, final int lines3, final int pieces3, final int count3, final int maxChain3) {
        this.entries[0].reset(lines, pieces, count, maxChain);
        this.entries[1].reset(lines2, pieces2, count2, maxChain2);
        this.entries[2].reset(lines3, pieces3, count3, maxChain3);
        this.settings.set(date, value, extra);
        this.save();
    }
    
    /**
     * The record is saved only when the larger time was accepted.
     */
    public final boolean updateEntry(final int index, final int rank, final int time, final int score, final int chains, final long timestamp) {
        if (this.entries[index].tryUpdate(rank, time, score, chains, timestamp)) {
            this.save();
            return true;
        }
        return false;
    }
    
    public final int getSeconds(final int index) {
        return ScoreBoard.clampScore(this.entries[index].time);
    }
    
    public final int getValidSeconds(final int index) {
        // 2424 is the seed every row gets, so an untouched row returns 0, while 2425 returns
        // getSeconds(index).
        if (this.entries[index].time <= 2424) {
            return 0;
        }
        return this.getSeconds(index);
    }
    
    public final int getScore(final int index) {
        // score is a short widened to int, so a value that was past 32767 when stored comes back
        // wrapped.
        return this.entries[index].score;
    }
    
    public final int getChains(final int index) {
        return this.entries[index].chains;
    }
    
    public final long getTime(final int index) {
        // 1464000 is returned as is; anything at or above 359999000 returns 359999000.
        if (this.entries[index].timestamp < 359999000L) {
            return this.entries[index].timestamp;
        }
        return 359999000L;
    }
    
    public final int getLines(final int index) {
        return this.entries[index].lines;
    }
    
    public final int getPieces(final int index) {
        return this.entries[index].pieces;
    }
    
    public final int getCount(final int index) {
        return this.entries[index].count;
    }
    
    public final int getMaxChain(final int index) {
        return this.entries[index].maxChain;
    }
}
