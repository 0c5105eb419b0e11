/*
 * Holds the process-wide login state and the current user profile, and performs the login from
 * stored credentials. getInstance lazily creates one shared instance. Login status starts as
 * NotLogin and becomes HasLogin when autoLogin's request succeeds, which also stores the parsed
 * EUserInfo. Credentials live in the user_info SharedPreferences file: canAutoLogin checks the
 * stored session id, autoLogin posts the stored login id and type, and loginOut blanks that file
 * and drops the in-memory user.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.MyApplication;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager
{
	public final static String DEFAULT_NAME = "客官";
	
	public enum CerLoginStatus
	{
		NotLogin,
		OnLogin,
		HasLogin
	}
	// 用户登录状态
	private CerLoginStatus _loginStatus = CerLoginStatus.NotLogin;

	public CerLoginStatus getLoginStatus()
	{
		return _loginStatus;
	}

	private UserManager()
	{
	
	}

	//单例构造方法
	private static UserManager _instance;

	public static UserManager getInstance()
	{
		if (null == _instance)
		{
			_instance = new UserManager();
		}
		return _instance;
	}
	// 用户信息
	private EUserInfo userInfo;
	// 存储用户登录信息
	private SharedPreferences sp;

	/**
	 * Returns true when a non-empty session id is stored; it does not check the login id or type
	 * that autoLogin actually sends.
	 */
	public boolean canAutoLogin()
	{
		String session_id = MyApplication.getContextObject()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("user_info_sessionid", "");
		if (TextUtils.isEmpty(session_id))
		{
			return false;
		}
		return true;
	}

	public void autoLogin()
	{
		sp = MyApplication.getContextObject().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		//获取登录信息
		String loginId = sp.getString("user_info_login_id", "");
		String type = sp.getString("user_info_type", "");
		// The request runs asynchronously and autoLogin returns at once, so callers see the result
		// only later, through getLoginStatus or getUserInfo.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("LoginId", loginId);
		params.put("Type", type);
		params.put("channel",Constant.channelName);
		client.post(Constant.LOGIN_IN,
				params, new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						Log.e("login_return", "SUCCESS");
						EUserInfo tmpEUserInfo = EUserInfo.getSelf(response);
						// Goes through getInstance rather than the enclosing instance; both refer
						// to the same single object.
						UserManager.getInstance().set_loginStatus(CerLoginStatus.HasLogin);
						UserManager.getInstance().setUserInfo(tmpEUserInfo);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.e("login_return", "FAIL");
					}
				});
	}

	/**
	 * 退出登录：清除登录状态、清除本地登录保存的用户数据
	 */
	public void loginOut()
	{
		clearLocalUserData();
		userInfo = null;
		_loginStatus = CerLoginStatus.NotLogin;
	}

	/**
	 * 清除本地登录保存的用户数据
	 */
	public void clearLocalUserData()
	{
		// Each put is committed straight away: strings become empty and the card integer fields
		// become -1. Afterwards canAutoLogin returns false, because the stored session id is
		// empty.
		sp = MyApplication.getContextObject().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sp.edit();
		et.putString("user_info_login_id", "").commit();
        et.putString("user_info_name", "").commit();
		et.putString("user_info_type", "").commit();
		et.putString("user_info_sessionid", "").commit();
		et.putString("card_info_certification_id", "").commit();
		et.putString("card_info_id", "").commit();
		et.putInt("card_info_vality_year", -1).commit();
		et.putInt("card_info_vality_month", -1).commit();
        et.putInt("card_info_certification_type_index", -1).commit();
		et.putString("card_info_holder_name", "").commit();
	}

	public boolean isLogin()
	{
		return _loginStatus == CerLoginStatus.HasLogin;
	}

	public void set_loginStatus(CerLoginStatus status)
	{
		_loginStatus = status;
	}

	public EUserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(EUserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

}
