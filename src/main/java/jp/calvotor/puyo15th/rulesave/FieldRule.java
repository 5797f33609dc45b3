/*
 * Saves and restores a rule as the shared BoardRule cursor part plus one int, the rotation from
 * rotateState. capture and apply each handle the embedded board first, then copy that int.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class FieldRule implements SerialEntity, RuleSync
{
    private BoardRule board;
    /**
     * Stays 0 until capture or readFrom sets it.
     */
    private int turns;
    
    public FieldRule() {
        this.board = new BoardRule();
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Board part first, then the int; writeTo uses the same order.
        serialInputStream.readSerializable(this.board);
        this.turns = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.board);
        serialOutputStream.writeInt(this.turns);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        this.board.capture(state);
        // Paired with the assignment in apply, so a captured rotation is restored unchanged.
        this.turns = state.rotateState.rotation;
    }
    
    @Override
    public final void apply(final PlayerState state) {
        this.board.apply(state);
        state.rotateState.rotation = this.turns;
    }
}
