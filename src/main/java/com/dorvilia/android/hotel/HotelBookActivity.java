/*
 * Collects guest, contact and optional card details for one room of a hotel and submits a booking
 * by one of three paths chosen from the room's payment type. initData reads the hotel JSON, room
 * index, dates and prices from the launching Intent, plus saved card values, and initView fills
 * the form from them, so the two must run in that order. Tapping the submit view validates the
 * form and then either posts a card-guaranteed or pay-at-hotel order directly, or first requests a
 * charge, launches the payment activity and, on a "success" result, posts the order record. Room
 * count, ID type, coupon and close events arrive through CerGlobeMsgCenter and update shared
 * fields such as the room index and the total price.
 */
package com.dorvilia.android.hotel;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dorvilia.android.BaseActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.entities.EAlipayReturnInfo;
import com.dorvilia.android.entities.ECoupon;
import com.dorvilia.android.entities.EHotelDetail;
import com.dorvilia.android.entities.EHotelRoomInfo;
import com.dorvilia.android.entities.EOrder;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.usercenter.CouponActivity;
import com.dorvilia.android.usercenter.OrderDetailActivity;
import com.dorvilia.android.usercenter.UserManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.utils.Constant;
import com.dorvilia.android.utils.Dialog.AlertView;
import com.dorvilia.android.utils.Dialog.OnItemClickListener;
import com.dorvilia.android.utils.MDDialogBuilder;
import com.dorvilia.android.utils.ProgressDialogUtil;
import com.dorvilia.android.utils.TitleBuilder;
import com.dorvilia.android.utils.ToastUtils;
import com.dorvilia.android.utils.ValiDataUtils;
import com.dorvilia.android.widgets.ClearableEditText;
import com.dorvilia.android.widgets.DatePickerDialog;
import com.dorvilia.android.widgets.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own form views and as a CerGlobeMsgCenter observer,
 * registered in initData and removed in onDestroy.
 */
public class HotelBookActivity extends BaseActivity implements View.OnClickListener, CerGlobeMsgCenter.CerGlobeMsgHandler {
    /**
     * Request code passed to startActivityForResult in alipayRequest and matched in
     * onActivityResult; results with other request codes are ignored there.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private TitleBuilder mTitleBuilder;
    /**
     * Position in mHotelDetail.roomList of the room being booked, read from the "index" extra with
     * 0 as the default.
     */
    private int mRoomIndex;
    private EHotelDetail mHotelDetail;
    private EHotelRoomInfo mRoomInfo;
    /**
     * Check-in and check-out texts exactly as passed in the Intent; they are shown and sent to the
     * server unchanged, with no parsing.
     */
    private String mCheckin, mCheckout;
    private ScrollView mSvMain;
    private TextView mTvHotelName;
    private TextView mTvCheckin;
    private TextView mTvCheckout;
    private TextView mTvRoomType;
    private ImageView mIvImage;
    private TextView mTvPrice;
    private TextView mTvTips;
    private TextView mTvRoomNum;
    private TextView mTvTotalDays;
    private TextView mTvTotalPrice;
    private TextView mTvSubmit;
    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtPhone;
    private EditText mEtCompanyCode;
    private LinearLayout mLlNeedCard;
    private EditText mEtCardId;
    private EditText mEtCardName;
    private TextView mEtVality;
    /**
     * Card expiry year and month, where -1 means not chosen yet; the date picker stores the month
     * as 1 to 12.
     */
    private int mYear, mMonth;
    private TextView mEtCertificationType;
    private EditText mEtCertifiId;
    private EditText mEtCode;
    private TextView mTvCashback;
    private WheelView mWheelView;
    /**
     * Obtained in initData and used by both touch handlers to hide the soft keyboard.
     */
    private InputMethodManager mInputManager;
    /**
     * Holds the coupon code; every submit path sends its text as "cashback", and the ib_coupon
     * button clears it.
     */
    private EditText mEtDiscount;
    private TextView mTvCoupon;

    /**
     * Raw payment-type text echoed to the server as "PaymentType"; judgePayType sets it, and a
     * value matching none of its four strings leaves it null.
     */
    private String mPaymentTypeStr;
    private ClearableEditText mClearEtCoupon;
    /**
     * Clear button for a selected coupon; onGlobeMsg shows it after a coupon is chosen and onClick
     * hides it again.
     */
    private ImageButton mIBCouponClearBtn;
    /**
     * Session of the logged-in user, or an empty string for a guest, sent with each order.
     */
    private String mSessionId;
    private SharedPreferences sp;
    /**
     * Card values read from the "user_info" preferences to prefill the card block; empty strings
     * when absent.
     */
    private String mCardId, mCardHolderName, mCardCertificationId;
    private final String NEED_CARD_TIPS = "此房间需要信用卡担保，请填写一下资料";
    private final String PAY_ONLINE_TIPS = "此房间需要在线支付";
    private final String PAY_HOTEL_TIPS = "此房间非担保或与预付型，到酒店前台付费就可以了";
    /**
     * Room count labels indexed by mRoomNumIndex, so index 0 to 4 stands for 1 to 5 rooms.
     */
    public static final String ROOM_NUM_NAME[] = {"1间", "2间", "3间", "4间", "5间"};
    /**
     * ID type labels shown in the picker; the chosen index, not the label, is what is sent as
     * "IdType".
     */
    public static final String ID_HOLDER_NAME[] = {"身份证", "护照", "其他"};

