// Stand-in for Borland JDataStore (not obtainable), backed by H2: the transaction manager.
package com.borland.datastore;

/** Stand-in for the JDataStore transaction manager: H2 keeps its own log, so the settings are only stored. */
public class TxManager
{
	private String itsALogDir;
	private String itsBLogDir;
	private int itsLogBlockSize;
	private int itsMaxOpenLogs;
	private boolean isSoftCommit;
	private boolean isRecordStatus;
	private boolean isEnabled;

	public TxManager() {}

	public void setALogDir( String theDir ) { itsALogDir = theDir; }
	public void setBLogDir( String theDir ) { itsBLogDir = theDir; }
	public void setLogBlockSize( int theSize ) { itsLogBlockSize = theSize; }
	public void setMaxOpenLogs( int theCount ) { itsMaxOpenLogs = theCount; }
	public void setSoftCommit( boolean theFlag ) { isSoftCommit = theFlag; }
	public void setRecordStatus( boolean theFlag ) { isRecordStatus = theFlag; }
	public void setEnabled( boolean theFlag ) { isEnabled = theFlag; }
}
