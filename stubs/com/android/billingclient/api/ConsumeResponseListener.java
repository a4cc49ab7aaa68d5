// Stand-in for Google Play Billing (no Play store here): answers unpaid, members the app calls only.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
