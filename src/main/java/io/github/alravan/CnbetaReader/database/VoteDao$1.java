package io.github.alravan.CnbetaReader.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import rx.Observable;
import rx.Subscriber;

/**
 * Inserts one vote row and emits the new row id.
 */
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
    Subscriber s = (Subscriber) obj;
    SQLiteDatabase db = null;

      try {
          db = VoteDao.helper.getWritableDatabase();
          ContentValues vote_info = new ContentValues();
          vote_info.put("user_id", userId);
          vote_info.put("tid", Integer.valueOf(tid));
          vote_info.put("vote", Integer.valueOf(vote));
          // insert returns -1 on failure instead of throwing. tid is the primary key, so a second
          // vote for the same tid emits -1 whatever the user_id.
          long id = db.insert("table_vote", null, vote_info);
          s.onNext(Long.valueOf(id));
      } catch (Exception e) {
          s.onError(e);
      } finally {
          if (db != null) {
              db.close();
          }
          s.onCompleted();
      }
  }

  final VoteDao voteDao;
  final String userId;
  final int tid;
  final int vote;
}
