/*
 * Stores one one-way switch and seven padding bytes as a serial record. The switch starts false,
 * enable only sets it, and only readFrom can bring back false.
 */
package jp.calvotor.puyo15th.savedata.game;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class ToggleData implements SerialEntity {
   private boolean enabled;
   private final byte[] extra = new byte[7];

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      this.enabled = input.readBoolean();
      input.read(this.extra);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.writeBoolean(this.enabled);
      // The seven extra bytes are written back exactly as last read, which keeps the record length
      // fixed.
      output.write(this.extra);
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void enable() {
      this.enabled = true;
   }
}
