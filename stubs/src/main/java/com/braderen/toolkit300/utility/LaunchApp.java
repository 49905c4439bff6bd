/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.LaunchApp,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import com.braderen.toolkit300.SiteLauncher;

import java.io.IOException;

/**
 * Opens an exported data file with the application the desktop associates with it.
 */
public class LaunchApp
{
	/**
	 * Opens the file without holding up the calling worker thread; without desktop support the
	 * path is only printed.
	 */
	public void launchApplication(String theFilePath) throws IOException
	{
		SiteLauncher.displaySite(theFilePath);
	}
}
