package com.braderen.product.utility;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * The application's message log, shown by ViewLog in a text pane.
 */
public class MessageStyledDocument extends DefaultStyledDocument
{
	private static final long serialVersionUID = 1L;

	/**
	 * Removes all text.
	 */
	public void clear()
	{
		try
		{
			remove(0, getLength());
		}
		catch (BadLocationException theExcep)
		{
			// 0 and the length are always valid.
		}
	}
}
