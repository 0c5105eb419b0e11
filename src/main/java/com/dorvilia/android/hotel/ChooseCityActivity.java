/*
 * Presents a city picker as a two-page ViewPager, with domestic cities (ChooseCityFragment) at
 * index 0 and abroad cities (ChooseAbroadFragment) at index 1. Tapping either tab label jumps to
 * its page. A page-change listener slides a cursor bar under the active tab while swiping and
 * colours the active label red. The cursor is sized to half the screen width minus fixed side
 * margins. Location updates from MapManager are stopped when the screen is destroyed.
 */
package com.dorvilia.android.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECity;
import com.dorvilia.android.manager.MapManager;
import com.dorvilia.android.utils.SystemService;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.widgets.PinnedSectionListView;
import com.dorvilia.android.widgets.SortView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends FragmentActivity implements View.OnClickListener {

    private Fragment mChooseCityFragment, mChooseAbroadFragment;
    private TitleBuilder mTitleBuilder;
    private ViewPager mVP;
    private TextView mTvAbroad, mTvDomestic;

    /**
     * List order fixes the page indices: 0 is domestic and 1 is abroad. onClick, onPageScrolled
     * and onPageSelected all assume this order.
     */
    private List<Fragment> mFragmentList;
    private View mCursorView;

    List<ECity> cityList;


    PinnedSectionListView listView;
    TextView keyDialog;
    SortView sortView;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MapManager.getInstance().stopLocate();
    }

    private void initView() {
        //设置title
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        // The title's back arrow simply finishes the screen.
        mTitleBuilder.setTitleText("选择城市").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVP = (ViewPager) findViewById(R.id.choose_city_vp);
        mTvAbroad = (TextView) findViewById(R.id.city_abroad);
        mTvDomestic = (TextView) findViewById(R.id.city_domestic);

        mCursorView = findViewById(R.id.view_cursor);

        sortView = (SortView) findViewById(R.id.sort_view);
        listView = (PinnedSectionListView) findViewById(R.id.lv_main);
        keyDialog = (TextView) findViewById(R.id.tv_show);
        context = this;

        // getParcelableArrayListExtra requires ECity to implement Parcelable.
        cityList=getIntent().getParcelableArrayListExtra("citylist");


        mChooseAbroadFragment = new ChooseAbroadFragment();
        mChooseCityFragment = new ChooseCityFragment();

        mFragmentList = new ArrayList<>();
        mFragmentList.add(mChooseCityFragment);
        mFragmentList.add(mChooseAbroadFragment);

        // The cast holds because mFragmentList was created as an ArrayList.
        mVP.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) mFragmentList));
        mVP.setOnPageChangeListener(new MyPageChangeListener());


        // Each tab spans half the screen, and the cursor is inset 50 px on each side of its half.
        // For example, a 1080 px screen gives perWidth 540 and a cursor 440 px wide starting at x
        // 50.
        int screenWidth = SystemService.getScreenWidth();
        int perWidth = (screenWidth / 2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCursorView.getLayoutParams();
        lp.setMargins(50, 0, 50, 0);
        lp.width = perWidth - 100;
        mCursorView.setLayoutParams(lp);

        mTvAbroad.setOnClickListener(this);
        mTvDomestic.setOnClickListener(this);


    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Translation is perWidth times (position + offset). On a 1080 px screen, position 0
            // with offset 0.5 gives 270 px, halfway to the abroad tab. At position 1 with two
            // pages the offset stays 0, so the cursor rests at 540.
            int screenWidth = SystemService.getScreenWidth();
            int perWidth = (screenWidth / 2);
            if (position == 0) {
                ViewHelper.setTranslationX(mCursorView, perWidth * positionOffset);
            } else if (position == 1) {
                ViewHelper.setTranslationX(mCursorView, perWidth * (1 + positionOffset));
            }

        }

        @Override
        public void onPageSelected(int position) {

            // Position 0 highlights the domestic label; any other position highlights the abroad
            // label.
            if (position == 0) {
                mTvDomestic.setTextColor(getResources().getColor(R.color.red_red));
                mTvAbroad.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                mTvDomestic.setTextColor(getResources().getColor(R.color.text_black));
                mTvAbroad.setTextColor(getResources().getColor(R.color.red_red));
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_domestic:
                // setCurrentItem scrolls the pager, which fires onPageScrolled and onPageSelected,
                // so the cursor and label colours update as they would on a swipe.
                mVP.setCurrentItem(0);
                break;
            case R.id.city_abroad:
                mVP.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentList;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // held by the FragmentManager, so these pre-built instances are used at most once
            // each.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }
}
