package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.gui.HistogramSettingDlg;
import com.braderen.mv.gui.ImageCoregisterDlg;
import com.braderen.mv.gui.ImageCoregisterInputDlg;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.PlotHistogramDlg;
import com.braderen.mv.gui.PlotHistogramOfROIDlg;
import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.mv.parser.ImgFileParserDataInput;
import com.braderen.mv.parser.ImzmlFileParserDataInput;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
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
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

public class MVImageManager {

    // *****************************************************************//
    // *********************** Class Variable ***************************//
    // *****************************************************************//

    private TopFrame itsTopFrame = null;

    /**
     * Starts at the working directory and is updated to the parent of each chosen file, so the
     * next chooser opens there.
     */
    private String itsLastVisitedDir = System.getProperty("user.dir");

    // ****************************************************************//
    // *********************** Image Parameters **************************//
    // ****************************************************************//

    public static final int FIRST_MSI_DATA_KEY = 1;
    public static final byte SUM_INTENSITY_ARRAY_SIZE = 1;
    public static final byte SUM_INTENSITY_ARRAY_INDEX = 0;
    /**
     * The valid m/z and intensity pair is a two-element array, with m/z at index 0 and intensity
     * at index 1.
     */
    public static final byte VALID_MZ_INTENSITY_ARRAY_SIZE = 2;
    public static final byte VALID_MZ_INDEX = 0;
    public static final byte VALID_INTENSITY_INDEX = 1;

    private PlotSpectrumDlg itsPlotSpectrumDlg = null;
    private HistogramSettingDlg itsHistogramSettingDlg = null;
    private PlotHistogramDlg itsPlotHistogramDlg = null;
    private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;
    private PlotHistogramOfROIDlg itsPlotHistogramOfROIDlg = null;
    public static final int MAXIMIZE_DLG_WIDTH = 800;
    public static final int MAXIMIZE_DLG_HEIGHT = 600;

    private boolean isPlotSpectrumOfROIDlgOpen = false;
    private boolean isPlotHistogramOfROIDlgOpen = false;

    /** 
     * Whether the last opened data file is an MSI file, and whether the data 
     * was taken from an imzML file.
     */
    private boolean isMSIFile;
    private boolean isMSIConvertedFromImzmlFile;

    ImageCoregisterInputDlg itsImageCoregisterInputDlg;
    ImageCoregisterDlg aImageCoregisterDlg;

    /**
     * Constructor
     * @param theTopFrame MVTopFrame
     */
    public MVImageManager(TopFrame theTopFrame) {
        itsTopFrame = theTopFrame;
    }

