/*
 * Watches player one's fall level and, each time it reaches a new multiple of ten, advances the
 * slot store's background step and starts loading that background into animation slot 1. update
 * works in two phases: phase 0 checks the level, and phase 1 waits for the font manager's load to
 * finish, then releases slot 1 and returns to phase 0. reset must run first, so the stored level
 * starts at the current value rather than zero.
 */
package jp.calvotor.puyo15th.game.flow;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.debug.DebugLog;

// Reloads the background each time the fall level reaches a new multiple of ten.
public final class BackgroundSwitcher {
    private int phase;
    /**
     * The last fall level acted on, so each level change is handled once even if the level then
     * stays the same for many frames.
     */
    private int lastFallLevel;

    public final void reset() {
        this.phase = 0;
        this.lastFallLevel = GameContext.stages[0].nuisanceState.getLevel();
    }

    public final void update() {
        boolean shouldLoadNow;
        int slotState = GameContext.slotStore.getMode();
        // No background changes happen in modes 0 and 5.
        if (slotState == 0 || slotState == 5) {
            return;
        }
        if (this.phase == 1) {
            if (GameContext.fontManager.isLoading()) {
                shouldLoadNow = false;
            } else {
                // Runs on the first frame after the load ends; shouldLoadNow is then true, so a
                // new level can still be checked in the same frame.
                GameContext.animationPool.release(1, false);
                this.phase = 0;
                shouldLoadNow = true;
            }
        } else {
            shouldLoadNow = !GameContext.fontManager.isLoading();
        }
        if (!shouldLoadNow) {
            return;
        }
        int fall = GameContext.stages[0].nuisanceState.getLevel();
        if (this.lastFallLevel == fall) {
            return;
        }
        this.lastFallLevel = fall;
        // Example: going from 19 to 20 reloads; going from 20 to 21 only records 21.
        if (fall % 10 != 0) {
            return;
        }
        int modeType = GameContext.slotStore.getMode();
        // In mode 4 the change to level 10 is skipped, so the first reload there comes at 20.
        if (modeType == 4 && fall == 10) {
            return;
        }
        boolean dbgFlag = DebugLog.enabled;
        if (dbgFlag) {
            DebugLog.log("(DBG)\u3068\u3053\u3068\u3093\u7cfb2DBG\u8aad\u307f\u66ff\u3048\u958b\u59cb(iFallLevel=" + fall + "):BG ID(old)=" + GameContext.slotStore.getStep());
        }
        GameContext.slotStore.advanceStep();
        boolean dbgFlag2 = DebugLog.enabled;
        if (dbgFlag2) {
            DebugLog.log("        -> BG ID(new)=" + GameContext.slotStore.getStep());
        }
        GameContext.animationPool.load(GameContext.fontManager, 1, GameContext.slotStore.getStep());
        GameContext.fontManager.startLoading();
        this.phase = 1;
    }
}
