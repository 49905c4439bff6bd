/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.help.HelpDialog,
 * written from the project's callers.
 */
package com.braderen.toolkit300.help;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Window that shows one page of the local help, the class-path resource help/<page>. It is not
 * modal and is not blocked by the modal dialog it is opened from.
 */
public class HelpDialog extends JDialog
{
	private static final String HELP_FOLDER = "help/";

	/**
	 * @param thePage file name of the page, e.g. "Merge_ROI.htm"
	 */
	public HelpDialog(Frame theOwner, String thePage)
	{
		super(theOwner, "Help", false);
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getContentPane().add(new JScrollPane(createHelpPane(thePage)));
		setSize(new Dimension(640, 520));
		setLocationRelativeTo(theOwner);
	}

	public void showHelp()
	{
		setVisible(true);
		toFront();
	}

	/**
	 * @return a read-only pane showing the page, or a short note when there is no such page; links
	 * to other help pages are followed in the pane
	 */
	static JEditorPane createHelpPane(String thePage)
	{
		final JEditorPane aPane = new JEditorPane();
		aPane.setEditable(false);
		aPane.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent theEvent)
			{
				if (theEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
					showPage(aPane, theEvent.getURL(), theEvent.getDescription());
			}
		});
		showPage(aPane, HelpDialog.class.getClassLoader().getResource(HELP_FOLDER + thePage), thePage);
		return aPane;
	}

	/**
	 * Shows the page in the pane. Only pages of the local help are shown: a link to anything
	 * else, or a page that cannot be read, gives the note that there is no help page.
	 */
	static void showPage(JEditorPane thePane, URL theUrl, String thePage)
	{
		if (theUrl != null && (theUrl.getProtocol().equals("file") || theUrl.getProtocol().equals("jar")))
		{
			try
			{
				thePane.setPage(theUrl);
				return;
			}
			catch (Exception theExcep)
			{
			}
		}
		String aTopic = thePage == null ? "" : thePage.replace(".htm", "").replace('_', ' ');
		thePane.setContentType("text/html");
		thePane.setText("<html><body><h3>No help page</h3><p>There is no help page for \"" + aTopic.replace("&", "&amp;").replace("<", "&lt;") + "\".</p></body></html>");
	}
}
