/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.FloatDocument,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text model of a FloatField. Typed characters are taken only while the text stays the start of a
 * decimal number within the digit limit. Text of several characters, such as a value set by the
 * program, is taken whole when it is a number and refused whole otherwise. It also keeps the
 * text of the last value the field was given.
 */
public class FloatDocument extends PlainDocument
{
	private String itsPreviousValue = "";
	private int itsMaxDigits;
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

	/**
	 * @param theMaxDigits largest number of digits that can be typed
	 */
	void setMaxDigits(int theMaxDigits)
	{
		itsMaxDigits = theMaxDigits;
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
		if (isTyped(aNewText) || (theText.length() > 1 && isNumber(aNewText)))
			super.insertString(theOffset, theText, theAttr);
		else
			Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * @return true if the text is the start of a decimal number and within the digit limit
	 */
	private boolean isTyped(String theText)
	{
		String aPattern = isNegativeAllowed ? "-?[0-9]*\\.?[0-9]*" : "[0-9]*\\.?[0-9]*";
		if (!theText.matches(aPattern))
			return false;
		int aDigitCount = theText.replace("-", "").replace(".", "").length();
		return itsMaxDigits <= 0 || aDigitCount <= itsMaxDigits;
	}

	private boolean isNumber(String theText)
	{
		try
		{
			Float.parseFloat(theText);
			return true;
		}
		catch (NumberFormatException theExcep)
		{
			return false;
		}
	}
}
