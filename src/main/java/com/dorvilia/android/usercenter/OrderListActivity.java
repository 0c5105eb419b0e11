/*
 * Lists the signed-in user's orders: on creation it posts the session id to the order-list
 * endpoint and, when a JSON array arrives, parses it into orders and installs a new OrderAdapter.
 * A progress dialog is shown during view setup and dismissed by each of the overridden response
 * callbacks. Tapping a row serializes that order to JSON and opens the detail screen with the
 * order-list flag set to 1. A call row asks for confirmation before dialling a fixed service
 * number.
 */
package com.dorvilia.android.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EOrder;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

    private TitleBuilder mTitleBuilder;

    private EUserInfo mUserInfo;

    private ListView mLvOrder;
    /**
     * Null until the first successful array response; each such response replaces both the list
     * and the adapter.
     */
    private List<EOrder> mOrderList;
    private OrderAdapter mOrderAdapter;
    private LinearLayout mLlCall;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center_orders);
        MobclickAgent.onEvent(this,"ClickOrderList");
        initData();
        initView();

    }

    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("订单列表").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActivity.this.finish();
            }
        });
        mLvOrder = (ListView) findViewById(R.id.order_lv);
        // Shown here and dismissed by the request's callbacks, which come through the looper after
        // onCreateView has returned.
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);

        mLvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                Gson gson = new Gson();
                // The tapped order is turned back into JSON, which the detail screen decodes with
                // Gson from the "gson" extra.
                String gsonString = gson.toJson(mOrderList.get(i));
                intent.putExtra("gson", gsonString);
                // A value of 1 gives the detail screen its hotel-details title button.
                intent.putExtra("isUserCenter",1);
                startActivity(intent);
            }
        });
        mLlCall = (LinearLayout) findViewById(R.id.user_center_ll_call_phone);
        mLlCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty("05550100000")) {
                    // The confirm dialog dials only on the positive button; the negative button
                    // just dismisses it.
                    MDDialogBuilder mdDialogBuilder = new MDDialogBuilder(OrderListActivity.this);
                    final Dialog dialog = mdDialogBuilder.getDialog();
                    mdDialogBuilder.setTitle("拨打电话")
                            .setContent("05550100000")
                            .setPositiveText("拨打")
                            .setNegativeText("取消")
                            .setOnPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_CALL places the call directly and requires the
                                    // CALL_PHONE permission.
                                    Intent callIntent = new Intent(Intent.ACTION_CALL,
                                            Uri.fromParts("tel", "05550100000", null));
                                    startActivity(callIntent);
                                    dialog.dismiss();
                                }
                            }).setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    ToastUtils.toast(OrderListActivity.this, "加载中。。。");
                }
            }
        });

    }

    /**
     * Runs before initView, so the request starts before the views are found; its callbacks are
     * delivered through the calling thread's looper and therefore run after initView has set
     * mLvOrder.
     */
    private void initData() {
        mUserInfo = UserManager.getInstance().getUserInfo();

        requestOrderList();

    }

    private void requestOrderList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Reads the session from UserManager's current user info, so a signed-in user is a
        // precondition.
        params.put("session_id", UserManager.getInstance().getUserInfo().sessionId);
        client.post(Constant.ORDER_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                // EOrder.getSelf turns the array into orders; the adapter is rebuilt around the
                // new list rather than notified of a change.
                mOrderList = EOrder.getSelf(response);
                mOrderAdapter = new OrderAdapter(OrderListActivity.this, mOrderList);
                mLvOrder.setAdapter(mOrderAdapter);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The list stays empty and unset on failure; only the progress dialog is cleared.
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            // An object or a text in place of the list is a failure too.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A null throwable is passed because the request succeeded and only its shape was
                // wrong.
                onFailure(statusCode, headers, null, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cast picks the JSONObject overload, so a text failure ends in the same
                // dismiss as the others.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

}
