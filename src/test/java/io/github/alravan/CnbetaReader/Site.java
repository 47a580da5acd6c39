package io.github.alravan.CnbetaReader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import io.github.alravan.CnbetaReader.activity.MainActivity;
import io.github.alravan.CnbetaReader.database.CommentDao;
import io.github.alravan.CnbetaReader.database.NewsAttrDao;
import io.github.alravan.CnbetaReader.database.NewsDao;
import io.github.alravan.CnbetaReader.database.VoteDao;
import rx.plugins.RxJavaHooks;
import site.NewsSite;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one stand-in news site of this JVM, pointed at by the endpoint setting before the first
 * ApiClient is made, and the steps that the tests share.
 */
public final class Site {
    public static final NewsSite SITE;

    static {
        try {
            SITE = NewsSite.start(new File("stubs/site-data.json"));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("cnbeta.endpoint", SITE.address());
    }

    /**
     * Each test has a new application and data folder, while the app's singletons live for the
     * whole JVM: drop the stores' singletons so that they are made again on this application, as
     * in a new process.
     */
    public static void newProcess() throws Exception {
        for (Class<?> dao : new Class<?>[]{NewsDao.class, CommentDao.class, NewsAttrDao.class, VoteDao.class}) {
            Field instance = dao.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the step while the site holds back its answers (it answers one request at a time, under
     * its own lock), then lets them arrive. Returns the errors that would have ended the process.
     */
    public static List<Throwable> beforeTheSiteAnswers(Runnable step) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        RxJavaHooks.setOnError(crashes::add);
        try {
            synchronized (SITE) {
                step.run();
            }
            Thread.sleep(1000);
            waitFor(() -> true);
        } finally {
            RxJavaHooks.reset();
        }
        return crashes;
    }

    /** The list screen with its first page shown. */
    public static MainActivity newsList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.cardList);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T startedBy(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks an item of the activity's own options menu. */
    public static void clickMenu(Activity activity, int id) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        MenuItem item = menu.findItem(id);
        assertNotNull(item);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /** The first column of the first row, from the app's own store. */
    public static String query(String sql, String... args) {
        SQLiteDatabase db = NewsDao.getInstance().helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }
}
