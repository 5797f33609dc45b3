/*
 * Declares queries for billing readiness and subscription status, plus hooks to start and stop
 * billing.
 */
package jp.co.calvotor.puyo15th.google.billing;

public interface BillingCallbacks {
    boolean isReady();
    boolean isSubscribed();
    void startBilling();
    void stopBilling();
}
