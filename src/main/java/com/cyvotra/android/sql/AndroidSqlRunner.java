package com.cyvotra.android.sql;

import android.content.Context;

import com.cyvotra.android.error.DBException;
import com.cyvotra.android.error.ErrorHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * Android implementation of the SqlRunner that implements the {@link #execute(Context)} method
 * to populate the statements from an XML file.
 *
 */
public abstract class AndroidSqlRunner extends SqlRunner 
{
	private String scriptName;
	
	/**
	 * 
	 * @param scriptName of the sql script that contains the statements to be executed.
	 */
	public AndroidSqlRunner(String scriptName)
	{
		this.scriptName = scriptName;
	}
	
	/**
	 * Executes the transactions under the configured script.  
	 * @param context for database access
	 * @throws DBException Thrown if the script cannot be opened or parsed.
	 */
	public int execute(Context context) throws DBException
	{
		// Stays -1 only when no script was loaded. Otherwise it holds the count returned by
		// execute.
		int processed = -1;
		
		SqlScript script = null;
		InputStream in = null;
		try
		{
			in = context.getAssets().open(scriptName);
			
			script = SqlScript.loadScript(in);
		}
		catch(Exception e)
		{
			// Open and parse failures, runtime ones included, are wrapped in DBException. The
			// finally block still closes the stream.
			throw new DBException(e);
		}
		finally
		{
			if(in != null)
			{
				try {
					in.close();
				} catch (IOException e) {
					ErrorHandler.handleException(e);
				}
			}
		}
		
		if(script != null)
		{
			// failOnError is false, so a bad statement is logged and skipped and the rest still
			// run.
			processed = execute(script.getStatements(), false);
		}
		
		return processed;
	}
}
