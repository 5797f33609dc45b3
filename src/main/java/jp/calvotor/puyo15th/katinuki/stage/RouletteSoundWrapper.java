package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.input.ButtonPadInput;
import jp.calvotor.puyo15th.input2.IdentityKeyState;
import jp.calvotor.puyo15th.app.context.GameContext;

/**
 * Plays sound 27 on a successful advance and 24 on a successful complete; both results pass
 * through unchanged.
 */
public final class RouletteSoundWrapper extends ButtonPadInput {
   public RouletteSoundWrapper(IdentityKeyState owner) {
      super(owner);
   }

   @Override
   public final boolean advance() {
      if (super.advance()) {
         GameContext.resourceLoader.getSoundPlayer().playSound(27);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean complete() {
      if (super.complete()) {
         GameContext.resourceLoader.getSoundPlayer().playSound(24);
         return true;
      } else {
         return false;
      }
   }
}
