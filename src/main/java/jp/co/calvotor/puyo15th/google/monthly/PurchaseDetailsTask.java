/*
 * Background task that fetches the subscription SKU details, records the price on the helper, and
 * then launches the purchase flow for the activity. It runs on the AsyncTask worker thread and
 * reads owner.billingService, so the service must already be connected. Failures are printed, and
 * the task returns null either way.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseDetailsTask extends AsyncTask
{
    final MonthlyBillingHelper owner;

    /**
     * Package name passed to the billing calls.
     */
    private String packageName ;
    /**
     * Activity that starts the buy intent and receives the result with request code 1001.
     */
    private Activity activity ;

    PurchaseDetailsTask(MonthlyBillingHelper paramMonthlyBillingHelper, String name, Activity mActivity )
    {
        super();

        owner = paramMonthlyBillingHelper;

        packageName = name ;
        activity = mActivity ;
    }

    /**
     * Queries details for the single SKU. When the response is 0, each entry's productId is
     * compared, and the matching entry's price string is stored in owner.price.
     */
    private Long purchaseInBackground() {

        try {
            ArrayList<String> skuList = new ArrayList<String>();
            skuList.add("monthly_subscription_puyo15th");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = owner.billingService.getSkuDetails(3, packageName, "subs", querySkus);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0)
            {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    if (sku.equals("monthly_subscription_puyo15th"))
                    {
                        owner.price = price;
                    }
                }
            }
            // Runs whether or not the details query succeeded, so a missing price does not block
            // the purchase; an exception before this line skips it.
            MonthlyBillingHelper.launchPurchaseFlow(owner, activity, "monthly_subscription_puyo15th");


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Ignores params; PurchaseLaunchRunnable passes an empty array.
        return purchaseInBackground();
    }
}
