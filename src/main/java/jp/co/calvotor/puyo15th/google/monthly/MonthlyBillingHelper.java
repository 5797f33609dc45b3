/*
 * Wraps the Play in-app billing service, API version 3, for a single monthly subscription. The
 * constructor binds the service, and BillingServiceConnection fills billingService asynchronously,
 * so queryPurchases and launchPurchaseFlow need the connection to have completed first.
 * queryPurchases turns the owned-items lists into subscriptionState and purchaseToken.
 * verifyPurchase checks a SHA1withRSA signature against a Base64 public key. PurchaseDetailsTask
 * writes price, and other classes in this package read billingService and context.
 */
package jp.co.calvotor.puyo15th.google.monthly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MonthlyBillingHelper implements GoogleConfig
{
    /**
     * Token of the matched subscription from the last successful query; reset to null when the
     * query throws.
     */
    private String purchaseToken;

    /**
     * True from construction until a connect or disconnect callback arrives.
     */
    public boolean connecting;

    ServiceConnection serviceConnection;

    /**
     * Display price of the subscription SKU from the SKU details query; stays null until
     * PurchaseDetailsTask finds that SKU.
     */
    String price;

    Context context;

    /**
     * Null until onServiceConnected runs, and null again after a disconnect; callers must wait for
     * the connection before using methods that dereference it.
     */
    IInAppBillingService billingService;

    /**
     * Result of bindService; false means the service could not be bound and the error alert was
     * shown.
     */
    public boolean bound;

    // -1: not queried yet, 0: no subscription, 1: subscribed
    private int subscriptionState;

    /**
     * Binds the billing service and, if the bind is refused, shows an alert whose OK button
     * finishes the activity. subscriptionState starts at -1 whether or not the bind succeeded.
     */
    public MonthlyBillingHelper(Context arg2)
    {
        serviceConnection = new BillingServiceConnection(this);

        connecting = true;
        context = arg2;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, so only the Play Store app can answer the
        // bind.
        intent.setPackage("com.android.vending");
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!bound)
        {
            AlertDialog.Builder billingAlert = new AlertDialog.Builder(context);
            billingAlert.setTitle("認証エラー");
            // With cancelable false the user cannot dismiss the alert without pressing OK.
            billingAlert.setCancelable(false);
            billingAlert.setMessage("購入確認処理でエラーが発生しました。\nGooglePlayのバージョンが古くないかご確認ください。\nアプリを終了します。");
            billingAlert.setPositiveButton("OK", new FinishActivityListener(this));
            billingAlert.create().show();
        }

        subscriptionState = -1;
    }

    /**
     * Requests a buy intent for the given SKU as a subscription and starts it with request code
     * 1001, so the purchase result returns to the activity's onActivityResult with that code. A
     * RemoteException is only printed. A null billingService or a bundle without BUY_INTENT
     * reaches the caller as a NullPointerException.
     */
    static void launchPurchaseFlow(MonthlyBillingHelper helper, Activity activity, String sku) throws IntentSender.SendIntentException
    {
        try
        {
            // The last argument is the developer payload sent along with the purchase.
            Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), sku, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false if any of the three strings is null or empty; otherwise it parses the key and
     * checks the signature. A malformed key is not caught here, so parsePublicKey's
     * IllegalArgumentException reaches the caller.
     */
    public static boolean verifyPurchase(String publicKey, String signedData, String signature)
    {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature))
        {
            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }
        return verifySignature(parsePublicKey(publicKey), signedData, signature);
    }

    /**
     * Verifies a Base64 signature over the platform-default bytes of signedData. Any failure
     * yields false; the catch blocks only pick the log message, and an IllegalArgumentException
     * from Base64 decoding keeps the default text.
     */
    private static boolean verifySignature(PublicKey key, String signedData, String signature)
    {
        String str = "Base64 decoding failed.";
        try
        {
            java.security.Signature sig;
            sig = java.security.Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT)))
            {
                Log.e("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException ex ){
            str = "NoSuchAlgorithmException.";
        } catch (InvalidKeyException e) {
            str = "Invalid key specification.";
        } catch (SignatureException e) {
            str = "Signature exception.";
        } catch (IllegalArgumentException e) {
            // the default message already describes this case
        }
        Log.e("IABUtil/Security", str);
        return false;
    }

    /**
     * Decodes the Base64 key and builds an X.509 RSA public key. A missing RSA algorithm becomes a
     * RuntimeException; a bad key spec or bad Base64 is logged and rethrown as
     * IllegalArgumentException.
     */
    private static PublicKey parsePublicKey(String encodedPublicKey)
    {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e2) {
            throw new RuntimeException(e2);
        } catch (InvalidKeySpecException e) {
            Log.e("IABUtil/Security", "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (IllegalArgumentException e) {
            Log.e("IABUtil/Security", "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Synchronous getPurchases call for subscriptions, which must run after the service has
     * connected. For example, if the list holds the monthly SKU, the state becomes 1 and its token
     * is stored. If the SKU is absent, a state of -1 becomes 0, and a state already at 0 or 1 is
     * left as it is.
     */
    public final void queryPurchases()
    {
        try {
            Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "subs", null);
            // A non-zero response code leaves the state and token untouched, because the method
            // returns right after the if.
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0)
            {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // The three lists are read in parallel by index, so they must be equal in length.
                // A missing list throws NullPointerException, which is not caught here and reaches
                // the caller.
                for (int i = 0; i < purchaseDataList.size(); ++i)
                {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    JSONObject o = new JSONObject(purchaseData);
                    // getString throws JSONException when purchaseToken is absent, which sends
                    // control to the reset at the end of the method.
                    String token = o.getString("purchaseToken");

                    // Only this SKU sets the state to 1; other owned subscriptions are parsed but
                    // ignored. If the SKU appears more than once, the last entry's token is kept.
                    if (sku.equals("monthly_subscription_puyo15th"))
                    {
                        subscriptionState = 1;
                        purchaseToken = token;
                    }
                }
                if (subscriptionState == -1)
                {
                    subscriptionState = 0;
                }
            }
            return;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException or JSONException; the user is treated as
        // unsubscribed and the token is dropped.
        subscriptionState = 0;
        purchaseToken = null;
    }

    /**
     * Overrides the queried state from outside; ResetSubscriptionListener, for example, sets it to
     * 0.
     */
    public final void setSubscriptionState(int state)
    {
        subscriptionState = state;
    }

    public final void setPurchaseToken(String token)
    {
        purchaseToken = token;
    }

    public final int getSubscriptionState()
    {
        return subscriptionState;
    }
}
