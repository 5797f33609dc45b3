/*
 * Singleton that builds and shows the app's managed dialogs by index 0 to 18 and routes their
 * button presses to one shared Callback. showDialog records the callback, removes a still-flagged
 * copy of the same dialog, then starts a thread that posts the show request to the activity
 * handler; createDialog builds the Dialog for an index from the fixed text table or from static
 * custom, code and size values set beforehand. applyWidth applies any pending width and marks the
 * index shown, while dismissDialog and removeDialog reset the size and width. The static settings
 * are shared by every dialog, so they must be set just before the show call they are meant for.
 */
package jp.calvotor.puyo15th.callback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.calvotor.puyo15th.base_d.android.DBaseForAndroid;
import jp.calvotor.puyo15th.debug.DebugLog;

public class DialogManager {
    DBaseForAndroid activity;
    /**
     * Callback for the dialog most recently requested; each click handler reads it at click time,
     * so a later showDialog redirects presses from a dialog that is already open.
     */
    Callback listener;

    /**
     * Texts for the dialogs at indexes 12, 16 and 18; a null or empty button text leaves that
     * button out, and index 16 uses only the title, as its progress message.
     */
    private static String customTitle;
    private static String customMessage;
    private static String customPositiveText;
    private static String customNegativeText;
    private static String customNeutralText;

    /**
     * Set through setCodeText and read only by the code dialog at index 7.
     */
    private static String codeTitle;
    private static String codeDetail;

    /**
     * Each row holds title, message, positive text and negative text in that order; createDialog
     * reads only the columns its case needs.
     */
    private static final String[] exitTexts = {"終了確認", "アプリを終了しますか？", "はい", "いいえ"};
    private static final String[] titleReturnTexts = {"確認", "タイトル画面に戻りますか？", "はい", "いいえ"};
    private static final String[] debugTexts = {"デバッグ",
            "ルーレットの「？」を\n強制的にオープンします。\nよろしいですか？", "はい", "いいえ"};
    private static final String[] externalSiteTexts = {"確認",
            "ここから先は外部サイトとなります。\nサイトへ接続します。\nよろしいですか？", "はい", "いいえ"};
    private static final String[] trialTexts = {"体験版はここまで！",
            "もっと「ぷよぷよ！」を遊びたい人は\n" + "「★ぷよぷよ！セガ」へ！\n" + "\n" +
	        "「★ぷよぷよ！セガ」の会員になれば\n" + "ぷよぷよシリーズやソニックなど\n" + "セガの名作アプリ遊び放題だよ♪\n",
            "★ぷよぷよ！セガへ", "タイトルへ"};
    private static final String[] packCheckTexts = {"", "追加パックオープン状況確認\n確認中...", "", ""};
    private static final String[] commErrorTexts = {"通信エラー",
            "通信できません。\n制限設定、電波状態などを\n確認してください。", "リトライ", "終了"};
    private static final String[] nextTexts = {"", "", "次へ", ""};
    private static final String[] ruleUnlockTexts = {"ルール解放状態選択", "", "OK", ""};
    private static final String[] sendConfirmTexts = {"",
            "ランキングデータを送信します。\nよろしいですか？", "はい", "いいえ"};
    private static final String[] sendingTexts = {"", "送信中", "", ""};
    private static final String[] sendErrorTexts = {"通信エラー",
            "送信できません。\n制限設定、電波状態などを\n確認してください。", "戻る", ""};
    private static final String[] emptyTexts = {"", "", "", ""};
    private static final String[] communicatingTexts = {"", "追加ﾊﾟｯｸｵｰﾌﾟﾝ通信中\n通信中...", "", ""};
    private static final String[] dataSendingTexts = {"", "データ送信中", "", ""};
    private static final String[] connectingTexts = {"", "通信中...", "", ""};
    private static final String[] mapConnectTexts = {"確認",
            "マイページへ接続します。\nよろしいですか？", "はい", "いいえ"};

    /**
     * Row position is the dialog index: 19 rows, matching the length of shownFlags; rows 12, 16
     * and 18 are empty because those dialogs take the custom texts.
     */
    private static final String[][] dialogTable = {exitTexts, titleReturnTexts, debugTexts, externalSiteTexts,
            trialTexts, packCheckTexts, commErrorTexts,
            nextTexts, ruleUnlockTexts, sendConfirmTexts,
            sendingTexts, sendErrorTexts, emptyTexts,
            communicatingTexts, dataSendingTexts, connectingTexts,
            emptyTexts, mapConnectTexts, emptyTexts};

    /**
     * Items for the list dialog at index 8; createDialog preselects the last of the six, position
     * 5.
     */
    private static final String[] ruleLevelNames = {
        "ルール公開Lv = 0", "ルール公開Lv = 1", "ルール公開Lv = 2",
        "ルール公開Lv = 3", "ルール公開Lv = 4", "ルール公開Lv = 5"
    };

