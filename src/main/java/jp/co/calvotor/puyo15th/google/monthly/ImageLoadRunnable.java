package jp.co.calvotor.puyo15th.google.monthly;

import java.net.MalformedURLException;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

final class ImageLoadRunnable implements Runnable {
	
	final ImageLoadPoster poster;
	
	ImageLoadRunnable(ImageLoadPoster imageLoadPoster) {
	poster = imageLoadPoster;
}

	@Override
	public final void run() {
		try {
			final URL url = new URL(poster.handler.owner.newsImageUrl);
			new BitmapDownloaderTask(PlatformAds.instance);
			new Thread(new Runnable() {
				@Override
				public void run() {
					poster.handler.owner.newsImage = BitmapDownloaderTask.downloadBitmap(url);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							PlatformAds.markImageReady(poster.handler.owner);
						}
					});
				}
			}).start();
		} catch (MalformedURLException e) {
			if (GoogleConfig.debugMode)
				e.printStackTrace();
		}
	}
}
