/*
 * Keeps a stack of screen states with the stage state at the bottom, and runs transitions between
 * them through the state field. trigger, select and cancel store one command, which dispatch
 * carries out only while the controller is idle (state 0). start and update walk a cursor up the
 * stack and resume each state in turn, then wait for the Sequence to finish before going idle
 * again. enter pauses every state, and render draws either the top state or the stage, depending
 * on the transition state.
 */
package jp.calvotor.puyo15th.sequence;

import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.api.Sequence;
import jp.calvotor.puyo15th.debug.ConfigFlags;
import jp.calvotor.puyo15th.debug.DebugLog;
import jp.calvotor.puyo15th.debug.DebugUtil;
import jp.calvotor.puyo15th.registry.Graphics;
import jp.calvotor.puyo15th.math.container.ObjectStack;
import jp.calvotor.puyo15th.f.loader.ResourceLoader;

/**
 * 画面遷移スタック
 */
public final class SequenceController {
    private int cursor; // points to current state
    /**
     * Values seen in the code: 1 after enter, 2 after start, 5 while the cursor walks up the
     * stack, 3 once it passes the top, and 4 while waiting for the sequence.
     */
    private int state; // 遷移状態 (0 = 遷移なし)
    private final GameScreen game;
    private final Sequence seq;
    private final ObjectStack stack;
    private final Command cmd;
    /**
     * Indexed by the command argument in pushState, so an argument must be a valid index into this
     * array.
     */
    private State[] states;
    private StageState stage;

    /**
     * @param g
     *            ゲーム
     * @param s
     *            シーケンス
     * @param stg
     *            ステージ画面
     * @param args
     *            引数
     */
    public SequenceController(GameScreen g, Sequence s, StageState stg,
            State[] args) {
        game = g;
        seq = s;
        stack = new ObjectStack(8);
        cmd = new Command(this);
        states = args;
        stage = stg;

        // The stage is initialized and pushed first, so it sits at the bottom of the stack.
        stage.init();
        stack.push(stage);

        // Starting idle lets the first update dispatch a pending command.
        setState(0);
    }

    /**
     * コマンドキュー
     */
    private void enqueueCommand(int cmd, int iArg) {
        if (DebugLog.DEBUG_ENABLED) {
            new StringBuilder("既に登録されています:").append(this.cmd.command);
            DebugLog.noop();
        }
        // There is only one slot, so a second command queued before dispatch replaces the first.
        this.cmd.setCommand(cmd, iArg);
    }

    /**
     * コマンド実行
     */
    private void dispatch() {
        // Stack [stage, A]: command 1 with argument for B gives [stage, B] after A is reset.
        // Command 2 with C advances B and gives [stage, B, C]. Command 3 resets C, pops it and
        // calls finish on B.
        switch (cmd.command) {
            default:
                break;
            case 1:
                peekState();
                restartStage();
                // 次のステートへ行く
                pushState(cmd.iArg);
                ConfigFlags.initialize();
                break;
            case 2:
                peekState();
                // 現在のステートを進める
                peekState().advance();

                // 次のステートへ行く
                pushState(cmd.iArg);
                ConfigFlags.initialize();
                break;
            case 3:
                peekState();
                restartStage();
                // ステージより戻った先の終了処理を行う
                peekState().finish();

                peekState();
                ConfigFlags.initialize();
                break;
        }

        // Clearing to 0 makes the next dispatch fall through to default unless a new command is
        // queued.
        cmd.setCommand(0, -1);
    }

    private void pushState(int index) {
        // The state is initialized before it is pushed, so it is ready once it becomes the top.
        states[index].init();
        stack.push(states[index]);
    }

    /**
     * 現在のステート
     */
    private State peekState() {
        return (State) stack.peek();
    }

    // --------------------------------------------------------------------------
    // アクセッサ
    // --------------------------------------------------------------------------

    private synchronized void setState(int x) {
        state = x;
    }

    private State stateAtCursor() {
        // Returns null when the cursor is negative or at or past the stack size.
        return stack.size() <= cursor || cursor < 0 ? null : (State) stack
                .get(cursor);
    }

    /**
     * リスタート
     */
    private void restartStage() {
        // The game is told to release before the top state is popped and reset.
        game.onRelease();
        ((State) stack.pop()).reset();
    }

    private synchronized int getState() {
        return state;
    }

    private synchronized boolean isActive() {
        return state != 0;
    }

    // --------------------------------------------------------------------------
    // アクション
    // --------------------------------------------------------------------------

    public final void start() {
        // Resumes the bottom of the stack, which is the stage, and starts the walk from cursor 0.
        setState(2);
        cursor = 0;
        stateAtCursor().resume();
    }

    public final void trigger(int iArg) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        enqueueCommand(1, iArg);
    }

    /**
     * 遷移へ入る
     */
    public final void enter(ResourceLoader loader) {
        // Pauses every stacked state from top to bottom, and cancels the loader.
        setState(1);
        if (seq != null)
            seq.update();
        loader.cancel();

        for (int i = stack.size() - 1; i >= 0; i--) {
            ((State) stack.get(i)).pause();
        }
    }

    public final void render(Graphics g) {
        // Nothing is drawn while entering or starting.
        if (getState() == 2 || getState() == 1)
            return;

        g.disableBlend();
        g.setDepthWrite(true);
        stage.commit();

        g.disableBlend();
        g.setDepthTest(true);
        stage.cancelAll();

        g.setClip(0, 0, 640, 480);
        g.fillRectWithBlend(0xFF000000, 0, 0, 640, 480, 0);

        // During states 3, 4 and 5 only the stage is flushed; when idle, the top state draws
        // itself.
        if (getState() == 5 || getState() == 3 || getState() == 4) {
            stage.flush();
        } else {
            peekState().draw();
        }

        if (DebugLog.DEBUG_ENABLED) {
            DebugUtil.draw(g);

        }

        g.disableBlend();
        g.setDepthWrite(false);
        g.enableLighting();
        if (DebugLog.DEBUG_ENABLED) {
            if (DebugUtil.isSecondItemSet())
                g.setScreenSize();
        }
        g.bindTextureAndFlush();
    }

    public final void update(boolean forceShow) {
        // When idle, each call runs any pending command and sets the top state's visibility to
        // forceShow.
        if (!isActive()) {
            dispatch();
            peekState().setVisible(forceShow);
            return;
        }
        if ((getState() == 2 || getState() == 5)
                && (getState() == 2 || getState() == 5)) {
            final State s = stateAtCursor();
            // The cursor moves only when isDone is false. With [stage, A]: the first update sets
            // state 5 and resumes A. The next update moves the cursor to 2, which is the stack
            // size, so the state becomes 3.
            if (!s.isDone()) {
                if (cursor == 0) {
                    setState(5);
                }
                cursor++;
                if (stack.size() <= cursor) {
                    setState(3);
                } else {
                    s.advance();
                    stateAtCursor().resume();
                }
            }

        }
        // State 3 set just above falls through to here in the same call, so it becomes 4 at once.
        if (getState() == 3) {
            setState(4);
            if (seq != null)
                seq.stop();
            return;
        }
        if (getState() == 4) {
            // With no sequence, state 4 ends in the first update that checks it.
            if (seq == null || seq.isFinished()) {
                setState(0);

                dispatch();
                peekState().setVisible(true);
            }
        }
    }

    public final void cancel() {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        enqueueCommand(3, -1);
    }

    /**
     * コマンド追加 次画面へ進む
     */
    public final void select(int iArg) {
        if (DebugLog.DEBUG_ENABLED) {
            DebugLog.noop();
        }
        enqueueCommand(2, iArg);
    }

}
