/*
 * Permanently removes soft-deleted entries, those with status 1, once their number reaches a
 * limit. purge reads the urls of all such entries through a raw SQLite cursor and skips past the
 * ones that are kept. It then deletes each remaining url's FeedEntity links and its Entity row
 * inside a single ORMLite transaction.
 */
package com.cyvotra.android.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.FeedEntity;
import com.cyvotra.android.orm.SingletonOpenHelperManager;
import com.cyvotra.android.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedDelete;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Feed data entity purger.  Removes soft-deleted entries once their number reaches a limit.
 *
 */
public final class FeedEntryPurger {


    private OrmLiteSqliteOpenHelper helper;
    private Dao<Entity, String> entityDao;
    private Dao<FeedEntity, String> feedEntityDao ;

    private TransactionManager tx;

    public FeedEntryPurger(Context context) throws SQLException
    {
        helper = SingletonOpenHelperManager.getInstance().getHelper(context);
        entityDao = helper.getDao(Entity.class);
        feedEntityDao = helper.getDao(FeedEntity.class);
        tx = new TransactionManager(helper.getConnectionSource());

    }



    /**
     * Purging starts once the number of soft-deleted rows reaches maxEntries. With maxEntries 100
     * and 150 such rows, the cursor moves 101 times onto the 101st row; that row and all after it,
     * 50 in all, are removed, keeping 100.
     */
    public final int purge(final int maxEntries) throws SQLException {
        int rowsDeleted = 0;
        Cursor cursor = null;

        try {
           // The query has no ORDER BY, so which rows count as kept follows whatever order SQLite
           // returns.
           String sql = "SELECT E.url FROM Entity E where E.status=?";

            final SQLiteDatabase db = helper.getReadableDatabase();

            // status 1 marks deleted entries
            cursor = db.rawQuery(sql, new String[]{String.valueOf(1)});

            Set<String>  keys = null;
            // When the count equals maxEntries exactly, the skip loop exhausts the cursor,
            // isAfterLast is true and nothing is purged. With one more row, exactly one url is
            // collected.
            if(cursor.getCount()>=maxEntries)
            {
                // skip the entries that are kept
                for(int i=0;i<=maxEntries && cursor.moveToNext();i++){}


                if(!cursor.isAfterLast())
                {
                    keys = new HashSet<String>();
                do{
                    keys.add(cursor.getString(0));
                } while(cursor.moveToNext());
                }


            }

            // The cursor is closed before the transaction starts and set to null so the finally
            // block does not close it again.
            cursor.close();
            cursor = null;

            if(keys!=null && keys.size() > 0)
            {

                final Set<String> fentries = keys;

                rowsDeleted = tx.callInTransaction(new Callable<Integer>() {

                    @Override
                    public Integer call() throws Exception {

                        int rowsDeleted = 0;

                        for (String url : fentries) {
                            LogSystem.getLogger().info("FeedEntryPurger purging entry " + url);
                            // Link rows are removed first, so no FeedEntity is left pointing at a
                            // url whose Entity row is gone.
                            PreparedDelete<FeedEntity> feDelete = (PreparedDelete<FeedEntity>) feedEntityDao.deleteBuilder().where().eq("entity_id", url).prepare();

                            feedEntityDao.delete(feDelete);

                            PreparedDelete<Entity> del = (PreparedDelete<Entity>) entityDao.deleteBuilder().where().eq("url",url).prepare();

                            // Only Entity deletions add to the result; FeedEntity deletions are
                            // not counted.
                            rowsDeleted += entityDao.delete(del);
                        }


                        return rowsDeleted;
                    }

                });

                }

        }
            finally
            {
                    if(cursor!=null && !cursor.isClosed()) cursor.close();
            }
        // 0 when the limit was not reached or no row lay past it.
        return rowsDeleted;
    }

}
