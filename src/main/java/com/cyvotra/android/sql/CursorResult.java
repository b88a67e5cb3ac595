/*
 * Adapts an Android Cursor to SqlResult, positioned on the first row at construction. Each
 * getBoolean or getLong call reads from the current row and then advances, so every value read
 * consumes one row. hasNext reports whether the last move landed on a row, and getBoolean is true
 * only for the integer 1.
 */
package com.cyvotra.android.sql;

import android.database.Cursor;

/**
 * 
 * A SqlResult utilizing the Android implementation
 * of the {@link Cursor}
 *
 */
public class CursorResult extends SqlResult 
{
	private Cursor cursor;
	private boolean hasNext = false;
	
	public CursorResult(Cursor cursor)
	{
		this.cursor = cursor;
		hasNext = cursor.moveToFirst();
	}
	
	@Override
	public boolean hasNext() 
	{
		return hasNext;
	}

	@Override
	public boolean getBoolean(int index) 
	{
		boolean ret = cursor.getInt(index) == 1;
		hasNext = cursor.moveToNext();
		return ret;
	}

	@Override
	public long getLong(int index) 
	{
		long ln = cursor.getLong(index);
		hasNext = cursor.moveToNext();
		return ln;
	}

	@Override
	public void close() 
	{
		cursor.close();
	}

	@Override
	public boolean hasColumn(String colName) 
	{
		return (cursor.getColumnIndex(colName) >= 0);
	}

}
