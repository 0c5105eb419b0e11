/*
 * Feeds MotionEvents to a gesture recognizer that reports to an OnGestureListener.
 */
package com.dorvilia.android.utils.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
