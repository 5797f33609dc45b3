package jp.co.calvotor.puyo15th.google.monthly;

/**
 * アプリのバージョンチェック
 *
 * checkVersion() の戻り値：0 = OK、210 = バージョンアップが必要、それ以外 = エラー。
 * この版には更新を求める最低バージョンの配信元がないため、取得できたバージョンはすべて OK とする。
 */
final class VersionChecker {
	private final int versionCode;
	private String errorMessage = "";

	VersionChecker(int versionCode) {
		this.versionCode = versionCode;
	}

	int checkVersion() {
		if (versionCode <= 0) {
			// バージョンコードが取得できなかった
			errorMessage = "";
			return 300;
		}
		return 0;
	}

	String getErrorMessage() {
		return errorMessage;
	}
}
