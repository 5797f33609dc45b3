/*
 * Runs one match as a frame-by-frame state machine: the caller calls update(pauseSignal) once per
 * frame and draw() to render, and the int state chooses which step runs. Play moves from startGame
 * through the entry effects, resource loading and per-player view setup, then an optional intro
 * wait and fade, the main play states, and finally a fade-out and the result screen. update
 * returns 0 to keep going, or 1 or 2 when the caller should act on getReturnCode(), and every such
 * return sets that code first. All shared objects live in static GameContext fields, so call order
 * matters: effects are queued and fontManager.start() runs before a later state polls
 * fontManager.isLoading(). Mode 1 also steps aiController, and mode 5 uses waitFrames as a
 * countdown after each turn.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.field.MainController;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.ScoreBoard;
import jp.calvotor.puyo15th.stagedata.SoundIds;
import jp.calvotor.puyo15th.field.overlay.CounterPanel;
import jp.calvotor.puyo15th.animation.frame.ResultSequence;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.StageLayouts;
import jp.calvotor.puyo15th.common.util.MathUtils;

/**
 * <p>ぷよぷよのメイン進行の共通部分</p>
 */
public final class PuyoMainSequence {
  /**
   * Value set by the constructor and by resetToIdle(); the next update() only calls startGame(),
   * which moves to STATE_ENTRY.
   */
  private static final int STATE_INIT = 0;

  /**
   * Waits until input 0 reads as not pressed, then queues the round's effects and starts
   * fontManager.
   */
  private static final int STATE_ENTRY = 1;

  /**
   * Waits for fontManager to finish loading, then loads stage and character resources and builds
   * each player's views.
   */
  private static final int STATE_START = 2;

  /**
   * Waits for input 3 to be released, then goes to STATE_AFTER_TURN when gameState can advance and
   * to STATE_AFTER_CHARACTER_EFFECT otherwise.
   */
  private static final int STATE_TURN_START = 3;

  /**
   * Entered just before update returns 2; the next call falls through the after-effect and
   * complete steps in one go.
   */
  private static final int STATE_AFTER_TURN = 4;

  /**
   * Prepares each playing stage's turn, then falls into STATE_COMPLETE.
   */
  private static final int STATE_AFTER_CHARACTER_EFFECT = 5;

  /**
   * Starts the rule's intro effect through beginMode(false) and chooses the next state.
   */
  private static final int STATE_COMPLETE = 6;

  /**
   * Holds while fontManager loads the intro effect, ticking MainController only under rule 8.
   */
  private static final int STATE_WAIT = 7;

  /**
   * Runs the fade that changeState starts on entry, and moves to STATE_GAME once textureCacheA is
   * done.
   */
  private static final int STATE_CHARACTER_EFFECT = 8;

  /**
   * Runs until effectPool reports its sequence active, then shows the player sprites and moves to
   * STATE_GAME_SHARED.
   */
  private static final int STATE_GAME = 9;

  /**
   * Main play: steps saveData each frame and reads its result to advance turns or end the match.
   */
  private static final int STATE_GAME_SHARED = 10;

  /**
   * Reached only from mode 1 when the match ends; it waits for aiController.advance() to return
   * true.
   */
  private static final int STATE_ENDLESS = 11;

  /**
   * Waits for the fade that clearOverlay started, then pushes the score table and returns code 18.
   */
  private static final int STATE_PRERESULT = 12;

  /**
   * Turns the lock state and the menu outcome into a return code; update returns 1 from here
   * except on an in-place restart.
   */
  private static final int STATE_SHOW_RESULT = 13;

  /**
   * draw() fills the screen black in this state.
   */
  private static final int STATE_CONFIRM_CONCEAL = 14;

  /**
   * Current STATE_ value; after construction only changeState writes it.
   */
  private int state;

  /** 残り待ちフレーム数 */
  private int waitFrames;

  /**
   * Reset when STATE_START finishes, and updated once per frame at the end of STATE_GAME_SHARED.
   */
  private BackgroundSwitcher chainController;

  /**
   * Used only for mode 1: reset in STATE_START, started and advanced in STATE_GAME_SHARED, polled
   * in STATE_ENDLESS, and its idle flag decides whether a pause is allowed.
   */
  private CharacterStateMachine aiController;

  /**
   * Code for the caller to read after update() returns 1 or 2; -1 means none has been set since
   * construction or since the last in-place restart.
   */
  private int returnCode;

