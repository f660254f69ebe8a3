/*
 * Stand-in for Google Play Billing (not served here; a billing service): only what GoogleSdk calls.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A store that connects at once, knows every product id it is asked about, and keeps the
 * purchases it made as owned until they are consumed. A billing flow is not paid (USER_CANCELED)
 * unless a test has called setNextFlowPaid(true) just before it.
 */
public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean s_payNextFlow = false;

    /** For tests only: whether the next billing flow, whatever it is, ends paid. */
    public static void setNextFlowPaid(boolean paid) {
        s_payNextFlow = paid;
    }

    private final Context _context;
    private final PurchasesUpdatedListener _listener;
    private final List<Purchase> _owned = new ArrayList<>();

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        _context = context;
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context _context;
        private PurchasesUpdatedListener _listener;

        private Builder(Context context) {
            _context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_context, _listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params._skus) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean pay = s_payNextFlow;
        s_payNextFlow = false;
        String sku = params._skuDetails.getSku();
        for (Purchase purchase : _owned) {
            if (purchase.getSku().equals(sku)) {
                return finishFlow(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned", null);
            }
        }
        if (!pay) {
            return finishFlow(BillingResponseCode.USER_CANCELED, "user canceled", null);
        }
        JSONObject json = new JSONObject();
        Purchase purchase;
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", _context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params._accountId);
            json.put("obfuscatedProfileId", params._profileId);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        _owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        return finishFlow(BillingResponseCode.OK, "", purchases);
    }

    private BillingResult finishFlow(int code, String message, List<Purchase> purchases) {
        BillingResult result = new BillingResult(code, message);
        _listener.onPurchasesUpdated(result, purchases);
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(_owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : _owned) {
            if (purchase.getPurchaseToken().equals(params._purchaseToken)) {
                _owned.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        listener.onConsumeResponse(new BillingResult(code, ""), params._purchaseToken);
    }
}
