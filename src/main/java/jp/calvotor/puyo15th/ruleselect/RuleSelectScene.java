package jp.calvotor.puyo15th.ruleselect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sequence.StackState;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.chardata.CharacterData;
import jp.calvotor.puyo15th.net.sugotoku.CheckStateTask;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;

/**
 * The Rule Select screen: after a checkpoint connection, lets the player scroll through the
 * twelve rules shown four at a time, switch to the character layer and pick one of the 22
 * characters, and open locked rules or characters. Owns a rule cursor, a character cursor and
 * the server-connect state machine.
 */
public final class RuleSelectScene implements State {

    /** {@code true} until the purchase manager has been started after the first connection. */
    private boolean needsBgm;
    /**
     * Frames spent in the current state. changeState() resets it, and checkFit() uses it to time
     * the layer transitions.
     */
    private int stateCount;
    private ServerConnectState serverConnect;
    /**
     * 0 connect, 1/4 open the rule/character layer, 2/5 standby, 3/6 close, 7/9 push scene 30,
     * 8/10 wait while it is on top.
     */
    private int state;
    /**
     * Set on entering a closing transition: {@code true} leaves the scene when the transition
     * ends, {@code false} switches to the other layer.
     */
    private boolean isReturn;
    private RuleCursor ruleCursor;
    private CharCursor charCursor;

    /**
     * Commits the current selection. Charge-type 0 looks up {@link RuleCursor#getSlot} for the
     * cursor's slot; charge-type 1 uses {@link CharCursor#index} directly. If the item can be
     * selected, sets up the check task with the player id and cost and switches to scene 24;
     * either way a sound effect is played.
     */
    private void confirmSelection(int chargeType) {
        int targetIndex;
        int seEffect;
        if (chargeType == 0) {
            // Rules are addressed by unlock slot, so the on-screen item goes through the window
            // offset. Characters are addressed by icon index directly.
            targetIndex = this.ruleCursor.getSlot(this.ruleCursor.itemIndex);
        } else {
            targetIndex = this.charCursor.index;
        }
        if (!GameContext.saveSlots.getUnlockState().canSelect(chargeType, targetIndex)) {
            seEffect = 25;
        } else {
            // The player id stored by ServerConnectState goes to the check task. scoreBoard must
            // be a CheckStateTask, or the cast below throws.
            int checkpoint = GameContext.saveSlots.getUnlockState().getPlayerId();
            int chapterId = GameContext.saveSlots.getUnlockState().getCost(chargeType, targetIndex);
            ((CheckStateTask) GameContext.scoreBoard).initialize(targetIndex, chargeType, checkpoint, chapterId);
            seEffect = 24;
            GameContext.sceneLoader.select(24);
        }
        GameContext.resourceLoader.getPlayer().playSe(seEffect);
    }

    /**
     * Switches to {@code newState}, resets {@link #stateCount} and runs the state's entry action:
     * side setup for the opening and closing transitions, pattern group loading for the two
     * standby states, and capturing {@code isReturn} for the closing transitions.
     */
    private void changeState(int newState, boolean isReturn) {
        if (DebugLog.enabled) {
            DebugLog.log(getClass().getName() + "#changeState(int nextState=" + newState + ", boolean isReturn=" + isReturn + "), count=" + this.stateCount);
        }
        // Resetting stateCount makes checkFit() in the new state count from zero.
        this.stateCount = 0;
        this.state = newState;
        switch (newState) {
            case 1:
                GameContext.puyoRenderer.setSideState(0);
                return;
            case 2:
                PatternLoader.loadGroup(26);
                return;
            case 3:
                GameContext.puyoRenderer.setSideDone(0);
                // isReturn is captured only on the closing transitions; only states 3 and 6 read
                // it.
                this.isReturn = isReturn;
                return;
            case 4:
                GameContext.puyoRenderer.setSideState(1);
                return;
            case 5:
                PatternLoader.loadGroup(27);
                return;
            case 6:
                GameContext.puyoRenderer.setSideDone(1);
                this.isReturn = isReturn;
                return;
            default:
                return;
        }
    }

    /**
     * Checks the saved rule and character against the table; used by {@link #finish()} to decide
     * whether scene 30 has to be pushed.
     */
    private static boolean isSelectionValid() {
        int savedRule = GameContext.saveSlots.getSelectedRule();
        int savedChar = GameContext.saveSlots.getSelectedChar();
        boolean valid = GameContext.tableRenderer.isValid(savedRule, savedChar);
        return valid;
    }

    /**
     * Pushes this scene onto the stack state in slot 30 and switches to that scene.
     */
    private void registerListener() {
        ((StackState) GameContext.sceneTable[30]).push(this);
        GameContext.sceneLoader.select(30);
    }

