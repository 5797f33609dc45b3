/*
 * Runnable that, each time it runs, posts a ShowDialogRunnable to the screen's mainHandler, so the
 * dialog is opened on that handler's thread.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class DelayedShowDialogRunnable implements Runnable
{
	final GoogleSubscriptions subscriptions;

	DelayedShowDialogRunnable(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void run()
	{
		this.subscriptions.mainHandler.post(new ShowDialogRunnable(this));
	}
}
