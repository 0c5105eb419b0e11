/*
 * Shows a paged list of nearby places for one of four categories (0 all, 1 food, 2 drink, 3 play),
 * fetched by POST and shown in a ListView that carries two header views. Three rows of tab
 * controls (the header icons, the header texts and a title bar that appears once the list scrolls)
 * all go through onClick to the same tab handlers, which reset the page index and type before
 * requesting page 0. getCategoryList sends page, type and the stored city id, and its success
 * handler replaces or extends the shared list and advances mCurrPageIndex. Pull-to-refresh,
 * load-more and a CHANGE_CITY global message reuse that same request.
 */
package com.dorvilia.android.nearby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.widgets.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyFragment extends Fragment implements View.OnClickListener,CerGlobeMsgCenter.CerGlobeMsgHandler {
	private Context mContext;

	private ImageView mHead1AllIV;
	private ImageView mHead1FoodIV;
	private ImageView mHead1DrinkIV;
	private ImageView mHead1PlayIV;

	private TextView mHead2AllTV;
	private TextView mHead2FoodTV;
	private TextView mHead2DrinkTV;
	private TextView mHead2PlayTV;

	private TextView mTitleAllTV;
	private TextView mTitleFoodTV;
	private TextView mTitleDrinkTV;
	private TextView mTitlePlayTV;

	private LinearLayout mTitleLL;
	private MySwipeRefreshLayout mMainSRL;
	private ListView mMainLV;

	private NearbyCategoryAdapter mCategoryAdapter;
	private List<ENearbyCategory> mCategoryList;

	private View mHeadView1;
	private View mHeadView2;
	private View mEmptyView;

	/**
	 * The first reply, success or failure, only clears this flag; every later reply dismisses the
	 * progress dialog instead.
	 */
	private boolean bFirst = true;

	private int mCityId = 15;
	/**
	 * Holds the next page to request: reset to 0 by refresh, tab change and city change, and
	 * incremented after each success accepted for the current type.
	 */
	private int mCurrPageIndex = 0;// 当前页面
	/**
	 * Category sent as "type"; onClick and changeTabSelected map 0..3 to all, food, drink and
	 * play.
	 */
	private int mCurrPageType = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the context is set before initView and initData
		// use it for inflating and for the adapter.
		mContext = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeObserver in onDestroy; while registered, onGlobeMsg reloads the list
		// on a city change.
		CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgCenter.CerGlobeMsgType[]{CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY},this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_nearby, null);
		initView(rootView);
		initData();
		return rootView;
	}

	/**
	 * The two head views and the empty view are inflated on their own, because they become list
	 * headers rather than children of the root layout.
	 */
	private void initView(View rootView){
		mHeadView1 =  LayoutInflater.from(mContext).inflate(R.layout.item_nearby_headview1, null);
		mHead1AllIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_all);
		mHead1FoodIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_food);
		mHead1DrinkIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_drink);
		mHead1PlayIV = (ImageView) mHeadView1.findViewById(R.id.iv_head1_play);

		mHeadView2 =  LayoutInflater.from(mContext).inflate(R.layout.item_nearby_headview2, null);
		mHead2AllTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_all);
		mHead2FoodTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_food);
		mHead2DrinkTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_drink);
		mHead2PlayTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_play);

		mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_empty, null);

		mTitleLL = (LinearLayout) rootView.findViewById(R.id.ll_title);
		mTitleAllTV = (TextView) rootView.findViewById(R.id.tv_title_all);
		mTitleFoodTV = (TextView) rootView.findViewById(R.id.tv_title_food);
		mTitleDrinkTV = (TextView) rootView.findViewById(R.id.tv_title_drink);
		mTitlePlayTV = (TextView) rootView.findViewById(R.id.tv_title_play);

		mMainSRL = (MySwipeRefreshLayout) rootView.findViewById(R.id.srl_main);
		mMainLV = (ListView) rootView.findViewById(R.id.lv_main);

		// All twelve tab controls share this fragment as listener, and onClick tells them apart by
		// view id.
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
	}

	private void initData(){
		mCategoryList = new ArrayList<>();
		// The adapter holds this same list instance, which getCategoryList clears and appends to
		// in place, so notifyDataSetChanged shows the changes; replacing the list would break that
		// link.
		mCategoryAdapter = new NearbyCategoryAdapter(mContext,mCategoryList);

		// Highlights the "all" tab to match the starting mCurrPageType of 0.
		changeTabSelected(0);

		// The two head views take list positions 0 and 1, so the first data row sits at position
		// 2.
		mMainLV.addHeaderView(mHeadView1);
		mMainLV.addHeaderView(mHeadView2);
		mMainLV.setAdapter(mCategoryAdapter);

		mMainSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page 0 makes the success handler clear the list before adding the
				// fresh page.
				mCurrPageIndex = 0;
				getCategoryList(mCurrPageType);
			}
		});

		mMainSRL.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Load-more leaves mCurrPageIndex as it is, so it asks for the page after the last
				// one accepted.
				getCategoryList(mCurrPageType);
			}
		});


		mMainLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts header views, so the title bar shows once the first head
				// view has scrolled off and stands in for the tab rows that have left the screen.
				if(firstVisibleItem>0){
					mTitleLL.setVisibility(View.VISIBLE);
				}else{
					mTitleLL.setVisibility(View.GONE);
				}
			}
		});

		// A stored id of -1 skips the first load; the list then stays empty until a tab click or a
		// city change.
		if(SharedPreferencesUtil.getLastHistoryID() != -1){
			getCategoryList(mCurrPageType);
		}
	}

	/**
	 * 获取附近列表
	 */
	private void getCategoryList(final int type){
		// The empty marker is removed before each request and added back only if page 0 comes back
		// empty; load-more is switched on until a reply says otherwise.
		mMainLV.removeHeaderView(mEmptyView);
		mMainSRL.setbLoadMore(true);

		// A new client per request with no cancelling means replies for an earlier tab can arrive
		// late, which the type check below handles.
		AsyncHttpClient client=new AsyncHttpClient();

		RequestParams params=new RequestParams();
		params.put("page", mCurrPageIndex);
		params.put("type", type);
		params.put("city_id",SharedPreferencesUtil.getLastHistoryID());
		client.post(Constant.NEARBY_LIST, params ,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				mMainSRL.setbLoadMore(true);
				// The first load from initData opens no progress dialog, so only later replies
				// dismiss one.
				if(bFirst){
					bFirst = false;
				}else{
					ProgressDialogUtil.getInstance().dissmissProgressDialog();
				}
				mMainSRL.setRefreshing(false);
				mMainSRL.setLoading(false);
				// A reply for a tab the user has since left is dropped, so it neither fills the list
				// nor moves the page index.
				if(type != mCurrPageType){
					return;
				}

				// Page 0 replaces the list. Example: after a food tab click the index is 0; a
				// reply with 10 items clears the list, adds 10 and moves the index to 1, so the
				// next load asks for page 1.
				if(mCurrPageIndex==0){//第一次加载
					mCategoryList.clear();
					if(response.length()==0){
						mMainLV.addHeaderView(mEmptyView);
						mMainSRL.setbLoadMore(false);
					}
				}
				// Any empty page turns load-more off; the index still advances below.
				if(response.length() == 0){
					mMainSRL.setbLoadMore(false);
				}

				// An item that fails to parse is skipped and the loop goes on with the rest.
				for(int i=0;i<response.length();i++){
					try {
						JSONObject object = response.getJSONObject(i);
						mCategoryList.add(ENearbyCategory.getSelf(object));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mCategoryAdapter.notifyDataSetChanged();

				if(mCurrPageIndex==0){
					mMainLV.setSelection(0);
				}

				mCurrPageIndex++;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				// A failure leaves the list and mCurrPageIndex unchanged, so the next load asks
				// for the same page again.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if(bFirst){
					bFirst = false;
				}else{
					ProgressDialogUtil.getInstance().dissmissProgressDialog();
				}
				mMainSRL.setRefreshing(false);
				mMainSRL.setLoading(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Failure replies with a JSONObject body or a text body both go to the JSONArray
				// overload, so every failure stops the spinners the same way.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each category has three controls: title bar text, head icon and head text.
		switch (v.getId()){
			case R.id.tv_title_all:
			case R.id.iv_head1_all:
			case R.id.tv_head2_all:
				onTabAllClick();
				break;
			case R.id.tv_title_food:
			case R.id.iv_head1_food:
			case R.id.tv_head2_food:
				onTabFoodClick();
				break;
			case R.id.tv_title_drink:
			case R.id.iv_head1_drink:
			case R.id.tv_head2_drink:
				onTabDrinkClick();
				break;
			case R.id.tv_title_play:
			case R.id.iv_head1_play:
			case R.id.tv_head2_play:
				onTabPlayClick();
				break;
		}
	}

	private void onTabAllClick(){
		// Clicking the tab already shown does nothing. The type is set before the request so that
		// its reply passes the type check in onSuccess.
		if(mCurrPageType!=0){
			mCurrPageIndex = 0;
			mCurrPageType = 0;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(0);
		}
	}

	private void onTabFoodClick(){
		if(mCurrPageType!=1){
			mCurrPageIndex = 0;
			mCurrPageType = 1;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(1);
		}
	}

	private void onTabDrinkClick(){
		if(mCurrPageType!=2){
			mCurrPageIndex = 0;
			mCurrPageType = 2;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(2);
		}
	}

	private void onTabPlayClick(){
		if(mCurrPageType!=3){
			mCurrPageIndex = 0;
			mCurrPageType = 3;
			mMainLV.setSelection(0);
			ProgressDialogUtil.getInstance().showProgressDialogMessage(mContext);
			getCategoryList(mCurrPageType);
			changeTabSelected(3);
		}
	}

	/**
	 * Resets all twelve controls to their plain look, then highlights the three for pos; a pos
	 * outside 0..3 leaves every tab plain.
	 */
	private void changeTabSelected(int pos){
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

		if(pos==0){
			mHead1AllIV.setBackgroundResource(R.drawable.icon_category_all_down);
			mHead2AllTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleAllTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}else if(pos==1){
			mHead1FoodIV.setBackgroundResource(R.drawable.icon_category_food_down);
			mHead2FoodTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleFoodTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}else if(pos==2){
			mHead1DrinkIV.setBackgroundResource(R.drawable.icon_category_drink_down);
			mHead2DrinkTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitleDrinkTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}else if(pos==3){
			mHead1PlayIV.setBackgroundResource(R.drawable.icon_category_play_down);
			mHead2PlayTV.setTextColor(getResources().getColor(R.color.theme_pink));
			mTitlePlayTV.setTextColor(getResources().getColor(R.color.theme_pink));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CerGlobeMsgCenter.getInstance().removeObserver(this);
	}

	@Override
	public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
		// A city change reloads page 0 of the current category, showing the refresh spinner rather
		// than a progress dialog; the request itself reads the city id from SharedPreferencesUtil.
		if(msgType == CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY){
			mCityId =  SharedPreferencesUtil.getLastHistoryID();
			mCurrPageIndex = 0;
			mMainSRL.setRefreshing(true);
			getCategoryList(mCurrPageType);
		}

	}
}
