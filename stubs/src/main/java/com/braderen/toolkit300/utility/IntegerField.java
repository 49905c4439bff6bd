/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.IntegerField,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import javax.swing.text.Document;

/**
 * Text field for a whole number within a range.
 */
public class IntegerField extends PJTextField
{
	private int itsMinimumValue;
	private int itsMaximumValue;
	private int itsDefaultValue;
	private boolean isNegativeAllowed;

	/**
	 * A field for a count: any value from 0 up.
	 */
	public IntegerField(int theValue)
	{
		itsMinimumValue = 0;
		itsMaximumValue = Integer.MAX_VALUE;
		itsDefaultValue = theValue;
		showValue(theValue);
	}

	/**
	 * @throws TKOutOfRangeException if theValue is outside [theMin, theMax]
	 */
	public IntegerField(int theValue, int theMin, int theMax, int theDefault) throws TKOutOfRangeException
	{
		this(theValue, theMin, theMax, theDefault, false);
	}

	/**
	 * @param isNegativeAllowedFlag true if a minus sign may be typed
	 * @throws TKOutOfRangeException if theValue is outside [theMin, theMax]
	 */
	public IntegerField(int theValue, int theMin, int theMax, int theDefault, boolean isNegativeAllowedFlag) throws TKOutOfRangeException
	{
		itsMinimumValue = theMin;
		itsMaximumValue = theMax;
		itsDefaultValue = theDefault;
		isNegativeAllowed = isNegativeAllowedFlag;
		getIntegerDocument().setNegativeAllowed(isNegativeAllowed || theMin < 0);
		setValue(theValue);
	}

	protected Document createDefaultModel()
	{
		return new IntegerDocument();
	}

	private IntegerDocument getIntegerDocument()
	{
		return (IntegerDocument) getDocument();
	}

	/**
	 * @return the value of the text; the field is not changed
	 * @throws TKOutOfRangeException if the text is empty, not a whole number or outside the range
	 */
	public int getValue() throws TKOutOfRangeException
	{
		String aText = getText().trim();
		try
		{
			int aValue = Integer.parseInt(aText);
			if (aValue >= itsMinimumValue && aValue <= itsMaximumValue)
				return aValue;
		}
		catch (NumberFormatException theExcep)
		{
		}
		throw new TKOutOfRangeException("\"" + aText + "\" is not a whole number from " + getRangeText());
	}

	/**
	 * Shows the value and keeps it as the previous value.
	 *
	 * @throws TKOutOfRangeException if the value is outside the range; the text is then kept
	 */
	public void setValue(int theValue) throws TKOutOfRangeException
	{
		if (theValue < itsMinimumValue || theValue > itsMaximumValue)
			throw new TKOutOfRangeException(theValue + " is not a whole number from " + getRangeText());
		showValue(theValue);
	}

	private void showValue(int theValue)
	{
		String aText = Integer.toString(theValue);
		setText(aText);
		getIntegerDocument().setPreviousValue(aText);
	}

	public int getMinimumValue()
	{
		return itsMinimumValue;
	}

	public int getMaximumValue()
	{
		return itsMaximumValue;
	}

	public int getDefaultValue()
	{
		return itsDefaultValue;
	}

	/**
	 * Changes the lower bound; the current text is not checked.
	 *
	 * @throws TKBadRangeException if the bound is above the maximum
	 */
	public void setMinimumValue(int theMin) throws TKBadRangeException
	{
		if (theMin > itsMaximumValue)
			throw new TKBadRangeException("minimum " + theMin + " is above maximum " + itsMaximumValue);
		itsMinimumValue = theMin;
		getIntegerDocument().setNegativeAllowed(isNegativeAllowed || theMin < 0);
	}

	/**
	 * Changes the upper bound; the current text is not checked.
	 *
	 * @throws TKBadRangeException if the bound is below the minimum
	 */
	public void setMaximumValue(int theMax) throws TKBadRangeException
	{
		if (theMax < itsMinimumValue)
			throw new TKBadRangeException("maximum " + theMax + " is below minimum " + itsMinimumValue);
		itsMaximumValue = theMax;
	}

	/**
	 * Sets the value the callers reset the field to.
	 */
	public void setDefaultValue(int theDefault)
	{
		itsDefaultValue = theDefault;
	}

	protected boolean isInRange()
	{
		try
		{
			getValue();
			return true;
		}
		catch (TKOutOfRangeException theExcep)
		{
			return false;
		}
	}

	protected String getRangeText()
	{
		return itsMinimumValue + " to " + itsMaximumValue;
	}

	protected String getPreviousText()
	{
		return getIntegerDocument().getPreviousValue();
	}
}
