/*
 * Extends the support pull-to-refresh layout with a load-more trigger judged from raw touches.
 * dispatchTouchEvent records where a touch starts. On release after an upward drag longer than the
 * touch slop, it asks canLoad whether the list child shows its last row, and if so it sets the
 * loading flag and calls the listener. The caller clears the flag with setLoading(false) when its
 * load ends, and setbLoadMore(false) turns the trigger off.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

/**
 * Pull to refresh, plus load more: a pull up on its list at the last row calls
 * OnLoadListener.onLoad(), while load-more is on and no load is running.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private OnLoadListener mOnLoadListener;
    private boolean bLoadMore = true;
    private boolean isLoading = false;
    private final int mTouchSlop;
    private float mDownY;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop keeps short moves from counting as a pull: with a slop of 16 px, a finger
        // rising 10 px triggers nothing.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                && mDownY - ev.getY() > mTouchSlop && canLoad()) {
            // Loading is set before the callback, so canLoad rejects further releases until
            // setLoading(false) is called.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
        // Every event still reaches the normal pull-to-refresh handling, because the load check
        // never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad() {
        AbsListView listView = null;
        // If several children are list views, the last one found is used.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                listView = (AbsListView) child;
            }
        }
        // A list with zero rows never triggers. With 20 rows, the last visible position must be
        // 19.
        return mOnLoadListener != null && bLoadMore && !isLoading && listView != null
                && listView.getCount() > 0 && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    public void setbLoadMore(boolean bLoadMore) {
        this.bLoadMore = bLoadMore;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
