package com.braderen.mv.manager;

import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.toolkit300.data.ProgressBarModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Bins each scan's m/z and intensity values, stores the scans through DBModuleFactory, and writes
 * a per-m/z maximum row followed by one relative-intensity row per scan. One instance serves one
 * file, because itsSublistInfoList is filled from scan 1 and never cleared.
 */
public class PreProcessingDataAnalyzer {
	private Map itsSpecificScanInfoMap;	
	private float itsBinSize;	
	private float itsMinMByZValue;
	private float itsMaxMByZValue;
	private DataFileHeaderInfo itsDataFileHeaderInfo ;
	private int itsTotalScanCount;
	/**
	 * Holds index ranges taken from scan 1 and reused for later scans. The end is exclusive in
	 * getPreProcessedSpecificScanData and inclusive in convertToMSIFileFormat.
	 */
	private List itsSublistInfoList = new ArrayList();
	private Map itsProcessedSpecificScanInfoMap;
	boolean isPreProcessingRequired = false;
	private float itsMinIntensityValue;
	private float itsMaxIntensityValue;
	// If we want mean after binning it will be true else it will be false i.e sum 
	boolean isAverageIntensityRequired = true;

	/**
	 * CONSTRUCTOR: PreProcessingDataAnalyzer
	 * 
	 * @param theSpecificScanSpectrumInfoMap
	 * @param theBinSize
	 * @param theMinMByZValue
	 * @param theMaxMByZValue
	 * @param theDataFileHeaderInfo
	 * @param thePreProcessingRequired
	 */
	public PreProcessingDataAnalyzer(Map theSpecificScanSpectrumInfoMap, float theBinSize, float theMinMByZValue, float theMaxMByZValue, DataFileHeaderInfo theDataFileHeaderInfo, boolean thePreProcessingRequired)
	{
		// The caller's map is kept as given. The LinkedHashMap returns processed scans in the
		// order they were added.
		itsSpecificScanInfoMap = theSpecificScanSpectrumInfoMap;
		itsProcessedSpecificScanInfoMap = new LinkedHashMap();
		itsBinSize = theBinSize;
		itsMaxMByZValue = theMaxMByZValue;
		itsMinMByZValue = theMinMByZValue;
		itsDataFileHeaderInfo = theDataFileHeaderInfo;
		isPreProcessingRequired = thePreProcessingRequired;
	}
	
	/**
	 * CONSTRUCTOR: PreProcessingDataAnalyzer
	 * 
	 * @param theBinSize
	 * @param theMinMByZValue
	 * @param theMaxMByZValue
	 * @param theTotalScanCount
	 * @param theFileFormatType
	 */
	public PreProcessingDataAnalyzer(float theBinSize,float theMinMByZValue, float theMaxMByZValue, int theTotalScanCount, int theFileFormatType)
	{
		// This leaves the scan map, header info and output map unset. The processing methods
		// dereference them, so they need the first constructor.
		itsBinSize = theBinSize;
		itsMinMByZValue = theMinMByZValue;
		itsMaxMByZValue = theMaxMByZValue;
		itsTotalScanCount = theTotalScanCount;
	}
	
