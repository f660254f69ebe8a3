/*
 * Shows the account login screen and runs the SDK's email and guest sign-in. initUI binds the two
 * input fields and four tap targets, then fills the fields from the private "userInfo"
 * preferences. Each login sends its request through SDKReqManager with an OkHttp callback. The
 * loading overlay is shown once the request is issued, and both callbacks hide it. A reply with
 * JSON "status" true writes the uid and login flags into the static SDKDataManager fields before
 * this view closes. An email login then reports to SdkBridge, while a guest login passes on to the
 * bind-email view.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.pz.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.SDKDataManager;
import org.cocos2dx.lua.SDKReqManager;
import org.cocos2dx.lua.SdkBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends SDKViewBase
{
    private String TAG = "Login";
    /**
     * _email and _password are a snapshot of the fields taken at tap time. The success callback
     * stores _email, not whatever the field holds when the reply lands.
     */
    private EditText _editTextAccount;
    private EditText _editTextPassword;
    private String _email;
    private String _password;

    public LoginView(Context context)
    {
        super(context, R.layout.activity_login);
    }

    /**
     * Looks up the widgets and wires each tap to its handler. loadLastAccount comes last because
     * it writes straight into the two EditText fields, so both must be assigned first.
     */
    protected void initUI()
    {
        super.initUI();

        _editTextAccount = findViewById(R.id.email);
        _editTextPassword = findViewById(R.id.code);

        // 忘記密碼
        TextView forgetPasswordText = findViewById(R.id.forgetPassword);
        // setFlags replaces the paint's whole flag set with just the underline flag; it does not
        // add to the flags already there.
        forgetPasswordText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetPasswordEvent(v);
            }
        });

        // 註冊帳號文本按鈕
        TextView registerText = findViewById(R.id.registerAccount);
        registerText.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterAccountEvent(v);
            }
        });

        // 點擊登入
        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    onLoginEvent(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 以遊客帳號登入
        Button guestBtn = findViewById(R.id.guestBtn);
        guestBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onGuestLogin(view);
            }
        });

        loadLastAccount();
    }

    /**
     * Fills both fields from the "userInfo" preferences. A missing key returns "", which leaves
     * that field blank.
     */
    private void loadLastAccount()
    {
        SharedPreferences sp = AppActivity.getInstance().getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        String account = sp.getString("account", "");
        String password = sp.getString("password", "");
        _editTextAccount.setText(account);
        _editTextPassword.setText(password);
    }

    /**
     * Runs after a successful email login and stores the address under "account". commit writes
     * synchronously, so the value is on disk before the view closes.
     */
    private void saveLoginedAccount(String account)
    {
        SharedPreferences sp = AppActivity.getInstance().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("account",account);
        // The password is not kept; one that an earlier version kept is removed.
        editor.remove("password");
        editor.commit();
    }

    /**
     * If either field is empty, shows the account_or_password_not_null toast and sends nothing.
     * Otherwise the callback parses the reply. A non-JSON body gives a network_error toast, and
     * the server's "message" is toasted whatever the status. The player is logged in just when
     * "status" is true.
     */
    public void onLoginEvent(View v) throws JSONException
    {
        Log.d(TAG, "onLoginEvent");

        _email = _editTextAccount.getText().toString();
        _password = _editTextPassword.getText().toString();
        if (_email.isEmpty() || _password.isEmpty()) {
            showToastMessage("account_or_password_not_null");
        } else {
            // 網路請求
            SDKReqManager.loginAccount(_email, _password, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToastMessage("network_error");
                    SDKViewManager.hideLoading();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String dataStr = response.body().string();
                    Log.d(TAG, dataStr);

                    SDKViewManager.hideLoading();

                    JSONObject dataJson = null;
                    try {
                        dataJson = new JSONObject(dataStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastMessage("network_error");
                    }

                    // dataJson is still null when parsing failed above, so the rest is skipped and
                    // only the network_error toast appears.
                    if (dataJson != null) {
                        // Missing or mistyped fields fall back to defaults: status false means no
                        // login, and a message of "" is still passed to showToastMessage.
                        boolean status = false;
                        try {
                            status = dataJson.getBoolean("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String message = "";
                        try {
                            message = dataJson.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showToastMessage(message);

                        if (status) {
                            Log.d(TAG, "登陆成功");

                            // uid stays "" when "data" or its "uid" is absent, and the login still
                            // goes ahead with that empty uid.
                            String uid = "";
                            try {
                                JSONObject dictData = dataJson.getJSONObject("data");
                                try {
                                    uid = dictData.getString("uid");

                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // _isGuest is set false here, replacing the value left by any earlier
                            // guest login.
                            SDKDataManager._email = _email;
                            SDKDataManager._uid = uid;
                            SDKDataManager._isLogin = true;
                            SDKDataManager._isGuest = false;

                            saveLoginedAccount(SDKDataManager._email);

                            // The view is closed before SdkBridge.sdkLoginResult runs, so the
                            // result is reported with the login screen already gone.
                            SDKViewManager.closeView(LoginView.this);
                            SdkBridge.sdkLoginResult();
                        }
                    }
                }
            });

            SDKViewManager.showLoading();
        }
    }

    /**
     * Logs in without an account, using SdkBridge.getMacAddress as the device id. Reply handling
     * follows onLoginEvent. On success, though, it records just the uid, sets _isGuest true,
     * leaves _email as it was and saves nothing to preferences.
     */
    public void onGuestLogin(View view)
    {
        Log.d(TAG, "onGuestLogin");

        String deviceId = SdkBridge.getMacAddress();

        SDKReqManager.guestLogin(deviceId, new Callback() {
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

                JSONObject jsonDict = null;
                try {
                    jsonDict = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastMessage("network_error");
                }

                if (jsonDict != null) {
                    boolean status = false;
                    try {
                        status = jsonDict.getBoolean("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String message = "";
                    try {
                        message = jsonDict.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    showToastMessage(message);

                    if (status) {
                        Log.d(TAG, "游客登陆成功");

                        String uid = "";
                        try {
                            JSONObject dictData = jsonDict.getJSONObject("data");
                            try {
                                uid = dictData.getString("uid");

                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SDKDataManager._uid = uid;
                        SDKDataManager._isLogin = true;
                        SDKDataManager._isGuest = true;

                        // Instead of reporting the login here, the guest is sent to the bind-email
                        // view. setIsLogin(true) makes that view call SdkBridge.sdkLoginResult
                        // when it is closed or when the bind succeeds.
                        SDKViewManager.closeView(LoginView.this);
                        SDKViewManager.openView(SDKViewEnum.VIEW_BIND_EMAIL);
                        SDKBindEmailView.setIsLogin(true);
                    }
                }
            }
        });

        SDKViewManager.showLoading();
    }

    /**
     * Opens the reset-password view on top and leaves this login view open.
     */
    public void onForgetPasswordEvent(View view)
    {
        Log.d(TAG, "onForgetPasswordEvent");
        SDKViewManager.openView(SDKViewEnum.VIEW_RESET_PASSWORD);
    }

    public void onRegisterAccountEvent(View view)
    {
        Log.d(TAG, "onRegisterAccountEvent");

        SDKViewManager.openView(SDKViewEnum.VIEW_REG);
    }
}
