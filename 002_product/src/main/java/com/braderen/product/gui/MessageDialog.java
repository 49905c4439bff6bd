package com.braderen.product.gui;

/**
 * Owner and title of the application's message dialogs, set once when the application opens.
 */
public class MessageDialog
{
	private static TopFrame itsOwner;

	private static String itsTitle;

	public static void createMsgDlg(TopFrame theOwner, String theTitle)
	{
		itsOwner = theOwner;
		itsTitle = theTitle;
	}
}
