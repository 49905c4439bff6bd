package com.braderen.mv.manager;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.gui.ImageFilePropertiesDlg;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.mv.parser.ImgFileParserDataInput;
import com.braderen.mv.parser.ImzmlFileParserDataInput;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.ProgressDlg;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.swing.JPanel;

/**
 * This class is managing all the Image's operations. 
 */
public class MVImageManager {

	private TopFrame itsTopFrame = null;
	private PlotSpectrumDlg itsPlotSpectrumDlg = null;
	private PlotSpectrumOfROIDlg itsPlotSpectrumOfROIDlg = null;
	private boolean isPlotSpectrumOfROIDlgOpen = false;
	private boolean isMSIFile;
	private boolean isMSIConvertedFromImzmlFile;
	
	public void zoomImage(){
	}

	public  static BufferedImage demohorizontalflip(BufferedImage img) {

        int w =img.getWidth();

        int h =img.getHeight();

        BufferedImage dimg = new BufferedImage(w, h, img.getType());

        Graphics2D g = dimg.createGraphics();

        // The source x corners are swapped (w to 0), so each row is mirrored. Destination x 0
        // takes source x w.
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

        BufferedImage dimg = new BufferedImage(w, h, img.getColorModel()
                .getTransparency());

        Graphics2D g = dimg.createGraphics();

        // The source y corners are swapped (h to 0), so the image is flipped top to bottom.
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

        // The rotation is about the integer centre, and the canvas keeps the original w by h. At
        // 90 degrees, a 200 by 100 image shows only the part that falls inside 200 by 100.
        g.rotate(Math.toRadians(angle), w/2, h/2);

        g.drawImage(img,null,0,0);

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

        // TYPE_INT_RGB has no alpha, so transparent source pixels come out opaque.
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_RGB);

        Graphics2D g = dimg.createGraphics();

        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // The whole source is stretched to newW by newH without keeping the aspect ratio. For
        // example, 400 by 200 resized to 100 by 100 is squeezed horizontally.
        g.drawImage(img, 0, 0, newW, newH, 0, 0, w, h, null);

        g.dispose();

