/*
 * Runnable that posts a PurchaseLaunchRunnable to the screen's mainHandler, so the purchase start
 * runs on that handler's thread.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class PurchaseStartRunnable implements Runnable
{
	final GoogleSubscriptions subscriptions;

	PurchaseStartRunnable(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void run()
	{
		subscriptions.mainHandler.post(new PurchaseLaunchRunnable(this));
	}
}
