/*
 * Runs a timed task contest shared by up to two players: a task is drawn from a rank-and-question
 * table, opened, tested against each player's play, and closed when one player meets it or its
 * timer runs out. reset picks the table and the first player allowed to open. tick counts cooldown
 * and the timer down, closes tasks that time out and, when no winner holds the turn, calls
 * tryStart(-1). tryStart draws and opens a task once cooldown and waitState allow it. checkPlayer
 * and canTrigger only test the open task, while evaluateCondition with check false credits the
 * winner and closes it; onPlayerEvent either adds time in game mode 4 or advances the player's
 * chain counter. The flags finished, waitingForAction, generation, cooldown and waitState tie
 * these calls together.
 */
package jp.calvotor.puyo15th.j.task;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.FallState;
import jp.calvotor.puyo15th.field.FieldPlayer;
import jp.calvotor.puyo15th.field.MainController;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.field.PuyoThinkData;
import jp.calvotor.puyo15th.stage.EventTable;
import jp.calvotor.puyo15th.math2.RandomUtil;

public final class PuyoTaskMode {
  /**
   * True while a task is open: tryStart sets it, and a completion in evaluateCondition or a
   * timeout in tick clears it; isActive returns it.
   */
  private boolean finished;
  /**
   * Set once a player completes the open task, so the completing path of evaluateCondition
   * succeeds once per task; cleared when a task opens or times out.
   */
  private boolean waitingForAction;
  /**
   * The player allowed to open the next task, which is the last winner or the first active player
   * after reset; at -1 anyone may, and tick then calls tryStart(-1).
   */
  private int lastPlayer;
  /**
   * The previous winner, compared with each new winner so that consecutive wins call
   * incrementPeak.
   */
  private int prevPlayer;
  /**
   * Completed tasks, capped at 999; outside game mode 4 it sets the rank in prepareTask.
   */
  private int counter;
  private int[][][] taskData;
  /**
   * Ticks left for the open task; it counts down only while finished is true.
   */
  private int timer;
  /**
   * Ticks before tryStart may open a task: 8 after opening, 12 after a timeout; values above 11
   * also block checkPlayer and canTrigger.
   */
  private int cooldown;
  private int waitState; // 0, 1 or 2
  private boolean triggered;
  /**
   * Incremented for each opened task and stamped into chainCounter.index by checkPlayer, so a
   * completion counts only for a player checked during the current task.
   */
  private int generation;
  /**
   * The last rank and question drawn; the 255 that reset sets never matches a real rank.
   */
  private int rankIndex, questionIndex;
  private TaskProgress condition = new TaskProgress();
  /**
   * Each player's stage timer when the task opened; checkPlayer tests modes 0 to 3 only once
   * that timer reaches it.
   */
  private int[] playerFrames = new int[2];

  /**
   * Returns the row for the rank and question with no bounds check, so an index out of range
   * throws.
   */
  private int[] getTaskData2(final int rankNo, final int questionNo) {
    if (DebugLog.DEBUG) {
      new StringBuilder().append("ClPuyoTaskMode#getTaskData(int,int) : Rank Number is Out of Bounds! (iRankNo=").append(rankNo).append(")");
      DebugLog.noop();
      new StringBuilder().append("ClPuyoTaskMode#getTaskData(int,int) : Question Numbr is Out of Bounds! (iQuestionNo=").append(questionNo).append(")");
      DebugLog.noop();
    }
    return (taskData[rankNo][questionNo]);
  }

