/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt here); see BillingClient.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;

    /**
     * The library's two-string constructor takes purchase JSON and a signature instead.
     */
    public Purchase(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
