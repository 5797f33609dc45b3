/*
 * Writes entities, int arrays and packed bits on top of DataOutputStream. Bits gather in a 32-bit
 * buffer that goes out through writeInt when a 33rd bit arrives or when flushBits is called, so
 * every bit run must end with flushBits or its last word is never written.
 */
package jp.calvotor.puyo15th.util.serial;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class SerialOutputStream extends DataOutputStream {
    private int bitBuffer;
    private int bitPosition;
    private boolean ended;

    public SerialOutputStream(OutputStream out) {
        super(out);
    }

    public final void finish() {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        this.ended = true;
    }

    public final void writeSerializable(SerialEntity data) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        data.writeTo(this);
    }

    // Bits are packed least significant first into 32-bit words.
    public final void writeBit(boolean data) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
        }
        // 32 bits stay buffered; only the 33rd writes the full word first.
        if (this.bitPosition + 1 > 32) {
            writeInt(this.bitBuffer);
            this.bitPosition = 0;
            this.bitBuffer = 0;
        }
        // Example: writing true, false, true into an empty buffer gives 1, then 1, then 5 (binary
        // 101).
        this.bitBuffer |= ((data ? 1 : 0) & 1) << this.bitPosition;
        this.bitPosition += 1;
    }

    public final void writeIntArray(int[] data) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        for (int i = 0; i < data.length; i++)
            writeInt(data[i]);
    }

    public final void writeSerializableArray(SerialEntity[] data) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        for (int i = 0; i < data.length; i++) {
            if (DebugLog.DEBUG_ENABLED) {
                new StringBuilder("ExDataOutputStream#writeISerializeObjectArray(ISerializable[]): input data[")
                        .append(i).append("] is null!");
                DebugLog.noop();
            }
            // Elements are written in order with no count, so the reader must know the length; a
            // null element throws NullPointerException.
            data[i].writeTo(this);
        }
    }

    public final void flushBits() throws IOException {
        if (DebugLog.DEBUG_ENABLED)
            DebugLog.noop();
        // Writes the buffer even when it is partial or empty, so each flush adds four bytes; three
        // bits 101 go out as the int 5.
        writeInt(this.bitBuffer);
        this.bitPosition = 0;
        this.bitBuffer = 0;
        this.ended = false;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        if (DebugLog.DEBUG_ENABLED)
            DebugLog.noop();
    }
}
