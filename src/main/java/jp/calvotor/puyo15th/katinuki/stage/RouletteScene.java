/*
 * Runs the rule roulette as a state machine in state, with iCount counting calls to setVisible
 * since the last setState. Once fonts load it sets up the renderers and uiLayout. It then spins
 * until button 0 arms uiLayout and uiLayout.advance() returns 1, and reads the chosen rule into
 * ruleId. State 3 steps the cursor through iAdvance, tying sounds, level and counter updates to
 * given steps, and waits for a press. State 4 runs textureCacheA, then stores the rule, saves the
 * profile and triggers scene 15.
 */
package jp.calvotor.puyo15th.katinuki.stage;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.math.Rect;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.timing.ScrollTimer;

public final class RouletteScene implements State {
   /**
    * States are 0 loading, 1 intro, 2 spinning, 3 result steps and 4 exit; draw uses the same
    * values.
    */
   private int state;
   private int iCount;
   /**
    * The next cursor state to pass to setCursorState; each use post-increments it.
    */
   private int iAdvance;
   /**
    * Filled by getResultRect on each call in state 3.
    */
   private Rect effect = new Rect();
   private int ruleId;
   /**
    * Makes setPlayVoice(50) run once per spin; pause clears it so the voice plays again after a
    * resume.
    */
   private boolean bShowText;

   // Switches state and restarts the frame counter; it becomes 0 on the next update.
   private void setState(int v) {
      this.state = v;
      this.iCount = -1;
   }

   /**
    * Copies uiLayout values for the six channels -3 to 2 into puyoRenderer; it is called after
    * each layoutResult so the labels follow the roulette.
    */
   private static void initRuleLabels() {
      for(int i = -3; i <= 2; ++i) {
         GameContext.puyoRenderer.setChannelValue(i, GameContext.uiLayout.valueAt(i));
      }

   }

