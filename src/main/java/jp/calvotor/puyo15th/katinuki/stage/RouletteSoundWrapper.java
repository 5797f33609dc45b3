package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.input.ButtonPadInput;
import jp.calvotor.puyo15th.input2.IdentityKeyState;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * Plays sound 27 when a move is allowed (isReady) and 24 when a confirm is (allowsRepeat); both pass
 * through unchanged.
 */
public final class RouletteSoundWrapper extends ButtonPadInput {
   public RouletteSoundWrapper(IdentityKeyState owner) {
      super(owner);
   }

   @Override
   public final boolean isReady() {
      if (super.isReady()) {
         GameContext.resourceLoader.getSoundPlayer().playSound(27);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean allowsRepeat() {
      if (super.allowsRepeat()) {
         GameContext.resourceLoader.getSoundPlayer().playSound(24);
         return true;
      } else {
         return false;
      }
   }
}
