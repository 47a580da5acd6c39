/*
 * Rx OnSubscribe that looks up the stored attributes for one article sid and emits a NewsAttr
 * built from the first matching row, or null when no row exists. The cursor and database it opens
 * are both closed in finally. Cleanup failures on the cursor are reported through onError, and the
 * database is still closed afterwards.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.models.pojo.NewsAttr;

import rx.Observable;
import rx.Subscriber;

public final class NewsAttrDao$2 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Remains null when the sid has no row, and that null is what gets emitted.
        NewsAttr newsAttr = null;
        try
        {
            database = NewsAttrDao.dbHelper.getReadableDatabase();
            cursor = database.rawQuery("SELECT * FROM table_news_attr WHERE sid = ?", new String[] {
                Long.toString(sid)
            });
            // Only the first row is read; any further rows for the same sid are ignored.
            if (cursor.moveToFirst())
            {
                newsAttr = new NewsAttr();
                newsAttr.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                newsAttr.setSn(cursor.getString(cursor.getColumnIndex("sn")));
                newsAttr.setToken(cursor.getString(cursor.getColumnIndex("token")));
            }
            subscriber.onNext(newsAttr);
        }
        catch (Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if (null != cursor)
            {
                // The close is wrapped so that a failure there does not stop the database below
                // from being closed.
                try
                {
                    cursor.close();
                }
                catch (Exception exception)
                {
                    subscriber.onError(exception);
                }
            }
            if (null != database)
            {
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final long sid;
    final NewsAttrDao newsAttrDao;

    public NewsAttrDao$2(NewsAttrDao newsAttrDao, long sid)
    {
        this.newsAttrDao = newsAttrDao;
        this.sid = sid;
    }
}
