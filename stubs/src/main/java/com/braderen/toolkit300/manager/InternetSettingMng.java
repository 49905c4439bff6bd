/*
 * Stand-in (replacement) of the maker's toolkit class
 * com.braderen.toolkit300.manager.InternetSettingMng, written from the project's callers.
 */
package com.braderen.toolkit300.manager;

/**
 * Internet settings. The program works offline, so there is never a connection.
 */
public class InternetSettingMng
{
	private static final InternetSettingMng itsInstance = new InternetSettingMng();

	private InternetSettingMng()
	{
	}

	public static InternetSettingMng getISettingMgr()
	{
		return itsInstance;
	}

	/**
	 * @return always false: no network access is made
	 */
	public boolean verifyConnection()
	{
		return false;
	}
}
