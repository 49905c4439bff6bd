package com.braderen.product.database;

import com.braderen.product.app.PApplication;

import java.sql.SQLException;

/**
 * The QueryManager and Database are static and shared. Both setters must run before any instance
 * method, or calls throw NullPointerException.
 */
public abstract class PAppDataBase 
{
	/**
	 * QueryManager object used by all modules
	 */
	private static QueryManager itsQueryManager;
	
	/**
	 * Database Path and name
	 */
	private String itsDBPath;

	/**
	 * Database object used by all modules
	 */
	private static Database itsDatabase;	
	
	/**
	 * database path with name
	 * @return String
	 * @see public String getDBPath()
	 */
	public String getDBPath() 	{
		return itsDBPath;
	}

	/**
	  * Sets database path with name
	  *
	  * @param theDBPath Database path
	  * @return void
	  * @see setDBPath(String theDBPath)
	  */
	public void setDBPath( String theDBPath ) {	
		// Stored here only; it is not passed on to the Database.
		itsDBPath = theDBPath;;				
	}
	
	/**
	 * 
	 * @param theDbPath
	 * @param theDbName
	 * @param theVer
	 * @throws Exception
	 */
	public void createDatabase( String theDbPath, String theDbName, float theVer ) throws Exception
	{
		// Order matters: create the file, open the connection, create the tables, then save
		// version and OS. Saving needs both the connection and the props table.
		itsDatabase.createDatabase( theDbPath, theDbName );
		itsDatabase.openConnection();		
		createTables();	
		DBModuleFactory.getProjectModule().saveVersion( theVer );
		DBModuleFactory.getProjectModule().saveOSName( PApplication.itsOS );
	}

	protected abstract void createTables();
		
	/**
	 * This is the version dependent method. This methos must be overriden in the
	 * implementing class.
	 * 
	 * @return
	 */
	public abstract boolean updateDatabase();

	/**
	 * 
	 * @return
	 */
	public boolean validate() {
		return itsDatabase.isValidDatabase();
	}
	
	/**
	 * 
	 * @throws Exception
	 */
	public void closeConnection() throws Exception
	{
		itsDatabase.closeConnection();
	}
	

	/**
	 * 
	 * @param theDBPath
	 * @param theName
	 */
	public void setDBPathAndName( String theDBPath, String theName )
	{
		itsDatabase.setDBPathAndName( theDBPath, theName );
	}

	/**
	 * 
	 * @throws Exception
	 */
	public void openConnection() throws Exception
	{
		itsDatabase.openConnection();
	}
	
	/**
	 * 
	 * @param theUserName
	 * @param thePwd
	 * @throws Exception
	 */	
	public void openConnection( String theUserName, String thePwd ) throws Exception 
	{
		itsDatabase.openConnection( theUserName, thePwd );		
	}
	
	
	public int getOSName() throws SQLException
	{
		// Throws NumberFormatException when no OS value is stored.
		return DBModuleFactory.getProjectModule().getOSName();
	}
	
	public float getVersion() throws SQLException
	{
		// Returns 0 when no version is stored.
		return DBModuleFactory.getProjectModule().getVersion();
	}
	
	/**
	 * 
	 * @param theOldDbPath
	 * @param theDbName
	 * @param theVersion
	 */
	public abstract void copyOldDB( String theOldDbPath, String theDbName, float theVersion );
	
	/**
	 * setter for Query manager
	 * @param theQueryManager
	 * @return void
	 * @see setQuerymanager(QueryManager theQueryManager)
	 */
	public static void setQuerymanager( QueryManager theQueryManager ) {
		itsQueryManager = theQueryManager;
	}
	
	/**
	 * setter for database module
	 * @param theDatabase
	 * @return void
	 * @see setDatabase(Database theDatabase)
	 */
	public static void setDatabase( Database theDatabase ) {
		itsDatabase = theDatabase;
	}
	
	/**
	 * getter for Query manager
	 * @return QueryManager
	 * @see public QueryManager getQueryManager()
	 */
	public static QueryManager getQueryManager() {
		return itsQueryManager;
	}
	
	/**
	 * getter for Database module 
	 * @return Database
	 * @see public Database getDatabase()
	 */
	public static Database getDatabase() {
		return itsDatabase;
	}
	
	/**
	 * 
	 * @param theProjectName
	 * @throws SQLException
	 */
	public static void setProjectIdentifier( String theProjectName ) throws SQLException
	{
		// Inserts through ADD_PROPS_QRY on every call, so a second call adds another row.
		DBModuleFactory.getProjectModule().saveProjectIdentifier( theProjectName );
	}
	
	/**
	 * 
	 * @return
	 * @throws SQLException
	 */
	public static String getProjectIdentifier() throws SQLException
	{
		return DBModuleFactory.getProjectModule().getProjectIdentifier();
	}
}
