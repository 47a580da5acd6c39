/*
 * Singleton entry point for news attribute storage: creating it sets the static dbHelper that the
 * NewsAttrDao$N subscribers read. insert wraps NewsAttrDao$1 in an Observable, so no database work
 * happens until something subscribes.
 */
package io.github.alravan.CnbetaReader.database;

import io.github.alravan.CnbetaReader.MyApplication;
import io.github.alravan.CnbetaReader.database.helper.DatabaseHelper;

import rx.Observable;

public final class NewsAttrDao
{

    private NewsAttrDao()
    {
        dbHelper = new DatabaseHelper(MyApplication.getAppContext());
    }

    public static NewsAttrDao getInstance()
    {
        if (instance == null)
        {
            instance = new NewsAttrDao();
        }
        return instance;
    }

    public Observable<Long> insert(long sid, String sn, String token)
    {
        // Each subscription runs the insert again, so subscribing twice inserts two rows.
        return Observable.create(new NewsAttrDao$1(this, sid, sn, token));
    }

    /**
     * Static so the subscriber classes can reach it without an instance; it is null until
     * getInstance runs.
     */
    static DatabaseHelper dbHelper;
    private static NewsAttrDao instance = null;

}
