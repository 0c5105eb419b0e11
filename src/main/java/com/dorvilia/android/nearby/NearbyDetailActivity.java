/*
 * Shows the detail page for one nearby place, which arrives as a JSON string extra. The page has a
 * stretchable image header and an info header with a map preview, hours, phone, price, coupon and
 * an embedded menu page, both stacked above an empty list. onCreate calls initView and then
 * initData; initView inflates the headers and sets up the map, and initData parses the extra and
 * fills the headers, so initView has to run first. Clicks can open a full map with the same JSON,
 * share the place once its icon bitmap has loaded, or confirm and dial the phone number.
 */
package com.dorvilia.android.nearby;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.SystemService;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.widgets.WykListView;
import com.dorvilia.android.world.WorldArticleAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NearbyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView mBackIV;
	private ImageView mShareIV;

	private View mHeadView1;
	private ImageView mHead1ScaleIV;

	private View mHeadView2;
	private TextView mFeatureTV;
	private TextView mHead2NameTV, mHead2OpenHoursTV, mHead2PhoneTV,
			mHead2LocationTV;
	private LinearLayout mHead2PhoneLL;
	private LinearLayout mHead2MapLL;
	private TextView mHead2OpenMenuTV;

	private TextView mAddress;
	private TextView mHead2PriceTV;
	private LinearLayout mHead2DiscountLL;
	private TextView mHead2DiscountTV;
	private TextView mHead2TipsTV;
	private ImageView mHead2IconIV;

	private WykListView mMainLV;

	private ENearbyCategory mNearCategory;

	private MapView mapView;
	private AMap aMap;
	
	/**
	 * The image loader callback in initData sets this field later, so it is null until loading
	 * finishes; the share case checks for that.
	 */
	private Bitmap mIconBitmap;

	private WebView mMyWebView;

	@Override
	protected void onCreateView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_detail);
		MobclickAgent.onEvent(this, "AroundDetail");
		initView(savedInstanceState);
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The embedded map view needs each activity lifecycle call passed on to it, here and in
		// the three overrides below.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void initView(Bundle savedInstanceState) {
		mMainLV = (WykListView) findViewById(R.id.lv_main);
		mBackIV = (ImageView) findViewById(R.id.iv_back);
		mShareIV = (ImageView) findViewById(R.id.iv_share);

		mHeadView1 = LayoutInflater.from(this).inflate(
				R.layout.item_nearby_detail_headview1, null);
		mHeadView2 = LayoutInflater.from(this).inflate(
				R.layout.item_nearby_detail_headview2, null);

		mHead1ScaleIV = (ImageView) mHeadView1.findViewById(R.id.iv_scale);

		mFeatureTV = (TextView) mHeadView2.findViewById(R.id.tv_feature);

		mHead2OpenHoursTV = (TextView) mHeadView2
				.findViewById(R.id.tv_head2_opening_hours);

		mHead2PhoneTV = (TextView) mHeadView2.findViewById(R.id.tv_head2_phone);

		mHead2LocationTV = (TextView) mHeadView2
				.findViewById(R.id.tv_head2_location);

		mHead2NameTV = (TextView) mHeadView1.findViewById(R.id.tv_head2_name);

		mHead2PriceTV = (TextView) mHeadView1.findViewById(R.id.tv_head2_price);

		mHead2DiscountTV = (TextView) mHeadView2
				.findViewById(R.id.nearby_headview2_tv_discount);

		mHead2TipsTV = (TextView) mHeadView2
				.findViewById(R.id.nearby_headview2_tv_tips);
		mMyWebView = (WebView) mHeadView2
				.findViewById(R.id.nearby_headview2_webview);

		mBackIV.setOnClickListener(this);
		mShareIV.setOnClickListener(this);
		mHeadView2.findViewById(R.id.ll_head2_map).setOnClickListener(this);
		mHead2PhoneLL = (LinearLayout) mHeadView2
				.findViewById(R.id.ll_head2_phone);
		mHead2DiscountLL = (LinearLayout) mHeadView2
				.findViewById(R.id.nearby_headview2_ll_discount_content);
		mHead2PhoneLL.setOnClickListener(this);

		mapView = (MapView) mHeadView2.findViewById(R.id.mapview);
		// The map view's onCreate must get the saved state before getMap is called on the next
		// line.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// All gestures and the zoom controls are turned off, and the zoom is fixed at 12, so the
		// map acts as a static preview.
		aMap.getUiSettings().setZoomGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));

		mAddress = (TextView) mHeadView2.findViewById(R.id.tv_address);

	}

	private void initData() {
		// The whole place record is read from the gson extra; the map click sends the same raw
		// string on unchanged.
		String gsonString = getIntent().getStringExtra("gson");
		Gson gson = new Gson();
		mNearCategory = gson.fromJson(gsonString, ENearbyCategory.class);

		// The zoom was already set in initView, so this only moves the centre to the place's
		// coordinates.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
				mNearCategory.latitude, mNearCategory.longitude)));
		mAddress.setText(mNearCategory.street);

		ImageLoader.getInstance()
				.displayImage(mNearCategory.images, mHead1ScaleIV);
		
		ImageSize imageSize = new ImageSize(80, 80);
		// 80x80 share icon, loaded in the background; until it has arrived, share shows a loading
		// toast instead.
		ImageLoader.getInstance().loadImage(mNearCategory.images, imageSize, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mIconBitmap = loadedImage;
			}
		});

		mFeatureTV.setText(mNearCategory.feature);

		mHead2OpenHoursTV.setText(mNearCategory.opening_hours);

		mHead2LocationTV.setText(mNearCategory.street);

		// A phone field that is empty or holds the literal text null shows a placeholder and
		// removes the row's click listener, so the phone case in onClick only runs when a real
		// number is displayed.
		if (TextUtils.isEmpty(mNearCategory.phone)
				|| "null".equals(mNearCategory.phone)) {
			mHead2PhoneTV.setText("暂无电话");
			mHead2PhoneLL.setOnClickListener(null);
		} else {
			mHead2PhoneTV.setText(mNearCategory.phone);
			mHead2PhoneLL.setOnClickListener(this);
		}
		mHead2NameTV.setText(mNearCategory.name);

		// averagePrice uses 0 for free and -1 for unknown; any other value, e.g. 35, is shown as a
		// per-person price, ￥35/人.
		if (mNearCategory.averagePrice == 0) {
			mHead2PriceTV.setText("免费");
		} else if (mNearCategory.averagePrice == -1) {
			mHead2PriceTV.setText("价格不详");
		} else {
			mHead2PriceTV.setText("￥" + mNearCategory.averagePrice + "/人");
		}

		// The literal text null in couponType hides the whole discount block; otherwise the coupon
		// text and its note are filled in.
		if (mNearCategory.couponType.equals("null")) {
			mHead2DiscountLL.setVisibility(View.GONE);
		} else {
			mHead2DiscountTV.setText(mNearCategory.coupon);

			mHead2TipsTV.setText(mNearCategory.couponNote);
		}

		// The image header starts at full screen width and the nearby_scale_bg_height dimension;
		// the scroll listener below grows it from this same base.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(SystemService.getScreenWidth(),
				(int) getResources().getDimension(
						R.dimen.nearby_scale_bg_height));
		mHeadView1.setLayoutParams(lp);
		// Both headers are added as rows that cannot be selected, above an adapter with no items,
		// so the list holds only the headers; the image header is also passed to the list through
		// setHeadView.
		mMainLV.addHeaderView(mHeadView1, null, false);
		mMainLV.addHeaderView(mHeadView2, null, false);
		mMainLV.setHeadView(mHeadView1);
		mMainLV.setAdapter(new WorldArticleAdapter(this,
				new ArrayList<>()));
		mMainLV.setOnWykScrollListener(new WykListView.OnWykScrollListener() {

			@Override
			public void onWykScroll(float moveDistance) {
				// Each scroll event resizes the image header to the base height plus the pull
				// distance, e.g. a pull of 120 on a base of 300 gives 420.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(SystemService.getScreenWidth(),
						(int) getResources().getDimension(
								R.dimen.nearby_scale_bg_height)
								+ (int) moveDistance);
				mHeadView1.setLayoutParams(lp);
				float HeadView1Height = 400;
				float radio = (HeadView1Height - moveDistance) / HeadView1Height;
				float scale = 1 + ((1 - radio) / SCALE_RATIO);

				mHead1ScaleIV.invalidate();

			}
		});

		mMainLV.setOnWykRefreshListrener(new WykListView.OnWykRefreshListener() {

			@Override
			public void onRefresh() {

			}
		});

		mMainLV.setOnWykLoadMoreListrener(new WykListView.OnWykLoadMoreListener() {

			@Override
			public void onLoadMore() {

			}
		});

		// The menu page is loaded into the web view that sits inside the second header.
		mMyWebView.loadUrl(mNearCategory.menuLink);

	}

	private final int SCALE_RATIO = 3;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_share:
			if (mIconBitmap != null) {
				// The share link is built from the place id, with the name as title, the feature
				// text as description and the loaded bitmap as the icon.
				ShareUtils.getInstance().showShareDialog(
						this,
						"http://share.example/web/around/info/" + mNearCategory._id,
						mNearCategory.name, mNearCategory.feature,
						mIconBitmap);
			}else{
				ToastUtils.toast(this, "加載中。。。");
			}
			break;
		case R.id.ll_head2_map:
			Intent intent = new Intent(this, NearbyMapDetailActivity.class);
			// The original JSON string is passed on instead of serialising the parsed object
			// again.
			intent.putExtra("gson", getIntent().getStringExtra("gson"));
			startActivity(intent);
			break;
		case R.id.ll_head2_phone:
			// The number is read back from the displayed text, which holds a real phone only when
			// initData kept the row's click listener.
			final String telephone = mHead2PhoneTV.getText().toString();
			if (!TextUtils.isEmpty(telephone) && !"null".equals(telephone)) {
				MDDialogBuilder mdDialogBuilder = new MDDialogBuilder(this);
				final Dialog dialog = mdDialogBuilder.getDialog();
				mdDialogBuilder.setTitle("拨打电话").setContent(telephone)
						.setPositiveText("拨打").setNegativeText("取消")
						.setOnPositiveClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 拨打该电话
								Intent intent = new Intent(
										Intent.ACTION_CALL, Uri.fromParts(
												"tel", telephone, null));
								startActivity(intent);
								dialog.dismiss();
							}
						}).setOnNegativeClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}).show();

			}
			break;
		}
	}
}
