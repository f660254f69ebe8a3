package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.norvizo.pz.BaseActivity;

import org.cocos2dx.lua.ui.RoundView;

/**
 * The game's activity: its root view holds the SDK views, and it owns the channel SDK.
 */
public class AppActivity extends BaseActivity {
    public static AppActivity s_appActiviy = null;
    SdkBase _sdk = null;

    public static AppActivity getInstance() {
        return s_appActiviy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before _sdk is built, so anything GoogleSdk's constructor reaches through
        // getInstance finds this activity rather than null.
        s_appActiviy = this;
        _rootView = new FrameLayout(this);
        setContentView(_rootView);
        _sdk = new GoogleSdk(this);
    }

    /**
     * Shows the floating user-centre button, or removes it and the user centre.
     */
    public void setFloatWindowEnable(boolean enable) {
        // Disabling removes the user centre as well, so neither the button nor an open centre
        // stays on the root view.
        if (enable) {
            RoundView.getInstance().createSmallWindow(this);
        } else {
            RoundView.getInstance().removeSmallWindow(this);
            RoundView.getInstance().removeBigWindow(this);
        }
    }

    @Override
    protected void onDestroy() {
        _sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the SDK after the base class has seen it, whatever its
        // request code.
        _sdk.onActivityResult(requestCode, resultCode, data);
    }
}
