package com.braderen.product.database;

/** Placeholder: Database only creates one (field itsConnetionCloseManager); nothing calls it. */
public class ConnetionCloseManager
{
	public ConnetionCloseManager()
	{
	}
}
