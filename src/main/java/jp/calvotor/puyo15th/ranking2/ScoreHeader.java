/*
 * Stores three ints as a unit and serializes them as one. It is embedded in ChallengeHeader,
 * RankingSet and SecondaryRankingSet.
 */
package jp.calvotor.puyo15th.ranking2;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

final class ScoreHeader implements SerialEntity
{
    private int count;
    private int points;
    private int elapsed;
    
    /**
     * Overwrites all three fields in one call; the set methods of RankingSet and
     * SecondaryRankingSet pass their first three arguments here.
     */
    public final void set(final int count, final int points, final int elapsed) {
        this.count = count;
        this.points = points;
        this.elapsed = elapsed;
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // The field order matches writeTo, so both methods must change together.
        this.count = serialInputStream.readInt();
        this.points = serialInputStream.readInt();
        this.elapsed = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeInt(this.count);
        serialOutputStream.writeInt(this.points);
        serialOutputStream.writeInt(this.elapsed);
    }
}
