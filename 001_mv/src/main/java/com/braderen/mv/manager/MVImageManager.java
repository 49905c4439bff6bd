/*
 * Loads imaging data files and optical images into the project, turns intensity data into colour
 * images, and moves the displayed image through its m/z values. Opening a data file runs its
 * parser on a worker thread behind a progress dialog; performPreProcessingData then builds a
 * DataFileHeaderInfo, lets the user confirm the settings, stores the header and passes a first
 * ReConstituteImageInfo to add, which puts it in the tree and the image window. The m/z stepping
 * methods read and update a shared ImageDataParameters, whose last traversed m/z value and index
 * mark where each step starts. The isPlotSpectrumOfROIDlgOpen flag, set only while the ROI
 * spectrum dialog is shown, decides whether those parameters and results belong to that dialog or
 * to TopFrame.ACTIVE_FRAME. Other methods forward zoom, shift, flip and rotate requests to the
 * selected OpticalImagePanel, open analysis and colour dialogs, and build extracted ion,
 * coregistered, pasted and multiple overlay images.
 */
package com.braderen.mv.manager;

import com.braderen.mv.data.GUIConstants;
import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.gui.HistogramSettingDlg;
import com.braderen.mv.gui.ImageColorGradientDlg;
import com.braderen.mv.gui.ImageCoregisterDlg;
import com.braderen.mv.gui.ImageCoregisterInputDlg;
import com.braderen.mv.gui.ImageFilePropertiesDlg;
import com.braderen.mv.gui.ImageLabelColorDlg;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.ManageOverlayDlg;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.OverlayMultipleImagesInputDlg;
import com.braderen.mv.gui.PlotHistogramDlg;
import com.braderen.mv.gui.PlotHistogramOfROIDlg;
import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.mv.gui.SeparateMaximizeDialog;
import com.braderen.mv.gui.ViewImageFilePropertiesDlg;
import com.braderen.mv.parser.ImgFileParserDataInput;
import com.braderen.mv.parser.ImzmlFileParserDataInput;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.PFileChooser;
import com.braderen.toolkit300.utility.ProgressDlg;
import com.braderen.toolkit300.utility.TKOutOfRangeException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is managing all the Image's operations. 
 *
 * Coordinates m/z scrolling and direct m/z selection for the active frame. It fetches filtered
 * intensities for the loaded image, rebuilds the reconstituted image and keeps the ROI spectrum
 * dialog in step.
 *
 * Drives m/z scrolling, bin size changes and the high-resolution dialog. Image state is read from
 * TopFrame.ACTIVE_FRAME, while message dialogs and the cursor go through itsTopFrame.
 *
 *
 * This class is responsible to perform image specific actions e.g.
 * increase m/z by single/double unit etc.
 *
 * Manager class of MV product for all the functionalities regarding the images
 * in MV product.
 *
 * Coordinates coregistration, pasting and multiple overlay images for the active frame, using the
 * top frame for project, session and tree access.
 */
public class MVImageManager {

    // *****************************************************************//
    // *********************** Class Variable ***************************//
    // *****************************************************************//

    // **********************************************************************
    // Variables
    // **********************************************************************

    /**
     * itsTopFrame is the reference to TopFrame
     **/
    private TopFrame itsTopFrame = null;

    /**
     * Starts at the working directory and is replaced by the parent folder of each file chosen in
     * openMSIDataFile, openImzmlDataFile and importOpticalImage, so the next file chooser opens
     * where the last one left off. After an optical image import it points at the project's
     * optical images folder, because it is taken from the copied file rather than from the source
     * file.
     */
    private String itsLastVisitedDir = System.getProperty("user.dir");

    // ****************************************************************//
    // *********************** Image Parameters **************************//
    // ****************************************************************//

    public static final int FIRST_MSI_DATA_KEY = 1;
    public static final byte SUM_INTENSITY_ARRAY_SIZE = 1;
    public static final byte SUM_INTENSITY_ARRAY_INDEX = 0;
    public static final byte VALID_MZ_INTENSITY_ARRAY_SIZE = 2;
    public static final byte VALID_MZ_INDEX = 0;
    public static final byte VALID_INTENSITY_INDEX = 1;

    /**
     * Kept as a field so getPlotSpectrumDlg can hand it out and updateImageAtGivenMZValue can ask
     * whether a spectrum is being analysed; it stays null until openPlotSpectrumDialog has shown a
     * dialog at least once.
     */
    private PlotSpectrumDlg itsPlotSpectrumDlg = null;
    /**
     * Replaced each time a histogram dialog is opened; openHistogramDialog and
     * openHistogramOfROIDialog both write it and then read the chosen intensity range and bin
     * count back from it.
     */
    private HistogramSettingDlg itsHistogramSettingDlg = null;
    private PlotHistogramDlg itsPlotHistogramDlg = null;
    /**
     * Assigned on the worker thread started by openPlotSpectrumOfROIDialog and read on the calling
     * thread once the progress dialog returns, so that method depends on the worker having
     * finished before showDlg is called on it. The m/z stepping methods also send intensities and
     * images to it while isPlotSpectrumOfROIDlgOpen is true.
     */
    private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;
    private PlotHistogramOfROIDlg itsPlotHistogramOfROIDlg = null;
    /**
     * Preferred panel size used for the high-resolution dialog built by displayHighResolutionImage
     * and for the 3D panel requested from the active frame.
     */
    public static final int MAXIMIZE_DLG_WIDTH = 800;
    public static final int MAXIMIZE_DLG_HEIGHT = 600;

    /**
     * True only between the showDlg call of the ROI spectrum dialog and its return. While true,
     * getImageDataParametersForMZScrolling, getCurrentMZValueForMZScrolling and
     * updateReconstitutedImageForMZScrolling read from and write to that dialog instead of the
     * active frame, and the stepping methods pass it the float intensities of each new step.
     */
    private boolean isPlotSpectrumOfROIDlgOpen = false;
    private boolean isPlotHistogramOfROIDlgOpen = false;

    /** 
     * Whether the last opened data file is an MSI file, and whether the data 
     * was taken from an imzML file.
     */
    private boolean isMSIFile;
    /**
     * Only ever set to true, by openImzmlDataFile. performPreProcessingData reads it together with
     * isMSIFile to pick how the last m/z index is found; both open methods leave one of the two
     * flags true, so from them that choice always goes the same way.
     */
    private boolean isMSIConvertedFromImzmlFile;

    /**
     * Kept after the dialogs close because getSourceNodeId, getTargetNodeId,
     * getImageCoregisterInputDlg and getImageCoregisterDlg read them; those getters assume
     * openImageCoregisterInputDlg has run at least once, otherwise the fields are still null.
     */
    ImageCoregisterInputDlg itsImageCoregisterInputDlg;
    ImageCoregisterDlg aImageCoregisterDlg;

	/**
	 * Only read and written through isImageCoregister and setImageCoregister in this class.
	 */
	private boolean isImageCoregister = false;


    /**
     * Constructor
     * @param theTopFrame MVTopFrame
     */
    public MVImageManager(TopFrame theTopFrame) {
        // Every dialog, message box and cursor change in this class is parented to or applied on
        // this frame, and it is also the route to the project manager, the project tree and the
        // menu actions.
        itsTopFrame = theTopFrame;
    }

