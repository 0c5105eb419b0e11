/*
 * Lets the user type a coupon code and posts it with the session id to the coupon endpoint. The
 * click handler trims the input and refuses an empty code before any request is made; the reply
 * then either shows the server's message, or a success toast, a broadcast and finish.
 */
package com.dorvilia.android.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Redeems a coupon code for the logged-in user; on success the coupon list is told to reload
 * (VALID_CODE_SUCC) and the screen closes.
 */
public class ValidCouponActivity extends BaseActivity {

    private EditText mEtCode;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_valid_coupon);
        new TitleBuilder(this, TitleBuilder.TYPE_BACK).setTitleText("兑换优惠码")
                .setLeftImgOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The layout holds a ClearableEditText; its inner EditText carries the id et_wyk, so it is
        // looked up inside that wrapper.
        mEtCode = (EditText) findViewById(R.id.valid_coupon_et_code).findViewById(R.id.et_wyk);
        ((Button) findViewById(R.id.valid_coupon_btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code of only spaces counts as empty and gets the prompt toast
                // instead of a request.
                String code = mEtCode.getText().toString().trim();
                if (code.length() == 0) {
                    ToastUtils.toast(ValidCouponActivity.this, "请输入优惠码");
                } else {
                    validCoupon(code);
                }
            }
        });
    }

    private void validCoupon(String code) {
        // Any earlier progress dialog is closed by showProgressDialogMessage before this one
        // opens; both callbacks below close it.
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        RequestParams params = new RequestParams();
        params.put("session_id", UserManager.getInstance().getUserInfo().sessionId);
        params.put("code", code);
        new AsyncHttpClient().post(Constant.VALID_COUPON, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                // Only the exact status "fail" is a refusal, with the server's message shown; any
                // other status, missing included, is success.
                if ("fail".equals(response.optString("status"))) {
                    ToastUtils.toast(ValidCouponActivity.this, response.optString("message"));
                } else {
                    ToastUtils.toast(ValidCouponActivity.this, "兑换成功");
                    // Coupon-list observers of VALID_CODE_SUCC are called synchronously here,
                    // before finish closes the screen.
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.VALID_CODE_SUCC);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                // Runs when the request fails with a JSON error body; the user sees a connection
                // error and can press submit again.
                ToastUtils.toast(ValidCouponActivity.this, "服务器连接异常");
            }
        });
    }
}
