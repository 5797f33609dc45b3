/*
 * Callback for the sign-in failure dialog. onCancel removes dialog 12 and sets the owning task's
 * state to 4, its DONE value, so the task's next setVisible cancels the scene.
 */
package jp.calvotor.puyo15th.signin;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;

final class SignInCallback implements Callback {

    @Override
    public final void onCancel() {
        DialogManager.getInstance().removeDialog(12);
        // 終了状態へ
        owner.state = 4;
    }

    @Override
    public final void onBack() {
        // Nothing To Do.
    }

    @Override
    public final void cancelRequest() {
        // Nothing To Do.
    }

    SignInCallback(final GoogleSignInTask owner) {
        this.owner = owner;
    }
    final GoogleSignInTask owner;
}
