/*
 * Binds cashback entries to list rows from the list object its owner passes in, not a copy, so the
 * owner must call notifyDataSetChanged after changing that list. Rows are reused through a
 * ViewHolder kept as the view's tag.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECashBack;

import java.util.ArrayList;

public class CashbackAdapter extends BaseAdapter {
    private ArrayList<ECashBack> mECashBacks;
    private Context              mContext;

    public CashbackAdapter(ArrayList<ECashBack> ECashBacks, Context context) {
        mECashBacks = ECashBacks;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mECashBacks.size();
    }

    @Override
    public Object getItem(int position) {
        return mECashBacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow positions and change when the list is
        // reloaded in a different order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is inflated for the first time.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cashback, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.item_cashback_tv_date);
            holder.tvHotelName = (TextView) convertView.findViewById(R.id.item_cashback_tv_hotelname);
            holder.tvWithdraw = (TextView) convertView.findViewById(R.id.item_cashback_tv_withdraw);
            holder.tvCash = (TextView) convertView.findViewById(R.id.item_cashback_tv_cash);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ECashBack cashBack = mECashBacks.get(position);
        holder.tvDate.setText(cashBack.bookingDate);
        holder.tvHotelName.setText(cashBack.hotelName);
        // The amount gets a plus prefix, so cash 30 shows as "+ 30".
        holder.tvCash.setText("+ "+cashBack.cash);
        // Only withdraw equal to 1 gets the withdrawn label; 0 or any other value gets the other
        // one. This matches how CashBackActivity splits its totals.
        if (1==cashBack.withdraw){
            holder.tvWithdraw.setText("已提现");
        }else {
            holder.tvWithdraw.setText("未提现");
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvDate;  // item cashback activity date
        TextView tvHotelName;
        TextView tvWithdraw;
        TextView tvCash;
    }
}
