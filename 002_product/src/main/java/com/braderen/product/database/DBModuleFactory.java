/*
 * Hands out one shared instance of each of the three database module types, each created on the
 * first call to its getter and returned unchanged on every later call.
 */
package com.braderen.product.database;

public class DBModuleFactory 
{
	private static ProjectModule itsProjectModule;
	private static ImageModule itsImageModule;
	private static DataFileModule itsDataFileModule;

	/**
	 * Protected, so the class is used through its static getters and is not created directly by
	 * other callers.
	 */
	protected DBModuleFactory() {
	}

	public static ProjectModule getProjectModule()
	{
		if( null == itsProjectModule )
			itsProjectModule = new ProjectModule();

		return itsProjectModule;
	}
	
	public static ImageModule getImageModule()
	{		
		if( null == itsImageModule )
			itsImageModule = new ImageModule();
		
		return itsImageModule;
	}
	
	public static DataFileModule getDataFileModule()
	{		
		if( null == itsDataFileModule )
			itsDataFileModule = new DataFileModule();
		
		return itsDataFileModule;
	}
}
