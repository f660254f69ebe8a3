/*
 * Shows the registration form and creates an email account through SDKReqManager.registerAccount.
 * A request goes out only when both fields are filled and the terms checkbox is ticked. The
 * loading overlay covers the wait, and both callbacks remove it. On a successful reply the view
 * hides and submits an "af_complete_registration" analytics event through AFApplication.
 * Registering neither logs the player in nor touches SDKDataManager.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvizo.pz.R;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.cocos2dx.lua.AFApplication;
import org.cocos2dx.lua.SDKReqManager;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKRegisterView extends SDKViewBase
{
    private String TAG = "register";
    private TextView _protocolTextView;
    private CheckBox _protocolCheckBox;
    private EditText _accountEditText;
    /**
     * The account field is read from R.id.email and the password field from R.id.code, the same
     * ids LoginView uses for its two fields.
     */
    private EditText _passwordEditText;

    public SDKRegisterView(Context context)
    {
        super(context, R.layout.activity_register);
    }

    protected void initUI()
    {
        super.initUI();

        _accountEditText = findViewById(R.id.email);
        _passwordEditText = findViewById(R.id.code);
        _protocolCheckBox = findViewById(R.id.protocolCheckBox);
        _protocolTextView = findViewById(R.id.protocolTextView);
        _protocolTextView.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        _protocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProtocolEvent(v);
            }
        });

        // 关闭按钮
        ImageButton closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseEvent(v);
            }
        });

        // 注册按钮
        Button regBtn = findViewById(R.id.regBtn);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRegisterEvent declares JSONException, so it is caught here and only printed.
                try {
                    onRegisterEvent(v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onCloseEvent(View v)
    {
        hide();
    }

    /**
     * An empty email or password shows account_or_password_not_null before the checkbox is looked
     * at. With both filled, an unticked checkbox shows please_access_use_protocol and sends
     * nothing.
     */
    public void onRegisterEvent(View v) throws JSONException
    {
        Log.d(TAG, "onRegisterEvent");

        String emailStr = _accountEditText.getText().toString();
        String passwordStr = _passwordEditText.getText().toString();

        if (!emailStr.isEmpty() && !passwordStr.isEmpty()) {

            boolean isChecked = _protocolCheckBox.isChecked();
            if (!isChecked) {
                showToastMessage("please_access_use_protocol");
            } else {
                SDKReqManager.registerAccount(emailStr, passwordStr, new Callback() {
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

                        // dataJson stays null on a non-JSON body, which has already shown
                        // network_error, so the success branch is skipped.
                        JSONObject dataJson = null;
                        try {
                            dataJson = new JSONObject(dataStr);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastMessage("network_error");
                        }
                        if (dataJson != null) {
                            // A missing "status" counts as failure, and a missing "message" still
                            // shows an empty string.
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
                                // The form hides before the event is built, whatever happens while
                                // the event map is filled below.
                                hide();

                                // Appflyer 埋点
                                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                // "username" is read from the reply's top level, not from "data".
                                // When it is absent, the key is left out and only "time" is sent.
                                try {
                                    eventValue.put("username", dataJson.getString("username"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The device clock in milliseconds since the epoch, taken when the
                                // reply is handled, not when the request was sent.
                                eventValue.put("time", System.currentTimeMillis());

                                AFApplication.submitAppFlyerEvent("af_complete_registration", eventValue);
                            }
                        }
                    }
                });

                SDKViewManager.showLoading();
            }

        } else {
            showToastMessage("account_or_password_not_null");
        }
    }

    /**
     * Tapping the underlined terms text only writes a log line; nothing else happens.
     */
    public void onProtocolEvent(View v)
    {
        Log.d(TAG, "onProtocolEvent");
    }
}
