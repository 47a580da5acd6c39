/*
 * Writes a batch of News rows into table_news inside one transaction, as an RxJava OnSubscribe
 * whose work runs only when subscribed. The caller hands in an open database, and call() closes it
 * at the end, so that handle cannot be used again afterwards. The emitted Long is the sum of the
 * first column of any rows the statements return, and onCompleted follows.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.models.pojo.News;

import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public final class NewsDao$1
        implements Observable.OnSubscribe {


    public NewsDao$1(NewsDao newsDao, SQLiteDatabase database,
              List newsList) {
        this.newsDao = newsDao;
        this.database = database;
        this.newsList = newsList;
    }

    @Override
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        long id = 0;
        try {
            // 执行 批量 插入
            database.beginTransaction();
            // REPLACE deletes any row with the same sid before inserting, so columns left out of
            // this list, such as sn, start as NULL on the new row.
            String sql = "INSERT OR REPLACE INTO table_news(sid, topic, title, aid, hometext, comments, counter, good, bad, inputtime) VALUES (?,?,?,?,?,?,?,?,?,?)";

            for (Iterator iterator = newsList.iterator(); iterator.hasNext(); ) {
                News news = (News) iterator.next();
                // Every value is bound as text; inputtime goes in as epoch milliseconds, which
                // cursorToNews reads back with getLong, and a null inputtime throws here and ends
                // in onError.
                String[] args = new String[]{
                        Integer.toString(news.getSid()),
                        Integer.toString(news.getTopic()),
                        news.getTitle(),
                        news.getAid(),
                        news.getHometext(),
                        Integer.toString(news.getComments()),
                        Integer.toString(news.getCounter()),
                        Integer.toString(news.getGood()),
                        Integer.toString(news.getBad()),
                        Long.toString(news.getInputtime().getTime())
                };
                Cursor cursor = database.rawQuery(sql, args);
                if (cursor.moveToFirst()) {
                    id += cursor.getLong(0);
                }
                cursor.close();
            }
            // Success must be marked before endTransaction for the batch to commit; a throw inside
            // the loop skips both steps.
            database.setTransactionSuccessful();
            database.endTransaction();

            subscriber.onNext(Long.valueOf(id));
        } catch (Exception exception) {
            subscriber.onError(exception);
        } finally {
            if (database != null) {
                // An item that failed leaves the transaction open; ending it here rolls the batch
                // back and releases the lock.
                if (database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final NewsDao newsDao;
    final SQLiteDatabase database;
    final List newsList;
}
