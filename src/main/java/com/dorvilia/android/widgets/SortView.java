/*
 * Draws a vertical bar of 28 index keys and reports the key under the finger. On the first draw,
 * once the height is known, one TextView per key is added to a padded vertical LinearLayout, each
 * with an equal share of that height. Touch Y is mapped to a key index using the same share:
 * Change receives the key each time the index changes, ChangeAfter runs on release, and each
 * change restarts a fade on the optional anim view.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvilia.android.R;

/**
 * A-Z排序右边竖条
 */
public class SortView extends RelativeLayout {

    private final String[] sortKeys = new String[]{"当前", "历史", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};

    private static final int TEXT_SIZE = 10;
    private static final int PADDING = 10;

    boolean isLoaded = false;
    int curIndex = -1;
    int oldIndex = -1;
    /**
     * Pixel height of one key; it stays 0 until the first draw and is used by both layout and
     * touch mapping.
     */
    int itemTvHeight;
    Context context;

    LinearLayout mainLayout;
    OnKeyChangeListener onKeyChangeListener;
    View animView;

    public SortView(final Context context) {
        this(context, null);
    }

    /**
     * Builds mainLayout; the one-argument constructor comes here too.
     */
    public SortView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setPadding(PADDING, PADDING, PADDING, PADDING);
        addView(mainLayout);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The items need getHeight(), which is only set after layout, so they are built here and
        // not in the constructor.
        if (!isLoaded) {
            setTextViews();
            isLoaded = true;
        }
    }

    private void setTextViews() {
        // Integer division: a height of 590 gives (590 - 20) / 28 = 20, leaving 10 pixels unused
        // at the bottom.
        itemTvHeight = (getHeight() - 2 * PADDING) / sortKeys.length;
        int maxWordLength = 0;
        Paint paint = new Paint();
        for (int i = 0; i < sortKeys.length; i++) {

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, itemTvHeight));
            textView.setTextSize(TEXT_SIZE);
            textView.getPaint().setFakeBoldText(true);
            textView.setText(sortKeys[i]);
            textView.setTextColor(context.getResources().getColor(R.color.sort_view));
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            mainLayout.addView(textView);

            paint.setTextSize(TEXT_SIZE);
            float width = paint.measureText(sortKeys[i]);
            if (width > maxWordLength) {
                maxWordLength = (int) Math.ceil(width) + PADDING;
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = getChildAt(0).getLayoutParams().width * 10;

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With itemTvHeight 20, y = 75 gives (75 - 10) / 20 = 3.25, cast to 3, which is
                // key "B"; a touch in the top padding gives a negative index, which is clamped to
                // 0.
                curIndex = (int) ((event.getY() - PADDING) / itemTvHeight);
                if (curIndex < 0) {
                    curIndex = 0;
                }
                // Recording the start index stops MOVE events inside the same key from firing
                // Change again.
                oldIndex = curIndex;
                // A touch below the last key gives an index of 28 or more and is ignored.
                if (onKeyChangeListener != null && curIndex < sortKeys.length) {
                    onKeyChangeListener.Change(sortKeys[curIndex]);
                    startAnim();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reported on release when the final index is in range, after any Change calls.
                if (onKeyChangeListener != null && curIndex < sortKeys.length) {
                    onKeyChangeListener.ChangeAfter();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                curIndex = (int) ((event.getY() - PADDING) / itemTvHeight);
                if (curIndex < 0) {
                    curIndex = 0;
                }
                if (onKeyChangeListener != null && curIndex != oldIndex
                        && curIndex < sortKeys.length) {
                    onKeyChangeListener.Change(sortKeys[curIndex]);
                    startAnim();
                    oldIndex = curIndex;
                }
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }

    public void setOnKeyChangeListener(OnKeyChangeListener onKeyChangeListener) {
        this.onKeyChangeListener = onKeyChangeListener;
    }

    public void setAnimView(final View view) {
        animView = view;
    }

    private void startAnim() {
        if (animView != null) {
            // The view stays fully visible for 1000 ms, then fades to transparent over 500 ms, and
            // fillAfter keeps it hidden; each key change restarts this, so the view stays shown
            // until 1.5 s after the last change.
            Animation anim = new AlphaAnimation(1, 0);
            anim.setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setStartOffset(1000);
            anim.setFillAfter(true);
            animView.startAnimation(anim);
        }
    }

    /**
     * Change receives the key text as listed in sortKeys; ChangeAfter follows on ACTION_UP.
     */
    public interface OnKeyChangeListener {
        void Change(String key);

        void ChangeAfter();
    }

    /**
     * Returns the internal array, not a copy.
     */
    public String[] getSortKeys() {
        return sortKeys;
    }
}
