package jp.calvotor.puyo15th.difficulty;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sequence.State;

/**
 * Scene 25, the event mode's information step (fourth row of DifficultySelect). It runs the event
 * ranking flow from its start-data fetch; the flow shows its own dialogs. When the flow ends with
 * a positive result the rule screen 20 follows, whose locked branch enters the event; a failed or
 * abandoned flow returns to 4.
 */
public final class EventInfoScene implements State {
    private int result;

    @Override
    public final void init() {
        this.result = 0;
        GameContext.rankingTable.start();
    }

    @Override
    public final void setVisible(boolean flg) {
        // Only one scene change is requested; the flow is not ticked after it has ended.
        if (this.result != 0) {
            return;
        }
        this.result = GameContext.rankingTable.getRank();
        if (this.result > 0) {
            GameContext.sceneLoader.trigger(20);
        } else if (this.result < 0) {
            GameContext.sceneLoader.trigger(4);
        }
    }

    @Override
    public final void draw() {
        GameContext.timerTask.clearScreen(0xFF000000);
        GameContext.networkClient.drawChainEffect(GameContext.timerTask);
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void finish() {
    }

    @Override
    public final void advance() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final boolean isDone() {
        return false;
    }
}
