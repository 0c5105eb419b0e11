/*
 * Shows a paged list of world articles fetched from the server and keeps it in step with like and
 * view changes posted elsewhere in the app. Each fetch posts the current page index and the device
 * uuid, and a successful reply fills the shared article list that backs the adapter.
 * Pull-to-refresh starts again from page 0, while load-more asks for the next page. Global
 * messages toggle an article's like state or add a view by article id, then redraw the list. The
 * fragment registers for these messages in onCreate and removes itself in onDestroy.
 */
package com.dorvilia.android.world;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EWorldArticle;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.GetUUIdUtil;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.widgets.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldFragment extends Fragment implements CerGlobeMsgCenter.CerGlobeMsgHandler {
    /**
     * Taken from onAttach, so it is set before onCreateView runs. Used as the adapter's context
     * and for toasts.
     */
    private Context mContext;
    private MySwipeRefreshLayout mMainSRL;
    private ListView mMainLV;
    private List<EWorldArticle> mArticleList;
    private WorldArticleAdapter mArticleAdapter;

    /**
     * Page sent as "page" on the next fetch. 0 means the reply replaces the list. It goes up by
     * one after every successful reply, so fetches ask for 0, 1, 2 and so on.
     */
    private int mCurrPageIndex;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these two message types reach onGlobeMsg; the matching removeObserver call is in
        // onDestroy.
        CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgCenter.CerGlobeMsgType[]{
                CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS,
                CerGlobeMsgCenter.CerGlobeMsgType.ADD_ARTICLE_VIEWS
        }, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_world, null);
        initView(rootView);
        // Must follow initView, because initData uses mMainLV and mMainSRL.
        initData();
        return rootView;
    }

    private void initView(View rootView) {
        mMainSRL = (MySwipeRefreshLayout) rootView.findViewById(R.id.srl_main);
        mMainLV = (ListView) rootView.findViewById(R.id.lv_main);
    }

    private void initData() {
        mCurrPageIndex = 0;
        mArticleList = new ArrayList<EWorldArticle>();
        // The adapter holds this same list instance, so the handlers below change it in place and
        // then call notifyDataSetChanged.
        mArticleAdapter = new WorldArticleAdapter(mContext, mArticleList);
        mMainLV.setAdapter(mArticleAdapter);
        mMainSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the success handler clear the old articles before adding
                // the new ones.
                mCurrPageIndex = 0;
                getArticleList();
            }
        });
        mMainSRL.setOnLoadListener(new MySwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Uses the index already advanced by the last successful reply, so it asks for the
                // next page.
                getArticleList();
            }
        });
        getArticleList();
    }

    private void getArticleList() {
        String uuId = GetUUIdUtil.getInstance().getUUId();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("page", mCurrPageIndex);
        params.put("uuid", uuId);
        client.post(Constant.WORLD_ARTICLE_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Both indicators are stopped whatever the reply holds, so neither spinner stays
                // on.
                mMainSRL.setRefreshing(false);
                mMainSRL.setLoading(false);
                if (mCurrPageIndex == 0) mArticleList.clear();
                // An empty page turns off further load-more and shows a toast. Any non-empty page
                // turns it back on.
                if (response.length() == 0) {
                    mMainSRL.setbLoadMore(false);
                    ToastUtils.toast(mContext, "没有更多数据了");
                } else {
                    mMainSRL.setbLoadMore(true);
                }
                // An entry that fails to parse is skipped with a stack trace, and the rest are
                // still added.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj;
                    try {
                        obj = response.getJSONObject(i);
                        mArticleList.add(EWorldArticle.getSelf(obj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mArticleAdapter.notifyDataSetChanged();
                // Also advances on an empty reply. For example, if page 2 comes back empty the
                // index becomes 3.
                mCurrPageIndex++;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                // A failure only stops the indicators. The list and mCurrPageIndex are unchanged,
                // so the next load asks for the same page.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mMainSRL.setRefreshing(false);
                mMainSRL.setLoading(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The other failure shapes are routed to the JSONArray overload, so every failure
                // is handled the same way.
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS) {
            // msg is expected to be an Integer article id; the cast unboxes it.
            int articleId = (int) msg;
            EWorldArticle article;
            // Unlike the views case, this loop has no break and toggles every entry with the id.
            // islike 0 becomes 1 with likes + 1; any other value becomes 0 with likes − 1.
            for (int i = 0; i < mArticleList.size(); i++) {
                article = mArticleList.get(i);
                if (article._id == articleId) {
                    if (article.islike == 0) {
                        article.islike = 1;
                        article.likes++;
                    } else {
                        article.islike = 0;
                        article.likes--;
                    }
                }
            }
            mArticleAdapter.notifyDataSetChanged();
        } else if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.ADD_ARTICLE_VIEWS) {
            int articleId = (int) msg;
            EWorldArticle article;
            for (int i = 0; i < mArticleList.size(); i++) {
                article = mArticleList.get(i);
                if (article._id == articleId) {
                    article.views++;
                    // Only the first article with the id is counted.
                    break;
                }
            }
            mArticleAdapter.notifyDataSetChanged();
        }
    }
}
