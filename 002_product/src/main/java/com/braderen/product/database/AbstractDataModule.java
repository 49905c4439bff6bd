package com.braderen.product.database;

import java.util.HashMap;

/**
 * Base for data modules that look up column names by table index through a map of maps.
 */
public abstract class AbstractDataModule
{
	/**
	 * queries section name
	 */
	protected String itsSectionName;
	
	// NEVER change the APPROPRIATE values of the constants in the following sections.
	// If requires, add new constants at the end of the sections.
	public static final int FIRST = 1;

	// TABLES INDICES
	public static final int PROPS_TBL_INDEX = 0;
	public static final int ERROR_TBL_INDEX = 1;
	public static final int STATUS_TBL_INDEX = 2;
	public static final int CHOMOLOGY_TBL_INDEX = 3;

	/**
	 * These repeat values 0 to 3 used above; an index names a table only together with the map it
	 * is looked up in.
	 */
	public static final int MUXGROUP_TBL_INDEX = 0;
	public static final int MUXSET_TBL_INDEX = 1;
	public static final int MUXPRIMER_TBL_INDEX = 2;
	public static final int MUXPROBE_TBL_INDEX = 3;
	public static final int MUXSEQUENCE_TBL_INDEX = 4;
	public static final int MUXTAQPARAM_TBL_INDEX = 5;

	// Parameters setting table indices
	public static final int SEQ_BLAST_RESULT_TBL_INDEX = 4;	
	public static final int USED_PROPS_TBL_QRY = 1;
	public static final int PRIMER_BLAST_RESULT_TBL_INDEX = 5;

	public static final int BULK_DELETION_NO = 500;
	
	/**
	 * Table columns Map. These map stores columns of the tables across the databases.
	 */
	protected HashMap itsColNamesMap;
	
	public HashMap getColNamesMap( Object theMapFor )
	{
		return ( HashMap ) itsColNamesMap.get( theMapFor );
	}

	public HashMap getColNamesMap( int theMapFor )
	{
		// The int is boxed to Integer, so the map must be keyed by Integer for this overload to
		// find anything. Returns null when absent.
		return ( HashMap ) itsColNamesMap.get( new Integer( theMapFor ) );
	}

	public void setColNamesMap( HashMap theMap )
	{
		itsColNamesMap = theMap;
	}
	
	/**
	 * 
	 * @param theColumnMap
	 * @param theColumnKey
	 * @return
	 */
	public String getColumnName( HashMap theColumnMap, String theColumnKey )
	{
		// Returns null for an unknown key; a null map throws NullPointerException.
		return ( String ) theColumnMap.get( theColumnKey );
	}
	
	/**
	 * 
	 * @param theMapFor
	 * @param theColumnKey
	 * @return
	 */
	public String getColumnName( int theMapFor, String theColumnKey ) 
	{
		// Throws NullPointerException when no map is stored for theMapFor.
		return getColumnName( getColNamesMap( theMapFor ), theColumnKey );
	}	
	
	public abstract void delete( int theSeqNo );
}
