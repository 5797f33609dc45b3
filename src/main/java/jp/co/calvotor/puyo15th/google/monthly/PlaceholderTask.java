/*
 * AsyncTask bound to a GoogleSubscriptions host; its background step returns null and its
 * pre-execute step does nothing.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.os.AsyncTask;

final class PlaceholderTask extends AsyncTask {
	
	final GoogleSubscriptions subscriptions;

	public PlaceholderTask(GoogleSubscriptions host) {
		super();
		this.subscriptions = host;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return null;
	}

	@Override
	protected final void onPreExecute() {

	}
}
