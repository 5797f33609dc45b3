/*
 * Drives a three-step banner sequence on the HUD. start shows the top banner and clears any
 * pending input. In state 0 it waits for the HUD to report checkFinished. In state 1 it waits for
 * a column delivered through onInput, then shows the header and a bottom banner for that column.
 * In state 2 it finishes once the banner reports done.
 */
package jp.calvotor.puyo15th.action;

import jp.calvotor.puyo15th.animation.frame.BattleScreen;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class ConfirmAction extends ActionBase {
    private boolean pending;

    @Override
    public final void onInput(int which, int value) {
        // Only channel 0 is handled: it stores the column for the bottom banner and arms state 1.
        // Other channels go to the base class, which ignores them.
        if (which == 0) {
            this.pending = true;
            setColumn(value);
            return;
        }
        super.onInput(which, value);
    }

    @Override
    public final void start(int timer, int column, int target, int extra) {
        super.setState(0);
        super.setTimer(timer);
        super.setColumn(column);
        this.pending = false;
        BattleScreen context = GameContext.effectPool;
        // The banner flag is true in every mode except 4; the same test is repeated in state 1.
        context.hudPanel.setTopBanner(GameContext.slotStore.getMode() != 4);
    }

    @Override
    public final boolean update() {
        boolean isAlone;
        switch (this.state) {
            case 0:
                if (GameContext.effectPool.hudPanel.checkFinished()) {
                    setState(1);
                    break;
                }
                break;
            case 1:
                // Input that arrives during state 0 stays pending and is used once state 1 is
                // reached, because only start and this branch clear it.
                if (this.pending) {
                    this.pending = false;

                    BattleScreen context = GameContext.effectPool;
                    isAlone = GameContext.slotStore.getMode() != 4;
                    int targetColumn = this.column;
                    context.hudPanel.setHeader(isAlone);
                    context.hudPanel.setBottomBanner(isAlone, targetColumn);

                    setState(2);
                    // Returning false keeps the action active in the manager so that state 2 can
                    // be polled.
                    return false;
                }
                break;
            case 2:
                if (GameContext.effectPool.hudPanel.isBannerDone()) {
                    return true;
                }
                break;
        }
        return false;
    }
}
