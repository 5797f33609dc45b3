/*
 * Always reports 0 on both axes; the key state goes to InputBase.
 */
package jp.calvotor.puyo15th.input;

import jp.calvotor.puyo15th.input2.IdentityKeyState;

public class NullPadInput extends InputBase {
   public NullPadInput(IdentityKeyState keyState) {
      super(keyState);
   }

   public final int getHorizontal() {
      return 0;
   }

   public final int getVertical() {
      return 0;
   }
}
