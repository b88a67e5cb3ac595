/*
 * An OrmLite SQLite open helper that builds the schema by running the db_create.xml statements
 * through SqlLiteRunner when the database is first created. It runs db_update.xml when onUpgrade
 * sees a higher version. Failures in either script go to ErrorHandler and are not thrown.
 */
package com.cyvotra.android.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.cyvotra.android.error.DBException;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.sql.SqlLiteRunner;
import com.cyvotra.android.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

public class AppMakrOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Kept for the runners' execute calls, which take a Context.
	 */
	private Context context;

	/**
	 * Used only in the creation log message.
	 */
	private String databaseName;

	public AppMakrOrmLiteSqliteOpenHelper(final Context context,
			final String databaseName, final CursorFactory factory,
			final int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		this.context = context;
		this.databaseName = databaseName;
	}

	@Override
	public void onCreate(final SQLiteDatabase db,
			final ConnectionSource connectionSource) {
		// onUpgrade will be called as well

		LogSystem.getLogger().info(
				"AppMakrOrmLiteSqliteOpenHelper creating DB " + databaseName);

		// Run the create statement
		final SqlLiteRunner runnerCreate = new SqlLiteRunner(db,
				"db_create.xml");

		// A failing script is reported to ErrorHandler and not rethrown, so onCreate still returns
		// normally.
		try {
			runnerCreate.execute(context);
		} catch (final DBException e) {
			ErrorHandler.handleException(e);
		}

		onUpgrade(db, connectionSource, 1, 0);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db,
			final ConnectionSource connectionSource, final int oldVersion,
			final int newVersion) {
		LogSystem.getLogger().info("AppMakrOrmLiteSqliteOpenHelper onUpgrade");
		// Runs the update script only when the version rises, e.g. from 2 to 3; an equal or lower
		// version only logs.
		if (newVersion > oldVersion) {
			// Run the update statement

			final SqlLiteRunner runnerUpdate = new SqlLiteRunner(db,
					"db_update.xml");
			try {
				runnerUpdate.execute(context);
			} catch (final DBException e) {
				ErrorHandler.handleException(e);
			}
		}
	}
}
