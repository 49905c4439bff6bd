/*
 * Reads an imzML imaging mass-spectrometry dataset, which is an XML .imzml file and a binary .ibd
 * file that share one base name. imzParser scans the XML text line by line. It collects one array
 * length per spectrum and each spectrum's x and y position into parallel arrays, and
 * ensureCapacity grows those arrays together. ibdParser runs that step itself first, because
 * everything it reads depends on it. It then writes an index file, skips the 16-byte UID and reads
 * each spectrum's floats, storing a SpecificScanDataInfo for each 1-based scan number in the map
 * that getSpecificScanDataInfoMap returns.
 */
package com.braderen.mv.parser;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.toolkit300.data.ProgressBarModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.input.SwappedDataInputStream;

public class ImzmlFileParserSwapped 
{
	/**
	 * Starting capacity of the three parallel per-spectrum arrays; ensureCapacity doubles them
	 * when a file has more spectra.
	 */
	private static final int ARRAYSIZE = 30000;
	/**
	 * Array length of each spectrum in 0-based spectrum order; ibdParser uses the same length for
	 * both the m/z and the intensity array of that spectrum.
	 */
	private int[] itsMbyZLength = new int[ARRAYSIZE ];
	private float[] itsMbyZValues;
	//Real data
	private int[] itsXCordinate = new int [ARRAYSIZE];	
	private int[] itsYCordinate = new int [ARRAYSIZE];
	private float[] itsIntensityValues ;
	/**
	 * Receives the 16 UID bytes at the start of the .ibd file; only the first 16 of the 20 slots
	 * are filled and printed.
	 */
	private byte[] itsByteValueForUID = new byte[20];
	int itsMbyZCount = 0;
	int itsXCount = 0;
	int itsYCount = 0;
	int itsScanCount=0;
	int itsCurrentMbyZLength;
	String itsFileName;
	Map itsSpecificScanDataInfoMap;
	ProgressBarModel itsPrgBarModel;
	boolean isDebug= false; 
	/**
	 * @param theFileName
	 * @param thePrgBarModel 
	 */
	public ImzmlFileParserSwapped(String theFileName, ProgressBarModel thePrgBarModel) 
	{
		super();
		itsSpecificScanDataInfoMap = new HashMap();
		System.out.println("File Name");
		// Drops the extension after the last dot so both companion files can be opened, e.g.
		// "run.imzML" gives "run", which is later opened as "run.imzml" and "run.ibd".
		itsFileName = theFileName.substring(0, theFileName.lastIndexOf('.'));
		System.out.println("nnnn  itsFileName  " +itsFileName);
		itsPrgBarModel = thePrgBarModel;
	}
	public void imzParser()
	{
		
		BufferedReader aBR = null;
		// Flips between 0 and 1 on every array-length line in the file, so only the first, third,
		// fifth and later odd-numbered such lines are kept.
		int aValue=0;
		try 
		{
			FileReader aFileReader = new FileReader(itsFileName+".imzml");
			aBR= new BufferedReader(aFileReader);
			String aTemp;
			while((aTemp=aBR.readLine()) !=null)
			{
				// Each spectrum declares an external array length for each of its two binary
				// arrays, so keeping one per pair yields one length per spectrum.
				if(aTemp.contains("external array length"))
				{
					// only every other array length entry is taken as an m/z length
					if(aValue ==0)
					{
						aValue++;
						// The value sits between the last '=' and the last quote, e.g.
						// value="1234"/>: adding 2 skips the '=' and the opening quote, which
						// leaves 1234 for parseInt.
						int aLastIndexOfEqual =  aTemp.lastIndexOf("=");
						int aEnd = aTemp.lastIndexOf("\"");
						ensureCapacity(itsMbyZCount);
						itsMbyZLength[itsMbyZCount] = Integer.parseInt(aTemp.substring(aLastIndexOfEqual+2, aEnd)); //extract the correct length
						itsMbyZCount++;
					}
					else
					{
						aValue =0;
					}
					
					
				}
				 // Position lines are matched independently of the length toggle, so the nth x and
				 // nth y are paired with the nth kept length purely by their order in the file.
				 if(aTemp.contains("position x"))
				{
										
					int aLastIndexOfEqual =  aTemp.lastIndexOf("=");
					int aEnd = aTemp.lastIndexOf("\""); //extract the correct position
					
					ensureCapacity(itsXCount);
					itsXCordinate[itsXCount] = Integer.parseInt(aTemp.substring(aLastIndexOfEqual+2, aEnd)); 
					itsXCount++;
				}
				 if(aTemp.contains("position y"))
				{
					int aLastIndexOfEqual =  aTemp.lastIndexOf("=");
					int aEnd = aTemp.lastIndexOf("\"");
					ensureCapacity(itsYCount);
					itsYCordinate[itsYCount] = Integer.parseInt(aTemp.substring(aLastIndexOfEqual+2, aEnd));
					itsYCount++;
				}
				
			}
			
		} catch (FileNotFoundException aException) 
		{
			throw new IllegalStateException("Could not open " + itsFileName + ".imzml", aException);
		} catch (IOException aException) 
		{
			throw new IllegalStateException("Could not read " + itsFileName + ".imzml", aException);
		}
		finally
		{
			if (aBR != null)
			{
				try { aBR.close(); } catch (IOException aCloseException) { aCloseException.printStackTrace(); }
			}
		}
	}
	/**
	 * Grows all three arrays to the same new size, the larger of theIndex + 1 and double the
	 * current length, so their lengths stay equal; e.g. index 30000 at length 30000 gives 60000.
	 */
	private void ensureCapacity(int theIndex)
	{
		if (theIndex >= itsMbyZLength.length || theIndex >= itsXCordinate.length || theIndex >= itsYCordinate.length)
		{
			int aNewSize = Math.max(theIndex + 1, itsMbyZLength.length * 2);
			itsMbyZLength = Arrays.copyOf(itsMbyZLength, aNewSize);
			itsXCordinate = Arrays.copyOf(itsXCordinate, aNewSize);
			itsYCordinate = Arrays.copyOf(itsYCordinate, aNewSize);
		}
	}
	public void ibdParser()

