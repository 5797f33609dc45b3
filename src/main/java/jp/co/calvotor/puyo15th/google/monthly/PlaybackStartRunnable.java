/*
 * Starts the host's MediaPlayer on uiHandler's thread; player must be non-null and prepared when
 * this runs.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class PlaybackStartRunnable implements Runnable {
	
	final PlaybackStartPoster poster;
	
	PlaybackStartRunnable(PlaybackStartPoster playbackStartPoster) {
	poster = playbackStartPoster;
}

	@Override
	public final void run() {
		poster.ads.player.start();
	}

}