    /**
     * Night count from the "totalday" extra; it is only displayed and does not enter any price
     * calculation here.
     */
    private int mTotalDays;
    /**
     * Base price from the "totalprice" extra, multiplied by the room count in onGlobeMsg to give
     * mTotalPrice.
     */
    private int mRoomPrice;
    /**
     * Amount shown on screen and sent as "TotalPrice"; it equals mRoomPrice until a room count is
     * chosen.
     */
    private int mTotalPrice;
    /**
     * One of the three type constants below, set by judgePayType; it decides which submit path the
     * book button takes and whether the card block is shown.
     */
    private int mPaymentType = 0;
    private final int ALIPAY_TYPE = 0;  //alipay
    private final int CREDIT_CARD_TYPE = 1; //credit card
    private final int PAY_HOTEL_TYPE = 2;   // pay hotel
    /**
     * Zero-based room count index; both the total price and the guest name list from changeName
     * are derived from it.
     */
    private int mRoomNumIndex = 0;

    @Override
    protected void onCreateView() {
        // The layout must be set before initView looks up views; initData needs no views and runs
        // first because initView dereferences mHotelDetail, mRoomInfo and mInputManager and reads
        // the card values it loads.
        setContentView(R.layout.activity_hotel_book);
        initData();
        initView();
    }

