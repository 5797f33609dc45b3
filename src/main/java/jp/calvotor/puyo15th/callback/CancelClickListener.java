/*
 * Click handler that forwards a button press to cancelRequest() on the DialogManager's current
 * listener, whichever button fired.
 */
package jp.calvotor.puyo15th.callback;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final DialogManager owner;

    CancelClickListener(DialogManager manager) {
        super();
        owner = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.listener.cancelRequest();
    }
}
