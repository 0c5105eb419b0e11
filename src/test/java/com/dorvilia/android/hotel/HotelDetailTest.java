/*
 * Checks the hotel detail screen for hotel 101 over two nights, loaded from the test server in
 * setUp before each test. The tests read the loaded labels, drive the first-visit guide, images,
 * address copy, call dialog, room dialog and description tabs, and re-run the page with new dates.
 * They also cover an unknown hotel (999), a sold-out one (103), saving the hotel and sharing it.
 * day() and intent() are package-visible, and HotelBookTest reuses day().
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.usercenter.HotelCollectionManager;
import com.dorvilia.android.utils.CerGlobeMsgCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Hotel detail: the hotel for the dates, guide, images, address, call, rooms, descriptions,
 * saving, sharing, dates and booking.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailTest {

    private HotelDetailActivity detail;

    /**
     * Today plus offset days in the default zone, formatted the same way as the dates the screens
     * display and send.
     */
    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy.MM.dd").format(cal.getTime());
    }

    static Intent intent(int id) {
        // Check-in today and check-out in two days, so the screen prices two nights.
        return new Intent().putExtra("id", id).putExtra("checkin", day(0)).putExtra("checkout", day(2));
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        detail = TestSupport.start(HotelDetailActivity.class, intent(101));
        // Blocks until the hotel name is filled, so each test starts from a loaded page.
        TestSupport.waitFor(() -> !text(R.id.tv_hotel_name).isEmpty());
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHotelForTheDatesWithTheFirstRoomAndItsDescriptions() throws Exception {
        assertEquals("外滩江景酒店", text(R.id.tv_hotel_name));
        assertEquals("上海市黄浦区中山东一路1号", text(R.id.tv_hotel_addr));
        assertEquals("共2晚", text(R.id.tv_hotel_total_day));
        assertEquals(day(0), text(R.id.tv_checkin_date));
        assertEquals("江景大床房", text(R.id.tv_room_kind));
        // Two nights of the first room: 2 × 880 gives ¥1760.
        assertEquals("¥1760", text(R.id.tv_total_price));
        assertEquals("立减:50", text(R.id.tv_cashback));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_images)).getAdapter().getCount());
        // The "why like" description is loaded into the web view from the test server base URL
        // plus the hotel id.
        assertEquals(TestSupport.base() + "page/whylike-101", shadowOf((WebView) detail.findViewById(R.id.wv_main)).getLastLoadedUrl());
        GridView facilities = (GridView) detail.findViewById(R.id.gv_facility);
        assertEquals(4, facilities.getAdapter().getCount());
        assertEquals("浴缸", ((TextView) facilities.getAdapter().getView(1, null, facilities).findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void theGuideStepsOnTapsOnTheFirstVisitOnly() throws Exception {
        View guide = detail.findViewById(R.id.start_rl_background);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // One tap moves the guide on from page 04 to page 05, and a second tap hides the whole
        // overlay.
        click(guide);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_guide_page_05).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_guide_page_04).getVisibility());
        click(guide);
        assertEquals(View.GONE, guide.getVisibility());
        // A second instance of the screen does not show the guide, so the seen state outlives the
        // activity.
        HotelDetailActivity again = TestSupport.start(HotelDetailActivity.class, intent(101));
        assertEquals(View.GONE, again.findViewById(R.id.start_rl_background).getVisibility());
    }

    @Test
    public void imagesAddressAndPhoneOpenTheirViews() throws Exception {
        ViewPager images = (ViewPager) detail.findViewById(R.id.vp_images);
        click(images.getChildAt(0));
        Intent list = shadowOf(detail).getNextStartedActivity();
        assertEquals(HotelImagesDetailActivity.class.getName(), list.getComponent().getClassName());
        HotelImagesDetailActivity full = TestSupport.start(HotelImagesDetailActivity.class, list);
        ViewGroup scroll = (ViewGroup) full.findViewById(android.R.id.content);
        // The full-screen image activity holds two image views, matching the two pager pages.
        assertEquals(2, ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildCount());

        // A long press on the address copies it to the clipboard and confirms this with a toast.
        detail.findViewById(R.id.tv_hotel_addr).performLongClick();
        assertEquals("地址已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("上海市黄浦区中山东一路1号", clipboard.getText().toString());

        click(detail.findViewById(R.id.ib_phone));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("021-55500101", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Accepting the dialog starts a direct ACTION_CALL with a tel: URI, not a dial screen.
        click(dialog.findViewById(R.id.tv_positive));
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:021-55500101", call.getDataString());
    }

    @Test
    public void aChosenRoomPricesTheNightsAndBookingCarriesIt() throws Exception {
        click(detail.findViewById(R.id.ib_choose_room));
        detail.getFragmentManager().executePendingTransactions();
        DialogFragment rooms = (DialogFragment) detail.getFragmentManager().findFragmentByTag("tag");
        ViewGroup rows = (ViewGroup) rooms.getView().findViewById(R.id.ll_bottom);
        assertEquals(3, rows.getChildCount());
        // Taps the third of the three room rows, which is the executive suite.
        click(rows.getChildAt(2));
        assertEquals("选择成功", ShadowToast.getTextOfLatestToast());
        assertEquals("行政套房", text(R.id.tv_room_kind));
        // Two nights at 1680 gives ¥3360; the suite also carries a larger cashback than room 0.
        assertEquals("¥3360", text(R.id.tv_total_price));
        assertEquals("立减:100", text(R.id.tv_cashback));
        click(detail.findViewById(R.id.tv_book));
        Intent book = shadowOf(detail).getNextStartedActivity();
        assertEquals(HotelBookActivity.class.getName(), book.getComponent().getClassName());
        // The booking intent carries the room index, total price and night count that the booking
        // form displays.
        assertEquals(2, book.getIntExtra("index", -1));
        assertEquals(3360, book.getIntExtra("totalprice", 0));
        assertEquals(2, book.getIntExtra("totalday", 0));
    }

    @Test
    public void theRoomDialogOutlivesARecreatedScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<HotelDetailActivity> controller =
                Robolectric.buildActivity(HotelDetailActivity.class, intent(101)).setup();
        TestSupport.waitFor(() -> !"选择房型".equals(((TextView) controller.get().findViewById(R.id.tv_room_kind)).getText().toString()));
        click(controller.get().findViewById(R.id.ib_choose_room));
        // The room dialog is open when the activity is recreated, and it is found again under
        // "tag" with all three rows.
        controller.recreate();
        controller.get().getFragmentManager().executePendingTransactions();
        DialogFragment rooms = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("tag");
        assertEquals(3, ((ViewGroup) rooms.getView().findViewById(R.id.ll_bottom)).getChildCount());
    }

    @Test
    public void anUnknownHotelClosesTheProgressAndItsAroundAndMapDoNothing() throws Exception {
        HotelDetailActivity unknown = TestSupport.start(HotelDetailActivity.class, intent(999));
        // The unknown hotel loads nothing, but the progress indicator must still be dismissed. The
        // around and navigation buttons then start no activity because there is no hotel data.
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
        click(unknown.findViewById(R.id.ib_around));
        click(unknown.findViewById(R.id.ib_navigation));
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void newDatesReloadTheHotelAndItsPrices() throws Exception {
        click(detail.findViewById(R.id.tv_checkout_date));
        Intent picker = shadowOf(detail).getNextStartedActivity();
        assertEquals(DatePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Tapping the check-out date opens the picker in check-out-only mode.
        assertTrue(picker.getBooleanExtra("ischeckout", false));
        // The picker's result is simulated by broadcasting the same payload it sends: [check-in,
        // check-out].
        CerGlobeMsgCenter.getInstance().broadcastMsg(CerGlobeMsgCenter.CerGlobeMsgType.UPDATE_HOTEL_DATE,
                Arrays.asList(day(0), day(3)));
        // The chosen room is cleared at once, before the reload finishes.
        assertEquals("选择房型", text(R.id.tv_room_kind));
        assertEquals(day(3), text(R.id.tv_checkout_date));
        // The night count and price follow the reload: three nights at 880 gives ¥2640.
        TestSupport.waitFor(() -> text(R.id.tv_hotel_total_day).equals("共3晚"));
        assertEquals("¥2640", text(R.id.tv_total_price));
    }

    @Test
    public void bookingASoldOutHotelAsksForARoom() throws Exception {
        HotelDetailActivity soldOut = TestSupport.start(HotelDetailActivity.class, intent(103));
        // A sold-out hotel has no room, so its price label shows "-".
        TestSupport.waitFor(() -> "-".equals(((TextView) soldOut.findViewById(R.id.tv_total_price)).getText().toString()));
        click(soldOut.findViewById(R.id.tv_book));
        assertEquals("请先选择房型", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(soldOut).getNextStartedActivity());
    }

    @Test
    public void descriptionTabsSwitchAndTheSecondPageOpens() throws Exception {
        click(detail.findViewById(R.id.tv_tab_3));
        // Tab 3 selects page index 2, since the pager is zero-based, and moves the underline to
        // tab 3.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_describe)).getCurrentItem());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_tab3).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.view_tab1).getVisibility());
        assertEquals("含双早、免费停车、延迟退房至14点", text(R.id.tv_contain));
        click(detail.findViewById(R.id.rl_show_detail));
        // Show-detail turns the vertical pager to its second page, index 1.
        assertEquals(1, ((com.dorvilia.android.widgets.verticalviewpager.VerticalViewPager)
                detail.findViewById(R.id.vp_vertical)).getCurrentItem());
    }

    @Test
    public void savingTogglesAndSharingOpensTheShareSheet() throws Exception {
        // Saving adds id "101" to the collection manager and switches the button background to the
        // saved drawable.
        click(detail.findViewById(R.id.iv_collection));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(HotelCollectionManager.getInstance().isContains("101"));
        assertEquals(R.drawable.btn_collection1, shadowOf(detail.findViewById(R.id.iv_collection).getBackground()).getCreatedFromResId());
        // The title-bar button removes the hotel again, leaving the collection string empty.
        click(detail.findViewById(R.id.iv_title_collection));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("", HotelCollectionManager.getInstance().getCollectionHotels());
        click(detail.findViewById(R.id.ll_share));
        // Sharing starts a chooser whose EXTRA_INTENT is the share intent; its text holds the
        // hotel's hotelinfo/101 link and a line of its description.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("hotelinfo/101"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("闹中取静"));
    }
}
