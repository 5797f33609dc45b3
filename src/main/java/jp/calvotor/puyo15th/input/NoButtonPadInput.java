/*
 * Reports no direction and never a held confirm, so a repeater polling it never moves or reports
 * holding.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.input2.IdentityKeyState;

public class NoButtonPadInput extends NullPadInput {
   public NoButtonPadInput(IdentityKeyState keyState) {
      super(keyState);
   }

   public final boolean isConfirmHeld() {
      return false;
   }

   public boolean allowsRepeat() {
      return true;
   }
}
