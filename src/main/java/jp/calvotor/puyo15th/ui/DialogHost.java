/*
 * Contract for exposing a dialog along with its cancelable and visible flags.
 */
package jp.calvotor.puyo15th.ui;

import android.app.Dialog;

public abstract interface DialogHost
{
  public abstract Dialog getDialog();

  public abstract boolean isCancelable();

  public abstract boolean isVisible();
}
