/*
 * Rx OnSubscribe that inserts one row of sid, sn and token into table_news_attr on a writable
 * database. It emits the value returned by SQLiteDatabase.insert, which is the new row id, or -1
 * when the insert fails without throwing. The database is closed in finally, and each subscription
 * performs its own insert.
 */
package io.github.alravan.CnbetaReader.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import rx.Observable;
import rx.Subscriber;

public final class NewsAttrDao$1 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        SQLiteDatabase database = null;
        try
        {
            database = NewsAttrDao.dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // The keys must match table_news_attr column names; a key with no matching column
            // makes the insert fail.
            contentValues.put("sid", Long.valueOf(sid));
            contentValues.put("sn", sn);
            contentValues.put("token", token);
            // A -1 is emitted through onNext, not onError, so subscribers must check the value to
            // detect a failed insert.
            subscriber.onNext(Long.valueOf(database.insert("table_news_attr", null, contentValues)));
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
    final String sn;
    final String token;
    final NewsAttrDao newsAttrDao;

    public NewsAttrDao$1(NewsAttrDao newsAttrDao, long sid, String sn, String token)
    {
        this.newsAttrDao = newsAttrDao;
        this.sid = sid;
        this.sn = sn;
        this.token = token;
    }
}
