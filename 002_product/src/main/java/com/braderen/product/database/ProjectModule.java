/*
 * Stores and reads project properties, namely the database version, an OS code and a project
 * identifier, as key and value rows of a properties table. Every method looks up its SQL text
 * under the "PROJECTINFO" section of the query manager held by PAppDataBase and runs it on the
 * database held there, so both must be set and the connection open first. Inserts bind the key
 * first and the value second, and updates bind them the other way round. Reads fill the key into
 * the GET_PROPS_QRY text, read the first row only, and find the value column through the
 * column-name map for PROPS_TBL_INDEX.
 */
package com.braderen.product.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class ProjectModule extends AbstractDataModule
{
	/** Properties table constants */
	public static final String VERSION = "VERSION";
	public static final String OS_NAME = "OSNAME";
	public static final String PROJECT_IDENTIFIER	= "PROJ_ID";
	
	public ProjectModule()
	{
		// Every query lookup in this class uses this section name.
		itsSectionName = "PROJECTINFO";
	}
	
	/**
	 * this method is used for creating props table
	 *
	 */
	public void createProjectInfoTable() throws SQLException
	{
		String aQuery = PAppDataBase.getQueryManager().
				getQuery( itsSectionName, "PROPS_TBL_QRY" );
		// Database.executeUpdate catches SQL errors and returns -1, so a failure is printed rather
		// than thrown from here despite the throws clause.
		PAppDataBase.getDatabase().executeUpdate( aQuery );
	}
	
	/**
	 * adds version of the database into project table
	 * @param theVer -
	 * @throws SQLException
	 */
	public void saveVersion( float theVer ) throws SQLException
	{
		String aQuery = PAppDataBase.getQueryManager().
							getQuery( itsSectionName, "ADD_PROPS_QRY" );
		
		PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement( aQuery );
		aPStmt.setString( 1, VERSION );
		// The float is stored as its decimal string, for example 2.5f becomes "2.5".
		aPStmt.setString( 2, ( new StringBuilder( String.valueOf( theVer ) ) ).toString() );
		
		PAppDataBase.getDatabase().executeUpdate( aPStmt );
	}
	
	/**
	 * reads version of the database from project table
	 * @return version, 0 if not stored
	 * @throws SQLException
	 */
	public float getVersion() throws SQLException
	{
		float aVersion = 0;
		String aQuery = PAppDataBase.getQueryManager().
							getQuery( itsSectionName, "GET_PROPS_QRY" );

		HashMap aMap = new HashMap();
		// The key is wrapped in single quotes and paired with the #APPKEY# placeholder, then
		// passed with the query text to QueryManager.getQuery to produce the final SQL.
		aMap.put( IAttribute.APPKEY, "'" + VERSION + "'" );
		
		aQuery = PAppDataBase.getQueryManager().getQuery( aQuery, aMap );
		ResultSet aRSet = PAppDataBase.getDatabase().executeQuery( aQuery );
				
		// Only the first row is read; with no row the result stays 0.
		if( aRSet.next() )
		{
			// The value column's real name comes from the column-name map stored under
			// PROPS_TBL_INDEX (0), so setColNamesMap must have been called first.
			String aStr = aRSet.getString( getColumnName( PROPS_TBL_INDEX, "APPVALUE" ) );
			aVersion = Float.parseFloat( aStr );
		}
	
		return aVersion;
	}
	
	/**
	 * updates version of database for old database.
	 * @param theVersion
	 * @throws SQLException
	 */
	public void updateVersion( float theVersion ) throws SQLException
	{
		String aQuery = PAppDataBase.getQueryManager().
				getQuery( itsSectionName, "UPDATE_PROPS_QRY" );
		
		PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement( aQuery );
		// Parameter order is the reverse of ADD_PROPS_QRY: the new value is bound first and the
		// key second.
		aPStmt.setString( 1, ( new StringBuilder( String.valueOf( theVersion ) ) ).toString() );		
		aPStmt.setString( 2, VERSION );
		PAppDataBase.getDatabase().executeUpdate( aPStmt );
	}
	
	/**
	 * 
	 * @param theProjID
	 * @throws SQLException
	 */
	public void saveProjectIdentifier( String theProjID ) throws SQLException
	{
		String aQuery = PAppDataBase.getQueryManager().
							getQuery( itsSectionName, "ADD_PROPS_QRY" );
		
		PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement( aQuery );
		aPStmt.setString( 1, PROJECT_IDENTIFIER );
		aPStmt.setString( 2, theProjID );
		
		PAppDataBase.getDatabase().executeUpdate( aPStmt );
	}
	
	public String getProjectIdentifier() throws SQLException
	{
		// Stays null when no identifier row is stored.
		String aProjectID = null;
		String aQuery = PAppDataBase.getQueryManager().
								getQuery( itsSectionName, "GET_PROPS_QRY" );

		HashMap aMap = new HashMap();
		aMap.put( IAttribute.APPKEY, "'" + PROJECT_IDENTIFIER + "'" );

		aQuery = PAppDataBase.getQueryManager().getQuery( aQuery, aMap );
		ResultSet aRSet = PAppDataBase.getDatabase().executeQuery( aQuery );
		if( aRSet.next() )
		{
			aProjectID = aRSet.getString( getColumnName( PROPS_TBL_INDEX, "APPVALUE" ) );
		}

		return aProjectID;
	}
	
	public void saveOSName(int theOSName) throws SQLException
	{
		String aQuery = PAppDataBase.getQueryManager().
				getQuery( itsSectionName, "ADD_PROPS_QRY" );
		
		PreparedStatement aPStmt = PAppDataBase.getDatabase().getPreparedStatement( aQuery );
		aPStmt.setString( 1, OS_NAME );
		// The OS code is stored as its decimal string, for example 2 becomes "2", and getOSName
		// parses it back to an int.
		aPStmt.setString( 2, (new Integer(theOSName)).toString() );
		
		PAppDataBase.getDatabase().executeUpdate( aPStmt );	
	}
	
	public int getOSName() throws SQLException
	{
		String aOSName = "";
		String aQuery = PAppDataBase.getQueryManager().
								getQuery( itsSectionName, "GET_PROPS_QRY" );

		HashMap aMap = new HashMap();
		aMap.put( IAttribute.APPKEY, "'" + OS_NAME + "'" );

		aQuery = PAppDataBase.getQueryManager().getQuery( aQuery, aMap );
		ResultSet aRSet = PAppDataBase.getDatabase().executeQuery( aQuery );
		if( aRSet.next() )
		{
			String aStr = aRSet.getString( getColumnName( PROPS_TBL_INDEX, "APPVALUE" ) );
			aOSName = aStr;
		}
	
		return Integer.parseInt(aOSName);
	}
	
	/**
	 * Does nothing; property rows are not deleted by sequence number.
	 */
	public void delete( int theSeqNo )
	{
	}
}
