/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.ProgressDlg,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import com.braderen.toolkit300.data.ProgressBarModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Modal dialog that shows the message of a ProgressBarModel until the model is done. It has no
 * Cancel button and cannot be closed before then, because the callers use the job's results as
 * soon as showDlg returns.
 */
public class ProgressDlg extends JDialog
{
	private ProgressBarModel itsModel;
	private JLabel itsMessageLabel;
	private String itsShownMessage;
	private Timer itsTimer;

	/**
	 * @param theFlag not used
	 */
	public ProgressDlg(Frame theOwner, ProgressBarModel theModel, String theTitle, boolean theFlag)
	{
		super(theOwner, theTitle, true);
		init(theModel);
	}

	/**
	 * @param theFlag not used
	 */
	public ProgressDlg(Dialog theOwner, ProgressBarModel theModel, String theTitle, boolean theFlag)
	{
		super(theOwner, theTitle, true);
		init(theModel);
	}

	private void init(ProgressBarModel theModel)
	{
		itsModel = theModel;
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		itsMessageLabel = new JLabel();
		itsMessageLabel.setPreferredSize(new Dimension(360, 50));
		JProgressBar aProgressBar = new JProgressBar(theModel.getMinimum(), theModel.getMaximum());
		aProgressBar.setIndeterminate(true);

		JPanel aPanel = new JPanel(new BorderLayout(0, 10));
		aPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		aPanel.add(itsMessageLabel, BorderLayout.CENTER);
		aPanel.add(aProgressBar, BorderLayout.SOUTH);
		getContentPane().add(aPanel);

		// The model is read every 150 ms from the time the window is open, so a job that ends
		// before then still closes the dialog.
		itsTimer = new Timer(150, new ActionListener()
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				update();
			}
		});
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent theEvent)
			{
				itsTimer.start();
				update();
			}
		});
	}

	/**
	 * Shows the latest message, or closes the dialog once the model is done.
	 */
	private void update()
	{
		if (itsModel.isDone())
		{
			itsTimer.stop();
			dispose();
			return;
		}
		String aMessage = itsModel.getMessage();
		if (aMessage != null && !aMessage.equals(itsShownMessage))
		{
			itsShownMessage = aMessage;
			String aHtml = aMessage.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
			itsMessageLabel.setText("<html>" + aHtml + "</html>");
		}
	}

	/**
	 * Does nothing: the dialog has no Cancel button.
	 */
	public void disableCancelBtn()
	{
	}

	/**
	 * Shows the dialog and returns when the model is done, at once if it already is. Works on the
	 * event thread and on any other thread.
	 */
	public void showDlg()
	{
		if (itsModel.isDone())
		{
			dispose();
			return;
		}
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}
}
