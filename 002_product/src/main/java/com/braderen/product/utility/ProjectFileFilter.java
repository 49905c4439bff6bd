package com.braderen.product.utility;

/**
 * File chooser filter for folders and project files, "*.extension" in any case, described as
 * "appName Project (*.extension)".
 */
public class ProjectFileFilter extends PCustomFileFilter
{
	public ProjectFileFilter(String theAppName, String theExtension)
	{
		super(theExtension, theAppName + " Project");
	}
}
