/*
 * Robolectric tests of HotelTypeActivity, opened from the type icon on the hotel tab of a
 * MainActivity whose list has loaded its six entries. Choosing a type closes the activity, filters
 * the tab's list and swaps the tab's icon. The search box sends the name to the server and shows
 * one progress dialog per Enter press. It lists the matches and hides them again when cleared.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Type filter and search: a type filters the loaded list; a name search lists the server's
 * matches, a row opens the hotel, and clearing hides the results.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTypeTest {

    private MainActivity main;
    private View hotelTab;
    private ListView hotels;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        hotelTab = TestSupport.fragment(main, HotelFragment.class).getView();
        hotels = (ListView) hotelTab.findViewById(R.id.lv_main);
        TestSupport.waitForRows(hotels, 6);
    }

    private HotelTypeActivity open() throws Exception {
        click(hotelTab.findViewById(R.id.iv_hotel_type));
        // The click only records the intent; starting that intent through TestSupport gives a live
        // HotelTypeActivity with the extras the tab passed.
        return TestSupport.start(HotelTypeActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static int background(View view) {
        // Drawables are compared by the resource they were inflated from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void aTypeFiltersTheLoadedListAndChangesTheIcon() throws Exception {
        HotelTypeActivity type = open();
        // With no type chosen yet, the all-types button is shown as selected.
        assertEquals(R.drawable.icon_jdfl11, background(type.findViewById(R.id.hotel_type_ib_all)));
        click(type.findViewById(R.id.hotel_type_ib_2));
        assertTrue(type.isFinishing());
        // The three entries are the header, the one type-2 hotel and the footer, so index 1 is
        // that hotel.
        assertEquals(3, hotels.getAdapter().getCount());
        assertEquals("静安精品酒店", ((com.dorvilia.android.entities.EHotel) hotels.getAdapter().getItem(1)).name);
        assertEquals(R.drawable.icon_jdicon4, background(hotelTab.findViewById(R.id.iv_hotel_type)));
        // Reopening passes the chosen type back as currentIndex, here 2.
        assertEquals(2, open().getIntent().getIntExtra("currentIndex", 0));
    }

    /**
     * A full key press is sent, down then up, as a user's Enter would be.
     */
    private static void enter(EditText search, String text) throws Exception {
        search.setText(text);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void oneEnterSearchesOnceAndNoMatchOrNoServerShowsNothing() throws Exception {
        HotelTypeActivity type = open();
        EditText search = (EditText) type.findViewById(R.id.et_search);
        shadowOf(type).setCurrentFocus(search);
        click(type.findViewById(R.id.hotel_type_ll_search));
        // Dialogs are counted before the Enter, so exactly one new progress dialog proves one
        // search per key press rather than one per key event.
        int dialogs = ShadowDialog.getShownDialogs().size();
        enter(search, "静安");
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        final ListView results = (ListView) type.findViewById(R.id.hotel_type_lv_result);
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE);
        enter(search, "没有这家酒店");
        // A name with no match hides the result list rather than showing it empty.
        TestSupport.waitFor(() -> results.getVisibility() == View.GONE);
        TestSupport.stopServer();
        enter(search, "静安");
        // With the server down the search fails, and the progress dialog must still close.
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
    }

    @Test
    public void aNameSearchListsMatchesThatOpenTheHotelAndClearingHidesThem() throws Exception {
        HotelTypeActivity type = open();
        EditText search = (EditText) type.findViewById(R.id.et_search);
        shadowOf(type).setCurrentFocus(search);
        click(type.findViewById(R.id.hotel_type_ll_search));
        assertEquals(View.VISIBLE, type.findViewById(R.id.ll_search_clicked).getVisibility());
        search.setText("静安");
        // Only the key-down event is sent here, and it alone starts the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final ListView results = (ListView) type.findViewById(R.id.hotel_type_lv_result);
        TestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
        results.getAdapter().getView(1, null, results).performClick();
        Intent detail = shadowOf(type).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The second match is hotel 102.
        assertEquals(102, detail.getIntExtra("id", 0));
        // Clearing hides the results and brings back the search bar.
        click(type.findViewById(R.id.iv_search_dele));
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, type.findViewById(R.id.hotel_type_ll_search).getVisibility());
    }
}
