/*
 * Lets the user pick one of five hotel types or search hotels by name. Tapping a type button
 * highlights it, broadcasts the index as UPDATE_HOTEL_TYPE and closes the screen. Tapping the
 * collapsed search bar opens the search field. Pressing Enter there posts the keyword with the
 * check-in and check-out dates from the intent, and the returned hotels fill the list. Tapping the
 * blank area closes the screen without broadcasting.
 */
package com.dorvilia.android.hotel;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotelTypeActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mLlSearch01;
	private LinearLayout mLlSearch02;
	private LinearLayout mRlBlank;
	private LinearLayout mIvClear;
	private EditText mEtSearch;
	private ImageButton mIb0;
	private ImageButton mIb1;
	private ImageButton mIb2;
	private ImageButton mIb3;
	private ImageButton mIb4;
	private int mCurrentType;
	private ListView mMainLV;
	private List<EHotel> mHotelList;
	private HotelAdapter mHotelAdapter;
	private View mEmptyView;
	
	/**
	 * Static, so these are shared by every instance, and each new screen overwrites them with its
	 * own intent extras.
	 */
	private static String mCheckinString;
	private static String mCheckoutString;

	@Override
	protected void onCreateView() {
		setContentView(R.layout.activity_hotel_type);
		// initData must come first, because initView styles the buttons from mCurrentType and
		// attaches mHotelAdapter.
		initData();
		initView();
	}

	private void initView() {
		// The inflated view becomes list header position 0, so hotel rows begin at position 1.
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.item_empty_head, null);
		mLlSearch01 = (LinearLayout) findViewById(R.id.hotel_type_ll_search);
		mLlSearch02 = (LinearLayout) findViewById(R.id.ll_search_clicked);
		mRlBlank = (LinearLayout) findViewById(R.id.hotel_type_ll_blank);
		mIvClear = (LinearLayout) findViewById(R.id.iv_search_dele);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mIb0 = (ImageButton) findViewById(R.id.hotel_type_ib_all);
		mIb1 = (ImageButton) findViewById(R.id.hotel_type_ib_1);
		mIb2 = (ImageButton) findViewById(R.id.hotel_type_ib_2);
		mIb3 = (ImageButton) findViewById(R.id.hotel_type_ib_3);
		mIb4 = (ImageButton) findViewById(R.id.hotel_type_ib_4);
		mMainLV = (ListView) findViewById(R.id.hotel_type_lv_result);
		
		setCurrentStyle(mCurrentType);
		
		mIb0.setOnClickListener(this);
		mIb1.setOnClickListener(this);
		mIb2.setOnClickListener(this);
		mIb3.setOnClickListener(this);
		mIb4.setOnClickListener(this);
		mRlBlank.setOnClickListener(this);
		mLlSearch01.setOnClickListener(this);
		mIvClear.setOnClickListener(this);
		// The header is added before setAdapter, which older Android versions require.
		mMainLV.addHeaderView(mEmptyView);
		mMainLV.setAdapter(mHotelAdapter);
		// The list stays hidden until a search returns at least one hotel.
		mMainLV.setVisibility(View.GONE);

		mEtSearch.addTextChangedListener(new TextWatcher() {



			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Typed text shows the clear control. Emptying the field hides the results, but
				// the clear control is not hidden here.
				if (!TextUtils.isEmpty(text.toString())) {
					mIvClear.setVisibility(View.VISIBLE);
					
				} else {
					mMainLV.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
				

			}
		});

		mEtSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter sends both a down and an up event; the search runs once, on the down event.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                	ProgressDialogUtil.getInstance().showProgressDialogMessage(HotelTypeActivity.this);
                    requestHotelsData(mEtSearch.getText().toString());
                }
				// Returning false lets the EditText still handle every key, Enter included.
				return false;
			}
		});
	}

	private void initData() {
		// Defaults to type 0 when no "currentIndex" extra is given.
		mCurrentType = getIntent().getIntExtra("currentIndex", 0);
		mCheckinString = getIntent().getStringExtra("checkin");

		mCheckoutString = getIntent().getStringExtra("checkout");

		mHotelList = new ArrayList<EHotel>();

		// The adapter and requestHotelsData share mHotelList; results replace its contents in
		// place, not the list object.
		mHotelAdapter = new HotelAdapter(this, mHotelList, null);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_search_dele:
			// Collapses the search back to its bar, hides the results and empties the field;
			// emptying it also runs onTextChanged's empty branch.
			hideKeyboard();
			mLlSearch01.setVisibility(View.VISIBLE);
			mLlSearch02.setVisibility(View.GONE);
			mMainLV.setVisibility(View.GONE);
			 mEtSearch.setText("");
			break;
		case R.id.hotel_type_ll_blank:
			finish();
			break;
		case R.id.hotel_type_ib_all:
			
			// Each type button works the same way: it stores and highlights its index, broadcasts
			// it, then finishes. For example, hotel_type_ib_3 broadcasts 3.
			mCurrentType = 0;
			setCurrentStyle(mCurrentType);
			CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, mCurrentType);
			finish();
			break;
		case R.id.hotel_type_ib_1:
			
			mCurrentType = 1;
			setCurrentStyle(mCurrentType);
			CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, mCurrentType);
			finish();
			break;
		case R.id.hotel_type_ib_2:
			
			mCurrentType = 2;
			setCurrentStyle(mCurrentType);
			CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, mCurrentType);
			finish();
			break;
		case R.id.hotel_type_ib_3:
			
			mCurrentType = 3;
			setCurrentStyle(mCurrentType);
			CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, mCurrentType);
			finish();
			break;
		case R.id.hotel_type_ib_4:
			
			mCurrentType = 4;
			setCurrentStyle(mCurrentType);
			CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_TYPE, mCurrentType);
			finish();
			break;
		case R.id.hotel_type_ll_search:
			// Swaps the collapsed bar for the input row and focuses the field before showKeyboard,
			// which reads the current focus.
			mLlSearch01.setVisibility(View.GONE);
			mLlSearch02.setVisibility(View.VISIBLE);
			mEtSearch.setText("");
			mEtSearch.setFocusable(true);
			mEtSearch.setFocusableInTouchMode(true);
			mEtSearch.requestFocus();
			showKeyboard();
			break;

		default:
			break;
		}
	}

	/**
	 * The selected button gets its drawable ending in 1 and every other button the one ending in
	 * 2. For example, index 2 gives mIb2 icon_jdfl31 and the rest their ...2 icons; an index
	 * outside 0 to 4 leaves all backgrounds as they were.
	 */
	private void setCurrentStyle(int index) {
		switch (index) {
		case 0:

			mIb0.setBackgroundResource(R.drawable.icon_jdfl11);
			mIb1.setBackgroundResource(R.drawable.icon_jdfl22);
			mIb2.setBackgroundResource(R.drawable.icon_jdfl32);
			mIb3.setBackgroundResource(R.drawable.icon_jdfl42);
			mIb4.setBackgroundResource(R.drawable.icon_jdfl52);
			break;
		case 1:

			mIb0.setBackgroundResource(R.drawable.icon_jdfl12);
			mIb1.setBackgroundResource(R.drawable.icon_jdfl21);
			mIb2.setBackgroundResource(R.drawable.icon_jdfl32);
			mIb3.setBackgroundResource(R.drawable.icon_jdfl42);
			mIb4.setBackgroundResource(R.drawable.icon_jdfl52);
			break;
		case 2:

			mIb0.setBackgroundResource(R.drawable.icon_jdfl12);
			mIb1.setBackgroundResource(R.drawable.icon_jdfl22);
			mIb2.setBackgroundResource(R.drawable.icon_jdfl31);
			mIb3.setBackgroundResource(R.drawable.icon_jdfl42);
			mIb4.setBackgroundResource(R.drawable.icon_jdfl52);
			break;
		case 3:

			mIb0.setBackgroundResource(R.drawable.icon_jdfl12);
			mIb1.setBackgroundResource(R.drawable.icon_jdfl22);
			mIb2.setBackgroundResource(R.drawable.icon_jdfl32);
			mIb3.setBackgroundResource(R.drawable.icon_jdfl41);
			mIb4.setBackgroundResource(R.drawable.icon_jdfl52);
			break;
		case 4:

			mIb0.setBackgroundResource(R.drawable.icon_jdfl12);
			mIb1.setBackgroundResource(R.drawable.icon_jdfl22);
			mIb2.setBackgroundResource(R.drawable.icon_jdfl32);
			mIb3.setBackgroundResource(R.drawable.icon_jdfl42);
			mIb4.setBackgroundResource(R.drawable.icon_jdfl51);
			break;

		default:
			break;
		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The focus check avoids reading a window token when no view has focus.
		if (imm.isActive() && getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
		// toggleSoftInput flips the keyboard's state, so it opens the keyboard only if it was
		// hidden.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Posts name, checkin and checkout to the search endpoint; the dates are the ones this screen
	 * was started with.
	 */
	private void requestHotelsData(final String keyWord) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("name", keyWord);
		params.put("checkin", mCheckinString);
		params.put("checkout", mCheckoutString);
		
		httpClient.post(Constant.HOTEL_SEARCH, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				ProgressDialogUtil.getInstance().dissmissProgressDialog();
				List<EHotel> entities = EHotel.getSelf(response);
				// No match hides the results of an earlier search.
				if(entities.size()==0) {
					mMainLV.setVisibility(View.GONE);
					return;
				}
				mMainLV.setVisibility(View.VISIBLE);
				mHotelList.clear();
				mHotelList.addAll(entities);
				mHotelAdapter.notifyDataSetChanged();
				// Scrolls back to the first position, which is the header.
				mMainLV.setSelection(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressDialogUtil.getInstance().dissmissProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The object and text failure forms both delegate to the array form, so the
				// progress dialog is also dismissed on these failures.
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONArray) null);
			}
		});
	}

}
