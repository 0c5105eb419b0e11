/*
 * Feeds a ListView with one row per order from the list it is given, reusing recycled rows through
 * a holder kept in each row's tag. getView copies the order's hotel name, dates, price, room and
 * booking status into text views, shows the cashback only when it has a real value, and starts an
 * async image load over a placeholder. The adapter stores the caller's list reference, so counts
 * and positions follow that list.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.EOrder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    /**
     * Must be non-null, since getCount and getItem read it without a check.
     */
    private List<EOrder> mOrderList;
    private Context mContext;

    public OrderAdapter(Context context, List<EOrder> list) {
        this.mOrderList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return position;
    }

    /**
     * Holds the row's views, found once when the row is inflated and stored as the row's tag so
     * that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {

        ImageView ivImage;
        TextView tvTitle;
        TextView tvCheckin;
        TextView tvCheckout;
        TextView tvPrice;
        TextView tvCashback;
        TextView tvBookStatus;
        TextView tvRoomName;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null root means the root LayoutParams from item_order are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.ivImage      = (ImageView) convertView.findViewById(R.id.order_iv_image);
            holder.tvTitle      = (TextView) convertView.findViewById(R.id.order_tv_title);
            holder.tvCheckin    = (TextView) convertView.findViewById(R.id.order_tv_checkin);
            holder.tvCheckout   = (TextView) convertView.findViewById(R.id.order_tv_checkout);
            holder.tvPrice      = (TextView) convertView.findViewById(R.id.order_tv_price);
            holder.tvCashback   = (TextView) convertView.findViewById(R.id.order_tv_cashback);
            holder.tvBookStatus = (TextView) convertView.findViewById(R.id.order_tv_bookstatus);
            holder.tvRoomName   = (TextView) convertView.findViewById(R.id.order_tv_room_name);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set on its first inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        EOrder order = mOrderList.get(position);
        holder.tvTitle.setText(order.hotelName);
        holder.tvCheckin.setText(order.checkin);
        holder.tvCheckout.setText(order.checkout);
        // The price is shown as the currency sign followed by totalPrice exactly as stored, so a
        // totalPrice of 320 displays "￥320".
        holder.tvPrice.setText("￥" + order.totalPrice);
        holder.tvRoomName.setText(order.roomName);
        holder.tvBookStatus.setText(order.bookingStatus);
        // Cashback is hidden when it is empty, the literal text "null" or exactly "0", so "25"
        // shows "￥25" while "0" hides the view. The VISIBLE branch is needed because a recycled
        // row may have been hidden.
        if (TextUtils.isEmpty(order.cash) || order.cash.equals("null")|| order.cash.equals("0")) {  // 高返金额
            holder.tvCashback.setVisibility(View.GONE);
        } else {
            holder.tvCashback.setVisibility(View.VISIBLE);
            holder.tvCashback.setText("￥" + order.cash);
        }
        // 设置酒店主图
        holder.ivImage.setImageResource(R.drawable.img_loading);
        // The placeholder set just above replaces any image left from a recycled row, and it stays
        // when the order has no image URL.
        if (!TextUtils.isEmpty(order.image)) {
            // The false flag tells the image loader not to take the ImageView's measured size into
            // account.
            ImageAware imageAware = new ImageViewAware(holder.ivImage, false);
            ImageLoader.getInstance().displayImage(order.image, imageAware);
        }
        return convertView;
    }

}
