/*
 * Drives the user-center screens under Robolectric against the test server, with the logged-in
 * user from setUp supplying the session id for every post and the promo code compared on screen.
 * Each test first creates its own records, mostly orders through order(), then starts a screen and
 * checks rows, dialogs, toasts and the intents it launches. Each started intent is taken from the
 * previous screen and passed to TestSupport.start, so the next screen runs with the extras that
 * screen set and the steps must run in the order written.
 */
package com.dorvilia.android.usercenter;

import static com.dorvilia.android.TestSupport.click;
import static com.dorvilia.android.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EHotel;
import com.dorvilia.android.entities.EUserInfo;
import com.dorvilia.android.hotel.HotelDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's orders, coupons, cashback, promo code and saved hotels.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRecordsTest {

    /**
     * Set again in setUp before every test; its sessionId goes into each post, its id builds the
     * cashback code, and its promotionCode is compared with screen text, while one test overwrites
     * the sessionId on purpose.
     */
    private EUserInfo user;

    @Before
    public void setUp() throws Exception {
        // The server is started before login, and both run before every test, so each test works
        // with the user that login returns.
        TestSupport.startServer();
        user = TestSupport.login();
    }

    /**
     * Room is added to 10000 to form the room type id, so order("101", 1) posts RoomTypeId=10001
     * for hotel 101 with a TotalPrice of 880, which is the price the order list is expected to
     * show.
     */
    private void order(String hotel, int room) throws Exception {
        TestSupport.post("order/submit", "HotelId=" + hotel + "&RoomTypeId=" + (10000 + room) + "&Name=李明&Mobile=13812345678"
                + "&ArrivalDate=2026.12.20&DepartureDate=2026.12.21&TotalPrice=880&CardNumber=6222&CVV=123&IdNum=31&session_id="
                + user.sessionId);
    }

    /**
     * A missing id makes findViewById return null, and the call on it then throws
     * NullPointerException, so a wrong id fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the activity's decor view, the root of its whole window, and callers treat a
     * non-null result as the message having appeared.
     */
    private static View shown(Activity activity, String text) {
        return TestSupport.findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Books one room at hotel 101, then walks from the order list row to the order detail and
     * tries each detail action. The row's 880 price comes from the posted TotalPrice.
     */
    @Test
    public void ordersAreListedAndARowOpensItsDetail() throws Exception {
        order("101", 1);
        OrderListActivity orders = TestSupport.start(OrderListActivity.class, null);
        final ListView list = (ListView) orders.findViewById(R.id.order_lv);
        TestSupport.waitForRows(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("外滩江景酒店", text(row, R.id.order_tv_title));
        assertEquals("￥880", text(row, R.id.order_tv_price));
        assertEquals("￥50", text(row, R.id.order_tv_cashback));
        click(orders.findViewById(R.id.user_center_ll_call_phone));
        // The phone tap opens an alert dialog, so the number is read from the latest dialog's own
        // window, not from the activity.
        assertEquals("05550100000", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_content));
        // The click's started intent is passed to start, so the detail screen gets whatever extras
        // the list put on it.
        list.performItemClick(row, 0, 0);
        OrderDetailActivity detail = TestSupport.start(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
        assertEquals("江景大床房", text(detail.getWindow().getDecorView(), R.id.order_detail_tv_room_type));
        assertEquals("2026.12.20", text(detail.getWindow().getDecorView(), R.id.order_detail_tv_checkin));
        click(detail.findViewById(R.id.order_detail_ll_navigation));
        // With no location fix, the navigation tap only shows a toast, and the test checks that
        // text rather than a launched map.
        assertEquals("请先定位", ShadowToast.getTextOfLatestToast());
        click(detail.findViewById(R.id.order_detail_ll_phone));
        assertEquals("021-55500101", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_content));
        click(detail.findViewById(R.id.order_detail_ll_share));
        // Share goes through a chooser, so the real share intent sits in the chooser's
        // EXTRA_INTENT and its text must hold the hotel 101 link.
        assertTrue(shadowOf(detail).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains("hotelinfo/101"));
        click(detail.findViewById(R.id.top_nav_right_tv));
        Intent hotel = shadowOf(detail).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), hotel.getComponent().getClassName());
        // The hotel id is read as an int extra, 101, although the order posted it as the string
        // "101".
        assertEquals(101, hotel.getIntExtra("id", 0));
    }

    /**
     * Posts a second submit whose cashback field is WELCOME followed by the user id, then redeems
     * a code from the coupon screen. The only difference checked between the first row and the
     * redeemed row is the background resource, yhq2 against yhq1.
     */
    @Test
    public void couponsMarkTheUsedAndARedeemedCodeReloadsTheList() throws Exception {
        order("101", 1);
        TestSupport.post("order/submit", "HotelId=101&RoomTypeId=10001&Name=李明&cashback=WELCOME" + user.id
                + "&session_id=" + user.sessionId);
        CouponActivity coupons = TestSupport.start(CouponActivity.class, null);
        final ListView list = (ListView) coupons.findViewById(R.id.coupon_lv);
        TestSupport.waitForRows(list, 1);
        assertEquals(R.drawable.yhq2, shadowOf(list.getAdapter().getView(0, null, list)
                .findViewById(R.id.item_coupon_ll).getBackground()).getCreatedFromResId());
        click(coupons.findViewById(R.id.coupon_btn_code));
        ValidCouponActivity redeem = TestSupport.start(ValidCouponActivity.class, shadowOf(coupons).getNextStartedActivity());
        field(redeem, R.id.valid_coupon_et_code).setText("NOSUCHCODE");
        click(redeem.findViewById(R.id.valid_coupon_btn_submit));
        // The result of the check comes after the click, so the test polls for the invalid-code
        // toast while the redeem screen stays open.
        TestSupport.waitFor(() -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()));
        field(redeem, R.id.valid_coupon_et_code).setText("DV2026");
        click(redeem.findViewById(R.id.valid_coupon_btn_submit));
        TestSupport.waitFor(redeem::isFinishing);
        // The redeem screen finishing is not enough: the list already held from the coupon screen
        // must grow to two rows without that screen being started again.
        TestSupport.waitForRows(list, 2);
        View added = list.getAdapter().getView(1, null, list);
        assertEquals("ID:DV2026", text(added, R.id.item_coupon_tv_id));
        assertEquals(R.drawable.yhq1, shadowOf(added.findViewById(R.id.item_coupon_ll).getBackground()).getCreatedFromResId());
    }

    /**
     * Two orders, at hotels 101 and 102, give two cashback rows. The sum 80 arrives as an intent
     * extra, and both the total label and the unwithdrawn label must show it.
     */
    @Test
    public void cashbackSumsTheRowsAndAWithdrawalIsConfirmed() throws Exception {
        order("101", 1);
        order("102", 1);
        CashBackActivity cashback = TestSupport.start(CashBackActivity.class, new Intent().putExtra("cashbackSum", 80));
        final ListView list = (ListView) cashback.findViewById(R.id.user_center_cashback_lv);
        TestSupport.waitForRows(list, 2);
        assertEquals("80", text(cashback.getWindow().getDecorView(), R.id.user_center_cashback_tv_sum));
        assertEquals("80", text(cashback.getWindow().getDecorView(), R.id.user_center_cashback_tv_unwithdraw));
        assertEquals("未提现", text(list.getAdapter().getView(0, null, list), R.id.item_cashback_tv_withdraw));
        click(cashback.findViewById(R.id.top_nav_right_tv));
        CashWithdrawActivity withdraw = TestSupport.start(CashWithdrawActivity.class, shadowOf(cashback).getNextStartedActivity());
        // Submitting finishes the withdraw screen, after which the cashback screen behind it must
        // show the confirmation text.
        click(withdraw.findViewById(R.id.cash_withdraw_btn_submit));
        TestSupport.waitFor(withdraw::isFinishing);
        assertNotNull(shown(cashback, "稍后返现专员会电话联系您"));
        // The server's cashback answer must contain withdraw 1 and no withdraw 0 anywhere, so no
        // row is left unwithdrawn, not just the first.
        assertTrue(TestSupport.post("user/cashback", "session_id=" + user.sessionId).contains("\"withdraw\":1"));
        assertTrue(!TestSupport.post("user/cashback", "session_id=" + user.sessionId).contains("\"withdraw\":0"));
    }

    @Test
    public void thePromoCodeIsCopiedAndSharedWithTheServersTexts() throws Exception {
        PromoCodeActivity promo = TestSupport.start(PromoCodeActivity.class, null);
        // A non-empty title marks the server's texts as loaded, so the code and content checks
        // below wait for it.
        TestSupport.waitFor(() -> !text(promo.getWindow().getDecorView(), R.id.user_center_promo_tv_title).isEmpty());
        assertEquals(user.promotionCode, text(promo.getWindow().getDecorView(), R.id.user_center_tv_promo_code));
        assertTrue(text(promo.getWindow().getDecorView(), R.id.user_center_promo_tv_content).contains(user.promotionCode));
        click(promo.findViewById(R.id.user_center_tv_promo_code));
        // Tapping the code must put exactly the promotion code on the system clipboard and show
        // the copied message.
        assertEquals(user.promotionCode, ((ClipboardManager) promo.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertNotNull(shown(promo, "推广码已复制"));
        click(promo.findViewById(R.id.user_center_ib_sms));
        Intent sms = shadowOf(promo).getNextStartedActivity();
        // The SMS intent has "smsto:" with no number, so only the body carries the code.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(user.promotionCode));
        click(promo.findViewById(R.id.user_center_ib_email));
        assertTrue(shadowOf(promo).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains(user.promotionCode));
        click(promo.findViewById(R.id.user_center_ib_wechat));
        // The WeChat share text is checked for the invite page link rather than for the code
        // itself.
        assertTrue(shadowOf(promo).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains("page/invite"));
    }

    @Test
    public void aServerFailureOnThePromoCodeClosesIt() throws Exception {
        // Overwrites the session id on the logged-in user object before the screen starts. The
        // server-error text must then appear, the sms and email taps must start nothing, and
        // confirming the dialog must finish the screen.
        user.sessionId = "expired";
        PromoCodeActivity promo = TestSupport.start(PromoCodeActivity.class, null);
        TestSupport.waitFor(() -> shown(promo, "服务器连接异常") != null);
        click(promo.findViewById(R.id.user_center_ib_sms));
        click(promo.findViewById(R.id.user_center_ib_email));
        assertNull(shadowOf(promo).getNextStartedActivity());
        click(shown(promo, "确定"));
        assertTrue(promo.isFinishing());
    }

    @Test
    public void savedHotelsTheServerDoesNotAnswerCloseTheProgress() throws Exception {
        // With one saved hotel and the server stopped, the progress indicator must still go away
        // rather than stay up.
        HotelCollectionManager.getInstance().addCollectionHotel("102");
        TestSupport.stopServer();
        TestSupport.start(CollectionsActivity.class, null);
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
    }

    @Test
    public void savedHotelsComeFromTheServerAndRefreshOnReturn() throws Exception {
        // Uses an ActivityController so the same activity can be paused and resumed. The list is
        // empty with nothing saved, holds two rows after 102 and 103 are saved and it resumes, and
        // is empty again after both are removed and it resumes again.
        ActivityController<CollectionsActivity> controller = Robolectric.buildActivity(CollectionsActivity.class).setup();
        final ListView list = (ListView) controller.get().findViewById(R.id.lv_main);
        TestSupport.settle();
        assertEquals(0, list.getAdapter().getCount());
        HotelCollectionManager.getInstance().addCollectionHotel("102");
        HotelCollectionManager.getInstance().addCollectionHotel("103");
        controller.pause().resume();
        TestSupport.waitForRows(list, 2);
        // The first row is hotel 102, the first one saved, and tapping it starts the hotel page
        // with the int id 102.
        assertEquals("静安精品酒店", ((EHotel) list.getAdapter().getItem(0)).name);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(102, shadowOf(controller.get()).getNextStartedActivity().getIntExtra("id", 0));
        HotelCollectionManager.getInstance().removeCollectionHotel("102");
        HotelCollectionManager.getInstance().removeCollectionHotel("103");
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
