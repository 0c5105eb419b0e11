/*
 * Shows one article in a web view, with floating back, share, like and scroll-to-top buttons.
 * `onCreateView` sets the layout, records an analytics event, runs `initView` to find and wire the
 * buttons, and then runs `initData`. `initData` reads the intent extras, configures the web view
 * and loads the URL. Half a second after opening, a background thread signals a main-thread
 * handler, which broadcasts `ADD_ARTICLE_VIEWS` with the article id. Scrolling fades the buttons
 * out and back in. Liking updates the screen at once, broadcasts `CHANGE_LIKE_STATUS` and posts
 * the new state to the server.
 */
package com.dorvilia.android.world;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.GetUUIdUtil;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.widgets.MyWebView;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class WorldArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    private String mJumpUrl;
    private String mTitle;
    private String mDescribe;
    private ImageView mShareIV;
    private ImageView mBackIV;
    private ImageView mUpIV;
    private ImageView mLikeIV;
    /**
     * 0 means not liked; `praise` flips it between 0 and 1, and a missing extra defaults to 0.
     */
    private int mIslike;
    private TextView mLikeTV;
    /**
     * Article id from the intent, 0 if the extra is missing; it is sent with both broadcasts and
     * the like request.
     */
    private int mId;

    private ProgressBar mMainPB;
    private MyWebView mMainWV;

    /**
     * Tracks whether the buttons are currently shown, so a fade runs only when the state actually
     * changes, not on every scroll event.
     */
    private boolean bShow = true;
    private AlphaAnimation mShowAlphaAnim;
    private AlphaAnimation mHideAlphaAnim;
    private AlphaAnimation mTextHideAlphaAnim;
    /**
     * Durations in milliseconds: 400 for the button fades, 1000 for the like label's fade.
     */
    private static final int ANIM_ALPHA_DURATION = 400;
    private static final int ANIM_TEXT_ALPHA_DURATION = 1000;

    private Handler mHandler;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_world_article_detail);
        MobclickAgent.onEvent(this, "ArticleDetails");
        // `initView` must run first because `initData` uses `mLikeIV`, `mMainWV` and `mMainPB`.
        initView();
        initData();
    }

    private void initView() {
        mMainWV = (MyWebView)findViewById(R.id.wv_main);
        mMainPB = (ProgressBar)findViewById(R.id.pb_main);
        mShareIV = (ImageView)findViewById(R.id.iv_share);
        mBackIV = (ImageView)findViewById(R.id.iv_back);
        mLikeIV = (ImageView)findViewById(R.id.iv_like);
        mLikeTV = (TextView)findViewById(R.id.tv_like);
        mUpIV = (ImageView)findViewById(R.id.iv_up);

        mShareIV.setOnClickListener(this);
        mBackIV.setOnClickListener(this);
        mLikeIV.setOnClickListener(this);
        mUpIV.setOnClickListener(this);
    }

    private void initData() {
        mJumpUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mDescribe = getIntent().getStringExtra("describe");
        mIslike = getIntent().getIntExtra("islike", 0);
        mId = getIntent().getIntExtra("_id", 0);
        // Created on the main thread here, so `handleMessage` and the broadcast run there; it
        // ignores the message code and broadcasts for any message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.ADD_ARTICLE_VIEWS, mId);
            }
        };
        // Waits 500 ms off the main thread, then hands over to the handler, so the view-count
        // broadcast fires only after the screen has been open briefly.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    mHandler.sendEmptyMessage(291);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        if (mIslike == 0) {
            mLikeIV.setBackgroundResource(R.drawable.btn_like);
        }
        else {
            mLikeIV.setBackgroundResource(R.drawable.btn_like1);
        }
        mShowAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
        // Fill-after keeps the end alpha, so hidden buttons stay invisible after the fade instead
        // of snapping back.
        mShowAlphaAnim.setFillAfter(true);
        mShowAlphaAnim.setDuration(ANIM_ALPHA_DURATION);

        mHideAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        mHideAlphaAnim.setFillAfter(true);
        mHideAlphaAnim.setDuration(ANIM_ALPHA_DURATION);

        mTextHideAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        mTextHideAlphaAnim.setFillAfter(true);
        mTextHideAlphaAnim.setDuration(ANIM_TEXT_ALPHA_DURATION);

        WebSettings webSettings = mMainWV.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        mMainWV.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Below 100 it is re-shown if hidden, so it reappears
                // when a later page starts loading.
                if (newProgress == 100) {
                    mMainPB.setVisibility(View.INVISIBLE);
                }
                else {
                    if (View.INVISIBLE == mMainPB.getVisibility()) {
                        mMainPB.setVisibility(View.VISIBLE);
                    }
                    mMainPB.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
            }
        });
        mMainWV.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                // Movement within -4..4 pixels is ignored. For example, dy = 10 while shown sets
                // `bShow` false and fades out; a further dy = 10 does nothing until dy < -4 fades
                // the buttons back in.
                if (dy > 4) {
                    if (bShow) {
                        bShow = false;
                        doHideAnim();
                    }
                }
                else if (dy < -4) {
                    if (!bShow) {
                        bShow = true;
                        doShowAnim();
                    }
                }
            }
        });
        // A null or empty URL leaves the web view blank.
        if (!TextUtils.isEmpty(mJumpUrl)) {
            mMainWV.loadUrl(mJumpUrl);
        }
    }

    /**
     * Toggles the like state locally and updates the UI at once, then posts the new state; a
     * failed request toggles both back.
     */
    private void praise() {
        String uuid = GetUUIdUtil.getInstance().getUUId();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams para = new RequestParams();
        if (mIslike == 0) {
            para.put("like", 1);
            mLikeIV.setBackgroundResource(R.drawable.btn_like1);
            // Clearing first and forcing alpha to 1 restarts the "liked" label fade from fully
            // opaque even if a previous fade is still running.
            mLikeTV.clearAnimation();
            mLikeTV.setVisibility(View.VISIBLE);
            mLikeTV.setAlpha(1.0f);
            mLikeTV.setAnimation(mTextHideAlphaAnim);
            mTextHideAlphaAnim.startNow();
            mIslike = 1;
        }
        else {
            para.put("like", 0);
            mLikeIV.setBackgroundResource(R.drawable.btn_like);
            mIslike = 0;
        }
        // The request carries the new like state, the UUID from `GetUUIdUtil` and the article id.
        para.put("uuid", uuid);
        para.put("articleID", mId);
        client.post(Constant.WORLD_ARTICLE_LIKE, para, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the same `CHANGE_LIKE_STATUS` message the click sent is broadcast
                // again, and `1 - mIslike` flips the state back, e.g. 1 becomes 0, restoring the
                // unliked icon.
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS, mId);
                mIslike = 1 - mIslike;
                mLikeIV.setBackgroundResource(mIslike == 0 ? R.drawable.btn_like : R.drawable.btn_like1);
            }
        });
    }

    /**
     * One animation object is attached to all four buttons and started once, so they fade
     * together; `doHideAnim` mirrors this with the hide fade.
     */
    private void doShowAnim() {
        mBackIV.setAnimation(mShowAlphaAnim);
        mShareIV.setAnimation(mShowAlphaAnim);
        mUpIV.setAnimation(mShowAlphaAnim);
        mLikeIV.setAnimation(mShowAlphaAnim);
        mShowAlphaAnim.startNow();
    }

    private void doHideAnim() {
        mBackIV.setAnimation(mHideAlphaAnim);
        mShareIV.setAnimation(mHideAlphaAnim);
        mUpIV.setAnimation(mHideAlphaAnim);
        mLikeIV.setAnimation(mHideAlphaAnim);
        mHideAlphaAnim.startNow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                MobclickAgent.onEvent(this, "ArticleShare");
                ShareUtils.getInstance().showShareDialog(this, mJumpUrl, mTitle, mDescribe);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_like: {
                MobclickAgent.onEvent(this, "ArticleLike");
                // The broadcast goes out before `praise` changes `mIslike`, carrying only the
                // article id.
                CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS, mId);
                praise();
                break;
            }
            case R.id.iv_up:
                // Jumps the web view straight to the top, without smooth scrolling.
                mMainWV.scrollTo(0, 0);
                break;
        }
    }
}
