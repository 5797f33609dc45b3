/*
 * Runs a cursor menu whose choices depend on gameState's mode and on the flag passed to begin().
 * begin() picks a row of tap area numbers through phase, fills slotValues with the value each
 * position returns, and configures the cursor with one of two input wrappers. selectNextSlot() is
 * then polled each frame: tapping a different area moves the cursor and its highlight, and tapping
 * the area under the cursor confirms it and stores its value. setVisible, getResult and isActive
 * forward to begin, getSelectedValue and selectNextSlot.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.chardata.RuleData;
import jp.calvotor.puyo15th.katinuki.stage.RouletteSoundWrapper;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;

/**
 * ゲームモードに応じた選択肢の
 * カーソル選択を制御するクラス
 */
public final class PuyoSpawnSelector {

  /** begin() に渡されたフラグ */
  private boolean started;

  /** 決定された選択肢に対応する値 */
  private int selectedValue;

  /**
   * True after a confirm only when begin(true) was used, the mode is 5 and position 3 was chosen.
   */
  private boolean chainBonus;

  /**
   * Row of slotTable that selectNextSlot scans; begin sets it from 0 to 5 by mode and flag.
   */
  private int phase;

  /** 段階ごとに判定するタップ領域の番号 */
  private int[][] slotTable;

  /**
   * Value for each cursor position; each begin case fills exactly the positions its phase row
   * covers.
   */
  private int[] slotValues;

  /**
   * Given to the cursor only for mode 0 without the flag.
   */
  private InputDevice normalSpawner;

  /**
   * Given to the cursor in every other setup; it plays sounds on input.
   */
  private InputDevice guardedSpawner;

  private InputNode cursor;

  /**
   * <p>コンストラクタ。</p>
   */
  public PuyoSpawnSelector() {
    // Row lengths are 2, 4, 5, 4, 3 and 2; each row lists 0 to n-1, so a position equals its area
    // number.
    this.slotTable = new int[][] {
        {0, 1},
        {0, 1, 2, 3},
        {0, 1, 2, 3, 4},
        {0, 1, 2, 3},
        {0, 1, 2},
        {0, 1}
    };
    // Five entries fit the longest row.
    this.slotValues = new int[5];
    this.normalSpawner = new RouletteSoundWrapper(GameContext.fileStore);
    this.guardedSpawner = new SoundSpawnSelector(GameContext.fileStore);
    this.cursor = new InputRepeater();
  }

