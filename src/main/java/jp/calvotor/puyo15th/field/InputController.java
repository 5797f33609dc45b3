/*
 * Turns the current input into a bit set, pressedBits, that other code reads through hasFlag. The
 * value of GameContext.statsStore.getItem(2) picks the source. Value 0 uses fileStore key masks, 1
 * uses dataStore gesture codes and presses, and 2 or 3 use a pointer position that
 * messageBox.findCell maps to a column. updateMove remembers a recent horizontal or rotation
 * direction in moveTimer and rotateTimer. updateInput then rebuilds pressedBits, folds those
 * directions in and zeroes both timers. The seven lanes hold recent pointer values, so a large
 * jump sets lockFlag, which drives bit 8.
 */
package jp.calvotor.puyo15th.field;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class InputController
{
    /**
     * Bits written by updateInput: 1 and 2 pair with negative and positive rotateTimer, 0x10 and
     * 0x20 pair with negative and positive moveTimer, and 8 is the value used while lockFlag is
     * set.
     */
    private int pressedBits;
    private int prevBits;
    /**
     * Set by a drop request under setting 1, or by checkOverflow through shouldRepeat. Only reset,
     * clearState and restart clear it, so it stays set across updateInput calls.
     */
    private boolean lockFlag;
    /**
     * True after a gesture or while locked under setting 1. The next press with gesture 0 only
     * clears it and does not set 0x10 or 0x20.
     */
    private boolean actionDone;
    /**
     * Result of messageBox.findCell for the pointer, or 0 with no pointer. updateInput compares it
     * with minColor to choose bit 1, bit 2 or neither.
     */
    private int targetColumn;
    /**
     * Counts shouldRepeat calls while a pointer is present. shouldRepeat can return true only
     * while this is at most 5.
     */
    public int holdFrames;
    private final InputLane[] lanes;
    /**
     * Signed direction memory. updateMove sets it to 4 or -4 and moves it one step toward zero on
     * each call, and updateInput zeroes it.
     */
    public int moveTimer;
    /**
     * Same scheme as moveTimer, for bits 1 and 2.
     */
    public int rotateTimer;
    private PlayerData owner;
    private int[] activeMasks;
    private int[] secondaryMasks;

    // Key masks checked first; fallbackMasks is only consulted when these give no input.
    private static final int[] defaultMasks = new int[] {
        0x2010, 0x4040, 0x8100, 0x1004, 0x00010020
    };

    private static final int[] fallbackMasks = new int[] {
        0x2000, 0x4000, 0x00008000, 0x00000001, 0x00010000
    };

    public InputController(PlayerData owner)
    {
        this.owner = owner;
        this.activeMasks = defaultMasks;
        this.secondaryMasks = fallbackMasks;
        this.lanes = new InputLane[7];

        for (int i = 0; i < this.lanes.length; ++i) {
            this.lanes[i] = new InputLane(this);
        }
    }

    /**
     * Each call adds one to holdFrames, whether updateMove or updateInput makes it. With no
     * pointer (id -1), the column, count and lanes are cleared, so the result depends only on
     * isPressed(3). Example: on the sixth call with the pointer held, holdFrames is 6 and the
     * result is false even with button 3 pressed.
     */
    private boolean shouldRepeat(int minColor, int maxColor)
    {
        if (GameContext.dataStore.getPointerId() == -1) {
            this.targetColumn = 0;
            this.holdFrames = 0;
            this.resetLanes();
        } else {
            this.holdFrames++;
            int state = GameContext.dataStore.getPointerX();
            int frame = GameContext.dataStore.getPointerY();
            int prev = this.targetColumn;
            // The cell count passed is maxColor - minColor + 1, so minColor 3 and maxColor 4 give
            // 2.
            this.targetColumn = GameContext.messageBox.findCell(state, frame, maxColor - minColor + 1);
            // Changing column discards the lane history, so values gathered at the old column
            // cannot cause a lock.
            if (this.targetColumn != prev) {
                this.resetLanes();
            }
            // The pointer's y value feeds the lanes. A lock makes this call return false, so
            // updateInput takes its lockFlag branches.
            if (this.checkOverflow(frame)) {
                this.lockFlag = true;
                return false;
            }
        }
        return this.holdFrames <= 5 && GameContext.dataStore.isPressed(3);
    }

    // Starts a free lane (or the one with the lowest timer) for the value and reports
    // whether any other active lane was started with a value more than 21 below it.
    private boolean checkOverflow(int frame)
    {
        // Every lane is ticked once before the new value is placed.
        for (int i = 0; i < this.lanes.length; ++i) {
            this.lanes[i].tick();
        }

        int slot = 0;
        // Only timers below 7 become candidates, and if none qualifies lane 0 is reused. The
        // search stops at the first inactive lane, so minIndex is used only when all seven are
        // active.
        int minTicks = 7;
        int minIndex = 0;
        for (slot = 0; slot < this.lanes.length; ++slot) {
            if (this.lanes[slot].timer < minTicks) {
                minTicks = this.lanes[slot].timer;
                minIndex = slot;
            }
            if (!this.lanes[slot].isActive()) {
                this.lanes[slot].start(frame);
                break;
            }
        }

        if (this.lanes.length <= slot) {
            this.lanes[minIndex].start(frame);
            slot = minIndex;
        }

        // The lane just started is skipped. Example: a new value of 130 against another active
        // lane holding 100 gives 30 > 21, so the result is true. A value lower than every active
        // lane never gives true.
        for (int i = 0; i < this.lanes.length; ++i) {
            if (i != slot && this.lanes[i].isActive()) {
                if (21 < frame - this.lanes[i].value) {
                    return true;
                }
            }
        }
        return false;
    }

    private void resetLanes()
    {
        for (int i = 0; i < this.lanes.length; ++i) {
            this.lanes[i].clear();
        }
    }

    /**
     * Clears bits, timers, flags and lanes and restores the default masks. clearState does the
     * same without touching lanes or masks.
     */
    public final void reset()
    {
        this.pressedBits = 0;
        this.prevBits = 0;
        this.moveTimer = 0;
        this.rotateTimer = 0;
        this.activeMasks = defaultMasks;
        this.lockFlag = false;
        this.actionDone = false;
        this.targetColumn = 0;
        this.holdFrames = 0;
        this.resetLanes();
    }

    /**
     * The added bits last only until the next updateInput, which replaces pressedBits with
     * prevBits.
     */
    public final void addFlags(int flags)
    {
        this.pressedBits |= flags;
    }

    /**
     * Both timers first decay by one toward zero, then fresh input sets them to 4 or -4. A 4 set
     * once is still 1 after three more calls with no input and reaches 0 on the fourth, unless
     * updateInput zeroes it first.
     */
    public final void updateMove(int minColor, int maxColor)
    {
        if (this.moveTimer > 0) {
            this.moveTimer--;
        } else if (this.moveTimer < 0) {
            this.moveTimer++;
        }
        if (this.rotateTimer > 0) {
            this.rotateTimer--;
        } else if (this.rotateTimer < 0) {
            this.rotateTimer++;
        }

        switch (GameContext.statsStore.getItem(2)) {
            case 0: {
                boolean handled = false;
                // Within each pair a later check overwrites an earlier one. activeMasks[3] wins
                // over [4], and [0] wins over [1], when both fire.
                if (GameContext.fileStore.isTriggered(this.activeMasks[4])) {
                    handled = true;
                    this.moveTimer = 4;
                }
                if (GameContext.fileStore.isTriggered(this.activeMasks[3])) {
                    handled = true;
                    this.moveTimer = -4;
                }
                if (GameContext.fileStore.isRepeated(this.activeMasks[1])) {
                    handled = true;
                    this.rotateTimer = 4;
                }
                if (GameContext.fileStore.isRepeated(this.activeMasks[0])) {
                    handled = true;
                    this.rotateTimer = -4;
                }
                // The fallback masks are read only when no default mask fired.
                if (handled) break;
                if (GameContext.fileStore.isTriggeredSecondary(this.secondaryMasks[4])) {
                    this.moveTimer = 4;
                }
                if (GameContext.fileStore.isTriggeredSecondary(this.secondaryMasks[3])) {
                    this.moveTimer = -4;
                }
                if (GameContext.fileStore.isRepeatedSecondary(this.secondaryMasks[1])) {
                    this.rotateTimer = 4;
                }
                if (GameContext.fileStore.isRepeatedSecondary(this.secondaryMasks[0])) {
                    this.rotateTimer = -4;
                }
                break;
            }
            case 1: {
                int state = GameContext.dataStore.getGesture();
                // Gestures 8 and 16 match bits 1 and 2 in updateInput. Presses are checked only
                // without those gestures, and press 0 wins over press 1.
                if (state == 8) {
                    this.rotateTimer = -4;
                } else if (state == 16) {
                    this.rotateTimer = 4;
                } else {
                    if (GameContext.dataStore.isPressed(0)) {
                        this.moveTimer = -4;
                        break;
                    }
                    if (GameContext.dataStore.isPressed(1)) {
                        this.moveTimer = 4;
                    }
                }
                break;
            }
            case 2: 
            case 3: {
                boolean moveLeft = this.shouldRepeat(minColor, maxColor);
                // A column left of minColor gives -4 and one right of it gives +4. The early break
                // on the left case skips setSelection, which only the equal and right cases reach.
                if (this.targetColumn != 0) {
                    int diff;
                    if (this.targetColumn < minColor) {
                        this.rotateTimer = -4;
                        break;
                    } else if (minColor < this.targetColumn) {
                        this.rotateTimer = 4;
                    }
                    diff = maxColor - minColor + 1;
                    GameContext.messageBox.setSelection(this.targetColumn, diff);
                    break;
                }
                // A true result from shouldRepeat sets moveTimer only when targetColumn is 0.
                if (moveLeft) {
                    this.moveTimer = 4;
                }
            }
        }
    }

    /**
     * Rebuilds pressedBits for the current setting, then adds the directions updateMove
     * remembered. For pointer input minColor is the reference column, and a false allowLeft or
     * allowRight turns a locked left or right choice into bit 8.
     */
    public final void updateInput(int minColor, boolean allowLeft, int maxColor, boolean allowRight)
    {
        this.pressedBits = this.prevBits;
        this.prevBits = 0;

        switch (GameContext.statsStore.getItem(2)) {
            case 0: {
                if (GameContext.fileStore.isRepeated(this.activeMasks[0])) {
                    this.pressedBits |= 1;
                }
                if (GameContext.fileStore.isRepeated(this.activeMasks[1])) {
                    this.pressedBits |= 2;
                }
                // Holding both rotation keys clears bits 1 and 2, since 0xFFFFFFFC clears the low
                // two bits. Bit 8 is added afterwards and is unaffected.
                if (GameContext.fileStore.isHeld(this.activeMasks[0]) && GameContext.fileStore.isHeld(this.activeMasks[1])) {
                    this.pressedBits &= 0xFFFFFFFC;
                }
                if (GameContext.fileStore.isHeld(this.activeMasks[2])) {
                    this.pressedBits |= 8;
                }
                if (GameContext.fileStore.isTriggered(this.activeMasks[4])) {
                    this.pressedBits |= 0x20;
                }
                if (GameContext.fileStore.isTriggered(this.activeMasks[3])) {
                    this.pressedBits |= 0x10;
                }
                // Both horizontal triggers in one call cancel each other, since 0xFFFFFFCF clears
                // 0x30.
                if (GameContext.fileStore.isTriggered(this.activeMasks[4]) && GameContext.fileStore.isTriggered(this.activeMasks[3])) {
                    this.pressedBits &= 0xFFFFFFCF;
                }

                // The fallback set is used only if the default path left pressedBits at 0. For
                // example, a default hold of activeMasks[2] alone gives 8 and hides every fallback
                // bit.
                int fallback = 0;
                if (GameContext.fileStore.isRepeatedSecondary(this.secondaryMasks[0])) {
                    fallback |= 1;
                }
                if (GameContext.fileStore.isRepeatedSecondary(this.secondaryMasks[1])) {
                    fallback |= 2;
                }
                // Here the rotation pair cancels when both are repeated, not both held. It zeroes
                // the whole set, which at this point can hold only bits 1 and 2.
                if ((fallback & 1) != 0 && (fallback & 2) != 0) {
                    fallback = 0;
                }
                if (GameContext.fileStore.isHeldSecondary(this.secondaryMasks[2])) {
                    fallback |= 8;
                }
                if (GameContext.fileStore.isTriggeredSecondary(this.secondaryMasks[4])) {
                    fallback |= 0x20;
                }
                if (GameContext.fileStore.isTriggeredSecondary(this.secondaryMasks[3])) {
                    fallback |= 0x10;
                }
                if ((fallback & 0x20) != 0 && (fallback & 0x10) != 0) {
                    fallback &= 0xFFFFFFCF;
                }
                if (this.pressedBits == 0) {
                    this.pressedBits = fallback;
                }
                break;
            }
            case 1: {
                // Once latched, each call yields only bit 8 and stops the beam until lockFlag is
                // cleared by reset, clearState or restart.
                if (GameContext.dataStore.isDropRequested()) {
                    this.lockFlag = true;
                }
                if (this.lockFlag) {
                    this.pressedBits = 8;
                    this.actionDone = true;
                    GameContext.messageBox.setBeamState(-1);
                    GameContext.messageBox.stopBeam();
                    break;
                }
                int state = GameContext.dataStore.getGesture();
                // Gesture 2 only marks actionDone, while gestures 8, 16 and 64 add bits 1, 2 and
                // 8.
                switch (state) {
                    case 2: {
                        this.actionDone = true;
                        break;
                    }
                    case 8: {
                        this.pressedBits |= 1;
                        this.actionDone = true;
                        break;
                    }
                    case 16: {
                        this.pressedBits |= 2;
                        this.actionDone = true;
                        break;
                    }
                    case 64: {
                        this.pressedBits |= 8;
                        this.actionDone = true;
                    }
                }
                // A press after a gesture is consumed once: with actionDone true it only clears
                // the flag. A later call with the press still reported sets 0x10 or 0x20 and plays
                // the pulse.
                if (state == 0) {
                    if (GameContext.dataStore.isPressed(0)) {
                        if (!this.actionDone) {
                            this.pressedBits |= 0x10;
                            GameContext.messageBox.playPulse();
                        }
                        this.actionDone = false;
                    } else if (GameContext.dataStore.isPressed(1)) {
                        if (!this.actionDone) {
                            this.pressedBits |= 0x20;
                            GameContext.messageBox.playPulse();
                        }
                        this.actionDone = false;
                    }
                }
                GameContext.messageBox.setBeamState(state);
                break;
            }
            case 2: 
            case 3: 
            {
                boolean moveLeft = false;
                // While locked, shouldRepeat is not called, so the column and hold count stay
                // frozen and the selector is stopped.
                if (!this.lockFlag) {
                    moveLeft = this.shouldRepeat(minColor, maxColor);
                } else {
                    GameContext.messageBox.stopSelector();
                }
                if (moveLeft) {
                    this.pressedBits = 32;
                } else {
                    this.pressedBits = 0;
                    // Column 0 or a column equal to minColor yields nothing unless locked. Example
                    // with minColor 3: targetColumn 1 gives bit 1, or 8 if locked with allowLeft
                    // false, and targetColumn 5 gives bit 2, or 8 if locked with allowRight false.
                    if (this.targetColumn == minColor || this.targetColumn == 0) {
                        if (this.lockFlag) {
                            this.pressedBits = 8;
                        }
                    } else if (this.targetColumn < minColor) {
                        this.pressedBits = 1;
                        if (!allowLeft && this.lockFlag) {
                            this.pressedBits = 8;
                        }
                    } else if (minColor < this.targetColumn) {
                        this.pressedBits = 2;
                        if (!allowRight && this.lockFlag) {
                            this.pressedBits = 8;
                        }
                    }
                }
                int diff = maxColor - minColor + 1;
                GameContext.messageBox.setSelection(this.targetColumn, diff);
                break;
            }
        }
        // Remembered directions only add to a horizontal or rotation bit already present and never
        // create one alone. For example, pressedBits 0x10 with moveTimer 2 becomes 0x30.
        if ((this.pressedBits & 0x30) != 0) {
            if (this.moveTimer > 0) {
                this.pressedBits |= 0x20;
            } else if (this.moveTimer < 0) {
                this.pressedBits |= 0x10;
            }
        }
        // Zeroing here means a direction set by updateMove counts for one updateInput call at
        // most.
        this.moveTimer = 0;
        if ((this.pressedBits & 3) != 0) {
            if (this.rotateTimer > 0) {
                this.pressedBits |= 2;
            } else if (this.rotateTimer < 0) {
                this.pressedBits |= 1;
            }
        }
        this.rotateTimer = 0;
    }

    public final void clearState()
    {
        this.pressedBits = 0;
        this.prevBits = 0;
        this.moveTimer = 0;
        this.rotateTimer = 0;
        this.lockFlag = false;
        this.actionDone = false;
        this.targetColumn = 0;
        this.holdFrames = 0;
    }

    /**
     * True if any of the given bits is set, so hasFlag(0x30) is true for either horizontal bit.
     */
    public final boolean hasFlag(int flags)
    {
        return (flags & this.pressedBits) != 0;
    }

    /**
     * Clears only bit 8 of pressedBits. The lockFlag field stays set, so a locked state produces 8
     * again on the next updateInput.
     */
    public final void clearLockFlag()
    {
        this.pressedBits &= 0xFFFFFFF7;
    }

    /**
     * Clears lock, action, column, hold count and lanes but keeps pressedBits and the timers. It
     * then resets the display: beam state -1 for setting 1, and selection (0, 1) for settings 2
     * and 3.
     */
    public final void restart()
    {
        this.lockFlag = false;
        this.actionDone = false;
        this.targetColumn = 0;
        this.holdFrames = 0;
        this.resetLanes();
        switch (GameContext.statsStore.getItem(2)) {
            case 1: {
                GameContext.messageBox.setBeamState(-1);
                break;
            }
            case 2: 
            case 3: {
                GameContext.messageBox.setSelection(0, 1);
            }
        }
    }
}
