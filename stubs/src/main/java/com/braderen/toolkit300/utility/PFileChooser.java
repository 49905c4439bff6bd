/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.PFileChooser,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * A file chooser with a "home" button that goes back to the folder the chooser started in.
 */
public class PFileChooser extends JFileChooser
{
	private JButton itsHomeBtn;

	/**
	 * @param theStartDir the start folder; it may not exist yet
	 */
	public PFileChooser(File theStartDir)
	{
		super(theStartDir);
		File aHomeDir = theStartDir;
		if (aHomeDir != null && aHomeDir.isFile())
			aHomeDir = aHomeDir.getParentFile();
		if (aHomeDir == null || !aHomeDir.isDirectory())
			aHomeDir = new File(System.getProperty("user.dir"));
		final File aDir = aHomeDir;

		itsHomeBtn = new JButton();
		itsHomeBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				setCurrentDirectory(aDir);
			}
		});
		JPanel aPanel = new JPanel();
		aPanel.add(itsHomeBtn);
		setAccessory(aPanel);
	}

	/**
	 * Sets the button's icon from a class-path resource; a missing resource leaves it without one.
	 */
	public void setHomeButtonIcon(String theResourcePath)
	{
		URL aUrl = PFileChooser.class.getClassLoader().getResource(theResourcePath);
		if (aUrl != null)
			itsHomeBtn.setIcon(new ImageIcon(aUrl));
	}

	public void setHomeButtonToolTip(String theText)
	{
		itsHomeBtn.setToolTipText(theText);
	}

	public void setHomeButtonText(String theText)
	{
		itsHomeBtn.setText(theText);
	}
}
