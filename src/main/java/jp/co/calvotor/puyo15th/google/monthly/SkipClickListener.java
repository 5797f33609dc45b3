/*
 * Skip button handler for the sponsor screen: it stops the player if there is one, then leaves for
 * the title screen with true only when memberState is 1.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.view.View;

final class SkipClickListener implements View.OnClickListener {
	
	final PlatformAds ads;

	SkipClickListener(PlatformAds host) {
		super();
		this.ads = host;
	}

	@Override
	public final void onClick(View v) {

		if (ads.player != null)
			ads.player.stop();

		int state = ads.memberState;
		if (ads.memberState == 1)
			ads.launchNextActivity(true);
		else
			ads.launchNextActivity(false);

	}

}
