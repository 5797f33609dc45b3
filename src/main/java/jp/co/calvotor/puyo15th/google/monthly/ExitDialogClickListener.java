/*
 * Dialog button handler that shuts the subscription screen down in a fixed order: clear running,
 * finish the registered instance, then reset shared state through cleanupState.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;

/**
 * ダイアログのボタンにアタッチするリスナクラス
 * 
 * 処理ループを止め、GoogleSubscriptions を終了する。
 * 
 */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
	final GoogleSubscriptions subscriptions;
	
	/**
	 * コンストラクタ
	 * 
	 * @param host
	 *            ユーザに提示するUI を含む GoogleSubscriptions 参照
	 */
	ExitDialogClickListener(GoogleSubscriptions host) {
		super();
		this.subscriptions = host;
	}

	/**
	 * 画面終了処理
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (subscriptions.running)
			subscriptions.running = false;
		// The static currentInstance is the one finished, not the stored host, and it is skipped
		// when null.
		if (GoogleSubscriptions.currentInstance != null) {
			GoogleSubscriptions.currentInstance.finish();
		}
		GoogleSubscriptions.cleanupState();
	}
}
