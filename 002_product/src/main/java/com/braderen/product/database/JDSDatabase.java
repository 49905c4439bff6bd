/*
 * Runs a local DataStore file through JDBC. setDBPathAndName turns a folder and a name into the
 * full path of a .jds file, which createDatabase, openConnection, closeConnection and
 * isValidDatabase all read, so it must be called first. Opening first opens the store once with a
 * transaction manager to read the stored version and OS, then connects with DriverManager; closing
 * shuts the JDBC connection and reopens the store with transactions disabled before shutting it
 * again. copyOldDB copies the current .jds byte by byte into a new folder beside the old one,
 * together with a project file that holds a serialized map.
 */
package com.braderen.product.database;

import com.borland.datastore.DataStore;
import com.borland.datastore.TxManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;

public class JDSDatabase extends Database
{

	public JDSDatabase()
	{
		// The driver class is loaded by name in openConnection, and the URL is this prefix
		// followed by the full .jds path.
		itsDriver = "com.borland.datastore.jdbc.DataStoreDriver";
		itsDBUrlPrefix = "jdbc:borland:dslocal:";
	}

	public JDSDatabase( String theUserName, String thePassword )
	{
		super( theUserName, thePassword );
		itsDriver = "com.borland.datastore.jdbc.DataStoreDriver";
		itsDBUrlPrefix = "jdbc:borland:dslocal:";
	}

	/**
	 * 
	 * @throws Exception
	 */
	public void openConnection() throws Exception
	{
		openConnection( itsUserName, itsPassword );		
	}
	
	/**
	 * 
	 * @param theUserName
	 * @param thePwd
	 * @throws Exception
	 */	
	public void openConnection( String theUserName, String thePwd ) throws Exception
	{
		itsUserName = theUserName;
		itsPassword = thePwd;

		// This runs before the JDBC connection so that itsPrevVer and itsPrevOS are read and the
		// store is shut again before the driver opens it.
		installTxManager(); // In case of JDS need TxManager for it to open
		String aDBURL = itsDBUrlPrefix + itsDBPath;

		// Loading the class registers the driver with DriverManager so getConnection can find it
		// for this URL.
		Class.forName( itsDriver );
		itsConnection = DriverManager.getConnection( aDBURL, itsUserName,
														itsPassword );
		// Reached only when getConnection succeeds; an exception leaves the flag as it was.
		IS_OPEN_PROJECT = true;
	}


	public void closeConnection()
	{
		try
		{
			itsConnection.close();
			// The flag is cleared only if both the close and the store shutdown succeed; any
			// exception is printed and not rethrown.
			dropTxManager( itsDBPath );
			IS_OPEN_PROJECT = false;
		}
		catch ( SQLException theExc )
		{
			theExc.printStackTrace();
		}
		catch ( Exception theExcep )
		{
			theExcep.printStackTrace();
		}
	}
	
	
	/**
	 * this is called when Application close.
	 *
	 */
	public void closeOnExit() throws Exception
	{
		closeConnection();
	}
	
	/**
	 * 
	 * @param thePath
	 * @param theDBName
	 * @throws Exception
	 */
	public void createDatabase( String thePath, String theDBName ) throws Exception
	{
		setDBPathAndName( thePath, theDBName );
		createDataStore();
	}

	/**
	 * 
	 * @param theDBPath
	 * @param theDBName
	 */
	public void setDBPathAndName( String theDBPath, String theDBName )
	{
		itsDBPath = theDBPath;
		itsDBName = theDBName;
		// For example, folder "/data/p" and name "proj" give "/data/p/proj.jds" where the
		// separator is "/".
		itsDBPath = itsDBPath + FILE_SEPARATOR + itsDBName
						+ ".jds";
	}
	
