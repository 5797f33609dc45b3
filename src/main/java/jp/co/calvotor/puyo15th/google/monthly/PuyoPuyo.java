/*
 * Base game activity: after the parent's onCreate it sets the preference version, then starts the
 * game.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.os.Bundle;

import jp.co.calvotor.puyo15th_common.APuyoPuyo_Activity;
import jp.calvotor.puyo15th.prefs.AppPreferences;

abstract public class PuyoPuyo extends APuyoPuyo_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ローカル共有設定情報を初期化
		AppPreferences.setPreferenceVersion(this);

		super.startGame();
	}
}
