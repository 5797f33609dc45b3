/*
 * Holds one row of a three-row record table. The row has two parts: a best-result group (rank,
 * seconds, score, chains, time) that only a larger seconds value can replace, and four secondary
 * counters that are overwritten directly. The owning ScoreRecords seeds each row through the
 * constructor, calls tryUpdate for new results and reset for the counters, and streams the row
 * with writeTo and readFrom.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class ScoreRecordEntry implements SerialEntity
{
    final ScoreRecords owner;
    byte rank;
    int seconds;
    int score;
    int chains;
    long time;
    int lines;
    int pieces;
    int count;
    byte maxChain;
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        // Field order and widths here are the stored layout; readFrom must read them identically
        // or every later value shifts.
        serialOutputStream.writeByte(this.rank);
        serialOutputStream.writeInt(this.seconds);
        serialOutputStream.writeInt(this.score);
        serialOutputStream.writeInt(this.chains);
        serialOutputStream.writeLong(this.time);
        serialOutputStream.writeInt(this.lines);
        serialOutputStream.writeInt(this.pieces);
        serialOutputStream.writeInt(this.count);
        serialOutputStream.writeByte(this.maxChain);
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        this.rank = serialInputStream.readByte();
        this.seconds = serialInputStream.readInt();
        this.score = serialInputStream.readInt();
        this.chains = serialInputStream.readInt();
        this.time = serialInputStream.readLong();
        this.lines = serialInputStream.readInt();
        this.pieces = serialInputStream.readInt();
        this.count = serialInputStream.readInt();
        this.maxChain = serialInputStream.readByte();
    }
    
    private ScoreRecordEntry(final ScoreRecords owner, final int rank, final int seconds, final int chains) {
        this.owner = owner;
        // seconds starts at 0, so any positive seed passes the strict test in tryUpdate. For
        // ScoreRecords' first row this stores rank 5, seconds 24241 and chains 1, with score 15
        // and time 1464000.
        this.tryUpdate(rank, seconds, 15, chains, 1464000L);
        // maxChain takes the rank argument cut to a byte, while lines, pieces and count start at
        // 0.
        this.reset(0, 0, 0, rank);
    }
    
    ScoreRecordEntry(final ScoreRecords owner, final int rank, final int seconds, final int chains, final byte unused) {
        this(owner, rank, seconds, chains);
    }
    
    final void reset(final int lines, final int pieces, final int count, final int maxChain) {
        this.lines = lines;
        this.pieces = pieces;
        this.count = count;
        this.maxChain = (byte)maxChain;
    }
    
    final boolean tryUpdate(final int rank, final int seconds, final int score, final int chains, final long time) {
        // Strictly greater only: an equal seconds value keeps the old row and returns false, so
        // the caller saves nothing. The secondary counters are never touched here. rank keeps only
        // its low 8 bits, so 200 becomes -56.
        if (this.seconds < seconds) {
            this.rank = (byte)rank;
            this.seconds = seconds;
            this.score = score;
            this.chains = chains;
            this.time = time;
            return true;
        }
        return false;
    }
}
