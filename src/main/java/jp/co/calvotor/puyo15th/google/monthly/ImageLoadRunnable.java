/*
 * Downloads the bitmap at newsImageUrl into newsImage, then sets imageReady so that step 76 of
 * PlatformAds puts it on the ad button.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import java.net.MalformedURLException;
import java.net.URL;

final class ImageLoadRunnable implements Runnable {
	
	final ImageLoadPoster poster;
	
	ImageLoadRunnable(ImageLoadPoster imageLoadPoster) {
	poster = imageLoadPoster;
}

	@Override
	public final void run() {
		try {
			URL url = new URL(poster.handler.owner.newsImageUrl);
			new BitmapDownloaderTask(PlatformAds.instance);
			poster.handler.owner.newsImage = BitmapDownloaderTask.downloadBitmap(url);
			PlatformAds.markImageReady(poster.handler.owner);
		} catch (MalformedURLException e) {
			if (GoogleConfig.debugMode)
				e.printStackTrace();
		}
	}
}
