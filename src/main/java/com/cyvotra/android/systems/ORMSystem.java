/*
 * Opens the ORMLite database on create. Version and name come from the system config, a factory
 * building AppMakrOrmLiteSqliteOpenHelper is registered with SingletonOpenHelperManager, and the
 * returned helper is kept. Outside test mode a FeedEntityPurgerTask is started; destroy cancels
 * it, releases the helper and clears DaoManager's cache.
 */
package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.feed.FeedEntityPurgerTask;
import com.cyvotra.android.orm.AppMakrOrmLiteSqliteOpenHelper;
import com.cyvotra.android.orm.SingletonOpenHelperManager;
import com.cyvotra.android.util.Base64;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;

public class ORMSystem extends BaseSystem {

    private String dbName;

    private int dbVersion;

    private OrmLiteSqliteOpenHelper helper;

    private FeedEntityPurgerTask purger = null;

    private boolean testMode = false;

    @Override
    public boolean isAutoInit() {
        // Opts out of automatic initialisation, unlike BaseSystem's default of true.
        return false;
    }

    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {
        // Relies on the config system having been created, since getSysConfig is null before that;
        // db.version defaults to 1.
        this.dbVersion = SystemManager.getInstance().getConfigSystem()
                .getSysConfig()
                .getIntProperty("db.version", 1);
        if (this.testMode) {
            // Test mode uses the Base64 of a random number as the name, so each create gets a
            // different database name.
            this.dbName = Base64.encodeBytes(String.valueOf(
                    Math.random()).getBytes());
        } else {
            this.dbName = SystemManager.getInstance().getConfigSystem()
                        .getSysConfig().getStringProperty(
                                "db.name", "dsp.db");
        }
        OpenHelperManager.SqliteOpenHelperFactory factory = new OpenHelperManager.SqliteOpenHelperFactory() {
            @Override
            public OrmLiteSqliteOpenHelper getHelper(Context context) {
                return new AppMakrOrmLiteSqliteOpenHelper(context, dbName,
                        null, dbVersion);
            }
        };
        // The factory reads dbName and dbVersion when it is invoked, so both are set above before
        // it is registered and the helper is requested.
        SingletonOpenHelperManager.getInstance().setFactory(factory);
        this.helper = SingletonOpenHelperManager.getInstance().getHelper(ctx);
        if (this.helper != null && !this.testMode) {
            if (this.purger != null) {
                this.purger.cancel(true);
            }
            this.purger = new FeedEntityPurgerTask();
            this.purger.execute(ctx);
        }
        // A null helper makes create report failure, so BaseSystem retries on the next onCreate.
        return this.helper == null ? false: true;
    }

    @Override
    protected void doOnDestroy(Context ctx) throws Exception {
        try {
            if (this.purger != null) {
                this.purger.cancel(true);
                this.purger = null;
            }
            SingletonOpenHelperManager.getInstance().release();
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        } finally {
            // Placed in finally so the DAO cache is cleared even when release throws; such errors
            // go to ErrorHandler instead of propagating.
            DaoManager.clearCache();
        }
        super.doOnDestroy(ctx);
    }

    public final OrmLiteSqliteOpenHelper getHelper() {
        return this.helper;
    }
}
