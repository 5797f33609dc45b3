/*
 * Dialog handler that clears stored subscription data and then closes the screen. It saves 0 as
 * the subscription purchase and removes the user id before calling access$300, then follows the
 * same close steps as the other listeners: it clears running, finishes currentInstance if present,
 * and calls sendSuicideBroadcast.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;

final class ResetAndCloseListener implements DialogInterface.OnClickListener
{
	final GoogleSubscriptions subscriptions;

	ResetAndCloseListener(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		subscriptions.prefs.setSubscriptionPurchase(0);
		subscriptions.prefs.clearUserId();
		GoogleSubscriptions.access$300(subscriptions);
		if (subscriptions.running)
		{
			subscriptions.running = false;
		}

		if (GoogleSubscriptions.currentInstance != null)
		{
			GoogleSubscriptions.currentInstance.finish();
		}
		GoogleSubscriptions.sendSuicideBroadcast();
	}
}
