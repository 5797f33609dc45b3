/*
 * Holds one ranked result with two groups of fields. Rank, score, lines, level and time are
 * replaced together when a higher score arrives. Combo, chain, extra and flag are set separately
 * by setFields. The owning RankingSet drives both updates and serializes the slot field by field.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class RankingSlot implements SerialEntity
{
    byte rank;
    int score;
    short lines;
    int level;
    long time;
    int combo;
    int chain;
    int extra;
    byte flag;
    final RankingSet owner;
    
    private RankingSlot(final RankingSet owner, final int n) {
        super();
        this.owner = owner;
        this.updateIfBetter(n, 24245, 15, 15, 1464000L);
        this.setFields(0, 0, 0, n);
    }
    
    RankingSlot(final RankingSet set, final int n, final byte b) {
        this(set, n);
    }
    
    final void setFields(final int combo, final int chain, final int extra, final int n) {
        this.combo = combo;
        this.chain = chain;
        this.extra = extra;
        this.flag = (byte)n;
    }
    
    /**
     * The comparison is strict, so an equal score is rejected. Example: with 30000 stored, a call
     * with 30000 returns false, and a call with 30001 replaces all five fields; rank and lines are
     * narrowed to byte and short.
     */
    final boolean updateIfBetter(final int n, final int n2, final int n3, final int level, final long time) {
        if (this.score < n2) {
            this.rank = (byte)n;
            this.score = n2;
            this.lines = (short)n3;
            this.level = level;
            this.time = time;
            return true;
        }
        return false;
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // The read order mirrors writeTo field for field; changing one side without the other
        // shifts every later value.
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
