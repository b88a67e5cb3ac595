package com.cyvotra.android.sql;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Statements parsed from an XML script, keyed by id in the parser's map order.
 */
public class SqlScript 
{
	private Map<String, SqlStatement> statements;

	public Map<String, SqlStatement> getStatements() 
	{
		return statements;
	}

	public void setStatements(Map<String, SqlStatement> statements) 
	{
		this.statements = statements;
	}
	
	/**
	 * Parses the whole stream with SAX. The caller opened the stream and must close it. Malformed
	 * XML throws SAXException.
	 */
	public static SqlScript loadScript(InputStream in) throws IOException, SAXException, ParserConfigurationException
	{
		StatementParser parser = new StatementParser();

		/* Get a SAXParser from the SAXParserFactory. */
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// StatementParser matches on localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser();

		/* Get the XMLReader of the SAXParser we created. */
		XMLReader xr = sp.getXMLReader();
		/* Apply the statement parser as ContentHandler to the XML-Reader */
		xr.setContentHandler(parser);
		
		xr.parse(new InputSource(in));
		
		SqlScript script = new SqlScript();
		script.setStatements(parser.getStatements());
		
		return script;
	}
}
