package jp.co.calvotor.puyo15th.google.monthly;

final class ImageLoadPoster implements Runnable {
	
	final AdHandler handler;

	ImageLoadPoster(AdHandler ah) {
		handler = ah;
	}

	@Override
	public final void run() {
		// AdHandler starts this on a thread of its own, so the download stays off the UI thread.
		new ImageLoadRunnable(this).run();
	}
	
}
