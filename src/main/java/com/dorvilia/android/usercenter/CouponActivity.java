/*
 * Lists the user's coupons, fetched by posting the session id, and lets the user open
 * ValidCouponActivity to add one by code. When the "isBookActivity" extra is 1, tapping an unused
 * coupon broadcasts it as SELECT_COUPON through the global message center and closes the screen;
 * tapping a used one shows an error dialog instead. The screen also observes VALID_CODE_SUCC and
 * refetches the list when it arrives, so a newly validated code shows up without reopening. The
 * observer is removed in onDestroy.
 */
package com.dorvilia.android.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECoupon;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements CerGlobeMsgCenter.CerGlobeMsgHandler{

    private ListView      mLvCoupon;
    private List<ECoupon> mECouponList;
    private CouponAdapter mCouponAdapter;
    private TitleBuilder  mTitleBuilder;
    private Button        mBtnCoupon;
    private EUserInfo     mUserInfo;
    /**
     * Copied from the "isBookActivity" extra, default 0. Only the value 1 turns on choosing a
     * coupon by tapping a row.
     */
    private int isBookActivity;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center_coupons);
        CerGlobeMsgCenter.getInstance().registerObserver(CerGlobeMsgCenter.CerGlobeMsgType.VALID_CODE_SUCC, this);
        // initData must run first: it loads mUserInfo, which requestCoupon reads for the session
        // id, and it builds the list and adapter that initView wires into the ListView.
        initData();
        initView();
    }

    private void initData() {
        mECouponList = new ArrayList<ECoupon>();
        mCouponAdapter = new CouponAdapter(this, mECouponList);
        mUserInfo = UserManager.getInstance().getUserInfo();
        this.isBookActivity=getIntent().getIntExtra("isBookActivity",0);
        requestCoupon();

    }

    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("优惠券").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnCoupon = (Button) findViewById(R.id.coupon_btn_code);
        mLvCoupon = (ListView) findViewById(R.id.coupon_lv);
        mBtnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponActivity.this, ValidCouponActivity.class));
            }
        });

        if(isBookActivity==1) {
            mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the coupon by position from the same list CouponAdapter draws from.
                    ECoupon tmpCoupon=mECouponList.get(position);
                    //未使用的选用
                    if(tmpCoupon.available==0) {
                        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.SELECT_COUPON, tmpCoupon);
                        finish();
                    }else{
                        MDDialogBuilder dialogBuilder = new MDDialogBuilder(CouponActivity.this);
                        // The dialog is fetched before show() so that the positive button's
                        // listener can dismiss it.
                        final Dialog dialog = dialogBuilder.getDialog();
                        dialogBuilder.setTitle("错误信息").
                                setContent("该优惠券已使用").
                                setPositiveText("确定").
                                setOnPositiveClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).
                                show();
                    }
                }
            });
        }

        mLvCoupon.setAdapter(mCouponAdapter);
    }

    private void requestCoupon() {
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("session_id", mUserInfo.sessionId);
        httpClient.post(Constant.COUPON_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<ECoupon> tmpList = ECoupon.getSelf(response);
                // Clearing and refilling keeps the object the adapter holds, so a refetch after
                // VALID_CODE_SUCC replaces the rows instead of appending to them.
                mECouponList.clear();
                mECouponList.addAll(tmpList);
                mCouponAdapter.notifyDataSetChanged();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            // The string and JSONArray failure variants forward to the JSONObject variant, so each
            // of these three failure paths dismisses the progress dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.VALID_CODE_SUCC) {
            requestCoupon();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }
}
