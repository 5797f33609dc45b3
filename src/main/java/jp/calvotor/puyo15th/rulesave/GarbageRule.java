/*
 * Saves and restores a rule as the shared BoardRule cursor part plus one int taken from
 * hardDropState.delay. capture and apply each handle the embedded board first, then that int.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class GarbageRule implements SerialEntity, RuleSync
{
    private BoardRule board;
    /**
     * Stays 0 until capture or readFrom sets it.
     */
    private int distance;
    
    public GarbageRule() {
        this.board = new BoardRule();
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Board part first, then the int; writeTo keeps the same order.
        serialInputStream.readSerializable(this.board);
        this.distance = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.board);
        serialOutputStream.writeInt(this.distance);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        this.board.capture(state);
        // Paired with the assignment in apply, so the captured delay is restored unchanged.
        this.distance = state.hardDropState.delay;
    }
    
    @Override
    public final void apply(final PlayerState state) {
        this.board.apply(state);
        state.hardDropState.delay = this.distance;
    }
}
