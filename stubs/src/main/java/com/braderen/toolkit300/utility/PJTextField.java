/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.PJTextField,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Base of the numeric text fields: checks the text against the field's range on request and,
 * when asked, whenever the field loses the focus.
 */
public abstract class PJTextField extends JTextField
{
	private boolean isValidatedOnFocusLost;

	public PJTextField()
	{
		addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent theEvent)
			{
				// Text that is not a number in range is replaced by the last value set.
				if (isValidatedOnFocusLost && !theEvent.isTemporary() && !isInRange())
				{
					Toolkit.getDefaultToolkit().beep();
					setText(getPreviousText());
				}
			}
		});
	}

	/**
	 * @return true if the text is a number within the range; otherwise the user is told the
	 * range and the field gets the focus back
	 */
	public boolean validateText()
	{
		if (isInRange())
			return true;
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(this, "Please enter a number from " + getRangeText() + ".", "Value out of range", JOptionPane.WARNING_MESSAGE);
		requestFocusInWindow();
		return false;
	}

	/**
	 * @param isOn true to check the text whenever the field loses the focus
	 */
	public void validateOnFocusLost(boolean isOn)
	{
		isValidatedOnFocusLost = isOn;
	}

	/**
	 * @return true if the text is a number within the field's range
	 */
	protected abstract boolean isInRange();

	/**
	 * @return the range for the user, e.g. "0 to 100"
	 */
	protected abstract String getRangeText();

	/**
	 * @return the text of the last value set
	 */
	protected abstract String getPreviousText();
}
