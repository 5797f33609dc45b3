/*
 * Moves a sprite immediately, then changes one field cell after a delay. start records the target
 * cell, raises the player's pending count and moves the sprite to x, y. update counts the timer
 * down; when it reaches zero it sets the target cell to type 14, lowers the pending count, queues
 * voice 22 and finishes.
 */
package jp.calvotor.puyo15th.action;

import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class MoveAction extends ActionBase {
    private int targetX;
    private int targetY;

    @Override
    public final void start(int timer, int column, int x, int y) {
        this.state = 0;
        // With a timer of 3, update returns false three times and applies the change on the fourth
        // call; a timer of 0 or less applies it on the first call.
        this.timer = timer;
        this.column = column;
        this.targetX = x;
        this.targetY = y;
        if (DebugLog.enabled) {
            new StringBuilder().append(getClass().getName()).append("#create(int,int,int,int,int)");
            ConfigFlags.release();
        }
        // This incrementPending is paired with decrementPending in update, which runs only when the action
        // completes.
        GameContext.stages[column].chainController.incrementPending();
        GameContext.effectPool.moveSprite(column, x, y);
    }

    @Override
    public final boolean update() {
        if (this.timer > 0) {
            this.timer--;
            return false;
        } else {
            PlayerData player = GameContext.stages[this.column];
            // This write to the target cell happens before decrementPending, so the pending count
            // stays raised until the cell has changed.
            player.chainController.setType(this.targetX, this.targetY, 14);
            if (DebugLog.enabled) {
                new StringBuilder().append(getClass().getName()).append("#execute()");
                ConfigFlags.release();
            }
            player.chainController.decrementPending();
            GameContext.resourceLoader.setPlayVoice(22);
            return true;
        }
    }
}
