/*
 * Stand-in (replacement) of the maker's toolkit class
 * com.braderen.toolkit300.utility.TKBadRangeException, written from the project's callers.
 */
package com.braderen.toolkit300.utility;

/**
 * Thrown when a numeric field is given a minimum above its maximum, or the other way round.
 */
public class TKBadRangeException extends Exception
{
	public TKBadRangeException(String theMessage)
	{
		super(theMessage);
	}
}
