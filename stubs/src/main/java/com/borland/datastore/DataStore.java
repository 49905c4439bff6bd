// Stand-in for Borland JDataStore (not obtainable), backed by H2: the store file.
package com.borland.datastore;

import java.io.File;

/**
 * Stand-in for the JDataStore file: the .jds file itself holds an H2 database
 * (see DataStoreDriver). Errors are unchecked, as JDSDatabase calls open/shutdown
 * from methods without a throws clause.
 */
public class DataStore
{
	private String itsFileName;
	private TxManager itsTxManager;
	private String itsUserName;
	private String itsPassword;
	private boolean isOpen;

	public DataStore() {}

	public void setFileName( String theFileName ) { itsFileName = theFileName; }
	public void setTxManager( TxManager theTxManager ) { itsTxManager = theTxManager; }
	public void setUserName( String theUserName ) { itsUserName = theUserName; }
	public void setPassword( String thePassword ) { itsPassword = thePassword; }

	/**
	 * Creates the file, empty; H2 initialises an empty file as a new database on the
	 * first connection. Fails if the file already exists or cannot be created.
	 */
	public void create()
	{
		File aFile = new File( itsFileName );
		try
		{
			if ( !aFile.createNewFile() )
				throw new IllegalStateException( "DataStore already exists: " + aFile );
		}
		catch ( java.io.IOException theExc )
		{
			throw new IllegalStateException( "Cannot create DataStore " + aFile, theExc );
		}
		isOpen = true;
	}

	/**
	 * Marks the store open when its file exists. Never throws: a missing file is
	 * reported by DataStoreDriver.connect (SQLException) right after this call.
	 */
	public void open()
	{
		isOpen = itsFileName != null && new File( itsFileName ).isFile();
	}

	public void shutdown() { isOpen = false; }

	public boolean isOpen() { return isOpen; }

	/** No named stream objects are kept; callers treat null as "not stored". */
	public Object readObject( String theName ) { return null; }
}