  /**
   * <p>ゲーム進行状態を変化させる。</p>
   * 
   * @param newState   新しい状態
   */
  private final void changeState(int newState) {
    if (DebugLog.enabled) {
      DebugLog.log("PuyoCommon#changePuyoMainState(int) : "
          + this.state + " → " + newState);
    }
    // Entering STATE_CHARACTER_EFFECT restarts textureCacheA with the fade that state waits on,
    // using the reverse of clearOverlay's arguments (-32, 255 against 32, 0). These side effects
    // run on every call, even when the state does not change.
    if (newState == STATE_CHARACTER_EFFECT) {
      GameContext.textureCacheA.clear();
      GameContext.textureCacheA.fade(0xFF000000, -32, 255);
    } else if (newState == STATE_GAME) {
      // Entering STATE_GAME hides effectPool's effect layer.
      GameContext.effectPool.setEffectVisible(false);
    }
    this.state = newState;
  }

  /**
   * <p>プレイヤーのフィールド表示を設定。</p>
   */
  private static void refreshPlayerField(int playerIndex, int param) {
    // The bank's slot (0 on a bonus step, 1 otherwise) and its stage model are set before its
    // viewport is read for the pose, init and field calls below.
    GameContext.spriteBanks[playerIndex].selectSlot(
        !GameContext.gameState.isBonusStep() ? 1 : 0);
    GameContext.spriteBanks[playerIndex].loadData(GameContext.effectPool.stageModel);
    GameContext.particleEffects[playerIndex].refresh();
    GameContext.particleEffects[playerIndex].drawPose(
        GameContext.spriteBanks[playerIndex].getViewport());
    GameContext.spriteBanks[playerIndex].init(
        GameContext.effectPool.nextPuyoViews[playerIndex],
        GameContext.particleEffects[playerIndex].getPoseHandler(),
        GameContext.effectPool.garbageViews[playerIndex],
        GameContext.effectPool.stageModel);
    // param carries the rule id from STATE_START, and the cursor comes from the player's
    // PlayerData.
    GameContext.effectPool.showPlayerField(playerIndex, GameContext.
        spriteBanks[playerIndex].getViewport(), GameContext.
        stages[playerIndex].cursor, param);
  }

  /**
   * Returns true when play may pause and a pause is requested, after opening menuState and setting
   * return code 16; update then returns 2.
   */
  private final boolean tryPause(boolean pauseSignal) {
    int losingMask = MainController.getLosingMask();
    
    // Outside mode 1, input always counts; in mode 1 it counts only while aiController is idle.
    boolean inputActive = GameContext.gameState.getMode() != 1
            || this.aiController.isIdle();
    
    // ゲーム中にポーズ操作→中断画面へ遷移
    if (losingMask == 0 && inputActive) {
      if ("中断".equals(GameContext.fileStore.getLabel()) 
          || "再開".equals(GameContext.fileStore.getLabel())) {
        // ラベルを参照するのみで処理は無い
      }
      // A pause is requested by fileStore key 1048576 being held down, by the pauseSignal
      // argument, or by dataStore area 2 being available.
      if (!GameContext.fileStore.testDown(1048576)
          && !pauseSignal
          && !GameContext.dataStore.isAvailable(2)) {
        return false;
      }
      GameContext.menuState.setVisible(true);
      this.returnCode = 16;
      // The sound plays only for a pause raised by input here, not for one signalled by the
      // caller.
      if (!pauseSignal) {  
        GameContext.resourceLoader.getSoundPlayer().play(26);
      }
      return true;
    }
    if ("中断".equals(GameContext.fileStore.getLabel())) {
      // ラベルを参照するのみで処理は無い
    }
    return false;
  }

  /**
   * Starts the rule's intro effect and returns whether there is one to wait for: rules 0 and 1 and
   * unknown ids return false, and rule 11 returns true without starting anything. Example: rule 6
   * called with false starts effect 3 with the extra argument 2, while called with true it starts
   * effect 3 alone.
   */
  private static boolean beginMode(boolean isOffline) {
    int ruleId = GameContext.gameState.getRule();
    switch (ruleId) {
      case 0:
      case 1:
        return false;

      case 2:
      case 6:
      case 7:
        if (!isOffline) {
          GameContext.effectPool.startEffect(
              GameContext.fontManager, 
              3, 2);
        } else {
          GameContext.effectPool.startEffect(
              GameContext.fontManager, 
              3);
        }
        return true;

      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
      case 10:
        // Rules 3, 4, 5 and 8 to 10 pass 1 instead of 2 as the extra argument.
        if (!isOffline) {
          GameContext.effectPool.startEffect(
              GameContext.fontManager, 
              3, 1);
        } else {
          GameContext.effectPool.startEffect(
              GameContext.fontManager, 
              3);
        }
        return true;

      case 11:
        return true;

      default:
        return false;
    }
  }