    private void initView() {
        mTitleBuilder = new TitleBuilder(this, TitleBuilder.TYPE_BACK);
        mTitleBuilder.setTitleText("填写订单").setLeftImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSvMain = (ScrollView) findViewById(R.id.sv_main);
        mTvHotelName = (TextView) findViewById(R.id.hotel_book_tv_hotel_name);
        mTvCheckin = (TextView) findViewById(R.id.hotel_book_tv_arrive_date);
        mTvCheckout = (TextView) findViewById(R.id.hotel_book_tv_leave_date);
        mTvRoomType = (TextView) findViewById(R.id.hotel_book_tv_room_type);
        mTvCoupon = (TextView) findViewById(R.id.hotel_book_tv_coupon);
        mTvPrice = (TextView) findViewById(R.id.hotel_book_tv_price);
        mTvTips = (TextView) findViewById(R.id.hotel_book_tv_tips);
        mTvRoomNum = (TextView) findViewById(R.id.hotel_book_tv_num);
        mTvTotalDays = (TextView) findViewById(R.id.tv_day_count);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mTvSubmit = (TextView) findViewById(R.id.tv_book);
        mTvCashback = (TextView) findViewById(R.id.tv_cashback);

        // Each form field is a compound view whose actual EditText is the child with id et_wyk, so
        // every lookup goes through the wrapper first.
        mEtName = (EditText) findViewById(R.id.hotel_book_et_name).findViewById(R.id.et_wyk);
        mEtEmail = (EditText) findViewById(R.id.hotel_book_et_email).findViewById(R.id.et_wyk);
        mEtPhone = (EditText) findViewById(R.id.hotel_book_et_phone).findViewById(R.id.et_wyk);
        mEtCompanyCode = (EditText) findViewById(R.id.hotel_book_et_company).findViewById(R.id.et_wyk);
        mEtDiscount = (EditText) findViewById(R.id.hotel_book_et_discount).findViewById(R.id.et_wyk);
        mEtCardId = (EditText) findViewById(R.id.hotel_book_et_card_id).findViewById(R.id.et_wyk);
        mEtCardName = (EditText) findViewById(R.id.hotel_book_et_card_name).findViewById(R.id.et_wyk);
        mEtVality = (TextView) findViewById(R.id.hotel_book_et_validity);
        mEtCertificationType = (TextView) findViewById(R.id.hotel_book_et_certification_type);
        mEtCertifiId = (EditText) findViewById(R.id.hotel_book_et_certification_id).findViewById(R.id.et_wyk);
        mEtCode = (EditText) findViewById(R.id.hotel_book_et_code).findViewById(R.id.et_wyk);
        mLlNeedCard = (LinearLayout) findViewById(R.id.hotel_book_ll_need_card);
        mIvImage = (ImageView) findViewById(R.id.hotel_book_iv_hotel_image);
        mWheelView = (WheelView) findViewById(R.id.hotel_book_wheel_view);

        // Same view whose et_wyk child is mEtDiscount; this reference is used only to show or hide
        // the whole coupon-code input further down.
        mClearEtCoupon = (ClearableEditText) findViewById(R.id.hotel_book_et_discount);
        mIBCouponClearBtn = (ImageButton) findViewById(R.id.ib_coupon);

        mTvHotelName.setText(mHotelDetail.name);
        mTvCheckin.setText(mCheckin);
        mTvCheckout.setText(mCheckout);
        mTvRoomType.setText(mRoomInfo.name);
        // mRoomNumIndex is still 0 here, so the label starts at the first entry.
        mTvRoomNum.setText(ROOM_NUM_NAME[mRoomNumIndex]);
        // The cashback label is shown only for a positive amount; at this point it is the
        // single-room figure, and onGlobeMsg rescales it when the room count changes.
        if (mRoomInfo.cashback > 0) {
            mTvCashback.setVisibility(View.VISIBLE);
            mTvCashback.setText("立减:" + mRoomInfo.cashback);
        } else {
            mTvCashback.setVisibility(View.GONE);
        }
        // averageRate is shown as the per-room price, while the total further down comes from the
        // Intent extra.
        mTvPrice.setText("￥ " + String.valueOf(mRoomInfo.averageRate));
        mIvImage.setImageResource(R.drawable.img_loading);
        ImageAware imageAware = new ImageViewAware(mIvImage, false);

        try {
            // Only the first hotel image is loaded; get declares JSONException, and when that is
            // thrown the stack trace is printed and the loading placeholder stays in place.
            ImageLoader.getInstance().displayImage((String) mHotelDetail.images.get(0), imageAware);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the night count after a slash and the total as it stands before any room count is
        // chosen.
        mTvTotalDays.setText("/" + String.valueOf(mTotalDays) + "晚");
        mTvTotalPrice.setText("￥" + String.valueOf(mTotalPrice));

        // Prefills contact fields for a logged-in user; email and phone are skipped when empty or
        // the literal text "null", so that text does not show up in the form, while the name is
        // skipped only when empty.
        if (UserManager.getInstance().isLogin()) {
            EUserInfo userInfo = UserManager.getInstance().getUserInfo();
            if (!TextUtils.isEmpty(userInfo.email) && !userInfo.email.equals("null")) {
                mEtEmail.setText(userInfo.email);
            }
            if (!TextUtils.isEmpty(userInfo.phone) && !userInfo.phone.equals("null")) {
                mEtPhone.setText(userInfo.phone);
            }
            if (!TextUtils.isEmpty(userInfo.name)) {
                mEtName.setText(userInfo.name);
            }
        }

        // Shows the room's reminder text from the server rather than the fixed tip constants
        // above.
        mTvTips.setText(mRoomInfo.reminder);
        // Only the card-guarantee path needs card data, so the card block is visible for
        // CREDIT_CARD_TYPE alone.
        switch (mPaymentType) {
            case ALIPAY_TYPE:
                mLlNeedCard.setVisibility(View.GONE);
                break;
            case CREDIT_CARD_TYPE:
                mLlNeedCard.setVisibility(View.VISIBLE);
                break;
            case PAY_HOTEL_TYPE:
                mLlNeedCard.setVisibility(View.GONE);
                break;
        }
        // Room count, expiry, ID type, submit, coupon label and clear button all route through
        // onClick below.
        mTvRoomNum.setOnClickListener(this);
        mEtVality.setOnClickListener(this);
        mEtCertificationType.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        mTvCoupon.setOnClickListener(this);
        mIBCouponClearBtn.setOnClickListener(this);

        // Any press on the scroll area hides the soft keyboard; returning false leaves the event
        // unconsumed, so the ScrollView still scrolls.
        mSvMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Both checks guard against having no focused view or a view not attached to a
                    // window, since the window token is needed to hide the keyboard.
                    if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                        mInputManager.hideSoftInputFromWindow(HotelBookActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                return false;
            }
        });
        // Restores saved card values into the card block; each one is written only when present,
        // so -1 or empty values leave the field blank.
        if (!TextUtils.isEmpty(mCardId)) {
            mEtCardId.setText(mCardId);
        }
        if (!TextUtils.isEmpty(mCardHolderName)) {
            mEtCardName.setText(mCardHolderName);
        }
        // Both parts must be set before an expiry is shown, formatted as year, a dash and the
        // month without zero padding.
        if(mYear!=-1 && mMonth!=-1){
            mEtVality.setText(mYear + "-" + mMonth);
        }
        if(mIDTypeIndex!=-1){
            // Reads the label from Constant.ID_HOLDER_NAME, not from this class's own array.
            mEtCertificationType.setText(Constant.ID_HOLDER_NAME[mIDTypeIndex]);
        }
        if (!TextUtils.isEmpty(mCardCertificationId)) {
            mEtCertifiId.setText(mCardCertificationId);
        }