    /**
     * Membership function to open an MSI data file, check that its .hdr and .t2m 
     * files exist, parse it and pass the parsed data on to pre-processing.
     */
    public void openMSIDataFile() {
        ((MVTopFrame) itsTopFrame).getProjectGUIPanel().getProjectTreePanel();
        // create the file chooser 
        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(GUIConstants.OPEN_IMGDATA_FILECHOOSER, itsLastVisitedDir);
        // A result of 0 is treated as the approve button; any other result leaves the method
        // without touching itsLastVisitedDir.
        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) { // if approve button pressed

            File aSelectedFile = aPFileChooser.getSelectedFile();
            itsLastVisitedDir = aSelectedFile.getParent();
            // Get the selected file name and remove extension 
            String aSelectedFileName = aSelectedFile.getPath();
            // Cuts the path at its last dot to build the sibling file names; for example
            // /data/run1.img gives /data/run1.hdr and /data/run1.t2m. A path with no dot at all
            // makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
            String aFileSubName = aSelectedFileName.substring(0, aSelectedFileName.lastIndexOf("."));
            String aInputHDRFile = aFileSubName + ".hdr";
            File aHDRFile = new File(aInputHDRFile);
            String aInputT2MFile = aFileSubName + ".t2m";
            File aT2MFile = new File(aInputT2MFile);
            // Checks whether .hdr & .t2m file is available or not
            if (!aHDRFile.exists() && !aT2MFile.exists()) {
                // When both companion files are missing one combined message is shown; the nested
                // checks below report each missing file on its own, so only one message ever
                // appears per attempt.
                JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("HDR_AND_T2M_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            } else {//if(!aHDRFile.exists()&&!aT2MFile.exists()) 
                if (!aHDRFile.exists()) { // Checks whether .hdr file is available or not 
                    JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("HDR_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                } else {//if(!aHDRFile.exists()) 
                    if (!aT2MFile.exists()) { // Checks whether .t2m file is available or not
                        JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("SUPPORTED_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                    } else { //if(!aT2MFile.exists()) 
                        // retrive the file length
                        long aFileSize = aSelectedFile.length();
                        // aFileSize / 1024 is worked out in long arithmetic before conversion to
                        // float, so the kilobyte figure is truncated: 1,500,000 bytes gives 1464
                        // KB and then 1464 / 1024 = 1.4296875 MB. This megabyte figure is only
                        // handed to the file properties dialog.
                        float aFileSizeInKB = aFileSize / (1024);
                        float aFileSizeInMB = aFileSizeInKB / (1024);

                        ProgressBarModel aPrgBarModel = new ProgressBarModel();
                        // The progress dialog is driven by the same ProgressBarModel that the
                        // parser receives, so the parser can post messages to it while it reads.
                        ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
                        aPrgBarModel.setMessage("Loading...");


                        final ImgFileParserDataInput aImgFileParser = new ImgFileParserDataInput(aSelectedFile.getPath(), aPrgBarModel);
                        // The parse runs on its own thread while the calling thread is held in
                        // aDlg.showDlg below. The reads of minimum and maximum intensity and the
                        // scan map after showDlg expect the parse to be finished by then, which is
                        // why setDone is the last step of run.
                        Thread aThread = new Thread() {

                            public void run() {
                                // The wait cursor is set from the worker thread and reset by the
                                // calling thread once the progress dialog returns, so it covers
                                // the whole parse.
                                itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                aImgFileParser.t2mParser();
                                aPrgBarModel.setDone();
                            }
                        };
                        aThread.start();
                        aDlg.showDlg();
                        itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                        // For MSI files these values are passed on, but performPreProcessingData
                        // only stores minimum and maximum intensity in the header for imzML input.
                        float aMinIntensityValue = aImgFileParser.getMinIntensityValue();
                        float aMaxIntensityValue = aImgFileParser.getMaxIntensityValue();

                        isMSIFile = true;
                        boolean isIMZMLFileContinuous = false;
                        // The imzML parser argument is null here, and isIMZMLFileContinuous is
                        // always false for this format; performPreProcessingData uses isMSIFile,
                        // set just above, to take the X and Y counts from the MSI parser.
                        performPreProcessingData(aFileSizeInMB, aImgFileParser, null, aImgFileParser.getSpecificScanDataInfoMap(),
                                aImgFileParser.getXCordinate(), aImgFileParser.getYCordinate(), aSelectedFile, aMinIntensityValue,
                                aMaxIntensityValue, isIMZMLFileContinuous);
                    }//if(!aT2MFile.exists()) 
                }//if(!aHDRFile.exists()) 
            }//if(!aHDRFile.exists()&&!aT2MFile.exists()) 
        }//if(aPFileChooser.showOpenDialog(itsTopFrame) == 0)  
    }

    /**
     * Membership function to open an .imzml file, check that its .ibd file exists, 
     * parse it with ImzmlFileParserDataInput and pass the parsed data on to pre-processing.
     */
    public void openImzmlDataFile() {

        ((MVTopFrame) itsTopFrame).getProjectGUIPanel().getProjectTreePanel();

        // Same pattern as openMSIDataFile, but with the imzML chooser; an .imzML file is expected
        // to have an .ibd file with the same base name beside it.
        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(GUIConstants.OPEN_IMZMLDATA_FILECHOOSER, itsLastVisitedDir);

        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) {

            File aSelectedFile = aPFileChooser.getSelectedFile();
            itsLastVisitedDir = aSelectedFile.getParent();
            String aSelectedFilePath = aSelectedFile.getPath();
            // For example C:\data\brain.imzML becomes C:\data\brain, and the binary file looked up
            // is C:\data\brain.ibd. A path with no dot makes substring throw.
            String aSubFolderName = aSelectedFilePath.substring(0, aSelectedFilePath.lastIndexOf('.'));

            File aSelectedIBDFile = new File(aSubFolderName + ".ibd");

            if (!aSelectedIBDFile.exists()) {
                JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("SUPPORTED_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            } else {

                // The size reported to the properties dialog is that of the .ibd file, not of the
                // .imzML file the user picked.
                long aFileSize = aSelectedIBDFile.length();
                float aFileSizeInKB = aFileSize / (1024);
                float aFileSizeInMB = aFileSizeInKB / (1024);

                ProgressBarModel aPrgBarModel = new ProgressBarModel();
                ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
                aPrgBarModel.setMessage("Loading...");

                final ImzmlFileParserDataInput aImzmlFileParser = new ImzmlFileParserDataInput(aSelectedFile.getPath(), aPrgBarModel);
                // Set only when the whole .ibd file was read.
                final boolean[] isParsed = { false };
                // The finally block calls setDone even when ibdParser throws, so the progress
                // dialog can close; isParsed then stays false and the error path below runs. The
                // one-element array is used because a local captured by the anonymous Thread must
                // be effectively final, while its single slot can still be written.
                Thread aThread = new Thread() {

                    public void run() {
                        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        try {
                            aImzmlFileParser.ibdParser();
                            isParsed[0] = true;
                        } finally {
                            aPrgBarModel.setDone();
                        }
                    }
                };
                aThread.start();
                aDlg.showDlg();

                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                // Returns before isMSIFile and isMSIConvertedFromImzmlFile are changed, so a
                // failed parse leaves the flags of the previous file in place.
                if (!isParsed[0]) {
                    JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("SUPPORTED_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
                    return;
                }

                float aMinIntensityValue = aImzmlFileParser.getMinIntensityValue();
                float aMaxIntensityValue = aImzmlFileParser.getMaxIntensityValue();

                // Whether the data is continuous comes from the parsed file and is stored in the
                // header by performPreProcessingData; it is the only file-specific flag passed for
                // imzML input.
                boolean isIMZMLFileContinuous = aImzmlFileParser.isImzmlFileContinuous();
                isMSIFile = false;
                isMSIConvertedFromImzmlFile = true;
                performPreProcessingData(aFileSizeInMB, null, aImzmlFileParser, aImzmlFileParser.getSpecificScanDataInfoMap(),
                        aImzmlFileParser.getXCordinate(), aImzmlFileParser.getYCordinate(), aSelectedFile, aMinIntensityValue,
                        aMaxIntensityValue, isIMZMLFileContinuous);

            }
        }

    }

    /**
     * Membership function to add a reconstituted image to the active frame when it 
     * is in frame mode, and update the buttons of its parameter panel.
     */
    public void addReConstituteImage() {

        // TopFrame.ACTIVE_FRAME is the static reference to the internal frame that has focus; this
        // method and most below assume it is not null.
        MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
        int aSelectedTab = aMVInternalFrame.getSelectedTab();

        // Adding a reconstituted image is only done in the frame view tab; in any other tab the
        // call does nothing at all, including no change of action state.
        if (aSelectedTab == MVInternalFrame.FRAME_VIEW) {
            aMVInternalFrame.add2DReConstituteImageInFrameMode();

            // A session holds at most three frames: with fewer than three the add button and the
            // image type radio buttons stay enabled, and once the third frame is added (map size
            // 3) they are all disabled.
            int aPanelCount = aMVInternalFrame.getMVNodeInfo().getMVNodeDetailInfoMap().size();
            // The parameter panel is expected to be the first component of the frame view's bottom
            // panel; a different layout would make this cast fail.
            ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) aMVInternalFrame.getBottomPanelFrameView()
                    .getComponent(0);

            if (aPanelCount < 3) {
                aFrameParameterPanel.getAddNewButton().setEnabled(true);
                aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
                aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);
            } else {
                aFrameParameterPanel.getAddNewButton().setEnabled(false);
                aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
                aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
            }
            itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
        }
    }

    /**
     * Copies a chosen image file into the project's optical images folder and adds 
     * it to the active frame.
     */
    public void importOpticalImage() {

        ((MVTopFrame) itsTopFrame).getProjectGUIPanel().getProjectTreePanel();

        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(GUIConstants.OPEN_OPTICALIMAGE_FILECHOOSER, itsLastVisitedDir);

        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) {

            File aSelectedFile = aPFileChooser.getSelectedFile();
            // The name is split at its last dot, so slide.scan.png gives the base name slide.scan
            // and the extension .png including the dot. The base name is shown for the image, and
            // the extension is reused for the copied file.
            String aImportedFileName = aSelectedFile.getName().substring(0, aSelectedFile.getName().lastIndexOf("."));
            String aFileFormat = aSelectedFile.getName().substring(aSelectedFile.getName().lastIndexOf("."));
            // The folder is built as project path, project name and the OPTICAL_IMAGES_DIR entry
            // joined with the platform file separator; mkdir below only creates the last level, so
            // the project folder itself must already exist.
            String aOpticalImageFolderPath = itsTopFrame.getProjectManager().getProjectInfo().getProjectPath()
                    + System.getProperty("file.separator")
                    + itsTopFrame.getProjectManager().getProjectInfo().getProjectName()
                    + System.getProperty("file.separator") + MVFileBundle.getValue("OPTICAL_IMAGES_DIR");

            File aOpticalImagesFolder = new File(aOpticalImageFolderPath);
            if (!aOpticalImagesFolder.exists()) // if Folder doesn't exists then create new one
            {
                aOpticalImagesFolder.mkdir();
            }

            // The copy is named image_N where N is the number of entries already in the folder
            // plus one; with image_1.png and image_2.jpg present the new file becomes image_3 with
            // the source extension. Every entry in the folder counts, not only earlier imports.
            String aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
                    + (aOpticalImagesFolder.listFiles().length + 1) + aFileFormat;

            // From here on aSelectedFile refers to the copy inside the project, so the frame
            // receives the project file name (image_N plus extension) rather than the original
            // location.
            aSelectedFile = Utility.copyFile(aSelectedFile.getPath(), aTargetFilePath);
            itsLastVisitedDir = aSelectedFile.getParent();
            int aDataFileNo = 0;
            int aSpectrumScanNum = 0;

            MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
            int aSelectedTab = aMVInternalFrame.getSelectedTab();

            // In the frame view the image goes into a new frame and the three-frame limit is
            // checked again; in the other tabs it is added to the multi view and the buttons are
            // left as they are.
            if (aSelectedTab == MVInternalFrame.FRAME_VIEW) {
                aMVInternalFrame.addOpticalImageInFrameMode(aSelectedFile.getName(), aImportedFileName);

                int aPanelCount = aMVInternalFrame.getMVNodeInfo().getMVNodeDetailInfoMap().size();
                ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) aMVInternalFrame.getBottomPanelFrameView()
                        .getComponent(0);

                if (aPanelCount < 3) {
                    aFrameParameterPanel.getAddNewButton().setEnabled(true);
                    aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
                    aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);
                } else {
                    aFrameParameterPanel.getAddNewButton().setEnabled(false);
                    aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
                    aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
                }
            } else {
                aMVInternalFrame.addOpticalImageInMultiViewMode(aSelectedFile.getName(), aImportedFileName);

            }
            // Unlike addReConstituteImage, the bottom panel fields are enabled and the optical
            // action state is set for every tab, not only for the frame view.
            TopFrame.ACTIVE_FRAME.setEnableBottomPanelFields(true);
            itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
        }

    }

    /**
     * add the created image to the image window and update the actions in menubar
     * @param theSelectedFile
     * @param theDataFileNo
     * @param theReConstituteImageInfo
     * @param theDataFileHeaderInfo
     */
    private void add(File theSelectedFile, int theDataFileNo, ReConstituteImageInfo theReConstituteImageInfo,
            DataFileHeaderInfo theDataFileHeaderInfo) {
        // The project manager creates the tree node for the new data file from the selected file,
        // its data file number, the first reconstituted image and the header, and returns the node
        // info that the image window is then built from.
        MVNodeInfo aMVNodeInfo = ((MVTopFrame) itsTopFrame).getProjectManager()
                .addImageToTree(theSelectedFile, theDataFileNo, theReConstituteImageInfo, theDataFileHeaderInfo);
        // Both data file streams are closed once the node has been added, before the image window
        // is opened.
        DBModuleFactory.getDataFileModule().closeInputStream();
        DBModuleFactory.getDataFileModule().closeOutputStream();
        itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aMVNodeInfo);
        itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
        // Resets the copied source frame info to 0, the same frame number that pasteImage treats
        // as nothing to paste.
        itsTopFrame.setCopiedSourceFrameInfo(0);
    }

    /* Membership function used to create an optical image from the image file at the given path
     * @param theImagePath String
     * @param theImageDataParameters ImageDataParameters
     */
    public static BufferedImage createOpticalImage(String theImagePath, ImageDataParameters theImageDataParameters) {
        // The colour gradient code picks a colour table file from
        // IAppParameters.COLORCODEFILENAMES, so it must be a valid index into that array.
        int aColorCode = theImageDataParameters.getColorGradientCode();
        boolean isInvertColorGradient = theImageDataParameters.isInvertColorGradient();

        String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
                + FileBundle.getValue("DATA_FILES_FOLDER") + System.getProperty("file.separator")
                + MVFileBundle.getValue("LUT_FILES_FOLDER") + System.getProperty("file.separator")
                + IAppParameters.COLORCODEFILENAMES[aColorCode];

        // The colour table is indexed by the 0 to 255 colour value worked out per pixel, including
        // 255 minus that value when inverted, so the file must yield at least 256 colours.
        Color[] aColorArr = ParserColorLUT.parserColor(aFileName);
        BufferedImage img = null;
        BufferedImage aBufferedImage = null;

        try {
            // ImageIO.read returns null when no reader handles the file; the following getWidth
            // call would then throw, which the outer catch prints, and the method returns img,
            // still null.
            aBufferedImage = ImageIO.read(new File(theImagePath));
            long aStart, aEnd;
            aStart = System.currentTimeMillis();
            // After this conversion only the red channel of each pixel is used as the grey level
            // that becomes the intensity.
            aBufferedImage = Utility.convertToGrayscale(aBufferedImage);
            aEnd = System.currentTimeMillis();
            int aWidth = aBufferedImage.getWidth();
            int aHeight = aBufferedImage.getHeight();
            int[] pixels = new int[aWidth * aHeight];
            // PixelGrabber fills pixels in row order with a scanline width of aWidth, so the pixel
            // at column i and row j sits at j * aWidth + i.
            PixelGrabber pg = new PixelGrabber(aBufferedImage, 0, 0, aWidth, aHeight, pixels, 0, aWidth);
            try {
                // If grabbing is interrupted or aborted, the grey image is returned as it is,
                // without colour mapping or overlay handling.
                pg.grabPixels();
            } catch (InterruptedException e) {
                return aBufferedImage;
            }

            if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                return aBufferedImage;
            }

            // A highest intensity of 0 means the parameters have not been set for this image; both
            // highest values are then set to 255, the top of the 8-bit grey range, so
            // getUpdatedRelativeIntensity scales grey levels against that.
            if (theImageDataParameters.getHighestIntensityForAllMbyZValues() == 0) {
                int[] atemppixels = Arrays.copyOf(pixels, pixels.length);
                Arrays.sort(atemppixels);
                int aMaxSumIntensityInAllScan = atemppixels[(atemppixels.length - 1)];
                theImageDataParameters.setHighestIntensityForAllMbyZValues(255);
                theImageDataParameters.setHighestIntensityForCurrentMbyZValue(255);
            }

            img = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
            img.createGraphics();
            Graphics2D g = (Graphics2D) img.getGraphics();
            boolean isOverlayImage = theImageDataParameters.isFloatingOverlaidImage();
            float aAlpha = 0;

            // Overlay display mode 0.4 makes the whole image draw with 40 percent opacity through
            // one composite set here; mode 1.0 is handled per pixel in the loop, and any other
            // value leaves the default composite.
            if (isOverlayImage) {
                aAlpha = theImageDataParameters.getOverlayDisplayMode();
                if (aAlpha == 0.4F) {
                    g.setComposite(MVImageManager.makeComposite(aAlpha));
                }
            }
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, aWidth - 1, aHeight - 1);

            // Each pixel is drawn as a 1 by 1 rectangle, so the whole image is painted pixel by
            // pixel with the current colour and composite.
            for (int j = 0; j < aHeight; j++) {
                for (int i = 0; i < aWidth; i++) {
                    int pixel = pixels[j * aWidth + i];
                    int alpha = (pixel >> 24) & 0xff;
                    int red = (pixel >> 16) & 0xff;
                    int green = (pixel >> 8) & 0xff;
                    int blue = (pixel) & 0xff;
                    // The red value is passed as a short and the contrast-adjusted result is
                    // truncated to an int colour index; for example 200 gives colour entry 200, or
                    // entry 55 when the gradient is inverted.
                    float aUpdatedRelativeIntensity = Utility.getUpdatedRelativeIntensity(theImageDataParameters, (short) red);
                    int aColor = (int) aUpdatedRelativeIntensity;
                    if (isInvertColorGradient) {
                        g.setColor(aColorArr[255 - aColor]);
                    } else {
                        g.setColor(aColorArr[aColor]);
                    }

                    // In opaque overlay mode each pixel sets the composite again, because the
                    // previous pixel may have left alpha at 0. Non-zero pixels are drawn fully
                    // opaque; zero pixels are drawn with alpha 0, which leaves the pixel as it was
                    // on the black background.
                    if (isOverlayImage && aAlpha == 1.0F) {
                        if (aColor > 0) {
                            g.setComposite(MVImageManager.makeComposite(1.0F));
                        } else {
                            g.setColor(Color.WHITE);
                            g.setComposite(MVImageManager.makeComposite(0.0F));
                        }
                    }
                    g.fillRect(i, j, 1, 1);
                }
            }
            return img;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Used to render single image from re-constituted image data.
     * @param theReConstituteImageInfo - re-constituted image data
     * @return BufferedImage - Image to be displayed on screen
     */
    public static BufferedImage createImage(ReConstituteImageInfo theReConstituteImageInfo) {

        // When the info carries a per-scan colour code array it is a multiple overlay, and it is
        // drawn by createMultipleOverlayImage with a colour table per source image instead of the
        // single table below.
        if (theReConstituteImageInfo.getMultipleOverlayColorCodeArray() != null) {
            return MVImageManager.createMultipleOverlayImage(theReConstituteImageInfo);
        }

        int aColorCode = theReConstituteImageInfo.getImageDataParameters().getColorGradientCode();
        boolean isInvertColorGradient = theReConstituteImageInfo.getImageDataParameters().isInvertColorGradient();

        String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
                + FileBundle.getValue("DATA_FILES_FOLDER") + System.getProperty("file.separator")
                + MVFileBundle.getValue("LUT_FILES_FOLDER") + System.getProperty("file.separator")
                + IAppParameters.COLORCODEFILENAMES[aColorCode];

        Color[] aColorArr = ParserColorLUT.parserColor(aFileName);
        // The sorted sets give the largest X and Y coordinates through last(), and those become
        // the image width and height; an empty coordinate list makes last() throw
        // NoSuchElementException.
        TreeSet aXTS = new TreeSet<Integer>();
        TreeSet aYTS = new TreeSet<Integer>();

        // When this list is non-empty it holds one normalised intensity per scan, in the same
        // order as the coordinate list, and replaces each coordinate's own relative intensity in
        // the loop below.
        List aNormalizedRelativeIntensityList = theReConstituteImageInfo.getNormalizedRelativeIntensityList();

        /* Find the image width and height from the largest coordinates */
        for (int aScanIndex = 0; aScanIndex < theReConstituteImageInfo.getImageCoordinateList()
                .size(); aScanIndex++) {
            int aX = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex))
                    .getXCoordinate();
            aXTS.add(aX);
            int aY = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex))
                    .getYCoordinate();
            aYTS.add(aY);

        }
        int aWidth = (Integer) aXTS.last();
        int aHeight = (Integer) aYTS.last();
        theReConstituteImageInfo.getImageDataParameters().getTH();
        theReConstituteImageInfo.getImageDataParameters().getTLo();
        
        BufferedImage img = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        img.createGraphics();
        Graphics2D g = (Graphics2D) img.getGraphics();
        boolean isOverlayImage = theReConstituteImageInfo.getImageDataParameters().isFloatingOverlaidImage();
        float aAlpha = 0;

        // Same overlay rule as createOpticalImage: mode 0.4 draws everything translucent, mode 1.0
        // chooses opaque or fully transparent per scan.
        if (isOverlayImage) {
            aAlpha = theReConstituteImageInfo.getImageDataParameters().getOverlayDisplayMode();
            if (aAlpha == 0.4F) {
                g.setComposite(MVImageManager.makeComposite(aAlpha));
            }

        }
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, aWidth - 1, aHeight - 1);

        ImageCoordinate aImageCoordinate = null;
        for (int aScanIndex = 0; aScanIndex < theReConstituteImageInfo.getImageCoordinateList()
                .size(); aScanIndex++) {
            aImageCoordinate = (ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);

            // The normalised list is indexed by scan position, so it must be at least as long as
            // the coordinate list whenever it is non-empty.
            short aRelativeIntensity = aImageCoordinate.getRelativeIntensity();
            if (aNormalizedRelativeIntensityList.size() != 0) {
                aRelativeIntensity = (Short) aNormalizedRelativeIntensityList.get(aScanIndex);
            }

            // getUpdatedRelativeIntensity applies the contrast settings of the image data
            // parameters to the raw 0 to 255 value before it is used as a colour index.
            int aUpdatedRelativeIntensity = Utility.getUpdatedRelativeIntensity(theReConstituteImageInfo
                    .getImageDataParameters(), aRelativeIntensity);
            int aColor = aUpdatedRelativeIntensity;
            if (isInvertColorGradient) {
                g.setColor(aColorArr[255 - aColor]);
            } else {
                g.setColor(aColorArr[aColor]);
            }

            if (isOverlayImage && aAlpha == 1.0F) {
                if (aColor > 0) {
                    g.setComposite(MVImageManager.makeComposite(1.0F));
                } else {
                    g.setColor(Color.WHITE);
                    g.setComposite(MVImageManager.makeComposite(0.0F));
                }
            }

            // Coordinates are treated as 1-based with Y growing upwards: X is shifted left by one
            // and Y is flipped against the height. With a height of 50, Y = 1 lands on pixel row
            // 49 and Y = 50 on row 0.
            g.fillRect((aImageCoordinate.getXCoordinate() - 1), (aHeight - aImageCoordinate.getYCoordinate()), 1, 1);

        }

        return img;
    }
	
	public void zoomImage(){
	}

	/**
	 * Draws the source into a new image with the source X range reversed (w to 0), which mirrors
	 * it left to right. The new image uses the source's type, and a TYPE_CUSTOM source makes the
	 * BufferedImage constructor throw IllegalArgumentException.
	 */
	public  static BufferedImage demohorizontalflip(BufferedImage img) {

        int w =img.getWidth();

        int h =img.getHeight();

        BufferedImage dimg = new BufferedImage(w, h, img.getType());

        Graphics2D g = dimg.createGraphics();

        g.drawImage(img, 0, 0, w, h, w, 0, 0, h, null);

        g.dispose();

        return dimg;

    }

    /**

     * This method is used image vertical flip

     * @param img

     * @return

     */

    public static BufferedImage demoverticalflip(BufferedImage img) {

        int w =img.getWidth();

        int h =img.getHeight();

        // The transparency value 1, 2 or 3 is passed where an image type is expected; those
        // numbers are TYPE_INT_RGB, TYPE_INT_ARGB and TYPE_INT_ARGB_PRE, so an opaque source gives
        // an RGB result and a transparent one keeps an alpha channel.
        BufferedImage dimg = new BufferedImage(w, h, img.getColorModel()
                .getTransparency());

        Graphics2D g = dimg.createGraphics();

        // The source Y range runs from h down to 0, which mirrors the image top to bottom.
        g.drawImage(img, 0, 0, w, h, 0, h, w, 0, null);

        g.dispose();

        return dimg;

    }

    /**

     * This method is used image rotate

     * @param img

     * @param angle

     * @return

     */
    public static BufferedImage demorotate(BufferedImage img,int angle) {

        int w =img.getWidth();

        int h =img.getHeight();

        BufferedImage dimg = new BufferedImage(w, h, img.getType());

        Graphics2D g = dimg.createGraphics();

        // Rotates about the centre of the image, but the canvas keeps the original w by h size, so
        // a 90 degree turn of a non-square image cuts off the parts that fall outside it.
        g.rotate(Math.toRadians(angle), w/2, h/2);

        g.drawImage(img,null,0,0);

        g.dispose();

        return dimg; 
    }

    /**

     * This method is used image resize

     * @param img

     * @param newW

     * @param newH

     * @return

     */

    public static BufferedImage demoresize(BufferedImage img,int newW,int newH) {

        int w =img.getWidth();

        int h =img.getHeight();

        // The resized copy is always TYPE_INT_RGB, so any alpha channel is dropped, and bicubic
        // interpolation is used for the scaling.
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = dimg.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g.drawImage(img, 0, 0, newW, newH, 0, 0, w, h, null);

        g.dispose();

        return dimg; 

    }

	public void flipHorizontal(){
	}

	public void flipVertical(){
	}

	/**
	 * Like the other view commands below, this only acts when the selected panel is an
	 * OpticalImagePanel; for any other panel, such as a 3D view, the call does nothing.
	 */
	public void zoomIn(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).zoomIn();
		}
	}

	public void zoomOut(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).zoomOut();
		}
	}
	
	/**
	 * Returns the selected optical panel to its original zoom by calling zoomToOriginal; other
	 * panel types are left unchanged.
	 */
	public void makeImageAsDefault(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).zoomToOriginal();
		}
	}
	
	public void setZoomOnDrag(boolean isToBeZoomed){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).setZoomOnDrag(isToBeZoomed);
		}
	}

	public void rotateRight(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).rotateRight();
		}
	}

	public void rotateLeft(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).rotateLeft();
		} 
	}

	/**
	 * Reads the panel selected in the active frame; every caller here assumes
	 * TopFrame.ACTIVE_FRAME is set.
	 */
	public JPanel getSelectedPanel(){
		JPanel aFirstPanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
		return aFirstPanel;
	}
	 
	/**
	 * Builds the header for a freshly parsed file, lets the user confirm its settings, stores it
	 * and adds the first image. Exactly one of the two parser arguments is non-null, chosen by the
	 * open method; theXPoints and theYPoints hold one coordinate per scan for imzML input.
	 * Pressing cancel in the properties dialog drops the whole file, but the data file number has
	 * already been taken from the image module.
	 */
	public void performPreProcessingData(float theDataSize, ImgFileParserDataInput theImgFileParserDataInput,
			ImzmlFileParserDataInput theImzmlFileParserDataInput, Map theUnProcessedSpecificScanInfoMap, short[] theXPoints, 
			short[] theYPoints, File theSelectedFile, float theMinIntensityValue, float theMaxIntensityValue, boolean theIMZMLFileContinuous) {
    	Map aProcessedSpecificScanInfoMap =  new TreeMap();  	   	
    	DataFileHeaderInfo aDataFileHeaderInfo = new DataFileHeaderInfo();
    	// The data file number comes from the image module before the dialog is shown and is
    	// passed on to add, so the tree node and the stored header share it.
    	int aDataFileNo = DBModuleFactory.getImageModule().nextDataFileNumber();  	
    	aDataFileHeaderInfo.setDataFileNo(aDataFileNo);
		aDataFileHeaderInfo.setDataFileName(theSelectedFile.getName().substring(0, theSelectedFile.getName().lastIndexOf(".")));
		// Long file names are cut to MAX_NODENAME_LENGTH characters so they fit as tree node
		// names.
		if(aDataFileHeaderInfo.getDataFileName().length() > IAppParameters.MAX_NODENAME_LENGTH){
			aDataFileHeaderInfo.setDataFileName(aDataFileHeaderInfo.getDataFileName().substring(0, IAppParameters.MAX_NODENAME_LENGTH));
		}
		// MSI files give their X and Y grid size from the parser, and the scan count is their
		// product; a 100 by 80 grid gives 8000 scans.
		if(isMSIFile){
			aDataFileHeaderInfo.setFileFormatType(IAppParameters.MSI_FILE_FORMAT);
			aDataFileHeaderInfo.setOriginalFileFormatType(IAppParameters.MSI_FILE_FORMAT);
	    	aDataFileHeaderInfo.setXPointsCount(theImgFileParserDataInput.getXCount());
			aDataFileHeaderInfo.setYPointsCount(theImgFileParserDataInput.getYCount()); 
			aDataFileHeaderInfo.setScanCount(theImgFileParserDataInput.getXCount() * theImgFileParserDataInput.getYCount());
		}else{
			aDataFileHeaderInfo.setOriginalFileFormatType(IAppParameters.IMZML_FILE_FORMAT);
			aDataFileHeaderInfo.setFileFormatType(IAppParameters.MSI_FILE_FORMAT);
			aDataFileHeaderInfo.setIMZMLFileContinuous(theIMZMLFileContinuous);
			
			aDataFileHeaderInfo.setXPointsCount(theXPoints.length);
			aDataFileHeaderInfo.setYPointsCount(theYPoints.length); 			
			
			aDataFileHeaderInfo.setXCoordinateArrForIMZMLFile(theXPoints);
			aDataFileHeaderInfo.setYCoordinateArrForIMZMLFile(theYPoints);
			
			aDataFileHeaderInfo.setScanCount(theXPoints.length);
			aDataFileHeaderInfo.setMinIntensityValue(theMinIntensityValue);
			aDataFileHeaderInfo.setMaxIntensityValue(theMaxIntensityValue);		
		}
		ImageFilePropertiesDlg aMsiFilePropertiesDlg = new ImageFilePropertiesDlg(itsTopFrame, MenuBundle
				.getValue("IMAGE_FILE_PROPERTIES_DLG_TITLE"), theUnProcessedSpecificScanInfoMap, 
				theDataSize, aDataFileHeaderInfo, theImgFileParserDataInput,theImzmlFileParserDataInput);
		// A result of 0 is the OK button; only then is the processed scan map read back and the
		// image created.
		if (aMsiFilePropertiesDlg.showDlg() == 0) {// OK option
			aProcessedSpecificScanInfoMap = aMsiFilePropertiesDlg.getProcessedSpecificScanInfoMap();

			aDataFileHeaderInfo.setBinSize(aMsiFilePropertiesDlg.getCurrentBinSizeValue());
			aDataFileHeaderInfo.setDataPoint(aMsiFilePropertiesDlg.getCurrentDataPointValue());
			aDataFileHeaderInfo.setMaxMbyZValue(aMsiFilePropertiesDlg.getCurrentMaxMByZValue());
			aDataFileHeaderInfo.setMinMbyZValue(aMsiFilePropertiesDlg.getCurrentMinMByZValue());
			aDataFileHeaderInfo.setFileFormatType(IAppParameters.MSI_FILE_FORMAT);
						
			// The last traversed index starts at the last position of the first scan's m/z list;
			// with 500 m/z values in that scan it is 499. The union-set branch is only reached
			// when both file flags are false.
			int aLastTraversedMByZMaxIndex = -1;
			if(isMSIFile || isMSIConvertedFromImzmlFile){
				aLastTraversedMByZMaxIndex = aDataFileHeaderInfo.getScanWiseMbyZCount()[0] - 1 ;
			}else{
				aLastTraversedMByZMaxIndex = aDataFileHeaderInfo.getUnionMZValues().size() - 1 ;
			}
			
			// The header is stored before its union m/z set is cleared, so the stored copy keeps
			// the values and only the in-memory header is emptied.
			DBModuleFactory.getImageModule().addDataFileHeaderInfo(aDataFileHeaderInfo);
			
			//Clearing Union Mz values set.
			aDataFileHeaderInfo.setUnionMZValues(new TreeSet());
			
			// The minimum m/z value is passed as both of the first two arguments, and the highest
			// intensity for all m/z values is taken from the header.
			ImageDataParameters aImageDataParameters = new ImageDataParameters(aMsiFilePropertiesDlg.getCurrentMinMByZValue(),
					aMsiFilePropertiesDlg.getCurrentMinMByZValue(), aMsiFilePropertiesDlg.getCurrentMaxMByZValue(),
					aMsiFilePropertiesDlg.getCurrentBinSizeValue(), aMsiFilePropertiesDlg.getCurrentDataPointValue(), 
					aDataFileHeaderInfo.getMaxIntensityValue(), 0F, aLastTraversedMByZMaxIndex);
			long aTimeInMillies = System.currentTimeMillis();									
			/* Prepare data for reconstitution (ReConstituteImageInfo) */
			ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitution(aDataFileHeaderInfo, aImageDataParameters, aProcessedSpecificScanInfoMap);
			 aTimeInMillies = System.currentTimeMillis();
			 
			// Adds the file with the reconstituted image built from the processed scan map;
			// nothing is added when the dialog was cancelled.
			add(theSelectedFile, aDataFileNo, aReConstituteImageInfo, aDataFileHeaderInfo);
			
		}
   	}

	/**
	 * Chooses the scan to plot from the active view: the multidimensional view supplies its own
	 * scan and peak list, a 2D optical panel uses either the ROI mask or the middle scan, and
	 * every other case returns without a dialog.
	 */
	public void openPlotSpectrumDialog() {
		List aScanPeakDataList = null;
		int aSpectrumScanNum = 0;
		Point aOnScreenCrossHairPosition = null;
		if(TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW){ //Scan Tab is enabled (in MS & Image File)
			aSpectrumScanNum = TopFrame.ACTIVE_FRAME.getSpectrumScanNum();
			aScanPeakDataList = TopFrame.ACTIVE_FRAME.getScanPeakDataList();
		}else if(getSelectedPanel() instanceof OpticalImagePanel){
			OpticalImagePanel aOpticalImagePanel = (OpticalImagePanel) getSelectedPanel();
			// Only 2D reconstituted images have spectra; optical and other image types return
			// without a dialog.
			if(aOpticalImagePanel.getImageType() != IAppParameters.IMAGE_TYPE_2D){
				return;
			}else{
				DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
				MVNodeDetailInfo aMVNodeDetailInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
				SpecificScanDataInfo aSpecificScanDataInfo = null;
				// With an ROI mask the ROI manager picks the scan; if the mask holds no scan, the
				// message is queued on the event thread and the method returns.
				if(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked()){
					aSpecificScanDataInfo = itsTopFrame.getROIManager().updateCrossHairAndPlotSpectrumData();
					if(aSpecificScanDataInfo==null){
						showNoScanInRegionMessage();
						return;
					}
					aSpectrumScanNum = aSpecificScanDataInfo.getScanNo();
				}else{
					// imzML data keeps a per-scan coordinate array, so the middle scan is taken by
					// position: 1000 coordinates give scan 500. MSI data uses the grid centre
					// instead, so a 100 by 80 grid asks for the scan at X 50 and Y 40.
					if(aDataFileHeaderInfo.getXCoordinateArrForIMZMLFile().length != 0){
						aSpectrumScanNum = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList().size() / 2; 
					}else{
						aSpectrumScanNum = aDataFileHeaderInfo.getScanNumber(aDataFileHeaderInfo.getXPointsCount()/2, aDataFileHeaderInfo.getYPointsCount()/2);
					}
					
					aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(aDataFileHeaderInfo, aSpectrumScanNum);
					// The crosshair is placed at the centre of the panel's preferred size, for
					// example 200, 150 for a 400 by 300 panel; in the ROI case it stays null.
					aOnScreenCrossHairPosition = new Point(((int)aOpticalImagePanel.getPreferredSize().getWidth() / 2), ((int)aOpticalImagePanel.getPreferredSize().getHeight() / 2));
				}
				// The peak list holds the m/z array first and the intensity array second, the
				// order PlotSpectrumDlg receives it in.
				aScanPeakDataList = new ArrayList();
				aScanPeakDataList.add(aSpecificScanDataInfo.getMbyZValues());
				aScanPeakDataList.add(aSpecificScanDataInfo.getIntensityValues());
				aSpecificScanDataInfo = null;				
			}					
		}else{
			return;
		}
		// The dialog is kept in itsPlotSpectrumDlg so that updateImageAtGivenMZValue can ask
		// whether a spectrum is being analysed.
		itsPlotSpectrumDlg = new PlotSpectrumDlg(itsTopFrame, aSpectrumScanNum, aScanPeakDataList,  aOnScreenCrossHairPosition);
		itsPlotSpectrumDlg.showDlg();
	}
	
	public void openPlotSpectrumOfROIDialog(){	
		// showHistogramSettingDlg returns false in the multidimensional view, so the cast of the
		// selected panel here is only reached when that method has already cast it.
		if(showHistogramSettingDlg() && ((OpticalImagePanel) getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D){						
			ProgressBarModel aPrgBarModel = new ProgressBarModel();// Prg Bar model
			ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);			
			aPrgBarModel.setMessage("Computing scans peak data in ROI");									
			// The worker takes deep copies of the frame's reconstituted image and, for a
			// normalised spatial distribution image, of its base image, so the dialog works on its
			// own data; the dialog is built on the worker with the progress model while the
			// calling thread waits in aDlg.showDlg.
			Thread aThread = new Thread() {				
				public void run() {
					MVNodeDetailInfo aMVNodeDetailInfo= TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
					ReConstituteImageInfo aBaseReConstituteImageInfoForNormalizedImage = null;
					if(aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION) {																		
																			
						aBaseReConstituteImageInfoForNormalizedImage = (ReConstituteImageInfo) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getBaseReConstituteImageInfoForNormalizedImage());										
					}
					
					ReConstituteImageInfo aReConstituteImageInfo = (ReConstituteImageInfo) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getReConstituteImageInfo());					
					
					long aTimeInMillies = System.currentTimeMillis();					
					itsPlotSpectrumOfROIDlg = new PlotSpectrumOfROIDlg(itsTopFrame, aPrgBarModel, aBaseReConstituteImageInfoForNormalizedImage, aReConstituteImageInfo, MSGBundle.getValue("ANALYZE_PLOT_SPECTRUM_OF_ROI_TITLE"));				
				}
			};
			aThread.start();						
			aDlg.showDlg();						
			
			// The flag is true only while the dialog is shown, so any m/z step made in that time
			// reads the dialog's parameters and updates the dialog's image instead of the frame.
			isPlotSpectrumOfROIDlgOpen = true;
			int aOption = itsPlotSpectrumOfROIDlg.showDlg();
			isPlotSpectrumOfROIDlgOpen = false;
			// On OK with a changed m/z value the dialog's parameters are pushed to the frame. With
			// bin size 0 the frame simply jumps to the chosen m/z; with a bin, the last traversed
			// value is set back to where the dialog started and the dialog's last step direction
			// is replayed on the frame, so the frame moves the same way the dialog did.
			if(aOption == 0){// OK option
				ImageDataParameters aUpdatedImageDataParameters = itsPlotSpectrumOfROIDlg.getImageDataParameters();
				if(aUpdatedImageDataParameters.getMZCurrentValue() != TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue()){
					TopFrame.ACTIVE_FRAME.updateImageDataParameters(aUpdatedImageDataParameters);
					if(aUpdatedImageDataParameters.getBinSizeCurrentvalue() == 0F){
						updateImageAtGivenMZValueWithProgressBar();
					}else{
						TopFrame.ACTIVE_FRAME.getImageDataParameters().setLastTraversedMbyZValue(itsPlotSpectrumOfROIDlg.getPreviousLastTraversedMbyZValue());
						int aLastScrollOperationPerformed = itsPlotSpectrumOfROIDlg.getLastMZScrollOperationPerformed();
						if(aLastScrollOperationPerformed == IAppParameters.DECREMENT_SINGLE_OPEREATION){
							itsTopFrame.getMVImageManager().decreaseMbyZBySingleUnitWithProgressBar();
						}
						else if(aLastScrollOperationPerformed == IAppParameters.DECREMENT_DOUBLE_OPEREATION){										
							itsTopFrame.getMVImageManager().decreaseMbyZByDoubleUnitWithProgressBar();
						}
						else if(aLastScrollOperationPerformed == IAppParameters.INCREMENT_SINGLE_OPEREATION){															
							itsTopFrame.getMVImageManager().increaseMbyZBySingleUnitWithProgressBar();
						}else if(aLastScrollOperationPerformed == IAppParameters.INCREMENT_DOUBLE_OPEREATION){										
							itsTopFrame.getMVImageManager().increaseMbyZByDoubleUnitWithProgressBar();
						}
					}	
				}
			}
			
		}
	}

	/**
	 * Position i of the intensity array is scan number i + 1, whose X and Y come from the active
	 * frame's header. The resulting coordinate list is in scan order, so the array must not be
	 * longer than the number of scans in that header.
	 */
	public ReConstituteImageInfo prepareDataForReconstitutionNew(ImageDataParameters theImageDataParameters, short[] theDesiredIntensityValues) {

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		List aImageCoordinateList = new ArrayList();
		for (int aScanIndex = 0; aScanIndex < theDesiredIntensityValues.length; aScanIndex++) {

			int aScanNum = aScanIndex + 1;

			int[] aXYCordinates = aDataFileHeaderInfo.getXYCoordinate(aScanNum);
			int aXCordinate = aXYCordinates[0];
			int aYCordinate = aXYCordinates[1];
			ImageCoordinate aIC = new ImageCoordinate(aXCordinate, aYCordinate, theDesiredIntensityValues[aScanIndex]);
			aImageCoordinateList.add(aIC);

		}

		ReConstituteImageInfo aReConstituteImageInfo = new ReConstituteImageInfo(theImageDataParameters, aImageCoordinateList);
		return aReConstituteImageInfo;
	}
	
	/**
	 * Builds the image for the first m/z index (index 0) of the active frame's data file, taking
	 * the highest intensity for that index from the data file module.
	 */
	public ReConstituteImageInfo prepareDataForForLowestMbyValue(ImageDataParameters theImageDataParameters) {

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		float[] aMbyZValues = DBModuleFactory.getDataFileModule().getMbyZForMbyIndex(aDataFileHeaderInfo, 0);
		short[] aIntensityValues = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRangeInBytes(aDataFileHeaderInfo, 0, 0);
										
		// For IMZML format headers, a scan whose value at index 0 is not the current m/z value
		// gets intensity 0, so only scans that really hold that m/z light up.
		if(aDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_FILE_FORMAT){//preparing data for imzml				
			for (int i = 0; i < aDataFileHeaderInfo.getScanCount(); i++) {					
				if(aMbyZValues[i] != theImageDataParameters.getMZCurrentValue()){
					aIntensityValues[i] = 0;
				}
			}				
		}
		
		List aImageCoordinateList = new ArrayList();
		
		float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(aDataFileHeaderInfo, 0, 0);
		theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
		
		for (int aScanIndex = 0; aScanIndex < aIntensityValues.length; aScanIndex++) {

			int aScanNum = aScanIndex + 1;

			int[] aXYCordinates = aDataFileHeaderInfo.getXYCoordinate(aScanNum);
			int aXCordinate = aXYCordinates[0];
			int aYCordinate = aXYCordinates[1];
			ImageCoordinate aIC = new ImageCoordinate(aXCordinate, aYCordinate, aIntensityValues[aScanIndex]);
			aImageCoordinateList.add(aIC);

		}

		ReConstituteImageInfo aReConstituteImageInfo = new ReConstituteImageInfo(theImageDataParameters, aImageCoordinateList);
		return aReConstituteImageInfo;
	}
	
	/**
	 * Each processed scan becomes one image coordinate, in the map's key order; a scan whose first
	 * m/z value differs from the current one gets intensity 0, otherwise its first relative
	 * intensity byte is widened to a short.
	 */
	public ReConstituteImageInfo prepareDataForReconstitution(DataFileHeaderInfo theDataFileHeaderInfo, ImageDataParameters theImageDataParameters, 
			Map theProcessedSpecificScanInfoMap) {
		
			List aImageCoordinateList = new ArrayList();
			
			float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo, 0, 0);
			theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
			for (Iterator aIteratorToWriteMap = theProcessedSpecificScanInfoMap.keySet().iterator() ;  aIteratorToWriteMap.hasNext(); ){
				// Keys are parsed from their text and looked up again as boxed Integer values, so
				// the map keys must be Integers for get to find them.
				int aKey = Integer.parseInt(aIteratorToWriteMap.next().toString());		
				SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo) theProcessedSpecificScanInfoMap.get(aKey);
				short aRelativeInstensity = 0;
				
				// Scans whose first m/z differs from the current one get zero intensity
				if(theImageDataParameters.getMZCurrentValue() != aSpecificScanDataInfo.getMbyZValues()[0]){
					aRelativeInstensity = 0;
				}else{	
					aRelativeInstensity = Utility.byteToshort(aSpecificScanDataInfo.getRelativeIntensityValues()[0]);
				}
				// The intensity is written back onto the scan info as well as into the new
				// coordinate.
				aSpecificScanDataInfo.setRelativeIntensity(aRelativeInstensity);
				ImageCoordinate aIC = new ImageCoordinate(aSpecificScanDataInfo.getXCordinate(), aSpecificScanDataInfo.getYCordinate(), aRelativeInstensity);
				aImageCoordinateList.add(aIC);
			}
			
			ReConstituteImageInfo aReConstituteImageInfo = new ReConstituteImageInfo(theImageDataParameters, aImageCoordinateList);
			return aReConstituteImageInfo;
	 }

	 public static void writeMap(Map theMap, String thePrefix){
	 }

	 /**
	  * Forwards a left or right shift to the selected optical panel, and the two methods after it
	  * do the same for up or down shifts and for centring.
	  */
	 public void shiftImageLeftOrRight(boolean isShiftLeft) {
		 
		 JPanel aSelectedPanel = getSelectedPanel();
		 if(aSelectedPanel instanceof OpticalImagePanel){
			 ((OpticalImagePanel) aSelectedPanel).shiftImageLeftOrRight(isShiftLeft);					
		 }
	}

	public void shiftImageUpOrDown(boolean isShiftDown)
	{
		JPanel aSelectedPanel = getSelectedPanel();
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

	/**
	 * The flag tells the optical panel whether to mirror horizontally (true) or vertically
	 * (false).
	 */
	public void flipImage(boolean isFlippedHorizontally)
	{
		JPanel aSelectedPanel = getSelectedPanel();

		if (aSelectedPanel instanceof OpticalImagePanel)
		{
			((OpticalImagePanel) aSelectedPanel).flipImage(isFlippedHorizontally);
		}
	}

	/**
	 * Opens the label dialog prefilled with the active frame's label colour and show flag. On OK
	 * both are written to the frame's editing parameters, stored through
	 * updateImageEditingParameters and then pushed to the selected optical panel, which is
	 * revalidated and repainted.
	 */
	public void openImageLabelColorDlg()
	{
		Color aPreviousColor = TopFrame.ACTIVE_FRAME.getImageEditingParameters().getImageLabelColor();
		boolean aPreviousShownStatus = TopFrame.ACTIVE_FRAME.getImageEditingParameters().isLabelToBeShown();
		ImageLabelColorDlg aImageLabelColorDlg = new ImageLabelColorDlg(itsTopFrame, MenuBundle.getValue("IMG_LABEL_COLOR_DLG_TITLE"),
		    aPreviousColor, aPreviousShownStatus);
		if (aImageLabelColorDlg.showDlg() == 0)
		{
			Color aColor = aImageLabelColorDlg.getImageLabelColorChooser().getColor();
			TopFrame.ACTIVE_FRAME.getImageEditingParameters().setImageLabelColor(aColor);
			TopFrame.ACTIVE_FRAME.getImageEditingParameters().setLabelToBeShown(aImageLabelColorDlg.getImageLabelCheckBox().isSelected());
			TopFrame.ACTIVE_FRAME.updateImageEditingParameters();
			if (getSelectedPanel() instanceof OpticalImagePanel)
			{
				((OpticalImagePanel) getSelectedPanel()).setImageParameters(TopFrame.ACTIVE_FRAME.getImageEditingParameters());
				getSelectedPanel().revalidate();
				getSelectedPanel().repaint();
			}
		}
	}

	/**
	 * Two dialogs run in sequence: the input dialog picks the target and source images, and only
	 * if it is confirmed does the coregister dialog open on them. The coregistered image is added
	 * only when that second dialog is confirmed as well.
	 */
	public void openImageCoregisterInputDlg()
	{
		itsImageCoregisterInputDlg = new ImageCoregisterInputDlg(itsTopFrame, MSGBundle.getValue("SELECT_COREG_FRAMES_DLG_TITLE"));
		if (itsImageCoregisterInputDlg.showDlg() == 0)
		{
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

	/**
	 * The transparent option stores overlay display mode 0.4, which createImage and
	 * createOpticalImage draw at 40 percent opacity; otherwise 1.0 is stored, drawing non-zero
	 * overlay pixels opaque. The method expects the active frame to already have an overlay image.
	 */
	public void openManageOverlayDlg()
	{
		ManageOverlayDlg aManageOverlayDlg = new ManageOverlayDlg(itsTopFrame, MSGBundle.getValue("MANAGE_OVERLAY_DLG_TITLE"));

		if (aManageOverlayDlg.showDlg() == 0)
		{
			MVNodeDetailInfo aMVNodeDetailInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
			if (aManageOverlayDlg.getTransparentClrRBtn().isSelected())
			{
				aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().setOverlayDisplayMode(0.4f);
			}
			else
			{
				aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().setOverlayDisplayMode(1.0f);
			}
			ImageEditingParameters aOverlayImageEditingParameters = aMVNodeDetailInfo.getOverlayImageEditingParameters();
			// When tagging is chosen the label is shown with the typed text as image name;
			// otherwise the label is hidden and the previous name is kept.
			if (aManageOverlayDlg.getTagOverlayCheckBox().isSelected())
			{
				aOverlayImageEditingParameters.setLabelToBeShown(true);
				aOverlayImageEditingParameters.setImageName(aManageOverlayDlg.getTagOverlayTxtField().getText());
			}
			else
			{
				aOverlayImageEditingParameters.setLabelToBeShown(false);
			}
			// In the overlay view the top frame applies the editing parameters directly; in the
			// frame view they are stored on the node detail and written to the database.
			if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.IMAGE_OVERLAY_VIEW)
			{
				itsTopFrame.setImageParameters(aOverlayImageEditingParameters);
			}
			else if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW)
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
		// The colour code is only changed, and the legend, images and tree redrawn, when the user
		// picks a gradient different from the current one.
		int aCurrentColorGradientCode = TopFrame.ACTIVE_FRAME.getImageDataParameters().getColorGradientCode();
		ImageColorGradientDlg aImageColorGradientDlg = new ImageColorGradientDlg(itsTopFrame, MenuBundle.getValue("IMG_COLOR_GRADIENT_DLG_TITLE"),
		    aCurrentColorGradientCode);
		if (aImageColorGradientDlg.showDlg() == 0)
		{
			int aSelectedColorGradientCode = aImageColorGradientDlg.getSelectedColorGradientCode();
			float[] aSelectedLabelFraction = aImageColorGradientDlg.getSelectedGradientLabel().getFraction();
			Color[] aSelectedLabelColor = aImageColorGradientDlg.getSelectedGradientLabel().getColors();
			if (aCurrentColorGradientCode != aSelectedColorGradientCode)
			{
				// Updates the tissue display panel's gradient legend with the chosen scheme's
				// name, colour stops and colours before the images are redrawn.
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getSelectedClrSchemeLabel()
				    .setText(MenuBundle.getValue("SELECTEDCOLOR_SCHEME") + aImageColorGradientDlg.getSelectedColorSchemeName());
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().setFraction(aSelectedLabelFraction);
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().setColors(aSelectedLabelColor);
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().validate();
				itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().repaint();
				ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
				aImageDataParameters.setColorGradientCode(aSelectedColorGradientCode);
				// This method is called to make changes in the current ImageDataParameters as well as display images
				if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
				{
					// Set before updateImageDataParameters runs so that call sees it; only the
					// multidimensional view sets it.
					TopFrame.ACTIVE_FRAME.setToReCreateMidAndBottomMultiViewPanel(false);
				}
				TopFrame.ACTIVE_FRAME.updateImageDataParameters(aImageDataParameters);
				itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().repaint();
				// Apply the new colour code to the overlay layers as well
				if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
				{
					// For a multiple overlay child, every scan of the parent overlay that was
					// coloured with the old code is switched to the new code, so the parent image
					// follows the child's new gradient.
					updateMultipleOverlayColorCodeArray(aCurrentColorGradientCode, (byte) aSelectedColorGradientCode);
				}
			}
		}
	}

	/**
	 * Toggles the inverted gradient flag; createImage then looks up colour 255 minus the value, so
	 * 0 draws with the last colour of the table.
	 */
	public void invertColorGradient()
	{
		ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
		aImageDataParameters.setInvertColorGradient(!aImageDataParameters.isInvertColorGradient());
		// This method is called to make changes in the current ImageDataParameters as well as display images
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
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
		// Steps the last traversed m/z value L one step down for imzML data, where scans have
		// different m/z lists. With bin size 0 every scan offers the largest value below L and the
		// overall new value is the largest of those offers; with a bin, the window from L minus
		// the bin size up to L is collected across all scans. Intensities are only read when
		// isSingleDecrease is true; otherwise only L and its index move.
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
		if (aBinSize == 0)
		{
			aDesiredIntensityValues = new short[theTotalScanCount];
		}
		else
		{
			aDesiredIntensityValuesFloat = new float[theTotalScanCount];
		}
		boolean isLastTraversedReachedToMaxValue = false;
		// When L already equals the maximum m/z, no scan has a value above it, so the second
		// largest value of the union set is used as the target directly. The union set must then
		// hold at least two values.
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

					// In the maximum case a scan only contributes when it holds exactly the target
					// value, and its intensity at that index is taken directly.
					if (isSingleDecrease && isLastTraversedReachedToMaxValue && aMZValues[aMZIndex] == aUpdatedMZValue)
					{
						aDesiredIntensityValues[aScanNum - 1] = DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(
						    theDataFileHeaderInfo, aScanNum, aMZIndex);
						aDataPointsCount++;
						break;
					}

					// The loop finds the first value above L; the value before it is L itself or
					// the largest value below L. If it is L, the value two places back is the
					// candidate. For a scan 100, 101, 102, 103 with L = 102, the candidate is 101.
					if ((aMZIndex - 1) >= 0)
					{// As we are accessing index - 1
						if (aMZValues[aMZIndex] > aLastTraversedMbyZValue)
						{// We don't want values above last traversed m/z since
							// last traversal, though the mbyz array is
							// ascending
							if (aMZValues[aMZIndex - 1] == aLastTraversedMbyZValue)
							{

								if ((aMZIndex - 2) >= 0)
								{
									// The new value is the largest candidate below L over all
									// scans. Each scan's candidate and intensity are stored, and
									// only scans whose candidate equals the final value keep an
									// intensity; the others stay 0.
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

										aValidScanAndMZIntensityArrayMap.put(aScanNum, aValidMZIntensityValues);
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
									aValidScanAndMZIntensityArrayMap.put(aScanNum, aValidMZIntensityValues);
								}
								break;
							}

						}
					}

				}
			}
			else
			{// Binning is enabled

				// In bin mode the window is L minus the bin size up to L, with both ends included,
				// so L itself is inside it. Distinct m/z values go into the list and, for a single
				// step, their sum is kept for averaging; intensities are summed per scan.
				for (int aMZIndex = 0; aMZIndex < aMZValues.length; aMZIndex++)
				{
					if (aMZValues[aMZIndex] >= aLastTraversedMbyZValue - aBinSize && aMZValues[aMZIndex] <= aLastTraversedMbyZValue)
					{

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

						// Reaching a value above L after a match ends the scan's search and counts
						// a data point.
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
		// If no scan had a value above L and the maximum case did not apply, the new value stays 0
		// and becomes L.
		if (aBinSize == 0)
		{
			theImageDataParameters.setLastTraversedMbyZValue(aUpdatedMZValue);
			theImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, aUpdatedMZValue));
			if (isSingleDecrease)
			{
				theImageDataParameters.setMZCurrentValue(aUpdatedMZValue);
				// Only scans whose stored candidate equals the chosen value receive an intensity;
				// for example with a final value of 101, a scan that offered 100 stays at 0.
				if (!isLastTraversedReachedToMaxValue)// Collect the intensities found at the updated m/z value
				{
					Iterator aIterator = aValidScanAndMZIntensityArrayMap.keySet().iterator();

					int aScanKey = 0;
					while (aIterator.hasNext())
					{
						aScanKey = Integer.parseInt(aIterator.next().toString());
						aValidMZIntensityValues = (float[]) aValidScanAndMZIntensityArrayMap.get(aScanKey);
						if (aValidMZIntensityValues[0] == aUpdatedMZValue)
						{
							aDataPointsCount++;

							aIntensitySumValue = ((int) aValidMZIntensityValues[1]);
							aDesiredIntensityValues[aScanKey - 1] = (short) ((int) aIntensitySumValue);
						}
					}
				}
				theImageDataParameters.setDataPointsCount(aDataPointsCount);
				int aCurrentMbzValueIndex = theImageDataParameters.getLastTraversedMbyZIndex();
				float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo,
				    aCurrentMbzValueIndex, aCurrentMbzValueIndex);

				theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
			}
		}
		else
		{
			// The lowest value in the window becomes the new L; if that lowest value is L itself,
			// nothing lower exists and null is returned. An empty window also ends in null,
			// because the short array is only allocated with bin size 0.
			if (!aMByZSubListRespectiveToBinSize.isEmpty())
			{
				float aMaxMZInListValue = Float.parseFloat(Collections.min(aMByZSubListRespectiveToBinSize).toString());
				if (aMaxMZInListValue == theImageDataParameters.getLastTraversedMbyZValue())
				{
					return null;
				}
				theImageDataParameters.setLastTraversedMbyZValue(aMaxMZInListValue);
				theImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, aMaxMZInListValue));
				if (isSingleDecrease)
				{// do not go through repetitive steps; only one will be needed

					// The current m/z is the average of the distinct values in the window. With L
					// = 500.0, a bin of 0.5 and values 499.6, 499.8 and 500.0, L becomes 499.6 and
					// the current value (499.6 + 499.8 + 500.0) / 3 = 499.8.
					aUpdatedMZValue = aMZProcessedValue / aMByZSubListRespectiveToBinSize.size();
					theImageDataParameters.setDataPointsCount(aDataPointsCount);
					theImageDataParameters.setMZCurrentValue(aUpdatedMZValue);
					int aCurrentMbzValueIndex = theImageDataParameters.getLastTraversedMbyZIndex();
					float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo,
					    aCurrentMbzValueIndex, aCurrentMbzValueIndex);
					theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
				}

				aMByZSubListRespectiveToBinSize = null;
				// getUpdated scales the summed intensities to 0 to 255 and replaces the highest
				// intensity set just above with the largest per-scan sum.
				aDesiredIntensityValues = getUpdated(aDesiredIntensityValuesFloat, theImageDataParameters);
			}
		}
		System.gc();
		return aDesiredIntensityValues;
	}
	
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
		// Mirror image of the decrease method for imzML data: with bin size 0 each scan offers its
		// first value above L (or at or above L when isMZSelectedByUser is true), and the new
		// value is the smallest offer. With a bin, the window is L up to L plus the bin size.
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
			specificScanDataInfo = null;
			intensitySum = 0;
			if(binSize == 0){
				// For example with L = 100, a scan 99, 101, 103 offers 101 and a scan 100, 102
				// offers 102; the new value is 101 and only the first scan gets an intensity. When
				// the user picked the value, a scan holding exactly L offers L itself.
				for(int mzIndex = 0; mzIndex < mzValues.length; mzIndex++){
					/*the check is >, not >=, so the current value
					 * is not picked again, unless the user has
					 * selected the mby/z value
					 */
					if(((!isMZSelectedByUser && mzValues[mzIndex] > lastTraversedMbyZValue) ||
							(isMZSelectedByUser && mzValues[mzIndex] >= lastTraversedMbyZValue))){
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
						break;
					}
				}				  
			}else{
				for(int mzIndex = 0; mzIndex < mzValues.length; mzIndex++){
					// Both window ends are included, so L is inside the window and counts towards
					// the average and the list.
					if((mzValues[mzIndex] >= lastTraversedMbyZValue && mzValues[mzIndex] <= (lastTraversedMbyZValue + binSize))){
						if(!mByZSubList.contains(mzValues[mzIndex])){
							mByZSubList.add(mzValues[mzIndex]);
							if(isSingleIncrease)
								mzProcessedValue = mzProcessedValue + mzValues[mzIndex];
						}
						if(isSingleIncrease)
							intensitySum = intensitySum + DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndex(
								theDataFileHeaderInfo, scanNum, mzIndex);
						if((mzIndex+1) < mzValues.length && (mzValues[mzIndex+1] > (lastTraversedMbyZValue + binSize))){
							dataPointsCount++;
							break;
						}
					}
				}
				mzValues = null;				
				if(isSingleIncrease)
					desiredIntensityValuesFloat[scanNum - 1] = intensitySum;
			}
		}
		System.gc();
		
		if(binSize == 0){
			// The data point count from the first pass is discarded and recounted from the scans
			// whose offer equals the chosen value. If no scan had a larger value, the chosen value
			// is still 0 and L is set to 0.
			dataPointsCount = 0;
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
					 if(validMzIntensityValues[0] == updatedMzValue){	//only scans whose value equals the new mby/z value are used
						 dataPointsCount++;
						 intensitySum = ((int)validMzIntensityValues[1]);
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
				// The largest value in the window becomes the new L, and null is returned when it
				// equals L because nothing beyond it was found. With L = 200, bin 1 and values
				// 200.0, 200.4 and 201.0, L becomes 201.0 and the current value is 601.4 / 3,
				// about 200.467.
				float maxMzInListValue = Float.parseFloat(Collections.max(mByZSubList).toString());				
				if(maxMzInListValue == theImageDataParameters.getLastTraversedMbyZValue())
					return null;
				theImageDataParameters.setLastTraversedMbyZValue(maxMzInListValue);
				theImageDataParameters.setLastTraversedMbyZIndex(
					getIndexOfLastTraversedValueForimzML(theDataFileHeaderInfo, maxMzInListValue));				
				if(isSingleIncrease){					
					updatedMzValue = mzProcessedValue / mByZSubList.size();
					theImageDataParameters.setDataPointsCount(dataPointsCount);
					theImageDataParameters.setMZCurrentValue(updatedMzValue);
				}				
				mByZSubList = null;
				// getUpdated normalises the per-scan sums to 0 to 255 and records the largest sum
				// as the highest intensity for the current m/z.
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
		// MSI version of the upward step: only scan 1's m/z list is searched, and the index range
		// found there is then used to read intensities for every scan from the data file module,
		// so the intensity array has one entry per scan.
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
		SpecificScanDataInfo specificScanDataInfo = 
				DBModuleFactory.getImageModule().getSpecificScanMbyZValues(theDataFileHeaderInfo, 1);			
			long stopTime = System.currentTimeMillis();
		float[] mzValues = specificScanDataInfo.getMbyZValues();
		// With bin size 0 the first value above L (at or above when the user picked it) is taken
		// and its index is both start and end. With a bin, the start is the first value in the
		// window and the last traversed index follows the largest value seen.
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
					// lastTraversedNonZeroBinSizeMzValue still being 0 marks that no value in the
					// window has been met yet.
					if(lastTraversedNonZeroBinSizeMzValue == 0)
						validMzStartIndex = i;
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

		// An empty bin, or one that holds only the last traversed value, means no more data.
		if(binSize != 0 && (validMzStartIndex == -1 || lastTraversedNonZeroBinSizeMzValue == theImageDataParameters.getLastTraversedMbyZValue()))
			return null; // no more data

		// For a single step the current m/z becomes the window average, and every scan counts as a
		// data point because all scans share the index range.
		if(isSingleIncrease){
			if(binSize != 0)
				updatedMzValue /= (float)validMzCount;

			theImageDataParameters.setMZCurrentValue(updatedMzValue);
			theImageDataParameters.setDataPointsCount(theTotalScanCount);
		}

		if(binSize == 0)
			theImageDataParameters.setLastTraversedMbyZValue(updatedMzValue);	
		else{
			// validMzCount is only counted on a single step, and the end index is only used on a
			// single step. For a window found at indices 10 to 14, start is 10 and end 14.
			validMzEndIndex = validMzStartIndex + (validMzCount - 1);	
			theImageDataParameters.setLastTraversedMbyZValue(lastTraversedNonZeroBinSizeMzValue);	
		}
		theImageDataParameters.setLastTraversedMbyZIndex(lastTraversedMbyZIndex);	
		// The upward step records the window start as the initial index;
		// getAbsoluteIntensityForMZIndexRange later rebuilds the range from this and the last
		// traversed index.
		theImageDataParameters.setInitialTraversedMbyZIndex(validMzStartIndex);
		
		if(isSingleIncrease){
			startTime = System.currentTimeMillis();
			if(binSize == 0){
				// With bin size 0 the intensities come as shorts for the one index, and the
				// highest intensity is read for that index; the float values are fetched as well
				// for the caller's array.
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
			// The float intensities are copied into the caller's array, which the stepping methods
			// hand to the ROI spectrum dialog; that array must not be longer than the scan count.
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
		// MSI version of the downward step, again using only scan 1's list for the indices.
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
			// With bin size 0 the first value at or above L is found and the value before it
			// becomes the new one: for 100, 101, 102 with L = 102 the new value is 101 at index 1.
			// A match at index 0 would give index -1, so L must lie above the first value of the
			// list.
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
				// In bin mode the window is L minus the bin size up to L; the smallest value in it
				// becomes the new L and its index the last traversed index, while the scan ends at
				// the first value above L.
				if (mzValues[i] >= (lastTraversedMbyZValue - binSize)
						&& mzValues[i] <= lastTraversedMbyZValue) {
					if (lastTraversedNonZeroBinSizeMzValue == 0) {
						validMzStartIndex = i;
						lastTraversedNonZeroBinSizeMzValue = mzValues[i];
						lastTraversedMzIndex = i;
					}
					if (lastTraversedNonZeroBinSizeMzValue > mzValues[i]){
						lastTraversedNonZeroBinSizeMzValue = mzValues[i]; 
						lastTraversedMzIndex = i;
					}
					if(isSingleDecrease){
						updatedMzValue += mzValues[i];
						validMzCount++;
					}					
					if((i+1)<mzValues.length
							&& (mzValues[i+1] > lastTraversedMbyZValue))
						break;
				}
			}
		}
		mzValues = null;

		// Null signals that the window was empty or held only L, so there is nothing lower.
		if(binSize != 0 && (validMzStartIndex == -1 || lastTraversedNonZeroBinSizeMzValue == theImageDataParameters.getLastTraversedMbyZValue()))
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
		// For a downward step the initial index is the end of the window, the index nearest the
		// old L, while the last traversed index is at the low end;
		// getAbsoluteIntensityForMZIndexRange orders the two either way.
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

	/**
	 * Steps the m/z value down by two steps and reconstitutes
	 * the image for the new m/z value. Shows an error message
	 * if no lower value is available.
	 */
	public void decreaseMbyZByDoubleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		// A double step makes two calls: the first, with the single-step flag false, only moves L;
		// the second, with it true, moves L again and loads the intensities. If the first call
		// returns null or lands on the minimum, an error is shown and, in the minimum case, L is
		// set back to the m/z value read at the start.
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

		
		// With bin size 0 the current value is reset to L so the error text names it; with a bin
		// it names the window below the current value.
		if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
			aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
			aErrorMSG = MSGBundle.getValue("NO_LESS_VALUE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
		} else {		
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
			aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
										   "(" + aImageDataParameters.getMZCurrentValue() + " - " 
										   + aImageDataParameters.getBinSizeCurrentvalue() + ") and " +
										   aImageDataParameters.getMZCurrentValue() +  
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");		
		}

		// Starting at the minimum means there is nothing lower, so the error is shown before any
		// data is read.
		if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMinValue()) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG,
										  PApplication.APP_TITLE, 
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;
			return;
		}
		
		// One float per scan, filled by the MSI methods and passed to an open ROI dialog; the
		// imzML methods do not fill it, so for imzML data the dialog receives zeros.
		float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
		
		if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {		
			aDesiredIntensityValues = getDecreasedMSIFilteredIntensityForLoadedImage(thePrgBarModel, 
																					aDataFileHeaderInfo,
																					aTotalScanCount,
																					aImageDataParameters,
																					isSingleDecrease,
																					isProgressBarRequired,
																					aDesiredIntensityValuesInFloat);

			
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

		// Reached when the second call finds no data even though the first one did.
		if (aDesiredIntensityValues == null) {

			JOptionPane.showMessageDialog(itsTopFrame, 
					  aErrorMSG, 
					  PApplication.APP_TITLE, 
					  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			aErrorMSG = null;					  
			return;
		}
		
		// Only an open ROI dialog receives the float intensities; its 2D image is updated through
		// updateReconstitutedImageForMZScrolling below.
		if(isPlotSpectrumOfROIDlgOpen == true) {
			if(itsPlotSpectrumOfROIDlg != null) {
				itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
			}
		}
		
		// The new intensities are mapped to coordinates in scan order and then sent to the ROI
		// dialog or to the active frame, depending on isPlotSpectrumOfROIDlgOpen.
		ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);		
	
		updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);
		
		aDesiredIntensityValues = null;
		System.gc();

		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Steps the m/z value down by one step and reconstitutes
	 * the image for the new m/z value. Shows an error message
	 * if no lower value is available.
	 */
	public void decreaseMbyZBySingleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
		// One downward step: the true flag makes the filter method both move L and return the
		// intensities, which are then turned into an image for the dialog or the frame.
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		ImageDataParameters aImageDataParameters = getImageDataParametersForMZScrolling();		
		float aCurrentMZValue = getCurrentMZValueForMZScrolling();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 0;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		short[] aDesiredIntensityValues = null;
		boolean isSingleIncrease = true; 

		String aErrorMSG = null;
		
		// The error text is built before the step, using L with bin size 0 or the current value
		// and bin size otherwise.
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


		// At the minimum m/z the step is refused before any data is read.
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
		
		if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {		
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
		// Shows the image at a chosen m/z value: the step starts with L equal to that value and
		// isMZSelectedByUser true, so the value itself is used when present and otherwise the next
		// higher one. For example entering 250.3 when the list holds 250.1 and 250.5 shows 250.5.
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
			// While a spectrum is being analysed, or in the multidimensional view's scroll mode,
			// the m/z already in the parameters is used; otherwise the value typed in the
			// parameter panel.
			if((itsPlotSpectrumDlg != null && itsPlotSpectrumDlg.isAnalysingPlotSpectrum()) ||
			  (itsTopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW && 
			  itsTopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode() == IAppParameters.PLOTSPECTRUMSCROLLMZMODE)) {
				aCurrentMZValue = aImageDataParameters.getMZCurrentValue();	
			} else {
				aCurrentMZValue = aImageParametersPanel.getMZTextField().getValue();	
			}	
			
			// If the text field value is out of range the exception is printed and the current m/z
			// keeps its previous value, since this setter is skipped.
			aImageDataParameters.setMZCurrentValue(aCurrentMZValue);		
		} catch (TKOutOfRangeException e) {
			e.printStackTrace();
		}

		aImageDataParameters.setLastTraversedMbyZValue(aImageDataParameters.getMZCurrentValue());

		boolean isSingleIncrease = true; 
		boolean isMZSelectedByUser = true;
 
		short[] aDesiredIntensityValues = null;
		
		float[] aDesiredIntensityValuesInFloat  = new float[aTotalScanCount];
		
		if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {		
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

		// The progress model is marked done before the error dialog opens, so the progress dialog
		// can close first.
		if (aDesiredIntensityValues == null) {
			String aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
									   aImageDataParameters.getMZCurrentValue() + " and (" +
									   aImageDataParameters.getMZCurrentValue() + " + " + 
									   aImageDataParameters.getBinSizeCurrentvalue() + ")" +
									   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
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

		// The result always goes to the active frame, not through the ROI dialog routing used by
		// the stepping methods.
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
		// One upward step; at the maximum m/z the step is refused with an error before any data is
		// read.
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	
		ImageDataParameters aImageDataParameters = getImageDataParametersForMZScrolling();		
		float aCurrentMZValue = getCurrentMZValueForMZScrolling();

		DataFileHeaderInfo aDataFileHeaderInfo = null;
		aDataFileHeaderInfo = itsTopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		int aTotalScanCount = 000;
		aTotalScanCount = itsTopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();

		boolean isSingleIncrease = true;
		// false makes the bin-0 search take only values strictly above L, so the current value is
		// never picked again.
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
			aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") +
										   aImageDataParameters.getMZCurrentValue() + " and (" +
										   aImageDataParameters.getMZCurrentValue() + " + " + 
										   aImageDataParameters.getBinSizeCurrentvalue() + ")" +
										   MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
		}

		if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
			JOptionPane.showMessageDialog(itsTopFrame, 
										  aErrorMSG,										   
										  PApplication.APP_TITLE,
										  JOptionPane.ERROR_MESSAGE);
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		} 		
					
		float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
		
		if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {		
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

    // This method is used for m/z scrolling.(it is increase value by double value)
    public void increaseMbyZByDoubleUnit(ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
        // Double upward step, built like decreaseMbyZByDoubleUnit: the first call only moves L,
        // the second moves it again and loads the intensities, and a failure or landing on the
        // maximum after the first call shows the error and, at the maximum, restores L.
        ProgressBarModel     aPrgBarModel           = thePrgBarModel;
        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        ImageDataParameters  aImageDataParameters   = getImageDataParametersForMZScrolling();
        float                aCurrentMZValue        = getCurrentMZValueForMZScrolling();
        DataFileHeaderInfo   aDataFileHeaderInfo    = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
        int                           aTotalScanCount         = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();
        boolean                       isSingleIncrease        = false;
        short[]                       aDesiredIntensityValues = null;
        boolean                       isMZSelectedByUser      = false;
        String                        aErrorMSG               = null;

        if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
            aImageDataParameters.setMZCurrentValue(aImageDataParameters.getLastTraversedMbyZValue());
            aErrorMSG = MSGBundle.getValue("NO_GREATER_VALUE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
        } else {
            aImageDataParameters.setMZCurrentValue(aCurrentMZValue);
            aErrorMSG = MSGBundle.getValue("NON_ZERO_BINSIZE_NOT_AVAILABLE_ERROR_PART1") + aImageDataParameters.getMZCurrentValue() + " and (" +aImageDataParameters.getMZCurrentValue()+ " + " +aImageDataParameters. getBinSizeCurrentvalue() +")"+ MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
        }

        if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
            JOptionPane.showMessageDialog(itsTopFrame, aErrorMSG, PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
        if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
            aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(aPrgBarModel, aDataFileHeaderInfo, aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired, aDesiredIntensityValuesInFloat);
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
        if (aDesiredIntensityValues == null) {
            JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG ,PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            aErrorMSG = null;    
            return;
        }
        if(isPlotSpectrumOfROIDlgOpen && itsPlotSpectrumOfROIDlg != null) {
             itsPlotSpectrumOfROIDlg.setAbsoluteIntensityValuesInFloat(aDesiredIntensityValuesInFloat);
        }
        ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitutionNew(aImageDataParameters, aDesiredIntensityValues);
        updateReconstitutedImageForMZScrolling(aReConstituteImageInfo);
        aDesiredIntensityValues = (short[]) null;
        System.gc();
        itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
     }
    
    //This method is used to update bin size. 
    public void updateBinSize(ImageParametersPanel theImageParametersPanel, String thePreviousBinSizeTextValue, ProgressBarModel thePrgBarModel, boolean isProgressBarRequired) {
        // Applies a new bin size and redraws the active frame's image. The field and its OK button
        // are disabled once the value is read; an out-of-range value throws before that, and the
        // exception is printed.
        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
            aImageDataParameters.setBinSizeCurrentvalue(theImageParametersPanel.getBinSizeTextField().getValue());
            theImageParametersPanel.getBinSizeTextField().setEditable(false);
            theImageParametersPanel.getBinSizeOKButton().setEnabled(false);
            DataFileHeaderInfo  aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
            int aTotalScanCount = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo().getImageCoordinateList().size();
            short[] aDesiredIntensityValues;
            aDesiredIntensityValues = null;
            // With bin size 0, L is re-anchored to the current m/z: for MSI the first index in
            // scan 1 at or above it, for imzML the index in the union set. The four play actions
            // are then enabled according to the parameters.
            if (aImageDataParameters.getBinSizeCurrentvalue() == 0) {
                if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
                    float[] aMSIMByZValues = DBModuleFactory.getDataFileModule().getMbyZValues(aDataFileHeaderInfo, 1);
                    for (int aMZIndex=0;aMZIndex<aMSIMByZValues.length;aMZIndex++) {
                        if (aMSIMByZValues[aMZIndex] >= aImageDataParameters.getMZCurrentValue()) {
                            aImageDataParameters.setLastTraversedMbyZIndex(aMZIndex);
                            aImageDataParameters.setLastTraversedMbyZValue(aMSIMByZValues[aMZIndex]);
                            break;
                        }
                    }
                } else {
                    aImageDataParameters.setLastTraversedMbyZIndex(getIndexOfLastTraversedValueForimzML(aDataFileHeaderInfo,aImageDataParameters.getMZCurrentValue()));
                }
                itsTopFrame.getDoublePlayBackAction().setEnabled(aImageDataParameters.isDoubleBackwardActionEnable());
                itsTopFrame.getSinglePlayBackAction().setEnabled(aImageDataParameters. isSingleBackwardActionEnable());
                itsTopFrame.getDoublePlayForwordAction().setEnabled(aImageDataParameters.isDoubleForwardActionEnable());
                itsTopFrame. getSinglePlayForwordAction().setEnabled(aImageDataParameters.isSingleForwardActionEnable());
            }
            boolean               isSingleIncrease   = true;
            boolean               isMZSelectedByUser = false;
            String                aErrorMSG          = "Value ("+aImageDataParameters.getMZCurrentValue()+" + "+aImageDataParameters. getBinSizeCurrentvalue()+")" +MSGBundle.getValue("NOT_AVAILABLE_ERROR_PART");
            // At the maximum m/z no step is possible, so the previous bin text is restored and the
            // bin size read back from it.
            if (aImageDataParameters.getLastTraversedMbyZValue() == aImageDataParameters.getMZMaxValue()) {
                JOptionPane.showMessageDialog(itsTopFrame,aErrorMSG,PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
                theImageParametersPanel.getBinSizeTextField().setText(thePreviousBinSizeTextValue);
                aImageDataParameters.setBinSizeCurrentvalue(theImageParametersPanel.getBinSizeTextField().getValue());
                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            float[] aDesiredIntensityValuesInFloat = new float[aTotalScanCount];
            if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
                aDesiredIntensityValues = getIncreasedMSIFilteredIntensityValuesForLoadedImage(thePrgBarModel, aDataFileHeaderInfo,aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired,aDesiredIntensityValuesInFloat);
            } else {
                aDesiredIntensityValues = getIncreasedImzMLFilteredScanDataMapForLoadedImage(thePrgBarModel, aDataFileHeaderInfo,aTotalScanCount, aImageDataParameters, isSingleIncrease, isMZSelectedByUser, isProgressBarRequired);
            }
            // A failed step also restores the previous bin size, so the parameters never keep a
            // bin that produced no image.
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

    /**
     * Opens a non-resizable high-resolution dialog with a fresh panel, 800 by 600, built from the
     * selected one. ROI lists and editing parameters are deep copies, so changes made in the
     * dialog do not reach the frame. An optical panel without an image returns at once.
     */
    public void displayHighResolutionImage() {
        String aTitle = "";
        JPanel aImagePanel = getSelectedPanel();
        boolean is2DOrOpticalImagePanel = aImagePanel instanceof OpticalImagePanel;
        if (is2DOrOpticalImagePanel && ((OpticalImagePanel) aImagePanel).getBufferedImage() == null) {
            return;
        }
        JPanel aPanel = null;
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();
        ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();
        // In the frame and overlay views the title depends on the image type; optical images are
        // reloaded from their path, other types get the frame's current reconstituted image and
        // m/z value.
        if (aSelectedTab == MVInternalFrame.FRAME_VIEW || aSelectedTab == MVInternalFrame.IMAGE_OVERLAY_VIEW) {
            aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
            ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
            ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());
            ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
            ((OpticalImagePanel)aPanel). setPanelForRoiList();
            aPanel.setPreferredSize(new Dimension(MAXIMIZE_DLG_WIDTH, MAXIMIZE_DLG_HEIGHT));
            ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
            ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
            if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(),0);
            } else {
                if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_EI) {
                    aTitle = MenuBundle.getValue("EXTRACT_ION_IMAGE_TITLE");
                } else {
                    aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");
                }   
                BufferedImage  aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ((OpticalImagePanel)aPanel).setImage("", aImage, ((OpticalImagePanel) aImagePanel).getImageType(), ((OpticalImagePanel) aImagePanel). getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            } 
            // When the source panel has a floating overlay panel, the frame prepares the same
            // overlay on the new panel and the title changes to the overlay title.
            if (((OpticalImagePanel) aImagePanel).getFloatingImagePanelTobeOverlay() != null) {
                TopFrame.ACTIVE_FRAME.prepareOverlayImagePanel(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo(((OpticalImagePanel) aPanel).getFrameViewFrameNumber()), ((OpticalImagePanel) aPanel),((OpticalImagePanel) aPanel).getFrameViewFrameNumber());
                aTitle = MenuBundle.getValue("OVERLAY_IMAGE_TITLE");
            }
        } else { 
           // In the other views an optical panel is rebuilt from the multi-view optical ROI list
           // and parameters, a 2D panel from the multi-view 2D ones, and any other panel is
           // replaced by a 3D panel supplied by the frame.
           if (is2DOrOpticalImagePanel) {
               if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                   aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
                   ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
                   aPanel.setPreferredSize(new Dimension(MAXIMIZE_DLG_WIDTH, MAXIMIZE_DLG_HEIGHT));
                   aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
                   ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
                   ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
                   ((OpticalImagePanel)aPanel). setPanelForRoiList();
                   ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                   ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
                   ((OpticalImagePanel)aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(),0);
               } else {
                   aPanel = new OpticalImagePanel((MVTopFrame)itsTopFrame);
                   ((OpticalImagePanel)aPanel).setShownOnMaximizeDlg(true);
                   aPanel.setPreferredSize(new Dimension(MAXIMIZE_DLG_WIDTH, MAXIMIZE_DLG_HEIGHT));
                   aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");
                   ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());
                   ((OpticalImagePanel)aPanel).initializeRoiManager(aROIArrayList);
                   ((OpticalImagePanel)aPanel). setPanelForRoiList();
                   BufferedImage  aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                   ImageEditingParameters aImageEditingParameters = (ImageEditingParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                   ((OpticalImagePanel)aPanel).setImageParameters(aImageEditingParameters);
                   ((OpticalImagePanel)aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) aImagePanel). getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
               }
           } else {
               boolean isMaximizeOrHighResDlg = true; 
               aPanel = TopFrame.ACTIVE_FRAME.get3DImagePanelForMaxOrHighResDlg(new Dimension(MAXIMIZE_DLG_WIDTH, MAXIMIZE_DLG_HEIGHT));
               aTitle = MenuBundle.getValue("3D_IMAGE_TITLE");
           }
        }
         aPanel.setBorder(BorderFactory.createLoweredBevelBorder());
         boolean isHighResolutionDlg = true;
         boolean isResizable = false;
         SeparateMaximizeDialog aSeparateDialog;
         aSeparateDialog = new SeparateMaximizeDialog(itsTopFrame, aTitle, aPanel, isHighResolutionDlg, isResizable);
         aSeparateDialog.showDlg();
    }
    
    /**
     * Returns a new panel of the given size holding a copy of the selected image, with copied ROI
     * lists and editing parameters. A non-optical selected panel is returned as is, and an optical
     * panel without an image gives null.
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

                if (aSelectedTab == MVInternalFrame.FRAME_VIEW) {
                    ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());

                    ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                    ((OpticalImagePanel) aPanel).setPanelForRoiList();
                    aPanel.setPreferredSize(new Dimension(theImageWidth, theImageHeight));
                    ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
                    ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);

                    if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                        ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
                    } else {
                        BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                        ((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
                    }
                } else {
                    aPanel.setPreferredSize(new Dimension(theImageWidth, theImageHeight));

                    if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                        ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());

                        ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                        ((OpticalImagePanel) aPanel).setPanelForRoiList();

                        ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                        ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                        ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
                    } else {
                        ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());

                        ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                        ((OpticalImagePanel) aPanel).setPanelForRoiList();

                        ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                        ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                        BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                        ((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
                    }
                }
                return aPanel;
            }
        }
        return aImagePanel;
    }

    /**
     * Builds a panel of the given size for printing, with copied ROI lists and editing parameters.
     * In the frame view the selected panel is assumed to be an OpticalImagePanel; in other views a
     * non-optical panel is returned unchanged.
     */
    public JPanel getPrintableOpticalImagePanel(int theWidth, int theHeight) {
        JPanel aImagePanel = getSelectedPanel();

        if (aImagePanel instanceof OpticalImagePanel) {
            if (((OpticalImagePanel) aImagePanel).getBufferedImage() == null) {
                return null;
            }
        }

        JPanel aPanel = null;
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();

        ImageDataParameters aImageDataParameters = TopFrame.ACTIVE_FRAME.getImageDataParameters();

        if (aSelectedTab == MVInternalFrame.FRAME_VIEW) {
            aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);

            ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());
            ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
            ((OpticalImagePanel) aPanel).setPanelForRoiList();

            aPanel.setSize(new Dimension(theWidth, theHeight));
            aPanel.setPreferredSize(new Dimension(theWidth, theHeight));

            ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
            ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);

            if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
            } else {
                BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            }
        } else {
            if (!(aImagePanel instanceof OpticalImagePanel)) {
                return aImagePanel;
            }
            aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
            aPanel.setSize(new Dimension(theWidth, theHeight));
            aPanel.setPreferredSize(new Dimension(theWidth, theHeight));

            if (((OpticalImagePanel) aImagePanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
                ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
                ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                ((OpticalImagePanel) aPanel).setPanelForRoiList();
                ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiViewOpticalImageEditingParameters());
                ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                ((OpticalImagePanel) aPanel).setImage(((OpticalImagePanel) aImagePanel).getImagePath(), null, IAppParameters.IMAGE_TYPE_OPTICAL, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), 0.0f);
            } else {
                ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageROIList());
                ((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
                ((OpticalImagePanel) aPanel).setPanelForRoiList();
                BufferedImage aImage = TopFrame.ACTIVE_FRAME.getReConstituteBufferedImage();
                ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
                ((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
                ((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) aImagePanel).getFrameViewFrameNumber(), aImageDataParameters.getMZCurrentValue());
            }
        }
        return aPanel;
    }

    /**
     * Shows the header of the active frame's data file; without an active frame nothing happens.
     */
    public void viewImageFileProperties() {
        if (TopFrame.ACTIVE_FRAME != null) {
            ViewImageFilePropertiesDlg aViewImageFilePropertiesDlg = new ViewImageFilePropertiesDlg(itsTopFrame, MenuBundle.getValue("VIEW_FILE_PROPERTIES_DLG_TITLE"), TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo());
            aViewImageFilePropertiesDlg.showDlg();
        }
    }

    /**
     * The union set is sorted ascending, and the position of the first value at or above the given
     * one is returned, or -1 if the value is above them all. With union values 100.0, 100.5 and
     * 101.2, 100.3 gives 1, 101.2 gives 2 and 102.0 gives -1.
     */
    private int getIndexOfLastTraversedValueForimzML(DataFileHeaderInfo theDataFileHeaderInfo, float theUpdatedMZValue) {
        int aIndexOfLastTraversedValue = -1;
        TreeSet aUnionMZValues = DBModuleFactory.getImageModule().getUnionMZValues(theDataFileHeaderInfo.getDataFileNo());
        Iterator aMZValuesSetIterator = aUnionMZValues.iterator();
        int aCurrentIteratorIndex = -1;

        while (aMZValuesSetIterator.hasNext()) {
            aCurrentIteratorIndex++;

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

    /**
     * The previous bin text is read before validation so a failed update can restore it. Invalid
     * input returns at once; otherwise the update runs on a worker thread behind a progress
     * dialog, or directly when no progress bar is needed.
     */
    public void updateBinSizeWithProgressBar() {
        final ImageParametersPanel aImageParametersPanel = TopFrame.ACTIVE_FRAME.getImageParametersPanel();
        final String aPreviousBinSizeTextValue = ((com.braderen.toolkit300.utility.FloatDocument) aImageParametersPanel.getBinSizeTextField().getDocument()).getPreviousValue();
        //validate the entered value
        if (!aImageParametersPanel.validateEnteredValue(aImageParametersPanel.getBinSizeTextField())) {
            return;
        }
        final boolean isProgressBarRequired = isProgressBarForLoadingRequired();
        final com.braderen.toolkit300.data.ProgressBarModel aPrgBarModel = new com.braderen.toolkit300.data.ProgressBarModel();

        if (isProgressBarRequired) {
            com.braderen.toolkit300.utility.ProgressDlg aDlg = new com.braderen.toolkit300.utility.ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
            aPrgBarModel.setMessage("Loading...");

            Thread aThread = new Thread() {
                public void run() {
                    updateBinSize(aImageParametersPanel, aPreviousBinSizeTextValue, aPrgBarModel, isProgressBarRequired);
                    aPrgBarModel.setDone();
                }
            };
            aThread.start();

            aDlg.showDlg();
        } else {
            updateBinSize(aImageParametersPanel, aPreviousBinSizeTextValue, aPrgBarModel, isProgressBarRequired);
        }
    }

    /**
     * Same wrapper pattern for showing the image at a typed m/z value: the progress dialog only
     * appears when isProgressBarForLoadingRequired says so.
     */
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

    /**
     * Wraps one upward step; the worker calls setDone when the step ends, whether it produced an
     * image or showed an error.
     */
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

    /**
     * Wraps the double upward step in the same way.
     */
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

    /**
     * Wraps one downward step in the same way.
     */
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

    /**
     * Wraps the double downward step in the same way.
     */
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
     * The data file module's flag is consumed: the first call after it is set returns true and
     * clears it, and later calls return false until the module sets it again. So only the first
     * m/z operation after that point shows a progress dialog.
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

    /**
     * Nothing happens in the multidimensional view or for optical images; only 2D images open the
     * settings dialog and then a histogram over the chosen intensity range and bin count. Other
     * image types, such as extracted ion images, do nothing.
     */
    public void openHistogramDialog() {
        int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();

        if (aSelectedTab == MVInternalFrame.MULTIDIMENSIONAL_VIEW || ((OpticalImagePanel) getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
            return;
        } else if (((OpticalImagePanel) getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D) {
            double aActualIntensityLowerRange;
            double aActualIntensityUpperRange;
            int aNoOfBins;

            MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
            ImageDataParameters aImageDataParameters = aMVInternalFrame.getImageDataParameters();
            itsHistogramSettingDlg = new HistogramSettingDlg(itsTopFrame, MenuBundle.getValue("HISTOGRAM_TITLE") + " Settings", aImageDataParameters);

            if (itsHistogramSettingDlg.showDlg() == 0) {
                aActualIntensityLowerRange = itsHistogramSettingDlg.getMinIntensity();
                aActualIntensityUpperRange = itsHistogramSettingDlg.getMaxIntensity();
                aNoOfBins = itsHistogramSettingDlg.getNoOfBins();

                itsPlotHistogramDlg = new PlotHistogramDlg(itsTopFrame, aActualIntensityLowerRange, aActualIntensityUpperRange, aNoOfBins);
                itsPlotHistogramDlg.showDlg();
            }
        }
    }

    /**
     * Needs an ROI on a 2D image; the open flag is true only while the histogram dialog is shown.
     */
    public void openHistogramOfROIDialog() {

        if (showHistogramSettingDlg() && ((OpticalImagePanel) getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D) {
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
                isPlotHistogramOfROIDlgOpen = true;
                aOption = itsPlotHistogramOfROIDlg.showDlg();
                isPlotHistogramOfROIDlgOpen = false;
            }
        }
    }

    public PlotHistogramDlg getPlotHistogramDlg() {
        return itsPlotHistogramDlg;
    }

    public void setPlotHistogramDlg(PlotHistogramDlg thePlotHistogramDlg) {
        this.itsPlotHistogramDlg = thePlotHistogramDlg;
    }

    public PlotHistogramOfROIDlg getPlotHistogramOfROIDlg() {
        return itsPlotHistogramOfROIDlg;
    }

	/**
	 * 
	 * Method for getting the current M/z value.
	 * 
	 * @return float
	 */
	private float getCurrentMZValueForMZScrolling() {
		// Reads the m/z text field of the ROI dialog while it is open, otherwise the active
		// frame's parameter panel field; an out-of-range value falls back to the stored current
		// m/z.
		float aCurrentMZValue = 0;
		try {
			if (isPlotSpectrumOfROIDlgOpen) {
				aCurrentMZValue = itsPlotSpectrumOfROIDlg.getMZTextField()
						.getValue();
			} else {
				aCurrentMZValue = TopFrame.ACTIVE_FRAME
						.getImageParametersPanel().getMZTextField().getValue();
			}
		} catch (TKOutOfRangeException e) {
			// On an out-of-range value, the trace is printed and the stored current m/z is returned.
			e.printStackTrace();
			aCurrentMZValue = getImageDataParametersForMZScrolling().getMZCurrentValue();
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

		// While the ROI spectrum dialog is open, the new image updates only the dialog's 2D image
		// and the frame keeps its old one.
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
		// True only outside the multidimensional view, for non-optical images, and when the
		// selected panel has at least one ROI; both ROI dialogs depend on it before casting the
		// selected panel.
		int aSelectedTab = TopFrame.ACTIVE_FRAME.getSelectedTab();
		if (aSelectedTab != MVInternalFrame.MULTIDIMENSIONAL_VIEW
				&& ((OpticalImagePanel) getSelectedPanel()).getImageType() != IAppParameters.IMAGE_TYPE_OPTICAL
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
		// Scales per-scan values to 0 to 255 against the largest value, truncating to short, and
		// records that largest value as the highest intensity for the current m/z. For 0, 50 and
		// 200 the result is 0, 63 and 255; an all-zero input gives all zeros, and an empty array
		// throws on the index -1.
		short aDesiredIntensityValues[] = new short[theDesiredIntensityValuesFloat.length];
		float[] aSortedDesiredIntensityValues = Arrays.copyOf(
				theDesiredIntensityValuesFloat,
				theDesiredIntensityValuesFloat.length);
		Arrays.sort(aSortedDesiredIntensityValues);
		float aMaxSumIntensityInAllScan = aSortedDesiredIntensityValues[aSortedDesiredIntensityValues.length - 1];
		theImageDataParameters
				.setHighestIntensityForCurrentMbyZValue(aMaxSumIntensityInAllScan);
		for (int aScanIndex = 0; aScanIndex < theDesiredIntensityValuesFloat.length; aScanIndex++) {
			short aRelativeInstensity = 0;
			if (aMaxSumIntensityInAllScan == 0.0F) {
				aRelativeInstensity = 0;
			} else {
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

		// Builds an extracted ion image over an m/z range in one of three modes: mean of
		// intensities scaled back to absolute values, maximum relative intensity per scan, or the
		// intensity at the highest m/z in the range. The result either replaces an existing frame
		// or goes into a new frame, in a new session when that option is chosen.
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
		// The frame's parameters are deep-copied, so setting the colour code and invert flag below
		// does not change the source image.
		ImageDataParameters aImageDataParameters = (ImageDataParameters) Utility
				.createCopyOfObject(TopFrame.ACTIVE_FRAME
						.getImageDataParameters());
		OpticalImagePanel aImagePanel = null;

		// The target frame number is selected before any data is read.
		TopFrame.ACTIVE_FRAME.setFrameViewSelectedFrameNumber(theExistingFrameNumber);

		int aSelectedMzValuesCount = 0;

		// Traverse according to the format.

		if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_FILE_FORMAT) {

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

			// Both ends are union-set positions of the first value at or above each bound, so a
			// maximum that is not itself in the set pulls in the next value above it. With union
			// 100, 100.5, 101 and 101.5, a range of 100.2 to 101.2 gives positions 1 to 3, a count
			// of 3.
			aEndIndex = getIndexOfLastTraversedValueForimzML(
					aDataFileHeaderInfo, theMaxMzValue);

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
			if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {
				aSelectedUnionMzValues = new float[aSelectedMzValuesCount];

			}
			List aSelectedMZValues = new ArrayList(DBModuleFactory
					.getImageModule().getUnionMZValues(

							aDataFileHeaderInfo.getDataFileNo()));

			/*
			 * We are getting the maximum intensity values for all the selected
			 * m/z values and storing it respective to the index as per the m/z
			 * selection and adding the maximum values to get the mean value.
			 */

			for (int aIndex = aStartIndex; aIndex <= aEndIndex; aIndex++) {
				// The highest intensity of each selected union m/z value is kept by position, and
				// all of them are summed for the final highest intensity.
				aSelectedMaxValues[aSelectedMaxValuesIndex] = DBModuleFactory
						.getDataFileModule()
						.getIntensityMaximumForMbyIndexRange(
								aDataFileHeaderInfo, aIndex, aIndex);
				aMeanMaxValue += aSelectedMaxValues[aSelectedMaxValuesIndex];

				// In mode 0 the selected union m/z values are kept for the
				// lookup of their maximum intensity.
				if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {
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
					// Relative intensities are taken only for m/z values inside the range, and the
					// scan is left as soon as the next value exceeds the maximum.
					if (aMZValues[aMzIndex] >= theMinMzValue
							&& aMZValues[aMzIndex] <= theMaxMzValue) {

						/*
						 * In mode 0 find the each m/z value's max intensity and
						 * the actual intensity from the relative intensity
						 * value, and add it for the mean.
						 */
						if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {

							// binarySearch finds the position of this m/z in the selected union
							// values to get its highest intensity, so the value must be one of
							// them; a negative result would fail as an array index.
							aMaxIntensityForMz = aSelectedMaxValues[Arrays.binarySearch(
											aSelectedUnionMzValues,
											aMZValues[aMzIndex])];
							// The relative value is scaled back to an absolute one by its m/z's
							// highest intensity over 255, and the running sum is truncated to a
							// whole number at each step: a relative 128 with a highest of 1000
							// adds 501.96, kept as 501.
							aMeanValue = (int) (aMeanValue + aIntensityValues[aMzIndex] * aMaxIntensityForMz / 255.0F);

						} else if (theEIIAnalysisMode == IAppParameters.EII_MAXIMUM_ANALYSIS_MODE) {
							if (aSelectedIntensityValues[aScanIndex] < aIntensityValues[aMzIndex]) {
								aSelectedIntensityValues[aScanIndex] = aIntensityValues[aMzIndex];
							}
						}
						else if (theEIIAnalysisMode == IAppParameters.EII_PEAKSHIFT_ANALYSIS_MODE) {
							// In peak shift mode each value in range overwrites the last, so the
							// intensity at the highest m/z inside the range remains.
							aSelectedIntensityValues[aScanIndex] = aIntensityValues[aMzIndex];
						}
					}
					if (aMzIndex + 1 < aMZValues.length
							&& aMZValues[aMzIndex + 1] > theMaxMzValue)
						break;
				}

				if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {
					// The sum is divided by the number of selected m/z values, not by the number
					// found in this scan, so a scan missing some values gets a lower mean.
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
			if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {
				// Means are scaled to 0 to 255 against the largest mean and rounded: 40 against 80
				// gives 128. With all means 0 the division gives NaN, which Math.round turns into
				// 0.
				for (int aActualIntensityIndex = 0; aActualIntensityIndex < aMeanedActualIntensityValues.length; aActualIntensityIndex++) {
					aSelectedIntensityValues[aActualIntensityIndex] = (short) Math
							.round(aMeanedActualIntensityValues[aActualIntensityIndex]
									/ aMaxOfMeanedValue
									* 255.0F);
				}
			}

		} else if (aDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {

			// Getting the m/z values of the scan
			List aMaxIntensityForCurrentMbyZList = new ArrayList();

			float aMaxIntensityForCurrentMbyZ = 0.0F;
			int aMzIndex = 0;
			// For MSI data the indices are found in scan 1's list and used for all scans.
			SpecificScanDataInfo aSpecificScanDataInfo = DBModuleFactory
					.getImageModule().getSpecificScanMbyZValues(

							aDataFileHeaderInfo, 1);
			aMZValues = aSpecificScanDataInfo.getMbyZValues();

			// Iterate through each m/z values to find the corresponding maximum
			// intensity value
			for (aMzIndex = 0; aMzIndex < aMZValues.length; aMzIndex++) {
				// The first value at or above the minimum starts the range; the end is the value
				// equal to the maximum or the one before the first value above it. For 100, 100.5,
				// 101, 101.5 and 102 with a range of 100.2 to 101.2, the indices run from 1 to 2.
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
			if (theEIIAnalysisMode == IAppParameters.EII_MEAN_ANALYSIS_MODE) {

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

					// The relative values of the index range are in the same order as the
					// collected highest intensities, so position i in both belongs to the same m/z
					// value.
					for (int aRIIndex = 0; aRIIndex < aRIValuesForScan.length; aRIIndex++) {

						aMeanValue += aRIValuesForScan[aRIIndex]
								* Float.parseFloat(aMaxIntensityForCurrentMbyZList
										.get(aRIIndex).toString())
								/ 255.0F;

					}
					aMeanValue = aMeanValue / aSelectedMzValuesCount;
					aMeanedActualIntensityValues[aScan
							- 1] = aMeanValue;

					if (aMaxOfMeanedValue < aMeanValue) {
						aMaxOfMeanedValue = aMeanValue;
					}
				}

				System.out.println("nnnnn aMaxOfMeanedValue "
						+ aMaxOfMeanedValue);

				for (int aActualIntensityIndex = 0; aActualIntensityIndex < aMeanedActualIntensityValues.length; aActualIntensityIndex++) {
					aSelectedIntensityValues[aActualIntensityIndex] = (short) Math
							.round(aMeanedActualIntensityValues[aActualIntensityIndex]
									/ aMaxOfMeanedValue
									* 255.0F);

				}
			}

			else if (theEIIAnalysisMode == IAppParameters.EII_MAXIMUM_ANALYSIS_MODE) {
				// In maximum mode the data file module returns the largest intensity over the
				// index range for every scan.
				aSelectedIntensityValues = DBModuleFactory
						.getDataFileModule()
						.getIntensityMaximumForAllScanForMbyIndexRange(

								aDataFileHeaderInfo, aStartIndex, aEndIndex);

			}

			else if (theEIIAnalysisMode == IAppParameters.EII_PEAKSHIFT_ANALYSIS_MODE) {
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

		// The highest intensity here comes from the index range found above, union positions for
		// imzML data and scan 1 positions for MSI data.
		float aMaxIntensityForCurrentMbyZ = DBModuleFactory
				.getDataFileModule()
				.getIntensityMaximumForMbyIndexRange(
						aDataFileHeaderInfo, aStartIndex, aEndIndex);

		aImageDataParameters
				.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMbyZ);

		ReConstituteImageInfo itsReConstituteImageInfo = prepareDataForReconstitutionNew(
				aImageDataParameters, aSelectedIntensityValues);

		ImageDataParameters aEIIImageDataParameters = new ImageDataParameters();
		// The highest intensity for the new image is the mean of the per-m/z highest values:
		// highest values of 800 and 1200 give 1000.
		float aHighestIntensity = aMeanMaxValue / aSelectedMzValuesCount;
		aEIIImageDataParameters.setHighestIntensityForAllMbyZValues(aHighestIntensity);
		aEIIImageDataParameters.setHighestIntensityForCurrentMbyZValue(aHighestIntensity);
		// An existing frame is reused by replacing its image, parameters and ROI lists and
		// clearing its optical, multi-view and overlay settings, so nothing from the earlier image
		// carries over.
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
			aDestinationMVNodeDetailInfo.setFrameViewImageType(MVNodeDetailInfo.EIIMAGE);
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
			OpticalImagePanel aUpdatedImagePanel = null;

			// Each child of the frame view is a JPanel whose component 1 is the image panel. Every
			// panel is set to the plain border, and only the panel of the target frame gets the
			// new image and ROI settings.
			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				JPanel aButtonAndImagePanel = (JPanel) TopFrame.ACTIVE_FRAME
						.getImagePanelFrameView().getComponent(
								aIndex);

				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
				if (aImagePanel.getFrameViewFrameNumber() == theExistingFrameNumber) {
					aUpdatedImagePanel = aImagePanel;
					aImagePanel.initializeRoiManager(aDestinationMVNodeDetailInfo
									.getFrameViewROIList());
					aImagePanel
							.setImageParameters(aDestinationMVNodeDetailInfo
									.getFrameViewImageEditingParameters());
					aImagePanel.setImage("", createImage(itsReConstituteImageInfo),
							IAppParameters.IMAGE_TYPE_EI, theExistingFrameNumber, 0.0F);
					TopFrame.ACTIVE_FRAME.getImagePanelFrameView()
							.revalidate();
					TopFrame.ACTIVE_FRAME.getImagePanelFrameView()
							.repaint();
				}
			}

			// The panel that received the new image is selected, or the last panel if none matched.
			TopFrame.ACTIVE_FRAME.setSelectedPanel(aUpdatedImagePanel != null ? aUpdatedImagePanel : aImagePanel);
			// The selected panel gets a 2 pixel line border in the selection colour to mark it.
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

			TopFrame.ACTIVE_FRAME.updateNodeDetailInfoDB();
			TopFrame.ACTIVE_FRAME.getImagePanelFrameView().revalidate();

			TopFrame.ACTIVE_FRAME.getImagePanelFrameView().repaint();
			// When the replaced frame is the one recorded as copy source, the copy info is reset
			// to 0.
			if ((TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID() == itsTopFrame
					.getCopiedSourceNodeID())
					&& (itsTopFrame
							.getCopiedSourceFrameNumber() == theExistingFrameNumber)) {
				itsTopFrame
						.setCopiedSourceFrameInfo(0);
			}
		} else {
			// A new session is created first when the output option asks for it, and the new frame
			// is then added to the active frame.
			if (theEIIOutputWindowName.equals(MenuBundle
					.getValue("NEW_SESSION_OUTPUT_OPTION"))) {
				itsTopFrame.getProjectManager().createNewSession();
			}
			MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(
					itsReConstituteImageInfo,
					aDataFileHeaderInfo.getDataFileName());
			aMVNodeDetailInfo.setImageDataParameters(aEIIImageDataParameters);
			aMVNodeDetailInfo.setFrameViewImageType(MVNodeDetailInfo.EIIMAGE);
			aMVNodeDetailInfo.setEIImageProperties(theMinMzValue, theMaxMzValue,
					theEIIAnalysisMode);
			TopFrame.ACTIVE_FRAME.addEIImageInFrameMode(aMVNodeDetailInfo);
			int aPanelCount = TopFrame.ACTIVE_FRAME.getMVNodeInfo()
					.getMVNodeDetailInfoMap().size();
			ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) TopFrame.ACTIVE_FRAME
					.getBottomPanelFrameView().getComponent(0);
			// Same three-frame rule as for other added images: at three frames the add and type
			// buttons are disabled.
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
		itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
	}

	public boolean isImageCoregister() {
		return isImageCoregister;
	}

	public void setImageCoregister(boolean isImageCoregister) {
		this.isImageCoregister = isImageCoregister;
	}

	/**
	 * Both node id getters read the last input dialog, so openImageCoregisterInputDlg must have
	 * run before.
	 */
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

	/**
	 * add coregistered image in session
	 * 
	 * @param theImageCoregisterDlg
	 */
	public void addCoregisteredImage(ImageCoregisterDlg theImageCoregisterDlg) {
		// set target node detail info object
		MVNodeDetailInfo aBackGroundImageNodeDetailInfo = theImageCoregisterDlg.getTargetNodeDetailInfo();

		// count frames in current session
		int aFrameCountInSession = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size();

		// create new session if current session has three frames or its session type does not accept the
		// coregistered image
		if (aFrameCountInSession == 3
				|| (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE
						&& aBackGroundImageNodeDetailInfo
								.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE)
				|| TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE) {

			// A new session is needed when the current one is full, when it is a normalised image
			// session and the target is a reconstituted image, or when it is a multiple overlay
			// parent session.
			itsTopFrame.getProjectManager().createNewSession();
		}
		// get source image node detail info object

		MVNodeDetailInfo aOverlayImageNodeDetailInfo = theImageCoregisterDlg.getSourceNodeDetailInfo();
		// set overlayImageDetailInfo in back ground image

		aBackGroundImageNodeDetailInfo.setOverlayReConstituteImageInfo(
				aOverlayImageNodeDetailInfo.getReConstituteImageInfo());
		// make floatingOverlaidImage flag of source image as true
		aOverlayImageNodeDetailInfo.getReConstituteImageInfo().getImageDataParameters().setFloatingOverlaidImage(true);
		// add overlay optical image path
		aBackGroundImageNodeDetailInfo.setOverlayImagePath(aOverlayImageNodeDetailInfo.getFrameViewOpticalImagePath());
		// add overlay image type (optical or reconstitute)
		aBackGroundImageNodeDetailInfo.setOverlayImageType(aOverlayImageNodeDetailInfo.getFrameViewImageType());

		// add parameters of target ( backGround image node)
		aBackGroundImageNodeDetailInfo.setFrameViewImageEditingParameters(
				theImageCoregisterDlg.getTargetOpticalImagePanel().getImageParameters());

		// add parameters of floating image( source image node)
		aBackGroundImageNodeDetailInfo.setOverlayImageEditingParameters(theImageCoregisterDlg.getTargetOpticalImagePanel()
				.getFloatingImagePanelTobeOverlay().getImageParameters());

		// copy optical images if frame view type is optical or overlay type is optical
		if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE
				|| aBackGroundImageNodeDetailInfo
						.getOverlayImageType() == MVNodeDetailInfo.OPTICALIMAGE) {
			// Optical files are copied into the project before the frame is added, so the node
			// detail already carries the new project file names.
			saveSourceOpticalAndOverlayOpticalImage(aBackGroundImageNodeDetailInfo);
		}

		// show coregistered image into image panel
		TopFrame.ACTIVE_FRAME.addCoregisteredImageInFrameMode(aBackGroundImageNodeDetailInfo);

		// check frame count coregistration limit after push coregistered image
		int aPanelCount = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size();

		// Same three-frame rule applied after the coregistered image has been added.
		ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) TopFrame.ACTIVE_FRAME.getBottomPanelFrameView()
				.getComponent(0);
		// disable add new button and image type switching once the session holds three frames
		if (aPanelCount < 3) {
			aFrameParameterPanel.getAddNewButton().setEnabled(true);
			aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
			aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);

		}
		else {
			aFrameParameterPanel.getAddNewButton().setEnabled(false);
			aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
			aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
		}
		// The action state follows the target image type; other types leave it unchanged.
		if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) {
			itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
		}
		else if (aBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {
			itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
		}
	}

	/**
	 * Copies the optical background and overlay images into the project's optical image folder.
	 * 
	 * @param theBackGroundImageNodeDetailInfo
	 */
	public void saveSourceOpticalAndOverlayOpticalImage(MVNodeDetailInfo theBackGroundImageNodeDetailInfo) {
		// create optical folder from project path and save source and overlay image in folder
		String aOpticalImageFolderPath = itsTopFrame.getProjectManager().getProjectInfo()
				.getProjectPath() + System.getProperty("file.separator") + itsTopFrame.getProjectManager()
						.getProjectInfo().getProjectName() + System.getProperty("file.separator")
						+ MVFileBundle.getValue("OPTICAL_IMAGES_DIR");
		// The folder is built the same way as in importOpticalImage, and only its last level is
		// created when missing.
		File aOpticalImagesFolder = new File(aOpticalImageFolderPath);
		if (!aOpticalImagesFolder.exists()) {
			aOpticalImagesFolder.mkdir();
		}

		int aNextImageNumber = 1;
		String aFileFormat = null;

		// copy source image into project folder
		if (theBackGroundImageNodeDetailInfo
				.getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) {

			// The stored optical path is a file name inside the optical folder, so the folder path
			// is prefixed before copying and the copy is written next to it under a new name.
			String aSourceFilePath = theBackGroundImageNodeDetailInfo.getFrameViewOpticalImagePath();
			if (aOpticalImagesFolder.listFiles() != null) {
				// The new name is image_N with N the number of entries in the folder plus one:
				// with four entries the copy becomes image_5 with the source extension.
				aNextImageNumber = aOpticalImagesFolder.listFiles().length + 1;
			}

			aFileFormat = aSourceFilePath.substring(aSourceFilePath.lastIndexOf("."), aSourceFilePath.length());
			// set target optical image path
			String aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
					+ aNextImageNumber + aFileFormat;
			aSourceFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ aSourceFilePath;
			// copy file into project folder
			Utility.copyFile(aSourceFilePath, aTargetFilePath);

			theBackGroundImageNodeDetailInfo.setFrameViewOpticalImagePath("image_" + aNextImageNumber + aFileFormat);

		}

		// copy overlay image into project folder
		if (theBackGroundImageNodeDetailInfo
				.getOverlayImageType() == MVNodeDetailInfo.OPTICALIMAGE) {

			String aOverlaySourceFilePath = theBackGroundImageNodeDetailInfo.getOverlayImagePath();

			aFileFormat = aOverlaySourceFilePath.substring(aOverlaySourceFilePath.lastIndexOf("."),
					aOverlaySourceFilePath.length());
			// The count is taken again after the background copy, so the overlay gets the next
			// number, for example image_6 after image_5.
			if (aOpticalImagesFolder.listFiles() != null) {
				aNextImageNumber = aOpticalImagesFolder.listFiles().length + 1;
			}
			// set target optical image path
			String aTargetOverlayFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ "image_" + aNextImageNumber + aFileFormat;

			aOverlaySourceFilePath = aOpticalImageFolderPath + System.getProperty("file.separator")
					+ aOverlaySourceFilePath;
			// copy file into project folder
			Utility.copyFile(aOverlaySourceFilePath, aTargetOverlayFilePath);

			theBackGroundImageNodeDetailInfo.setOverlayImagePath("image_" + aNextImageNumber + aFileFormat);
		}
	}

	/**
	 * Creates a new object of AlphaComposite type (that is used in Graphics2D setComposite) with the desired alpha.
	 * Convenient for calling repeatedly.
	 */
	public static AlphaComposite makeComposite(float alpha) {
		// SRC_OVER draws the new colour over what is already there, weighted by alpha;
		// AlphaComposite.getInstance throws IllegalArgumentException for alpha outside 0 to 1.
		int type = AlphaComposite.SRC_OVER;
		return (AlphaComposite.getInstance(type, alpha));
	}

	/**
	 * Shows no scan in region message, if mask contain no scan
	 */
	public void showNoScanInRegionMessage() {
		// The message is queued on the event dispatch thread, so this method returns before it
		// appears, and the plot spectra action is enabled again right away.
		Runnable aRunnableThread = new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(MVImageManager.this.itsTopFrame, MSGBundle.getValue("NO_SCAN_IN_MASK_ROI_ERROR"),
						PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
			}
		};
		EventQueue.invokeLater(aRunnableThread);
		itsTopFrame.getPlotSpectraAction().setEnabled(true);
	}

	/**
	 * Pastes a copied image into the active frame, creating a new session when the frame limit is reached.
	 * 
	 * @param theCopiedSourceNodeID
	 * @param theCopiedSourceFrameNumber
	 * @param theCopiedSourceMVNodeDetailInfo
	 */
	public void pasteImage(int theCopiedSourceNodeID, int theCopiedSourceFrameNumber,
			MVNodeDetailInfo theCopiedSourceMVNodeDetailInfo) {
		// return if source image copied from default frame
		if (theCopiedSourceFrameNumber == 0) {
			System.out.println("nnnnn if 2772 ");
			return;
		}
		// return if source image copied from active frame
		else if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID() == theCopiedSourceNodeID
				&& theCopiedSourceFrameNumber == TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber()) {
			System.out.println("nnnnn if 2784 ");
			return;
		}
		else {
			boolean isReconstituteImageCopied = false;

			if (theCopiedSourceMVNodeDetailInfo
					.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {

				isReconstituteImageCopied = true;

			}

			// checks whether maximum frame limit reached
			boolean isFrameToBeRemove = false;
			// The active frame decides whether the paste fits; when it does not, a session with
			// fewer than three frames shows an error and a full one offers a new session.
			boolean isAllowToPaste = TopFrame.ACTIVE_FRAME.validateReconstituteImageCounts(
					TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber(), isFrameToBeRemove,
					isReconstituteImageCopied);

			// if maximum frame limit reached
			if (!isAllowToPaste) {
				String aMSGString = null;
				// if any single image is selected
				if (TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() != 3) {
					aMSGString = MSGBundle.getValue("SINGLE_RECONSTITUE_IMAGE_CANNOT_DELETE_ERROR")
							+ MSGBundle.getValue("CREATE_NEW_FRAME_TO_PASTE_PART");
					JOptionPane.showMessageDialog(this.itsTopFrame, aMSGString, PApplication.APP_TITLE,
							JOptionPane.ERROR_MESSAGE);
					return;

				}
				else {

					// if all coregistered images are selected
					aMSGString = MSGBundle.getValue("PASTE_IN_SESSION_WITH_MAXIMUM_NUMBER_OF_FRAME_ERROR");
					// On yes, a new session gets a frame with a deep copy of the source's
					// reconstituted image; its number comes from the database, and it is selected,
					// made visible and stored before the paste. On no, nothing is pasted.
					if (JOptionPane.showConfirmDialog(this.itsTopFrame, aMSGString, PApplication.APP_TITLE,
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

						// create new session
						this.itsTopFrame.getProjectManager().createNewSession();

						// create mvNode detail info with attributes
						MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(
								(ReConstituteImageInfo) Utility
										.createCopyOfObject(theCopiedSourceMVNodeDetailInfo.getReConstituteImageInfo()),
								TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName());

						// update frame number from database
						int aNextFrameNumber = DBModuleFactory.getImageModule()
								.nextFrameNumber(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID());
						TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().put(aNextFrameNumber, aMVNodeDetailInfo);
						TopFrame.ACTIVE_FRAME.setFrameViewSelectedFrameNumber(aNextFrameNumber);
						TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().add(aNextFrameNumber);

						// add image node detail info into database
						DBModuleFactory.getImageModule().addNodeDetailInfo(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID(),
								aNextFrameNumber, aMVNodeDetailInfo);
					}
					else {
						return;
					}
				}
			}
		}
		// Reached when the paste fits or a new frame has been prepared; it writes into the active
		// frame's selected frame.
		TopFrame.ACTIVE_FRAME.pasteSpecificScanInFrameMode(theCopiedSourceNodeID, theCopiedSourceFrameNumber,
				theCopiedSourceMVNodeDetailInfo);
	}

	/**
	 * Opens the dialog for selecting images to overlay and adds the resulting multiple overlay node to the project tree.
	 */
	public void openMultipleOverlayDlg() {

		// Starts true and becomes false at the first reconstituted source image; the node type is
		// extracted ion only when no source is a reconstituted image.
		boolean isAllEIImages = true;
		ReConstituteImageInfo aMultipleOverlayReConstituteImageInfo = null;

		OverlayMultipleImagesInputDlg aOverlayMultipleImagesInputDlg = new OverlayMultipleImagesInputDlg(this.itsTopFrame,
				MSGBundle.getValue("SELECT_OVERLAYMULTIPLEIMG_DLG_TITLE"));
		int aResult = aOverlayMultipleImagesInputDlg.showDlg();

		if (aResult == JOptionPane.OK_OPTION) {
			MVNodeDetailInfo[] aSourceMVNodeDetailInfoArray = aOverlayMultipleImagesInputDlg.getImageNodeDetailInfo();
			ReConstituteImageInfo[] aReConstituteImageInfoArray = new ReConstituteImageInfo[aSourceMVNodeDetailInfoArray.length];

			for (int aIndex = 0; aIndex < aSourceMVNodeDetailInfoArray.length; aIndex++) {
				if ((isAllEIImages)
						&& ((aSourceMVNodeDetailInfoArray[aIndex]
								.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE))) {
					isAllEIImages = false;
				}
				aReConstituteImageInfoArray[aIndex] = aSourceMVNodeDetailInfoArray[aIndex].getReConstituteImageInfo();
			}

			// All source images are merged into one overlay, and the project manager adds it to
			// the tree with the source node details.
			aMultipleOverlayReConstituteImageInfo = prepareMultipleOverlayReConstituteImageInfo(aReConstituteImageInfoArray);

			int aImageType;

			if (isAllEIImages) {
				aImageType = MVNodeDetailInfo.EIIMAGE;
			}
			else {
				aImageType = MVNodeDetailInfo.RECONSTITUTEDIMAGE;
			}

			itsTopFrame.getProjectManager().addMultipleOverlayNodeInProjectTree(aMultipleOverlayReConstituteImageInfo,
					aImageType, aSourceMVNodeDetailInfoArray);
			itsTopFrame.setActionState(IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED);
		}
	}

	/**
	 * Draws the multiple overlay image, colouring each scan with the colour table of its source image.
	 * 
	 * @param theReConstituteImageInfo
	 * @return the drawn image
	 */
	public static BufferedImage createMultipleOverlayImage(ReConstituteImageInfo theReConstituteImageInfo) {

		// Width and height are the largest X and Y among the scans; an empty list gives 0 and the
		// BufferedImage constructor throws IllegalArgumentException.
		int aScanCount = theReConstituteImageInfo.getImageCoordinateList().size();
		int aWidth = 0;
		int aTempX = 0;
		int aHeight = 0;
		int aTempY = 0;

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			aTempX = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex)).getXCoordinate();

			if (aWidth < aTempX) {
				aWidth = aTempX;
			}
			aTempY = ((ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex)).getYCoordinate();

			if (aHeight < aTempY) {
				aHeight = aTempY;
			}
		}

		BufferedImage aMultipleOverlayImage = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);

		aMultipleOverlayImage.createGraphics();

		Graphics2D aMultipleOverlayGraphics = (Graphics2D) aMultipleOverlayImage.getGraphics();
		aMultipleOverlayGraphics.setColor(Color.BLACK);

		aMultipleOverlayGraphics.fillRect(0, 0, aWidth - 1, aHeight - 1);

		ImageCoordinate aImageCoordinate;

		short aColor;
		byte aColorCode;

		// Colour tables are cached by colour code, so each table file is read once per call
		// however many scans use it.
		Map aColorCodeAndColorArrMap = new TreeMap();
		Color[] aColorArr;
		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			aImageCoordinate = (ImageCoordinate) theReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);
			aColor = aImageCoordinate.getRelativeIntensity();
			aColorCode = theReConstituteImageInfo.getMultipleOverlayColorCodeArray()[aScanIndex];

			aColorArr = null;

			if (!aColorCodeAndColorArrMap.containsKey(aColorCode)) {
				String aFileName = System.getProperty("user.dir") + System.getProperty(
						"file.separator") + FileBundle.getValue("DATA_FILES_FOLDER")
						+ System.getProperty("file.separator") + MVFileBundle.getValue("LUT_FILES_FOLDER")
						+ System.getProperty("file.separator") + IAppParameters.COLORCODEFILENAMES[aColorCode];

				aColorArr = ParserColorLUT.parserColor(aFileName);

				aColorCodeAndColorArrMap.put(aColorCode, aColorArr);
			}
			else {
				aColorArr = (Color[]) aColorCodeAndColorArrMap.get(aColorCode);
			}

			// Zero intensity is always black whatever the source table, and pixels are placed with
			// the same 1-based, Y-flipped rule as in createImage.
			if (aColor == 0) {
				aMultipleOverlayGraphics.setColor(new Color(0, 0, 0));
			}
			else {
				aMultipleOverlayGraphics.setColor(aColorArr[aColor]);
			}
			// draw single pixel
			aMultipleOverlayGraphics.fillRect(aImageCoordinate.getXCoordinate() - 1,
					aHeight - aImageCoordinate.getYCoordinate(), 1, 1);

		}

		return aMultipleOverlayImage;

	}

	/**
	 * Builds the overlay info by taking, for every scan, the image with the highest relative intensity.
	 * 
	 * @param theReConstituteImageInfoArray
	 * @return the combined reconstitute image info
	 */
	public ReConstituteImageInfo prepareMultipleOverlayReConstituteImageInfo(
			ReConstituteImageInfo[] theReConstituteImageInfoArray) {

		// All source images must have the same number of scans in the same order as the first one.
		// For each scan the image with the highest relative intensity wins, and ties keep the
		// earlier image: intensities 30, 90 and 90 pick image 1. A scan where all are 0 picks
		// image 0, since the start value is -1.
		int aScanCount = theReConstituteImageInfoArray[0].getImageCoordinateList().size();

		short[] aScanWiseRIArray = new short[aScanCount];

		int[] aScanWiseImageIndexOfMaxRI = new int[aScanCount];

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			short aMaxRI = -1;
			int aMaxRIImageIndex = 0;

			for (int aImageIndex = 0; aImageIndex < theReConstituteImageInfoArray.length; aImageIndex++) {
				short aTempMaxRI = ((ImageCoordinate) theReConstituteImageInfoArray[aImageIndex].getImageCoordinateList().get(aScanIndex))
						.getRelativeIntensity();
				if (aMaxRI < aTempMaxRI) {
					aMaxRI = aTempMaxRI;
					aMaxRIImageIndex = aImageIndex;
				}

			}
			aScanWiseRIArray[aScanIndex] = aMaxRI;
			aScanWiseImageIndexOfMaxRI[aScanIndex] = aMaxRIImageIndex;

		}

		List aMultipleOverlayCoordinateList = new ArrayList();

		ImageCoordinate aImageCoordinate;

		byte[] aScanWiseColorCode = new byte[aScanCount];

		for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {

			// The winning coordinate is deep-copied before its intensity is changed, so the source
			// images keep their values; the winner's contrast settings and colour code are applied
			// to it.
			aImageCoordinate = (ImageCoordinate) Utility.createCopyOfObject((ImageCoordinate) theReConstituteImageInfoArray[aScanWiseImageIndexOfMaxRI[aScanIndex]].getImageCoordinateList().get(aScanIndex));

			short aRelativeIntensity = aScanWiseRIArray[aScanIndex];

			ImageDataParameters aImageDataParameters = theReConstituteImageInfoArray[aScanWiseImageIndexOfMaxRI[aScanIndex]].getImageDataParameters();

			aRelativeIntensity = Utility.getUpdatedRelativeIntensity(aImageDataParameters, aRelativeIntensity);
			aImageCoordinate.setRelativeIntensity(aRelativeIntensity);

			aScanWiseColorCode[aScanIndex] = (byte) aImageDataParameters.getColorGradientCode();

			aMultipleOverlayCoordinateList.add(aImageCoordinate);

		}

		// The overlay gets default image data parameters, and colours come from the per-scan
		// colour code array instead.
		ReConstituteImageInfo aMultipleOverlayReConstituteImageInfo = new ReConstituteImageInfo(new ImageDataParameters(),
				aMultipleOverlayCoordinateList);

		aMultipleOverlayReConstituteImageInfo.setMultipleOverlayColorCodeArray(aScanWiseColorCode);

		return aMultipleOverlayReConstituteImageInfo;

	}

	/**
	 * Rebuilds and stores the reconstitute info of a multiple overlay node from its child nodes.
	 * 
	 * @param theMultipleOverlayNodeID
	 */
	public void updateMultipleOverlayReconstituteInfo(int theMultipleOverlayNodeID) {
		// get list of all overlayed node info
		List aMultipleOverlayChildList = DBModuleFactory.getImageModule().getChildNodeIDList(theMultipleOverlayNodeID);
		// Rebuilds the overlay from frame 1 of each child node, so every child must have a frame
		// 1.
		ReConstituteImageInfo[] aReConstituteImageInfoArray = new ReConstituteImageInfo[aMultipleOverlayChildList.size()];
		MVNodeInfo aMultipleOverlayChildInfo;
		int aKeyFrameNum = 1;
		for (int aChildIndex = 0; aChildIndex < aMultipleOverlayChildList.size(); aChildIndex++) {
			aMultipleOverlayChildInfo = (MVNodeInfo) aMultipleOverlayChildList.get(aChildIndex);

			Map aMultipleOverlayChildDeatailInfoMap = DBModuleFactory.getImageModule()
					.getChildNodeDetailInfoMap(aMultipleOverlayChildInfo.getNodeID());

			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) aMultipleOverlayChildDeatailInfoMap.get(aKeyFrameNum);

			aReConstituteImageInfoArray[aChildIndex] = aMVNodeDetailInfo.getReConstituteImageInfo();

		}

		ReConstituteImageInfo aUpdatedReConstituteImageInfo = prepareMultipleOverlayReConstituteImageInfo(
				aReConstituteImageInfoArray);

		DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode) itsTopFrame.getProjectGUIPanel()
				.getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();

		// The overlay node is taken as the parent of the tree node selected now, so a child of the
		// overlay must be selected when this runs.
		MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo) ((DefaultMutableTreeNode) aSelectedNode.getParent())
				.getUserObject();

		MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) DBModuleFactory.getImageModule()
				.getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);

		aMVNodeDetailInfo.setReConstituteImageInfo(aUpdatedReConstituteImageInfo);
		aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);

		DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);

	}

    /**
     * Every scan coloured with the old code switches to the new one, including scans from other
     * children that use the same code; the array is changed in place and then stored.
     */
    public void updateMultipleOverlayColorCodeArray(int theCurrentColorGradientCode, byte theSelectedColorGradientCode) {
        DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
        int aKeyFrameNum = 1;

        MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedNode.getParent()).getUserObject();
        MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo)DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);
        
        byte[] aScanWiseColorCodeArray = aMVNodeDetailInfo.getReConstituteImageInfo().getMultipleOverlayColorCodeArray();
        
        for(int aScanIndex = 0; aScanIndex < aScanWiseColorCodeArray.length; aScanIndex++) {
            if(aScanWiseColorCodeArray[aScanIndex] == theCurrentColorGradientCode) {
                aScanWiseColorCodeArray[aScanIndex] = theSelectedColorGradientCode;
            }
        }
        
        aMVNodeDetailInfo.getReConstituteImageInfo().setMultipleOverlayColorCodeArray(aScanWiseColorCodeArray);
        aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);
        
        DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);
    }
    
    /**
     * For every scan coloured with the active child's current code, the overlay intensity is
     * recomputed from that child's own relative intensity with the child's contrast settings. Each
     * coordinate is removed and inserted back at the same position, so list order is kept.
     */
    public void updateMultipleOverlayColorContrast() {
        int aCurrentColorGradientCode = TopFrame.ACTIVE_FRAME.getImageDataParameters().getColorGradientCode();
        
        DefaultMutableTreeNode aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
        int aKeyFrameNum = 1;

        MVNodeInfo aMultipleOverlayNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedNode.getParent()).getUserObject();
        MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo)DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aMultipleOverlayNodeInfo.getNodeID()).get(aKeyFrameNum);
        List aMultipleOverlayCoordinateList = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList();

        ReConstituteImageInfo aSelectedMultipleOverlayChildReConstituteImageInfo = ((MVNodeDetailInfo)((MVNodeInfo)aSelectedNode.getUserObject()).getMVNodeDetailInfoMap().get(aKeyFrameNum)).getReConstituteImageInfo();
        List aSelectedMultipleOverlayChildCoordinateList = aSelectedMultipleOverlayChildReConstituteImageInfo.getImageCoordinateList();
        ImageDataParameters aImageDataParameters = aSelectedMultipleOverlayChildReConstituteImageInfo.getImageDataParameters();
        
        byte[] aScanWiseColorCodeArray = aMVNodeDetailInfo.getReConstituteImageInfo().getMultipleOverlayColorCodeArray();
        
        for(int aScanIndex = 0; aScanIndex < aScanWiseColorCodeArray.length; aScanIndex++) {
            if(aScanWiseColorCodeArray[aScanIndex] == aCurrentColorGradientCode) {
                ImageCoordinate aChildImageCoordinate = (ImageCoordinate)aSelectedMultipleOverlayChildCoordinateList.get(aScanIndex);
                
                short aRelativeIntensity = aChildImageCoordinate.getRelativeIntensity();
                aRelativeIntensity = Utility.getUpdatedRelativeIntensity(aImageDataParameters, aRelativeIntensity);

                ImageCoordinate aParentImageCoordinate = (ImageCoordinate)aMultipleOverlayCoordinateList.get(aScanIndex);
                aMultipleOverlayCoordinateList.remove(aParentImageCoordinate);

                aParentImageCoordinate.setRelativeIntensity(aRelativeIntensity);
                aMultipleOverlayCoordinateList.add(aScanIndex, aParentImageCoordinate);
            }
        }
        
        aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().put(aKeyFrameNum, aMVNodeDetailInfo);
        
        DBModuleFactory.getImageModule().updateNodeDetailInfo(aMultipleOverlayNodeInfo, aKeyFrameNum);
    }
    
    /**
     * With bin size 0 only the last traversed index is read. With a bin the range is built from
     * the initial and last traversed indices in ascending order: after an upward step over indices
     * 10 to 14 (initial 10, last 14) or a downward one (last 10, initial 14), both give 10 to 14.
     */
    public float[] getAbsoluteIntensityForMZIndexRange(ImageDataParameters theImageDataParameters, DataFileHeaderInfo theDataFileHeaderInfo) {
        int aLastTraversedIndex = theImageDataParameters.getLastTraversedMbyZIndex();
        int aInitialTraversedIndex = theImageDataParameters.getInitialTraversedMbyZIndex();
        
        int aValidMZStartIndex = aLastTraversedIndex;
        int aValidMZEndIndex = aLastTraversedIndex;
        
        if (theImageDataParameters.getBinSizeCurrentvalue() != 0.0f) {
            if(aLastTraversedIndex > aInitialTraversedIndex) {
                aValidMZStartIndex = aInitialTraversedIndex;
                aValidMZEndIndex = aLastTraversedIndex;
            }
            else if(aLastTraversedIndex < aInitialTraversedIndex) {
                aValidMZStartIndex = aLastTraversedIndex;
                aValidMZEndIndex = aInitialTraversedIndex;
            }
        }

        float[] aAbsoluteIntennsityArray = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRange(theDataFileHeaderInfo, aValidMZStartIndex, aValidMZEndIndex);
        
        return aAbsoluteIntennsityArray;
    }
}
