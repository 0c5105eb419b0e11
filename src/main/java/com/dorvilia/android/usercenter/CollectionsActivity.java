/*
 * Lists the hotels the user has saved. The saved IDs come from HotelCollectionManager as one
 * comma-joined string, which is posted to the server. The returned hotels then replace the
 * contents of the list shared with HotelAdapter. No request is made when nothing is saved, and
 * onResume reloads so that changes made in other screens appear on return.
 */
package com.dorvilia.android.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.hotel.HotelAdapter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionsActivity extends BaseActivity {
    private ListView      mMainLV; // 主ListView
    private List<EHotel>  mHotelList;
    private HotelAdapter  mHotelAdapter;
    private TitleBuilder  mTitleBuilder;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center_collections);
        initData();
        initView();
    }


    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("收藏列表").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMainLV = (ListView) findViewById(R.id.lv_main);
        mMainLV.setAdapter(mHotelAdapter);
    }

    private void initData() {
        mHotelList = new ArrayList<EHotel>();
        mHotelAdapter = new HotelAdapter(this, mHotelList, null);
        // An empty collection string means no saved hotels, so no request is sent and the list
        // stays empty.
        if (!TextUtils.isEmpty(HotelCollectionManager.getInstance().getCollectionHotels())){
            requestHotelsData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every return to the screen. If the last saved hotel was removed
        // elsewhere, the string is now empty, so the old rows are cleared locally instead of
        // asking the server.
        if (!TextUtils.isEmpty(HotelCollectionManager.getInstance().getCollectionHotels())) {
            requestHotelsData();
        }else {
            mHotelList.clear();
            mHotelAdapter.notifyDataSetChanged();
        }
    }

    private void requestHotelsData() {
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The stored string is sent unchanged, for example "12,34,56".
        params.put("hotelIDs", HotelCollectionManager.getInstance().getCollectionHotels());
        httpClient.post(Constant.COLLECT_HOTELS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                List<EHotel> tmpList = EHotel.getSelf(response);
                mHotelList.clear();
                mHotelList.addAll(tmpList);
                mHotelAdapter.notifyDataSetChanged();
                // Returns the list to its first row after each reload.
                mMainLV.setSelection(0);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            // The JSONObject and plain-string failure variants both forward to the JSONArray
            // variant, so each of these three failure paths ends by dismissing the progress
            // dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
        });
    }

}