        // Logged-in users pick a coupon through the tappable label, whose code arrives by
        // SELECT_COUPON into mEtDiscount; guests type a code into the clearable field instead.
        if(UserManager.getInstance().isLogin()){
            mTvCoupon.setVisibility(View.VISIBLE);
            mClearEtCoupon.setVisibility(View.GONE);
        }else{
            mTvCoupon.setVisibility(View.GONE);
            mClearEtCoupon.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Subscribes to the four message types handled in onGlobeMsg; the same instance is removed
        // in onDestroy, so the subscription lasts only as long as the activity.
        CerGlobeMsgCenter.getInstance().registerObserverList(new CerGlobeMsgCenter.CerGlobeMsgType[]{
                CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_NUM,
                CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE,
                CerGlobeMsgCenter.CerGlobeMsgType.SELECT_COUPON,
                CerGlobeMsgCenter.CerGlobeMsgType.CLOCE_ACTIVITY}, this);

        mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        Gson gson = new Gson();
        // The hotel arrives as a Gson JSON string under "gson"; the room is then taken by index
        // from its roomList, so the "index" extra must fall inside that list.
        mHotelDetail = gson.fromJson(getIntent().getStringExtra("gson"), EHotelDetail.class);
        mRoomIndex = getIntent().getIntExtra("index", 0);
        mRoomInfo = mHotelDetail.roomList.get(mRoomIndex);

        mCheckin = getIntent().getStringExtra("checkin");
        mCheckout = getIntent().getStringExtra("checkout");
        // Missing extras default to 0 nights and a price of 0.
        mTotalDays = getIntent().getIntExtra("totalday", 0);
        mRoomPrice = getIntent().getIntExtra("totalprice", 0);
        // The total starts at the base price, which matches one room at mRoomNumIndex 0.
        mTotalPrice = mRoomPrice;
        // Must come after mRoomInfo is set, because judgePayType reads its paymentType.
        mPaymentType = judgePayType();

        // Saved card values from the private "user_info" preferences; -1 and empty strings mark
        // absent entries, which initView and valiData test for.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        mCardId = sp.getString("card_info_id", "");
        mCardHolderName = sp.getString("card_info_holder_name", "");
        mYear = sp.getInt("card_info_vality_year", -1);
        mMonth = sp.getInt("card_info_vality_month", -1);
        mIDTypeIndex = sp.getInt("card_info_certification_type_index", -1);
        mCardCertificationId = sp.getString("card_info_certification_id", "");

        // A guest order carries an empty session id.
        if (UserManager.getInstance().isLogin()) {
            mSessionId = UserManager.getInstance().getUserInfo().sessionId;
        } else {
            mSessionId = "";
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData, so this finished activity is no longer listed
        // as an observer.
        CerGlobeMsgCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_book_tv_num:
                // Opens the picker with the current index selected; the choice comes back as a
                // CHOOSE_NUM message handled in onGlobeMsg, not as a return value.
                HotelChooseRoomNumFragment fragment = new HotelChooseRoomNumFragment(mRoomNumIndex, ROOM_NUM_NAME, CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_NUM);
                fragment.show(getFragmentManager(), "tag");
                break;
            case R.id.hotel_book_tv_coupon:
                // This screen learns of a chosen coupon only through the SELECT_COUPON message in
                // onGlobeMsg; nothing is read back from this startActivity.
                Intent i = new Intent(this, CouponActivity.class);
                i.putExtra("isBookActivity", 1);
                startActivity(i);
                break;
            case R.id.ib_coupon:
                // Clears both the coupon label and the code that is sent as "cashback", then hides
                // the clear button until another coupon is selected.
                mTvCoupon.setText("");
                mEtDiscount.setText("");
                mIBCouponClearBtn.setVisibility(View.GONE);
                break;
            case R.id.hotel_book_et_validity:
                // The picker opens on today's date; the day passed in the callback is not kept.
                Calendar c = Calendar.getInstance();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        mYear = startYear;
                        // DatePicker months count from 0, hence the +1: choosing March gives 2,
                        // mMonth becomes 3, and the field shows the year followed by "-3".
                        mMonth = startMonthOfYear + 1;
                        mEtVality.setText(mYear + "-" + mMonth);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                fromDatePickerDialog.show();
                break;
            case R.id.hotel_book_et_certification_type:
                // Reuses the room-count picker with the ID type labels; the current index may
                // still be -1, and the choice returns as a CHOOSE_ID_TYPE message.
                HotelChooseRoomNumFragment tmpFragment = new HotelChooseRoomNumFragment(mIDTypeIndex, ID_HOLDER_NAME, CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE);
                tmpFragment.show(getFragmentManager(), "tag");
                break;
            case R.id.tv_book:
                // Nothing is sent unless every check in valiData passes; the progress dialog shown
                // below is dismissed in the callbacks of whichever request follows.
                if (valiData()) {
                    MobclickAgent.onEvent(this, "ClickReserve");
                    MobclickAgent.onEvent(this, "ClickBooking");
                    ProgressDialogUtil.getInstance().showProgressDialogMessage(this);
                    // alipayRequest only asks for a charge; for that path the order itself is
                    // posted later by submitAlipayOrder, after a successful payment result.
                    switch (mPaymentType) {
                        case ALIPAY_TYPE:
                            // The charge request gets the room name, the current total and the
                            // coupon code text.
                            alipayRequest(mRoomInfo.name, mTotalPrice, mEtDiscount.getText().toString());
                            break;
                        case CREDIT_CARD_TYPE:
                            submitCreditOrder();
                            break;
                        case PAY_HOTEL_TYPE:
                            submitPayHotelOrder();
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Runs the checks in a fixed order and toasts only the first failure. Name, phone and email
     * are checked on every path, while card number, CVV, ID number and completeness are checked
     * only for CREDIT_CARD_TYPE.
     */
    private boolean valiData() {
        if (!ValiDataUtils.valiName(mEtName.getText().toString())) {
            ToastUtils.toast(HotelBookActivity.this, "请填写正确的入住人");
            return false;
        } else if (!ValiDataUtils.valiPhone(mEtPhone.getText().toString())) {
            ToastUtils.toast(HotelBookActivity.this, "请填写正确的手机号码");
            return false;
        } else if (!ValiDataUtils.valiMail(mEtEmail.getText().toString())) {
            ToastUtils.toast(HotelBookActivity.this, "请填写正确的邮箱");
            return false;
        } else {
            if (mPaymentType == CREDIT_CARD_TYPE) {
                //需要信用卡相关信息, 则做校验
                if (!ValiDataUtils.valiCreditCardID(mEtCardId.getText().toString())) {
                    ToastUtils.toast(HotelBookActivity.this, "请填写正确的信用卡卡号");
                    return false;
                } else if (!ValiDataUtils.valiCVV(mEtCode.getText().toString())) {
                    ToastUtils.toast(HotelBookActivity.this, "请填写正确的校验码");
                    return false;
                } else if (!ValiDataUtils.valiCode(mEtCertifiId.getText().toString())) {
                    ToastUtils.toast(HotelBookActivity.this, "请填写正确的证件号码");
                    return false;
                } else if (mYear == -1 || mIDTypeIndex == -1 || TextUtils.isEmpty(mEtCardName.getText().toString())) {
                    ToastUtils.toast(HotelBookActivity.this, "请填写完整的信用卡信息");
                    return false;
                } else {
                    return true;
                }
            }

            // Non-card paths are valid once the contact fields pass.
            return true;
        }
    }

    @Override
    public void onGlobeMsg(CerGlobeMsgCenter.CerGlobeMsgType msgType, Object msg) {
        // Each branch tests one message type and casts msg to what that message carries: an
        // Integer index for the two pickers and an ECoupon for coupon selection.
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_NUM) {
            // msg is the zero-based index and must be 0 to 4 for the label lookup.
            mRoomNumIndex = (Integer) msg;
            mTvRoomNum.setText(ROOM_NUM_NAME[mRoomNumIndex]);
            // Index plus one is the room count. With a base price of 300 and index 2, three rooms
            // give a total of 900, and a per-room cashback of 50 is shown as 150.
            int roomNum = (Integer) msg + 1;
            mTotalPrice = mRoomPrice * roomNum;
            mTvTotalPrice.setText("￥" + String.valueOf(mTotalPrice));
            if (mRoomInfo.cashback > 0) {
                mTvCashback.setVisibility(View.VISIBLE);
                mTvCashback.setText("立减:" + mRoomInfo.cashback * roomNum);
            } else {
                mTvCashback.setVisibility(View.GONE);
            }
        }
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ID_TYPE) {
            // The stored index is later sent as "IdType" and must be 0 to 2 for the label lookup.
            mIDTypeIndex = (Integer) msg;
            mEtCertificationType.setText(ID_HOLDER_NAME[mIDTypeIndex]);
        }
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.SELECT_COUPON) {
            ECoupon tmpCoupon = (ECoupon) msg;
            // The coupon code goes into the same field guests type into, so every submit path
            // sends it as "cashback"; the label shows the coupon's cash value.
            mEtDiscount.setText(tmpCoupon.code);
            mTvCoupon.setText("￥"+tmpCoupon.cash+"优惠券");
            mIBCouponClearBtn.setVisibility(View.VISIBLE);
        }
        if (msgType == CerGlobeMsgCenter.CerGlobeMsgType.CLOCE_ACTIVITY) {
            // Finishes the activity whenever a close message is posted to the center.
            finish();
        }
    }

    //judge pay type by paymentType Value from server {  online, Prepay, SelfPay, Guarentee}
    private int judgePayType() {
        // Maps the server's paymentType to a submit path: "SelfPay" pays at the hotel, "online"
        // takes the charge path, and "Prepay", "Guarentee" and any other text reach the final
        // CREDIT_CARD_TYPE return. A null paymentType throws here, since equals is called on it.
        if (mRoomInfo.paymentType.equals("SelfPay")) {
            mPaymentTypeStr = "SelfPay";
            return PAY_HOTEL_TYPE;
        } else if (mRoomInfo.paymentType.equals("Prepay")) {
            // "Prepay" records its string but has no return of its own, so it continues to the
            // credit-card return below.
            mPaymentTypeStr = "Prepay";
        } else if (mRoomInfo.paymentType.equals("online")) {
            mPaymentTypeStr = "online";
            return ALIPAY_TYPE;
        } else if (mRoomInfo.paymentType.equals("Guarentee")) {
            mPaymentTypeStr = "Guarentee";
        }
        return CREDIT_CARD_TYPE;
    }

    private String mName = "";
    /**
     * -1 until an ID type is picked or loaded from preferences; it indexes ID_HOLDER_NAME and is
     * sent as "IdType".
     */
    private int mIDTypeIndex = -1;
    private int IDENTIFY_CARD = 0;
    private int PASSPORT = 1;
    private int OTHER_CARD = 2;

    /**
     * Posts a card-guaranteed order to SUBMIT_ORDER with contact, stay, room and card fields, all
     * read from the views at the moment of the call.
     */
    private void submitCreditOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Expands the guest name to one entry per room, as built in changeName.
        String aName = changeName(mRoomNumIndex, mEtName.getText().toString());
        params.put("Name", aName);   // 入住人, 多间时以逗号分隔
        params.put("Email", mEtEmail.getText()); // 邮箱
        params.put("Mobile", mEtPhone.getText()); // 手机号
        params.put("hotelName", mHotelDetail.name);
        params.put("hotelAddress", mHotelDetail.address);
        params.put("ArrivalDate", mCheckin);  // 入住时间
        params.put("DepartureDate", mCheckout);  // 离店时间
        params.put("HotelId", mHotelDetail._id);
        params.put("ElongId", mHotelDetail.elong_id);  // 艺龙hotelId
        params.put("RatePlanId", mRoomInfo.ratePlanId);
        params.put("TotalPrice", mTotalPrice);   // 总价(房间价格*房间数)
        params.put("bedType", mRoomInfo.bedType);   // 床的类型
        // The room type id must be numeric text, and 10000 is added before sending, so "205" goes
        // out as 10205; non-numeric text makes parseInt throw before the request is made.
        params.put("RoomTypeId", Integer.parseInt(mRoomInfo.roomTypeId)+10000);  // 该房间类型的房间id
        params.put("roomName", mRoomInfo.name);  // 房间名
        params.put("CardNumber", mEtCardId.getText().toString());  // 信用卡号
        params.put("IdType", mIDTypeIndex);  // 证件类型
        params.put("ExpMonth", mMonth);  // 信用卡有效期
        params.put("ExpYear", mYear);
        params.put("IdNum", mEtCertifiId.getText());  //证件号码
        params.put("HolderName", mEtCardName.getText());   // 信用卡持卡人
        params.put("CVV", mEtCode.getText());    // CVV 信用卡背面三位安全码
        // Fixed payment method value, sent the same way by both SUBMIT_ORDER paths.
        params.put("PaymentMethod", "Elong");
        params.put("enterprise", mEtCompanyCode.getText().toString());  // 公司代码
        params.put("session_id", mSessionId);
        // Carries the coupon code text, which is empty when no coupon was chosen or entered.
        params.put("cashback", mEtDiscount.getText());  // 立减
        params.put("PaymentType", mPaymentTypeStr);

        client.post(Constant.SUBMIT_ORDER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Dismissed first so the progress dialog closes whatever the response says.
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response succ", "succ");
                String status = response.optString("status");
                String success = response.optString("Success");
                // optString returns an empty string for a missing key, so a response without
                // "status" is judged by "Success" instead, where only the exact text "true" counts
                // as success.
                if (status.equals("fail")) {
                    MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelBookActivity.this);
                    String message = response.optString("message");
                    String elongCode = response.optString("ElongCode");
                    String description = response.optString("Description");
                    String showErrorMsg;
                    // Takes the first usable error text in the order message, ElongCode,
                    // Description; an empty value or the literal text "null" is skipped, and
                    // Description is used even when it is empty.
                    if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                        showErrorMsg = message;
                    } else if (!TextUtils.isEmpty(elongCode) && !"null".equals(elongCode)) {
                        showErrorMsg = elongCode;
                    } else {
                        showErrorMsg = description;
                    }
                    // The dialog is taken from the builder before setup so the positive-button
                    // listener can dismiss it.
                    final Dialog dialog = dialogBuilder.getDialog();
                    dialogBuilder.setTitle("预定失败").setContent(showErrorMsg).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    if (success.equals("true")) {
                        // Builds an EOrder from local state rather than from the response,
                        // serializes it with Gson under "gson" for the detail screen, and finishes
                        // this form so Back does not return to it.
                        Intent i = new Intent(HotelBookActivity.this, OrderDetailActivity.class);
                        EOrder order = new EOrder();
                        order.address = mHotelDetail.address;
                        order.hotelId = mHotelDetail._id;
                        order.checkin = mCheckin;
                        order.checkout = mCheckout;
                        order.customerEmail = mEtEmail.getText().toString();
                        order.customerName = mEtName.getText().toString();
                        order.customerPhone = mEtPhone.getText().toString();
                        // elongOrderId receives the hotel's elong_id field, not an id from this
                        // response.
                        order.elongOrderId = mHotelDetail.elong_id;
                        order.lat = mHotelDetail.latitude;
                        order.lon = mHotelDetail.longitude;
                        order.hotelName = mHotelDetail.name;
                        order.totalPrice = String.valueOf(mTotalPrice);
                        try {
                            // Same first-image lookup as in initView; on JSONException the order
                            // simply has no image.
                            order.image = (String) mHotelDetail.images.get(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        order.roomName = mRoomInfo.name;
                        order.phone = mHotelDetail.phone;
                        Gson gson = new Gson();
                        String gsonString = gson.toJson(order);
                        i.putExtra("gson", gsonString);
                        startActivity(i);
                        finish();
                    } else {
                        String message = response.optString("message");
                        String elongCode = response.optString("ElongCode");
                        String description = response.optString("Description");
                        String showErrorMsg;
                        if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                            showErrorMsg = message;
                        } else if (!TextUtils.isEmpty(elongCode) && !"null".equals(elongCode)) {
                            showErrorMsg = elongCode;
                        } else {
                            showErrorMsg = description;
                        }
                        MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelBookActivity.this);
                        final Dialog dialog = dialogBuilder.getDialog();
                        dialogBuilder.setTitle("预定失败").setContent(showErrorMsg).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }

            }

