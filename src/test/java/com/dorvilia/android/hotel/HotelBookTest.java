/*
 * Exercises the booking form that opens from a hotel detail once a room is chosen, running against
 * the local test server. Each test reaches the form through book(), which loads the detail,
 * broadcasts a CHOOSE_ROOM index, taps book and starts HotelBookActivity from the captured intent.
 * The tests then drive the form's dialogs, coupon picker and validation, and place orders that are
 * paid at the hotel, guaranteed by a card, or paid online. Server-side effects are checked by
 * reading the user's orders back as raw JSON text. PaymentActivity's static pay result is shared
 * across tests and is reset after each one.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static com.dorvilia.android.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.usercenter.CouponActivity;
import com.dorvilia.android.usercenter.OrderDetailActivity;
import com.dorvilia.android.utils.CerGlobeMsgCenter;
import com.dorvilia.android.widgets.WheelView;
import com.pingplusplus.android.PaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Booking from a hotel detail with a room chosen: the form, its choices, validation, and the three
 * ways to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelBookTest {

    /**
     * Detail screen opened by the latest book() call, kept so a test can check that confirming an
     * order also finishes it.
     */
    private HotelDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // setPayResult is static, so a test that sets success would otherwise leave later
        // online-payment tests paying successfully.
        PaymentActivity.setPayResult("cancel");
    }

    private HotelBookActivity book(int hotelId, int room) throws Exception {
        // Check-in today and check-out tomorrow, so every booking here covers one night.
        Intent intent = new Intent().putExtra("id", hotelId).putExtra("checkin", HotelDetailTest.day(0))
                .putExtra("checkout", HotelDetailTest.day(1));
        detail = TestSupport.start(HotelDetailActivity.class, intent);
        // Waits until the room label holds real text rather than being empty or the choose-room
        // placeholder, which means the room list has loaded and a CHOOSE_ROOM index can refer to
        // an existing room.
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_room_kind)).getText().length() > 0
                && !"选择房型".contentEquals(((TextView) detail.findViewById(R.id.tv_room_kind)).getText()));
        // Room indices on hotel 101, as the assertions show: 0 is the river-view king room, 1 is
        // the deluxe twin at ￥980 a night, and 2 is the executive suite.
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.CHOOSE_ROOM, room);
        click(detail.findViewById(R.id.tv_book));
        return TestSupport.start(HotelBookActivity.class, shadowOf(detail).getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A name, an 11-digit phone and an email that each pass the form's checks; on rooms that need
     * a card, the check code and ID number must also be filled.
     */
    private static void fillGuest(HotelBookActivity book) {
        field(book, R.id.hotel_book_et_name).setText("李明");
        field(book, R.id.hotel_book_et_phone).setText("13812345678");
        field(book, R.id.hotel_book_et_email).setText("li.ming@mail.example.cn");
    }

    /** A card kept from an earlier booking: its expiry, ID type and holder fill the form. */
    private static void savedCard() {
        // commit writes synchronously, so the values are in place before the booking activity
        // reads them. No card number is stored, so the card field starts empty.
        com.dorvilia.android.utils.MyApplication.getContextObject().getSharedPreferences("user_info", 0).edit()
                .putInt("card_info_vality_year", 2028).putInt("card_info_vality_month", 6)
                .putInt("card_info_certification_type_index", 0).putString("card_info_holder_name", "李明").commit();
    }

    /**
     * Returns the server's response body unparsed; "[]" means the user has no stored orders.
     */
    private static String orders(EUserInfo user) throws Exception {
        return TestSupport.post("user/orders", "session_id=" + user.sessionId);
    }

    @Test
    public void theFormShowsTheStayAndFillsTheLoggedInUserAndCard() throws Exception {
        EUserInfo user = TestSupport.login();
        // These values are set on the EUserInfo returned by login, and the form reads the guest
        // details from that object.
        user.name = "李明";
        user.email = "li.ming@mail.example.cn";
        user.phone = "13812345678";
        // Certification type index 1 is expected to show as passport, while the default pick in
        // the ID-type dialog shows as ID card.
        com.dorvilia.android.utils.MyApplication.getContextObject().getSharedPreferences("user_info", 0).edit()
                .putString("card_info_id", "6222020000000000").putInt("card_info_vality_year", 2028)
                .putInt("card_info_vality_month", 6).putInt("card_info_certification_type_index", 1).commit();
        HotelBookActivity book = book(101, 1);
        assertEquals("外滩江景酒店", text(book, R.id.hotel_book_tv_hotel_name));
        assertEquals("豪华双床房", text(book, R.id.hotel_book_tv_room_type));
        assertEquals(HotelDetailTest.day(1), text(book, R.id.hotel_book_tv_leave_date));
        assertEquals("/1晚", text(book, R.id.tv_day_count));
        // One room for one night: 1 × 1 × 980 gives ￥980.
        assertEquals("￥980", text(book, R.id.tv_total_price));
        assertEquals("李明", field(book, R.id.hotel_book_et_name).getText().toString());
        assertEquals("13812345678", field(book, R.id.hotel_book_et_phone).getText().toString());
        assertEquals("6222020000000000", field(book, R.id.hotel_book_et_card_id).getText().toString());
        assertEquals("2028-6", text(book, R.id.hotel_book_et_validity));
        assertEquals("护照", text(book, R.id.hotel_book_et_certification_type));
        assertEquals(View.VISIBLE, book.findViewById(R.id.hotel_book_ll_need_card).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.hotel_book_tv_coupon).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.hotel_book_et_discount).getVisibility());
    }

    @Test
    public void aGuestGetsTheDiscountFieldAndNoCard() throws Exception {
        // Not logged in, so the coupon chooser is hidden and a free-text discount code field is
        // shown; room 0 needs no card.
        HotelBookActivity book = book(101, 0);
        assertEquals(View.GONE, book.findViewById(R.id.hotel_book_tv_coupon).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.hotel_book_et_discount).getVisibility());
        assertEquals(View.GONE, book.findViewById(R.id.hotel_book_ll_need_card).getVisibility());
        assertEquals("立减:50", text(book, R.id.tv_cashback));
    }

    @Test
    public void roomCountIdTypeAndExpiryDialogsSetTheirValues() throws Exception {
        HotelBookActivity book = book(101, 1);
        click(book.findViewById(R.id.hotel_book_tv_num));
        book.getFragmentManager().executePendingTransactions();
        DialogFragment rooms = (DialogFragment) book.getFragmentManager().findFragmentByTag("tag");
        WheelView wheel = (WheelView) rooms.getView().findViewById(R.id.hotel_book_wheel_view);
        TestSupport.settle();
        // Scrolls the wheel by two thirds of its height and releases it. Idling the main looper
        // for 500 ms lets posted work run before OK is pressed; the test expects 3 rooms.
        wheel.scrollTo(0, wheel.getHeight() / 3 * 2);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        click(rooms.getView().findViewById(R.id.room_num_choose_btn_ok));
        assertEquals("3间", text(book, R.id.hotel_book_tv_num));
        // Three rooms for one night at 980 gives ￥2940.
        assertEquals("￥2940", text(book, R.id.tv_total_price));

        click(book.findViewById(R.id.hotel_book_et_certification_type));
        book.getFragmentManager().executePendingTransactions();
        DialogFragment idTypes = (DialogFragment) book.getFragmentManager().findFragmentByTag("tag");
        // OK without moving the wheel keeps the default ID type.
        click(idTypes.getView().findViewById(R.id.room_num_choose_btn_ok));
        assertEquals("身份证", text(book, R.id.hotel_book_et_certification_type));

        click(book.findViewById(R.id.hotel_book_et_validity));
        DatePickerDialog expiry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March and the label shows 2029-3, with
        // year and month unpadded.
        expiry.updateDate(2029, 2, 1);
        click(expiry.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("2029-3", text(book, R.id.hotel_book_et_validity));
    }

    @Test
    public void theRoomCountDialogOutlivesARecreatedScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<HotelBookActivity> controller =
                Robolectric.buildActivity(HotelBookActivity.class, book(101, 1).getIntent()).setup();
        click(controller.get().findViewById(R.id.hotel_book_tv_num));
        // The room-count dialog is open when the activity is recreated; after pending transactions
        // run, it is found again under the same "tag" and still sets the count on the new
        // activity. OK with the default gives 1 room.
        controller.recreate();
        controller.get().getFragmentManager().executePendingTransactions();
        DialogFragment rooms = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("tag");
        click(rooms.getView().findViewById(R.id.room_num_choose_btn_ok));
        assertEquals("1间", text(controller.get(), R.id.hotel_book_tv_num));
    }

    @Test
    public void aCouponIsChosenFromTheUsersCouponsAndCleared() throws Exception {
        EUserInfo user = TestSupport.login();
        // Redeems the WEEKEND code for this user first, so the coupon list has an entry to pick.
        TestSupport.post("user/coupon/valid", "session_id=" + user.sessionId + "&code=WEEKEND");
        HotelBookActivity book = book(101, 0);
        click(book.findViewById(R.id.hotel_book_tv_coupon));
        Intent select = shadowOf(book).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), select.getComponent().getClassName());
        final CouponActivity coupons = TestSupport.start(CouponActivity.class, select);
        final android.widget.ListView list = (android.widget.ListView) coupons.findViewById(R.id.coupon_lv);
        TestSupport.waitForRows(list, 2);
        // The second of the two rows is chosen; picking it closes CouponActivity and fills both
        // the coupon label and the discount code.
        list.performItemClick(null, 1, 1);
        assertTrue(coupons.isFinishing());
        assertEquals("￥30优惠券", text(book, R.id.hotel_book_tv_coupon));
        assertEquals("WEEKEND", field(book, R.id.hotel_book_et_discount).getText().toString());
        // The clear button empties the coupon label and hides itself.
        click(book.findViewById(R.id.ib_coupon));
        assertEquals("", text(book, R.id.hotel_book_tv_coupon));
        assertEquals(View.GONE, book.findViewById(R.id.ib_coupon).getVisibility());
    }

    @Test
    public void invalidFieldsStopTheOrderWithTheirToasts() throws Exception {
        EUserInfo user = TestSupport.login();
        // Room 1 requires a card, so the check code and ID number are validated as well.
        HotelBookActivity book = book(101, 1);
        // Each row is a name, phone, email and expected toast. Only the named field is wrong, but
        // every row leaves the check code empty, so the expected toasts show that name, phone and
        // email are checked before the code.
        String[][] cases = {{"李", "13812345678", "li@mail.example.cn", "请填写正确的入住人"},
                {"李明", "1381234", "li@mail.example.cn", "请填写正确的手机号码"},
                {"李明", "13812345678", "li@", "请填写正确的邮箱"},
                {"李明", "13812345678", "li@mail.example.cn", "请填写正确的校验码"}};
        for (String[] c : cases) {
            field(book, R.id.hotel_book_et_name).setText(c[0]);
            field(book, R.id.hotel_book_et_phone).setText(c[1]);
            field(book, R.id.hotel_book_et_email).setText(c[2]);
            click(book.findViewById(R.id.tv_book));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // With the code filled and the ID number empty, the ID-number toast is the first failure,
        // so it is checked after the code.
        field(book, R.id.hotel_book_et_code).setText("123");
        field(book, R.id.hotel_book_et_certification_id).setText("");
        click(book.findViewById(R.id.tv_book));
        assertEquals("请填写正确的证件号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());
        // No failed attempt opened a screen or stored an order.
        assertEquals("[]", orders(user));
    }

    @Test
    public void payAtHotelStoresTheOrderAndItsConfirmationClosesBookingAndDetail() throws Exception {
        EUserInfo user = TestSupport.login();
        // Room 0 is paid at the hotel: the order is stored by the server and the confirmation
        // screen opens without any payment step.
        HotelBookActivity book = book(101, 0);
        fillGuest(book);
        click(book.findViewById(R.id.tv_book));
        // The order request completes asynchronously, so the test polls until the next activity
        // has been started.
        TestSupport.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        Intent confirmation = shadowOf(book).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), confirmation.getComponent().getClassName());
        assertTrue(orders(user).contains("\"room_name\":\"江景大床房\""));
        OrderDetailActivity order = TestSupport.start(OrderDetailActivity.class, confirmation);
        assertEquals("外滩江景酒店", text(order, R.id.order_detail_tv_name));
        // Confirming on the order detail finishes that screen, the booking form and the hotel
        // detail together.
        click(order.findViewById(R.id.top_nav_right_tv));
        assertTrue(order.isFinishing());
        assertTrue(book.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aCardRoomSendsTheCardAndARefusalShowsTheServersMessage() throws Exception {
        EUserInfo user = TestSupport.login();
        savedCard();
        // Hotel 102's room 0 requires a card guarantee. The saved card supplies the expiry, ID
        // type and holder but no card number, so the first attempt is refused.
        HotelBookActivity book = book(102, 0);
        fillGuest(book);
        field(book, R.id.hotel_book_et_code).setText("123");
        field(book, R.id.hotel_book_et_certification_id).setText("310101199001011234");
        click(book.findViewById(R.id.tv_book));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("预定失败", ((TextView) refused.findViewById(R.id.tv_title)).getText().toString());
        // The refusal dialog shows the server's own message as its content.
        assertEquals("此房间需要信用卡担保", ((TextView) refused.findViewById(R.id.tv_content)).getText().toString());
        // With a card number added, the same booking goes through and is stored.
        field(book, R.id.hotel_book_et_card_id).setText("6222020000000000");
        click(book.findViewById(R.id.tv_book));
        TestSupport.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertTrue(orders(user).contains("\"hotel_name\":\"静安精品酒店\""));
    }

    @Test
    public void anUnreachableServerOnACardOrderIsShown() throws Exception {
        savedCard();
        HotelBookActivity book = book(102, 0);
        fillGuest(book);
        field(book, R.id.hotel_book_et_code).setText("123");
        field(book, R.id.hotel_book_et_certification_id).setText("310101199001011234");
        // Stopping the server after the form is loaded means only the booking request fails.
        TestSupport.stopServer();
        click(book.findViewById(R.id.tv_book));
        // Searches the whole window for the connection-error text, so it is found whether it
        // appears in a toast-like view or a dialog, and the progress indicator must be gone.
        TestSupport.waitFor(() -> TestSupport.findText(book.getWindow().getDecorView(), "服务器连接异常") != null);
        assertFalse(TestSupport.progressShowing());
    }

    private Intent payOnline(HotelBookActivity book) throws Exception {
        fillGuest(book);
        click(book.findViewById(R.id.tv_book));
        // Online payment is started for a result. The test then builds the payment activity from
        // that intent, feeds its result code and data back to the booking form, and settles so the
        // form's result handling runs before returning the payment intent.
        TestSupport.waitFor(() -> shadowOf(book).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals("com.dorvilia.android.wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        shadowOf(book).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        TestSupport.settle();
        return pay;
    }

    @Test
    public void onlinePaymentAnswersUnpaidAndStoresNothing() throws Exception {
        EUserInfo user = TestSupport.login();
        HotelBookActivity book = book(101, 2);
        // Room 2 is paid online, and its charge extra names the suite. With the default cancel
        // result, a cancelled-payment dialog appears, nothing is stored and the form stays open.
        assertTrue(payOnline(book).getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("行政套房"));
        assertEquals("支付已取消", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_content)).getText().toString());
        assertEquals("[]", orders(user));
        assertFalse(book.isFinishing());
    }

    @Test
    public void aPaidOnlineOrderIsStoredAndItsDetailOpens() throws Exception {
        EUserInfo user = TestSupport.login();
        HotelBookActivity book = book(101, 2);
        // Set before payOnline, because the payment activity built inside it reads the result when
        // it is set up.
        PaymentActivity.setPayResult("success");
        payOnline(book);
        TestSupport.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        assertTrue(orders(user).contains("\"room_name\":\"行政套房\""));
    }
}