   @Override
   public final void init() {
      this.iCount = 0;
      GameContext.puyoRenderer.setSlot(0, GameContext.slotTable.getCurrentValue());
      GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 15, 0);
      GameContext.hudRenderer.registerLoad(GameContext.fontManager, 0, 0);
      GameContext.hudRenderer.registerLoad(GameContext.fontManager, 1, 8);
      GameContext.fontManager.startLoading();
      this.setState(0);
   }

   @Override
   public final void setVisible(boolean v) {
      ++this.iCount;
      switch(this.state) {
      case 0:
         // This setup runs once, since state leaves 0 at its end.
         if (!GameContext.fontManager.isLoading()) {
            this.iAdvance = 0;
            GameContext.puyoRenderer.bind(15);
            GameContext.hudRenderer.onSlotChange(0);
            GameContext.hudRenderer.onSlotChange(1);
            GameContext.puyoRenderer.setupSelect(GameContext.slotTable.index, GameContext.slotTable.getCurrentValue());
            // Passes cursor state 0 and leaves iAdvance at 1.
            GameContext.puyoRenderer.setCursorState(this.iAdvance++);
            GameContext.puyoRenderer.layoutResult(1, 0, 0, 0);
            GameContext.hudRenderer.applyStage(8);
            GameContext.textureCacheA.reset8();
            GameContext.textureCacheA.start(-16777216, 32, 0);
            GameContext.uiLayout.start();
            initRuleLabels();
            PatternLoader.loadGroup(21);
            this.bShowText = false;
            this.setState(1);
         }
         break;
      case 1:
         // iCount is 0 only on the first call after setState(1), since setState stores -1 and
         // setVisible increments before the switch; so music and sound 20 start once.
         if (this.iCount == 0) {
            GameContext.resourceLoader.getSoundPlayer().playMusic(3);
            GameContext.resourceLoader.getSoundPlayer().playSound(20);
         }

         if (GameContext.puyoRenderer.isCursorIdle()) {
            this.setState(2);
            GameContext.resourceLoader.getSoundPlayer().playSound(21);
         }

         GameContext.puyoRenderer.layoutResult(1, 0, 0, 0);
         initRuleLabels();
         break;
      case 2:
         // A press only asks the roulette to stop; the result is read once advance() returns 1.
         if (GameContext.dataStore.isPressed(0)) {
            GameContext.uiLayout.arm();
         }

         // Reaching 1 ends the spin: ruleId is fixed here and cursor state 1 is passed, leaving
         // iAdvance at 2.
         if (GameContext.uiLayout.advance() == 1) {
            GameContext.resourceLoader.getSoundPlayer().flushCache();
            this.setState(3);
            GameContext.puyoRenderer.setCursorState(this.iAdvance++);
            this.ruleId = GameContext.uiLayout.currentValue();
            if (DebugLog.enabled) {
               DebugLog.log("(DBG)ルール決定, GSGameKatinuki02_Roulette#this.iRuleId=" + this.ruleId);
            }

            // The extra updateCursor is only for valueAt(0) above 11; state 3 checks the same
            // condition.
            if (GameContext.uiLayout.valueAt(0) > 11) {
               GameContext.puyoRenderer.updateCursor();
            }

            GameContext.puyoRenderer.layoutResult(0, GameContext.uiLayout.getPosition(), ScrollTimer.lanePeriod(0), ScrollTimer.lanePeriod(1));
            initRuleLabels();
            GameContext.puyoRenderer.setCursorSelection(this.ruleId);
            GameContext.resourceLoader.getSoundPlayer().playSound(19);
            // The break skips the spinning layout below, which runs only while no result is in.
            break;
         }

         GameContext.puyoRenderer.layoutResult(0, GameContext.uiLayout.getPosition(), ScrollTimer.lanePeriod(0), ScrollTimer.lanePeriod(1));
         initRuleLabels();
         if (!this.bShowText) {
            GameContext.resourceLoader.setPlayVoice(50);
            this.bShowText = true;
         }
         break;
      case 3:
         // Runs only while iAdvance is still 2, before the first idle step below; it pushes ruleId
         // to channel 0 and activates that profile counter.
         if (this.iAdvance == 2 && GameContext.uiLayout.valueAt(0) > 11 && GameContext.puyoRenderer.isCursorFinished()) {
            GameContext.puyoRenderer.setChannelValue(0, this.ruleId);
            GameContext.puyoRenderer.updateCursor();
            GameContext.profile.activateCounter(this.ruleId);
         }

         if (GameContext.puyoRenderer.isCursorIdle()) {
            if (this.iAdvance == 3) {
               GameContext.resourceLoader.getSoundPlayer().playSound(24);
            }

            if (this.iAdvance == 4) {
               GameContext.puyoRenderer.setLevel(this.ruleId);
               GameContext.resourceLoader.getSoundPlayer().playSound(13);
            }

            // Trace on idle calls: iAdvance 2 passes state 2 and becomes 3; at 3 sound 24 plays,
            // state 3 is passed and it becomes 4; at 4 the level is set, sound 13 plays, state 4
            // is passed and it becomes 5.
            if (this.iAdvance <= 4) {
               GameContext.puyoRenderer.setCursorState(this.iAdvance++);
            }

            // Only at iAdvance 5 does a press of button 0 lead to the exit state.
            if (this.iAdvance == 5 && GameContext.dataStore.isPressed(0)) {
               this.setState(4);
            }
         }

         GameContext.puyoRenderer.layoutResult(1, 0, 0, 0);
         GameContext.puyoRenderer.getResultRect(this.effect);
         break;
      case 4:
         GameContext.textureCacheA.update();
         if (GameContext.textureCacheA.isFinished()) {
            // Since state stays 4, these run again on every call after textureCacheA has finished.
            GameContext.slotStore.setRule(this.ruleId);
            GameContext.profile.save();
            GameContext.sceneLoader.trigger(15);
         }
      }

   }

   @Override
   public final void advance() {
      GameContext.dataStore.clear();
   }

   @Override
   public final void reset() {
      GameContext.puyoRenderer.setSlotFlag(-1, false);
      GameContext.hudRenderer.setSlotFlag(-1, false);
      // Unlike pause, reset also pauses the sound player and clears input.
      GameContext.resourceLoader.getSoundPlayer().pause();
      GameContext.dataStore.clear();
   }

   @Override
   public final void finish() {
      PatternLoader.loadGroup(21);
   }

   @Override
   public final void draw() {
      switch(this.state) {
      case 0:
         GameContext.timerTask.clear(-16777216);
         break;
      case 1:
      case 2:
         GameContext.hudRenderer.draw(GameContext.timerTask);
         GameContext.puyoRenderer.drawGauge(GameContext.timerTask);
         break;
      case 3:
         GameContext.hudRenderer.draw(GameContext.timerTask);
         GameContext.puyoRenderer.drawGauge(GameContext.timerTask);
         break;
      case 4:
         GameContext.hudRenderer.draw(GameContext.timerTask);
         GameContext.puyoRenderer.drawGauge(GameContext.timerTask);
         GameContext.textureCacheA.draw(GameContext.timerTask);
         break;
      default:
         break;
      }

   }

   @Override
   public final void pause() {
      GameContext.puyoRenderer.setSlotFlag(-1, false);
      GameContext.hudRenderer.setSlotFlag(-1, false);
      this.bShowText = false;
   }

   @Override
   public final void resume() {
      GameContext.puyoRenderer.setSlot(0, GameContext.slotTable.getCurrentValue());
      GameContext.puyoRenderer.applyEffectAt(GameContext.fontManager, 15, 0);
      GameContext.hudRenderer.registerLoad(GameContext.fontManager, 0, 0);
      GameContext.hudRenderer.registerLoad(GameContext.fontManager, 1, 8);
      GameContext.fontManager.startLoading();
   }

   @Override
   public final boolean isDone() {
      // Returns true while fonts load; once loading ends it binds slot 15 and refreshes both HUD
      // slots as state 0 does, then returns false.
      if (!GameContext.fontManager.isLoading()) {
         GameContext.puyoRenderer.bind(15);
         GameContext.hudRenderer.onSlotChange(0);
         GameContext.hudRenderer.onSlotChange(1);
         return false;
      } else {
         return true;
      }
   }
}
