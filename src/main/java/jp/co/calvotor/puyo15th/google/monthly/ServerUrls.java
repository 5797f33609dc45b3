/*
 * Static server settings: push server and sender ids, the purchase-check public keys, and the
 * class launched on resume.
 */
package jp.co.calvotor.puyo15th.google.monthly;

/**
 * サーバ関連の設定値
 */
final class ServerUrls {
	// プッシュ通知サーバ（この版では使用しない）
	static final String serverUrls = "";
	static final String senderIds = "";

	// 購入データ署名検証用の公開鍵（0:リリース, 1:開発）。鍵は持たない：検証は常に失敗する。
	static final String[] publicKeys = { "", "" };

	// 一時停止からの復帰時に起動するメインクラス
	static final Class mainClass = PuyoPuyoMain.class;
}
