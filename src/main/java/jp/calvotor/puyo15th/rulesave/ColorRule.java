/*
 * Saves and restores a rule as the shared BoardRule cursor part plus two clear-state values of a
 * PlayerState. capture and apply each handle the embedded BoardRule first, then copy values[0] and
 * values[1].
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ColorRule implements SerialEntity, RuleSync
{
    private BoardRule board;
    private int[] values;
    
    public ColorRule() {
        this.board = new BoardRule();
        // Two slots, one each for flashFrames and clearCount.
        this.values = new int[2];
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Board part first, then the two ints; writeTo keeps the same order.
        serialInputStream.readSerializable(this.board);
        serialInputStream.readIntArray(this.values);
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.board);
        serialOutputStream.writeIntArray(this.values);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        this.board.capture(state);
        // values[0] holds flashFrames and values[1] holds clearCount, mirrored in apply.
        this.values[0] = state.clearState.flashFrames;
        this.values[1] = state.clearState.clearCount;
    }
    
    @Override
    public final void apply(final PlayerState state) {
        this.board.apply(state);
        state.clearState.flashFrames = this.values[0];
        state.clearState.clearCount = this.values[1];
    }
}
