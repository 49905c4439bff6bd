/*
 * Stand-in (replacement) of the maker's toolkit class
 * com.braderen.toolkit300.utility.TKOutOfRangeException, written from the project's callers.
 */
package com.braderen.toolkit300.utility;

/**
 * Thrown when a numeric field holds, or is given, a value that is empty, not a number or outside
 * its range.
 */
public class TKOutOfRangeException extends Exception
{
	public TKOutOfRangeException(String theMessage)
	{
		super(theMessage);
	}
}
