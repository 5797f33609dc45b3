/*
 * A KeyState whose mapKey returns each mask unchanged, so the mapped and read values match;
 * getLabel returns an empty string.
 */
package jp.calvotor.puyo15th.input2;

import jp.calvotor.puyo15th.api.GameScreen;

public final class IdentityKeyState extends KeyState {
   public IdentityKeyState(GameScreen screen) {
      super(screen);
   }

   @Override
   public final int mapKey(int key) {
      return key;
   }

   public static String getLabel() {
      return "";
   }
}
