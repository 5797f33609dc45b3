/*
 * Runs the title screen. init picks a background index through a rotation mask, queues its images
 * and resets the shared stores. setVisible moves through four phases: loading, a choice intro,
 * waiting for a tap, then a fade into scene 3. The back key or entry 1 pauses the scene behind
 * dialog 0. The Callback methods answer that dialog and the debug dialog 2 through the paused and
 * pending flags.
 */
package jp.calvotor.puyo15th.scene.start;

import android.preference.PreferenceManager;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.menu.DebugMenu;
import jp.calvotor.puyo15th.version.RuleSet;
import jp.calvotor.puyo15th.version.VersionInfo;
import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.common.util.FontUtil;
import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.prefs.AppPreferences;

public final class StartScene implements State, Callback {
  private StartSceneListener listener;
  private int selectedIndex;
  private int[] indices;
  private int candidateCount;
  /**
   * The indices that may open a fresh rotation. All five lie within the candidate range 0 to 21,
   * so matched always ends up with five entries.
   */
  private final int[] targetValues = new int[]{0, 1, 2, 5, 15};
  private int[] matched;
  private int matchCount;
  /**
   * Bit i is set once candidate i has been chosen. It persists across init calls and is cleared
   * only when every candidate bit is set.
   */
  private int usedMask;
  private int phase;
  private int phaseFrames;
  private boolean paused;
  /**
   * paused and pending are only read and written through synchronized methods, so the frame loop
   * and the dialog callbacks see the same values.
   */
  private synchronized void setPaused(boolean value) {
    paused = value;
  }

  private boolean pending;

  private void setPhase(int n) {
    phase = n;
    phaseFrames = -1;
  }

  public StartScene(StartSceneListener sceneListener) {
    // Sized for the 22 candidates that init fills. matched is sized to targetValues, one slot per
    // target.
    indices = new int[22];
    matched = new int[targetValues.length];
    listener = sceneListener;
  }

  private synchronized void setPending(boolean value) {
    pending = value;
  }

  private synchronized boolean isPaused() {
    return paused;
  }

  private synchronized boolean isPending() {
    return pending;
  }

  @Override
  public final void init() {
    phaseFrames = 0;
    candidateCount = 0;
    int index = 0;
    while (index < 22) {
      RuleSet ruleSet = GameContext.saveSlots;
      indices[candidateCount] = index;
      ++candidateCount;
      ++index;
    }
    matchCount = 0;
    index = 0;
    while (index < candidateCount) {
      int target = 0;
      while (target < targetValues.length) {
        if (indices[index] == targetValues[target]) {
          matched[matchCount] = indices[index];
          ++matchCount;
        }
        ++target;
      }
      ++index;
    }
    int bit = 0;
    int chosen = 0;
    int unusedCount = 0;
    while (bit < candidateCount) {
      // Adds 1 for each clear bit among the low candidateCount bits. For example, with the mask
      // 0b101 and three candidates, the count is 1.
      unusedCount += -(this.usedMask >> bit & 1) + 1;
      ++bit;
    }
    // once every candidate has been shown, start over
    if (unusedCount == 0) {
      unusedCount = candidateCount;
      this.usedMask = 0;
    }
    // Holds at the start of a rotation, including right after the reset above. The first pick then
    // comes from matched, that is one of 0, 1, 2, 5 or 15.
    if (unusedCount == candidateCount) {
      int pick = MathUtils.getRandom2(matchCount);
      chosen = matched[pick];
    } else {
      // take the pick-th candidate whose bit is still clear
      int pick = MathUtils.getRandom2(unusedCount);
      // With bits 0 and 2 set and pick 1, the clear slots are 1, 3, 4 and so on. seen is 0 at slot
      // 1 and 1 at slot 3, so slot 3 is chosen.
      int seen = 0;
      int slot = 0;
      while (slot < candidateCount) {
        if ((this.usedMask >> slot & 1) == 0) {
          if (seen == pick) {
            chosen = slot;
            break;
          }
          ++seen;
        }
        ++slot;
      }
    }
    // Marks the chosen index as used, so later init calls skip it until the rotation resets.
    this.usedMask |= 1 << chosen;
    selectedIndex = chosen;
    GameContext.iconRenderer.applyEffectAt(GameContext.fontManager, 0, 0);
    GameContext.resourceLoader.applyEffectAt(GameContext.fontManager, 5, selectedIndex);
    GameContext.fontManager.startLoading();
    this.setPhase(0);
    GameContext.slotStore.setLocked(false);
    GameContext.dataStore.clearRegions();
    this.setPaused(false);
    this.setPending(false);
    GameContext.networkClient.reset();
    // The stored count is incremented only while GameContext.initialized is set, and the flag is
    // then cleared. Later init calls with the flag left false leave the count unchanged.
    int titleCount = PreferenceManager.getDefaultSharedPreferences((DBaseForAndroid)GameContext.baseActivity).getInt("Puyo15th_titlecount", 0);
    if (GameContext.initialized) {
      AppPreferences.setTitleCount((DBaseForAndroid)GameContext.baseActivity, titleCount + 1);
      GameContext.initialized = false;
    }
  }

