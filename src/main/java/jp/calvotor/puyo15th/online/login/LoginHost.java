/*
 * Hooks LoginFlow calls for its selector, setup and exit handoffs; reset returns LoginFlow's next
 * state, and draw returns a code that state 12 branches on.
 */
package jp.calvotor.puyo15th.online.login;

import jp.calvotor.puyo15th.input.InputDevice;
import jp.calvotor.puyo15th.input.InputNode;

public abstract interface LoginHost
{
  public abstract InputNode createSelector(InputDevice input);

  public abstract void init();

  public abstract int reset();

  public abstract void cancelRequest();

  public abstract boolean finish();

  public abstract int draw();
}
