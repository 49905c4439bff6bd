/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.PMenuItem,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * A plain menu item.
 */
public class PMenuItem extends JMenuItem
{
	public PMenuItem(Action theAction)
	{
		super(theAction);
	}

	public PMenuItem(String theText)
	{
		super(theText);
	}
}
