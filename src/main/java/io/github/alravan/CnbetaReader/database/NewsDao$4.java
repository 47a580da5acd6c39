/*
 * Looks up the stored comments count for one sid as an RxJava OnSubscribe, emitting it as a Long
 * before closing the database and completing.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import rx.Observable;
import rx.Subscriber;

public final class NewsDao$4
  implements Observable.OnSubscribe
{

    public NewsDao$4(NewsDao newsDao, long sid)
    {
        this.newsDao = newsDao;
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
            SQLiteStatement statement = database.compileStatement("SELECT comments FROM table_news WHERE sid = ?");
            statement.bindLong(1, sid);
            // simpleQueryForLong throws when no row matches, so an unknown sid reaches the
            // subscriber through onError rather than as 0.
            subscriber.onNext(Long.valueOf(statement.simpleQueryForLong()));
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
    final long sid;
}
