/*
 * Covers two hotel screens. The abroad booking page gets a hotel fetched straight from the backend
 * and passed as a Gson string. The test checks that the guide gives way to the web panel, then
 * drives back, forward, reload and close through Robolectric's WebView shadow. The places-around
 * tests start HotelAroundActivity at given coordinates and render adapter rows past the headers.
 * They check the distance order, one category filter, that the progress dialog closes, and the
 * empty case.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.nearby.NearbyDetailActivity;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The abroad hotel's booking page, and the places around a hotel.
 */
@RunWith(RobolectricTestRunner.class)
public class AbroadAndAroundTest {

    /**
     * The base address from startServer, used to build the expected booking URL.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startServer();
    }

    @Test
    public void theAbroadBookingPageShowsAfterTheGuideWithItsButtons() throws Exception {
        // Posts cityID=101 straight to the list endpoint and takes the first hotel; its bookingUrl
        // comes back prefixed with the server base.
        EHotel hotel = EHotel.getSelf(new JSONArray(TestSupport.post("cn/hotel/list", "cityID=101"))).get(0);
        assertEquals(base + "page/booking-301", hotel.bookingUrl);
        final AbroadHotelDetailActivity abroad = TestSupport.start(AbroadHotelDetailActivity.class,
                new Intent().putExtra("gson", new Gson().toJson(hotel)));
        assertEquals("银座花园酒店", ((TextView) abroad.findViewById(R.id.abroad_tv_hotel_name)).getText().toString());
        // The web panel starts hidden; waitFor then runs the looper until it turns visible and the
        // guide is gone.
        assertEquals(View.GONE, abroad.findViewById(R.id.abroad_ll_web).getVisibility());
        TestSupport.waitFor(() -> abroad.findViewById(R.id.abroad_ll_web).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, abroad.findViewById(R.id.abroad_ll_guide).getVisibility());
        WebView page = (WebView) abroad.findViewById(R.id.activity_hotel_detail_webview);
        assertEquals(base + "page/booking-301", shadowOf(page).getLastLoadedUrl());
        // The pushed history gives back and forward somewhere to go; the shadow counts each call
        // whatever the history holds.
        shadowOf(page).pushEntryToHistory(base + "page/booking-301");
        shadowOf(page).pushEntryToHistory(base + "page/booking-301#rooms");
        click(abroad.findViewById(R.id.abroad_ll_back));
        click(abroad.findViewById(R.id.abroad_ll_forward));
        click(abroad.findViewById(R.id.abroad_ll_reload));
        // Each button press reached the web view exactly once.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(1, shadowOf(page).getGoForwardInvocations());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        click(abroad.findViewById(R.id.abroad_ll_close));
        assertTrue(abroad.isFinishing());
    }

    private static Intent around(double latitude, double longitude) {
        // The name extra becomes the screen title; latitude and longitude are the point that
        // distances are measured from.
        return new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("name", "外滩江景酒店");
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Starting at the header count skips the header rows, and each row is rendered fresh with
        // a null convertView.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_distance)).getText());
        }
        return rows;
    }

    @Test
    public void placesAroundComeNearestFirstByCategoryAndOpen() throws Exception {
        // Stores last city ID 15 before the start, unlike the fresh-install test, which leaves it
        // unset.
        SharedPreferencesUtil.setLastHistoryID(15);
        HotelAroundActivity activity = TestSupport.start(HotelAroundActivity.class, around(31.2397, 121.4906));
        final ListView list = (ListView) activity.findViewById(R.id.lv_main);
        assertEquals("外滩江景酒店", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // More than two rows means items beyond the headers have arrived.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        // Rows are sorted by ascending distance. Under 1000 metres the distance shows as whole
        // metres, such as 50米 or 209米; above that it shows as kilometres with one decimal, such as
        // 1.1km.
        assertEquals("[外滩咖啡馆 50米, 南翔小笼馆 209米, 老正兴菜馆 1.1km, 豫园 1.4km, 上海博物馆 1.9km, 田子坊小馆 3.8km, "
                + "静安茶室 4.6km]", rows(list).toString());
        // The category tab narrows the same list to two places, and the order stays nearest first.
        click(activity.findViewById(R.id.tv_title_play));
        TestSupport.waitFor(() -> rows(list).size() == 2);
        assertEquals("[豫园 1.4km, 上海博物馆 1.9km]", rows(list).toString());
        // Clicking the first row after the headers starts NearbyDetailActivity, with the place
        // serialized by Gson in the gson extra.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearbyDetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("豫园", new Gson().fromJson(place.getStringExtra("gson"), ENearbyCategory.class).name);
    }

    @Test
    public void aFreshInstallLoadsThePlacesAndATabClosesItsProgress() throws Exception {
        HotelAroundActivity activity = TestSupport.start(HotelAroundActivity.class, around(31.2397, 121.4906));
        final ListView list = (ListView) activity.findViewById(R.id.lv_main);
        // Without a stored city ID the same seven places still load.
        TestSupport.waitFor(() -> rows(list).size() == 7);
        click(activity.findViewById(R.id.tv_title_play));
        TestSupport.waitFor(() -> rows(list).size() == 2);
        // After the tab switch no ProgressDialog is left showing.
        assertFalse(TestSupport.progressShowing());
    }

    @Test
    public void anEmptyCategoryShowsTheEmptyRow() throws Exception {
        SharedPreferencesUtil.setLastHistoryID(15);
        // These coordinates have no places near them; three headers show the list was rebuilt with
        // the empty row, and no item rows follow.
        HotelAroundActivity activity = TestSupport.start(HotelAroundActivity.class, around(39.9390, 116.3860));
        final ListView list = (ListView) activity.findViewById(R.id.lv_main);
        TestSupport.waitFor(() -> list.getHeaderViewsCount() == 3);
        assertEquals(0, rows(list).size());
    }
}
