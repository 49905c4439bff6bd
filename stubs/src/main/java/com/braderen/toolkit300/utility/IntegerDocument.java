/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.IntegerDocument,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text model of an IntegerField. Typed characters are taken only while the text stays the start
 * of a whole number. Text of several characters, such as a value set by the program, is taken
 * whole when it is a whole number and refused whole otherwise. It also keeps the text of the last
 * value the field was given.
 */
public class IntegerDocument extends PlainDocument
{
	private String itsPreviousValue = "";
	private boolean isNegativeAllowed;

	/**
	 * @return the text of the last value set by the field's constructor or setValue; typing does
	 * not change it
	 */
	public String getPreviousValue()
	{
		return itsPreviousValue;
	}

	void setPreviousValue(String theValue)
	{
		itsPreviousValue = theValue;
	}

	void setNegativeAllowed(boolean isAllowed)
	{
		isNegativeAllowed = isAllowed;
	}

	public void insertString(int theOffset, String theText, AttributeSet theAttr) throws BadLocationException
	{
		if (theText == null || theText.length() == 0)
			return;
		String aOldText = getText(0, getLength());
		String aNewText = aOldText.substring(0, theOffset) + theText + aOldText.substring(theOffset);
		String aPattern = isNegativeAllowed ? "-?[0-9]*" : "[0-9]*";
		if (aNewText.matches(aPattern) || (theText.length() > 1 && isNumber(aNewText)))
			super.insertString(theOffset, theText, theAttr);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	private boolean isNumber(String theText)
	{
		try
		{
			Integer.parseInt(theText);
			return true;
		}
		catch (NumberFormatException theExcep)
		{
			return false;
		}
	}
}
