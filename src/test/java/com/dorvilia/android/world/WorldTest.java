/*
 * Opens MainActivity against the test server, takes the world fragment's article list and waits
 * for its first five rows before every test. The tests then load more pages, refresh, open an
 * article or search. pullUpAtTheEnd moves to the last row and sends an upward swipe to the list's
 * parent to ask for the next page. The detail-page test expects the article object read from the
 * adapter to change in place as the page counts a view and a like.
 */
package com.dorvilia.android.world;

import static com.dorvilia.android.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvilia.android.MainActivity;
import com.dorvilia.android.R;
import com.dorvilia.android.TestSupport;
import com.dorvilia.android.entities.EWorldArticle;
import com.dorvilia.android.utils.GetUUIdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The world tab: articles a page at a time, an article's page, and the article search.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldTest {

    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is found inside the world fragment's view, and waiting for five rows means
        // every test starts with the first page loaded.
        list = (ListView) TestSupport.fragment(main, WorldFragment.class).getView().findViewById(R.id.lv_main);
        TestSupport.waitForRows(list, 5);
    }

    private EWorldArticle article(int position) {
        return (EWorldArticle) list.getAdapter().getItem(position);
    }

    /**
     * Selects the last row and settles first, so the swipe starts at the list's end. The swipe is
     * a DOWN at y 300 and an UP at y 100 on the parent, with no MOVE between.
     */
    private void pullUpAtTheEnd() throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        TestSupport.settle();
        View layout = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        TestSupport.settle();
    }

    /**
     * The first row shows the detailed layout and the next the simple one. The second page adds
     * two rows (5 to 7), and the third is empty, so a toast appears and the count stays 7. A
     * refresh then brings the list back to five rows.
     */
    @Test
    public void articlesComeAPageAtATimeUntilAnEmptyPage() throws Exception {
        assertEquals(5, list.getAdapter().getCount());
        View big = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, big.findViewById(R.id.ll_detail).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.ll_simple).getVisibility());
        pullUpAtTheEnd();
        TestSupport.waitForRows(list, 7);
        pullUpAtTheEnd();
        TestSupport.waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(7, list.getAdapter().getCount());
        TestSupport.refresh((View) list.getParent());
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void aRefreshTheServerDoesNotAnswerStops() throws Exception {
        // The list's parent is cast to the support-library SwipeRefreshLayout, which is the view
        // that refresh is sent to.
        final android.support.v4.widget.SwipeRefreshLayout layout = (android.support.v4.widget.SwipeRefreshLayout) list.getParent();
        TestSupport.stopServer();
        // The spinner is turned on by hand so the check proves that a request with no answer turns
        // it off, while the five rows stay.
        layout.setRefreshing(true);
        TestSupport.refresh(layout);
        TestSupport.waitFor(() -> !layout.isRefreshing());
        assertEquals(5, list.getAdapter().getCount());
    }

    /**
     * views and likes are copied before any step, so the checks below compare against the starting
     * counts.
     */
    @Test
    public void anArticleCountsAViewAndItsLikeFollowsInTheList() throws Exception {
        EWorldArticle first = article(0);
        int views = first.views;
        int likes = first.likes;
        list.getAdapter().getView(0, null, list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(first._id, open.getIntExtra("_id", 0));
        WorldArticleDetailActivity page = TestSupport.start(WorldArticleDetailActivity.class, open);
        assertEquals(first.content_url, shadowOf((WebView) page.findViewById(R.id.wv_main)).getLastLoadedUrl());
        // The web view must load the article's content_url, and the same article object must then
        // count one more view.
        TestSupport.waitFor(() -> first.views == views + 1);
        click(page.findViewById(R.id.iv_like));
        assertEquals(R.drawable.btn_like1, shadowOf(page.findViewById(R.id.iv_like).getBackground()).getCreatedFromResId());
        assertEquals(likes + 1, first.likes);
        assertEquals(1, first.islike);
        String uuid = GetUUIdUtil.getInstance().getUUId();
        // Polls the server's first-page list for this device's uuid. The regex needs this _id
        // followed by islike 1 with no closing brace between, so both must be in the same article
        // object.
        TestSupport.waitFor(() -> TestSupport.post("world/article/list", "page=0&uuid=" + uuid)
                .matches(".*\"_id\":" + first._id + ",[^}]*\"islike\":1.*"));
        click(page.findViewById(R.id.iv_share));
        assertTrue(shadowOf(page).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).contains(first.content_url));
        page.findViewById(R.id.wv_main).scrollTo(0, 300);
        // The up button must bring the page back to the top after it was scrolled to 300.
        click(page.findViewById(R.id.iv_up));
        assertEquals(0, page.findViewById(R.id.wv_main).getScrollY());
        click(page.findViewById(R.id.iv_back));
        assertTrue(page.isFinishing());
    }

    /**
     * Pressing Enter on an empty keyword lists nothing, and 外滩 lists one article. Tapping the 美食
     * tag, one of the three loaded tags, lists three. The adapter items are plain title strings,
     * and performItemClick with a null view at position 0 must open article _id 1 with a url
     * ending in page/article-1.
     */
    @Test
    public void searchListsArticlesByKeywordOrTagAndOpensThem() throws Exception {
        click(main.findViewById(R.id.tv_title_search));
        WorldArticleSearchActivity search = TestSupport.start(WorldArticleSearchActivity.class, shadowOf(main).getNextStartedActivity());
        final LinearLayout tags = (LinearLayout) search.findViewById(R.id.ll_tags);
        TestSupport.waitFor(() -> tags.getChildCount() == 3);
        final ListView results = (ListView) search.findViewById(R.id.lv_main);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.settle();
        assertEquals(0, results.getAdapter().getCount());
        keyword.setText("外滩");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor(() -> results.getAdapter().getCount() == 1);
        click(TestSupport.findText(tags, "美食"));
        TestSupport.waitFor(() -> results.getAdapter().getCount() == 3);
        assertEquals("在上海吃一碗地道的阳春面", results.getAdapter().getItem(0));
        results.performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(WorldArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("_id", 0));
        assertTrue(open.getStringExtra("url").endsWith("page/article-1"));
    }
}
