/*
 * Holds the serializable description of one data file: its number and name, format types, bin
 * size, m/z and intensity ranges, point and scan counts, the union of its m/z values, per-scan m/z
 * counts and optional per-scan x/y coordinate arrays. Besides plain getters and setters,
 * getScanNumber and getXYCoordinate convert between a pixel position and a 1-based scan number.
 * Both pick their path with the same test: non-MSI formats and MSI files that have coordinates
 * search the coordinate arrays, while MSI files without coordinates use row-major arithmetic over
 * itsXPointsCount and itsYPointsCount.
 */
package com.braderen.product.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.TreeSet;

public class DataFileHeaderInfo implements Serializable {
    private int itsDataFileNo;
    private float itsBinSize;
    private float itsMinMbyZValue;
    private float itsMaxMbyZValue;
    private int itsDataPoint;
    private int itsFileFormatType;
    /**
     * Raw TreeSet of m/z values; getUnionMZValues returns this same instance, so changes made
     * through the getter show up here.
     */
    private TreeSet itsUnionMZValues = new TreeSet();
    private String itsDataFileName;
    private float itsMinIntensityValue;
    private float itsMaxIntensityValue;
    private int itsXPointsCount; // max x points
    private int itsYPointsCount;// max y points
    private int itsScanCount;
    private int itsInitialDataPointsCount;
    private float itsInitialDataFileSize;
    /**
     * Both arrays start empty, so an MSI_FILE_FORMAT header uses grid arithmetic until coordinates
     * are set; entry k holds the coordinate of scan k+1.
     */
    private short[] itsXCoordinateArrForIMZMLFile = new short[0];
    private short[] itsYCoordinateArrForIMZMLFile = new short[0];
    /**
     * Has no default and stays null until set; toString prints "null" in that case.
     */
    private int[] itsScanWiseMbyZCount;
    // For Continuous IMZML File
    boolean isIMZMLFileContinuous = false;
    // file format type before any conversion
  private int itsOriginalFileFormatType;

  /**
   * Checks whether .IMZML File is Continuous or not
   * @return boolean True - Continuous .IMZML File
   * False - Not Continuous .IMZML File
   */
  public boolean isIMZMLFileContinuous() {
    return isIMZMLFileContinuous;
  }

  /**
   * Set isIMZMLFileContinuous
   * @param theIMZMLFileContinuous boolean
   * New value of isIMZMLFileContinuous
   */
  public void setIMZMLFileContinuous(boolean theIMZMLFileContinuous) {
    isIMZMLFileContinuous = theIMZMLFileContinuous;
  }

  /**
   * Returns the original file format type.
   * @return int
   */
  public int getOriginalFileFormatType()
{
	  return itsOriginalFileFormatType;
  }

  public void setOriginalFileFormatType(int theOriginalFileFormatType)
  {
	  itsOriginalFileFormatType = theOriginalFileFormatType;
  }

	public float getBinSize() {
		return itsBinSize;
	}

	public void setBinSize(float theBinSize) {
		itsBinSize = theBinSize;
	}

	public int getDataPoint() {
		return itsDataPoint;
	}

	public void setDataPoint(int theDataPoint) {
		itsDataPoint = theDataPoint;
	}

	public int getFileFormatType() {
		return itsFileFormatType;
	}

	public void setFileFormatType(int theFileFormatType) {
		itsFileFormatType = theFileFormatType;
	}

	public float getMaxMbyZValue() {
		return itsMaxMbyZValue;
	}

	public void setMaxMbyZValue(float theMaxMbyZValue) {
		itsMaxMbyZValue = theMaxMbyZValue;
	}

	public float getMinMbyZValue() {
		return itsMinMbyZValue;
	}

	public void setMinMbyZValue(float theMinMbyZValue) {
		itsMinMbyZValue = theMinMbyZValue;
	}

	public int getDataFileNo() {
		return itsDataFileNo;
	}

