/*
 * Row-reading abstraction that SqlRunner uses to evaluate dependency queries before running
 * statements.
 */
package com.cyvotra.android.sql;

public abstract class SqlResult 
{
	public abstract boolean hasNext();
	public abstract boolean getBoolean(int index);
	public abstract long getLong(int index);
	public abstract boolean hasColumn(String colName);
	
	public abstract void close();
}
