/*
 * Stand-in for the Play Billing library (a billing service, not rebuilt here); see BillingClient.
 */
package com.android.billingclient.api;

public class SkuDetails {
    public final String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }
}
