/*
 * Checks the city chooser opened from the main screen's title city. setUp starts MainActivity and
 * waits for six hotel rows, so the city list is loaded. openChooser captures the recorded intent
 * and starts the chooser by hand. The tests cover a toast while the list is missing and the
 * domestic list's sections. They also check that a pick is stored and reloads the hotels, that the
 * locate row shows a failure, and the abroad grid pick.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static com.dorvilia.android.TestSupport.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.widgets.PinnedSectionListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * City choice: opened from the title city; domestic cities by letter with history and the locate
 * row; the abroad grid. A pick is stored and the hotel list reloads for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCityTest {

    private MainActivity main;
    private ListView hotels;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so each pick test can watch the hotel list reload once the chooser closes.
        hotels = (ListView) fragment(main, HotelFragment.class).getView().findViewById(R.id.lv_main);
        TestSupport.waitForRows(hotels, 6);
    }

    private ChooseCityActivity openChooser() throws Exception {
        click(main.findViewById(R.id.ll_title_city));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.start(ChooseCityActivity.class, intent);
    }

    @Test
    public void theTitleCityWaitsForTheCityList() throws Exception {
        // Clearing the static cityList puts the fragment in its not-loaded state, so the click
        // gives a toast instead of opening the chooser.
        TestSupport.set(HotelFragment.class, "cityList", null);
        click(main.findViewById(R.id.ll_title_city));
        assertEquals("正在加载，请稍候…", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickingADomesticCityStoresItAndReloadsTheHotels() throws Exception {
        // Seeds one history entry so that the history section has a row.
        SharedPreferencesUtil.addHistoryCity("北京", 1);
        ChooseCityActivity chooser = openChooser();
        PinnedSectionListView list = (PinnedSectionListView) fragment(chooser, ChooseCityFragment.class)
                .getView().findViewById(R.id.lv_main);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<String>();
        int suzhou = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView key = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_key);
            TextView city = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_city);
            // View type 0 rows start a section and show a key, recorded as "key:city"; other rows
            // show only the city. For example, 苏州 follows 上海 under S without a key.
            rows.add(adapter.getItemViewType(i) == 0 ? key.getText() + ":" + city.getText() : city.getText().toString());
            if ("苏州".contentEquals(city.getText())) {
                suzhou = i;
            }
        }
        assertEquals("[当前:, 历史:北京, B:北京, C:成都, G:广州, H:杭州, S:上海, 苏州, X:西安]", rows.toString());
        // performItemClick needs the row's position. The pick stores ID 16 and the name, puts the
        // city first in the history and finishes the chooser.
        list.performItemClick(adapter.getView(suzhou, null, list), suzhou, suzhou);
        assertEquals(16, SharedPreferencesUtil.getLastHistoryID());
        assertEquals("苏州", SharedPreferencesUtil.getLastHistory());
        assertEquals("苏州", SharedPreferencesUtil.getCityHistoryList().get(0).getString("name"));
        assertTrue(chooser.isFinishing());
        // The hotel list reloads for the new city and settles at two rows.
        TestSupport.waitFor(() -> hotels.getAdapter().getCount() == 2);
    }

    @Test
    public void theLocateRowReportsAFailedLocation() throws Exception {
        ChooseCityActivity chooser = openChooser();
        ListView list = (ListView) fragment(chooser, ChooseCityFragment.class).getView().findViewById(R.id.lv_main);
        // A real parent lets the adapter inflate the row with layout parameters.
        FrameLayout parent = new FrameLayout(chooser);
        View locateRow = list.getAdapter().getView(0, null, parent);
        click(locateRow.findViewById(R.id.rl_location_btn));
        // Passing the old row as convertView rebinds it, so the label reflects the state after the
        // click.
        View rebound = list.getAdapter().getView(0, locateRow, parent);
        TextView label = (TextView) ((ViewGroup) rebound.findViewById(R.id.rl_location_btn)).getChildAt(0);
        // No GPS fix was seeded in this test, so locating fails and the label says so.
        assertEquals("定位失败", label.getText().toString());
    }

    @Test
    public void pickingAnAbroadCityStoresItAndCloses() throws Exception {
        ChooseCityActivity chooser = openChooser();
        RecyclerView grid = (RecyclerView) chooser.findViewById(R.id.fragment_recycler_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Creating and binding position 0 by hand gives a clickable row without relying on the
        // grid's own layout pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("东京", ((TextView) holder.itemView.findViewById(R.id.hotel_name)).getText().toString());
        click(holder.itemView.findViewById(R.id.hotel_image));
        // Tapping the abroad city's image stores ID 101 and closes the chooser, and the hotel list
        // then settles at three rows.
        assertEquals(101, SharedPreferencesUtil.getLastHistoryID());
        assertTrue(chooser.isFinishing());
        TestSupport.waitFor(() -> hotels.getAdapter().getCount() == 3);
    }
}
