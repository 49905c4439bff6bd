package com.braderen.product.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for folders and files with one of the given extensions, in any case. The
 * callers tell the chosen filter by its description, which must read exactly
 * "description (*.ext1, *.ext2)", and they cut the extension out of it between the last '.' and
 * the last ')'.
 */
public class PCustomFileFilter extends FileFilter
{
	private ArrayList itsExtensions;

	private String itsDescription;

	public PCustomFileFilter(String theExtension, String theDescription)
	{
		this(new String[] { theExtension }, theDescription);
	}

	/**
	 * The extensions are listed longest first and otherwise in the given order, so {"jpg", "jpeg"}
	 * reads "(*.jpeg, *.jpg)" and {"tiff", "tif"} reads "(*.tiff, *.tif)", as the callers expect.
	 */
	public PCustomFileFilter(String[] theExtensions, String theDescription)
	{
		itsExtensions = new ArrayList(Arrays.asList(theExtensions));
		Collections.sort(itsExtensions, new Comparator()
		{
			public int compare(Object theFirst, Object theSecond)
			{
				return ((String) theSecond).length() - ((String) theFirst).length();
			}
		});

		itsDescription = theDescription + " (";
		for (int i = 0; i < itsExtensions.size(); i++)
		{
			if (i > 0)
			{
				itsDescription = itsDescription + ", ";
			}
			itsDescription = itsDescription + "*." + itsExtensions.get(i);
		}
		itsDescription = itsDescription + ")";
	}

	public boolean accept(File theFile)
	{
		if (theFile.isDirectory())
		{
			return true;
		}
		String aFileName = theFile.getName();
		int aDotIndex = aFileName.lastIndexOf('.');
		if (aDotIndex < 0)
		{
			return false;
		}
		String aFileExtension = aFileName.substring(aDotIndex + 1);
		for (int i = 0; i < itsExtensions.size(); i++)
		{
			if (aFileExtension.equalsIgnoreCase((String) itsExtensions.get(i)))
			{
				return true;
			}
		}
		return false;
	}

	public String getDescription()
	{
		return itsDescription;
	}
}
