/*
 * Plays a delayed fever voice for the player in column. update counts the timer down while that
 * player is still in fever mode and has not been defeated or put out, and then plays voice 17 or
 * 18.
 */
package jp.calvotor.puyo15th.action;

import jp.calvotor.puyo15th.field.MainController;
import jp.calvotor.puyo15th.field.PlayerData;
import jp.calvotor.puyo15th.app.context.GameContext;

public final class LandAction extends ActionBase {
    private boolean fast;

    @Override
    public final void start(int timer, int column, int variant, int extra) {
        this.column = column;
        // Any non-zero variant picks the fast path: a timer of 25 gives the voice on the 26th
        // update, and the normal path gives 20, which plays it on the 21st.
        this.fast = variant != 0;
        this.timer = this.fast ? 25 : 20;
    }

    @Override
    public final boolean update() {
        PlayerData player = GameContext.stages[this.column];
        // A defeated or out player, or one no longer in fever, ends the action without triggering.
        if (!MainController.checkDefeat(player) && !MainController.isPlayerOut(this.column)) {
            if (!player.chainController.feverMode) {
                return true;
            }
            if (this.timer > 0) {
                this.timer--;
                return false;
            } else {
                GameContext.resourceLoader.playVoice(this.column, this.fast ? 17 : 18);
                return true;
            }
        }
        return true;
    }
}
