/*
 * Runs the game's startup off the UI thread while a non-cancelable spinner dialog is shown.
 * onPreExecute shows the dialog on the UI thread, doInBackground starts the game loop and the game
 * thread, and onPostExecute dismisses the dialog.
 */
package jp.calvotor.puyo15th.base_d.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;

// ロードスレッド
final class LoadTask extends AsyncTask {
    
    // 生成元の Android アクティビティ
    final DBaseForAndroid owner;
    // Android アクティビティクラスへの参照を保持
    private final DBaseForAndroid activity;
    // ダイアログ
    private ProgressDialog progressDialog;
    
    /**
     * @param owner 生成元の Android アクティビティ
     * @param activity Android アクティビティ
     */
    public LoadTask(DBaseForAndroid owner, DBaseForAndroid activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }
    
    private Integer load() {
        activity.gameLoop.start();
        // ゲームスレッドが未作成なら作成して開始
        synchronized (activity) {
            if (activity.gameThread == null) {
                activity.gameThread = new Thread(activity);
                activity.setLoading(false);
                activity.gameThread.start();
            }
        }
        // Active is set before notifyAll, so a waiter that wakes on this task's monitor, such as
        // WaitInitTask, sees isActive as true and leaves its loop.
        activity.setActive(true);
        // 初期化完了を待っているスレッドへ通知
        synchronized (this) {
            notifyAll();
            return null;
        }
    }
    
    @Override
    protected Integer doInBackground(Object[] params) {
        return load();
    }
    
    @Override
    protected void onPreExecute() {
        // ダイアログの初期設定
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Now Loading...");
        progressDialog.setCancelable(false);
        // ダイアログ表示
        progressDialog.show();
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // ダイアログを閉じる
        progressDialog.dismiss();
    }
}
