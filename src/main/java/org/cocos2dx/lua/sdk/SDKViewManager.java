/*
 * Keeps a static cache that holds one panel per SDKViewEnum. It builds each panel on first use
 * through getView and shows and hides panels by that key. init must run before openView or the
 * close methods, because it creates the map. The loading panel is held apart from the map in its
 * own field, so closeView and closeAll never touch the instance that showLoading creates.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;

public class SDKViewManager {
    private static Context _context;
    private static WindowManager _wm;
    /**
     * closeView(SDKViewEnum) removes its entry, so the next openView builds a new instance.
     * closeView(SDKViewBase) and closeAll only hide, so the cached instances are reused.
     */
    private static HashMap<SDKViewEnum, SDKViewBase> _views;
    private static boolean _isInit;
    private static SDKLoadingView _loadingView;

    public static void init(Context context) {
        _context = context;
        _wm = (WindowManager)_context.getSystemService(Context.WINDOW_SERVICE);
        _isInit = true;
        _views = new HashMap<>();
    }

    public static View openView(SDKViewEnum viewEnum) {
        SDKViewBase view = _views.get(viewEnum);
        if (view == null) {
            view = getView(viewEnum);
        }
        // Re-putting a cached view stores the same object again, so nothing changes.
        _views.put(viewEnum, view);
        // Does nothing if the view is already shown, so opening an open view twice adds it only
        // once.
        view.show();
        return view;
    }

    public static void closeView(SDKViewEnum viewEnum) {
        SDKViewBase view = _views.get(viewEnum);
        if (view != null) {
            view.hide();
            _views.remove(viewEnum);
        }
    }

    public static void closeView(SDKViewBase view) {
        // Compares by identity and hides only the first match. The view stays cached, so reopening
        // it shows the same instance.
        Object[] keySet =  _views.keySet().toArray();
        for (int i = 0; i < keySet.length; ++i) {
            SDKViewBase sdkViewBase = _views.get(keySet[i]);
            if (sdkViewBase == view) {
                sdkViewBase.hide();
                break;
            }
        }
    }

    public static void closeAll() {
        Object[] keySet =  _views.keySet().toArray();
        for (int i = 0; i < keySet.length; ++i) {
            SDKViewBase sdkViewBase = _views.get(keySet[i]);
            // Views that are already hidden are skipped by hide's flag check.
            sdkViewBase.hide();
        }
    }

    /**
     * Each call constructs a new panel, which inflates its layout and runs initUI. Callers cache
     * the result.
     */
    private static SDKViewBase getView(SDKViewEnum viewEnum) {
        switch (viewEnum) {
            case VIEW_REG:
                return new SDKRegisterView(AppActivity.s_appActiviy);
            case VIEW_LOGIN:
                return new LoginView(AppActivity.s_appActiviy);
            case VIEW_RESET_PASSWORD:
                return new SDKForgetPasswordView(AppActivity.s_appActiviy);
            case VIEW_BIND_EMAIL:
                return new SDKBindEmailView(AppActivity.s_appActiviy);
            case VIEW_USER_CENTER:
                return new SDKUserCenterView(AppActivity.s_appActiviy);
            case VIEW_LOADING:
                return new SDKLoadingView(AppActivity.s_appActiviy);
            default:
                return null;
        }
    }

    public static void showLoading() {
        if (_loadingView == null) {
            // Built directly rather than through openView, so it never enters _views.
            _loadingView = (SDKLoadingView)getView(SDKViewEnum.VIEW_LOADING);
        }
        _loadingView.show();
    }

    /**
     * Drops the instance, so the next showLoading builds a new one. Replies call this from network
     * threads, so it runs on the UI thread, after the showLoading that follows each request.
     */
    public static void hideLoading() {
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread, where the field is set to null, so a double hide is a
                // no-op.
                if (_loadingView != null) {
                    _loadingView.hide();
                    _loadingView = null;
                }
            }
        });
    }
}
