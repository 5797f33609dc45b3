/*
 * Runnable that posts a QueryPurchasesRunnable to the screen's mainHandler, deferring the purchase
 * query to that handler.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class QueryRunnable implements Runnable
{
	final GoogleSubscriptions subscriptions;

	QueryRunnable(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void run()
	{
		subscriptions.mainHandler.post(new QueryPurchasesRunnable(this));
	}
}
