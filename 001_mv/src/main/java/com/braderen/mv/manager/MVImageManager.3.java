package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.gui.ImageColorGradientDlg;
import com.braderen.mv.gui.ImageCoregisterDlg;
import com.braderen.mv.gui.ImageCoregisterInputDlg;
import com.braderen.mv.gui.ImageLabelColorDlg;
import com.braderen.mv.gui.ManageOverlayDlg;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.data.ProgressBarModel;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JPanel;

public class MVImageManager
{

	private TopFrame						itsTopFrame							= null;

	private PlotSpectrumDlg			itsPlotSpectrumDlg				= null;

	private boolean						isMSIFile;

	ImageCoregisterInputDlg				itsImageCoregisterInputDlg;

	ImageCoregisterDlg				aImageCoregisterDlg;

	public void shiftImageUpOrDown(boolean isShiftDown)
	{
		JPanel aSelectedPanel = getSelectedPanel();
		// Only optical image panels can shift. Any other selection is left unchanged, as in the
		// centre and flip methods.
		if (aSelectedPanel instanceof OpticalImagePanel)
		{
			((OpticalImagePanel) aSelectedPanel).shiftImageUpOrDown(isShiftDown);
		}
	}

	public void shiftImageAtCentre()
	{
		JPanel aSelectedPanel = getSelectedPanel();

		if (aSelectedPanel instanceof OpticalImagePanel)
		{
			((OpticalImagePanel) aSelectedPanel).shiftImageToCentre();
		}
	}

	public void flipImage(boolean isFlippedHorizontally)
	{
		JPanel aSelectedPanel = getSelectedPanel();

		if (aSelectedPanel instanceof OpticalImagePanel)
		{
			((OpticalImagePanel) aSelectedPanel).flipImage(isFlippedHorizontally);
		}
	}

	public void openImageLabelColorDlg()
	{
		Color aPreviousColor = TopFrame.ACTIVE_FRAME.getImageEditingParameters().getImageLabelColor();
		boolean aPreviousShownStatus = TopFrame.ACTIVE_FRAME.getImageEditingParameters().isLabelToBeShown();
		// The dialog starts from the current colour and visibility, so only a return of 0 changes
		// them.
		ImageLabelColorDlg aImageLabelColorDlg = new ImageLabelColorDlg(itsTopFrame, MenuBundle.getValue("IMG_LABEL_COLOR_DLG_TITLE"),
		    aPreviousColor, aPreviousShownStatus);
		if (aImageLabelColorDlg.showDlg() == 0)
		{
			Color aColor = aImageLabelColorDlg.getImageLabelColorChooser().getColor();
			TopFrame.ACTIVE_FRAME.getImageEditingParameters().setImageLabelColor(aColor);
			TopFrame.ACTIVE_FRAME.getImageEditingParameters().setLabelToBeShown(aImageLabelColorDlg.getImageLabelCheckBox().isSelected());
			// The frame's parameters are updated before they are pushed to the panel, so the panel
			// receives the new values.
			TopFrame.ACTIVE_FRAME.updateImageEditingParameters();
			if (getSelectedPanel() instanceof OpticalImagePanel)
			{
				((OpticalImagePanel) getSelectedPanel()).setImageParameters(TopFrame.ACTIVE_FRAME.getImageEditingParameters());
				getSelectedPanel().revalidate();
				getSelectedPanel().repaint();
			}
		}
	}

	public void openImageCoregisterInputDlg()
	{
		itsImageCoregisterInputDlg = new ImageCoregisterInputDlg(itsTopFrame, MSGBundle.getValue("SELECT_COREG_FRAMES_DLG_TITLE"));
		if (itsImageCoregisterInputDlg.showDlg() == 0)
		{
			// Kept in a field so getImageCoregisterDlg returns the last dialog shown. It stays
			// null until an input dialog has first returned 0.
			aImageCoregisterDlg = new ImageCoregisterDlg(itsTopFrame, MSGBundle.getValue("COREGISTER_IMAGE_DLG"),
			    itsImageCoregisterInputDlg.getTargetNodeDetailInfo(), itsImageCoregisterInputDlg.getSourceNodeDetailInfo());

			if (aImageCoregisterDlg.showDlg() == 0)
			{
				addCoregisteredImage(aImageCoregisterDlg);
			}
		}
	}

