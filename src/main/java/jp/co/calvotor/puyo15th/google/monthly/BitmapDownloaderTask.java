/*
 * Downloads one image over HTTP and decodes it into a Bitmap, returning null on any failure; the
 * download is static, and an instance only keeps its PlatformAds host.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * お知らせ画像のダウンロード
 */
final class BitmapDownloaderTask {
	final PlatformAds ads;

	BitmapDownloaderTask(PlatformAds host) {
		this.ads = host;
	}

	/**
	 * URL の画像を読み込む。失敗時は null。
	 */
	static Bitmap downloadBitmap(URL url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			// Any status but 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			// decodeStream also gives null for data it cannot decode.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			if (GoogleConfig.debugMode)
				e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, so the connection is released after success, bad status or
			// exception.
			if (connection != null)
				connection.disconnect();
		}
	}
}