    /**
     * Handles the character-grid input. The return button (or the back flag) and the rule button
     * start the closing transition; a tap on one of the 22 character icons selects it, or opens it
     * when it was already selected and is still locked. Returns {@code true} if the selected
     * character changed.
     */
    private boolean handleCharStandby() {
        // With isReturn true, state 6 cancels the scene when the transition ends instead of
        // switching to the rule layer.
        if (GameContext.dataStore.isTapped(23) || GameContext.fileStore.isSet(1048576)) {
            if (DebugLog.enabled) {
                DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap ReturnButton");
            }
            GameContext.resourceLoader.getPlayer().playSe(25);
            changeState(6, true);
            // The purchase manager is reset only when leaving the scene, not when switching
            // layers.
            GameContext.purchaseManager.reset();
            return false;
        } else if (GameContext.dataStore.isTapped(22)) {
            if (DebugLog.enabled) {
                DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap RuleButton");
            }
            GameContext.resourceLoader.getPlayer().playSe(24);
            changeState(6, false);
            return false;
        } else {
            for (int i = 0; i < 22; i++) {
                // Icon tap ids 0..21 overlap the rule item ids 0..7, but only one layer's handler
                // runs per frame.
                if (GameContext.dataStore.isTapped(i + 0)) {
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getSimpleName() + "#actCharStandby() : Tap CharIcon[charId=" + i + "] (iconPos=" + CharacterData.shuffleC[i] + ")");
                    }
                    boolean opened = GameContext.saveSlots.getUnlockState().isOpened(1, i);
                    // charNew has to be computed before index is overwritten. prevIndex takes the
                    // old index even when the same icon is tapped.
                    boolean charNew = this.charCursor.index != i;
                    this.charCursor.prevIndex = this.charCursor.index;
                    this.charCursor.index = i;
                    if (charNew) {
                        GameContext.resourceLoader.getPlayer().playSe(27);
                    }
                    // A tap on a different character only moves the cursor. Tapping the selected
                    // character again opens it if it is locked.
                    if (charNew) {
                        return true;
                    }
                    // A tap on the selected character that is already opened does nothing, and the
                    // loop goes on to the remaining icons.
                    if (!opened) {
                        confirmSelection(1);
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Initialises the scene: creates the cursors and the server-connect state machine, enters
     * state 0, clears the recorded taps and arms the {@link #needsBgm} flag.
     */
    @Override
    public final void init() {
        this.ruleCursor = new RuleCursor(this);
        this.charCursor = new CharCursor(this);
        this.serverConnect = new ServerConnectState();
        changeState(0, false);
        // changeState(0, ...) does not touch isReturn, so it is cleared here.
        this.isReturn = false;
        GameContext.dataStore.clearTaps();
        // begin(4) runs only on the first successful connection after init().
        this.needsBgm = true;
    }

    /**
     * Per-frame state machine: runs the connection, the layer transitions and the rule and
     * character standby input handling.
     */
    @Override
    public final void setVisible(boolean force) {
        boolean resetDirty;
        switch (this.state) {
            case 0:
                // The scene stays in state 0 until act() reports the stored player id. Retries and
                // error dialogs stay inside ServerConnectState.
                if (this.serverConnect.act() == 1) {
                    changeState(1, false);
                    if (this.needsBgm) {
                        GameContext.purchaseManager.begin(4);
                        this.needsBgm = false;
                        break;
                    }
                }
                break;
            case 1:
                // The opening transition waits until the purchase manager is idle and the layer
                // fits.
                if (!GameContext.purchaseManager.isBusy() && GameContext.puyoRenderer.checkFit(this.stateCount, false, 0)) {
                    changeState(2, false);
                }
                break;
            case 2:
                if (GameContext.dataStore.isTapped(11) || GameContext.fileStore.isSet(1048576)) {
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap ReturnButton");
                    }
                    GameContext.resourceLoader.getPlayer().playSe(25);
                    changeState(3, true);
                    GameContext.purchaseManager.reset();
                    resetDirty = false;
                } else if (GameContext.dataStore.isTapped(10)) {
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap CharButton");
                    }
                    GameContext.resourceLoader.getPlayer().playSe(24);
                    changeState(3, false);
                    resetDirty = false;
                } else if (GameContext.dataStore.isTapped(8)) {
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap UP");
                    }
                    if (this.ruleCursor.itemIndex == 0) {
                        // At offset 0, UP gives (0 + 12 - 1) % 12 = 11, so the window shows slots
                        // 11, 0, 1, 2. Adding 12 keeps the left operand non-negative, because
                        // Java's % keeps the sign.
                        this.ruleCursor.offset = ((this.ruleCursor.offset + 12) - 1) % 12;
                    } else {
                        RuleCursor ruleCursor = this.ruleCursor;
                        ruleCursor.itemIndex--;
                    }
                    this.ruleCursor.flipped = false;
                    GameContext.resourceLoader.getPlayer().playSe(27);
                    GameContext.puyoRenderer.setLocked(true);
                    resetDirty = true;
                } else if (GameContext.dataStore.isTapped(9)) {
                    if (DebugLog.enabled) {
                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap DOWN");
                    }
                    if (this.ruleCursor.itemIndex != 3) {
                        RuleCursor ruleCursor2 = this.ruleCursor;
                        ruleCursor2.itemIndex++;
                    } else {
                        // At offset 11, DOWN gives (11 + 1) % 12 = 0.
                        this.ruleCursor.offset = (this.ruleCursor.offset + 1) % 12;
                    }
                    this.ruleCursor.flipped = false;
                    GameContext.resourceLoader.getPlayer().playSe(27);
                    GameContext.puyoRenderer.setLocked(false);
                    resetDirty = true;
                } else {
                    resetDirty = false;
                    // At most one tap is handled per frame. Breaking out of the label skips the
                    // open-button loop once an item tap is found.
                    itemTaps:
                    {
                        // Taps on a rule item select it without flipping the card.
                        for (int itemIdx = 0; itemIdx < 4; itemIdx++) {
                            if (GameContext.dataStore.isTapped(itemIdx + 0)) {
                                if (DebugLog.enabled) {
                                    DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap Item[" + itemIdx + "]");
                                }
                                boolean zStartsDifferent = this.ruleCursor.itemIndex != itemIdx;
                                // A sound plays when the cursor moves or a flipped card is turned
                                // back. Re-tapping the unflipped current item is silent.
                                boolean zToggleCard = this.ruleCursor.itemIndex == itemIdx && this.ruleCursor.flipped != false;
                                if (zStartsDifferent || zToggleCard) {
                                    GameContext.resourceLoader.getPlayer().playSe(27);
                                }
                                this.ruleCursor.itemIndex = itemIdx;
                                this.ruleCursor.flipped = false;
                                resetDirty = true;
                                break itemTaps;
                            }
                        }
                        // Taps on an open button flip the card; a second tap on a flipped card commits.
                        for (int itemIdx2 = 0; itemIdx2 < 4; itemIdx2++) {
                            if (GameContext.dataStore.isTapped(itemIdx2 + 4)) {
                                int selectedSlot = this.ruleCursor.getSlot(itemIdx2);
                                // Open buttons of rules that are already opened are ignored. The
                                // break also stops the loop from checking later buttons this
                                // frame.
                                if (GameContext.saveSlots.getUnlockState().isOpened(0, selectedSlot)) {
                                    if (DebugLog.enabled) {
                                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : OpenButton[" + itemIdx2 + "] is none (already opened)");
                                    }
                                    break;
                                }
                                // Only a tap on the card that is already flipped commits. The
                                // first tap just flips it.
                                boolean isCursor = this.ruleCursor.itemIndex == itemIdx2 && this.ruleCursor.flipped;
                                if (isCursor) {
                                    if (DebugLog.enabled) {
                                        DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap OpenButton[" + itemIdx2 + "] Start Connect!");
                                    }
                                    confirmSelection(0);
                                    break;
                                }
                                if (DebugLog.enabled) {
                                    DebugLog.log(getClass().getSimpleName() + "#actRuleStandby() : Tap OpenButton[" + itemIdx2 + "]");
                                }
                                boolean zStartsDifferent = this.ruleCursor.itemIndex != itemIdx2;
                                boolean zToggleCard = this.ruleCursor.itemIndex == itemIdx2 && this.ruleCursor.flipped != true;
                                if (zStartsDifferent || zToggleCard) {
                                    GameContext.resourceLoader.getPlayer().playSe(27);
                                }
                                this.ruleCursor.itemIndex = itemIdx2;
                                this.ruleCursor.flipped = true;
                                resetDirty = true;
                                break;
                            }
                        }
                    }
                }
                // resetDirty is true only when the cursor or the flip changed. Transition taps
                // leave it false.
                if (resetDirty) {
                    GameContext.puyoRenderer.resetSide(0);
                    break;
                }
                break;
            case 3:
                if (GameContext.puyoRenderer.checkFit(this.stateCount, true, 0)) {
                    if (this.isReturn) {
                        // The return skips the refresh and the stateCount increment for this
                        // frame.
                        GameContext.sceneLoader.cancel();
                        return;
                    }
                    changeState(4, false);
                }
                break;
            case 4:
                if (GameContext.puyoRenderer.checkFit(this.stateCount, false, 1)) {
                    changeState(5, false);
                }
                break;
            case 5:
                if (handleCharStandby()) {
                    GameContext.puyoRenderer.resetSide(1);
                }
                GameContext.puyoRenderer.updateCounter();
                break;
            case 6:
                if (GameContext.puyoRenderer.checkFit(this.stateCount, true, 1)) {
                    if (this.isReturn) {
                        GameContext.sceneLoader.cancel();
                        return;
                    }
                    changeState(1, false);
                }
                break;
            case 7:
                // The push happens on the frame after finish() picked state 7. State 8 then
                // returns early each frame until finish() runs again.
                registerListener();
                this.state = 8;
                // falls through
            case 8:
                return;
            case 9:
                registerListener();
                this.state = 10;
                // falls through
            case 10:
                return;
        }
        // Reached only for states 0..6. States 7..10 and a cancelled closing return before the
        // frame counter advances.
        GameContext.puyoRenderer.refresh();
        this.stateCount++;
    }

    /**
     * Clears the recorded taps.
     */
    @Override
    public final void advance() {
        GameContext.dataStore.clearTaps();
    }

    /**
     * Clears the recorded taps and drops the rule cursor and the server-connect state machine.
     */
    @Override
    public final void reset() {
        GameContext.dataStore.clearTaps();
        // init() must run before the scene is used again, because the rule getters and state 0
        // dereference these fields.
        this.ruleCursor = null;
        this.serverConnect = null;
    }

    /**
     * In a standby state, pushes scene 30 when the saved selection calls for it; otherwise (or
     * after returning from it) re-enters the standby state, reloads its pattern group and resets
     * its side.
     */
    @Override
    public final void finish() {
        // A valid saved selection in a standby state goes through 7/9 to scene 30. The next
        // finish() in 8/10 brings the scene back to the same standby.
        if (this.state == 2) {
            if (isSelectionValid()) {
                changeState(7, false);
                return;
            }
        } else if (this.state == 5) {
            if (isSelectionValid()) {
                changeState(9, false);
                return;
            }
        } else if (this.state == 8) {
            // This direct assignment only picks the target. The changeState() call below runs the
            // entry action and resets stateCount.
            this.state = 2;
        } else if (this.state == 10) {
            this.state = 5;
        }
        if (this.state == 2) {
            changeState(2, false);
            PatternLoader.loadGroup(26);
            // A rule opened while scene 30 was on top is shown with its card unflipped.
            if (GameContext.saveSlots.getUnlockState().isOpened(0, this.ruleCursor.getSlot(this.ruleCursor.itemIndex))) {
                this.ruleCursor.flipped = false;
            }
            GameContext.puyoRenderer.resetSide(0);
        } else if (this.state == 5) {
            changeState(5, false);
            PatternLoader.loadGroup(27);
            GameContext.puyoRenderer.resetSide(1);
        }
    }

    /**
     * Draws the background, the rule layer or the character layer depending on the state, and in
     * the two standby states the network client's output.
     */
    @Override
    public final void draw() {
        GameContext.hudRenderer.draw(GameContext.timerTask);
        switch (this.state) {
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
                GameContext.puyoRenderer.drawLayer(GameContext.timerTask, 0);
                break;
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
                GameContext.puyoRenderer.drawLayer(GameContext.timerTask, 1);
                break;
        }
        // The network client sends only in the two standby states.
        if (this.state == 2 || this.state == 5) {
            GameContext.networkClient.send(GameContext.timerTask);
        }
    }

    /**
     * Clears the recorded taps.
     */
    @Override
    public final void pause() {
        GameContext.dataStore.clearTaps();
    }

    @Override
    public final void resume() {
    }

    /**
     * In a standby state, reloads its pattern group and resets its side. Always returns
     * {@code false}.
     */
    @Override
    public final boolean isDone() {
        if (this.state == 2) {
            PatternLoader.loadGroup(26);
            GameContext.puyoRenderer.resetSide(0);
            return false;
        } else if (this.state == 5) {
            PatternLoader.loadGroup(27);
            GameContext.puyoRenderer.resetSide(1);
            return false;
        } else {
            return false;
        }
    }

    /**
     * @return the current offset of the rule cursor (0..11)
     */
    public final int getRuleIndex() {
        return this.ruleCursor.offset;
    }

    /**
     * @return the current {@code itemIndex} of the rule cursor (0..3)
     */
    public final int getItemIndex() {
        return this.ruleCursor.itemIndex;
    }

    /**
     * @return {@code true} while the rule-card is flipped (the open-card sub-state is active)
     */
    public final boolean isCursorFlipped() {
        return this.ruleCursor.flipped;
    }

    /**
     * @return the current {@link CharCursor#index} of the char cursor (0..21)
     */
    public final int getCharIndex() {
        return this.charCursor.index;
    }
}
