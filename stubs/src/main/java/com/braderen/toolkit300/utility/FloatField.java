/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.FloatField,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

import java.math.BigDecimal;

import javax.swing.text.Document;

/**
 * Text field for a decimal number within a range.
 */
public class FloatField extends PJTextField
{
	private float itsMinimumValue;
	private float itsMaximumValue;
	private float itsDefaultValue;

	/**
	 * @param theMaxDigits largest number of digits the user can type
	 * @throws TKOutOfRangeException if theValue is outside [theMin, theMax]
	 */
	public FloatField(float theValue, float theMin, float theMax, float theDefault, int theMaxDigits) throws TKOutOfRangeException
	{
		itsMinimumValue = theMin;
		itsMaximumValue = theMax;
		itsDefaultValue = theDefault;
		getFloatDocument().setMaxDigits(theMaxDigits);
		getFloatDocument().setNegativeAllowed(theMin < 0);
		setValue(theValue);
	}

	/**
	 * Starts with the minimum as value and default.
	 */
	public FloatField(float theMin, float theMax, int theMaxDigits) throws TKOutOfRangeException
	{
		this(theMin, theMin, theMax, theMin, theMaxDigits);
	}

	protected Document createDefaultModel()
	{
		return new FloatDocument();
	}

	private FloatDocument getFloatDocument()
	{
		return (FloatDocument) getDocument();
	}

	/**
	 * @return the value of the text; the field is not changed
	 * @throws TKOutOfRangeException if the text is empty, not a number or outside the range
	 */
	public float getValue() throws TKOutOfRangeException
	{
		String aText = getText().trim();
		try
		{
			float aValue = Float.parseFloat(aText);
			if (aValue >= itsMinimumValue && aValue <= itsMaximumValue)
				return aValue;
		}
		catch (NumberFormatException theExcep)
		{
		}
		throw new TKOutOfRangeException("\"" + aText + "\" is not a number from " + getRangeText());
	}

	/**
	 * Shows the value and keeps it as the previous value.
	 *
	 * @throws TKOutOfRangeException if the value is outside the range; the text is then kept
	 */
	public void setValue(float theValue) throws TKOutOfRangeException
	{
		if (!(theValue >= itsMinimumValue && theValue <= itsMaximumValue))
			throw new TKOutOfRangeException(theValue + " is not a number from " + getRangeText());
		String aText = Float.toString(theValue);
		// Exponent notation such as 1.0E-5 is written out as 0.00001.
		if (aText.indexOf('E') >= 0)
			aText = new BigDecimal(aText).stripTrailingZeros().toPlainString();
		setText(aText);
		getFloatDocument().setPreviousValue(aText);
	}

	public float getMinimumValue()
	{
		return itsMinimumValue;
	}

	/**
	 * Changes the lower bound; the current text is not checked.
	 *
	 * @throws TKBadRangeException if the bound is above the maximum
	 */
	public void setMinimumValue(float theMin) throws TKBadRangeException
	{
		if (theMin > itsMaximumValue)
			throw new TKBadRangeException("minimum " + theMin + " is above maximum " + itsMaximumValue);
		itsMinimumValue = theMin;
		getFloatDocument().setNegativeAllowed(theMin < 0);
	}

	/**
	 * Changes the upper bound; the current text is not checked.
	 *
	 * @throws TKBadRangeException if the bound is below the minimum
	 */
	public void setMaximumValue(float theMax) throws TKBadRangeException
	{
		if (theMax < itsMinimumValue)
			throw new TKBadRangeException("maximum " + theMax + " is below minimum " + itsMinimumValue);
		itsMaximumValue = theMax;
	}

	public void setDefaultValue(float theDefault)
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
		return getFloatDocument().getPreviousValue();
	}
}
