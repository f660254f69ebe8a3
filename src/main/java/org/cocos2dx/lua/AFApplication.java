/*
 * Application subclass that stores itself in a static field on creation. It registers an AppsFlyer
 * listener that only logs conversion and attribution results, then starts AppsFlyer tracking. The
 * static submitAppFlyerEvent uses that stored instance as its context, so it depends on onCreate
 * having run first. MultiDex is installed in attachBaseContext so that classes in secondary dex
 * files can be loaded by the time onCreate runs.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AFApplication extends Application{

    public static AFApplication s_afApplication;
    static String TAG = "cocos2d";
    private static final String AF_DEV_KEY= "YOUR_APPSFLYER_DEV_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        s_afApplication = this;
        // Every callback only logs at error level; no result is stored or forwarded to the game.
        AppsFlyerConversionListener conversionDataListener =new AppsFlyerConversionListener(){


            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet()) {
                    Log.e(TAG, "onConversionDataSuccess attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                Log.e(TAG, "error getting conversion data: " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String attrName : map.keySet()) {
                    Log.e(TAG, "attribute: " + attrName + " = " + map.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                Log.e(TAG, "error onAttributionFailure : " + s);

            }
        };

        // Passes the application context, so the SDK is not tied to any one Activity.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static void submitAppFlyerEvent(String eventName ,Map<String, Object> eventValue)
    {
        Log.e(TAG, "submitAppFlyerEvent: "+eventName );
        // eventValue may be null; GoogleSdk passes null for tutorial completion. s_afApplication
        // is null until onCreate has set it.
        AppsFlyerLib.getInstance().trackEvent(s_afApplication, eventName, eventValue);
    }

}
