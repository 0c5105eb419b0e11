/*
 * Shows a pull-to-refresh list of hotels for one city and a pair of check-in and check-out dates,
 * with a banner header that rotates on its own. When the view is created it requests the config
 * endpoint, which fills the static city lists, the banner list and the default dates. After that,
 * each refresh and each date or city message from CerGlobeMsgCenter posts the city id and dates to
 * the hotel list endpoint. The full hotel response is kept in mAllHotelList and copied into
 * mHotelList, which the adapter shows, so type filtering can run locally. The banner is built
 * once, after the first hotel load that finds banners, and a single-thread scheduler then advances
 * it through a main-thread Handler.
 */
package com.dorvilia.android.hotel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EBanner;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.DpPxConvert;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.widgets.MySwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives date, city and type messages through onGlobeMsg once registered in onCreate; the static
 * fields below outlive any single instance and are exposed through the static getters.
 */
public class HotelFragment extends Fragment implements CerGlobeMsgCenter.CerGlobeMsgHandler {

    /**
     * Rows the adapter shows; this same list object is handed to the adapter, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<EHotel> mHotelList;
    /**
     * Last full hotel response, unfiltered; null until the first hotel request succeeds, and the
     * base list for type filtering.
     */
    private List<EHotel> mAllHotelList;
    private ListView mMainLV;
    private View mEmptyView;
    private RelativeLayout mDatePickerRL;
    private TextView mCheckinDateTV;
    private TextView mCheckoutDateTV;
    private MySwipeRefreshLayout mRefreshLayout;
    private HotelAdapter mHotelAdapter;

    /**
     * Static so the getters can return them without an instance; set again on each successful
     * config request.
     */
    private static List<ECity> cityList;
    private static List<ECity> cityAbroadList;

    private static List<EBanner> bannerList;

    /**
     * Dates as text, taken from the config response or from UPDATE_HOTEL_DATE; they stay unset
     * until then, which the date picker click checks for.
     */
    private static String mCheckinString;
    private static String mCheckoutString;

    private Context mContext;

    /**
     * Notified at the end of a successful config request, after cities, banners and dates are
     * stored.
     */
    OnRequestCityEndListener onRequestCityEndListener;

    private ImageView mIvHotelType, mIvDatePicker;
    private ViewPager mImagesVP;
    private LinearLayout mDotsLL;
    /**
     * Parallel arrays holding one page image and one dot per banner entry, sized in
     * initImagesViewPager.
     */
    private ImageView[] mImageViews, mDots;
    private View mBannerView;
    //原点大小
    private final int DOT_SIZE = 7;
    //小圆点，相邻两个的间距
    private final int DOT_MARGIN = 6;

    //广告轮播切换间隔
    private final int SWITCH_INTERVAL = 4;

    private final int MAX_SHOW_DP = 60;

    /**
     * Index of the banner page; written by ScrollTask on the scheduler thread and by
     * onPageSelected on the main thread, hence volatile.
     */
    private volatile int mCurrVPItem = 0;
    private Handler mHandler;
    /**
     * Runs ScrollTask; created in initData and shut down in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Makes banner set-up run once, so the header view is added and the timer is scheduled only a
     * single time.
     */
    private boolean isFirstLoad = true;

    /**
     * Default city id, replaced in initData by the saved history id when that id is not -1.
     */
    private int mCityId = 15;
    /**
     * Selected hotel type index, 0 meaning all; reset to 0 after each hotel load.
     */
    private int currentType;

