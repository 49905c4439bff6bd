/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.FileExtractor,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Unpacks a jar of program data from the working directory.
 */
public class FileExtractor
{
	/**
	 * Unpacks every entry of the jar into the folder. A leading folder named theKey is left out,
	 * and files that are not older than their entry are kept. Does nothing when the jar is not in
	 * the working directory.
	 *
	 * @param theJarName name of the jar in the working directory
	 * @param theDestDir folder to unpack into
	 * @param theKey name of the jar's top folder
	 */
	public void extractFile(String theJarName, String theDestDir, String theKey)
	{
		File aJarFile = new File(System.getProperty("user.dir"), theJarName);
		if (!aJarFile.isFile())
			return;

		try
		{
			JarFile aJar = new JarFile(aJarFile);
			try
			{
				Enumeration<JarEntry> aEntries = aJar.entries();
				while (aEntries.hasMoreElements())
				{
					JarEntry aEntry = aEntries.nextElement();
					String aName = aEntry.getName();
					if (aName.startsWith("META-INF/"))
						continue;
					if (aName.startsWith(theKey + "/"))
						aName = aName.substring(theKey.length() + 1);
					if (aName.length() == 0)
						continue;

					File aFile = new File(theDestDir, aName);
					if (aEntry.isDirectory())
					{
						aFile.mkdirs();
						continue;
					}
					if (aFile.exists() && aFile.lastModified() >= aEntry.getTime())
						continue;
					aFile.getParentFile().mkdirs();
					InputStream aIn = aJar.getInputStream(aEntry);
					OutputStream aOut = new FileOutputStream(aFile);
					try
					{
						aIn.transferTo(aOut);
					}
					finally
					{
						aOut.close();
						aIn.close();
					}
				}
			}
			finally
			{
				aJar.close();
			}
		}
		catch (Exception theExcep)
		{
			theExcep.printStackTrace();
		}
	}
}
