/*
 * Main screen that hosts a three-page ViewPager (world articles, hotels, nearby) under a title bar
 * whose search strip and underline cursor slide as the pages scroll. onCreate may auto-login the
 * user, registers for push and saves the push token, builds the views and then the pages, and asks
 * for an update check. Once the hotel fragment finishes loading its city list, locate() resolves
 * the current city. It saves that city's name and id to shared preferences and broadcasts
 * CHANGE_CITY, and onResume copies the saved name back into the title. On first launch a
 * tap-through guide overlay covers the screen, and a push notification can open a given page
 * through its "index" value.
 */
package com.dorvilia.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.hotel.ChooseCityActivity;
import com.dorvilia.android.hotel.HotelFragment;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.nearby.NearbyFragment;
import com.dorvilia.android.usercenter.UserCenterActivity;
import com.dorvilia.android.usercenter.UserManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.SharedPreferencesUtil;
import com.dorvilia.android.utils.SystemService;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.utils.imagebrowser.UserGuideManager;
import com.dorvilia.android.world.WorldArticleSearchActivity;
import com.dorvilia.android.world.WorldFragment;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app主界面
 */
public class MainActivity extends FragmentActivity implements UmengUpdateListener {

    // -------------控件----------------
    private TextView mTitleCityTV, mTitleSearchTV;
    private TextView mTitleWorldTV, mTitleHotelTV, mTitleNearbyTV;
    private ImageView mTitleUserCenterIB;
    private ImageButton mTitleMapIB;
    private LinearLayout mTitleCategoryLL;
    private RelativeLayout mTitleSearchRL;
    private LinearLayout mTitleUsercenterLL, mTitleSearchLL;
    private LinearLayout mTitleCityLL;
    private RelativeLayout mRlGuide;
    private ImageView mIvGuidePage01, mIvGuidePage02, mIvGuidePage03;

    private ViewPager mMainVP;

    // ---------------fragment--------------
    private HotelFragment mHotelFragment;
    private NearbyFragment mNearbyFragment;
    private WorldFragment mWorldFragment;

    private List<Fragment> mFragmentList;
    private List<TextView> mTitleCategoryTVList;
    private int[] mTitleCategoryArgs = new int[] { R.string.title_world, R.string.title_hotel, R.string.title_nearby };

    private View mCursorView;

    private final float TITLE_SCALE = 0.8f;

    /**
     * Fallback city id, always written together with DEFAULT_CITY_NAME when location fails or no
     * listed city matches the located one.
     */
    private final int DEFAULT_CITY_ID = 15;
    private final String DEFAULT_CITY_NAME = "上海";

    /**
     * When set, the push registration callbacks put a status text in obj and send the message to
     * its target.
     */
    private Message m = null;
    /**
     * Number of the next tap on the guide overlay, starting at 1; each tap passes it to
     * showGuidePage and then increments it.
     */
    private int firstClickTimes = 1;

    private boolean bFirstStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        if (UserManager.getInstance().canAutoLogin()) {
            UserManager.getInstance().autoLogin();
        }

        Log.e("youmeng channel", AnalyticsConfig.getChannel(this));

