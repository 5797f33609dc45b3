/*
 * Sequence step that runs achievement sync once and then ends its scene. init chooses NONE when
 * AchievementSync.createStates reports work to do, and DONE otherwise. The first setVisible in
 * NONE runs saveState on GameContext.achievementSync and moves to DONE. Each later setVisible in
 * DONE calls sceneLoader.cancel. Drawing is passed to the State given through push, and reset
 * drops it.
 */
package jp.calvotor.puyo15th.achievement.sync;

import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.sequence.State;
import jp.calvotor.puyo15th.sequence.StackState;

/**
 * GPGS版アチーブメントの送信を行うシーケンス.
 */
public final class AchievementSyncTask implements StackState {
    @Override
    public final void init() {
        // アチーブメント同期が不要ならば終了状態にする
        state = !AchievementSync.createStates() ? DONE : NONE;
    }

    @Override
    public final void push(State state) {
        this.listener = state;
    }

    @Override
    public final void setVisible(boolean isVisible) {
        // The send happens on the first setVisible after init, not in init itself. When no sync is
        // needed, the scene is cancelled on the first call.
        switch (state) {
            case NONE: {
                // アチーブメントの送信を行う
                ((AchievementSync) GameContext.achievementSync).saveState();
                // 全アチーブメント送信が終わった
                state = DONE;
                break;
            }
            case DONE: {
                GameContext.sceneLoader.cancel();
                break;
            }
            default: {
                // Nothing To Do.
            }
        }
    }

    @Override
    public final void advance() {
        // Nothing To Do.
    }

    @Override
    public final void reset() {
        // After this, draw does nothing until push supplies a new State.
        listener = null;
        System.gc();
    }

    @Override
    public final void finish() {
        // Nothing To Do.
    }

    @Override
    public final void draw() {
        // Nothing is drawn before push has been called or after reset.
        if (listener == null) {
            return;
        }
        listener.draw();
    }

    @Override
    public final void pause() {
        // Nothing To Do.
    }

    @Override
    public final void resume() {
        // Nothing To Do.
    }

    /** SyncStateのいまの状態 */
    private int state;
    /** 送信するアチーブメントが存在することを表す */
    static private final int NONE = 0;
    /** すでに送信を終えたことを表す */
    static private final int DONE = 1;

    /** 描画を委譲するstate */
    private State listener;

    @Override
    public final boolean isDone() {
        // Because this always returns false, the step ends only through sceneLoader.cancel in the
        // DONE case.
        return false;
    }
}
