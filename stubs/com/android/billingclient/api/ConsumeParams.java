/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

public class ConsumeParams {
    String _purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams _params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            _params._purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return _params;
        }
    }
}