	public ImageCoregisterDlg getImageCoregisterDlg()
	{
		return aImageCoregisterDlg;
	}

	public void openManageOverlayDlg()
	{
		ManageOverlayDlg aManageOverlayDlg = new ManageOverlayDlg(itsTopFrame, MSGBundle.getValue("MANAGE_OVERLAY_DLG_TITLE"));

		if (aManageOverlayDlg.showDlg() == 0)
		{
			MVNodeDetailInfo aMVNodeDetailInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
			// The transparent button selects 0.4f; any other choice selects 1.0f.
			if (aManageOverlayDlg.getTransparentClrRBtn().isSelected())
			{
				aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().setOverlayDisplayMode(0.4f);
			}
			else
			{
				aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().setOverlayDisplayMode(1.0f);
			}
			ImageEditingParameters aOverlayImageEditingParameters = aMVNodeDetailInfo.getOverlayImageEditingParameters();
			if (aManageOverlayDlg.getTagOverlayCheckBox().isSelected())
			{
				aOverlayImageEditingParameters.setLabelToBeShown(true);
				aOverlayImageEditingParameters.setImageName(aManageOverlayDlg.getTagOverlayTxtField().getText());
			}
			else
			{
				aOverlayImageEditingParameters.setLabelToBeShown(false);
			}
			// On tab 2 the parameters go only to the frame. On tab 0 they are stored on the node
			// and written to the database. Other tabs do neither, but the data parameters below
			// are updated in every case.
			if (TopFrame.ACTIVE_FRAME.getSelectedTab() == 2)
			{
				itsTopFrame.setImageParameters(aOverlayImageEditingParameters);
			}
			else if (TopFrame.ACTIVE_FRAME.getSelectedTab() == 0)
			{
				aMVNodeDetailInfo.setOverlayImageEditingParameters(aOverlayImageEditingParameters);
				TopFrame.ACTIVE_FRAME.updateNodeDetailInfoDB();
			}
			// This method is called to make changes in the current ImageDataParameters as well as display images
			TopFrame.ACTIVE_FRAME.updateImageDataParameters(aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters());
		}
	}

