/*
 * Handles a click on the ad image by the news entry's action. "purchase" opens the subscription
 * screen unless memberState is 1, "moregames" does nothing, and any other action opens a non-empty
 * newsUrl.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AdLinkClickListener implements View.OnClickListener {
	
	final PlatformAds ads;

	AdLinkClickListener(PlatformAds host) {
		super();
		this.ads = host;
		}

	@Override
	public final void onClick(View v) {
		int state = ads.memberState;
		if (ads.newsAction.equals("purchase")) {
			if (ads.memberState == 1) {
			} else {
				PlatformAds.launchPurchase(ads);
			}
		} else if (ads.newsAction.equals("moregames")) {
		} else {
			if (ads.newsUrl.equals(""))
				return;
			// If parsing the URL or starting the viewer throws, it is only logged in debug mode
			// and the ad screen stays open.
			try {
				state = ads.memberState;
				Uri uri = Uri.parse(ads.newsUrl);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				ads.startActivity(intent);

			} catch (Exception ex) {
				if (GoogleConfig.debugMode)
					ex.printStackTrace();
				return;
			}
		}

	}
}