  // Picks the next question (never the same one twice in a row) and randomizes its values.
  private void prepareTask() {
    final int mode = GameContext.slotStore.getGameMode();
    // Outside game mode 4, counter 0 to 4 gives rank 0 and 5 to 14 gives rank 1: counter 17 gives
    // 22 / 10 % 5 = 2, and counter 45 wraps back to 0. In game mode 4 the rank is the first
    // stage's nuisance level in tens, and a level of 100 or more gets a random rank from 5.
    int rank;
    if (mode == 4) {
      rank = GameContext.stages[0].nuisanceState.getLevel() / 10;
      if (rank >= 10) {
        rank = RandomUtil.nextStaticInt(5) + 5;
      }
    } else {
      rank = (counter + 5) / 10 % 5;
    }
    int question = RandomUtil.nextStaticInt(5);
    // A repeat of the previous rank and question moves on to the next question number, wrapping
    // after 4.
    if (rank == rankIndex && question == questionIndex) {
      ++question;
      question %= 5;
    }
    rankIndex = rank;
    questionIndex = question;
    condition.loadFrom(getTaskData2(rankIndex, questionIndex));
    switch (condition.getMode()) {
      case 0:
      case 1:
      case 2:
      case 3: {
        // Modes 0 to 3 raise the threshold in value 0 by a random amount drawn with bound value 1
        // + 1: for base 4 and range 2, a draw of 1 gives 5.
        final int range = condition.getValue(1);
        if (range > 0) {
          condition.setValue(0, condition.getValue(0) + RandomUtil.nextStaticInt(range + 1));
        }
        break;
      }
      case 4:
        // With a nonzero value 1, mode 4 turns value 1 into a random color from 1 and raises value
        // 0 by a draw bounded by value 2 + 1; a zero value 1 keeps the all-color total check.
        if ((condition.getValue(1)) != 0) {
          final int color = RandomUtil.nextStaticInt(3);
          condition.setValue(1, color + 1);
          final int range = condition.getValue(2);
          if (range > 0) {
            condition.setValue(0, condition.getValue(0) + RandomUtil.nextStaticInt(range + 1));
          }
        }
        break;
      case 5: {
        final int column = RandomUtil.nextStaticInt(6) + 1;
        // Mode 5 packs a random step starting at 4 and a column from 1 into value 0 as (step << 3)
        // + column: step 6 and column 3 give 51. evaluateCondition compares this with
        // FieldPlayer.extra.
        condition.setValue(0, (RandomUtil.nextStaticInt(10) + 4 << 3) + column);
        break;
      }
      default:
        break;
    }

    // Game mode 4 keeps its running timer between tasks; other modes restart each task at 2970
    // ticks.
    if (mode != 4) {
      timer = 2970;
    }
  }

  /**
   * Does nothing while a task is open, while cooldown runs or while waitState holds. When it opens
   * a task it bumps generation, draws the task, clears the progress that mode counts, records each
   * stage timer in playerFrames and shows the task to active players.
   */
  public final void tryStart(int playerIndex) {
    if (finished) {
      return;
    }
    if (cooldown > 0) {
      return;
    }
    if (waitState != 0) {
      if (GameContext.slotStore.isReady()) {
        boolean nearGoal = false;
        for (int i = 0; i < 2; ++i) {
          if (GameContext.slotStore.isPlayerActive(i) && !MainController.isPlayerOut(i)) {
            final PlayerData stage = GameContext.stages[i];
            // While waiting, a player within 2 - waitState of its limit keeps tasks held: with
            // limit 5 and waitState 1, a count of 4 still holds. waitState clears only when
            // slotStore is ready and no active player is that close.
            if (stage.chainCounter.getCount() + (2 - waitState) >= stage.chainCounter.getLimit()) {
              nearGoal = true;
            }
          }
        }
        if (!nearGoal) {
          waitState = 0;
        }
      }
      if (waitState != 0) {
        return;
      }
    }
    // If the last winner is out of the game, anyone may open the task.
    if (playerIndex != -1 && playerIndex != lastPlayer && lastPlayer >= 0) {
      if (MainController.isPlayerOut(lastPlayer)) {
        lastPlayer = -1;
        playerIndex = -1;
      }
    }
    // Otherwise only the last winner, or a caller passing -1, can open the task.
    if (playerIndex != -1 && playerIndex != lastPlayer) {
      return;
    }
    finished = true;
    waitingForAction = false;
    ++generation;
    {
      prepareTask();
      switch (condition.getMode()) {
        // The progress counters for modes 4 and 5 restart here, so only what happens after opening
        // counts.
        case 4:
          for (int i = 0; i < 2; ++i) {
            if (GameContext.slotStore.isPlayerActive(i)) {
              final PlayerData stage = GameContext.stages[i];
              stage.matchState.totalVanish = 0;
              for (int j = 0; j < 6; ++j) {
                stage.matchState.columnScores[j] = 0;
              }
            }
          }
          break;
        case 5:
          for (int i = 0; i < 2; ++i) {
            if (GameContext.slotStore.isPlayerActive(i)) {
              GameContext.stages[i].chainCounter.total = 0;
            }
          }
          break;
      }

      for (int i = 0; i < 2; ++i) {
        playerFrames[i] = GameContext.stages[i].timer;
        if (GameContext.slotStore.isPlayerActive(i)) {
          if (condition.getMode() == 5) {
            GameContext.effectPool.showTaskValue(i, condition.getValue(0));
          } else {
            GameContext.effectPool.showTask(i);
          }
        }
      }
    }
    GameContext.bitmapSets[0].play(3, 0, -1, 0, 0);
    cooldown = 8;
  }

