package com.dorvilia.android.hotel;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.utils.GetUUIdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * The topic page: loads its url; like, share, back; the page's bridge opens a hotel.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTopicTest {

    private HotelTopicActivity topic;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        String base = TestSupport.startServer();
        Intent intent = new Intent().putExtra("url", base + "page/article-3").putExtra("title", "一家老洋房改造的酒店")
                .putExtra("describe", "住进梧桐树下的老房子").putExtra("_id", 3);
        topic = TestSupport.start(HotelTopicActivity.class, intent);
        page = (WebView) topic.findViewById(R.id.wv_main);
    }

    @Test
    public void loadsItsPageLikesItByIdAndShares() throws Exception {
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("page/article-3"));
        click(topic.findViewById(R.id.iv_like));
        assertEquals(R.drawable.btn_like1, shadowOf(topic.findViewById(R.id.iv_like).getBackground()).getCreatedFromResId());
        String uuid = GetUUIdUtil.getInstance().getUUId();
        TestSupport.waitFor(() -> TestSupport.post("world/article/list", "page=0&uuid=" + uuid)
                .matches(".*\"_id\":3,[^}]*\"islike\":1.*"));
        click(topic.findViewById(R.id.iv_share));
        Intent chooser = shadowOf(topic).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("page/article-3"));
    }

    @Test
    public void backGoesBackInThePageThenCloses() throws Exception {
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl() + "#more");
        click(topic.findViewById(R.id.iv_back));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(topic.isFinishing());
        click(topic.findViewById(R.id.iv_back));
        assertTrue(topic.isFinishing());
    }

    @Test
    public void thePageBridgeOpensTheHotel() throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("hotelWebBridge");
        Method open = bridge.getClass().getMethod("hotelInfoWithIDCheckinCheckout", String.class, String.class, String.class);
        open.setAccessible(true);
        open.invoke(bridge, "101", "2026.12.20", "2026.12.21");
        Intent detail = shadowOf(topic).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, detail.getIntExtra("id", 0));
        assertEquals("2026.12.20", detail.getStringExtra("checkin"));
    }
}
