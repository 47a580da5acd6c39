/*
 * Robolectric tests of the list screen. newsList() gives a MainActivity whose first page has
 * arrived. The tests check the rows shown, what table_news keeps, paging, refresh and the retry
 * layout. They also check the menu's go-to-top, rate and about items, the count a row shows on
 * return from an article, and that crash reporting is set up. Tests that set SITE.failing reset it
 * in finally.
 */
package io.github.alravan.CnbetaReader;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import io.github.alravan.CnbetaReader.activity.AboutActivity;
import io.github.alravan.CnbetaReader.activity.MainActivity;
import io.github.alravan.CnbetaReader.activity.NewsDetailActivity;
import io.github.alravan.CnbetaReader.database.NewsDao;
import io.github.alravan.CnbetaReader.database.NewsDao$3;
import io.github.alravan.CnbetaReader.models.pojo.News;
import rx.Observable;

import static io.github.alravan.CnbetaReader.Site.SITE;
import static io.github.alravan.CnbetaReader.Site.clickMenu;
import static io.github.alravan.CnbetaReader.Site.newsList;
import static io.github.alravan.CnbetaReader.Site.query;
import static io.github.alravan.CnbetaReader.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-7, 15 and 17: the list screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsListJobsTest {

    @Before
    public void newProcess() throws Exception {
        Site.newProcess();
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.cardList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void job1_firstPageIsFetchedStoredAndShown() throws Exception {
        RecyclerView list = list(newsList());
        // A first page holds 40 items; the first is sid 1001308, whose title ends with its number
        // 45, posted at 14:32 with 5 comments.
        assertEquals(40, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertTrue(text(first, R.id.txtTitle).endsWith("（45）"));
        // The date column shows only hours and minutes.
        assertEquals("14:32", text(first, R.id.txtDatePosted));
        assertEquals("5", text(first, R.id.btnNumComments));
        // The title on screen must equal the one stored in table_news.
        assertEquals(text(first, R.id.txtTitle), query("SELECT title FROM table_news WHERE sid = 1001308"));
    }

    @Test
    public void job1_leavingBeforeThePageArrivesEndsNothing() throws Exception {
        // MainActivity created and destroyed before the first page comes back is expected to give
        // an empty list.
        assertEquals(Collections.emptyList(), Site.beforeTheSiteAnswers(
                () -> Robolectric.buildActivity(MainActivity.class).setup().destroy()));
    }

    @Test
    public void job2_scrollingToTheEndAppendsTheNextPage() throws Exception {
        final RecyclerView list = list(newsList());
        // Scrolling to the last of the 40 rows loads the next page of 5 more items; the last title
        // ends with "(1)" and sid 1001000 is stored.
        list.scrollToPosition(39);
        waitFor(() -> list.getAdapter().getItemCount() == 45);
        News last = ((io.github.alravan.CnbetaReader.adapter.NewsAdapter) list.getAdapter()).newsList.get(44);
        assertTrue(last.getTitle().endsWith("（1）"));
        assertEquals("1001000", query("SELECT sid FROM table_news WHERE sid = 1001000"));
    }

    @Test
    public void job3_refreshLoadsPageOneAgainInPlaceOfTheList() throws Exception {
        MainActivity activity = newsList();
        final RecyclerView list = list(activity);
        list.scrollToPosition(39);
        waitFor(() -> list.getAdapter().getItemCount() == 45);
        // The fragment in the container handles swipe refresh itself, so calling onRefresh
        // directly plays the swipe's part.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
        // the rows shown change only on the UI thread
        Thread.sleep(1000);
        // A second later the 45 rows are still there; once they change there are 40, so page one
        // replaces the list rather than adding to it.
        assertEquals(45, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 40);
        assertTrue(((io.github.alravan.CnbetaReader.adapter.NewsAdapter) list.getAdapter())
                .newsList.get(0).getTitle().endsWith("（45）"));
    }

    @Test
    public void job4_failureShowsRetryWhichLoadsOnceTheSiteAnswers() throws Exception {
        // With the site failing, the list stays empty and shows the failure layout; once failing
        // is reset, retry fills the list, hides the layout and shows the list.
        SITE.failing = true;
        final MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> activity.findViewById(R.id.loadFailedLayout).getVisibility() == View.VISIBLE);
            assertEquals(0, list(activity).getAdapter().getItemCount());
        } finally {
            SITE.failing = false;
        }
        activity.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> list(activity).getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.loadFailedLayout).getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
    }

    @Test
    public void job5_goToTopScrollsToTheFirstRow() throws Exception {
        MainActivity activity = newsList();
        final LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        // Scrolling to row 30 moves the first visible row past 0; go-to-top must bring it back to
        // 0.
        list(activity).scrollToPosition(30);
        waitFor(() -> layout.findFirstVisibleItemPosition() > 0);
        clickMenu(activity, R.id.action_go_to_top);
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void job6_rateOpensTheAppsStorePage() throws Exception {
        MainActivity activity = newsList();
        // Rate must open a market view intent for the app's own package.
        clickMenu(activity, R.id.action_rate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=io.github.alravan.CnbetaReader", intent.getDataString());
    }

    @Test
    public void job7_aboutOpensTheAboutScreen() throws Exception {
        MainActivity activity = newsList();
        clickMenu(activity, R.id.action_about);
        AboutActivity about = Site.startedBy(activity, AboutActivity.class);
        // The first child of the about layout's root must show the app's name.
        ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.app_name), ((TextView) screen.getChildAt(0)).getText().toString());
    }

    @Test
    public void job15_theSelectedRowShowsTheStoredCountOnReturn() throws Exception {
        // The controller is kept so the list screen can be stopped and restarted around the
        // article.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = list(controller.get());
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.btnNumComments).performClick();
        Site.startedBy(controller.get(), NewsDetailActivity.class);
        controller.pause().stop();
        // While the list is stopped, the stored comment count of row 1's article, sid 1001301, is
        // set to 99; on resume the row must show 99, so it rereads the stored count.
        Observable.create(new NewsDao$3(NewsDao.getInstance(), 99, 1001301)).subscribe();
        controller.restart().start().resume();
        waitFor(() -> "99".equals(text(list.getChildAt(1), R.id.btnNumComments)));
    }

    @Test
    public void job17_crashReportsAreSetGoingAtStart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // ACRA must be configured at start with a form URI naming the reporting endpoint, and an
        // error reporter must exist.
        assertTrue(ACRA.getConfig().formUri().contains("acra-cnbeta-reader"));
        assertTrue(ACRA.getErrorReporter() != null);
    }
}
