/*
 * Stand-in for a modified android-times-square CalendarPickerView that no registry serves: a
 * small range picker listing the days from the init dates, one row a day. In RANGE mode the first
 * tap picks the start (onDateSelected, onSelectStartDate) and a later day picks the end
 * (onSelectEndDate); a day not after the start starts again. When only the checkout may change, a
 * tap reports the default check-in through onSelectStartDate, then the tapped day as the end.
 */
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Unlike android-times-square, which shows month grids, this stub shows one plain text row per
 * day.
 */
public class CalendarPickerView extends ListView {

    public enum SelectionMode {
        RANGE
    }

    private final List<Calendar> mDays = new ArrayList<Calendar>();
    private Calendar mDefaultCheckin;
    private Calendar mDefaultCheckout;
    private boolean mIsChangeCheckoutDate;
    private Calendar mStart;
    private Calendar mEnd;
    private OnDateSelectedListener mListener;
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd EEE", Locale.CHINA);

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDayClicked(mDays.get(position));
            }
        });
    }

    public void setDefaultCheckinCal(Calendar checkin) {
        mDefaultCheckin = checkin;
    }

    public void setDefaultCheckoutCal(Calendar checkout) {
        mDefaultCheckout = checkout;
    }

    public void setIsChangeCheckoutDate(boolean isChangeCheckoutDate) {
        mIsChangeCheckoutDate = isChangeCheckoutDate;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Unlike android-times-square, whose init throws when the min date is after the max date and
     * treats the max date as exclusive, this stub lists the max date's own day and gives an empty
     * list when the min date is later.
     */
    public FluentInitializer init(Date minDate, Date maxDate) {
        mDays.clear();
        Calendar day = dayOf(minDate);
        Calendar max = dayOf(maxDate);
        while (!day.after(max)) {
            mDays.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        mStart = mDefaultCheckin == null ? null : dayOf(mDefaultCheckin.getTime());
        mEnd = mDefaultCheckout == null ? null : dayOf(mDefaultCheckout.getTime());
        setAdapter(new DayAdapter());
        return new FluentInitializer();
    }

    private static Calendar dayOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void onDayClicked(Calendar day) {
        if (mIsChangeCheckoutDate && mDefaultCheckin != null && day.after(dayOf(mDefaultCheckin.getTime()))) {
            mStart = dayOf(mDefaultCheckin.getTime());
            mEnd = day;
            if (mListener != null) {
                mListener.onSelectStartDate(mStart.getTime());
                mListener.onSelectEndDate(day.getTime());
            }
        } else if (mStart != null && mEnd == null && day.after(mStart)) {
            mEnd = day;
            if (mListener != null) {
                mListener.onSelectEndDate(day.getTime());
            }
        } else {
            mStart = day;
            mEnd = null;
            if (mListener != null) {
                mListener.onDateSelected(day.getTime());
                mListener.onSelectStartDate(day.getTime());
            }
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public class FluentInitializer {
        /**
         * This stub ignores the mode and only ever picks ranges, whereas android-times-square's
         * inMode sets the selection mode and clears earlier selections.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDays.size();
        }

        @Override
        public Object getItem(int position) {
            return mDays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView == null ? new TextView(getContext()) : (TextView) convertView;
            Calendar day = mDays.get(position);
            tv.setText(mFormat.format(day.getTime()));
            tv.setPadding(32, 28, 32, 28);
            boolean picked = mStart != null && !day.before(mStart)
                    && (mEnd == null ? day.equals(mStart) : !day.after(mEnd));
            tv.setBackgroundColor(picked ? 0xFFE8466C : Color.TRANSPARENT);
            tv.setTextColor(picked ? Color.WHITE : Color.DKGRAY);
            return tv;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);

        void onSelectStartDate(Date date);

        void onSelectEndDate(Date date);
    }
}
