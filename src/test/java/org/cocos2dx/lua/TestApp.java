/*
 * Starts the app the way Android does, brings up the local account server on the port in the
 * manifest's sdk_server_url, and drives views as a user would. waitFor pumps the main looper so
 * that replies from okhttp's threads, posted back to the UI, get handled. find and only search the
 * activity's root view, and tap runs the posted work after each click.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import accountserver.AccountServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, with the account server stand-in on the manifest's port, and
 * drives its views as a user would.
 */
final class TestApp {
    /**
     * Kept across tests and activities, so registered accounts persist for the whole run.
     */
    static AccountServer server;

    static AppActivity start() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        if (server == null) {
            // The server listens on the port of the manifest URL, so the app's requests reach it.
            server = AccountServer.start(URI.create(SdkBridge.getMetaDataString("sdk_server_url")).getPort());
        }
        SDKDataManager.reset();
        Cocos2dxLuaJavaBridge.calls.clear();
        return activity;
    }

    /** Runs the main looper until the condition holds, as network replies arrive. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds 20 ms apart, about five seconds, and stops as soon as the
        // condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check, so a reply that arrives during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends View> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(AppActivity.getInstance().getRootView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The view itself is checked first, then its children depth first.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The one view of the type on the root view. */
    static <T extends View> T only(Class<T> type) {
        List<T> found = find(type);
        // Fails with the count when the view is absent or shown more than once.
        assertTrue(type.getSimpleName() + " shown " + found.size() + " times", found.size() == 1);
        return found.get(0);
    }

    static void type(View panel, int id, String text) {
        ((TextView) panel.findViewById(id)).setText(text);
    }

    static void tap(View panel, int id) {
        // Idling runs the work the click posted; replies from the network still need waitFor.
        panel.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
