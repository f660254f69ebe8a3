/*
 * Checks Google Play purchases and role events through SdkBridge, with the test BillingClient
 * deciding whether the next purchase flow is paid. Results reach the game as sdkRechargeResult
 * calls recorded on Cocos2dxLuaJavaBridge. Paid purchases are also reported to the account server,
 * whose payments are read back. A purchase left unconsumed is reported again on later recharges
 * and on a login_success event, until a GooglePayResult event names its token.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.norvizo.pz.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.LoginView;
import org.cocos2dx.lua.sdk.SDKBindEmailView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private AppActivity _activity;

    @Before
    public void startApp() throws Exception {
        _activity = TestApp.start();
        // Each test starts with no paid flow, so only the steps that set one buy anything.
        BillingClient.setNextFlowPaid(false);
    }

    private static String request(String productId, String orderId) {
        // Builds the game's recharge JSON. roleId, productName, roleName and serverName are fixed;
        // only the product and the game order vary.
        return "{\"productId\":\"" + productId + "\",\"orderId\":\"" + orderId + "\",\"roleId\":\"role-7\","
                + "\"productName\":\"Gems\",\"roleName\":\"Hero\",\"serverName\":\"S1\"}";
    }

    /** What the game was told of purchases: each call's data. */
    private static JSONObject rechargeResult(int index) throws JSONException {
        // index counts every game call recorded since start, so it refers to the order of calls
        // within the test.
        String call = Cocos2dxLuaJavaBridge.calls.get(index);
        assertTrue(call, call.startsWith("sdkRechargeResult:"));
        JSONObject result = new JSONObject(call.substring("sdkRechargeResult:".length()));
        // Each report checked here carries kNone. The purchase itself sits in data as a JSON
        // string, which is parsed here.
        assertEquals(SdkCode.kNone, result.getInt("code"));
        return new JSONObject(result.getString("data"));
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void paidPurchase() throws Exception {
        SdkBridge.login();
        TestApp.waitFor(() -> TestApp.find(LoginView.class).size() == 1);
        TestApp.tap(TestApp.only(LoginView.class), R.id.guestBtn);
        TestApp.waitFor(() -> TestApp.find(SDKBindEmailView.class).size() == 1);
        TestApp.tap(TestApp.only(SDKBindEmailView.class), R.id.closeImageButton);
        // The login calls are dropped so that the purchase report is call 0.
        Cocos2dxLuaJavaBridge.calls.clear();

        BillingClient.setNextFlowPaid(true);
        SdkBridge.recharge(request("com.slnf.sl.300", "G-1001"));

        assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
        JSONObject told = rechargeResult(0);
        // The game's own order id comes back alongside the store's purchase JSON and its
        // signature.
        assertEquals("G-1001", told.getString("gameOrderId"));
        assertTrue(told.has("signature"));
        JSONObject purchase = new JSONObject(told.getString("originalJson"));
        assertEquals("com.slnf.sl.300", purchase.getString("productId"));
        // The role id from the request travels into the purchase record.
        assertEquals("role-7", purchase.getString("obfuscatedAccountId"));
        assertTrue(logged("cocos2d", "submitAppFlyerEvent: af_purchase"));
        // The product's price and currency are logged, here 4.99 USD.
        assertTrue(logged("GoogleSdk", "价格：4.99，币种 = USD"));

        // The server report is sent asynchronously and is matched by the store's order id, not the
        // game's.
        TestApp.waitFor(() -> TestApp.server.payments().stream()
                .anyMatch(p -> purchase.optString("orderId").equals(p.get("orderId"))));
        Map<String, String> payment = TestApp.server.payments().stream()
                .filter(p -> purchase.optString("orderId").equals(p.get("orderId"))).findFirst().get();
        assertEquals(SDKDataManager._uid, payment.get("uid"));
        assertEquals("com.slnf.sl.300", payment.get("productId"));
        assertEquals("Gems", payment.get("productName"));
        assertEquals("Hero", payment.get("roleId"));
        assertEquals("S1", payment.get("serverId"));
        // The 4.99 price is sent as float text, and 30 is sent as the channel.
        assertEquals("4.99", payment.get("money"));
        assertEquals("30", payment.get("channel"));
    }

    @Test
    public void requestsThatBuyNothing() throws Exception {
        // With no paid flow, nothing is reported.
        SdkBridge.recharge(request("com.slnf.sl.60", "G-2001"));
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

        BillingClient.setNextFlowPaid(true);
        SdkBridge.recharge(request("com.slnf.sl.61", "G-2002"));
        // A request without roleId goes through SdkBridge, which catches any JSONException. The
        // next two call the SDK directly to confirm that a missing orderId or productId throws.
        SdkBridge.recharge("{\"productId\":\"com.slnf.sl.60\",\"orderId\":\"G-2003\"}");
        assertThrows(JSONException.class, () -> _activity._sdk.recharge("{\"productId\":\"com.slnf.sl.60\",\"roleId\":\"r\"}"));
        assertThrows(JSONException.class, () -> _activity._sdk.recharge("{\"orderId\":\"G-2004\",\"roleId\":\"r\"}"));
        // Neither the sl.61 request nor any of the incomplete ones reaches the game.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void roleDataEvents() throws Exception {
        // Named events map to event names: 0401-create_role to af_create_role and
        // 051-finished-new-player to af_tutorial_completion. Others, such as 300-level_up, are
        // logged under their own name.
        SdkBridge.submitRoleData("{\"event\":\"0401-create_role\",\"roleId\":\"role-7\"}");
        assertTrue(logged("cocos2d", "submitAppFlyerEvent: af_create_role"));
        SdkBridge.submitRoleData("{\"event\":\"051-finished-new-player\"}");
        assertTrue(logged("cocos2d", "submitAppFlyerEvent: af_tutorial_completion"));
        SdkBridge.submitRoleData("{\"event\":\"300-level_up\",\"level\":12}");
        assertTrue(logged("cocos2d", "submitAppFlyerEvent: 300-level_up"));
        // Role events never call the game.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void ownedPurchasesAreReportedUntilConsumed() throws Exception {
        BillingClient.setNextFlowPaid(true);
        SdkBridge.recharge(request("com.slnf.sl.60", "G-3001"));
        // The purchase token is kept so the purchase can be consumed later.
        String token = new JSONObject(rechargeResult(0).getString("originalJson")).getString("purchaseToken");

        BillingClient.setNextFlowPaid(true);
        SdkBridge.recharge(request("com.slnf.sl.60", "G-3002"));
        // While G-3001 is still owned, a new paid request reports G-3001 again instead of G-3002.
        assertEquals("G-3001", rechargeResult(1).getString("gameOrderId"));
        SdkBridge.submitRoleData("{\"event\":\"490-login_success\"}");
        // A login_success event also reports the owned purchase.
        assertEquals("G-3001", rechargeResult(2).getString("gameOrderId"));

        // A GooglePayResult event whose extra JSON names the token consumes the purchase, so the
        // next login_success reports nothing.
        SdkBridge.submitRoleData("{\"event\":\"GooglePayResult\",\"extra\":\"{\\\"purchaseToken\\\":\\\"" + token + "\\\"}\"}");
        SdkBridge.submitRoleData("{\"event\":\"490-login_success\"}");
        assertEquals(3, Cocos2dxLuaJavaBridge.calls.size());

        BillingClient.setNextFlowPaid(true);
        SdkBridge.recharge(request("com.slnf.sl.60", "G-3003"));
        // Once the old purchase is consumed, a new purchase is reported under its own order.
        assertEquals("G-3003", rechargeResult(3).getString("gameOrderId"));
    }
}