        return dimg; 

    }
	public void flipHorizontal(){
	}
	public void flipVertical(){
	}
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
	
	public void makeImageAsDefault(){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).zoomToOriginal();
		}
	}
	
	public void setZoomOnDrag(boolean isToBeZoomed){
		JPanel aSelectedPanel = getSelectedPanel();
		if (aSelectedPanel instanceof OpticalImagePanel){
			((OpticalImagePanel)aSelectedPanel).setZoomOnDrag(true);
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
	public JPanel getSelectedPanel(){
		// This always reads the static ACTIVE_FRAME, not itsTopFrame.
		JPanel aFirstPanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
		return aFirstPanel;
	}
	 
	/**
	 * Builds a header for the chosen file and shows the properties dialog. Only on OK is the
	 * header stored and the first image built and added.
	 */
	public void performPreProcessingData(float theDataSize, ImgFileParserDataInput theImgFileParserDataInput,
			ImzmlFileParserDataInput theImzmlFileParserDataInput, Map theUnProcessedSpecificScanInfoMap, short[] theXPoints, 
			short[] theYPoints, File theSelectedFile, float theMinIntensityValue, float theMaxIntensityValue, boolean theIMZMLFileContinuous) {
    	Map aProcessedSpecificScanInfoMap =  new TreeMap();  	   	
    	DataFileHeaderInfo aDataFileHeaderInfo = new DataFileHeaderInfo();
    	int aDataFileNo = DBModuleFactory.getImageModule().nextDataFileNumber();  	
    	aDataFileHeaderInfo.setDataFileNo(aDataFileNo);
		// The file name must contain a dot: without one, lastIndexOf returns -1 and substring
		// throws. The extension is dropped, so "sample.img" becomes "sample".
		aDataFileHeaderInfo.setDataFileName(theSelectedFile.getName().substring(0, theSelectedFile.getName().lastIndexOf(".")));
		// Stored names are cut to at most 50 characters.
		if(aDataFileHeaderInfo.getDataFileName().length() > 50){
			aDataFileHeaderInfo.setDataFileName(aDataFileHeaderInfo.getDataFileName().substring(0, 50));
		}
		// For MSI files every grid point is a scan, so a 100 by 80 grid gives 8000 scans. For
		// imzML files there is one scan per coordinate pair, so the scan count is the x array
		// length.
		if(isMSIFile){
			aDataFileHeaderInfo.setFileFormatType(0);
			aDataFileHeaderInfo.setOriginalFileFormatType(0);
	    	aDataFileHeaderInfo.setXPointsCount(theImgFileParserDataInput.getXCount());
			aDataFileHeaderInfo.setYPointsCount(theImgFileParserDataInput.getYCount()); 
			aDataFileHeaderInfo.setScanCount(theImgFileParserDataInput.getXCount() * theImgFileParserDataInput.getYCount());
		}else{
			aDataFileHeaderInfo.setOriginalFileFormatType(1);
			aDataFileHeaderInfo.setFileFormatType(0);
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
		// Any result other than 0 leaves the header unstored and adds nothing.
		if (aMsiFilePropertiesDlg.showDlg() == 0) {// OK option
			aProcessedSpecificScanInfoMap = aMsiFilePropertiesDlg.getProcessedSpecificScanInfoMap();

			aDataFileHeaderInfo.setBinSize(aMsiFilePropertiesDlg.getCurrentBinSizeValue());
			aDataFileHeaderInfo.setDataPoint(aMsiFilePropertiesDlg.getCurrentDataPointValue());
			aDataFileHeaderInfo.setMaxMbyZValue(aMsiFilePropertiesDlg.getCurrentMaxMByZValue());
			aDataFileHeaderInfo.setMinMbyZValue(aMsiFilePropertiesDlg.getCurrentMinMByZValue());
			aDataFileHeaderInfo.setFileFormatType(0);
						
			// The last index is read from the union m/z set, so it has to be taken before that set
			// is replaced further down. For MSI data it is one less than the first scan's m/z
			// count, so 500 values give 499.
			int aLastTraversedMByZMaxIndex = -1;
			if(isMSIFile || isMSIConvertedFromImzmlFile){
				aLastTraversedMByZMaxIndex = aDataFileHeaderInfo.getScanWiseMbyZCount()[0] - 1 ;
			}else{
				aLastTraversedMByZMaxIndex = aDataFileHeaderInfo.getUnionMZValues().size() - 1 ;
			}
			
			// The header is stored here, before its union set is replaced below.
			DBModuleFactory.getImageModule().addDataFileHeaderInfo(aDataFileHeaderInfo);
			
			//Clearing Union Mz values set.
			aDataFileHeaderInfo.setUnionMZValues(new TreeSet());
			
			ImageDataParameters aImageDataParameters = new ImageDataParameters(aMsiFilePropertiesDlg.getCurrentMinMByZValue(),
					aMsiFilePropertiesDlg.getCurrentMinMByZValue(), aMsiFilePropertiesDlg.getCurrentMaxMByZValue(),
					aMsiFilePropertiesDlg.getCurrentBinSizeValue(), aMsiFilePropertiesDlg.getCurrentDataPointValue(), 
					aDataFileHeaderInfo.getMaxIntensityValue(), 0F, aLastTraversedMByZMaxIndex);
			long aTimeInMillies = System.currentTimeMillis();									
			/* Prepare data for reconstitution (ReConstituteImageInfo) */
			ReConstituteImageInfo aReConstituteImageInfo = prepareDataForReconstitution(aDataFileHeaderInfo, aImageDataParameters, aProcessedSpecificScanInfoMap);
			 aTimeInMillies = System.currentTimeMillis();
			 
			add(theSelectedFile, aDataFileNo, aReConstituteImageInfo, aDataFileHeaderInfo);
			
		}
   	}
	public void openPlotSpectrumDialog() {
		List aScanPeakDataList = null;
		int aSpectrumScanNum = 0;
		Point aOnScreenCrossHairPosition = null;
		// Tab 1 takes the scan and peak data already held by the frame, and no crosshair position
		// is set.
		if(TopFrame.ACTIVE_FRAME.getSelectedTab() == 1){ //Scan Tab is enabled (in MS & Image File)
			aSpectrumScanNum = TopFrame.ACTIVE_FRAME.getSpectrumScanNum();
			aScanPeakDataList = TopFrame.ACTIVE_FRAME.getScanPeakDataList();
		}else if(getSelectedPanel() instanceof OpticalImagePanel){
			OpticalImagePanel aOpticalImagePanel = (OpticalImagePanel) getSelectedPanel();
			// Only image type 0 can be plotted; any other type returns without a dialog.
			if(aOpticalImagePanel.getImageType() != 0){
				return;
			}else{
				DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
				MVNodeDetailInfo aMVNodeDetailInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
				SpecificScanDataInfo aSpecificScanDataInfo = null;
				if(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked()){
					aSpecificScanDataInfo = itsTopFrame.getROIManager().updateCrossHairAndPlotSpectrumData();
					// Null means the masked region holds no scan; the message is shown and no
					// dialog opens.
					if(aSpecificScanDataInfo==null){
						showNoScanInRegionMessage();
						return;
					}
					aSpectrumScanNum = aSpecificScanDataInfo.getScanNo();
				}else{
					if(aDataFileHeaderInfo.getXCoordinateArrForIMZMLFile().length != 0){
						// For imzML data the middle entry of the coordinate list is taken, so 9
						// coordinates give 4. Integer division rounds down.
						aSpectrumScanNum = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList().size() / 2; 
					}else{
						// For grid data the scan at the centre of the grid is taken. A 100 by 80
						// grid asks for the scan at x 50, y 40.
						aSpectrumScanNum = aDataFileHeaderInfo.getScanNumber(aDataFileHeaderInfo.getXPointsCount()/2, aDataFileHeaderInfo.getYPointsCount()/2);
					}
					
					aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(aDataFileHeaderInfo, aSpectrumScanNum);
					// The crosshair is set only on this path, at the centre of the panel's
					// preferred size. On the other paths it stays null.
					aOnScreenCrossHairPosition = new Point(((int)aOpticalImagePanel.getPreferredSize().getWidth() / 2), ((int)aOpticalImagePanel.getPreferredSize().getHeight() / 2));
				}
				// Index 0 holds the m/z values and index 1 the intensities.
				aScanPeakDataList = new ArrayList();
				aScanPeakDataList.add(aSpecificScanDataInfo.getMbyZValues());
				aScanPeakDataList.add(aSpecificScanDataInfo.getIntensityValues());
				aSpecificScanDataInfo = null;				
			}					
		}else{
			return;
		}
		itsPlotSpectrumDlg = new PlotSpectrumDlg(itsTopFrame, aSpectrumScanNum, aScanPeakDataList,  aOnScreenCrossHairPosition);
		itsPlotSpectrumDlg.showDlg();
	}
	
	public void openPlotSpectrumOfROIDialog(){	
		// showHistogramSettingDlg runs first, and the cast only runs when it returns true. From
		// there on, the selected panel must be an OpticalImagePanel or the cast throws.
		if(showHistogramSettingDlg() && ((OpticalImagePanel) getSelectedPanel()).getImageType() == 0){						
			ProgressBarModel aPrgBarModel = new ProgressBarModel();// Prg Bar model
			ProgressDlg aDlg = new ProgressDlg(itsTopFrame, aPrgBarModel, MenuBundle.getValue("PROGRESS_BAR_DLG_TITLE"), false);			
			aPrgBarModel.setMessage("Computing scans peak data in ROI");									
			// The worker thread assigns itsPlotSpectrumOfROIDlg while the progress dialog is
			// showing. The field is only read after that dialog returns, so the dialog must stay
			// open until the worker has finished.
			Thread aThread = new Thread() {				
				public void run() {
					MVNodeDetailInfo aMVNodeDetailInfo= TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
					ReConstituteImageInfo aBaseReConstituteImageInfoForNormalizedImage = null;
					// The base image info is set only when the normalized image type is 2;
					// otherwise null is passed.
					if(aMVNodeDetailInfo.getNormalizedImageType() == 2) {																		
																			
						aBaseReConstituteImageInfoForNormalizedImage = (ReConstituteImageInfo) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getBaseReConstituteImageInfoForNormalizedImage());										
					}
					
					ReConstituteImageInfo aReConstituteImageInfo = (ReConstituteImageInfo) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getReConstituteImageInfo());					
					
					long aTimeInMillies = System.currentTimeMillis();					
					itsPlotSpectrumOfROIDlg = new PlotSpectrumOfROIDlg(itsTopFrame, aPrgBarModel, aBaseReConstituteImageInfoForNormalizedImage, aReConstituteImageInfo, MSGBundle.getValue("ANALYZE_PLOT_SPECTRUM_OF_ROI_TITLE"));				
				}
			};
			aThread.start();						
			aDlg.showDlg();						
			
			// The flag is true only while the ROI dialog is shown.
			isPlotSpectrumOfROIDlgOpen = true;
			int aOption = itsPlotSpectrumOfROIDlg.showDlg();
			isPlotSpectrumOfROIDlgOpen = false;
			if(aOption == 0){// OK option
				ImageDataParameters aUpdatedImageDataParameters = itsPlotSpectrumOfROIDlg.getImageDataParameters();
				// The parameters are applied only when the chosen m/z differs from the current
				// one.
				if(aUpdatedImageDataParameters.getMZCurrentValue() != TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue()){
					TopFrame.ACTIVE_FRAME.updateImageDataParameters(aUpdatedImageDataParameters);
					// Bin size 0 redraws at the chosen m/z. Otherwise the last traversed m/z is
					// restored and the last scroll is replayed: 0 is up one unit, 1 up two, 2 down
					// one, 3 down two. Any other value redraws nothing.
					if(aUpdatedImageDataParameters.getBinSizeCurrentvalue() == 0F){
						updateImageAtGivenMZValueWithProgressBar();
					}else{
						TopFrame.ACTIVE_FRAME.getImageDataParameters().setLastTraversedMbyZValue(itsPlotSpectrumOfROIDlg.getPreviousLastTraversedMbyZValue());
						int aLastScrollOperationPerformed = itsPlotSpectrumOfROIDlg.getLastMZScrollOperationPerformed();
						if(aLastScrollOperationPerformed == 2){
							itsTopFrame.getMVImageManager().decreaseMbyZBySingleUnitWithProgressBar();
						}
						else if(aLastScrollOperationPerformed == 3){										
							itsTopFrame.getMVImageManager().decreaseMbyZByDoubleUnitWithProgressBar();
						}
						else if(aLastScrollOperationPerformed == 0){															
							itsTopFrame.getMVImageManager().increaseMbyZBySingleUnitWithProgressBar();
						}else if(aLastScrollOperationPerformed == 1){										
							itsTopFrame.getMVImageManager().increaseMbyZByDoubleUnitWithProgressBar();
						}
					}	
				}
			}
			
		}
	}
	public ReConstituteImageInfo prepareDataForReconstitutionNew(ImageDataParameters theImageDataParameters, short[] theDesiredIntensityValues) {

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		List aImageCoordinateList = new ArrayList();
		// Scan numbers start at 1, so index i is scan i + 1. There is one coordinate for each
		// intensity value.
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
	
	public ReConstituteImageInfo prepareDataForForLowestMbyValue(ImageDataParameters theImageDataParameters) {

		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

		// Only m/z index 0, the lowest value, is read for every scan.
		float[] aMbyZValues = DBModuleFactory.getDataFileModule().getMbyZForMbyIndex(aDataFileHeaderInfo, 0);
		short[] aIntensityValues = DBModuleFactory.getDataFileModule().getIntensityForMbyIndexRangeInBytes(aDataFileHeaderInfo, 0, 0);
										
		// For format type 1, scans whose lowest m/z is not the current m/z get zero intensity.
		// Both arrays must hold at least scanCount entries.
		if(aDataFileHeaderInfo.getFileFormatType() == 1){//preparing data for imzml				
			for (int i = 0; i < aDataFileHeaderInfo.getScanCount(); i++) {					
				if(aMbyZValues[i] != theImageDataParameters.getMZCurrentValue()){
					aIntensityValues[i] = 0;
				}
			}				
		}
		
		List aImageCoordinateList = new ArrayList();
		
		float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(aDataFileHeaderInfo, 0, 0);
		theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
		
		// The loop runs over the intensity array length, not the header's scan count.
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
	
	public ReConstituteImageInfo prepareDataForReconstitution(DataFileHeaderInfo theDataFileHeaderInfo, ImageDataParameters theImageDataParameters, 
			Map theProcessedSpecificScanInfoMap) {
		
			List aImageCoordinateList = new ArrayList();
			
			// The maximum is taken over m/z index range 0 to 0, that is, the lowest m/z only.
			float aMaxIntensityForCurrentMByZRange = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(theDataFileHeaderInfo, 0, 0);
			theImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMByZRange);
			// Keys are parsed to int and boxed back to Integer for get, so the map must be keyed
			// by Integer. Otherwise get returns null and the next step throws.
			for (Iterator aIteratorToWriteMap = theProcessedSpecificScanInfoMap.keySet().iterator() ;  aIteratorToWriteMap.hasNext(); ){
				int aKey = Integer.parseInt(aIteratorToWriteMap.next().toString());		
				SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo) theProcessedSpecificScanInfoMap.get(aKey);
				short aRelativeInstensity = 0;
				
				// Scans whose first m/z differs from the current one get zero intensity
				if(theImageDataParameters.getMZCurrentValue() != aSpecificScanDataInfo.getMbyZValues()[0]){
					aRelativeInstensity = 0;
				}else{	
					// Only the first relative intensity byte is used, widened to short.
					aRelativeInstensity = Utility.byteToshort(aSpecificScanDataInfo.getRelativeIntensityValues()[0]);
				}
				// This changes the scan info object held in the map, not a copy.
				aSpecificScanDataInfo.setRelativeIntensity(aRelativeInstensity);
				ImageCoordinate aIC = new ImageCoordinate(aSpecificScanDataInfo.getXCordinate(), aSpecificScanDataInfo.getYCordinate(), aRelativeInstensity);
				aImageCoordinateList.add(aIC);
			}
			
			ReConstituteImageInfo aReConstituteImageInfo = new ReConstituteImageInfo(theImageDataParameters, aImageCoordinateList);
			return aReConstituteImageInfo;
	 }

	 public static void writeMap(Map theMap, String thePrefix){
	 }

	 public void shiftImageLeftOrRight(boolean isShiftLeft) {
		 
		 JPanel aSelectedPanel = getSelectedPanel();
		 if(aSelectedPanel instanceof OpticalImagePanel){
			 ((OpticalImagePanel) aSelectedPanel).shiftImageLeftOrRight(isShiftLeft);					
		 }
	}
}
