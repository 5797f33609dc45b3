/*
 * Batches sparkle positions for one sprite view and turns them into effects when flush is called.
 */
package jp.calvotor.puyo15th.flag;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class ChainFlags {
    private int index;
    private boolean[] flags;

    public ChainFlags(int index) {
        // index selects the entry in effectPool.spriteViews that receives every effect from this
        // object.
        this.index = index;
        this.flags = new boolean[6];
    }

    public final void clearFlags() {
        for (int i = 0; i < this.flags.length; i++) {
            this.flags[i] = false;
        }
    }

    public final void setFlag(int pos) {
        // Positions are 1-based, so setFlag(3) later sparkles slot 2. A pos outside 1 to 6 throws
        // ArrayIndexOutOfBoundsException, and setting the same flag twice has no extra effect.
        this.flags[pos - 1] = true;
    }

    /**
     * When all six flags are set, one addGaugeSprites replaces six addSparkle calls. Flags are cleared after
     * every flush.
     */
    public final void flush() {
        boolean allTrue = true;
        for (boolean flag : this.flags) {
            if (!flag) {
                allTrue = false;
                break;
            }
        }
        BattleScreen view;
        if (allTrue) {
            view = GameContext.effectPool;
            view.spriteViews[this.index].addGaugeSprites(view);
        } else {
            // If no flag is set, flush draws nothing but still clears.
            for (int i2 = 0; i2 < this.flags.length; i2++) {
                if (this.flags[i2]) {
                    view = GameContext.effectPool;
                    view.spriteViews[this.index].addSparkle(view, i2);
                }
            }
        }
        clearFlags();
    }
}