	/**
	 * 
	 * @return
	 */
	public boolean isValidDatabase()
	{
		// Only the file's existence is checked, not its contents.
		File aSelFile = new File( itsDBPath );
		if ( aSelFile.exists() )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the database into a new project folder next to the old one,
	 * together with a new project file.
	 */
	public void copyOldDB() 
	{
		File aFile;
		try 
		{
			aFile = new File(itsDBPath);
			String aJDSName = aFile.getName();
			aJDSName = aJDSName.substring( 0, aJDSName.lastIndexOf( "." ) );
			String aNewJDSName = aJDSName;
			// The new folder sits beside the folder holding the old store: for an old
			// "/a/b/proj.jds" this makes folder "/a/proj", project file "/a/proj.mvp" and store
			// "/a/proj/proj.jds".
			File aNewFile = new File( new File( aFile.getParent() ).getParent() 
												+ File.separator + aNewJDSName);
			aNewFile.mkdir();
			
			File aMVPFile = new File( aNewFile.getParent() + File.separator 
										+ aNewJDSName + ".mvp" );
			aMVPFile.createNewFile();
			
			File aJdsFile = new File( aNewFile + File.separator 
										+ aNewJDSName + ".jds" );
			// When the new path resolves to the old store itself, returning here keeps it from
			// being overwritten; the folder and the empty project file may already exist at this
			// point.
			if ( aJdsFile.getCanonicalFile().equals( aFile.getCanonicalFile() ) )
			{
				return;
			}
			aJdsFile.createNewFile();
						
			// These four entries are written to the project file as one serialized HashMap.
			HashMap aProjectHashMap = new HashMap();
			aProjectHashMap.put( "dbpath", aMVPFile.getParent() );
			aProjectHashMap.put( "Title", aNewJDSName );
			aProjectHashMap.put( "AdpPath", aMVPFile.getPath() );
			aProjectHashMap.put( "DatabasePath", aJdsFile.getPath() );
			
			ObjectOutputStream aOut = 
						new ObjectOutputStream( new FileOutputStream( aMVPFile ) );
			aOut.writeObject( aProjectHashMap );
			aOut.close();			
			
			BufferedInputStream aOldIn = 
					new BufferedInputStream( new FileInputStream( itsDBPath ) );
			BufferedOutputStream aNewWriter = 
						new BufferedOutputStream( new FileOutputStream( aJdsFile ) );
			
			// Copies one byte at a time through the buffered streams; both streams are closed only
			// when the copy finishes, and any exception is printed.
			int aRead = -1;
			while( ( aRead = aOldIn.read()) != -1 ) 
			{
				aNewWriter.write( aRead );
			}
			aOldIn.close();
			aNewWriter.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @throws Exception
	 *
	 */
	private void createDataStore() throws Exception
	{
		// The store is created and shut down at once, so the file exists but is not left open;
		// openConnection opens it later.
		DataStore aDataStore = intiTxManager( itsDBPath );
		aDataStore.create();
		aDataStore.shutdown();
	}
	
	/**
	 * Opens the datastore once with a transaction manager and reads the
	 * previous version and OS, if stored.
	 */
	private void installTxManager( )
	{
		DataStore aDataStore = intiTxManager( itsDBPath );
		aDataStore.open();
		try
		{
			// The version is read before the OS, so if reading the version fails the OS is not
			// read; any exception is swallowed and leaves both fields as they were.
			itsPrevVer = ( (Float) aDataStore.readObject( "VERSION" ) ).toString();
			itsPrevOS = ( (String) aDataStore.readObject( "OS" ) );
		}
		catch (Exception e)
		{
		}
		// Shutting the store down here releases it before the JDBC driver opens the same file.
		aDataStore.shutdown();
	}
	
	/**
	 * 
	 * @param theJdsPath
	 * @return
	 *
	 */
	private DataStore intiTxManager( String theJdsPath )
	{
		TxManager aTxManager = new TxManager();
		//Set Transaction
		String aLogPath = new File( theJdsPath ).getParent()
							+ FILE_SEPARATOR + "log";
		// Both transaction log directories point at a "log" folder next to the .jds file, which is
		// created if it is missing.
		File aFile = new File( aLogPath );
		if ( !aFile.exists() || !aFile.isDirectory() )
		{
			aFile.mkdir();
		}
		
		aTxManager.setALogDir( aLogPath );
		aTxManager.setBLogDir( aLogPath );
		aTxManager.setLogBlockSize( 1 );
		aTxManager.setMaxOpenLogs( 2 );
		aTxManager.setSoftCommit( true );
		aTxManager.setRecordStatus( false );
		aTxManager.setEnabled( true );
		//Allocate Tx manager
		DataStore aDataStore = new DataStore();
		aDataStore.setFileName( theJdsPath );
		aDataStore.setTxManager( aTxManager );
		// Credentials come from the fields, which openConnection sets before calling
		// installTxManager, so the store opens with the same user as the JDBC connection.
		aDataStore.setUserName( itsUserName );
		aDataStore.setPassword( itsPassword );
		return aDataStore;
	}

	/**
	 * 	
	 * @param theJdsPath
	 */
	private void dropTxManager( String theJdsPath )
	{
		TxManager aTxManager = new TxManager();
		// The store is opened with a disabled transaction manager and shut down again if it
		// opened.
		aTxManager.setEnabled( false );
		//Allocate Tx manager
		DataStore aDataStore = new DataStore();
		aDataStore.setFileName( theJdsPath );
		aDataStore.setTxManager( aTxManager );
		aDataStore.setUserName( itsUserName );
		aDataStore.open();
		if ( aDataStore.isOpen() )
		{
			aDataStore.shutdown();
		}
	}
}