  /**
   * In game mode 4 the value goes onto the timer, capped at 2970. Otherwise the stage's own chain
   * counter advances: a full counter adds a header sprite, and a counter near its limit adds a
   * burst sprite, sets waitState 2 and changes every other active player's chainController state
   * to 36.
   */
  public final void onPlayerEvent(final int playerIndex, final int value) {
    triggered = false;
    final PlayerData stage = GameContext.stages[playerIndex];
    GameContext.resourceLoader.getSound().playSe(17);
    if (GameContext.slotStore.getGameMode() == 4) {
      timer = timer + value;
      if (timer > 2970) {
        timer = 2970;
      }
      GameContext.effectPool.addTimeBonus(playerIndex, value, 0, true);
      GameContext.resourceLoader.getSound().playSe(49);
      return;
    }

    for (int i = 0; i < 2; ++i) {
      if (!GameContext.slotStore.isPlayerActive(i) || MainController.isPlayerOut(i)) {
        continue;
      }
      final PlayerData other = GameContext.stages[i];
      // Matching by playerIndex limits the update to the stage that raised the event.
      if (stage.playerIndex != other.playerIndex) {
        continue;
      }
      final BattleScreen screen = GameContext.effectPool;
      final int idx = other.playerIndex;
      other.chainCounter.advance(idx);
      screen.hudPanel.setMiddleBanner(idx);
      if (other.chainCounter.isFull()) {
        screen.spriteViews[idx].addHeader(screen);
      } else if (other.chainCounter.isNearLimit(true)) {
        screen.spriteViews[idx].addBurstSprite(screen);

        waitState = 2;
        for (int j = 0; j < 2; ++j) {
          if (GameContext.slotStore.isPlayerActive(j) && !MainController.isPlayerOut(j)) {
            final PlayerData opponent = GameContext.stages[j];
            if (other.playerIndex != opponent.playerIndex) {
              opponent.chainController.changeState(36);
            }
          }
        }
      }
    }
    // Once player 1's counter is full while softDrop is off, softDrop is switched on in save data.
    if (stage.playerIndex == 1 && !GameContext.saveData.softDrop) {
      for (int i = 0; i < 2; ++i) {
        if (!GameContext.slotStore.isPlayerActive(i) || MainController.isPlayerOut(i)) {
          continue;
        }
        final PlayerData other = GameContext.stages[i];
        if (stage.playerIndex != other.playerIndex || !other.chainCounter.isFull()) {
          continue;
        }
        GameContext.saveData.setSoftDrop(true, true);
      }
    }
  }

  /**
   * Stamps the current generation and tests the open task in check mode, setting flagB when it is
   * met. Modes 0 to 3 wait until the stage timer reaches the value recorded when the task opened,
   * modes 4 and 5 test at once, and cooldown above 11 skips the test.
   */
  public final void checkPlayer(final PlayerData stage) {
    stage.chainCounter.index = generation;
    stage.chainCounter.flagB = false;
    final TaskProgress progress = condition;
    if (progress.getMode() == 4 || progress.getMode() == 5 || stage.timer >= playerFrames[stage.playerIndex]) {
      if (cooldown <= 11) {
        if (evaluateCondition(stage, null, true)) {
          stage.chainCounter.flagB = true;
        }
      }
    }
  }

  /**
   * Only in debug builds: sets counter to 999 or 998.
   */
  public final void setSequence(final boolean p1) {
    if (DebugLog.DEBUG) {
      counter = p1 ? 999 : 998;
      if (GameContext.slotStore.getGameMode() == 4) {
        GameContext.animationPool.setTaskCount(counter);
      }
    }
  }

  public final boolean isActive() {
    return finished;
  }

