/*
 * Adds bounded playback to SpriteList: start sets a direction, a first frame and a target frame,
 * and update lets the list advance only until the target or the end of the animation. Mode 0 plays
 * without a bound, mode 1 hides the list at the bound and mode 2 also disables it.
 */
package jp.calvotor.puyo15th.effect;

import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.sprite2.SpriteList;

public class TimedCounter extends SpriteList {
    private int mode;
    private int target;

    public TimedCounter(final int n) {
        super(n);
        this.resetState();
    }

    private void resetState() {
        this.mode = 0;
        this.target = 0;
    }

    /**
     * Direction follows from the two frames: d greater than target plays backward, e.g. start(1,
     * 5, 0) steps from 5 down to 0 and then hides.
     */
    public final void start(final int mode, final int d, final int target) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        this.setReverse(d > target);
        this.setVisible(true);
        this.setEnabled(true);
        this.setIndex(d);
        this.target = target;
        this.mode = mode;
    }

    /**
     * b true plays from the last frame down to 0; false plays from 0 up to the last.
     */
    public final void startCountdown(final int n, final boolean b) {
        final int c = this.getFrameCount();
        int n2;
        if (b) {
            n2 = c - 1;
        }
        else {
            n2 = 0;
        }
        int n3;
        if (b) {
            n3 = 0;
        }
        else {
            n3 = c - 1;
        }
        this.start(n, n2, n3);
    }

    @Override
    public void reset() {
        super.reset();
        this.resetState();
    }

    /**
     * The check runs before advancing, so playback stops on the target frame instead of passing
     * it.
     */
    @Override
    protected final void update() {
        if (this.mode == 0 || this.checkTarget()) {
            super.update();
        }
    }

    // Stops playback once the target frame is reached; mode 2 also hides the counter.
    public boolean checkTarget() {
        // Modes other than 1 and 2 fall through to true and play without a bound.
        if (this.mode == 1) {
            if (!this.isReverse()) {
                if (this.getIndex() >= this.target || this.isFinished()) {
                    this.setVisible(false);
                    return false;
                }
            }
            else if (this.getIndex() <= this.target || this.isFinished()) {
                this.setVisible(false);
                return false;
            }
        }
        else if (this.mode == 2) {
            if (!this.isReverse()) {
                if (this.getIndex() >= this.target || this.isFinished()) {
                    this.setVisible(false);
                    this.setEnabled(false);
                    return false;
                }
            }
            else if (this.getIndex() <= this.target || this.isFinished()) {
                this.setVisible(false);
                this.setEnabled(false);
                return false;
            }
        }
        return true;
    }
}
