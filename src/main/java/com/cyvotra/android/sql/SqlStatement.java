/*
 * Plain holder for one script statement: string fields for its XML attributes and its text, a
 * dependent flag, and enums listing the condition, return type and mode names.
 */
package com.cyvotra.android.sql;

/**
 * One statement of a SQL script with the attributes of its XML element. A statement marked
 * dependent is only run as the check of the statements that name it in 'depends'.
 */
public class SqlStatement
{
	/**
	 * The constant names are lowercase, so valueOf accepts exactly these spellings, for example
	 * "column_exists"; any other spelling throws IllegalArgumentException.
	 */
	public enum Condition { exists, equal, column_exists, greaterthan, greaterthanequal, lessthan, lessthanequal, notequal }

	public enum ReturnType { bool, integer }

	public enum StatementMode { select, update, insert }

	private String id;
	/**
	 * Holds the id of the dependent statement that acts as this one's check.
	 */
	private String depends;
	private String result;
	private String type;
	/**
	 * Kept as raw attribute text; nothing in this class checks it against the enums above.
	 */
	private String condition;
	private String mode;
	private String runat;
	private String columnName;
	/**
	 * false unless set, so by default a statement is not treated as another's check.
	 */
	private boolean dependent = false;
	private String statement;

	public String getId() { return id; }

	public void setId(String id) { this.id = id; }

	public String getDepends() { return depends; }

	public void setDepends(String depends) { this.depends = depends; }

	public String getResult() { return result; }

	public void setResult(String result) { this.result = result; }

	public String getType() { return type; }

	public void setType(String type) { this.type = type; }

	public String getCondition() { return condition; }

	public void setCondition(String condition) { this.condition = condition; }

	public String getMode() { return mode; }

	public void setMode(String mode) { this.mode = mode; }

	public void setRunat(String runat) { this.runat = runat; }

	public String getColumnName() { return columnName; }

	public void setColumnName(String columnName) { this.columnName = columnName; }

	public boolean isDependent() { return dependent; }

	public void setDependent(boolean dependent) { this.dependent = dependent; }

	public String getStatement() { return statement; }

	public void setStatement(String statement) { this.statement = statement; }
}
