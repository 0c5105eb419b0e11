/*
 * Binds a list of EHotel entries to list rows, each shown in one of three forms. A topic card is
 * used when category is non-empty and not "hotel", an abroad hotel card when abroad is 1, and a
 * domestic hotel card otherwise. getView recycles row views through ViewHolder, sets the
 * availability and price area, fills the chosen form, and installs a click listener. That listener
 * applies the same three-way test to choose which screen to open. Binding row 0 also stores that
 * entry's coordinates as the last history location.
 */
package com.dorvilia.android.hotel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.List;

public class HotelAdapter extends BaseAdapter
{
	/**
	 * Read by reference on every getCount, getItem and getView call, so a caller that changes the
	 * list must notify the adapter.
	 */
	private List<EHotel> mHotelList;
	private Context mContext;
	/**
	 * May be null; then the price area stays hidden on every row. It is also the observer removed
	 * when a domestic hotel is opened.
	 */
	private HotelFragment mFragment;

	public HotelAdapter(Context context, List<EHotel> list,HotelFragment fragment)
	{
		mHotelList = list;
		mContext = context;
		mFragment = fragment;
	}

	public int getCount()
	{
		return mHotelList.size();
	}

	public Object getItem(int position)
	{
		return mHotelList.get(position);
	}

	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids do not stay with an entry when the list
		// changes.
		return position;
	}

	public View getView(int position, View cv, ViewGroup parent)
	{
		ViewHolder holder;
		// A null cv means no recycled row is available, so one is inflated and its child views are
		// cached in a ViewHolder tag; later binds reuse them without findViewById.
		if (cv == null)
		{
			holder = new ViewHolder();
			cv = LayoutInflater.from(mContext).inflate(R.layout.item_hotel, null);
			holder.rl_tag = (RelativeLayout) cv.findViewById(R.id.rl_tag);
			holder.ll_price = (LinearLayout) cv.findViewById(R.id.ll_price);
			holder.iv_bg = (ImageView) cv.findViewById(R.id.iv_bg);
			holder.tv_name = (TextView) cv.findViewById(R.id.tv_name);
			holder.tv_full = (TextView) cv.findViewById(R.id.tv_full);
			holder.tv_price = (TextView) cv.findViewById(R.id.tv_price);
			holder.tv_tag = (TextView) cv.findViewById(R.id.tv_tag);
			holder.tv_qi = (TextView) cv.findViewById(R.id.tv_qi);

			holder.rl_hotel = (RelativeLayout) cv.findViewById(R.id.rl_hotel);
			holder.rl_topic = (RelativeLayout) cv.findViewById(R.id.rl_topic);

			holder.tv_topic_title = (TextView) cv.findViewById(R.id.tv_topic_title);
			holder.tv_topic_des = (TextView) cv.findViewById(R.id.tv_topic_des);
			holder.iv_topic_bg = (ImageView) cv.findViewById(R.id.iv_topic_bg);
			cv.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) cv.getTag();
		}

		final EHotel eHotel = mHotelList.get(position);

		// Runs each time row 0 is bound, including when the list is scrolled back to the top, so
		// the saved location is rewritten with the first entry's coordinates.
		if (position == 0)
		{
			Log.i("dbg", "setLastHistoryLocation11111");
			SharedPreferencesUtil.setLastHistoryLocation(eHotel.latitude, eHotel.longitude);
		}
				// 此房型是否额满
				if (eHotel.roomsAvail <= 0)
				{
					holder.ll_price.setVisibility(View.INVISIBLE);
					holder.tv_full.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.ll_price.setVisibility(View.VISIBLE);
					holder.tv_full.setVisibility(View.GONE);
				}
				// Checked after the availability branch so it overrides it: with no fragment the
				// price area is hidden even when rooms remain, e.g. roomsAvail 3 still ends
				// INVISIBLE.
				if (mFragment == null)
				{
					holder.ll_price.setVisibility(View.INVISIBLE);
				}

		// Each branch sets both rl_hotel and rl_topic visibility because a recycled row may still
		// show the other form. A null or empty category falls through to the hotel branches.
		if (!TextUtils.isEmpty(eHotel.category) && !eHotel.category.equals("hotel"))
		{
			holder.rl_hotel.setVisibility(View.GONE);
			holder.rl_topic.setVisibility(View.VISIBLE);
			holder.tv_topic_des.setText(eHotel.describe);
			holder.tv_topic_title.setText(eHotel.title);
			// The placeholder is set before the asynchronous load so a recycled row does not keep
			// showing the previous entry's image while the new one loads.
			holder.iv_topic_bg.setImageResource(R.drawable.img_loading);
			ImageAware imageAware = new ImageViewAware(holder.iv_topic_bg, false);
			ImageLoader.getInstance().displayImage(eHotel.images, imageAware);
		}
		else if (eHotel.abroad == 1)
		{
			holder.rl_topic.setVisibility(View.GONE);
			holder.rl_hotel.setVisibility(View.VISIBLE);
			holder.iv_bg.setImageResource(R.drawable.img_loading);
			ImageAware imageAware = new ImageViewAware(holder.iv_bg, false);
			ImageLoader.getInstance().displayImage(eHotel.images, imageAware);
			// A price of 0 is shown as placeholder text rather than as the number.
			if (eHotel.price == 0)
			{
				holder.tv_price.setText("不详");
			}
			else
			{
				holder.tv_price.setText(String.valueOf(eHotel.price));
			}
			holder.tv_qi.setVisibility(View.VISIBLE);
			holder.tv_name.setText(eHotel.name);
			if(!TextUtils.isEmpty(eHotel.tag))
			{
				// In this branch the literal text "null" counts as no tag, like an empty one.
				if (eHotel.tag.equals("null"))
				{
					holder.rl_tag.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.rl_tag.setVisibility(View.VISIBLE);
					holder.tv_tag.setText(eHotel.tag);
				}
			}
			else
			{
				holder.rl_tag.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.rl_topic.setVisibility(View.GONE);
			holder.rl_hotel.setVisibility(View.VISIBLE);
			holder.iv_bg.setImageResource(R.drawable.img_loading);
			ImageAware imageAware = new ImageViewAware(holder.iv_bg, false);
			ImageLoader.getInstance().displayImage(eHotel.images, imageAware);
			if (eHotel.price == 0)
			{
				holder.tv_price.setText("不详");
			}
			else
			{
				holder.tv_price.setText(String.valueOf(eHotel.price));
			}
			holder.tv_name.setText(eHotel.name);
			// Domestic rows hide tv_qi, which the abroad branch shows; INVISIBLE keeps its space
			// in the layout.
			holder.tv_qi.setVisibility(View.INVISIBLE);
			// Unlike the abroad branch, any non-empty tag is shown as it is.
			if(!TextUtils.isEmpty(eHotel.tag))
			{
				holder.rl_tag.setVisibility(View.VISIBLE);
				holder.tv_tag.setText(eHotel.tag);
			}
			else
			{
				holder.rl_tag.setVisibility(View.INVISIBLE);
			}
		}


		cv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Repeats the display test so the screen opened matches the form the row shows.
				if (!TextUtils.isEmpty(eHotel.category) && !eHotel.category.equals("hotel"))
				{
					Intent intent = new Intent(mContext, HotelTopicActivity.class);
					intent.putExtra("url", eHotel.url);
					intent.putExtra("title", eHotel.title);
					intent.putExtra("describe", eHotel.describe);
					intent.putExtra("_id", eHotel.id);
					mContext.startActivity(intent);
				}
				else if (eHotel.abroad == 1)
				{
					Intent intent = new Intent(mContext, AbroadHotelDetailActivity.class);
					// The abroad detail screen receives the whole entry serialized to JSON rather
					// than only its id.
					Gson gson = new Gson();
					String gsonStr = gson.toJson(eHotel);
					intent.putExtra("gson", gsonStr);
					mContext.startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(mContext, HotelDetailActivity.class);
					intent.putExtra("id", eHotel.id);
					// The dates come from static getters on HotelFragment, not from this adapter's
					// fragment instance.
					intent.putExtra("checkin", HotelFragment.getCheckIn());
					intent.putExtra("checkout", HotelFragment.getCheckOut());

					mContext.startActivity(intent);

					// 观察者模式 去掉
					CerGlobeMsgCenter.getInstance().removeObserver(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE, mFragment);

				}
			}
		});
		return cv;
	}

	/**
	 * Caches a row's child views so a recycled row is rebound without looking them up again.
	 */
	class ViewHolder
	{
		LinearLayout ll_price;
		TextView tv_price;
		TextView tv_tag;
		RelativeLayout rl_tag;
		RelativeLayout rl_hotel;
		RelativeLayout rl_topic;
		TextView tv_qi;
		TextView tv_full;
		TextView tv_name;
		ImageView iv_bg;
		TextView tv_topic_title;
		TextView tv_topic_des;
		ImageView iv_topic_bg;

	}
}
