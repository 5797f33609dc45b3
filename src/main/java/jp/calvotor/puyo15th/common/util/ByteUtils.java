/*
 * Reads 16- and 32-bit integers at an offset, big- or little-endian; pos+1 or pos+3 must be inside
 * the array.
 */
package jp.calvotor.puyo15th.common.util;

public final class ByteUtils {
  public static int readShortBE(byte[] bytes, int pos) {
    // The first byte keeps its sign, so bytes 0xFF, 0x10 give -240.
    int v = (bytes[pos    ] << 8) + (0xff & bytes[pos + 1]);
    return v;
  }

  public static int readUnsignedShortBE(byte[] bytes, int pos) {
    int v = ((0xff & bytes[pos]) <<  8) + (0xff & bytes[pos + 1]);
    return v;
  }

  public static int readUnsignedShortLE(byte[] bytes, int pos) {
    int v = ((0xff & bytes[pos + 1]) << 8) + (0xff & bytes[pos]);
    return v;
  }

  public static int readIntBE(byte[] bytes, int pos) {
    int v = (bytes[pos    ] << 24) +
            ((0xff & bytes[pos + 1]) << 16) +
            ((0xff & bytes[pos + 2]) << 8) +
             (0xff & bytes[pos + 3]);
    return v;
  }
}
