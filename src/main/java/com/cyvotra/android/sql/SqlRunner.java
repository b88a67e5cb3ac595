/*
 * Runs a map of SQL statements through the select, update and insert methods that subclasses
 * supply, gating some of them on dependency checks. execute walks the statements not flagged
 * dependent, in map order. A statement that names another through depends runs only if
 * checkDependency passes: it validates the referenced statement's type, condition, expected result
 * and mode, runs it as a select and compares the rows with the expected result. Dependent
 * statements are never run directly, only evaluated as conditions.
 */
package com.cyvotra.android.sql;

import com.cyvotra.android.error.DBException;
import com.cyvotra.android.sql.SqlStatement.Condition;
import com.cyvotra.android.sql.SqlStatement.ReturnType;
import com.cyvotra.android.sql.SqlStatement.StatementMode;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.EmptyUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SqlRunner
{
	
	/**
	 * Returns how many statements ran without an exception. With failOnError false, a failure is
	 * logged and skipped; with it true, the first failure stops the run with a DBException naming
	 * that statement.
	 */
	public int execute(Map<String, SqlStatement> statements, boolean failOnError) throws DBException
	{
		int processed = 0;
		
		Map<String, SqlStatement> statementsToProcess = getNonDependentScripts(statements);
		
		if(!EmptyUtil.isEmpty(statementsToProcess))
		{		
			SqlStatement depends = null;
			boolean willExecute = false;
			for(SqlStatement s : statementsToProcess.values())
			{
				willExecute = true;
				
				if(s.getDepends() != null)
				{
					// The dependency is looked up in the full map, because dependent statements
					// were filtered out of statementsToProcess.
					depends = statements.get(s.getDepends());
					// A depends id with no matching statement leaves willExecute true, so the
					// statement still runs.
					if(depends != null)
						willExecute = checkDependency(depends);
					else
						LogSystem.getLogger().warn("Statement [" + s.getStatement() + "] with ID [" + 
						s.getId() + "] is said to depend on statement with ID [" + s.getDepends() + 
						"] but the latter could not be found.  The dependency will be ignored.");
				}
					
				if(willExecute)
				{
					SqlStatement currentStatement = null;
					try
					{
						LogSystem.getLogger().info("Executing script: [" + s.getStatement() + "].");
						currentStatement = s;
						// valueOf throws on a null or unknown mode, and the catch below handles
						// it; a mode other than update or insert executes nothing but is still
						// counted.
						StatementMode mode = StatementMode.valueOf(s.getMode());
						if(mode.equals(StatementMode.update))
						{
							executeUpdate(s.getStatement());
						}
						else if(mode.equals(StatementMode.insert))
						{
							executeInsert(s.getStatement());
						}
						LogSystem.getLogger().info("Script: [" + s.getStatement() + "] executed OK.");
						processed++;
					}
					catch(Exception ex)
					{
						if(failOnError)
							throw new DBException(currentStatement.getStatement(), ex);
						
						LogSystem.getLogger().error("Script error occurred on: " + currentStatement.getStatement() + ": " + ex.getMessage());
						continue;
					}
				}
				else
					LogSystem.getLogger().info("Script: [" + s.getStatement() + "] will not be executed due to a failed dependency.");
					
			}
		}
		
		return processed;
	}
	
	/**
	 * Keeps only statements whose dependent flag is false, keyed by id, in the input map's
	 * iteration order, which the LinkedHashMap preserves for execute.
	 */
	private Map<String, SqlStatement> getNonDependentScripts(Map<String, SqlStatement> stmts)
	{
		Map<String, SqlStatement> nonDepStatements = new LinkedHashMap<String, SqlStatement>();
		
		for(SqlStatement s : stmts.values())
		{
			if(!s.isDependent())
				nonDepStatements.put(s.getId(), s);
		}
		
		return nonDepStatements;
	}
	
	/**
	 * Returns true only when the dependency is well formed and its select result matches the
	 * expected result under its condition; each validation failure logs and returns false, so the
	 * dependent statement is skipped.
	 */
	private boolean checkDependency(SqlStatement depends)
	{
		boolean ret = false;
		
		// A missing dependent flag only produces a warning; evaluation continues.
		if(!depends.isDependent())
			LogSystem.getLogger().warn("Dependent script [" + depends.getStatement() + "] with id [" + 
		depends.getId() + "] should designate dependent=\"true\" in configuration");
		
		String result = depends.getResult();
		ReturnType returnType = null;
		if(depends.getType() != null && ReturnType.valueOf(depends.getType()) != null)
			returnType = ReturnType.valueOf(depends.getType());
		else
		{
			LogSystem.getLogger().error("Dependent script [" + depends.getStatement() + "] with id [" + 
					depends.getId() + "] does not designate a valid return type [" + 
					printEnum(ReturnType.values()) + "]. Statement will be ignored.");
			return false;  //no return type
		}
		
		Condition c = null;
		if(depends.getCondition() != null && Condition.valueOf(depends.getCondition()) != null)
			c = Condition.valueOf(depends.getCondition());
		else
		{
			LogSystem.getLogger().error("Dependent script [" + depends.getStatement() + "] with id [" + 
				depends.getId() + "] does not designate a valid condition [" + printEnum(Condition.values())
				+ "]. Statement will be ignored.");
			return false;  //no condition
		}
		
		// This block only validates. Long.parseLong throws on a non-numeric result such as "abc",
		// and the catch turns that into false. It also limits conditions by type: bool allows
		// exists, equal and column_exists, while integer allows the comparison conditions.
		try
		{
			switch(returnType)
			{
				case bool:
				{
					Boolean.parseBoolean(result);
					switch(c)
					{
						case exists:
						case equal:
						case column_exists:
							break;
						default:
							LogSystem.getLogger().error("Dependent script [" + depends.getStatement() + "] with id [" + 
									depends.getId() + "] does not describe a valid condition [" + 
									c.name() +	"] according to the return type [" + returnType.name() + 
									"].  Statement will be ignored.");
							return false;
					}
					break;			
				}
				case integer:
				{
					Long.parseLong(result);
					switch(c)
					{
						case equal:
						case greaterthan:
						case greaterthanequal:
						case lessthan:
						case lessthanequal:
						case notequal:
							break;
						default:
							LogSystem.getLogger().error("Dependent script [" + depends.getStatement() + "] with id [" + 
									depends.getId() + "] does not describe a valid condition [" + 
									c.name() +	"] according to the return type [" + returnType.name() + 
									"].  Statement will be ignored.");
							return false;
					}
					break;	
				}
			}
		}
		catch(Exception e)
		{
			LogSystem.getLogger().error("Dependent script [" + depends.getStatement() + "] with id [" + 
				depends.getId() + "] does not describe a valid return value [" + 
				result + "] according to the return type [" + returnType.name() + 
				"].  Statement will be ignored.");
			return false;
		}
		
		StatementMode mode = null;
		// With no mode set, the dependency defaults to select.
		if(depends.getMode() == null )
		{
			LogSystem.getLogger().warn("Dependent script [" + depends.getStatement() + "] with id [" + 
					depends.getId() + "] does not designate a valid mode [" + 
					printEnum(StatementMode.values()) + "].  Default mode [" + StatementMode.select + 
					"] will be used.");
			
			mode = StatementMode.select;
		}
		else
		{
			mode = StatementMode.valueOf(depends.getMode());
			if(mode == null)
			{
				LogSystem.getLogger().warn("Invalid statement mode [" + depends.getMode() + 
						"] for dependent statement [" + depends.getStatement() + 
						"] with id [" + depends.getId() + "].   Default mode [" + 
						StatementMode.select + "] will be used.");
				
				mode = StatementMode.select;
			}
		}
		
		if(mode == StatementMode.update)
		{
			switch(returnType)
			{
				case bool:
				case integer:
					break;
				default:
					LogSystem.getLogger().error("Dependent script [" + 
							depends.getStatement() + "] with id [" + depends.getId() + 
							"] does not designate a valid return type for mode [" + mode.name() + 
							"]. Statement will be ignored.");
					return false;		
			}
		}
		
	
		SqlResult rs = null;
		try
		{
			// Only select queries the database; for insert or update ret stays false, so a
			// statement that depends on one never runs.
			switch(mode)
			{
				case select:
					LogSystem.getLogger().info("Executing dependency script [" + depends.getStatement() + "]");
					rs = this.executeSelect(depends.getStatement());
					switch(returnType)
					{
						case bool:
						{
							switch(c)
							{
								// exists compares whether any row came back with the expected
								// boolean; for example, result "false" with no rows gives true.
								case exists:
									ret = rs.hasNext();
									if(ret == Boolean.parseBoolean(result))
										ret = true;
									else
										ret = false;
									
									break;
								case equal:
									if(rs.hasNext())
									{
										// Reads the first column of the first row only.
										if(rs.getBoolean(0) == Boolean.parseBoolean(result))
											ret = true;
										else
											ret = false;
									}
									else //no returned result, if we're checking for false, return true
									{
										if(!Boolean.parseBoolean(result))
											ret = true;
										else
											ret = false;
									}
									
									break;
								// column_exists checks whether the query's columns include the
								// configured column name, regardless of row count, and compares
								// that with the expected boolean.
								case column_exists:
									String colName = depends.getColumnName();
									ret = rs.hasColumn(colName);
									if(ret == Boolean.parseBoolean(result))
										ret = true;
									else
										ret = false;
									break;
							}
							break;
						}
						case integer:
						{
							// With no rows, statementValue stays 0, so result "0" with condition
							// equal passes on an empty query.
							long lResult = Long.parseLong(result);
							long statementValue = 0;
							if(rs.hasNext())
								statementValue = rs.getLong(0);
							
							switch(c)
							{
								// Each comparison puts the queried value on the left: for
								// greaterthan with result "2", a value of 3 passes and 2 fails.
								case equal:	
									if(statementValue == lResult)
										ret = true;
									else
										ret = false;
									break;
								case greaterthan:
									if(statementValue > lResult)
										ret = true;
									else
										ret = false;
									break;
								case greaterthanequal:
									if(statementValue >= lResult)
										ret = true;
									else
										ret = false;
									break;
								case lessthan:
									if(statementValue < lResult)
										ret = true;
									else
										ret = false;
									break;
								case lessthanequal:
									if(statementValue <= lResult)
										ret = true;
									else
										ret = false;
									break;
								case notequal:
									if(statementValue != lResult)
										ret = true;
									else
										ret = false;
									break;
							}
							
							break;
						}
							
					}
					
					break;
				case insert:
				case update:
					break;
			}
		}
		finally
		{
			// The result is closed even if the select or a read throws; such an exception then
			// propagates out of checkDependency.
			if(rs != null)
				rs.close();
		}
		
		return ret;
	}
	
	/**
	 * Joins enum constant names with commas for log messages; two constants a and b give "a,b".
	 */
	private String printEnum(Enum<?>[] e)
	{
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < e.length; i++)
		{		
			if(i > 0)
				buf.append(",");
			buf.append(e[i].name());
		}
		return buf.toString();
	}
	
	/**
	 * Subclasses run the raw SQL; checkDependency closes the result that executeSelect returns.
	 */
	public abstract SqlResult executeSelect(String selectStatement);
	public abstract void executeUpdate(String updateStatement);
	public abstract void executeInsert(String insertStatement);
}
