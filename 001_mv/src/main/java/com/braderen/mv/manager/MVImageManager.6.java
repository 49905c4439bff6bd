package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.mv.gui.SeparateMaximizeDialog;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.TKOutOfRangeException;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Drives m/z scrolling, bin size changes and the high-resolution dialog. Image state is read from
 * TopFrame.ACTIVE_FRAME, while message dialogs and the cursor go through itsTopFrame.
 */
public class MVImageManager {
    private TopFrame itsTopFrame              = null;
    private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;
    private boolean isPlotSpectrumOfROIDlgOpen = false;

    // This method is used for m/z scrolling.(it is increase value by double value)
    public void increaseMbyZByDoubleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
        ProgressBarModel     aPrgBarModel           = new ProgressBarModel();
        // Every return below resets the cursor to the default first. Any new early return must do
        // the same, or the wait cursor stays.
        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        ImageDataParameters  aImageDataParameters   = getImageDataParametersForMZScrolling();
        float                aCurrentMZValue        = getCurrentMZValueForMZScrolling();
        DataFileHeaderInfo   aDataFileHeaderInfo    = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
        int                           aTotalScanCount         = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();
        boolean                       isSingleIncrease        = false;
        short[]                       aDesiredIntensityValues = null;
        boolean                       isMZSelectedByUser      = false;
        String                        aErrorMSG               = null;

        // The message is built before the fetch, so it names the starting point. With bin size 0
        // the start is the last traversed value and the message names only that value. Otherwise
        // it names the range from the current m/z to m/z plus bin size, e.g. "500.0 and (500.0 +
        // 0.5)".
        if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
            aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
            aErrorMSG = MSGBundle.getValue("NO_GREATER_VALUE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
        } else {
            aImageDataParameters.setMZCurrentValue(aCurrentMZValue);
            aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + " and (" +aImageDataParameters.getMZCurrentValue()+ " + " +aImageDataParameters. getBinSizeCurrentvalue() +")"+ MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
        }

