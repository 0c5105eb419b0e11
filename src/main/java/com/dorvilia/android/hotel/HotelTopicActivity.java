/*
 * Shows a hotel topic page in a WebView, with back, share, scroll-to-top and like controls on top
 * of it. initData reads the page URL, title, description, like state and article id from the
 * intent. It also sets up the WebView, its progress bar and a JavaScript bridge that lets the page
 * open hotel details or outside links, or close the screen. Links to the topic's own host stay in
 * the WebView, and others go to an outside viewer. Tapping like flips mIslike at once, broadcasts
 * the change with the article id and posts it to the server, and a failed post flips both back.
 * testGetHtml passes a fetched page's title through mHandler into the title bar.
 */
package com.dorvilia.android.hotel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.jsoup.Jsoup;

@SuppressLint("SetJavaScriptEnabled")
public class HotelTopicActivity extends BaseActivity implements View.OnClickListener {

	private MyWebView mMainWV;
	private ProgressBar mMainPB;
	private AlphaAnimation mHideAlphaAnim;
	private AlphaAnimation mShowAlphaAnim;
	private AlphaAnimation mTextHideAlphaAnim;
	private boolean bShow = true;
	private static final int ANIM_ALPHA_DURATION = 400;
	private static final int ANIM_TEXT_ALPHA_DURATION = 1000;
	private ImageView mShareIV;
	private ImageView mBackIV;
	private String mJumpUrl;
	private String mTitle;
	private String mDescribe;
	/**
	 * 0 means not liked and any other value from the intent means liked; praise and its failure
	 * path only ever store 0 or 1.
	 */
	private int mIslike = 0;
	/**
	 * Defaults to 0 when the intent has no "_id" extra; it is sent as articleID and carried by
	 * every like broadcast.
	 */
	private int mId;
	private ImageButton mBackIB;
	private Handler mHandler;

	private ImageView mLikeIV;
	private TextView mLikeTV;
	private TextView mTitleTV;
	private ImageView mUpIV;

	@Override
	protected void onCreateView() {
		// The layout must be set before initView looks up views, and initView must run before
		// initData, which writes to those views.
		setContentView(R.layout.activity_hotel_topic);
		MobclickAgent.onEvent(this, "BannerClick");
		initView();
		initData();
	}

	private void initView() {
		mMainWV = (MyWebView) findViewById(R.id.wv_main);
		mMainPB = (ProgressBar) findViewById(R.id.pb_main);
		mShareIV = (ImageView) findViewById(R.id.iv_share);
		mBackIV = (ImageView) findViewById(R.id.iv_back);
		mBackIB = (ImageButton) findViewById(R.id.ib_back);

		mLikeIV = (ImageView) findViewById(R.id.iv_like);
		mLikeTV = (TextView) findViewById(R.id.tv_like);
		mTitleTV = (TextView) findViewById(R.id.tv_title);
		mUpIV = (ImageView) findViewById(R.id.iv_up);
		mShareIV.setOnClickListener(this);
		mBackIV.setOnClickListener(this);
		mLikeIV.setOnClickListener(this);
		mUpIV.setOnClickListener(this);
		mBackIB.setOnClickListener(this);

	}