  /**
   * 選択の準備。
   * モードによって選択肢の数と値が異なるため、
   * 必要に応じて参照を変えている。
   */
  public final void begin(boolean allowReset) {
    this.started = allowReset;
    // Stays -1 until a confirm, though some positions also return -1 as their value.
    this.selectedValue = -1;
    // 2 when gameStateA is locked and 23 otherwise; used only as the slot 1 value for mode 0 with
    // the flag.
    int randomSeed = GameContext.gameStateA.isLocked() 
        ? 2 : 23;
    int mode = GameContext.gameState.getMode();

    // Without the flag, dataStore is released before setup.
    if (!allowReset) {
      GameContext.dataStore.release();
    }

    switch (mode) {
      case 0:
        if (allowReset) {
          this.cursor.configure(
              RuleData.sizesA[0], 0, 2, 0, 
              this.guardedSpawner);
          this.slotValues[0] = -1;
          // Example: mode 0 with the flag uses phase 0, so area 0 returns -1 and area 1 returns
          // this value.
          this.slotValues[1] = randomSeed;
          PatternLoader.loadGroup(13);
          this.phase = 0;
        } else {
          this.cursor.configure(
              RuleData.sizesB[0], 0, 0, 0, 
              this.normalSpawner);
          this.slotValues[0] = 13;
          this.slotValues[1] = 2;
          PatternLoader.loadGroup(18);
          this.phase = 5;
        }
        break;

      case 1:
        if (allowReset) {
          this.cursor.configure(
              RuleData.sizesA[1], 0, 2, 0, 
              this.guardedSpawner);
          this.slotValues[0] = -1;
          this.slotValues[1] = 20;
          this.slotValues[2] = 10;
          this.slotValues[3] = 2;
          PatternLoader.loadGroup(14);
          this.phase = 1;
        } else {
          this.cursor.configure(
              RuleData.sizesB[1], 0, 2, 0, 
              this.guardedSpawner);
          this.slotValues[0] = 15;
          this.slotValues[1] = 10;
          this.slotValues[2] = 2;
          PatternLoader.loadGroup(17);
          this.phase = 4;
        }
        break;

      case 2:
      case 3:
      case 4:
        if (allowReset) {
          this.cursor.configure(
              RuleData.sizesA[2], 0, 2, 0,
              this.guardedSpawner);
          this.slotValues[0] = -1;
          this.slotValues[1] = 10;
          this.slotValues[2] = 15;
          this.slotValues[3] = 2;
          PatternLoader.loadGroup(14);
          this.phase = 1;
        } else {
          this.cursor.configure(
              RuleData.sizesB[2], 0, 2, 0,
              this.guardedSpawner);
          this.slotValues[0] = 15;
          this.slotValues[1] = 10;
          this.slotValues[2] = 2;
          PatternLoader.loadGroup(17);
          this.phase = 4;
        }
        break;

      case 5:
        if (allowReset) {
          this.cursor.configure(
              RuleData.sizesA[5], 0, 2, 0, 
              this.guardedSpawner);
          // Mode 5 with the flag has five choices; position 3 returns -1 but sets chainBonus.
          this.slotValues[0] = -1;
          this.slotValues[1] = 20;
          this.slotValues[2] = 10;
          this.slotValues[3] = -1;
          this.slotValues[4] = 2;
          PatternLoader.loadGroup(15);
          this.phase = 2;
        } else {
          this.cursor.configure(
              RuleData.sizesB[5], 0, 2, 0, 
              this.guardedSpawner);
          this.slotValues[0] = 15;
          this.slotValues[1] = 20;
          this.slotValues[2] = 10;
          this.slotValues[3] = 2;
          PatternLoader.loadGroup(16);
          this.phase = 3;
        }
        break;

      default:
        break;
    }
  }

  // The names the match sequence and the pause scene call these by.
  public final void setVisible(boolean allowReset) {
    begin(allowReset);
  }

  public final int getResult() {
    return getSelectedValue();
  }

  public final boolean isActive() {
    // Returns whether a choice was confirmed on this call.
    return selectNextSlot();
  }

  public final boolean isStarted() {
    return this.started;
  }

  /**
   * 選択中の項目が再度タップされたら決定とする。
   * @return 決定されたかどうか
   */
  public final boolean selectNextSlot() {
    // The cursor updates before the tap checks on every call.
    this.cursor.update(false);
    int[] slots = this.slotTable[this.phase];
    // Only the first available area in row order is handled on each call.
    for (int i = 0; i < slots.length; i++) {
      if (!GameContext.dataStore.isAvailable(slots[i])) {
        continue;
      }
      // Example: in phase 1 with the cursor at 0, tapping area 2 moves the cursor to 2 and returns
      // false; tapping area 2 again returns true with slotValues[2].
      if (i == this.cursor.getPosition()) {
        this.selectedValue = this.slotValues[this.cursor.getPosition()];
        this.chainBonus = this.started
            && GameContext.gameState.getMode() == 5
            && this.cursor.getPosition() == 3;
        return true;
      }
      // 別の項目がタップされたらカーソルを移動する
      this.cursor.moveTo(i);
      // Mode 0 without the flag moves the bitmapFonts pose; other setups move effectPool's
      // roulette highlight, with view type 1 without the flag and 0 with it.
      if (GameContext.gameState.getMode() == 0 && !this.started) {
        GameContext.bitmapFonts.setSecondPose(this.cursor.getPosition());
      } else {
        int viewType = !this.started ? 1 : 0;
        GameContext.effectPool.selectRouletteSlot(viewType, this.cursor.getPosition());
      }
      break;
    }
    return false;
  }

  public final int getCursorIndex() {
    return this.cursor.getPosition();
  }

  public final int getSelectedValue() {
    return this.selectedValue;
  }
  
  public final boolean isChainBonus() {
    return this.chainBonus;
  }
}
