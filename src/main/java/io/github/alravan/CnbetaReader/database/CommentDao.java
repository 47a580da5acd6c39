/*
 * Comment data access built as a lazily created singleton whose constructor creates the static
 * DatabaseHelper, plus static routines used by the CommentDao$N subscribers. Those routines run
 * paged queries, map cursor rows to Comment objects, and convert parent id lists to and from
 * comma-separated text. toCSV is used on the write path and parseParentIdList on the read path, so
 * both must keep the same comma format. Because dbHelper is set only by the constructor,
 * getInstance has to run before any subscriber that reads CommentDao.dbHelper.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;
import io.github.alravan.CnbetaReader.models.pojo.Comment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentDao {

    static final String TAG = CommentDao.class.getSimpleName();
    private static CommentDao instance;
    /**
     * Null until getInstance first builds the singleton; the subscriber classes read it directly.
     */
    public static DatabaseHelper dbHelper = null;

    private CommentDao() {
        dbHelper = new DatabaseHelper(MyApplication.getAppContext());
    }

    /**
     * Builds the instance on the first call; later calls return the same object and keep its
     * helper.
     */
    public static CommentDao getInstance() {
        if (null == instance) {
            instance = new CommentDao();
        }
        return instance;
    }

    // Joins the list items with commas
    static String toCSV(List list) {
        // Example: [3, 7, 12] gives "3,7,12", and an empty list gives "".
        int size = list.size();
        String csv = "";
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                csv = csv + ",";
            }
            csv = csv + list.get(i);
        }
        return csv;
    }

    // Runs a paged comment query; the arguments are bound as user id, sid, limit and offset
    static List<Comment> queryComments(String userId, String sql, long sid, int page, int pageSize) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The page number is 1-based: page 3 with pageSize 20 binds LIMIT 20 OFFSET 40, and page 1
        // gives offset 0.
        Cursor cursor = db.rawQuery(sql, new String[]{
                userId,
                Long.toString(sid),
                Integer.toString(pageSize),
                Integer.toString((page - 1) * pageSize)
        });
        List<Comment> comments = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                comments.add(readComment(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The database is closed before returning, so callers get a list that no longer depends on
        // the cursor.
        db.close();
        return comments;
    }

    /**
     * Columns are looked up by name, so the same mapping serves SELECT * and the joined query that
     * adds vote.
     */
    static Comment readComment(Cursor cursor) {
        Comment comment = new Comment();
        comment.setTid(cursor.getInt(cursor.getColumnIndex("id")));
        comment.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
        comment.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
        comment.setComment(cursor.getString(cursor.getColumnIndex("comment")));
        comment.setDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
        comment.setHost_name(cursor.getString(cursor.getColumnIndex("host_name")));
        comment.setName(cursor.getString(cursor.getColumnIndex("name")));
        comment.setReason(cursor.getInt(cursor.getColumnIndex("reason")));
        comment.setScore(cursor.getInt(cursor.getColumnIndex("score")));
        String parentListStr = cursor.getString(cursor.getColumnIndex("parent_id_list"));
        // An empty string stands for no parents, so the Comment's parent list is left unset in
        // that case.
        if (null != parentListStr && !parentListStr.isEmpty()) {
            List<Integer> parentIdList = parseParentIdList(parentListStr);
            comment.setParentIdList(parentIdList);
        }
        int isHotInt = cursor.getInt(cursor.getColumnIndex("is_hot"));
        // Any stored value other than 1 reads back as not hot.
        comment.setIsHot(isHotInt == 1);
        // 获取vote字段，如果存在
        int voteIndex = cursor.getColumnIndex("vote");
        // getColumnIndex returns -1 when the query selected no vote column, as in the id lookup,
        // and the vote is then left unset.
        if (voteIndex != -1) {
            int vote = cursor.getInt(voteIndex);
            comment.setVote(vote);
        }
        return comment;
    }

    private static List<Integer> parseParentIdList(String parentListStr) {
        // Example: "3,7" gives [3, 7]; a non-numeric element makes Integer.valueOf throw, and the
        // subscriber's onError receives it.
        String[] elements = parentListStr.split(",");
        List<Integer> parentIdList = new ArrayList<>(elements.length);
        for (String element : elements) {
            parentIdList.add(Integer.valueOf(element));
        }
        return parentIdList;
    }
}
