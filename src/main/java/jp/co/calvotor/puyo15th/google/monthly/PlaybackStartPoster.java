/*
 * Run on its own thread; it posts PlaybackStartRunnable to the PlatformAds uiHandler.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class PlaybackStartPoster implements Runnable {
	
	final PlatformAds ads;
	
	PlaybackStartPoster(PlatformAds host) {
		this.ads = host;
	}

	@Override
	public final void run() {
		ads.uiHandler.post(new PlaybackStartRunnable(this));
	}
	
}