	/** 
	 * Method to pre process all the data for all scans and to write it into a 
	 * file using RA (Random access) file.
	 * 
	 * @param ProgressBarModel thePrgBarModel
	 * @return Map of preprocessed data will be returned
	 */
	public Map performProcessingImageData(ProgressBarModel thePrgBarModel)
	{
		// Scans are looked up by Integer keys 1 to size, so a gap in the keys yields null.
		int i=1,aScanNumCount = itsSpecificScanInfoMap.size(); TreeSet aUnionMZImzMLValues = new TreeSet();
		TreeMap aUnionMZIntensityValuesMap = new TreeMap();
		SpecificScanDataInfo aSpecificScanDataInfoOriginalObj;
		itsMaxIntensityValue = 0;
		int aCurrentScanNo = 1;
		System.out.println("isPreProcessingRequired  "+isPreProcessingRequired);
		for (i=1; i<=aScanNumCount; i++) {
			thePrgBarModel.setMessage(new StringBuilder().append("Loading scan ").append(aCurrentScanNo).append(" out of ").append(aScanNumCount).toString());
			// Each of three passes (this loop and two in calculateRelativeAndMaxItensity) advances
			// the shown count every third scan, so it climbs to about the scan count over the
			// whole job. With 9 scans it reads 4 after this loop, then 7, then 10.
			if(i%3 == 0) // if the scan value is multiple of 3 then increament else dont increment
				aCurrentScanNo++;
			aSpecificScanDataInfoOriginalObj = (SpecificScanDataInfo)itsSpecificScanInfoMap.get(i);
			
			// Binning happens before the union is built, so the union and the maxima use binned
			// values.
			if (isPreProcessingRequired)
				aSpecificScanDataInfoOriginalObj = getPreProcessedSpecificScanData(i, aSpecificScanDataInfoOriginalObj);
			//-------start----------Imzml
			//Get all union MByZ and Intensity values and their maximum intensity values
			if (itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_FILE_FORMAT) {
				for (int aMZIndex = 0; aMZIndex < aSpecificScanDataInfoOriginalObj.getMbyZValues().length; aMZIndex++) {
					// For each exact m/z value, this keeps the largest intensity seen in any scan.
					if (aUnionMZIntensityValuesMap.containsKey(aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex])) {
						float aPreviousMaxIntensityValue = (float) aUnionMZIntensityValuesMap.get(aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex]);
						if (aPreviousMaxIntensityValue < aSpecificScanDataInfoOriginalObj.getIntensityValues()[aMZIndex])
							aUnionMZIntensityValuesMap.put(aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex], aSpecificScanDataInfoOriginalObj.getIntensityValues()[aMZIndex]);
					}
					else
						aUnionMZIntensityValuesMap.put(aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex],aSpecificScanDataInfoOriginalObj.getIntensityValues()[aMZIndex]);
					aUnionMZImzMLValues.add(aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex]);
				}
			}
			//-------end----------Imzml
			DBModuleFactory.getImageModule().addSpecificScanInfo(itsDataFileHeaderInfo.getDataFileNo(), aSpecificScanDataInfoOriginalObj);
			// The header's count array needs a slot for every scan. It records the length after
			// binning.
			itsDataFileHeaderInfo.getScanWiseMbyZCount()[i-1] = aSpecificScanDataInfoOriginalObj.getMbyZValues().length;
			// From here on the object in the returned map holds only the first and last m/z and
			// the first intensity.
			updateSpecificScanData(aSpecificScanDataInfoOriginalObj);
			itsProcessedSpecificScanInfoMap.put(i, aSpecificScanDataInfoOriginalObj);
		}
		//-------start----------Imzml
		//Set union MByZ values, calculate intensity maximum and relative intensity for each scan.
		if(itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_FILE_FORMAT) {
			//Set union MByZ values
			itsDataFileHeaderInfo.setUnionMZValues(aUnionMZImzMLValues);
		}
			// This runs for every format type. The union set and map are filled only for type 1.
			calculateRelativeAndMaxItensity(aUnionMZImzMLValues, aUnionMZIntensityValuesMap, thePrgBarModel, aCurrentScanNo);
	
		aUnionMZImzMLValues = null;
		return itsProcessedSpecificScanInfoMap;
		
	}
	
	/**
	 * Calculates Relative Intensity.
	 * 
	 * @param TreeSet theUnionMZValues
	 * @param TreeMap theUnionMZIntensityValuesMap
	 */
	public void calculateRelativeAndMaxItensity(TreeSet theUnionMZValues, TreeMap theUnionMZIntensityValuesMap, ProgressBarModel thePrgBarModel, int theCurrentScanNoForProgressBar)
	{

		DBModuleFactory.getDataFileModule().openInputStream(); 
		Iterator aMZValuesSetIterator  = theUnionMZValues.iterator();
		HashMap aMap = new HashMap();
		//Retrieving SpecificScanDataInfo of all the scans.
		for (int aScanNum=1; aScanNum<=itsDataFileHeaderInfo.getScanCount(); aScanNum++){
			thePrgBarModel.setMessage(new StringBuilder().append("Loading scan ").append(theCurrentScanNoForProgressBar).append(" out of ").append(itsDataFileHeaderInfo.getScanCount()).toString());
			if(aScanNum%3 == 0) // if the scan value is multiple of 3 then increament else dont increment
				theCurrentScanNoForProgressBar++;
			// This reads back each scan's stored full arrays, not the shrunken copies in the map.
			// All scans stay in memory for the two passes below.
			SpecificScanDataInfo aSpecificScanDataInfo =  DBModuleFactory.getImageModule().getSpecificScanDataInfoOriginal(itsDataFileHeaderInfo, aScanNum);
		  	aMap.put(aScanNum, aSpecificScanDataInfo);
		}	

		/**** Calculate IntensityMaximum        */
		int aCurrentMZValueCounter = 0;
		//Creates a collection object of size theUnionMZValues.size()
		float[] aMaxIntensityValues = new float[theUnionMZValues.size()]; 
		// TreeSet iterates in ascending m/z, so the maximum row follows the same order as the
		// union set given to the header.
		while(aMZValuesSetIterator.hasNext())
		{
			// The set holds boxed Float values. Parsing their text back gives the float used as
			// the map key.
			float aCurrentMZValue = Float.parseFloat(aMZValuesSetIterator.next().toString());
			aMaxIntensityValues[aCurrentMZValueCounter] = (float) theUnionMZIntensityValuesMap.get(aCurrentMZValue);
			aCurrentMZValueCounter++;
		}
		// Stores the max intensity values
		DBModuleFactory.getDataFileModule().writeIntensityMaximum(aMaxIntensityValues);
  // In the above code we are taking the max intensity of the corresponding m/Z from all the scan and storing them as one row of intensity maximum
		
		/**** Calculate Intensity Relative  ****/
		//Retrieving the SpecificScan DataInfo for scans 1 to scan count .

		for (int aScanNum=1; aScanNum<=itsDataFileHeaderInfo.getScanCount(); aScanNum++){
			thePrgBarModel.setMessage(new StringBuilder().append("Loading scan ").append(theCurrentScanNoForProgressBar).append(" out of ").append(itsDataFileHeaderInfo.getScanCount()).toString());
			if(aScanNum%3 == 0) // if the scan value is multiple of 3 then increament else dont increment
				theCurrentScanNoForProgressBar++;
			SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo)aMap.get(aScanNum);// get the SpecificScanDataInfo of particular scan number
			// This array is created only when the stored scan has none, and its length matches
			// that scan's m/z count.
			if(aSpecificScanDataInfo.getRelativeIntensityValues() == null){
				byte[] aRelativeIntensityValues = new byte[aSpecificScanDataInfo.getMbyZValues().length]; // creats a byte array for corresponding relative intensity.
				aSpecificScanDataInfo.setRelativeIntensityValues(aRelativeIntensityValues); 
			}
			// Here we take the intensity value of each MZ value and divide it by the maximum intensity of that MZ value
			// from theUnionMZIntensityValuesMap to get the relative intensity.
			for (int aMZIndex = 0; aMZIndex < aSpecificScanDataInfo.getMbyZValues().length; aMZIndex++) {
				//Retrieve the MZ and its intensity value at 'aMZIndex'
				float aCurrentMZValue = aSpecificScanDataInfo.getMbyZValues()[aMZIndex];
				// Relative is intensity * 255 / maximum for that m/z, truncated. Intensity 50 with
				// maximum 100 gives 127. An intensity equal to its maximum gives 255, which Java's
				// signed byte holds as -1. A maximum of 0 with intensity 0 gives NaN, which casts
				// to 0.
				float aIntensityValue = aSpecificScanDataInfo.getIntensityValues()[aMZIndex];
				//Calculate intensity relative
				aSpecificScanDataInfo.getRelativeIntensityValues()[aMZIndex] = (byte)((aIntensityValue*255) / ((float) theUnionMZIntensityValuesMap.get(aCurrentMZValue)));
				// The relative intensities are stored in the relative intensity array of aSpecificScanDataInfo
			}
		}
		// Here the relateive intensities of all scans are claculated corresponding to thier particular M/Z values
		theUnionMZValues = null;
		//Intensity Relative
		for (int aScan = 1; aScan<=itsDataFileHeaderInfo.getScanCount(); aScan++){
			SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo)aMap.get(aScan);
			byte[] aRelativeIntensityValues =  aSpecificScanDataInfo.getRelativeIntensityValues();
			SpecificScanDataInfo aSSDInfo = (SpecificScanDataInfo)itsProcessedSpecificScanInfoMap.get(aScan);
			// An empty scan writes an empty row and its summary keeps whatever relative array it
			// had. Otherwise the summary keeps only the first relative byte.
			if(aRelativeIntensityValues.length == 0)
				;
			else
				aSSDInfo.setRelativeIntensityValues(new byte[] {aRelativeIntensityValues[0]});
			// Rows are written in ascending scan order, after the maximum row.
			DBModuleFactory.getDataFileModule().writeIntensityRelative(aRelativeIntensityValues);
				}
	}
	//-------end----------Imzml
	
	/**
	 * Updates MByZ & intensity values for the specific scan
	 * @param SpecificScanDataInfo theSpecificScanDataInfo
	 * 
	 * Note:Keeps only the first and last M/Z values and the first intensity value.
	 * 
	 */
	public void updateSpecificScanData(SpecificScanDataInfo theSpecificScanDataInfo)
	{
		// This assumes ascending m/z, so the first and last entries are the bounds. An empty scan
		// becomes m/z {0, 0} and intensity {0}. A non-empty one needs at least one intensity.
		float aMinMbyZValue = 0, aMaxMbyZValue = 0, aFirstIntensityValue = 0;
		if(theSpecificScanDataInfo.getMbyZValues().length!=0) {
			aMinMbyZValue = theSpecificScanDataInfo.getMbyZValues()[0];
			aMaxMbyZValue = theSpecificScanDataInfo.getMbyZValues()[theSpecificScanDataInfo.getMbyZValues().length-1];
			aFirstIntensityValue = theSpecificScanDataInfo.getIntensityValues()[0];
		}
		theSpecificScanDataInfo.setMbyZValues(new float[] {aMinMbyZValue, aMaxMbyZValue});
		theSpecificScanDataInfo.setIntensityValues(new float[] { aFirstIntensityValue});
	}
	
	
	/**
	 * Method to pre process the data for a specific scan 
	 * @param int theScanNum
	 * @return SpecificScanDataInfo having pre-processed scan data 
	 */
	
	public SpecificScanDataInfo getPreProcessedSpecificScanData(int theScanNum, SpecificScanDataInfo theSpecificScanDataInfo)
	{
		/*-------Start Declaration-----------*/
		int[] aSubListIndexInfoArray = null;
		int aIndexOfStartSubListIndex = 0, aIndexofEndSubListIndex = 1;
		float[] aMbyZValues = theSpecificScanDataInfo.getMbyZValues(), aIntensityValues = theSpecificScanDataInfo.getIntensityValues();
		float[] aFinalIntensityBinnedArray = new float[aIntensityValues.length];
		int aFinalBinnedArrayCounter = 0;
				/*-------end Declaration-----------*/
		
		/*----------start----------General functionality----------*/
		boolean isMSIFileFormat = false;
		if(itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
			isMSIFileFormat = true;
		// This reduces to "MSI format and not scan 1". Scan 1, and every scan of other formats, is
		// binned by m/z in the else branch. Later MSI scans reuse the index ranges scan 1 stored
		// in itsSublistInfoList, so scan 1 must be processed first on this instance.
		if(isMSIFileFormat && (!isMSIFileFormat || theScanNum!=1))
		{
			// Later MSI scans keep no m/z values. Their intensity at index k comes from range k
			// found on scan 1.
			float[] aFianlMZBinnedArray = new float[0];
			//Only the first scan keeps its MByZ values
			theSpecificScanDataInfo.setMbyZValues(aFianlMZBinnedArray);
			//Bin the intensity values using the sub list ranges found for the first scan
			for(int aSublistInfoIndex=0; aSublistInfoIndex<itsSublistInfoList.size(); aSublistInfoIndex++)
			{
				aSubListIndexInfoArray = (int[])itsSublistInfoList.get(aSublistInfoIndex);
				int aStartSubListIndex = aSubListIndexInfoArray[aIndexOfStartSubListIndex];
				int aEndSubListIndex = aSubListIndexInfoArray[aIndexofEndSubListIndex];
				float aIntensityProcessedData = 0;
				// The range end is exclusive, as stored at 321. Stopping at this scan's length
				// keeps a shorter scan from reading past its array.
				for(int aIntensityIndex=aStartSubListIndex; aIntensityIndex<aEndSubListIndex && aIntensityIndex<aIntensityValues.length; aIntensityIndex++)
					aIntensityProcessedData += aIntensityValues[aIntensityIndex];
				// This divides by the full range width even when the bound at 254 cut the sum
				// short, and casts to int. Values 3 and 4 over [0, 2) give 3.
				if(isAverageIntensityRequired)
					aIntensityProcessedData = (int)(aIntensityProcessedData / (aEndSubListIndex - aStartSubListIndex));
				// A scan with fewer intensities than ranges drops the extra bins here, but the
				// counter still moves on. Arrays.copyOf below then pads the result with zeros up
				// to the number of ranges.
				if(aFinalBinnedArrayCounter<aFinalIntensityBinnedArray.length)
					aFinalIntensityBinnedArray[aFinalBinnedArrayCounter] = aIntensityProcessedData;
				if(aIntensityProcessedData > itsMaxIntensityValue)
					itsMaxIntensityValue = aIntensityProcessedData;
				// itsMinIntensityValue starts at 0 on this path, so it only moves for negative
				// binned values.
				if(aIntensityProcessedData < itsMinIntensityValue)
					itsMinIntensityValue = aIntensityProcessedData;
				aFinalBinnedArrayCounter++;
			}
			//ReCreate a proper size of array
			aFinalIntensityBinnedArray = Arrays.copyOf(aFinalIntensityBinnedArray, aFinalBinnedArrayCounter);
			//Set final result in the intensity array
			theSpecificScanDataInfo.setIntensityValues(aFinalIntensityBinnedArray);
		}
		else
		{
			float[] aFianlMZBinnedArray = new float[aMbyZValues.length];
			int aMByZSubListRespectiveToBinSizeCount=0;
			// i advances by the size of the bin just made. An out-of-range value sets the count to
			// 0 and steps on by one at 328.
			for(int i=0; i<aMbyZValues.length; i+=aMByZSubListRespectiveToBinSizeCount)
			{
				aMByZSubListRespectiveToBinSizeCount=0;
				float aMByZProcessedData = 0;
				float aMByZCurrentValue = aMbyZValues[i];
				if(aMByZCurrentValue >= itsMinMByZValue && aMByZCurrentValue <= itsMaxMByZValue) {
					//Add current MByZ value and its intensity value to the running sums
					int aStartSubListIndex = i;
					aMByZProcessedData = aMByZCurrentValue;
					aMByZSubListRespectiveToBinSizeCount++;
					
					int aIntensitySubListRespectiveToBinSizeCount=0;
					float aIntensityProcessedData = 0;
					if(i < aIntensityValues.length)
						aIntensityProcessedData = aIntensityValues[i];
					//Add following MByZ values that are <= aMbyZCurrentValue + BinSize along with their respective intensity values
					for(int j=i+1; j<aMbyZValues.length; j++) {
						float aNextToMByZCurrentValue = aMbyZValues[j];
						
						// This stops at the first value beyond the bin start plus itsBinSize, so
						// m/z values must be ascending. With bin size 0.5 and values 100.0, 100.2,
						// 100.6, 101.3 the bins are {100.0, 100.2} (m/z 100.1), {100.6} and
						// {101.3}.
						if(aNextToMByZCurrentValue <= aMByZCurrentValue + itsBinSize) {
							aMByZSubListRespectiveToBinSizeCount++;
							aIntensitySubListRespectiveToBinSizeCount++;
							aMByZProcessedData += aNextToMByZCurrentValue;
							if(i < aIntensityValues.length) {
								aIntensityProcessedData += aIntensityValues[j];
							}
						}
						else
							break;
					}
					
					// The m/z of a bin is always the mean; intensity is averaged only when
					// isAverageIntensityRequired is set.
					aMByZProcessedData = aMByZProcessedData/(float)aMByZSubListRespectiveToBinSizeCount;
					aFianlMZBinnedArray[aFinalBinnedArrayCounter] = aMByZProcessedData;
					// Averaging casts to int, dropping the fraction, so intensities 3 and 4 give
					// 3.
					if(isAverageIntensityRequired)
						aIntensityProcessedData = (int)(aIntensityProcessedData / aMByZSubListRespectiveToBinSizeCount);
					if(aFinalBinnedArrayCounter<aFinalIntensityBinnedArray.length)
						aFinalIntensityBinnedArray[aFinalBinnedArrayCounter] = aIntensityProcessedData;
					if(aIntensityProcessedData > itsMaxIntensityValue)
						itsMaxIntensityValue = aIntensityProcessedData;
					if(aIntensityProcessedData < itsMinIntensityValue)
						itsMinIntensityValue = aIntensityProcessedData;
					aFinalBinnedArrayCounter++;
					
					// Only MSI scan 1 records ranges: start, and start plus the bin's count as an
					// exclusive end.
					if(isMSIFileFormat) {
						aSubListIndexInfoArray = new int[2];
						aSubListIndexInfoArray[0] = aStartSubListIndex;
						aSubListIndexInfoArray[1] = aStartSubListIndex + aMByZSubListRespectiveToBinSizeCount;
						itsSublistInfoList.add(aSubListIndexInfoArray);
						aSubListIndexInfoArray = null;
					}
				}
				else
				{
					i++;
				}
			}

			//ReCreate a proper size of array
			aFianlMZBinnedArray = Arrays.copyOf(aFianlMZBinnedArray, aFinalBinnedArrayCounter);
			aFinalIntensityBinnedArray = Arrays.copyOf(aFinalIntensityBinnedArray, aFinalBinnedArrayCounter);
			//Set computed main array into the specific scan data info object
			theSpecificScanDataInfo.setMbyZValues(aFianlMZBinnedArray);
			theSpecificScanDataInfo.setIntensityValues(aFinalIntensityBinnedArray);
			aFianlMZBinnedArray = null;
			aFinalIntensityBinnedArray = null;
		}
		/*----------end----------General functionality Add Bin size------*/
		return theSpecificScanDataInfo;
	}
	
	/** 
	 * Method to pre process the data for a specific scan 
	 * @param int theScanNum
	 * @return SpecificScanDataInfo 
	 */
	public SpecificScanDataInfo getPreProcessedSpecificScanData_OLD(int theScanNum, SpecificScanDataInfo theSpecificScanDataInfo)
	{
		/*-------Start Declaration-----------*/
		List aMByZSubListRespectiveToBinSize = new ArrayList();
		int[] aSubListIndexInfoArray = null;
		int aIndexOfStartSubListIndex = 0, aIndexofEndSubListIndex = 1;
		float[] aMbyZValues = theSpecificScanDataInfo.getMbyZValues(), aIntensityValues = theSpecificScanDataInfo.getIntensityValues();
		float[] aFinalIntensityBinnedArray = new float[aIntensityValues.length];
		int aFinalBinnedArrayCounter = 0;
		/*-------end Declaration-----------*/
		
		/*----------start----------General functionality----------*/
		boolean isMSIFileFormat = false;
		if(itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
			isMSIFileFormat = true;
		// This is the same condition as in getPreProcessedSpecificScanData: only non-first MSI
		// scans reuse ranges.
		if(isMSIFileFormat && (!isMSIFileFormat || theScanNum!=1))
		{
			float[] aFianlMZBinnedArray = new float[0];
			//Set the final result in the array
			theSpecificScanDataInfo.setMbyZValues(aFianlMZBinnedArray);
			//Set selected intensity values in the respective final computed array
			for(int aSublistInfoIndex=0; aSublistInfoIndex<itsSublistInfoList.size(); aSublistInfoIndex++)
			{
				aSubListIndexInfoArray = (int[])itsSublistInfoList.get(aSublistInfoIndex);
				int aStartSubListIndex = aSubListIndexInfoArray[aIndexOfStartSubListIndex];
				int aEndSubListIndex = aSubListIndexInfoArray[aIndexofEndSubListIndex];
				float aIntensityProcessedData = 0;
				for(int aIntensityIndex=aStartSubListIndex; aIntensityIndex<aEndSubListIndex; aIntensityIndex++)
					aIntensityProcessedData += aIntensityValues[aIntensityIndex];
				aFinalIntensityBinnedArray[aFinalBinnedArrayCounter] = aIntensityProcessedData;
				aFinalBinnedArrayCounter++;
			}
			//ReCreate a proper size of array
			aFinalIntensityBinnedArray = Arrays.copyOf(aFinalIntensityBinnedArray, aFinalBinnedArrayCounter);
			//Set final result in the intensity array
			theSpecificScanDataInfo.setIntensityValues(aFinalIntensityBinnedArray);
		}
		else
		{
			float[] aFianlMZBinnedArray = new float[aMbyZValues.length];
			for(int i=0; i<aMbyZValues.length; i+=aMByZSubListRespectiveToBinSize.size())
			{
				aMByZSubListRespectiveToBinSize = new ArrayList();
				float aMByZProcessedData = 0;
				float aMByZCurrentValue = aMbyZValues[i];
				if(aMByZCurrentValue >= itsMinMByZValue && aMByZCurrentValue <= itsMaxMByZValue) {
					//Add current MByZ value and its intensity value in the specified list
					int aStartSubListIndex = i;
					aMByZSubListRespectiveToBinSize.add(aMByZCurrentValue);
					List aIntensitySubListRespectiveToBinSize = new ArrayList();
					float aIntensityProcessedData = 0;
					aIntensitySubListRespectiveToBinSize.add(aIntensityValues[i]);
					//Retrieve following MByZ values that are <= aMbyZCurrentValue + BinSize and add them in a list along with their respective intensity values
					for(int j=i+1; j<aMbyZValues.length; j++) {
						float aNextToMByZCurrentValue = aMbyZValues[j];
						// Every later value is tested without stopping, and values below the start
						// are skipped. The outer loop still advances by the bin's count.
						if(aNextToMByZCurrentValue >= aMByZCurrentValue && aNextToMByZCurrentValue <= aMByZCurrentValue + itsBinSize) {
							aMByZSubListRespectiveToBinSize.add(aNextToMByZCurrentValue);
							aIntensitySubListRespectiveToBinSize.add(aIntensityValues[j]);
						}
					}
					//Calculate average value for M/Z and sum for intensity
					for(int aSubListIndex=0; aSubListIndex<aMByZSubListRespectiveToBinSize.size(); aSubListIndex++) {
						// The lists hold boxed Floats, turned back to float through their text.
						aMByZProcessedData += Float.parseFloat(aMByZSubListRespectiveToBinSize.get(aSubListIndex).toString());
						aIntensityProcessedData += Float.parseFloat(aIntensitySubListRespectiveToBinSize.get(aSubListIndex).toString());
					}
					aIntensitySubListRespectiveToBinSize = null;
					aMByZProcessedData = aMByZProcessedData/(float)aMByZSubListRespectiveToBinSize.size();
					
					//Set computed MByZ and intensity values in the arrays for corresponding
					aFianlMZBinnedArray[aFinalBinnedArrayCounter] = aMByZProcessedData;
					// Intensity here is the bin's sum, never the mean.
					aFinalIntensityBinnedArray[aFinalBinnedArrayCounter] = aIntensityProcessedData;
					aFinalBinnedArrayCounter++;
					
					if(isMSIFileFormat) {
						aSubListIndexInfoArray = new int[2];
						aSubListIndexInfoArray[0] = aStartSubListIndex;
						aSubListIndexInfoArray[1] = aStartSubListIndex + aMByZSubListRespectiveToBinSize.size();
						itsSublistInfoList.add(aSubListIndexInfoArray);
						aSubListIndexInfoArray = null;
					}
				}
				else
				{
					i++;
				}
			}
			//ReCreate a proper size of array
			aFianlMZBinnedArray = Arrays.copyOf(aFianlMZBinnedArray, aFinalBinnedArrayCounter);
			aFinalIntensityBinnedArray = Arrays.copyOf(aFinalIntensityBinnedArray, aFinalBinnedArrayCounter);
			//Set computed main array into the specific scan data info object
			theSpecificScanDataInfo.setMbyZValues(aFianlMZBinnedArray);
			theSpecificScanDataInfo.setIntensityValues(aFinalIntensityBinnedArray);
			aFianlMZBinnedArray = null;
			aFinalIntensityBinnedArray = null;
		}
		/*----------end----------General functionality----------*/
			
		return theSpecificScanDataInfo;	
	}
	
	/**
	 * Returns DataFileHeaderInfo to get the required details for the current data file
	 * 
	 * @return DataFileHeaderInfo object
	 */
	public DataFileHeaderInfo getDataFileHeaderInfo(){
		return itsDataFileHeaderInfo;
	}

	/**
	 * Method to get boolean value for if pre-processing is required or not
	 * @param void
	 */
	public boolean isPreProcessingRequired(){
		return isPreProcessingRequired;
	}
	
	/**
	 * Method to get the max value of intensitiy in the whole data
	 * @param void
	 */
	public float getMaxIntensityValue(){
		return itsMaxIntensityValue;
	}
	
	/**
	 * Method to get the min value of intensitiy in the whole data
	 * @param void
	 */
	public float getMinIntensityValue(){
		return itsMinIntensityValue;
	}
	
	/**
	 * Method that converts the data into MSI file format structure from IMZML File format.
	 * @param ProgressBarModel thePrgBarModel
	 * @return Map of preprocessed data will be returned
	 */
	public Map convertToMSIAndPreprocess(ProgressBarModel thePrgBarModel)
	{
		int i=1,aScanNumCount = itsSpecificScanInfoMap.size(); TreeSet aUnionMZImzMLValues = new TreeSet();
		TreeMap aUnionMZIntensityValuesMap = new TreeMap();
		// This resets both extremes, whereas performProcessingImageData resets only the maximum.
		itsMaxIntensityValue = itsMinIntensityValue = 0;
		int aCurrentScanNo = 1;
		for (i=1; i<=aScanNumCount; i++) {
			
			// For a continuous imzML source only scan 1 feeds the union, so the binned columns
			// come from scan 1's m/z values alone.
			if(itsDataFileHeaderInfo.getOriginalFileFormatType()==IAppParameters.IMZML_FILE_FORMAT)//if file is imzml then execute this
			{
				//If file has been found continuous
				//then run it for only one time
				if(itsDataFileHeaderInfo.isIMZMLFileContinuous() && i>1)
					break;
			}
			SpecificScanDataInfo aSpecificScanDataInfoOriginalObj = (SpecificScanDataInfo)itsSpecificScanInfoMap.get(i);
			//-------start----------MSI
			//Get union MByZ values
			if (itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT && aSpecificScanDataInfoOriginalObj.getMbyZValues()!=null) {
				// Only format type 0 contributes. Values outside the m/z limits are dropped, and a
				// scan with a null m/z array is skipped.
				for (int aMZIndex = 0; aMZIndex < aSpecificScanDataInfoOriginalObj.getMbyZValues().length; aMZIndex++) {
					float aMByZCurrentValue = aSpecificScanDataInfoOriginalObj.getMbyZValues()[aMZIndex];
					if(aMByZCurrentValue >= itsMinMByZValue && aMByZCurrentValue <= itsMaxMByZValue)
						aUnionMZImzMLValues.add(aMByZCurrentValue);
				}
			}
		}
			//-------end----------MSI
		ArrayList aMZValuesList = new ArrayList(aUnionMZImzMLValues); // here we are storing the treeset in a arraylist.
		aUnionMZImzMLValues = null;
			
		/*----------start----------Bin size----------*/
		//Select the proper MByZ values corresponding to the bin size
		ArrayList aBinnedMZValuesList = new ArrayList(); float aBinSize = itsBinSize; int aCount;
		// The list comes from a TreeSet, so it is unique and ascending, which this greedy binning
		// relies on. With bin size 0.5 and values 100.0, 100.3, 100.4, 100.7, the first three
		// average to about 100.233 and 100.7 starts the next bin.
		for (int aMZIndex = 0; aMZIndex < aMZValuesList.size(); aMZIndex++) 
		{
			//Retrieve current MByZ
			float aCurrentMbyValue = (float) aMZValuesList.get(aMZIndex);
			if (aCurrentMbyValue >= itsMinMByZValue && aCurrentMbyValue <= itsMaxMByZValue)
			{
				//Sum the value to the aBinSize if proceeding index M/Z value is less than or equal to it
				float aMbyValueSum = aCurrentMbyValue;
				 aCount = 1;
				for(int aIndex = aMZIndex+1; aIndex < aMZValuesList.size(); aIndex++)
				{
					float aNextMbyValue = (float) aMZValuesList.get(aIndex);
					if(aNextMbyValue <= itsMaxMByZValue && aNextMbyValue <= aCurrentMbyValue + aBinSize)
					{
						aMbyValueSum += aNextMbyValue;
						aCount++;
					}
					else
						break;
				}
				//Calculate average simply using count variable
				aMZIndex = aMZIndex + (aCount-1);
				aBinnedMZValuesList.add(aMbyValueSum/aCount);
			}
			else
				continue;
		}
		/*----------end----------Bin size----------*/	
		/*----------------------------------------------------------------------*/
		aMZValuesList = null;
		//Make this binned list a set to get the unique and sorted entries and then convert set into list again
		TreeSet aTS = new TreeSet(aBinnedMZValuesList);
		// The TreeSet has re-sorted the averages and dropped equal ones.
		aBinnedMZValuesList.clear();
		aBinnedMZValuesList.addAll(aTS);
		// System.gc() is only a request to the JVM.
		aTS = null; System.gc();
		/*----------------------------------------------------------------------*/
		/*------------start----------Convert to MSI file Format--------------------*/
		convertToMSIFileFormat(aBinnedMZValuesList, thePrgBarModel);
		/*------------end----------Convert to MSI file Format--------------------*/
		return itsProcessedSpecificScanInfoMap;
	}
	
	/**
	 * This method is responsible to convert the File data into the MSI File format.
	 * Preprocess bins the data if required.
	 */
	public void convertToMSIFileFormat(ArrayList theBinnedMZValuesList, ProgressBarModel thePrgBarModel)
	{
	/*-----------Start-Declaration--------------------*/
		int aCurrentScanNo = 1, aScanNumCount = itsSpecificScanInfoMap.size();
		SpecificScanDataInfo aSpecificScanDataInfoOriginalObj;
		float[] aMbyZValues, aIntensityValues, aNewMbyZValues;
		float[] aNewIntensityValues;
		// This holds the per-column maximum across all scans. It starts at 0, so a column with no
		// positive intensity stays 0.
		float[] aMByZWiseMaxIntensityValues = new float[theBinnedMZValuesList.size()];
		float aMinMbyZValue = 0, aMaxMbyZValue = 0;
	/*-----------End-Declaration--------------------*/
		System.gc();
		
		for (int i = 1; i <= aScanNumCount; i++) 
		{
			thePrgBarModel.setMessage(new StringBuilder().append("Loading scan ").append(aCurrentScanNo).append(" out of ").append(aScanNumCount).toString());
			// Two passes each advance the shown count every second scan. With 10 scans it reads 6
			// after this loop and 11 after the relative pass.
			if(i%2 == 0)
				aCurrentScanNo++;
			aSpecificScanDataInfoOriginalObj = (SpecificScanDataInfo)itsSpecificScanInfoMap.get(i);
			aMbyZValues = aSpecificScanDataInfoOriginalObj.getMbyZValues();
			aIntensityValues = aSpecificScanDataInfoOriginalObj.getIntensityValues();
			/*------------------initialize the new arrays----------------*/
			aNewIntensityValues = null;
			aNewMbyZValues = null;
			/*------------start----------Convert to MSI file Format--------------------*/
			if (itsDataFileHeaderInfo.isIMZMLFileContinuous() && (!itsDataFileHeaderInfo.isIMZMLFileContinuous() || i!=1)) // if data is continuous
			{
				aNewIntensityValues = new float[theBinnedMZValuesList.size()];
				aNewMbyZValues = new float[0];
				for (int aSublistInfoIndex = 0; aSublistInfoIndex < itsSublistInfoList.size(); aSublistInfoIndex++) {
					int[] aSubListIndexInfoArray = (int[]) itsSublistInfoList.get(aSublistInfoIndex);// getting the first columnlist from the IndexList
					int aStartSubListIndex = aSubListIndexInfoArray[0];
					int aEndSubListIndex = aSubListIndexInfoArray[1];
					float aIntensityValueSum = 0;
					// Ranges here are inclusive at both ends, as recorded at 666, unlike the
					// exclusive end used in getPreProcessedSpecificScanData. A range [4, 6]
					// averages three values.
					for (int aIntensityIndex = aStartSubListIndex; aIntensityIndex <= aEndSubListIndex; aIntensityIndex++) {
						aIntensityValueSum += aIntensityValues[aIntensityIndex];
					}
					aNewIntensityValues[aSublistInfoIndex] = aIntensityValueSum/(aEndSubListIndex-aStartSubListIndex+1);
					if(aMByZWiseMaxIntensityValues[aSublistInfoIndex] < aNewIntensityValues[aSublistInfoIndex])
						aMByZWiseMaxIntensityValues[aSublistInfoIndex] = aNewIntensityValues[aSublistInfoIndex];
					if(aNewIntensityValues[aSublistInfoIndex]>itsMaxIntensityValue)
						itsMaxIntensityValue = aNewIntensityValues[aSublistInfoIndex];
					if(aNewIntensityValues[aSublistInfoIndex]<itsMinIntensityValue)
						itsMinIntensityValue = aNewIntensityValues[aSublistInfoIndex];
				}
			}
			else // if the data is not continuous
			{
				// Only scan 1 builds the m/z axis, with one entry per binned column.
				if(i==1)
					aNewMbyZValues = new float[theBinnedMZValuesList.size()];
				aNewIntensityValues = new float[theBinnedMZValuesList.size()];
				// aMZIndex carries over from column to column, so each raw value lands in at most
				// one column. This relies on the raw m/z values being ascending.
				int aMZIndex = 0;
				/*-----------set the new Mz values to all the columns-----------*/
				if(i==1)
					for(int aBinnedMZIndex = 0; aBinnedMZIndex < theBinnedMZValuesList.size(); aBinnedMZIndex++)
					{
						float aMaxBinnedMbyZValue = (float)theBinnedMZValuesList.get(aBinnedMZIndex);
						aNewMbyZValues[aBinnedMZIndex] = aMaxBinnedMbyZValue;
					}
				/*---------set the respective intensity value for the particular column-----------*/
				for(int aBinnedMZIndex = 0; aBinnedMZIndex < theBinnedMZValuesList.size(); aBinnedMZIndex++)
				{
					float aMaxBinnedMbyZValue = (float)theBinnedMZValuesList.get(aBinnedMZIndex);
					
					// If aMaxBinnedMbyZValue is less than min value, ignore this one and go for next one
					if(aMaxBinnedMbyZValue<itsMinIntensityValue)
						continue;
					
					// If aMaxBinnedMbyZValue is greater than max value, we need not process other intensity values, simply take out from loop
					if(aMaxBinnedMbyZValue>itsMaxMByZValue)
						break;
					
					int aStartSubListIndex = -1; 
					float aIntensityValueSum = 0; int aCount = 0;
					 
					//Add all intensity values for this max binned MByZ value in greater than min value
					while(aMZIndex < aMbyZValues.length && aMbyZValues[aMZIndex]<itsMinMByZValue)
						aMZIndex++;
					
					
					// A column takes every raw value not yet consumed that is at or below its
					// binned m/z. With columns 100.1 and 100.7 and raw values 100.0, 100.2, 100.7,
					// the first column takes 100.0 and the second takes 100.2 and 100.7.
					if(aMZIndex < aMbyZValues.length)
					{	if(aMbyZValues[aMZIndex]>=itsMinMByZValue && aMbyZValues[aMZIndex]<=itsMaxMByZValue && aMbyZValues[aMZIndex]<=aMaxBinnedMbyZValue)
						{
							aStartSubListIndex = aMZIndex;
							while(aMZIndex < aMbyZValues.length && (aMbyZValues[aMZIndex]>=itsMinMByZValue && aMbyZValues[aMZIndex]<=itsMaxMByZValue && aMbyZValues[aMZIndex]<=aMaxBinnedMbyZValue)) {
								aIntensityValueSum += aIntensityValues[aMZIndex];
								aMZIndex++;
								aCount++;
							}	}
						// Raw values are ascending, so once one passes the upper m/z limit no
						// later column can get any. The columns left over keep 0.
						if(aMZIndex < aMbyZValues.length && aMbyZValues[aMZIndex]>itsMaxMByZValue)
							break;
					}
					
					// A column with no raw values keeps intensity 0.
					if(aCount >=1 && aStartSubListIndex!=-1) //One or more than one intensity value exist for aMaxBinnedMbyZValue
					{
						aNewIntensityValues[aBinnedMZIndex] = aIntensityValueSum/aCount;
						// Only scan 1 of a continuous file records ranges, and the end index is
						// inclusive.
						if(itsDataFileHeaderInfo.isIMZMLFileContinuous() && i==1)
						{
							int[] aSubListIndexInfoArray = new int[2];
							aSubListIndexInfoArray[0] = aStartSubListIndex;
							aSubListIndexInfoArray[1] = aStartSubListIndex + aCount -1;
							itsSublistInfoList.add(aSubListIndexInfoArray);
							aSubListIndexInfoArray = null;
						}
					}
					if(aMByZWiseMaxIntensityValues[aBinnedMZIndex] < aNewIntensityValues[aBinnedMZIndex])
						aMByZWiseMaxIntensityValues[aBinnedMZIndex] = aNewIntensityValues[aBinnedMZIndex];
					if(aNewIntensityValues[aBinnedMZIndex]>itsMaxIntensityValue)
						itsMaxIntensityValue = aNewIntensityValues[aBinnedMZIndex];
					if(aNewIntensityValues[aBinnedMZIndex]<itsMinIntensityValue)
						itsMinIntensityValue = aNewIntensityValues[aBinnedMZIndex];
					}
				
				if (i==1) 
				{
					//For first scan, we need MByZValues also
					aSpecificScanDataInfoOriginalObj.setMbyZValues(aNewMbyZValues);
					
					// At least one binned column is needed here. The bounds are the first and last
					// columns, which are ascending.
					aMinMbyZValue = aSpecificScanDataInfoOriginalObj.getMbyZValues()[0];
					aMaxMbyZValue = aSpecificScanDataInfoOriginalObj.getMbyZValues()[aSpecificScanDataInfoOriginalObj.getMbyZValues().length-1];
					// Only scan 1 carries m/z values, so the header records a single count.
					itsDataFileHeaderInfo.setScanWiseMbyZCount(new int[] {aSpecificScanDataInfoOriginalObj.getMbyZValues().length});
				} 
				else 
				{
					//For scan other than first, simply write blank entries
					aNewMbyZValues = new float[0];
					aSpecificScanDataInfoOriginalObj.setMbyZValues(aNewMbyZValues);
				}
			}
			
			/*-----------------------------------------*/
			aMbyZValues = null;
			aIntensityValues = null;
			/*-----write the corresponding intensity array back to the DB----*/
			aSpecificScanDataInfoOriginalObj.setIntensityValues(aNewIntensityValues);
			// The scan is stored with its full intensities before the summary below strips them.
			// The relative pass reads them back.
			DBModuleFactory.getImageModule().addSpecificScanInfo(itsDataFileHeaderInfo.getDataFileNo(), aSpecificScanDataInfoOriginalObj);
			aNewIntensityValues = null;
			aNewMbyZValues = null;
			
			float aFirstIntensityValue = 0;
			if(aSpecificScanDataInfoOriginalObj.getIntensityValues().length>0)
				aFirstIntensityValue = aSpecificScanDataInfoOriginalObj.getIntensityValues()[0];
			aSpecificScanDataInfoOriginalObj.setMbyZValues(new float[] {});
			aSpecificScanDataInfoOriginalObj.setIntensityValues(new float[] {});
			// aMinMbyZValue and aMaxMbyZValue are set only for scan 1 and persist across
			// iterations, so every summary carries scan 1's bounds and an empty intensity array.
			aSpecificScanDataInfoOriginalObj.setMbyZValues(new float[] {aMinMbyZValue, aMaxMbyZValue});
			itsProcessedSpecificScanInfoMap.put(i, aSpecificScanDataInfoOriginalObj);
		}
		/*-----------------------------------------*/
		
		System.gc();
		/*-------------------Intensity Relative Calculation---------------------------*/
		
		DBModuleFactory.getDataFileModule().openInputStream(); 
		// The maximum row is written before any relative row.
		DBModuleFactory.getDataFileModule().writeIntensityMaximum(aMByZWiseMaxIntensityValues);
		for (int aScan = 1; aScan <= aScanNumCount; aScan++) 
		{
			thePrgBarModel.setMessage(new StringBuilder().append("Loading scan ").append(aCurrentScanNo).append(" out of ").append(aScanNumCount).toString());
			if(aScan%2 == 0)
				aCurrentScanNo++;
			
			// The stored row must not be longer than the number of binned columns, because each
			// index also reads aMByZWiseMaxIntensityValues.
			aIntensityValues = DBModuleFactory.getDataFileModule().getIntensityValues(itsDataFileHeaderInfo, aScan);//Get all intensity values for the scan
			byte[] aRelativeIntensityValues = new byte[aIntensityValues.length];
			for (int aIntensityIndex = 0; aIntensityIndex < aIntensityValues.length; aIntensityIndex++) 
			{
				// A column whose maximum is 0 gets 0 instead of a division. Otherwise the value is
				// rounded: intensity 40 with maximum 100 gives 102, and 50 gives 128 (127.5 rounds
				// up), which the signed byte holds as -128.
				if(aMByZWiseMaxIntensityValues[aIntensityIndex] == 0)
					aRelativeIntensityValues[aIntensityIndex] = 0;
				else
					aRelativeIntensityValues[aIntensityIndex] = (byte)Math.round(aIntensityValues[aIntensityIndex]*255 / aMByZWiseMaxIntensityValues[aIntensityIndex]);
				// The summary keeps only the first relative byte.
				if(aIntensityIndex == 0) {
				SpecificScanDataInfo aSSDInfo = (SpecificScanDataInfo)itsProcessedSpecificScanInfoMap.get(aScan);
				aSSDInfo.setRelativeIntensityValues(new byte[] {aRelativeIntensityValues[aIntensityIndex]});
				}
			}
			aIntensityValues = null;
			DBModuleFactory.getDataFileModule().writeIntensityRelative(aRelativeIntensityValues);//Write relative intensity values
			aRelativeIntensityValues = null;
		}
		aMByZWiseMaxIntensityValues = null;
		System.gc();
	/*-------------------------------------------------------*/
	}
}
