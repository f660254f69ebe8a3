/*
 * A loading overlay that inflates a progress bar with a caption, adds itself to the activity's
 * root view on show(), and spins the bar 18 degrees every 50 ms from a Timer. Each tick posts to
 * the UI thread. Once more than 12 seconds have passed since show(), a tick calls hide() instead,
 * which removes the view and cancels the timer. The _isShow flag turns a second show() while
 * shown, or a hide() while hidden, into a no-op. The flag changes on the calling thread before the
 * posted add or remove has run.
 */
package com.norvizo.pz;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SystemLoadingView extends ConstraintLayout {
    protected BaseActivity _activity;
    private String _desc;
    private long _startTime = 0;
    /**
     * Milliseconds. At one tick per 50 ms this is about 240 ticks, or 4320 degrees, which is 12
     * full turns of the bar.
     */
    private final int _maxShowTime = 12000;
    private ProgressBar _progressBar;
    private TextView _textView;
    private Timer _timer;
    private boolean _isShow;

    public SystemLoadingView(BaseActivity activity, String desc) {
        super(activity.getBaseContext());

        inflate(activity.getBaseContext(), R.layout.system_loading_layout, this);
        _activity = activity;
        _desc = desc;
        initUI();
    }

    protected void initUI() {
        _progressBar = findViewById(R.id.progressBar);
        _textView = findViewById(R.id.textView);
        _textView.setText(_desc);
    }

    public void show() {
        if (_isShow) {
            return;
        }
        SystemLoadingView self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getRootView() must be non-null by the time this runs, because BaseActivity
                // starts the field as null.
                _activity.getRootView().addView(self);
            }
        };
        _activity.runOnUiThread(runnable);
        _isShow = true;
        // hide() cancels the timer and sets it to null, so each show() after a hide gets a fresh
        // Timer; a cancelled java.util.Timer cannot schedule new tasks.
        if (_timer == null)
            _timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if ((System.currentTimeMillis() - _startTime) > _maxShowTime) {
                            // hide() runs here on the UI thread and cancels the timer, which stops
                            // further ticks after this one.
                            hide();
                        } else {
                            float r = _progressBar.getRotation();
                            r += 18;
                            _progressBar.setRotation(r);
                        }
                    }
                };
                _activity.runOnUiThread(runnable);
            }
        };
        // _startTime is set before scheduling, so even a first tick that runs at once measures
        // from this show.
        _startTime = System.currentTimeMillis();
        _timer.schedule(timerTask, 0, 50);
    }

    public void hide() {
        if (!_isShow) {
            return;
        }
        SystemLoadingView self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                _activity.getRootView().removeView(self);
            }
        };
        _activity.runOnUiThread(runnable);
        _isShow = false;
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

}
