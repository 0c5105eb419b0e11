/*
 * Drives the map screen from its two entry points, the home title's map button and the hotel
 * detail's navigation button. Each test takes the intent the click recorded, starts the map
 * activity with it, and draws the MapView once. It then reads the on-screen marker titles and the
 * card's name and price. The detail test seeds a GPS fix before anything starts, so the navigation
 * intent can carry it as the start point.
 */
package com.dorvilia.android;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.dorvilia.android.hotel.HotelDetailActivity;
import com.dorvilia.android.hotel.HotelFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The map screen, opened by the home map button (hotel and around mode) and the detail's map button.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDetailTest {

    /**
     * startServer clears the app's static singletons and starts the in-process backend only on
     * first use, so each test begins like a fresh launch against the same server.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** Starts the map screen and draws its map once, as the screen does; the map then reports it loaded. */
    private static MapDetailActivity open(Intent intent) throws Exception {
        // start builds the activity through setup, then idles the main looper about fifteen times
        // with short sleeps, so the first server answers have arrived on return.
        MapDetailActivity map = TestSupport.start(MapDetailActivity.class, intent);
        MapView view = (MapView) map.findViewById(R.id.map);
        // The bitmap takes the view's laid-out size; createBitmap throws on a zero width or
        // height, so this relies on setup having laid the view out.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return map;
    }

    private static List<String> titles(MapDetailActivity map) {
        List<String> titles = new ArrayList<String>();
        // Only markers currently on screen are listed, in the map's order, so callers check with
        // containsAll rather than list equality.
        for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void theHomeMapShowsTheCityHotelsOnTheHotelTabAndPlacesOnTheOthers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At least 6 rows, headers and footers counted, means the city's hotels are loaded before
        // the map button is pressed.
        TestSupport.waitForRows((ListView) TestSupport.fragment(main, HotelFragment.class).getView().findViewById(R.id.lv_main), 6);
        click(main.findViewById(R.id.ib_title_map));
        // Robolectric only records the intent, so open starts the map screen with it by hand.
        final MapDetailActivity hotels = open(shadowOf(main).getNextStartedActivity());
        TestSupport.waitFor(() -> titles(hotels).containsAll(Arrays.asList("外滩江景酒店", "静安精品酒店", "田子坊设计酒店")));
        // With no marker tapped, the card already shows a hotel and its price.
        assertEquals("外滩江景酒店", ((TextView) hotels.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("880", ((TextView) hotels.findViewById(R.id.tv_price)).getText().toString());

        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
        // With the pager moved to index 2, the same button opens the map in around mode, which
        // shows places instead of hotels.
        click(main.findViewById(R.id.ib_title_map));
        final MapDetailActivity around = open(shadowOf(main).getNextStartedActivity());
        TestSupport.waitFor(() -> titles(around).containsAll(Arrays.asList("南翔小笼馆", "老正兴菜馆", "外滩咖啡馆", "静安茶室", "豫园")));
        // The card now shows the price of a place instead of a hotel.
        assertEquals("60", ((TextView) around.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void theDetailMapShowsTheChosenRoomAndNavigatesFromTheFix() throws Exception {
        // The fix must exist before the detail starts; the last-known GPS location is what later
        // appears as startLat and startLong.
        TestSupport.fix(31.2304, 121.4737);
        final HotelDetailActivity detail = TestSupport.start(HotelDetailActivity.class,
                new Intent().putExtra("id", 101).putExtra("checkin", "2026.12.20").putExtra("checkout", "2026.12.22"));
        // A non-empty hotel name shows that the detail answer has arrived before the navigation
        // button is used.
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_hotel_name)).length() > 0);
        click(detail.findViewById(R.id.ib_navigation));
        final MapDetailActivity map = open(shadowOf(detail).getNextStartedActivity());
        // waitFor keeps running the looper, for up to 15 seconds, until the navigation image
        // exists in the map screen.
        TestSupport.waitFor(() -> map.findViewById(R.id.img_daohang) != null);
        assertEquals("880", ((TextView) map.findViewById(R.id.tv_price)).getText().toString());
        click(map.findViewById(R.id.img_daohang));
        Intent navi = shadowOf(map).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
        // The end point is the hotel's position and the start point is the seeded fix. With a
        // tolerance of 1e-9 the values must pass through unchanged, and a missing extra falls back
        // to 0 and fails.
        assertEquals(31.2397, navi.getDoubleExtra("endLat", 0), 1e-9);
        assertEquals(121.4906, navi.getDoubleExtra("endLong", 0), 1e-9);
        assertEquals(31.2304, navi.getDoubleExtra("startLat", 0), 1e-9);
        assertEquals(121.4737, navi.getDoubleExtra("startLong", 0), 1e-9);
    }
}
