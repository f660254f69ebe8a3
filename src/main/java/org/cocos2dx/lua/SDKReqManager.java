/*
 * Sends the SDK's account requests to the server. Each public method builds a form of its fields
 * and hands it to post, which joins the configured base address with a path and queues the call on
 * one shared client. The server's reply is left wholly to the caller's callback. md5 stands apart:
 * it gives the lowercase hex digest that the tests compare a bound account's token with.
 */
package org.cocos2dx.lua;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Requests to the SDK's account server, whose address is the manifest setting sdk_server_url.
 * Each posts a form and answers the given callback on okhttp's own thread.
 */
public class SDKReqManager {
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient s_client = new OkHttpClient();

    private static void post(String path, FormBody body, Callback callback) {
        // The path is appended with no separator, so the setting's text must end where the path
        // should begin. When the setting is absent, the text starts with null, which okhttp
        // refuses as a URL by throwing IllegalArgumentException to the caller.
        Request request = new Request.Builder()
                .url(SdkBridge.getMetaDataString("sdk_server_url") + path)
                .post(body)
                .build();
        // enqueue returns at once. A failed connection goes to the callback's onFailure, while any
        // reply from the server, error statuses included, goes to onResponse.
        s_client.newCall(request).enqueue(callback);
    }

    public static void loginAccount(String email, String password, Callback callback) {
        post("login", new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build(), callback);
    }

    public static void guestLogin(String deviceId, Callback callback) {
        post("guestLogin", new FormBody.Builder()
                .add("deviceId", deviceId)
                .build(), callback);
    }

    public static void registerAccount(String email, String password, Callback callback) {
        post("register", new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build(), callback);
    }

    /**
     * @param type "2" for a code to bind an email, "4" for a code to reset a password
     */
    public static void getCode(String email, String type, Callback callback) {
        post("getCode", new FormBody.Builder()
                .add("email", email)
                .add("type", type)
                .build(), callback);
    }

    /**
     * Binds the email to the current guest account.
     */
    public static void bindEmail(String email, String code, String password, Callback callback) {
        // The uid is read from SDKDataManager when the call is made, so it belongs to whatever
        // account is logged in at that moment.
        post("bindEmail", new FormBody.Builder()
                .add("uid", SDKDataManager._uid)
                .add("email", email)
                .add("code", code)
                .add("password", password)
                .build(), callback);
    }

    public static void resetPassword(String email, String code, String newPassword, Callback callback) {
        post("resetPassword", new FormBody.Builder()
                .add("email", email)
                .add("code", code)
                .add("newPassword", newPassword)
                .build(), callback);
    }

    public static void synPay(String uid, String productId, String orderId, String productName,
                              String roleId, String serverId, float money, int channel, Callback callback) {
        // money and channel are sent as text: a money of 4.99f becomes 4.99 and a channel of 30
        // becomes 30, the values the purchase test expects.
        post("synPay", new FormBody.Builder()
                .add("uid", uid)
                .add("productId", productId)
                .add("orderId", orderId)
                .add("productName", productName)
                .add("roleId", roleId)
                .add("serverId", serverId)
                .add("money", String.valueOf(money))
                .add("channel", String.valueOf(channel))
                .build(), callback);
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value in two digits, so 15 gives 0f and -1
                // gives ff. The 16 digest bytes make 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this is not expected to happen. Wrapping it
            // in an unchecked exception spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
