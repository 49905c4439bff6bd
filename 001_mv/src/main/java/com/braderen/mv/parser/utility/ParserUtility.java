package com.braderen.mv.parser.utility;

/**
 * Byte conversions for the data file parsers and for DataFileModule. The instrument files (.t2m
 * and .img of Analyze 7.5, .ibd of imzML) are little-endian, as the Swapped parsers read them. The
 * program's own float files are big-endian, because DataFileModule also reads them back with
 * RandomAccessFile.readFloat().
 */
public class ParserUtility
{
	/**
	 * Little-endian float from theArray[theStart] to theArray[theStart + 3].
	 */
	public static float arr2float(byte[] theArray, int theStart)
	{
		return Float.intBitsToFloat(arr2int(theArray, theStart));
	}

	/**
	 * Little-endian signed int from theArray[theStart] to theArray[theStart + 3].
	 */
	public static int arr2int(byte[] theArray, int theStart)
	{
		int aValue = (theArray[theStart] & 0xFF);
		aValue = aValue | ((theArray[theStart + 1] & 0xFF) << 8);
		aValue = aValue | ((theArray[theStart + 2] & 0xFF) << 16);
		aValue = aValue | ((theArray[theStart + 3] & 0xFF) << 24);
		return aValue;
	}

	/**
	 * Little-endian signed 16-bit value: the byte first in the file is the low byte.
	 */
	public static short readShort(byte theFirst, byte theSecond)
	{
		return (short) (((theSecond & 0xFF) << 8) | (theFirst & 0xFF));
	}

	/**
	 * Little-endian double from theData[0] to theData[7] (imzML "64-bit float" arrays).
	 */
	public static double toDouble(byte[] theData)
	{
		long aBits = 0;
		for (int i = 7; i >= 0; i--)
		{
			aBits = (aBits << 8) | (theData[i] & 0xFFL);
		}
		return Double.longBitsToDouble(aBits);
	}

	/**
	 * Big-endian 4 bytes of theValue, as DataOutput.writeFloat writes them.
	 */
	public static byte[] toByta(float theValue)
	{
		int aBits = Float.floatToIntBits(theValue);
		byte[] aBytes = new byte[4];
		aBytes[0] = (byte) (aBits >>> 24);
		aBytes[1] = (byte) (aBits >>> 16);
		aBytes[2] = (byte) (aBits >>> 8);
		aBytes[3] = (byte) aBits;
		return aBytes;
	}

	/**
	 * Inverse of toByta: big-endian float from theData[0] to theData[3], as DataInput.readFloat
	 * reads it.
	 */
	public static float convertByteArrayToFloat(byte[] theData)
	{
		int aBits = (theData[0] & 0xFF) << 24;
		aBits = aBits | ((theData[1] & 0xFF) << 16);
		aBits = aBits | ((theData[2] & 0xFF) << 8);
		aBits = aBits | (theData[3] & 0xFF);
		return Float.intBitsToFloat(aBits);
	}
}
