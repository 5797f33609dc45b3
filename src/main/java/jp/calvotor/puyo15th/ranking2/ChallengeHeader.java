/*
 * Holds the challenge summary that ChallengeRecords serializes after its rank and score arrays: a
 * ScoreHeader with three ints, followed by three more ints. set overwrites all six values in one
 * call. readFrom and writeTo walk the fields in the same order, so a record that was written reads
 * back unchanged.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class ChallengeHeader implements SerialEntity
{
    /**
     * Receives the first three arguments of set; the last three go to score, level and time.
     */
    private ScoreHeader entries;
    private int score;
    private int level;
    private int time;
    final ChallengeRecords owner;
    
    private ChallengeHeader(final ChallengeRecords owner) {
        super();
        this.owner = owner;
        this.entries = new ScoreHeader();
    }
    
    ChallengeHeader(final ChallengeRecords challengeRecords, final byte b) {
        this(challengeRecords);
    }
    
    public final void set(final int n, final int n2, final int n3, final int score, final int level, final int time) {
        this.entries.set(n, n2, n3);
        this.score = score;
        this.level = level;
        this.time = time;
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // The order must match writeTo exactly: entries, then score, level and time, or every
        // later value shifts.
        serialInputStream.readSerializable(this.entries);
        this.score = serialInputStream.readInt();
        this.level = serialInputStream.readInt();
        this.time = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.entries);
        serialOutputStream.writeInt(this.score);
        serialOutputStream.writeInt(this.level);
        serialOutputStream.writeInt(this.time);
    }
}
