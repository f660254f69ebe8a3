/*
 * Shows the signed-in user's account panel and sends its buttons to other SDK views or to logout.
 * The panel reads the guest flag and email from SDKDataManager's static fields and shows either
 * the email or a meta-data placeholder text for guests. Binding an email is allowed only for
 * guests, and changing the password only for non-guests. Closing the panel, directly or after
 * opening another view, removes the RoundView big window and creates the small one.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvizo.pz.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKDataManager;
import org.cocos2dx.lua.SdkBridge;
import org.cocos2dx.lua.ui.RoundView;

public class SDKUserCenterView extends SDKViewBase {
    /**
     * Has no initializer on purpose: initUI runs from the superclass constructor, and an
     * initializer here would run afterwards and overwrite the TextView found there.
     */
    private TextView _textEmail;

    public SDKUserCenterView(Context context) {
        super(context, R.layout.activity_user_center);
    }

    @Override
    protected void initUI() {
        super.initUI();
        ImageButton closeImageButton = findViewById(R.id.closeImageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseEvent(v);
            }
        });

        // Must be assigned before the onRefreshInfo call at the end of initUI, which dereferences
        // it.
        _textEmail = findViewById(R.id.textEmail);

        FrameLayout emailButton = findViewById(R.id.emailLayout);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindEmail(v);
            }
        });

        FrameLayout passwordButton = findViewById(R.id.passwordLayout);
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangePassword(v);
            }
        });

        Button exitLogin = findViewById(R.id.exitButton);
        exitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitLogin(v);
            }
        });

        onRefreshInfo();
    }

    public void onRefreshInfo() {
        // Guests have no email, so a localized placeholder read by key is shown instead.
        if (SDKDataManager._isGuest) {
            _textEmail.setText(SdkBridge.getMetaDataString("un_bind_email"));
        } else {
            _textEmail.setText(SDKDataManager._email);
        }
    }

    public void onCloseEvent(View v) {
        hide();
        // Swaps the big floating window for the small one, so the small one returns whenever this
        // panel closes.
        RoundView.getInstance().removeBigWindow(AppActivity.s_appActiviy);
        RoundView.getInstance().createSmallWindow(AppActivity.s_appActiviy);
    }

    public void onBindEmail(View v) {
        // A click from a non-guest does nothing.
        if (!SDKDataManager._isGuest) {
            return;
        }
        SDKViewManager.openView(SDKViewEnum.VIEW_BIND_EMAIL);
        SDKBindEmailView.setIsLogin(false);
        // Closes this panel after the bind view is opened, which also restores the small floating
        // window.
        onCloseEvent(v);
    }

    public void onChangePassword(View v) {
        if (SDKDataManager._isGuest) {
            // The key is resolved through meta-data in showToastMessage, or shown as-is if no text
            // is found.
            showToastMessage("please_bind_email");
            return;
        }
        SDKViewManager.openView(SDKViewEnum.VIEW_RESET_PASSWORD);
        onCloseEvent(v);
    }

    public void onExitLogin(View v) {
        // Unlike onCloseEvent, this creates no small window and turns the floating window off, and
        // it clears local account data before the SDK logout.
        hide();
        SDKDataManager.reset();
        AppActivity.s_appActiviy.setFloatWindowEnable(false);
        SdkBridge.sdkLogout();
    }
}
