/*
 * Rx OnSubscribe that writes a map of comments into table_comment in one transaction, using INSERT
 * OR REPLACE so a row already stored under the same id is overwritten. Each map value becomes
 * eleven string bind arguments, and parent ids are flattened to comma-joined text through
 * CommentDao.toCSV. After the commit it emits a count summed from the first column of any row the
 * insert cursors return. The database given to the constructor is closed here in every path, so
 * the caller cannot reuse it once this has been subscribed.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.models.pojo.Comment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public final class CommentDao$1 implements Observable.OnSubscribe
{

    @Override
    public final void call(Object obj)
    {
        Subscriber subscriber = (Subscriber) obj;
        Cursor cursor = null;
        try
        {
            database.beginTransaction();
            long count = 0L;
            // Only map values are written and keys are ignored, so each comment's own tid decides
            // the stored id.
            Iterator iterator = comments.entrySet().iterator();
            while (iterator.hasNext())
            {
                Comment comment = (Comment) ((Map.Entry) iterator.next()).getValue();
                List<Integer> parentIdList = comment.getParentIdList();
                // The slot order must match the column list in the INSERT below; the id column
                // receives the tid.
                String[] args = new String[11];
                args[0] = Integer.toString(comment.getTid());
                args[1] = Integer.toString(comment.getSid());
                args[2] = Integer.toString(comment.getPid());
                args[3] = comment.getComment();
                // Stored as epoch milliseconds, which readComment turns back into a Date.
                args[4] = Long.toString(comment.getDate().getTime());
                args[5] = comment.getHost_name();
                args[6] = comment.getName();
                args[7] = Integer.toString(comment.getReason());
                args[8] = Integer.toString(comment.getScore());
                String parentIds;
                // Null or empty lists are stored as "", which readComment treats as no parent
                // list; a list like [3, 7] is stored as "3,7".
                if (parentIdList != null && parentIdList.size() > 0)
                {
                    parentIds = CommentDao.toCSV(comment.getParentIdList());
                } else
                {
                    parentIds = "";
                }
                args[9] = parentIds;
                args[10] = comment.getIsHot() ? "1" : "0";
                cursor = database.rawQuery("INSERT OR REPLACE INTO table_comment(id, sid, pid, comment, date, host_name, name, reason, score, parent_id_list, is_hot) VALUES (?,?,?,?,?,?,?,?,?,?,?)", args);
                if (cursor.moveToFirst())
                {
                    count = cursor.getLong(0) + count;
                }
                cursor.close();
            }
            // Reached only if every row was inserted without throwing; otherwise the transaction
            // is never marked successful.
            database.setTransactionSuccessful();
            database.endTransaction();
            subscriber.onNext(Long.valueOf(count));
        }
        catch (Exception exception)
        {
            subscriber.onError(exception);
        }
        finally
        {
            if (database != null)
            {
                // A row that failed leaves the transaction open; ending it here rolls the batch
                // back and releases the lock.
                if (database.isOpen() && database.inTransaction())
                {
                    database.endTransaction();
                }
                // Closed on success too, so a later write needs a fresh database handle.
                database.close();
            }
            if (cursor != null)
            {
                cursor.close();
            }
            subscriber.onCompleted();
        }
    }

    final SQLiteDatabase database;
    /**
     * Values must be Comment instances, or the cast throws and the error goes to onError.
     */
    final Map comments;
    final CommentDao commentDao;

    public CommentDao$1(CommentDao commentDao, SQLiteDatabase database, Map comments)
    {
        this.commentDao = commentDao;
        this.database = database;
        this.comments = comments;
    }
}
