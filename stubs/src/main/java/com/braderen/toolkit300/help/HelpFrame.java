/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.help.HelpFrame,
 * written from the project's callers.
 */
package com.braderen.toolkit300.help;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The help window of the main window: one window, reused, that shows a topic of the local help,
 * the class-path resource help/<topic>.htm.
 */
public class HelpFrame extends JFrame
{
	private JScrollPane itsScrollPane;

	/**
	 * @param theHelpSetName name of the original help set; the local help does not need it
	 */
	public HelpFrame(String theHelpSetName)
	{
		super("Help");
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		itsScrollPane = new JScrollPane();
		getContentPane().add(itsScrollPane);
		setSize(new Dimension(640, 520));
	}

	/**
	 * Shows the topic and brings the window to the front.
	 *
	 * @param theInvoker component whose window the help is centred on when first shown
	 * @param theTopicId topic, e.g. "Introduction"
	 */
	public void showHelp(Component theInvoker, String theTopicId)
	{
		JEditorPane aPane = HelpDialog.createHelpPane(theTopicId + ".htm");
		itsScrollPane.setViewportView(aPane);
		if (!isVisible())
			setLocationRelativeTo(theInvoker == null ? null : SwingUtilities.getWindowAncestor(theInvoker));
		setVisible(true);
		setState(Frame.NORMAL);
		toFront();
	}
}
