/*
 * Shows a dialog of a given kind and reacts to its buttons. show asks the provider for the text,
 * sizes the dialog from the renderer scale, and opens it under id 12 with itself as callback. It
 * also records the kind so the callbacks know what to do next. onCancel and cancelRequest both
 * remove dialog 12 and write stats item 6: onCancel on a kind-0 dialog sets it to 0 and chains
 * into kind 1, while cancelRequest sets it to 1, which makes later show calls ignore every kind
 * except 0. skipNextShow makes the next show call use up the flag and do nothing.
 */
package jp.calvotor.puyo15th.dialog;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.callback.Callback;
import jp.calvotor.puyo15th.callback.DialogManager;
import jp.calvotor.puyo15th.app.context.GameContext;
import jp.calvotor.puyo15th.prefs.AppPreferences;

/**
 * ダイアログ制御器
 * 
 */
public final class DialogController implements Callback {
    /**
     * True from a successful show until onCancel or cancelRequest; read by isShowing and its
     * aliases.
     */
    private boolean showing;
    /**
     * Kind of the last dialog actually opened; the button callbacks check it for kind 0.
     */
    private int kind;
    private DialogProvider provider;
    /**
     * One-shot flag set by skipNextShow and cleared by the next show call, which then shows
     * nothing.
     */
    private boolean skipNext;

    public DialogController(DialogProvider dialogProvider) {
        this.provider = dialogProvider;
        this.skipNext = false;
    }

    public void show(int kind) {
        if (this.skipNext) {
            this.skipNext = false;
        } else {
            // While stats item 6 is 1, only kind 0 gets through; cancelRequest sets that value.
            if (GameContext.statsStore.getItem(6) == 1 && kind != 0) {
                return;
            }

            // The second argument is true when gameStateA is not active; a null result means this
            // kind has no dialog.
            DialogContent content = this.provider.createContent(kind, !GameContext.gameStateA.getActive());
            if (content == null) {
                return;
            }

            this.showing = true;
            DialogManager dm = DialogManager.getInstance();

            String title = content.title;
            String message = content.message;
            String okText = content.okLabel;
            String cancelLabel = content.cancelLabel;
            DBaseForAndroid activity = (DBaseForAndroid) GameContext.baseActivity;
            // Width is the minimum scale times 640, and 90% of it is used. For example, scale 1.5
            // gives 960, so the dialog is 864 wide.
            float w = activity.getRenderer().getMinScale() * 640.0f;
            DialogManager.setCustomText(title, message, okText, cancelLabel, "");
            DialogManager.setMessageTextSize(16);
            DialogManager.setDialogWidth((int) (w * 0.9d));

            // Id 12 must match the removeDialog calls in onCancel and cancelRequest.
            dm.showDialog(12, this);

            // Set only after the dialog was opened, so a suppressed or null-content call keeps the
            // previous kind.
            this.kind = kind;
        }
    }

    public void onCancel() {
        this.showing = false;
        DialogManager.getInstance().removeDialog(12);
        // Only a kind-0 dialog has a follow-up: item 6 is reset to 0 first, so the show(1) below
        // is not suppressed.
        if (this.kind == 0) {
            GameContext.statsStore.setItem(6, 0, true);
            GameContext.statsStore.save();
            AppPreferences.clearFirstHelp((DBaseForAndroid) GameContext.baseActivity);
            show(1);
        }
    }

    public void onBack() {
    }

    public void cancelRequest() {
        this.showing = false;
        DialogManager.getInstance().removeDialog(12);
        // Unlike onCancel, this stores 1 for any kind, so later non-zero kinds are skipped.
        GameContext.statsStore.setItem(6, 1, true);
        GameContext.statsStore.save();
        if (this.kind == 0) {
            AppPreferences.clearFirstHelp((DBaseForAndroid) GameContext.baseActivity);
        }
    }

    public void skipNextShow() {
        this.skipNext = true;
    }

    public boolean isShowing() {
        return this.showing;
    }

    // show, isShowing and skipNextShow under the names the scenes call them.
    public void start(int kind) { show(kind); }
    public void open(int kind) { show(kind); }
    public void request(int kind) { show(kind); }
    public void setState(int kind) { show(kind); }
    public void begin(int kind) { show(kind); }
    public boolean isBusy() { return isShowing(); }
    public boolean isActive() { return isShowing(); }
    public boolean isRunning() { return isShowing(); }
    public boolean isOpen() { return isShowing(); }
    public boolean isFinished() { return isShowing(); }
    /**
     * These only arm the skip flag; none of them removes an open dialog.
     */
    public void cancel() { skipNextShow(); }
    public void stop() { skipNextShow(); }
    public void finish() { skipNextShow(); }
    public void close() { skipNextShow(); }
    public void dismiss() { skipNextShow(); }
    public void reset() { skipNextShow(); }
    public void prepare() { skipNextShow(); }
}
