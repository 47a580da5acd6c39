/*
 * Robolectric tests of the article screen against the site that Site serves. article() is the
 * shared way in, also used by CommentJobsTest: it taps a list row and waits until the WebView has
 * loaded a URL, so later checks see a finished page. The tests check what the WebView loaded, what
 * the database kept and which screen each tap starts. Tests that set SITE.failing reset it in
 * finally, so later steps and tests get answers again.
 */
package io.github.alravan.CnbetaReader;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.alravan.CnbetaReader.activity.AboutActivity;
import io.github.alravan.CnbetaReader.activity.CommentActivity;
import io.github.alravan.CnbetaReader.activity.MainActivity;
import io.github.alravan.CnbetaReader.activity.NewsDetailActivity;
import io.github.alravan.CnbetaReader.models.pojo.News;

import static io.github.alravan.CnbetaReader.Site.SITE;
import static io.github.alravan.CnbetaReader.Site.clickMenu;
import static io.github.alravan.CnbetaReader.Site.newsList;
import static io.github.alravan.CnbetaReader.Site.query;
import static io.github.alravan.CnbetaReader.Site.startedBy;
import static io.github.alravan.CnbetaReader.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8-11, 16 and the article menu's part of 7: the article screen. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @Before
    public void newProcess() throws Exception {
        Site.newProcess();
    }

    /**
     * viewId 0 means the whole first row is tapped, not a view inside it.
     */
    static NewsDetailActivity article(int viewId) throws Exception {
        return article(0, viewId);
    }

    /** Taps a row (or its comment button) and waits for the article to be shown. */
    static NewsDetailActivity article(int position, int viewId) throws Exception {
        MainActivity list = newsList();
        View row = ((RecyclerView) list.findViewById(R.id.cardList)).getChildAt(position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // The list only sends an intent; startedBy hands back the NewsDetailActivity that the tap
        // started.
        final NewsDetailActivity activity = startedBy(list, NewsDetailActivity.class);
        // The page arrives asynchronously, so the test waits for a last loaded URL instead of
        // reading it at once.
        waitFor(() -> shadowOf(webView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    static WebView webView(NewsDetailActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    @Test
    public void job8_tappingARowShowsTheArticleFromALocalFile() throws Exception {
        NewsDetailActivity activity = article(0);
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // The article is saved to a local file named after its sid, 1001308, and loaded from
        // there, not from the site's address.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/1001308.html"));
        String html = new String(Files.readAllBytes(Paths.get(url.substring(7))), StandardCharsets.UTF_8);
        assertTrue(html.contains("<h1 class='news-title'>编程语言宣布新架构（45）</h1>"));
        assertTrue(html.matches("(?s).*<div class=\"news-date\">2026-12-06 14:32 \\w+</div>.*"));
        // The saved page must have scripts, iframes and inline styles removed, while images get
        // the img-responsive class.
        assertFalse(html.contains("<script") || html.contains("<iframe") || html.contains("style="));
        assertTrue(html.contains("class=\"img-responsive\""));
        // Each stylesheet link must point into the app's assets; opening each one proves that file
        // exists, and exactly three links are expected.
        Matcher css = Pattern.compile("href=\"file:///android_asset/(css/\\w+\\.css)\"").matcher(html);
        int stylesheets = 0;
        for (; css.find(); stylesheets++) {
            activity.getAssets().open(css.group(1)).close();
        }
        assertEquals(3, stylesheets);
        // Loading the page also stores its SN and a token for sid 1001308, which the comment
        // requests need later.
        assertEquals("5506f", query("SELECT sn FROM table_news_attr WHERE sid = 1001308"));
        assertNotNull(query("SELECT token FROM table_news_attr WHERE sid = 1001308"));

        // With the site failing, a second screen for the same article must still load the same
        // local file, so the saved copy is reused.
        SITE.failing = true;
        try {
            // putExtras copies the first screen's extras, so the second screen opens the same
            // article.
            Intent again = new Intent(activity, NewsDetailActivity.class).putExtras(activity.getIntent());
            final NewsDetailActivity second = Robolectric.buildActivity(NewsDetailActivity.class, again).setup().get();
            waitFor(() -> shadowOf(webView(second)).getLastLoadedUrl() != null);
            assertEquals(url, shadowOf(webView(second)).getLastLoadedUrl());
        } finally {
            SITE.failing = false;
        }
    }

    @Test
    public void job8_leavingBeforeThePageArrivesLoadsNothingIntoTheClosedScreen() throws Exception {
        MainActivity list = newsList();
        ((RecyclerView) list.findViewById(R.id.cardList)).getChildAt(0).performClick();
        // Taking the intent without letting it start leaves the test in charge of the screen's
        // lifecycle.
        final Intent intent = shadowOf(list).getNextStartedActivity();
        // A one-element array lets the lambda hand the WebView out, since locals captured by a
        // lambda must be effectively final.
        final WebView[] webView = new WebView[1];
        // The screen is created and torn down before the site answers; the test expects an empty
        // list back and no URL ever loaded into the closed screen's WebView.
        assertEquals(Collections.emptyList(), Site.beforeTheSiteAnswers(() -> {
            ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
            webView[0] = webView(controller.get());
            controller.pause().stop().destroy();
        }));
        assertNull(shadowOf(webView[0]).getLastLoadedUrl());
    }

    @Test
    public void job9_theCommentButtonOpensCommentsOnceTheArticleHasLoaded() throws Exception {
        // Opened from the comment button, the article goes on to start the comment screen for the
        // same sid by itself.
        NewsDetailActivity activity = article(R.id.btnNumComments);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1001308, ((News) comments.getParcelableExtra("news")).getSid());
    }

    /**
     * Simulates a drag: touch down at y 300, scroll to y, lift at 300 - y; for y 200 the finger
     * lifts at 100, an upward swipe of 200 pixels.
     */
    private static void scroll(WebView webView, int y) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 300, 0));
        webView.scrollTo(0, y);
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 300 - y, 0));
    }

    @Test
    public void job10_theButtonOpensCommentsAndScrollingMovesHeaderAndButton() throws Exception {
        final NewsDetailActivity activity = article(0);
        final FloatingActionButton fab = (FloatingActionButton) activity.findViewById(R.id.fab);
        fab.performClick();
        assertEquals(CommentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final View header = activity.findViewById(R.id.header);
        assertTrue(header.getHeight() > 0);
        scroll(webView(activity), 200);
        // Scrolling down must slide the header up by its full height and hide the button;
        // scrolling back to 0 must restore both.
        waitFor(() -> header.getTranslationY() == -header.getHeight() && !fab.isVisible());
        scroll(webView(activity), 0);
        waitFor(() -> header.getTranslationY() == 0 && fab.isVisible());
    }

    @Test
    public void job11_shareOffersTheArticleThroughAChooser() throws Exception {
        NewsDetailActivity activity = article(0);
        // The share text must be the title, the article's address built from sid 1001308 and a
        // note with a download link.
        clickMenu(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("CnbetaReader", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.matches("编程语言宣布新架构（45） http://www.cnbeta.com/articles/1001308.htm"
                + "（分享自CnbetaReader，下载地址：http://\\S+）"));
    }

    @Test
    public void job7_job16_aboutFromTheArticleMenuAndBackFromTheToolbar() throws Exception {
        NewsDetailActivity activity = article(0);
        clickMenu(activity, R.id.action_about);
        startedBy(activity, AboutActivity.class);
        // The toolbar's navigation button is found as its ImageButton child; tapping it must
        // finish the article screen.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        View navigation = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                navigation = toolbar.getChildAt(i);
            }
        }
        assertNotNull(navigation);
        navigation.performClick();
        assertTrue(activity.isFinishing());
    }
}
