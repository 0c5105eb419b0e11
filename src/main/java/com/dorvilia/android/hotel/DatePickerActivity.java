/*
 * Shows a range calendar from today to six months ahead, pre-marked with the check-in and
 * check-out dates passed as "checkin" and "checkout" strings in yyyy.MM.dd form. Choosing the end
 * date broadcasts UPDATE_HOTEL_DATE with [checkin, checkout] in that format and closes the screen;
 * the back button closes it without broadcasting.
 */
package com.dorvilia.android.hotel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerActivity extends BaseActivity {

    /**
     * Counted from the current time, not from the passed check-in: maxCalendar is now plus this
     * many months.
     */
    private static final int SHOW_MAX_MONTH = 6;
    private String mCheckin;
    private String mCheckout;
    private LinearLayout mBackLL;
    private TextView mSelectTV;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_date_picker);
        mBackLL = (LinearLayout)findViewById(R.id.ll_back);
        mSelectTV = (TextView)findViewById(R.id.tv_select);
        mBackLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String checkin = getIntent().getStringExtra("checkin");
        String checkout = getIntent().getStringExtra("checkout");
        mCheckin = checkin;
        // The dot is escaped because split takes a regex; both extras must be present with three
        // numeric parts, year, month and day.
        String[] startArgs = checkin.split("\\.");
        String[] endArgs = checkout.split("\\.");
        boolean isCheckout = getIntent().getBooleanExtra("ischeckout",false);

        Calendar checkinCal = Calendar.getInstance();
        checkinCal.set(Calendar.YEAR, Integer.valueOf(startArgs[0]));
        // The string month is 1-based and Calendar months are 0-based, so "yyyy.05.dd" sets month
        // index 4; the time of day stays the current time.
        checkinCal.set(Calendar.MONTH, Integer.valueOf(startArgs[1]) - 1);
        checkinCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(startArgs[2]));

        Calendar checkoutCal = Calendar.getInstance();
        checkoutCal.set(Calendar.YEAR, Integer.valueOf(endArgs[0]));
        checkoutCal.set(Calendar.MONTH, Integer.valueOf(endArgs[1]) - 1);
        checkoutCal.set(Calendar.DAY_OF_MONTH, Integer.valueOf(endArgs[2]));

        Calendar maxCalendar = Calendar.getInstance();
        maxCalendar.add(Calendar.MONTH, SHOW_MAX_MONTH);
        CalendarPickerView calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
        Date today = new Date();
        calendarView.setDefaultCheckinCal(checkinCal);
        calendarView.setDefaultCheckoutCal(checkoutCal);
        // The "ischeckout" extra defaults to false and is handed to the picker unchanged.
        calendarView.setIsChangeCheckoutDate(isCheckout);
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {

            }

            @Override
            public void onDateSelected(Date date) {
                // Shown after a date tap, prompting for the departure date.
                mSelectTV.setText("请选择离店时间");
            }

            @Override
            public void onSelectStartDate(Date date) {

                // Formatted in the device zone, the zone the yyyy.MM.dd strings are parsed in on
                // entry and the picker's days are made in.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                String dateString = sdf.format(date);
                mCheckin = dateString;
            }

            @Override
            public void onSelectEndDate(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                String dateString = sdf.format(date);
                mCheckout = dateString;
                List<String> dates = new ArrayList<>();
                // mCheckin keeps the check-in passed in unless a start was selected since opening,
                // for example when the picker only changes the checkout date. The broadcast list
                // is always [checkin, checkout].
                dates.add(mCheckin);
                dates.add(mCheckout);
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE,dates);
                finish();
            }
        });

        // today is the lower bound and maxCalendar the upper; RANGE mode makes the picker collect
        // a start and an end date.
        calendarView.init(today, maxCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE);
    }

}
