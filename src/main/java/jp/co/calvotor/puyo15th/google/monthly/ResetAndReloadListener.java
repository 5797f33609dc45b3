/*
 * Dialog handler that saves 0 as the subscription purchase, then calls access$300,
 * nintendolab_requestCancel, and access$200 with the screen's memberType, in that order. It leaves
 * the screen open instead of finishing it.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;

final class ResetAndReloadListener implements DialogInterface.OnClickListener
{
	final GoogleSubscriptions subscriptions;

	ResetAndReloadListener(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		subscriptions.prefs.setSubscriptionPurchase(0);
		GoogleSubscriptions.access$300(subscriptions);
		GoogleSubscriptions.nintendolab_requestCancel(subscriptions);
		GoogleSubscriptions.access$200(subscriptions, subscriptions.memberType);
	}
}