	public void setDataFileNo(int theDataFileNo) {
		itsDataFileNo = theDataFileNo;
	}

	public TreeSet getUnionMZValues() {
		return itsUnionMZValues;
	}

	public void setUnionMZValues(TreeSet theUnionMZValues) {
		itsUnionMZValues = theUnionMZValues;
	}

	public String getDataFileName() {
		return itsDataFileName;
	}

	public void setDataFileName(String theDataFileName) {
		itsDataFileName = theDataFileName;
	}

	public float getMaxIntensityValue() {
		return itsMaxIntensityValue;
	}

	public void setMaxIntensityValue(float theMaxIntensityValue) {
		itsMaxIntensityValue = theMaxIntensityValue;
	}

	public float getMinIntensityValue() {
		return itsMinIntensityValue;
	}

	public void setMinIntensityValue(float theMinIntensityValue) {
		itsMinIntensityValue = theMinIntensityValue;
	}

  public float getInitialDataFileSize() {
    return itsInitialDataFileSize;
  }

  public void setInitialDataFileSize(float theInitialDataFileSize) {
    itsInitialDataFileSize = theInitialDataFileSize;
  }

  public int getInitialDataPointsCount() {
    return itsInitialDataPointsCount;
  }

  public void setInitialDataPointsCount(int theInitialDataPointsCount) {
    itsInitialDataPointsCount = theInitialDataPointsCount;
  }

  public int getXPointsCount()
  {
    return itsXPointsCount;
  }
  public void setXPointsCount(int thePointsCount)
  {
    itsXPointsCount = thePointsCount;
  }


  public int getYPointsCount()
  {
    return itsYPointsCount;
  }
  public void setYPointsCount(int thePointsCount)
  {
    itsYPointsCount = thePointsCount;
  }


  public short[] getXCoordinateArrForIMZMLFile()
  {
    return itsXCoordinateArrForIMZMLFile;
  }
  public void setXCoordinateArrForIMZMLFile(short[] theCoordinateArrForIMZMLFile)
  {
    itsXCoordinateArrForIMZMLFile = theCoordinateArrForIMZMLFile;
  }

  public short[] getYCoordinateArrForIMZMLFile()
  {
    return itsYCoordinateArrForIMZMLFile;
  }
  public void setYCoordinateArrForIMZMLFile(short[] theCoordinateArrForIMZMLFile)
  {
    itsYCoordinateArrForIMZMLFile = theCoordinateArrForIMZMLFile;
  }


  public int getScanCount()
  {
    return itsScanCount;
  }
  public void setScanCount(int theScanCount)
  {
    itsScanCount = theScanCount;
  }

