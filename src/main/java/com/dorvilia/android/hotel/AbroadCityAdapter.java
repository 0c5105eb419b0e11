/*
 * Shows a list of cities as grid cells with a local name, an English name and an image fetched by
 * Universal Image Loader. Tapping a cell's image records that city as the latest browsed one in
 * shared preferences, broadcasts a CHANGE_CITY message and closes the hosting screen. The context
 * passed in must be an Activity, because the click handler casts it to one in order to finish it.
 */
package com.dorvilia.android.hotel;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class AbroadCityAdapter extends RecyclerView.Adapter {

    /**
     * Kept as the caller's list rather than a copy, so positions and the item count follow that
     * list directly.
     */
    private ArrayList<ECity> mECities;
    /**
     * Used both to inflate rows and, on click, as the Activity to finish.
     */
    private Context mContext;

    public AbroadCityAdapter(ArrayList<ECity> ECities, Context context) {
        this.mECities = ECities;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item's root are not applied against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_abroad_city, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        final ECity city = mECities.get(position);
        viewHolder.mTv.setText(city.name);
        viewHolder.mTvEn.setText(city.nameEn);
        // The placeholder is set before each load so that a recycled holder never shows the
        // previous city's picture while the new one arrives.
        viewHolder.mIv.setImageResource(R.drawable.img_loading);
        // The false argument tells the loader not to check the view's actual size when it decodes
        // the image.
        ImageAware imageAware = new ImageViewAware(viewHolder.mIv, false);
        ImageLoader.getInstance().displayImage(city.imageUrl, imageAware);
        viewHolder.mIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存最后一次浏览
                SharedPreferencesUtil.addHistoryCity(city.name, city.cityId);
                // The id and name are stored before the broadcast, so listeners that read the
                // preferences on CHANGE_CITY see the new city.
                SharedPreferencesUtil.setLastHistoryID(city.cityId);
                SharedPreferencesUtil.setLastHistory(city.name);
                // After the broadcast the hosting activity is finished, which returns the user to
                // whatever screen opened the picker.
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
                ((Activity) mContext).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mECities.size();
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView mTv, mTvEn;
        ImageView mIv;

        public ViewHolder(View root) {
            super(root);
            mTv = (TextView) root.findViewById(R.id.hotel_name);
            mTvEn = (TextView) root.findViewById(R.id.hotel_name_en);
            mIv = (ImageView) root.findViewById(R.id.hotel_image);
        }
    }
}
