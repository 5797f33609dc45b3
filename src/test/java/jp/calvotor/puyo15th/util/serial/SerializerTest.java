/*
 * Checks Serializer against a record shaped like the save records. The record must round-trip
 * through a byte buffer, the byte layout and size are checked, and a too-short buffer must give a
 * false result instead of an exception. writeTo and readFrom visit the fields in the same order,
 * and each bit group is padded to whole words on both sides.
 */
package jp.calvotor.puyo15th.util.serial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * Saved records go through Serializer: ints, fixed-length int arrays, nested records and bits
 * packed into 32-bit words.
 */
public class SerializerTest {

    /** One counter of a record. */
    static final class Counter implements SerialEntity {
        int value;

        Counter(int value) {
            this.value = value;
        }

        @Override
        public void writeTo(SerialOutputStream out) throws IOException {
            out.writeInt(value);
        }

        @Override
        public void readFrom(SerialInputStream in) throws IOException {
            value = in.readInt();
        }
    }

    /** A record laid out like the game's save records: a count, a table, counters, then flags. */
    static final class Record implements SerialEntity {
        int count;
        /**
         * readIntArray fills this array in place, so its length of 3 decides how many ints are
         * read back.
         */
        int[] table = new int[3];
        Counter[] counters = { new Counter(0), new Counter(0) };
        boolean[] flags = new boolean[40];
        boolean[] moreFlags = new boolean[3];

        @Override
        public void writeTo(SerialOutputStream out) throws IOException {
            out.writeInt(count);
            out.writeIntArray(table);
            out.writeSerializableArray(counters);
            for (boolean f : flags) {
                out.writeBit(f);
            }
            // Pads the 40 flag bits to whole 32-bit words, two here, so the next flags begin a
            // fresh word.
            out.flushBits();
            for (boolean f : moreFlags) {
                out.writeBit(f);
            }
            out.flushBits();
        }

        @Override
        public void readFrom(SerialInputStream in) throws IOException {
            count = in.readInt();
            in.readIntArray(table);
            in.readSerializableArray(counters);
            for (int i = 0; i < flags.length; i++) {
                flags[i] = in.readBit();
            }
            // This matches flushBits on the write side. The rest of the second flag word is
            // skipped, so moreFlags come from their own word rather than from that word's unused
            // 24 bits.
            in.resetBits();
            for (int i = 0; i < moreFlags.length; i++) {
                moreFlags[i] = in.readBit();
            }
        }
    }

    private static Record sample() {
        Record r = new Record();
        r.count = 12345;
        // 70000 needs more than 16 bits, so the full 32-bit int must round-trip.
        r.table = new int[] { -1, 0, 70000 };
        r.counters[0].value = 7;
        r.counters[1].value = -8;
        for (int i = 0; i < r.flags.length; i++) {
            // Sets flags 0, 3, 6, ... 39, fourteen of the forty.
            r.flags[i] = i % 3 == 0 || i == 39;
        }
        r.moreFlags = new boolean[] { false, true, true };
        return r;
    }

    @Test
    public void aRecordWrittenToABufferReadsBackTheSame() {
        Record written = sample();
        // 100 bytes is more than the 36 the record needs.
        byte[] buffer = new byte[100];
        assertTrue(Serializer.writeToBuffer(written, buffer));

        Record read = new Record();
        assertTrue(Serializer.readFromBuffer(read, buffer));
        assertEquals(12345, read.count);
        assertArrayEquals(new int[] { -1, 0, 70000 }, read.table);
        assertEquals(7, read.counters[0].value);
        assertEquals(-8, read.counters[1].value);
        assertArrayEquals(written.flags, read.flags);
        assertArrayEquals(new boolean[] { false, true, true }, read.moreFlags);
    }

    @Test
    public void bitsArePackedLowBitFirstIntoWholeWords() {
        Record r = sample();
        // 4 + 12 + 8 bytes, then 40 bits in two words and 3 bits in one more.
        assertEquals(4 + 12 + 8 + 8 + 4, Serializer.sizeOf(r));

        byte[] buffer = new byte[40];
        // Filling with 0x55 first shows which bytes the write sets, including the trailing ones it
        // clears.
        java.util.Arrays.fill(buffer, (byte) 0x55);
        assertTrue(Serializer.writeToBuffer(r, buffer));
        // The first flag word: bits 0, 3, 6, ... 30 set, big-endian.
        int word = (buffer[24] & 0xFF) << 24 | (buffer[25] & 0xFF) << 16 | (buffer[26] & 0xFF) << 8 | (buffer[27] & 0xFF);
        // count, table and counters take bytes 0 to 23, so the first flag word is bytes 24 to 27.
        // Flags 32 to 39 are bits 0 to 7 of the second word, whose lowest byte is buffer[31].
        // Flags 33, 36 and 39 set bits 1, 4 and 7, giving 0x92.
        assertEquals(0x49249249, word);
        // The 33rd to 40th flags start the second word: 33, 36 and 39 are set.
        assertEquals(0x92, buffer[31] & 0xFF);
        // Bytes after the record are cleared.
        for (int i = 36; i < buffer.length; i++) {
            // The record ends after byte 35, so the loop checks only the bytes past it.
            assertEquals(0, buffer[i]);
        }
    }

    @Test
    public void aBufferTooSmallFailsWithoutThrowing() {
        Record r = sample();
        // Ten bytes is below the 36 the record needs.
        assertFalse(Serializer.writeToBuffer(r, new byte[10]));

        byte[] full = new byte[36];
        assertTrue(Serializer.writeToBuffer(r, full));
        // Cut after 20 bytes, the input ends inside the counters at bytes 16 to 23, so reading
        // runs out mid-record.
        byte[] cut = java.util.Arrays.copyOf(full, 20);
        Record read = new Record();
        assertFalse(Serializer.readFromBuffer(read, cut));
    }
}
