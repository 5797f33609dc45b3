/*
 * Keeps twelve one-byte counters and four reserved bytes as a serial record, read and written as
 * the two arrays in that order. reset sets counters 0 to 2 to 1 and the rest to 0; it runs on
 * construction and when GameSaveData.load finds no stored data.
 */
package jp.calvotor.puyo15th.savedata.game;

import java.io.IOException;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class CounterData implements SerialEntity {
   private final byte[] counters = new byte[12];
   private final byte[] reserved = new byte[4];

   public CounterData() {
      this.reset();
   }

   public final int getValue(int index) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      // Masking turns the signed byte back into 0 to 255, so a stored 200 reads as 200, not -56.
      return this.counters[index] & 0xFF;
   }

   final void reset() {
      for (int i = 0; i < 12; i++) {
         if (i == 0 || i == 1 || i == 2) {
            this.setValue(i, 1);
         } else {
            this.setValue(i, 0);
         }
      }
   }

   public final void setValue(int index, int value) {
      if (DebugLog.enabled) {
         DebugLog.noop();
      }

      // Only the low eight bits are kept, so 300 is stored as 44. An index outside 0 to 11 throws
      // ArrayIndexOutOfBoundsException.
      this.counters[index] = (byte)value;
   }

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      input.read(this.counters);
      input.read(this.reserved);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.write(this.counters);
      output.write(this.reserved);
   }
}
