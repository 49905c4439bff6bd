/*
 * Stand-in (replacement) of the maker's toolkit interface
 * com.braderen.toolkit300.activation.IApplication, written from the project's callers.
 */
package com.braderen.toolkit300.activation;

/**
 * Marks the program's application class. The project calls nothing through this type.
 */
public interface IApplication
{
}
