package jp.co.calvotor.puyo15th.google.monthly;

/**
 * Google 版の設定値
 */
public interface GoogleConfig {
	// デバッグ出力（リリースでは false）
	boolean debugMode = false;

	// お知らせ画面の次に起動するタイトル（ゲーム）アクティビティ
	Class titleActivity = PuyoPuyoMain.class;
}
