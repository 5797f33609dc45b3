/*
 * Clears the owning StartDateDialog's showing flag when the date picker closes, so isShowing()
 * reports false afterwards.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final StartDateDialog owner;

    DismissListener(StartDateDialog startDateDialog) {
        super();
        owner = startDateDialog;
    }

    public final void onDismiss(DialogInterface dialog) {
        owner.showing = false;
    }
}
