/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.activation.SplashUpdate,
 * written from the project's callers.
 */
package com.braderen.toolkit300.activation;

import javax.swing.SwingUtilities;

/**
 * Watches a splash window and closes it when the start-up is over, or after five minutes if the
 * start-up failed before it could say so.
 */
public class SplashUpdate implements Runnable
{
	private static final long MAX_SHOW_TIME = 5 * 60 * 1000;

	private SplashScreen itsSplash;

	public SplashUpdate(SplashScreen theSplash)
	{
		itsSplash = theSplash;
	}

	public void run()
	{
		long aEndTime = System.currentTimeMillis() + MAX_SHOW_TIME;
		try
		{
			while (!itsSplash.isInit() && System.currentTimeMillis() < aEndTime)
				Thread.sleep(200);
		}
		catch (InterruptedException theExcep)
		{
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				itsSplash.dispose();
			}
		});
	}
}
