/*
 * Bundles the counters, a play-session record and a toggle into one fixed 100-byte record kept in
 * GameContext.dataBuffers[7]. load deserializes that record, or resets the parts and writes a
 * fresh record when nothing is stored. Every mutator except activateCounter calls save at once,
 * which serializes the whole record into a new 100-byte buffer. readFrom and writeTo must keep the
 * same order (counters, timer, toggle, padding), or stored data will not decode.
 */
package jp.calvotor.puyo15th.savedata.game;

import java.io.IOException;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;
import jp.calvotor.puyo15th.util.serial.Serializer;

public final class GameSaveData implements SerialEntity {
   private CounterData counters = new CounterData();
   private PlaySessionData timer;
   private ToggleData toggle;
   private byte[] extraBytes;

   /**
    * The padding length is whatever the sub-records' serialized sizes leave of 100 bytes, so
    * growing a sub-record shrinks the padding rather than the record.
    */
   public GameSaveData() {
      int size = 0 + Serializer.sizeOf(this.counters);
      this.timer = new PlaySessionData();
      size += Serializer.sizeOf(this.timer);
      this.toggle = new ToggleData();
      size += Serializer.sizeOf(this.toggle);
      // pads the serialized record to 100 bytes
      this.extraBytes = new byte[100 - size];
   }

   public final int getCounter(int index) {
      return this.counters.getValue(index);
   }

   public final void load() {
      byte[] data = GameContext.dataBuffers[7].read();
      // Null or empty data means nothing is stored yet; the defaults are then written back so the
      // next load finds a record. The toggle keeps its constructor default of false.
      if (data != null && data.length > 0) {
         Serializer.readFromBuffer(this, data);
      } else {
         this.counters.reset();
         this.timer.reset();
         this.save();
      }
   }

   public final void updateTimer(int kind, int score, int rawLevel, int lines, int combo, int chain, int pieces) {
      this.timer.setAll(kind, score, rawLevel, lines, combo, chain, pieces);
      this.save();
   }

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      input.readSerializable(this.counters);
      input.readSerializable(this.timer);
      input.readSerializable(this.toggle);
      input.read(this.extraBytes);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.writeSerializable(this.counters);
      output.writeSerializable(this.timer);
      output.writeSerializable(this.toggle);
      output.write(this.extraBytes);
   }

   public final void save() {
      byte[] buffer = new byte[100];
      // The buffer goes to storage only when serialization reports success; otherwise the stored
      // record stays as it was.
      if (Serializer.writeToBuffer(this, buffer)) {
         GameContext.dataBuffers[7].write(buffer);
      }
   }

   /**
    * Unlike the other mutators this does not save; the change reaches storage only with the next
    * save call.
    */
   public final void activateCounter(int index) {
      this.counters.setValue(index, 1);
   }

   public final void resetTimer() {
      this.timer.reset();
      this.save();
   }

   public final int getTimerKind() {
      return this.timer.getKind();
   }

   public final int getTimerScore() {
      return this.timer.getScore();
   }

   public final int getTimerLevel() {
      return this.timer.getLevel();
   }

   public final int getTimerLines() {
      return this.timer.getLines();
   }

   public final int getTimerCombo() {
      return this.timer.getCombo();
   }

   public final int getTimerChain() {
      return this.timer.getChain();
   }

   public final int getTimerPieces() {
      return this.timer.getPieces();
   }

   public final long getTimerStartTime() {
      return this.timer.getStartTime();
   }

   public final boolean isToggleEnabled() {
      return this.toggle.isEnabled();
   }

   public final void enableToggle() {
      this.toggle.enable();
      this.save();
   }
}
