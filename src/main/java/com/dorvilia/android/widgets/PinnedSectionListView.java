/*
 * Draws a copy of the current section's header row over the top of the list. Each scroll callback
 * runs updatePinned, which walks back from the first visible row to the nearest row whose view
 * type the adapter marks as pinned. When the section changes, it builds and lays out a separate
 * view for that row. It also works out an upward shift once the next header comes within the
 * header's height. dispatchDraw then paints that view, and an optional shadow under it, after the
 * list's own rows.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section row (a row of a type the adapter pins) stays at the top while the rows
 * of its section scroll under it; the next section pushes it up.
 */
public class PinnedSectionListView extends ListView {

    /**
     * The shadow height is in pixels and is not scaled by screen density.
     */
    private static final int SHADOW_HEIGHT = 8;

    private View mPinnedView;
    /**
     * -1 means nothing has been pinned yet, so the first update always builds a view.
     */
    private int mPinnedPosition = -1;
    private int mTranslateY;
    private boolean mShadowVisible = true;
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x40000000, 0x00000000});

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // The cast fails unless the adapter implements PinnedSectionListAdapter, which
        // updatePinned checks before calling this.
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visibleCount) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || visibleCount == 0) {
            mPinnedView = null;
            return;
        }
        int section = first;
        // Walks upward: if rows 0 and 3 are headers and row 5 is first visible, row 3 is pinned.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // No header exists at or above the first visible row, for example plain rows before the
        // first section, so nothing is drawn.
        if (section < 0) {
            mPinnedView = null;
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // A fresh view (null convertView) keeps the pinned copy apart from the list's recycled
            // rows. It is rebuilt only when the section changes.
            mPinnedView = adapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
            mPinnedPosition = section;
        }
        mTranslateY = 0;
        // Only the first header below the top row matters. Child index i is position first + i,
        // because the children start at the first visible row.
        for (int i = 1; i < visibleCount && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < mPinnedView.getHeight()) {
                    // Example: a 60 px header with the next header's top at 40 gives a shift of
                    // -20, pushing the pinned copy partly off the top.
                    mTranslateY = nextTop - mPinnedView.getHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            // The paddings are added so the pinned view lines up with the rows' content area.
            canvas.translate(getPaddingLeft(), getPaddingTop() + mTranslateY);
            mPinnedView.draw(canvas);
            if (mShadowVisible) {
                mShadow.setBounds(0, mPinnedView.getHeight(), mPinnedView.getWidth(),
                        mPinnedView.getHeight() + SHADOW_HEIGHT);
                mShadow.draw(canvas);
            }
            canvas.restore();
        }
    }

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }
}
