/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.activation.ActivationGUI,
 * written from the project's callers.
 */
package com.braderen.toolkit300.activation;

/**
 * Activation state. The program is never activated, so this stays false.
 */
public class ActivationGUI
{
	// true only right after a first activation, which never happens
	public static boolean isFirstTimeActivated = false;
}
