/*
 * Runs a countdown on a main-thread Handler. start disables the button, shows the whole seconds
 * left followed by the after-text, and posts a tick each second. The tick that brings the time to
 * zero or below calls reset, which enables the button and shows the before-text. onDestroy removes
 * any pending tick.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Countdown button: start() disables it and counts the seconds down, then it shows its text
 * again.
 */
public class TimeButton extends Button {

    private static final long SECOND = 1000;

    private String mTextBefore = "";
    private String mTextAfter = "";
    /**
     * All lengths are in milliseconds, and the default is 60 seconds.
     */
    private long mLength = 60 * SECOND;
    private long mLeft;
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mLeft -= SECOND;
            // With a length of 2500 ms the text shows 2, then 1, then 0. The next tick reaches
            // -500 and resets.
            if (mLeft <= 0) {
                reset();
            } else {
                setText(mLeft / SECOND + mTextAfter);
                mHandler.postDelayed(this, SECOND);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton setTextBefore(String textBefore) {
        mTextBefore = textBefore;
        setText(textBefore);
        return this;
    }

    public TimeButton setTextAfter(String textAfter) {
        mTextAfter = textAfter;
        return this;
    }

    public TimeButton setLenght(long length) {
        mLength = length;
        return this;
    }

    public void start() {
        // Removing first makes a second start restart the countdown instead of running two ticks
        // at once.
        mHandler.removeCallbacks(mTick);
        mLeft = mLength;
        setEnabled(false);
        setText(mLeft / SECOND + mTextAfter);
        mHandler.postDelayed(mTick, SECOND);
    }

    private void reset() {
        mHandler.removeCallbacks(mTick);
        setEnabled(true);
        setText(mTextBefore);
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
    }
}
