package com.cyvotra.android.sql;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * 
 * SqlRunner implementation around the SQLiteDatabase to be used
 * with the Android applications.  Note the {@link #execute(android.content.Context)}
 * method is implemented in the super class.
 *
 */
public class SqlLiteRunner extends AndroidSqlRunner {
	
	private SQLiteDatabase db;
	/**
	 * 
	 * @param db instance for connection to SQLiteDatabase
	 * @param scriptName of the SQLite XML that contains the statements to be executed
	 */
	public SqlLiteRunner(SQLiteDatabase db, String scriptName)
	{
		super(scriptName);
		this.db = db;
	}
	/*
	 * (non-Javadoc)
	 * @see com.cyvotra.android.sql.SqlRunner#executeSelect(java.lang.String)
	 */
	@Override
	public SqlResult executeSelect(String selectStatement) 
	{
		// The caller owns the returned result and must close it to release the cursor.
		Cursor cursor = db.rawQuery(selectStatement, null);
		return new CursorResult(cursor);
	}
	/*
	 * (non-Javadoc)
	 * @see com.cyvotra.android.sql.SqlRunner#executeUpdate(java.lang.String)
	 */
	@Override
	public void executeUpdate(String updateStatement) 
	{
		// Compiled and run with execute, so the affected row count is not reported.
		SQLiteStatement stmt = db.compileStatement(updateStatement);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.cyvotra.android.sql.SqlRunner#executeInsert(java.lang.String)
	 */
	@Override
	public void executeInsert(String insertStatement) 
	{
		// Inserts run the same way as updates, and the new row id is not read.
		SQLiteStatement stmt = db.compileStatement(insertStatement);
		try {
			stmt.execute();
		} finally {
			stmt.close();
		}
	}
}
