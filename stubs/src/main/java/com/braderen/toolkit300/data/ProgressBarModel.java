/*
 * Stand-in (replacement) of the maker's toolkit class com.braderen.toolkit300.data.ProgressBarModel,
 * written from the project's callers.
 */
package com.braderen.toolkit300.data;

/**
 * State of a job run by a worker thread: the latest message and whether the job is done. The
 * worker sets it; a ProgressDlg reads it. It can be used without any dialog.
 */
public class ProgressBarModel
{
	private int itsMinimum;
	private int itsMaximum;
	private volatile String itsMessage = "";
	private volatile boolean isDone;

	public ProgressBarModel()
	{
		this(0, 100);
	}

	public ProgressBarModel(int theMin, int theMax)
	{
		itsMinimum = theMin;
		itsMaximum = theMax;
	}

	/**
	 * Stores the message; only the latest one is shown, so this is cheap to call often.
	 */
	public void setMessage(String theMessage)
	{
		itsMessage = theMessage;
	}

	public String getMessage()
	{
		return itsMessage;
	}

	/**
	 * Marks the job as finished; calling it again changes nothing.
	 */
	public void setDone()
	{
		isDone = true;
	}

	public boolean isDone()
	{
		return isDone;
	}

	public int getMinimum()
	{
		return itsMinimum;
	}

	public int getMaximum()
	{
		return itsMaximum;
	}
}
