/*
 * Shows the places around a hotel, whose name and coordinates arrive as intent extras, in a list
 * filtered by four category tabs numbered 0 to 3 in mCurrPageType. Each tab has three controls: an
 * icon in the first list header, a label in the second header, and a label in a title bar that
 * appears once the first header scrolls away. onClick sends all three to one handler, and
 * changeTabSelected highlights the same tab in every set. getCategoryList posts the tab type and
 * coordinates; its reply replaces mCategoryList with parsed entries carrying a computed distance,
 * sorted, before the adapter is notified. Pull-to-refresh, load-more and tab switches all refetch
 * the current tab.
 */
package com.dorvilia.android.hotel;

import android.content.Context;
import android.location.Location;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.widgets.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelAroundActivity extends BaseActivity implements View.OnClickListener
{
	private Context mContext;
	private TextView mTitleHotel;

	private View mHeadView1;
	private ImageView mHead1AllIV;
	private ImageView mHead1FoodIV;
	private ImageView mHead1DrinkIV;
	private ImageView mHead1PlayIV;

	private View mHeadView2;
	private TextView mHead2AllTV;
	private TextView mHead2FoodTV;
	private TextView mHead2DrinkTV;
	private TextView mHead2PlayTV;

	private View mEmptyView;

	private LinearLayout mTitleLL;
	private TextView mTitleAllTV;
	private TextView mTitleFoodTV;
	private TextView mTitleDrinkTV;
	private TextView mTitlePlayTV;

	private MySwipeRefreshLayout mMainSRL;
	private ListView mMainLV;

	/**
	 * Filled in place by each successful reply and shown through mCategoryAdapter.
	 */
	private List<ENearbyCategory> mCategoryList;
	private HotelAroundAdapter mCategoryAdapter;

	/**
	 * Stays true until the first reply arrives. That load shows only the swipe spinner, so its
	 * reply skips dismissing the progress dialog that later tab switches show.
	 */
	private boolean bFirst = true;//是否第一次加载

	/**
	 * Index of the selected tab, 0 to 3. The tab handlers write it before they fetch, and the
	 * refresh and load listeners read it to refetch the same tab.
	 */
	private int mCurrPageType = 0;

	@Override
	protected void onCreateView()
	{
		setContentView(R.layout.activity_hotel_around);
		// initView must run first, because initData uses the views it looks up.
		initView();
		initData();
	}

	private void initView()
	{
		mContext = this;
		mTitleHotel = (TextView) findViewById(R.id.tv_title);

		// Header and empty views are inflated without a parent; they become list headers in
		// initData and getCategoryList.
		mHeadView1 = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_headview1, null);
		mHead1AllIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_all);
		mHead1FoodIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_food);
		mHead1DrinkIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_drink);
		mHead1PlayIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_play);

		mHeadView2 = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_headview2, null);
		mHead2AllTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_all);
		mHead2FoodTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_food);
		mHead2DrinkTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_drink);
		mHead2PlayTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_play);

		mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_empty, null);

		mTitleLL = (LinearLayout) findViewById(R.id.ll_title);
		mTitleAllTV = (TextView) findViewById(R.id.tv_title_all);
		mTitleFoodTV = (TextView) findViewById(R.id.tv_title_food);
		mTitleDrinkTV = (TextView) findViewById(R.id.tv_title_drink);
		mTitlePlayTV = (TextView) findViewById(R.id.tv_title_play);

		mMainSRL = (MySwipeRefreshLayout) findViewById(R.id.srl_main);
		mMainLV = (ListView) findViewById(R.id.lv_main);

		mHead1AllIV.setOnClickListener(this);
		mHead1FoodIV.setOnClickListener(this);
		mHead1DrinkIV.setOnClickListener(this);
		mHead1PlayIV.setOnClickListener(this);
		mHead2AllTV.setOnClickListener(this);
		mHead2FoodTV.setOnClickListener(this);
		mHead2DrinkTV.setOnClickListener(this);
		mHead2PlayTV.setOnClickListener(this);
		mTitleAllTV.setOnClickListener(this);
		mTitleFoodTV.setOnClickListener(this);
		mTitleDrinkTV.setOnClickListener(this);
		mTitlePlayTV.setOnClickListener(this);

		findViewById(R.id.rl_back).setOnClickListener(this);
	}

	private void initData()
	{
		mTitleHotel.setText(getIntent().getStringExtra("name"));

		mCategoryList = new ArrayList<>();
		mCategoryAdapter = new HotelAroundAdapter(mContext, mCategoryList);

		// Highlights tab 0 to match the initial value of mCurrPageType.
		changeTabSelected(0);

		// Headers are added before setAdapter, which older Android versions require. The first
		// header becomes list position 0, which the scroll listener relies on.
		mMainLV.addHeaderView(mHeadView1);
		mMainLV.addHeaderView(mHeadView2);
		mMainLV.setAdapter(mCategoryAdapter);
		// Posted so the spinner is switched on from the main thread's message queue after the
		// layout is attached, rather than during creation.
		mMainSRL.post(new Runnable()
		{
			@Override
			public void run()
			{
				mMainSRL.setRefreshing(true);
			}
		});

		mMainSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getCategoryList(mCurrPageType);
			}
		});

		// Load-more refetches the same tab. getCategoryList takes no page and its reply clears the
		// list, so the whole list is replaced, not extended.
		mMainSRL.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				getCategoryList(mCurrPageType);
			}
		});

		mMainLV.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// firstVisibleItem counts header views, so the title bar appears once mHeadView1
				// has scrolled off and hides again at the top.
				if (firstVisibleItem > 0)
				{
					mTitleLL.setVisibility(View.VISIBLE);
				}
				else
				{
					mTitleLL.setVisibility(View.GONE);
				}
			}
		});

		// The places around the hotel need no saved city, so the first fetch always runs.
		getCategoryList(mCurrPageType);
	}

	private void onTabAllClick()
	{
		// Repeating the current tab does nothing. mCurrPageType is set before the fetch so this
		// request's reply passes the type check, and setSelection(0) scrolls back to the first
		// header.
		if (mCurrPageType != 0)
		{
			mCurrPageType = 0;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(mCurrPageType);
		}
	}

	private void onTabFoodClick()
	{
		// Same steps as onTabAllClick for type 1; the drink and play handlers use types 2 and 3.
		if (mCurrPageType != 1)
		{
			mCurrPageType = 1;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(mCurrPageType);
		}
	}

	private void onTabDrinkClick()
	{
		if (mCurrPageType != 2)
		{
			mCurrPageType = 2;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(mCurrPageType);
		}
	}

	private void onTabPlayClick()
	{
		if (mCurrPageType != 3)
		{
			mCurrPageType = 3;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(mCurrPageType);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The icon, header label and title-bar label of a tab share one case, so the three sets
		// behave alike.
		switch (v.getId())
		{
			case R.id.rl_back:
				finish();
				break;

			case R.id.iv_head1_all:
			case R.id.tv_head2_all:
			case R.id.tv_title_all:
				onTabAllClick();
				break;
			case R.id.iv_head1_food:
			case R.id.tv_head2_food:
			case R.id.tv_title_food:
				onTabFoodClick();
				break;
			case R.id.iv_head1_drink:
			case R.id.tv_head2_drink:
			case R.id.tv_title_drink:
				onTabDrinkClick();
				break;
			case R.id.iv_head1_play:
			case R.id.tv_head2_play:
			case R.id.tv_title_play:
				onTabPlayClick();
				break;
		}
	}

	// 获取附近分类列表
	private void getCategoryList(final int type)
	{
		// The empty marker is removed before every request and added back only when a successful
		// reply for the current tab is empty.
		mMainLV.removeHeaderView(mEmptyView);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", type);
		// Missing coordinate extras default to 0.
		params.put("lat", getIntent().getDoubleExtra("latitude", 0));
		params.put("lon", getIntent().getDoubleExtra("longitude", 0));
		// A reply for a tab the user has since left is dropped after the dialog and spinner are
		// handled, so a slow reply cannot fill the list of another tab.
		client.post(Constant.CN_AROUND_LOCATION, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response)
			{
				super.onSuccess(statusCode, headers, response);

				if (bFirst)
				{
					bFirst = false;
				}
				else
				{
					ProgressDialogUtil.getInstance().dissmissProgressDialog();
				}
				mMainSRL.setRefreshing(false);
				mMainSRL.setLoading(false);
				if (type != mCurrPageType)
				{
					return;
				}

				// The list is replaced, not appended to.
				mCategoryList.clear();

				if (response.length() != 0)
				{
					for (int i = 0; i < response.length(); i++)
					{
						// A JSON error skips only that entry; the rest of the reply is still
						// shown.
						try
						{
							JSONObject jsonObject = response.getJSONObject(i);
							ENearbyCategory nearbyCategory = ENearbyCategory.getSelf(jsonObject);
							// The distance in meters is truncated to int, e.g. 1580.9 becomes
							// 1580, which getShowDistance then turns into text.
							nearbyCategory.distance = (int) getDistance(getIntent().getDoubleExtra("latitude", 0),
									getIntent().getDoubleExtra("longitude", 0), nearbyCategory.latitude, nearbyCategory.longitude);
							nearbyCategory.showDistance = getShowDistance(nearbyCategory.distance);
							mCategoryList.add(nearbyCategory);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					mMainLV.addHeaderView(mEmptyView);
				}

				// Sorted in the order ENearbyCategory's comparison defines, after every entry has
				// its distance.
				Collections.sort(mCategoryList);
				mCategoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
			{
				// A failed request leaves the previous list as it was, with the empty marker still
				// removed; only the dialog and spinners are cleared.
				super.onFailure(statusCode, headers, throwable, errorResponse);

				if (bFirst)
				{
					bFirst = false;
				}
				else
				{
					ProgressDialogUtil.getInstance().dissmissProgressDialog();
				}
				mMainSRL.setRefreshing(false);
				mMainSRL.setLoading(false);
			}
		});
	}

	// 变更tab显示
	private void changeTabSelected(int pos)
	{
		// Every control is first reset to its unselected look, then the one tab at pos is
		// highlighted. A pos outside 0 to 3 leaves all tabs unselected.
		mHead1AllIV.setBackgroundResource(R.drawable.icon_category_all);
		mHead1FoodIV.setBackgroundResource(R.drawable.icon_category_food);
		mHead1DrinkIV.setBackgroundResource(R.drawable.icon_category_drink);
		mHead1PlayIV.setBackgroundResource(R.drawable.icon_category_play);

		mHead2AllTV.setTextColor(getResources().getColor(R.color.text_white));
		mTitleAllTV.setTextColor(getResources().getColor(R.color.text_white));
		mHead2FoodTV.setTextColor(getResources().getColor(R.color.text_white));
		mTitleFoodTV.setTextColor(getResources().getColor(R.color.text_white));
		mHead2DrinkTV.setTextColor(getResources().getColor(R.color.text_white));
		mTitleDrinkTV.setTextColor(getResources().getColor(R.color.text_white));
		mHead2PlayTV.setTextColor(getResources().getColor(R.color.text_white));
		mTitlePlayTV.setTextColor(getResources().getColor(R.color.text_white));

		if (pos == 0)
		{
			mHead1AllIV.setBackgroundResource(R.drawable.icon_category_all_down);
			mHead2AllTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleAllTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}
		else if (pos == 1)
		{
			mHead1FoodIV.setBackgroundResource(R.drawable.icon_category_food_down);
			mHead2FoodTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleFoodTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}
		else if (pos == 2)
		{
			mHead1DrinkIV.setBackgroundResource(R.drawable.icon_category_drink_down);
			mHead2DrinkTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleDrinkTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}
		else if (pos == 3)
		{
			mHead1PlayIV.setBackgroundResource(R.drawable.icon_category_play_down);
			mHead2PlayTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitlePlayTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}
	}

	// 计算距离
	public double getDistance(double lat1, double lng1, double lat2, double lng2)
	{
		// Location.distanceBetween writes the distance in meters into the first slot; one element
		// is enough because only that slot is read.
		float[] f = new float[1];

		Location.distanceBetween(lat1, lng1, lat2, lng2, f);

		return f[0];
	}

	/**
	 * Under 1000 m the value is shown in meters; from 1000 up it is shown as km rounded to one
	 * decimal, so 1580 is shown as "1.6km".
	 */
	public String getShowDistance(int distance)
	{
		String showDistance;
		// Values under 1000, including 0 and negatives, stay in meters.
		if (distance < 1000)
		{
			showDistance = distance + "米";
		}
		else
		{
			// Dividing by 100.0 and rounding gives tenths of a kilometer: 1950 gives round(19.5) =
			// 20, then 2.0. String.format uses the default locale, so the decimal mark follows the
			// device setting.
			double showResult = Math.round(distance / 100.0) / 10.0;
			showDistance = String.format("%.1fkm", showResult);
		}
		return showDistance;
	}
}
