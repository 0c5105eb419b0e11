/*
 * Robolectric tests that build MainActivity through its lifecycle and check what it shows, with a
 * test server started before each test. TestSupport helpers click views, find fragments, wait for
 * list rows and let pending work settle. The tests cover the opening tab and hotel list, title
 * colours per tab, the guide overlay, the stored city in the title, and double back to exit. They
 * also cover opening a tab from a push extra, removed fragments ignoring broadcast messages, and
 * the update-check toast with the stored push token.
 */
package com.dorvilia.android;

import static com.dorvilia.android.TestSupport.click;
import static com.dorvilia.android.TestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.entities.EWorldArticle;
import com.dorvilia.android.hotel.HotelFragment;
import com.dorvilia.android.nearby.NearbyFragment;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.world.WorldFragment;
import com.dorvilia.android.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Home: tabs, guide, title city, back, push click, update check and push token.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server starts before each test, ahead of any activity being built.
        TestSupport.startServer();
    }

    private static MainActivity start(Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible, so its
        // views can be found at once.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int color(MainActivity activity, int id) {
        // Reads the current text colour of a title TextView, which is how the tests tell the
        // selected tab from the others.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void startsOnHotelTabWithShanghaiHotelsWhenLocationFails() throws Exception {
        MainActivity activity = start(null);
        ListView list = (ListView) fragment(activity, HotelFragment.class).getView().findViewById(R.id.lv_main);
        // Waiting for 4 rows lets the asynchronous hotel request complete before the assertions
        // run.
        TestSupport.waitForRows(list, 4);
        // Page 1 is the hotel tab, which shows first. The title is expected to hold the fallback
        // city text when location fails.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_main)).getCurrentItem());
        assertEquals("上海", ((TextView) activity.findViewById(R.id.tv_title_city)).getText().toString());
        assertEquals(15, SharedPreferencesUtil.getLastHistoryID());
        List<String> names = new ArrayList<String>();
        // Items that are not EHotel are skipped. The names list is the failure message, so a
        // failed assertion prints what was found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EHotel) {
                names.add(((EHotel) item).name);
            }
        }
        assertTrue(names.toString(), names.contains("外滩江景酒店") && names.contains("静安精品酒店"));
    }

    @Test
    public void tabTitlesAndSwipesSwitchPagesAndRecolorTitles() throws Exception {
        MainActivity activity = start(null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        int white = activity.getResources().getColor(R.color.text_white);
        int unselected = activity.getResources().getColor(R.color.text_title_unselected);
        // Tapping the world title selects page 0 and hides the city selector. Moving the pager to
        // 2 directly must recolour the titles too.
        click(activity.findViewById(R.id.tv_title_world));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(white, color(activity, R.id.tv_title_world));
        assertEquals(unselected, color(activity, R.id.tv_title_hotel));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_title_city).getVisibility());
        pager.setCurrentItem(2);
        // settle lets the page-change callbacks run before the colours are read.
        TestSupport.settle();
        assertEquals(white, color(activity, R.id.tv_title_nearby));
        assertEquals(unselected, color(activity, R.id.tv_title_world));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_title_city).getVisibility());
    }

    @Test
    public void guideStepsThroughItsPagesOnTapsAndShowsOnlyOnce() throws Exception {
        MainActivity activity = start(null);
        View guide = activity.findViewById(R.id.start_rl_background);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Each tap advances the guide: after the first, 03 shows and 02 is hidden; after the
        // second, 01 shows; the third hides the overlay.
        click(guide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_guide_page_03).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_guide_page_02).getVisibility());
        click(guide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_guide_page_01).getVisibility());
        click(guide);
        assertEquals(View.GONE, guide.getVisibility());
        // A second activity built afterwards shows no guide, so the seen state outlives the first
        // instance.
        assertEquals(View.GONE, start(null).findViewById(R.id.start_rl_background).getVisibility());
    }

    @Test
    public void titleShowsTheStoredCityOrThePlaceholder() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle();
        TextView title = (TextView) controller.get().findViewById(R.id.tv_title_city);
        // The stored city is read again on resume, so a pause and resume refreshes the title. An
        // empty stored value gives the placeholder text.
        SharedPreferencesUtil.setLastHistory("北京");
        controller.pause().resume();
        assertEquals("北京", title.getText().toString());
        SharedPreferencesUtil.setLastHistory("");
        controller.pause().resume();
        assertEquals("选择城市", title.getText().toString());
    }

    @Test
    public void backTwiceWithinASecondFinishesAndOnceOnlyHints() {
        MainActivity activity = start(null);
        // Two back presses are sent with no delay between them. The first only shows the hint
        // toast, and the second finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPushClickWithIndexOneOpensTheWorldTabOnlyOnce() {
        // A push extra with index 1 leads to page 0, as the first assertion shows.
        Intent intent = new Intent().putExtra("custom_content", "{\"index\":\"1\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_main);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // After the user moves to page 2, a full stop and restart with the same intent must not
        // switch back, so the extra is acted on once.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void closedTabsNoLongerAnswerMessages() throws Exception {
        MainActivity activity = start(null);
        ListView articles = (ListView) fragment(activity, WorldFragment.class).getView().findViewById(R.id.lv_main);
        TestSupport.waitForRows(articles, 5);
        TestSupport.waitForRows((ListView) fragment(activity, HotelFragment.class).getView().findViewById(R.id.lv_main), 4);
        EWorldArticle first = (EWorldArticle) articles.getAdapter().getItem(0);
        int likes = first.likes;
        SwipeRefreshLayout hotels = (SwipeRefreshLayout) fragment(activity, HotelFragment.class).getView().findViewById(R.id.srl_main);
        SwipeRefreshLayout places = (SwipeRefreshLayout) fragment(activity, NearbyFragment.class).getView().findViewById(R.id.srl_main);
        // All three fragments are removed and the transaction is executed at once, so they are
        // gone before the broadcasts.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment(activity, WorldFragment.class))
                .remove(fragment(activity, HotelFragment.class)).remove(fragment(activity, NearbyFragment.class)).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // If a removed fragment still listened, the like count or a refresh state would change.
        // The assertions check that neither did.
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS, first._id);
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
        assertEquals(likes, first.likes);
        assertFalse(hotels.isRefreshing());
        assertFalse(places.isRefreshing());
    }

    @Test
    public void updateCheckAnswersWithAToastAndThePushTokenIsStored() throws Exception {
        MainActivity activity = start(null);
        TestSupport.settle();
        // settle lets the update-check reply arrive before its toast is looked for.
        assertTrue(ShadowToast.showedToast("无更新"));
        // Any non-empty token in the user_info preferences passes.
        assertFalse(activity.getSharedPreferences("user_info", 0).getString("xinge_token", "").isEmpty());
    }
}