  /**
   * Queues the same animationPool, effectPool, particle and message effects as STATE_ENTRY, but
   * without the step, character or second arguments, and starts fontManager. For rules 2 to 10,
   * beginMode(true) adds the one-argument intro effect.
   */
  public static void setupRound() {
    int ruleId = GameContext.gameState.getRule();
    GameContext.animationPool.applyEffect(GameContext.fontManager, 0);
    GameContext.animationPool.applyEffect(GameContext.fontManager, 1);
    GameContext.animationPool.applyEffect(GameContext.fontManager, 2);
    GameContext.effectPool.startEffect(GameContext.fontManager, 0);
    if (ruleId != 11) {
      jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(5);
    }
    GameContext.effectPool.startEffect(GameContext.fontManager, 1);
    GameContext.effectPool.startEffect(GameContext.fontManager, 2);
    beginMode(true);
    GameContext.particleEffects[0].startEffect(
        GameContext.fontManager,
        0);
    // Player 1's particle effect starts only when a second character exists.
    if (GameContext.gameState.hasCharacter(1)) {
      GameContext.particleEffects[1].startEffect(
          GameContext.fontManager, 
          0);
    }
    GameContext.messageBox.startEffect(
        GameContext.fontManager, 
        0);
    GameContext.fontManager.start();
  }
  
  /**
   * Restarts textureCacheA's fade with the arguments 32 and 0; STATE_PRERESULT waits on it through
   * isDone().
   */
  private static void clearOverlay() {
    GameContext.textureCacheA.clear();
    GameContext.textureCacheA.fade(0xFF000000, 32, 0); 
  }
  
  /**
   * Starts in STATE_INIT with no return code, so the first update() call begins the match.
   */
  public PuyoMainSequence() {
    this.state = STATE_INIT;
    this.chainController = new BackgroundSwitcher();
    this.aiController = new CharacterStateMachine();
    this.returnCode = -1;
  }
 
  public final int getReturnCode() {
    return this.returnCode;
  }
  
