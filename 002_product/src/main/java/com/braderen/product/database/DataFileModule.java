/*
 * Keeps imaging spectra in four flat binary files per data file number, inside a data folder under
 * the given project folder: m/z values and raw intensities as 4-byte floats, relative intensities
 * as one byte each, and one float maximum per m/z index. Writers append whole scans, so file order
 * is scan order. Readers open the same files as read-only RandomAccessFile instances and seek to
 * computed offsets. A scan's offset is (scan-1) times the first scan's count for MSI files, and
 * otherwise the sum of earlier scans' counts from DataFileHeaderInfo; either is then multiplied by
 * the element size. Readers and writers live in fields, so reads need openInputStream first, and
 * opening output closes every reader. Errors caught inside a method are printed, and the method
 * returns what it has built so far.
 */
package com.braderen.product.database;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.parser.utility.ParserUtility;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

public class DataFileModule
{
	/**
	 * Output streams for the m/z and raw intensity files. Each write appends after earlier writes,
	 * which is why scans must be written in scan order.
	 */
	private FileOutputStream itsMbyZOutputStream;
	private FileOutputStream itsIntensityOutputStream;
	
	/**
	 * Read-only readers over the same files. Every read method seeks before reading, so the
	 * position left by an earlier call never matters.
	 */
	private RandomAccessFile itsMbyZRandomAccessFile;
	private RandomAccessFile itsIntensityRandomAccessFile;

	/**
	 * Relative intensity is stored as one byte per value, so offsets into this file are element
	 * counts times DATA_SIZE_BYTE.
	 */
	private FileOutputStream itsRelativeIntensityOutputStream;
	private RandomAccessFile itsRelativeIntensityRandomAccessFile;

	/**
	 * The maximum intensity file holds one float per m/z index with no scan dimension, and is
	 * indexed directly by m/z index.
	 */
	private FileOutputStream itsMaximumIntensityOutputStream;
	private RandomAccessFile itsMaximumIntensityRandomAccessFile;

	private String itsFileSeparator = System.getProperty("file.separator");

	/**
	 * Each file name is one of these prefixes followed by the data file number, so data file 3
	 * uses MbyZ3, Int3, RInt3 and MaxInt3.
	 */
	private static final String MbyZFileNameStr = "MbyZ";
	private static final String IntensityFileNameStr = "Int";
	private static final String RelativeIntensityFileNameStr = "RInt";
	private static final String MaximumIntensityFileNameStr = "MaxInt";
	/**
	 * Subfolder name read from MVFileBundle when the class loads. It is appended to the folder
	 * path passed to the open and remove methods.
	 */
	private static final String DATFOLDERNAME = MVFileBundle.getValue("IMAGING_DATA_FILES_FOLDER");

	/**
	 * Bytes per stored element, used to turn an element offset into a byte offset: a float offset
	 * of 9 becomes byte 36.
	 */
	public static final int DATA_SIZE_DOUBLE = 8;
	public static final int DATA_SIZE_FLOAT = 4;
	public static final int DATA_SIZE_INT = 4;
    public static final int DATA_SIZE_SHORT = 2;
    public static final int DATA_SIZE_BYTE = 1; 
	
    /**
     * Set by both open methods and read back by the no-argument openInputStream.
     */
    private String itsFolderPath;
	private int itsDataFileNo;
	
	/**
	 * Starts true and is cleared once openInputStream gets past its early return.
	 */
	boolean isProgressBarRequired = true;

	/**
	 * Reuses the folder path and number stored by the last openInputStream or openOutputStream
	 * call.
	 */
	public void openInputStream()
	{
		openInputStream(itsFolderPath,itsDataFileNo);
	}
	
	public void openInputStream(String theFolderPath,int theDataFileNo)
	{
		// The data folder name is appended first, and the extended path is what gets stored in
		// itsFolderPath.
		theFolderPath += (itsFileSeparator + DATFOLDERNAME);
		this.itsFolderPath = theFolderPath;
		this.itsDataFileNo = theDataFileNo;
		// When all four readers are already open nothing is reopened, even if the folder or number
		// differs from the open files; the stored path and number have still been overwritten.
		if(this.itsIntensityRandomAccessFile !=null
		  && this.itsMbyZRandomAccessFile !=null
          && this.itsRelativeIntensityRandomAccessFile !=null
          && this.itsMaximumIntensityRandomAccessFile !=null)
			return;
		// Reaching here means at least one reader is missing, so all are closed and reset to null
		// before the full set is opened again.
		closeInputStream();
		this.openMbyZInputStream(theFolderPath,theDataFileNo);
		this.openIntensityInputStream(theFolderPath, theDataFileNo);
		// Cleared even when an open failed, since the open methods print their errors instead of
		// throwing.
		isProgressBarRequired = false;
	}

