/*
 * Posted through the host's mainHandler by Dialog600Poster; when run, it asks GoogleSubscriptions
 * to show dialog 600.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class Dialog600Runnable implements Runnable {
	final Dialog600Poster poster;

	Dialog600Runnable(Dialog600Poster dialog600Poster) {
		poster = dialog600Poster;
	}

	@Override
	public final void run() {
		poster.subscriptions.showDialog(600);
	}
}
