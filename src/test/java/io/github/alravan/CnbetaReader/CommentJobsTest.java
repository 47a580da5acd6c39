/*
 * Robolectric tests of the comment screen. comments() reaches it through article(row,
 * btnNumComments) and waits until the ViewPager has an adapter; tab() finds a tab's fragment by
 * the pager's tag and waits until its list has rows. The tests check what the fetch writes to
 * table_comment and table_news, which tab opens first, paging and nesting, the retry layout on
 * failures, and that a vote is sent once, stored and shown. Row 0's article has hot comments and
 * replies, row 1's has no hot comment, and row 2's has enough comments for paging.
 */
package io.github.alravan.CnbetaReader;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.shamanland.fonticon.FontIconDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.github.alravan.CnbetaReader.activity.CommentActivity;
import io.github.alravan.CnbetaReader.activity.MainActivity;
import io.github.alravan.CnbetaReader.activity.NewsDetailActivity;
import io.github.alravan.CnbetaReader.adapter.CommentAdapter;
import io.github.alravan.CnbetaReader.database.NewsDao;
import io.github.alravan.CnbetaReader.database.NewsDao$3;
import io.github.alravan.CnbetaReader.models.pojo.Comment;
import rx.Observable;

import static io.github.alravan.CnbetaReader.ArticleJobsTest.article;
import static io.github.alravan.CnbetaReader.Site.SITE;
import static io.github.alravan.CnbetaReader.Site.query;
import static io.github.alravan.CnbetaReader.Site.startedBy;
import static io.github.alravan.CnbetaReader.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-14: the comments screen, its two lists and voting. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    @Before
    public void newProcess() throws Exception {
        Site.newProcess();
    }

    /** Opens the comments of the article in the given row, from its comment button. */
    private static CommentActivity comments(int row) throws Exception {
        // The article starts the comment screen by itself when opened from the comment button, so
        // startedBy picks it up from the article.
        final CommentActivity activity = startedBy(article(row, R.id.btnNumComments), CommentActivity.class);
        // The test takes the pager's adapter being set as the sign that the comments are there.
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);
        return activity;
    }

    private static RecyclerView tab(CommentActivity activity, int position) throws Exception {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so position 0 is the hot tab and 1 the newest.
        final View view = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        waitFor(() -> ((RecyclerView) view.findViewById(R.id.cardList)).getChildCount() > 0);
        return (RecyclerView) view.findViewById(R.id.cardList);
    }

    /** The tids that a list holds, in order. */
    private static List<Integer> tids(RecyclerView list) {
        List<Integer> tids = new ArrayList<>();
        // Reads the adapter's comments field directly, so every loaded comment counts in adapter
        // order, not just the rows on screen.
        for (Comment comment : ((CommentAdapter) list.getAdapter()).comments) {
            tids.add(comment.getTid());
        }
        return tids;
    }

    @Test
    public void job12_commentsAreFetchedStoredAndShownInTwoTabs() throws Exception {
        // Stores a comment count of 0 for sid 1001308 first, so the count of 5 checked later in
        // table_news shows that the fetch wrote it.
        Observable.create(new NewsDao$3(NewsDao.getInstance(), 0, 1001308)).subscribe();
        CommentActivity activity = comments(0);
        assertEquals("5", query("SELECT COUNT(*) FROM table_comment WHERE sid = 1001308"));
        // Comment 5004 quotes 5002 and 5003, kept as one comma-joined string.
        assertEquals("5002,5003", query("SELECT parent_id_list FROM table_comment WHERE id = 5004"));
        assertEquals("5001,5003", query("SELECT group_concat(id) FROM table_comment WHERE sid = 1001308 AND is_hot = 1"));
        assertEquals("5", query("SELECT comments FROM table_news WHERE sid = 1001308"));
        ViewGroup tabs = (SlidingTabLayout) activity.findViewById(R.id.slidingTabs);
        assertEquals("最热评论", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最新评论", ((TextView) tabs.getChildAt(1)).getText().toString());
        // With hot comments present, the hot tab at position 0 is shown first.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        // no hot comment: the newest tab is shown
        assertEquals(1, ((ViewPager) comments(1).findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void job12_aFailedFetchShowsRetry() throws Exception {
        NewsDetailActivity article = article(1, R.id.btnNumComments);
        final CommentActivity activity;
        // The site fails only after the article has loaded, so just the comment fetch fails.
        SITE.failing = true;
        try {
            activity = startedBy(article, CommentActivity.class);
            waitFor(() -> activity.findViewById(R.id.loadFailedLayout).getVisibility() == View.VISIBLE);
        } finally {
            SITE.failing = false;
        }
        // Once the site answers again, retry must load the comments and hide the failure layout.
        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.loadFailedLayout).getVisibility());
    }

    @Test
    public void job12_commentsOfAnArticleThatNeverLoadedShowRetry() throws Exception {
        MainActivity list = Site.newsList();
        ((RecyclerView) list.findViewById(R.id.cardList)).getChildAt(0).performClick();
        // Here the article itself never loads; its button still opens the comment screen, which
        // shows the failure layout at once, and retrying while the site still fails keeps it
        // shown.
        SITE.failing = true;
        try {
            final NewsDetailActivity article = startedBy(list, NewsDetailActivity.class);
            waitFor(() -> article.findViewById(R.id.loadFailedLayout).getVisibility() == View.VISIBLE);
            article.findViewById(R.id.fab).performClick();
            CommentActivity activity = startedBy(article, CommentActivity.class);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loadFailedLayout).getVisibility());
            activity.findViewById(R.id.btnRefresh).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loadFailedLayout).getVisibility());
        } finally {
            SITE.failing = false;
        }
    }

    @Test
    public void job12_leavingBeforeTheCommentsArriveEndsNothing() throws Exception {
        // Creating and destroying the comment screen before the site answers is expected to give
        // an empty list back.
        final Intent intent = shadowOf(article(0, R.id.btnNumComments)).getNextStartedActivity();
        assertEquals(Collections.emptyList(), Site.beforeTheSiteAnswers(
                () -> Robolectric.buildActivity(CommentActivity.class, intent).setup().destroy()));
    }

    @Test
    public void job13_listsPageTwentyAtATimeWithParentsNested() throws Exception {
        CommentActivity activity = comments(2);
        final RecyclerView newest = tab(activity, 1);
        List<Integer> tids = tids(newest);
        // The newest tab pages twenty at a time: it starts with tids 5225 down to 5206, and
        // scrolling to row 19 appends the remaining 5, giving 25.
        assertEquals(20, tids.size());
        assertEquals(5225, (int) tids.get(0));
        assertEquals(5206, (int) tids.get(19));
        newest.scrollToPosition(19);
        waitFor(() -> newest.getAdapter().getItemCount() == 25);

        // The hot tab is ordered by score, highest first, with a top score of 10.
        List<Comment> hot = ((CommentAdapter) tab(activity, 0).getAdapter()).comments;
        for (int i = 1; i < hot.size(); i++) {
            assertTrue(hot.get(i - 1).getScore() >= hot.get(i).getScore());
        }
        assertEquals(10, hot.get(0).getScore());

        // Row 0's article has replies; in its newest tab, the row at adapter position 1 nests
        // three views, the first two showing the quoted comments' text.
        RecyclerView quoting = tab(comments(0), 1);
        ViewGroup nested = (ViewGroup) quoting.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.nestedCommentsWrapper);
        assertEquals(3, nested.getChildCount());
        assertEquals("价格会不会太高？", ((TextView) nested.getChildAt(0).findViewById(R.id.txtComment)).getText().toString());
        assertEquals("同意楼上，先观望。", ((TextView) nested.getChildAt(1).findViewById(R.id.txtComment)).getText().toString());
    }

    /**
     * The row must be laid out at that adapter position, or findViewHolderForAdapterPosition
     * returns null.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void job14_votesAreSentStoredAndShownOnce() throws Exception {
        final RecyclerView newest = tab(comments(0), 1);
        // The newest comment of sid 1001308 is 5005, so row 0 is the comment voted on.
        assertEquals(5005, (int) tids(newest).get(0));
        // The tap must store vote 1 for tid 5005 and raise the score shown to 1; the icon's color
        // is then checked.
        row(newest, 0, R.id.btnScore).performClick();
        waitFor(() -> "1".equals(query("SELECT vote FROM table_vote WHERE tid = 5005")));
        waitFor(() -> "1".equals(((TextView) row(newest, 0, R.id.btnScore)).getText().toString()));
        FontIconDrawable icon = (FontIconDrawable) ((TextView) row(newest, 0, R.id.btnScore)).getCompoundDrawablesRelative()[0];
        assertEquals(0xFF2E7D32, icon.getTextColor());

        // a second vote on the same comment is refused here and sends nothing
        row(newest, 0, R.id.btnReason).performClick();
        assertEquals("您已经投过票了!", ShadowToast.getTextOfLatestToast());
        // The pause lets any late reply show before the test checks that the reason count is still
        // 4.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("4", ((TextView) row(newest, 0, R.id.btnReason)).getText().toString());

        // a vote that the site refuses changes nothing
        String token = query("SELECT token FROM table_news_attr WHERE sid = 1001308");
        // Posting an against vote straight to the site with the article's stored token makes the
        // site count that vote first, so the app's own vote on comment 5004 below is refused.
        HttpURLConnection post = (HttpURLConnection) new URL(SITE.address() + "/comment").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", "csrf_token=" + token);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("csrf_token=" + token + "&op=against&sid=1001308&tid=5004").getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        String reason = ((TextView) row(newest, 1, R.id.btnReason)).getText().toString();
        row(newest, 1, R.id.btnReason).performClick();
        // The wait gives the refusal time to come back; then no row must exist in table_vote and
        // the shown reason count must be unchanged.
        Thread.sleep(1000);
        waitFor(() -> true);
        assertNull(query("SELECT vote FROM table_vote WHERE tid = 5004"));
        assertEquals(reason, ((TextView) row(newest, 1, R.id.btnReason)).getText().toString());
    }
}
