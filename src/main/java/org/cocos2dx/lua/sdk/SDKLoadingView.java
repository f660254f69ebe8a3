/*
 * Shows a spinning progress bar while an SDK request is pending and hides itself after 15 seconds
 * at most. show starts a java.util.Timer whose ticks run on the UI thread through AppActivity.
 * Each tick checks the timeout and turns the bar. hide cancels and drops the timer, so the next
 * show starts a fresh one.
 */
package org.cocos2dx.lua.sdk;

import android.content.Context;
import android.widget.ProgressBar;

import com.norvizo.pz.R;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lua.AppActivity;

public class SDKLoadingView extends SDKViewBase
{
    private ProgressBar _progressBar;
    private Timer _timer;
    private long _startTime = 0;
    /**
     * Timeout in milliseconds: 15 * 1000 = 15000, which is 300 ticks of the 50 ms timer.
     */
    private int _maxShowTime = 15 * 1000;

    public SDKLoadingView(Context context)
    {
        super(context, R.layout.loading_layout);
    }

    protected void initUI()
    {
        super.initUI();

        _progressBar = findViewById(R.id.progressBar);
    }

    public void show()
    {
        super.show();

        // A timer exists only while shown; a second show keeps its spin and timeout.
        if (_timer != null) {
            return;
        }
        _timer = new Timer();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long curTime = System.currentTimeMillis();
                        // The timeout is checked before rotating. The first tick past 15000 ms
                        // calls this class's hide, which also cancels the timer.
                        if (curTime - _startTime > _maxShowTime) {
                            hide();
                            return;
                        }

                        float rotation = _progressBar.getRotation();
                        _progressBar.setRotation(rotation + 18f);
                    }
                });
            }
        };

        _startTime = System.currentTimeMillis();
        // The first tick runs at once, then one every 50 ms. At 18 degrees per tick, 20 ticks × 18
        // = 360 degrees, one full turn each second.
        _timer.schedule(timerTask, 0, 50);
    }

    public void hide() {
        super.hide();

        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }
}
