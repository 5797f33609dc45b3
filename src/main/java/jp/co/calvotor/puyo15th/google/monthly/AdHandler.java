/*
 * Runs PlatformAds screen steps on the Handler's thread. Message 0 shows the loading layout, 1
 * starts a thread that downloads the news image, 5 builds the ad layout and 10 shows the sponsor
 * screen. Any other message is ignored.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.os.Handler;
import android.os.Message;

final class AdHandler extends Handler {
	final PlatformAds owner;

	AdHandler(PlatformAds host) {
		super();
		this.owner = host;
	}

	/**
	 * メッセージに応じて表示の切り替えや画像の読み込みを行う
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			int sponsorResid = R.layout.gsub2_loading;
			owner.setContentView(sponsorResid);

			break;
		case 1:
			try {
				(new Thread(new ImageLoadPoster(this))).start();
			} catch (Exception e) {
			}

			break;

		case 5:
			owner.setupAdLayout();

			break;

		case 10:
			PlatformAds.showSponsor(owner);

			break;
		}

	}
	
}
