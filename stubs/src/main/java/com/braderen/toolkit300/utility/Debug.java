/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.utility.Debug,
 * written from the project's callers.
 */
package com.braderen.toolkit300.utility;

/**
 * Prints diagnostic lines.
 */
public class Debug
{
	public static void println(String theText)
	{
		System.out.println(theText);
	}
}
