/*
 * Binds coupons to list rows from the list object its owner passes in, so the owner's clear,
 * addAll and notifyDataSetChanged calls redraw it. Each row shows the coupon's code, amount,
 * channel, end date and note. Its backgrounds switch between two drawables depending on whether
 * the coupon is still unused.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECoupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context       mContext;
    private List<ECoupon> mCouponList;

    public CouponAdapter(Context context, List<ECoupon> couponList) {
        mContext = context;
        mCouponList = couponList;
    }

    @Override
    public int getCount() {
        return mCouponList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null here, and getItemId returns 0, for every row, so callers take the coupon
        // from their own list by position, as CouponActivity does.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
            // rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, null);
            holder = new ViewHolder();
            holder.tvCouponId = (TextView) convertView.findViewById(R.id.item_coupon_tv_id);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.item_coupon_tv_amount);
            holder.tvTips = (TextView) convertView.findViewById(R.id.item_coupon_tv_tips);
            holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.item_coupon_ll);
            holder.tvYuan=(TextView)convertView.findViewById(R.id.item_coupon_tv_yuan);
            holder.tvValidate=(TextView) convertView.findViewById(R.id.item_coupon_tv_validate);
            holder.tvChannel=(TextView) convertView.findViewById(R.id.item_coupon_tv_channel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ECoupon coupon = mCouponList.get(position);
        // The code is prefixed for display, so a code ABC shows as "ID:ABC".
        holder.tvCouponId.setText("ID:"+coupon.code);
        holder.tvAmount.setText(coupon.cash);
        holder.tvChannel.setText(coupon.channel);
        holder.tvValidate.setText(coupon.endDate);
        holder.tvTips.setText(coupon.note);
        //available 如果等于零代表未使用，不等于零代表已使用
        if(coupon.available==0){
            holder.linearLayout.setBackgroundResource(R.drawable.yhq1);
            holder.tvChannel.setBackgroundResource(R.drawable.button_small_radius_white);

        }else{
            holder.linearLayout.setBackgroundResource(R.drawable.yhq2);
            holder.tvChannel.setBackgroundResource(R.drawable.button_small_radius_grey);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvAmount;
        TextView tvTips;
        TextView tvCouponId;
        LinearLayout linearLayout;
        TextView tvYuan;
        TextView tvChannel;
        TextView tvValidate;
    }
}
