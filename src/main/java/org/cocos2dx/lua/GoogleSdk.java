/*
 * Bridges the game's SDK calls to Google Play Billing and AppsFlyer. On construction it fills a
 * fixed list of product ids, builds a BillingClient and connects; each successful connection also
 * queries the details of those products into skuDetails. Billing work is wrapped in Runnables
 * handed to executeServiceRequest, which runs them at once when connected or starts a new
 * connection first. recharge keeps the request JSON in _rechargeInfo and launches a purchase for a
 * product found in skuDetails; the purchases listener reports each purchased item to SdkBridge
 * and, when its product is known, to AppsFlyer and the server through onSubmitPayInfo. A purchase
 * is consumed only when submitRoleData later receives a GooglePayResult event carrying its token.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSdk extends SdkBase {
    static String TAG = "GoogleSdk";
    private AppActivity m_appActivity = null;
    private GoogleSignInClient mGoogleSignInClient;
    private final static int RC_SIGN_IN = 9001;
    private Intent signInIntent;
    private GoogleSignInOptions gso;
    private BillingClient mBillingClient;
    private Timer timer1;
    /**
     * Set true only by a setup that returns OK, and false on a failed setup or a disconnect;
     * executeServiceRequest reads it to choose between running now and reconnecting.
     */
    private boolean isConnect = false;
    /**
     * Product ids sent with each sku query; an id absent from getPriceByProductId is reported to
     * AppsFlyer with revenue 0.
     */
    private List googleSkuList = new ArrayList();
    /**
     * Holds the JSON of the most recent recharge call; onSubmitPayInfo reads names from it, so
     * when several purchases are in flight it reflects only the last request.
     */
    private JSONObject _rechargeInfo = null;


    public GoogleSdk(AppActivity activity) {
        super(activity, null);
        m_appActivity = activity;
        init();

        initGooglePay();


    }


    public void initGooglePay() {
        googleSkuList.add("com.slnf.sl.60");
        googleSkuList.add("com.slnf.sl.120");
        googleSkuList.add("com.slnf.sl.300");
        googleSkuList.add("com.slnf.sl.680");
        googleSkuList.add("com.slnf.sl.980");
        googleSkuList.add("com.slnf.sl.1280");
        googleSkuList.add("com.slnf.sl.1630");
        googleSkuList.add("com.slnf.sl.1980");
        googleSkuList.add("com.slnf.sl.2330");
        googleSkuList.add("com.slnf.sl.2580");
        googleSkuList.add("com.slnf.sl.3280");
        googleSkuList.add("com.slnf.sl.5180");
        googleSkuList.add("com.slnf.sl.6480");

        // Purchase results from every billing flow arrive in mPurchasesUpdatedListener.
        mBillingClient = BillingClient.newBuilder(m_appActivity)
                .setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        // The runnable is empty, so this first connection only sets isConnect and triggers the sku
        // query.
        startServiceConnection(runnable);

    }


    /**
     * When not connected, the runnable is handed to a new connection attempt and runs only if that
     * setup returns OK; on any other code it is dropped without a callback.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (isConnect) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }


    /**
     * Each call opens a new connection with its own listener; there is no queue, so only this
     * attempt's executeOnSuccess runs on success.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        Log.d(TAG, "开始连接Play");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.e(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isConnect = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                    // Runs after the caller's runnable and completes asynchronously, so a recharge
                    // made before the first query has returned finds skuDetails null and launches
                    // nothing.
                    querySkuDetails(googleSkuList);
                } else {
                    isConnect = false;
                    //没有连接
                }

            }


            @Override
            public void onBillingServiceDisconnected() {
                // The next request reconnects through executeServiceRequest
                Log.e(TAG, "onBillingServiceDisconnected");
                isConnect = false;
            }
        });
    }


    @Override
    public void recharge(String param) throws JSONException {
        Log.d("GooglePay-----start:", param);

        JSONObject json = new JSONObject(param);
        final String productid = json.getString("productId");
        final String orderId = json.getString("orderId");

        final String userId = json.getString("roleId");
        Log.e(TAG, "productid = " + productid + " orderId = " + orderId);

        // Stored before the flow starts, so onSubmitPayInfo can read product, role and server
        // names when the purchase completes.
        _rechargeInfo = json;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Matches the requested id against the last successful sku query; an unknown id,
                // or a null or empty list, launches nothing and produces no callback.
                if (skuDetails != null && skuDetails.size() > 0) {
                    for (SkuDetails sku : skuDetails) {
                        if (sku.getSku().equals(productid)) {
                            Log.e(TAG, "recharge" + sku.getSku());
                            // roleId is set as the account id and the game order id as the profile
                            // id; the purchase handlers read the profile id back as gameOrderId.
                            BillingFlowParams params = BillingFlowParams.newBuilder()
                                    .setSkuDetails(sku)
                                    .setObfuscatedAccountId(userId)
                                    .setObfuscatedProfileId(orderId)
                                    .build();
                            mBillingClient.launchBillingFlow(m_appActivity, params);
                            break;
                        }
                    }
                }
            }
        };

        executeServiceRequest(runnable);

    }


    /**
     * Null until the first sku query returns a non-null list, and replaced by each later one.
     */
    private List<SkuDetails> skuDetails;

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            String message = billingResult.getDebugMessage();

            Log.e(TAG, "debugMessage" + message + billingResult.getResponseCode());
            // A null or empty purchase list goes to the else branch whatever the response code,
            // and only ITEM_ALREADY_OWNED is acted on there.
            if (purchases != null && purchases.size() > 0) {

                // With a non-empty list, any code other than OK is ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    for (Purchase purchase : purchases) {
                        Log.e(TAG, "purchase " + purchase.getPurchaseToken() + " package " + purchase.getPackageName());
                        Log.e(TAG, "purchaseState " + purchase.getPurchaseState());
                        // Pending purchases are not reported here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            // If a put throws, the JSON built so far is still sent below.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("originalJson", purchase.getOriginalJson());
                                json.put("signature", purchase.getSignature());
                                json.put("gameOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());//拉订单时获取到的订单号
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //回调支付成功  通知服务器
                            SdkBridge.sdkRechargeResult(SdkCode.kNone, json.toString());

                            // A purchase whose sku is not in skuDetails still reaches SdkBridge
                            // above but is not passed to onSubmitPayInfo.
                            if (skuDetails.size() > 0)
                                for (SkuDetails sku : skuDetails) {
                                    if (sku.getSku().equals(purchase.getSku())) {

                                        onSubmitPayInfo(purchase, sku);
                                        break;
                                    }
                                }
                        }
                    }
                }
            } else {
                // Handle any other error codes.
                switch (billingResult.getResponseCode()) {


                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        // For one-time products, already owned means an earlier purchase was not
                        // consumed; the re-query sends every purchased item to SdkBridge again.
                        onQueryPurchase();
                        break;

                }
            }
        }
    };

    /**
     * Reports every owned INAPP purchase in PURCHASED state to SdkBridge, without AppsFlyer or
     * server reporting; it runs on ITEM_ALREADY_OWNED and after a login success event.
     */
    private void onQueryPurchase() {
        Log.e(TAG, "onQueryPurchaseState");

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // A null result or a null list reports nothing.
                if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        Log.e(TAG, "purchase " + purchase.getPurchaseToken() + " package " + purchase.getPackageName());
                        Log.e(TAG, "purchaseState " + purchase.getPurchaseState());
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("originalJson", purchase.getOriginalJson());
                                json.put("signature", purchase.getSignature());
                                json.put("gameOrderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());//拉订单时获取到的订单号
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //回调支付成功  通知服务器

                            SdkBridge.sdkRechargeResult(SdkCode.kNone, json.toString());
                        }
                    }
                }
            }
        };
        executeServiceRequest(runnable);

    }


    //消耗掉
    private void consumePuchase(final String purchaseToken) {
        // Consuming frees the product to be bought again; only an OK result is logged, and a
        // consume that fails leaves the purchase owned, so onQueryPurchase will report it again.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.e(TAG, "消耗成功");

                        }
                    }
                });
            }
        };

        executeServiceRequest(runnable);
    }


    private void onSubmitPayInfo(Purchase purchase, SkuDetails sku) {
        // SDKDataManager._uid is an empty string unless something has set it.
        String guid = SDKDataManager._uid;
        String productId = sku.getSku();
        String orderId = purchase.getOrderId();
        // Revenue comes from the fixed table in getPriceByProductId, not from the SkuDetails
        // price, and is always tagged USD; for example, com.slnf.sl.300 reports 4.99.
        float money = (float) getPriceByProductId(productId);
        String productName = "";
        String roleid = "";
        String serverId = "";

        // Each key is read in its own try, so one missing key leaves only that value empty.
        if (_rechargeInfo != null) {
            try {
                productName = _rechargeInfo.getString("productName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                roleid = _rechargeInfo.getString("roleName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                serverId = _rechargeInfo.getString("serverName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        Log.e(TAG, "价格：" + getPriceByProductId(sku.getSku()) + "，币种 = " + "USD");

        eventValue.put("af_currency", "USD");
        eventValue.put("af_revenue", money);
        eventValue.put("af_order_id",orderId);
        eventValue.put("af_content_id",productId);
        AFApplication.submitAppFlyerEvent("af_purchase", eventValue);


        // The response body is only logged and a failure is ignored; nothing is retried.
        SDKReqManager.synPay(guid,productId,orderId,productName,roleid,serverId,money,30, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.d(TAG,result);
            }
        });

    }


    /**
     * Only a non-null result replaces skuDetails. Each base_products entry holds currency, id and
     * price in micros; a 0.99 price is 990000.
     */
    private void querySkuDetails(final List skuList) {
        Log.d(TAG, "开始查询SkuDetails");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                Log.e(TAG, "onSkuDetailsResponse" + billingResult + "\n" + skuDetailsList);
                                // Process the result.
                                if (skuDetailsList != null) {
                                    // A null list keeps the previous skuDetails.
                                    skuDetails = skuDetailsList;

                                    List<JSONObject> base_products = new ArrayList();
                                    for (SkuDetails skuDetail : skuDetails) {
                                        JSONObject json = new JSONObject();
                                        try {
                                            json.put("skuCurrency", skuDetail.getPriceCurrencyCode());
                                            json.put("productId", skuDetail.getSku());
                                            json.put("priceMicro", skuDetail.getPriceAmountMicros());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        base_products.add(json);
                                    }
                                }
                            }
                        });
            }
        };

        executeServiceRequest(runnable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void submitRoleData(String param) throws JSONException {
        JSONObject data = new JSONObject(param);
        String eventName = data.getString("event");
        Log.d(TAG, eventName);

        if (eventName.equals("0401-create_role")) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_role_id", data.getString("roleId"));
            AFApplication.submitAppFlyerEvent("af_create_role", eventValue);
        } else if (eventName.equals("051-finished-new-player")) {
            AFApplication.submitAppFlyerEvent("af_tutorial_completion", null);
        } else if (eventName.equals("GooglePayResult")) {//支付成功，消耗订单
            // extra is parsed from its string form into a second JSONObject to reach
            // purchaseToken.
            JSONObject extra_info = new JSONObject(data.getString("extra"));
            String purchaseToken = extra_info.getString("purchaseToken");
            Log.e(TAG, "支付token " + purchaseToken);
            consumePuchase(purchaseToken);
        } else {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            Iterator iterator = data.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // getString turns non-string values into text, so numbers reach AppsFlyer as
                // strings.
                String value = data.getString(key);
                eventValue.put(key, value);
            }
            AFApplication.submitAppFlyerEvent(eventName, eventValue);
            if (eventName.equals("490-login_success")) {
                // After a login, owned purchases are reported to SdkBridge again.
                onQueryPurchase();
            }
        }
    }


    /**
     * Fixed USD prices for the ids in googleSkuList; any other id, for example one added only to
     * that list, returns 0.
     */
    public double getPriceByProductId(String productId) {
        switch (productId) {
            case "com.slnf.sl.60":
                return 0.99D;
            case "com.slnf.sl.120":
                return 1.99D;
            case "com.slnf.sl.300":
                return 4.99D;
            case "com.slnf.sl.680":
                return 9.99D;
            case "com.slnf.sl.980":
                return 14.99D;
            case "com.slnf.sl.1280":
                return 19.99D;
            case "com.slnf.sl.1630":
                return 24.99D;
            case "com.slnf.sl.1980":
                return 29.99D;
            case "com.slnf.sl.2330":
                return 34.99D;
            case "com.slnf.sl.2580":
                return 39.99D;
            case "com.slnf.sl.3280":
                return 49.99D;
            case "com.slnf.sl.5180":
                return 79.99D;
            case "com.slnf.sl.6480":
                return 99.99D;
        }
        return 0D;
    }


}