  /**
   * Returns the 1-based scan at column theX and row theY, with theY counted from the opposite end
   * to the stored y values, or 0 when the array search finds nothing.
   */
  public int getScanNumber(int theX, int theY)
  {
    // A non-MSI file with empty coordinate arrays also takes this branch; the loop then runs zero
    // times and the result is 0.
    if(itsFileFormatType != IAppParameters.MSI_FILE_FORMAT || itsXCoordinateArrForIMZMLFile.length != 0)
    {
    	 // sorting
       // because y range may not start from 1
       short[] aSortedYCoordinateArrForIMZMLFile = new short[itsYCoordinateArrForIMZMLFile.length];
       System.arraycopy(itsYCoordinateArrForIMZMLFile,0,aSortedYCoordinateArrForIMZMLFile,0,itsYCoordinateArrForIMZMLFile.length);
       // Sorting a copy keeps the original order, which ties each index to its scan, intact; the
       // last sorted element is the largest stored y.
       Arrays.sort(aSortedYCoordinateArrForIMZMLFile);
       int aScanNum = 0;
       for(int k=0; k < itsXCoordinateArrForIMZMLFile.length; k++)
       {
        // Example: with a largest stored y of 5, theY 1 matches stored y 5 and theY 5 matches
        // stored y 1; if several entries match, the highest k wins.
        if(itsXCoordinateArrForIMZMLFile[k] == theX && itsYCoordinateArrForIMZMLFile[k] == (aSortedYCoordinateArrForIMZMLFile[aSortedYCoordinateArrForIMZMLFile.length-1]-theY+1))
        {
          aScanNum = k+1;
        }
       }
       return aScanNum;
    }
    else
    {
      // Example: with 4 columns and 3 rows, theX 2 and theY 1 give aY 3 and scan (3-1)*4+2 = 10.
      int aY = itsYPointsCount - theY + 1;
      int aScanNum = (aY-1)*itsXPointsCount+theX;
      return aScanNum;
    }
  }
  /**
   * Return x and y coordinate for a given scannumber(int 1-based).
   * @param theScanNum int
   * @return int[]
   */
  public int[] getXYCoordinate(int theScanNum)
  {
    int[] aXYCoordinateArr = new int[2];
    // On this path theScanNum must be between 1 and the array length, otherwise the index is out
    // of bounds; the stored coordinates are returned without the y flip that getScanNumber
    // applies.
    if(itsFileFormatType != IAppParameters.MSI_FILE_FORMAT || itsXCoordinateArrForIMZMLFile.length != 0)
    {
      aXYCoordinateArr[0] = itsXCoordinateArrForIMZMLFile[theScanNum-1];
      aXYCoordinateArr[1] = itsYCoordinateArrForIMZMLFile[theScanNum-1];
      return aXYCoordinateArr;
    }
    else
    {
      // Example: scan 10 with 4 columns gives 10%4 = 2 for x and (10-1)/4+1 = 3 for y, so
      // getScanNumber(2,1) on 3 rows maps back to (2,3). A remainder of 0 means the last column.
      // itsXPointsCount must not be 0, or the modulo throws ArithmeticException.
      int aX = theScanNum%itsXPointsCount;
      if(aX != 0)
        aXYCoordinateArr[0] = aX;
      else
        aXYCoordinateArr[0] = itsXPointsCount;
      
      aXYCoordinateArr[1] = (theScanNum-1) / itsXPointsCount+1;
      return aXYCoordinateArr;
    }
  }
  public int[] getScanWiseMbyZCount()
  {
    return itsScanWiseMbyZCount;
  }
  public void setScanWiseMbyZCount(int[] theScanWiseMbyZCount)
  {
    itsScanWiseMbyZCount = theScanWiseMbyZCount;
  }

  /**
   * Reports the name, counts and array lengths rather than array contents.
   */
  public String toString()
  {
    String aStr = "";
    aStr = aStr + " itsDataFileName " + itsDataFileName + "\n";
    // itsScanWiseMbyZCount has no default, so it is shown as null until it is set.
    aStr = aStr + " itsScanWiseMbyZCount.length " + (itsScanWiseMbyZCount == null ? "null" : String.valueOf(itsScanWiseMbyZCount.length)) + "\n";
    StringBuffer aSB = new StringBuffer();
    aStr = aStr +"\n" + aSB.toString() + "\n";

    aStr = aStr + " itsScanCount " +itsScanCount+ "\n";
    aStr = aStr + " itsXPointsCount " +itsXPointsCount+ "\n";
    aStr = aStr + " itsYPointsCount " +itsYPointsCount+ "\n";
    aStr = aStr + " itsXCoordinateArrForIMZMLFile.length " + itsXCoordinateArrForIMZMLFile.length + "\n";
    aSB = new StringBuffer();
    aStr = aStr +"\n" + aSB.toString() + "\n";
    aStr = aStr + " itsYCoordinateArrForIMZMLFile.length " + itsYCoordinateArrForIMZMLFile.length + "\n";
    aSB = new StringBuffer();
    aStr = aStr +"\n" + aSB.toString();


    return aStr;
  }

}
