/*
 * Rx OnSubscribe that emits how many of an article's stored comments are flagged hot (is_hot = 1).
 * It uses the same compiled COUNT pattern as the total count and closes the readable database it
 * opened in finally.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import rx.Observable;
import rx.Subscriber;

public final class CommentDao$6 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        SQLiteDatabase database = null;
        try
        {
            database = CommentDao.dbHelper.getReadableDatabase();
            // A zero count is emitted when the sid has comments but none is hot, or has no
            // comments at all.
            SQLiteStatement statement = database.compileStatement("SELECT COUNT(id) FROM table_comment WHERE sid = ? AND is_hot = 1");
            statement.bindLong(1, sid);
            // The count is boxed to Long so it can pass through the untyped Subscriber.
            subscriber.onNext(Long.valueOf(statement.simpleQueryForLong()));
            statement.close();
        }
        catch (Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final long sid;
    final CommentDao commentDao;

    public CommentDao$6(CommentDao commentDao, long sid)
    {
        this.commentDao = commentDao;
        this.sid = sid;
    }
}
