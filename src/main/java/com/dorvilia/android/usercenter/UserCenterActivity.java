/*
 * Runs the user center menu, whose look and allowed actions depend on whether a user is signed in.
 * initData copies the login status from UserManager into mIsLogin and, when signed in, fetches the
 * coupon count and cashback sum. initView binds the rows and draws either a greeting with a logout
 * button or a sign-in prompt with zero counts. The rows for coupons, cashback, orders, profile and
 * promo code open their screen only when mIsLogin is true, and otherwise open LoginActivity. An
 * UPDATE_USER_CENTER message from CerGlobeMsgCenter marks the screen signed in, redraws it through
 * mHandler and refetches the counts.
 */
package com.dorvilia.android.usercenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECoupon;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.TitleBuilder;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener,
        CerGlobeMsgCenter.CerGlobeMsgHandler {

    private TitleBuilder mTitleBuilder;
    /**
     * Cached login flag, changed only in initData, onGlobeMsg and the logout branch of onClick.
     */
    private boolean mIsLogin = false;
    private RelativeLayout mRlLogin;
    private RelativeLayout mRlDiscount;
    private RelativeLayout mRlCashBack;
    private RelativeLayout mRlOrderList;
    private RelativeLayout mRlCollections;
    private RelativeLayout mRlEditInfo;
    private RelativeLayout mRlPromoCode;
    private RelativeLayout mRlSuggestion;
    private RelativeLayout mRlAbout;
    private TextView mTvWel;
    private TextView mTvCouponNum;
    private TextView mTvCashbackSum;
    private Button mBtnLoginOut;
    private List<ECoupon> mECouponList;
    private static final int UPDATE_ACTIVITY_MSG = -1;// 更新数据信息，即登录
    private Handler mHandler;
    /**
     * Holds the last cashback value from requestUserData, and is 0 until that request succeeds; it
     * is passed on to CashBackActivity.
     */
    private int mCashbackSum;// 返现数目

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center);
        CerGlobeMsgCenter.getInstance().registerObserver(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_USER_CENTER, this);
        // initData runs before initView so mIsLogin is set when initView draws the first state;
        // the counts request it may start is asynchronous, and its reply arrives after the views
        // are bound.
        initData();
        initView();
        // 创建handler
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_ACTIVITY_MSG:
                        // Redraws from the current mIsLogin rather than from anything carried in
                        // the message.
                        initUserCenterActivity(mIsLogin);
                        break;
                }
            }
        };
    }

    private void initView() {
        // 初始化TitleBar
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("个人中心").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRlOrderList = (RelativeLayout) findViewById(R.id.user_center_rl_order_list);
        mRlPromoCode = (RelativeLayout) findViewById(R.id.user_center_rl_promo_code);
        mRlEditInfo = (RelativeLayout) findViewById(R.id.user_center_rl_edit_info);
        mRlSuggestion = (RelativeLayout) findViewById(R.id.user_center_rl_suggestions);
        mRlAbout = (RelativeLayout) findViewById(R.id.user_center_rl_about);
        mRlLogin = (RelativeLayout) findViewById(R.id.user_center_rl_login);
        mRlDiscount = (RelativeLayout) findViewById(R.id.user_center_rl_discount_list);
        mRlCashBack = (RelativeLayout) findViewById(R.id.user_center_rl_cashback);
        mRlCollections = (RelativeLayout) findViewById(R.id.user_center_rl_collection);
        mTvWel = (TextView) findViewById(R.id.user_center_tv_wel);
        mTvCouponNum = (TextView) findViewById(R.id.user_center_tv_coupon_num);
        mTvCashbackSum = (TextView) findViewById(R.id.user_center_tv_cashbacksum);
        mBtnLoginOut = (Button) findViewById(R.id.user_center_login_out);
        mRlOrderList.setOnClickListener(this);
        mRlPromoCode.setOnClickListener(this);
        mRlEditInfo.setOnClickListener(this);
        mRlSuggestion.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
        mRlLogin.setOnClickListener(this);
        mBtnLoginOut.setOnClickListener(this);
        mRlDiscount.setOnClickListener(this);
        mRlCashBack.setOnClickListener(this);
        mRlCollections.setOnClickListener(this);
        initUserCenterActivity(mIsLogin);
    }

    private void initData() {
        if (UserManager.getInstance().getLoginStatus() == UserManager.CerLoginStatus.HasLogin) {
            mIsLogin = true;
            requestUserData();
        } else {
            mIsLogin = false;
        }
    }

    /**
     * 初始化个人中心界面，与是否登录有关
     * @param isLogin 是否登录
     */
    private void initUserCenterActivity(boolean isLogin) {
        if (isLogin) {//登录，显示“您好，XXX”，显示退出登录按钮
            mBtnLoginOut.setVisibility(View.VISIBLE);
            // Falls back to a fixed greeting when the user name is null or empty.
            if (!TextUtils.isEmpty(UserManager.getInstance().getUserInfo().name)) {
                mTvWel.setText("您好," + UserManager.getInstance().getUserInfo().name);
            } else {
                mTvWel.setText("您好,客官");
            }
        } else {//未登录
            // The signed-out state resets both counters to 0, so values from the previous session
            // do not stay on screen.
            mBtnLoginOut.setVisibility(View.GONE);
            mTvWel.setText("请先登录");
            mTvCouponNum.setText("0");
            mTvCashbackSum.setText("0");
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {
            case R.id.user_center_rl_login://登录/注册
                // Tapping the login row while already signed in does nothing.
                if (!mIsLogin) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_discount_list://优惠券列表
                if (mIsLogin) {
                    i = new Intent(this, CouponActivity.class);
                    startActivity(i);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_cashback://返利列表
                if (mIsLogin) {
                    i = new Intent(this, CashBackActivity.class);
                    // Passes the last fetched sum, or 0 if requestUserData has not succeeded; for
                    // example, a reply with cashback 120 sends 120.
                    i.putExtra("cashbackSum", mCashbackSum);
                    startActivity(i);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_order_list://消费记录
                if (mIsLogin) {
                    startActivity(new Intent(this, OrderListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_collection://我的收藏
                // My collections open without a login check.
                i = new Intent(this, CollectionsActivity.class);
                startActivity(i);
                break;
            case R.id.user_center_rl_edit_info://编辑个人信息
                if (mIsLogin) {
                    startActivity(new Intent(this, InfoActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_promo_code://推广码
                if (mIsLogin) {
                    startActivity(new Intent(this, PromoCodeActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.user_center_rl_suggestions://建议反馈
                ShareUtils.getInstance().shareToEmail(this);
                break;
            case R.id.user_center_rl_about://关于
                startActivity(new Intent(this, APPInfoActivity.class));
                break;
            case R.id.user_center_login_out://退出登录
                // Clears the stored credentials in UserManager first, then redraws locally; logout
                // sends nothing through CerGlobeMsgCenter.
                UserManager.getInstance().loginOut();
                mIsLogin = false;
                initUserCenterActivity(mIsLogin);
                break;
        }
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_USER_CENTER) {
            mIsLogin = true;
            // The redraw goes through mHandler so it runs on the thread that created the handler,
            // whatever thread the message center calls from.
            Message isLoginMsg = new Message();
            isLoginMsg.what = UPDATE_ACTIVITY_MSG;
            mHandler.sendMessage(isLoginMsg);
            //更新数据信息
            requestUserData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the message center stops calling this screen once it is destroyed.
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }

    /**
     * 请求用户优惠券数目、返利金额额外数据
     */
    private void requestUserData() {
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("session_id", UserManager.getInstance().getUserInfo().sessionId);
        client.post(Constant.USEREXTRA_DATA, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // optInt yields 0 when a key is missing or not a number, so a reply without
                // couponCout or cashback shows 0. For example, {"couponCout":3,"cashback":120}
                // makes the rows show 3 and 120.
                int couponNum = response.optInt("couponCout");
                int cashbackSum = response.optInt("cashback");
                mCashbackSum = cashbackSum;
                mTvCouponNum.setText(String.valueOf(couponNum));
                mTvCashbackSum.setText(String.valueOf(cashbackSum));
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // This overload only dismisses the progress dialog; no alert is shown and the
                // counters keep their previous text.
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Delegates with a null JSONObject so all three failure shapes share one dismissal
                // path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
