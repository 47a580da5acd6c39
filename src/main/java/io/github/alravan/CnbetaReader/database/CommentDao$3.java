/*
 * Rx OnSubscribe that emits one page of an article's hot comments (is_hot = 1) together with the
 * user's vote, ordered by score, with a higher id placed first when scores tie.
 */
package io.github.alravan.CnbetaReader.database;

import rx.Observable;
import rx.Subscriber;

public final class CommentDao$3 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        try
        {
            // Example: page 2 with pageSize 10 becomes LIMIT 10 OFFSET 10 inside queryComments, so
            // rows 11 to 20 of this ordering are returned.
            subscriber.onNext(CommentDao.queryComments(userId,
                    "SELECT c.*, v.vote FROM table_comment c LEFT JOIN table_vote v ON c.id = v.tid AND v.user_id = ? WHERE c.sid = ? AND c.is_hot = 1 ORDER BY c.score DESC, c.id DESC LIMIT ? OFFSET ?",
                    sid, page, pageSize));
        }
        catch (Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            subscriber.onCompleted();
        }
    }

    final String userId;
    final long sid;
    final int page;
    final int pageSize;
    final CommentDao commentDao;

    public CommentDao$3(CommentDao commentDao, String userId, long sid, int page, int pageSize)
    {
        this.commentDao = commentDao;
        this.userId = userId;
        this.sid = sid;
        this.page = page;
        this.pageSize = pageSize;
    }
}
