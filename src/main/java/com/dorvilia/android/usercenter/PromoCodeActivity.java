/*
 * Shows the signed-in user's promotion code and lets them copy it or share a promotion through
 * WeChat, SMS or email. onCreateView reads the current user from UserManager, binds the views,
 * then posts the session id to the promotion endpoint. The parsed EPromotion is kept in
 * mEPromotion, and its explain title and description fill the page. The share buttons read
 * mEPromotion when tapped, so what they share comes from the server reply rather than from the
 * layout. A failed request shows an alert whose button closes the screen.
 */
package com.dorvilia.android.usercenter;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EPromotion;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.Dialog.AlertView;
import com.dorvilia.android.utils.Dialog.OnItemClickListener;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.ShareUtils;
import com.dorvilia.android.utils.TitleBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广码界面
 */
public class PromoCodeActivity extends BaseActivity implements View.OnClickListener {

    private TitleBuilder mTitleBuilder;
    private EUserInfo mUserInfo;
    private ImageButton mIbEmail;
    private ImageButton mIbSms;
    private ImageButton mIbWechat;
    /**
     * Null until the promotion request succeeds and parses; every share branch in onClick reads
     * it.
     */
    private EPromotion mEPromotion;
    /**
     * Set only by the image loader callback, so it stays null while the icon is loading or if
     * loading failed.
     */
    private Bitmap mIconBitmap;
    private TextView mTvCode;
    private TextView mTvPromoCode;
    private TextView mTvTitle;
    private TextView mTvContent;

    @Override
    protected void onCreateView() {
        setContentView(R.layout.activity_user_center_promo_code);
        // initData must run first because initView reads mUserInfo.promotionCode; the request goes
        // last so the text views it fills are already bound when its reply arrives.
        initData();
        initView();
        requestPromotion();
    }

    private void initView() {
        // 初始化TitleBar
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("推广码").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvPromoCode = (TextView) findViewById(R.id.user_center_tv_promo_code);
        mTvPromoCode.setText(mUserInfo.promotionCode);
        mIbEmail = (ImageButton) findViewById(R.id.user_center_ib_email);
        mIbSms = (ImageButton) findViewById(R.id.user_center_ib_sms);
        mIbWechat = (ImageButton) findViewById(R.id.user_center_ib_wechat);
        mTvCode = (TextView) findViewById(R.id.user_center_tv_promo_code);
        mTvTitle = (TextView) findViewById(R.id.user_center_promo_tv_title);
        mTvContent = (TextView) findViewById(R.id.user_center_promo_tv_content);
        mTvCode.setText(mUserInfo.promotionCode);
        mIbEmail.setOnClickListener(this);
        mIbSms.setOnClickListener(this);
        mIbWechat.setOnClickListener(this);
        // Tapping the code text copies it; the text view shares this click handler with the three
        // share buttons.
        mTvCode.setOnClickListener(this);

    }

    private void initData() {
        mUserInfo = UserManager.getInstance().getUserInfo();
    }

    private void requestPromotion() {

        AsyncHttpClient client = new AsyncHttpClient();
        ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
        RequestParams params = new RequestParams();
        // The session id from UserManager is the only parameter, so the server chooses the
        // promotion for that session.
        params.put("session_id", mUserInfo.sessionId);
        client.post(Constant.PROMOTION, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The dialog is dismissed before parsing, so the spinner goes away even if reading
                // the response throws.
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                // getSelf is given the raw JSON text; a null result leaves the layout's default
                // texts and leaves the share buttons doing nothing.
                mEPromotion = EPromotion.getSelf(response.toString());
                if(mEPromotion != null){
                	mTvContent.setText(mEPromotion.getExplain().description);
                	mTvTitle.setText(mEPromotion.getExplain().title);
                	// The WeChat share icon, 80 by 80, is loaded in the background now, so the
                	// share button never waits for it.
                	if (mEPromotion.getWechat() != null) {
                		ImageLoader.getInstance().loadImage(mEPromotion.getWechat().img_url, new ImageSize(80, 80),
                				new SimpleImageLoadingListener() {
                					@Override
                					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                						// The listener only keeps the bitmap and redraws nothing;
                						// onClick reads it at the next WeChat tap.
                						mIconBitmap = loadedImage;
                					}
                				});
                	}
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new AlertView(null, "服务器连接异常", null, new String[] {"确定"}, null,
                        PromoCodeActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Choosing OK closes the screen, since it has nothing to show
                                // without the promotion.
                                finish();
                            }
                        }).show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                new AlertView(null, "服务器连接异常", null, new String[] {"确定"}, null,
                        PromoCodeActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                finish();
                            }
                        }).show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                new AlertView(null, "服务器连接异常", null, new String[] {"确定"}, null,
                        PromoCodeActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                finish();
                            }
                        }).show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_tv_promo_code:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // trim removes leading and trailing whitespace before copying; the text shown on
                // screen is not trimmed.
                cmb.setText(mUserInfo.promotionCode.trim());
                new AlertView(null, "推广码已复制", null, new String[] {"确定"}, null, PromoCodeActivity.this,
                        AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                    }
                }).show();
                break;
            case R.id.user_center_ib_wechat:
                // The catch takes any exception raised while reading the promotion or opening the
                // share dialog. This includes a tap before mEPromotion is set, so such a tap only
                // prints a stack trace.
                try {
                	if(mEPromotion.getWechat() != null){
                		 String url = mEPromotion.getWechat().url;
                         // Without an icon, not loaded yet or failed, the dialog is shown without a
                         // bitmap rather than being skipped.
                         if (mIconBitmap == null) {
                             ShareUtils.getInstance().showShareDialog(this,url, mEPromotion.getWechat().title, mEPromotion.getWechat().description);
                         } else {
                             ShareUtils.getInstance().showShareDialog(this,url, mEPromotion.getWechat().title, mEPromotion.getWechat().description, mIconBitmap);
                         }
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.user_center_ib_sms:
                // Like WeChat, SMS and email do nothing until the promotion has loaded.
                if (mEPromotion == null) break;
                Uri smsToUri = Uri.parse("smsto:");
                // ACTION_SENDTO with a bare smsto: URI opens a messaging app with no recipient,
                // and the sms_body extra pre-fills the text with the server's SMS description.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", mEPromotion.getSms().description);
                startActivity(intent);
                break;
            case R.id.user_center_ib_email:
                if (mEPromotion == null) break;
                // Passes the email block's title and description from the server reply to
                // ShareUtils.
                ShareUtils.getInstance().shareToEmail(this, mEPromotion.getEmail().title, mEPromotion.getEmail().description);
                break;
            default:
                break;
        }
    }
}
