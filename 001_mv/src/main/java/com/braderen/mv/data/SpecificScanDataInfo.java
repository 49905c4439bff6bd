/*
 * Holds one scan's number, X and Y position, arrays of MbyZ and intensity values, a single
 * relative intensity, and arrays of relative intensity in byte and short form. Array setters store
 * copies of what they get, while getters return the held arrays themselves. clone() is shallow, so
 * a clone shares its arrays with the original until a setter on either object replaces them.
 */
package com.braderen.mv.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds Specific Scan Data Information
 */
public class SpecificScanDataInfo implements Serializable, Cloneable
{
	private int itsScanNo;

	private int itsXCordinate;

	private int itsYCordinate;

	private float[] itsMbyZValues;

	private float[] itsIntensityValues;

	private float itsRelativeIntensity = 0;
	
	private byte[] itsRelativeIntensityValues;
	
	private short[] itsRIValuesInShort;
	
	public byte[] getRelativeIntensityValues()
	{
		return itsRelativeIntensityValues;
	}

	public void setRelativeIntensityValues(byte[] theRelativeIntensityValues)
	{
		// Copying keeps later edits to the caller's array out of this object; a null argument
		// throws NullPointerException when .length is read.
		itsRelativeIntensityValues = Arrays.copyOf(theRelativeIntensityValues, theRelativeIntensityValues.length);
	}

	public float[] getIntensityValues()
	{
		return itsIntensityValues;
	}

	public void setIntensityValues(float[] theIntensityValues)
	{
		itsIntensityValues = Arrays.copyOf(theIntensityValues, theIntensityValues.length);
	}

	public float[] getMbyZValues()
	{
		return itsMbyZValues;
	}

	public void setMbyZValues(float[] theMbyZValues)
	{
		itsMbyZValues = Arrays.copyOf(theMbyZValues, theMbyZValues.length);
	}

	public int getScanNo()
	{
		return itsScanNo;
	}

	public void setScanNo(int theScanNo)
	{
		itsScanNo = theScanNo;
	}

	public int getXCordinate()
	{
		return itsXCordinate;
	}

	public void setXCordinate(int theXCordinate)
	{
		itsXCordinate = theXCordinate;
	}

	public int getYCordinate()
	{
		return itsYCordinate;
	}

	public void setYCordinate(int theYCordinate)
	{
		itsYCordinate = theYCordinate;
	}

	public float getRelativeIntensity()
	{
		return itsRelativeIntensity;
	}

	public void setRelativeIntensity(float theRelativeIntensity)
	{
		itsRelativeIntensity = theRelativeIntensity;
	}

	/**
	 * Reads the length of both arrays directly, so this throws NullPointerException unless both
	 * the MbyZ and intensity values have been set.
	 */
	public String toString1()
	{
		String aListI = showProcessedIntesityVal();
		String Mzlist = showProcessedMByZVal();
		String aPreProcessingInfoDataString = "\n ******************X CORDINATE       = " + itsXCordinate + "\n Y CORDINATE       = " + itsYCordinate
				+ "\n MBYZVALUES.SIZE = " + itsMbyZValues.length + "\n MBYZVALUES       = " + Mzlist + "\n INTENSITYVALUES.SIZE = " + itsIntensityValues.length
				+ "\n INTENSITYVALUES  = " + aListI + "\n RELATIVEINTENSITY       = " + itsRelativeIntensity + "\n  ***************";

		return aPreProcessingInfoDataString;
	}

	/**
	 * Every value gets a leading comma, so {1.5, 2.0} gives "{iSTART-- ,1.5,2.0 }"; a null array
	 * throws NullPointerException in the loop.
	 */
	private String showProcessedIntesityVal()
	{
		String aFinalStr = "{iSTART-- ";

		for (int i = 0; i < itsIntensityValues.length; i++)
		{
			float aFloatvalue = itsIntensityValues[i];
			aFinalStr = aFinalStr + "," + aFloatvalue;
		}
		aFinalStr = aFinalStr + " }";

		return aFinalStr;
	}

	private String showProcessedMByZVal()
	{
		String aFinalStr = "{MSTART-- ";
		// A null or empty array returns only the "{MSTART-- " prefix, without the closing " }".
		if (itsMbyZValues == null || itsMbyZValues.length == 0)
		{
			return aFinalStr;
		}

		for (int i = 0; i < itsMbyZValues.length; i++)
		{
			float aFloatvalue = itsMbyZValues[i];
			aFinalStr = aFinalStr + "," + aFloatvalue;
		}

		aFinalStr = aFinalStr + " }";
		return aFinalStr;
	}
	/**
	 * Object.clone copies each field, so the arrays are shared with the original, not copied.
	 * Because the class implements Cloneable, super.clone() does not throw here; the catch path
	 * would print the exception and return null.
	 */
	@Override
	public Object clone()
	{
		SpecificScanDataInfo aScanDataInfoCloned = null;
		try
		{
			aScanDataInfoCloned = (SpecificScanDataInfo) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.out.println(e);
		}
		return aScanDataInfoCloned;
	}
	public short[] getRIValuesInShort()
	{
		return itsRIValuesInShort;
	}
	public void setRIValuesInShort(short[] theRIValuesInShort)
	{
		// Same copy-on-set rule as the other array setters; null input throws
		// NullPointerException.
		itsRIValuesInShort = Arrays.copyOf(theRIValuesInShort, theRIValuesInShort.length);
	}
	
	
}
