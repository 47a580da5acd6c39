/*
 * Creates and versions the SQLite file cnbeta.db with four tables for news, news attributes,
 * comments and votes. When a file with an older version is opened, onUpgrade drops every table,
 * asks CacheCleaner to delete files in the app files directory with an age limit of 0, and
 * rebuilds the schema, so local data does not survive an upgrade.
 */
package io.github.alravan.CnbetaReader.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.cache.CacheCleaner;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    public DatabaseHelper (Context context) {
        super(context, "cnbeta.db", null, 4);
    }

    /**
     * Builds a comma-separated list of len question marks: len 3 gives "?,?,?", whose five
     * characters match the len * 2 - 1 capacity, and len 0 or below throws.
     */
    public static String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    @Override public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_news(sid INTEGER PRIMARY KEY,topic INTEGER,title TEXT,aid TEXT,hometext TEXT,comments INTEGER,counter INTEGER,good INTEGER,bad INTEGER,inputtime DATETIME,sn TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_news_attr(sid INTEGER PRIMARY KEY,sn TEXT,token TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS table_comment(id INTEGER PRIMARY KEY,sid INTEGER,pid INTEGER,comment TEXT,date DATETIME,host_name TEXT,name TEXT,reason INTEGER,score INTEGER,parent_id_list TEXT,is_hot INTEGER)");
        // tid is the primary key, so table_vote keeps at most one row per tid whatever user_id it
        // carries.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_vote(tid INTEGER PRIMARY KEY,user_id TEXT,vote INTEGER)");
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS table_news");
        db.execSQL("DROP TABLE IF EXISTS table_news_attr");
        db.execSQL("DROP TABLE IF EXISTS table_comment");
        db.execSQL("DROP TABLE IF EXISTS table_vote");

        // 清空缓存
        CacheCleaner.deleteFilesOlderThan(MyApplication.getAppContext().getFilesDir(), 0);

        onCreate(db);
    }
}
