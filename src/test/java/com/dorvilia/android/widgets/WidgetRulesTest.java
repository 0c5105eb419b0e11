/*
 * Puts bare widgets into a plain Robolectric activity and drives them with made-up touch events.
 * It checks when MySwipeRefreshLayout and WykListView call their load-more listeners and which
 * index and item WheelView reports after it stops. Each test idles the main looper after
 * setContentView so that queued work has run before the first touch.
 */
package com.dorvilia.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The widget rules the lists and pickers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sends DOWN and then UP 50 ms later, with no MOVE in between and x fixed at 50. A fromY
     * larger than toY is an upward swipe.
     */
    private static void drag(android.view.View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Three rows fit on screen, so the list is already at its end. The second upward drag loads
     * nothing because loading stays on until setLoading(false). A downward drag loads nothing, and
     * after setbLoadMore(false) neither does an upward one.
     */
    @Test
    public void loadMoreFiresOnceAtTheEndAndNotWhileLoading() {
        MySwipeRefreshLayout layout = new MySwipeRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        layout.addView(list);
        activity.setContentView(layout);
        final int[] loads = {0};
        layout.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loads[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        drag(layout, 300, 100);
        drag(layout, 300, 100);
        assertEquals(1, loads[0]);
        layout.setLoading(false);
        drag(layout, 100, 300);
        assertEquals(1, loads[0]);
        drag(layout, 300, 100);
        assertEquals(2, loads[0]);
        layout.setLoading(false);
        layout.setbLoadMore(false);
        drag(layout, 300, 100);
        assertEquals(2, loads[0]);
    }

    @Test
    public void aSwipeUpAtTheEndOfThePlaceListLoadsMore() {
        WykListView list = new WykListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        activity.setContentView(list);
        final int[] loads = {0};
        list.setOnWykLoadMoreListrener(new WykListView.OnWykLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // Unlike drag, this sends MOVE events from y 300 to 100 before the UP, and the list must
        // call its listener exactly once.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(1, loads[0]);
    }

    /**
     * Offset 1 with three visible rows makes a row a third of the wheel's height. Scrolling to 2
     * rows plus a third of a row and letting it settle must report "3:3间", where index 3 counts
     * the offset row and the item is the third one in the list.
     */
    @Test
    public void wheelReportsTheRowItStopsOnCountingTheOffset() {
        LinearLayout root = new LinearLayout(activity);
        WheelView wheel = new WheelView(activity);
        root.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        activity.setContentView(root);
        final List<String> reported = new ArrayList<String>();
        wheel.setOffset(1);
        wheel.setItems(Arrays.asList("1间", "2间", "3间", "4间", "5间"));
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                reported.add(selectedIndex + ":" + item);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        int rowHeight = wheel.getHeight() / 3;
        wheel.scrollTo(0, rowHeight * 2 + rowHeight / 3);
        // A touch that does not move only ends a touch sequence, and idleFor lets main-looper
        // tasks due within 500 ms run before the check.
        drag(wheel, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("3:3间"), reported);
    }
}
