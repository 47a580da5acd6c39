/*
 * Checks the step of CommentRepository that turns a parsed CommentResult into a tid-keyed comment
 * map. The step sets parent ids from cmntdict and hot flags from hotlist, and keeps the result on
 * the repository. process parses the JSON with Jackson, applies CommentRepository$1 to it and
 * subscribes a TestSubscriber to what comes out.
 */
package io.github.alravan.CnbetaReader.models;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import io.github.alravan.CnbetaReader.Site;
import io.github.alravan.CnbetaReader.models.pojo.Comment;
import io.github.alravan.CnbetaReader.models.pojo.CommentResult;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentRepositoryTest {
    /** The site first: the repository makes the ApiClient, which reads the endpoint once. */
    private static final String SITE = Site.SITE.address();

    @SuppressWarnings("unchecked")
    private static TestSubscriber<Object> process(CommentRepository repository, String json) throws Exception {
        CommentResult result = new ObjectMapper().readValue(json, CommentResult.class);
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        ((Observable<Object>) new CommentRepository$1(repository).call(result)).subscribe(subscriber);
        return subscriber;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void parentIdsAndHotFlagsAreSetInPlace() throws Exception {
        CommentRepository repository = new CommentRepository();
        // Trace: cmntdict gives comment 3 the tids "1" and "2" as strings, and these come back as
        // the integers [1, 2]. Comment 2's empty list gives null. Only tid 1 is in hotlist, so
        // comment 1 is hot and comment 3 is not. The token t0 is kept in repository.result.
        TestSubscriber<Object> subscriber = process(repository, "{\"result\":{\"cmntstore\":{"
                + "\"1\":{\"tid\":1,\"score\":9},\"2\":{\"tid\":2},\"3\":{\"tid\":3}},"
                + "\"cmntdict\":{\"3\":[{\"tid\":\"1\"},{\"tid\":\"2\"}],\"2\":[]},"
                + "\"hotlist\":[{\"tid\":1}],\"token\":\"t0\"}}");
        Map<Integer, Comment> store = (Map<Integer, Comment>) subscriber.getOnNextEvents().get(0);
        assertEquals(Arrays.asList(1, 2), store.get(3).getParentIdList());
        assertNull(store.get(2).getParentIdList());
        assertTrue(store.get(1).getIsHot());
        assertFalse(store.get(3).getIsHot());
        assertEquals("t0", repository.result.token);
    }

    @Test
    public void aNullResultBecomesAnError() throws Exception {
        CommentRepository repository = new CommentRepository();
        // A null result ends the stream with one error and leaves repository.result unset.
        TestSubscriber<Object> subscriber = process(repository, "{\"result\":null}");
        assertEquals(1, subscriber.getOnErrorEvents().size());
        assertNull(repository.result);
    }
}
