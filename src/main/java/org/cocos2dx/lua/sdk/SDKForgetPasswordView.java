/*
 * Runs a two-step password reset for an email account: request a verification code for the
 * address, then submit email, code and new password. Both requests go through SDKReqManager with
 * OkHttp callbacks. The loading overlay is shown after each call and hidden when its callback
 * runs. Results are only toasted. No shared login state changes, and the view stays open after a
 * successful reset until the back button hides it.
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

import org.cocos2dx.lua.SDKReqManager;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKForgetPasswordView extends SDKViewBase
{
    private String TAG = "ForgetPasswordActivity";
    private EditText _emailEditText;
    private EditText _codeEditText;
    private EditText _newPasswordEditText;
    /**
     * _codeBtn is kept as a field, unlike the other buttons, though in this view only its click
     * listener is set.
     */
    private Button _codeBtn;

    public SDKForgetPasswordView(Context context)
    {
        super(context, R.layout.activity_forget_password);
    }

    /**
     * Wires the close image button to onBack, then looks up the three input fields and wires the
     * code and confirm buttons to their request handlers.
     */
    protected void initUI()
    {
        super.initUI();

        ImageButton backButton = findViewById(R.id.closeImageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        _emailEditText = findViewById(R.id.email);
        _codeEditText = findViewById(R.id.code);
        _newPasswordEditText = findViewById(R.id.newPassword);

        _codeBtn = findViewById(R.id.codeButton);
        _codeBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                onGetCodeEvent(v);
            }
        });

        Button confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordEvent(v);
            }
        });
    }

    /**
     * Hides this view alone; the view that opened it is not touched.
     */
    public void onBack(View view)
    {
        hide();
    }

    /**
     * Follows the same flow as the bind-email code request, but passes "4" as the second argument
     * to getCode. An empty email toasts and returns with no request and no overlay.
     */
    public void onGetCodeEvent(View view)
    {
        String email = _emailEditText.getText().toString();
        if (email.isEmpty()) {
            showToastMessage("please_input_email");
            return;
        }

        SDKReqManager.getCode(email, "4", new Callback() {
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

                // A true "status" shows the fixed code_already_send_email toast; the server's
                // "message" is shown only when status is false. A missing field or a non-JSON body
                // falls through to network_error.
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
     * Fields are checked in the order email, code, new password. The first empty one picks the
     * toast and nothing is sent. The new password is passed to resetPassword exactly as typed.
     */
    public void onResetPasswordEvent(View view)
    {
        String email = _emailEditText.getText().toString();
        String code = _codeEditText.getText().toString();
        String newPassword = _newPasswordEditText.getText().toString();

        if (email.isEmpty()) {
            showToastMessage("please_input_email");
        } else if (code.isEmpty()) {
            showToastMessage("please_input_code");
        } else if (newPassword.isEmpty()) {
            showToastMessage("please_input_new_password");
        } else {
            SDKReqManager.resetPassword(email, code, newPassword, new Callback() {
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
                        // A successful reset only shows a toast. The fields keep their text, and
                        // the player gets back to login by closing the view.
                        if (status) {
                            showToastMessage("new_password_set_successed");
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
    }
}
