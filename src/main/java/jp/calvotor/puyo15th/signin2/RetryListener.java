/*
 * Callback for the sign-in failure dialog: onCancel removes dialog 12 and moves the SignInState to
 * STATUS_XLOADING; the other callbacks do nothing.
 */
package jp.calvotor.puyo15th.signin2;

import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;

final class RetryListener implements Callback {
	final SignInState signInState;

	RetryListener(SignInState signInState) {
		this.signInState = signInState;
	}

	@Override
	public void onCancel() {
		DialogManager.getInstance().removeDialog(12);

		signInState.setState(SignInState.STATUS_XLOADING);
	}

	@Override
	public void cancelRequest() {
	}

	@Override
	public void onBack() {
	}
}
