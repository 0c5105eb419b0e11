/*
 * Robolectric tests of the hotel tab of MainActivity, run against the test server that TestSupport
 * starts. setUp builds the activity and finds HotelFragment's list. It then waits until the
 * adapter holds six entries, so every test starts from a loaded list. The helpers find a row by
 * hotel name or topic title, build that row's view, and count the hotel rows between header and
 * footer. The tests then assert on the banner, the dates, refreshing, row states and the activity
 * each kind of row opens.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.utils.CerGlobeMsgCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The hotel tab: the list of the city for the config's dates, banner, refresh, rows.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelListTest {

    private MainActivity activity;
    private HotelFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = fragment(activity, HotelFragment.class);
        list = (ListView) fragment.getView().findViewById(R.id.lv_main);
        // Six adapter entries are one header, four hotels and one footer, as the counts asserted
        // in the first test show.
        TestSupport.waitForRows(list, 6);
    }

    private int positionOf(String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Topic rows are matched by title and hotel rows by name, so one lookup serves both
            // kinds of row.
            if (item instanceof EHotel && (name.equals(((EHotel) item).name) || name.equals(((EHotel) item).title))) {
                return i;
            }
        }
        // Failing here names the missing row instead of handing an invalid position to getView.
        throw new AssertionError("no row " + name);
    }

    private View row(String name) {
        // A null convertView makes the adapter build a fresh row, so the test reads that row's own
        // state and clicks go to the row's own listeners.
        return list.getAdapter().getView(positionOf(name), null, list);
    }

    private int hotelRows() {
        // For example, six entries minus one header and one footer leaves four hotel rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void listsTheCityHotelsForTheConfigDatesUnderTheBanner() {
        // The check-in date shown and kept by the fragment is today, written as year, month and
        // day joined by dots.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        assertEquals(today, ((TextView) fragment.getView().findViewById(R.id.tv_start_date)).getText().toString());
        assertEquals(today, HotelFragment.getCheckIn());
        assertEquals(1, list.getHeaderViewsCount());
        // The banner header holds a pager with two images.
        assertEquals(2, ((android.support.v4.view.ViewPager) list.findViewById(R.id.vp_images)).getAdapter().getCount());
        assertEquals(4, hotelRows());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        // Type 2 filters the loaded list down to one hotel; the refresh must then reload all four,
        // so refreshing also drops the filter.
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, 2);
        assertEquals(1, hotelRows());
        TestSupport.refresh(fragment.getView().findViewById(R.id.srl_main));
        TestSupport.waitFor(() -> hotelRows() == 4);
    }

    @Test
    public void aSoldOutRowShowsFull() {
        View soldOut = row("田子坊设计酒店");
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.tv_full).getVisibility());
        assertEquals(View.INVISIBLE, soldOut.findViewById(R.id.ll_price).getVisibility());
        assertEquals(View.GONE, row("外滩江景酒店").findViewById(R.id.tv_full).getVisibility());
    }

    @Test
    public void rowsOpenTheTopicTheHotelAndTheAbroadHotel() throws Exception {
        row("一家老洋房改造的酒店").performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelTopicActivity.class.getName(), topic.getComponent().getClassName());
        // A topic row passes its article id and the article url on the test server.
        assertEquals(3, topic.getIntExtra("_id", 0));
        assertEquals(TestSupport.base() + "page/article-3", topic.getStringExtra("url"));

        row("外滩江景酒店").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("id", 0));
        // The hotel detail receives the same check-in date the list shows.
        assertEquals(HotelFragment.getCheckIn(), detail.getStringExtra("checkin"));

        ECity tokyo = new ECity();
        tokyo.cityId = 101;
        // Switching to city 101 reloads the list, which then holds that city's one hotel; its row
        // opens the abroad detail screen.
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY, tokyo);
        TestSupport.waitFor(() -> hotelRows() == 1);
        row("银座花园酒店").performClick();
        Intent abroad = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbroadHotelDetailActivity.class.getName(), abroad.getComponent().getClassName());
        // The abroad hotel travels as JSON under "gson", so its booking url appears there as a
        // quoted string value.
        assertTrue(abroad.getStringExtra("gson").contains("\"" + TestSupport.base() + "page/booking-301\""));
    }

    @Test
    public void aFailedConfigRequestIsRetriedByPullToRefresh() throws Exception {
        TestSupport.stopServer();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        final HotelFragment offlineFragment = fragment(offline, HotelFragment.class);
        // The flag is private, so it is read by reflection; the test waits until the offline
        // activity's config request has failed.
        final java.lang.reflect.Field failed = HotelFragment.class.getDeclaredField("isCityListRequestFail");
        failed.setAccessible(true);
        TestSupport.waitFor(() -> failed.getBoolean(offlineFragment));
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, 0);
        TestSupport.base();
        // Pull-to-refresh must repeat the failed request, fill the list to six entries and set the
        // city title.
        TestSupport.refresh(offlineFragment.getView().findViewById(R.id.srl_main));
        ListView offlineList = (ListView) offlineFragment.getView().findViewById(R.id.lv_main);
        TestSupport.waitForRows(offlineList, 6);
        assertEquals("上海", ((TextView) offline.findViewById(R.id.tv_title_city)).getText().toString());
    }
}
