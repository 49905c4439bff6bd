/*
 * Base for the database back ends: it holds the JDBC connection, the credentials, the driver class
 * and URL prefix that subclasses fill in, and the database path and name. Subclasses implement
 * opening, closing, creating and validating the store, and this class supplies SQL helpers that
 * all run on itsConnection, so a subclass openConnection must succeed before any helper is called.
 * Every helper catches the SQL error, prints its stack trace and returns a marker value (false, -1
 * or null) instead of throwing, so callers must check the result.
 */
package com.braderen.product.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class Database
{
	/**
	 * Stays null until a subclass reads it from an existing store; JDSDatabase fills both this and
	 * itsPrevVer while opening a connection.
	 */
	protected String itsPrevOS = null;
    public String getPrevOS() {
		return itsPrevOS;
	}
	public String getPrevVer() {
		return itsPrevVer;
	}

	protected String itsPrevVer = null;
	protected ConnetionCloseManager itsConnetionCloseManager = new ConnetionCloseManager();
	protected Queue itsQueue = new Queue();
	/**
	 * Both stay empty here; a subclass constructor sets them, and the connection URL is this
	 * prefix followed by the database path.
	 */
	protected String itsDBUrlPrefix = "";
	protected String itsDriver = "";
	protected String itsUserName = "PBI";
	protected String itsPassword= "<PASSWORD>";
	 
	protected final String FILE_SEPARATOR = System.getProperty( "file.separator" );
	public static final int FIRST = 1;

	//Database path and name
	protected String itsDBPath;
	protected String itsDBName;
	protected Connection itsConnection;
	
	/**
	 * Static, so it is one flag for all instances; JDSDatabase sets it after a successful open and
	 * clears it after a close.
	 */
	public static boolean IS_OPEN_PROJECT = false;

	public Database()
	{
	}
	
	/**
	 * Constructor with two parameters.
	 * 
	 * @param theUserName
	 * @param thePassword
	 */
	public Database( String theUserName, String thePassword )
	{
		// These replace the field defaults and are later passed to the driver when the no-argument
		// openConnection is used.
		itsUserName = theUserName;
		itsPassword = thePassword;
	}

	public abstract void openConnection() throws Exception;
	
	/**
	 * 
	 * @param theUserName
	 * @param thePwd
	 * @throws Exception
	 */	
	public abstract void openConnection( String theUserName, String thePwd ) throws Exception;
	
	/**
	 * 
	 * @throws Exception
	 */
	public abstract void closeConnection() throws Exception;
	
	/**
	 * this is called when Application close.
	 *
	 */
	public abstract void closeOnExit() throws Exception;
	
	/**
	 * 
	 * @return
	 */
	public abstract boolean isValidDatabase();

	/**
	 * 
	 * @param theDBPath
	 * @param theDBName
	 */	
	public abstract void setDBPathAndName( String theDBPath,
											String theDBName );
	
	public abstract void copyOldDB();
		
	/**
	 * 
	 * @param theDbPath
	 * @param theDbName
	 * @throws Exception
	 */
	public abstract void createDatabase( String theDbPath, String theDbName ) throws Exception;

	/**
	 * 
	 * @param theSql
	 * @return
	 */
	public boolean execute( String theSql )
	{
		// Stays false when the SQL fails; on success it is the JDBC result, true only when the
		// first result is a result set.
		boolean aResult = false;
		try
		{
			Statement aStmt = itsConnection.createStatement();
			try
			{
				aResult = aStmt.execute( theSql );
			}
			finally
			{
				// Closing in finally frees the statement even when execute throws.
				aStmt.close();
			}
		}
        catch ( SQLException theSQLExcp )
        {
			theSQLExcp.printStackTrace();
		}

		return aResult;
	}

	/**
	 * 
	 * @param theSql
	 * @return
	 */
	public int executeUpdate( String theSql )
	{
		// -1 marks failure, which keeps it apart from a valid count of 0 updated rows.
		int aResult = -1;
		try
		{
			Statement aStmt = itsConnection.createStatement();
			try
			{
				aResult = aStmt.executeUpdate( theSql );
			}
			finally
			{
				aStmt.close();
			}
		}
        catch ( SQLException theSQLExcp )
        {
			theSQLExcp.printStackTrace();
		}

		return aResult;
	}

	/**
	 *
	 * @param thePreparedStm
	 * @return
	*/
	public int executeUpdate( PreparedStatement thePreparedStm )
	{
		// The prepared statement is not closed here; the caller that obtained it from
		// getPreparedStatement keeps ownership of it.
		int aResult = -1;
		try
		{
			aResult = thePreparedStm.executeUpdate();		
		}
        catch ( SQLException theSQLExcp )
        {
			theSQLExcp.printStackTrace();
		}

		return aResult;
	}

	/**
	 * 
	 * @param theQuery
	 * @return
	 */
	public PreparedStatement getPreparedStatement( String theQuery )
	{
		try
		{
			return itsConnection.prepareStatement( theQuery );
		}
		catch ( SQLException theExcep )
		{
			theExcep.printStackTrace();
			// Callers receive null on failure and must check it before binding parameters.
			return null;
		}
	}
	
	public ResultSet executeQuery( String theSql )
	{
		// The statement is left open because closing it would also close the returned result set;
		// any exception leaves the result null.
		ResultSet aRs = null;
		try
		{
			Statement aStmt = itsConnection.createStatement();
			aRs = aStmt.executeQuery( theSql );			
		}
        catch ( Exception theExcep )
        {
			theExcep.printStackTrace();
		}

		return aRs;
	}
	
	/**
	 * returns the open database connection
	 * @return
	 */
	public Connection getConnection()
	{
		return itsConnection;		
	}
	
	public String getUserName()
	{
		return itsUserName;
	}

	public String getPassword()
	{
		return itsPassword;
	}
}
