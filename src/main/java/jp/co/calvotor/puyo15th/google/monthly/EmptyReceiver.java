/*
 * Broadcast receiver tied to a GoogleSubscriptions screen; onReceive takes no action, so every
 * intent it is registered for is ignored.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EmptyReceiver extends BroadcastReceiver
{
	final GoogleSubscriptions subscriptions;

	EmptyReceiver(GoogleSubscriptions paramGoogleSubscriptions)
	{
		subscriptions = paramGoogleSubscriptions;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
	}
}
