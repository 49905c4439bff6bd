/*
 * Holds ROI statistics for one file, session and frame as eight parallel String arrays, where one
 * index means the same ROI in every array. The arrays stay null until initializeAllROIsDataArrays
 * allocates them. The getters return the arrays themselves, so writing into a returned array
 * changes this object. toString depends on that allocation having happened first.
 */
package com.braderen.mv.data;

/**
 * Class to hold the statistics parameters of the ROIs 
 */
public class StatisticalDataParameters
{
	/**
	 * Fields have package access, so other classes in this package can read or replace them
	 * without the accessors.
	 */
	String itsFileName = "";
	String itsSessionName = "";
	String itsFrameName = "";

	String [] itsAllROINames = null;
	String [] itsAllROIsNumOfPixels = null;
	String [] itsAllROIsMean = null;
	String [] itsAllROIsMedian = null;
	String [] itsAllROIsStdDeviation = null;

	String [] itsAllROIsMinIntensity = null;
	String [] itsAllROIsMaxIntensity = null;

	String [] itsAllROIsSumIntensity = null;

	public String[] getAllROINames()
	{
		return itsAllROINames;
	}

	public String[] getAllROIsMaxIntensity()
	{
		return itsAllROIsMaxIntensity;
	}

	public String[] getAllROIsSumIntensity()
	{
		return itsAllROIsSumIntensity;
	}

	public String[] getAllROIsMean()
	{
		return itsAllROIsMean;
	}

	public String[] getAllROIsMedian()
	{
		return itsAllROIsMedian;
	}

	public String[] getAllROIsMinIntensity()
	{
		return itsAllROIsMinIntensity;
	}

	public String[] getAllROIsNumOfPixels()
	{
		return itsAllROIsNumOfPixels;
	}

	public String[] getAllROIsStdDeviation()
	{
		return itsAllROIsStdDeviation;
	}

	public String getFileName()
	{
		return itsFileName;
	}

	public void setFileName(String theFileName)
	{
		itsFileName = theFileName;
	}

	public String getFrameName()
	{
		return itsFrameName;
	}

	public void setFrameName(String theFrameName)
	{
		itsFrameName = theFrameName;
	}

	public String getSessionName()
	{
		return itsSessionName;
	}

	public void setSessionName(String theSessionName)
	{
		itsSessionName = theSessionName;
	}

	/**
	 * Replaces all eight arrays with new arrays of theSize entries, each entry null, and drops any
	 * values stored before. A negative size throws NegativeArraySizeException.
	 */
	public void initializeAllROIsDataArrays(int theSize)
	{
		itsAllROINames = new String[theSize];
		itsAllROIsNumOfPixels = new String[theSize];
		itsAllROIsMean= 	 new String[theSize]; 
		itsAllROIsMedian= new String[theSize]; 
		itsAllROIsStdDeviation = new String[theSize]; 
		itsAllROIsMinIntensity = new String[theSize]; 
		itsAllROIsMaxIntensity = new String[theSize]; 
		itsAllROIsSumIntensity = new String[theSize]; 
	}


	/**
	 * Every array goes through getArrayInString, which reads its length, so calling this before
	 * initializeAllROIsDataArrays throws NullPointerException.
	 */
	@Override
	public String toString()
	{
		String aStatisticalData ="     itsFileName  "+itsFileName+
				"\n   itsSessionName  "+itsSessionName+
				"\n   itsFrameName  "+itsFrameName+
				"\n   itsAllROINames  "+getArrayInString(itsAllROINames)+
				"\n   itsAllROIsNumOfPixels  "+getArrayInString(itsAllROIsNumOfPixels)+
				"\n   itsAllROIsMean  "+getArrayInString(itsAllROIsMean)+
				"\n   itsAllROIsMedian  "+getArrayInString(itsAllROIsMedian)+
				"\n   itsAllROIsStdDeviation  "+getArrayInString(itsAllROIsStdDeviation)+
				"\n   itsAllROIsMinIntensity  "+getArrayInString(itsAllROIsMinIntensity)+
				"\n   itsAllROIsMaxIntensity  "+getArrayInString(itsAllROIsMaxIntensity)+
				"\n   itsAllROIsSumIntensity  "+getArrayInString(itsAllROIsSumIntensity);

		return aStatisticalData;
	}

	/**
	 * Each element gets a " , " before it, so ["A","B"] gives "[  , A , B ]", an empty array gives
	 * "[  ]", and unset entries print as "null".
	 */
	private String getArrayInString(String[ ] theAllROINames)
	{
		String aArrayString="[ ";
		for (int aIndex =0;aIndex <   theAllROINames.length;aIndex++)
		{
			aArrayString = aArrayString+" , "+theAllROINames[aIndex] ;
		}
		aArrayString =aArrayString+" ]";
		return aArrayString;
	}

}
