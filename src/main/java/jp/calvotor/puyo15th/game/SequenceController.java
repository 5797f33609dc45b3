/*
 * Runs an open-and-close effect as a small state machine that callers step once per frame. reset()
 * arms it at state 0, and advance() then starts the opening effect, moving to state 1 and then to
 * state 2 once the animator finishes. begin() starts the closing effect as state 3, and when that
 * finishes cancel() returns the machine to the idle state 4. render() draws only in states 2 and
 * 3.
 */
package jp.calvotor.puyo15th.game;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.scene.effect.EffectLayer;

public final class SequenceController {

   private int state = 4;
   
   private int waitCount;
   
   private int frameCount;
   
   private EffectLayer animator = new EffectLayer();

   public final void reset() {
      GameContext.networkClient.prepareLayers();
      
      this.state = 0;
      this.waitCount = 0;
   }

   public final boolean advance(int targetState) {
      this.frameCount ++;
      // Wraps to 0 every 30 calls, so it only ever holds 0 to 29.
      this.frameCount %= 30;
      
      switch (this.state) {
      case 0:
         this.state = 1;
         this.animator.reset8();
         this.animator.showEffect(-1, -64, 255);
         break;
      case 1:
         if (this.animator.isFinished()) {
            this.state = 2;
            break;
         }
         
         this.animator.update();
         this.waitCount++;
         break;
      case 3:
         if (this.animator.isFinished()) {
            cancel();
            break;
         }
         
         this.animator.update();
         break;
      case 2:
      }

      // -1 means there is no state to wait for
      if (targetState == -1) {
         return false;
      }
      // This is true whenever the state matches, so advance(2) after reset() returns false while
      // opening and then keeps returning true from the first call that reaches state 2.
      return this.state == targetState;
   }

   public final void begin() {
      this.animator.reset8();
      this.animator.showEffect(-1, 64, 0);
      this.state = 3;
   }
   
   public final void cancel() {
      // State 0 is left unchanged, so an armed controller that advance() has not started is not
      // cancelled; states 1, 2 and 3 drop to 4.
      if ((this.state != 0) && (this.state != 4))
         this.state = 4;
   }

   // The match loader's names: start opens the flash, clear closes it, isPressed polls it.
   public final void start() { reset(); }
   public final void clear() { begin(); }
   public final boolean isPressed(int targetState) { return advance(targetState); }
   public final void draw() { render(); }

   public final void render() {
      if ((this.state == 2) || (this.state == 3)) {
         GameContext.networkClient.drawChainEffect(GameContext.timerTask);
         this.animator.draw(GameContext.timerTask);
      }
   }
}
