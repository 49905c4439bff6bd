package com.braderen.product.data;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The last used project files, most recent first, at most IAppParameters.HISTORY_ITEMS of them.
 * The application saves it with Java serialization.
 */
public class History implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Project file extension, left out of the names shown in the menu.
	 */
	private String itsExtension;

	/**
	 * Full paths of the project files.
	 */
	private ArrayList itsFilePathList = new ArrayList();

	public History(String theExtension)
	{
		itsExtension = theExtension;
	}

	/**
	 * Puts the path first. An equal path already in the list is moved rather than repeated, and
	 * the oldest entry is dropped when the list is over its size.
	 */
	public void add(String theFilePath)
	{
		if (theFilePath == null)
		{
			return;
		}
		itsFilePathList.remove(theFilePath);
		itsFilePathList.add(0, theFilePath);
		if (itsFilePathList.size() > IAppParameters.HISTORY_ITEMS)
		{
			itsFilePathList.remove(itsFilePathList.size() - 1);
		}
	}

	public int size()
	{
		return itsFilePathList.size();
	}

	/**
	 * Path of entry theIndex, 0 being the most recent. Throws IndexOutOfBoundsException when there
	 * is no such entry.
	 */
	public Object get(int theIndex)
	{
		return itsFilePathList.get(theIndex);
	}

	/**
	 * Path for the action command of a history menu item, which is the entry index as text.
	 */
	public String getFilePath(String theActionCommand)
	{
		return (String) itsFilePathList.get(Integer.parseInt(theActionCommand));
	}

	/**
	 * Menu text of entry theIndex: its number from 1, matching the mnemonics, and the file name
	 * without the extension, e.g. "1 DemoProject".
	 */
	public String getFileNameForDisplay(int theIndex)
	{
		String aFileName = new File((String) itsFilePathList.get(theIndex)).getName();
		String aSuffix = "." + itsExtension;
		if (aFileName.endsWith(aSuffix))
		{
			aFileName = aFileName.substring(0, aFileName.length() - aSuffix.length());
		}
		return (theIndex + 1) + " " + aFileName;
	}
}
