package com.braderen.product.database;

public interface IAttribute 
{
	//Common attributes for all the queries
	String APPKEY = "#APPKEY#";
}