        // When the position is already at the maximum, nothing is read and the traversed value is
        // left unchanged.
        if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
            JOptionPane.showMessageDialog(itsTopFrame, aErrorMSG, PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        // Only the format 0 call receives this array. On the other format it is passed on as
        // allocated.
        float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
        // File format type 0 goes through the MSI method and any other type through the imzML one.
        if (aDataFileHeaderInfo.getFileFormatType() == 0) {
            // Two passes make the double step. This first pass, with isSingleIncrease false, only
            // decides whether to go on. Its result is checked for null, and the traversed value it
            // leaves is compared with the maximum. The second pass then replaces its intensities.
            aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(aPrgBarModel, aDataFileHeaderInfo, aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired, aDesiredIntensityValuesInFloat);
            if (aDesiredIntensityValues == null || aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG ,PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                aErrorMSG = null;
                // The traversed value is put back to the m/z read at the start only when the
                // maximum was reached, so the next scroll starts from there. A null result alone
                // leaves it as the call left it.
                if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                    aImageDataParameters.setLastTraversedMbyZValue(aCurrentMZValue);
                }
                return;
            }
            isSingleIncrease = true;  // second call to create image which we wants to increase exactly by double unit.
            aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(aPrgBarModel, aDataFileHeaderInfo, aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired, aDesiredIntensityValuesInFloat);
        } else {
            aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(aPrgBarModel, aDataFileHeaderInfo, aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired);
            if (aDesiredIntensityValues == null || aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG ,PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                aErrorMSG = null;
                if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                    aImageDataParameters.setLastTraversedMbyZValue(aCurrentMZValue);
                }
                return;
            }
            isSingleIncrease = true;  // second call to create image which we wants to increase exactly by double unit.
            aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(aPrgBarModel, aDataFileHeaderInfo, aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired);
        }
        // The second pass can still return null, and the traversed value is not put back on this
        // path.
        if (aDesiredIntensityValues == null) {
            JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG ,PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            aErrorMSG = null;    
            return;
        }
        // The ROI spectrum dialog gets the new intensities only while it is flagged open and
        // exists.
        if(isPlotSpectrumOfROIDlgOpen && itsPlotSpectrumOfROIDlg != null) {
             itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
        }
        ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);
        updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);
        // The array holds one short per scan. The reference is dropped and a collection requested
        // before the cursor is reset.
        aDesiredIntensityValues = (short[]) null;
        System.gc();
        itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
     }
    
    //This method is used to update bin size. 
    public void updateBinSize(ImageParametersPanel theImageParametersPanel, String thePreviousBinSizeTextValue, ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
            // The new bin size is stored before anything is checked. Each failure path puts the
            // previous text back into the field and re-reads it, so the stored size and the field
            // agree. This method disables the field and OK button but never re-enables them.
            aImageDataParameters.setBinSizeCurrentvalue(theImageParametersPanel.getBinSizeTextField().getValue());
            theImageParametersPanel.getBinSizeTextField().setEditable(false);
            theImageParametersPanel.getBinSizeOKButton().setEnabled(false);
            DataFileHeaderInfo  aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
            int aTotalScanCount = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();
            short[] aDesiredIntensityValues;
            aDesiredIntensityValues = null;
            // Bin size 0 snaps the stored position to the first m/z at or above the current value.
            // For example, values 100.1, 100.5 and 101.0 with current 100.3 give index 1 and value
            // 100.5. If no value is that large, the index and value keep their old values.
            if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
                if (aDataFileHeaderInfo.getFileFormatType() == 0) {
                    float[] aMSIMByZValues = DBModuleFactory.getDataFileModule().getMbyZValues(aDataFileHeaderInfo, 1);
                    for (int aMZIndex=0;aMZIndex<aMSIMByZValues.length;aMZIndex++) {
                        if (aMSIMByZValues[aMZIndex] >= aImageDataParameters.getMZCurrentValue()) {
                            aImageDataParameters.setLastTraversedMbyZIndex(aMZIndex);
                            aImageDataParameters.setLastTraversedMbyZValue(aMSIMByZValues[aMZIndex]);
                            break;
                        }
                    }
                } else {
                    // For this format only the index is updated here, not the traversed value.
                    aImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(aDataFileHeaderInfo,aImageDataParameters.getMZCurrentValue()));
                }
                // The playback actions follow the position just stored, so they are refreshed only
                // on this path.
                itsTopFrame.getDoublePlayBackAction().setEnabled(aImageDataParameters.isDoubleBackwardActionEnable());
                itsTopFrame.getSinglePlayBackAction().setEnabled(aImageDataParameters. isSingleBackwardActionEnable());
                itsTopFrame.getDoublePlayForwordAction().setEnabled(aImageDataParameters.isDoubleForwardActionEnable());
                itsTopFrame. getSinglePlayForwordAction().setEnabled(aImageDataParameters.isSingleForwardActionEnable());
            }
            // The bin size update uses one pass with isSingleIncrease true, unlike the two passes
            // of the double scroll.
            boolean               isSingleIncrease   = true;
            boolean               isMZSelectedByUser = false;
            String                aErrorMSG          = "Value ("+aImageDataParameters.getMZCurrentValue()+" + "+aImageDataParameters. getBinSizeCurrentvalue()+")" +MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
            if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG,PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
                theImageParametersPanel.getBinSizeTextField().setText(thePreviousBinSizeTextValue);
                aImageDataParameters.setBinSizeCurrentvalue(theImageParametersPanel.getBinSizeTextField().getValue());
                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
            if (aDataFileHeaderInfo.getFileFormatType() == 0) {
                aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(thePrgBarModel, aDataFileHeaderInfo,aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired,aDesiredIntensityValuesInFloat);
            } else {
                aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(thePrgBarModel, aDataFileHeaderInfo,aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired);
            }
            if (aDesiredIntensityValues == null) {
                JOptionPane.showMessageDialog(itsTopFrame, aErrorMSG, PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                theImageParametersPanel.getBinSizeTextField().setText(thePreviousBinSizeTextValue);
                aImageDataParameters.setBinSizeCurrentvalue(theImageParametersPanel.getBinSizeTextField().getValue());
                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                aErrorMSG = null;
                return;
            }
            TopFrame.ACTIVE_FRAME.updateReConstituteImageInfo(prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues));
        } catch (TKOutOfRangeException e1) {
            e1.printStackTrace();
        }
        itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

    }

    public void displayHighResolutionImage() {
        String aTitle = "";
        JPanel aImagePanel = getSelectedPanel();
        boolean is2DOrOpticalImagePanel = aImagePanel instanceof OpticalImagePanel;
        // An optical panel with no image opens no dialog.
        if (is2DOrOpticalImagePanel && ((OpticalImagePanel) aImagePanel).getBufferedImage() == null) {
            return;
        }
        JPanel aPanel = null;
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();
        ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
        // Tabs 0 and 2 take ROIs and editing parameters from the frame view, and other tabs take
        // them from the multi-view lists. This branch casts the selected panel to
        // OpticalImagePanel without a check.
        if (aSelectedTab == 0 || aSelectedTab == 2) {
            aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
            ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
            ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());
            ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
            ((OpticalImagePanel)aPanel). setPanelForRoiList();
            aPanel.setPreferredSize(new Dimension(800, 600));
            ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
            ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
            // Type 2 is loaded from its path with m/z 0. Any other type shows the reconstituted
            // image at the current m/z, under the type 3 title or the 2D title.
            if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(),0);
            } else {
                if (((OpticalImagePanel) aImagePanel).getImageType() == 3) {
                    aTitle = MenuBundle.getValue("EXTRACT_ION_IMAGE_TITLE");
                } else {
                    aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");
                }   
                BufferedImage  aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ((OpticalImagePanel)aPanel).setImage("", aImage, ((OpticalImagePanel) aImagePanel).getImageType(), ((OpticalImagePanel) aImagePanel). getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            } 
            // This runs after the title is set, so an overlay always shows the overlay title.
            if (((OpticalImagePanel) aImagePanel).getFloatingImagePanelTobeOverlay() != null) {
                TopFrame.ACTIVE_FRAME.prepareOverlayImagePanel(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo(((OpticalImagePanel) aPanel).getFrameViewFrameNumber()), ((OpticalImagePanel) aPanel),((OpticalImagePanel) aPanel).getFrameViewFrameNumber());
                aTitle = MenuBundle.getValue("OVERLAY_IMAGE_TITLE");
            }
        } else { 
           if (is2DOrOpticalImagePanel) {
               if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                   aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
                   ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
                   aPanel.setPreferredSize(new Dimension(800, 600));
                   aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
                   ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
                   ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
                   ((OpticalImagePanel)aPanel). setPanelForRoiList();
                   ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                   ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
                   ((OpticalImagePanel)aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(),0);
               } else {
                   aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
                   ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
                   aPanel.setPreferredSize(new Dimension(800, 600));
                   aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");
                   ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());
                   ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
                   ((OpticalImagePanel)aPanel). setPanelForRoiList();
                   BufferedImage  aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                   ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                   ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
                   ((OpticalImagePanel)aPanel).setImage("", aImage, 0, ((OpticalImagePanel) aImagePanel). getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
               }
           } else {
               boolean isMaximizeOrHighResDlg = true; 
               // A selected panel that is not an OpticalImagePanel is shown as the 3D view.
               aPanel = TopFrame.ACTIVE_FRAME.get3DImagePanelForMaxOrHighResDlg(new Dimension(800, 600));
               aTitle = MenuBundle.getValue("3D_IMAGE_TITLE");
           }
        }
         aPanel.setBorder(BorderFactory.createLoweredBevelBorder());
         boolean isHighResolutionDlg = true;
         // The dialog is fixed-size, and every branch asks for an 800 by 600 panel.
         boolean isResizable = false;
         SeparateMaximizeDialog aSeparateDialog;
         aSeparateDialog = new SeparateMaximizeDialog(itsTopFrame, aTitle, aPanel, isHighResolutionDlg, isResizable);
         aSeparateDialog.showDlg();
    }
}