	private void initData() {
		mJumpUrl = getIntent().getStringExtra("url");
		mTitle = getIntent().getStringExtra("title");
		mDescribe = getIntent().getStringExtra("describe");
		mIslike = getIntent().getIntExtra("islike", 0);
		mId = getIntent().getIntExtra("_id", 0);

		mTitleTV.setText(mTitle);

		// Any nonzero islike extra shows the filled icon.
		if (mIslike == 0) {
			mLikeIV.setBackgroundResource(R.drawable.btn_like);
		} else {
			mLikeIV.setBackgroundResource(R.drawable.btn_like1);
		}

		// 动画的初始化
		mShowAlphaAnim = new AlphaAnimation(0.0f, 1.0f);
		// Fill-after keeps the end alpha once the animation stops, so icons faded by doHideAnim
		// stay transparent until doShowAnim runs.
		mShowAlphaAnim.setFillAfter(true);
		mShowAlphaAnim.setDuration(ANIM_ALPHA_DURATION);
		mHideAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mHideAlphaAnim.setFillAfter(true);
		mHideAlphaAnim.setDuration(ANIM_ALPHA_DURATION);

		// The like text fades over 1000 ms, more than twice the 400 ms of the toolbar fades, so it
		// lingers after a tap.
		mTextHideAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mTextHideAlphaAnim.setFillAfter(true);
		mTextHideAlphaAnim.setDuration(ANIM_TEXT_ALPHA_DURATION);
		// 开启javascript   
		WebSettings webSettings = mMainWV.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setAllowFileAccess(true);
		// 添加js交互接口类，并起别名hotelWebBridge
		mMainWV.addJavascriptInterface(new KyleJavascriptFunction(),"hotelWebBridge");
		
		mMainWV.setWebViewClient(new KyleWebViewClient());
		
		mMainWV.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the bar once loading completes; any lower value shows it again and moves
				// it, so 35 shows the bar at 35 and a later 100 hides it.
				if (newProgress == 100) {
					mMainPB.setVisibility(View.INVISIBLE);
				} else {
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

			}
		});

		// With no url extra nothing is loaded and the WebView stays blank.
		if (!TextUtils.isEmpty(mJumpUrl)) {
			mMainWV.loadUrl(mJumpUrl);
		}

		// The handler runs on the looper of the thread that called initData, and testGetHtml
		// depends on it already being set.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null)
					mTitleTV.setText((String) msg.obj);
			}
		};

	}

	/**
	 * Updates the icon and mIslike before the request is sent, so the screen reflects the tap
	 * immediately. For example, with mIslike 0 it posts like=1, shows the filled icon, fades the
	 * like text and stores 1; with mIslike 1 it posts like=0 and stores 0.
	 */
	private void praise() {
		String uuid = GetUUIdUtil.getInstance().getUUId();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (mIslike == 0) {
			params.put("like", 1);
			mLikeIV.setBackgroundResource(R.drawable.btn_like1);
			// Clearing any running fade and resetting alpha to 1 lets the text fade again from
			// full view on a second tap.
			mLikeTV.clearAnimation();
			mLikeTV.setVisibility(View.VISIBLE);
			mLikeTV.setAlpha(1.0f);
			mLikeTV.setAnimation(mTextHideAlphaAnim);
			mTextHideAlphaAnim.startNow();
			mIslike = 1;
		} else {
			params.put("like", 0);
			mLikeIV.setBackgroundResource(R.drawable.btn_like);
			mIslike = 0;
		}
		params.put("uuid", uuid);
		params.put("articleID", mId);
		httpClient.post(Constant.WORLD_ARTICLE_LIKE, params, new AsyncHttpResponseHandler() {

			// Nothing is done on success, because the UI already shows the new state.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The server did not take the change: the like and the list's copy go back.
				CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS, mId);
				mIslike = 1 - mIslike;
				mLikeIV.setBackgroundResource(mIslike == 0 ? R.drawable.btn_like : R.drawable.btn_like1);
			}

		});
	}

	/**
	 * The four icons share one animation object, so they fade in together over 400 ms.
	 */
	private void doShowAnim() {
		mBackIV.setAnimation(mShowAlphaAnim);
		mShareIV.setAnimation(mShowAlphaAnim);
		mUpIV.setAnimation(mShowAlphaAnim);
		mLikeIV.setAnimation(mShowAlphaAnim);

		mShowAlphaAnim.startNow();
	}

	/**
	 * Mirrors doShowAnim; because of fill-after the icons stay invisible afterwards, although they
	 * remain clickable views.
	 */
	private void doHideAnim() {
		mBackIV.setAnimation(mHideAlphaAnim);
		mShareIV.setAnimation(mHideAlphaAnim);
		mUpIV.setAnimation(mHideAlphaAnim);
		mLikeIV.setAnimation(mHideAlphaAnim);
		mHideAlphaAnim.startNow();
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, closes both streams and returns
	 * all bytes read. An empty stream yields an empty array.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		outStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Makes a blocking GET request with a 6000 ms connect timeout. Only status 200 is read. It
	 * sends the text of the first <title> element to mHandler and returns the page as a string;
	 * any other status logs and returns null.
	 */
	public String testGetHtml(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(6 * 1000);
		conn.setRequestMethod("GET");

		if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] data = readStream(inStream);
			// Decodes with the platform default charset, whatever the page declares.
			String htmlStr = new String(data);//html数据
			String titleStr = Jsoup.parse(htmlStr).select("title").first().text();//提取title
			Message msg = new Message();
			msg.obj = titleStr;
			mHandler.sendMessage(msg);
			return htmlStr;
		}
		Log.i("wyk", "null");
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_share:
				ShareUtils.getInstance().showShareDialog(this, mJumpUrl, mTitle, mDescribe);
				break;
			case R.id.iv_back:
				// Steps back through the WebView's own history first, and closes the screen only
				// when there is no earlier page; ib_back below behaves the same.
				if (mMainWV.canGoBack()) {
					mMainWV.goBack();
				} else {
					finish();
				}
				break;
			case R.id.iv_up:
				// Scrolls the WebView's content to its top left.
				mMainWV.scrollTo(0, 0);
				break;

			case R.id.iv_like:
				// Broadcasts the new like state for this article before praise changes mIslike and
				// sends the request.
				CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHANGE_LIKE_STATUS, mId);
				praise();
				break;
			case R.id.ib_back:
				if (mMainWV.canGoBack()) {
					mMainWV.goBack();
				} else {
					finish();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Its methods are called by page script, on the WebView's bridge thread and not the main
	 * thread.
	 */
	class KyleJavascriptFunction {
		public KyleJavascriptFunction() {

		}

		@JavascriptInterface
		public void hotelInfoWithIDCheckinCheckout(String hotelID, String checkin, String checkout) {
			Intent intent = new Intent(HotelTopicActivity.this, HotelDetailActivity.class);
			// hotelID arrives as text and must parse as an int, or Integer.parseInt throws
			// NumberFormatException.
			intent.putExtra("id", Integer.parseInt(hotelID));
			intent.putExtra("checkin", checkin);
			intent.putExtra("checkout", checkout);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void goBack() {
			HotelTopicActivity.this.finish();
		}
		
		@JavascriptInterface
		public void gotoWebViewWithTitleUrl(String title, String url) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// Opens the url with whichever app handles ACTION_VIEW for it, leaving this screen.
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	
	public class KyleWebViewClient extends WebViewClient {
		
        // Only pages of the topic's own host load here, where the bridge is exposed; any other
        // link opens outside the app.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mJumpUrl).getHost())) {
                view.loadUrl(url);  
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            // Returning true stops the WebView from loading the URL itself, since both branches
            // have already handled it.
            return true;  
        }
	}

}
