/*
 * Checks the app's SQLite stores (news, comments, news attributes and votes) against a fresh
 * database for each test, along with the helper's placeholder builder and upgrade and the cache
 * cleaner. Each test first drops the DAO singletons through Site.newProcess, so that getInstance
 * builds them again on this test's application. The tests then run the DAOs' OnSubscribe objects
 * through Observable.create and a TestSubscriber, using single for a value and error for a
 * failure. Writes go through the shared helper's writable database, and reads are checked against
 * the first value emitted.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.github.alravan.CnbetaReader.Site;
import io.github.alravan.CnbetaReader.cache.CacheCleaner;
import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;
import io.github.alravan.CnbetaReader.models.pojo.Comment;
import io.github.alravan.CnbetaReader.models.pojo.News;
import io.github.alravan.CnbetaReader.models.pojo.NewsAttr;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * Copied from NewsDao after the DAOs are rebuilt; every write in these tests opens its
     * database from it.
     */
    private DatabaseHelper helper;

    /** Every DAO on a new, empty store of this test's application. */
    @Before
    public void freshStore() throws Exception {
        // Must run before the getInstance calls, or they would hand back DAOs still bound to an
        // earlier test's application and data folder.
        Site.newProcess();
        CommentDao.getInstance();
        NewsAttrDao.getInstance();
        NewsDao.getInstance();
        helper = NewsDao.helper;
    }

    /**
     * Observable.create runs the OnSubscribe during subscribe, so the value is read straight
     * after. Any error fails the test, and a source that emits nothing throws
     * IndexOutOfBoundsException here. The cast to T is unchecked, so a wrong type argument only
     * shows where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    private static <T> T single(Observable.OnSubscribe onSubscribe) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        Observable.create(onSubscribe).subscribe(subscriber);
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /**
     * Returns the first error. When no error came, get(0) throws, so callers that ignore the
     * result still fail.
     */
    private static Throwable error(Observable.OnSubscribe<?> onSubscribe) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        Observable.create(onSubscribe).subscribe(subscriber);
        return subscriber.getOnErrorEvents().get(0);
    }

    /**
     * time is in epoch milliseconds and sets the newest-first order that the reads check; aid and
     * hometext are fixed filler.
     */
    private static News news(int sid, String title, long time) {
        News news = new News();
        news.setSid(sid);
        news.setTitle(title);
        news.setAid("aid");
        news.setHometext("text");
        news.setInputtime(new Date(time));
        return news;
    }

    /**
     * Trace: sids 1, 2 and 3 at times 1000, 3000 and 2000, then sid 1 again at 4000. A replace
     * leaves three rows, newest first 1 (4000), 2 (3000), 3 (2000). Pages of two therefore give
     * [1, 2] and then [3], and the second page has one row, so the duplicate sid did not add a
     * row.
     */
    @Test
    public void newsAreReplacedBySidAndReadBackByPageNewestFirst() {
        NewsDao dao = NewsDao.getInstance();
        single(dao.putAll(helper.getWritableDatabase(),
                Arrays.asList(news(1, "a", 1000), news(2, "b", 3000), news(3, "c", 2000))));
        single(dao.putAll(helper.getWritableDatabase(), Collections.singletonList(news(1, "a2", 4000))));
        List<News> first = single(dao.list(2, 1));
        List<News> second = single(dao.list(2, 2));
        assertEquals("a2", first.get(0).getTitle());
        assertEquals(2, first.get(1).getSid());
        assertEquals(1, second.size());
        assertEquals(new Date(2000), second.get(0).getInputtime());
    }

    @Test
    public void commentCountIsUpdatedAndReadAndAnUnknownSidFails() {
        NewsDao dao = NewsDao.getInstance();
        single(dao.putAll(helper.getWritableDatabase(), Collections.singletonList(news(5, "e", 1))));
        // NewsDao$3 emits the number of rows changed: 1 for the stored sid 5 and, below, 0 for sid
        // 6.
        assertEquals(1, (int) DaoTest.<Integer>single(new NewsDao$3(dao, 12, 5)));
        assertEquals(12L, (long) DaoTest.<Long>single(dao.getCommentCount(5)));
        assertEquals(0, (int) DaoTest.<Integer>single(new NewsDao$3(dao, 12, 6)));
        // Reading the count of an unknown sid emits an error, not zero or null.
        error(dao.getCommentCount(6));
    }

    @Test
    public void newsAttrIsStoredAndAnAbsentOneReadsAsNull() {
        NewsAttrDao dao = NewsAttrDao.getInstance();
        // The read on the next line relies on insert having finished inside subscribe.
        dao.insert(7, "sn7", "tok7").subscribe();
        NewsAttr attr = single(new NewsAttrDao$2(dao, 7));
        assertEquals("sn7", attr.getSn());
        assertEquals("tok7", attr.getToken());
        // No attribute is stored for sid 8, so the read emits null as its value, not an error.
        assertNull(single(new NewsAttrDao$2(dao, 8)));
    }

    /**
     * Every comment belongs to sid 9. Its date comes from its tid, so tid order is also date
     * order.
     */
    private static Comment comment(int tid, int score, boolean hot, List<Integer> parents) {
        Comment comment = new Comment();
        comment.setTid(tid);
        comment.setSid(9);
        comment.setScore(score);
        comment.setIsHot(hot);
        comment.setParentIdList(parents);
        comment.setDate(new Date(tid));
        comment.setComment("c" + tid);
        comment.setHost_name("host");
        comment.setName("name");
        return comment;
    }

    private static List<Integer> tids(List<Comment> comments) {
        Integer[] tids = new Integer[comments.size()];
        for (int i = 0; i < tids.length; i++) {
            tids[i] = comments.get(i).getTid();
        }
        return Arrays.asList(tids);
    }

    /**
     * Store: 1 (score 3, hot, no parents), 2 (score 8, hot, empty parent list), 3 (score 1, not
     * hot, parents 1 and 2). User "me" then votes 1 on comment 2. CommentDao$2 reads pages of two
     * for a user, newest first: [3, 2] and then [1]. The empty parent list of comment 2 comes back
     * as null, and its vote shows 1 for "me" but 0 for "other".
     */
    @Test
    public void commentsKeepTheirParentsAndPageWithTheUsersVote() {
        CommentDao dao = CommentDao.getInstance();
        Map<Integer, Comment> store = new LinkedHashMap<>();
        store.put(1, comment(1, 3, true, null));
        store.put(2, comment(2, 8, true, Collections.<Integer>emptyList()));
        store.put(3, comment(3, 1, false, Arrays.asList(1, 2)));
        single(new CommentDao$1(dao, helper.getWritableDatabase(), store));
        single(new VoteDao$1(new VoteDao(), "me", 2, 1));

        List<Comment> newest = single(new CommentDao$2(dao, "me", 9, 1, 2));
        assertEquals(Arrays.asList(3, 2), tids(newest));
        assertEquals(Arrays.asList(1, 2), newest.get(0).getParentIdList());
        assertNull(newest.get(1).getParentIdList());
        assertEquals(1, newest.get(1).getVote());
        assertEquals(Arrays.asList(1), tids(DaoTest.<List<Comment>>single(new CommentDao$2(dao, "me", 9, 2, 2))));
        assertEquals(0, DaoTest.<List<Comment>>single(new CommentDao$2(dao, "other", 9, 1, 2)).get(1).getVote());

        // Only the two hot comments come back, 2 before 1; comment 3 is left out.
        List<Comment> hot = single(new CommentDao$3(dao, "me", 9, 1, 20));
        assertEquals(Arrays.asList(2, 1), tids(hot));
        assertTrue(hot.get(0).getIsHot());

        // The tids come back as 1, 3, not in the order asked for, and a list that matches no
        // comment gives null rather than an empty list.
        assertEquals(Arrays.asList(1, 3), tids(DaoTest.<List<Comment>>single(new CommentDao$4(dao, Arrays.asList(3, 1)))));
        assertNull(single(new CommentDao$4(dao, Arrays.asList(42))));
        // CommentDao$5 counts all three comments of sid 9. CommentDao$6 gives 2, the number of
        // comments marked hot here.
        assertEquals(3L, (long) DaoTest.<Long>single(new CommentDao$5(dao, 9)));
        assertEquals(2L, (long) DaoTest.<Long>single(new CommentDao$6(dao, 9)));
    }

    @Test
    public void aFailedBatchIsRolledBackAndNoBatchLeavesACursorOpen() {
        // Clears records left by earlier tests, so only this test's leaks count.
        ShadowCloseGuard.reset();
        NewsDao dao = NewsDao.getInstance();
        News undated = news(2, "b", 0);
        undated.setInputtime(null);
        error(dao.putAll(helper.getWritableDatabase(), Arrays.asList(news(1, "a", 1000), undated)));
        Map<Integer, Comment> store = new LinkedHashMap<>();
        store.put(1, comment(1, 3, true, null));
        store.put(2, comment(2, 8, true, null));
        store.get(2).setDate(null);
        error(new CommentDao$1(CommentDao.getInstance(), helper.getWritableDatabase(), store));

        // The same map, now fully dated, stores both comments. That gives the count of 2, which
        // the failed attempt had not changed.
        store.get(2).setDate(new Date(2));
        single(new CommentDao$1(CommentDao.getInstance(), helper.getWritableDatabase(), store));
        single(dao.putAll(helper.getWritableDatabase(), Arrays.asList(news(3, "c", 3000), news(4, "d", 4000))));
        assertEquals("3,4", Site.query("SELECT group_concat(sid) FROM table_news"));
        assertEquals("2", Site.query("SELECT COUNT(*) FROM table_comment"));
        assertEquals(Collections.emptyList(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void aSecondVoteOnACommentGivesMinusOne() {
        VoteDao dao = new VoteDao();
        // The first vote on comment 4 gives a positive number. A second vote on the same comment
        // gives -1 even from another user.
        assertTrue(DaoTest.<Long>single(new VoteDao$1(dao, "me", 4, 1)) > 0);
        assertEquals(-1L, (long) DaoTest.<Long>single(new VoteDao$1(dao, "other", 4, 2)));
    }

    @Test
    public void placeholdersAndUpgrade() throws Exception {
        assertEquals("?,?,?", DatabaseHelper.makePlaceholders(3));
        try {
            // Zero placeholders is refused with a RuntimeException rather than an empty string.
            DatabaseHelper.makePlaceholders(0);
            fail();
        } catch (RuntimeException expected) {
        }

        NewsAttrDao.getInstance().insert(7, "sn", "tok").subscribe();
        // The test expects the upgrade from 3 to 4 to drop the stored attributes and to delete
        // this cached article file, which was made and backdated by a second beforehand.
        File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "7.html");
        assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 1000));
        SQLiteDatabase db = helper.getWritableDatabase();
        helper.onUpgrade(db, 3, 4);
        db.close();
        assertNull(single(new NewsAttrDao$2(NewsAttrDao.getInstance(), 7)));
        assertFalse(cached.exists());
    }

    @Test
    public void cacheCleanerDeletesOnlyWhatIsOlderThanTheDays() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clean");
        File sub = new File(dir, "sub");
        assertTrue(sub.mkdirs());
        File old = new File(sub, "old");
        File fresh = new File(dir, "fresh");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Three days is 259,200,000 ms; the file is then past the two-day limit.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        assertTrue(old.setLastModified(threeDaysAgo));
        // The count is 1: the old file sits in a subfolder, so the cleaner reaches into it, and
        // the new file stays.
        assertEquals(1, CacheCleaner.deleteFilesOlderThan(dir, 2));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        // Given a plain file just made, the call deletes nothing and returns 0, even with zero
        // days.
        assertEquals(0, CacheCleaner.deleteFilesOlderThan(fresh, 0));
    }
}
