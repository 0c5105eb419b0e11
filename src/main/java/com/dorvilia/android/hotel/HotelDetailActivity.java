/*
 * Shows one hotel's details in a two-page vertical pager. The first page has an auto-advancing
 * photo carousel with dots, the stay dates, the night count, the room type and a booking bar. The
 * second page has a three-tab pager holding a web page, a facility grid and a text block.
 * onCreateView builds the views, then initData reads the hotel id and dates from the intent,
 * registers for global messages and posts the detail request; the success handler parses the reply
 * into mHotelDetail and calls initNetData to fill both pages. Date changes and room picks arrive
 * later through onGlobeMsg, while a single-thread scheduler advances mCurrVPItem and a Handler
 * moves the carousel to it.
 */
package com.dorvilia.android.hotel;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.MapDetailActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotelDetail;
import com.dorvilia.android.usercenter.HotelCollectionManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.CerGlobeMsgCenter.CerGlobeMsgHandler;
import com.dorvilia.android.utils.CerGlobeMsgCenter.CerGlobeMsgType;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.DpPxConvert;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.SystemService;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.utils.imagebrowser.UserGuideManager;
import com.dorvilia.android.widgets.MyWebView;
import com.dorvilia.android.widgets.verticalviewpager.PagerAdapter;
import com.dorvilia.android.widgets.verticalviewpager.VerticalViewPager;
import com.dorvilia.android.widgets.verticalviewpager.VerticalViewPager.OnPageChangeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for every view wired in initView and as an observer of global
 * messages, so onClick dispatches on view id and onGlobeMsg on message type.
 */
public class HotelDetailActivity extends BaseActivity implements OnClickListener, CerGlobeMsgHandler {

	// 侧滑箭头
	private ImageButton mChooseRoomIB, mNavigationIB, mAroundIB;
	// 标题栏
	private RelativeLayout mTitleRL;
	/**
	 * changeTitle fades these title widgets as the vertical pager scrolls; mBackIV and mShareIV
	 * always get the opposite alpha of the mTitle* icons.
	 */
	private TextView mTitleTV;
	private View mTitleLineView;
	private ImageView mTitleBackIV, mTitleShareIV, mTitleCollectionIV;
	// 底部栏
	private TextView mTotalPriceTV, mTotalDayTV, mBookTV, mCashBackTV;
	// first-vertical page 1
	private ViewPager mImagesVP;
	/**
	 * Gets one dot per hotel image from initImagesViewPager; the dot at the current carousel index
	 * uses the selected drawable.
	 */
	private LinearLayout mDotsLL;
	private TextView mHotelNameTV, mHotelAddrTV, mCheckinDateTV,
			mCheckoutDateTV, mHotelTotalDayTV, mRoomKindTV;

	// first-vertical page 2
	private ViewPager mDescribeVP;
	private TextView mTab1TV, mTab2TV, mTab3TV;

	// first-vertical+ view define
	private View verticalPage1;
	/**
	 * Both vertical pages are inflated once in initView and reused by HotelVerticalPagerAdapter,
	 * which adds and removes the same view objects.
	 */
	private View verticalPage2;
	private VerticalViewPager verticalViewPager;

	// other param
	private ImageView[] mImageViews;
	/**
	 * Both arrays have the same length as the hotel's image list, so a carousel position indexes
	 * either one.
	 */
	private ImageView[] mDots;
	/**
	 * Stays null until the first successful detail response, which is why several click cases
	 * check it before use.
	 */
	private EHotelDetail mHotelDetail;
	
	private ImageButton mPhoneIB;
	private LinearLayout mCheckinLL;
	private LinearLayout mCheckoutLL;
	/**
	 * Created in initData, runs ScrollTask for the carousel, and is shut down in onDestroy.
	 */
	private ScheduledExecutorService mScheduledExecutorService;


	/**
	 * Comes from the "id" intent extra, with a default of 0. It is sent as the request parameter
	 * and, turned into a string, serves as the key for the collection lookup.
	 */
	private int mHotelId;
	/**
	 * Dates are dot-separated "year.month.day" strings that getTotalDay parses; an
	 * UPDATE_HOTEL_DATE message replaces both.
	 */
	private String mCheckin, mCheckout;

	/**
	 * The size and margin of the dots are in dp and are converted with dip2px.
	 */
	private final int DOT_SIZE = 7;
	private final int DOT_MARGIN = 6;
	/**
	 * The number of seconds between automatic carousel switches, used as both the initial delay
	 * and the period.
	 */
	private final int SWITCH_INTERVAL = 4;
	/**
	 * The scroll distance, in dp, over which changeTitle moves the title bar from transparent to
	 * opaque.
	 */
	private final int MAX_SHOW_DP = 60;
	private Handler mHandler;
	/**
	 * Volatile because ScrollTask writes it on the scheduler thread, the carousel page listener
	 * writes it, and the Handler reads it.
	 */
	private volatile int mCurrVPItem = 0;

