/*
 * Shows one hotel's booking page inside an in-app WebView. The hotel arrives as JSON in the "gson"
 * intent extra and is decoded into an EHotel, and its bookingUrl is loaded. A guide panel with a
 * frame animation shows first; a background thread waits two seconds, then messages the handler,
 * which hides the guide and reveals the web panel. Page progress drives the top progress bar and,
 * once a page is fully loaded, enables or dims the back and forward buttons. initView must run
 * before initData, because initData uses the web view, the title view and the handler that
 * initView creates.
 */
package com.dorvilia.android.hotel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.widgets.MyWebView;

public class AbroadHotelDetailActivity extends BaseActivity implements View.OnClickListener {

    private EHotel mEHotel;

    private MyWebView mMyWebView;
    private ProgressBar mMainPB;

    private LinearLayout mLlBack, mLlForward, mLlReload, mLlClose, mLlGuide, mLlWeb;
    private TextView mTvHotelName;
    private ImageView mIvDance;
    private AnimationDrawable animDance;

    /**
     * Created in initView on the main thread; the delay thread in initData posts to it.
     */
    private Handler mHandler;


    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_hotel_detail_abroad);

        initView();
        initData();
    }

    private void initData() {
        Gson gson = new Gson();
        // A missing extra makes Gson return null, so this extra is a precondition for the screen.
        String jsonStr = getIntent().getStringExtra("gson");
        mEHotel = gson.fromJson(jsonStr, EHotel.class);
        // A null or empty URL leaves the page blank, but the hotel name is still shown.
        if (!TextUtils.isEmpty(mEHotel.bookingUrl)) {
            mMyWebView.loadUrl(mEHotel.bookingUrl);
        }
        mTvHotelName.setText(mEHotel.name);


        // Sleeps off the main thread and hands back through the handler, because views may only be
        // changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    // This message code must match the one that handleMessage checks.
                    mHandler.sendEmptyMessage(0x124);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView() {
        mMyWebView = (MyWebView) findViewById(R.id.activity_hotel_detail_webview);
        mMainPB = (ProgressBar) findViewById(R.id.pb_main);
        mLlBack = (LinearLayout) findViewById(R.id.abroad_ll_back);
        mLlForward = (LinearLayout) findViewById(R.id.abroad_ll_forward);
        mLlReload = (LinearLayout) findViewById(R.id.abroad_ll_reload);
        mLlClose = (LinearLayout) findViewById(R.id.abroad_ll_close);
        mTvHotelName = (TextView) findViewById(R.id.abroad_tv_hotel_name);
        mLlGuide = (LinearLayout) findViewById(R.id.abroad_ll_guide);
        mLlWeb = (LinearLayout) findViewById(R.id.abroad_ll_web);

        mIvDance = (ImageView) findViewById(R.id.abroad_iv);
        // The guide image's background must be an AnimationDrawable or this cast fails; it is
        // started at once so that it plays during the two-second wait.
        animDance = (AnimationDrawable) mIvDance.getBackground();
        animDance.start();

        // The no-argument Handler binds to the main looper here, so handleMessage runs on the UI
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only this code swaps the guide for the web panel; other codes are ignored.
                if (msg.what == 0x124) {
                    mLlGuide.setVisibility(View.GONE);
                    animDance.stop();
                    mLlWeb.setVisibility(View.VISIBLE);
                }
            }
        };

        //设置webview浏览器
        WebSettings webSettings = mMyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);                                                  // 设置浏览器支持JavaScript
        webSettings.setPluginState(WebSettings.PluginState.ON);                                  // 设置浏览器支持plugin
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        // Loading the URL in the same view and returning true keeps link navigation inside this
        // WebView, adding to the history that the back and forward buttons use.
        mMyWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // 页面加载进度

        mMyWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides and both buttons are refreshed from history. For example,
                // the first page cannot go back, so back is disabled at alpha 0.5; after a link is
                // followed and that page reaches 100, back becomes enabled at 1.0.
                if (newProgress == 100) {
                    Log.e("abroad webview", "can goback:" + mMyWebView.canGoBack());
                    Log.e("abroad webview", "can goforward:" + mMyWebView.canGoForward());

                    mMainPB.setVisibility(View.GONE);
                    if (mMyWebView.canGoBack()) {
                        mLlBack.setEnabled(true);
                        mLlBack.setAlpha(1.0f);
                    } else {
                        mLlBack.setEnabled(false);
                        mLlBack.setAlpha(0.5f);
                    }
                    if (mMyWebView.canGoForward()) {
                        mLlForward.setEnabled(true);
                        mLlForward.setAlpha(1.0f);
                    } else {
                        mLlForward.setEnabled(false);
                        mLlForward.setAlpha(0.5f);
                    }

                } else {
                    // Any value below 100 brings the bar back if it was hidden, so each new
                    // navigation after a finished one shows progress again.
                    if (View.INVISIBLE == mMainPB.getVisibility() || View.GONE == mMainPB.getVisibility()) {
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


        // The guide and web panels get no listener; only these four buttons route to onClick.
        mLlBack.setOnClickListener(this);
        mLlClose.setOnClickListener(this);
        mLlReload.setOnClickListener(this);
        mLlForward.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id. Back and forward are only enabled when the last completed load
        // reported history in that direction.
        switch (v.getId()) {

            case R.id.abroad_ll_back:
                mMyWebView.canGoBack();
                mMyWebView.goBack();
                break;
            case R.id.abroad_ll_forward:
                mMyWebView.goForward();
                break;

            case R.id.abroad_ll_reload:
                mMyWebView.reload();
                break;
            case R.id.abroad_ll_close:
                finish();
                break;
        }
    }
}
