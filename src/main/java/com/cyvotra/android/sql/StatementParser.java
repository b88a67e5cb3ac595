/*
 * SAX handler that turns each element whose local name is "statement", in any letter case, into a
 * SqlStatement stored by id in document order. Attributes are copied at the start tag, and text
 * content is appended afterwards.
 */
package com.cyvotra.android.sql;

import com.cyvotra.android.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StatementParser extends DefaultHandler 
{
	private final Map<String, SqlStatement> statements = new LinkedHashMap<String, SqlStatement>();
	private SqlStatement statement = null;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException 
	{
		if (localName.equalsIgnoreCase("statement")) 
		{
			statement = new SqlStatement();
			statement.setId(attrs.getValue("id"));
			statement.setDepends(attrs.getValue("depends"));
			statement.setResult(attrs.getValue("result"));
			statement.setType(attrs.getValue("type"));
			statement.setCondition(attrs.getValue("condition"));
			statement.setMode(attrs.getValue("mode"));
			statement.setRunat(attrs.getValue("runat"));
			
			if(!StringUtils.isEmpty(attrs.getValue("column_name")))
				statement.setColumnName(attrs.getValue("column_name"));

			if(!StringUtils.isEmpty(attrs.getValue("dependent")))
				statement.setDependent(Boolean.parseBoolean(attrs.getValue("dependent")));
			
			// The statement is stored before its text arrives, so characters fills the same
			// object; a repeated id replaces the earlier entry's value while keeping its position.
			statements.put(statement.getId(), statement);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if (statement != null) 
		{
			// Text may arrive in several chunks; each chunk is trimmed and joined without a
			// separator, and blank chunks are dropped.
			String sql = new String(ch, start, length).trim();
			if(sql.length() > 0)
				if (statement.getStatement() == null)
					statement.setStatement(sql);
				else 
					statement.setStatement(statement.getStatement() + sql);
		}
	}
	
	public final Map<String, SqlStatement> getStatements()
	{
		return statements;
	}
}