	private View mTab1View, mTab2View, mTab3View;
	private GridView mFacilityGV;
	private TextView mDescribeContainTV;
	private HotelFacilityAdapter mFacilityAdapter;
	private MyWebView mDescribeGreatWV;
	private ProgressBar mMainPB;
	/**
	 * Lets the carousel be built only on the first response, although later date changes call
	 * getHotelDetail again.
	 */
	private boolean isFirstLoad = true;
	/**
	 * A value of -1 means no room is chosen, and booking refuses to proceed. initNetData sets it
	 * to 0 when rooms exist, a CHOOSE_ROOM message sets it, and a date change resets it.
	 */
	private int mRoomIndex = -1;
	/**
	 * Starts at 1, so the first tap on the guide overlay passes 1 to showGuidePage, which shows
	 * the second image, and the second tap passes 2, which hides the overlay.
	 */
	private int firstClickTimes = 1;
	private LinearLayout mBackLL, mShareLL;
	private ImageView mBackIV, mShareIV, mCollectionIV;
	/**
	 * True while the second vertical page is selected, so scroll callbacks then leave the title
	 * alone.
	 */
	private boolean isFirstPageLoaded;
	/**
	 * The share icon, filled in asynchronously by initNetData.
	 */
	private Bitmap mIconBitmap;
	private boolean bFirstStart = false;
	private RelativeLayout mRlGuide;
	private ImageView mIvGuidePage01, mIvGuidePage02;

	/**
	 * setContentView must come before initView looks up views, and initView must come before
	 * initData, which uses verticalViewPager and mImagesVP.
	 */
	@Override
	protected void onCreateView() {
		setContentView(R.layout.activity_hotel_detail);
		MobclickAgent.onEvent(this, "IntoHotelDetail");
		initView();
		initData();
	}

