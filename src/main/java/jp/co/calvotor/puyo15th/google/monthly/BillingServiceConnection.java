/*
 * Receives the bind callbacks for the in-app billing service and stores the resulting interface on
 * the owning MonthlyBillingHelper, which starts the bind and sets connecting before either
 * callback arrives. On connect it checks subscription support and clears connecting. On disconnect
 * it drops the interface so later reads see null.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection
{
    final MonthlyBillingHelper owner;

    BillingServiceConnection(MonthlyBillingHelper paramMonthlyBillingHelper)
    {
        owner = paramMonthlyBillingHelper;
    }


    @Override
    public final void onServiceConnected(ComponentName arg4, IBinder service)
    {
        owner.billingService = IInAppBillingService.Stub.asInterface(service);
        try {
            // Billing API version 3 with the "subs" type; a result of 0 means subscriptions are
            // supported, and any other code is only logged.
            int response = owner.billingService.isBillingSupported(3, owner.context.getPackageName(), "subs") ;
            if (response == 0)
            {
                Log.d("Google", "Billing API Version OK");
            }else{
                Log.d("Google", "......Billing API Version NG");
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        // Cleared even when the support check threw, so connecting ends false whether or not the
        // check succeeded.
        owner.connecting = false;
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
        owner.billingService = null;
        owner.connecting = false;
    }
}
