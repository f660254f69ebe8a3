/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** A purchase read from its JSON, as the store hands it over. */
public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String _originalJson;
    private final String _signature;
    private final JSONObject _json;

    Purchase(String originalJson, String signature) throws JSONException {
        _originalJson = originalJson;
        _signature = signature;
        _json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    public String getOrderId() {
        return _json.optString("orderId");
    }

    public String getPackageName() {
        return _json.optString("packageName");
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public int getPurchaseState() {
        return _json.optInt("purchaseState");
    }

    public String getPurchaseToken() {
        return _json.optString("purchaseToken");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(_json.optString("obfuscatedProfileId"));
    }

    public static class PurchasesResult {
        private final List<Purchase> _purchases;

        PurchasesResult(List<Purchase> purchases) {
            _purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return _purchases;
        }
    }
}
