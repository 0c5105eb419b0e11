/*
 * Stacks adapter pages vertically, each the pager's full size, and moves between them by scrolling
 * itself. populate requests every page at once at the first measure after setAdapter. onLayout
 * places each child by its page index and, when no animation runs, jumps to the current page.
 * onInterceptTouchEvent takes a vertical drag only when no child under the finger can scroll that
 * way. onTouchEvent then follows the finger, and on release it picks a page by position or fling
 * velocity and animates there via setCurrentItem and computeScroll.
 */
package com.dorvilia.android.widgets.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages stacked vertically, each as high as the pager. A vertical drag moves between them and
 * snaps to the nearest page (or the next one after a fling); drags that a page's own content can
 * take are left to it.
 */
public class VerticalViewPager extends ViewGroup {

    /**
     * These three states are reported through onPageScrollStateChanged.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private PagerAdapter mAdapter;
    /**
     * Holds the key objects from instantiateItem, indexed by page position. positionOf maps a
     * child view back to its index through them.
     */
    private final List<Object> mItems = new ArrayList<Object>();
    private OnPageChangeListener mOnPageChangeListener;
    private int mCurItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        // Pages from the previous adapter are destroyed through that adapter before it is
        // replaced.
        if (mAdapter != null) {
            for (int i = 0; i < mItems.size(); i++) {
                mAdapter.destroyItem(this, i, mItems.get(i));
            }
        }
        mItems.clear();
        mAdapter = adapter;
        // Pages are rebuilt by populate during the next measure, which requestLayout triggers.
        mCurItem = 0;
        scrollTo(0, 0);
        requestLayout();
    }

    /**
     * The pages are made at the first measure after setAdapter, as the adapter's views may not
     * exist yet when it is set.
     */
    private void populate() {
        // The empty check stops pages from being created again on each measure. An adapter with a
        // count of zero leaves the list empty, so the adapter is asked again at every measure.
        if (mAdapter != null && mItems.isEmpty()) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mItems.add(mAdapter.instantiateItem(this, i));
            }
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null) {
            return;
        }
        // Clamps the item to the page range: with 3 pages, 5 becomes 2 and -1 becomes 0.
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        // Gives the distance from the current scroll to the target page's top. With 800 px pages,
        // scrolled to 900 and going to page 2, dy is 1600 - 900 = 700.
        int dy = item * getHeight() - getScrollY();
        if (dy != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            mScroller.startScroll(0, getScrollY(), 0, dy);
            invalidate();
        }
        // The listener hears the new page as soon as the animation starts, not when it ends.
        if (changed && mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(item);
        }
        // The page is already in place, so the dragging or settling state ends here rather than in
        // computeScroll.
        if (dy == 0) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private int positionOf(View child) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mAdapter.isViewFromObject(child, mItems.get(i))) {
                return i;
            }
        }
        // A child that matches no key object is placed as page 0.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        // getDefaultSize with 0 takes the given size for EXACTLY and AT_MOST specs, so the pager
        // fills its space. Each child is forced to that exact size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = positionOf(child) * height;
            child.layout(0, top, r - l, top + height);
        }
        // Jumping to the page only when the Scroller is finished keeps a relayout from cutting a
        // running animation short.
        if (mScroller.isFinished()) {
            scrollTo(0, mCurItem * height);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int height = getHeight();
        if (mOnPageChangeListener != null && height > 0) {
            // Example: with 800 px pages and a scroll of 1000, this reports position 1, offset
            // 0.25 and 200 px.
            int position = t / height;
            int offsetPixels = t - position * height;
            mOnPageChangeListener.onPageScrolled(position, (float) offsetPixels / height, offsetPixels);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current value and requests another frame. The first
        // frame after the Scroller finishes ends the settling state.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        } else if (mScrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Whether v or a view under the point (x, y) in it can scroll itself by dy.
     */
    private boolean canScroll(View v, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            // Children are checked last to first, topmost drawn first. The point is shifted into
            // each child's coordinates, including this group's own scroll.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, dy, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The pager itself never counts, so only descendants can keep a drag.
        // canScrollVertically(-dy) asks whether the view can scroll against the finger: a finger
        // moving down (dy > 0) needs content that can scroll up.
        return v != this && v.canScrollVertically(-dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = mLastMotionY = ev.getY();
                mScroller.abortAnimation();
                // A touch during settling stops the animation and takes the gesture at once.
                // Otherwise the children receive the down event.
                return mScrollState == SCROLL_STATE_SETTLING;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitialMotionY;
                float dx = ev.getX() - mInitialMotionX;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)
                        && !canScroll(this, (int) dy, (int) ev.getX(), (int) ev.getY())) {
                    // Resetting the last Y here makes the page follow the finger from this point
                    // instead of jumping by the distance already travelled.
                    mLastMotionY = ev.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is declined, leaving it to the parent.
        if (mAdapter == null || mItems.isEmpty()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                int maxScroll = (mItems.size() - 1) * getHeight();
                // A finger moving up 30 px scrolls 30 px further down. The result is clamped
                // between the first and last page tops.
                int target = (int) (getScrollY() + mLastMotionY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(target, maxScroll)));
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                int height = getHeight();
                // Without a fling, the nearest page wins: 800 px pages scrolled to 1300 give (1300
                // + 400) / 800 = 2.
                int page = height == 0 ? mCurItem : (getScrollY() + height / 2) / height;
                if (height > 0 && Math.abs(velocity) > mMinimumVelocity) {
                    // A fast upward fling (negative velocity) goes to the page below the top edge,
                    // so a scroll of 900 gives page 2. A downward fling goes to page 1, whose top
                    // is above.
                    page = velocity < 0 ? getScrollY() / height + 1 : getScrollY() / height;
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // Settling is set first, so when setCurrentItem finds the page already in place,
                // it reports the move to idle.
                setScrollState(SCROLL_STATE_SETTLING);
                setCurrentItem(page);
                break;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
