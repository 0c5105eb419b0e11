/*
 * Feeds a list view with hotel facility codes held in a JSONArray, turning each recognised code
 * string into a label and the drawable of the same name. getCount treats a null array as empty,
 * and getItem returns the raw element or null when it can't be read. getView reuses recycled rows
 * through a ViewHolder stored as the view tag. Because of that, every branch has to set both the
 * text and the icon, or a row would keep the previous row's content.
 */
package com.dorvilia.android.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilia.android.R;

import org.json.JSONArray;
import org.json.JSONException;

public class HotelFacilityAdapter extends BaseAdapter {

    private JSONArray mFeatures;
    private Context mContext;

    public HotelFacilityAdapter(Context $context, JSONArray $features) {
        mFeatures = $features;
        mContext = $context;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so the list never asks getView for a position.
        return this.mFeatures == null ? 0 : this.mFeatures.length();
    }

    @Override
    public Object getItem(int $i) {
        Object $item = null;
        try {
            // An index outside the array raises JSONException here, which is logged and leaves the
            // result null.
            $item = this.mFeatures.get($i);
        } catch (JSONException $e) {
            $e.printStackTrace();
        }
        return $item;
    }

    @Override
    public long getItemId(int $i) {
        // The position doubles as the id, so ids only stay stable while the array is unchanged.
        return $i;
    }

    @Override
    public View getView(int $i, View $view, ViewGroup $viewGroup) {
        View $convertView = $view;
        ViewHolder $viewHolder;
        // A new view builds its holder once; recycled views carry it in their tag, so the child
        // views are not looked up again.
        if ($convertView == null) {
            $viewHolder = new ViewHolder();
            $convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_facility, null);
            $viewHolder.tv = $convertView.findViewById(R.id.tv);
            $viewHolder.iv = $convertView.findViewById(R.id.iv);
            $convertView.setTag($viewHolder);
        } else {
            $viewHolder = (ViewHolder) $convertView.getTag();
        }
        try {
            // Elements are read as strings and matched exactly, so a code in a different case or
            // with extra spaces falls through to the final branch. For example, "ft_wifi" gets the
            // wireless network label and R.drawable.ft_wifi.
            String $item = (String) mFeatures.get($i);
            if ("ft_bath".equals($item)) {
                $viewHolder.tv.setText("浴缸");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_bath);
            } else if ("ft_carpark".equals($item)) {
                $viewHolder.tv.setText("免费停车");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_carpark);
            } else if ("ft_gym".equals($item)) {
                $viewHolder.tv.setText("健身房");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_gym);
            } else if ("ft_hair_dryer".equals($item)) {
                $viewHolder.tv.setText("吹风机");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_hair_dryer);
            } else if ("ft_laundry".equals($item)) {
                $viewHolder.tv.setText("洗衣机");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_laundry);
            } else if ("ft_meal".equals($item)) {
                $viewHolder.tv.setText("含早餐");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_meal);
            } else if ("ft_pool".equals($item)) {
                $viewHolder.tv.setText("游泳池");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_pool);
            } else if ("ft_tv".equals($item)) {
                $viewHolder.tv.setText("电视");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_tv);
            } else if ("ft_wifi".equals($item)) {
                $viewHolder.tv.setText("无线网络");
                $viewHolder.iv.setBackgroundResource(R.drawable.ft_wifi);
            } else {
                // An unknown code shows an empty row, not what a recycled row showed before.
                $viewHolder.tv.setText("");
                $viewHolder.iv.setBackgroundResource(0);
            }
        } catch (JSONException $e) {
            $e.printStackTrace();
        }


        return $convertView;
    }

    /**
     * Holds the row's icon and label views, attached to the row with setTag in getView.
     */
    class ViewHolder{
        ImageView iv;
        TextView tv;
    }
}