	/**
	 * Shutting down the scheduler stops further ScrollTask runs, and removing the observer keeps
	 * global messages from reaching a finished activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScheduledExecutorService.shutdown();
		CerGlobeMsgCenter.getInstance().removeObserver(this);
	}

	private void initView() {
		// The guide overlay appears only when UserGuideManager reports this key as a first start.
		bFirstStart = UserGuideManager.getInstance().isFirst(
				"is_first_start_hotel_detail_activity");
		if (bFirstStart) {
			mRlGuide = (RelativeLayout) findViewById(R.id.start_rl_background);
			mIvGuidePage01 = (ImageView) findViewById(R.id.iv_guide_page_04);
			mIvGuidePage02 = (ImageView) findViewById(R.id.iv_guide_page_05);

			mRlGuide.setVisibility(View.VISIBLE);
			// Each tap on the overlay advances the guide one step through showGuidePage.
			mRlGuide.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showGuidePage(firstClickTimes);
					firstClickTimes++;
				}
			});

		}

		verticalViewPager = (VerticalViewPager) findViewById(R.id.vp_vertical);
		verticalViewPager.setAdapter(new HotelVerticalPagerAdapter());
		mTitleRL = (RelativeLayout) findViewById(R.id.rl_title);
		mTitleTV = (TextView) findViewById(R.id.tv_title);
		mBackLL = (LinearLayout) findViewById(R.id.ll_back);
		mShareLL = (LinearLayout) findViewById(R.id.ll_share);
		mBackIV = (ImageView) findViewById(R.id.iv_back);
		mShareIV = (ImageView) findViewById(R.id.iv_share);
		mTitleBackIV = (ImageView) findViewById(R.id.iv_title_back);
		mTitleShareIV = (ImageView) findViewById(R.id.iv_title_share);
		mCollectionIV = (ImageView) findViewById(R.id.iv_collection);
		mTitleCollectionIV = (ImageView) findViewById(R.id.iv_title_collection);
		mTitleLineView = findViewById(R.id.view_title_line);
		// 预订栏
		mTotalPriceTV = (TextView) findViewById(R.id.tv_total_price);
		mTotalDayTV = (TextView) findViewById(R.id.tv_day_count);
		mBookTV = (TextView) findViewById(R.id.tv_book);
		mCashBackTV = (TextView) findViewById(R.id.tv_cashback);

		// vertical page 1 view
		verticalPage1 = getLayoutInflater().inflate(
				R.layout.hotel_detail_vertical_page1, null);

		mImagesVP = (ViewPager) verticalPage1.findViewById(R.id.vp_images);
		mDotsLL = (LinearLayout) verticalPage1.findViewById(R.id.ll_dots);
		mHotelNameTV = (TextView) verticalPage1.findViewById(R.id.tv_hotel_name);
		mHotelAddrTV = (TextView) verticalPage1.findViewById(R.id.tv_hotel_addr);
		mPhoneIB = (ImageButton) verticalPage1.findViewById(R.id.ib_phone);
		mCheckinLL = (LinearLayout) verticalPage1.findViewById(R.id.ll_checkin);
		mCheckoutLL = (LinearLayout) verticalPage1.findViewById(R.id.ll_checkout);
		mCheckinDateTV = (TextView) verticalPage1.findViewById(R.id.tv_checkin_date);
		mCheckoutDateTV = (TextView) verticalPage1.findViewById(R.id.tv_checkout_date);
		mHotelTotalDayTV = (TextView) verticalPage1.findViewById(R.id.tv_hotel_total_day);
		mChooseRoomIB = (ImageButton) verticalPage1.findViewById(R.id.ib_choose_room);
		mNavigationIB = (ImageButton) verticalPage1.findViewById(R.id.ib_navigation);
		mRoomKindTV = (TextView) verticalPage1.findViewById(R.id.tv_room_kind);
		mAroundIB = (ImageButton) verticalPage1.findViewById(R.id.ib_around);

		// vertical page 2 view
		verticalPage2 = getLayoutInflater().inflate(
				R.layout.hotel_detail_vertical_page2, null);
		mDescribeVP = (ViewPager) verticalPage2
				.findViewById(R.id.vp_describe);
		// 描述页的三个标签
		mTab1TV = (TextView) verticalPage2.findViewById(R.id.tv_tab_1);
		mTab2TV = (TextView) verticalPage2.findViewById(R.id.tv_tab_2);
		mTab3TV = (TextView) verticalPage2.findViewById(R.id.tv_tab_3);
		// The three tab pages are inflated once here and handed out by MyHotelDescribeAdapter on
		// request.
		mTab1View = LayoutInflater.from(this).inflate(R.layout.vp_describe_great, null);
		mTab2View = LayoutInflater.from(this).inflate( R.layout.vp_describe_facility, null);
		mTab3View = LayoutInflater.from(this).inflate(R.layout.vp_describe_contain, null);
		mDescribeGreatWV = (MyWebView) mTab1View.findViewById(R.id.wv_main);
		mMainPB = (ProgressBar) mTab1View.findViewById(R.id.pb_main);
		mFacilityGV = (GridView) mTab2View.findViewById(R.id.gv_facility);
		mDescribeContainTV = (TextView) mTab3View.findViewById(R.id.tv_contain);

		// Tapping the summary area jumps to the second vertical page, which also sets the title
		// bar opaque through onPageSelected.
		verticalPage1.findViewById(R.id.rl_show_detail).setOnClickListener(this);
		mBackLL.setOnClickListener(this);

		mShareLL.setOnClickListener(this);
		mTitleBackIV.setOnClickListener(this);
		mTitleShareIV.setOnClickListener(this);

		mBookTV.setOnClickListener(this);
		mPhoneIB.setOnClickListener(this);
		mCheckinDateTV.setOnClickListener(this);
		mCheckoutDateTV.setOnClickListener(this);
		mChooseRoomIB.setOnClickListener(this);
		mNavigationIB.setOnClickListener(this);
		mAroundIB.setOnClickListener(this);
		mTab1TV.setOnClickListener(this);
		mTab2TV.setOnClickListener(this);
		mTab3TV.setOnClickListener(this);
		mCollectionIV.setOnClickListener(this);
		mTitleCollectionIV.setOnClickListener(this);

	}

	private void initData() {
		// Only these three message types reach onGlobeMsg; onDestroy removes the registration.
		CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgType[] {
				CerGlobeMsgType.UPDATE_HOTEL_DATE, CerGlobeMsgType.CHOOSE_ROOM, CerGlobeMsgType.CLOCE_ACTIVITY}, this);

		// Created before the request is sent, so that initImagesViewPager can schedule ScrollTask
		// onto it when the response arrives.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		Intent intent = getIntent();
		mHotelId = intent.getIntExtra("id", 0);
		mCheckin = intent.getStringExtra("checkin");
		mCheckout = intent.getStringExtra("checkout");
		// The Handler binds to the looper of the thread running initData. ScrollTask only sends it
		// empty messages, so the carousel's page change runs here and not on the scheduler thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				mImagesVP.setCurrentItem(mCurrVPItem);
			};
		};
		verticalViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Passing the full distance to changeTitle gives a percentage of 0, which makes
				// the title bar fully opaque.
				if (position == 1) {
					isFirstPageLoaded = true;
					changeTitle(DpPxConvert.dip2px(HotelDetailActivity.this,
							MAX_SHOW_DP));
				} else {
					isFirstPageLoaded = false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// While the first page is dragged, positionOffsetPixels grows from 0, so the title
				// fades in with the scroll.
				if (!isFirstPageLoaded && position == 0) {
					changeTitle(positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Both the success and failure handlers in getHotelDetail dismiss this dialog.
		ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
		getHotelDetail();
	}

	/**
	 * Maps a scroll offset y to the title bar's look. If maxDis is 180 px, a y of 0 gives
	 * percentage 1 and alpha 255, so the bar is transparent and mBackIV is at full alpha. A y of
	 * 90 gives 0.5 and 127.5, so the bar's alpha is 255 - 127 = 128. A y of 180 or more clamps to
	 * 0, which makes the bar opaque.
	 */
	private void changeTitle(int y) {
		int maxDis = DpPxConvert.dip2px(HotelDetailActivity.this,
				MAX_SHOW_DP);
		float percentage = (float) (maxDis - y) / maxDis;
		float alpha = percentage * 255;
		if (alpha < 0) {
			alpha = 0;
		}
		if (percentage < 0) {
			percentage = 0;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		if (percentage > 1) {
			percentage = 1;
		}
		// Subtracting from 255 inverts the value, so the title bar grows more opaque as alpha
		// falls.
		mTitleRL.setBackgroundColor(Color.argb(255 - (int) alpha, 255, 255, 255));
		mTitleLineView.setBackgroundColor(Color.argb(255 - (int) alpha, 235,
				235, 235));
		mTitleTV.setTextColor(Color.argb(255 - (int) alpha, 0, 0, 0));
		mTitleBackIV.setAlpha(1 - percentage);
		mTitleShareIV.setAlpha(1 - percentage);
		mTitleCollectionIV.setAlpha(1 - percentage);
		mBackIV.setAlpha(percentage);
		mShareIV.setAlpha(percentage);
	}

	/**
	 * Runs after every successful detail response, including reloads triggered by date changes,
	 * and redraws the text, prices and collection state each time.
	 */
	private void initNetData() {
		// Only the first response builds the carousel. Building it again would schedule another
		// ScrollTask on the executor.
		if (isFirstLoad) {
			isFirstLoad = false;
			try {
				// vertical page 1 data
				initImagesViewPager();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			ImageSize imageSize = new ImageSize(80, 80);
			// Loads the first image in the background as an 80x80 share icon. Until it arrives, and
			// on any failure, including an empty image list, mIconBitmap stays null, and sharing
			// then uses the variant without an icon.
			ImageLoader.getInstance().loadImage((String) mHotelDetail.images.get(0), imageSize,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							mIconBitmap = loadedImage;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		mHotelNameTV.setText(mHotelDetail.name);
		mHotelAddrTV.setText(mHotelDetail.address);
		// A long press copies the address text to the clipboard, vibrates once and shows a toast.
		// Returning false leaves the event unconsumed.
		mHotelAddrTV.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ToastUtils.toast(HotelDetailActivity.this, "地址已复制到剪贴板");
				SystemService.doVibratorOnce();
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(((TextView) v).getText());
				return false;
			}
		});
		mHotelTotalDayTV.setText("共" + getTotalDay() + "晚");
		// When no rooms are available, the price shows a dash and the night count and cashback are
		// hidden.
		if (mHotelDetail.rooms_avail <= 0) {// 售罄
			mTotalPriceTV.setText("-");
			mTotalDayTV.setVisibility(View.INVISIBLE);
			mCashBackTV.setVisibility(View.GONE);
		} else {
			mTotalDayTV.setVisibility(View.VISIBLE);
			mTotalDayTV.setText(" / " + getTotalDay() + "晚");
			if (mHotelDetail.roomList.size() > 0) {
				// The total is the first room's averageRate times the night count; for example,
				// 300 for 2 nights gives 600.
				mTotalPriceTV.setText("¥" + String.valueOf(mHotelDetail.roomList.get(0).averageRate * getTotalDay()));
				mRoomKindTV.setText(mHotelDetail.roomList.get(0).name);
				// Preselects the first room so that booking works without an explicit choice, and
				// overrides the -1 set after a date change.
				mRoomIndex = 0;
				if (mHotelDetail.roomList.get(0).cashback > 0) {
					mCashBackTV.setVisibility(View.VISIBLE);
					mCashBackTV.setText("立减:" + mHotelDetail.roomList.get(0).cashback);
				} else {
					mCashBackTV.setVisibility(View.GONE);
				}
			} else {// 没有房型列表时按酒店价格显示
				mTotalPriceTV.setText("¥" + String.valueOf(mHotelDetail.price * getTotalDay()));
				mCashBackTV.setVisibility(View.GONE);
			}
		}
		mCheckinDateTV.setText(mCheckin);
		mCheckoutDateTV.setText(mCheckout);

		// 是否已收藏
		if (HotelCollectionManager.getInstance().isContains(
				String.valueOf(mHotelId))) {
			mTitleCollectionIV.setBackgroundResource(R.drawable.btn_collection_head1);
			mCollectionIV.setBackgroundResource(R.drawable.btn_collection1);
		} else {
			mTitleCollectionIV.setBackgroundResource(R.drawable.btn_collection_head);
			mCollectionIV.setBackgroundResource(R.drawable.btn_collection);
		}
		// second vertical page 2

		initDescribeViewPager();
	}

	/**
	 * Fills the second vertical page's tabs from mHotelDetail. A new adapter and listener are set
	 * on each call.
	 */
	private void initDescribeViewPager() {
		mDescribeGreatWV.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The progress bar hides at 100 and reappears when a later load reports less.
				if (newProgress == 100) {
					mMainPB.setVisibility(View.INVISIBLE);
				} else {
					if (View.INVISIBLE == mMainPB.getVisibility()) {
						mMainPB.setVisibility(View.VISIBLE);
					}
					mMainPB.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
			}
		});
		// The web view loads only when the link is non-empty; otherwise it is left as it was.
		if(!TextUtils.isEmpty(mHotelDetail.whylike_link)){
			mDescribeGreatWV.loadUrl(mHotelDetail.whylike_link);
		}
		mDescribeContainTV.setText(mHotelDetail.container);
		mFacilityAdapter = new HotelFacilityAdapter(this,
				mHotelDetail.features);
		mFacilityGV.setAdapter(mFacilityAdapter);
		mFacilityAdapter.notifyDataSetChanged();
		mDescribeVP.setAdapter(new MyHotelDescribeAdapter());
		mDescribeVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Highlights the selected tab's text and shows only its indicator view; the other
				// two go back to black and become invisible.
				if (position == 0) {
					mTab1TV.setTextColor(Color.parseColor("#F54956"));
					mTab2TV.setTextColor(Color.parseColor("#000000"));
					mTab3TV.setTextColor(Color.parseColor("#000000"));
					findViewById(R.id.view_tab1).setVisibility(View.VISIBLE);
					findViewById(R.id.view_tab2).setVisibility(View.INVISIBLE);
					findViewById(R.id.view_tab3).setVisibility(View.INVISIBLE);
				} else if (position == 1) {
					mTab1TV.setTextColor(Color.parseColor("#000000"));
					mTab2TV.setTextColor(Color.parseColor("#F54956"));
					mTab3TV.setTextColor(Color.parseColor("#000000"));
					findViewById(R.id.view_tab1).setVisibility(View.INVISIBLE);
					findViewById(R.id.view_tab2).setVisibility(View.VISIBLE);
					findViewById(R.id.view_tab3).setVisibility(View.INVISIBLE);
				} else if (position == 2) {
					mTab1TV.setTextColor(Color.parseColor("#000000"));
					mTab2TV.setTextColor(Color.parseColor("#000000"));
					mTab3TV.setTextColor(Color.parseColor("#F54956"));
					findViewById(R.id.view_tab1).setVisibility(View.INVISIBLE);
					findViewById(R.id.view_tab2).setVisibility(View.INVISIBLE);
					findViewById(R.id.view_tab3).setVisibility(View.VISIBLE);

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Builds a dot and a full-size image view for each entry of the JSON image list, in matching
	 * index order. JSONArray.get can throw JSONException, which initNetData catches.
	 */
	private void initImagesViewPager() throws JSONException {
		int length = mHotelDetail.images.length();
		mImageViews = new ImageView[length];
		mDots = new ImageView[length];
		// Clears any earlier dots before new ones are added.
		mDotsLL.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView dotIV = new ImageView(this);
			LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(
					DpPxConvert.dip2px(this, DOT_SIZE),
					DpPxConvert.dip2px(this, DOT_SIZE));
			dotParam.setMargins(DpPxConvert.dip2px(this, DOT_MARGIN), 0,
					DpPxConvert.dip2px(this, DOT_MARGIN), 0);
			dotIV.setLayoutParams(dotParam);
			// The first dot starts selected because the carousel opens at position 0.
			if (i == 0)
				dotIV.setBackgroundResource(R.drawable.xml_dot_select);
			else
				dotIV.setBackgroundResource(R.drawable.xml_dot_normal);
			mDotsLL.addView(dotIV);
			mDots[i] = dotIV;
			ImageView startIV = new ImageView(this);
			startIV.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			startIV.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(
					(String) mHotelDetail.images.get(i), startIV);
			mImageViews[i] = startIV;
			// Tapping any photo opens the image browser with the whole image list serialized as a
			// JSON string.
			startIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HotelDetailActivity.this,
							HotelImagesDetailActivity.class);
					String imagesString = mHotelDetail.images.toString();
					intent.putExtra("images", imagesString);
					startActivity(intent);
				}
			});
		}
		mImagesVP.setAdapter(new MyImagesAdapter());
		mImagesVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Remembers the previously selected dot so it can be reset when a new page is
			// selected.
			private int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				mCurrVPItem = position;
				mDots[oldPosition]
						.setBackgroundResource(R.drawable.xml_dot_normal);
				mDots[position].setBackgroundResource(R.drawable.xml_dot_select);
				oldPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The first automatic switch comes SWITCH_INTERVAL seconds after the carousel is built,
		// and then every SWITCH_INTERVAL seconds.
		mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(),
				SWITCH_INTERVAL, SWITCH_INTERVAL, TimeUnit.SECONDS);// 每隔SWITCH_INTERVAL秒切换一张图片
	}

	// 获取酒店详情
	private void getHotelDetail() {
		// Called from initData and again after each date change. Both calls send the current id
		// and dates.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("hotelID", mHotelId);
		params.put("checkin", mCheckin);
		params.put("checkout", mCheckout);
		client.post(Constant.CN_HOTEL_DETAIL, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						ProgressDialogUtil.getInstance().dissmissProgressDialog();
						// Replaces the whole detail object, so a reload discards earlier room
						// data.
						mHotelDetail = EHotelDetail.getSelf(response);
						initNetData();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressDialogUtil.getInstance().dissmissProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Both of the other failure variants delegate to the JSONArray one with
						// null, so every failure still dismisses the progress dialog.
						onFailure(statusCode, headers, throwable, (JSONArray) null);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onFailure(statusCode, headers, throwable, (JSONArray) null);
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_book:
				// Booking requires a chosen room index.
				if (mRoomIndex == -1) {
					ToastUtils.toast(this, "请先选择房型");
					return;
				}
				Intent intent = new Intent(this, HotelBookActivity.class);
				Gson gson = new Gson();
				// The whole detail object is serialized with Gson, and the room index, dates and
				// night count are passed alongside it.
				String gsonString = gson.toJson(mHotelDetail);
				intent.putExtra("gson", gsonString);
				intent.putExtra("index", mRoomIndex);
				intent.putExtra("checkin", mCheckin);
				intent.putExtra("checkout", mCheckout);
				intent.putExtra("totalday", getTotalDay());
				
				int totalDay = getTotalDay();
				// The total price uses the chosen room's averageRate times the night count,
				// computed the same way as the price shown in the booking bar.
				intent.putExtra("totalprice", mHotelDetail.roomList.get(mRoomIndex).averageRate * totalDay);				
				startActivity(intent);
				break;

		case R.id.ll_share:
			try {
				// Sharing does nothing until the detail has loaded. The share text is the first
				// whylike entry, and the icon is attached only once its image has loaded.
				if (mHotelDetail != null) {
					String url = "http://web.travelhost.example/wechat/hotelinfo/" + mHotelDetail._id;
					if (mIconBitmap != null) {
						ShareUtils.getInstance().showShareDialog(this, url,
								mHotelDetail.name, mHotelDetail.whylike.get(0).toString(), mIconBitmap);
					} else {
						ShareUtils.getInstance().showShareDialog(this, url,
								mHotelDetail.name, mHotelDetail.whylike.get(0).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.iv_collection:
		case R.id.iv_title_collection:
			// Toggles the collection state, updating both icons and showing a toast before the
			// change is stored.
			if (HotelCollectionManager.getInstance().isContains(String.valueOf(mHotelId))) {
				mCollectionIV.setBackgroundResource(R.drawable.btn_collection);
				mTitleCollectionIV.setBackgroundResource(R.drawable.btn_collection_head);
				ToastUtils.toast(this, "取消收藏");
				HotelCollectionManager.getInstance().removeCollectionHotel(String.valueOf(mHotelId));
			} else {
				mCollectionIV.setBackgroundResource(R.drawable.btn_collection1);
				mTitleCollectionIV.setBackgroundResource(R.drawable.btn_collection_head1);
				ToastUtils.toast(this, "收藏成功");
				HotelCollectionManager.getInstance().addCollectionHotel(String.valueOf(mHotelId));
			}
			break;
		case R.id.iv_title_back:
			finish();
			break;
		case R.id.iv_title_share:
			try {
				if (mHotelDetail != null) {
					String url = "http://web.travelhost.example/wechat/hotelinfo/" + mHotelDetail._id;
					if (mIconBitmap != null) {
						ShareUtils.getInstance().showShareDialog(this, url,
								mHotelDetail.name, mHotelDetail.whylike.get(0).toString(), mIconBitmap);
					} else {
						ShareUtils.getInstance().showShareDialog(this, url,
								mHotelDetail.name, mHotelDetail.whylike.get(0).toString());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_show_detail:
			verticalViewPager.setCurrentItem(1);
			break;
		case R.id.tv_tab_1:
			mDescribeVP.setCurrentItem(0);
			break;
		case R.id.tv_tab_2:
			mDescribeVP.setCurrentItem(1);
			break;
		case R.id.tv_tab_3:
			mDescribeVP.setCurrentItem(2);
			break;
		case R.id.ib_phone:// 拨打电话
			if (mHotelDetail != null) {
				// A phone value of null, empty or the literal text "null" produces no dialog.
				if (!TextUtils.isEmpty(mHotelDetail.phone) && ! "null".equals(mHotelDetail.phone)) {
					final MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelDetailActivity.this);
					final Dialog dialog = dialogBuilder.getDialog();
					dialogBuilder.setTitle("拨打电话").setContent(mHotelDetail.phone)
							.setPositiveText("拨打").setNegativeText("取消")
							.setOnPositiveClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// ACTION_CALL places the call directly with the hotel's number
									// as a tel URI.
									startActivity(new Intent(
											Intent.ACTION_CALL, Uri
													.fromParts("tel",
															mHotelDetail.phone,
															null)));
									dialog.dismiss();
								}
							}).setOnNegativeClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}).show();

				}
			} else {
				ToastUtils.toast(HotelDetailActivity.this, "加载中。。。");
			}
			break;
		case R.id.tv_checkin_date:
			// New dates are picked up only through an UPDATE_HOTEL_DATE message in onGlobeMsg.
			Intent checkinIntent = new Intent(this, DatePickerActivity.class);
			checkinIntent.putExtra("checkin", mCheckin);
			checkinIntent.putExtra("checkout", mCheckout);
			startActivity(checkinIntent);
			break;
		case R.id.tv_checkout_date:
			Intent checkoutIntent = new Intent(this, DatePickerActivity.class);
			checkoutIntent.putExtra("checkin", mCheckin);
			checkoutIntent.putExtra("checkout", mCheckout);
			// The only difference from the check-in case is the ischeckout flag.
			checkoutIntent.putExtra("ischeckout", true);
			startActivity(checkoutIntent);
			break;
		case R.id.ib_choose_room:
			if (mHotelDetail != null) {
				if (mHotelDetail.roomList.size() < 1) {
					ToastUtils.toast(this, "无剩余房间");
					return;
				}
				// A room choice takes effect only when a CHOOSE_ROOM message reaches onGlobeMsg.
				HotelChooseRoomFragment roomListFragment = new HotelChooseRoomFragment(
						mHotelDetail.roomList);
				roomListFragment.show(getFragmentManager(), "tag");
			}
			break;
		case R.id.ib_navigation:
			if (mHotelDetail == null) break;
			Intent intentNavigation = new Intent(this, MapDetailActivity.class);
			intentNavigation.putExtra("gson", new Gson().toJson(mHotelDetail));
			intentNavigation.putExtra("flag", "hoteldetail");
			// The room index can be -1 here if no room is chosen.
			intentNavigation.putExtra("roomIndex", mRoomIndex);
			startActivity(intentNavigation);
			break;
		case R.id.ib_around:
			if (mHotelDetail == null) break;
			Intent around = new Intent(this, HotelAroundActivity.class);
			around.putExtra("latitude", mHotelDetail.latitude);
			around.putExtra("longitude", mHotelDetail.longitude);
			around.putExtra("name", mHotelDetail.name);
			MobclickAgent.onEvent(this, "aroundFromHotel");
			startActivity(around);
			break;
		default:
			break;
		}
	}

	// 计算总晚数
	private int getTotalDay() {
		String[] checkin = mCheckin.split("\\.");
		String[] checkout = mCheckout.split("\\.");
		int checkinYear = Integer.parseInt(checkin[0]), checkinMonth = Integer
				.parseInt(checkin[1]), checkinDay = Integer
				.parseInt(checkin[2]), checkoutYear = Integer
				.parseInt(checkout[0]), checkoutMonth = Integer
				.parseInt(checkout[1]), checkoutDay = Integer
				.parseInt(checkout[2]);
		Calendar checkinCal = Calendar.getInstance();
		checkinCal.set(Calendar.YEAR, checkinYear);
		checkinCal.set(Calendar.MONTH, checkinMonth - 1);
		checkinCal.set(Calendar.DAY_OF_MONTH, checkinDay);
		Calendar checkoutCal = Calendar.getInstance();
		checkoutCal.set(Calendar.YEAR, checkoutYear);
		checkoutCal.set(Calendar.MONTH, checkoutMonth - 1);
		checkoutCal.set(Calendar.DAY_OF_MONTH, checkoutDay);
		long checkinTime = checkinCal.getTimeInMillis(), checkoutTime = checkoutCal
				.getTimeInMillis();
		long between_days = (checkoutTime - checkinTime) / (1000 * 3600 * 24);
		// Turns the long into an int by going through its string form.
		return Integer.parseInt(String.valueOf(between_days));
	}

	// 处理日期更新、房型选择和关闭页面的消息
	@Override
	public void onGlobeMsg(CerGlobeMsgType msgType, Object msg) {
		if (msgType == CerGlobeMsgType.UPDATE_HOTEL_DATE) {
			// The list holds the check-in date at index 0 and the checkout date at index 1.
			List<String> dateList = (List<String>) msg;
			mCheckin = dateList.get(0);
			mCheckout = dateList.get(1);
			mCheckinDateTV.setText(mCheckin);
			mCheckoutDateTV.setText(mCheckout);
			// 更新之后，房型选择变成无效
			mRoomIndex = -1;
			mRoomKindTV.setText("选择房型");
			// The reload ends in initNetData, which reselects room 0 if the new response has
			// rooms.
			getHotelDetail();
		} else if (msgType == CerGlobeMsgType.CHOOSE_ROOM){
			// The chosen index reprices the booking bar as averageRate times the current night
			// count and updates the cashback label.
			mRoomIndex = (Integer) msg;
			mRoomKindTV.setText(mHotelDetail.roomList.get(mRoomIndex).name);
			mTotalPriceTV.setText("¥" + String.valueOf(mHotelDetail.roomList.get(mRoomIndex).averageRate * getTotalDay()));
			if (mHotelDetail.roomList.size() > 0) {
				if(mHotelDetail.roomList.get(mRoomIndex).cashback>0){
					mCashBackTV.setVisibility(View.VISIBLE);
					mCashBackTV.setText("立减:"+mHotelDetail.roomList.get(mRoomIndex).cashback);
				}else{
					mCashBackTV.setVisibility(View.GONE);
				}
			} else {
				mCashBackTV.setVisibility(View.GONE);
			}
		}else if( msgType == CerGlobeMsgType.CLOCE_ACTIVITY){
			finish();
		}

	}

	/**
	 * Serves the prebuilt image views by position. instantiateItem returns the view itself, so the
	 * identity check in isViewFromObject matches it.
	 */
	public class MyImagesAdapter extends android.support.v4.view.PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position], 0);
			return mImageViews[position];
		}

	}

	/**
	 * Serves the three fixed tab pages; every position other than 0 or 1 maps to the third tab.
	 */
	public class MyHotelDescribeAdapter extends android.support.v4.view.PagerAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position == 0) {
				((ViewPager) container).removeView(mTab1View);
			} else if (position == 1) {
				((ViewPager) container).removeView(mTab2View);
			} else {
				((ViewPager) container).removeView(mTab3View);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (position == 0) {
				((ViewPager) container).addView(mTab1View);
				return mTab1View;
			} else if (position == 1) {
				((ViewPager) container).addView(mTab2View);
				return mTab2View;
			} else {
				((ViewPager) container).addView(mTab3View);
				return mTab3View;
			}
		}

	}

	/**
	 * Serves the two prebuilt vertical pages by position; every position other than 0 is the
	 * second page.
	 */
	public class HotelVerticalPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				container.addView(verticalPage1);
				return verticalPage1;
			} else {
				container.addView(verticalPage2);
				return verticalPage2;
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (position == 0)
				((VerticalViewPager) container).removeView(verticalPage1);
			else if (position == 1)
				((VerticalViewPager) container).removeView(verticalPage2);
		}

	}

	/**
	 * Runs on the scheduler thread and advances the index with wraparound; with 3 images, 2
	 * becomes 0. It then messages the Handler to apply the change.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (mImagesVP) {
				mCurrVPItem = (mCurrVPItem + 1) % mImageViews.length;
				mHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Index 0 shows the first guide image and index 1 the second, index 2 hides the whole overlay,
	 * and other values do nothing.
	 */
	private void showGuidePage(int index) {
		switch (index) {
		case 0:
			mIvGuidePage01.setVisibility(View.VISIBLE);
			mIvGuidePage02.setVisibility(View.GONE);
			break;
		case 1:
			mIvGuidePage01.setVisibility(View.GONE);
			mIvGuidePage02.setVisibility(View.VISIBLE);
			break;
		case 2:
			mRlGuide.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
