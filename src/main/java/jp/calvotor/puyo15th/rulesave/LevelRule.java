/*
 * Saves and restores a rule as the shared BoardRule cursor part plus one int taken from
 * fieldTimer.lockTimer. capture and apply each handle the embedded board first, then that int.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class LevelRule implements SerialEntity, RuleSync
{
    private BoardRule board;
    /**
     * Stays 0 until capture or readFrom sets it.
     */
    private int value;
    
    public LevelRule() {
        this.board = new BoardRule();
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Board part first, then the int; writeTo keeps the same order.
        serialInputStream.readSerializable(this.board);
        this.value = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.board);
        serialOutputStream.writeInt(this.value);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        this.board.capture(state);
        // Paired with the assignment in apply, so the captured lockTimer is restored unchanged.
        this.value = state.fieldTimer.lockTimer;
    }
    
    @Override
    public final void apply(final PlayerState state) {
        this.board.apply(state);
        state.fieldTimer.lockTimer = this.value;
    }
}
