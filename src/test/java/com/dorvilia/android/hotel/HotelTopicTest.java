/*
 * Robolectric tests of HotelTopicActivity, started with the first banner of the test server's
 * hotel config as its url, plus a title, a description and id 3. The tests check that the WebView
 * loads that url and that like and share act on it. They also check how links and the back button
 * are routed, and that the page's JavaScript bridge opens a hotel detail whose dates come from the
 * page itself.
 */
package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.utils.GetUUIdUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The topic page: loads its url; like, share, back; the page's bridge opens a hotel.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTopicTest {

    private String base, url;
    private HotelTopicActivity topic;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startServer();
        // The config's "banner" value is parsed as a JSON array, and its first entry supplies the
        // topic url.
        url = new JSONArray(new JSONObject(TestSupport.post("cn/hotel/config", "")).getString("banner"))
                .getJSONObject(0).getString("url");
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "一家老洋房改造的酒店")
                .putExtra("describe", "住进梧桐树下的老房子").putExtra("_id", 3);
        topic = TestSupport.start(HotelTopicActivity.class, intent);
        page = (WebView) topic.findViewById(R.id.wv_main);
    }

    @Test
    public void loadsItsPageLikesItByIdAndShares() throws Exception {
        assertEquals(base + "page/article-3", url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        click(topic.findViewById(R.id.iv_like));
        // After the click the like icon shows the drawable of the liked state.
        assertEquals(R.drawable.btn_like1, shadowOf(topic.findViewById(R.id.iv_like).getBackground()).getCreatedFromResId());
        String uuid = GetUUIdUtil.getInstance().getUUId();
        // Likes are stored per device uuid; the pattern's [^}]* keeps "islike":1 inside the same
        // object as "_id":3, so a like on another article cannot satisfy it.
        TestSupport.waitFor(() -> TestSupport.post("world/article/list", "page=0&uuid=" + uuid)
                .matches(".*\"_id\":3,[^}]*\"islike\":1.*"));
        click(topic.findViewById(R.id.iv_share));
        Intent chooser = shadowOf(topic).getNextStartedActivity();
        // Share opens a chooser, and the ACTION_SEND it wraps carries the topic url in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(url));
    }

    @Test
    public void aLinkOfTheSiteLoadsInThePageAndAnyOtherOpensOutside() throws Exception {
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // A url on the test server loads in the same WebView: the client returns true and the last
        // loaded url moves to it.
        assertTrue(client.shouldOverrideUrlLoading(page, base + "page/article-1"));
        assertEquals(base + "page/article-1", shadowOf(page).getLastLoadedUrl());
        // Any other url is also handled, but it leaves the WebView's url unchanged and is handed
        // to an ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://elsewhere.example/offer"));
        assertEquals(base + "page/article-1", shadowOf(page).getLastLoadedUrl());
        Intent outside = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://elsewhere.example/offer", outside.getDataString());
    }

    @Test
    public void backGoesBackInThePageThenCloses() throws Exception {
        // Two history entries allow one step back, so the first back press goes back in the page
        // and the second finishes the activity.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl() + "#more");
        click(topic.findViewById(R.id.iv_back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(topic.isFinishing());
        click(topic.findViewById(R.id.iv_back));
        assertTrue(topic.isFinishing());
    }

    @Test
    public void thePageLinkOpensTheHotelForTheOfferedDates() throws Exception {
        // The page path is the url with the base cut off, so base + "page/article-3" becomes
        // "page/article-3"; the pattern takes the three quoted arguments of the first bridge call
        // in that page's HTML.
        Matcher link = Pattern.compile("hotelInfoWithIDCheckinCheckout\\('(.*?)','(.*?)','(.*?)'\\)")
                .matcher(TestSupport.post(url.substring(base.length()), ""));
        assertTrue(link.find());
        Object bridge = shadowOf(page).getJavascriptInterface("hotelWebBridge");
        Method open = bridge.getClass().getMethod("hotelInfoWithIDCheckinCheckout", String.class, String.class, String.class);
        // setAccessible lets invoke reach the method even when the bridge's class is not public.
        open.setAccessible(true);
        open.invoke(bridge, link.group(1), link.group(2), link.group(3));
        Intent intent = shadowOf(topic).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), intent.getComponent().getClassName());
        final HotelDetailActivity detail = TestSupport.start(HotelDetailActivity.class, intent);
        TestSupport.waitFor(() -> "外滩江景酒店".equals(((TextView) detail.findViewById(R.id.tv_hotel_name)).getText().toString()));
        // The dates the page offers cover one night, priced at 880 in total.
        assertEquals("共1晚", ((TextView) detail.findViewById(R.id.tv_hotel_total_day)).getText().toString());
        assertEquals("¥880", ((TextView) detail.findViewById(R.id.tv_total_price)).getText().toString());
    }
}
