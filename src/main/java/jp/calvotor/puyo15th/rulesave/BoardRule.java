/*
 * Copies six stage-cursor fields of a PlayerState into an int array and back, and streams that
 * array, so a rule's cursor setting can be saved and restored. capture and apply use the same
 * index-to-field mapping. Every other rule class embeds one BoardRule for this shared part.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class BoardRule implements SerialEntity, RuleSync
{
    private int[] values;
    
    public BoardRule() {
        // Length 6 fixes both the mapping below and the number of ints readIntArray fills.
        this.values = new int[6];
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        serialInputStream.readIntArray(this.values);
    }
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeIntArray(this.values);
    }
    
    @Override
    public final void capture(final PlayerState state) {
        // Index order 0 to 5 must match apply; if only one side changes, values are restored into
        // the wrong fields.
        this.values[0] = state.stageCursor.kind;
        this.values[1] = state.stageCursor.sequence;
        this.values[2] = state.stageCursor.count;
        this.values[3] = state.stageCursor.index;
        this.values[4] = state.stageCursor.nextIndex;
        this.values[5] = state.stageCursor.position;
    }
    
    @Override
    public final void apply(final PlayerState state) {
        state.stageCursor.kind = this.values[0];
        state.stageCursor.sequence = this.values[1];
        state.stageCursor.count = this.values[2];
        state.stageCursor.index = this.values[3];
        state.stageCursor.nextIndex = this.values[4];
        state.stageCursor.position = this.values[5];
    }
}
