/*
 * Pad input whose confirm button counts as held when either the down or the fire test passes for
 * the same mask, with repeat allowed.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.input2.IdentityKeyState;

public class ButtonPadInput extends PadInput {
   public ButtonPadInput(IdentityKeyState keyState) {
      super(keyState);
   }

   public final boolean isConfirmHeld() {
      return this.keyState.testDown(0x10020) || this.keyState.testFire(0x10020);
   }

   public boolean allowsRepeat() {
      return true;
   }
}
