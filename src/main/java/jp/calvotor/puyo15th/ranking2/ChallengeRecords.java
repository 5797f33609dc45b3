/*
 * Keeps a rank byte and a score byte for each of 22 indexed entries, plus a ChallengeHeader, and
 * persists the whole record as a 124-byte image in GameContext.dataBuffers[2]. updateRank (when it
 * accepts a result) and setHeader each write the full image at once through save, so callers need
 * no separate flush. readFrom and writeTo lay out ranks, scores, header and then padding, in that
 * order.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public final class ChallengeRecords implements SerialEntity
{
    /**
     * Stored as bytes, so the casts in updateRank keep only the low 8 bits of each value.
     */
    private byte[] ranks;
    private byte[] scores;
    private ChallengeHeader header;
    private byte[] ngf;
    
    public ChallengeRecords() {
        super();
        this.ranks = new byte[22];
        this.scores = new byte[22];
        this.header = new ChallengeHeader(this, (byte)0);
        // padding that fills the record up to 124 bytes
        this.ngf = new byte[124 - (this.ranks.length + this.scores.length + Serializer.sizeOf(this.header))];
        // Both arrays start at -1, which countRanked skips because it counts only ranks of 0 or
        // more.
        for (int i = 0; i < 22; ++i) {
            this.ranks[i] = -1;
            this.scores[i] = -1;
        }
    }
    
    private void save() {
        final byte[] array = new byte[124];
        // The image is stored only when serialization into the buffer succeeds; otherwise nothing
        // is written.
        if (Serializer.writeToBuffer(this, array)) {
            GameContext.dataBuffers[2].write(array);
        }
    }
    
    public final int countRanked() {
        int n = 0;
        for (int i = 0; i < 22; ++i) {
            if (this.getRank(i) >= 0) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Valid indices are 0–21; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final int getRank(final int n) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        return this.ranks[n];
    }
    
    public final boolean updateRank(final int n, final int n2, final int n3) {
        if (DebugLog.enabled) {
            DebugLog.noop();
            DebugLog.noop();
            DebugLog.noop();
        }
        final int rank = this.getRank(n);
        final int score = this.getScore(n);
        // A new result is kept when its rank is higher, or when the rank is equal and the score is
        // strictly higher. Example: with 2/10 stored, a call with 2/12 saves and returns true,
        // while 2/10 or 1/50 returns false.
        if (rank > n2 || (rank == n2 && score >= n3)) {
            return false;
        }
        this.ranks[n] = (byte)n2;
        this.scores[n] = (byte)n3;
        this.save();
        return true;
    }
    
    public final void setHeader(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        this.header.set(n, n2, n3, n4, n5, n6);
        this.save();
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        serialInputStream.read(this.ranks);
        serialInputStream.read(this.scores);
        serialInputStream.readSerializable(this.header);
        serialInputStream.read(this.ngf);
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.write(this.ranks);
        serialOutputStream.write(this.scores);
        serialOutputStream.writeSerializable(this.header);
        serialOutputStream.write(this.ngf);
    }
    
    /**
     * True only when all 22 ranks equal 4; any other value, including the initial -1, gives false.
     */
    public final boolean isFullyRanked() {
        for (int i = 0; i < 22; ++i) {
            if (this.getRank(i) != 4) {
                return false;
            }
        }
        return true;
    }
    
    public final int getScore(final int n) {
        if (DebugLog.enabled) {
            DebugLog.noop();
        }
        return this.scores[n];
    }
}