            // This JSONObject overload is the shared alert path; the string and array overloads
            // below pass null to it, so every transport or parse failure shows the same
            // server-error alert and dismisses the progress dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Casting null to JSONObject binds the call to the overload above and not back to
                // this one.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    /**
     * Posts a pay-at-hotel order to SUBMIT_ORDER with the same fields as submitCreditOrder minus
     * the card data, and handles the reply the same way.
     */
    private void submitPayHotelOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String aName = changeName(mRoomNumIndex, mEtName.getText().toString());
        params.put("Name", aName);   // 入住人, 多间时以逗号分隔
        params.put("Email", mEtEmail.getText()); // 邮箱
        params.put("Mobile", mEtPhone.getText()); // 手机号
        params.put("hotelName", mHotelDetail.name);
        params.put("hotelAddress", mHotelDetail.address);
        params.put("ArrivalDate", mCheckin);  // 入住时间
        params.put("DepartureDate", mCheckout);  // 离店时间
        params.put("HotelId", mHotelDetail._id);
        params.put("ElongId", mHotelDetail.elong_id);  // 艺龙hotelId
        params.put("RatePlanId", mRoomInfo.ratePlanId);
        params.put("TotalPrice", mTotalPrice);   // 总价(房间价格*房间数)
        params.put("bedType", mRoomInfo.bedType);   // 床的类型
        params.put("RoomTypeId", Integer.parseInt(mRoomInfo.roomTypeId)+10000);  // 该房间类型的房间id
        params.put("roomName", mRoomInfo.name);  // 房间名
        params.put("enterprise", mEtCompanyCode.getText().toString());  // 公司代码
        params.put("PaymentMethod", "Elong");
        params.put("session_id", mSessionId);
        params.put("cashback", mEtDiscount.getText());  // 立减
        params.put("PaymentType", mPaymentTypeStr);

