/*
 * Tracks a cursor on two axes, each with a position, previous position, limit and wrap flag, and
 * steps a tick-counted state machine once per update call. Each update copies positions into
 * prevPositions. In idle it then moves to the wait state if the listener reports confirm held with
 * repeat allowed; otherwise it brings an out-of-range coordinate back into range and enters the
 * animation state. The timed states count ticks before moving on, and states 65539 and 65541 have
 * no case in update, so they stay until release() returns to idle.
 */
package jp.calvotor.puyo15th.puzzle.control;

import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;

public final class CursorStateMachine implements InputNode {
    private static final int STATE_ANIM = 1;
    private static final int STATE_CONFIRM = 4;
    private static final int STATE_IDLE = 0;
    private static final int STATE_WAIT = 2;

    /**
     * Cleared at the start of each update and before each axis check; PairPlacer reads it through
     * isChanged to choose between wrapping and shifting while skipping cells.
     */
    private boolean changed;
    private InputDevice field;
    private int[] limits;
    /**
     * Update calls since the last setState; update increments it before the switch, so the first
     * call after a state change sees 1.
     */
    private int tick;
    private int pairCount;
    private int[] positions;
    /**
     * Value each axis had when the current update began, or -1 after setLimit or setPosition until
     * the next update overwrites it.
     */
    private int[] prevPositions;
    private int stateFourTicks;
    private int state;
    private int stateOneTicks;
    private int stateTwoTicks;
    /**
     * Per axis: true wraps an out-of-range coordinate by the limit, false clamps it to 0 or
     * limit-1.
     */
    private boolean[] wrap;

    private void setState(int state) {
        this.state = state;
        this.tick = 0;
    }

    public CursorStateMachine() {
        this.pairCount = 2;
        this.positions = new int[2];
        this.prevPositions = new int[2];
        this.limits = new int[2];
        this.wrap = new boolean[2];
    }

    @Override
    public final int poll(boolean block) {
        return 0x0;
    }

    @Override
    public final void clear() {
        int i = 0;
        while (i < this.pairCount) {
            this.limits[i] = 0;
            this.positions[i] = 0;
            this.prevPositions[i] = 0;
            this.wrap[i] = false;
            i++;
        }
        this.stateOneTicks = 0;
        this.stateTwoTicks = 0;
        this.stateFourTicks = 0;
        this.field = null;
    }

    @Override
    public final void moveTo(int index) {
    }

    /**
     * A limit of 0 or less makes update skip the axis.
     */
    public final void setLimit(int pair, int limit) {
        this.positions[pair] = 0;
        this.prevPositions[pair] = -1;
        this.limits[pair] = limit;
        this.wrap[pair] = true;
    }

    @Override
    public final void configure(int edge, int relativePosition, int max, int min, InputDevice listener) {
    }

    public final void setListener(InputDevice listener) {
        this.field = listener;
    }

    public final int getPosition(int pair) {
        return this.positions[pair];
    }

    @Override
    public final void release() {
        setState(STATE_IDLE);
    }

    public final void setPosition(int pair, int pos) {
        this.positions[pair] = pos;
        this.prevPositions[pair] = -1;
    }

    @Override
    public final int getPosition() {
        return 0x0;
    }

    public final int getPrevPosition(int pair) {
        return this.prevPositions[pair];
    }

    @Override
    public final int getPreviousPosition() {
        return 0x0;
    }

    public final int getLimit(int pair) {
        return this.limits[pair];
    }

    @Override
    public final boolean hasChanged() {
        return false;
    }

    @Override
    public final int getPositionCount() {
        return 0x0;
    }

    /**
     * With these values the animation state lasts one more update: entering it returns 1, and the
     * next call sees tick 1, not below 1, and returns to idle.
     */
    public final void resetTimers() {
        this.stateOneTicks = 1;
        this.stateTwoTicks = 1;
        this.stateFourTicks = 0;
    }

    public final int update() {
        int i;
        int newPos;
        this.changed = false;
        this.tick += 1;
        for (i = this.pairCount - 1; i >= 0; i--) {
            this.prevPositions[i] = this.positions[i];
        }
        switch (this.state) {
            case STATE_IDLE:
                if (!(this.field.isConfirmHeld() ? this.field.allowsRepeat() : false)) {
                    i = 0;
                    while (i < this.pairCount) {
                        boolean result;
                        if (this.limits[i] > 0) {
                            this.changed = false;
                            // The candidate is the current position, so only an out-of-range
                            // coordinate differs: with limit 7 and wrap on, -1 becomes 6 and 7
                            // becomes 0; with wrap off they clamp to 0 and 6.
                            newPos = this.positions[i] + 0;
                            if (newPos < 0) {
                                if (!this.wrap[i]) {
                                    newPos = 0;
                                } else if (this.changed) {
                                    newPos = 0;
                                } else {
                                    newPos += this.limits[i];
                                }
                            }
                            if (newPos >= this.limits[i]) {
                                if (!this.wrap[i]) {
                                    newPos = this.limits[i] - 1;
                                } else if (this.changed) {
                                    newPos = this.limits[i] - 1;
                                } else {
                                    newPos -= this.limits[i];
                                }
                            }
                            // The corrected value is stored only while the listener is ready; the
                            // first axis that changes ends the call, in animation or in idle when
                            // the animation timer is 0.
                            if (this.positions[i] == newPos || !this.field.isReady()) {
                                result = false;
                            } else {
                                this.positions[i] = newPos;
                                result = true;
                            }
                            if (result) {
                                if (this.stateOneTicks > 0) {
                                    setState(STATE_ANIM);
                                } else {
                                    setState(STATE_IDLE);
                                }
                                return this.state;
                            }
                        }
                        i++;
                    }
                    break;
                }
                setState(STATE_WAIT);
                break;
            case STATE_ANIM:
                if (this.tick < this.stateOneTicks) {
                    return this.state;
                }
                setState(STATE_IDLE);
                break;
            case STATE_WAIT:
                if (this.tick < this.stateTwoTicks) {
                    return this.state;
                }
                // Returned on every later call until release(); PairPlacer places a pair on this
                // value and then calls release().
                setState(65539);
                break;
            case STATE_CONFIRM:
                if (this.tick < this.stateFourTicks) {
                    return this.state;
                }
                setState(65541);
                break;
        }
        return this.state;
    }

    public final boolean isChanged() {
        return this.changed;
    }
}
