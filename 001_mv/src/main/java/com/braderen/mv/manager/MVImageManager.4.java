package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.toolkit300.data.ProgressBarModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MVImageManager {
	
	/*Usage: getIncreasedImzMLFilteredScanDataMapForLoadedImage
	 * This method checks whether the bin size is zero and moves
	 * to the next higher mby/z value (bin size zero) or to the
	 * next bin of mby/z values, traversing the mby/z values of
	 * every scan; it returns null if there are no values left
	 * to be traversed
	 */
	private short[] getIncreasedImzMLFilteredScanDataMapForLoadedImage(ProgressBarModel thePrgBarModel, DataFileHeaderInfo theDataFileHeaderInfo, 
			int theTotalScanCount, ImageDataParameters theImageDataParameters, boolean isSingleIncrease, boolean isMZSelectedByUser, 
			boolean isProgressBarequired){
		float[] mzValues = null;
		float updatedMzValue = 0;
		float binSize = theImageDataParameters.getBinSizeCurrentvalue();
		float lastTraversedMbyZValue = theImageDataParameters.getLastTraversedMbyZValue();
		List mByZSubList = new ArrayList();
		float mzProcessedValue= 0;
		int dataPointsCount = 0;
		Map validScanAndMzIntensityMap = new TreeMap();//this map contains those scans which have m/z values in traversed range
		float[] validMzIntensityValues = null;
		float intensitySum = 0;
		SpecificScanDataInfo specificScanDataInfo = null; 
		float[] desiredIntensityValuesFloat = null; //float intensities, converted to short values by getUpdated
		short[] desiredIntensityValues = null; //this is the actual array which must be returned; it contains all the scans in serial order
		if(binSize == 0)
			desiredIntensityValues = new short[theTotalScanCount]; //this is the actual array which must be returned; it contains all the scans in serial order						
		else
			desiredIntensityValuesFloat = new float[theTotalScanCount]; //this array holds all the scans in serial order						
				
		/*First pass over all the scans: finds the next mby/z
		 * value (or the mby/z values of the next bin) and
		 * collects the intensities needed afterwards
		 */
		for(int scanNum = 1; scanNum <= theTotalScanCount; scanNum++){
			if(isSingleIncrease){
				specificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, scanNum);
				if(isProgressBarequired)
					thePrgBarModel.setMessage("Loading scan " + scanNum + " out of " + theTotalScanCount);
			}else
				specificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, scanNum);
			mzValues = specificScanDataInfo.getMbyZValues();
			// The references are dropped before the next scan is loaded so the old arrays can be
			// collected while the loop runs.
			specificScanDataInfo = null;
			intensitySum = 0;
			if(binSize == 0){
				for(int mzIndex = 0; mzIndex < mzValues.length; mzIndex++){
					/*the check is >, not >=, so the current value
					 * is not picked again, unless the user has
					 * selected the mby/z value
					 */
					if(((!isMZSelectedByUser && mzValues[mzIndex] > lastTraversedMbyZValue) ||
							(isMZSelectedByUser && mzValues[mzIndex] >= lastTraversedMbyZValue))){
						// updatedMzValue keeps the smallest qualifying value over all scans, and 0
						// means none has been found yet.
						if(((!isMZSelectedByUser && (updatedMzValue == 0 ||	updatedMzValue > mzValues[mzIndex])) ||
								(isMZSelectedByUser && (updatedMzValue == 0 || (mzValues[mzIndex] >= lastTraversedMbyZValue && updatedMzValue > mzValues[mzIndex])))))
								updatedMzValue = mzValues[mzIndex];
						if(isSingleIncrease){
							//scan and intensity values are only collected for a single increase
							validScanAndMzIntensityMap.put(scanNum, 
									new float[]{mzValues[mzIndex], 
									DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(
											theDataFileHeaderInfo, scanNum, mzIndex)});
						}
						// The loop stops at the first qualifying value, so each scan's list is
						// read as ascending and that value is its smallest candidate.
						break;
					}
				}				  
			}else{
				for(int mzIndex = 0; mzIndex < mzValues.length; mzIndex++){
					// The bin is closed at both ends, [last, last + binSize]. With last 100 and
					// binSize 0.5 it covers 100 to 100.5, so the value that ended the previous bin
					// is counted again.
					if((mzValues[mzIndex] >= lastTraversedMbyZValue && mzValues[mzIndex] <= (lastTraversedMbyZValue + binSize))){
						// Floats are boxed, so contains compares by Float.equals. A value seen in
						// several scans is kept once, which keeps the average at line 140
						// unweighted.
						if(!mByZSubList.contains(mzValues[mzIndex])){
							mByZSubList.add(mzValues[mzIndex]);
							if(isSingleIncrease)
								mzProcessedValue = mzProcessedValue + mzValues[mzIndex];
						}
						if(isSingleIncrease)
							intensitySum = intensitySum + DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndex(
								theDataFileHeaderInfo, scanNum, mzIndex);
						// The bin ends only when the next value lies past the upper bound.
						// dataPointsCount therefore counts only scans whose list goes on beyond
						// the bin. A scan whose last value falls inside the bin is not counted.
						if((mzIndex+1) < mzValues.length && (mzValues[mzIndex+1] > (lastTraversedMbyZValue + binSize))){
							dataPointsCount++;
							break;
						}
					}
				}
				mzValues = null;				
				// This is the sum of every intensity of this scan inside the bin. Scans are
				// numbered from 1, so scan n goes to slot n - 1.
				if(isSingleIncrease)
					desiredIntensityValuesFloat[scanNum - 1] = intensitySum;
			}
		}
		System.gc();
		
		if(binSize == 0){
			dataPointsCount = 0;
			// If no scan has a higher value, updatedMzValue is still 0, and 0 is stored as the
			// last traversed value.
			theImageDataParameters.setLastTraversedMbyZValue(updatedMzValue);
			theImageDataParameters.setLastTraversedMbyZIndex(
				getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, updatedMzValue));
			if(isSingleIncrease){
				theImageDataParameters.setMZCurrentValue(updatedMzValue);
				Iterator iterator = validScanAndMzIntensityMap.keySet().iterator();
				 String key = null;
				 int scanKey = 0;
				 while(iterator.hasNext()) {
					 key = iterator.next().toString();
					 scanKey = Integer.parseInt(key);
					 validMzIntensityValues = (float[]) validScanAndMzIntensityMap.get(scanKey);
					 // Each scan stored only its first value above the last one. So only scans
					 // whose value equals the smallest value over all scans get an intensity, and
					 // the rest stay 0.
					 if(validMzIntensityValues[0] == updatedMzValue){	//only scans whose value equals the new mby/z value are used
						 dataPointsCount++;
						 intensitySum = ((int)validMzIntensityValues[1]);
						 // The intensity goes through int and then short, so a value outside the
						 // short range wraps.
						 desiredIntensityValues[scanKey - 1] = (short)((int)intensitySum);
					 }
				 }			
				 theImageDataParameters.setDataPointsCount(dataPointsCount);
				 int currentMbzValueIndex = theImageDataParameters.getLastTraversedMbyZIndex();				 
				 float maxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(
						 theDataFileHeaderInfo, currentMbzValueIndex, currentMbzValueIndex);
				 theImageDataParameters.setHighestIntensityForCurrentMbyZValue(maxIntensityForCurrentMByZRange);				 
			}	//single increase req finished
		}else{// bin size != 0
			if(!mByZSubList.isEmpty()){				
				float maxMzInListValue = Float.parseFloat(Collections.max(mByZSubList).toString());				
				// If the largest value in the bin equals the stored value, the step made no
				// progress, and null tells the caller there is no more data.
				if(maxMzInListValue == theImageDataParameters.getLastTraversedMbyZValue())
					return null;
				theImageDataParameters.setLastTraversedMbyZValue(maxMzInListValue);
				theImageDataParameters.setLastTraversedMbyZIndex(
					getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, maxMzInListValue));				
				if(isSingleIncrease){					
					// This is the mean of the distinct values in the bin. For 100.1 and 100.3 it
					// is 100.2.
					updatedMzValue = mzProcessedValue / mByZSubList.size();
					theImageDataParameters.setDataPointsCount(dataPointsCount);
					theImageDataParameters.setMZCurrentValue(updatedMzValue);
				}				
				mByZSubList = null;
				// Reached only when some scan had a value in the bin. Otherwise
				// desiredIntensityValues stays null and null is returned.
				desiredIntensityValues = getUpdated(desiredIntensityValuesFloat, theImageDataParameters);
			}
		}
		System.gc();		
		return desiredIntensityValues;
	}
	
	/*Usage: getIncreasedMSIFilteredIntensityValuesForLoadedImage
	 * This method moves to the next higher mby/z value (bin size
	 * zero) or to the next bin of mby/z values, using the mby/z
	 * list of the first scan, updates the image data parameters
	 * and, for a single increase, loads the intensities and copies
	 * the float intensities into theDesiredIntensityValuesInFloat
	 */
	public short[] getIncreasedMSIFilteredIntensityValuesForLoadedImage(ProgressBarModel thePrgBarModel, 
			DataFileHeaderInfo theDataFileHeaderInfo, 
			int theTotalScanCount, ImageDataParameters theImageDataParameters, boolean isSingleIncrease, boolean isMZSelectedByUser, 
			boolean isProgressBarequired, float[] theDesiredIntensityValuesInFloat){		
		float binSize = theImageDataParameters.getBinSizeCurrentvalue();
		float lastTraversedMbyZValue = theImageDataParameters.getLastTraversedMbyZValue();
		float[] desiredIntensityValuesFloat = null; //float intensities, converted to short values by getUpdated
		short[] desiredIntensityValues = null; //this is the actual array which must be returned; it contains all the scans in serial order
		if(binSize == 0)
			desiredIntensityValues = new short[theTotalScanCount]; //this is the actual array which must be returned; it contains all the scans in serial order						
		else
			desiredIntensityValuesFloat = new float[theTotalScanCount]; //this array holds all the scans in serial order			
		float updatedMzValue = 0;
		int validMzStartIndex = -1;
		int validMzEndIndex = -1;
		int validMzCount = 0;
		float lastTraversedNonZeroBinSizeMzValue = 0;
		int lastTraversedMbyZIndex = -1;		
		
		/*only the mby/z list of the first scan is traversed*/
		long startTime = System.currentTimeMillis();
		// The indices found in scan 1 are used as m/z indices for every scan, so all scans must
		// share scan 1's m/z list.
		SpecificScanDataInfo specificScanDataInfo = 
				DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, 1);			
			long stopTime = System.currentTimeMillis();
		float[] mzValues = specificScanDataInfo.getMbyZValues();
		for(int i=0; i < mzValues.length; i++){
			if (binSize == 0) {
				if((!isMZSelectedByUser && mzValues[i] > lastTraversedMbyZValue) ||
						(isMZSelectedByUser && mzValues[i] >= lastTraversedMbyZValue)){
					validMzStartIndex = i;
					validMzEndIndex = validMzStartIndex;
					updatedMzValue = mzValues[i];
					lastTraversedMbyZIndex = i;
					mzValues = null;
					break;
				}				
			}else{
				if(mzValues[i] >= lastTraversedMbyZValue && mzValues[i] <= (lastTraversedMbyZValue + binSize)){				
					// 0 means no value in the bin has been seen yet, so the first match sets the
					// start index.
					if(lastTraversedNonZeroBinSizeMzValue == 0)
						validMzStartIndex = i;
					// The largest value in the bin becomes the new last traversed value, so the
					// next increase starts from it.
					if(lastTraversedNonZeroBinSizeMzValue < mzValues[i]){
						lastTraversedNonZeroBinSizeMzValue = mzValues[i];
						lastTraversedMbyZIndex = i;
					}
					if(isSingleIncrease){
						updatedMzValue += mzValues[i];
						validMzCount++;
					}
					if((i+1) < mzValues.length
							&& (mzValues[i+1] > (lastTraversedMbyZValue + binSize)))
						break;						
				}
			}
		}
		mzValues = null;

		// If no value lies in the bin, lastTraversedNonZeroBinSizeMzValue stays 0, which counts as
		// no progress only when the stored value is also 0.
		if(binSize != 0 && (lastTraversedNonZeroBinSizeMzValue == theImageDataParameters.getLastTraversedMbyZValue()))
			return null; // no more data

		if(isSingleIncrease){
			if(binSize != 0)
				updatedMzValue /= (float)validMzCount;

			theImageDataParameters.setMZCurrentValue(updatedMzValue);
			// Every scan is read at the same index range, so each scan counts as a data point.
			theImageDataParameters.setDataPointsCount(theTotalScanCount);
		}

		if(binSize == 0)
			theImageDataParameters.setLastTraversedMbyZValue(updatedMzValue);	
		else{
			// The bin's indices are consecutive. With start 40 and 3 values, the end index is 42.
			validMzEndIndex = validMzStartIndex + (validMzCount - 1);	
			theImageDataParameters.setLastTraversedMbyZValue(lastTraversedNonZeroBinSizeMzValue);	
		}
		theImageDataParameters.setLastTraversedMbyZIndex(lastTraversedMbyZIndex);	
		// An increase stores the lowest index of the bin. The decrease method stores the highest
		// index instead.
		theImageDataParameters.setInitialTraversedMbyZIndex(validMzStartIndex);
		
		if(isSingleIncrease){
			startTime = System.currentTimeMillis();
			if(binSize == 0){
				desiredIntensityValues = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRangeInBytes(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
				float maxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex,validMzEndIndex);
				theImageDataParameters.setHighestIntensityForCurrentMbyZValue(maxIntensityForCurrentMByZRange);				 				 
				desiredIntensityValuesFloat = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
			}	
			else{
				desiredIntensityValuesFloat = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
				desiredIntensityValues = getUpdated(desiredIntensityValuesFloat, theImageDataParameters);
			}
			// Only as many entries are copied as the caller's array holds.
			// desiredIntensityValuesFloat must be at least that long.
			for (int i = 0; i < theDesiredIntensityValuesInFloat.length; i++) {
				theDesiredIntensityValuesInFloat[i] = desiredIntensityValuesFloat[i];
			}
			System.gc();
			return desiredIntensityValues;
		}
		return desiredIntensityValues;
	}
	
	
	/*Usage: getDecreasedMSIFilteredIntensityForLoadedImage
	 * same as "getIncreasedMSIFilteredIntensityValuesForLoadedImage",
	 * but moves to the next lower mby/z value or bin
	 */
	public short[] getDecreasedMSIFilteredIntensityForLoadedImage(ProgressBarModel thePrgBarModel, 
			DataFileHeaderInfo theDataFileHeaderInfo, 
			int theTotalScanCount, ImageDataParameters theImageDataParameters, boolean isSingleDecrease,	boolean isProgressBarequired,
			float[] theDesiredIntensityValuesInFloat){		
		float binSize = theImageDataParameters.getBinSizeCurrentvalue();
		float lastTraversedMbyZValue = theImageDataParameters.getLastTraversedMbyZValue();
		float[] desiredIntensityValuesFloat = null; //float intensities, converted to short values by getUpdated
		short[] desiredIntensityValues = null; //this is the actual array which must be returned; it contains all the scans in serial order
		if(binSize == 0)
			desiredIntensityValues = new short[theTotalScanCount]; //this is the actual array which must be returned; it contains all the scans in serial order						
		else
			desiredIntensityValuesFloat = new float[theTotalScanCount]; //this array holds all the scans in serial order			
		float updatedMzValue = 0;
		int validMzStartIndex = -1;
		int validMzEndIndex = -1;
		int validMzCount = 0;
		float lastTraversedNonZeroBinSizeMzValue = 0;
		int lastTraversedMzIndex = -1;
		
		
		SpecificScanDataInfo specificScanDataInfo = 
				DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, 1);			
		
		float[] mzValues = specificScanDataInfo.getMbyZValues();
		for(int i=0; i < mzValues.length; i++){
			if (binSize == 0) {
				/*the first value that is not lower than the
				 * lastTraversedMbyZValue is found; the value
				 * just before it is the next lower mby/z value
				 */
				if((mzValues[i] >= lastTraversedMbyZValue)){
					updatedMzValue = mzValues[i - 1];
					validMzStartIndex = i - 1;
					validMzEndIndex = validMzStartIndex;
					lastTraversedMzIndex = i - 1;
					break;
				}
			} else {
				// Going down, the bin is [last - binSize, last] and closed at both ends. With last
				// 100 and binSize 0.5 it covers 99.5 to 100.
				if (mzValues[i] >= (lastTraversedMbyZValue - binSize)
						&& mzValues[i] <= lastTraversedMbyZValue) {
					if (lastTraversedNonZeroBinSizeMzValue == 0) {
						validMzStartIndex = i;
						lastTraversedNonZeroBinSizeMzValue = mzValues[i];
						lastTraversedMzIndex = i;
					}
					// The smallest value in the bin becomes the new last traversed value, so the
					// next decrease continues below it.
					if (lastTraversedNonZeroBinSizeMzValue > mzValues[i]){
						lastTraversedNonZeroBinSizeMzValue = mzValues[i]; 
						lastTraversedMzIndex = i;
					}
					if(isSingleDecrease){
						updatedMzValue += mzValues[i];
						validMzCount++;
					}					
					// The scan stops as soon as the next value is above last, because nothing
					// further up can fall into the bin.
					if((i+1)<mzValues.length
							&& (mzValues[i+1] > lastTraversedMbyZValue))
						break;
				}
			}
		}
		mzValues = null;

		if(binSize != 0 && (lastTraversedNonZeroBinSizeMzValue == theImageDataParameters.getLastTraversedMbyZValue()))
			return null; // no more data

		if(isSingleDecrease){
			if(binSize != 0)
				updatedMzValue /= (float)validMzCount;

			theImageDataParameters.setMZCurrentValue(updatedMzValue);
			theImageDataParameters.setDataPointsCount(theTotalScanCount);
		}

		if(binSize == 0)
			theImageDataParameters.setLastTraversedMbyZValue(updatedMzValue);	
		else{
			validMzEndIndex = validMzStartIndex + (validMzCount - 1);	
			theImageDataParameters.setLastTraversedMbyZValue(lastTraversedNonZeroBinSizeMzValue);	
		}
		theImageDataParameters.setLastTraversedMbyZIndex(lastTraversedMzIndex);	
		// A decrease stores the highest index of the bin as the initial index. An increase stores
		// the lowest.
		theImageDataParameters.setInitialTraversedMbyZIndex(validMzEndIndex);
		
		if(isSingleDecrease){
			if(binSize == 0){
				desiredIntensityValues = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRangeInBytes(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
				float maxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex,validMzEndIndex);
				theImageDataParameters.setHighestIntensityForCurrentMbyZValue(maxIntensityForCurrentMByZRange);				 				 
				desiredIntensityValuesFloat = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
			}	
			else{
				desiredIntensityValuesFloat = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(
						theDataFileHeaderInfo, validMzStartIndex, validMzEndIndex);
				desiredIntensityValues = getUpdated(desiredIntensityValuesFloat, theImageDataParameters);
			}
			for (int i = 0; i < theDesiredIntensityValuesInFloat.length; i++) {
				theDesiredIntensityValuesInFloat[i] = desiredIntensityValuesFloat[i];
			}
			System.gc();
			return desiredIntensityValues;
		}
		return desiredIntensityValues;
	}	
}
