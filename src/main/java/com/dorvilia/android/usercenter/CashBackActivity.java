/*
 * Lists the signed-in user's cashback entries with totals for withdrawn and pending amounts, and
 * opens CashWithdrawActivity from the title bar. The list is fetched once by posting the session
 * id, and the response refills the list it shares with CashbackAdapter and recomputes both totals.
 * The overall sum is not computed here; the caller passes it in. The screen also listens on the
 * global message center for WITHDRAW_SUCC to show a notice, and it unregisters in onDestroy.
 */
package com.dorvilia.android.usercenter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.ECashBack;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.Dialog.AlertView;
import com.dorvilia.android.utils.Dialog.OnItemClickListener;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CashBackActivity extends BaseActivity implements CerGlobeMsgCenter.CerGlobeMsgHandler{
    private ListView mListView;

    private ArrayList<ECashBack> mECashBacks;
    private CashbackAdapter mAdapter;

    private TitleBuilder mTitleBuilder;
    private TextView tvWithdraw,tvUnwithdraw,tvCashbackSum;
    /**
     * Taken from the "cashbackSum" extra, or 0 if absent, and shown as given without checking it
     * against the list.
     */
    private int mCashbackSum;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center_cashback);
        // Registered before the withdraw screen can be opened, so a success broadcast from it is
        // heard. The matching removeObserver in onDestroy stops the center from holding this
        // activity after it is gone.
        CerGlobeMsgCenter.getInstance().registerObserver(CerGlobeMsgCenter.CerGlobeMsgType.WITHDRAW_SUCC,this);
        // initData comes first because it creates the adapter that initView attaches. Its request
        // is answered later on the main thread, by which time initView has found the total views.
        initData();
        initView();
    }

    private void initData() {
        mCashbackSum= getIntent().getIntExtra("cashbackSum", 0);
        mECashBacks = new ArrayList<ECashBack>();
        // The adapter keeps this same list object, so the response handler updates it in place
        // with clear and addAll instead of replacing it.
        mAdapter = new CashbackAdapter(mECashBacks, this);
        requestCashbackList();
    }

    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_OTHER);
        mTitleBuilder.setTitleText("返现列表")
                .setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CashBackActivity.this.finish();
            }
        })
        .setRightText("提现")
                .setRightImgOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(CashBackActivity.this,CashWithdrawActivity.class));
                    }
                });
        mListView = (ListView) findViewById(R.id.user_center_cashback_lv);
        tvUnwithdraw = (TextView) findViewById(R.id.user_center_cashback_tv_unwithdraw);
        tvWithdraw = (TextView) findViewById(R.id.user_center_cashback_tv_withdraw);
        tvCashbackSum = (TextView) findViewById(R.id.user_center_cashback_tv_sum);
        mListView.setAdapter(mAdapter);
        tvCashbackSum.setText(String.valueOf(mCashbackSum)); //返现总和
    }

    private void requestCashbackList() {
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("session_id", UserManager.getInstance().getUserInfo().sessionId);
        httpClient.post(Constant.CASHBACK_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<ECashBack> cashBacks = ECashBack.getSelf(response);
                mECashBacks.clear();
                mECashBacks.addAll(cashBacks);
                mAdapter.notifyDataSetChanged();
                int unWithDrawSum = 0; //未到账
                int withDrawSum=0;//已到账
                // Only withdraw equal to 1 counts as withdrawn; any other value counts as pending.
                // For example, cash 30 with withdraw 1 plus cash 20 and 5 with withdraw 0 gives 30
                // withdrawn and 25 pending.
                for (ECashBack e:cashBacks){
                    if (e.withdraw==1){
                        withDrawSum+=e.cash;
                    }else {
                        unWithDrawSum+=e.cash;
                    }
                }
                tvWithdraw.setText(String.valueOf(withDrawSum));
                tvUnwithdraw.setText(String.valueOf(unWithDrawSum));
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable
                    throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }
        });
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        // Only WITHDRAW_SUCC is registered, but the type is still checked. The alert's single
        // button has an empty click handler.
        if (msgType== CerGlobeMsgCenter.CerGlobeMsgType.WITHDRAW_SUCC){
            AlertView alertView=new AlertView(null, "稍后返现专员会电话联系您", null, new String[]{"确定"},  null, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                }
            });
            alertView.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }
}
