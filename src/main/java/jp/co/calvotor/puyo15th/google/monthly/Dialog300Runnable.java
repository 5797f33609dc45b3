/*
 * Posted through the host's mainHandler by Dialog300Poster; when run, it asks GoogleSubscriptions
 * to show dialog 300.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class Dialog300Runnable implements Runnable {
	final Dialog300Poster poster;

	Dialog300Runnable(Dialog300Poster dialog300Poster) {
		poster = dialog300Poster;
	}

	@Override
	public final void run() {
		poster.subscriptions.showDialog(300);
	}
}