	{
		long aStartTime = System.currentTimeMillis();
		imzParser();
		System.out.println(" Time taken by   imzParser (in secs)  " + (System.currentTimeMillis() - aStartTime)/1000 );
		aStartTime = System.currentTimeMillis();

		FileInputStream aFileIS = null;
		try
		{
			BufferedWriter aBufferedWriter = null;
			FileWriter aFileWriter ;
			File aFileForResult;

			// Created relative to the working directory; index.txt there is overwritten on each
			// run with one tab-separated row per spectrum.
			File aFileforOutputFolder = new File("outputimzmlswapped");
			if(!aFileforOutputFolder.exists())
			{
				aFileforOutputFolder.mkdir();
			}
			
			aFileWriter = new FileWriter(new File(aFileforOutputFolder, "index.txt"));
			aBufferedWriter = new BufferedWriter(aFileWriter);
			aBufferedWriter.write("Scan \t X \t Y \n");
			for (int i = 0; i < itsMbyZCount; i++) 
			{
				aBufferedWriter.write((i+1) + "\t" + itsXCordinate[i] + "\t" + itsYCordinate[i] + "\n") ;
			}
			aBufferedWriter.close();
			
			
			aFileIS = new FileInputStream(itsFileName+".ibd");
			// Bytes left for spectrum data after the 16-byte UID; each spectrum's size is checked
			// against this value and then subtracted from it.
			long aRemainingBytes = new File(itsFileName+".ibd").length() - 16;
			

			// Reads floats in byte order swapped from Java's big-endian default, that is,
			// little-endian; it wraps the same stream, so the raw 16-byte read below still
			// consumes the header first.
			SwappedDataInputStream aSwappedDataInputStream = new SwappedDataInputStream(aFileIS);
			
			aFileIS.read(itsByteValueForUID, 0 , 16);
			System.out.println("UID is : ");
			for(int i=0; i < 16; i++)System.out.format("%x", itsByteValueForUID[i]); //hex
			System.out.println();
			for (int i = 0; i < itsMbyZCount; i++) 
			{
				// itsPrgBarModel must be non-null by this point.
				itsPrgBarModel.setMessage("Loading scan "+(i+1)+" out of "+itsMbyZCount);
				itsCurrentMbyZLength = itsMbyZLength[i];
				// A spectrum holds length m/z floats plus length intensity floats of 4 bytes each,
				// so it needs length * 8 bytes; the long multiply avoids int overflow. E.g. length
				// 1000 needs 8000 bytes and is refused when only 5000 remain.
				if (itsCurrentMbyZLength < 0 || itsCurrentMbyZLength * 8L > aRemainingBytes)
				{
					throw new IOException("Array length " + itsCurrentMbyZLength + " of spectrum " + (i+1) + " does not match the .ibd file size");
				}
				aRemainingBytes -= itsCurrentMbyZLength * 8L;
				// New arrays for each spectrum are needed because the map entry keeps these
				// references; reusing one array would leave every scan holding the last spectrum's
				// data.
				itsMbyZValues = new float[itsCurrentMbyZLength];
				itsIntensityValues = new float [itsCurrentMbyZLength];
				int aScanNum = i+1;
				System.out.println("Spectrum no "+aScanNum);
				if(isDebug)
				{
					aFileForResult = new File(
							aFileforOutputFolder, "Sp_" + aScanNum + ".txt");
					aFileWriter = new FileWriter(aFileForResult);
					aBufferedWriter = new BufferedWriter(aFileWriter);
					aBufferedWriter.write("X \t Y \n");
					aBufferedWriter.write(itsXCordinate[i] + "\t" + itsYCordinate[i] + "\n");
					aBufferedWriter.write("m/z values: \t intensity: \n");
				}
				
				// k indexes intensities from 0 while j moves through the second half, e.g. with
				// length 3, j = 3, 4, 5 fill intensity slots 0, 1, 2.
				int k =0;
				
				// each spectrum holds all m/z values followed by all intensity values
				for (int j = 0; j < itsCurrentMbyZLength *2; j++) 
				{
					if (j < itsCurrentMbyZLength)
					{
						itsMbyZValues[j] = aSwappedDataInputStream.readFloat();
					}
					else
					{
						itsIntensityValues[k++] =  aSwappedDataInputStream.readFloat(); 
					}
				}
				
				for (int j = 0; j < itsCurrentMbyZLength; j++)
				{
					if(isDebug)
					aBufferedWriter.write(itsMbyZValues[j] + "\t" + itsIntensityValues[j] + "\n");
				}
				if(isDebug)aBufferedWriter.close();
				SpecificScanDataInfo aSpecificScanData = new SpecificScanDataInfo();
				aSpecificScanData.setScanNo(aScanNum);
				aSpecificScanData.setXCordinate(itsXCordinate[aScanNum-1]);
				aSpecificScanData.setYCordinate(itsYCordinate[aScanNum-1]);
				aSpecificScanData.setMbyZValues(itsMbyZValues);
				aSpecificScanData.setIntensityValues(itsIntensityValues);
				// The scan number is autoboxed to an Integer key; running ibdParser again replaces
				// entries that have the same key.
				itsSpecificScanDataInfoMap.put(aScanNum, aSpecificScanData);
			}
			
			
		}
		catch (Exception aParseException)
		{
			// Every failure, including the size check, a parse error or an EOFException from
			// readFloat, is wrapped here; spectra stored before the failure remain in the map.
			throw new IllegalStateException("Could not parse " + itsFileName + ".ibd", aParseException);
		}
		finally
		{
			if (aFileIS != null)
			{
				try { aFileIS.close(); } catch (IOException aCloseException) { aCloseException.printStackTrace(); }
			}
		}
		System.out.println(" Time taken by   ibdParser (in secs)  " + (System.currentTimeMillis() - aStartTime)/1000 );
	

	}
	public int getMbyZArrayLength()
	{
		return itsMbyZCount;
	}
	
	public static void main(String[] theArgs) 
	{
		ImzmlFileParserSwapped anIn = new ImzmlFileParserSwapped("", null);
		anIn.ibdParser();
	}
	/**
	 * @return the specificScanDataInfoMap
	 */
	public Map getSpecificScanDataInfoMap() 
	{
		return itsSpecificScanDataInfoMap;
	}
	/**
	 * @return the xCordinate
	 */
	public int[] getXCordinate() 
	{
		// Returns a copy trimmed to the positions actually read, so callers neither see unused
		// slots nor change the parser's array.
		return Arrays.copyOf(itsXCordinate, itsXCount);
	}
	/**
	 * @return the yCordinate
	 */
	public int[] getYCordinate() {
		return Arrays.copyOf(itsYCordinate, itsYCount);
	}
	
}
