/*
 * Sets the comments count of one table_news row, chosen by sid, as an RxJava OnSubscribe that runs
 * when subscribed and closes its database afterwards.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import rx.Observable;
import rx.Subscriber;

public final class NewsDao$3
  implements Observable.OnSubscribe
{

    public NewsDao$3(NewsDao newsDao, long comments, long sid)
    {
        this.newsDao = newsDao;
        this.comments = comments;
        this.sid = sid;
    }

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber)obj;
        SQLiteDatabase database = null;
        try
        {
            database = NewsDao.helper.getReadableDatabase();
            SQLiteStatement statement = database.compileStatement("UPDATE table_news SET comments = ? WHERE sid = ?");
            statement.bindLong(1, comments);
            statement.bindLong(2, sid);
            // Emits the number of rows changed as an Integer: 1 when the sid exists, since sid is
            // the primary key, and 0 when it does not.
            subscriber.onNext(statement.executeUpdateDelete());
        }
        catch(Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if(database != null)
            {
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final NewsDao newsDao;
    final long comments;
    final long sid;
}
