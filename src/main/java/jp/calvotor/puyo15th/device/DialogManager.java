/*
 * Builds and shows two dialogs for a host: a message dialog that cannot be cancelled, whose
 * buttons call into the current Controller, and a progress dialog. The settings live in static
 * fields shared by every instance, while init creates the single instance that getInstance
 * returns. requestShowDialog2 stores the listener and clears any progress dialog still marked in
 * use. It then starts a thread that hands the show request to the host's handler. createDialog
 * builds a dialog for a given id and returns null while no listener is stored.
 */
package jp.calvotor.puyo15th.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.contract.Controller;
import jp.calvotor.puyo15th.debug.DebugLog;

public class DialogManager {

    /** Id of the message dialog. */
    static final int STATE = 1000;
    /** Id of the progress dialog. */
    static final int PROGRESS = 1001;

    private static final int DIALOG_FIRST_ID = STATE;
    private static final int DIALOG_LAST_ID = PROGRESS;

    /**
     * -1 means the text goes in as the builder's plain message; any other value is a text size in
     * sp for a TextView that scrolls.
     */
    private static int messageTextSize = -1;

    /**
     * Used both as the message dialog's title and as the progress dialog's message.
     */
    private static String title;
    private static String message;

    private static String positiveLabel;
    private static String negativeLabel;
    private static String neutralLabel;
    /**
     * One flag per id, indexed by id minus DIALOG_FIRST_ID: STATE maps to 0 and PROGRESS to 1, so
     * the length must match the id range.
     */
    private static boolean[] useDialog = new boolean[2];

    /**
     * Null until init runs; each init replaces it while the static settings carry over, except
     * messageTextSize, which the constructor resets.
     */
    private static DialogManager instance = null;

    public static DialogManager getInstance() {
        return instance;
    }

    private void setUseDialog(int dialog_id, boolean use) {
        if(DebugLog.DEBUG) {
            String info = this.getClass().getName() + "#setuseDialg(int) Invalid id = " + dialog_id;
            DebugLog.trace();
        }
        // An id outside 1000..1001 would index past the array, so enableDialog checks the range
        // before calling this.
        useDialog[dialog_id - DIALOG_FIRST_ID] = use;
    }

    public static void setTitle(String t) {
        title = t;
    }

    public static void init(DBaseForAndroid host) {
        instance = new DialogManager(host);
    }

    DBaseForAndroid host;

    private DialogManager(DBaseForAndroid host) {
        this.host = host;
        messageTextSize = -1;
    }

    /**
     * Set by requestShowDialog2; the click listeners read it when a button is pressed, so they
     * reach whichever controller was stored last.
     */
    Controller listener;

    public final Dialog createDialog(int id) {

        // Any id outside 1000..1001, or no stored listener, yields null, since every button calls
        // into the listener.
        if ((DIALOG_FIRST_ID > id) || (DIALOG_LAST_ID < id) || listener == null) {
            return null;
        }

        AlertDialog.Builder builder = null;
        switch(id){
        case STATE: {
            builder = new AlertDialog.Builder(host);
            if (title != null && !"".equals(title)) {
                builder.setTitle(title);
            }


            // With messageTextSize 18, the message goes into an 18 sp TextView inside a padded
            // ScrollView, so long text can scroll.
            if (messageTextSize == -1) {
                builder.setMessage(message);
            } else {
                TextView tv = new TextView(host);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                ScrollView scroller = new ScrollView(host);
                scroller.setPadding(10, 0, 10, 0);
                scroller.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
                scroller.addView(tv);
                tv.setText(message);
                builder.setView(scroller);
            }

            // A null or empty label leaves that button out; positive calls start2, negative calls
            // stop and neutral calls reset on the listener.
            if (positiveLabel != null && !"".equals(positiveLabel)) {
                builder.setPositiveButton(positiveLabel, new PositiveClickListener(this));
            }
            if (negativeLabel != null && !"".equals(negativeLabel)) {
                builder.setNegativeButton(negativeLabel, new NegativeClickListener(this));
            }
            if (neutralLabel != null && !"".equals(neutralLabel)) {
                builder.setNeutralButton(neutralLabel, new NeutralClickListener(this));
            }
            // The back key cannot dismiss it, so the dialog closes only through its buttons.
            builder.setCancelable(false);
            return builder.create();
        }

        case PROGRESS: {
            ProgressDialog progress = new ProgressDialog(host);
            progress.setMessage(title);
            progress.setCancelable(false);
            return progress;
        }

        default:
            return null;
        }
    }

    /**
     * Stores the listener and shows the progress dialog via a new thread.
     */
    public final void requestShowDialog2(Controller listener) {
        this.listener = listener;
        // A progress dialog still marked in use is removed and its flag cleared before a new one
        // is requested.
        if (isUseDialog()) {
            dismissProgress();
        }
        try {
            // The thread only posts a ShowDialogTask to the host's handler, which shows PROGRESS
            // unless the host is finishing.
            Thread t2 = new Thread(new ProgressDelayTask(this));
            t2.start();
        } catch (Exception e) {
            if (DebugLog.DEBUG) {
                DebugLog.e(DialogManager.class.getSimpleName() + "#requestShowDialog(int,listener)", e);
            }
        }
    }

    public final void dismissProgress() {
        host.removeDialog(PROGRESS);
        setUseDialog(PROGRESS, false);
        // Also drops any custom text size, so the next message dialog falls back to the builder's
        // plain message.
        messageTextSize = -1;
    }

    public final void enableDialog(int id) {
        if (id < DIALOG_FIRST_ID || id > DIALOG_LAST_ID) {
            return;
        }
        this.setUseDialog(id, true);
    }

    public final boolean isUseDialog() {
        if (DebugLog.DEBUG) {
            String info = this.getClass().getName() + "#getuseDialg(int) Invalid id = " + PROGRESS;
            DebugLog.trace();
        }
        // Reports only the PROGRESS flag, slot 1.
        return useDialog[PROGRESS - DIALOG_FIRST_ID];
    }

}