        client.post(Constant.SUBMIT_ORDER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response succ", "succ");
                String status = response.optString("status");
                String success = response.optString("Success");
                // Same "status" and "Success" handling as in submitCreditOrder, including the
                // error-text fallback order.
                if (status.equals("fail")) {
                    String message = response.optString("message");
                    String elongCode = response.optString("ElongCode");
                    String description = response.optString("Description");
                    String showErrorMsg;
                    if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                        showErrorMsg = message;
                    } else if (!TextUtils.isEmpty(elongCode) && !"null".equals(elongCode)) {
                        showErrorMsg = elongCode;
                    } else {
                        showErrorMsg = description;
                    }
                    MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelBookActivity.this);
                    final Dialog dialog = dialogBuilder.getDialog();
                    dialogBuilder.setTitle("预定失败").setContent(showErrorMsg).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    if (success.equals("true")) {
                        String orderId = response.optString("OrderId");
                        Intent i = new Intent(HotelBookActivity.this, OrderDetailActivity.class);
                        EOrder order = new EOrder();
                        order.address = mHotelDetail.address;
                        order.hotelId = mHotelDetail._id;
                        order.checkin = mCheckin;
                        order.checkout = mCheckout;
                        order.customerEmail = mEtEmail.getText().toString();
                        order.customerName = mEtName.getText().toString();
                        order.customerPhone = mEtPhone.getText().toString();
                        order.elongOrderId = mHotelDetail.elong_id;
                        order.lat = mHotelDetail.latitude;
                        order.lon = mHotelDetail.longitude;
                        order.hotelName = mHotelDetail.name;
                        order.totalPrice = String.valueOf(mTotalPrice);
                        try {
                            order.image = (String) mHotelDetail.images.get(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        order.roomName = mRoomInfo.name;
                        order.phone = mHotelDetail.phone;
                        Gson gson = new Gson();
                        String gsonString = gson.toJson(order);
                        i.putExtra("gson", gsonString);
                        startActivity(i);
                        finish();
                    } else {
                        String message = response.optString("message");
                        String elongCode = response.optString("ElongCode");
                        String description = response.optString("Description");
                        String showErrorMsg;
                        if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
                            showErrorMsg = message;
                        } else if (!TextUtils.isEmpty(elongCode) && !"null".equals(elongCode)) {
                            showErrorMsg = elongCode;
                        } else {
                            showErrorMsg = description;
                        }
                        MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelBookActivity.this);
                        final Dialog dialog = dialogBuilder.getDialog();
                        dialogBuilder.setTitle("预定失败").setContent(showErrorMsg).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }

            }

            // Unlike submitCreditOrder, each failure overload here shows its own server-error
            // alert and dismisses the progress dialog before logging the error body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", errorResponse.toString());
            }

        });
    }

    /**
     * Records an order paid through the charge path and is called only from onActivityResult after
     * a "success" payment result. It posts to SUBMIT_ALIPAY_ORDER with its own key names such as
     * "SessionID", "Checkin" and "Checkout", and sends the name as typed, without changeName
     * expansion.
     */
    private void submitAlipayOrder() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("SessionID", mSessionId);
        params.put("Name", mEtName.getText());
        params.put("Email", mEtEmail.getText());
        params.put("Mobile", mEtPhone.getText());
        params.put("hotelName", mHotelDetail.name);
        params.put("hotelAddress", mHotelDetail.address);
        params.put("HotelId", mHotelDetail._id);
        params.put("Checkin", mCheckin);
        params.put("Checkout", mCheckout);
        // The room type id is sent as stored, without the 10000 offset used for SUBMIT_ORDER.
        params.put("roomID", mRoomInfo.roomTypeId);
        params.put("roomName", mRoomInfo.name);
        params.put("TotalPrice", mTotalPrice);
        params.put("enterprise", mEtCompanyCode.getText().toString());
        params.put("cashback", mEtDiscount.getText());

        client.post(Constant.SUBMIT_ALIPAY_ORDER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response server succ", response.toString());
                // Success is judged only by a non-zero "affectedRows"; a missing key counts as 0,
                // shows a toast and leaves the form open.
                int affectedRows = response.optInt("affectedRows", 0);
                if (affectedRows == 0) {
                    ToastUtils.toast(HotelBookActivity.this, "数据插入失败");
                } else {
                    // On success opens the order detail screen with the same locally built EOrder
                    // as the other paths, then finishes this form.
                    Intent i = new Intent(HotelBookActivity.this, OrderDetailActivity.class);
                    EOrder order = new EOrder();
                    order.address = mHotelDetail.address;
                    order.hotelId = mHotelDetail._id;
                    order.checkin = mCheckin;
                    order.checkout = mCheckout;
                    order.customerEmail = mEtEmail.getText().toString();
                    order.customerName = mEtName.getText().toString();
                    order.customerPhone = mEtPhone.getText().toString();
                    order.elongOrderId = mHotelDetail.elong_id;
                    order.lat = mHotelDetail.latitude;
                    order.lon = mHotelDetail.longitude;
                    order.hotelName = mHotelDetail.name;
                    order.totalPrice = String.valueOf(mTotalPrice);
                    try {
                        order.image = (String) mHotelDetail.images.get(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    order.roomName = mRoomInfo.name;
                    order.phone = mHotelDetail.phone;
                    Gson gson = new Gson();
                    String gsonString = gson.toJson(order);
                    i.putExtra("gson", gsonString);
                    startActivity(i);
                    finish();
                }

            }

            // As in submitPayHotelOrder, every failure overload alerts and dismisses the progress
            // dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();

                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", errorResponse.toString());
            }
        });

    }

    /**
     * First step of the online path: posts only the room name, total and coupon code to
     * ALIPYA_CHARGE, then hands the returned charge JSON to the payment activity.
     */
    private void alipayRequest(String roomName, int totalPrice, String cashback) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("roomName", roomName);
        params.put("TotalPrice", totalPrice);
        params.put("cashback", cashback);

        client.post(Constant.ALIPYA_CHARGE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response alipay succ", response.toString());

                // EAlipayReturnInfo parses the response only so its status can be read; a "fail"
                // status shows the server's message and stops the flow.
                EAlipayReturnInfo alipayInfo = EAlipayReturnInfo.getSelf(response);
                if (alipayInfo.status.equals("fail")) {
                    MDDialogBuilder dialogBuilder = new MDDialogBuilder(HotelBookActivity.this);
                    final Dialog dialog = dialogBuilder.getDialog();
                    dialogBuilder.setTitle("预定失败").setContent(response.optString("message")).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // 开启微信或支付宝支付
                    Intent intent = new Intent();
                    // The payment activity is addressed by class name under this app's own
                    // package, so an activity with that name must be declared in this app; the
                    // whole response string is passed as the charge extra.
                    String packageName = getPackageName();
                    ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", response.toString());
                    // Started for a result so the outcome returns to onActivityResult under
                    // REQUEST_CODE_PAYMENT.
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", String.valueOf(errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AlertView alertView = new AlertView(null, "服务器连接异常", null, new String[]{"确定"}, null, HotelBookActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                });
                alertView.show();
                ProgressDialogUtil.getInstance().dissmissProgressDialog();
                Log.e("response errorCode", errorResponse.toString());
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the payment request with RESULT_OK and reads the outcome from the
        // "pay_result" extra.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                Log.e("Alipay result", result);
                Log.e("error_msg", errorMsg);
                Log.e("extra_msg", extraMsg);
                MDDialogBuilder dialogBuilder = new MDDialogBuilder(this);
                final Dialog dialog = dialogBuilder.getDialog();
                // On "success" the order is posted through submitAlipayOrder and a toast is shown
                // at once, before that request has answered.
                if (result.equals("success")) {
                    submitAlipayOrder();
                    ToastUtils.toast(HotelBookActivity.this, "预定成功！");
                } else {
                    String tmpTips;
                    // Other results map to messages: "invalid" asks the user to install the
                    // payment app, "fail" reports a failed payment, and any other text is reported
                    // as cancelled.
                    if (result.equals("invalid")) {
                        tmpTips = "请安装支付宝";
                        dialogBuilder.setTitle("预定失败").setContent(tmpTips).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else if (result.equals("fail")) {
                        tmpTips = "支付失败";
                        dialogBuilder.setTitle("预定失败").setContent(tmpTips).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        tmpTips = "支付已取消";
                        dialogBuilder.setTitle("预定失败").setContent(tmpTips).setPositiveText("知道了").setOnPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }

            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that reaches the activity without being consumed by a view hides the keyboard,
        // and default handling then continues.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                mInputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * Builds the comma-separated guest list sent as "Name", where roomNum is the zero-based room
     * index and each extra room adds the name with a letter starting at B. For name "X" and index
     * 2 the loop runs i=1 and i=2 and returns "X,XB,XC"; index 0 returns the name unchanged.
     */
    private String changeName(int roomNum, String name) {
        String tmpName = name;
        if (roomNum >= 1) {
            for (int i = 1; i <= roomNum; i++) {
                tmpName += "," +name+ (char)('A' + i);
            }
        }
        return tmpName;
    }
}
