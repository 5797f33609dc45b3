/*
 * Maps state numbers to StateAction instances. A puyo changes state when code assigns puyo.sprite
 * = GameContext.settings.getAction(n), and the main update loop calls that action on each update.
 * init must run before getAction, because until then actions is null and any lookup throws a
 * NullPointerException.
 */
package jp.calvotor.puyo15th.field.sprite;

import jp.calvotor.puyo15th.debug.DebugLog;

public final class ActionTable {
    /**
     * Covers indices 0 to 34, and init fills every one of them.
     */
    private static final int TABLE_SIZE = 35;

    /**
     * Holds one shared instance per state, so an action must keep all per-puyo data in the
     * FieldPlayer and none in its own fields.
     */
    private StateAction[] actions;

    /**
     * Does no bounds check, so an index outside 0 to 34 throws ArrayIndexOutOfBoundsException.
     */
    public final StateAction getAction(int i) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        return this.actions[i];
    }

    /**
     * Each call builds a fresh array and replaces the old one. The order of the assignments below
     * does not matter, because each slot is written exactly once.
     */
    public final void init() {
        this.actions = new StateAction[TABLE_SIZE];
        this.actions[0] = new NoOpState();
        this.actions[1] = new LandDrop();
        this.actions[2] = new DropWithDelay();
        this.actions[3] = new LockAndSpawn();
        this.actions[4] = new FallToTarget();
        this.actions[5] = new PulseRun();
        this.actions[6] = new ConfirmLanding();
        this.actions[7] = new LandingCheck();
        this.actions[8] = new SettleAfterDelay();
        // Slots 26 to 34 are interleaved with the low ones. Some shown actions chain through them:
        // 8 goes to 26 and then 27, 9 goes to 28 and then 29, and 10 goes to 30 and then 31.
        this.actions[26] = new RiseStep();
        this.actions[27] = new FallBrake();
        this.actions[9] = new ResetAfterThree();
        this.actions[28] = new RiseFast();
        this.actions[29] = new FallBrakeShort();
        this.actions[10] = new DelayedTransition();
        this.actions[30] = new TimedLock();
        this.actions[31] = new ShortTimeout();
        this.actions[11] = new TimedIconStep8();
        this.actions[32] = new TimedFinishStep10();
        this.actions[12] = new TimedIconStep4();
        this.actions[33] = new TimedFinishStep5();
        this.actions[13] = new TimedIconStep15();
        this.actions[34] = new TimedFinishStep12();
        this.actions[14] = new LockIfBlocked();
        this.actions[15] = new CompleteWhenReadyStep();
        this.actions[16] = new MoveWithinBounds();
        this.actions[17] = new LandWithBounce();
        this.actions[18] = new AccelerateDrop();
        this.actions[19] = new ScrollGravity();
        this.actions[20] = new FollowPartner();
        this.actions[21] = new PulseFinish();
        this.actions[22] = new TimerPhase();
        this.actions[23] = new RandomWaitTimer();
        this.actions[24] = new WaitTimer();
        this.actions[25] = new GaugeFillStep();
    }
}
