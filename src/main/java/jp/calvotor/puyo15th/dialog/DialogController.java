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
    private boolean showing;
    private int kind;
    private DialogProvider provider;
    private boolean skipNext;

    public DialogController(DialogProvider dialogProvider) {
        this.provider = dialogProvider;
        this.skipNext = false;
    }

    public void show(int kind) {
        // skipNext suppresses exactly one show call.
        if (this.skipNext) {
            this.skipNext = false;
        } else {
            // Once cancelRequest stores 1 in stat 6, only kind 0 can still be shown.
            if (GameContext.statsStore.getInt(6) == 1 && kind != 0) {
                return;
            }

            // The second argument is true when offline. A null result shows nothing.
            DialogContent content = this.provider.createContent(kind, !GameContext.gameStateA.isOnline());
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
            // 90% of the scaled 640-pixel width. At scale 1.5 this is 960 * 0.9 = 864.
            float w = activity.getRenderer().getScale() * 640.0f;
            DialogManager.setCustomText(title, message, okText, cancelLabel, "");
            DialogManager.setMessageTextSize(16);
            DialogManager.setDialogWidth((int) (w * 0.9d));

            dm.showDialog(12, this);

            this.kind = kind;
        }
    }

    public void onCancel() {
        this.showing = false;
        DialogManager.getInstance().removeDialog(12);
        if (this.kind == 0) {
            // Resets stat 6 to 0 before show(1), so the follow-up dialog passes the check in show.
            GameContext.statsStore.setInt(6, 0, true);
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
        // Persists the opt-out that show checks for every kind except 0.
        GameContext.statsStore.setInt(6, 1, true);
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
}
