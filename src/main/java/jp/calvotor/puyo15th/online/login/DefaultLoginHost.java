/*
 * Supplies LoginFlow with its six-row repeating selector, loads pattern group 36 on init, and on
 * reset or cancel switches to scene 35; reset first resets that scene's task and sends LoginFlow
 * to state 9.
 */
package jp.calvotor.puyo15th.online.login;

import jp.co.calvotor.puyo15th.google.billing.ResponseCodeProvider;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;
import jp.calvotor.puyo15th.input.InputRepeater;
import jp.calvotor.puyo15th.pattern.table.PatternLoader;
import jp.calvotor.puyo15th.signin.GoogleSignInTask;

public final class DefaultLoginHost
  implements LoginHost
{
  @Override
  public final InputNode createSelector(InputDevice input)
  {
    return new InputRepeater(6, 0, 2, 0, input);
  }

  @Override
  public final void init()
  {
    PatternLoader.loadGroup(36);
  }

  @Override
  public final int reset()
  {
    ((GoogleSignInTask)GameContext.sceneTable[35]).reset7();
    GameContext.sceneLoader.select(35);
    return 9;
  }

  @Override
  public final void cancelRequest()
  {
    GameContext.sceneLoader.select(35);
  }

  @Override
  public final boolean finish()
  {
    return true;
  }

  @Override
  public final int draw()
  {
    // LoginFlow's state 12 branches on this code: response 0 falls out of the switch to 2 (back to
    // selection), -1 gives 12 (check again next tick), and any other value gives 13 (error
    // dialog).
    switch (((ResponseCodeProvider)GameContext.baseActivity).getResponseCode())
    {
    default:
      return 13;
    case -1:
      return 12;
    case 0:
    }
    return 2;
  }
}
