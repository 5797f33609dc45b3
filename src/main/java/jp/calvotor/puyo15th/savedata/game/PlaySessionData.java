/*
 * Records the last play session: a kind, score, raw level, lines, combo, chain, a piece count and
 * the time it was stamped, then two reserved bytes. setAll overwrites every field and stamps the
 * current time. reset zeroes every field except pieces, which becomes -1. readFrom and writeTo
 * list the fields in the same order, and the stored layout depends on it.
 */
package jp.calvotor.puyo15th.savedata.game;

import java.io.IOException;

import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.util.serial.SerialEntity;
import jp.calvotor.puyo15th.util.serial.SerialInputStream;
import jp.calvotor.puyo15th.util.serial.SerialOutputStream;

public final class PlaySessionData implements SerialEntity {
   private byte kind;
   private int score;
   private int rawLevel;
   private int lines;
   private int combo;
   private int chain;
   private byte pieces;
   /**
    * Milliseconds since the epoch from the last setAll, or 0 after reset.
    */
   private long startTime;
   private final byte[] reserved = new byte[2];

   public PlaySessionData() {
      this.reset();
   }

   final void reset() {
      this.kind = 0;
      this.score = 0;
      this.rawLevel = 0;
      this.lines = 0;
      this.combo = 0;
      this.chain = 0;
      this.pieces = -1;
      this.startTime = 0L;
   }

   final void setAll(int kind, int score, int rawLevel, int lines, int combo, int chain, int pieces) {
      // kind and pieces are narrowed to a byte, so values above 127 come back negative: 200 is
      // stored as -56, and getKind then returns -56.
      this.kind = (byte)kind;
      this.score = score;
      this.rawLevel = rawLevel;
      this.lines = lines;
      this.combo = combo;
      this.chain = chain;
      this.pieces = (byte)pieces;
      this.startTime = System.currentTimeMillis();
   }

   @Override
   public final void readFrom(SerialInputStream input) throws IOException {
      this.kind = input.readByte();
      this.score = input.readInt();
      this.rawLevel = input.readInt();
      this.lines = input.readInt();
      this.combo = input.readInt();
      this.chain = input.readInt();
      this.pieces = input.readByte();
      this.startTime = input.readLong();
      input.read(this.reserved);
   }

   @Override
   public final void writeTo(SerialOutputStream output) throws IOException {
      output.writeByte(this.kind);
      output.writeInt(this.score);
      output.writeInt(this.rawLevel);
      output.writeInt(this.lines);
      output.writeInt(this.combo);
      output.writeInt(this.chain);
      output.writeByte(this.pieces);
      output.writeLong(this.startTime);
      output.write(this.reserved);
   }

   public final int getKind() {
      return this.kind;
   }

   public final int getScore() {
      return this.score;
   }

   public final int getLevel() {
      // The raw value stays stored unchanged; only the returned level goes through
      // ScoreBoard.clampScore.
      return ScoreBoard.clampScore(this.rawLevel);
   }

   public final int getLines() {
      return this.lines;
   }

   public final int getCombo() {
      return this.combo;
   }

   public final int getChain() {
      return this.chain;
   }

   /**
    * Sign-extended from the stored byte, so this returns -1 after reset.
    */
   public final int getPieces() {
      return this.pieces;
   }

   public final long getStartTime() {
      return this.startTime;
   }
}
