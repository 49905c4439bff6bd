// Stand-in for Borland JDataStore (not obtainable), backed by H2: the local JDBC driver.
package com.borland.datastore.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.store.fs.FilePath;

/** jdbc:borland:dslocal:<path>.jds  ->  H2 database stored in that very file. */
public class DataStoreDriver implements Driver
{
	public static final String URL_PREFIX = "jdbc:borland:dslocal:";
	private static final String H2_USER = "PBI";
	private static final String H2_PASSWORD = "";
	/** JDataStore-like metadata (getTables "TABLE" = user tables only); no .trace.db beside the .jds */
	private static final String H2_OPTIONS = ";OLD_INFORMATION_SCHEMA=TRUE;TRACE_LEVEL_FILE=0";

	static
	{
		FilePath.register( new JdsFilePath() );
		try
		{
			DriverManager.registerDriver( new DataStoreDriver() );
		}
		catch ( SQLException theExc )
		{
			throw new ExceptionInInitializerError( theExc );
		}
	}

	public boolean acceptsURL( String theUrl )
	{
		return theUrl != null && theUrl.startsWith( URL_PREFIX );
	}

	public Connection connect( String theUrl, Properties theInfo ) throws SQLException
	{
		if ( !acceptsURL( theUrl ) )
			return null;
		File aJds = new File( theUrl.substring( URL_PREFIX.length() ) ).getAbsoluteFile();
		String aPath = aJds.getPath();
		if ( !aPath.endsWith( ".jds" ) || aPath.indexOf( ';' ) >= 0 )
			throw new SQLException( "Unsupported DataStore path: " + aPath );
		if ( !aJds.isFile() )
			throw new SQLException( "DataStore not found: " + aPath );
		// H2 opens "<base>.mv.db"; JdsFilePath maps that name to "<base>.jds". An empty file becomes a new database.
		String aBase = aPath.substring( 0, aPath.length() - ".jds".length() );
		Properties aProps = new Properties();
		aProps.setProperty( "user", H2_USER );         // fixed: the JDS user/password are not used
		aProps.setProperty( "password", H2_PASSWORD );
		return org.h2.Driver.load().connect( "jdbc:h2:jds:" + aBase + H2_OPTIONS, aProps );
	}

	public DriverPropertyInfo[] getPropertyInfo( String theUrl, Properties theInfo ) { return new DriverPropertyInfo[0]; }
	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }
	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
