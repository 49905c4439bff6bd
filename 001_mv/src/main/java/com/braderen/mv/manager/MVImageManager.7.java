package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.gui.HistogramSettingDlg;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotHistogramDlg;
import com.braderen.mv.gui.PlotHistogramOfROIDlg;
import com.braderen.mv.gui.ViewImageFilePropertiesDlg;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;
import javax.swing.JPanel;

/**
 *
 * This class is responsible to perform image specific actions e.g.
 * increase m/z by single/double unit etc.
 */

public class MVImageManager {
    private TopFrame itsTopFrame = null;
    private HistogramSettingDlg itsHistogramSettingDlg = null;
    private PlotHistogramDlg itsPlotHistogramDlg = null;
    private PlotHistogramOfROIDlg itsPlotHistogramOfROIDlg = null;
    /**
     * True only while the ROI histogram plot dialog's showDlg call is in progress.
     */
    private boolean isPlotHistogramOfROIDlgOpen = false;
    
    /**
     * Builds a new OpticalImagePanel of the requested size, showing the same image as the selected
     * panel. Returns null when the selected optical panel has no buffered image. Returns the
     * selected panel itself when it is not an OpticalImagePanel.
     */
    public JPanel resizeActiveImagePanel(int theImageWidth, int theImageHeight) {
        JPanel aImagePanel = getSelectedPanel();

        if (aImagePanel instanceof OpticalImagePanel) {
            if (((OpticalImagePanel) aImagePanel).getBufferedImage() == null) {
                return null;
            } else {
                JPanel aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
                aPanel.setSize(theImageWidth, theImageHeight);

                int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();

                ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();

                // Tab 0 takes its ROI list and editing parameters from the frame-view entries of
                // the node detail info. Other tabs take the multi-view optical entries for type 2
                // images and the multi-view 2D entries for everything else.
                if (aSelectedTab == 0) {
                    ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());

                    ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                    ((OpticalImagePanel) aPanel).setPanelForRoiList();
                    aPanel.setPreferredSize(new Dimension(theImageWidth, theImageHeight));
                    ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
                    ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);

                    // Type 2 images are reloaded from their path with no buffered image and m/z
                    // 0.0. Every other type is rebuilt from the active frame's reconstituted
                    // image, with an empty path, type 0 and the current m/z value.
                    if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                        ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
                    } else {
                        BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                        ((OpticalImagePanel) aPanel).setImage("", aImage, 0, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
                    }
                } else {
                    aPanel.setPreferredSize(new Dimension(theImageWidth, theImageHeight));

                    if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                        ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());

                        ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                        ((OpticalImagePanel) aPanel).setPanelForRoiList();

                        ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                        ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                        ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
                    } else {
                        ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());

                        ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                        ((OpticalImagePanel) aPanel).setPanelForRoiList();

                        ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                        ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                        BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                        ((OpticalImagePanel) aPanel).setImage("", aImage, 0, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
                    }
                }
                return aPanel;
            }
        }
        return aImagePanel;
    }

    /**
     * Builds a new OpticalImagePanel of the given size for printing, taking its ROI list and
     * editing parameters by the same tab and image-type rules as resizeActiveImagePanel. On tab 0
     * the selected panel must be an OpticalImagePanel, since it is cast there without a type
     * check.
     */
    public JPanel getPrintableOpticalImagePanel(int theWidth, int theHeight) {
        JPanel aImagePanel = getSelectedPanel();

        if (aImagePanel instanceof OpticalImagePanel) {
            // Only an optical panel is checked for a missing image; any other panel passes this
            // point.
            if (((OpticalImagePanel) aImagePanel).getBufferedImage() == null) {
                return null;
            }
        }

        JPanel aPanel = null;
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();

        ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();

        if (aSelectedTab == 0) {
            aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);

            ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());
            ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
            ((OpticalImagePanel) aPanel).setPanelForRoiList();

            aPanel.setSize(new Dimension(theWidth, theHeight));
            aPanel.setPreferredSize(new Dimension(theWidth, theHeight));

            ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
            ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);

            if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
            } else {
                BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ((OpticalImagePanel) aPanel).setImage("", aImage, 0, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            }
        } else {
            // On tabs other than 0, a non-optical panel is returned unchanged and no new panel is
            // built.
            if (!(aImagePanel instanceof OpticalImagePanel)) {
                return aImagePanel;
            }
            aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
            aPanel.setSize(new Dimension(theWidth, theHeight));
            aPanel.setPreferredSize(new Dimension(theWidth, theHeight));

            if (((OpticalImagePanel) aImagePanel).getImageType() == 2) {
                ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
                ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                ((OpticalImagePanel) aPanel).setPanelForRoiList();
                ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, 2, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
            } else {
                ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());
                ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                ((OpticalImagePanel) aPanel).setPanelForRoiList();
                BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                ((OpticalImagePanel) aPanel).setImage("", aImage, 0, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            }
        }
        return aPanel;
    }

    /**
     * Does nothing when no internal frame is active.
     */
    public void viewImageFileProperties() {
        if (TopFrame.ACTIVE_FRAME != null) {
            ViewImageFilePropertiesDlg aViewImageFilePropertiesDlg = new ViewImageFilePropertiesDlg(itsTopFrame, MenuBundle.getValue("VIEW_FILE_PROPERTIES_DLG_TITLE"), TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo());
            aViewImageFilePropertiesDlg.showDlg();
        }
    }

    /**
     * Returns the position of the first union m/z value that is greater than or equal to the given
     * value, walking the set in its sorted order. Returns -1 when the set is empty or every value
     * is smaller. For the set {100.0, 200.5, 300.0}, 150.0 gives 1, 100.0 gives 0 and 400.0 gives
     * -1.
     */
    private int getIndexOfLastTraversedValueForimzML(DataFileHeaderInfo theDataFileHeaderInfo, float theUpdatedMZValue) {
        int aIndexOfLastTraversedValue = -1;
        // The union m/z set is fetched again by data file number on every call.
        TreeSet aUnionMZValues = DBModuleFactory.getImageModule().getUnionMZValues(theDataFileHeaderInfo.getDataFileNo());
        Iterator aMZValuesSetIterator = aUnionMZValues.iterator();
        int aCurrentIteratorIndex = -1;

        while (aMZValuesSetIterator.hasNext()) {
            aCurrentIteratorIndex++;

            // Each element is compared through its string form parsed as a float, so an element
            // whose text is not a float throws NumberFormatException. An exact match counts as
            // found.
            if (theUpdatedMZValue <= Float.parseFloat(aMZValuesSetIterator.next().toString())) {
                aIndexOfLastTraversedValue = aCurrentIteratorIndex;
                break;
            }
        }
        return aIndexOfLastTraversedValue;
    }

    public void removeImagingDataFile() {
        itsTopFrame.getProjectManager().removeImageFromTree();
    }

    public void updateBinSizeWithProgressBar() {
        final ImageParametersPanel aImageParametersPanel = TopFrame.ACTIVE_FRAME.getImageParametersPanel();
        // The document's previous value is read before validation and handed to updateBinSize
        // along with the panel.
        final String aPreviousBinSizeTextValue = ((com.braderen.toolkit300.utility.FloatDocument) aImageParametersPanel.getBinSizeTextField().getDocument()).getPreviousValue();
        //validate the entered value
        if (!aImageParametersPanel.validateEnteredValue(aImageParametersPanel.getBinSizeTextField())) {
            // An invalid entry ends the action here: no progress flag is consumed and nothing is
            // updated.
            return;
        }
        // The flag is consumed here, once, before any work starts. The worker thread and the
        // direct call both receive this same value.
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            // The update runs on this worker thread and marks the model done only after it
            // returns, while the calling thread goes on to show the progress dialog.
            Thread aThread = new Thread() {
                public void run() {
                    updateBinSize(aImageParametersPanel, aPreviousBinSizeTextValue, aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            // The dialog is shown after the thread has started, so the update may already be
            // running or finished when it appears.
            aDlg.showDlg();
        } else {
            // Without a progress bar the update runs on the calling thread. The model is still
            // passed, but no dialog is built for it.
            updateBinSize(aImageParametersPanel, aPreviousBinSizeTextValue, aPrgBarModel, isProgressBarRequired);
        }
    }

    public void updateImageAtGivenMZValueWithProgressBar() {
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel;
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    updateImageAtGivenMZValue(aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            updateImageAtGivenMZValue(aPrgBarModel, isProgressBarRequired);
        }
    }

    public void increaseMbyZBySingleUnitWithProgressBar() {
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel;
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    increaseMbyZBySingleUnit(aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            increaseMbyZBySingleUnit(aPrgBarModel, isProgressBarRequired);
        }
    }

    public void increaseMbyZByDoubleUnitWithProgressBar() {
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel;
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    increaseMbyZByDoubleUnit(aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            increaseMbyZByDoubleUnit(aPrgBarModel, isProgressBarRequired);
        }
    }

    public void decreaseMbyZBySingleUnitWithProgressBar() {
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel;
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    decreaseMbyZBySingleUnit(aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            decreaseMbyZBySingleUnit(aPrgBarModel, isProgressBarRequired);
        }
    }

    public void decreaseMbyZByDoubleUnitWithProgressBar() {
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel;
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    decreaseMbyZByDoubleUnit(aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            decreaseMbyZByDoubleUnit(aPrgBarModel, isProgressBarRequired);
        }
    }

    /**
     * Reads and clears the data-file module's progress-bar flag in one step. Only the first call
     * after the flag is set returns true; any later call for the same action gets false and runs
     * without a dialog.
     */
    public boolean isProgressBarForLoadingRequired() {
        boolean isProgressBarRequired = false;

        if (DBModuleFactory.getDataFileModule().isProgressBarRequired() == true) {
            isProgressBarRequired = true;
            DBModuleFactory.getDataFileModule().setProgressBarRequired(false);
        }
        return isProgressBarRequired;
    }

    public void openROIPlotSpectrumDialog() {
        JPanel aSelectedPanel = getSelectedPanel();

        if (aSelectedPanel instanceof OpticalImagePanel) {
            ((OpticalImagePanel) aSelectedPanel).openROIPlotSpectrumDialog();
        }
    }

    public void openHistogramDialog() {
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();

        // On tab 1 the condition stops before the cast, so the selected panel need not be an
        // OpticalImagePanel there. On any other tab it must be one.
        if (aSelectedTab == 1 || ((OpticalImagePanel) getSelectedPanel()).getImageType() == 2) {
            return;
        } else if (((OpticalImagePanel) getSelectedPanel()).getImageType() == 0) {
            double aActualIntensityLowerRange;
            double aActualIntensityUpperRange;
            int aNoOfBins;

            MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
            ImageDataParameters aImageDataParameters = aMVInternalFrame.getImageDataParameters();
            itsHistogramSettingDlg = new HistogramSettingDlg(itsTopFrame, MenuBundle.getValue("HISTOGRAM_TITLE") + " Settings", aImageDataParameters);

            // The plot dialog is built only when the settings dialog returns 0, and
            // itsPlotHistogramDlg is replaced on each such run.
            if (itsHistogramSettingDlg.showDlg() == 0) {
                aActualIntensityLowerRange = itsHistogramSettingDlg.getMinIntensity();
                aActualIntensityUpperRange = itsHistogramSettingDlg.getMaxIntensity();
                aNoOfBins = itsHistogramSettingDlg.getNoOfBins();

                itsPlotHistogramDlg = new PlotHistogramDlg(itsTopFrame, aActualIntensityLowerRange, aActualIntensityUpperRange, aNoOfBins);
                itsPlotHistogramDlg.showDlg();
            }
        }
    }

    public void openHistogramOfROIDialog() {

        // The cast and the type check run only when showHistogramSettingDlg returns true, because
        // && short-circuits.
        if (showHistogramSettingDlg() && ((OpticalImagePanel) getSelectedPanel()).getImageType() == 0) {
            double aActualIntensityLowerRange;
            double aActualIntensityUpperRange;
            int aNoOfBins;

            MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
            ImageDataParameters aImageDataParameters = aMVInternalFrame.getImageDataParameters();
            itsHistogramSettingDlg = new HistogramSettingDlg(itsTopFrame, MenuBundle.getValue("HISTOGRAM_TITLE") + " Settings", aImageDataParameters);

            if (itsHistogramSettingDlg.showDlg() == 0) {
                int aOption = -1;
                aActualIntensityLowerRange = itsHistogramSettingDlg.getMinIntensity();
                aActualIntensityUpperRange = itsHistogramSettingDlg.getMaxIntensity();
                aNoOfBins = itsHistogramSettingDlg.getNoOfBins();

                itsPlotHistogramOfROIDlg = new PlotHistogramOfROIDlg(itsTopFrame, aImageDataParameters, MSGBundle.getValue("ANALYZE_PLOT_HISTOGRAM_OF_ROI_TITLE"), aActualIntensityLowerRange, aActualIntensityUpperRange, aNoOfBins);
                // The flag is true only for the duration of the showDlg call and is cleared once
                // that call returns.
                isPlotHistogramOfROIDlgOpen = true;
                aOption = itsPlotHistogramOfROIDlg.showDlg();
                isPlotHistogramOfROIDlgOpen = false;
            }
        }
    }

    /**
     * Returns the dialog from the most recent openHistogramDialog run or setter call, or null
     * before either has happened.
     */
    public PlotHistogramDlg getPlotHistogramDlg() {
        return itsPlotHistogramDlg;
    }

    public void setPlotHistogramDlg(PlotHistogramDlg thePlotHistogramDlg) {
        this.itsPlotHistogramDlg = thePlotHistogramDlg;
    }

    public PlotHistogramOfROIDlg getPlotHistogramOfROIDlg() {
        return itsPlotHistogramOfROIDlg;
    }

}
