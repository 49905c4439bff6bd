package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.gui.ImageCoregisterInputDlg;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.utility.TKOutOfRangeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Manager class of MV product for all the functionalities regarding the images
 * in MV product.
 */
public class MVImageManager {

	// **********************************************************************
	// Variables
	// **********************************************************************

	private TopFrame itsTopFrame = null;

	private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;

	private boolean isPlotSpectrumOfROIDlgOpen = false;

	ImageCoregisterInputDlg itsImageCoregisterInputDlg;

	/**
	 * 
	 * Method for getting the current M/z value.
	 * 
	 * @return float
	 */
	private float getCurrentMZValueForMZScrolling() {
		float aCurrentMZValue = 0;
		try {
			// While the ROI spectrum dialog is open, m/z scrolling reads from and writes to the
			// dialog instead of the active frame.
			if (isPlotSpectrumOfROIDlgOpen) {
				aCurrentMZValue = itsPlotSpectrumOfROIDlg.getMZTextField()
						.getValue();
			} else {
				aCurrentMZValue = TopFrame.ACTIVE_FRAME
						.getImageParametersPanel().getMZTextField().getValue();
			}
		} catch (TKOutOfRangeException e) {
			// On an out-of-range value, the trace is printed and 0 is returned.
			e.printStackTrace();
		}
		return aCurrentMZValue;
	}

	/**
	 * 
	 * Method for getting the image data parameters for m/z scrolling based on
	 * whether the m/z dialog is opened or not.
	 * 
	 * @return ImageDataParameters
	 */
	private ImageDataParameters getImageDataParametersForMZScrolling() {
		ImageDataParameters aImageDataParameters = null;
		// This uses the same dialog-or-frame routing as the m/z value, so value and parameters
		// come from the same place.
		if (isPlotSpectrumOfROIDlgOpen) {
			aImageDataParameters = itsPlotSpectrumOfROIDlg
					.getImageDataParameters();
		} else {
			aImageDataParameters = TopFrame.ACTIVE_FRAME
					.getImageDataParameters();
		}
		return aImageDataParameters;
	}

	/**
	 * Method for updating the reconstituted image on m/z scroll
	 * 
	 * @param theReConstituteImageInfo
	 */
	private void updateReconstitutedImageForMZScrolling(
			ReConstituteImageInfo theReConstituteImageInfo) {

		// The updated image goes to the same target that the m/z value was read from.
		if (isPlotSpectrumOfROIDlgOpen) {
			// updating 2D image
			itsPlotSpectrumOfROIDlg.update2DImage(theReConstituteImageInfo);

		} else {
			// Update images
			TopFrame.ACTIVE_FRAME
					.updateReConstituteImageInfo(theReConstituteImageInfo);
		}

	}

	/**
	 * Method to check whether the Plot Spectrum Of ROI dialog is open
	 */
	public boolean isPlotSpectrumOfROIDlgOpen() {
		return isPlotSpectrumOfROIDlgOpen;
	}

	/**
	 * Method to get Plot Spectrum Of ROI dialog object
	 */
	public PlotSpectrumOfROIDlg getPlotSpectrumOfROIDlg() {
		return itsPlotSpectrumOfROIDlg;
	}

