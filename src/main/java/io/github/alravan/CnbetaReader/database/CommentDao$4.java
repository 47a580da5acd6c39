/*
 * Rx OnSubscribe that loads the stored comments whose ids appear in a given list and emits them as
 * Comment objects built by CommentDao.readComment. It builds an IN clause whose placeholder count
 * comes from the list size, binds each id as text, and closes the cursor and database it opened in
 * finally.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public final class CommentDao$4 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        // Stays null when no row matches, so subscribers receive null rather than an empty list.
        List comments = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try
        {
            database = CommentDao.dbHelper.getReadableDatabase();
            int size = ids.size();
            // There is no ORDER BY, so rows are not guaranteed to come back in the order of the
            // ids.
            String sql = "SELECT * FROM table_comment WHERE id IN ("
                    + DatabaseHelper.makePlaceholders(size) + ")";
            String[] args = new String[size];
            for (int i = 0; i < size; i++)
            {
                // Each element is converted with String.valueOf, so any element type can be bound
                // to its placeholder.
                args[i] = String.valueOf(ids.get(i));
            }
            cursor = database.rawQuery(sql, args);
            if (cursor.moveToFirst())
            {
                comments = new ArrayList(cursor.getCount());
                do
                {
                    // This query has no vote column, so readComment leaves the vote unset for
                    // these comments.
                    comments.add(CommentDao.readComment(cursor));
                } while (cursor.moveToNext());
            }
            subscriber.onNext(comments);
        }
        catch (Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null)
            {
                database.close();
            }
            subscriber.onCompleted();
        }
    }

    final List ids;
    final CommentDao commentDao;

    public CommentDao$4(CommentDao commentDao, List ids)
    {
        this.commentDao = commentDao;
        this.ids = ids;
    }
}
