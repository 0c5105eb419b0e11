/*
 * Builds one TextView per item inside a vertical LinearLayout in the scroll view, with blank items
 * added at both ends. It sizes the view to 2 * offset + 1 rows, using the first row's measured
 * height. When a touch lifts, mScrollerTask polls the scroll position every 50 ms until it stops
 * changing. It then rounds to the nearest row, smooth-scrolls there, recolours the chosen row and
 * calls the listener. setOffset takes effect only at the next setItems, which adds the blank rows.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvilia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker. setOffset(n) puts n blank rows above and below the items, so 2n + 1 rows show
 * and the middle one is chosen. Once a scroll stops the wheel snaps to a row and reports
 * onSelected(index, item), the index counting the blank rows above.
 */
public class WheelView extends ScrollView {

    private static final int CHECK_DELAY = 50;

    private LinearLayout mViews;
    private final List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    private int mItemHeight;
    private int mSelectedIndex;
    private int mLastScrollY;
    private OnWheelViewListener mOnWheelViewListener;

    private final Runnable mScrollerTask = new Runnable() {
        @Override
        public void run() {
            if (mLastScrollY != getScrollY()) {
                mLastScrollY = getScrollY();
                postDelayed(this, CHECK_DELAY);
                return;
            }
            // The scroll offset divided by the row height gives the index of the top visible row.
            // For example, a scroll of 130 with 50 px rows rounds to 3.
            int index = mItemHeight == 0 ? 0 : Math.round((float) getScrollY() / mItemHeight);
            // The result is clamped to the real items: 5 items with offset 1 make 7 entries, so
            // the top-row index stays within 0..4.
            index = Math.max(0, Math.min(index, mItems.size() - 2 * mOffset - 1));
            smoothScrollTo(0, index * mItemHeight);
            // Adding the offset turns the top-row index into the index in mItems of the middle
            // row, which is what the listener receives.
            select(index + mOffset);
            if (mOnWheelViewListener != null) {
                mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        mViews = new LinearLayout(context);
        mViews.setOrientation(LinearLayout.VERTICAL);
        addView(mViews);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mViews.removeAllViews();
        for (String item : mItems) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER);
            // Sets 12 dp of padding on each side, converted to pixels.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tv.setPadding(padding, padding, padding, padding);
            mViews.addView(tv);
        }
        View first = mViews.getChildAt(0);
        // The row is measured unconstrained because it is not laid out yet. Its height is then
        // used for every row.
        first.measure(0, 0);
        mItemHeight = first.getMeasuredHeight();
        // Without layout params, the view keeps whatever height its layout gives it.
        if (getLayoutParams() != null) {
            getLayoutParams().height = mItemHeight * (mOffset * 2 + 1);
            requestLayout();
        }
        // The first real item starts selected, matching a scroll position of zero.
        select(mOffset);
    }

    /**
     * position counts real items only. The scroll is posted so it runs after pending layout, when
     * the rows have their size and the view can scroll that far.
     */
    public void setSeletion(final int position) {
        select(position + mOffset);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemHeight);
            }
        });
    }

    private void select(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mViews.getChildCount(); i++) {
            ((TextView) mViews.getChildAt(i)).setTextColor(i == index
                    ? getResources().getColor(R.color.theme_pink) : Color.GRAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mLastScrollY = getScrollY();
            // Polling starts at the lift because a fling keeps scrolling with no further touch
            // events.
            postDelayed(mScrollerTask, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mOnWheelViewListener = listener;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