  /**
   * <p>1フレーム分の進行を行う。</p>
   *
   * @return 0:継続 1,2:遷移先あり
   */
  public final int update(boolean pauseSignal) {
    int mode;
    int returnVal;
    
    // The cases from STATE_AFTER_TURN to STATE_WAIT fall through, so one call can pass through
    // several of them.
    switch (this.state) {
      case STATE_INIT:
        this.startGame();
        return 0;

      case STATE_ENTRY:       
        // Nothing happens until input 0 reads as not pressed; each frame it stays pressed returns
        // 0.
        if (!GameContext.inputDevice.isPressed(0)) {
          int ruleId = GameContext.gameState.getRule();
          
          if (DebugLog.enabled) {
            DebugUtil.clearFlags();
          }
          // chooseStep runs before getStep() is read for animation slot 1.
          GameContext.gameState.chooseStep();
          GameContext.animationPool.applyEffectAt(GameContext.fontManager, 
              0, 0);
          GameContext.animationPool.applyEffectAt(GameContext.fontManager, 
              1, GameContext.gameState.getStep());
          GameContext.animationPool.applyEffectAt(GameContext.fontManager, 
              2, 0);
          GameContext.effectPool.startEffect(GameContext.fontManager, 
              0, 0);
          // Rule 11 passes 7 as the second argument, and every other rule passes a RandomUtil
          // draw.
          GameContext.effectPool.startEffect(GameContext.fontManager, 
              1,
              ruleId == 11
              ? 7 : jp.calvotor.puyo15th.math2.RandomUtil.nextStaticInt(5));
          GameContext.effectPool.startEffect(GameContext.fontManager, 
              2, 0);
          GameContext.particleEffects[0].startEffect(
              GameContext.fontManager,
              0,
              GameContext.gameState.getCharacterId(0));
          if (GameContext.gameState.hasCharacter(1)) {
            GameContext.particleEffects[1].startEffect(
                GameContext.fontManager,
                0, 
                GameContext.gameState.getCharacterId(1));
          } else {
            // Without a second character, player 1's particle effect is not started and only its
            // slot flag 0 is set; STATE_PRERESULT clears that flag again.
            GameContext.particleEffects[1].setSlotFlag(0, true);
          }
          GameContext.messageBox.startEffect(GameContext.fontManager, 
              0, 0);
          // Mode 3 gives 1, otherwise rule 7 gives 2, otherwise 0; for example, mode 3 with rule 7
          // still gives 1.
          int param = GameContext.gameState.getMode() == 3
              ? 1
              : (GameContext.gameState.getRule() == 7
                  ? 2 : 0);
          GameContext.soundPlayer.applyEffectAt(GameContext.fontManager, param, 0);
          // Starts loading everything queued above; STATE_START polls isLoading().
          GameContext.fontManager.start();
          this.changeState(STATE_START);
        }
        return 0;

      case STATE_START:
        // Runs once fontManager has finished; until then only the input poll at the end of this
        // case runs.
        if (!GameContext.fontManager.isLoading()) { 
          int boardId = GameContext.gameState.getStageIndex();
          // A stage index of -1 skips the stage resource load.
          if (boardId != -1) { 
            GameContext.resourceLoader.load(
                GameContext.fontManager, 
                1, 
                boardId);
          }
          GameContext.resourceLoader.load(
              GameContext.fontManager, 
              3, 
              GameContext.gameState.getCharacterId(0));
          if (GameContext.gameState.hasCharacter(1)) {
            GameContext.resourceLoader.load(
                GameContext.fontManager, 
                4, 
                GameContext.gameState.getCharacterId(1));
          } else {
            // Without a second character, resource slot 4's flag is cleared instead of loading a
            // character.
            GameContext.resourceLoader.setFlag(
                4, 
                false);
          }
          mode = GameContext.gameState.getMode();
          int rule = GameContext.gameState.getRule();
          GameContext.animationPool.showLayer(0);
          GameContext.animationPool.showLayer(1);
          GameContext.animationPool.showLayer(2);
          GameContext.animationPool.updateDisplay(mode, rule);
          this.chainController.reset();
          GameContext.effectPool.loadLayer(0);
          GameContext.effectPool.loadLayer(1);
          GameContext.effectPool.loadLayer(2);
          // Player 0's field is always built, and player 1's only when a second character exists.
          refreshPlayerField(0, rule);
          GameContext.animationPool.showSlot(mode, 
              rule, 0, 
              GameContext.spriteBanks[0].getViewport());
          if (GameContext.gameState.hasCharacter(1)) {
            refreshPlayerField(1,
                rule);
            GameContext.animationPool.showSlot(mode,
                rule, 1, 
                GameContext.spriteBanks[1].getViewport());
          }
          GameContext.messageBox.prepare();
          GameContext.messageBox.setPhase(
              GameContext.statsStore.getItem(2));
          // The tap areas depend on statsStore item 2, the same value just passed to
          // messageBox.setPhase.
          this.initializeTapArea2();
          // saveData starts from a fresh MathUtils random value each round.
          GameContext.saveData.start(MathUtils.getRandom2(
              Integer.MAX_VALUE));
          // Counter panels show state 2 in mode 5 and 0 otherwise; a missing second player gets
          // -1.
          CounterPanel.setSpriteStates(GameContext.animationPool, 
              0, mode == 5 ? 2 : 0);
          if (GameContext.gameState.hasCharacter(1)) {
            CounterPanel.setSpriteStates(GameContext.animationPool, 
                1,
                mode == 5 ? 2 : 0);
          } else {
            CounterPanel.setSpriteStates(GameContext.animationPool, 
                1, -1);
          }
          PlayerData player1 = GameContext.stages[0];
          PlayerData player2 = GameContext.stages[1];
          // Pending nuisance is shown in units of 30 by integer division, so 75 gives 2; the last
          // flag is false only under rule 7.
          GameContext.effectPool.updatePlayerView(
              0, 
              GameContext.spriteBanks[0].getViewport(), 
              player1.hasDisplayFlag(64), 
              player1.pendingNuisance / 30, 
              rule != 7);
          // The frame display is skipped while the player's chainController has state 257.
          if (!player1.chainController.hasState(257)) {
            GameContext.effectPool.updateFrameDisplay(
                GameContext.spriteBanks[0].getViewport(), 
                0,
                player1.hasDisplayFlag(4096),
                player1.chainController.hasState(2),
                player1.pendingNuisance / 30, rule);
          }
          GameContext.effectPool.enterPlayerState(0);
          GameContext.effectPool.updateBoardSprite(
              GameContext.spriteBanks[0].getViewport(), 
              0, 
              rule);
          if (GameContext.gameState.hasCharacter(1)) {
            GameContext.effectPool.updatePlayerView(1, 
              GameContext.spriteBanks[1].getViewport(), 
              player2.hasDisplayFlag(64), 
              player2.pendingNuisance / 30, 
              rule != 7);
            if (!player2.chainController.hasState(257)) {
              GameContext.effectPool.updateFrameDisplay(
                  GameContext.spriteBanks[1].getViewport(), 
                  1,
                  player2.hasDisplayFlag(4096),
                  player2.chainController.hasState(2),
                  player2.pendingNuisance / 30, rule);
            }
            GameContext.effectPool.enterPlayerState(1);
            GameContext.effectPool.updateBoardSprite(
                GameContext.spriteBanks[1].getViewport(), 
                1, 
                rule);
          }
          
          // Both counts come from gameState only in mode 5 and are 0 in every other mode.
          int romaniaOnline;
          int romaniaOffline;
          if (mode == 5) {
            romaniaOnline = GameContext.gameState.getCount(0);
            romaniaOffline = GameContext.gameState.getCount(1);
          } else {
            romaniaOnline = 0;
            romaniaOffline = 0;
          }
          GameContext.effectPool.hudPanel.buildAnimation(
              GameContext.effectPool, 
              mode, 
              rule,
              romaniaOnline, romaniaOffline);
          ResultSequence.stopResultSprite(GameContext.effectPool);
          if (mode == 1) {
            this.aiController.reset();
          }
          GameContext.soundPlayer.ensurePagesLoaded();
          // Clearing waitFrames keeps a countdown left over from an earlier round out of mode 5's
          // first turns.
          this.waitFrames = 0;
          GameContext.inputDevice.clear();
          this.changeState(STATE_TURN_START);
        }
        // Polled on every frame of this state, including while fontManager is still loading.
        GameContext.inputDevice.isPressed(-1);
        return 0;

      case STATE_TURN_START:
        // Waits for input 3 to read as not pressed.
        if (!GameContext.inputDevice.isPressed(3)) {
          // When gameState can advance, control returns to the caller with code 22 first, and
          // STATE_AFTER_TURN resumes on the next call.
          if (GameContext.gameState.canAdvance()) {
            this.changeState(STATE_AFTER_TURN);
            this.returnCode = 22;
            return 2;
          } else {
            this.changeState(STATE_AFTER_CHARACTER_EFFECT);
          }
        }
        return 0;

      case STATE_AFTER_TURN:
        // Because this case falls through, the state set here is replaced by the one set after
        // prepareTurn.
        this.changeState(STATE_COMPLETE);
        // fall through
      case STATE_AFTER_CHARACTER_EFFECT:
        // Stage 0 always prepares while playing; stage 1 prepares only in mode 5.
        if (GameContext.gameState.isPlaying()) {
          GameContext.stages[0].prepareTurn(
              GameContext.gameState.getSlotValue(0));
          if (GameContext.gameState.getMode() == 5) {
            GameContext.stages[1].prepareTurn(
                GameContext.gameState.getSlotValue(1));
          }
        }
        this.changeState(STATE_COMPLETE);
        // fall through
      case STATE_COMPLETE:
        // With no intro effect to wait for, play goes straight to STATE_GAME or to the fade, the
        // same choice STATE_WAIT makes.
        if (!beginMode(false)) {
          if (GameContext.gameState.canAdvance()) {
            this.changeState(STATE_GAME);
            return 0;
          } else {
            this.changeState(STATE_CHARACTER_EFFECT);
            return 0;
          }
        }
        // Loads the effect that beginMode queued; STATE_WAIT starts polling it in this same call.
        GameContext.fontManager.start();
        this.changeState(STATE_WAIT);
        // fall through
      case STATE_WAIT:
        if (GameContext.fontManager.isLoading()) {
          // Under rule 8 the field keeps running while loading.
          if (GameContext.gameState.getRule() == 8) {
            MainController.updateAll();
          }
          return 0;
        }
        GameContext.effectPool.loadLayer(3);
        if (GameContext.gameState.getRule() == 8) {
          // Under rule 8, each of the two players that has a character gets a score arrow.
          for (int i = 0; i < 2; i++) {
            if (GameContext.gameState.hasCharacter(i)) {
              GameContext.effectPool.scoreViews[i].attachArrow(GameContext.
                  effectPool, i);
            }
          }
        }
        if (!GameContext.gameState.canAdvance()) {
          this.changeState(STATE_CHARACTER_EFFECT);
          return 0;
        } else {
          this.changeState(STATE_GAME);
          return 0;
        }

      case STATE_CHARACTER_EFFECT:
        // Until the fade is done, the state stays put, and under rule 8 the screen and field keep
        // ticking.
        if (GameContext.textureCacheA.isDone()) {
          this.changeState(STATE_GAME);
          return 0;
        }
        if (GameContext.gameState.getRule() == 8) {
          GameScreenUpdater.tickAll();
          MainController.updateAll();
        }
        GameContext.textureCacheA.reset();
        return 0;
      
      case STATE_GAME:
        // A pause returns 2 with code 16 before any play step runs.
        if (tryPause(pauseSignal)) {
          return 2;
        }
        // Once effectPool's sequence is active, the player sprites and counter panels are shown,
        // MainController is reset, and play moves to STATE_GAME_SHARED.
        if (GameContext.effectPool.isSequenceActive()) {
          GameContext.effectPool.setEffectVisible(false);
          GameContext.effectPool.setSpriteVisible(
              0, true);
          CounterPanel.setSpriteStates(GameContext.animationPool, 
              0, 0);
          if (GameContext.gameState.hasCharacter(1)) {
            GameContext.effectPool.setSpriteVisible(
                1, true);
            CounterPanel.setSpriteStates(GameContext.animationPool, 
                1, 0);
          }
          MainController.resetAll();
          this.changeState(STATE_GAME_SHARED);
          return 0;
        }
        GameContext.saveData.update();
        GameScreenUpdater.tickAll();
        return 0;
        
      case STATE_GAME_SHARED:
        if (tryPause(pauseSignal)) {
          return 2;
        }
        mode = GameContext.gameState.getMode();                
        // Debug only, in mode 0: a consumed trigger makes a living player 2 settle a block at
        // once, and STATE_SHOW_RESULT later consumes the matching trigger.
        if (DebugLog.enabled && mode == 0) {
          if (DebugUtil.consumeTrigger(false)) {
              PlayerData player2 = GameContext.stages[1];
              if (player2.chainController.isAlive()) {
                player2.onBlockSettled();
                DebugLog.log("いきなりCPU死亡＆優勝デバッグモード開始。");
              }
          }
        }
        // A result of 1 advances the turn and 2 leads toward the result screen; any other value
        // only continues play.
        returnVal = GameContext.saveData.update();
        
        if (mode == 1) {
          // In mode 1, aiController starts when player 2's lock flag 8 is set, and it advances on
          // every frame.
          if (GameContext.stages[1].chainController.hasLockFlag(8)) {
            this.aiController.start();
          }
          this.aiController.advance();
        }
        
        // In mode 5, a turn end sets every counter panel to 2 and starts a 30-frame countdown.
        if (returnVal == 1) {
          if (mode == 5) {
            for (int i = 0; i < 2; i++) {
              CounterPanel.setSpriteStates(GameContext.animationPool, 
                  i, 2);
            }
            this.waitFrames = 30;
          }

          GameContext.gameState.advanceTurn();
        } else {
          if (mode == 5) {
            // The countdown runs only on frames where saveData did not return 1. Starting from 30,
            // the sound plays on the 7th frame (value 23), and the points are added on the 30th
            // (value 0) only if a slot was found.
            if (this.waitFrames > 0) {
              int linkCount = GameContext.gameState.
                  findSlotWithPuyos(false);
              this.waitFrames--;
              if (this.waitFrames == 23) {
                GameContext.resourceLoader.getSoundPlayer().playEffect(
                    SoundIds.SOUNDS[32]);
              } else if (this.waitFrames == 0 && linkCount >= 0) {
                  GameContext.effectPool.setPhase(linkCount);
                  GameContext.gameState.addPoints(linkCount);
              }
            }
          }
        }
                
        // Modes 2, 3 and 4 go straight to the result screen with code 19 and skip the fade.
        if (returnVal == 2) {
          if (mode == 2
              || mode == 3
              || mode == 4) {
            this.changeState(STATE_SHOW_RESULT);
            this.returnCode = 19;
            return 2;
          }
          // Because && binds tighter than ||, any mode but 5 passes, while mode 5 also needs the
          // countdown at 0, hudPanel finished and effectPool ready; otherwise the state stays as
          // it is.
          if (mode != 5
              || this.waitFrames == 0 
                  && GameContext.effectPool.hudPanel.checkFinished()
                  && GameContext.effectPool.isReady()) {
            // Mode 1 goes to STATE_ENDLESS and still finishes this frame's tick below; other modes
            // start the fade-out to STATE_PRERESULT at once.
            if (mode != 1) {
              clearOverlay();
              this.changeState(STATE_PRERESULT);
              return 0;
            }
            this.changeState(STATE_ENDLESS);
          }
        }

        if (mode == 5) {
          GameContext.effectPool.updateSurvivalEffect();
          GameContext.effectPool.isReady();
        }
        // The screen and chainController tick on every frame that does not leave early.
        GameScreenUpdater.tickAll();
        this.chainController.update();
        return 0;
        
      case STATE_ENDLESS:
        // aiController.advance() returning true ends this state with the fade-out.
        if (this.aiController.advance()) {
          clearOverlay();
          this.changeState(STATE_PRERESULT);
          return 0;
        }
        GameScreenUpdater.tickAll();
        return 0;

      case STATE_PRERESULT:
        // Until the fade is done, each call resets textureCacheA and returns 0.
        if (GameContext.textureCacheA.isDone()) {
          // Setting the state first means the call after returning 2 runs STATE_SHOW_RESULT.
          this.changeState(STATE_SHOW_RESULT);
          mode = GameContext.gameState.getMode();
          int scoreBoard = GameContext.gameState.getRule();
          boolean isVsMode = GameContext.gameState.isSingleSlotActive();
          ScoreBoard score = GameContext.stages[0].matchState;
          int finishBonus = score.getRecordLevel();
          int punishments = score.getPeak();
          int protection = score.getMaxChain();
          // A clear needs a mode other than 3, a rule other than 7 and a positive bonus level; for
          // example, mode 0, rule 2 and bonus level 1 count as a clear.
          boolean isCleared = mode != 3
              && scoreBoard != 7
              && score.bonusLevel > 0;
          boolean isLocked = GameContext.stages[0].
              gridState.hasPending();
          boolean concealed = score.getChainCount() > 0;
          int sfxId = score.getBonus();

          GameContext.tableRenderer.applyPush(isVsMode, 
              finishBonus, punishments, protection, isCleared, isLocked,
              concealed, sfxId);
          // b is 1 when any slot holds puyos, found by searching with true.
          int b = GameContext.gameState.findSlotWithPuyos(true) >= 0 
              ? 1 : 0;
          // In mode 5 with no such slot, the match restarts in place: the state goes to STATE_INIT
          // and 0 is returned without a new return code.
          if (mode == 5 && b == 0) {
            this.changeState(STATE_INIT);
            return 0;
          }
          GameContext.particleEffects[1].setSlotFlag(0, false);
          this.returnCode = 18;
          // In mode 0 with last selection 0, slotTable takes player 0's peak value.
          if (mode == 0
              && GameContext.gameState.getLastSelected() == 0) {
            GameContext.slotTable.setCurrentValue(
                GameContext.stages[0].matchState.peakValue);
          }
          return 2;
        }
        GameContext.textureCacheA.reset();
        return 0;

      case STATE_SHOW_RESULT:
        // When not locked, the result is always 23. Otherwise mode 0 with last selection 0 gives
        // 12, or 13 with an early return while rounds remain. Other cases use the menu result,
        // where 15 restarts in place and 13 counts a continue.
        if (!GameContext.gameStateA.isLocked()) {
          this.returnCode = 23;
        } else if (GameContext.gameState.getMode() != 0) {
          // The game state is reset before the menu result is read.
          GameContext.gameState.reset();
          this.returnCode = GameContext.menuState.getResult();
          if (this.returnCode == 15) {
            this.changeState(STATE_INIT);
            // Restoring -1 makes getReturnCode show no pending code while the match restarts.
            this.returnCode = -1;
            return 0;
          }
        } else if (GameContext.gameState.getLastSelected() == 0) {
          if (DebugLog.enabled && DebugUtil.consumeTrigger(true)) {
            DebugLog.log("いきなりCPU死亡＆優勝デバッグモード完了");
            // The debug path loads the selected chains and then reports 12, like a normal step.
            GameContext.slotTable.loadSequence(DebugUtil.getSelectedChains());
          } else if (!GameContext.slotTable.nextStep()) {
            this.returnCode = 13;
            return 1;
          }
          this.returnCode = 12;
        } else {
          this.returnCode = GameContext.menuState.getResult();
          if (this.returnCode == 13) {
            GameContext.slotTable.advance();
          }
        }
        return 1;

      default:
        return 0;
    }
  }
  
