/*
 * SharedPreferences change listener that keeps the Context it was built with; its callback takes
 * no action for any changed key.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences の内容が変更された時のリスナ
 * 
 */
public final class PreferenceChangeListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	Context context;
	
	public PreferenceChangeListener(Context context) {
		this.context = context;
	}

	/**
	 * @param preferences
	 *            変更されたデータを含む SharedPreferences
	 * @param keyChanged
	 *            変更されたデータの Key 名
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences,
			String keyChanged) {
	}
}
