/*
 * Dialog button handler that opens the market details page for the running package, then closes
 * the subscription screen in the same order as the exit button.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * ダイアログのボタンにアタッチするリスナクラス
 * 
 * マーケットのアプリ詳細ページを開き、GoogleSubscriptions を終了する。
 * 
 */
final class MarketDialogClickListener implements DialogInterface.OnClickListener {
	final GoogleSubscriptions subscriptions;
	
	/**
	 * コンストラクタ
	 * 
	 * @param host
	 *            ユーザに提示するUI を含む GoogleSubscriptions 参照
	 */
	MarketDialogClickListener(GoogleSubscriptions host) {
		super();
		this.subscriptions = host;
	}

	/**
	 * マーケット表示と画面終了処理
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package name is read from the static currentInstance, so it must be set when the
		// button is pressed.
		intent.setData(Uri.parse("market://details?id="
				+ GoogleSubscriptions.currentInstance.getPackageName()));
		// The shutdown steps sit in the same try block as startActivity, so if the market page
		// cannot be opened the screen stays open.
		try {
			GoogleSubscriptions.currentInstance.startActivity(intent);

			if (subscriptions.running)
				subscriptions.running = false;
			if (GoogleSubscriptions.currentInstance != null) {
				GoogleSubscriptions.currentInstance.finish();
			}
			GoogleSubscriptions.cleanupState();

		} catch (Exception e) {
			if (GoogleConfig.debugMode)
				e.printStackTrace();
		}

	}
}