  public final void startGame() {
    GameContext.inputDevice.start();
    this.changeState(STATE_ENTRY);
  }
  
  /**
   * Loading states draw a black screen with the input device on top, and states after the turn
   * draw the game only when gameState can advance. Fade states draw the game under textureCacheA,
   * play states draw with the true flag, and STATE_SHOW_RESULT draws nothing here.
   */
  public final void draw() {
    switch (this.state) {
      case STATE_INIT:
      case STATE_ENTRY:
      case STATE_START:
      case STATE_TURN_START:
          GameContext.timerTask.fill(0xFF000000);
          GameContext.inputDevice.draw();
          break;
          
      case STATE_AFTER_TURN:
      case STATE_AFTER_CHARACTER_EFFECT:
      case STATE_COMPLETE:
      case STATE_WAIT:
        if (GameContext.gameState.canAdvance()) {
            GameScreenUpdater.drawAll(false);
        } else {
            GameContext.timerTask.fill(0xFF000000);
        }
        break;
        
      case STATE_CHARACTER_EFFECT:
      case STATE_PRERESULT:
        GameScreenUpdater.drawAll(false);
        GameContext.textureCacheA.draw(GameContext.timerTask);
        break;
        
      case STATE_GAME:
      case STATE_GAME_SHARED:
      case STATE_ENDLESS:        
        GameScreenUpdater.drawAll(true);
        break;
        
      case STATE_CONFIRM_CONCEAL:
        GameContext.timerTask.fill(0xFF000000);
        break;
      default:
        break;
    }
  }
  
