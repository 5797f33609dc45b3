/*
 * Static helpers for bounded random numbers and for single bits in byte arrays, where bit i lives
 * in byte i/8 at bit i&7.
 */
package jp.calvotor.puyo15th.common.util;

import java.util.Random;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class MathUtils {
  private static final Random random = new Random(System.currentTimeMillis());

  public static int getRandom2(int numRange) {
    if (DebugLog.debugEnabled) {
      new StringBuilder("SUtility#getRandom(int) - invalid value '").append(numRange).append("'.");
      DebugLog.trace();
    }
    // Masking the sign bit keeps the value non-negative, so the result is 0 to numRange-1. A
    // numRange of zero throws ArithmeticException.
    return (random.nextInt() & Integer.MAX_VALUE) % numRange;
  }

  public static boolean getBit(byte[] datas, int index) {
    // Example: index 10 tests byte 1 with mask 0x04.
    byte data = (byte)(datas[index / 8] & (1 << (index & 0x07)));
    return (0 != data);
  }

  public static void setBit(byte[] datas, int index) {
    datas[index / 8] |= (1 << (index & 0x07));
  }

  public static boolean isFlagSet(int flag) {
    // Tests bit 3, value 8.
    return 0 != (flag & 0x08);
  }

  public static void clearBit(byte[] datas, int index) {
    datas[index / 8] &= ~(1 << (index & 0x07));
  }
}
