/*
 * Dialog handler that forces the helper's subscription state to 0. Only when the screen's state
 * field equals 155 does it go on to call access$300 and then access$000.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;

final class ResetSubscriptionListener implements DialogInterface.OnClickListener
{
	final GoogleSubscriptions subscriptions;

	ResetSubscriptionListener(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		subscriptions.billing.setSubscriptionState(0);
		if (subscriptions.state == 155)
		{
			GoogleSubscriptions.access$300(subscriptions);
			GoogleSubscriptions.access$000(subscriptions);
		}
	}
}
