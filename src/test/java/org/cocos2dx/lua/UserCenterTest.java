package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvizo.pz.R;
import com.norvizo.pz.SystemLoadingView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.sdk.LoginView;
import org.cocos2dx.lua.sdk.SDKBindEmailView;
import org.cocos2dx.lua.sdk.SDKForgetPasswordView;
import org.cocos2dx.lua.sdk.SDKLoadingView;
import org.cocos2dx.lua.sdk.SDKUserCenterView;
import org.cocos2dx.lua.sdk.SDKViewManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private AppActivity _activity;

    @Before
    public void startApp() throws Exception {
        _activity = TestApp.start();
    }

    /** The floating buttons: buttons straight on the root view. */
    private List<Button> floatingButtons() {
        return TestApp.find(Button.class).stream()
                .filter(button -> button.getParent() == _activity.getRootView())
                .collect(Collectors.toList());
    }

    private SDKUserCenterView openUserCentre() throws InterruptedException {
        TestApp.waitFor(() -> floatingButtons().size() == 1);
        assertEquals("Account", floatingButtons().get(0).getText().toString());
        floatingButtons().get(0).performClick();
        TestApp.waitFor(() -> TestApp.find(SDKUserCenterView.class).size() == 1);
        assertTrue(floatingButtons().isEmpty());
        return TestApp.only(SDKUserCenterView.class);
    }

    private static String shownEmail(View userCentre) {
        return ((TextView) userCentre.findViewById(R.id.textEmail)).getText().toString();
    }

    private void logInAs(String email) throws InterruptedException {
        SdkBridge.login();
        TestApp.waitFor(() -> TestApp.find(LoginView.class).size() == 1);
        AccountTest.register(email, "pw-" + email);
        AccountTest.logIn(email, "pw-" + email);
    }

    @Test
    public void userCentreOfAnEmailAccount() throws Exception {
        String email = "centre-" + System.nanoTime() + "@mail.test";
        logInAs(email);
        SDKUserCenterView centre = openUserCentre();
        assertEquals(email, shownEmail(centre));

        TestApp.tap(centre, R.id.emailLayout);
        assertTrue(TestApp.find(SDKBindEmailView.class).isEmpty());
        TestApp.tap(centre, R.id.passwordLayout);
        TestApp.only(SDKForgetPasswordView.class);
        assertTrue(TestApp.find(SDKUserCenterView.class).isEmpty());
        TestApp.tap(TestApp.only(SDKForgetPasswordView.class), R.id.closeImageButton);

        TestApp.tap(openUserCentre(), R.id.closeImageButton);
        assertTrue(TestApp.find(SDKUserCenterView.class).isEmpty());
        TestApp.tap(openUserCentre(), R.id.exitButton);
        assertTrue(TestApp.find(SDKUserCenterView.class).isEmpty());
        assertTrue(floatingButtons().isEmpty());
        assertEquals("", SDKDataManager._uid);
        assertEquals(false, SDKDataManager._isLogin);
        assertEquals("sdkLogout:", Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1));

        String other = "other-" + System.nanoTime() + "@mail.test";
        logInAs(other);
        assertEquals(other, shownEmail(openUserCentre()));
    }

    @Test
    public void userCentreOfAGuest() throws Exception {
        SdkBridge.login();
        TestApp.waitFor(() -> TestApp.find(LoginView.class).size() == 1);
        TestApp.tap(TestApp.only(LoginView.class), R.id.guestBtn);
        TestApp.waitFor(() -> TestApp.find(SDKBindEmailView.class).size() == 1);
        TestApp.tap(TestApp.only(SDKBindEmailView.class), R.id.closeImageButton);

        SDKUserCenterView centre = openUserCentre();
        assertEquals("No email bound", shownEmail(centre));
        TestApp.tap(centre, R.id.passwordLayout);
        assertEquals("Please bind an email first", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.find(SDKForgetPasswordView.class).isEmpty());

        TestApp.tap(centre, R.id.emailLayout);
        TestApp.only(SDKBindEmailView.class);
        assertTrue(TestApp.find(SDKUserCenterView.class).isEmpty());
        assertEquals(1, floatingButtons().size());
    }

    @Test
    public void loadingOverlays() throws Exception {
        SDKViewManager.showLoading();
        SDKViewManager.showLoading();
        TestApp.waitFor(() -> TestApp.find(SDKLoadingView.class).size() == 1);
        SDKViewManager.hideLoading();
        TestApp.waitFor(() -> TestApp.find(SDKLoadingView.class).isEmpty());

        SystemLoadingView loading = new SystemLoadingView(_activity, "Connecting to the game");
        loading.show();
        TestApp.waitFor(() -> TestApp.find(SystemLoadingView.class).size() == 1);
        assertEquals("Connecting to the game", ((TextView) loading.findViewById(R.id.textView)).getText().toString());
        loading.hide();
        TestApp.waitFor(() -> TestApp.find(SystemLoadingView.class).isEmpty());
    }
}
