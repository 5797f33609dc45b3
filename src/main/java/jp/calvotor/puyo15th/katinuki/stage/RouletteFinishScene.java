/*
 * Runs the step after the roulette as a phase machine held in iPhase. init and resume set up
 * renderer slots and start font loading. setVisible then works through the phases. It waits for
 * loading, records the result through ruleA and shows it with tableRenderer, plays the sweep, and
 * hands control to scene 30. Once finish() moves it on, it waits for button 0 and runs
 * textureCacheA before triggering scene 2. draw() picks what to render from the same iPhase.
 */
package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.StackState;
import jp.calvotor.puyo15th.sequence.State;

public final class RouletteFinishScene implements State {
   /**
    * Phases are 0 loading, 1 sweep, 2 waiting on scene 30, 3 waiting for a press and 4 running
    * textureCacheA; any other value makes setVisible and draw do nothing.
    */
   private int iPhase;

   @Override
   public final void init() {
      GameContext.puyoRenderer.setSlot(0, GameContext.slotStore.getCharacterId(0));
      GameContext.puyoRenderer.setSlot(1, 24);
      GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 24, 0);
      GameContext.fontManager.startLoading();
      // Only init resets the phase; resume repeats the loading setup but keeps iPhase, so a
      // resumed scene carries on from where it stopped.
      this.iPhase = 0;
   }

   @Override
   public final void setVisible(boolean v) {
      int i;
      int j;
      int k;
      switch(this.iPhase) {
      case 0:
         // The setup below runs once, because iPhase leaves 0 at its end; until loading ends, each
         // call does nothing.
         if (!GameContext.fontManager.isLoading()) {
            GameContext.puyoRenderer.bind(24);
            GameContext.puyoRenderer.setupSweep(GameContext.slotStore.getCharacterId(0));
            GameContext.textureCacheA.reset8();
            GameContext.textureCacheA.start(-16777216, 32, 0);
            PatternLoader.loadGroup(23);
            i = GameContext.slotStore.getCharacterId(0);
            j = GameContext.statsStore.getItem(3);
            k = GameContext.slotTable.getSum();
            // updateRank takes entry, count, stat in that order, while setup below takes stat before
            // count; keep the two orders apart.
            GameContext.ruleA.updateRank(i, k, j);
            // The score and full-rank flag are read after updateRank, so they include this result.
            int l0 = GameContext.ruleA.getScore(i);
            boolean bReach = GameContext.ruleA.isFullyRanked();
            GameContext.tableRenderer.placeDiagonal(j, k, l0, bReach);
            GameContext.resourceLoader.getSoundPlayer().playMusic(10);
            this.iPhase = 1;
         }
         break;
      case 1:
         if (GameContext.puyoRenderer.updateSweep()) {
            ((StackState)GameContext.sceneTable[30]).push(this);
            GameContext.sceneLoader.select(30);
            this.iPhase = 2;
         }
         break;
      case 2:
         // Waits for the pushed scene; finish() moves on to phase 3.
         break;
      case 3:
         // Phase 3 keeps the sweep moving on each call and moves to phase 4 on a press of button
         // 0.
         if (GameContext.dataStore.isPressed(0)) {
            this.iPhase = 4;
         }

         GameContext.puyoRenderer.updateSweep();
         break;
      case 4:
         GameContext.textureCacheA.update();
         if (GameContext.textureCacheA.isFinished()) {
            // Since iPhase stays 4, trigger(2) is called again on every call after textureCacheA
            // has finished.
            GameContext.sceneLoader.trigger(2);
         }
         break;
      default:
         return;
      }

   }

   @Override
   public final void advance() {
      GameContext.dataStore.clear();
   }

   @Override
   public final void reset() {
      GameContext.puyoRenderer.setSlotFlag(24, false);
      GameContext.dataStore.clear();
   }

   @Override
   public final void finish() {
      // Pattern group 23 is reloaded in any phase, but only phase 2 moves on to phase 3.
      PatternLoader.loadGroup(23);
      if (this.iPhase == 2) {
         this.iPhase = 3;
      }

   }

   @Override
   public final void draw() {
      switch(this.iPhase) {
      case 0:
         GameContext.timerTask.clearScreen(-16777216);
         break;
      case 1:
      case 2:
      case 3:
         GameContext.puyoRenderer.drawSweep(GameContext.timerTask);
         break;
      case 4:
         GameContext.puyoRenderer.drawSweep(GameContext.timerTask);
         GameContext.textureCacheA.draw(GameContext.timerTask);
         break;
      default:
         break;
      }

   }

   @Override
   public final void pause() {
      // pause clears slot flags with -1, while reset clears only slot 24.
      GameContext.puyoRenderer.setSlotFlag(-1, false);
   }

   @Override
   public final void resume() {
      GameContext.puyoRenderer.setSlot(0, GameContext.slotStore.getCharacterId(0));
      GameContext.puyoRenderer.setSlot(1, 24);
      GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 24, 0);
      GameContext.fontManager.startLoading();
   }

   @Override
   public final boolean isDone() {
      // Returns true while fonts are still loading; once loading ends it binds slot 24 as phase 0
      // does and returns false.
      if (!GameContext.fontManager.isLoading()) {
         GameContext.puyoRenderer.bind(24);
         return false;
      } else {
         return true;
      }
   }
}