    /**
     * Set when the config request fails, so the next pull-to-refresh retries the config request
     * instead of loading hotels.
     */
    private boolean isCityListRequestFail;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for inflating views, showing toasts and building intents.
        this.mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for the life of the fragment and removed in onDestroy.
        CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgCenter.CerGlobeMsgType[]{
                CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE,
                CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY,
                CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE
        }, this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        View rootView = inflater.inflate(R.layout.fragment_hotel, null);
        // initView must run first because initData attaches listeners and the adapter to the views
        // it finds.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        mDatePickerRL = (RelativeLayout) rootView.findViewById(R.id.rl_date_picker);
        mCheckinDateTV = (TextView) rootView.findViewById(R.id.tv_start_date);
        mCheckoutDateTV = (TextView) rootView.findViewById(R.id.tv_end_date);
        mRefreshLayout = (MySwipeRefreshLayout) rootView.findViewById(R.id.srl_main);
        mMainLV = (ListView) rootView.findViewById(R.id.lv_main);
        mIvHotelType = (ImageView) rootView.findViewById(R.id.iv_hotel_type);
        mIvDatePicker = (ImageView) rootView.findViewById(R.id.iv_date_picker);
        // Inflated apart from the list, then added as a footer in initData.
        mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.item_empty, null);
        initBanner();
    }

    private void initBanner() {
        // The banner is inflated here but is only added as a list header in initImagesViewPager,
        // once banners have loaded.
        mBannerView = LayoutInflater.from(mContext).inflate(R.layout.item_image_banner, null);
        mImagesVP = (ViewPager) mBannerView.findViewById(R.id.vp_images);
        mDotsLL = (LinearLayout) mBannerView.findViewById(R.id.ll_dots);
    }

    private void initData() {
        // A saved history id of -1 means no city was saved, so the default 15 stays.
        if (-1 != SharedPreferencesUtil.getLastHistoryID()) {
            mCityId = SharedPreferencesUtil.getLastHistoryID();
        }
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        mHotelList = new ArrayList<>();
        mHotelAdapter = new HotelAdapter(mContext, mHotelList, this);
        // Added before setAdapter, since older ListView versions reject footers added after an
        // adapter is set.
        mMainLV.addFooterView(mEmptyView);
        mMainLV.setAdapter(mHotelAdapter);
        // Turns off load-more on the custom refresh layout.
        mRefreshLayout.setbLoadMore(false);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the last config request failed, a swipe retries it; otherwise it reloads
                // hotels for the current city and dates.
                if (isCityListRequestFail) {
                    requestCityList();
                } else {
                    requestHotelsData();
                }
            }
        });
        mRefreshLayout.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
            }
        });

        mIvDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates come from the config response; until it arrives the picker has no
                // start values, so a loading toast is shown instead.
                if (TextUtils.isEmpty(mCheckinString) || TextUtils.isEmpty(mCheckoutString)) {
                    ToastUtils.toast(mContext, "日期加载中");
                    return;
                }
                Intent intent = new Intent(mContext, DatePickerActivity.class);
                intent.putExtra("checkin", mCheckinString);
                intent.putExtra("checkout", mCheckoutString);
                startActivity(intent);
            }
        });

        mIvHotelType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, HotelTypeActivity.class);
                // Passes the current type index along with both dates.
                i.putExtra("currentIndex", currentType);
                i.putExtra("checkin", mCheckinString);
                i.putExtra("checkout", mCheckoutString);
                startActivity(i);
            }
        });

        // Created on the main thread, so ScrollTask's messages move the ViewPager on the UI
        // thread; the message carries nothing, and the page is read from mCurrVPItem.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mImagesVP.setCurrentItem(mCurrVPItem);
            }

        };
        // Only the config is requested here; hotels load on a refresh or on a date or city
        // message.
        requestCityList();
    }

    private void initNetData() {
        // Guarded so that later hotel loads do not add the banner header or schedule the timer
        // again.
        if (isFirstLoad) {
            isFirstLoad = false;
            try {
                initImagesViewPager();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts cityID with the current date strings, which are still unset if no config request has
     * succeeded yet.
     */
    private void requestHotelsData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("cityID", mCityId);
        params.put("checkin", mCheckinString);
        params.put("checkout", mCheckoutString);
        client.post(Constant.CN_HOTEL_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Every outcome dismisses the progress dialog and stops the refresh spinner,
                // whichever of them was showing.
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                mRefreshLayout.setRefreshing(false);
                // The whole parsed list becomes the unfiltered base and is copied into the
                // adapter's list, so any type filter is dropped and the type goes back to 0.
                List<EHotel> hotelList = EHotel.getSelf(response);
                mAllHotelList = hotelList;
                mHotelList.clear();
                mHotelList.addAll(hotelList);
                mHotelAdapter.notifyDataSetChanged();
                // Scrolls back to the top after new data.
                mMainLV.setSelection(0);
                currentType = 0;
                setHotelTypeIcon(currentType);
                // The banner is set up only after a hotel load that finds a non-empty banner list
                // from the config request.
                if (bannerList != null && bannerList.size() != 0) {
                    initNetData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                mRefreshLayout.setRefreshing(false);
            }


        });
    }

    private void requestCityList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Posts with no parameters; the success handler reads cities, banners and checkDate from
        // the returned JSON object.
        client.post(Constant.CN_HOTEL_CONFIG, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cleared on success so the next refresh loads hotels again.
                isCityListRequestFail = false;
                mRefreshLayout.setRefreshing(false);
                cityList = ECity.getSelf(response);
                cityAbroadList = ECity.getSelfAbroad(response);

                // The banner field is read as a string and parsed by EBanner.getSelfs.
                bannerList = EBanner.getSelfs(response.optString("banner"));

                // A missing checkDate or date field throws before the text views are set, which
                // keeps the previous dates, and the listener below still runs.
                try {
                    JSONObject date = response.getJSONObject("checkDate");
                    mCheckinString = date.getString("checkin");
                    mCheckoutString = date.getString("checkout");
                    mCheckinDateTV.setText(mCheckinString);
                    mCheckoutDateTV.setText(mCheckoutString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the dates are stored, so a listener can read them through getCheckIn
                // and getCheckOut.
                if (onRequestCityEndListener != null) {
                    onRequestCityEndListener.requestEnd();
                }
            }

            // Each failure variant marks the failure so that the next pull-to-refresh retries this
            // request.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRefreshLayout.setRefreshing(false);
                isCityListRequestFail = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mRefreshLayout.setRefreshing(false);
                isCityListRequestFail = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mRefreshLayout.setRefreshing(false);
                isCityListRequestFail = true;
            }
        });
    }

    /**
     * Null until a config request succeeds.
     */
    public static List<ECity> getCityList() {
        return cityList;
    }

    public static List<ECity> getCityAbroadList() {
        return cityAbroadList;
    }

    /**
     * Unset until a config request succeeds or a date message arrives.
     */
    public static String getCheckIn() {
        return mCheckinString;
    }

    public static String getCheckOut() {
        return mCheckoutString;
    }

    public void setOnRequestCityEndListener(OnRequestCityEndListener onRequestCityEndListener) {
        this.onRequestCityEndListener = onRequestCityEndListener;
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE) {
            // Expects a list whose first item is the check-in date and second is the check-out
            // date; the shown dates update before the reload.
            List<String> dateList = (List<String>) msg;
            mCheckinString = dateList.get(0);
            mCheckoutString = dateList.get(1);
            mCheckinDateTV.setText(mCheckinString);
            mCheckoutDateTV.setText(mCheckoutString);
            mRefreshLayout.setRefreshing(true);
            requestHotelsData();
        } else if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY) {
            // A null message falls back to the saved history id.
            if (msg != null) {
                mCityId = ((ECity) msg).cityId;
            } else {
                mCityId = SharedPreferencesUtil.getLastHistoryID();
            }
            // Shows the spinner by hand, since this reload was not started by a swipe.
            mRefreshLayout.setRefreshing(true);
            requestHotelsData();
        } else if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE){
            // Filters only the cached list with no new request; mAllHotelList is null before the
            // first hotel load, which filters to an empty list.
            currentType = (int)msg;
            // With type 0 this returns mAllHotelList itself; clearing mHotelList next does no
            // harm, because the two are separate lists and the full set is copied back intact.
            List<EHotel> tmpHotels = getHotelListByType(mAllHotelList,currentType);

            mHotelList.clear();
            mHotelList.addAll(tmpHotels);

            mHotelAdapter.notifyDataSetChanged();
            setHotelTypeIcon(currentType);
            mMainLV.setSelection(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgCenter.CerGlobeMsgType[]{
                CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE,}, this);
    }

    /**
     * Type 0 returns the given list itself, not a copy, and an empty list if hotels is null. Other
     * types match by substring on the hotel's type string, so type 1 also matches a type string of
     * "12".
     */
    public List<EHotel> getHotelListByType(List<EHotel> hotels, int typeId){
        List<EHotel> resultHotels = new ArrayList<>();
        if (typeId == 0 && hotels != null){
            resultHotels = hotels;
        }else if (hotels != null && hotels.size() != 0){
           for (EHotel hotel : hotels){
               if (hotel.type.indexOf(String.valueOf(typeId)) != -1){
                   resultHotels.add(hotel);
               }
           }
        }
        return resultHotels;
    }

    /**
     * Only indices 0 to 4 have icons; any other index leaves the current icon in place.
     */
    private void setHotelTypeIcon(int index) {
        switch (index) {
            case 0:
                //全部
                mIvHotelType.setBackgroundResource(R.drawable.icon_jdicon2);
                break;
            case 1:
                mIvHotelType.setBackgroundResource(R.drawable.icon_jdicon3);
                break;
            case 2:
                mIvHotelType.setBackgroundResource(R.drawable.icon_jdicon4);
                break;
            case 3:
                mIvHotelType.setBackgroundResource(R.drawable.icon_jdicon5);
                break;
            case 4:
                mIvHotelType.setBackgroundResource(R.drawable.icon_jdicon6);
                break;
            default:
                break;
        }
    }

    private void initImagesViewPager() throws JSONException {
        ImageView startIV;
        // One page and one dot per banner; this method is only reached with a non-empty banner
        // list.
        int length = bannerList.size();
        mImageViews = new ImageView[length];
        mDots = new ImageView[length];
        // Drops dots from any earlier layout before the new ones are added.
        mDotsLL.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView dotIV = new ImageView(mContext);
            // Dot size and side margins are dp values, converted to pixels by DpPxConvert.dip2px.
            LinearLayout.LayoutParams dotParam = new LinearLayout.LayoutParams(DpPxConvert.dip2px(mContext, DOT_SIZE),
                    DpPxConvert.dip2px(mContext, DOT_SIZE));
            dotParam.setMargins(DpPxConvert.dip2px(mContext, DOT_MARGIN), 0, DpPxConvert.dip2px(mContext, DOT_MARGIN), 0);
            dotIV.setLayoutParams(dotParam);
            // The first dot starts selected, matching page 0.
            if (i == 0) {
                dotIV.setBackgroundResource(R.drawable.xml_dot_select);
            } else {
                dotIV.setBackgroundResource(R.drawable.xml_dot_normal);
            }
            mDotsLL.addView(dotIV);
            mDots[i] = dotIV;

            startIV = new ImageView(mContext);
            startIV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            startIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(bannerList.get(i).getImage(), startIV);
            mImageViews[i] = startIV;

            // Looks up the banner by mCurrVPItem, the page last selected or advanced to, not by
            // the loop index.
            startIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, HotelTopicActivity.class);
                    intent.putExtra("url", bannerList.get(mCurrVPItem).getUrl());
                    intent.putExtra("title", bannerList.get(mCurrVPItem).getTitle());
                    intent.putExtra("describe", "");
                    mContext.startActivity(intent);
                }
            });
        }
        mImagesVP.setAdapter(new MyImagesAdapter());

        // Disables the refresh layout while a finger is down or moving on the banner, so
        // horizontal swipes are not read as pull-to-refresh, and re-enables it on up or cancel;
        // returning false still lets the pager handle the event.
        mImagesVP.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        mRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mImagesVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last selected page, kept so that only its dot has to be reset when a new page is
            // selected.
            private int oldPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the scheduler's index in step with manual swipes, so the next automatic
                // step continues from this page.
                mCurrVPItem = position;
                mDots[oldPosition].setBackgroundResource(R.drawable.xml_dot_normal);
                mDots[position].setBackgroundResource(R.drawable.xml_dot_select);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Added as a list header, so the banner scrolls together with the hotel rows.
        if (mBannerView != null) {
            mMainLV.addHeaderView(mBannerView);
        }

        // The first advance comes after SWITCH_INTERVAL seconds and then repeats every
        // SWITCH_INTERVAL seconds, which is every 4 seconds with the value above.
        mScheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), SWITCH_INTERVAL, SWITCH_INTERVAL, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner timer and removes the observers registered in onCreate and onResume.
        mScheduledExecutorService.shutdown();
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }

    // 轮播任务
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (mImagesVP) {
                // Wraps to page 0 after the last page; with 3 banners the index runs 1, 2, 0, 1.
                // This runs on the scheduler thread, so the page change is sent to mHandler
                // instead of touching the view here.
                mCurrVPItem = (mCurrVPItem + 1) % mImageViews.length;
                mHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * The pages are the prebuilt mImageViews; each page object is the ImageView itself, which
     * isViewFromObject matches by identity.
     */
    public class MyImagesAdapter extends PagerAdapter {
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
     * Lets a host act once the config data is stored; set through setOnRequestCityEndListener.
     */
    public interface OnRequestCityEndListener {
        void requestEnd();
    }
}
