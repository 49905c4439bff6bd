/*
 * Loads an imaging mass spectrometry data set stored as a pair of files. The .imzml text file is
 * scanned line by line for per-scan array lengths, x/y positions and the byte width (4 or 8) of
 * m/z and intensity values, and the .ibd binary file is read in sequence after a 16-byte UID.
 * imzParser fills the length and coordinate arrays and then uses the .ibd size to decide whether
 * all scans share one m/z array (continuous) or each scan stores its own. ibdParser must run
 * first: it calls imzParser, decodes each scan into the scan map for the per-scan layout, and
 * returns early for the continuous layout. ibdParserForContinuous then reads the continuous
 * layout, stores full data through DBModuleFactory and keeps only compact summaries in the map.
 */
package com.braderen.mv.parser;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.PreProcessingDataAnalyzer;
import com.braderen.mv.parser.utility.ParserUtility;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.Debug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ImzmlFileParserDataInput
{
	/*
	 *Constants 
	 */
	private static final int ARRAYSIZE 			    =  30000;
	
	// Arrays are allocated with ARRAYSIZE entries, grown when full and trimmed to the parsed counts in imzParser().
	private int	itsMbyZLength[]					=  new int[ARRAYSIZE];
	/**
	 * After ibdParser this holds the m/z values of the last scan read; in the continuous layout it
	 * holds the single array shared by all scans, filled by checkForFileType.
	 */
	private float itsMbyZValues[];
	
	/**
	 * X positions in file order; index i belongs to scan i+1.
	 */
	private short itsXCordinate[]					= new short[ARRAYSIZE];
	/**
	 * Y positions in file order; imzParser flips them after parsing so the largest parsed y
	 * becomes 1.
	 */
	private short itsYCordinate[]					= new short[ARRAYSIZE];
	
	/**
	 * A new array is allocated for every scan, so map entries never share one intensity array.
	 */
	private float itsIntensityValues[];
	/**
	 * Receives the 16-byte UID at the head of the .ibd file; only the first 16 of its 20 bytes are
	 * written.
	 */
	private byte[] itsByteValueForUID 				= new byte[20];
	
	/**
	 * Number of m/z lengths recorded; every loop over scans uses it as the scan count.
	 */
	int itsMbyZCount   = 0;
	int itsXCount	   = 0;
	int itsYCount	   = 0;
	int itsScanCount   = 0;	
	/**
	 * Length of the scan being decoded, checked by checkValueCount before any buffer of that size
	 * is allocated.
	 */
	int itsCurrentMbyZLength;
	/**
	 * Input path without its extension; ".imzml" and ".ibd" are appended to it.
	 */
	String itsFileName;
	/**
	 * Keys are Integer scan numbers starting at 1; values are SpecificScanDataInfo objects.
	 */
	Map itsSpecificScanDataInfoMap 					= new HashMap();
	ProgressBarModel itsPrgBarModel;
	boolean isDebug 				   				= false;
	/**
	 * Bytes per encoded m/z value: 4 unless the mzArray parameter group names a 64-bit float, in
	 * which case 8.
	 */
	int DATA_SIZE_MZ						 		= 4;
	/**
	 * Bytes per intensity value, set by imzParser from the parameter line that follows an
	 * "intensity array" line.
	 */
	int DATA_SIZE_INTENSITY			                 = 4;
	private DecimalFormat itsDecimalFormat			 = new DecimalFormat("#0.0####");
	/**
	 * Both extremes start at the float default 0 and are never reset, so the minimum stays at or
	 * below 0, the maximum at or above 0, and both carry over between parser calls.
	 */
	private float itsMinIntensityValue;
	private float itsMaxIntensityValue;
	/**
	 * Set only by checkForFileType; true when the .ibd size matches one shared m/z array plus all
	 * intensities.
	 */
	boolean isImzmlFileContinuous			   		 = false;
	
   public ImzmlFileParserDataInput(String aFileName, ProgressBarModel theProgBarModel)
   {
	   // Cuts at the last '.', so "a.b.imzML" becomes "a.b"; a name with no '.' makes substring
	   // throw StringIndexOutOfBoundsException.
	   this.itsFileName   = aFileName.substring(0, aFileName.lastIndexOf('.'));
	   itsPrgBarModel     = theProgBarModel;
   }
   /*Reads the .imzML file and collects the m/z array lengths, the x/y coordinates of every scan
    * and the data sizes of the m/z and intensity arrays
    */
  public void imzParser()
  { 
	  // Starting at 0 means it stays 0 when every parsed y is negative.
	  short aYMaxCoordinate = 0;
	  String aTemp;
	  // Toggle for length lines. A line met with the toggle at 0 is recorded and sets it to 1, and
	  // the next such line only resets it. Of these lines in order, only the 1st, 3rd, 5th and so
	  // on are kept, one per scan.
	  int aValue = 0;
	  int aEndIndexOfValue;
	  int aOffsetofEndIndexOfValue;
	  BufferedReader aBR = null;
	  
	  try
	  {
		  FileReader aFileReader   		=  new FileReader(itsFileName + ".imzml");
		  aBR       		=  new BufferedReader(aFileReader);
		  
		  while((aTemp = aBR.readLine()) != null) 
		  {		
			    if(aTemp.contains("external array length"))
				{	
					if(aValue == 0)
					{
						aValue++;
						// The value is the text between value=" and the next quote; for
						// value="1500" the start lands just past the opening quote and the end at
						// the closing one, giving "1500".
						int aStartIndexOfValue        = aTemp.indexOf("value") + ("value").length() + ("=\"").length();
						aOffsetofEndIndexOfValue      = aTemp.substring(aStartIndexOfValue, aTemp.length()).indexOf("\"");
						aEndIndexOfValue              = aStartIndexOfValue + aOffsetofEndIndexOfValue;
						// Doubling growth: the 30001st length enlarges the array from 30000 to
						// 60000 entries.
						if(itsMbyZCount == itsMbyZLength.length)
							itsMbyZLength = Arrays.copyOf(itsMbyZLength, itsMbyZLength.length * 2);
						itsMbyZLength[itsMbyZCount]   =	Integer.parseInt(aTemp.substring(aStartIndexOfValue, aEndIndexOfValue));
						itsMbyZCount++;
						
					}
					else
						aValue = 0;
				}
				if(aTemp.contains("position x"))
				{
					int aStartIndexOfValue        = aTemp.indexOf("value") + ("value").length() + ("=\"").length();
					aOffsetofEndIndexOfValue      = aTemp.substring(aStartIndexOfValue, aTemp.length()).indexOf("\"");
					aEndIndexOfValue              = aStartIndexOfValue + aOffsetofEndIndexOfValue;
					if(itsXCount == itsXCordinate.length)
						itsXCordinate = Arrays.copyOf(itsXCordinate, itsXCordinate.length * 2);
					// Short.parseShort throws NumberFormatException for non-numeric text or values
					// outside -32768..32767. The catches below do not handle that runtime
					// exception, so it leaves imzParser, and the finally block still closes the
					// reader.
					itsXCordinate[itsXCount]	  	  =	Short.parseShort(aTemp.substring(aStartIndexOfValue, aEndIndexOfValue));
					itsXCount++;
				}
				
				if(aTemp.contains("position y"))
				{
					int aStartIndexOfValue      = aTemp.indexOf("value") + ("value").length() + ("=\"").length();
					aOffsetofEndIndexOfValue      = aTemp.substring(aStartIndexOfValue, aTemp.length()).indexOf("\"");
					aEndIndexOfValue              = aStartIndexOfValue + aOffsetofEndIndexOfValue;
					if(itsYCount == itsYCordinate.length)
						itsYCordinate = Arrays.copyOf(itsYCordinate, itsYCordinate.length * 2);
					itsYCordinate[itsYCount]	  	  =	Short.parseShort(aTemp.substring(aStartIndexOfValue, aEndIndexOfValue));
					if(itsYCordinate[itsYCount] > aYMaxCoordinate )
						aYMaxCoordinate = itsYCordinate[itsYCount];
					itsYCount++;
				}
				
				// The inner loop consumes lines of this group until a "64-bit float" line or the
				// group's end, so other keys on those lines are not examined; the line it stops on
				// is still tested against "intensity array" below.
				if(aTemp.contains("<referenceableParamGroup id=\"mzArray\">"))
				{
					while((aTemp = aBR.readLine()) != null) 
					{		
						if(aTemp.contains("64-bit float"))
						{
							DATA_SIZE_MZ = 8;
							break;
						}
						else if(aTemp.contains("</referenceableParamGroup>")) break;
					}
				}
				
				// Runs for every line holding this text, so the last match decides
				// DATA_SIZE_INTENSITY.
				if(aTemp.contains("intensity array"))
				{
					Debug.println("Line containing \"intensity array\" >>" + aTemp);
					
					// The type comes from the name attribute of the following line; when that name
					// contains "external data", the line after it supplies the type instead.
					aTemp = aBR.readLine();
					int aStartIndexOfValue        	= aTemp.indexOf("name") + ("name").length() + ("=\"").length();
				    aOffsetofEndIndexOfValue      	= aTemp.substring(aStartIndexOfValue, aTemp.length()).indexOf("\"");
				    aEndIndexOfValue              	= aStartIndexOfValue + aOffsetofEndIndexOfValue;
				    String aStr         			= aTemp.substring(aStartIndexOfValue, aEndIndexOfValue);
				    
				    Debug.println("String 1 " + aStr);
				    
				    if(!(aStr.indexOf("external data") > -1) )
				    	;
				    else
				    {
				    	aTemp = aBR.readLine();
						aStartIndexOfValue         	= aTemp.indexOf("name") + ("name").length() + ("=\"").length();
				    	aOffsetofEndIndexOfValue   	= aTemp.substring(aStartIndexOfValue, aTemp.length()).indexOf("\"");
				    	aEndIndexOfValue           	= aStartIndexOfValue + aOffsetofEndIndexOfValue;
						aStr 					   	= aTemp.substring(aStartIndexOfValue, aEndIndexOfValue);
						
						Debug.println("String 2 " + aStr);
				    } //end of else for "external data" check
				    
				    // Any name without "64-bit float" gives 4 bytes.
				    if(aStr.indexOf("64-bit float") > -1)
				    {
				    	DATA_SIZE_INTENSITY = 8;
				    }
				    else
				    	DATA_SIZE_INTENSITY = 4;
				} //end if for "intensity array"
		  }//end of while
		  
		  // Trims each array so its length equals itsXCount, itsYCount or itsMbyZCount.
		  itsXCordinate 	= Arrays.copyOf(itsXCordinate,itsXCount);
		  itsYCordinate 	= Arrays.copyOf(itsYCordinate,itsYCount);
		  itsMbyZLength 	= Arrays.copyOf(itsMbyZLength,itsMbyZCount);
		  
		  // With a largest y of 50, y=1 becomes 50 and y=50 becomes 1.
		  for(int k=0;k<itsYCordinate.length;k++)
		  {
			  itsYCordinate[k] = (short) (aYMaxCoordinate  - itsYCordinate[k] + 1);
		  }
		  
		  // Total values across all scans, computed only for the debug print.
		  int aMByZCount=0;
		  for(int i=0;i<itsMbyZLength.length;i++)
		  {
			  aMByZCount += itsMbyZLength[i];
		  }
		  Debug.println("Total MbyZCount " + aMByZCount);
		  
		  aBR.close();
		  aFileReader.close();
    }
    catch (FileNotFoundException e)
    {
		 // Only printed; when the .imzml is missing, no trimming happens and checkForFileType
		 // still runs on the untrimmed, zero-filled length array.
		 e.printStackTrace();
	}
    catch (IOException e)
    {
		 e.printStackTrace();
	} 
    finally
    {
		 if(aBR != null)
			 try { aBR.close(); } catch (IOException e) { e.printStackTrace(); }
	}
    
    checkForFileType(); //runs after the m/z lengths have been trimmed to the parsed count
    
    Debug.println("XCount  " + itsXCount + "  YCount  " + itsYCount);
    Debug.println("isImzmlFileContinuous  " + isImzmlFileContinuous);
    Debug.println("DATA_SIZE_MZ " + DATA_SIZE_MZ);
    Debug.println("DATA_SIZE_INTENSITY " + DATA_SIZE_INTENSITY);
  }
  /*this function used for parsing .ibd file, this function parses and finds the actual m/z values and intensity
   * values and stores them per scan in the specific scan data map
   */
  public void ibdParser()
  {	  
	  long aStartTime;
	  aStartTime = System.currentTimeMillis();
	  
	  // Fills the lengths, coordinates, data sizes and continuous flag that everything below
	  // depends on.
	  imzParser();
	  
	  // The continuous layout is left to ibdParserForContinuous; past this point the flag is
	  // false, so every continuous check below takes the per-scan branch.
	  if(isImzmlFileContinuous)
		  return;
	  FileInputStream aFileIS = null;
		  
	  aStartTime = System.currentTimeMillis();
	 	  
	  try
	  { 
			  BufferedWriter aBufferedWriter = null;
			  File aFileForResult;
			  File aFileforOutputFolder = null;
			  FileWriter aFileWriter ;
			  
			  // In debug mode, a folder named output beside the .ibd receives one text file per
			  // scan instead of map entries.
			  if(isDebug)
			  {
				  String aOutputDir = new File(itsFileName + ".ibd").getParent() + System.getProperty("file.separator") + "output"; 
				  aFileforOutputFolder = new File(aOutputDir);
				  if(!aFileforOutputFolder.exists())
						aFileforOutputFolder.mkdir();  
			  }
			  
			  aFileIS = new FileInputStream(itsFileName+".ibd");
			  DataInputStream aDataInputStream = new DataInputStream(aFileIS);
			  
			  // Skips the UID so the stream sits at the first scan's m/z block; DataInputStream
			  // adds no buffer, so both streams share this position.
			  aFileIS.read(itsByteValueForUID , 0 , 16);
			  	  
			  int aZeroValueScanCount = 0;
			  int aZeroValueCount;
			  int aMbyZCount = 0;
			  
			  for(int i=0;i<itsMbyZCount;i++)
			  {
				// itsPrgBarModel must be non-null whenever isDebug is false.
				if(!isDebug) 
				{	itsPrgBarModel.setMessage("Loading scan " + (i+1) + " out of " + itsMbyZCount); //shows progress
				}					  
								  				  
				itsCurrentMbyZLength= itsMbyZLength[i];
				// Throws IOException for a negative length, or for one whose bytes would exceed
				// the file size; the catch below wraps it.
				checkValueCount(itsCurrentMbyZLength);
				if(!isImzmlFileContinuous || (isImzmlFileContinuous && (i==0)))
					itsMbyZValues 	 = new float[itsCurrentMbyZLength];
				itsIntensityValues = new float[itsCurrentMbyZLength];
				aMbyZCount += itsCurrentMbyZLength;
				
				int aScanNum;
				aScanNum = (i+1);
				  
				if(isDebug)
				{  
					aFileForResult = new File(aFileforOutputFolder, "Sp_" + aScanNum + ".txt");
					aFileWriter = new FileWriter(aFileForResult);
					aBufferedWriter = new BufferedWriter(aFileWriter);
					aBufferedWriter.write("X \t Y \n");
					aBufferedWriter.write(itsXCordinate[i] + "\t" +  itsYCordinate[i] + "\n");
					aBufferedWriter.write("m/z values: \t intensity: \n");
				}
				
				//calculating the M/Z values for the particular scan.
				int k=0;
				
				// Per-scan layout: each scan's m/z block directly precedes its intensity block.
				// For example, 1000 values at 4 bytes means reading 4000 m/z bytes, then 4000
				// intensity bytes.
				byte[]aByteMbyZValues = new byte[itsCurrentMbyZLength * DATA_SIZE_MZ];
				
				aZeroValueCount = 0;
												
				if(!isImzmlFileContinuous || (isImzmlFileContinuous && (i==0)))
				{
					aDataInputStream.read(aByteMbyZValues);	
						
					if(!isImzmlFileContinuous)
						for(int j=0;j<aByteMbyZValues.length;j+= (DATA_SIZE_MZ) )
						{
							// Each value's bytes are copied into their own array because the
							// ParserUtility decoders take an array, read by arr2float from offset
							// 0.
							byte[] aByteArr = new byte[DATA_SIZE_MZ];
							for(int p=0;p<aByteArr.length;p++)
							{
								aByteArr[p] = aByteMbyZValues[j+p];
							}
									
							byte b1 = aByteMbyZValues[j];
							byte b2 = aByteMbyZValues[j+1];
							byte b3 = aByteMbyZValues[j+2];
							byte b4 = aByteMbyZValues[j+3];
							
							if(DATA_SIZE_MZ == 8)
							{
								// 8-byte values are decoded as double and narrowed to float,
								// keeping about 7 significant digits.
								itsMbyZValues[k] = (float) ParserUtility.toDouble(aByteArr);
							}
							else
								if(DATA_SIZE_MZ == 4)
								{
									itsMbyZValues[k] = ParserUtility.arr2float(aByteArr, 0);
								}
							k++;
						} //for loop for calculating M/Z values ends here
				}
					
				aByteMbyZValues = null;
						
				//Byte array created
				byte[]aByteIntensityValues = new byte[(itsCurrentMbyZLength)*(DATA_SIZE_INTENSITY)];
				aDataInputStream.read(aByteIntensityValues);
					 
				k=0;
							  
				// j steps by the value width, so k counts values: 4000 bytes at width 4 give k
				// from 0 to 999.
				for(int j=0;j<aByteIntensityValues.length;j+=(DATA_SIZE_INTENSITY))
				{							 
						byte[] aByteArr = new byte[DATA_SIZE_INTENSITY];
						for(int p=0;p<aByteArr.length;p++)
						{
							aByteArr[p] = aByteIntensityValues[j+p];
						}
						
						if(DATA_SIZE_INTENSITY == 8)
						{
							itsIntensityValues[k] = (float) ParserUtility.toDouble(aByteArr);
						}
						else
						{
							itsIntensityValues[k] = ParserUtility.arr2float(aByteArr, 0);
						}
						
						if(itsIntensityValues[k] > itsMaxIntensityValue)
							itsMaxIntensityValue = itsIntensityValues[k];
						if(itsIntensityValues[k] < itsMinIntensityValue)
							itsMinIntensityValue = itsIntensityValues[k];
						
						if(itsIntensityValues[k] == 0.0)
							aZeroValueCount++;
															
							k++;	
				} 
				
				if(aZeroValueCount == itsCurrentMbyZLength)
				{
					aZeroValueScanCount++;
				}
				
				for(int j=0;j<itsCurrentMbyZLength;j++)
				{
					if(isDebug)
					{
						aBufferedWriter.write(itsMbyZValues[j] +  "\t" + itsIntensityValues[j] + "\n");
					}
				}
				  	
				if(isDebug)
					aBufferedWriter.close();
				if(!isDebug)
				{
					SpecificScanDataInfo aSpecificScanData =new SpecificScanDataInfo();
					aSpecificScanData.setScanNo(aScanNum);
					// aScanNum-1 equals i, so scan n takes the nth coordinate; there must be at
					// least as many x and y entries as m/z lengths.
					aSpecificScanData.setXCordinate(itsXCordinate[aScanNum-1]);
					aSpecificScanData.setYCordinate(itsYCordinate[aScanNum-1]);
					if((isImzmlFileContinuous && (aScanNum == 1)) || (!isImzmlFileContinuous))
						aSpecificScanData.setMbyZValues(itsMbyZValues);
					aSpecificScanData.setIntensityValues(itsIntensityValues);
					
					itsSpecificScanDataInfoMap.put(aScanNum,aSpecificScanData);
				}
		    }//end of for
			aDataInputStream.close();
	  }
	  catch(Exception e)
	  {
		  // Every failure, including checkValueCount's IOException, ends up here; entries already
		  // put in the map stay there.
		  e.printStackTrace();
		  // The caller must not go on with the scans read so far.
		  throw new IllegalStateException(e);
	  }
	  finally
	  {
		  if(aFileIS != null)
			  try { aFileIS.close(); } catch (IOException e) { e.printStackTrace(); }
	  }
  }
  
  
  /**
   * Reuses the lengths, coordinates, data sizes and continuous flag without reparsing, so
   * ibdParser must have run on this object first. When isDebug is false, both arguments must be
   * non-null.
   */
  public void ibdParserForContinuous(PreProcessingDataAnalyzer thePreProcessingDataAnalyzer , ProgressBarModel theProgressBarModel)
  {
	  itsPrgBarModel = theProgressBarModel;
	  FileInputStream aFileIS = null;
	  long aStartTime;
	  aStartTime = System.currentTimeMillis();
	  	  		  
	  aStartTime = System.currentTimeMillis();
	 	  
	  try
	  { 
			  BufferedWriter aBufferedWriter = null;
			  File aFileForResult;
			  File aFileforOutputFolder = null;
			  FileWriter aFileWriter ;
			  
			  if(isDebug)
			  {
				  String aOutputDir = new File(itsFileName + ".ibd").getParent() + System.getProperty("file.separator") + "output"; 
				  aFileforOutputFolder = new File(aOutputDir);
				  if(!aFileforOutputFolder.exists())
						aFileforOutputFolder.mkdir();  
			  }
			  
			  Debug.println("isImzmlFileContinuous " + isImzmlFileContinuous);  
			  
			  aFileIS = new FileInputStream(itsFileName+".ibd");
			  DataInputStream aDataInputStream = new DataInputStream(aFileIS);
			  
			  aFileIS.read(itsByteValueForUID , 0 , 16);
			  	  
			  int aZeroValueScanCount=0;
			  int aZeroValueCount=0;
			  int aMbyZCount=0;
			  float[] aMByZWiseMaxIntensityValues = null;
			  // Taken from scan 1 and reused in every later scan's compact entry.
			  float aMinMbyZValue=0,aMaxMbyZValue=0;
			  // Advanced only on even scan numbers in each of the two passes, so each pass covers
			  // half the count; with 4 scans the messages read 1,1,2,2 and then 3,3,4,4.
			  int aCurrentScanNo=1; //scan number shown in the progress message
			  
			  for(int i=0;i<itsMbyZCount;i++)
			  {
				itsCurrentMbyZLength= itsMbyZLength[i];
				checkValueCount(itsCurrentMbyZLength);
								
				if(!isImzmlFileContinuous || (isImzmlFileContinuous && (i==0)))
				{
					itsMbyZValues 	= new float[itsCurrentMbyZLength];
					// Per-index maximum over all scans, sized by the first scan; no later scan may
					// have more intensities than the first, or the update below indexes past its
					// end.
					aMByZWiseMaxIntensityValues = new float[itsCurrentMbyZLength];
				}
				itsIntensityValues = new float[itsCurrentMbyZLength];
				aMbyZCount += itsCurrentMbyZLength;
				
				int aScanNum;
				// Both branches give i+1.
				if(isImzmlFileContinuous)
				{
					aScanNum = (i+1);
				}
				else
				{
					aScanNum = (i+1);
				}
				
				//Progress message
				if(!isDebug) 
				 {	itsPrgBarModel.setMessage("Loading scan " + aCurrentScanNo + " out of " + itsMbyZCount);
				 }
				
				 if(aScanNum % 2 == 0)
					aCurrentScanNo += 1;
				  
				if(isDebug)
				{  
					aFileForResult = new File(aFileforOutputFolder, "Sp_" + aScanNum + ".txt");
					aFileWriter = new FileWriter(aFileForResult);
					aBufferedWriter = new BufferedWriter(aFileWriter);
					aBufferedWriter.write("X \t Y \n");
					aBufferedWriter.write(itsXCordinate[i] + "\t" +  itsYCordinate[i] + "\n");
					aBufferedWriter.write("m/z values: \t intensity: \n");
				}
				
				//calculating the M/Z values for the particular scan.
				int k=0;
				
				byte[]aByteMbyZValues = new byte[itsCurrentMbyZLength * DATA_SIZE_MZ];
				
				aZeroValueCount = 0;
												
				if(!isImzmlFileContinuous || (isImzmlFileContinuous && (i==0)))
				{
					// Continuous layout: the shared m/z block follows the UID and is read only
					// when i is 0; after it, the stream holds only one intensity block per scan.
					aDataInputStream.read(aByteMbyZValues);	
						
					for(int j=0;j<aByteMbyZValues.length;j+= (DATA_SIZE_MZ) )
					{
						byte[] aByteArr = new byte[DATA_SIZE_MZ];
						for(int p=0;p<aByteArr.length;p++)
						{
							aByteArr[p] = aByteMbyZValues[j+p];
						}
						byte b1 = aByteMbyZValues[j];
						byte b2 = aByteMbyZValues[j+1];
						byte b3 = aByteMbyZValues[j+2];
						byte b4 = aByteMbyZValues[j+3];
						
						if(DATA_SIZE_MZ == 8)
						{
							itsMbyZValues[k] = (float) ParserUtility.toDouble(aByteArr);
						}
						else
						{
							itsMbyZValues[k] = ParserUtility.arr2float(aByteArr, 0);
						}
						
						k++;
					}
				}
						
				aByteMbyZValues = null;
						
				//Byte array created
				byte[]aByteIntensityValues = new byte[(itsCurrentMbyZLength)*(DATA_SIZE_INTENSITY)];
				aDataInputStream.read(aByteIntensityValues);
					 
				k=0;
							  
				for(int j=0;j<aByteIntensityValues.length;j+=(DATA_SIZE_INTENSITY))
				{							 
						byte[] aByteArr = new byte[DATA_SIZE_INTENSITY];
						for(int p=0;p<aByteArr.length;p++)
						{
							aByteArr[p] = aByteIntensityValues[j+p];
						}
						
						if(DATA_SIZE_INTENSITY == 8)
						{
							itsIntensityValues[k] = (float) ParserUtility.toDouble(aByteArr);
						}
						else
						{
							itsIntensityValues[k] = ParserUtility.arr2float(aByteArr, 0);
						}
						
						if(itsIntensityValues[k] > itsMaxIntensityValue)
							itsMaxIntensityValue = itsIntensityValues[k];
						if(itsIntensityValues[k] < itsMinIntensityValue)
							itsMinIntensityValue = itsIntensityValues[k];
						
						if(itsIntensityValues[k] == 0.0)
							aZeroValueCount++;
						
						k++;	
				} 
				
				if(aZeroValueCount == itsCurrentMbyZLength)
				{
					aZeroValueScanCount++;
				}
				
				for(int j=0;j<itsCurrentMbyZLength;j++)
				{
					if(isDebug)
					{
						aBufferedWriter.write(itsMbyZValues[j] +  "\t" + itsIntensityValues[j] + "\n");
					}
				}
				  	
				if(isDebug)
					aBufferedWriter.close();
				if(!isDebug)
				{
					
					SpecificScanDataInfo aSpecificScanData =new SpecificScanDataInfo();
					aSpecificScanData.setScanNo(aScanNum);
					aSpecificScanData.setXCordinate(itsXCordinate[aScanNum-1]);
					aSpecificScanData.setYCordinate(itsYCordinate[aScanNum-1]);
					if((isImzmlFileContinuous && (aScanNum == 1)) || (!isImzmlFileContinuous))
						aSpecificScanData.setMbyZValues(itsMbyZValues);
					aSpecificScanData.setIntensityValues(itsIntensityValues);
					
					itsSpecificScanDataInfoMap.put(aScanNum,aSpecificScanData);
					aSpecificScanData.setIntensityValues(itsIntensityValues);
					// When preprocessing applies, the analyzer's returned object becomes the entry
					// to store, and its min/max replace the extremes tracked during decoding.
					if(thePreProcessingDataAnalyzer.isPreProcessingRequired())
					{
						aSpecificScanData = thePreProcessingDataAnalyzer.getPreProcessedSpecificScanData(aScanNum, aSpecificScanData);
						itsMinIntensityValue = thePreProcessingDataAnalyzer.getMinIntensityValue();
						itsMaxIntensityValue = thePreProcessingDataAnalyzer.getMaxIntensityValue();
					}
					// The full values are stored under the data file number before the entry is
					// shrunk below.
					DBModuleFactory.getImageModule().addSpecificScanInfo(thePreProcessingDataAnalyzer.getDataFileHeaderInfo().getDataFileNo(), aSpecificScanData);
					
					// Uses the stored, possibly preprocessed, intensities; scans with 3, 7 and 5
					// at index 0 leave 7 there.
					for(int aIntensityIndex=0;aIntensityIndex<aSpecificScanData.getIntensityValues().length;aIntensityIndex++)
					{
						if(aMByZWiseMaxIntensityValues[aIntensityIndex] < aSpecificScanData.getIntensityValues()[aIntensityIndex])
							aMByZWiseMaxIntensityValues[aIntensityIndex] = aSpecificScanData.getIntensityValues()[aIntensityIndex]; 
					}
					
					//keep only the m/z range and the first intensity value in memory
					if(aScanNum == 1)
					{
						// Only scan 1 had its m/z array set above, so its first and last entries
						// become the range kept for every scan.
						aMinMbyZValue = aSpecificScanData.getMbyZValues()[0];
						aMaxMbyZValue = aSpecificScanData.getMbyZValues()[aSpecificScanData.getMbyZValues().length -1];
						// The header gets one m/z count, the first scan's.
						thePreProcessingDataAnalyzer.getDataFileHeaderInfo().setScanWiseMbyZCount(new int[] {aSpecificScanData.getMbyZValues().length});
					}
					float aFirstIntensityValue=0.0f;
					if(aSpecificScanData.getIntensityValues().length>0)
					{
						aFirstIntensityValue = aSpecificScanData.getIntensityValues()[0];
					}
					// Keeps two m/z values and one intensity (0 for an empty scan) and puts the
					// entry again, so the map holds only this summary.
					aSpecificScanData.setMbyZValues(new float[] {aMinMbyZValue,aMaxMbyZValue});
					aSpecificScanData.setIntensityValues(new float[] {aFirstIntensityValue});
					itsSpecificScanDataInfoMap.put(aScanNum,aSpecificScanData);

				}
		    }//end of for
			aDataInputStream.close();
			
			if(!isDebug)
			{
				DataFileHeaderInfo aDataFileHeaderInfo = thePreProcessingDataAnalyzer.getDataFileHeaderInfo();
							
				// Second pass: reads each scan's intensities back from the data file module and
				// scales them against the per-index maximum.
				DBModuleFactory.getDataFileModule().openInputStream();
				DBModuleFactory.getDataFileModule().writeIntensityMaximum(aMByZWiseMaxIntensityValues);
				byte[] aRelativeIntensityValues;
				float[] aIntensityValues;
				// Each scan number up to getScanCount() is looked up in the map below, so the
				// header count must not exceed the scans read, or get returns null.
				for(int aScan=1; aScan<=aDataFileHeaderInfo.getScanCount();aScan++)
				{
					//Progress message
					if(!isDebug) 
					 {	itsPrgBarModel.setMessage("Loading scan " + aCurrentScanNo + " out of " + aDataFileHeaderInfo.getScanCount());
					 }
					 if(aScan % 2 == 0)
						aCurrentScanNo += 1;
					
					aIntensityValues = DBModuleFactory.getDataFileModule().getIntensityValues(aDataFileHeaderInfo, aScan);
					aRelativeIntensityValues = new byte[aIntensityValues.length];
					
					for(int aIntensityIndex=0;aIntensityIndex<aIntensityValues.length;aIntensityIndex++)
					{
						if(aMByZWiseMaxIntensityValues[aIntensityIndex] == 0.0f)
							aRelativeIntensityValues[aIntensityIndex] = (byte)0;
						else
							aRelativeIntensityValues[aIntensityIndex] = (byte) Math.round(aIntensityValues[aIntensityIndex]*255.0f/aMByZWiseMaxIntensityValues[aIntensityIndex]);
						
						// Only the first relative value goes into the map entry, matching the
						// single intensity kept there.
						if(aIntensityIndex==0)
						{
							SpecificScanDataInfo aSSDInfo = (SpecificScanDataInfo)itsSpecificScanDataInfoMap.get(aScan);
							aSSDInfo.setRelativeIntensityValues(new byte[] {aRelativeIntensityValues[aIntensityIndex]});
						}						
					}
					// Written after the maximum array, one scan at a time in scan order.
					DBModuleFactory.getDataFileModule().writeIntensityRelative(aRelativeIntensityValues);
				}
			}
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
		  // The caller must not go on with the scans read so far.
		  throw new IllegalStateException(e);
	  }
	  finally
	  {
		  if(aFileIS != null)
			  try { aFileIS.close(); } catch (IOException e) { e.printStackTrace(); }
	  }
  }
  
  
  
  /**
	 * This function returns the number of scans (m/z arrays) read from
	 * the .imzML file.
	 * 
	 */
  
  public int getMbyZArrayLength()
  {
	// Returns the same value as getMbyZCount.
	return itsMbyZCount;
  }
  
  /**
	 * This function returns the number of scans (m/z arrays) read from
	 * the .imzML file.
	 * 
	 */
  
  public int getMbyZCount()
  {
	return itsMbyZCount;
  }
    
  
  /**
   * This function returns the array containing the m/z value count of every scan
   * 
   */
  
  public int[] getMbyZLength()
  {
	  // After imzParser, the array length equals getMbyZCount.
	  return itsMbyZLength;
  }
  
	/**
	 * This function returns the array containing m/z values from .ibd
	 * file.
	 * 
	 * @return Array of M/Z values
	 */
	
  public float[] getMbyZValues()
  {
	 // After ibdParser this is the last scan's array; in the continuous layout it is the shared
	 // array decoded by checkForFileType.
	 return itsMbyZValues;
  }
  
 
  public Map getSpecificScanDataInfoMap() {
	// Returns the field itself, so changes made by a caller show up in this parser's map.
	return itsSpecificScanDataInfoMap;
  }
  
  public short[] getXCordinate()
  {
	  return itsXCordinate;
  }
  
  public short[] getYCordinate()
  {
	  // Values are already flipped by imzParser.
	  return itsYCordinate;
  }
  
  public float getMaxIntensityValue()
  {
	  // Accumulated over every ibd parse on this object, or taken from the preprocessing analyzer
	  // when it applies.
	  return itsMaxIntensityValue;
  }
  
  public float getMinIntensityValue()
  {
	  return itsMinIntensityValue;
  }
  
  public boolean isImzmlFileContinuous()
  {
	  return isImzmlFileContinuous;
  }
  
  /**
   * Failures are printed and swallowed; a failure before the size test leaves the flag unchanged.
   */
  private void checkForFileType()
  {
	try
	{  
	  BufferedWriter aBufferedWriter = null;
	  File aFileforOutputFolder = null;
	  
	  if(isDebug)
	  {
		  String aOutputDir = new File(itsFileName + ".ibd").getParent() + System.getProperty("file.separator") + "output"; 
		  aFileforOutputFolder = new File(aOutputDir);
		  if(!aFileforOutputFolder.exists())
				aFileforOutputFolder.mkdir(); 
		  // Lists scan number and flipped coordinates, which requires at least itsMbyZCount
		  // coordinates.
		  FileWriter aFileWriter = new FileWriter(new File(aFileforOutputFolder, "index.txt")); 
		  aBufferedWriter = new BufferedWriter(aFileWriter);
		  aBufferedWriter.write("Scan \t X \t Y \n");
		  for(int i=0;i<itsMbyZCount;i++)
		  {
			  aBufferedWriter.write((i+1) + "\t" + itsXCordinate[i] + "\t" + itsYCordinate[i] + "\n");
		  }
		  aBufferedWriter.close();
	  }
	  // The file is continuous when it only holds the UID, one shared m/z array and the intensities
	  File aFile = new File(itsFileName + ".ibd");
	  // File.length returns 0 for a missing file, which gives a negative remainder and so the
	  // per-scan layout.
	  long aFileLength = aFile.length();
	  long aFileLengthWithoutUID = aFileLength - 16;
	  long aIntensityCount=0;
	  int aMbyCountForFirstScan=0;
	  for(int i=0; i<itsMbyZLength.length; i++)
	  {
		  aIntensityCount += itsMbyZLength[i];
		  if(i==0)
		  {
			  aMbyCountForFirstScan = itsMbyZLength[i];
		  }
	  }
	  // Example: 3 scans of 1000 values at 4 bytes for both types. A file of 16 + 12000 + 4000 =
	  // 16016 bytes leaves 0 and counts as continuous; a per-scan file of 16 + 3*8000 = 24016
	  // bytes leaves 8000 and does not.
	  long aFileLengthWithoutUIdAndWithoutIntensity =aFileLengthWithoutUID-  aIntensityCount*(DATA_SIZE_INTENSITY);
	  long aFileLengthWithoutUIdAndIntensityAndFirstScanMbyzCount = aFileLengthWithoutUIdAndWithoutIntensity - aMbyCountForFirstScan*(DATA_SIZE_MZ);
	  if(aFileLengthWithoutUIdAndIntensityAndFirstScanMbyzCount == 0)
		  isImzmlFileContinuous = true;
	  else
		  isImzmlFileContinuous = false;
	  
	  if(isDebug)
		  	aBufferedWriter.close();
	  		   
	  if(isImzmlFileContinuous)
	  {
		  checkValueCount(aMbyCountForFirstScan);
		  // A fresh stream, independent of the ones the ibd parsers open later, so the UID is
		  // skipped again here.
		  FileInputStream aFileIS = new FileInputStream(itsFileName+".ibd");
		  DataInputStream aDataInputStream = new DataInputStream(aFileIS);
		  aFileIS.read(itsByteValueForUID , 0 , 16);
		  itsMbyZValues 	 = new float[aMbyCountForFirstScan];
		  
		  //calculating the M/Z values for the particular scan.
		  int k=0;
											
		  byte[]aByteMbyZValues = new byte[aMbyCountForFirstScan * DATA_SIZE_MZ];
		  
		  aDataInputStream.read(aByteMbyZValues);	
			
		  for(int j=0;j<aByteMbyZValues.length;j+= (DATA_SIZE_MZ) )
		  {
			  byte[] aByteArr = new byte[DATA_SIZE_MZ];
			  for(int p=0;p<aByteArr.length;p++)
			  {
				  aByteArr[p] = aByteMbyZValues[j+p];
			  }
			  byte b1 = aByteMbyZValues[j];
			  byte b2 = aByteMbyZValues[j+1];
			  byte b3 = aByteMbyZValues[j+2];
			  byte b4 = aByteMbyZValues[j+3];
			  if(DATA_SIZE_MZ == 8)
			  {
				  itsMbyZValues[k] = (float) ParserUtility.toDouble(aByteArr);
			  }
			  else
			  {
				  itsMbyZValues[k] = ParserUtility.arr2float(aByteArr, 0);
			  }
			  k++;
		  }
		  aDataInputStream.close();
	  }
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
  }
 
  /**
   * Rejects a count that is negative, or whose bytes at the wider value size exceed both the file
   * length and Integer.MAX_VALUE. The product is taken in long, and capping it at int range keeps
   * the callers' int byte-buffer sizes from overflowing. For example, 1000 values at 8 bytes need
   * 8000 bytes, so a 5000-byte file fails.
   */
  private void checkValueCount(int theValueCount) throws IOException
  {
	  long aMaxDataSize = Math.max(DATA_SIZE_MZ, DATA_SIZE_INTENSITY);
	  long aFileLength = new File(itsFileName + ".ibd").length();
	  if(theValueCount < 0 || theValueCount * aMaxDataSize > Math.min(aFileLength, Integer.MAX_VALUE))
		  throw new IOException("Invalid array length " + theValueCount + " for " + itsFileName + ".ibd");
  }
 
  /**
   * With debug on, the null progress bar and analyzer are never touched, because both are used
   * only when isDebug is false; both parsers write text files instead.
   */
  public static void main(String[] args)
  {
	  String aFileName = "D:\\Exchange\\TS\\MV\\24-10-2013\\Example File\\Example file.imzML";
	  ImzmlFileParserDataInput aImzmlFileParserDataInput = new ImzmlFileParserDataInput(aFileName,null);
	  aImzmlFileParserDataInput.isDebug = true;
	  aImzmlFileParserDataInput.ibdParser();
	  if(aImzmlFileParserDataInput.isImzmlFileContinuous)
		  aImzmlFileParserDataInput.ibdParserForContinuous(null, null);
  }
}
