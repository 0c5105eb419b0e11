/*
 * Binds a list of ENearbyCategory items to recycled row views and opens a detail screen on tap.
 * The list is held by reference, so changes to it show after the caller notifies the adapter.
 * getView reuses a row through the ViewHolder kept in its tag, then overwrites every field and the
 * click listener for the current position.
 */
package com.dorvilia.android.nearby;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.ENearbyCategory;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

/**
 * Rows of nearby places: image, name, price, street and, when computed, the distance. A row opens
 * NearbyDetailActivity with the place as JSON under "gson".
 */
public class NearbyCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ENearbyCategory> mCategoryList;

    public NearbyCategoryAdapter(Context context, List<ENearbyCategory> categoryList) {
        mContext = context;
        mCategoryList = categoryList;
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_category, null);
            holder = new ViewHolder();
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvStreet = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ENearbyCategory category = mCategoryList.get(position);
        // Sets the placeholder first so a recycled row does not show the previous item's picture
        // while the new one loads.
        holder.ivImage.setImageResource(R.drawable.img_loading);
        ImageLoader.getInstance().displayImage(category.images, new ImageViewAware(holder.ivImage, false));
        holder.tvName.setText(category.name);
        // 0 shows the free string, -1 shows that the price is unknown, and any other value shows a
        // per-person price, e.g. 58 gives ￥58/人.
        if (category.averagePrice == 0) {
            holder.tvPrice.setText(mContext.getString(R.string.free));
        } else if (category.averagePrice == -1) {
            holder.tvPrice.setText("价格不详");
        } else {
            holder.tvPrice.setText("￥" + category.averagePrice + "/人");
        }
        holder.tvStreet.setText(category.street);
        // A null or empty showDistance clears the field, so a recycled row does not keep another
        // item's distance.
        holder.tvDistance.setText(TextUtils.isEmpty(category.showDistance) ? "" : category.showDistance);
        // The listener is replaced on each bind so it captures this position's category.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NearbyDetailActivity.class);
                intent.putExtra("gson", new Gson().toJson(category));
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView ivImage;
        TextView tvName;
        TextView tvPrice;
        TextView tvStreet;
        TextView tvDistance;
    }
}
