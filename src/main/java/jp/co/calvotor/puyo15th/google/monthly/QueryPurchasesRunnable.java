/*
 * Runs the helper's synchronous queryPurchases on the thread that runs it. Any exception that
 * escapes, such as a NullPointerException before the service connects, is printed only in debug
 * mode and is followed by access$900 and saving 0 as the subscription purchase.
 */
package jp.co.calvotor.puyo15th.google.monthly;

final class QueryPurchasesRunnable implements Runnable
{
    final QueryRunnable parent;

    QueryPurchasesRunnable(QueryRunnable paramQueryRunnable)
    {
        parent = paramQueryRunnable;
    }

    @Override
    public final void run()
    {
        try
        {
            parent.subscriptions.billing.queryPurchases();
        } catch (Exception localException) {
            if (GoogleConfig.debugMode) {
                localException.printStackTrace();
            }
            GoogleSubscriptions.access$900(parent.subscriptions);

            parent.subscriptions.prefs.setSubscriptionPurchase(0);
        }
    }
}
