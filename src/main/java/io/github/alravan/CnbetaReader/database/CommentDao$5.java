/*
 * Rx OnSubscribe that emits how many comments are stored for one article sid. It runs a compiled
 * COUNT statement on a readable database and closes that database in finally, whether or not the
 * query succeeds.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import rx.Observable;
import rx.Subscriber;

public final class CommentDao$5 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        SQLiteDatabase database = null;
        try
        {
            database = CommentDao.dbHelper.getReadableDatabase();
            // COUNT yields exactly one row, so simpleQueryForLong returns 0 rather than failing
            // when no comment is stored for the sid.
            SQLiteStatement statement = database.compileStatement("SELECT COUNT(id) FROM table_comment WHERE sid = ?");
            // Bind positions in SQLite start at 1, which is why the first placeholder is index 1.
            statement.bindLong(1, sid);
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

    public CommentDao$5(CommentDao commentDao, long sid)
    {
        this.commentDao = commentDao;
        this.sid = sid;
    }
}
