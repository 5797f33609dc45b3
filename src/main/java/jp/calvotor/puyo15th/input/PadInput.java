/*
 * Reads both axes from this instance's key state: the 0x4040 mask gives +1 and 0x2010 gives -1,
 * tested in that order, so +1 wins when both are held. Horizontal tries testLeft before testJump
 * and vertical tries testDown before testFire, falling back to the second test only when the first
 * finds neither mask.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.input2.IdentityKeyState;

public class PadInput extends InputBase {
   public PadInput(IdentityKeyState keyState) {
      super(keyState);
   }

   public final int getHorizontal() {
      if (this.keyState.testLeft(0x4040)) {
         return 1;
      }
      if (this.keyState.testLeft(0x2010)) {
         return -1;
      }
      if (this.keyState.testJump(0x4040)) {
         return 1;
      }
      if (this.keyState.testJump(0x2010)) {
         return -1;
      }
      return 0;
   }

   public final int getVertical() {
      if (this.keyState.testDown(0x4040)) {
         return 1;
      }
      if (this.keyState.testDown(0x2010)) {
         return -1;
      }
      if (this.keyState.testFire(0x4040)) {
         return 1;
      }
      if (this.keyState.testFire(0x2010)) {
         return -1;
      }
      return 0;
   }
}
