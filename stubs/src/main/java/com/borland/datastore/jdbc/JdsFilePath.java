// Stand-in for Borland JDataStore (not obtainable), backed by H2: maps the .jds file to H2's database file.
package com.borland.datastore.jdbc;

import org.h2.store.fs.FilePath;
import org.h2.store.fs.FilePathWrapper;

/**
 * H2 file system prefix "jds:": H2 asks for "jds:/dir/name.mv.db" and gets the plain
 * file "/dir/name.jds"; any other name (trace, temp) passes through unchanged.
 * wrap() maps back, so H2 still sees a ".mv.db" name (it checks the suffix).
 */
public class JdsFilePath extends FilePathWrapper
{
	private static final String H2_SUFFIX = ".mv.db";
	private static final String JDS_SUFFIX = ".jds";

	public String getScheme()
	{
		return "jds";
	}

	protected FilePath unwrap( String thePath )
	{
		String aPath = thePath.substring( getScheme().length() + 1 );
		if ( aPath.endsWith( H2_SUFFIX ) )
			aPath = aPath.substring( 0, aPath.length() - H2_SUFFIX.length() ) + JDS_SUFFIX;
		return FilePath.get( aPath );
	}

	public FilePathWrapper wrap( FilePath theBase )
	{
		if ( theBase == null )
			return null;
		String aName = theBase.name;
		if ( aName.endsWith( JDS_SUFFIX ) )
			aName = aName.substring( 0, aName.length() - JDS_SUFFIX.length() ) + H2_SUFFIX;
		return getPath( getPrefix() + aName );
	}
}
