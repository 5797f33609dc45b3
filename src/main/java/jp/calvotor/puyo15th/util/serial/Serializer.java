/*
 * Converts a SerialEntity to and from byte arrays through in-memory streams. Each method closes
 * both streams on success and on failure. Any Throwable becomes a plain result of 0 or false and
 * is logged only when DebugLog.DEBUG_ENABLED is set.
 */
package jp.calvotor.puyo15th.util.serial;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class Serializer
{
    /**
     * Measures by writing the whole entity to a scratch buffer. A result of 0 means either a
     * failure or an entity that wrote nothing, and bits still held by writeBit count only if the
     * entity called flushBits.
     */
    public static int sizeOf(SerialEntity data)
    {
        ByteArrayOutputStream bout = null;
        SerialOutputStream dout = null;

        try
        {
            int size;

            try
            {
                bout = new ByteArrayOutputStream();
                dout = new SerialOutputStream(bout);
                dout.writeSerializable(data);
                // Read before close, since DataOutputStream passes each write straight to the byte
                // buffer.
                size = bout.size();
            }
            catch (Throwable t)
            {
                if (dout != null) {
                    dout.close();
                }
                if (bout != null)
                    bout.close();
                // Rethrown so the outer catch logs it and returns the failure value.
                throw t;
            }

            dout.close();
            bout.close();
            return size;
        }
        catch (Throwable t)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logThrowable(t);
            }
        }

        return 0;
    }

    /**
     * The buffer must hold at least sizeOf(data) bytes, and bytes past the data are zeroed. A
     * larger entity makes arraycopy throw, which yields false.
     */
    public static boolean writeToBuffer(SerialEntity data, byte[] buffer)
    {
        ByteArrayOutputStream bout = null;
        SerialOutputStream dout = null;

        try
        {
            try
            {
                bout = new ByteArrayOutputStream();
                dout = new SerialOutputStream(bout);
                dout.writeSerializable(data);

                byte[] bytes = bout.toByteArray();
                System.arraycopy(bytes, 0, buffer, 0, bytes.length);

                for (int i = bytes.length; i < buffer.length; i++)
                {
                    buffer[i] = 0;
                }
            }
            catch (Throwable t)
            {
                if (dout != null) {
                    dout.close();
                }
                if (bout != null)
                    bout.close();
                throw t;
            }

            dout.close();
            bout.close();
            return true;
        }
        catch (Throwable t)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logThrowable(t);
            }
        }

        return false;
    }

    /**
     * Returns false when readFrom runs past the end of the buffer or throws in any other way.
     * Trailing bytes, such as the zero padding from writeToBuffer, are ignored.
     */
    public static boolean readFromBuffer(SerialEntity data, byte[] buffer)
    {
        ByteArrayInputStream bin = null;
        SerialInputStream din = null;

        try
        {
            try
            {
                bin = new ByteArrayInputStream(buffer);
                din = new SerialInputStream(bin);
                din.readSerializable(data);
            }
            catch (Throwable t)
            {
                if (din != null) {
                    din.close();
                }
                if (bin != null)
                    bin.close();
                throw t;
            }

            din.close();
            bin.close();
            return true;
        }
        catch (Throwable t)
        {
            if (DebugLog.DEBUG_ENABLED)
            {
                DebugLog.logThrowable(t);
            }
        }

        return false;
    }
}