        // 开启logcat输出，方便debug
        XGPushConfig.enableDebug(this, true);
        // 传递的参数为ApplicationContext
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // The token is stored under "xinge_token" in the private "user_info" preferences,
                // and commit() writes it synchronously; the cast assumes the callback data is a
                // String.
                Log.w("TPush", "+++ register push sucess. token:" + data);
                if (m != null) {
                    m.obj = "+++ register push sucess. token:" + data;
                    m.sendToTarget();
                }
                SharedPreferences sp = MainActivity.this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor et = sp.edit();
                et.putString("xinge_token", (String) data).commit();

            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
                if (m != null) {
                    m.obj = "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
                    m.sendToTarget();
                }
            }
        });

        // 启动信鸽推送服务
        Context context = getApplicationContext();
        // The push service is started explicitly after registration is requested, on the
        // application context so it is not tied to this activity.
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);

        // initView must run before initData, because initData puts the title TextViews and mMainVP
        // found here into its lists and adapter; with the calls swapped those fields would still
        // be null.
        initView();

        initData();

        // The listener is registered before update() so the check's status reaches
        // onUpdateReturned.
        UmengUpdateAgent.setUpdateListener(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
        UmengUpdateAgent.update(this);
    }

    /**
     * Shows a locating text, starts location, then registers the result listener. Every outcome
     * (matched city, unmatched city, failure) saves a name and id and broadcasts CHANGE_CITY, so
     * listeners always get a city even when location cannot be used.
     */
    private void locate() {
        mTitleCityTV.setText(getString(R.string.locating));
        MapManager.getInstance().startLocate();
        MapManager.getInstance().setOnLocationResultListener(new MapManager.OnLocationResultListener() {
            @Override
            public void OnLocatedSuccess(AMapLocation result) {
                // The located city string is matched against the hotel fragment's city list, so
                // this relies on that list being loaded, which is why locate() is started from the
                // hotel fragment's request-end callback.
                ECity city = searchCityByName(result.getCity(), HotelFragment.getCityList());
                if (city != null) {
                    mTitleCityTV.setText(city.name);
                    SharedPreferencesUtil.setLastHistory(city.name);
                    SharedPreferencesUtil.setLastHistoryID(city.cityId);
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
                } else {
                    mTitleCityTV.setText(DEFAULT_CITY_NAME);
                    SharedPreferencesUtil.setLastHistory(DEFAULT_CITY_NAME);
                    SharedPreferencesUtil.setLastHistoryID(DEFAULT_CITY_ID);
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
                }
            }

            @Override
            public void OnLocatedFail() {
                mTitleCityTV.setText(DEFAULT_CITY_NAME);
                SharedPreferencesUtil.setLastHistory(DEFAULT_CITY_NAME);
                SharedPreferencesUtil.setLastHistoryID(DEFAULT_CITY_ID);
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_CITY);
            }
        });
    }

    /**
     * 根据cityname搜索city对象，未找到时返回null
     */
    private ECity searchCityByName(String tempCityName, List<ECity> cityList) {
        // Returns the first list entry whose name is a substring of the located name, so the list
        // order decides ties. For example, a located "Hangzhou City" matches an entry "Hangzhou",
        // while a located name shorter than every entry matches nothing and yields null.
        ECity city = null;
        for (ECity curCity : cityList) {
            if (tempCityName.contains(curCity.name)) {
                city = curCity;
                break;
            }
        }

        return city;
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The guide views are only looked up on a first start, so mRlGuide and the guide images
        // stay null otherwise; showGuidePage is reachable only through the click listener set
        // here.
        bFirstStart = UserGuideManager.getInstance().isFirst("is_first_start_main_activity");
        if (bFirstStart) {
            mRlGuide = (RelativeLayout) findViewById(R.id.start_rl_background);
            mIvGuidePage01 = (ImageView) findViewById(R.id.iv_guide_page_01);
            mIvGuidePage02 = (ImageView) findViewById(R.id.iv_guide_page_02);
            mIvGuidePage03 = (ImageView) findViewById(R.id.iv_guide_page_03);

            mRlGuide.setVisibility(View.VISIBLE);
            mRlGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tap 1 shows page 03, tap 2 shows page 01, and tap 3 hides the whole overlay;
                    // the counter keeps growing afterwards, but showGuidePage ignores values above
                    // 3.
                    showGuidePage(firstClickTimes);
                    firstClickTimes++;
                }
            });
        }

        mTitleCategoryLL = (LinearLayout) findViewById(R.id.ll_title_category);// 标题分类部分容器
        // 标题用户中心部分容器
        mTitleUsercenterLL = (LinearLayout) findViewById(R.id.ll_title_usercenter);
        mTitleSearchRL = (RelativeLayout) findViewById(R.id.rl_title_search);// 标题搜索部分容器
        mTitleUserCenterIB = (ImageView) findViewById(R.id.ib_title_usercenter);// 标题用户中心图标
        mTitleSearchTV = (TextView) findViewById(R.id.tv_title_search);// 文章搜索
        mTitleMapIB = (ImageButton) findViewById(R.id.ib_title_map);
        mTitleCityLL = (LinearLayout) findViewById(R.id.ll_title_city);
        mTitleSearchLL = (LinearLayout) findViewById(R.id.ll_title_search);

        mTitleCityTV = (TextView) findViewById(R.id.tv_title_city);// 标题城市名称

        mMainVP = (ViewPager) findViewById(R.id.vp_main);

        mTitleWorldTV = (TextView) findViewById(R.id.tv_title_world);
        mTitleHotelTV = (TextView) findViewById(R.id.tv_title_hotel);
        mTitleNearbyTV = (TextView) findViewById(R.id.tv_title_nearby);

        mCursorView = findViewById(R.id.view_cursor);

        // The search strip starts one screen width off to the left because the pager opens on the
        // hotel page; it only slides into view as the world page (index 0) is reached.
        ViewHelper.setTranslationX(mTitleSearchRL, -SystemService.getScreenWidth());

        // The tab indices 0, 1 and 2 match the order of mFragmentList built in initData.
        mTitleWorldTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainVP.setCurrentItem(0);
            }
        });

        mTitleHotelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainVP.setCurrentItem(1);
            }
        });

        mTitleNearbyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainVP.setCurrentItem(2);
            }
        });

        mTitleCityLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChooseCityActivity.class);

                // 序列化list
                ArrayList<? extends Parcelable> cityList = (ArrayList<ECity>) HotelFragment.getCityList();
                // The domestic list is passed as a parcelable list under "citylist" and the abroad
                // list as a Gson JSON string under "gson"; both casts assume HotelFragment returns
                // ArrayList instances.
                ArrayList<ECity> cityAbroadList = (ArrayList<ECity>) HotelFragment.getCityAbroadList();

                Gson gson = new Gson();
                String gsonStr = gson.toJson(cityAbroadList);

                // A null domestic list means the hotel fragment has not loaded its cities yet, so
                // a waiting toast is shown instead of opening the picker.
                if (cityList == null) {
                    ToastUtils.show(MainActivity.this, getString(R.string.waiting_request), Toast.LENGTH_SHORT);
                } else {
                    intent.putParcelableArrayListExtra("citylist", cityList);
                    intent.putExtra("gson", gsonStr);
                    startActivity(intent);
                }
            }
        });

        mTitleUsercenterLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入用户中心
                startActivity(new Intent(MainActivity.this, UserCenterActivity.class));
            }
        });

        mTitleMapIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MapDetailActivity.class);
                // The map needs check-in and check-out dates from HotelFragment plus a saved city
                // id other than -1. The hotel page sends flag "hotel" with both dates, while the
                // world and nearby pages both send "around" without dates.
                if (!TextUtils.isEmpty(HotelFragment.getCheckIn()) && !TextUtils.isEmpty(HotelFragment.getCheckOut())) {
                    if (-1 == SharedPreferencesUtil.getLastHistoryID()) {
                        ToastUtils.show(MainActivity.this, getString(R.string.please_select_city), Toast.LENGTH_SHORT);
                    } else {
                        // 当前界面为hotel
                        if (mMainVP.getCurrentItem() == 1) {
                            intent.putExtra("flag", "hotel");
                            intent.putExtra("checkin", HotelFragment.getCheckIn());
                            intent.putExtra("checkout", HotelFragment.getCheckOut());
                        } else {
                            intent.putExtra("flag", "around");
                        }

                        intent.putExtra("cityid", SharedPreferencesUtil.getLastHistoryID());

                        startActivity(intent);
                    }
                } else {
                    ToastUtils.show(MainActivity.this, getString(R.string.waiting_request), Toast.LENGTH_SHORT);
                }
            }
        });

        mTitleSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WorldArticleSearchActivity.class));
            }
        });
    }

    /**
     * The list order fixes the pager indices (0 world, 1 hotel, 2 nearby), and
     * mTitleCategoryTVList uses the same order so onPageSelected can colour tabs by index.
     */
    private void initData() {
        UmengUpdateAgent.update(this);
        MobclickAgent.updateOnlineConfig(this);

        // 分享工具类
        ShareUtils.getInstance();

        mHotelFragment = new HotelFragment();
        mNearbyFragment = new NearbyFragment();
        mWorldFragment = new WorldFragment();
        mFragmentList = new ArrayList<Fragment>();
        mFragmentList.add(mWorldFragment);
        mFragmentList.add(mHotelFragment);
        mFragmentList.add(mNearbyFragment);

        mTitleCategoryTVList = new ArrayList<TextView>();
        mTitleCategoryTVList.add(mTitleWorldTV);
        mTitleCategoryTVList.add(mTitleHotelTV);
        mTitleCategoryTVList.add(mTitleNearbyTV);

        // Location is deferred until the hotel fragment's city request ends, since
        // searchCityByName needs that city list.
        mHotelFragment.setOnRequestCityEndListener(new HotelFragment.OnRequestCityEndListener() {
            @Override
            public void requestEnd() {
                locate();
            }
        });

        // 初始化viewpager
        mMainVP.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) mFragmentList));
        // The pager opens on the hotel page. The listener is attached only afterwards, so
        // onPageSelected does not run for this first selection, which is why the HotelList event
        // is sent by hand below.
        mMainVP.setCurrentItem(1);
        // A limit of 3 covers both other pages, so all three fragments stay alive while the user
        // swipes.
        mMainVP.setOffscreenPageLimit(3);
        // 发送友盟统计事件
        MobclickAgent.onEvent(this, "HotelList");
        mMainVP.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Serves fragments straight from the list it was given; getCount reports 0 when the list is
     * null.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
            // perWidth is one tab width, a third of the screen. A cursor translation of 0 matches
            // the hotel page, -perWidth matches world and +perWidth matches nearby. With a 1080 px
            // screen (perWidth 360), pos 0 at offset 0.5 puts the cursor at -180 and the search
            // strip at -540, halfway between world and hotel. Pos 1 at offset 0.5 gives +180.
            int screenWidth = SystemService.getScreenWidth();
            int perWidth = screenWidth / 3;
            if (pos == 0) {
                ViewHelper.setTranslationX(mTitleSearchRL, -positionOffsetPixels);
                ViewHelper.setTranslationX(mCursorView, -perWidth * (1 - positionOffset));
            } else if (pos == 1) {
                ViewHelper.setTranslationX(mTitleSearchRL, -screenWidth);
                ViewHelper.setTranslationX(mCursorView, perWidth * positionOffset);
            } else if (pos == 2) {
                ViewHelper.setTranslationX(mTitleSearchRL, -screenWidth);
                ViewHelper.setTranslationX(mCursorView, perWidth * (1 + positionOffset));
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // Only the world page hides the city selector and its arrow and slides the search
            // strip fully into view; the hotel and nearby pages restore the selector and push the
            // strip off-screen. Each page also logs its own analytics event.
            int screenWidth = SystemService.getScreenWidth();
            if (pos == 0) {
                MobclickAgent.onEvent(MainActivity.this, "ArticleList");
                mTitleCityLL.setVisibility(View.GONE);
                findViewById(R.id.iv_down).setVisibility(View.GONE);
                ViewHelper.setTranslationX(mTitleSearchRL, 0f);

            } else if (pos == 1) {
                MobclickAgent.onEvent(MainActivity.this, "HotelList");
                mTitleCityLL.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_down).setVisibility(View.VISIBLE);
                ViewHelper.setTranslationX(mTitleSearchRL, -screenWidth);

            } else if (pos == 2) {
                MobclickAgent.onEvent(MainActivity.this, "AroundList");
                mTitleCityLL.setVisibility(View.VISIBLE);
                findViewById(R.id.iv_down).setVisibility(View.VISIBLE);
                ViewHelper.setTranslationX(mTitleSearchRL, -screenWidth);

            }

            // The selected tab turns white and the others take the unselected colour; this loop's
            // m hides the Message field of the same name.
            for (int m = 0; m < mTitleCategoryTVList.size(); m++) {
                if (m == pos) {
                    mTitleCategoryTVList.get(m).setTextColor(
                            MainActivity.this.getResources().getColor(R.color.text_white));
                } else {
                    mTitleCategoryTVList.get(m).setTextColor(
                            MainActivity.this.getResources().getColor(R.color.text_title_unselected));
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int pos) {
        }
    }

    @Override
    public void onUpdateReturned(int i, UpdateResponse updateResponse) {
        // Codes 0 to 3 map to the cases noted inline, and any other status code is shown as a raw
        // number.
        if (i == 0) { // has update
            ToastUtils.toast(this, "准备更新");
        } else if (i == 1) { // has no update
            ToastUtils.toast(this, "无更新");
        } else if (i == 2) { // none wifi
            ToastUtils.toast(this, "非wifi");
        } else if (i == 3) { // time out
            ToastUtils.toast(this, "超时");
        } else {
            ToastUtils.toast(this, "statusCode:" + i);
        }
    }

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 makes the first press
     * always prompt.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second back press within 1000 ms of the prompt finishes the activity; both
            // branches return true, so the system never handles these back presses.
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Re-reads the saved city name on every resume, so a name saved while another screen was
        // in front shows on return; an empty value falls back to the title_city string.
        String curCity = SharedPreferencesUtil.getLastHistory();
        if (TextUtils.isEmpty(curCity)) {
            curCity = getString(R.string.title_city);
        }
        mTitleCityTV.setText(curCity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 程序结束
        MobclickAgent.onKillProcess(this);
        // After reporting to analytics, System.exit ends the whole process, not just this
        // activity.
        System.exit(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A non-null result means the activity was opened from a push notification. Its custom
        // content is JSON whose "index" is a 1-based page number, so "2" selects item 1, the hotel
        // page. A JSONException (bad JSON or no "index" key) is only printed and leaves index
        // null, so no page change happens.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);

        String index = null;

        String custom;
        if (click != null) { // 判断是否来自信鸽的打开方式
            // 获取自定义key-value
            custom = click.getCustomContent();

            JSONObject jo = null;
            try {
                jo = new JSONObject(custom);
                index = jo.getString("index");
                Log.e("index", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (index != null) {
            mMainVP.setCurrentItem((Integer.parseInt(index) - 1));
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onActivityStarted in onStart so the push library sees the activity stop.
        XGPushManager.onActivityStoped(this);
    }

    /**
     * Each case sets which guide image is visible, and case 3 hides the overlay container; any
     * other value changes nothing.
     */
    private void showGuidePage(int nIndex) {
        switch (nIndex) {
        case 1:
            mIvGuidePage01.setVisibility(View.GONE);
            mIvGuidePage02.setVisibility(View.GONE);
            mIvGuidePage03.setVisibility(View.VISIBLE);
            break;
        case 2:
            mIvGuidePage01.setVisibility(View.VISIBLE);
            mIvGuidePage02.setVisibility(View.GONE);
            mIvGuidePage03.setVisibility(View.GONE);
            break;
        case 3:
            mRlGuide.setVisibility(View.GONE);
            break;
        }
    }

}
