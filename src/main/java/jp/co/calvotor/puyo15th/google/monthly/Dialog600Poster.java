package jp.co.calvotor.puyo15th.google.monthly;

/**
 * ダイアログ表示スレッド
 * 
 * ダイアログ表示処理を UI スレッドに伝達するためのクラス
 * 
 * 
 */
final class Dialog600Poster implements Runnable {
	final GoogleSubscriptions subscriptions;
	/**
	 * コンストラクタ
	 * 
	 * @param host
	 *            ユーザに提示するUI を含む GoogleSubscriptions 参照
	 */
	Dialog600Poster(GoogleSubscriptions host) {
		super();
		this.subscriptions = host;
	}

	/**
	 * ダイアログ表示を UI スレッドへ転送
	 */
	@Override
	public final void run() {
		subscriptions.mainHandler.post(new Dialog600Runnable(this));
	}
}
