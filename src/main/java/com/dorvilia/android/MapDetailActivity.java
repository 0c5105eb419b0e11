/*
 * Shows a map screen in one of three modes chosen by the intent's "flag" extra, which must be
 * present because it is compared with equals on each use. In "hotel" mode it loads a city's hotels
 * and marks them. In "around" mode it pages through nearby places, loading another page each time
 * the camera stops. In "hoteldetail" mode it marks one hotel passed in as JSON and offers
 * navigation from the user's position. MapManager's shared locator reports each fix to a listener
 * that shows the address and moves a blue position marker. Tapping a marker stores it in
 * currentMarker and opens an info window that the adapter builds from the object attached to that
 * marker.
 */
package com.dorvilia.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.entities.EHotelDetail;
import com.dorvilia.android.entities.ENearbyCategory;
import com.dorvilia.android.hotel.HotelDetailActivity;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.manager.MapManager.OnLocationResultListener;
import com.dorvilia.android.nearby.NearbyDetailActivity;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.DpPxConvert;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

public class MapDetailActivity extends BaseActivity {

	/**
	 * Icon edge in dp; onCreate converts it once with DpPxConvert.dip2px into mIconSizePX, which
	 * sizes every custom marker image.
	 */
	private static final int ICON_SIZE = 30;
	private MapView mapView;
	private AMap aMap;
	private TextView curLocation;
	private int mIconSizePX;
	/**
	 * Zoom level applied after each programmatic recentering.
	 */
	private static final int ZOOM = 12;
	/**
	 * Set by the locate button, so only the first fix after a tap recenters the camera; other
	 * fixes only move the position marker.
	 */
	private boolean isClickLocation;
	/**
	 * Latches after the first marker with usable coordinates opens its window and takes the
	 * camera, so later markers and later pages do not steal focus.
	 */
	private boolean isShowInfo;
	// 当前打开的info Marker
	private Marker currentMarker;
	/**
	 * Page sent in the next "around" request; starts at 0 and advances only when a page comes back
	 * non-empty, so an empty page is asked for again on the next camera stop.
	 */
	private int mCurrPageIndex = 0;
	/**
	 * True while an "around" request is in flight; camera stops during that time do not start
	 * another request.
	 */
	private boolean isAroundRequest;
	/**
	 * Latest located position; null until the first successful fix, and the navigation button
	 * refuses to start without it.
	 */
	LatLng nowPosition;
	/**
	 * Created on the first fix and moved on later ones, so there is one position marker.
	 */
	Marker myPosMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_detail);

		MobclickAgent.onEvent(this, "IntoMap");

		mIconSizePX = DpPxConvert.dip2px(this, ICON_SIZE);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before initView calls getMap on it;
		// the other lifecycle methods below forward to it in the same way.
		mapView.onCreate(savedInstanceState);
		initView();
		// Registers the location listener here, before the map-loaded callback or the locate
		// button can start locating.
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		// Stops locating and drops this screen's listener, so no later result reaches it.
		MapManager.getInstance().stopLocate();
	}

	private void initView() {
		curLocation = (TextView) findViewById(R.id.tv_location);
		aMap = mapView.getMap();
		// The my-location layer stays on but its built-in button is hidden; the img_location
		// button starts locating instead.
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);

		aMap.setOnMapLoadedListener(new OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				// Starts the camera at the last saved location so the map is not blank before a
				// fix; with nothing saved the camera stays where it is.
				LatLng lastPosition = SharedPreferencesUtil
						.getLastHistoryLocation();
				if (lastPosition != null) {
					aMap.moveCamera(CameraUpdateFactory
							.changeLatLng(lastPosition));
				}
				// Locating and data loading start only once the map has loaded, so markers and
				// camera moves never target an unready map.
				MapManager.getInstance().startLocate();
				// 初始化酒店和周边地图
				if (getIntent().getStringExtra("flag").equals("hotel")) {
					requestHotelsData();
				} else if (getIntent().getStringExtra("flag").equals("around")) {
					requestAroundData();
					// Only "around" mode listens for camera stops; the request does not send the
					// camera position, so each stop just fetches the next page.
					aMap.setOnCameraChangeListener(new OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
						}

						@Override
						public void onCameraChangeFinish(CameraPosition cameraPosition) {
							if (!isAroundRequest) {
								requestAroundData();
							}
						}
					});
				}
			}
		});

		// Keeps the tapped marker so a map click can close its window; returning false lets the
		// map also run its default marker handling.
		aMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				currentMarker = marker;
				marker.showInfoWindow();
				Log.i("map marker", "show");
				return false;
			}
		});

		aMap.setOnMapClickListener(new OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				Log.i("map", "click");
				if (currentMarker != null) {
					currentMarker.hideInfoWindow();
				}
			}
		});

		// Builds the whole window per mode from the marker's attached object; any flag other than
		// the three modes yields a null view.
		aMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				View mapDetailView = null;
				if (getIntent().getStringExtra("flag").equals("hotel")) {
					mapDetailView = LayoutInflater
							.from(MapDetailActivity.this).inflate(
									R.layout.map_detail_mark_detail, null);
					renderHotel(marker, mapDetailView);
				} else if (getIntent().getStringExtra("flag").equals("around")) {
					mapDetailView = LayoutInflater
							.from(MapDetailActivity.this).inflate(
									R.layout.map_detail_mark_detail, null);
					renderAround(marker, mapDetailView);
				} else if (getIntent().getStringExtra("flag").equals(
						"hoteldetail")) {
					mapDetailView = LayoutInflater
							.from(MapDetailActivity.this).inflate(
									R.layout.map_detail_mark_daohang, null);
					renderHotelDetail(marker, mapDetailView);
				}
				return mapDetailView;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
	}

	@Override
	protected void onCreateView() {

	}

	private void addListener() {
		// On failure the header shows the locate-failed text; on success it shows the address and
		// updates the position marker.
		MapManager.getInstance().setOnLocationResultListener(
				new OnLocationResultListener() {
					@Override
					public void OnLocatedFail() {
						curLocation
								.setText(getString(R.string.locate_fail));
					}

					@Override
					public void OnLocatedSuccess(AMapLocation result) {
						curLocation.setText(result.getAddress());
						addMyPosMarker(result);
					}
				});

		findViewById(R.id.img_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.img_location).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击定位
						curLocation.setText(getString(R.string.locating));
						isClickLocation = true;
						MapManager.getInstance().startLocate();
					}
				});

	}

	/**
	 * 添加我的位置标注
	 */
	private void addMyPosMarker(AMapLocation result) {
		// Stores the fix for navigation before the marker is added or moved.
		nowPosition = new LatLng(result.getLatitude(), result.getLongitude());
		if (myPosMarker == null) {
			myPosMarker = aMap
					.addMarker(new MarkerOptions()
							.position(nowPosition)
							.icon(BitmapDescriptorFactory
									.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
							.draggable(false));
		} else {
			myPosMarker.setPosition(nowPosition);
		}

		if (isClickLocation) {
			// Two separate updates: the first centers on the fix, the second sets the zoom while
			// keeping that center.
			aMap.moveCamera(CameraUpdateFactory.newLatLng(nowPosition));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
			isClickLocation = false;
		}

		// In "hoteldetail" mode, the hotel marker is placed and the camera moves to it on the first
		// location fix, not when the map loads.
		if (currentMarker == null && getIntent().getStringExtra("flag").equals("hoteldetail")) {
			addHotelDetailMarker();
		}
	}

	/**
	 * 酒店地图点添加
	 */
	private void addHotelsMarker(List<EHotel> hotelList) {
		// Entries with NaN coordinates are skipped; each marker carries its EHotel so renderHotel
		// can cast it back.
		for (int i = 0; i < hotelList.size(); i++) {
			EHotel hotel = hotelList.get(i);
			if (Double.isNaN(hotel.latitude) || Double.isNaN(hotel.longitude)) {
				continue;
			}
			LatLng latLng = new LatLng(hotel.latitude, hotel.longitude);
			ImageView imageView = new ImageView(this);
			LayoutParams layoutParams = new LayoutParams(mIconSizePX,
					mIconSizePX);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(R.drawable.bg_other);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromView(imageView))
					.title(hotel.name).draggable(false));
			marker.setObject(hotel);
			// Only the first usable hotel opens its window and centers the camera, at ZOOM.
			if (!isShowInfo && (marker != null)) {
				marker.showInfoWindow();
				currentMarker = marker;
				aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
				isShowInfo = true;
			}
		}
	}

	/**
	 * 周边地图点添加
	 */
	private void addNearByMarker(List<ENearbyCategory> nearByList) {
		// Called once per returned page; markers add up across pages and none are removed.
		for (int i = 0; i < nearByList.size(); i++) {
			ENearbyCategory around = nearByList.get(i);
			if (Double.isNaN(around.latitude)
					|| Double.isNaN(around.longitude)) {
				continue;
			}
			LatLng latLng = new LatLng(around.latitude, around.longitude);
			int resourceId = 0;
			// Type 1 maps to the food icon, 2 to drink, 3 to play; any other value uses the
			// generic icon.
			switch (around.type) {
			case 1:
				resourceId = R.drawable.bg_food;
				break;
			case 2:
				resourceId = R.drawable.bg_drink;
				break;
			case 3:
				resourceId = R.drawable.bg_play;
				break;
			default:
				resourceId = R.drawable.bg_other;
				break;
			}
			ImageView imageView = new ImageView(this);
			LayoutParams layoutParams = new LayoutParams(mIconSizePX,
					mIconSizePX);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(resourceId);
			Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromView(imageView))
					.title(around.name).draggable(false));
			marker.setObject(around);
			if (!isShowInfo && (marker != null)) {
				marker.showInfoWindow();
				currentMarker = marker;
				aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
				isShowInfo = true;
			}
		}
	}

	/**
	 * 酒店详情marker添加
	 */
	private void addHotelDetailMarker() {
		// Parses the hotel passed as JSON in the "gson" extra; its coordinates are used directly
		// without the NaN check the list modes apply.
		String jsonString = getIntent().getStringExtra("gson");
		Gson gson = new Gson();
		final EHotelDetail hotelDetail = gson.fromJson(jsonString,
				EHotelDetail.class);
		LatLng latLng = new LatLng(hotelDetail.latitude, hotelDetail.longitude);
		ImageView imageView = new ImageView(this);
		LayoutParams layoutParams = new LayoutParams(mIconSizePX,
				mIconSizePX);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.drawable.bg_other);
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromView(imageView))
				.title(hotelDetail.name).draggable(false));
		marker.setObject(hotelDetail);
		aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(ZOOM));
		marker.showInfoWindow();
		// Setting currentMarker stops later fixes from adding this marker again, since the caller
		// checks it for null.
		currentMarker = marker;
	}

	/**
	 * 渲染酒店弹出视图
	 */
	private void renderHotel(Marker marker, View view) {
		TextView price = (TextView) view.findViewById(R.id.tv_price);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		final EHotel hotel = (EHotel) marker.getObject();

		name.setText(hotel.name);

		// A non-zero price is shown as a number whatever roomsAvail is; a price of 0 shows the
		// no-detail text, or the full-house text when no rooms remain. For example, price 0 with
		// roomsAvail 3 gives no_detail, price 0 with roomsAvail 0 gives 客满, and price 120 with
		// roomsAvail 0 gives "120".
		boolean isRoomAvail = false;
		if (hotel.price == 0) {
			price.setText(getString(R.string.no_detail));
			isRoomAvail = false;
		} else {
			price.setText(String.valueOf(hotel.price));
			isRoomAvail = true;
		}
		// When the price is 0, the text is replaced with the full-house text if roomsAvail is zero
		// or less.
		if (!isRoomAvail) {
			if (hotel.roomsAvail <= 0) {
				price.setText("客满");
			}
		}

		// Tapping the window opens the hotel's detail with the check-in and check-out extras this
		// screen was started with.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(MapDetailActivity.this,
						HotelDetailActivity.class);
				detail.putExtra("id", hotel.id);
				detail.putExtra("checkin",
						getIntent().getStringExtra("checkin"));
				detail.putExtra("checkout",
						getIntent().getStringExtra("checkout"));
				startActivity(detail);
			}
		});
	}

	/**
	 * 渲染周边弹出视图
	 */
	private void renderAround(Marker marker, final View view) {
		final ENearbyCategory around = (ENearbyCategory) marker.getObject();
		String price = "";
		TextView priceText = (TextView) view.findViewById(R.id.tv_price);
		TextView nameText = (TextView) view.findViewById(R.id.tv_name);
		// An averagePrice of -1 means no data and shows the no-detail text, 0 shows the free text,
		// and any other value shows as is, e.g. 35 becomes "35".
		if (around.averagePrice == -1) {
			price = getString(R.string.no_detail);
		} else if (around.averagePrice == 0) {
			price = getString(R.string.free);
		} else {
			price = "" + around.averagePrice;
		}
		priceText.setText(price);
		nameText.setText(around.name);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Serializes the place back to JSON so NearbyDetailActivity receives it in its
				// "gson" extra.
				Gson gson = new Gson();
				String jsondetail = gson.toJson(around);
				Intent intent = new Intent(MapDetailActivity.this,
						NearbyDetailActivity.class);
				intent.putExtra("gson", jsondetail);
				startActivity(intent);
			}
		});
	}

	/**
	 * 渲染房间弹出视图
	 */
	private void renderHotelDetail(Marker marker, View view) {
		final EHotelDetail hotelDetail = (EHotelDetail) marker.getObject();
		TextView priceText = (TextView) view.findViewById(R.id.tv_price);
		TextView nameText = (TextView) view.findViewById(R.id.tv_name);
		// Picks which room's averageRate is shown, defaulting to the first; the index must fall
		// inside roomList.
		int roomIndex = getIntent().getIntExtra("roomIndex", 0);

		nameText.setText(hotelDetail.name);
		priceText.setText(String.valueOf(hotelDetail.roomList.get(roomIndex).averageRate));

		view.findViewById(R.id.img_daohang).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Navigation needs a start point, so without a fix the user is asked to
						// locate first.
						if (nowPosition == null) {
							ToastUtils.show(MapDetailActivity.this,
									getString(R.string.please_locate),
									Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent(MapDetailActivity.this,
									NaviActivity.class);
							intent.putExtra("endLat", hotelDetail.latitude);
							intent.putExtra("endLong", hotelDetail.longitude);
							intent.putExtra("startLat", nowPosition.latitude);
							intent.putExtra("startLong", nowPosition.longitude);
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * 酒店数据请求
	 */
	private void requestHotelsData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request is sent only when a cityid extra is present, with -1 as the absent value;
		// otherwise no hotel markers appear.
		if (-1 != getIntent().getIntExtra("cityid", -1)) {
			params.put("cityID", getIntent().getIntExtra("cityid", -1));
			params.put("checkin", getIntent().getStringExtra("checkin"));
			params.put("checkout", getIntent().getStringExtra("checkout"));
			client.post(Constant.CN_HOTEL_LIST, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONArray response) {
							super.onSuccess(statusCode, headers, response);
							// Parse or marker errors are caught and printed, leaving the map
							// without hotel markers.
							try {
								List<EHotel> hotelList = EHotel
										.getSelf(response);
								addHotelsMarker(hotelList);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	/**
	 * 周边数据请求
	 */
	private void requestAroundData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", mCurrPageIndex);
		// The type is always 0; city_id falls back to -1 when the extra is missing and is sent as
		// is.
		params.put("type", 0);
		params.put("city_id", getIntent().getIntExtra("cityid", -1));
		client.post(Constant.NEARBY_LIST, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						// Cleared on both success and failure, so the next camera stop can request
						// again.
						isAroundRequest = false;
						if (response.length() != 0) {
							List<ENearbyCategory> nearByList = ENearbyCategory
									.getENearbyCategoryList(response);
							addNearByMarker(nearByList);
							mCurrPageIndex++;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						isAroundRequest = false;
					}
				});
		// Set once post has returned, so the flag is true while the request runs and the handlers
		// clear it.
		isAroundRequest = true;
	}

	/**
	 * 判断是否为周末
	 */
	private boolean isWeekend(String day) {
		// Parses a "yyyy.MM.dd" string and returns true when its day of week is Saturday or
		// Sunday.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date date = null;
		try {
			date = sdf.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int weekday = cal.get(Calendar.DAY_OF_WEEK);
		boolean isWeekend = false;
		if (weekday == Calendar.SUNDAY || weekday == Calendar.SATURDAY) {
			isWeekend = true;
		} else {
			isWeekend = false;
		}
		return isWeekend;
	}
}
