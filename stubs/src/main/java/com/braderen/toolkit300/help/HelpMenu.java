/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.help.HelpMenu,
 * written from the project's callers.
 */
package com.braderen.toolkit300.help;

import com.braderen.toolkit300.activation.Application;
import com.braderen.toolkit300.utility.PMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;

/**
 * The Help menu. Item 0 is the "Contents" item, whose action the main window sets; an About item
 * may follow.
 */
public class HelpMenu extends JMenu
{
	/**
	 * @param isAboutIncluded true to add an About item that opens the AboutBox
	 */
	public HelpMenu(final JFrame theFrame, String theTitle, boolean isAboutIncluded)
	{
		super(theTitle);
		add(new PMenuItem("Contents"));
		if (isAboutIncluded)
		{
			addSeparator();
			PMenuItem aAboutItem = new PMenuItem("About " + Application.PROD_INFO_HASHMAP.get("appTitle"));
			aAboutItem.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent theEvent)
				{
					new AboutBox(theFrame, "");
				}
			});
			add(aAboutItem);
		}
	}
}
