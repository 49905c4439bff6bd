/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.AbstractDlg,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import com.braderen.toolkit300.help.HelpDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Base of the program's dialogs: a modal dialog with OK, Cancel and Help buttons that the
 * subclasses lay out themselves. OK, Help and every other control given itsBtnListener go to
 * actions(); Cancel and the close box call closeDialog(). showDlg() returns itsOption, which is
 * 0 only when a subclass has accepted the input.
 */
public abstract class AbstractDlg extends JDialog
{
	protected JButton itsOkBtn;
	protected JButton itsCancelBtn;
	protected JButton itsHelpBtn;

	// Forwards every event to actions().
	protected ActionListener itsBtnListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			actions(theEvent);
		}
	};

	// 0 (OK_OPTION) when the input was accepted.
	protected int itsOption = JOptionPane.CANCEL_OPTION;

	protected HelpDialog itsHelpDialog;

	public AbstractDlg(Frame theOwner)
	{
		this(theOwner, "");
	}

	public AbstractDlg(Frame theOwner, String theTitle)
	{
		super(theOwner, theTitle, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Creates the OK, Cancel and Help buttons; the action command of each is its text. Subclasses
	 * call it and place the buttons.
	 */
	protected void initializeComponents()
	{
		itsOkBtn = new JButton("OK");
		itsOkBtn.addActionListener(itsBtnListener);

		itsCancelBtn = new JButton("Cancel");
		itsCancelBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				itsOption = JOptionPane.CANCEL_OPTION;
				closeDialog();
			}
		});

		itsHelpBtn = new JButton("Help");
		itsHelpBtn.addActionListener(itsBtnListener);
	}

	/**
	 * Handles the events of the controls given itsBtnListener.
	 */
	protected abstract void actions(ActionEvent theEvent);

	/**
	 * Builds the dialog's layout; subclasses call it themselves.
	 */
	protected abstract void setLayout();

	/**
	 * Sizes the dialog and, while it is not yet showing, centres it on its owner.
	 */
	public void pack()
	{
		super.pack();
		if (!isShowing())
			setLocationRelativeTo(getOwner());
	}

	/**
	 * Hides and disposes the dialog; itsOption is not changed.
	 */
	public void closeDialog()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Shows the dialog, which blocks while it is modal.
	 *
	 * @return itsOption
	 */
	public int showDlg()
	{
		setVisible(true);
		return itsOption;
	}

	/**
	 * The close box calls closeDialog() after the window listeners have run.
	 */
	protected void processWindowEvent(WindowEvent theEvent)
	{
		super.processWindowEvent(theEvent);
		if (theEvent.getID() == WindowEvent.WINDOW_CLOSING)
			closeDialog();
	}
}
