/*
 * Edits the signed-in user's profile and a card record that is kept only on the device. On create
 * it registers for CHOOSE_ID_TYPE messages, loads the user from UserManager and the card fields
 * from the "user_info" preferences, then fills the form. The validity field opens a date picker
 * that keeps only the year and month. The ID type field opens a chooser whose pick comes back
 * through onGlobeMsg. Submit checks the phone and posts name, email and phone; only on success
 * does it update the in-memory user, write the card fields to preferences, broadcast
 * UPDATE_USER_CENTER and close.
 */
package com.dorvilia.android.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EUserEdit;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.hotel.HotelChooseRoomNumFragment;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.CerGlobeMsgCenter.CerGlobeMsgType;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.utils.ValiDataUtils;
import com.dorvilia.android.widgets.DatePickerDialog;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoActivity extends BaseActivity implements OnClickListener,
		CerGlobeMsgCenter.CerGlobeMsgHandler {

	private TitleBuilder mTitleBuilder;

	private TextView mEtCertificationType;

	private Button mBtnSubmit;

	private EUserInfo mUserInfo;
	private TextView mTvCashback;
	private EditText mEtName, mEtPhone, mEtCertifiId, mEtMail;
	private TextView mEtVality;
	private EditText mEtCardId, mEtCardName;

	/**
	 * Card values loaded in initData; an empty string means nothing was stored.
	 */
	private String mCardId, mCardHolderName;
	private String mCardCertificationId;
	/**
	 * Card validity: -1 in either field means unset, and mMonth is 1-based because onDateSet adds
	 * one to the picker's month.
	 */
	private int mYear, mMonth;

	private InputMethodManager mInputManager;
	/**
	 * Index into Constant.ID_HOLDER_NAME for the chosen ID type, or -1 when none was chosen or
	 * stored.
	 */
	private int mIDTypeIndex = -1;
	/**
	 * The "user_info" preferences, which also hold the login keys that LoginActivity saves.
	 */
	private SharedPreferences sp;

	/**
	 * initData must run before initView, which reads mUserInfo and the card fields and would fail
	 * on a null mUserInfo.
	 */
	@Override
	protected void onCreateView() {
		setContentView(R.layout.activity_user_center_info);
		CerGlobeMsgCenter.getInstance().registerObserverList(
				new CerGlobeMsgType[] { CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE },
				this);

		initData();
		initView();
	}

	private void initView() {
		mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
		mTitleBuilder.setTitleText("个人资料").setLeftImgOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Each input is a compound layout whose inner EditText has the id et_wyk, so the lookup
		// goes through the container first.
		mEtName = (EditText) findViewById(R.id.user_center_info_name)
				.findViewById(R.id.et_wyk);
		mEtPhone = (EditText) findViewById(R.id.user_center_info_phone)
				.findViewById(R.id.et_wyk);
		mEtMail = (EditText) findViewById(R.id.user_center_info_mail)
				.findViewById(R.id.et_wyk);

		mEtCardId = (EditText) findViewById(R.id.hotel_book_et_card_id)
				.findViewById(R.id.et_wyk);
		mEtCardName = (EditText) findViewById(R.id.hotel_book_et_card_name)
				.findViewById(R.id.et_wyk);
		mEtVality = (TextView) findViewById(R.id.hotel_book_et_validity);
		mEtCertificationType = (TextView) findViewById(R.id.hotel_book_et_certification_type);
		mEtCertifiId = (EditText) findViewById(R.id.hotel_book_et_certification_id)
				.findViewById(R.id.et_wyk);
		mBtnSubmit = (Button) findViewById(R.id.user_info_btn_submit);

		mEtVality.setOnClickListener(this);
		mEtCertificationType.setOnClickListener(this);

		mBtnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the phone is validated; name and email are sent exactly as typed.
				if (!ValiDataUtils.valiPhone(mEtPhone.getText().toString())) {
					ToastUtils.toast(InfoActivity.this, "请输入正确的手机号码！");
				} else {
					// The card fields are not sent; they are saved locally only after the server
					// accepts this request.
					editInfo(mUserInfo.sessionId, mEtName.getText().toString(),
							mEtMail.getText().toString(), mEtPhone.getText()
									.toString());
				}
			}
		});

		if (mUserInfo.name != null) {
			mEtName.setText(mUserInfo.name);
		}

		// Email is skipped when it is null or holds the text "null", so that word never appears in
		// the field.
		if (mUserInfo.email != null && !mUserInfo.email.equals("null")) {
			mEtMail.setText(mUserInfo.email);
		}

		if (mUserInfo.phone != null) {
			mEtPhone.setText(mUserInfo.phone);
		}

		if (!TextUtils.isEmpty(mCardId)) {
			mEtCardId.setText(mCardId);
		}

		if (!TextUtils.isEmpty(mCardHolderName)) {
			mEtCardName.setText(mCardHolderName);
		}

		// Shown only when both parts are stored; the month has no zero padding, so a stored month
		// of 3 appears as year-3.
		if (mYear != -1 && mMonth != -1) {
			mEtVality.setText(mYear + "-" + mMonth);
		}

		// The stored index is used directly as the array position.
		if (mIDTypeIndex != -1) {
			mEtCertificationType.setText(Constant.ID_HOLDER_NAME[mIDTypeIndex]);
		}

		if (!TextUtils.isEmpty(mCardCertificationId)) {
			mEtCertifiId.setText(mCardCertificationId);
		}
	}

	/**
	 * Defaults of "" and -1 mark values that were never saved.
	 */
	private void initData() {
		 sp = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);

		mUserInfo = UserManager.getInstance().getUserInfo();

		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mCardId = sp.getString("card_info_id","");
		mCardHolderName = sp.getString("card_info_holder_name","");
		mYear = sp.getInt("card_info_vality_year",-1);
		mMonth = sp.getInt("card_info_vality_month",-1);
		mIDTypeIndex = sp.getInt("card_info_certification_type_index",-1);
		mCardCertificationId = sp.getString("card_info_certification_id","");
	}

	private void editInfo(String sessionId, final String name,
			final String email, final String phone) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("session_id", sessionId);
		params.put("name", name);
		params.put("email", email);
		params.put("phone", phone);

		client.post(Constant.EDIT_USER_INFO, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("editinfo_return", "SUCCESS");
						EUserEdit.getSelf(response);
						// The in-memory user takes the submitted values, not values from the
						// response.
						UserManager.getInstance().getUserInfo().name = name;
						UserManager.getInstance().getUserInfo().phone = phone;
						UserManager.getInstance().getUserInfo().email = email;

						SharedPreferences.Editor et = sp.edit();
						
						// LoginActivity stores "phone" or "wechat_id" as the type, and only a
						// phone login uses the number as its id, so only then does the stored id
						// follow the new number.
						if(sp.getString("user_info_type", "").equals("phone")){
							et.putString("user_info_login_id", phone).commit();
						}
						
						// Card text comes from the fields as they are now; year, month and ID
						// index come from mYear, mMonth and mIDTypeIndex, so untouched values are
						// written back as loaded or as -1.
						et.putString("card_info_id", mEtCardId.getText().toString()).commit();
						et.putString("card_info_holder_name", mEtCardName.getText().toString()).commit();
						et.putInt("card_info_vality_year", mYear).commit();
						et.putInt("card_info_vality_month", mMonth).commit();
						et.putInt("card_info_certification_type_index", mIDTypeIndex).commit();
						et.putString("card_info_certification_id", mEtCertifiId.getText().toString()).commit();
						
						// Listeners refresh from the updated user before this screen closes.
						CerGlobeMsgCenter.getInstance().broadcastMsg(
								CerGlobeMsgType.UPDATE_USER_CENTER);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Failure only logs; the form stays open with its input.
						Log.e("editinfo_return", "FAIL");
					}
				});
	}

	/**
	 * A touch down that reaches the activity hides the focused view's soft keyboard, and the event
	 * still goes to the superclass.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_book_et_validity:
			// The picker opens on today's date; the day it reports is ignored.
			Calendar c = Calendar.getInstance();
			DatePickerDialog d = new DatePickerDialog(InfoActivity.this, 0,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							mYear = startYear;
							// The picker counts months from 0, so index 2 is stored and shown as
							// 3.
							mMonth = startMonthOfYear + 1;
							mEtVality.setText(mYear + "-" + mMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			d.show();
			break;
		case R.id.hotel_book_et_certification_type:
			// The chooser gets the current index (-1 for none), the labels and CHOOSE_ID_TYPE; the
			// pick is expected back in onGlobeMsg.
			HotelChooseRoomNumFragment tmpFragment = new HotelChooseRoomNumFragment(
					mIDTypeIndex, Constant.ID_HOLDER_NAME,
					CerGlobeMsgType.CHOOSE_ID_TYPE);
			tmpFragment.show(getFragmentManager(), "tag");
			break;

		default:
			break;
		}
	}

	@Override
	public void onGlobeMsg(CerGlobeMsgType msgType, Object msg) {
		if (msgType == CerGlobeMsgType.CHOOSE_ID_TYPE) {
			// msg must be an Integer within ID_HOLDER_NAME; it replaces the index that a later
			// submit saves.
			mIDTypeIndex = (Integer) msg;
			mEtCertificationType.setText(Constant.ID_HOLDER_NAME[mIDTypeIndex]);
		}
	}
	
	/**
	 * Unregistering stops the message center from calling into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		CerGlobeMsgCenter.getInstance().removeObserver(this);
	}

}
