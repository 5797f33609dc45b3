/*
 * Holds two boolean flags and two opaque bytes as a serial record. readFrom and writeTo use the
 * same field order (enabled, visible, then the bytes), so a written record reads back unchanged.
 */
package jp.calvotor.puyo15th.savedata.flag;

import java.io.IOException;

import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class FlagSaveData implements SerialEntity {
   private boolean enabled = false;
   private boolean visible = false;
   private byte[] extraBytes = new byte[2];

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      this.enabled = input.readBoolean();
      // visible has no accessor here; it is only read and written, so its stored value survives a
      // round trip.
      this.visible = input.readBoolean();
      input.read(this.extraBytes);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.writeBoolean(this.enabled);
      output.writeBoolean(this.visible);
      output.write(this.extraBytes);
   }
}
