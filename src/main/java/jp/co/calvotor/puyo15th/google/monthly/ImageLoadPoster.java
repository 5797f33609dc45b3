package jp.co.calvotor.puyo15th.google.monthly;

final class ImageLoadPoster implements Runnable {
	
	final AdHandler handler;

	ImageLoadPoster(AdHandler ah) {
		handler = ah;
	}

	@Override
	public final void run() {
		handler.owner.uiHandler.post(new ImageLoadRunnable(this));
	}
	
}
