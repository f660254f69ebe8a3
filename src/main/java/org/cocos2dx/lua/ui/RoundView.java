package org.cocos2dx.lua.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norvizo.pz.BaseActivity;
import com.norvizo.pz.R;

import org.cocos2dx.lua.sdk.SDKViewEnum;
import org.cocos2dx.lua.sdk.SDKViewManager;

/**
 * The floating user-centre entry: the small window is a button on the activity's root view, the
 * big window is the user centre it opens. Callers may be on any thread; view changes are posted
 * to the UI thread.
 */
public class RoundView {
    private static RoundView s_instance = null;
    /**
     * This is read and written only inside UI-thread runnables, which keeps creates and removes in
     * order.
     */
    private Button _smallWindow = null;

    public static RoundView getInstance() {
        if (s_instance == null) {
            s_instance = new RoundView();
        }
        return s_instance;
    }

    /**
     * Adds the floating button unless it is already on this activity's root view.
     */
    public void createSmallWindow(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout rootView = ((BaseActivity) activity).getRootView();
                // A button still on an older activity's root view does not count, so a new
                // activity gets its own button.
                if (_smallWindow != null && _smallWindow.getParent() == rootView) {
                    return;
                }
                _smallWindow = new Button(activity);
                _smallWindow.setText(R.string.float_button);
                _smallWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button takes itself away while the user centre is open.
                        removeSmallWindow(activity);
                        SDKViewManager.openView(SDKViewEnum.VIEW_USER_CENTER);
                    }
                });
                // It is pinned to the left edge, halfway down.
                rootView.addView(_smallWindow, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.START | Gravity.CENTER_VERTICAL));
            }
        });
    }

    public void removeSmallWindow(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_smallWindow != null && _smallWindow.getParent() != null) {
                    ((ViewGroup) _smallWindow.getParent()).removeView(_smallWindow);
                }
                // This is cleared even when the button had no parent, so the next create always
                // builds a new one.
                _smallWindow = null;
            }
        });
    }

    /**
     * Closes the user centre and drops it, so the next one is built with fresh state.
     */
    public void removeBigWindow(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called off the UI thread, this queues behind earlier posted changes; on the UI
                // thread it runs at once.
                SDKViewManager.closeView(SDKViewEnum.VIEW_USER_CENTER);
            }
        });
    }
}
