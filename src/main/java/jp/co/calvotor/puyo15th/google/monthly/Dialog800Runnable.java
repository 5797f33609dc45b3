/*
 * Posted through the host's mainHandler by Dialog800Poster; when run, it asks GoogleSubscriptions
 * to show dialog 800.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class Dialog800Runnable implements Runnable {
	final Dialog800Poster poster;

	Dialog800Runnable(Dialog800Poster dialog800Poster) {
		poster = dialog800Poster;
	}

	@Override
	public final void run() {
		poster.subscriptions.showDialog(800);
	}
}
