/*
 * Forwards only the error dialog's onCancel to LoginFlow.onLoginCancelled, returning the flow to
 * selection; the other callbacks do nothing.
 */
package jp.calvotor.puyo15th.online.login;

import jp.calvotor.puyo15th.callback.Callback;

final class LoginFlowListener
  implements Callback
{
  final LoginFlow owner;

  LoginFlowListener(LoginFlow loginFlow)
  {
    this.owner = loginFlow;
  }

  @Override
  public final void onCancel()
  {
    this.owner.onLoginCancelled();
  }

  @Override
  public final void cancelRequest()
  {
  }

  @Override
  public final void onBack()
  {
  }
}
