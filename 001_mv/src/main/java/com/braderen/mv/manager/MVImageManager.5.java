package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.TKOutOfRangeException;
import java.awt.Cursor;
import javax.swing.JOptionPane;

/**
 * Coordinates m/z scrolling and direct m/z selection for the active frame. It fetches filtered
 * intensities for the loaded image, rebuilds the reconstituted image and keeps the ROI spectrum
 * dialog in step.
 */
public class MVImageManager {

	private TopFrame itsTopFrame = null;

	private PlotSpectrumDlg itsPlotSpectrumDlg = null;
	
	private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;
	
	/**
	 * Intensities are pushed to the ROI dialog only while this flag is true.
	 */
	private boolean isPlotSpectrumOfROIDlgOpen = false;

	/**
	 * Steps the m/z value down by two steps and reconstitutes
	 * the image for the new m/z value. Shows an error message
	 * if no lower value is available.
	 */
	public void decreaseMbyZByDoubleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		// Every return path below must reset the cursor to the default, or the wait cursor stays
		// on.
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		ImageDataParameters aImageDataParameters = getImageDataParametersForMZScrolling();		
		float aCurrentMZValue = getCurrentMZValueForMZScrolling();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 0;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		

		short[] aDesiredIntensityValues = null;
		boolean isSingleDecrease = false; 		
		
		String aErrorMSG = null;

		
		if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
			aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
			// The message is built before any retrieval call, so it shows the m/z value as set
			// here. With a bin size of zero the current value is first reset to the last traversed
			// value, and that is the value reported.
			aErrorMSG = MSGBundle.getValue("NO_LESS_VALUE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
		} else {		
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
			// Reports the range below the current value. For example, current 500.2 and bin size
			// 0.5 give "(500.2 - 0.5) and 500.2".
			aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
										   "(" + aImageDataParameters.getMZCurrentValue() + " - " 
										   + aImageDataParameters.getBinSizeCurrentvalue() + ") and " +
										   aImageDataParameters.getMZCurrentValue() +  
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");		
		}