	/** This method is used to open Image Color Gradient Dialog. */
	public void openImageColorGradientDlg()
	{
		int aCurrentColorGradientCode = TopFrame.ACTIVE_FRAME.getImageDataParameters().getColorGradientCode();
		ImageColorGradientDlg aImageColorGradientDlg = new ImageColorGradientDlg(itsTopFrame, MenuBundle.getValue("IMG_COLOR_GRADIENT_DLG_TITLE"),
		    aCurrentColorGradientCode);
		if (aImageColorGradientDlg.showDlg() == 0)
		{
			int aSelectedColorGradientCode = aImageColorGradientDlg.getSelectedColorGradientCode();
			float[] aSelectedLabelFraction = aImageColorGradientDlg.getSelectedGradientLabel().getFraction();
			Color[] aSelectedLabelColor = aImageColorGradientDlg.getSelectedGradientLabel().getColors();
			// Nothing is refreshed unless the code actually changes.
			if (aCurrentColorGradientCode != aSelectedColorGradientCode)
			{
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getSelectedClrSchemeLabel()
				    .setText(MenuBundle.getValue("SELECTEDCOLOR_SCHEME") + aImageColorGradientDlg.getSelectedColorSchemeName());
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().setFraction(aSelectedLabelFraction);
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().setColors(aSelectedLabelColor);
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().validate();
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().repaint();
				ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
				aImageDataParameters.setColorGradientCode(aSelectedColorGradientCode);
				// This method is called to make changes in the current ImageDataParameters as well as display images
				if (TopFrame.ACTIVE_FRAME.getSelectedTab() == 1)
				{
					TopFrame.ACTIVE_FRAME.setToReCreateMidAndBottomMultiViewPanel(false);
				}
				TopFrame.ACTIVE_FRAME.updateImageDataParameters(aImageDataParameters);
				itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().repaint();
				// Apply the new colour code to the overlay layers as well
				if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == 4)
				{
					// The code is narrowed to byte, so gradient codes must fit in a byte for the
					// overlay layers to receive them unchanged.
					updateMultipleOverlayColorCodeArray(aCurrentColorGradientCode, (byte) aSelectedColorGradientCode);
				}
			}
		}
	}

	public void invertColorGradient()
	{
		ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
		aImageDataParameters.setInvertColorGradient(!aImageDataParameters.isInvertColorGradient());
		// This method is called to make changes in the current ImageDataParameters as well as display images
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == 1)
		{
			TopFrame.ACTIVE_FRAME.setToReCreateMidAndBottomMultiViewPanel(false);
		}
		TopFrame.ACTIVE_FRAME.updateImageDataParameters(aImageDataParameters);
	}

	public PlotSpectrumDlg getPlotSpectrumDlg()
	{
		return this.itsPlotSpectrumDlg;
	}

	public void setPlotSpectrumDlg(PlotSpectrumDlg thePlotSpectrumDlg)
	{
		this.itsPlotSpectrumDlg = thePlotSpectrumDlg;
	}

	/**
	 * @return the isMSIFile
	 */
	public boolean isMSIFile()
	{
		return this.isMSIFile;
	}

	/**
	 * Steps the last traversed m/z value of an imzML data file down and returns the intensities of the loaded image at
	 * the new value.
	 */
	@SuppressWarnings("unchecked")
	private short[] getDecreasedImzMLFilteredIntensityValuesForLoadedImage(ProgressBarModel thePrgBarModel, DataFileHeaderInfo theDataFileHeaderInfo,
	    int theTotalScanCount, ImageDataParameters theImageDataParameters, boolean isSingleDecrease, boolean isProgressBarequired)
	{
		float[] aMZValues = (float[]) null;
		float aUpdatedMZValue = 0.000f;
		float[] aIntesityValues = (float[]) null;
		float aBinSize = theImageDataParameters.getBinSizeCurrentvalue();
		float aLastTraversedMbyZValue = theImageDataParameters.getLastTraversedMbyZValue();
		List aMByZSubListRespectiveToBinSize = new ArrayList();

		Map aMzIntensityArrayMap = new TreeMap();

		float aMZProcessedValue = 0.0f; // to store sum of values in m/z array
		int aDataPointsCount = 0;

		float[] aValidMZIntensityValues = (float[]) null;
		Map aValidScanAndMZIntensityArrayMap = new TreeMap();
		float[] aIntensitySumValues = (float[]) null;
		float aIntensitySumValue = 0;
		SpecificScanDataInfo aSpecificScanDataInfo = null;
		float[] aDesiredIntensityValuesFloat = (float[]) null;
		short[] aDesiredIntensityValues = (short[]) null;
		// Without binning the result is built directly as shorts. With binning the per-scan sums
		// are kept as floats and converted by getUpdated at the end.
		if (aBinSize == 0)
		{
			aDesiredIntensityValues = new short[theTotalScanCount];
		}
		else
		{
			aDesiredIntensityValuesFloat = new float[theTotalScanCount];
		}
		boolean isLastTraversedReachedToMaxValue = false;
		// At the maximum there is no higher neighbour to search from, so the second-last union
		// value is taken instead. The union list must then hold at least two entries.
		if (aLastTraversedMbyZValue == theImageDataParameters.getMZMaxValue())
		{// No further mbyZ
			isLastTraversedReachedToMaxValue = true;
			ArrayList aUnionList = new ArrayList(DBModuleFactory.getImageModule().getUnionMZValues(theDataFileHeaderInfo.getDataFileNo()));
			aUpdatedMZValue = Float.parseFloat(aUnionList.get(aUnionList.size() - 2).toString());
			aUnionList = null;
		}

		for (int aScanNum = 1; aScanNum <= theTotalScanCount; aScanNum++)
		{
			if (isSingleDecrease)
			{
				aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, aScanNum);
				if (isProgressBarequired)
				{
					thePrgBarModel.setMessage("Loading scan " + aScanNum + " out of " + theTotalScanCount);
				}
			}
			else
			{
				aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, aScanNum);
			}
			aMZValues = aSpecificScanDataInfo.getMbyZValues();

			aIntensitySumValue = 0.00f;
			if (aBinSize == 0)
			{// No binning

				for (int aMZIndex = 0; aMZIndex < aMZValues.length; aMZIndex++)
				{

					// Matching here and below uses exact float equality, so the compared values
					// must come from the same stored m/z data.
					if (isSingleDecrease && isLastTraversedReachedToMaxValue && aMZValues[aMZIndex] == aUpdatedMZValue)
					{
						aDesiredIntensityValues[aScanNum - 1] = DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(
						    theDataFileHeaderInfo, aScanNum, aMZIndex);
						aDataPointsCount++;
						break;
					}

					if ((aMZIndex - 1) >= 0)
					{// As we are accessing index - 1
						// The first value above the last traversed one marks the step point. If
						// its predecessor is the last traversed value itself, the candidate is two
						// places back; otherwise it is the predecessor. Scans with no value above
						// the last traversed one record nothing.
						if (aMZValues[aMZIndex] > aLastTraversedMbyZValue)
						{// We don't want values above last traversed m/z since
							// last traversal, though the mbyz array is
							// ascending
							if (aMZValues[aMZIndex - 1] == aLastTraversedMbyZValue)
							{

								if ((aMZIndex - 2) >= 0)
								{
									// Across scans aUpdatedMZValue keeps the largest candidate
									// still below the last traversed value. It starts at 0 unless
									// set by the maximum case.
									if (aUpdatedMZValue < aLastTraversedMbyZValue && aUpdatedMZValue < aMZValues[aMZIndex - 2])
									{
										aUpdatedMZValue = aMZValues[aMZIndex - 2];
									}
									if (isSingleDecrease)
									{
										aValidMZIntensityValues = new float[2];
										aValidMZIntensityValues[0] = aMZValues[aMZIndex - 2];
										aValidMZIntensityValues[1] = DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(
										    theDataFileHeaderInfo, aScanNum, aMZIndex - 2);

										aValidScanAndMZIntensityArrayMap.put(aScanNum, (float[]) aValidMZIntensityValues);
									}

								}
								break;
							}
							else
							{
								if (aMZValues[aMZIndex - 1] > aUpdatedMZValue && aMZValues[aMZIndex - 1] < aLastTraversedMbyZValue)
								{
									aUpdatedMZValue = aMZValues[aMZIndex - 1];
								}
								if (isSingleDecrease)
								{
									aValidMZIntensityValues = new float[2];
									aValidMZIntensityValues[0] = aMZValues[aMZIndex - 1];
									aValidMZIntensityValues[1] = DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(
									    theDataFileHeaderInfo, aScanNum, aMZIndex - 1);
									aValidScanAndMZIntensityArrayMap.put(aScanNum, (float[]) aValidMZIntensityValues);
								}
								break;
							}

						}
					}

				}
			}
			else
			{// Binning is enabled

				for (int aMZIndex = 0; aMZIndex < aMZValues.length; aMZIndex++)
				{
					// The window is inclusive at both ends. For example, last 500.0 with bin 0.5
					// takes 499.5 to 500.0.
					if (aMZValues[aMZIndex] >= aLastTraversedMbyZValue - aBinSize && aMZValues[aMZIndex] <= aLastTraversedMbyZValue)
					{

						// Each distinct m/z is summed only once, so the later average is taken
						// over distinct values. Intensities are still summed for every hit.
						if (!aMByZSubListRespectiveToBinSize.contains(aMZValues[aMZIndex]))
						{
							aMByZSubListRespectiveToBinSize.add(aMZValues[aMZIndex]);
							if (isSingleDecrease)
							{// do not go through repetitive steps; only one will be needed
								aMZProcessedValue += aMZValues[aMZIndex];
							}
						}

						if (isSingleDecrease)
						{// do not go through repetitive steps; only one will be needed
							aIntensitySumValue += (DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndex(theDataFileHeaderInfo, aScanNum,
							    aMZIndex));
						}

						// A data point is counted only when the next value leaves the window. A
						// window value that is the last in the scan is summed but not counted.
						if ((aMZIndex + 1) < aMZValues.length && aMZValues[aMZIndex + 1] > aLastTraversedMbyZValue)
						{
							aDataPointsCount++;
							break;
						}
					}
				}
				if (isSingleDecrease)
				{
					aDesiredIntensityValuesFloat[aScanNum - 1] = aIntensitySumValue;
				}

			}

		}
		System.gc();
		if (aBinSize == 0)
		{
			theImageDataParameters.setLastTraversedMbyZValue(aUpdatedMZValue);
			theImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, aUpdatedMZValue));
			if (isSingleDecrease)
			{
				theImageDataParameters.setMZCurrentValue(aUpdatedMZValue);
				if (!isLastTraversedReachedToMaxValue)// Collect the intensities found at the updated m/z value
				{
					// Only scans whose candidate equals the chosen m/z contribute. All other scans
					// stay 0 in the result.
					Iterator aIterator = ((Map) aValidScanAndMZIntensityArrayMap).keySet().iterator();

					int aScanKey = 0;
					while (aIterator.hasNext())
					{
						aScanKey = Integer.parseInt(aIterator.next().toString());
						aValidMZIntensityValues = (float[]) aValidScanAndMZIntensityArrayMap.get(aScanKey);
						if (aValidMZIntensityValues[0] == aUpdatedMZValue)
						{
							aDataPointsCount++;

							// The intensity is truncated to int and then narrowed to short, so
							// values outside the short range wrap.
							aIntensitySumValue = ((int) aValidMZIntensityValues[1]);
							aDesiredIntensityValues[aScanKey - 1] = (short) ((int) aIntensitySumValue);
						}
					}
				}
				theImageDataParameters.setDataPointsCount(aDataPointsCount);
				int aCurrentMbzValueIndex = theImageDataParameters.getLastTraversedMbyZIndex();
				// The range is a single index, so this is the peak intensity at exactly the new
				// m/z index.
				float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo,
				    aCurrentMbzValueIndex, aCurrentMbzValueIndex);

				theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
			}
		}
		else
		{
			if (!aMByZSubListRespectiveToBinSize.isEmpty())
			{
				// This holds the smallest m/z in the window, which becomes the new last traversed
				// value. If the smallest value is the current last value, nothing lower exists and
				// null is returned.
				float aMaxMZInListValue = Float.parseFloat(Collections.min(aMByZSubListRespectiveToBinSize).toString());
				if (aMaxMZInListValue == theImageDataParameters.getLastTraversedMbyZValue())
				{
					return null;
				}
				theImageDataParameters.setLastTraversedMbyZValue(aMaxMZInListValue);
				theImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, aMaxMZInListValue));
				if (isSingleDecrease)
				{// do not go through repetitive steps; only one will be needed

					// For example, distinct values 499.6, 499.8 and 500.0 sum to 1499.4. Their
					// mean, 499.8, becomes the current m/z, while 499.6 becomes the last traversed
					// value.
					aUpdatedMZValue = (float) aMZProcessedValue / aMByZSubListRespectiveToBinSize.size();
					theImageDataParameters.setDataPointsCount(aDataPointsCount);
					theImageDataParameters.setMZCurrentValue(aUpdatedMZValue);
					int aCurrentMbzValueIndex = theImageDataParameters.getLastTraversedMbyZIndex();
					float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo,
					    aCurrentMbzValueIndex, aCurrentMbzValueIndex);
					theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
				}

				aMByZSubListRespectiveToBinSize = null;
				aDesiredIntensityValues = getUpdated(aDesiredIntensityValuesFloat, theImageDataParameters);
			}
		}
		System.gc();
		return aDesiredIntensityValues;
	}

}
