/*
 * Saves and restores a rule as the shared BoardRule cursor part plus one int read through
 * levelState.getValue. capture and apply each handle the embedded board first, then that int.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ModeRule implements SerialEntity, RuleSync
{
    private BoardRule board;
    /**
     * Stays 0 until capture or readFrom sets it.
     */
    private int level;
    
    public ModeRule() {
        this.board = new BoardRule();
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        // Board part first, then the int; writeTo keeps the same order.
        serialInputStream.readSerializable(this.board);
        this.level = serialInputStream.readInt();
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeSerializable(this.board);
        serialOutputStream.writeInt(this.level);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        this.board.capture(state);
        this.level = state.levelState.getValue();
    }
    
    @Override
    public final void apply(final PlayerState state) {
        this.board.apply(state);
        // The value goes back through setValue rather than a direct field write, so any handling
        // inside setValue applies on restore.
        state.levelState.setValue(this.level);
    }
}
