/*
 * Waits until every HUD block is ready, lets one more update pass, then sends a player event at
 * the stored position and finishes.
 */
package jp.calvotor.puyo15th.action;

import jp.calvotor.puyo15th.app.context.GameContext;

public final class PlaceAction extends ActionBase {
    private int posX;
    private int posY;
    private int delay;

    @Override
    public final void start(int timer, int column, int x, int y) {
        setTimer(timer);
        // delay keeps the start value, and update only checks that the timer has moved off it
        // once, so the size of the timer does not change how long the wait lasts.
        this.delay = timer;
        this.posX = x;
        this.posY = y;
    }

    @Override
    public final boolean update() {
        if (!GameContext.effectPool.hudPanel.allBlocksReady()) {
            return false;
        }
        // Skips exactly one tick while the timer still holds its start value
        if (this.timer == this.delay) {
            this.timer--;
            return false;
        } else {
            GameContext.dataLoader.onPlayerEvent(this.posX, this.posY);
            return true;
        }
    }
}
