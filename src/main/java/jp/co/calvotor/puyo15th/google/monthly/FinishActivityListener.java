/*
 * Click handler for the bind-failure alert; it finishes the helper's context, which therefore must
 * be an Activity, or the cast throws ClassCastException.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener
{
	final MonthlyBillingHelper billing;

	FinishActivityListener(MonthlyBillingHelper paramMonthlyBillingHelper)
	{
		billing = paramMonthlyBillingHelper;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		((Activity) this.billing.context).finish();
	}
}
