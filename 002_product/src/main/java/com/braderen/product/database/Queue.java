package com.braderen.product.database;

/** Placeholder: Database only creates one (field itsQueue); nothing calls it. */
public class Queue
{
	public Queue()
	{
	}
}