  // With check set, only tests the condition; otherwise also completes the task for the player.
  public final boolean evaluateCondition(final PlayerData stage, final FieldPlayer fieldPlayer, final boolean check) {
    // When completing, the player succeeds only if no one has completed this task yet and
    // checkPlayer stamped the player with the current generation.
    if (!check) {
      if (waitingForAction ||
       stage.chainCounter.index != generation) {
        return false;
      }
    }
    final TaskProgress progress = condition;
    switch (progress.getMode()) {
      case 0:
        if (stage.matchState.getChainCount() < progress.getValue(0)) {
          return false;
        }
        break;
      case 1:
        // Mode 1 needs lastMoveY and the chain count both to equal value 0 exactly.
        if (stage.lastMoveY != progress.getValue(0) || stage.matchState.getChainCount() != progress.getValue(0)) {
          return false;
        }
        break;
      case 2:
        if (stage.matchState.pieceCount < progress.getValue(0)) {
          return false;
        }
        break;
      case 3:
        // Mode 3 counts the set bits of clearMask through the lookup table.
        if (FallState.bitCountTable[stage.matchState.clearMask] < progress.getValue(0)) {
          return false;
        }
        break;
      case 4:
        // Mode 4 checks the all-color vanish total when value 1 is 0, and otherwise the score of
        // color value 1 (1-based into columnScores); while short, game mode 4 shows how many
        // remain.
        if (progress.getValue(1) == 0) {
          int s = progress.getValue(0) - stage.matchState.totalVanish;
          if (s > 0) {
            if (GameContext.slotStore.getGameMode() == 4) {
              GameContext.effectPool.showRemaining(s);
            }
            return false;
          }
        } else {
          final int s = progress.getValue(0) - stage.matchState.columnScores[progress.getValue(1) - 1];
          if (s > 0) {
            if (GameContext.slotStore.getGameMode() == 4) {
              GameContext.effectPool.showRemaining(s);
            }
            return false;
          }
        }
        break;
      case 5:
        // Without a FieldPlayer, mode 5 passes once any chain total has built up since the task
        // opened; with one, its extra must equal the packed value 0.
        if (fieldPlayer == null) {
          if (stage.chainCounter.total == 0) {
            return false;
          }
        } else if (fieldPlayer.extra != progress.getValue(0)) {
          return false;
        }
    }
    if (check) {
      return true;
    }
    // Completion closes the task and makes this player the only one who can open the next through
    // tryStart.
    finished = false;
    waitingForAction = true;
    lastPlayer = stage.playerIndex;
    // Consecutive wins by the same player raise its peak.
    if (stage.playerIndex == prevPlayer) {
      stage.chainCounter.incrementPeak();
    }
    prevPlayer = lastPlayer;
    if (counter < 999) {
      ++counter;
      if (GameContext.slotStore.getGameMode() == 4) {
        GameContext.animationPool.setTaskCount(counter);
      }
    }
    GameContext.bitmapSets[stage.playerIndex].play(2, 22, stage.playerIndex, stage.playerIndex, progress.getTarget() * 0x1e);
    triggered = true;
    for (int i = 0; i < 2; ++i) {
      if (!GameContext.slotStore.isPlayerActive(i) || MainController.isPlayerOut(i)) {
        continue;
      }
      final PlayerData other = GameContext.stages[i];
      // Every active player's nuisance state resets, and the other players also lose their current
      // chain count. Outside game mode 4 a winner whose counter is full gets flag 256 and
      // waitState 1, which holds new tasks while any player is within one of its limit.
      other.nuisanceState.reset();
      if (stage.playerIndex != other.playerIndex) {
        other.chainCounter.current = 0;
      }
      if (GameContext.slotStore.getGameMode() != 4 && stage.playerIndex == other.playerIndex && other.chainCounter.isFull()) {
        other.setFlag(256);
        waitState = 1;
      }
    }
    GameContext.bitmapSets[0].getOverlay().setOwner(0, stage.playerIndex);
    return true;
  }

  // The names the match code calls these by.
  public final TaskProgress getTask() {
    return getCondition();
  }

  public final TaskProgress getCurrentTask() {
    return getCondition();
  }

  public final TaskProgress getTaskProgress() {
    return getCondition();
  }

  public final TaskProgress current() {
    return getCondition();
  }

  public final boolean isReady() {
    return isActive();
  }

  public final int getTimeLeft() {
    return getTimer();
  }

  public final void onTurnStart(final int playerIndex) {
    tryStart(playerIndex);
  }

  public final void onChain(final PlayerData stage) {
    checkPlayer(stage);
  }

