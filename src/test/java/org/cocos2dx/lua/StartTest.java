/*
 * Checks the app's start: the activity's root view is the content view, the application object is
 * registered, and the billing client has finished setup. It then checks that the login view opened
 * by SdkBridge.login shows the expected hints and labels.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.pz.R;

import org.cocos2dx.lua.sdk.LoginView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAndOpensTheLoginView() throws Exception {
        AppActivity activity = TestApp.start();
        // The root view made in onCreate must be the first child of the content view.
        assertSame(activity.getRootView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity.getApplication(), AFApplication.s_afApplication);
        // Response code 0 is the billing library's OK.
        assertTrue(ShadowLog.getLogsForTag("GoogleSdk").stream()
                .anyMatch(log -> log.msg.equals("Setup finished. Response code: 0")));

        SdkBridge.login();
        TestApp.waitFor(() -> TestApp.find(LoginView.class).size() == 1);
        LoginView login = TestApp.only(LoginView.class);
        assertEquals("Email", ((EditText) login.findViewById(R.id.email)).getHint().toString());
        // The password field has the id code.
        assertEquals("Password", ((EditText) login.findViewById(R.id.code)).getHint().toString());
        assertEquals("Log in", ((Button) login.findViewById(R.id.loginBtn)).getText().toString());
        assertEquals("Play as guest", ((Button) login.findViewById(R.id.guestBtn)).getText().toString());
        assertEquals("Forgot password?", ((TextView) login.findViewById(R.id.forgetPassword)).getText().toString());
        assertEquals("Create an account", ((TextView) login.findViewById(R.id.registerAccount)).getText().toString());
    }
}
