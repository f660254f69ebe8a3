/*
 * An Activity base that hands out its public root FrameLayout through getRootView(); the field
 * stays null until something assigns it.
 */
package com.norvizo.pz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class BaseActivity extends Activity {

    public FrameLayout _rootView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public FrameLayout getRootView() {
        return _rootView;
    }
}
