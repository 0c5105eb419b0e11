/*
 * Robolectric tests of UserCenterActivity, LoginActivity, InfoActivity and APPInfoActivity against
 * the test server. Logged out, most of the centre's rows lead to login; logged in, the centre
 * greets the user, shows counts and logs out. The login tests cover the SMS code path, a login the
 * server does not answer, WeChat sign-in and its cancelling, and the silent login on the next
 * start. The profile test edits and saves the user and card. Login state is checked through
 * UserManager and the "user_info" preferences.
 */
package com.dorvilia.android.usercenter;

import static com.dorvilia.android.TestSupport.click;
import static com.dorvilia.android.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user centre, login (SMS code and WeChat) and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The "user_info" preferences hold the stored login and card; mode 0 is the private mode.
        return com.dorvilia.android.utils.MyApplication.getContextObject().getSharedPreferences("user_info", 0);
    }

    @Test
    public void loggedOutEveryRowButSavedHotelsAndAboutLeadsToLogin() throws Exception {
        UserCenterActivity center = TestSupport.start(UserCenterActivity.class, null);
        assertEquals("请先登录", text(center, R.id.user_center_tv_wel));
        // Each of these six rows must open LoginActivity while logged out.
        int[] rows = {R.id.user_center_rl_login, R.id.user_center_rl_discount_list, R.id.user_center_rl_cashback,
                R.id.user_center_rl_order_list, R.id.user_center_rl_edit_info, R.id.user_center_rl_promo_code};
        for (int row : rows) {
            click(center.findViewById(row));
            assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
        // Saved hotels open without a login.
        click(center.findViewById(R.id.user_center_rl_collection));
        assertEquals(CollectionsActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        // A stored push token must show in the about screen's token field.
        prefs().edit().putString("xinge_token", "token-1").commit();
        click(center.findViewById(R.id.user_center_rl_about));
        APPInfoActivity about = TestSupport.start(APPInfoActivity.class, shadowOf(center).getNextStartedActivity());
        assertEquals("token-1", text(about, R.id.token_et));
        click(center.findViewById(R.id.user_center_rl_suggestions));
        // Suggestions open a chooser around an ACTION_SENDTO with a bare mailto: address.
        Intent mail = shadowOf(center).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void loggedInItGreetsShowsTheCountsAndLogoutClearsTheLogin() throws Exception {
        EUserInfo user = TestSupport.login();
        user.name = "李明";
        // One order for this session gives the centre a cashback sum and a coupon to show.
        TestSupport.post("order/submit", "HotelId=101&RoomTypeId=10001&Name=李明&session_id=" + user.sessionId);
        UserCenterActivity center = TestSupport.start(UserCenterActivity.class, null);
        // The greeting uses the name set on the logged-in user above.
        assertEquals("您好,李明", text(center, R.id.user_center_tv_wel));
        // The cashback comes from the server after start, so the test waits for 50.
        TestSupport.waitFor(() -> "50".equals(text(center, R.id.user_center_tv_cashbacksum)));
        assertEquals("1", text(center, R.id.user_center_tv_coupon_num));
        click(center.findViewById(R.id.user_center_login_out));
        assertEquals("请先登录", text(center, R.id.user_center_tv_wel));
        assertFalse(UserManager.getInstance().isLogin());
        // Logout leaves the stored session id as an empty string rather than removing it.
        assertEquals("", prefs().getString("user_info_sessionid", null));
    }

    @Test
    public void anSmsCodeLogsInWithTheRecommendCodeAndUpdatesTheCentre() throws Exception {
        UserCenterActivity center = TestSupport.start(UserCenterActivity.class, null);
        LoginActivity login = TestSupport.start(LoginActivity.class, null);
        field(login, R.id.login_et_phone).setText("1231234");
        click(login.findViewById(R.id.login_btn_get_code));
        // A seven-digit number is rejected before any code is sent.
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        field(login, R.id.login_et_phone).setText("13900001111");
        click(login.findViewById(R.id.login_btn_get_code));
        assertEquals("验证码已经发送", ShadowToast.getTextOfLatestToast());
        // A sent code starts a countdown on the button, which shows 60 and stays disabled.
        assertEquals("60", text(login, R.id.login_btn_get_code));
        assertFalse(login.findViewById(R.id.login_btn_get_code).isEnabled());
        String sms = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
        // The SMS log ends with the six-digit code, so the last six characters are taken; a
        // message ending 123456 gives 123456.
        String code = sms.substring(sms.length() - 6);
        // Picks a code sure to differ from the sent one: 111111 if that was 000000, otherwise
        // 000000.
        field(login, R.id.login_et_code).setText(code.equals("000000") ? "111111" : "000000");
        click(login.findViewById(R.id.login_btn_submit));
        assertEquals("验证码发送失败，请重试", ShadowToast.getTextOfLatestToast());
        field(login, R.id.login_et_phone).setText("13900001111");
        click(login.findViewById(R.id.login_btn_get_code));
        // The second request logs the second message, read at index 1.
        sms = ShadowLog.getLogsForTag("SMSSDK").get(1).msg;
        field(login, R.id.login_et_code).setText(sms.substring(sms.length() - 6));
        // Changing the phone after the code was requested does not change the account: the login
        // below is for 13900001111, the number that asked for the code.
        field(login, R.id.login_et_phone).setText("13900002222");
        field(login, R.id.login_et_recommend_code).setText("DV00001");
        click(login.findViewById(R.id.login_btn_submit));
        TestSupport.waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("13900001111", UserManager.getInstance().getUserInfo().phone);
        assertEquals("13900001111", prefs().getString("user_info_login_id", ""));
        assertEquals(UserManager.getInstance().getUserInfo().sessionId, prefs().getString("user_info_sessionid", ""));
        TestSupport.settle();
        // A user without a name is greeted with the default title, and the open centre shows it
        // after TestSupport.settle.
        assertEquals("您好,客官", text(center, R.id.user_center_tv_wel));
    }

    @Test
    public void aLoginTheServerDoesNotAnswerClosesTheProgressWithAMessage() throws Exception {
        LoginActivity login = TestSupport.start(LoginActivity.class, null);
        field(login, R.id.login_et_phone).setText("13900003333");
        click(login.findViewById(R.id.login_btn_get_code));
        String sms = ShadowLog.getLogsForTag("SMSSDK").get(0).msg;
        field(login, R.id.login_et_code).setText(sms.substring(sms.length() - 6));
        // The server stops after the code is in place, so only the login request fails.
        TestSupport.stopServer();
        click(login.findViewById(R.id.login_btn_submit));
        TestSupport.waitFor(() -> !TestSupport.progressShowing());
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the activity open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aCancelledWeChatSignInClosesTheProgressWithAMessage() throws Exception {
        LoginActivity login = TestSupport.start(LoginActivity.class, null);
        login.findViewById(R.id.login_ib_wechat).performClick();
        assertTrue(TestSupport.progressShowing());
        // onCancel is called directly with a WeChat platform, standing in for a cancelled sign-in.
        login.onCancel(new cn.sharesdk.wechat.friends.Wechat(login), cn.sharesdk.framework.Platform.ACTION_AUTHORIZING);
        String cancelled = login.getString(R.string.auth_cancel);
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Runs the main looper one task at a time until the cancel toast shows or no task is left,
        // so the check sees the result of any posted work.
        while (!ShadowToast.showedToast(cancelled) && !looper.isIdle()) {
            looper.runOneTask();
        }
        assertTrue(ShadowToast.showedToast(cancelled));
        assertFalse(TestSupport.progressShowing());
    }

    @Test
    public void weChatSignInLogsInAndTheNextStartLogsInAgain() throws Exception {
        LoginActivity login = TestSupport.start(LoginActivity.class, null);
        click(login.findViewById(R.id.login_ib_wechat));
        TestSupport.waitFor(login::isFinishing);
        EUserInfo user = UserManager.getInstance().getUserInfo();
        assertFalse(user.wechatId.isEmpty());
        // A WeChat login is stored with the type "wechat_id".
        assertEquals("wechat_id", prefs().getString("user_info_type", ""));
        String firstSession = user.sessionId;
        UserManager.getInstance().loginOut();
        // Restores the stored WeChat login after logout, as if the app had closed while logged in.
        prefs().edit().putString("user_info_type", "wechat_id").putString("user_info_login_id", user.wechatId)
                .putString("user_info_sessionid", firstSession).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> UserManager.getInstance().isLogin());
        assertEquals(user.wechatId, UserManager.getInstance().getUserInfo().wechatId);
        // A new MainActivity logs in again from the stored login and gets a new session id.
        assertFalse(firstSession.equals(UserManager.getInstance().getUserInfo().sessionId));
    }

    @Test
    public void theProfileShowsEditsAndSavesTheUserAndCard() throws Exception {
        EUserInfo user = TestSupport.login();
        // Card details stored beforehand are prefilled in the profile.
        prefs().edit().putString("card_info_id", "6222020000000000").putString("card_info_holder_name", "李明").commit();
        UserCenterActivity center = TestSupport.start(UserCenterActivity.class, null);
        InfoActivity info = TestSupport.start(InfoActivity.class, null);
        assertEquals(user.phone, field(info, R.id.user_center_info_phone).getText().toString());
        assertEquals("李明", field(info, R.id.hotel_book_et_card_name).getText().toString());
        // A four-digit phone is rejected and nothing is saved.
        field(info, R.id.user_center_info_phone).setText("1380");
        click(info.findViewById(R.id.user_info_btn_submit));
        assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
        field(info, R.id.user_center_info_name).setText("王芳");
        field(info, R.id.user_center_info_phone).setText("13800002222");
        field(info, R.id.user_center_info_mail).setText("wang@mail.example.cn");
        field(info, R.id.hotel_book_et_card_id).setText("6222030000000000");
        click(info.findViewById(R.id.user_info_btn_submit));
        TestSupport.waitFor(info::isFinishing);
        assertEquals("6222030000000000", prefs().getString("card_info_id", ""));
        assertEquals("13800002222", prefs().getString("user_info_login_id", ""));
        assertEquals("王芳", UserManager.getInstance().getUserInfo().name);
        TestSupport.settle();
        assertEquals("您好,王芳", text(center, R.id.user_center_tv_wel));
        // Logging in again with the new phone shows that the server kept the new name too.
        EUserInfo again = EUserInfo.getSelf(new org.json.JSONObject(TestSupport.post("user/login", "LoginId=13800002222&Type=phone")));
        assertEquals("王芳", again.name);
    }
}
