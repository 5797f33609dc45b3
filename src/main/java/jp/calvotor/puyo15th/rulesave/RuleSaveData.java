/*
 * Persists the settings of twelve rules as one record in GameContext.dataBuffers[9]: a version int
 * followed by one handler per rule id. load restores that record, or, when none can be read,
 * builds defaults through PlayerState.applyLevel and stores them. writeRule captures one rule from
 * a PlayerState and stores the whole record. readRule applies one rule to a PlayerState without
 * any I/O.
 */
package jp.calvotor.puyo15th.rulesave;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.PlayerState;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.Serializer;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class RuleSaveData implements SerialEntity
{
    private int version;
    private SerialEntity[] handlers;
    
    @Override
    public final void writeTo(final SerialOutputStream serialOutputStream) throws IOException {
        serialOutputStream.writeInt(this.version);
        serialOutputStream.writeSerializableArray(this.handlers);
    }
    
    @Override
    public final void readFrom(final SerialInputStream serialInputStream) throws IOException {
        this.version = serialInputStream.readInt();
        serialInputStream.readSerializableArray(this.handlers);
    }
    
    public RuleSaveData() {
        // Slot i is rule id i, and the slot order is the stored layout. Every class placed here
        // implements RuleSync, which the casts in load, readRule and writeRule rely on.
        this.handlers = new SerialEntity[12];
        this.handlers[0] = new BoardRule();
        this.handlers[1] = new BoardRule();
        this.handlers[2] = new ChainRule();
        this.handlers[3] = new LevelRule();
        this.handlers[4] = new ModeRule();
        this.handlers[5] = new GarbageRule();
        this.handlers[6] = new ChainRule();
        this.handlers[7] = new ScoreRule();
        this.handlers[8] = new ColorRule();
        this.handlers[9] = new FieldRule();
        this.handlers[10] = new NextRule();
        this.handlers[11] = new BoardRule();
    
        if (DebugLog.DEBUG) {
            for (int i = 0; i < 12; ++i) {
                new StringBuilder("RuleEdit Save Data is Invalid Format! (rule id=").append(i).append(")");
                DebugLog.noop();
            }
        }
    }
    
    private void store() {
        // The buffer is sized from this object by Serializer.sizeOf, so it matches the full
        // record, version included.
        final byte[] buffer = new byte[Serializer.sizeOf(this)];
        if (Serializer.writeToBuffer(this, buffer)) {
            GameContext.dataBuffers[9].write(buffer);
        }
    }
    
    public final void load() {
        final byte[] saved = GameContext.dataBuffers[9].read();
        // A null, empty or unreadable record counts as no saved data. Saved bytes are read into the
        // existing handler objects.
        if (saved != null && saved.length > 0 && Serializer.readFromBuffer(this, saved)) {
            return;
        }
        // no saved data yet: build the defaults for every rule and store them
        this.version = 0;
        // One PlayerState is reused: applyLevel(5, i) prepares it for rule i before capture copies
        // its fields. Each capture overwrites all fields of its handler, so values from a failed
        // partial read do not survive.
        final PlayerState state = new PlayerState();
        for (int i = 0; i < 12; ++i) {
            state.applyLevel(5, i);
            ((RuleSync)this.handlers[i]).capture(state);
        }
        this.store();
    }
    
    /**
     * Before load runs, every handler still holds zeros from construction, so this would apply
     * zeros to the state.
     */
    public final void readRule(final PlayerState state, final int index) {
        ((RuleSync)this.handlers[index]).apply(state);
    }
    
    public final void writeRule(final PlayerState state, final int index) {
        ((RuleSync)this.handlers[index]).capture(state);
        // Rewrites the whole twelve-rule record, not only the rule just captured.
        this.store();
    }
}