  /**
   * Resets dataStore and messageBox, then sets them up by statsStore item 2. Type 1 registers one
   * tap area per row of layout 1 from its first four values, type 2 turns messageBox off and type
   * 3 turns it on, while type 0 and other values add nothing. Each case logs a message when debug
   * logging is on.
   */
  public final void initializeTapArea2() {
    GameContext.dataStore.reset();
    GameContext.messageBox.reset();
    DebugUtil.setMenuActive(true);
    switch (GameContext.statsStore.getItem(2)) {
      case 0:
        if (DebugLog.enabled) {
          DebugLog.logTagged(getClass().getSimpleName()
              + "#initializeTapArea()",
              "\u64cd\u4f5c\u30bf\u30a4\u30d7=\u30ad\u30fc\uff1a\u30bf\u30c3\u30d7\u9818\u57df\u306fPAUSE\u30dc\u30bf\u30f3\u3001\u30c7\u30d0\u30c3\u30b0\u30dc\u30bf\u30f3\u306e\u307f");
        }
        break;
      case 1:
        if (DebugLog.enabled) {
          DebugLog.logTagged(getClass().getSimpleName()
              + "#initializeTapArea()",
              "\u64cd\u4f5c\u30bf\u30a4\u30d7=\u30d5\u30ea\u30c3\u30af\uff1a\u30bf\u30c3\u30d7\u9818\u57df\u306fPAUSE\u30dc\u30bf\u30f3\u3001\u30c7\u30d0\u30c3\u30b0\u30dc\u30bf\u30f3\u3001\u753b\u9762\u5de6\u53f3");
        }
        // Each row's index becomes its area number in dataStore.
        int[][] layouts = StageLayouts.getLayout(1);
        for (int i = 0; i < layouts.length; i++) {
          int[] data = layouts[i];
          GameContext.dataStore.setTapArea(i, data[0], data[1], data[2], data[3], 
              GameContext.messageBox.beam);
        }
        break;
      case 2:
        if (DebugLog.enabled) {
          DebugLog.logTagged(getClass().getSimpleName()
              + "#initializeTapArea()",
              "\u64cd\u4f5c\u30bf\u30a4\u30d7=\u30bf\u30c3\u30c1\uff1a\u30bf\u30c3\u30d7\u9818\u57df\u306fPAUSE\u30dc\u30bf\u30f3\u3001\u30c7\u30d0\u30c3\u30b0\u30dc\u30bf\u30f3\u3001\u30ef\u30f3\u30bf\u30c3\u30c1\u64cd\u4f5c\u7528\u7279\u6b8a\u9818\u57df");
        }
        GameContext.messageBox.setActive(false);
        break;
    
      case 3:
        if (DebugLog.enabled) {
          DebugLog.logTagged(getClass().getSimpleName()
              + "#initializeTapArea()",
              "\u64cd\u4f5c\u30bf\u30a4\u30d7=\u30bf\u30c3\u30c1(\u53f3)\uff1a\u30bf\u30c3\u30d7\u9818\u57df\u306fPAUSE\u30dc\u30bf\u30f3\u3001\u30c7\u30d0\u30c3\u30b0\u30dc\u30bf\u30f3\u3001\u30ef\u30f3\u30bf\u30c3\u30c1\u64cd\u4f5c\u7528\u7279\u6b8a\u9818\u57df");
        }
        GameContext.messageBox.setActive(true);
        break;

      default:
        break;
    }    
  }

  /**
   * The next update() calls startGame() again; no other field is cleared.
   */
  public final void resetToIdle() {
    changeState(STATE_INIT);
  }
  
  /**
   * True only in STATE_GAME, not in STATE_GAME_SHARED or the later play states.
   */
  public final boolean isPausing() {
    return this.state == STATE_GAME;
  }
}
