package com.braderen.product.utility;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for folders and project files, "*.extension" in any case.
 */
public class ProjectFileFilter extends FileFilter
{
	private String itsAppName;

	private String itsExtension;

	public ProjectFileFilter(String theAppName, String theExtension)
	{
		itsAppName = theAppName;
		itsExtension = theExtension;
	}

	public boolean accept(File theFile)
	{
		if (theFile.isDirectory())
		{
			return true;
		}
		return theFile.getName().toLowerCase().endsWith("." + itsExtension.toLowerCase());
	}

	public String getDescription()
	{
		return itsAppName + " Project (*." + itsExtension + ")";
	}
}
