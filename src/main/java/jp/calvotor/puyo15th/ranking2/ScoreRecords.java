/*
 * Keeps three best-result rows plus a ScoreHeader and persists them as one fixed 124-byte record
 * in GameContext.dataBuffers[3]. The constructor seeds row i from the three static tables at index
 * i. updateEntry and setEntries change rows and save right away, and the getters read rows back,
 * clamping or zeroing some values. Rows are addressed by index 0 to 2; any other index throws
 * ArrayIndexOutOfBoundsException.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ScoreRecords implements SerialEntity
{
    /**
     * Column i of limits, ids and caps seeds row i: limits becomes seconds, ids becomes chains,
     * and caps becomes both rank and maxChain. limits is also the threshold that getValidSeconds
     * tests against.
     */
    private static final int[] limits;
    private static final int[] ids;
    private static final int[] caps;
    private ScoreRecordEntry[] entries;
    private ScoreHeader settings;
    private byte[] data;
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        // The record is written as entries, then header, then padding; readFrom follows the same
        // order so the 124 bytes line up.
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
        limits = new int[] { 24241, 24242, 24245 };
        ids = new int[] { 1, 2, 5 };
        caps = new int[] { 5, 15, 11 };
    }
    
    public ScoreRecords() {
        this.entries = new ScoreRecordEntry[3];
        for (int i = 0; i < 3; ++i) {
            this.entries[i] = new ScoreRecordEntry(this, ScoreRecords.caps[i], ScoreRecords.limits[i], ScoreRecords.ids[i], (byte)0);
        }
        // The padding below sizes all three rows from row 0. This holds because every row has the
        // same fixed set of fields. If the parts ever exceeded 124 bytes, the array size would be
        // negative and construction would throw.
        this.settings = new ScoreHeader();
        // padding so that the serialized record fills 124 bytes
        this.data = new byte[124 - (Serializer.sizeOf(this.entries[0]) * 3 + Serializer.sizeOf(this.settings))];
    }
    
    private void save() {
        // The buffer matches the padded size. When writeToBuffer reports failure, nothing is
        // written and the previously stored record stays.
        final byte[] buffer = new byte[124];
        if (Serializer.writeToBuffer(this, buffer)) {
            GameContext.dataBuffers[3].write(buffer);
        }
    }
    
    public final int getRank(final int index) {
        return this.entries[index].rank;
    }
    
    /**
     * date, value and extra go to the header, and the remaining twelve arguments are four per row
     * in row order. All three rows and the header change before a single save.
     */
    public final void setEntries(final int date, final int value, final int extra, final int lines, final int pieces, final int count, final int maxChain, final int lines2, final int pieces2, final int count2, final int maxChain2, final int lines3, final int pieces3, final int count3, final int maxChain3) {
        this.entries[0].reset(lines, pieces, count, maxChain);
        this.entries[1].reset(lines2, pieces2, count2, maxChain2);
        this.entries[2].reset(lines3, pieces3, count3, maxChain3);
        this.settings.set(date, value, extra);
        this.save();
    }
    
    /**
     * Saves only when tryUpdate accepted the result, so a rejected result costs no write and
     * returns false.
     */
    public final boolean updateEntry(final int index, final int rank, final int seconds, final int score, final int chains, final long time) {
        if (this.entries[index].tryUpdate(rank, seconds, score, chains, time)) {
            this.save();
            return true;
        }
        return false;
    }
    
    public final int getSeconds(final int index) {
        return ScoreBoard.clampScore(this.entries[index].seconds);
    }
    
    public final int getValidSeconds(final int index) {
        // A value at or below the seed counts as no record: row 0 holding 24241 returns 0, while
        // holding 24242 it returns getSeconds(0).
        if (this.entries[index].seconds <= ScoreRecords.limits[index]) {
            return 0;
        }
        return this.getSeconds(index);
    }
    
    public final int getScore(final int index) {
        return this.entries[index].score;
    }
    
    public final int getChains(final int index) {
        return this.entries[index].chains;
    }
    
    public final long getTime(final int index) {
        // Caps the reported time: 1464000 comes back unchanged, and 400000000 comes back as
        // 359999000.
        if (this.entries[index].time < 359999000L) {
            return this.entries[index].time;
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
