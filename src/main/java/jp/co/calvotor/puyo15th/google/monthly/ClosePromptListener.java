/*
 * Dialog button handler that stops the subscription screen: it clears its running flag, finishes
 * whichever GoogleSubscriptions instance is current, if any, and then calls sendSuicideBroadcast.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.DialogInterface;

final class ClosePromptListener implements DialogInterface.OnClickListener
{
	final GoogleSubscriptions subscriptions;

	ClosePromptListener(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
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
