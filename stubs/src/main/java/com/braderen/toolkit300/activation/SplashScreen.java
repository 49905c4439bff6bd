/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.activation.SplashScreen,
 * written from the project's callers.
 */
package com.braderen.toolkit300.activation;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Window with the program's title and version, shown while the program starts. It closes when
 * setInit(true) is called.
 */
public class SplashScreen extends JWindow
{
	private volatile boolean isInit;

	public SplashScreen()
	{
		JPanel aPanel = new JPanel(new GridLayout(0, 1, 0, 8));
		aPanel.setBackground(Color.white);
		aPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(30, 60, 30, 60)));
		JLabel aTitleLabel = new JLabel(Application.PROD_INFO_HASHMAP.get("appTitle"), SwingConstants.CENTER);
		aTitleLabel.setFont(aTitleLabel.getFont().deriveFont(24f));
		aPanel.add(aTitleLabel);
		aPanel.add(new JLabel("Version " + Application.PROD_INFO_HASHMAP.get("appVer"), SwingConstants.CENTER));
		aPanel.add(new JLabel("Loading...", SwingConstants.CENTER));
		getContentPane().add(aPanel);
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * @param isInitDone true when the start-up is over; the window then closes
	 */
	public void setInit(boolean isInitDone)
	{
		isInit = isInitDone;
		if (isInitDone)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					dispose();
				}
			});
		}
	}

	public boolean isInit()
	{
		return isInit;
	}
}