    /**
     * -1 means the index-12 dialog uses the builder's plain message; any other value is a text
     * size in sp for a scrolling TextView.
     */
    private static int messageTextSize = -1;

    /**
     * -1 leaves the dialog's window width alone; any other value is written as the window width by
     * applyWidth.
     */
    private static int dialogWidth = -1;

    /**
     * True from applyWidth until removeDialog for that index; showDialog reads it without a range
     * check, so indexes passed there must be below 19.
     */
    private static boolean[] shownFlags = new boolean[19];

    /**
     * Null until init runs; getInstance returns it as it is.
     */
    private static DialogManager instance = null;

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * Also resets the static size and width, so values set before init are dropped.
     */
    private DialogManager(DBaseForAndroid base) {
        activity = base;
        messageTextSize = -1;
        dialogWidth = -1;
    }
    
    /**
     * Each call replaces the instance, and with it the stored listener.
     */
    public static void init(DBaseForAndroid base) {
        instance = new DialogManager(base);
    }
    
    public static void setDialogWidth(int width) {
        dialogWidth = width;
    }
    public static void setCustomText(String title, String message,
            String positiveText, String negativeText, String neutralText) {
        customTitle = title;
        customMessage = message;
        customPositiveText = positiveText;
        customNegativeText = negativeText;
        customNeutralText = neutralText;
    }
    
    /**
     * Null becomes an empty string, so the code dialog then shows only its title prefix and no
     * detail lines.
     */
    public static void setCodeText(String title, String detail) {
        codeTitle = title == null ? "" : title;
        codeDetail = detail == null ? "" : detail;
    }
    
    /**
     * Read when createDialog builds index 12; showDialogWithText overwrites it with -1, so to use
     * a size call setCustomText, then this, then showDialog.
     */
    public static void setMessageTextSize(int size) {
        messageTextSize = size;
    }
    
    public static void setCustomTextNoNeutral(String title, String message, String positiveText, String negativeText) {
        setCustomText(title, message, positiveText, negativeText, "");
    }
    
    /**
     * Index 10 is the progress dialog built from sendingTexts; its flag is true between applyWidth
     * and removeDialog.
     */
    public static boolean isTenthDialogShown() {
        return shownFlags[10];
    }
    
