/*
 * Reads one page of news, newest inputtime first, as an RxJava OnSubscribe that opens a readable
 * database from NewsDao.helper when subscribed. Rows become News objects through
 * NewsDao.cursorToNews and are emitted together as one List, after which the cursor and the
 * database are closed and onCompleted is sent.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public final class NewsDao$2
  implements Observable.OnSubscribe
{

    public NewsDao$2(NewsDao newsDao, int pageSize, int pageNumber)
    {
        this.newsDao = newsDao;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber)obj;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try
        {
            database = NewsDao.helper.getReadableDatabase();
            // Pages count from 1: pageSize 20 and pageNumber 3 give offset 40, so the page holds
            // rows 41 to 60 in newest-first order.
            int offset = pageSize * (pageNumber - 1);
            String[] args = new String[2];
            args[0] = Integer.toString(pageSize);
            args[1] = Integer.toString(offset);
            cursor = database.rawQuery("SELECT * FROM table_news ORDER BY inputtime DESC LIMIT ? OFFSET ?", args);
            List newsList = new ArrayList(cursor.getCount());
            // An empty page skips the loop and emits an empty list rather than an error.
            if(cursor.moveToFirst())
            {
                do
                {
                    newsList.add(NewsDao.cursorToNews(cursor));
                } while(cursor.moveToNext());
            }
            subscriber.onNext(newsList);
        }
        catch(Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if(cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch(Exception exception)
                {
                    subscriber.onError(exception);
                }
            }
            if(database != null)
            {
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final NewsDao newsDao;
    final int pageSize;
    final int pageNumber;
}
