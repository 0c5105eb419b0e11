/*
 * Signs the user in either with an SMS code or through WeChat, and both paths end in getLoginInfo.
 * For SMS, the get-code button checks the number, requests a code, starts the countdown and keeps
 * the number in mPhone. Submit sends the typed code for that number, and SMSSDK results come to
 * handler as Messages; a successful check calls getLoginInfo with type "phone". For WeChat,
 * authorize reuses a stored openid or starts authorization, whose callbacks reach handleMessage
 * through UIHandler and log in with type "wechat_id". getLoginInfo posts the id, stores the
 * returned user in UserManager and in the "user_info" preferences, broadcasts UPDATE_USER_CENTER
 * and closes the screen.
 */
package com.dorvilia.android.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.CommonDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.CerGlobeMsgCenter.CerGlobeMsgType;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.utils.ValiDataUtils;
import com.dorvilia.android.widgets.TimeButton;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener,
		Handler.Callback, PlatformActionListener {

	// 填写从短信SDK应用后台注册得到的APPKEY
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	// 填写从短信SDK应用后台注册得到的APPSECRET
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";

	private static final String DEFAULT_COUNTRY_ID = "86";
	/**
	 * what codes posted through UIHandler and handled in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private static final int MSG_GET_USER_INFO = 6;
	/**
	 * Countdown length given to the get-code button through setLenght.
	 */
	private static final int CODE_INTERVAL = 60000;
	private Handler handler;
	private EditText mEtPhone;
	private EditText mEtCode;
	private EditText mEtRecommendCode;
	private Button mBtnSubmit;
	private ImageButton mIBWechat;
	private TitleBuilder mTitleBuilder;
	private TimeButton mBtnGetCode;
	/**
	 * The number a code was last requested for; submit checks the code against this number, not
	 * against the field's current text.
	 */
	private String mPhone;
	private int isBookActivity;
	/**
	 * Progress dialog shared by the SMS, WeChat and server steps; showDialog replaces it and the
	 * result paths dismiss it.
	 */
	private Dialog pd;

	private InputMethodManager mInputManager;
	private EUserInfo mEUserInfo;
	/**
	 * WeChat user name from the platform store, used when the server returns no name; the SMS path
	 * never sets it.
	 */
	private String mUserName;

	/**
	 * The Handler assigned below replaces the one initSDK creates; the SMS event handler reads the
	 * field each time an event arrives, so results reach this one.
	 */
	@Override
	protected void onCreateView() {
		setContentView(R.layout.activity_login);
		initData();

		initView();
		initSDK();
		ShareSDK.initSDK(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// afterEvent packs the SMS event into arg1, the result code into arg2 and the
				// payload into obj.
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				Log.e("event", "event=" + event);
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功,验证通过
						Toast.makeText(getApplicationContext(), "登录成功",
								Toast.LENGTH_SHORT).show();
						// The number the code was sent to and checked for, not the field's current text.
						getLoginInfo(mPhone, "phone");
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						// The code was sent, so the dialog closes here; after a successful check
						// it stays up until getLoginInfo gets an answer.
						pd.dismiss();
						Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
						Toast.makeText(getApplicationContext(),
								"获取国家列表成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					((Throwable) data).printStackTrace();
					// Any result other than complete is treated as a Throwable in data; the same
					// toast and dismiss serve both a failed send and a failed check.
					Toast.makeText(LoginActivity.this, "验证码发送失败，请重试",
							Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}

			}
		};

	}

	private void initView() {
		mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
		mTitleBuilder.setTitleText("登录").setLeftImgOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mEtPhone = (EditText) findViewById(R.id.login_et_phone).findViewById(
				R.id.et_wyk);
		mEtCode = (EditText) findViewById(R.id.login_et_code).findViewById(
				R.id.et_wyk);
		mEtRecommendCode = (EditText) findViewById(R.id.login_et_recommend_code).findViewById(
				R.id.et_wyk);
		mBtnGetCode = (TimeButton) findViewById(R.id.login_btn_get_code);
		// Sets the button's label before and after the countdown and the countdown length.
		mBtnGetCode.setTextAfter("").setTextBefore("获取验证码")
				.setLenght(CODE_INTERVAL);
		mBtnGetCode.setOnClickListener(this);
		mBtnSubmit = (Button) findViewById(R.id.login_btn_submit);
		mIBWechat = (ImageButton) findViewById(R.id.login_ib_wechat);

		mBtnGetCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		mIBWechat.setOnClickListener(this);

		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void initData() {
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Read from the launching Intent, 0 when absent.
		isBookActivity = getIntent().getIntExtra("isBookActivity", 0);
	}

	// 在这里加验证code的回调
	private void initSDK() {
		// 初始化短信SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET, true);
		handler = new Handler();
		// 创建EventHandler对象
		EventHandler eventHandler = new EventHandler() {
			// Forwards each SMS event to handler as a Message instead of acting in the callback.
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Empty and invalid numbers get the same message; for a valid number the code is
		// requested, the dialog shown, the countdown started and the number kept in mPhone.
		case R.id.login_btn_get_code:
			if (!TextUtils.isEmpty(mEtPhone.getText().toString())) {
				if (ValiDataUtils.valiPhone(mEtPhone.getText().toString())) {
					SMSSDK.getVerificationCode(DEFAULT_COUNTRY_ID, mEtPhone
							.getText().toString());
					showDialog();
					mBtnGetCode.start();
					mPhone = mEtPhone.getText().toString();
				} else {
					ToastUtils.toast(LoginActivity.this, "请输入正确的手机号码！");
				}
			} else {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.login_btn_submit:
			// The field's current text is validated here, but the code is submitted for mPhone.
			if (!ValiDataUtils.valiPhone(mEtPhone.getText().toString())) {
				ToastUtils.toast(LoginActivity.this, "请输入正确的手机号码！");
			} else if (!TextUtils.isEmpty(mEtCode.getText().toString())) {
				SMSSDK.submitVerificationCode(DEFAULT_COUNTRY_ID, mPhone, mEtCode.getText()
						.toString());
				showDialog();
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.login_ib_wechat:
			showDialog();
			// The dialog stays up until the cancel or error message or getLoginInfo's result
			// dismisses it.
			authorize(new Wechat(this));
			break;
		default:
			break;
		}

	}

	/**
	 * A platform that already holds a valid session with an openid logs in without asking the
	 * user; otherwise authorization starts and its result arrives in onComplete, onError or
	 * onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().get("openid");
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				// The two-argument login posts the server request directly.
				login(plat.getName(), userId);
				mUserName = plat.getDb().getUserName();
				return;
			}
		}
		// 否则开启授权
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		plat.authorize();
	}

	/**
	 * Handles the messages posted by the authorization callbacks and both login methods, and
	 * returns false for every one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			// msg.obj is the platform from the three-argument login and null from the two-argument
			// one.
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

			System.out.println("---------------");
		}
			break;
		case MSG_AUTH_CANCEL: {
			pd.dismiss();
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {
			pd.dismiss();
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		case MSG_GET_USER_INFO: {
			// The platform travels in msg.obj, and its stored openid becomes the WeChat login id.
			Platform platform = (Platform) msg.obj;
			String loginId = platform.getDb().get("openid");
			getLoginInfo(loginId, "wechat_id");
			break;
		}
		}
		return false;
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Log.e("微信登录", "登录成功");
		// Only results for the literal action 8 or ACTION_AUTHORIZING continue; onError and
		// onCancel use the same test.
		if (action == 8 || action == Platform.ACTION_AUTHORIZING) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().get("openid"), platform);
			mUserName = platform.getDb().getUserName();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == 8 || action == Platform.ACTION_AUTHORIZING) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == 8 || action == Platform.ACTION_AUTHORIZING) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * Posts MSG_LOGIN, then MSG_GET_USER_INFO carrying the platform; handleMessage starts
	 * getLoginInfo when it handles the second message.
	 */
	private void login(String plat, String userId, Object platform) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

		Message msgRes = new Message();
		msgRes.what = MSG_GET_USER_INFO;
		msgRes.obj = platform;
		UIHandler.sendMessage(msgRes, this);
	}

	/**
	 * Starts the server login at once with the known openid, then posts MSG_LOGIN without a
	 * platform.
	 */
	private void login(String plat, String userId) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		getLoginInfo(userId, "wechat_id");
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * The recommend code is sent as promotinCode and is empty if the user typed none.
	 */
	private void getLoginInfo(final String loginId, final String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("LoginId", loginId);
		params.put("Type", type);
		params.put("channel", Constant.channelName);
		params.put("promotinCode", mEtRecommendCode.getText().toString());

		client.post(Constant.LOGIN_IN, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("login_return", "SUCCESS");
				mEUserInfo = EUserInfo.getSelf(response);

				// A blank server name is replaced by mUserName, which may be null.
				if (TextUtils.isEmpty(mEUserInfo.name)) {
					mEUserInfo.name = mUserName;
				}

				// Login state and user are set in UserManager before the broadcast, so listeners
				// read the new user.
				UserManager.getInstance()
						.set_loginStatus(
								UserManager.CerLoginStatus.HasLogin);
				UserManager.getInstance().setUserInfo(mEUserInfo);
				// InfoActivity later checks user_info_type to decide whether a phone change also
				// changes the stored login id.
				saveLoginInfoIntoDb(type, loginId, mEUserInfo.name,
						mEUserInfo.sessionId);
				pd.dismiss();
				CerGlobeMsgCenter.getInstance().broadcastMsg(
						CerGlobeMsgType.UPDATE_USER_CENTER);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.e("login_return", "FAIL");
				pd.dismiss();
				ToastUtils.toast(LoginActivity.this, "登录失败，请重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The JSONObject and String failure overloads route to the JSONArray one, so every
				// failure dismisses the dialog and shows the same toast.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
		});
	}

	/**
	 * A dialog still showing is dismissed before pd is replaced, so only one is on screen.
	 */
	private void showDialog() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = CommonDialog.ProgressDialog(this);
		pd.show();
	}

	private void dismissDialog() {
		if (pd != null || pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Unregisters every SMS event handler, stops ShareSDK and stops the countdown before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		// 注销短信注册监听器
		SMSSDK.unregisterAllEventHandler();
		ShareSDK.stopSDK(this);
		mBtnGetCode.onDestroy();
		super.onDestroy();
	}

	/**
	 * Writes the login type ("phone" or "wechat_id"), login id, name and session id to the
	 * preferences that InfoActivity also reads.
	 */
	private void saveLoginInfoIntoDb(String type, String loginId,
			String userName, String sessionId) {
		SharedPreferences sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("user_info_type", type).commit();
		et.putString("user_info_login_id", loginId).commit();
		et.putString("user_info_name", userName).commit();
		et.putString("user_info_sessionid", sessionId).commit();
	}

	/**
	 * A touch down that reaches the activity hides the focused view's soft keyboard.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				mInputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