  public final boolean evaluate(final PlayerData stage, final FieldPlayer fieldPlayer, final boolean check) {
    return evaluateCondition(stage, fieldPlayer, check);
  }

  public final boolean checkPuyo(final PlayerData stage, final FieldPlayer fieldPlayer, final boolean check) {
    return evaluateCondition(stage, fieldPlayer, check);
  }

  public final boolean checkChainTarget(final int playerIndex, final int count) {
    return canTrigger(playerIndex, count);
  }

  public final TaskProgress getCondition() {
    return condition;
  }

  /**
   * Tests the open task against the player's think data rather than its match state. It needs an
   * open task, cooldown of at most 11 and levelEnabled; gouhaiCnt is a minimum in mode 0 and must
   * match exactly in mode 1, and mode 5 always passes.
   */
  public final boolean canTrigger(final int playerIndex, final int gouhaiCnt) {
    if (!finished) {
      return false;
    }
    if (cooldown > 11) {
      return false;
    }
    if (GameContext.stages[playerIndex].levelEnabled == false) {
      return false;
    }
    final PuyoThinkData animation = GameContext.stages[playerIndex].animation;
    switch (condition.getMode()) {
      case 0:
        if (gouhaiCnt < condition.getValue(0)) {
          return false;
        }
        break;
      case 1:
        if (gouhaiCnt != condition.getValue(0)) {
          return false;
        }
        break;
      case 2:
        if (animation.maxChainCount < condition.getValue(0)) {
          return false;
        }
        break;
      case 3:
        if (animation.maxChainScore < condition.getValue(0)) {
          return false;
        }
        break;
      case 4:
        if (condition.getValue(1) == 0) {
          // Mode 4 adds the pending info to the counted chains, either summed over all colors or
          // for color value 1.
          if (animation.chainSum + animation.lastInfo < condition.getValue(0)) {
            return false;
          }
        } else if (animation.colorChainCount[condition.getValue(1) - 1] + animation.colorInfo[condition.getValue(1) - 1] < condition.getValue(0)) {
          return false;
        }
        break;
      case 5:
        // nothing to do
        break;
    }
    return true;
  }

  public final int getCounter() {
    return counter;
  }

  public final int getTimer() {
    return timer;
  }

  /**
   * Adding 2970 and then capping means any timer from 0 up ends at exactly 2970.
   */
  public final void addTime() {
    timer += 2970;
    if (timer > 2970) {
      timer = 2970;
    }
  }

  /**
   * Game mode 4 starts at 1800 ticks and draws from eventsSecond; other modes start at 2970 with
   * eventsFirst.
   */
  public final void reset() {
    final int mode = GameContext.slotStore.getGameMode();
    timer = mode == 4 ? 1800 : 2970;
    generation = 0;
    finished = false;
    waitingForAction = false;
    triggered = false;
    lastPlayer = -1;
    prevPlayer = lastPlayer;
    cooldown = 0;
    waitState = 0;
    for (int i = 0; i < 2; ++i) {
      // lastPlayer was just set to -1, so the loop stops at the first active player, and tick will
      // not call tryStart until a timeout clears it.
      if (GameContext.slotStore.isPlayerActive(i) && lastPlayer < 0) {
        lastPlayer = i;
        break;
      }
    }
    counter = 0;
    taskData = mode == 4 ? EventTable.eventsSecond : EventTable.eventsFirst;
    rankIndex = 255;
    questionIndex = 0;
    // tryStart draws again when it opens the task, but this draw sets the previous pair for the
    // no-repeat check.
    prepareTask();
  }

  /**
   * A timeout closes the task only when slotStore is ready, leaves no winner and sets cooldown 12.
   * The next calls count cooldown down, and 12 ticks later tryStart(-1) opens a task if waitState
   * allows.
   */
  public final void tick() {
    if (cooldown > 0) {
      --cooldown;
    }
    if (!finished) {
      if (lastPlayer < 0) {
        tryStart(-1);
      }
      return;
    }
    if (timer > 0) {
      --timer;
    }
    if (timer == 0 && GameContext.slotStore.isReady()) {
      finished = false;
      waitingForAction = false;
      triggered = false;
      lastPlayer = -1;
      cooldown = 12;
      GameContext.bitmapSets[0].getOverlay().setOwner(0, -1);
    }
  }
}
