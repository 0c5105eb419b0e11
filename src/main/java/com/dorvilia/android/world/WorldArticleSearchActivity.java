/*
 * Shows a search field, a row of tag views and a result list. On create it posts for the tags and
 * adds one clickable view per tag. Pressing Enter with a non-blank keyword, or tapping a tag,
 * posts a search under the parameter keyword or tag. Each successful reply replaces both the
 * stored results and the titles shown. Tapping a row opens the article detail screen with that
 * result's URL, title, description and id.
 */
package com.dorvilia.android.world;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EWorldArticleSearchResult;
import com.dorvilia.android.entities.EWorldArticleTag;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches articles by keyword or by a tag from the server; a result opens the article.
 */
public class WorldArticleSearchActivity extends BaseActivity {

    private EditText mEtSearch;
    private LinearLayout mLlTags;
    /**
     * Kept in the same order as mAdapter's titles, so a row position indexes the matching result
     * here.
     */
    private List<EWorldArticleSearchResult> mResults = new ArrayList<EWorldArticleSearchResult>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_world_article_search);
        new TitleBuilder(this, TitleBuilder.TYPE_BACK).setTitleText("文章搜索")
                .setLeftImgOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mLlTags = (LinearLayout) findViewById(R.id.ll_tags);
        ListView resultLV = (ListView) findViewById(R.id.lv_main);
        // The adapter starts empty and holds titles only; search fills it.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        resultLV.setAdapter(mAdapter);
        // The empty view shows while the adapter is empty, both before the first search and after
        // a search with no results.
        resultLV.setEmptyView(findViewById(R.id.tv_empty));
        resultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid because both lists are cleared and filled together in
                // search.
                EWorldArticleSearchResult article = mResults.get(position);
                Intent intent = new Intent(WorldArticleSearchActivity.this, WorldArticleDetailActivity.class);
                intent.putExtra("url", article.content_url);
                intent.putExtra("title", article.title);
                intent.putExtra("describe", article.describe);
                intent.putExtra("_id", article._id);
                startActivity(intent);
            }
        });
        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Enter searches, so one press sends one request. The release
                // is consumed, while the press and other keys go on to the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    String keyword = mEtSearch.getText().toString().trim();
                    // Blank or whitespace-only input sends nothing.
                    if (keyword.length() != 0) {
                        search("keyword", keyword);
                    }
                    return true;
                }
                return false;
            }
        });
        requestTags();
    }

    private void requestTags() {
        new AsyncHttpClient().post(Constant.WORLD_ARTICLE_TAGS, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                for (int i = 0; i < response.length(); i++) {
                    final EWorldArticleTag tag = EWorldArticleTag.getSelf(response.optJSONObject(i));
                    // Inflating against mLlTags with false gives the view that parent's layout
                    // params without attaching it; addView attaches it later.
                    TextView tagTV = (TextView) getLayoutInflater().inflate(R.layout.item_article_tag, mLlTags, false);
                    tagTV.setText(tag.name);
                    tagTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tag search sends the tag's name as the value under the parameter
                            // tag.
                            search("tag", tag.name);
                        }
                    });
                    mLlTags.addView(tagTV);
                }
            }
        });
    }

    private void search(String key, String value) {
        RequestParams params = new RequestParams();
        // The key names the search field sent to the server, either keyword or tag.
        params.put(key, value);
        new AsyncHttpClient().post(Constant.WORLD_ARTICLE_SEARCH, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // Old results are dropped only on success, so a failed search leaves the previous
                // list on screen.
                mResults.clear();
                mAdapter.clear();
                for (int i = 0; i < response.length(); i++) {
                    EWorldArticleSearchResult article = EWorldArticleSearchResult.getSelf(response.optJSONObject(i));
                    mResults.add(article);
                    mAdapter.add(article.title);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure the only action is a toast; the list is left unchanged.
                ToastUtils.toast(WorldArticleSearchActivity.this, "服务器连接异常");
            }
        });
    }
}
