/*
 * Inserts one vote row into table_vote as an RxJava OnSubscribe using the static VoteDao.helper,
 * so a VoteDao must have been constructed first or the null helper ends in onError.
 */
package io.github.alravan.CnbetaReader.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import rx.Observable;
import rx.Subscriber;

public final class VoteDao$1
  implements Observable.OnSubscribe
{

  public VoteDao$1(VoteDao voteDao, String userId, int tid, int vote)
  {
    this.voteDao = voteDao;
    this.userId = userId;
    this.tid = tid;
    this.vote = vote;
  }

  @Override
  public final void call(Object obj)
  {
    Subscriber subscriber = (Subscriber) obj;
    SQLiteDatabase database = null;

      try {
          database = VoteDao.helper.getWritableDatabase();
          ContentValues contentValues = new ContentValues();
          contentValues.put("user_id", userId);
          contentValues.put("tid", Integer.valueOf(tid));
          contentValues.put("vote", Integer.valueOf(vote));
          // insert returns the new row id, or -1 when the insert fails, for example when the tid
          // primary key already exists; that -1 is emitted like any id.
          long id = database.insert("table_vote", null, contentValues);
          subscriber.onNext(Long.valueOf(id));
      } catch (Exception e) {
          subscriber.onError(e);
      } finally {
          if (database != null) {
              database.close();
          }
          subscriber.onCompleted();
      }
  }

  final VoteDao voteDao;
  final String userId;
  final int tid;
  final int vote;
}
