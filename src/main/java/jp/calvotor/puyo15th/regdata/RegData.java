/*
 * Keeps twelve byte-string tokens in a process-wide singleton and stores them as one 100-byte
 * record through a FileStorage. save has Serializer fill a 100-byte buffer through writeTo, which
 * joins the tokens with commas and pads the result. load passes the stored bytes to readFrom,
 * which splits them back into the slots, or resets every slot to its default zero string when
 * nothing is stored. getInstance(Activity) must run before the no-argument getInstance returns
 * anything but null.
 */
package jp.calvotor.puyo15th.regdata;

import android.app.Activity;

import java.io.IOException;

import jp.calvotor.puyo15th.contract.ByteCodec;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.device.FileStorage;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public class RegData implements SerialEntity {

    private static final String TAG = "jp.calvotor.puyo15th.l.a.c.a";

    private static final int DATA_SIZE = 100;

    private static RegData instance;

    /**
     * Returns null for null input and otherwise a fresh array, so callers never hold the same
     * array as a token slot.
     */
    private static byte[] copyBytes(byte[] src) {
        byte[] dest = null;
        if(src != null) {
            dest = new byte[src.length];
            for(int i = 0; i < dest.length; i++) {
                dest[i] = src[i];
            }
        }
        return dest;
    }

    public static RegData getInstance() {
        return instance;
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context.
     */
    public static RegData getInstance(Activity context) {
        if (null == instance) {
            instance = new RegData(context);
        }
        return instance;
    }

    private ByteCodec storage;

    private byte[][] tokens;

    private RegData(Activity context) {
        // There are twelve slots, so ids 0 to 11 are valid for setToken and getToken.
        this.tokens = new byte[12][];
        this.storage = new FileStorage(context, 8);
        resetTokens();
    }

    /**
     * Slots 0 and 6 get "0000" and the others get "00". Joined, that is 8 + 20 characters plus 11
     * commas, or 39 bytes.
     */
    private void resetTokens() {
        this.tokens[0] = "0000".getBytes();
        this.tokens[1] = "00".getBytes();
        this.tokens[2] = "00".getBytes();
        this.tokens[3] = "00".getBytes();
        this.tokens[4] = "00".getBytes();
        this.tokens[5] = "00".getBytes();
        this.tokens[6] = "0000".getBytes();
        this.tokens[7] = "00".getBytes();
        this.tokens[8] = "00".getBytes();
        this.tokens[9] = "00".getBytes();
        this.tokens[10] = "00".getBytes();
        this.tokens[11] = "00".getBytes();
    }

    public final void setToken(int id, byte[] token) {
        DebugLog.noop();
        tokens[id] = copyBytes(token);
    }

    @Override
    public final void readFrom(SerialInputStream in) throws IOException {
        final byte[] buffer = new byte[DATA_SIZE];
        in.read(buffer);
        // trim drops the trailing NUL padding. A limit of -1 keeps trailing empty fields, so an
        // empty last token still fills slot 11. With fewer than 12 fields, the loop below throws
        // ArrayIndexOutOfBoundsException.
        final String[] array = new String(buffer).trim().split(",", -1);

        new StringBuilder("RegData.deserialize(ExDataInputStream) token error ; ").append(array.length).append("/12");
        DebugLog.noop();

        for(int i = 0; i < 12; i++) {
            this.tokens[i] = array[i].getBytes();
        }

        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.logTagged(TAG, "@ RegData.deserialize - Read token = " + array.length);
        }
    }

    @Override
    public final void writeTo(SerialOutputStream out) throws IOException {
        // Each token except the last is followed by a comma, giving the form that readFrom splits.
        String tokenString = "";
        for(int i = 0; i < this.tokens.length - 1; i++) {
            tokenString += new String(this.tokens[i]) + ",";
        }
        tokenString += new String(this.tokens[this.tokens.length - 1]);

        byte[] rawData = tokenString.getBytes();
        new StringBuilder("RegData.serialize(ExDataOutputStream) size error ; ").append(rawData.length).append("/100");
        DebugLog.noop();

        out.write(rawData);

        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.logTagged(TAG, "@ RegData.serialize - Write rawData = " + rawData.length);
        }

        // Pad the record up to its fixed size
        if(rawData.length < DATA_SIZE) {
            // Java zero-fills new arrays, so the tail is all NUL bytes. For example, the 39-byte
            // default record gets a 61-byte tail to reach 100. Data longer than 100 bytes gets no
            // tail.
            final byte[] tail = new byte[DATA_SIZE - rawData.length];
            for(int i = 0; i < tail.length; i++) {
                tail[0] = '\0';
            }
            out.write(tail);

            if (DebugLog.DEBUG_ENABLED) {
                DebugLog.logTagged(TAG, "@ RegData.serialize - Write padding = " + tail.length);
            }
        }
    }

    public final byte[] getToken(int id) {
        DebugLog.noop();
        return copyBytes(this.tokens[id]);
    }

    /**
     * A null or empty read restores the default tokens instead of keeping whatever was in memory.
     */
    public final void load() {
        final byte[] buffer = storage.read();
        if (null != buffer && 0 < buffer.length) {
            Serializer.readFromBuffer(this, buffer);
        }
        else {
            resetTokens();
        }
    }

    /**
     * Storage is written only when serialization into the 100-byte buffer reports success.
     */
    public final void save() {
        final byte[] buffer = new byte[DATA_SIZE];
        if (Serializer.writeToBuffer(this, buffer)) {
            storage.write(buffer);
        }
    }

}
