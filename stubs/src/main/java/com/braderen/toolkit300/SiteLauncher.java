/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.SiteLauncher,
 * written from the project's callers.
 */
package com.braderen.toolkit300;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shows a file the program has just written, with the application the desktop associates with
 * it. Nothing is fetched from the network.
 */
public final class SiteLauncher
{
	private SiteLauncher()
	{
	}

	/**
	 * Opens the local file named by a plain path or a "file:" URL. The opening runs on its own
	 * thread, so the caller is not held up. Without desktop support the path is only printed.
	 *
	 * @throws IOException if the file does not exist
	 */
	public static void displaySite(String theUrlOrPath) throws IOException
	{
		String aPath = theUrlOrPath;
		if (aPath.startsWith("http:") || aPath.startsWith("https:"))
		{
			System.out.println("Not opened (no network access): " + aPath);
			return;
		}
		if (aPath.startsWith("file://"))
			aPath = aPath.substring("file://".length());
		else if (aPath.startsWith("file:"))
			aPath = aPath.substring("file:".length());

		final File aFile = new File(aPath);
		if (!aFile.exists())
			throw new FileNotFoundException(aPath);

		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
		{
			System.out.println("File written: " + aFile.getAbsolutePath());
			return;
		}
		Thread aThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Desktop.getDesktop().open(aFile);
				}
				catch (Exception theExcep)
				{
					System.out.println("File written: " + aFile.getAbsolutePath() + " (could not be opened: " + theExcep.getMessage() + ")");
				}
			}
		});
		aThread.setDaemon(true);
		aThread.start();
	}
}
