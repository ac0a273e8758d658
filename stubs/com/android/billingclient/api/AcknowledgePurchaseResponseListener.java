/* Stand-in for Google Play Billing (no Play Store runs here): it answers unpaid unless a test puts purchases into it. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
