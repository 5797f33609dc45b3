/*
 * Polls the result of a Google sign-in from the game activity, one step per setVisible call.
 * WAITING checks that GameContext.baseActivity implements ResponseCodeProvider and moves to
 * GAMESERVICE_CONNECT_STARTED. That state reads the response code: -1 keeps polling, 0 moves to
 * success, and any other code shows dialog 12 with a SignInCallback and parks in FAILED. Success
 * moves straight to DONE. FAILED waits until the callback sets state 4, which is DONE. DONE
 * cancels the scene on each call, and draw is passed to the State given to the constructor.
 */
package jp.calvotor.puyo15th.signin;

import jp.co.calvotor.puyo15th.google.billing.ResponseCodeProvider;
import jp.calvotor.puyo15th.api.GameScreen;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.achievement.ids.AchievementIdTable;
import jp.calvotor.puyo15th.sequence.State;

public final class GoogleSignInTask implements State {
    @Override
    public final void init() {
        // サインイン待ち状態へ
        state = WAITING;
    }

    @Override
    public final void setVisible(boolean isVisible) {
        switch (state) {
            case WAITING: {
                GameScreen activity = GameContext.baseActivity;
                if (!(activity instanceof ResponseCodeProvider)) {
                    // An activity without ResponseCodeProvider would make the cast in the next
                    // state fail, so it is rejected here before any polling.
                    throw new RuntimeException("Game Activity is not implemented IPuyo15thGoogleGameServiceListener! But call puyoSignIn()");
                }
                // ログイン実効へ
                state = GAMESERVICE_CONNECT_STARTED;
                break;
            }
            case GAMESERVICE_CONNECT_STARTED: {
                // アクティビティからの応答コードを調べる
                final int RESPONSE_CODE = ((ResponseCodeProvider)GameContext.baseActivity).getResponseCode();
                switch (RESPONSE_CODE) {
                    // State is left unchanged, so the same check runs again on the next
                    // setVisible.
                    case -1: {
                        // まだレスポンスコードがセットされていない
                        break;
                    }
                    case 0: {
                        // Googleログイン成功時.
                        state = GOOGLE_SIGNIN_SUCCEEDED;
                        break;
                    }
                    // This covers every code other than -1 and 0, including other negative values.
                    default: {
                        // エラー時
                        DialogManager.getInstance().showDialogWithText(12, new SignInCallback(this), "エラー", "ログインに失敗しました。\n通信環境や設定をご確認の上、再度お試しください。", "OK", "", "");
                        // FAILED does nothing by itself, so the task ends only when SignInCallback
                        // sets state to DONE.
                        state = FAILED;
                        break;
                    }

                }
                break;
            }
            case GOOGLE_SIGNIN_SUCCEEDED: {
                // 行が選択されていれば対応するGPGS版IDを参照する
                if (row != 4) {
                    // Three columns per row; for example, row 1 and column 2 give index 5.
                    int index = row * 3 + column;
                    String gpgsId = AchievementIdTable.secondaryIds[index];
                }
                state = DONE;
                break;
            }
            case FAILED: {
                // nothing to do.
                break;
            }
            case DONE: {
                // シーンを終わらせてもらう
                GameContext.sceneLoader.cancel();
                break;
            }
        }
    }

    @Override
    public final void advance() {
        // Nothing To Do.
    }

    @Override
    public final void reset() {
        // Nothing To Do.
    }

    @Override
    public final void finish() {
        // Nothing To Do.
    }

    @Override
    public final void draw() {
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

    @Override
    public final boolean isDone() {
        return false;
    }

    /** 実行状態 */
    int state;
    /** 待機中 */
    static private final int WAITING = 0;
    /** Googleログイン処理開始 */
    static private final int GAMESERVICE_CONNECT_STARTED = 1;
    /** Googleログイン成功 */
    static private final int GOOGLE_SIGNIN_SUCCEEDED = 2;
    /** Googleログイン失敗時 */
    static private final int FAILED = 3;
    /** 終了時 */
    static private final int DONE = 4;

    /** 描画を委譲するstate */
    private State listener;

    /**
     * Row 4 is the value the success step treats as no row selected.
     */
    public final void reset7() {
        row = 4;
        column = 0;
    }
    private int row;
    private int column;

    /**
     * コンストラクタ.
     * @param state 描画を委譲するstate
     */
    public GoogleSignInTask(State state) {
        this.listener = state;
        // Running reset7 here starts row and column at 4 and 0 before init runs.
        this.reset7();
    }
}
