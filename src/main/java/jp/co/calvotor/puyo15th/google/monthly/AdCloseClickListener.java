/*
 * Click handler that leaves the ad screen through launchNextActivity on its PlatformAds host,
 * passing true only when memberState is 1.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {
	
	final PlatformAds ads;
	
	AdCloseClickListener(PlatformAds host) {
		super();
		this.ads = host;
	}

	@Override
	public final void onClick(View v) {
		int state = ads.memberState;
		if (ads.memberState == 1)
			ads.launchNextActivity(true);
		else
			ads.launchNextActivity(false);
	}
	
}
