package com.braderen.product.database;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the SQL text read from the queries XML:
 * QUERIES/SECTION[@name]/QUERY[@name] with the SQL as element text.
 */
public class QueryManager
{
	/** section name -> (query name -> SQL text), both in document order */
	private final Map itsSections = new LinkedHashMap();

	public QueryManager( InputStream theQueriesXml ) throws Exception
	{
		if ( theQueriesXml == null )
			throw new IllegalArgumentException( "queries XML not found" );
		Document aDoc;
		try
		{
			aDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( theQueriesXml );
		}
		finally
		{
			theQueriesXml.close();
		}
		NodeList aSections = aDoc.getDocumentElement().getElementsByTagName( "SECTION" );
		for ( int i = 0; i < aSections.getLength(); i++ )
		{
			Element aSection = (Element) aSections.item( i );
			Map aQueries = new LinkedHashMap();
			NodeList aQueryNodes = aSection.getElementsByTagName( "QUERY" );
			for ( int j = 0; j < aQueryNodes.getLength(); j++ )
			{
				Element aQuery = (Element) aQueryNodes.item( j );
				aQueries.put( aQuery.getAttribute( "name" ), aQuery.getTextContent().trim() );
			}
			itsSections.put( aSection.getAttribute( "name" ), aQueries );
		}
	}

	/** SQL text of one query, or null when the section or key is unknown. */
	public String getQuery( String theSection, String theKey )
	{
		Map aQueries = (Map) itsSections.get( theSection );
		return aQueries == null ? null : (String) aQueries.get( theKey );
	}

	/** Replaces every occurrence of each key (e.g. "#APPKEY#") by its value, verbatim. */
	public String getQuery( String theQuery, Map theParams )
	{
		String aResult = theQuery;
		for ( Iterator aIt = theParams.entrySet().iterator(); aIt.hasNext(); )
		{
			Map.Entry aEntry = (Map.Entry) aIt.next();
			aResult = aResult.replace( String.valueOf( aEntry.getKey() ), String.valueOf( aEntry.getValue() ) );
		}
		return aResult;
	}

	/** All SQL texts of a section in document order (empty list for an unknown section). */
	public List getTableDefinitions( String theSection )
	{
		Map aQueries = (Map) itsSections.get( theSection );
		return aQueries == null ? new ArrayList() : new ArrayList( aQueries.values() );
	}

	/**
	 * TABLES/SECTION[@name=theSection]/TABLE[@index]/COLUMN[@key,@name] ->
	 * Integer(index) -> HashMap(key -> column name).
	 */
	public HashMap getTabColNamesMap( Document theTablesDoc, String theSection )
	{
		HashMap aResult = new HashMap();
		if ( theTablesDoc == null )
			return aResult;
		NodeList aSections = theTablesDoc.getDocumentElement().getElementsByTagName( "SECTION" );
		for ( int i = 0; i < aSections.getLength(); i++ )
		{
			Element aSection = (Element) aSections.item( i );
			if ( !theSection.equals( aSection.getAttribute( "name" ) ) )
				continue;
			NodeList aTables = aSection.getElementsByTagName( "TABLE" );
			for ( int j = 0; j < aTables.getLength(); j++ )
			{
				Element aTable = (Element) aTables.item( j );
				HashMap aColumns = new HashMap();
				NodeList aCols = aTable.getElementsByTagName( "COLUMN" );
				for ( int k = 0; k < aCols.getLength(); k++ )
				{
					Element aCol = (Element) aCols.item( k );
					aColumns.put( aCol.getAttribute( "key" ), aCol.getAttribute( "name" ) );
				}
				aResult.put( Integer.valueOf( aTable.getAttribute( "index" ).trim() ), aColumns );
			}
		}
		return aResult;
	}

	/** No application-definitions document is shipped: null makes the caller skip its check. */
	public org.w3c.dom.Document getAppDefsDocument()
	{
		return null;
	}

	/** Nothing to reload (see getAppDefsDocument). */
	public void reInitAppDefsDocument()
	{
	}
}
