/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.PMenu,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import javax.swing.JMenu;

/**
 * A plain menu: it adds nothing of its own, so each add or addSeparator adds one component.
 */
public class PMenu extends JMenu
{
	public PMenu(String theText)
	{
		super(theText);
	}
}