		// The method leaves early when the last traversed value is already the minimum, so no
		// retrieval is attempted at the lower limit.
		if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue()) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG,
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;
			return;
		}
		
		// One entry per scan coordinate, so its length matches the size of the image coordinate
		// list.
		float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
		
		// Format 0 is read through the MSI methods; any other format value goes to the imzML
		// methods.
		if (aDataFileHeaderInfo.getFileFormatType() == 0) {		
			aDesiredIntensityValues = getDecreasedMSIFilteredIntensityForLoadedImage(thePrgBarModel, 
																					aDataFileHeaderInfo,
																					aTotalScanCount,
																					aImageDataParameters,
																					isSingleDecrease,
																					isProgressBarRequired,
																					aDesiredIntensityValuesInFloat);

			
			// The first call may itself move the last traversed value onto the minimum, so the
			// limit is checked again here and not only before the call. In that case no image is
			// drawn and the last traversed value is put back to the value this method started
			// from.
			if(aDesiredIntensityValues == null || aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue() ) {
			
				JOptionPane.showMessageDialog(itsTopFrame, 
					  aErrorMSG,
					  PApplication.APP_TITLE, 
					  JOptionPane.ERROR_MESSAGE);
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				aErrorMSG = null;
				if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue()) {
					// Restore the last traversed value after reaching the minimum
					aImageDataParameters.setLastTraversedMbyZValue(aCurrentMZValue);
				}
				return;				
			} else { 
				// The second step runs only when the first call returned data without reaching the
				// minimum. The first call passes false and this one passes true, which gives the
				// two-step move.
				isSingleDecrease = true; 			
				aDesiredIntensityValues = getDecreasedMSIFilteredIntensityForLoadedImage(thePrgBarModel, 
																					aDataFileHeaderInfo,
																					aTotalScanCount,
																					aImageDataParameters,
																					isSingleDecrease,
																					isProgressBarRequired,
																					aDesiredIntensityValuesInFloat);
			}		
		} else {			
			aDesiredIntensityValues = getDecreasedImzMLFilteredIntensityValuesForLoadedImage(thePrgBarModel, 
																						  aDataFileHeaderInfo,
																						  aTotalScanCount, 
																						  aImageDataParameters, 
																						  isSingleDecrease,
																						  isProgressBarRequired);

			if(aDesiredIntensityValues == null || aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue() ) {
			
				JOptionPane.showMessageDialog(itsTopFrame, 
					  aErrorMSG,
					  PApplication.APP_TITLE, 
					  JOptionPane.ERROR_MESSAGE);
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				aErrorMSG = null;
				if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue()) {
					// Restore the last traversed value after reaching the minimum
					aImageDataParameters.setLastTraversedMbyZValue(aCurrentMZValue);
				}
				return;
			} else { 
				isSingleDecrease = true; 			
				aDesiredIntensityValues = getDecreasedImzMLFilteredIntensityValuesForLoadedImage(thePrgBarModel, 
																						  aDataFileHeaderInfo,
																						  aTotalScanCount, 
																						  aImageDataParameters, 
																						  isSingleDecrease,
																						  isProgressBarRequired);

			}					
		}

		// A null result from the second step is reported with the same message as the first check.
		if (aDesiredIntensityValues == null) {

			JOptionPane.showMessageDialog(itsTopFrame, 
					  aErrorMSG, 
					  PApplication.APP_TITLE, 
					  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;					  
			return;
		}
		
		// Only the format-0 path is handed the float array, so on the other path the ROI dialog
		// receives it exactly as allocated. Both the open flag and a non-null dialog are needed
		// before it is updated.
		if(isPlotSpectrumOfROIDlgOpen == true) {
			if(itsPlotSpectrumOfROIDlg != null) {
				itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
			}
		}
		
		ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);		
	
		updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);
		
		aDesiredIntensityValues = null;
		// Dropping the array and requesting a collection frees the intensity buffer before the
		// next scroll step allocates another one.
		System.gc();

		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Steps the m/z value down by one step and reconstitutes
	 * the image for the new m/z value. Shows an error message
	 * if no lower value is available.
	 */
	public void decreaseMbyZBySingleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		ImageDataParameters aImageDataParameters = getImageDataParametersForMZScrolling();		
		float aCurrentMZValue = getCurrentMZValueForMZScrolling();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 0;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		short[] aDesiredIntensityValues = null;
		// True is passed on every call here, so a single step is always taken.
		boolean isSingleIncrease = true; 

		String aErrorMSG = null;
		
		if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
			aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
			aErrorMSG = MSGBundle.getValue("NO_LESS_VALUE_ERROR_PART1") + 
										   aImageDataParameters.getMZCurrentValue() + MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
		} else {		
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
			aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
										   "(" + aImageDataParameters.getMZCurrentValue() + " - " 
										   + aImageDataParameters.getBinSizeCurrentvalue() + ") and " +
										   aImageDataParameters.getMZCurrentValue() +  
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");		
		}


		// The method leaves early when the last traversed value is already the minimum, so no
		// retrieval is attempted.
		if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue()) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG, 
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;
			return;
		}

	
		float[] aDesiredIntensityValuesInFloat  = new float[aTotalScanCount];	
		
		if (aDataFileHeaderInfo.getFileFormatType() == 0) {		
			aDesiredIntensityValues = getDecreasedMSIFilteredIntensityForLoadedImage(thePrgBarModel, 
																				aDataFileHeaderInfo, 
																				aTotalScanCount, 
																				aImageDataParameters,
																				isSingleIncrease,
																				isProgressBarRequired,
																				aDesiredIntensityValuesInFloat);

		} else {			
			aDesiredIntensityValues = getDecreasedImzMLFilteredIntensityValuesForLoadedImage(thePrgBarModel, 
																							aDataFileHeaderInfo,
																							aTotalScanCount,
																							aImageDataParameters,
																							isSingleIncrease,
																							isProgressBarRequired);
		}
		
		// A null result means no intensities exist in the requested range. The error is shown and
		// the image is left unchanged.
		if (aDesiredIntensityValues == null) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG, 
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
										  
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;

			return;
		}
		if(isPlotSpectrumOfROIDlgOpen == true) {
			if(itsPlotSpectrumOfROIDlg != null) {
				itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
			}
		}
		
		ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);		
	
				
		updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);

		aDesiredIntensityValues = null;
		System.gc();

		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Reconstitutes the image at the m/z value entered in the
	 * image parameters panel, or at the current m/z value while
	 * a plot spectrum is being analysed.
	 */
	public void updateImageAtGivenMZValue(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	

		ImageParametersPanel aImageParametersPanel = null; 
		aImageParametersPanel = itsTopFrame.ACTIVE_FRAME.getImageParametersPanel();

		ImageDataParameters aImageDataParameters = null;
		aImageDataParameters = itsTopFrame.ACTIVE_FRAME.getImageDataParameters();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 000;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		float aCurrentMZValue = aImageDataParameters.getMZMinValue();

		try {		
			// In both of these cases the m/z value comes from the parameters object rather than
			// from the text field.
			if((itsPlotSpectrumDlg != null && itsPlotSpectrumDlg.isAnalysingPlotSpectrum()) ||
			  (itsTopFrame.ACTIVE_FRAME.getSelectedTab() == 1 && 
			  itsTopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode() == 2)) {
				aCurrentMZValue = aImageDataParameters.getMZCurrentValue();	
			} else {
				aCurrentMZValue = aImageParametersPanel.getMZTextField().getValue();	
			}	
			
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
		} catch (TKOutOfRangeException e) {
			e.printStackTrace();
		}

		// Later scroll steps start from this value, so it must be set before the retrieval call.
		aImageDataParameters.setLastTraversedMbyZValue(aImageDataParameters.getMZCurrentValue());

		boolean isSingleIncrease = true; 
		// Passing true marks the value as chosen by the user, whereas the step-up method passes
		// false.
		boolean isMZSelectedByUser = true;
 
		short[] aDesiredIntensityValues = null;
		
		float[] aDesiredIntensityValuesInFloat  = new float[aTotalScanCount];
		
		if (aDataFileHeaderInfo.getFileFormatType() == 0) {		
			aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(thePrgBarModel, 
																						aDataFileHeaderInfo,
																						aTotalScanCount, 
																						aImageDataParameters,
																						isSingleIncrease,
																						isMZSelectedByUser,
																						isProgressBarRequired,
																						aDesiredIntensityValuesInFloat);
		} else {
			aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(thePrgBarModel, 
																						aDataFileHeaderInfo,
																						aTotalScanCount, 
																						aImageDataParameters,
																						isSingleIncrease,
																						isMZSelectedByUser,
																						isProgressBarRequired);
		}

		if (aDesiredIntensityValues == null) {
			String aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
									   aImageDataParameters.getMZCurrentValue() + " and (" +
									   aImageDataParameters.getMZCurrentValue() + " + " + 
									   aImageDataParameters.getBinSizeCurrentvalue() + ")" +
									   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
			// Only this method marks the progress model done on failure, so the model must not be
			// null when no data is found.
			thePrgBarModel.setDone();
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG,
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;
			return;		
		}
		
		ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);

		// The frame is updated directly here, not through the scrolling update used by the step
		// methods, and the ROI dialog is not refreshed.
		itsTopFrame.ACTIVE_FRAME.updateReConstituteImageInfo(aReConstituteImageInfo);

		aDesiredIntensityValues = null;
		System.gc();

		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Steps the m/z value up by one step and reconstitutes
	 * the image for the new m/z value. Shows an error message
	 * if no greater value is available.
	 */
	public void increaseMbyZBySingleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		ImageDataParameters aImageDataParameters = getImageDataParametersForMZScrolling();		
		float aCurrentMZValue = getCurrentMZValueForMZScrolling();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 000;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		boolean isSingleIncrease = true;
		boolean isMZSelectedByUser = false;

		short[] aDesiredIntensityValues = null;
		String aErrorMSG = null;
		
		if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
			aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
			aErrorMSG = MSGBundle.getValue("NO_GREATER_VALUE_ERROR_PART1") + 
										   aImageDataParameters.getMZCurrentValue() + 
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");						
		} else {		
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
			// Reports the range above the current value. For example, current 500.2 and bin size
			// 0.5 give "500.2 and (500.2 + 0.5)".
			aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
										   aImageDataParameters.getMZCurrentValue() + " and (" +
										   aImageDataParameters.getMZCurrentValue() + " + " + 
										   aImageDataParameters.getBinSizeCurrentvalue() + ")" +
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
		}

		// The method leaves early when the last traversed value is already the maximum, so no
		// retrieval is attempted at the upper limit.
		if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG,										   
										  PApplication.APP_TITLE,
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		} 		
					
		float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
		
		if (aDataFileHeaderInfo.getFileFormatType() == 0) {		
			aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(thePrgBarModel, 
																						   aDataFileHeaderInfo,
																						   aTotalScanCount,																											
																						   aImageDataParameters,
																						   isSingleIncrease,
																						   isMZSelectedByUser,
																						   isProgressBarRequired,
																						   aDesiredIntensityValuesInFloat);
		} else {			
			aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(thePrgBarModel, 
																						 aDataFileHeaderInfo,
																						 aTotalScanCount,
																						 aImageDataParameters,
																						 isSingleIncrease,
																						 isMZSelectedByUser,
																						 isProgressBarRequired);
		}

		// A null result means no greater value is available. The image and the ROI dialog are left
		// unchanged.
		if (aDesiredIntensityValues == null) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG, 
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;
			return;
		}
		
		if(isPlotSpectrumOfROIDlgOpen == true) {
			if(itsPlotSpectrumOfROIDlg != null) {
				itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
			}
		}
	
		ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);										
				
		updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);

		aDesiredIntensityValues = null;
		System.gc();

		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

}
