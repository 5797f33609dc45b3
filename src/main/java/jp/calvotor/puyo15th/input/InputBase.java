package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.input2.IdentityKeyState;

/**
 * Base of the pad devices: holds the key state they test. InputRepeater asks isReady before it
 * moves the cursor and allowsRepeat once confirm is held, so subclasses override these two as the
 * "moved" and "confirmed" hooks.
 */
public abstract class InputBase implements InputDevice {
   protected IdentityKeyState keyState;

   public InputBase(IdentityKeyState keyState) {
      this.keyState = keyState;
   }

   /**
    * Every move is allowed.
    */
   public boolean isReady() {
      return true;
   }

   /**
    * No confirm button unless a subclass reads one.
    */
   public boolean isConfirmHeld() {
      return false;
   }

   /**
    * A held confirm is accepted.
    */
   public boolean allowsRepeat() {
      return true;
   }
}