	public void openMbyZInputStream(String theFolderPath,int theDataFileNo)
	{
		try
		{
			String aFilePath;

			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MbyZFileNameStr + theDataFileNo;
			// A missing file makes RandomAccessFile throw; the error is printed and the field
			// keeps its previous value, which is null after closeInputStream.
			this.itsMbyZRandomAccessFile = new RandomAccessFile(aFilePath,"r");
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}

	public void openIntensityInputStream(String theFolderPath, int theDataFileNo)
	{
		try
		{
			String aFilePath;

			// The three files open in sequence inside one try, so a failure on one leaves the
			// later ones unopened.
			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.IntensityFileNameStr + theDataFileNo;
			this.itsIntensityRandomAccessFile = new RandomAccessFile(aFilePath, "r");
			
			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.RelativeIntensityFileNameStr + theDataFileNo;
			this.itsRelativeIntensityRandomAccessFile = new RandomAccessFile(aFilePath, "r");
			
			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MaximumIntensityFileNameStr + theDataFileNo;
			this.itsMaximumIntensityRandomAccessFile = new RandomAccessFile(aFilePath, "r");
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}

	
	
	public void closeInputStream()
	{
		closeMbyZInputStream();
		closeIntensityInputStream();
	}

	public void closeMbyZInputStream()
	{
		try
		{
			// The field is set to null after closing so that openInputStream's all-open check
			// treats it as missing.
			if(this.itsMbyZRandomAccessFile != null)
			{
				this.itsMbyZRandomAccessFile.close();
			}
			this.itsMbyZRandomAccessFile = null;
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}
	
	public void closeIntensityInputStream()
	{
		try
		{
			// The three closes share one try, so if closing one throws, the later files stay open
			// and their fields keep their references.
			if(this.itsIntensityRandomAccessFile != null)
			{
				this.itsIntensityRandomAccessFile.close();
			}
			this.itsIntensityRandomAccessFile = null;
			if(this.itsRelativeIntensityRandomAccessFile != null)
			{
				this.itsRelativeIntensityRandomAccessFile.close();
			}
			this.itsRelativeIntensityRandomAccessFile = null;
			if(this.itsMaximumIntensityRandomAccessFile != null)
			{
				this.itsMaximumIntensityRandomAccessFile.close();
			}
			this.itsMaximumIntensityRandomAccessFile = null;
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}
	
	/**
	 * Returns one raw intensity, with theScanNo counted from 1 and theMbyZValueIndex from 0 within
	 * that scan. With per-scan counts {3,5,2}, scan 3 and index 1 give offset 3+5+1 = 9 floats,
	 * which is byte 36. On any error 0 is returned.
	 */
	public float getIntensityForScanNoAndMbyIndex(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo,int theMbyZValueIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		float aRequiredIntensityValues = 0;
		long aTotalIntensityValuesCount = 0;
		long aPointer = 0;
		try
		{
			// Only MSI_FILE_FORMAT takes the fixed-stride path here. Every other type sums
			// per-scan counts, including the converted format, which getIntensityValues reads with
			// a fixed stride.
			if(theDataFileHeaderInfo.getFileFormatType() != IAppParameters.MSI_FILE_FORMAT)
			{
				// IMZML file.
				for(int aScanNo=1;aScanNo<theScanNo;aScanNo++)
				{
					aTotalIntensityValuesCount += aScanWiseMbyZCount[aScanNo-1];
					aPointer = aTotalIntensityValuesCount;
				}
			}
			else
			{
				// MSI FILE
				aPointer = ((long)(theScanNo-1)*aScanWiseMbyZCount[0]);
			}
			// The index is added in elements before scaling to bytes. It is not checked against
			// the scan's count, so an index past the end reads into the next scan.
			aPointer += theMbyZValueIndex;
			aPointer *= DATA_SIZE_FLOAT;
			
			this.itsIntensityRandomAccessFile.seek(aPointer);
			aRequiredIntensityValues = this.itsIntensityRandomAccessFile.readFloat();
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}
	
	/**
	 * Uses the same offsets as getIntensityForScanNoAndMbyIndex, but in the relative file, where
	 * each element is one byte: scan 3 and index 1 with counts {3,5,2} read byte 9. The byte is
	 * widened by Utility.byteToshort.
	 */
	public short getIntensityForScanNoAndMbyIndexInBytes(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo,int theMbyZValueIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		short aRequiredIntensityValues = 0;
		long aTotalIntensityValuesCount = 0;
		long aPointer = 0;
		try
		{
			if(theDataFileHeaderInfo.getFileFormatType() != IAppParameters.MSI_FILE_FORMAT)
			{
				// IMZML file.
				for(int aScanNo=1;aScanNo<theScanNo;aScanNo++)
				{
					aTotalIntensityValuesCount += aScanWiseMbyZCount[aScanNo-1];
					aPointer = aTotalIntensityValuesCount;
				}
			}
			else
			{
				// MSI FILE
				aPointer = ((long)(theScanNo-1)*aScanWiseMbyZCount[0]);
			}
			aPointer += theMbyZValueIndex;
			aPointer *= DATA_SIZE_BYTE;
			
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
			aRequiredIntensityValues = Utility.byteToshort(this.itsRelativeIntensityRandomAccessFile.readByte());
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		
		return aRequiredIntensityValues;
	}
	
	/**
	 * Returns one value per scan: the sum of the raw intensities from the start index to the end
	 * index, inclusive, within that scan. With counts {3,5,2} the scans start at floats 0, 3 and
	 * 8, so start index 1 reads from floats 1, 4 and 9.
	 */
	public float[] getIntensityForMbyIndexRange( DataFileHeaderInfo theDataFileHeaderInfo,int theMbyZValueStartIndex,int theMbyZValueEndIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		float[] aRequiredIntensityValues = new float[theDataFileHeaderInfo.getScanCount()];
		long aTotalIntensityValuesCount = 0;
		long aPointer = 0;
		try
		{
			for(int aScanIndex=0;aScanIndex<theDataFileHeaderInfo.getScanCount();aScanIndex++)
			{
				if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
				{
					//MSI FILE
					aPointer = ((long)(aScanIndex)*aScanWiseMbyZCount[0]);
				}
				else
				{
					// The running total adds the previous scan's count, so it must advance exactly
					// once per scan, in order; skipping a scan would shift every later offset.
					if(aScanIndex > 0)
						aTotalIntensityValuesCount += aScanWiseMbyZCount[aScanIndex-1];
					aPointer = aTotalIntensityValuesCount;
				}
				aPointer += theMbyZValueStartIndex;
				aPointer *= DATA_SIZE_FLOAT;
				
				this.itsIntensityRandomAccessFile.seek(aPointer);
				
				// A count of 0 or less falls through to the single readFloat, so an empty or
				// reversed range still reads one value.
				int aTotalIntensityToRead = theMbyZValueEndIndex - theMbyZValueStartIndex +1;
				if(aTotalIntensityToRead > 1)
				{
					byte  aIntensityValueInBytes[] = new byte[aTotalIntensityToRead * DATA_SIZE_FLOAT];
					// The whole range is read in one call, then cut into 4-byte groups; each group
					// is decoded by ParserUtility.convertByteArrayToFloat and added to this scan's
					// total.
					this.itsIntensityRandomAccessFile.read(aIntensityValueInBytes);	
					for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex=aIndex+DATA_SIZE_FLOAT)
					{
						byte[] aByteArr = new byte[DATA_SIZE_FLOAT];
						System.arraycopy(aIntensityValueInBytes, aIndex, aByteArr, 0, aByteArr.length);
						aRequiredIntensityValues[aScanIndex] += ParserUtility.convertByteArrayToFloat(aByteArr);
					}
				}
				else
					aRequiredIntensityValues[aScanIndex] =  this.itsIntensityRandomAccessFile.readFloat();
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
			// Any failure here is logged and the values read so far are returned, like the
			// other readers.
		}
		return aRequiredIntensityValues;
	}
	
	/**
	 * Averages relative intensities per scan over the inclusive index range. It uses the same
	 * running offsets as getIntensityForMbyIndexRange but one byte per value, so start index 1
	 * with counts {3,5,2} reads from bytes 1, 4 and 9.
	 */
	public short[] getIntensityForMbyIndexRangeInBytes( DataFileHeaderInfo theDataFileHeaderInfo,int theMbyZValueStartIndex,int theMbyZValueEndIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		short[] aRequiredIntensityValues = new short[theDataFileHeaderInfo.getScanCount()];
		long aTotalIntensityValuesCount = 0;
		long aPointer = 0;
		try
		{
			for(int aScanIndex=0;aScanIndex<theDataFileHeaderInfo.getScanCount();aScanIndex++)
			{
				if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
				{
					//MSI FILE
					aPointer = ((long)(aScanIndex)*aScanWiseMbyZCount[0]);
				}
				else
				{
					if(aScanIndex>0)
						aTotalIntensityValuesCount += aScanWiseMbyZCount[aScanIndex-1];
					aPointer = aTotalIntensityValuesCount;
				}
				aPointer += theMbyZValueStartIndex;
				aPointer *= DATA_SIZE_BYTE;
				
				this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
				
				int aTotalIntensityToRead = theMbyZValueEndIndex - theMbyZValueStartIndex +1;
				if(aTotalIntensityToRead > 1)
				{
					byte aIntensityValueInBytes[] = new byte[aTotalIntensityToRead * DATA_SIZE_BYTE];
					this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);	
					for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
					{
						aRequiredIntensityValues[aScanIndex] += Utility.byteToshort(aIntensityValueInBytes[aIndex]);
					}
				}
				else
					aRequiredIntensityValues[aScanIndex] = Utility.byteToshort(this.itsRelativeIntensityRandomAccessFile.readByte());
				// After summing, integer division truncates the mean: 10+11+12 over 3 gives 11,
				// and 10+11 over 2 gives 10. The compound += narrows to short, so a running sum
				// past 32767 wraps before the division. An end of start-1 gives a count of 0, the
				// division throws, and the error is logged.
				aRequiredIntensityValues[aScanIndex] /= aTotalIntensityToRead;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}
	
	/**
	 * Averages the stored maxima over the inclusive m/z index range. The file has no scan offset,
	 * so index 5 is always byte 20. Maxima 2, 4 and 6 give 12/3 = 4.
	 */
	public float getIntensityMaximumForMbyIndexRange( DataFileHeaderInfo theDataFileHeaderInfo,int theMbyZValueStartIndex,int theMbyZValueEndIndex)
	{
		float aRequiredIntensityValues = 0;
		long aPointer = 0;
		try
		{
			// The multiplication is done in int and only then widened to long, so the offset is
			// exact only while start*4 fits in an int.
			aPointer = theMbyZValueStartIndex * DATA_SIZE_FLOAT;
			
			this.itsMaximumIntensityRandomAccessFile.seek(aPointer);
			
			int aTotalIntensityToRead = theMbyZValueEndIndex - theMbyZValueStartIndex +1;
			if(aTotalIntensityToRead > 1)
			{
				byte  aIntensityValueInBytes[] = new byte[aTotalIntensityToRead * DATA_SIZE_FLOAT];
				this.itsMaximumIntensityRandomAccessFile.read(aIntensityValueInBytes);	
				for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex=aIndex+DATA_SIZE_FLOAT)
				{
					byte[] aByteArr = new byte[DATA_SIZE_FLOAT];
					System.arraycopy(aIntensityValueInBytes, aIndex, aByteArr, 0, aByteArr.length);
					aRequiredIntensityValues += ParserUtility.convertByteArrayToFloat(aByteArr);
				}
			}
			else
				aRequiredIntensityValues =  this.itsMaximumIntensityRandomAccessFile.readFloat();
			
			// This is float division: a count of 0 does not throw but divides the single value
			// read by 0, giving an infinity or NaN.
			aRequiredIntensityValues = aRequiredIntensityValues/(float)aTotalIntensityToRead;
				
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		
		return aRequiredIntensityValues;
	}
	
	/**
	 * For MSI files the m/z axis is shared, so a one-element array holds the value at the index in
	 * the first block. Otherwise each scan gets its own value, or 0 when the index is at or past
	 * that scan's count. With counts {3,5,2} and index 4, scans 1 and 3 get 0 and scan 2 reads
	 * float 7.
	 */
	public float[] getMbyZForMbyIndex(DataFileHeaderInfo theDataFileHeaderInfo,int theMbyZValueIndex)
	{
		long aPointer = 0;
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		float[] aRequiredMbyZValues = null;
		try
		{
			if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
			{
				aRequiredMbyZValues = new float[1];
				aPointer = theMbyZValueIndex * DATA_SIZE_FLOAT;
				
				this.itsMbyZRandomAccessFile.seek(aPointer);
				aRequiredMbyZValues[0] = this.itsMbyZRandomAccessFile.readFloat();
				return aRequiredMbyZValues;
			}			
			long aTotalMbyValuesCount = 0;
			aRequiredMbyZValues = new float[theDataFileHeaderInfo.getScanCount()];
			for(int aScanIndex=0;aScanIndex<theDataFileHeaderInfo.getScanCount();aScanIndex++)
			{
				if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
				{
					//MSI FILE
					aPointer = ((long)(aScanIndex)*aScanWiseMbyZCount[0]);
				}
				else
				{
					if(aScanIndex>0)
						aTotalMbyValuesCount += aScanWiseMbyZCount[aScanIndex-1];
					aPointer = aTotalMbyValuesCount;
				}
				if(theMbyZValueIndex < aScanWiseMbyZCount[aScanIndex])
				{
					aPointer += theMbyZValueIndex;
					aPointer *= DATA_SIZE_FLOAT;
					this.itsMbyZRandomAccessFile.seek(aPointer);
					aRequiredMbyZValues[aScanIndex] = this.itsMbyZRandomAccessFile.readFloat();
				}
				else
					aRequiredMbyZValues[aScanIndex] = 0;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredMbyZValues;
	}

	/**
	 * Reads all raw intensities of one scan in a single read. MSI and converted-to-MSI files use
	 * the first scan's count as a fixed stride, so scan 4 with 1000 values per scan starts at
	 * float 3000, byte 12000. Other types sum the earlier counts. The offset is computed outside
	 * the try, so for those types a scan number outside the count array throws to the caller.
	 */
	public float[] getIntensityValues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aIntensityValuesCount = 0;
		long aPointer = 0;
		if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT ||
		   theDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_CONVERTED_TO_MSI_FILE_FORMAT)
		{
			aIntensityValuesCount = aScanWiseMbyZCount[0];
			aPointer = ((long)(theScanNo-1)*aIntensityValuesCount);
		}
		else
		{
			aIntensityValuesCount = aScanWiseMbyZCount[theScanNo-1];
			for(int aScanIndex=1;aScanIndex<theScanNo;aScanIndex++)
				aPointer += aScanWiseMbyZCount[aScanIndex-1];
		}
			
		aPointer *= DATA_SIZE_FLOAT;
		float[] aRequiredIntensityValues = new float[aIntensityValuesCount];
		try
		{
			byte  aIntensityValueInBytes[] = new byte[aIntensityValuesCount * DATA_SIZE_FLOAT];
			this.itsIntensityRandomAccessFile.seek(aPointer);
			this.itsIntensityRandomAccessFile.read(aIntensityValueInBytes);

			int aIntensityIndex =0;
			for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex=aIndex+DATA_SIZE_FLOAT)
			{
				byte[] aByteArr = new byte[DATA_SIZE_FLOAT];
				System.arraycopy(aIntensityValueInBytes, aIndex, aByteArr, 0, aByteArr.length);
				aRequiredIntensityValues[aIntensityIndex] = ParserUtility.convertByteArrayToFloat(aByteArr);
				aIntensityIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}

	/**
	 * Chooses the rescaling path by format: only MSI_FILE_FORMAT goes to the MSI path, and every
	 * other type goes to the per-scan path.
	 */
	public float[] getIntensityValuesCalculated(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
		{
			return getIntensityValuesCalculatedForMSIFile(theDataFileHeaderInfo,theScanNo);
		}
		else
		{
			return getIntensityValuesCalculatedForIMZMLFile(theDataFileHeaderInfo,theScanNo);
		}
	}
		
	/**
	 * Rebuilds absolute intensities for one MSI scan as the relative byte times that m/z index's
	 * maximum, divided by 255: a relative value of 128 with a maximum of 510 gives 256. Each value
	 * triggers a separate seek on the maximum file.
	 */
	private float[] getIntensityValuesCalculatedForMSIFile(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aIntensityValuesCount = 0;
		long aPointer = 0;
		aIntensityValuesCount = aScanWiseMbyZCount[0];
		aPointer = ((long)(theScanNo-1)*aIntensityValuesCount);
		aPointer *= DATA_SIZE_BYTE;
		float[] aRequiredIntensityValues = new float[aIntensityValuesCount];
		try
		{
			byte  aIntensityValueInBytes[] = new byte[aIntensityValuesCount * DATA_SIZE_BYTE];
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
			this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);

			int aIntensityIndex =0;
			for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
			{
				short aRelativeIntensity = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
				// The maximum comes from the module returned by
				// DBModuleFactory.getDataFileModule(), so that module's maximum reader must be
				// open.
				float aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo, aIndex, aIndex);
				aRequiredIntensityValues[aIntensityIndex] = (aRelativeIntensity * aMaxIntensityForCurrentMbyZ)/255.0f;
				aIntensityIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}
	
	
	/**
	 * Reads one scan's relative bytes, then rescales only those whose m/z value appears in the
	 * union set. Values whose m/z is absent from the union stay as unscaled relative values.
	 */
	private float[] getIntensityValuesCalculatedForIMZMLFile(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aIntensityValuesCount = 0;
		long aPointer = 0;
		aIntensityValuesCount = aScanWiseMbyZCount[theScanNo-1];
		for(int aScanIndex=1;aScanIndex<theScanNo;aScanIndex++)
			aPointer += aScanWiseMbyZCount[aScanIndex-1];
		
		aPointer *= DATA_SIZE_BYTE;
		float[] aRequiredIntensityValues = new float[aIntensityValuesCount];
		try
		{
			byte  aIntensityValueInBytes[] = new byte[aIntensityValuesCount * DATA_SIZE_BYTE];
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
			this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);

			int aIntensityIndex =0;
			for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
			{
				aRequiredIntensityValues[aIntensityIndex] = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
				aIntensityIndex++;
			}
			
			// The header's union set is used when it is present and non-empty; otherwise the image
			// module supplies it for this data file number.
			TreeSet aUnionMZValues = new TreeSet();
			if(theDataFileHeaderInfo.getUnionMZValues() != null && 
				!theDataFileHeaderInfo.getUnionMZValues().isEmpty())
				aUnionMZValues = theDataFileHeaderInfo.getUnionMZValues();
			else
				aUnionMZValues = DBModuleFactory.getImageModule().getUnionMZValues(theDataFileHeaderInfo.getDataFileNo());
			
			Iterator aMZValuesSetIterator = aUnionMZValues.iterator();
			SpecificScanDataInfo aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, theScanNo);
			float aMZValues[] = aSpecificScanDataInfo.getMbyZValues();
			
			int aCurrentMZValueIndex = 0;
			while(aMZValuesSetIterator.hasNext())
			{
				float aCurrentMZValue = Float.parseFloat(aMZValuesSetIterator.next().toString());
				// Arrays.binarySearch needs the scan's m/z array sorted ascending and matches
				// exact float values only; a negative result means the value is absent, and it is
				// left alone. With union {100, 200.5, 300} and scan m/z {200.5, 300}, union
				// positions 1 and 2 scale scan positions 0 and 1.
				int aIndex = Arrays.binarySearch(aMZValues, aCurrentMZValue);
				if(aIndex >=0)
				{
					float aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo, aCurrentMZValueIndex, aCurrentMZValueIndex);
					// The maximum is looked up by the position in the union set, while the relative
					// value being scaled is at the position in this scan's m/z array.
					aRequiredIntensityValues[aIndex] = (aRequiredIntensityValues[aIndex] * aMaxIntensityForCurrentMbyZ)/255.0f;
				}
				// The union position advances for every union value, found or not, since it is the
				// index used in the maximum file.
				aCurrentMZValueIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}
	
	/**
	 * Reads one scan's m/z values in a single read. Only MSI_FILE_FORMAT reads the shared first
	 * block; every other type, including the converted format, uses per-scan offsets from the
	 * summed counts.
	 */
	public float[] getMbyZValues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aMbyValuesCount = 0;
		long aPointer = 0;
		if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
		{
			theScanNo = 1;	//MSI file has same mby value for all scans so calculate for one.
			aMbyValuesCount = aScanWiseMbyZCount[0];
			aPointer = ((long)(theScanNo-1)*aMbyValuesCount);
		}
		else
		{
			aMbyValuesCount = aScanWiseMbyZCount[theScanNo-1];
			for(int aScanIndex=1;aScanIndex<theScanNo;aScanIndex++)
				aPointer += aScanWiseMbyZCount[aScanIndex-1];
		}
		aPointer *= DATA_SIZE_FLOAT;
		float[] aRequiredMbyZValues = new float[aMbyValuesCount];
		try
		{
			byte  aMbyZValueInBytes[] = new byte[aMbyValuesCount * DATA_SIZE_FLOAT];
			this.itsMbyZRandomAccessFile.seek(aPointer);
			this.itsMbyZRandomAccessFile.read(aMbyZValueInBytes);

			int aMbyZIndex =0;
			for(int aIndex =0; aIndex < aMbyZValueInBytes.length;aIndex=aIndex+DATA_SIZE_FLOAT)
			{
				byte[] aByteArr = new byte[DATA_SIZE_FLOAT];
				System.arraycopy(aMbyZValueInBytes, aIndex, aByteArr, 0, aByteArr.length);
				aRequiredMbyZValues[aMbyZIndex] = ParserUtility.convertByteArrayToFloat(aByteArr);
				aMbyZIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredMbyZValues;
	}

	/**
	 * Appends one scan's raw intensities and then, when present, its m/z values; the relative and
	 * maximum files are written only through writeIntensityRelative and writeIntensityMaximum.
	 * Because writes append, scans must arrive in scan order for the readers' offsets to match.
	 * Returns 1 in every case.
	 */
	public int addSpecificScanInfo(int theDataFileNo ,SpecificScanDataInfo theSpecificScanDataInfo)
	{
		writeIntensity(theSpecificScanDataInfo.getIntensityValues());
		if(theSpecificScanDataInfo.getMbyZValues() != null)
			writeMbyZ(theSpecificScanDataInfo.getMbyZValues());
		return 1;
	}

 	/**
 	 * Builds a full scan record from the m/z values, either raw intensities or intensities
 	 * rescaled from relative values, and the scan's x and y taken from the header.
 	 */
 	public SpecificScanDataInfo getSpecificScanDataInfo(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo,boolean isCalculated)
	{
		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
		aSpecificScanDataInfo.setScanNo(theScanNo);
		aSpecificScanDataInfo.setMbyZValues(getMbyZValues(theDataFileHeaderInfo,theScanNo));
		if(isCalculated)
			aSpecificScanDataInfo.setIntensityValues(getIntensityValuesCalculated(theDataFileHeaderInfo,theScanNo));
		else
			aSpecificScanDataInfo.setIntensityValues(getIntensityValues(theDataFileHeaderInfo,theScanNo));
		int[] aXYCoordinate = theDataFileHeaderInfo.getXYCoordinate(theScanNo);
		aSpecificScanDataInfo.setXCordinate(aXYCoordinate[0]);
		aSpecificScanDataInfo.setYCordinate(aXYCoordinate[1]);
		return aSpecificScanDataInfo;
	}
	
	/**
	 * Same as getSpecificScanDataInfo, but with an empty m/z array and no m/z read.
	 */
	public SpecificScanDataInfo getSpecificScanIntensityValues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo,boolean isCalculated)
	{
		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
		aSpecificScanDataInfo.setScanNo(theScanNo);
		aSpecificScanDataInfo.setMbyZValues(new float[0]);
		if(isCalculated)
			aSpecificScanDataInfo.setIntensityValues(getIntensityValuesCalculated(theDataFileHeaderInfo,theScanNo));
		else
			aSpecificScanDataInfo.setIntensityValues(getIntensityValues(theDataFileHeaderInfo,theScanNo));
		int[] aXYCoordinate = theDataFileHeaderInfo.getXYCoordinate(theScanNo);
		aSpecificScanDataInfo.setXCordinate(aXYCoordinate[0]);
		aSpecificScanDataInfo.setYCordinate(aXYCoordinate[1]);
		return aSpecificScanDataInfo;
	}
	
	/**
	 * Reads only the m/z values and leaves the intensities empty.
	 */
	public SpecificScanDataInfo getSpecificScanMbyZValues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
		aSpecificScanDataInfo.setScanNo(theScanNo);
		aSpecificScanDataInfo.setMbyZValues(getMbyZValues(theDataFileHeaderInfo,theScanNo));
		aSpecificScanDataInfo.setIntensityValues(new float[0]);
		int[] aXYCoordinate = theDataFileHeaderInfo.getXYCoordinate(theScanNo);
		aSpecificScanDataInfo.setXCordinate(aXYCoordinate[0]);
		aSpecificScanDataInfo.setYCordinate(aXYCoordinate[1]);
		return aSpecificScanDataInfo;
	}

	/**
	 * Looks up a scan by its x and y through the header and returns null when that number falls
	 * outside 1 to the scan count. Intensities are always raw here, and the given coordinates are
	 * stored as passed.
	 */
	public SpecificScanDataInfo getSpecificScanDataInfo(DataFileHeaderInfo theDataFileHeaderInfo,int theXCoordinate,int theYCoordinate)
	{
		int aScanNo = theDataFileHeaderInfo.getScanNumber(theXCoordinate,theYCoordinate);
		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
		aSpecificScanDataInfo.setScanNo(aScanNo);
		if(aScanNo < 1 || aScanNo > theDataFileHeaderInfo.getScanCount())
			return null;
		aSpecificScanDataInfo.setMbyZValues(getMbyZValues(theDataFileHeaderInfo,aScanNo));
		aSpecificScanDataInfo.setIntensityValues(getIntensityValues(theDataFileHeaderInfo,aScanNo));
		aSpecificScanDataInfo.setXCordinate(theXCoordinate);
		aSpecificScanDataInfo.setYCordinate(theYCoordinate);
		return aSpecificScanDataInfo;
	}
	
	/**
	 * Closes every reader and writer before creating the writers, so no reader stays open on a
	 * file that is about to be truncated. Unlike openInputStream, this stores the path before the
	 * data folder name is appended.
	 */
	public void openOutputStream(String theFolderPath,int theDataFileNo)
	{
		closeInputStream();
		closeOutputStream();
		
		this.itsFolderPath = theFolderPath;
		this.itsDataFileNo = theDataFileNo;
		
		// File.mkdir creates only the last folder level, so the project folder must already exist.
		theFolderPath += (this.itsFileSeparator + DATFOLDERNAME);
		File aDataFilesFolder = new File(theFolderPath);
		// A plain file occupying the folder path is deleted and the folder created in its place.
		// The folder is also created when nothing exists at that path.
		if(aDataFilesFolder.exists()){
			if(aDataFilesFolder.isFile())
			{
				aDataFilesFolder.delete();
				aDataFilesFolder.mkdir();
			}
		}
		else
			aDataFilesFolder.mkdir();
		
		this.openMbyZOuputStream(theFolderPath,theDataFileNo);
		this.openIntensityOuputStream(theFolderPath,theDataFileNo);
	}

	public void openMbyZOuputStream(String theFolderPath,int theDataFileNo)
	{
		try
		{
			String aFilePath;

			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MbyZFileNameStr + theDataFileNo;
			// A FileOutputStream created this way truncates an existing file, so reopening output
			// for a data file discards its earlier contents.
			this.itsMbyZOutputStream = new FileOutputStream(aFilePath);
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}

	public void openIntensityOuputStream(String theFolderPath, int theDataFileNo)
	{
		try
		{
			String aFilePath;

			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.IntensityFileNameStr + theDataFileNo;
			// The three writers open in sequence in one try, so a failure leaves the later writers
			// null, and their write methods then print a NullPointerException.
			this.itsIntensityOutputStream = new FileOutputStream(aFilePath);
			
			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.RelativeIntensityFileNameStr + theDataFileNo;
			this.itsRelativeIntensityOutputStream = new FileOutputStream(aFilePath);

			aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MaximumIntensityFileNameStr + theDataFileNo;
			this.itsMaximumIntensityOutputStream = new FileOutputStream(aFilePath);
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}

	public void closeOutputStream()
	{
		closeMbyZOuputStream();
		closeIntensityOuputStream();
	}

	public void closeMbyZOuputStream()
	{
		try
		{
			if(this.itsMbyZOutputStream != null)
			{
				this.itsMbyZOutputStream.close();
			}
			this.itsMbyZOutputStream = null;
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}
	
	public void closeIntensityOuputStream()
	{
		try
		{
			// As with the readers, the closes share one try, so an error closing one stream leaves
			// the later ones open.
			if(this.itsIntensityOutputStream != null)
			{
				this.itsIntensityOutputStream.close();
			}
			this.itsIntensityOutputStream = null;
			if(this.itsRelativeIntensityOutputStream != null)
			{
				this.itsRelativeIntensityOutputStream.close();
			}
			this.itsRelativeIntensityOutputStream = null;
			if(this.itsMaximumIntensityOutputStream != null)
			{
				this.itsMaximumIntensityOutputStream.close();
			}
			this.itsMaximumIntensityOutputStream = null;
		}
		catch(Exception theEx)
		{
			theEx.printStackTrace();
		}
	}
	
	/**
	 * Encodes each float with ParserUtility.toByta at offset index*4 and writes the whole scan at
	 * once. The encoding loop is outside the try, so a null array or an encoding longer than 4
	 * bytes throws to the caller; only the write itself is caught.
	 */
	public void writeMbyZ(float[] theMbyZValues)
	{
		byte aMbyZValuesInByteArr[] = new byte[theMbyZValues.length * DATA_SIZE_FLOAT];
		for(int aMbyIndex=0;aMbyIndex<theMbyZValues.length;aMbyIndex++)
		{
			byte aMbyZValueInByte[] = ParserUtility.toByta(theMbyZValues[aMbyIndex]);
			System.arraycopy(aMbyZValueInByte, 0, aMbyZValuesInByteArr, aMbyIndex*DATA_SIZE_FLOAT, aMbyZValueInByte.length);
		}
		try
		{
			this.itsMbyZOutputStream.write(aMbyZValuesInByteArr);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same encoding for raw intensities. The number of floats per scan must match the
	 * count the header records for that scan, since readers size and place scans by those counts.
	 */
	public void writeIntensity(float[] theIntensityValues)
	{
		byte aIntensityValuesInByteArr[] = new byte[theIntensityValues.length * DATA_SIZE_FLOAT];
		for(int aIntensityIndex=0;aIntensityIndex<theIntensityValues.length;aIntensityIndex++)
		{
			byte aIntensityValueInByte[] = ParserUtility.toByta(theIntensityValues[aIntensityIndex]);
			System.arraycopy(aIntensityValueInByte, 0, aIntensityValuesInByteArr, aIntensityIndex*DATA_SIZE_FLOAT, aIntensityValueInByte.length);
		}
		try
		{
			this.itsIntensityOutputStream.write(aIntensityValuesInByteArr);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Relative intensities are written as given, one byte per value, with no conversion.
	 */
	public void writeIntensityRelative(byte[] theIntensityValues)
	{
		try
		{
			this.itsRelativeIntensityOutputStream.write(theIntensityValues);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one float per m/z index to the maximum file, which
	 * getIntensityMaximumForMbyIndexRange later reads by index alone.
	 */
	public void writeIntensityMaximum(float[] theIntensityValues)
	{
		byte  aIntensityValuesInByteArr[] = new byte[theIntensityValues.length * DATA_SIZE_FLOAT];
		for(int aIntensityIndex=0;aIntensityIndex<theIntensityValues.length;aIntensityIndex++)
		{
			byte aIntensityValueInByte[] = ParserUtility.toByta(theIntensityValues[aIntensityIndex]);
			System.arraycopy(aIntensityValueInByte, 0, aIntensityValuesInByteArr, aIntensityIndex*DATA_SIZE_FLOAT, aIntensityValueInByte.length);
		}
		try
		{
			this.itsMaximumIntensityOutputStream.write(aIntensityValuesInByteArr);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Timing harness: builds a header by hand with one count of 90000 and 812 scans, opens data
	 * file 1 under MVProjects/3, and reads the per-scan sum for each single m/z index.
	 */
	public static void main(String[] args) 
	{
		long curTime = System.currentTimeMillis();
		DataFileHeaderInfo aDFH = new DataFileHeaderInfo();
		aDFH.setScanWiseMbyZCount(new int[]{90000});
		aDFH.setScanCount(812);
		DataFileModule aDFM = new DataFileModule();
		aDFM.openInputStream("MVProjects/3",1);
		for(int k=0;k<90000;k++)
			aDFM.getIntensityForMbyIndexRange(aDFH, k,k);
		curTime = System.currentTimeMillis();
	}
		
		
		/**
		 * Closes the readers, but not the writers, then deletes whichever of the four files exist;
		 * delete results are not checked.
		 */
		public void removeDataFile(String theFolderPath,int theDataFileNo) 
		{
		closeInputStream();
		theFolderPath += (this.itsFileSeparator + DATFOLDERNAME);
		
		String aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MbyZFileNameStr + theDataFileNo;
		File aFile = new File(aFilePath);
		if(aFile.exists())
			aFile.delete();

		aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.IntensityFileNameStr + theDataFileNo;
		aFile = new File(aFilePath);
		if(aFile.exists())
			aFile.delete();

		aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.RelativeIntensityFileNameStr + theDataFileNo;
		aFile = new File(aFilePath);
		if(aFile.exists())
			aFile.delete();

		aFilePath = theFolderPath + this.itsFileSeparator + DataFileModule.MaximumIntensityFileNameStr + theDataFileNo;
		aFile = new File(aFilePath);
		if(aFile.exists())
			aFile.delete();
	}
	
	/**
	 * Reports the flag that openInputStream clears after it opens the files.
	 */
	public boolean isProgressBarRequired() 
	{
		return isProgressBarRequired;
	}

	public void setProgressBarRequired(boolean isProgressBarRequired) 
	{
		this.isProgressBarRequired = isProgressBarRequired;
	}
	
	/**
	 * Exposes the shared reader itself. Reads in this class seek before every read, so a position
	 * moved by a caller does not carry over into them.
	 */
	public RandomAccessFile getIntensityRandomAccessFile() 
	{
		return itsIntensityRandomAccessFile;
	}

	public RandomAccessFile getMbyZRandomAccessFile() 
	{
		return itsMbyZRandomAccessFile;
	}


	/**
	 * Returns one scan's relative intensities as shorts, located by summing earlier scans' counts
	 * at one byte per value: counts {3,5,2} put scan 3 at bytes 8 and 9.
	 */
	private short[] getRelativeIntensityValuesForIMZMLFile(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aIntensityValuesCount = 0;
		long aPointer = 0;
		aIntensityValuesCount = aScanWiseMbyZCount[theScanNo-1];
		for(int aScanIndex=1;aScanIndex<theScanNo;aScanIndex++)
			aPointer += aScanWiseMbyZCount[aScanIndex-1];
		
		aPointer *= DATA_SIZE_BYTE;
		short[] aRequiredIntensityValues = new short[aIntensityValuesCount];
		try
		{
			byte  aIntensityValueInBytes[] = new byte[aIntensityValuesCount * DATA_SIZE_BYTE];
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
			this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);

			int aIntensityIndex =0;
			for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
			{
				aRequiredIntensityValues[aIntensityIndex] = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
				aIntensityIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}

	/**
	 * Uses a fixed stride from the first scan's count, so scan 4 with 1000 values per scan starts
	 * at byte 3000.
	 */
	private short[] getRelativeIntensityValuesForMSIFile(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aIntensityValuesCount = 0;
		long aPointer = 0;
		aIntensityValuesCount = aScanWiseMbyZCount[0];
		aPointer = ((long)(theScanNo-1)*aIntensityValuesCount);
		
		aPointer *= DataFileModule.DATA_SIZE_BYTE;
		short[] aRequiredIntensityValues = new short[aIntensityValuesCount];
		try
		{
			byte  aIntensityValueInBytes[] = new byte[aIntensityValuesCount * DataFileModule.DATA_SIZE_BYTE];
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
			this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);

			int aIntensityIndex =0;
			for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
			{
				aRequiredIntensityValues[aIntensityIndex] = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
				aIntensityIndex++;
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}

	/**
	 * Builds a scan record with m/z values and relative intensities as shorts instead of float
	 * intensities.
	 */
	public SpecificScanDataInfo getSpecificScanDataInfoWithRIvalues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
 		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
 		aSpecificScanDataInfo.setScanNo(theScanNo);
 		aSpecificScanDataInfo.setMbyZValues(getMbyZValues(theDataFileHeaderInfo,theScanNo));
 		aSpecificScanDataInfo.setRIValuesInShort(getRelativeIntensityValues(theDataFileHeaderInfo,theScanNo));
 		
 		int[] aXYCoordinate = theDataFileHeaderInfo.getXYCoordinate(theScanNo);
 		aSpecificScanDataInfo.setXCordinate(aXYCoordinate[0]);
 		aSpecificScanDataInfo.setYCordinate(aXYCoordinate[1]);
		return aSpecificScanDataInfo;
	}

	/**
	 * Same as above without the m/z read; the m/z array is set empty.
	 */
	public SpecificScanDataInfo getSpecificScanRI(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
 		SpecificScanDataInfo aSpecificScanDataInfo = new SpecificScanDataInfo();
 		aSpecificScanDataInfo.setScanNo(theScanNo);
 		aSpecificScanDataInfo.setMbyZValues(new float[0]);
 		aSpecificScanDataInfo.setRIValuesInShort(getRelativeIntensityValues(theDataFileHeaderInfo,theScanNo));
 			
 		int[] aXYCoordinate = theDataFileHeaderInfo.getXYCoordinate(theScanNo);
 		aSpecificScanDataInfo.setXCordinate(aXYCoordinate[0]);
 		aSpecificScanDataInfo.setYCordinate(aXYCoordinate[1]);
		return aSpecificScanDataInfo;
	}

	/**
	 * Only MSI_FILE_FORMAT uses the fixed stride; every other type uses per-scan offsets.
	 */
	public short[] getRelativeIntensityValues(DataFileHeaderInfo theDataFileHeaderInfo,int theScanNo)
	{
		if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
		{
			return getRelativeIntensityValuesForMSIFile(theDataFileHeaderInfo,theScanNo);
		}
		else
		{
			return getRelativeIntensityValuesForIMZMLFile(theDataFileHeaderInfo,theScanNo);
		}
	}

	
	/**
	 * Returns, per scan, the largest relative intensity over the inclusive index range, using the
	 * same running offsets as getIntensityForMbyIndexRangeInBytes. Bytes 3, 9 and 5 give 9.
	 */
	public short[] getIntensityMaximumForAllScanForMbyIndexRange(DataFileHeaderInfo theDataFileHeaderInfo,int theMbyZValueStartIndex,int theMbyZValueEndIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		short[] aRequiredIntensityValues = new short[theDataFileHeaderInfo.getScanCount()];
		long aTotalIntensityValuesCount = 0;
		long aPointer = 0;
		try
		{
			for(int aScanIndex=0;aScanIndex<theDataFileHeaderInfo.getScanCount();aScanIndex++)
			{
				// Reset for each scan and started at 0, so a range of two or more values never
				// reports less than 0.
				short aMaxIntensityForScan = 0;
				if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
				{
					//MSI FILE
					aPointer = ((long)(aScanIndex)*aScanWiseMbyZCount[0]);
				}
				else
				{
					if(aScanIndex>0)
						aTotalIntensityValuesCount += aScanWiseMbyZCount[aScanIndex-1];
					aPointer = aTotalIntensityValuesCount;
				}
				aPointer += theMbyZValueStartIndex;
				aPointer *= DATA_SIZE_BYTE;
				
				this.itsRelativeIntensityRandomAccessFile.seek(aPointer);
				int aTotalIntensityToRead = theMbyZValueEndIndex - theMbyZValueStartIndex +1;
				// A single-index range, or an empty or reversed one, reads just one byte directly.
				if(aTotalIntensityToRead > 1)
				{
					byte aIntensityValueInBytes[] = new byte[aTotalIntensityToRead * DATA_SIZE_BYTE];
					this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);	
					for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
					{
						short aIntensity = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
						if(aMaxIntensityForScan < aIntensity)
							aMaxIntensityForScan = aIntensity;
					}
					aRequiredIntensityValues[aScanIndex] = aMaxIntensityForScan;
				}
				else
					aRequiredIntensityValues[aScanIndex] = Utility.byteToshort(this.itsRelativeIntensityRandomAccessFile.readByte());
			}
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aRequiredIntensityValues;
	}

	
	/**
	 * Returns the relative intensities of one scan over the inclusive index range, one short per
	 * index.
	 */
	public short[] getIntensityInScanForMSIMzIndexRange(DataFileHeaderInfo theDataFileHeaderInfo,int theScan,int theMbyZValueStartIndex,int theMbyZValueEndIndex)
	{
		int[] aScanWiseMbyZCount = theDataFileHeaderInfo.getScanWiseMbyZCount();
		int aTotalIntensityValuesCount = 0;
		short[] aIntensityValuesInRange = null;
		long aPointer = 0;
		try
		{
			// Only MSI files get a scan offset. For any other type the pointer stays 0, so the
			// range is read from the start of the file, which is the first scan.
			if(theDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
			{
				//MSI FILE
				aPointer = ((long)(theScan-1)*aScanWiseMbyZCount[0]);
			}
			aPointer += theMbyZValueStartIndex;
			aPointer *= DATA_SIZE_BYTE;
			
			this.itsRelativeIntensityRandomAccessFile.seek(aPointer);

			int aTotalIntensityToRead = theMbyZValueEndIndex - theMbyZValueStartIndex +1;
			// A reversed range makes the array size negative, so the error is printed and null is
			// returned. An empty range makes a zero-length array; the single-value store then
			// fails, and that empty array is returned.
			aIntensityValuesInRange = new short[aTotalIntensityToRead];
			
			if(aTotalIntensityToRead > 1)
			{
				byte aIntensityValueInBytes[] = new byte[aTotalIntensityToRead * DATA_SIZE_BYTE];
				this.itsRelativeIntensityRandomAccessFile.read(aIntensityValueInBytes);
				for(int aIndex =0; aIndex < aIntensityValueInBytes.length;aIndex++)
					aIntensityValuesInRange[aIndex] = Utility.byteToshort(aIntensityValueInBytes[aIndex]);
			}
			else
				aIntensityValuesInRange[0] = Utility.byteToshort(this.itsRelativeIntensityRandomAccessFile.readByte());
		}
		catch (Exception theExcp) 
		{
			theExcp.printStackTrace();
		}
		return aIntensityValuesInRange;
	}
	
	/**
	 * Closes readers and then writers; fields that are already null are skipped, so calling this
	 * twice does no harm.
	 */
	public void closeAllStream()
	{
		closeInputStream();
		closeOutputStream();		
	}

}
