/*
 * Screen with a single submit button that posts the user's session id to the withdraw endpoint
 * behind a progress dialog. The reply closes the dialog, then either shows the server's message or
 * broadcasts and finishes.
 */
package com.dorvilia.android.usercenter;

import android.view.View;
import android.widget.Button;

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
 * Asks to withdraw all cashback not yet withdrawn; on success the cashback screen is told
 * (WITHDRAW_SUCC) and this screen closes.
 */
public class CashWithdrawActivity extends BaseActivity {

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_cash_withdraw);
        new TitleBuilder(this, TitleBuilder.TYPE_BACK).setTitleText("提现")
                .setLeftImgOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((Button) findViewById(R.id.cash_withdraw_btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
    }

    private void withdraw() {
        // The dialog is closed in both onSuccess and onFailure below, so either reply ends it.
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        RequestParams params = new RequestParams();
        // Only the session id is sent, read from UserManager's stored user info.
        params.put("session_id", UserManager.getInstance().getUserInfo().sessionId);
        new AsyncHttpClient().post(Constant.CASH_WITHDRAW, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                // Only a status of exactly "fail" counts as a refusal; any other or missing status
                // is taken as success.
                if ("fail".equals(response.optString("status"))) {
                    ToastUtils.toast(CashWithdrawActivity.this, response.optString("message"));
                } else {
                    CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.WITHDRAW_SUCC);
                    // Listeners registered for WITHDRAW_SUCC run synchronously inside
                    // broadcastMsg, before this screen finishes.
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                // Reached when the request fails with a JSON error body; the toast says the server
                // connection failed.
                ToastUtils.toast(CashWithdrawActivity.this, "服务器连接异常");
            }
        });
    }
}
