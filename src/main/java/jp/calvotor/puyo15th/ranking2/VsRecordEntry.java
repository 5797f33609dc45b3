/*
 * One row of the VsRecords table. rank, time, score, chains and timestamp form a best-result group
 * that tryUpdate replaces only when the new time is larger. lines, pieces, count and maxChain are
 * set directly by reset. The constructor seeds the row through both methods, and writeTo and
 * readFrom share one field order.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class VsRecordEntry implements SerialEntity
{
    final VsRecords owner;
    byte rank;
    int time;
    short score;
    int chains;
    long timestamp;
    int lines;
    int pieces;
    int count;
    byte maxChain;
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        // score is stored as a short and both byte fields as single bytes; readFrom mirrors this
        // order and these widths.
        serialOutputStream.writeByte(this.rank);
        serialOutputStream.writeInt(this.time);
        serialOutputStream.writeShort(this.score);
        serialOutputStream.writeInt(this.chains);
        serialOutputStream.writeLong(this.timestamp);
        serialOutputStream.writeInt(this.lines);
        serialOutputStream.writeInt(this.pieces);
        serialOutputStream.writeInt(this.count);
        serialOutputStream.writeByte(this.maxChain);
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        this.rank = serialInputStream.readByte();
        this.time = serialInputStream.readInt();
        this.score = serialInputStream.readShort();
        this.chains = serialInputStream.readInt();
        this.timestamp = serialInputStream.readLong();
        this.lines = serialInputStream.readInt();
        this.pieces = serialInputStream.readInt();
        this.count = serialInputStream.readInt();
        this.maxChain = serialInputStream.readByte();
    }
    
    private VsRecordEntry(final VsRecords owner, final int initial) {
        this.owner = owner;
        // time starts at 0, so the seed 2424 always replaces it: rank becomes initial, score and
        // chains become 15, and timestamp becomes 1464000. VsRecords.getValidSeconds treats
        // exactly this 2424 as no record.
        this.tryUpdate(initial, 2424, 15, 15, 1464000L);
        this.reset(0, 0, 0, initial);
    }
    
    VsRecordEntry(final VsRecords owner, final int initial, final byte unused) {
        this(owner, initial);
    }
    
    final void reset(final int lines, final int pieces, final int count, final int maxChain) {
        this.lines = lines;
        this.pieces = pieces;
        this.count = count;
        this.maxChain = (byte)maxChain;
    }
    
    final boolean tryUpdate(final int rank, final int time, final int score, final int chains, final long timestamp) {
        // An equal time is rejected. score keeps its low 16 bits, so 40000 becomes -25536.
        if (this.time < time) {
            this.rank = (byte)rank;
            this.time = time;
            this.score = (short)score;
            this.chains = chains;
            this.timestamp = timestamp;
            return true;
        }
        return false;
    }
}
