/*
 * Runnable posted to the main handler that starts a PurchaseDetailsTask, using the helper's
 * context as the activity. If creating or executing the task throws, it calls access$900 on the
 * screen and saves 0 as the subscription purchase value.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;

final class PurchaseLaunchRunnable implements Runnable
{
	final PurchaseStartRunnable parent;

	PurchaseLaunchRunnable(PurchaseStartRunnable paramPurchaseStartRunnable)
	{
		parent = paramPurchaseStartRunnable;
	}

	@Override
	public final void run()
	{
        try
        {
            MonthlyBillingHelper helper = parent.subscriptions.billing;
            GoogleSubscriptions subscriptions = GoogleSubscriptions.currentInstance;
            // The context is cast to Activity, so the helper must have been built with one.
            new PurchaseDetailsTask(helper, helper.context.getPackageName(), (Activity) helper.context).execute(new Integer[0]);
        }
        catch (Exception localException) {
            GoogleSubscriptions.access$900(parent.subscriptions);
            parent.subscriptions.prefs.setSubscriptionPurchase(0);
        }
	}
}
