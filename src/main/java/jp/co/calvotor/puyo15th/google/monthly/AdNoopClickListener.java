/*
 * Click handler for the ad screen's skip button; it only reads memberState and starts no action.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.view.View;

final class AdNoopClickListener implements View.OnClickListener {
	
	final PlatformAds ads;
	
	AdNoopClickListener(PlatformAds host) {
		super();
		this.ads = host;
	}

	@Override
	public final void onClick(View v) {

		int state = ads.memberState;

	}
}
