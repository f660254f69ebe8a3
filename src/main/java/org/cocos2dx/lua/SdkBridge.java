package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.SDKViewEnum;
import org.cocos2dx.lua.sdk.SDKViewManager;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Static calls between the Lua game and the SDK: the game calls login, recharge and
 * submitRoleData; the results go back to Lua global functions of the same names as the
 * sdk* methods here.
 */
public class SdkBridge {
    private static final String TAG = "SdkBridge";

    public static void login() {
        SDKViewManager.openView(SDKViewEnum.VIEW_LOGIN);
    }

    public static void recharge(String param) {
        try {
            AppActivity.getInstance()._sdk.recharge(param);
        } catch (JSONException e) {
            // A malformed request is only logged, and the game gets no sdkRechargeResult for it.
            Log.e(TAG, "recharge: " + e.getMessage());
        }
    }

    public static void submitRoleData(String param) {
        try {
            AppActivity.getInstance()._sdk.submitRoleData(param);
        } catch (JSONException e) {
            Log.e(TAG, "submitRoleData: " + e.getMessage());
        }
    }

    /**
     * The application's manifest meta-data text for the key, or null when there is none.
     */
    public static String getMetaDataString(String key) {
        AppActivity activity = AppActivity.getInstance();
        try {
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data at all gives null, the same as a missing key.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The device id that guest login is keyed on. Apps can no longer read the hardware address,
     * so it is an id made on first use and kept with the app's data.
     */
    public static String getMacAddress() {
        // The id is kept under "id" in the private "device" preferences. Clearing the app's data
        // makes a new one.
        SharedPreferences sp = AppActivity.getInstance().getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = sp.getString("id", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored before any guest login uses it.
            sp.edit().putString("id", deviceId).commit();
        }
        return deviceId;
    }

    public static void sdkLoginResult() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", SDKDataManager._uid);
            json.put("email", SDKDataManager._email);
            json.put("token", SDKDataManager._token);
            // isGuest goes as a JSON boolean, so the game sees "isGuest":true, not a string.
            json.put("isGuest", SDKDataManager._isGuest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkLoginResult", json.toString());
        // The floating button appears only after the game has been told of the login.
        AppActivity.getInstance().setFloatWindowEnable(true);
    }

    public static void sdkLogout() {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkLogout", "");
    }

    /**
     * data is put in as a string inside the JSON, so the game has to parse it a second time.
     */
    public static void sdkRechargeResult(int code, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("sdkRechargeResult", json.toString());
    }
}