    /**
     * Membership function to open an MSI data file, check that its .hdr and .t2m 
     * files exist, parse it and pass the parsed data on to pre-processing.
     */
    public void openMSIDataFile() {
        ((MVTopFrame) itsTopFrame).getProjectGUIPanel().getProjectTreePanel();
        // create the file chooser 
        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(1004, itsLastVisitedDir);
        // 0 is the approve result, so a cancelled or closed dialog does nothing.
        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) { // if approve button pressed

            File aSelectedFile = aPFileChooser.getSelectedFile();
            itsLastVisitedDir = aSelectedFile.getParent();
            // Get the selected file name and remove extension 
            String aSelectedFileName = aSelectedFile.getPath();
            // The part after the last dot is replaced to find the companion files. A name without
            // a dot makes lastIndexOf return -1 and substring throw.
            String aFileSubName = aSelectedFileName.substring(0, aSelectedFileName.lastIndexOf("."));
            String aInputHDRFile = aFileSubName + ".hdr";
            File aHDRFile = new File(aInputHDRFile);
            String aInputT2MFile = aFileSubName + ".t2m";
            File aT2MFile = new File(aInputT2MFile);
            // Checks whether .hdr & .t2m file is available or not
            if (!aHDRFile.exists() && !aT2MFile.exists()) {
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
                        // aFileSize / 1024 is integer division, so KB is truncated before the MB
                        // step. For example, 1,500,000 bytes gives 1464 KB and about 1.43 MB.
                        float aFileSizeInKB = aFileSize / (1024);
                        float aFileSizeInMB = aFileSizeInKB / (1024);

                        ProgressBarModel aPrgBarModel = new ProgressBarModel();
                        ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
                        aPrgBarModel.setMessage("Loading...");


                        final ImgFileParserDataInput aImgFileParser = new ImgFileParserDataInput(aSelectedFile.getPath(), aPrgBarModel);
                        // Parsing runs on a separate thread while the progress dialog is shown.
                        // The min/max reads below assume parsing has finished once showDlg
                        // returns.
                        Thread aThread = new Thread() {

                            public void run() {
                                itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                                aImgFileParser.t2mParser();
                                aPrgBarModel.setDone();
                            }
                        };
                        aThread.start();
                        aDlg.showDlg();
                        // The wait cursor is set from the parser thread and reset here after the
                        // dialog closes.
                        itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                        float aMinIntensityValue = aImgFileParser.getMinIntensityValue();
                        float aMaxIntensityValue = aImgFileParser.getMaxIntensityValue();

                        // The chosen file is recorded as an MSI file before pre-processing. The
                        // MSI path always reports a non-continuous layout.
                        isMSIFile = true;
                        boolean isIMZMLFileContinuous = false;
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

        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(1003, itsLastVisitedDir);

        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) {

            File aSelectedFile = aPFileChooser.getSelectedFile();
            itsLastVisitedDir = aSelectedFile.getParent();
            String aSelectedFilePath = aSelectedFile.getPath();
            String aSubFolderName = aSelectedFilePath.substring(0, aSelectedFilePath.lastIndexOf('.'));

            File aSelectedIBDFile = new File(aSubFolderName + ".ibd");

            if (!aSelectedIBDFile.exists()) {
                JOptionPane.showMessageDialog(itsTopFrame, MSGBundle.getValue("SUPPORTED_FILE_MISSING"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
            } else {

                // Size is taken from the .ibd file, not from the chosen .imzml file.
                long aFileSize = aSelectedIBDFile.length();
                float aFileSizeInKB = aFileSize / (1024);
                float aFileSizeInMB = aFileSizeInKB / (1024);

                ProgressBarModel aPrgBarModel = new ProgressBarModel();
                ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);
                aPrgBarModel.setMessage("Loading...");

                final ImzmlFileParserDataInput aImzmlFileParser = new ImzmlFileParserDataInput(aSelectedFile.getPath(), aPrgBarModel);
                Thread aThread = new Thread() {

                    public void run() {
                        itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                        aImzmlFileParser.ibdParser();
                        aPrgBarModel.setDone();
                    }
                };
                aThread.start();
                aDlg.showDlg();

                itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

                float aMinIntensityValue = aImzmlFileParser.getMinIntensityValue();
                float aMaxIntensityValue = aImzmlFileParser.getMaxIntensityValue();

                boolean isIMZMLFileContinuous = aImzmlFileParser.isImzmlFileContinuous();
                // Marks the data as taken from an imzML file rather than a native MSI file. The
                // continuous flag comes from the parser.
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

        MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
        int aSelectedTab = aMVInternalFrame.getSelectedTab();

        // Only the frame tab (index 0) takes a reconstituted image. Other tabs leave the frame
        // unchanged.
        if (aSelectedTab == 0) {
            aMVInternalFrame.add2DReConstituteImageInFrameMode();

            int aPanelCount = aMVInternalFrame.getMVNodeInfo().getMVNodeDetailInfoMap().size();
            ImageParametersPanel aFrameParameterPanel = (ImageParametersPanel) aMVInternalFrame.getBottomPanelFrameView()
                    .getComponent(0);

            // Adding is allowed while fewer than three entries exist in the node's detail map. At
            // three or more, the add button and both image radio buttons are disabled.
            if (aPanelCount < 3) {
                aFrameParameterPanel.getAddNewButton().setEnabled(true);
                aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(true);
                aFrameParameterPanel.getOpticalImageRBtn().setEnabled(true);
            } else {
                aFrameParameterPanel.getAddNewButton().setEnabled(false);
                aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
                aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
            }
            itsTopFrame.setActionState(9);
        }
    }

    /**
     * Copies a chosen image file into the project's optical images folder and adds 
     * it to the active frame.
     */
    public void importOpticalImage() {

        ((MVTopFrame) itsTopFrame).getProjectGUIPanel().getProjectTreePanel();

        PFileChooser aPFileChooser = itsTopFrame.createFileChooser(1005, itsLastVisitedDir);

        if (aPFileChooser.showOpenDialog(itsTopFrame) == 0) {

            File aSelectedFile = aPFileChooser.getSelectedFile();
            // The extension keeps its leading dot, and the base name is the display name. A file
            // name without a dot makes substring throw.
            String aImportedFileName = aSelectedFile.getName().substring(0, aSelectedFile.getName().lastIndexOf("."));
            String aFileFormat = aSelectedFile.getName().substring(aSelectedFile.getName().lastIndexOf("."));
            String aOpticalImageFolderPath = itsTopFrame.getProjectManager().getProjectInfo().getProjectPath()
                    + System.getProperty("file.separator")
                    + itsTopFrame.getProjectManager().getProjectInfo().getProjectName()
                    + System.getProperty("file.separator") + MVFileBundle.getValue("OPTICAL_IMAGES_DIR");

            File aOpticalImagesFolder = new File(aOpticalImageFolderPath);
            if (!aOpticalImagesFolder.exists()) // if Folder doesn't exists then create new one
            {
                aOpticalImagesFolder.mkdir();
            }

            // The copy is named "image_" plus one more than the number of entries already in the
            // folder. With two files and ".png" this gives image_3.png.
            String aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
                    + (aOpticalImagesFolder.listFiles().length + 1) + aFileFormat;

            aSelectedFile = Utility.copyFile(aSelectedFile.getPath(), aTargetFilePath);
            // The next chooser opens in the optical images folder, because aSelectedFile now
            // refers to the copy.
            itsLastVisitedDir = aSelectedFile.getParent();
            int aDataFileNo = 0;
            int aSpectrumScanNum = 0;

            MVInternalFrame aMVInternalFrame = TopFrame.ACTIVE_FRAME;
            int aSelectedTab = aMVInternalFrame.getSelectedTab();

            // Tab 0 adds the image in frame mode and updates the add controls. Any other tab adds
            // it in multi-view mode without touching them.
            if (aSelectedTab == 0) {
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
            TopFrame.ACTIVE_FRAME.setEnableBottomPanelFields(true);
            itsTopFrame.setActionState(8);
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
        MVNodeInfo aMVNodeInfo = ((MVTopFrame) itsTopFrame).getProjectManager()
                .addImageToTree(theSelectedFile, theDataFileNo, theReConstituteImageInfo, theDataFileHeaderInfo);
        // The data file module's streams are closed after the image node is added to the tree and
        // before the image window is updated.
        DBModuleFactory.getDataFileModule().closeInputStream();
        DBModuleFactory.getDataFileModule().closeOutputStream();
        itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aMVNodeInfo);
        itsTopFrame.setActionState(9);
        itsTopFrame.setCopiedSourceFrameInfo(0);
    }

    /* Membership function used to create an optical image from the image file at the given path
     * @param theImagePath String
     * @param theImageDataParameters ImageDataParameters
     */
    public static BufferedImage createOpticalImage(String theImagePath, ImageDataParameters theImageDataParameters) {
        int aColorCode = theImageDataParameters.getColorGradientCode();
        boolean isInvertColorGradient = theImageDataParameters.isInvertColorGradient();

        String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
                + FileBundle.getValue("DATA_FILES_FOLDER") + System.getProperty("file.separator")
                + MVFileBundle.getValue("LUT_FILES_FOLDER") + System.getProperty("file.separator")
                + IAppParameters.COLORCODEFILENAMES[aColorCode];

        Color[] aColorArr = ParserColorLUT.parserColor(aFileName);
        BufferedImage img = null;
        BufferedImage aBufferedImage = null;

        try {
            aBufferedImage = ImageIO.read(new File(theImagePath));
            long aStart, aEnd;
            aStart = System.currentTimeMillis();
            aBufferedImage = Utility.convertToGrayscale(aBufferedImage);
            aEnd = System.currentTimeMillis();
            int aWidth = aBufferedImage.getWidth();
            int aHeight = aBufferedImage.getHeight();
            // Pixels are stored row by row, so pixel (i, j) is at index j * aWidth + i.
            int[] pixels = new int[aWidth * aHeight];
            PixelGrabber pg = new PixelGrabber(aBufferedImage, 0, 0, aWidth, aHeight, pixels, 0, aWidth);
            try {
                pg.grabPixels();
            } catch (InterruptedException e) {
                // If pixel grabbing is interrupted or aborted, the grayscale image is returned
                // without colour mapping.
                return aBufferedImage;
            }

            if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                return aBufferedImage;
            }

            // When no highest intensity is set yet, both limits are fixed at 255, the full range
            // of an 8-bit gray channel. This mutates the caller's parameters.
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

            if (isOverlayImage) {
                aAlpha = theImageDataParameters.getOverlayDisplayMode();
                // Overlay mode 0.4 sets one translucent composite for the whole image before any
                // pixel is drawn. No per-pixel composite follows in that mode.
                if (aAlpha == 0.4F) {
                    g.setComposite(MVImageManager.makeComposite(aAlpha));
                }
            }
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, aWidth - 1, aHeight - 1);

            for (int j = 0; j < aHeight; j++) {
                for (int i = 0; i < aWidth; i++) {
                    int pixel = pixels[j * aWidth + i];
                    int alpha = (pixel >> 24) & 0xff;
                    int red = (pixel >> 16) & 0xff;
                    int green = (pixel >> 8) & 0xff;
                    int blue = (pixel) & 0xff;
                    // After grayscale conversion only the red channel is read as the gray level.
                    // It is passed as a short in 0..255.
                    float aUpdatedRelativeIntensity = Utility.getUpdatedRelativeIntensity(theImageDataParameters, (short) red);
                    int aColor = (int) aUpdatedRelativeIntensity;
                    if (isInvertColorGradient) {
                        // The lookup table is indexed by 255 minus the value when inverted. This
                        // requires the updated intensity to stay within 0..255 and the table to
                        // hold 256 colours.
                        g.setColor(aColorArr[255 - aColor]);
                    } else {
                        g.setColor(aColorArr[aColor]);
                    }

                    // In overlay mode 1.0, pixels with colour index 0 are drawn white at alpha
                    // 0.0, so they do not cover what lies beneath. All other pixels are drawn
                    // fully opaque.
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
        // On any exception the stack trace is printed and img is returned. It is null if the
        // failure came before line 379.
        return img;
    }

    /**
     * Used to render single image from re-constituted image data.
     * @param theReConstituteImageInfo - re-constituted image data
     * @return BufferedImage - Image to be displayed on screen
     */
    public static BufferedImage createImage(ReConstituteImageInfo theReConstituteImageInfo) {

        // A multiple overlay colour array takes priority and is rendered separately. The
        // single-gradient path below is skipped.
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
        TreeSet aXTS = new TreeSet<Integer>();
        TreeSet aYTS = new TreeSet<Integer>();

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
        // The largest X and Y set the image size, so coordinates are expected to start at 1. An
        // empty coordinate list makes last() throw NoSuchElementException.
        int aWidth = (Integer) aXTS.last();
        int aHeight = (Integer) aYTS.last();
        theReConstituteImageInfo.getImageDataParameters().getTH();
        theReConstituteImageInfo.getImageDataParameters().getTLo();
        
        BufferedImage img = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        img.createGraphics();
        Graphics2D g = (Graphics2D) img.getGraphics();
        boolean isOverlayImage = theReConstituteImageInfo.getImageDataParameters().isFloatingOverlaidImage();
        float aAlpha = 0;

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

            short aRelativeIntensity = aImageCoordinate.getRelativeIntensity();
            if (aNormalizedRelativeIntensityList.size() != 0) {
                // A non-empty normalized list replaces each scan's own intensity at the same
                // index, so it must be at least as long as the coordinate list.
                aRelativeIntensity = (Short) aNormalizedRelativeIntensityList.get(aScanIndex);
            }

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

            // Coordinates are 1-based, and Y runs upward. X maps to column X-1 and Y is flipped to
            // row aHeight-Y. With aHeight 100, Y=100 lands on row 0 and Y=1 on row 99.
            g.fillRect((aImageCoordinate.getXCoordinate() - 1), (aHeight - aImageCoordinate.getYCoordinate()), 1, 1);

        }

        return img;
    }
}