  @Override
  public final void setVisible(boolean skipped) {
    if (this.isPaused()) {
      return;
    }
    int keyMask = 1048576;
    // Phases 0 and 3 ignore the pause request. The early return skips the phaseFrames increment
    // and the iconRenderer reset for that frame.
    if (this.phase != 0 && this.phase != 3 && (GameContext.fileStore.testDown(keyMask) || GameContext.dataStore.activate(1))) {
      this.setPaused(true);
      DialogManager.getInstance().showDialog(0, this);
      return;
    }
    ++this.phaseFrames;
    switch (this.phase) {
      case 0: {
        if (!GameContext.fontManager.isLoading()) {
          this.setPhase(1);
          GameContext.iconRenderer.buildLayout();
          GameContext.textureCacheA.reset8();
          GameContext.textureCacheA.showEffect(-16777216, 32, 0);
          GameContext.iconRenderer.selectFirst();
          PatternLoader.loadGroup(0);
          VersionInfo versionInfo = GameContext.soundManager;
          // The entry covers a strip across the bottom of a 640 by 480 area, two font lines tall.
          // With a font height of 20, for example, it spans y 440 to 480. Phase 2 polls it as
          // entry 2.
          GameContext.sharedLock.set(0, 480 - FontUtil.getHeight() * 2, 640, FontUtil.getHeight() * 2);
          GameContext.dataStore.addEntry(2, GameContext.sharedLock, null);
        }
        return;
      }
      case 1: {
        if (this.phaseFrames == 0) {
          GameContext.resourceLoader.getSound().playBgm(0);
        }
        // Moves to phase 2 when the choice animation ends, or earlier when entry 0 is activated.
        if (!GameContext.iconRenderer.isChoiceDone() && !GameContext.dataStore.activate(0)) break;
        this.setPhase(2);
        GameContext.iconRenderer.selectSecond();
        GameContext.iconRenderer.selectThird();
        GameContext.iconRenderer.selectFourth();
        break;
      }
      case 2: {
        if (this.phaseFrames == 0) {
          GameContext.resourceLoader.getSound().start();
        }
        VersionInfo versionInfo = GameContext.soundManager;
        // The debug strip (open every rule) answers only in a debug build.
        boolean pressed = DebugLog.enabled && GameContext.dataStore.activate(2);
        if (pressed) {
          this.setPending(true);
          DialogManager.getInstance().showDialog(2, this);
        }
        // While the debug dialog is pending, entry 0 is not polled, so a tap cannot start the fade
        // under the dialog.
        if (!this.isPending()) {
          pressed = GameContext.dataStore.activate(0);
          if (pressed) {
            this.setPhase(3);
            GameContext.resourceLoader.getSound().playSe(28);
          }
        }
        break;
      }
      case 3: {
        GameContext.textureCacheA.reset();
        if (GameContext.textureCacheA.isFinished()) {
          // Options 3 and 5 are for members only, so a non-member gets them reset.
          if (!GameContext.gameStateA.getActive()) {
            GameContext.statsStore.resetItem(3);
            GameContext.statsStore.resetItem(5);
          }
          GameContext.sceneLoader.trigger(3);
        }
      }
    }
    // Runs after each phase's branch on every frame that was not paused or cut short by the pause
    // check above.
    GameContext.iconRenderer.reset();
  }

  @Override
  public final void advance() {
    GameContext.dataStore.clearEntries();
  }

  @Override
  public final void reset() {
    GameContext.resourceLoader.getSound().stopBgm();
    GameContext.iconRenderer.setSlotFlag(-1, false);
    GameContext.resourceLoader.setSlotFlag(5, false);
    GameContext.dataStore.clearEntries();
  }

  @Override
  public final void onCancel() {
    // A paused scene means dialog 0 is up, so this saves the stats and ends through the activity
    // callback. A pending scene means dialog 2 is up, so this unlocks every rule and clears the
    // flag.
    if (this.isPaused()) {
      GameContext.statsStore.save();
      GameContext.activityRef.onComplete();
      return;
    }
    if (this.isPending()) {
      DebugMenu menu = GameContext.transitionManager;
      DebugMenu.unlockAll();
      this.setPending(false);
    }
  }

  @Override
  public final void cancelRequest() {
    // Clears both flags, so setVisible resumes and phase 2 polls entry 0 again.
    this.setPaused(false);
    this.setPending(false);
  }

  @Override
  public final void onBack() {
  }

  @Override
  public final void finish() {
    PatternLoader.loadGroup(0);
  }

  @Override
  public final void draw() {
    switch (this.phase) {
      case 0: {
        GameContext.timerTask.clearScreen(-16777216);
        GameContext.networkClient.drawChainEffect(GameContext.timerTask);
        break;
      }
      case 1: {
        GameContext.iconRenderer.draw(GameContext.timerTask);
        GameContext.networkClient.drawOverlay(GameContext.timerTask);
        break;
      }
      case 2: {
        GameContext.iconRenderer.draw(GameContext.timerTask);
        VersionInfo versionInfo = GameContext.soundManager;
        DebugMenu debugMenu = GameContext.transitionManager;
        if (DebugLog.enabled) DebugMenu.drawLabels();
        GameContext.networkClient.drawOverlay(GameContext.timerTask);
        break;
      }
      case 3: {
        GameContext.iconRenderer.draw(GameContext.timerTask);
        GameContext.textureCacheA.draw(GameContext.timerTask);
        GameContext.networkClient.drawOverlay(GameContext.timerTask);
      }
    }
  }

  @Override
  public final void pause() {
    GameContext.iconRenderer.setSlotFlag(0, true);
  }

  @Override
  public final void resume() {
    GameContext.iconRenderer.applyEffect(GameContext.fontManager, 0);
    GameContext.fontManager.startLoading();
  }

  @Override
  public final boolean isDone() {
    // Returns true while the font manager is loading. Once loading ends, it makes sure the icon
    // layout is built and returns false.
    if (GameContext.fontManager.isLoading()) {
      return true;
    }
    GameContext.iconRenderer.ensureBuilt();
    return false;
  }
}