	/**
	 * Method For checking where the histogram panel needs to open or show the
	 * histogram setting
	 */
	private boolean showHistogramSettingDlg() {
		int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();
		// True only when the tab is not 1, the panel's image type is not 2, and the panel has at
		// least one ROI.
		if (aSelectedTab != 1
				&& ((OpticalImagePanel) getSelectedPanel()).getImageType() != 2
				&& ((OpticalImagePanel) getSelectedPanel()).getROIManager()
						.getRoiList().size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function convert the float value of intensity to short and
	 * normalized value(relative intensity)
	 * 
	 */
	private short[] getUpdated(float[] theDesiredIntensityValuesFloat,
			ImageDataParameters theImageDataParameters) {
		short aDesiredIntensityValues[] = new short[theDesiredIntensityValuesFloat.length];
		float[] aSortedDesiredIntensityValues = Arrays.copyOf(
				theDesiredIntensityValuesFloat,
				theDesiredIntensityValuesFloat.length);
		Arrays.sort(aSortedDesiredIntensityValues);
		// The input must not be empty: the last element of the sorted copy is the maximum, and an
		// empty array has no last element.
		float aMaxSumIntensityInAllScan = aSortedDesiredIntensityValues[aSortedDesiredIntensityValues.length - 1];
		// This also writes the maximum into the caller's parameters object.
		theImageDataParameters
				.setHighestIntensityForCurrentMbyZValue(aMaxSumIntensityInAllScan);
		for (int aScanIndex = 0; aScanIndex < theDesiredIntensityValuesFloat.length; aScanIndex++) {
			short aRelativeInstensity = 0;
			// A maximum of 0 leaves every value at 0 instead of dividing by zero.
			if (aMaxSumIntensityInAllScan == 0.0F) {
				aRelativeInstensity = 0;
			} else {
				// Scales each value to 0..255 against the maximum, and the cast truncates. For
				// example, 50 with a maximum of 200 gives 63.75, stored as 63.
				aRelativeInstensity = (short) (theDesiredIntensityValuesFloat[aScanIndex]
						* 255.0F / aMaxSumIntensityInAllScan);
			}
			aDesiredIntensityValues[aScanIndex] = aRelativeInstensity;
		}
		return aDesiredIntensityValues;
	}

	// ----------------------------------------------------------------------------------------
	/**
	 * Method for extracting ion image for MV product.
	 * 
	 * @param theMinMzValue
	 *            minimum m/z value for extracting ion image
	 * @param theMaxMzValue
	 *            maximum m/z value for extracting ion image
	 * @param theEIIAnalysisMode
	 *            0 for the mean of the scaled intensities, 1 for the maximum
	 *            intensity, 2 for a single m/z value's intensity
	 * @param theEIIOutputWindowName
	 *            name of the output window; a new session is created for the
	 *            NEW_SESSION_OUTPUT_OPTION value
	 * @param isOutputFrameExist
	 *            true if output frame exists and false otherwise
	 * @param theExistingFrameNumber
	 *            frame number of the output frame, if output frame already
	 *            exists
	 */
	// ----------------------------------------------------------------------------------------
	public void createExtractIonImage(float theMinMzValue,
			float theMaxMzValue, int theEIIAnalysisMode,
			String theEIIOutputWindowName, boolean isOutputFrameExist,
			int theExistingFrameNumber) {

		int aStartIndex = -1;
		int aEndIndex = -1;
		float[] aMZValues = (float[]) null;
		short[] aSelectedIntensityValues = (short[]) null;
		float[] aMeanedActualIntensityValues = (float[]) null;
		float aMaxOfMeanedValue = 0.0F;
		float aMeanMaxValue = 0.0F;
		int aMaxIntensityIndex = 0;

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME
				.getMVNodeInfo().getDataFileHeaderInfo();
		ImageDataParameters aImageDataParameters = (ImageDataParameters) Utility
				.createCopyOfObject(TopFrame.ACTIVE_FRAME
						.getImageDataParameters());
		OpticalImagePanel aImagePanel = null;

		TopFrame.ACTIVE_FRAME.setFrameViewSelectedFrameNumber(theExistingFrameNumber);

		int aSelectedMzValuesCount = 0;

		// Traverse according to the format.

		if (aDataFileHeaderInfo.getFileFormatType() == 1) {

			short[] aIntensityValues = (short[]) null;
			aSelectedIntensityValues = new short[aDataFileHeaderInfo
					.getScanCount()];
			aMeanedActualIntensityValues = new float[aDataFileHeaderInfo
					.getScanCount()];
			float aMaxIntensityForMz = 0.0F;
			int aSelectedMaxValuesIndex = 0;

			float[] aSelectedMaxValues = (float[]) null;
			float[] aSelectedUnionMzValues = (float[]) null;

			// Getting the indexes of first m/z and last m/z to know the actual
			// range of selected m/z values.

			aStartIndex = getIndexOfLastTraversedValueForimzML(
					aDataFileHeaderInfo, theMinMzValue);

			aEndIndex = getIndexOfLastTraversedValueForimzML(
					aDataFileHeaderInfo, theMaxMzValue);

			// An inclusive index range, so start 10 and end 14 give 5 selected m/z values.
			aSelectedMzValuesCount = aEndIndex - aStartIndex
					+ 1; // selected mzs count

			// Initilizing the array sizes of maximum intensitys and m/z values
			// as per the selected m/z count.
			aSelectedMaxValues = new float[aSelectedMzValuesCount];

			/*
			 * In mode 0 the mean is calculated from the intensity values scaled
			 * by the maximum of each selected m/z value, so the selected union
			 * m/z values are stored (aSelectedUnionMzValues) to look up their
			 * maximum intensity.
			 */
			if (theEIIAnalysisMode == 0) {
				aSelectedUnionMzValues = new float[aSelectedMzValuesCount];

			}
			// The union list is indexed with the same start and end indexes as the maxima, so the
			// two stay aligned.
			List aSelectedMZValues = new ArrayList(DBModuleFactory
					.getImageModule().getUnionMZValues(

							aDataFileHeaderInfo.getDataFileNo()));

			/*
			 * We are getting the maximum intensity values for all the selected
			 * m/z values and storing it respective to the index as per the m/z
			 * selection and adding the maximum values to get the mean value.
			 */

			for (int aIndex = aStartIndex; aIndex <= aEndIndex; aIndex++) {
				aSelectedMaxValues[aSelectedMaxValuesIndex] = DBModuleFactory
						.getDataFileModule()
						.getIntensityMaximumForMbyIndexRange(
								aDataFileHeaderInfo, aIndex, aIndex);
				aMeanMaxValue += aSelectedMaxValues[aSelectedMaxValuesIndex];

				// In mode 0 the selected union m/z values are kept for the
				// lookup of their maximum intensity.
				if (theEIIAnalysisMode == 0) {
					aSelectedUnionMzValues[aSelectedMaxValuesIndex] = Float
							.parseFloat(aSelectedMZValues.get(aIndex)
									.toString());
				}

				aSelectedMaxValuesIndex++;
			}

			// Extracting intensity values at the scan selected wise for the m/z
			// selection.
			for (int aScanIndex = 0; aScanIndex < aDataFileHeaderInfo
					.getScanCount(); aScanIndex++) {
				int aMzIndex = 0;

				float aMeanValue = 0.0F;
				// Scan numbers passed to the module are 1-based, hence aScanIndex + 1.
				SpecificScanDataInfo aSpecificScanDataInfo = DBModuleFactory
						.getDataFileModule().getSpecificScanDataInfoWithRIvalues(
								aDataFileHeaderInfo, aScanIndex
										+ 1);
				aMZValues = aSpecificScanDataInfo.getMbyZValues();
				aIntensityValues = aSpecificScanDataInfo.getRIValuesInShort();
				// Iterate through all m/z values of a scan and check whether it
				// lies between the selected m/z and Find the relative intensity
				// for the corresponding relative intensity of the m/z value.
				for (aMzIndex = 0; aMzIndex < aMZValues.length; aMzIndex++) {
					if (aMZValues[aMzIndex] >= theMinMzValue
							&& aMZValues[aMzIndex] <= theMaxMzValue) {

						/*
						 * In mode 0 find the each m/z value's max intensity and
						 * the actual intensity from the relative intensity
						 * value, and add it for the mean.
						 */
						if (theEIIAnalysisMode == 0) {

							// Arrays.binarySearch needs aSelectedUnionMzValues in ascending order,
							// and each in-range scan m/z must appear in it exactly, because the
							// returned index is used directly into aSelectedMaxValues.
							aMaxIntensityForMz = aSelectedMaxValues[Arrays.binarySearch(
											aSelectedUnionMzValues,
											aMZValues[aMzIndex])];
							// The cast to int truncates the running sum at every peak. For
							// example, an RI of 128 with a maximum of 1000 adds 501.96, which
							// becomes 501.
							aMeanValue = (int) (aMeanValue + aIntensityValues[aMzIndex] * aMaxIntensityForMz / 255.0F);

						} else if (theEIIAnalysisMode == 1) {
							// Mode 1 keeps the highest RI per scan. The array starts at 0, so a
							// scan with no peak in range stays 0.
							if (aSelectedIntensityValues[aScanIndex] < aIntensityValues[aMzIndex]) {
								aSelectedIntensityValues[aScanIndex] = aIntensityValues[aMzIndex];
							}
						}
						else if (theEIIAnalysisMode == 2) {
							// Mode 2 overwrites on each match, so the last in-range peak of the
							// scan wins.
							aSelectedIntensityValues[aScanIndex] = aIntensityValues[aMzIndex];
						}
					}
					// This early exit relies on the scan's m/z values being in ascending order. It
					// stops as soon as the next value passes the upper bound.
					if (aMzIndex + 1 < aMZValues.length
							&& aMZValues[aMzIndex + 1] > theMaxMzValue)
						break;
				}

				if (theEIIAnalysisMode == 0) {
					// The divisor is the count of selected m/z values, not the number of peaks
					// this scan actually had in range.
					aMeanValue = aMeanValue / aSelectedMzValuesCount;
					aMeanedActualIntensityValues[aScanIndex] = aMeanValue;

					if (aMaxOfMeanedValue < aMeanValue) {
						aMaxOfMeanedValue = aMeanValue;
					}
				}
			}

			/*
			 * In mode 0 we already have the mean actual values, now we need to
			 * get the relative intensity values.
			 */
			if (theEIIAnalysisMode == 0) {
				for (int aActualIntensityIndex = 0; aActualIntensityIndex < aMeanedActualIntensityValues.length; aActualIntensityIndex++) {
					// Scales the means to 0..255 by the largest mean. For example, a mean of 40
					// with a maximum of 160 gives 63.75, which rounds to 64. If every mean is 0,
					// 0/0 is NaN and Math.round returns 0.
					aSelectedIntensityValues[aActualIntensityIndex] = (short) Math
							.round(aMeanedActualIntensityValues[aActualIntensityIndex]
									/ aMaxOfMeanedValue
									* 255.0F);
				}
			}

		} else if (aDataFileHeaderInfo.getFileFormatType() == 0) {

			// Getting the m/z values of the scan
			List aMaxIntensityForCurrentMbyZList = new ArrayList();

			float aMaxIntensityForCurrentMbyZ = 0.0F;
			int aMzIndex = 0;
			// Format 0 takes the m/z axis from scan 1 only, and the index range found here is
			// applied to every scan.
			SpecificScanDataInfo aSpecificScanDataInfo = DBModuleFactory
					.getImageModule().getSpecificScanMbyZValues(

							aDataFileHeaderInfo, 1);
			aMZValues = aSpecificScanDataInfo.getMbyZValues();

			// Iterate through each m/z values to find the corresponding maximum
			// intensity value
			for (aMzIndex = 0; aMzIndex < aMZValues.length; aMzIndex++) {
				if (aMZValues[aMzIndex] >= theMinMzValue) {
					if (aStartIndex == -1) {
						aStartIndex = aMzIndex;
					}
					if (aStartIndex != -1
							&& aMZValues[aMzIndex] <= theMaxMzValue) {
						// Getting the maximum intensity for the corresponding
						// m/z value
						aMaxIntensityForCurrentMbyZ = DBModuleFactory
								.getDataFileModule()
								.getIntensityMaximumForMbyIndexRange(

										aDataFileHeaderInfo, aMzIndex, aMzIndex);
						aMaxIntensityForCurrentMbyZList
								.add(aMaxIntensityForCurrentMbyZ);
						aMeanMaxValue += aMaxIntensityForCurrentMbyZ;
					}

				}
				if (aStartIndex == -1) {
					continue;
				}
				// An exact match at the upper bound ends the range there; otherwise it ends one
				// before the first m/z above it. If the loop reaches the last m/z without either,
				// aEndIndex stays -1.
				if (aMZValues[aMzIndex] == theMaxMzValue) {
					aEndIndex = aMzIndex;
				} else if (aMZValues[aMzIndex] > theMaxMzValue) {
					aEndIndex = aMzIndex - 1;
				}
				if (aEndIndex == -1) {
					continue;
				} else {
					break;
				}
			}
			aSelectedMzValuesCount = aEndIndex - aStartIndex
					+ 1;
			if (theEIIAnalysisMode == 0) {

				aSelectedIntensityValues = new short[aDataFileHeaderInfo
						.getScanCount()];

				aMeanedActualIntensityValues = new float[aDataFileHeaderInfo
						.getScanCount()];

				// Traverse throung each scan to calculate the mean intensity
				for (int aScan = 1; aScan <= aDataFileHeaderInfo.getScanCount(); aScan++) {

					float aMeanValue = 0.0F;

					short aRIValuesForScan[] = DBModuleFactory
							.getDataFileModule()
							.getIntensityInScanForMSIMzIndexRange(

									aDataFileHeaderInfo, aScan, aStartIndex,
									aEndIndex);

					for (int aRIIndex = 0; aRIIndex < aRIValuesForScan.length; aRIIndex++) {

						// The list of maxima is read by position, so entry i must belong to m/z
						// index aStartIndex + i, in the same order as the RI values returned for
						// the scan.
						aMeanValue += aRIValuesForScan[aRIIndex]
								* Float.parseFloat(aMaxIntensityForCurrentMbyZList
										.get(aRIIndex).toString())
								/ 255.0F;

					}
					aMeanValue = aMeanValue / aSelectedMzValuesCount;
					// Scans are numbered from 1 while the array is 0-based.
					aMeanedActualIntensityValues[aScan
							- 1] = aMeanValue;

					if (aMaxOfMeanedValue < aMeanValue) {
						aMaxOfMeanedValue = aMeanValue;
					}
				}

				// Prints the largest mean to standard output.
				System.out.println("nnnnn aMaxOfMeanedValue "
						+ aMaxOfMeanedValue);

				for (int aActualIntensityIndex = 0; aActualIntensityIndex < aMeanedActualIntensityValues.length; aActualIntensityIndex++) {
					aSelectedIntensityValues[aActualIntensityIndex] = (short) Math
							.round(aMeanedActualIntensityValues[aActualIntensityIndex]
									/ aMaxOfMeanedValue
									* 255.0F);

				}
			}

			else if (theEIIAnalysisMode == 1) {
				aSelectedIntensityValues = DBModuleFactory
						.getDataFileModule()
						.getIntensityMaximumForAllScanForMbyIndexRange(

								aDataFileHeaderInfo, aStartIndex, aEndIndex);

			}

			else if (theEIIAnalysisMode == 2) {
				// Getting the intensities at the end index for all scans.
				aSelectedIntensityValues = DBModuleFactory
						.getDataFileModule()
						.getIntensityForMbyIndexRangeInBytes(

								aDataFileHeaderInfo, aEndIndex, aEndIndex);
			}
		}

		// default color palette selected
		aImageDataParameters
				.setColorGradientCode(0);
		// not invert color
		aImageDataParameters.setInvertColorGradient(false);

		// The highest intensity is taken over the whole index range, separately from the per-mode
		// values computed above.
		float aMaxIntensityForCurrentMbyZ = DBModuleFactory
				.getDataFileModule()
				.getIntensityMaximumForMbyIndexRange(
						aDataFileHeaderInfo, aStartIndex, aEndIndex);

		aImageDataParameters
				.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMbyZ);

		ReConstituteImageInfo itsReConstituteImageInfo = prepareDataForReconstitutionNew(
				aImageDataParameters, aSelectedIntensityValues);

		ImageDataParameters aEIIImageDataParameters = new ImageDataParameters();
		// The EII parameters use the mean of the per-m/z maxima. Maxima of 300, 500 and 700 give
		// 500.
		float aHighestIntensity = aMeanMaxValue / aSelectedMzValuesCount;
		aEIIImageDataParameters.setHighestIntensityForAllMbyZValues(aHighestIntensity);
		aEIIImageDataParameters.setHighestIntensityForCurrentMbyZValue(aHighestIntensity);
		// Overwriting an existing frame resets its ROI lists, optical paths, overlay data and
		// editing parameters, so nothing from the previous image carries over.
		if (isOutputFrameExist) {
			MVNodeDetailInfo aDestinationMVNodeDetailInfo = (MVNodeDetailInfo) TopFrame.ACTIVE_FRAME
					.getMVNodeInfo().getMVNodeDetailInfoMap()
					.get(theExistingFrameNumber);
			ImageEditingParameters aImageEditingParameters = new ImageEditingParameters();
			aImageEditingParameters.setImageName(aDataFileHeaderInfo
					.getDataFileName());
			aDestinationMVNodeDetailInfo
					.setFrameViewImageEditingParameters(aImageEditingParameters);
			aDestinationMVNodeDetailInfo
					.setReConstituteImageInfo(itsReConstituteImageInfo);
			aDestinationMVNodeDetailInfo
					.setImageDataParameters(aEIIImageDataParameters);
			aDestinationMVNodeDetailInfo.setMultiViewOpticalImagePath(null, "");
			aDestinationMVNodeDetailInfo
					.setMultiView2DImageEditingParameters(new ImageEditingParameters());
			aDestinationMVNodeDetailInfo
					.setMultiView3DImageEditingParameters(new ImageEditingParameters());
			aDestinationMVNodeDetailInfo
					.setMultiViewOpticalImageEditingParameters(new ImageEditingParameters());
			aDestinationMVNodeDetailInfo.setFrameViewImageType(2);
			aDestinationMVNodeDetailInfo.setFrameViewROIList(new ArrayList());
			aDestinationMVNodeDetailInfo
					.setMultiView2DImageROIList(new ArrayList());
			aDestinationMVNodeDetailInfo
					.setMultiViewOpticalImageROIList(new ArrayList());
			aDestinationMVNodeDetailInfo.setEIImageProperties(theMinMzValue,
					theMaxMzValue, theEIIAnalysisMode);
			aDestinationMVNodeDetailInfo.setFrameViewOpticalImagePath(null);
			aDestinationMVNodeDetailInfo.setOverlayReConstituteImageInfo(null);
			aDestinationMVNodeDetailInfo.setOverlayImagePath(null);
			aDestinationMVNodeDetailInfo.setOverlayImageEditingParameters(null);
			aDestinationMVNodeDetailInfo.setOverlayImageType(-1);

			int aImagePanelCount = TopFrame.ACTIVE_FRAME
					.getImagePanelFrameView().getComponentCount();

			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				JPanel aButtonAndImagePanel = (JPanel) TopFrame.ACTIVE_FRAME
						.getImagePanelFrameView().getComponent(
								aIndex);

				// Each child of the frame view is expected to hold an OpticalImagePanel at
				// component index 1.
				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
				// Only the panel showing the target frame number gets the new image and ROI
				// manager. Every panel gets a lowered border, clearing any earlier selection
				// border.
				if (aImagePanel.getFrameViewFrameNumber() == theExistingFrameNumber) {
					aImagePanel.initializeRoiManager(aDestinationMVNodeDetailInfo
									.getFrameViewROIList());
					aImagePanel
							.setImageParameters(aDestinationMVNodeDetailInfo
									.getFrameViewImageEditingParameters());
					aImagePanel.setImage("", createImage(itsReConstituteImageInfo),
							3, theExistingFrameNumber, 0.0F);
					TopFrame.ACTIVE_FRAME.getImagePanelFrameView()
							.revalidate();
					TopFrame.ACTIVE_FRAME.getImagePanelFrameView()
							.repaint();
				}
			}

			// aImagePanel holds the panel from the final loop iteration.
			TopFrame.ACTIVE_FRAME.setSelectedPanel(aImagePanel);
			TopFrame.ACTIVE_FRAME.getSelectedPanel().setBorder(
					BorderFactory.createLineBorder(
							MVInternalFrame.SELECTEDPANELBORDERCOLOR,
							2));
			itsTopFrame
					.getProjectGUIPanel()
					.getTisssueDisplayModesPanel()
					.setEnabled(true);

			itsTopFrame
					.getProjectGUIPanel()
					.getTisssueDisplayModesPanel()
					.updateImageDataParameters(aEIIImageDataParameters);

			// The node details are written to the database after the frame's data and panels are
			// updated.
			TopFrame.ACTIVE_FRAME.updateNodeDetailInfoDB();
			TopFrame.ACTIVE_FRAME.getImagePanelFrameView().revalidate();

			TopFrame.ACTIVE_FRAME.getImagePanelFrameView().repaint();
			// When the overwritten frame is the recorded copy source, the copied-frame info is
			// reset to 0.
			if ((TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID() == itsTopFrame
					.getCopiedSourceNodeID())
					&& (itsTopFrame
							.getCopiedSourceFrameNumber() == theExistingFrameNumber)) {
				itsTopFrame
						.setCopiedSourceFrameInfo(0);
			}
		} else {
			if (theEIIOutputWindowName.equals(MenuBundle
					.getValue("NEW_SESSION_OUTPUT_OPTION"))) {
				// The new session is created before the image is added, so the following frame
				// calls act on what ACTIVE_FRAME is at that point.
				itsTopFrame.getProjectManager().createNewSession();
			}
			MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(
					itsReConstituteImageInfo,
					aDataFileHeaderInfo.getDataFileName());
			aMVNodeDetailInfo.setImageDataParameters(aEIIImageDataParameters);
			aMVNodeDetailInfo.setFrameViewImageType(2);
			aMVNodeDetailInfo.setEIImageProperties(theMinMzValue, theMaxMzValue,
					theEIIAnalysisMode);
			TopFrame.ACTIVE_FRAME.addEIImageInFrameMode(aMVNodeDetailInfo);
			int aPanelCount = TopFrame.ACTIVE_FRAME.getMVNodeInfo()
					.getMVNodeDetailInfoMap().size();
			ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) TopFrame.ACTIVE_FRAME
					.getBottomPanelFrameView().getComponent(0);
			// The add-new and image-type buttons stay enabled only while the node has fewer than 3
			// frames.
			if (aPanelCount < 3) {
				aFrameParameterPanel.getAddNewButton().setEnabled(true);

				aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
				aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);
			} else {
				aFrameParameterPanel.getAddNewButton().setEnabled(false);
				aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
				aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
			}

			TopFrame.ACTIVE_FRAME.setEnableBottomPanelFields(true);
		}
		// Action state 8 is set on both the existing-frame and new-frame paths.
		itsTopFrame.setActionState(8);
	}

	private boolean isImageCoregister = false;

	public boolean isImageCoregister() {
		return isImageCoregister;
	}

	public void setImageCoregister(boolean isImageCoregister) {
		this.isImageCoregister = isImageCoregister;
	}

	public int getSourceNodeId() {
		return itsImageCoregisterInputDlg.getSourceImageInfo().getNodeInfo()
				.getNodeID();
	}

	public int getTargetNodeId() {
		return itsImageCoregisterInputDlg.getTargetImageInfo().getNodeInfo()
				.getNodeID();
	}

	public ImageCoregisterInputDlg getImageCoregisterInputDlg() {
		return itsImageCoregisterInputDlg;
	}
}
