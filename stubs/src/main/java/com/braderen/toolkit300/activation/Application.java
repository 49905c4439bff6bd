/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.activation.Application,
 * written from the project's callers.
 */
package com.braderen.toolkit300.activation;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Base of the program's application class. Its constructor starts the whole program: it reads
 * the product information, lets the subclass unpack its files, does the licence check and then
 * launches the product on a thread of its own.
 *
 * The licence check always refuses: no key is made or read, so the program runs in demo mode
 * (MODE 1) whatever the arguments, files or settings.
 */
public abstract class Application
{
	// 1: demo mode, not activated; the only mode there is
	public static int MODE = 1;

	// "appName", "appVer" and "appTitle", read from the class-path resource product.properties
	public static HashMap<String, String> PROD_INFO_HASHMAP = new HashMap<String, String>();

	// name the subclass gives its instance; never shown
	protected static String APP_NAME_STR;

	private static final String PRODUCT_INFO_FILE = "product.properties";

	/**
	 * Starts the program. The arguments of the original activation (file name, seeds, OS
	 * binding, updater) are not used: there is no activation and no updater.
	 */
	public Application(String[] theArgs, String theActivationFileName, int theSeed1, int theSeed2, int theSeed3, int theSeed4,
			boolean isOSSpecificActivation, boolean isUpdaterOn)
	{
		initializePortNumAndMsg();
		loadProductInfo();
		extractFiles();

		// licence check: activation is always refused
		MODE = 1;
		ActivationGUI.isFirstTimeActivated = false;
		System.out.println(PROD_INFO_HASHMAP.get("appTitle") + " runs in demo mode.");

		// launchProduct runs on a thread of its own, not inside this call chain, whose subclass
		// field initialisers are still to run, and not on the event thread, because it paints the
		// splash, waits and shows modal dialogs. The thread may overlap those initialisers; the
		// only one that launchProduct also sets (isAppActivated = false) is false either way in
		// demo mode.
		Thread aLaunchThread = new Thread(new Runnable()
		{
			public void run()
			{
				launchProduct();
			}
		}, "launcher");
		aLaunchThread.start();
	}

	/**
	 * Sets APP_NAME_STR.
	 */
	public abstract void initializePortNumAndMsg();

	/**
	 * Unpacks the files the program needs.
	 */
	public abstract void extractFiles();

	/**
	 * Builds and shows the program.
	 */
	public abstract void launchProduct();

	/**
	 * Fills PROD_INFO_HASHMAP; a missing file or key stops the start.
	 */
	private void loadProductInfo()
	{
		Properties aProperties = new Properties();
		try
		{
			InputStream aIn = Application.class.getClassLoader().getResourceAsStream(PRODUCT_INFO_FILE);
			if (aIn == null)
				throw new IllegalStateException(PRODUCT_INFO_FILE + " is not on the class path");
			try
			{
				aProperties.load(aIn);
			}
			finally
			{
				aIn.close();
			}
		}
		catch (IOException theExcep)
		{
			throw new IllegalStateException(PRODUCT_INFO_FILE + " cannot be read", theExcep);
		}
		String[] aKeys = {"appName", "appVer", "appTitle"};
		for (int i = 0; i < aKeys.length; i++)
		{
			String aValue = aProperties.getProperty(aKeys[i]);
			if (aValue == null || aValue.trim().length() == 0)
				throw new IllegalStateException(PRODUCT_INFO_FILE + " has no " + aKeys[i]);
			PROD_INFO_HASHMAP.put(aKeys[i], aValue.trim());
		}
	}

	/**
	 * @return the text of the document's first appVer element, or "" when it has none
	 */
	protected String getProductVersionFromXML(Document theDocument)
	{
		NodeList aNodes = theDocument.getElementsByTagName("appVer");
		if (aNodes.getLength() == 0)
			return "";
		return aNodes.item(0).getTextContent().trim();
	}

	/**
	 * Does nothing: the program does not fetch application definitions.
	 */
	protected void verifyAndUpdateAppDefs()
	{
	}

	/**
	 * Brings the main window to the front, restoring it if it is iconified.
	 */
	protected void setProperties(final Frame theFrame)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (theFrame.getState() == Frame.ICONIFIED)
					theFrame.setState(Frame.NORMAL);
				theFrame.setVisible(true);
				theFrame.toFront();
				theFrame.requestFocus();
			}
		});
	}
}
