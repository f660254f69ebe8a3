/*
 * Lets a logged-in player attach an email and password to the account, as LoginView requests after
 * a guest login. The player first asks for a verification code for the email, then submits email,
 * code and password. Both requests go through SDKReqManager, and the loading overlay stays up
 * until a callback runs. A successful bind moves the SDKDataManager state from guest to email
 * account. When the static _isLogin flag is set, the pending login is then reported to SdkBridge.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norvizo.pz.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.cocos2dx.lua.SDKDataManager;
import org.cocos2dx.lua.SDKReqManager;
import org.cocos2dx.lua.SdkBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKBindEmailView extends SDKViewBase
{
    private String TAG = "BindEmailActivity";
    private EditText _emailEditText;
    private EditText _codeEditText;
    private EditText _passwordEditText;

    /**
     * Static, so LoginView can set it without holding this view, and it is read on close or on a
     * successful bind. True means a login is still waiting to be reported through
     * SdkBridge.sdkLoginResult.
     */
    public static boolean _isLogin = false;
    private String _email;
    private String _password;

    public SDKBindEmailView(Context context)
    {
        super(context, R.layout.activity_bind_email);
    }

    /**
     * Looks up the three input fields, then connects the close, get-code and confirm taps to their
     * handlers.
     */
    protected void initUI()
    {
        super.initUI();

        _emailEditText = findViewById(R.id.email);
        _codeEditText = findViewById(R.id.code);
        _passwordEditText = findViewById(R.id.password);

        ImageButton closeImageButton = findViewById(R.id.closeImageButton);
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseEvent(v);
            }
        });

        Button getCodeButton = findViewById(R.id.codeButton);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeEvent(v);
            }
        });

        Button confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBindEmailEvent(v);
            }
        });
    }

    public static void setIsLogin(boolean isLogin)
    {
        _isLogin = isLogin;
    }

    /**
     * Closing while _isLogin is true still reports the login, so a guest who skips binding goes on
     * as a guest.
     */
    public void onCloseEvent(View view)
    {
        if (_isLogin) {
            SdkBridge.sdkLoginResult();
        }

        hide();
    }

    /**
     * An empty email shows a toast and returns before any request or overlay. The "2" passed to
     * getCode is this view's fixed value; the forgot-password view sends "4" to the same call.
     */
    public void onGetCodeEvent(View view)
    {
        String email = _emailEditText.getText().toString();
        if (email.isEmpty()) {
            showToastMessage("please_input_email");
            return;
        }

        // 请求验证码
        SDKReqManager.getCode(email, "2", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToastMessage("network_error");
                SDKViewManager.hideLoading();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.d(TAG, jsonStr);

                SDKViewManager.hideLoading();

                // Any JSON problem in this block ends in the generic network_error toast. That
                // includes a missing "status", or a missing "message" when status is false.
                try {
                    JSONObject jsonDict = new JSONObject(jsonStr);

                    boolean status = jsonDict.getBoolean("status");
                    if (status) {
                        showToastMessage("code_already_send_email");
                    } else {
                        String message = jsonDict.getString("message");
                        showToastMessage(message);
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showToastMessage("network_error");
                }
            }
        });

        SDKViewManager.showLoading();
    }

    /**
     * Checks email, code and password in that order and toasts just the first empty one. For
     * example, with both email and code empty, only please_input_email appears.
     */
    public void onBindEmailEvent(View view)
    {
        _email = _emailEditText.getText().toString();
        String code = _codeEditText.getText().toString();
        _password = _passwordEditText.getText().toString();
        if (_email.isEmpty()) {
            showToastMessage("please_input_email");
        } else if (code.isEmpty()) {
            showToastMessage("please_input_code");
        } else if (_password.isEmpty()) {
            showToastMessage("please_input_new_password");
        } else {
            // 请求绑定邮箱
            SDKReqManager.bindEmail(_email, code, _password, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToastMessage("network_error");
                    SDKViewManager.hideLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String jsonStr = response.body().string();
                    Log.d(TAG, jsonStr);

                    SDKViewManager.hideLoading();

                    try {
                        JSONObject jsonDict = new JSONObject(jsonStr);

                        boolean status = jsonDict.getBoolean("status");
                        if (status) {
                            showToastMessage("bind_email_successed");

                            // The token is an md5 of the password computed by SDKReqManager.md5,
                            // not the password itself. _uid and _isLogin are left unchanged.
                            SDKDataManager._email = _email;
                            SDKDataManager._token = SDKReqManager.md5(_password);
                            SDKDataManager._isGuest = false;

                            // Here the view hides first and the login is reported after.
                            // onCloseEvent does it the other way round.
                            hide();

                            if (_isLogin) {
                                SdkBridge.sdkLoginResult();
                            }

                        } else {
                            String message = jsonDict.getString("message");
                            showToastMessage(message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastMessage("network_error");
                    }
                }
            });

            SDKViewManager.showLoading();
        }
    }
}
