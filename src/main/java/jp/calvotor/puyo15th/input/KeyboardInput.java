/*
 * Reads directions and the confirm button from the global key state in GameContext and is always
 * ready. On each axis the +1 mask is tested before the -1 mask, so holding both gives +1, and the
 * second pair of tests is used only when the first pair finds neither.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class KeyboardInput implements InputDevice {
   public final boolean isReady() {
      return true;
   }

   public final boolean isConfirmHeld() {
      return GameContext.keyState.testDown(0x10020);
   }

   public final boolean allowsRepeat() {
      return true;
   }

   public final int getHorizontal() {
      if (GameContext.keyState.testLeft(0x8100)) {
         return 1;
      }
      if (GameContext.keyState.testLeft(0x1004)) {
         return -1;
      }
      if (GameContext.keyState.testJump(0x8100)) {
         return 1;
      }
      if (GameContext.keyState.testJump(0x1004)) {
         return -1;
      }
      return 0;
   }

   public final int getVertical() {
      if (GameContext.keyState.testDown(0x8100)) {
         return 1;
      }
      if (GameContext.keyState.testDown(0x1004)) {
         return -1;
      }
      if (GameContext.keyState.testFire(0x8100)) {
         return 1;
      }
      if (GameContext.keyState.testFire(0x1004)) {
         return -1;
      }
      return 0;
   }
}
