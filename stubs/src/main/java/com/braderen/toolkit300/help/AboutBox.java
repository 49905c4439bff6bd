/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.help.AboutBox,
 * written from the project's callers.
 */
package com.braderen.toolkit300.help;

import com.braderen.toolkit300.activation.Application;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal box with the program's title and version and its licence state. The constructor shows
 * it and returns when it is closed.
 */
public class AboutBox extends JDialog
{
	/**
	 * @param theProductKey not shown
	 */
	public AboutBox(Frame theOwner, String theProductKey)
	{
		super(theOwner, "About " + Application.PROD_INFO_HASHMAP.get("appTitle"), true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel aTextPanel = new JPanel(new GridLayout(0, 1, 0, 6));
		aTextPanel.setBorder(BorderFactory.createEmptyBorder(16, 24, 8, 24));
		aTextPanel.add(new JLabel(Application.PROD_INFO_HASHMAP.get("appTitle")));
		aTextPanel.add(new JLabel("Version " + Application.PROD_INFO_HASHMAP.get("appVer")));
		aTextPanel.add(new JLabel("Demo mode: this copy is not activated."));

		JButton aOkBtn = new JButton("OK");
		aOkBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				dispose();
			}
		});
		JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		aBtnPanel.add(aOkBtn);

		getContentPane().add(aTextPanel, BorderLayout.CENTER);
		getContentPane().add(aBtnPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(aOkBtn);
		pack();
		setResizable(false);
		setLocationRelativeTo(theOwner);
		setVisible(true);
	}
}
