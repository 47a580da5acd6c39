/*
 * Lazily creates one shared NewsDao whose constructor builds the DatabaseHelper kept in the static
 * helper field, which the OnSubscribe classes read when they open the database. putAll, list and
 * getCommentCount only package their arguments into those classes; no query runs until the result
 * is passed to Observable.create and subscribed. cursorToNews maps a table_news row back into a
 * News.
 */
package io.github.alravan.CnbetaReader.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;
import io.github.alravan.CnbetaReader.models.pojo.News;

import java.util.Date;
import java.util.List;

public class NewsDao {
    private static final String TAG = NewsDao.class.getSimpleName();

    public static DatabaseHelper helper = null;

    private static NewsDao instance = null;

    private NewsDao() {
        // 获取DatabaseHelper对象
        helper = new DatabaseHelper(MyApplication.getAppContext());
    }

    /**
     * 获取Dao的对象
     *
     * @return Dao
     */
    public static NewsDao getInstance() {
        // The first call builds both the instance and helper; until some code calls this,
        // NewsDao.helper is still null and the OnSubscribe classes that read it would fail.
        if (instance == null) {
            instance = new NewsDao();
        }

        return instance;
    }

    public NewsDao$1 putAll(SQLiteDatabase database, List<News> newsList) {
        return new NewsDao$1(this, database, newsList);
    }

    public NewsDao$2 list(int pageSize, int pageNumber) {
        return new NewsDao$2(this, pageSize, pageNumber);
    }

    public NewsDao$4 getCommentCount(long sid) {
        return new NewsDao$4(this, sid);
    }

    /**
     * 将当前游标行转换为News
     */
    static News cursorToNews(Cursor cursor) {
        // Columns are looked up by name, so it needs a cursor that includes all eleven table_news
        // columns, as SELECT * in the list query provides.
        News news = new News();
        news.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
        news.setTopic(cursor.getInt(cursor.getColumnIndex("topic")));
        news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        news.setAid(cursor.getString(cursor.getColumnIndex("aid")));
        news.setHometext(cursor.getString(cursor.getColumnIndex("hometext")));
        news.setComments(cursor.getInt(cursor.getColumnIndex("comments")));
        news.setCounter(cursor.getInt(cursor.getColumnIndex("counter")));
        news.setGood(cursor.getInt(cursor.getColumnIndex("good")));
        news.setBad(cursor.getInt(cursor.getColumnIndex("bad")));
        // inputtime holds epoch milliseconds, the form putAll writes, so it is read with getLong
        // and wrapped in a Date.
        news.setInputtime(new Date(cursor.getLong(cursor.getColumnIndex("inputtime"))));
        news.setSn(cursor.getString(cursor.getColumnIndex("sn")));
        return news;
    }
}
