package com.privalio.qingteng.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Disables itself and counts down once per second, then restores defaultText and enables itself
 * again.
 */
@SuppressLint("AppCompatCustomView")
public class CountDownTextView extends TextView {

    /**
     * The seconds left; equal to countdownSeconds when idle, which isIdle checks.
     */
    private int remainingSeconds = 60;
    /** The length that setTimes gave, 60 by default; each countdown starts from it. */
    private int countdownSeconds = 60;
    private String defaultText;
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With 60 the first tick runs at once and shows 59S重新获取. The last shows 1S, and the
            // next tick resets.
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                // Resets to the length that setTimes gave.
                remainingSeconds = countdownSeconds;
                setEnabled(true);
                setText(defaultText);
            } else {
                setText(remainingSeconds + "S重新获取");
                postDelayed(tickRunnable, 1000L);
            }
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Captures the XML text to restore after the countdown. Views built in code get it only
        // through setContent.
        defaultText = getText().toString();
    }

    public void setContent(String content) {
        defaultText = content;
    }

    public void setTimes(int times) {
        remainingSeconds = times;
        countdownSeconds = times;
    }

    public void startCountdown() {
        setEnabled(false);
        post(tickRunnable);
    }

    public boolean isIdle() {
        // True only when remainingSeconds is the full length, which relies on the tick's reset.
        return remainingSeconds == countdownSeconds;
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = 21)
    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
