/*
 * Base for the SDK's full-screen panels. The constructor inflates the given layout into this
 * ConstraintLayout and then calls the initUI hook that subclasses override. show and hide add and
 * remove the view on the activity's root view on the UI thread, and a shown flag makes repeated
 * calls do nothing.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SdkBridge;

public class SDKViewBase extends ConstraintLayout {
    /**
     * Set on the calling thread as soon as the UI task is posted, so a second show or hide that
     * comes before that task runs is still ignored.
     */
    private boolean _isShow;

    public SDKViewBase(Context context, int resId) {
        super(context);
        inflate(context, resId, this);

        // Runs before subclass field initializers, so overrides must not rely on initialized
        // subclass fields.
        initUI();
    }

    protected void initUI() {
    }

    public void show() {
        show(Gravity.CENTER);
    }

    public void show(final int gravity) {
        if (_isShow) {
            return;
        }
        final SDKViewBase view = this;
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.getInstance().getRootView().addView(view);
            }
        });
        _isShow = true;
    }

    public void hide() {
        if (!_isShow) {
            return;
        }

        final SDKViewBase view = this;
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.getInstance().getRootView().removeView(view);
            }
        });
        _isShow = false;
    }

    public void showToastMessage(final String message) {
        // An empty key shows no toast.
        if (message.isEmpty()) {
            return;
        }

        // Use the localized meta-data text if present, else the key itself
        String toastText = SdkBridge.getMetaDataString(message);
        if (toastText == null) {
            toastText = message;
        }

        final String finalToastText = toastText;
        AppActivity.s_appActiviy.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toasts must be made on the UI thread, because callers may be on other threads.
                Toast toast = Toast.makeText(AppActivity.s_appActiviy, finalToastText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
