/*
 * Adds a stretchable header and swipe-up loading to a ListView. While the view passed to
 * setHeadView is the first child at the top, or a pull is under way, a drag is turned into a
 * distance from 0 to MAX_DISTANCE and sent to onWykScroll. Releasing past 390 calls onRefresh,
 * after which a worker thread steps the distance back to 0 through the Handler. Otherwise an
 * upward swipe that ends on the last item calls onLoadMore. All three listeners are expected to be
 * set.
 */
package com.dorvilia.android.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class WykListView extends ListView {

    /**
     * The refresh threshold is MAX_DISTANCE minus this value, which is 390.
     */
    private final int REFRESH_DISTANCE = 10;    //下拉最小距离
    private final int BACK_TIMES = 20;            //回弹次数
    private final int BACK_TIME = 250;            //回弹时间

    public static final float MAX_DISTANCE = 400;

    private boolean bTouch;                    //是否允许拖拽
    private boolean bAnimDone;                //回弹动画是否完成
    /**
     * Stays true until the first MOVE of a non-pull gesture records mDownY; canLoadMore sets it
     * back to true.
     */
    private boolean bFirstTouch;
    private boolean bFirstTouchForScale;    //缩放头部时是否是第一次点下，是的话重新赋予down事件
    private boolean bLoadMore;
    /**
     * Set when onLoadMore fires, and blocks further calls until setLoading(false).
     */
    private boolean bLoading;
    private float mDownY;
    private float mUpY;
    private float mDistance;
    private int mTimes;                        //回弹次数

    private View mHeadView;                    //头部view

    private Context mContext;

    private OnWykRefreshListener mWykRefreshListrener;
    private OnWykLoadMoreListener mWykLoadMoreListrener;
    private OnWykScrollListener mWykScrollListener;

    private Handler mHandler;

    public WykListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public WykListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public WykListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        bTouch = true;
        bAnimDone = true;
        bFirstTouch = true;
        bFirstTouchForScale = true;
        bLoadMore = true;
        bLoading = false;
        // A no-argument Handler binds to the Looper of the thread that builds the view, so the
        // rebound thread's messages reach the listener on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // End of the rebound: report 0, re-enable the list and reset the pull state, so
                // the next touch starts fresh.
                if (msg.what == 291) {
                    mWykScrollListener.onWykScroll(0);
                    setEnabled(true);
                    bAnimDone = true;
                    bFirstTouch = true;
                    bFirstTouchForScale = true;
                    mDistance = 0;
                    mDownY = 0;
                } else if (msg.what == 292) {
                    float d = (float) msg.obj;
                    mWykScrollListener.onWykScroll(d);
                }
            }
        };
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a rebound runs this flag is false, and the event is consumed without reaching
        // ListView.
        if (bAnimDone) {
            View childView = getChildAt(0);
            if (childView != null && childView == mHeadView) {
                int fromTop = childView.getTop();
                // The mDistance > 0 check keeps a pull in progress in pull mode even when the
                // header's top is no longer 0.
                if (fromTop == 0 || mDistance > 0) {
                    bTouch = true;
                } else {
                    bTouch = false;
                }
            } else {
                bTouch = false;
            }

            if (bTouch) {
                doScaleAnim(ev);
                // In pull mode the event still goes on to ListView after the distance is updated.
                return super.onTouchEvent(ev);
            } else {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first MOVE records where the swipe starts; canLoadMore compares it
                        // with the last position.
                        if (mDownY == 0 && bFirstTouch) {
                            mDownY = ev.getRawY();
                            bFirstTouch = false;
                        }
                        mUpY = ev.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        canLoadMore();
                        break;
                }
                return super.onTouchEvent(ev);
            }
        }

        return true;
    }

    public void setOnWykRefreshListrener(OnWykRefreshListener listrener) {
        mWykRefreshListrener = listrener;
    }

    public void setOnWykLoadMoreListrener(OnWykLoadMoreListener listener) {
        mWykLoadMoreListrener = listener;
    }

    public void setOnWykScrollListener(OnWykScrollListener listener) {
        mWykScrollListener = listener;
    }

    private boolean doScaleAnim(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                System.out.println("cancel");
                break;
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first MOVE in pull mode takes its Y as the start point, since the DOWN may
                // have arrived while the list was not in pull mode.
                if (mDownY == 0 || bFirstTouchForScale) {
                    mDownY = ev.getRawY();
                    bFirstTouchForScale = false;
                } else {
                    // For example, a start of 500 and a finger at 700 give 200; a finger at 1000
                    // gives 500, clamped to 400; moving above the start gives 0.
                    mDistance = ev.getRawY() - mDownY;
                    if (mDistance < 0) {
                        mDistance = 0;
                    } else if (mDistance > MAX_DISTANCE) {
                        mDistance = MAX_DISTANCE;
                    }
                    //头部缩放
                    mWykScrollListener.onWykScroll(mDistance);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDistance == 0) {
                    mWykScrollListener.onWykScroll(0);
                } else {
                    // Only a pull past 390 refreshes; with 400 as the clamp, that is the last 10
                    // pixels of travel.
                    if (mDistance > MAX_DISTANCE - REFRESH_DISTANCE) {//刷新
                        mWykRefreshListrener.onRefresh();
                    }
                    //回弹
                    doBackAnim();
                }
                break;
        }
        // onTouchEvent hands the event to ListView after this method returns, so it is not
        // handed on here as well.
        return true;
    }

    /**
     * With mDistance 400 the step is 20: messages carry 380, 360 and so on down to 20 for mTimes 1
     * to 19, about 12 ms apart, then the end message at mTimes 20 resets the distance to 0.
     */
    private void doBackAnim() {
        // Clearing bAnimDone below makes onTouchEvent ignore touches, so mDistance stays fixed
        // while the thread reads it.
        this.setEnabled(false);
        mTimes = 1;
        bAnimDone = false;
        final float distancePerTimes = mDistance / BACK_TIMES;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!bAnimDone) {
                    if (mTimes == BACK_TIMES) {
                        bAnimDone = true;
                        mHandler.sendEmptyMessage(291);
                    } else {
                        Message msg = new Message();
                        msg.what = 292;
                        msg.obj = mDistance - mTimes * distancePerTimes;
                        mHandler.sendMessage(msg);
                        mTimes++;
                        try {
                            Thread.sleep(12);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    private void canLoadMore() {
        if (isBottom() &&
                !bLoading &&
                bLoadMore &&
                mDownY - mUpY > ViewConfiguration.get(mContext).getScaledTouchSlop()) {
            bLoading = true;
            mWykLoadMoreListrener.onLoadMore();
        }
        // Runs whether or not loading started, so the next swipe records a new start point.
        mDownY = 0;
        bFirstTouch = true;
    }

    private boolean isBottom() {
        return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
    }

    public void setHeadView(View headView) {
        this.mHeadView = headView;
    }

    public void setLoadMore(boolean loadMore) {
        this.bLoadMore = loadMore;
    }

    /**
     * Callers pass false when loading ends, so the next swipe at the bottom can load again.
     */
    public void setLoading(boolean loading) {
        this.bLoading = loading;
    }


    public interface OnWykScrollListener {
        void onWykScroll(float distance);
    }

    public interface OnWykRefreshListener {

        void onRefresh();
    }

    public interface OnWykLoadMoreListener {

        void onLoadMore();
    }
}
