/*
 * One row of the SecondaryRankingSet table. rank, score, lines, level and time form a best-result
 * group that tryUpdate replaces only for a higher score. combo, chain, extra and flag are set
 * directly by reset. The constructor seeds the row with both calls, and readFrom and writeTo
 * stream all nine fields in one shared order.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class SprintRecordEntry implements SerialEntity {
    final SecondaryRankingSet owner;
    byte rank;
    int score;
    short lines;
    int level;
    long time;
    int combo;
    int chain;
    int extra;
    byte flag;
    
    /**
     * score starts at 0, so seeding 7324 always passes the strict test in tryUpdate. rank and
     * flag both take `initial`, each cut to its low 8 bits.
     */
    private SprintRecordEntry(final SecondaryRankingSet owner, final int initial) {
        this.owner = owner;
        // lines and level both start at 15, and time starts at 1464000.
        this.tryUpdate(initial, 7324, 15, 15, 1464000L);
        // combo, chain and extra start at 0.
        this.reset(0, 0, 0, initial);
    }
    
    SprintRecordEntry(final SecondaryRankingSet owner, final int initial, final byte unused) {
        this(owner, initial);
    }
    
    final void reset(final int combo, final int chain, final int extra, final int flag) {
        this.combo = combo;
        this.chain = chain;
        this.extra = extra;
        this.flag = (byte)flag;
    }
    
    final boolean tryUpdate(final int shape, final int score, final int lines, final int time, final long timestamp) {
        // Strict test: an equal score is rejected and returns false. lines keeps only its low 16
        // bits, so 70000 becomes 4464. The time argument lands in level, while timestamp lands in
        // time.
        if (this.score < score) {
            this.rank = (byte)shape;
            this.score = score;
            this.lines = (short)lines;
            this.level = time;
            this.time = timestamp;
            return true;
        }
        return false;
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Reads in the same order and widths as writeTo below, including the short for lines; a
        // change must be made in both methods.
        this.rank = serialInputStream.readByte();
        this.score = serialInputStream.readInt();
        this.lines = serialInputStream.readShort();
        this.level = serialInputStream.readInt();
        this.time = serialInputStream.readLong();
        this.combo = serialInputStream.readInt();
        this.chain = serialInputStream.readInt();
        this.extra = serialInputStream.readInt();
        this.flag = serialInputStream.readByte();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeByte(this.rank);
        serialOutputStream.writeInt(this.score);
        serialOutputStream.writeShort(this.lines);
        serialOutputStream.writeInt(this.level);
        serialOutputStream.writeLong(this.time);
        serialOutputStream.writeInt(this.combo);
        serialOutputStream.writeInt(this.chain);
        serialOutputStream.writeInt(this.extra);
        serialOutputStream.writeByte(this.flag);
    }
}
