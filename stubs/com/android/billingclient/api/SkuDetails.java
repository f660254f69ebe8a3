/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

/** The stand-in store keeps no prices: it knows only the product id. */
public class SkuDetails {
    private final String _sku;

    SkuDetails(String sku) {
        _sku = sku;
    }

    public String getSku() {
        return _sku;
    }

    public String getPriceCurrencyCode() {
        return "";
    }

    public long getPriceAmountMicros() {
        return 0;
    }
}
