/*
 * An unchecked exception with an optional message; as a RuntimeException it needs no throws
 * clause.
 */
package jp.calvotor.puyo15th.sound;

public final class SoundException extends RuntimeException {
   public SoundException() {
   }

   public SoundException(String message) {
      super(message);
   }
}
