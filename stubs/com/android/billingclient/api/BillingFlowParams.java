/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails _skuDetails;
    String _accountId;
    String _profileId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams _params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            _params._skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            _params._accountId = accountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String profileId) {
            _params._profileId = profileId;
            return this;
        }

        public BillingFlowParams build() {
            return _params;
        }
    }
}
