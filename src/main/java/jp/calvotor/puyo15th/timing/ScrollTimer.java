/*
 * Drives a ten-lane scrolling selector whose speed and lane values depend on the row given by
 * GameContext.slotTable.getCurrentValue(). start puts the position on a lane boundary chosen by a
 * random draw. advance moves it one tick per call and wraps it within ten lanes, and after arm it
 * stops on the next boundary and reports phase 1. currentValue and valueAt map the lane under the
 * position, or one offset from it, through columnTable. While gameStateA is inactive they fall
 * back to initialOffsets.
 */
package jp.calvotor.puyo15th.timing;

import jp.calvotor.puyo15th.common.util.MathUtils;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class ScrollTimer {
    /**
     * One fallback value per lane.
     */
    private static final int[] initialOffsets;
    /**
     * Ten lane values per row, with as many rows as lanePeriods, so the current row must be 0 to
     * 21.
     */
    private static final int[][] columnTable;
    /**
     * Column 1 holds the ticks each lane spans; column 0 is read only through lanePeriod.
     */
    private static final int[][] lanePeriods;
    /**
     * 0 while scrolling, 1 once stopped; only start clears it.
     */
    private int phase;
    private int position;
    /**
     * Ten lanes times the lane period. It is captured at start, while the lane period is looked up
     * again on each call.
     */
    private int period;
    private boolean armed;
    
    public static int lanePeriod(final int n) {
        return ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][n];
    }
    
    /**
     * Returns the value n lanes behind the current one, wrapped into 0 to 9 by a single step, so n
     * must lie within -10 to 10. For example, with lane period 4 and position 8 the lane is 2, and
     * valueAt(3) gives 2 - 3 = -1, which wraps to lane 9.
     */
    public final int valueAt(final int n) {
        int n2 = n * -1 + this.position / ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][1];
        if (n2 >= 10) {
            n2 -= 10;
        }
        else if (n2 < 0) {
            n2 += 10;
        }
        int n3 = ScrollTimer.columnTable[GameContext.slotTable.getCurrentValue()][n2];
        if (!GameContext.saveSlots.isRuleEnabled(n3)) {
            n3 = 0;
        }
        // Checked after the rule fallback, so a disabled rule whose counter 0 is zero also yields
        // 12.
        if (GameContext.profile.getCounter(n3) == 0) {
            n3 = 12;
        }
        return GameContext.gameStateA.isActive() ? n3 : ScrollTimer.initialOffsets[n2];
    }
    
    public final void start() {
        // Always a whole multiple of the lane period, so the scroll starts exactly on a lane
        // boundary.
        this.position = MathUtils.getRandom2(10) * ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][1];
        this.period = ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][1] * 10;
        this.armed = false;
        this.phase = 0;
    }
    
    public final int advance() {
        if (this.phase == 0) {
            if (++this.position >= this.period) {
                // Wraps by subtraction: with lane period 6 the period is 60, and position 59
                // advances to 0.
                this.position -= this.period;
            }
            // Once armed, stop on the next lane boundary.
            if (this.armed && this.position % ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][1] == 0) {
                // The check follows the increment, so the position moves at least one tick after
                // arm. With lane period 4, arming at position 8 stops at 12, lane 3.
                this.phase = 1;
            }
        }
        // Once the phase is 1, further calls leave the position frozen and keep returning 1.
        return this.phase;
    }
    
    /**
     * Takes effect on the next advance call and stays set until start.
     */
    public final void arm() {
        this.armed = true;
    }
    
    public final int currentValue() {
        // Lane under the position, 0 to 9 while the position is below the period. Unlike valueAt,
        // there is no counter check.
        final int n = this.position / ScrollTimer.lanePeriods[GameContext.slotTable.getCurrentValue()][1];
        int n2 = ScrollTimer.columnTable[GameContext.slotTable.getCurrentValue()][n];
        if (!GameContext.saveSlots.isRuleEnabled(n2)) {
            n2 = 0;
        }
        return GameContext.gameStateA.isActive() ? n2 : ScrollTimer.initialOffsets[n];
    }
    
    public final int getPosition() {
        return this.position;
    }
    
    static {
        initialOffsets = new int[] { 0, 3, 0, 0, 3, 3, 0, 0, 0, 3 };
        columnTable = new int[][] { { 2, 0, 1, 0, 2, 1, 11, 2, 3, 11 }, { 5, 2, 1, 3, 2, 3, 5, 0, 1, 2 }, { 1, 7, 2, 9, 0, 2, 7, 1, 0, 2 }, { 2, 6, 2, 1, 5, 0, 6, 2, 0, 1 }, { 2, 4, 0, 1, 0, 2, 1, 2, 4, 10 }, { 10, 9, 2, 10, 0, 0, 1, 2, 1, 2 }, { 7, 2, 6, 0, 1, 0, 2, 1, 6, 2 }, { 10, 7, 0, 1, 2, 1, 2, 10, 7, 2 }, { 7, 2, 8, 0, 1, 0, 2, 1, 2, 8 }, { 0, 4, 2, 0, 1, 2, 1, 4, 2, 11 }, { 5, 2, 1, 0, 2, 8, 2, 5, 8, 0 }, { 1, 2, 1, 2, 9, 8, 0, 2, 9, 0 }, { 1, 4, 0, 2, 9, 1, 0, 2, 9, 2 }, { 2, 3, 11, 0, 1, 2, 0, 2, 11, 3 }, { 10, 1, 0, 2, 1, 2, 10, 9, 2, 0 }, { 1, 0, 5, 1, 2, 4, 1, 5, 0, 2 }, { 1, 4, 2, 0, 1, 4, 0, 1, 3, 0 }, { 8, 0, 1, 7, 0, 1, 8, 0, 2, 1 }, { 5, 2, 0, 1, 5, 0, 1, 11, 0, 1 }, { 0, 2, 1, 0, 1, 9, 6, 1, 6, 9 }, { 10, 2, 0, 1, 0, 0, 1, 6, 0, 1 }, { 1, 0, 1, 1, 2, 0, 1, 2, 0, 2 } };
        lanePeriods = new int[][] { { 0, 4 }, { 0, 4 }, { 2, 6 }, { 2, 6 }, { 0, 4 }, { 2, 6 }, { 0, 4 }, { 1, 3 }, { 0, 4 }, { 0, 4 }, { 0, 4 }, { 0, 4 }, { 0, 4 }, { 1, 3 }, { 0, 4 }, { 0, 4 }, { 0, 4 }, { 1, 3 }, { 2, 6 }, { 1, 3 }, { 0, 4 }, { 1, 3 } };
    }
}
