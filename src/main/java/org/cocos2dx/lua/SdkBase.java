package org.cocos2dx.lua;

import android.content.Intent;

import org.cocos2dx.lua.sdk.SDKViewManager;
import org.json.JSONException;

/**
 * Base of the channel SDKs that AppActivity creates; the game reaches it through SdkBridge.
 */
public abstract class SdkBase {
    protected AppActivity _activity;

    /**
     * @param config the channel's own settings; GoogleSdk has none and passes null.
     */
    public SdkBase(AppActivity activity, String config) {
        // The base class does not keep config; a subclass that needs it reads it in its own
        // constructor.
        _activity = activity;
    }

    /**
     * Readies the account views on the activity.
     */
    public void init() {
        SDKViewManager.init(_activity);
    }

    public abstract void recharge(String param) throws JSONException;

    public abstract void submitRoleData(String param) throws JSONException;

    /**
     * These are no-op defaults, so a channel overrides only the lifecycle hooks it uses.
     */
    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
