/*
 * Reads what SerialOutputStream writes: plain data through DataInputStream, entities through their
 * readFrom, and single bits unpacked from 32-bit words loaded with readInt. The bit buffer runs
 * apart from the byte position, so a bit run must end with resetBits or finishRead, matching the
 * writer's flushBits.
 */
package jp.calvotor.puyo15th.util.serial;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class SerialInputStream extends DataInputStream {
    private int bitBuffer;

    private int bitPosition;

    private boolean ended;

    public SerialInputStream(InputStream in) {
        super(in);
    }

    public final void finish() {
        if (DebugLog.DEBUG_ENABLED)
        {
            DebugLog.noop();
        }

        this.ended = true;
    }

    // 呼び出し側の別名: ビット読み出しの前後 (SerialOutputStream の finish / flushBits に対応)
    public final void startRead() { finish(); }

    /**
     * After this, the next readBit loads a fresh word and skips any unread bits of the current
     * one.
     */
    public final void finishRead() { resetBits(); }

    public final void readSerializable(SerialEntity value) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }

        value.readFrom(this);
    }

    public final void readIntArray(int[] data) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }

        // Reads data.length ints, so the array must be sized to match what was written.
        for (int i = 0; i < data.length; i++) {
            data[i] = readInt();
        }
    }

    public final void readSerializableArray(SerialEntity[] values) throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }

        for (int i = 0; i < values.length; i++)
        {
            DebugLog.noop();

            // Each element must already exist; a null element throws NullPointerException.
            values[i].readFrom(this);
        }
    }

    public final void resetBits() {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        this.bitPosition = 0;
        this.bitBuffer = 0;
        this.ended = false;
    }

    // Bits are read least significant first from 32-bit words.
    public final boolean readBit() throws IOException {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
            DebugLog.noop();
        }

        // A new word is loaded on the first bit after a reset and after every 32 bits. Example:
        // position 32 gives 33 > 32, so the next word is read and the position restarts at 0.
        if ((this.bitPosition == 0) || (this.bitPosition + 1 > 32)) {
            this.bitPosition = 0;
            this.bitBuffer = readInt();
        }

        // Example: buffer 6 (binary 110) at position 1 gives 1.
        int value = this.bitBuffer >> this.bitPosition & 0x1;
        this.bitPosition += 1;
        return value != 0;
    }

    @Override
    public final void close()
            throws IOException
    {
        super.close();

        if (DebugLog.DEBUG_ENABLED)
        {
            DebugLog.noop();
        }
    }
}
