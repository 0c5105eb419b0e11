/*
 * Robolectric tests of the nearby tab and the screens a place opens, all against the test server
 * with the last city id stored as 15. The tab tests drive paging, category choice, refresh and
 * city changes, and count the list rows beneath the headers. The place tests build a place's
 * intent from the server's own list. They then check the detail texts, the call dialog, share and
 * map, and the navigation that needs a located position.
 */
package com.dorvilia.android.nearby;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.NaviActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The nearby tab, a place, its map and the navigation view.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // City 15 is the one place() queries, so the tab and the helper see the same places.
        SharedPreferencesUtil.setLastHistoryID(15);
    }

    private static int rows(ListView list) {
        // Only headers are subtracted, because a city without places adds a header rather than a
        // row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /**
     * Searches the first two pages of type 0 for city 15 and wraps the match as JSON under "gson",
     * the form the detail screens read; an id found on neither page fails the test.
     */
    private static Intent place(int id) throws Exception {
        for (int page = 0; page < 2; page++) {
            List<ENearbyCategory> places = ENearbyCategory.getENearbyCategoryList(
                    new JSONArray(TestSupport.post("cn/around/list", "page=" + page + "&type=0&city_id=15")));
            for (ENearbyCategory place : places) {
                if (place._id == id) {
                    return new Intent().putExtra("gson", new Gson().toJson(place));
                }
            }
        }
        throw new AssertionError("no place " + id);
    }

    @Test
    public void theTabListsTheCitysPlacesByPageAndCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = TestSupport.fragment(main, NearbyFragment.class).getView();
        final ListView list = (ListView) tab.findViewById(R.id.lv_main);
        // The first page shows five places.
        TestSupport.waitFor(() -> rows(list) == 5);
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.settle();
        // Scrolling to the last row brings up the title bar.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_title).getVisibility());
        long now = SystemClock.uptimeMillis();
        View layout = tab.findViewById(R.id.srl_main);
        // A quick upward swipe from y 300 to y 100 at the end of the list loads the next page,
        // taking the count from 5 to 7.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        TestSupport.waitFor(() -> rows(list) == 7);
        click(tab.findViewById(R.id.iv_head1_food));
        // The food category leaves three places and colours its title pink.
        TestSupport.waitFor(() -> rows(list) == 3);
        assertEquals(main.getResources().getColor(R.color.theme_pink),
                ((TextView) tab.findViewById(R.id.tv_title_food)).getCurrentTextColor());
        click(tab.findViewById(R.id.tv_title_drink));
        TestSupport.waitFor(() -> rows(list) == 2);
        // The refresh keeps the drink category, so the count stays at two.
        TestSupport.refresh(layout);
        TestSupport.waitFor(() -> rows(list) == 2);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NearbyDetailActivity.class.getName(), open.getComponent().getClassName());
        // The first row opens the detail of a type-2 place, matching the drink category chosen.
        assertEquals(2, new Gson().fromJson(open.getStringExtra("gson"), ENearbyCategory.class).type);
    }

    @Test
    public void onlyTheLastTabsPlacesShowAndAFailedTabClosesItsProgress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = TestSupport.fragment(main, NearbyFragment.class).getView();
        final ListView list = (ListView) tab.findViewById(R.id.lv_main);
        TestSupport.waitFor(() -> rows(list) == 5);
        // The two clicks run back to back with no wait between them, so both loads overlap; only
        // the drink result, type 2, may end up in the list.
        tab.findViewById(R.id.iv_head1_food).performClick();
        tab.findViewById(R.id.iv_head1_drink).performClick();
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
        TestSupport.settle();
        assertEquals(2, rows(list));
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            assertEquals(2, ((ENearbyCategory) list.getAdapter().getItem(i)).type);
        }
        TestSupport.stopServer();
        // With the server down, the play category's load fails, and its progress must still close.
        click(tab.findViewById(R.id.iv_head1_play));
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
    }

    @Test
    public void aCityWithoutPlacesShowsTheEmptyRowAndACityChangeReloads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) TestSupport.fragment(main, NearbyFragment.class).getView().findViewById(R.id.lv_main);
        TestSupport.waitFor(() -> rows(list) == 5);
        // City 1 has no places, so the list shows an extra header as the empty row: three headers
        // and no rows. City 15 again gives two headers and five rows.
        SharedPreferencesUtil.setLastHistoryID(1);
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
        TestSupport.waitFor(() -> list.getHeaderViewsCount() == 3 && rows(list) == 0);
        SharedPreferencesUtil.setLastHistoryID(15);
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
        TestSupport.waitFor(() -> list.getHeaderViewsCount() == 2 && rows(list) == 5);
    }

    @Test
    public void aPlaceShowsItsDetailsCallMenuShareAndMap() throws Exception {
        NearbyDetailActivity place = TestSupport.start(NearbyDetailActivity.class, place(1));
        assertEquals("南翔小笼馆", ((TextView) place.findViewById(R.id.tv_head2_name)).getText().toString());
        assertEquals("￥60/人", ((TextView) place.findViewById(R.id.tv_head2_price)).getText().toString());
        assertEquals("10:00-22:00", ((TextView) place.findViewById(R.id.tv_head2_opening_hours)).getText().toString());
        assertEquals("黄浦区豫园路85号", ((TextView) place.findViewById(R.id.tv_head2_location)).getText().toString());
        assertEquals("9折优惠", ((TextView) place.findViewById(R.id.nearby_headview2_tv_discount)).getText().toString());
        // The menu web view loads the place's menu page.
        assertTrue(shadowOf((WebView) place.findViewById(R.id.nearby_headview2_webview)).getLastLoadedUrl().endsWith("page/menu-1"));
        click(place.findViewById(R.id.ll_head2_phone));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The call dialog shows the place's phone number.
        assertEquals("021-55501001", ((TextView) call.findViewById(R.id.tv_content)).getText().toString());
        // Each poll presses share again until a chooser has started.
        TestSupport.waitFor(() -> {
            place.findViewById(R.id.iv_share).performClick();
            return shadowOf(place).peekNextStartedActivity() != null;
        });
        // The shared text carries the place's info page path.
        assertTrue(shadowOf(place).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains("around/info/1"));
        click(place.findViewById(R.id.ll_head2_map));
        assertEquals(NearbyMapDetailActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void priceTextsAndAPlaceWithoutPhoneOrCoupon() throws Exception {
        NearbyDetailActivity cafe = TestSupport.start(NearbyDetailActivity.class, place(3));
        // Place 3 has no phone and no coupon, so the phone text shows the placeholder and the
        // discount block is gone.
        assertEquals("暂无电话", ((TextView) cafe.findViewById(R.id.tv_head2_phone)).getText().toString());
        assertEquals(View.GONE, cafe.findViewById(R.id.nearby_headview2_ll_discount_content).getVisibility());
        // Place 5 is shown as free and place 6 as price unknown.
        assertEquals("免费", ((TextView) TestSupport.start(NearbyDetailActivity.class, place(5))
                .findViewById(R.id.tv_head2_price)).getText().toString());
        assertEquals("价格不详", ((TextView) TestSupport.start(NearbyDetailActivity.class, place(6))
                .findViewById(R.id.tv_head2_price)).getText().toString());
    }

    @Test
    public void aClosedMapGetsNoLaterLocation() throws Exception {
        org.robolectric.android.controller.ActivityController<NearbyMapDetailActivity> map =
                Robolectric.buildActivity(NearbyMapDetailActivity.class, place(5)).setup();
        TestSupport.settle();
        // The map is destroyed before the next locate, and toasts are reset so that any count
        // comes from that locate alone.
        map.pause().stop().destroy();
        ShadowToast.reset();
        com.dorvilia.android.manager.MapManager.getInstance().startLocate();
        TestSupport.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theMapNavigatesOnceLocatedElseLocatesAgain() throws Exception {
        NearbyMapDetailActivity map = TestSupport.start(NearbyMapDetailActivity.class, place(5));
        assertEquals("豫园", ((TextView) map.findViewById(R.id.tv_name)).getText().toString());
        // With no location set at start, the map reports the locate failure.
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        TestSupport.fix(31.2397, 121.4906);
        map.findViewById(R.id.img_daohang).performClick();
        // After a failure, tapping navigate locates again and shows the locating toast.
        assertEquals("定位中…", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // Once located, the same tap starts NaviActivity with the located start latitude.
        click(map.findViewById(R.id.img_daohang));
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals(31.2397, navi.getDoubleExtra("startLat", 0), 1e-9);
        NaviActivity view = TestSupport.start(NaviActivity.class, navi);
        // The navigation view shows the straight-line distance from that start to place 5, here
        // 1.4 km.
        assertEquals("直线距离 1.4公里", ((TextView) view.findViewById(R.id.tv_location)).getText().toString());
    }
}
