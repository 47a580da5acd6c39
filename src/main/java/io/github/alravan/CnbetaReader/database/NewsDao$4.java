package io.github.alravan.CnbetaReader.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits the stored comment count of one sid as a Long.
 */
public final class NewsDao$4
  implements Observable.OnSubscribe
{

    public NewsDao$4(NewsDao newsDao, long l)
    {
        this.newsDao = newsDao;
        sid = l;
    }

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber)obj;
        SQLiteDatabase sqliteDatabase = null;
        try
        {
            sqliteDatabase = NewsDao.helper.getReadableDatabase();
            SQLiteStatement sqlitestatement = sqliteDatabase.compileStatement("SELECT comments FROM table_news WHERE sid = ?");
            sqlitestatement.bindLong(1, sid);
            // When no row matches the sid, simpleQueryForLong throws SQLiteDoneException. An
            // unknown sid therefore arrives as onError, not as 0. A NULL count reads as 0.
            subscriber.onNext(Long.valueOf(sqlitestatement.simpleQueryForLong()));
        }
        catch(Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if(sqliteDatabase != null)
            {
                sqliteDatabase.close();
            }
            subscriber.onCompleted();
        }
    }

    final NewsDao newsDao;
    final long sid;
}
