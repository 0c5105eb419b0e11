/*
 * Drives the hotel date picker under Robolectric against the test server and records every payload
 * broadcast as UPDATE_HOTEL_DATE. Each test taps calendar rows by position, then compares the
 * captured payload with strings built by day(), so both must agree on the format and on which day
 * is today. The first test enters from the main screen's hotel tab, while the others start the
 * picker directly with checkin and checkout extras.
 */
package com.dorvilia.android.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.utils.CerGlobeMsgCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Dates: check-in then check-out are sent to the list and detail screens; from the detail's
 * checkout only, the check-in stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * Payloads received by the observer registered in setUp, in arrival order; each test gets a
     * fresh instance, so index 0 is the first broadcast of the running test.
     */
    private final List<Object> sent = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Registered before any activity starts, so a broadcast sent as the picker finishes is not
        // missed; the handler only appends the payload.
        CerGlobeMsgCenter.getInstance().registerObserver(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE,
                new CerGlobeMsgCenter.CerGlobeMsgHandler() {
                    @Override
                    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
                        sent.add(msg);
                    }
                });
    }

    /**
     * Adds offset days to the current moment and formats it as four-digit year, two-digit month
     * and two-digit day joined by dots. Calendar.getInstance reads the default time zone at call
     * time, so calls made after TimeZone.setDefault use the new zone.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy.MM.dd").format(cal.getTime());
    }

    /**
     * Clicks the row at position offset with no view, so the assertions rely on row N of the
     * calendar list being the day N days from today.
     */
    private static void tapDay(DatePickerActivity activity, int offset) {
        ListView days = (ListView) activity.findViewById(R.id.calendar_view);
        days.performItemClick(null, offset, offset);
    }

    @Test
    public void checkinThenCheckoutUpdateTheHotelListAndThePickerCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View hotelTab = TestSupport.fragment(main, HotelFragment.class).getView();
        TestSupport.waitForRows((ListView) hotelTab.findViewById(R.id.lv_main), 6);
        TestSupport.click(hotelTab.findViewById(R.id.iv_date_picker));
        DatePickerActivity activity = TestSupport.start(DatePickerActivity.class, shadowOf(main).getNextStartedActivity());
        tapDay(activity, 3);
        // After only a check-in tap, the picker stays open, prompts for the check-out and
        // broadcasts nothing.
        assertEquals("请选择离店时间", ((TextView) activity.findViewById(R.id.tv_select)).getText().toString());
        assertTrue(sent.isEmpty());
        tapDay(activity, 5);
        // The second tap sends one list of [check-in, check-out]: rows 3 and 5 give [day(3),
        // day(5)].
        assertEquals(java.util.Arrays.asList(day(3), day(5)), sent.get(0));
        assertTrue(activity.isFinishing());
        // The broadcast reaches both the hotel tab's start-date label and HotelFragment's static
        // check-out value.
        assertEquals(day(3), ((TextView) hotelTab.findViewById(R.id.tv_start_date)).getText().toString());
        assertEquals(day(5), HotelFragment.getCheckOut());
    }

    @Test
    public void theDaysSentAreTheDaysPickedInAZoneEastOfShanghai() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is switched for this test only, and the finally block restores the
        // saved zone so later tests in the same JVM see the original one.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            DatePickerActivity activity = TestSupport.start(DatePickerActivity.class, new Intent()
                    .putExtra("checkin", day(0)).putExtra("checkout", day(1)));
            tapDay(activity, 2);
            tapDay(activity, 4);
            assertEquals(java.util.Arrays.asList(day(2), day(4)), sent.get(0));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aCheckoutOnlyChangeKeepsTheCheckin() throws Exception {
        // With ischeckout set, the picker takes only a check-out: a single tap on row 4 finishes
        // it and sends the passed check-in day(1) unchanged alongside day(4).
        DatePickerActivity activity = TestSupport.start(DatePickerActivity.class, new Intent()
                .putExtra("checkin", day(1)).putExtra("checkout", day(2)).putExtra("ischeckout", true));
        tapDay(activity, 4);
        assertEquals(java.util.Arrays.asList(day(1), day(4)), sent.get(0));
        assertTrue(activity.isFinishing());
    }
}
