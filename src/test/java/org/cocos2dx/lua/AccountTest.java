/*
 * Runs the account flows end to end under Robolectric against the local account server: register,
 * email and guest login, refusals, password reset and email binding. Each test starts a fresh
 * activity with the login view open, drives views by tapping and typing through TestApp, and waits
 * on the main looper for network replies. Results are checked in SDKDataManager's fields, the
 * latest toast, the views on the root view and the calls recorded on Cocos2dxLuaJavaBridge. The
 * server keeps its accounts across tests, so each test uses a new email.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norvizo.pz.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.LoginView;
import org.cocos2dx.lua.sdk.SDKBindEmailView;
import org.cocos2dx.lua.sdk.SDKForgetPasswordView;
import org.cocos2dx.lua.sdk.SDKLoadingView;
import org.cocos2dx.lua.sdk.SDKRegisterView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Shared by all tests in the run, so that no two generated emails repeat.
     */
    private static final AtomicInteger s_accounts = new AtomicInteger();
    private AppActivity _activity;

    @Before
    public void startApp() throws Exception {
        // start clears SDKDataManager and the recorded game calls, so each test sees only its own.
        _activity = TestApp.start();
        SdkBridge.login();
        TestApp.waitFor(() -> TestApp.find(LoginView.class).size() == 1);
    }

    private static String newEmail() {
        return "player" + s_accounts.incrementAndGet() + "-" + System.nanoTime() + "@mail.test";
    }

    private static void waitForToast(String text) throws InterruptedException {
        TestApp.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String lastGameCall() {
        // Entries read as a function name, a colon and its text, such as sdkLoginResult:{...}. An
        // empty list throws IndexOutOfBoundsException.
        return Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
    }

    /** Registers through the register view opened from the login view. */
    static void register(String email, String password) throws InterruptedException {
        // The register view opens over the login view, which stays in place for logging in
        // afterwards.
        TestApp.tap(TestApp.only(LoginView.class), R.id.registerAccount);
        SDKRegisterView register = TestApp.only(SDKRegisterView.class);
        TestApp.type(register, R.id.email, email);
        // The register view's password field has the id code.
        TestApp.type(register, R.id.code, password);
        ((CheckBox) register.findViewById(R.id.protocolCheckBox)).setChecked(true);
        TestApp.tap(register, R.id.regBtn);
        // A successful register closes the view; a refusal would leave it open and time out here.
        TestApp.waitFor(() -> TestApp.find(SDKRegisterView.class).isEmpty());
    }

    static void logIn(String email, String password) throws InterruptedException {
        LoginView login = TestApp.only(LoginView.class);
        TestApp.type(login, R.id.email, email);
        TestApp.type(login, R.id.code, password);
        // The toast is cleared first so a toast from an earlier step cannot end the wait.
        ShadowToast.reset();
        TestApp.tap(login, R.id.loginBtn);
        // The wait ends on a login or on any other toast, so callers can check refusals as well as
        // success.
        TestApp.waitFor(() -> SDKDataManager._isLogin || (ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals("login success")));
    }

    @Test
    public void emailLogin() throws Exception {
        String email = newEmail();
        register(email, "secret1");
        logIn(email, "secret1");

        assertTrue(SDKDataManager._isLogin);
        assertFalse(SDKDataManager._isGuest);
        assertEquals(email, SDKDataManager._email);
        assertFalse(SDKDataManager._uid.isEmpty());
        TestApp.waitFor(() -> TestApp.find(LoginView.class).isEmpty());
        // The game hears of the login only after the login view is gone, with the account's uid in
        // its JSON.
        assertTrue(lastGameCall().startsWith("sdkLoginResult:"));
        assertTrue(lastGameCall().contains("\"uid\":\"" + SDKDataManager._uid + "\""));
        // The floating Account button is then the only button on the root view.
        assertEquals("Account", TestApp.only(Button.class).getText().toString());

        // A fresh login view fills in the last email but not the password, and no password is kept
        // in the userInfo preferences.
        LoginView next = new LoginView(_activity);
        assertEquals(email, ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.code)).getText().toString());
        assertFalse(_activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void loginRefusals() throws Exception {
        String email = newEmail();
        // Empty fields are refused on the spot, before any request is sent.
        TestApp.tap(TestApp.only(LoginView.class), R.id.loginBtn);
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());

        register(email, "secret1");
        logIn(email, "wrong");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // A refused login closes the loading view and leaves the single login view open.
        assertTrue(TestApp.find(SDKLoadingView.class).isEmpty());
        assertFalse(SDKDataManager._isLogin);
        assertEquals(1, TestApp.find(LoginView.class).size());

        // With the server stopped, the request fails in okhttp, and the view reports this as a
        // network error.
        TestApp.server.stop();
        try {
            logIn(email, "secret1");
            assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            // Dropping the stopped server makes start launch a new one on the same port, so later
            // tests still have a server even if this check fails.
            TestApp.server = null;
            TestApp.start();
        }
    }

    @Test
    public void guestLogin() throws Exception {
        TestApp.tap(TestApp.only(LoginView.class), R.id.guestBtn);
        TestApp.waitFor(() -> TestApp.find(SDKBindEmailView.class).size() == 1);
        assertTrue(SDKDataManager._isLogin);
        assertTrue(SDKDataManager._isGuest);
        assertFalse(SDKDataManager._uid.isEmpty());
        assertTrue(TestApp.find(LoginView.class).isEmpty());
        // A guest login tells the game nothing while the bind-email view is open.
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

        TestApp.tap(TestApp.only(SDKBindEmailView.class), R.id.closeImageButton);
        assertTrue(TestApp.find(SDKBindEmailView.class).isEmpty());
        // Closing that view is what sends sdkLoginResult, marked as a guest.
        assertTrue(lastGameCall().contains("\"isGuest\":true"));
    }

    @Test
    public void registerThenLogIn() throws Exception {
        String email = newEmail();
        register(email, "pass123");
        // Registration logs its event under the cocos2d tag. The test waits for it because it
        // follows the server's reply.
        TestApp.waitFor(() -> ShadowLog.getLogsForTag("cocos2d").stream()
                .anyMatch(log -> log.msg.equals("submitAppFlyerEvent: af_complete_registration")));

        logIn(email, "pass123");
        assertTrue(SDKDataManager._isLogin);
    }

    @Test
    public void registerRefusals() throws Exception {
        TestApp.tap(TestApp.only(LoginView.class), R.id.registerAccount);
        SDKRegisterView register = TestApp.only(SDKRegisterView.class);
        TestApp.tap(register, R.id.regBtn);
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());

        String email = newEmail();
        TestApp.type(register, R.id.email, email);
        TestApp.type(register, R.id.code, "pass123");
        TestApp.tap(register, R.id.regBtn);
        // Filled fields pass the first check, but the unchecked agreement stops the request.
        assertEquals("Please accept the user agreement", ShadowToast.getTextOfLatestToast());

        // Tapping toggles the box on, since it started unchecked.
        TestApp.tap(register, R.id.protocolCheckBox);
        TestApp.tap(register, R.id.regBtn);
        TestApp.waitFor(() -> TestApp.find(SDKRegisterView.class).isEmpty());

        TestApp.tap(TestApp.only(LoginView.class), R.id.registerAccount);
        TestApp.tap(register, R.id.regBtn);
        // Registering the same email a second time is refused by the server, and the register view
        // stays open.
        waitForToast("email already registered");
        assertEquals(1, TestApp.find(SDKRegisterView.class).size());
    }

    @Test
    public void resetPassword() throws Exception {
        String email = newEmail();
        register(email, "old-pass");
        TestApp.tap(TestApp.only(LoginView.class), R.id.forgetPassword);
        SDKForgetPasswordView reset = TestApp.only(SDKForgetPasswordView.class);
        TestApp.type(reset, R.id.email, email);
        TestApp.tap(reset, R.id.codeButton);
        waitForToast("A verification code has been sent to your email");

        TestApp.type(reset, R.id.newPassword, "new-pass");
        TestApp.tap(reset, R.id.confirmButton);
        // A missing code is refused locally, before any request is sent.
        assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast());

        // The server is asked for the code it issued for this email under type 4, the reset kind.
        TestApp.type(reset, R.id.code, TestApp.server.codeFor(email, "4"));
        TestApp.tap(reset, R.id.confirmButton);
        waitForToast("New password set");

        // Closing the reset view returns to the login view, where the new password is used.
        TestApp.tap(reset, R.id.closeImageButton);
        logIn(email, "new-pass");
        assertTrue(SDKDataManager._isLogin);
    }

    @Test
    public void bindEmail() throws Exception {
        TestApp.tap(TestApp.only(LoginView.class), R.id.guestBtn);
        TestApp.waitFor(() -> TestApp.find(SDKBindEmailView.class).size() == 1);
        SDKBindEmailView bind = TestApp.only(SDKBindEmailView.class);
        String email = newEmail();
        TestApp.type(bind, R.id.email, email);
        TestApp.tap(bind, R.id.codeButton);
        waitForToast("A verification code has been sent to your email");

        // Picks a code that is sure to be wrong: if the issued code is 000000 it types 111111,
        // otherwise it types 000000.
        TestApp.type(bind, R.id.code, "000000".equals(TestApp.server.codeFor(email, "2")) ? "111111" : "000000");
        TestApp.type(bind, R.id.password, "bound-pass");
        TestApp.tap(bind, R.id.confirmButton);
        waitForToast("wrong verification code");
        // A refused bind leaves the account a guest.
        assertTrue(SDKDataManager._isGuest);

        // Type 2 is the bind kind of code.
        TestApp.type(bind, R.id.code, TestApp.server.codeFor(email, "2"));
        TestApp.tap(bind, R.id.confirmButton);
        waitForToast("Email bound");
        TestApp.waitFor(() -> TestApp.find(SDKBindEmailView.class).isEmpty());
        assertEquals(email, SDKDataManager._email);
        // After binding, the token is the MD5 hex of the new password.
        assertEquals(SDKReqManager.md5("bound-pass"), SDKDataManager._token);
        assertFalse(SDKDataManager._isGuest);
        // The game is told of the login again, now with the bound email.
        assertTrue(lastGameCall().contains("\"email\":\"" + email + "\""));
    }
}