    public final void showDialog(final int dialogIndex, final Callback cbObj) {
        this.listener = cbObj;

        // Removal also resets messageTextSize and dialogWidth to -1, so a size or width set for
        // this call is lost when the index was still flagged.
        if (shownFlags[dialogIndex]) {
            // 表示中だったダイアログなので消す
            removeDialog(dialogIndex);
        }

        // The thread only posts to the activity handler, so this returns before the dialog exists
        // and createDialog later reads the static texts as they are at that time.
        try {
            Thread t = new Thread(new ShowDialogTask(this, dialogIndex));
            t.start();
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.logError(DialogManager.class.getSimpleName() + "#requestShowDialog(int,listener)", e);
            }
        }
    }
    
    public final void showDialogWithText(final int dialogIndex, final Callback cbObj,
            String title, String message, String positiveText, String negativeText, String neutralText) {
        setCustomText(title, message, positiveText, negativeText, neutralText);
        // Clearing the size forces the plain message form for index 12.
        messageTextSize = -1;
        showDialog(dialogIndex, cbObj);
    }
    
    /**
     * Returns null for an index of 19 or more, for a negative index since no case matches, or when
     * showDialog has not yet set a listener.
     */
    public final Dialog createDialog(final int dialogIndex) {
        if (dialogIndex >= dialogTable.length) {
            return null;
        }
        if (listener == null) {
            return null;
        }

        Dialog dialog = null;
        switch (dialogIndex) {
        // Fixed-text yes/no dialogs: positive goes to onCancel(), negative to cancelRequest(), and
        // setCancelable(false) stops the back key from closing them.
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 9:
        case 11:
        case 17:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(dialogTable[dialogIndex][0]);
            builder.setMessage(dialogTable[dialogIndex][1]);
            builder.setPositiveButton(dialogTable[dialogIndex][2], new ConfirmClickListener(this));
            builder.setNegativeButton(dialogTable[dialogIndex][3], new CancelClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        }
        // Single-choice list from the listener's getItems() with the first row preselected; the
        // listener must be a ListCallback or the cast throws. Buttons call onCancel, cancelRequest
        // and onBack, each added only for non-empty custom text.
        case 18:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (customTitle != null && ! "".equals(customTitle)) {
                builder.setTitle(customTitle);
            }

            if (customPositiveText != null && ! "".equals(customPositiveText)) {
                builder.setPositiveButton(customPositiveText, new ChoiceOkClickListener(this));
            }

            if (customNegativeText != null && ! "".equals(customNegativeText)) {
                builder.setNegativeButton(customNegativeText, new ChoiceCancelClickListener(this));
            }

            if (customNeutralText != null && ! "".equals(customNeutralText)) {
                builder.setNeutralButton(customNeutralText, new ChoiceNeutralClickListener(this));
            }

            if (DebugLog.enabled) {
                DebugLog.noop();
            }

            builder.setSingleChoiceItems(((ListCallback) listener).getItems(), 0, new ChoiceClickListener(this));

            builder.setCancelable(false);

            dialog = builder.create();
            break;
        }
        // Custom-text dialog: the title and each button appear only when their text is non-empty;
        // buttons call onCancel, cancelRequest and onBack.
        case 12:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (customTitle != null && ! "".equals(customTitle)) {
                builder.setTitle(customTitle);
            }

            // With a size set, the message goes in a TextView inside a ScrollView with 10 px side
            // padding and a scrollbar that never fades, so long text scrolls.
            if (messageTextSize == -1) {
                builder.setMessage(customMessage);
            } else {
                TextView message = new TextView(activity);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                final ScrollView layout = new ScrollView(activity);
                layout.setPadding(10, 0, 10, 0);
                layout.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                layout.setScrollbarFadingEnabled(false);
                layout.addView(message);
                message.setText(customMessage);
                builder.setView(layout);
            }

            if (customPositiveText != null && ! "".equals(customPositiveText)) {
                builder.setPositiveButton(customPositiveText, new DialogOkClickListener(this));
            }

            if (customNegativeText != null && ! "".equals(customNegativeText)) {
                builder.setNegativeButton(customNegativeText, new DialogCancelClickListener(this));
            }

            if (customNeutralText != null && ! "".equals(customNeutralText)) {
                builder.setNeutralButton(customNeutralText, new DialogNeutralClickListener(this));
            }

            builder.setCancelable(false);

            dialog = builder.create();
            break;
        }
        // Non-cancelable progress dialogs whose message is column 1 of their table row.
        case 5:
        case 10:
        case 13:
        case 14:
        case 15:
        {
            ProgressDialog pDialog = new ProgressDialog(activity);
            pDialog.setMessage(dialogTable[dialogIndex][1]);
            pDialog.setCancelable(false);
            dialog = pDialog;
            break;
        }
        // Progress dialog that shows customTitle as its message, not customMessage.
        case 16:
        {
            ProgressDialog pDialog = new ProgressDialog(activity);
            pDialog.setMessage(customTitle);
            pDialog.setCancelable(false);
            dialog = pDialog;
            break;
        }
        // Code dialog: each '/'-separated part of codeDetail becomes a line, so "E1/net" gives
        // lines E1 and net, each ending in a newline; String.split drops trailing empty parts, so
        // "E1/" gives one line. The title is "code : " plus codeTitle and the one button calls
        // onCancel().
        case 7:
        {
            String title = "";
            String detail = "";

            if (codeDetail != null) {
                String[] lines = codeDetail.split("/");
                for (int i = 0; i < lines.length; i++) {
                    detail += (lines[i] + "\n");
                }
            }
            if (codeTitle != null) {
                title = codeTitle;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setTitle("code : " + title);
            builder.setMessage(detail);
            builder.setPositiveButton(dialogTable[dialogIndex][2], new CodeOkClickListener(this));
            builder.setCancelable(false);
            dialog = builder.create();
            break;
        }
        // Rule-level list: saveSlots.reset() runs each time the dialog is built, before any
        // choice, and again on each row tap; OK calls onCancel(). There is no setCancelable(false)
        // call here, so the builder's default applies.
        case 8:
            jp.calvotor.puyo15th.app.context.GameContext.saveSlots.reset();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(dialogTable[dialogIndex][0]);
            builder.setPositiveButton(dialogTable[dialogIndex][2], new ListOkClickListener(this));
            builder.setSingleChoiceItems(ruleLevelNames, 5, new ShowListClickListener(this));
            dialog = builder.create();
            break;
        default:
            break;
        }

        return dialog;
    }

    /**
     * Hides the dialog through the activity but keeps its shown flag set, so a later showDialog
     * for this index removes it first.
     */
    public final void dismissDialog(int dialogIndex) {
        activity.dismissDialog(dialogIndex);
        messageTextSize = -1;
        dialogWidth = -1;
    }

    /**
     * Unlike dismissDialog, clears the shown flag, so the next showDialog for this index does not
     * remove it again.
     */
    public final void removeDialog(int dialogIndex) {
        activity.removeDialog(dialogIndex);
        shownFlags[dialogIndex] = false;
        messageTextSize = -1;
        dialogWidth = -1;
    }

    /**
     * Acts only for an index below 19: a pending width is written to the window, then the index is
     * flagged shown. The width stays set until dismissDialog or removeDialog.
     */
    public static void applyWidth(int dialogIndex, Dialog dialog) {
        if (dialogIndex >= dialogTable.length) {
            return;
        }
        if (dialogWidth != -1) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = dialogWidth;
            dialog.getWindow().setAttributes(params);
        }
        shownFlags[dialogIndex] = true;
    }
}
