package com.braderen.mv.manager;

import com.braderen.mv.data.GUIConstants;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.data.StatisticalDataParameters;
import com.braderen.mv.gui.HistogramPanel;
import com.braderen.mv.gui.MVImageExportRangeDlg;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.SpectrumPanel;
import com.braderen.mv.printer.PrintableComponentManager;
import com.braderen.mv.printer.PrintablePanel;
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
import com.braderen.toolkit300.SiteLauncher;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.LaunchApp;
import com.braderen.toolkit300.utility.PFileChooser;
import com.braderen.toolkit300.utility.ProgressDlg;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;

public class MVExportAndPrintManager {

	/**
	 * Parent for the dialogs, factory for the PFileChooser instances and the route to
	 * MVImageManager's plot dialogs; it is assigned only in the constructor.
	 */
	private TopFrame itsTopFrame = null;
	/**
	 * Header of the active data file, package-visible and null until first set. exportImageStack
	 * assigns it before counting images and its worker assigns it again just before dispatching,
	 * because exportImageStackForMSI reads the scan-1 m/z list and exportImageStackForIMZML reads
	 * the union m/z set and the per-scan m/z lists through this field rather than through their
	 * local header copies.
	 */
	DataFileHeaderInfo itsDataFileHeaderInfo = null;
	/**
	 * Upper bound on images per stack export. Both position scans in exportImageStack treat start
	 * + (limit - 1) as the last exportable position, so with 100 and a start at position 51 the
	 * last exportable position is 150.
	 */
	private int MAX_EXPORTABLE_IMAGE_COUNT=100;
	
	/**
	 * Target box for enlarging screen captures in export3DImage: a capture is scaled by the
	 * smaller of 370/width and 370/height, and only when that factor exceeds 1. The stack
	 * exporters pass the literal 370 to MVImageManager.demoresize instead of these constants.
	 */
	private  static final int EXPORT_IMAGE_WIDTH = 370;
	private  static final int EXPORT_IMAGE_HEIGHT =370;
	
	/** Constatnt for maximum ros alloud on one excel sheet**/
	private static final int MAXIMUM_EXCEL_ROW_PER_SHEET=65535;

	/**
	 * Shared by both spectrum data list exports: at least one integer digit and one to six
	 * fraction digits with the JDK's default HALF_EVEN rounding, so 5 becomes 5.0 and 123.4567891
	 * becomes 123.456789. The results are strings, and they are stored as strings in the XLS cells
	 * too.
	 */
	private DecimalFormat itsDecimalFormat=new DecimalFormat("#0.0#####");

	/**
	 * Only stores the frame; no chooser, dialog or file is created until an export or print method
	 * runs.
	 */
	public MVExportAndPrintManager(TopFrame theTopFrame){
		itsTopFrame = theTopFrame;
	}

	/**
	 * Exports the frame's selected panel. An OpticalImagePanel is painted straight into an RGB
	 * image, either theHighResPanel at its preferred size when isHighResDlg is true or the
	 * selected panel at its current on-screen size otherwise; any other panel goes to
	 * export3DImage, which grabs screen pixels. Both image paths end in export with the
	 * image-export chooser created for the working directory.
	 */
	public void exportSelectedImage(JPanel theHighResPanel,boolean isHighResDlg) {

		String aUserDirectory = System.getProperty("user.dir");
		BufferedImage aBufferedImage = null;
		// The panel to export comes from TopFrame.ACTIVE_FRAME, while the chooser and dialogs are
		// created from itsTopFrame.
		JPanel aSelectedImagePanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
		Dimension aSize=aSelectedImagePanel.getSize();
		if(aSelectedImagePanel instanceof OpticalImagePanel){
			if(aSelectedImagePanel!=null) {
				// theHighResPanel is cast to OpticalImagePanel, so callers passing true must
				// supply that type; its preferred size, not its visible size, sets the image size,
				// so the image covers the panel's full preferred area.
				if(isHighResDlg==true){
					aBufferedImage = new BufferedImage(theHighResPanel.getPreferredSize().width,theHighResPanel.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = aBufferedImage.createGraphics();
					((OpticalImagePanel)theHighResPanel).paint(g2);
					PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_IMAGE_FILECHOOSER, aUserDirectory);
					export(aExportIMGPFileChooser, aBufferedImage);
				}else{
					aBufferedImage = new BufferedImage(aSize.width,aSize.height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = aBufferedImage.createGraphics();
					((OpticalImagePanel)aSelectedImagePanel).paint(g2);
					PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_IMAGE_FILECHOOSER, aUserDirectory);
					export(aExportIMGPFileChooser, aBufferedImage);
				}
			}
			else {
				JOptionPane.showMessageDialog(itsTopFrame,MSGBundle.getValue ( "ERROR_MSG_IMPORTIMAGE" ), MSGBundle.getValue( ( "ERROR_MSG_TITLE" ) ), JOptionPane.ERROR_MESSAGE);
			}
		}else{
			// Passing false makes export3DImage trim 8 pixels from the captured height instead of
			// 36.
			boolean isMaxOrHighResDlg=false;
			export3DImage(aSelectedImagePanel,isMaxOrHighResDlg);
		}			
	}


	// For 3D image.
	public void export3DImage(JPanel theSelectedImagePanel,boolean isMaxOrHighResDlg) {
		// Grabs the panel's pixels from the screen rather than painting it, enlarges small
		// captures, then sends the result through export; the working directory is handed to
		// createFileChooser.
		String aUserDirectory = System.getProperty("user.dir");
		// getLocationOnScreen throws IllegalComponentStateException when the panel is not showing,
		// so this works only on a visible panel, and the capture includes anything drawn over the
		// panel at that moment, such as another window.
		Point a3DPanelLoc=theSelectedImagePanel.getLocationOnScreen();
		Rectangle a3DImageRect=null;
		BufferedImage a3DBufferedImage=null;
			// The capture rectangle starts 7 pixels right of and below the panel's corner and is
			// 14 pixels narrower; its height loses 36 pixels when isMaxOrHighResDlg is true and 8
			// otherwise. For a 400 x 300 panel at screen point (100, 50) this gives (107, 57, 386,
			// 264) or (107, 57, 386, 292).
			if(isMaxOrHighResDlg){
				a3DImageRect=new Rectangle(a3DPanelLoc.x+7,a3DPanelLoc.y+7,theSelectedImagePanel.getWidth()-14,theSelectedImagePanel.getHeight()-36);
			}
			else{
				a3DImageRect=new Rectangle(a3DPanelLoc.x+7,a3DPanelLoc.y+7,theSelectedImagePanel.getWidth()-14,theSelectedImagePanel.getHeight()-8);
			}

		// A failure to create the Robot or to capture is caught and printed, leaving the image
		// null; this includes the IllegalArgumentException that createScreenCapture raises when
		// the trimmed rectangle is not at least 1 x 1, as with a panel 14 pixels wide or less.
		try {
			Robot aRobot = new Robot( );
			a3DBufferedImage = aRobot.createScreenCapture(a3DImageRect);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The factor fits the capture into the 370 x 370 box keeping its aspect ratio: a 200 x 100
		// capture gives min(1.85, 3.7) = 1.85 and becomes 370 x 185. A capture already wider or
		// taller than 370, say 500 x 400 with a factor of 0.74, is exported at its own size,
		// because only factors above 1 are applied.
		double aScale=Math.min(EXPORT_IMAGE_WIDTH/(double)a3DBufferedImage.getWidth(),EXPORT_IMAGE_HEIGHT/(double)a3DBufferedImage.getHeight());
		if(aScale>1.0){
			a3DBufferedImage=enlargeImageToPanelSize(a3DBufferedImage, aScale);
		}
		PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_IMAGE_FILECHOOSER, aUserDirectory);
		export(aExportIMGPFileChooser, a3DBufferedImage);

	}

	/**Enlarge the image as per panel size with the scale factor for export image.
	 * @param theBuffImage -Image
	 * @param theScale-scale factor.
	 * @return scaledImage image.
	 */
	public static BufferedImage enlargeImageToPanelSize(BufferedImage theBuffImage, double theScale ){
		// The result is a new TYPE_INT_RGB image whose dimensions are the source's times theScale,
		// truncated toward zero: 200 x 100 at 1.859 gives 371 x 185. A factor below 1 would shrink
		// the image the same way, though export3DImage only passes factors above 1; the source
		// image is not modified.
		int aImageWidth = theBuffImage.getWidth();
		int aImageHeight = theBuffImage.getHeight();
		int aScaledImageWidth = (int)(aImageWidth*theScale); 
		int aScaledImageHeight = (int)(aImageHeight*theScale);
		BufferedImage scaledImage = new BufferedImage(aScaledImageWidth, aScaledImageHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D aGraphics2D = scaledImage.createGraphics();
		// The scale is applied as a transform while drawing, with bicubic interpolation for the
		// enlarged pixels and antialiasing hints off; because the target size was truncated, the
		// fractional last row or column of the scaled drawing falls outside the new image and is
		// clipped.
		AffineTransform aScaledTrans =  AffineTransform.getScaleInstance(theScale, theScale);
		aGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		aGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		aGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		aGraphics2D.drawImage(theBuffImage, aScaledTrans, null);
		aGraphics2D.dispose();
		return scaledImage;
	}

	/**
	 * Paints the plot spectrum dialog's spectrum panel at its current size and sends the image
	 * through export with the plot-spectrum chooser. Every lookup goes through
	 * getMVImageManager().getPlotSpectrumDlg(), so that dialog must exist, and a panel with zero
	 * width or height makes the BufferedImage constructor throw IllegalArgumentException.
	 */
	public void exportPlotSpectrum(){
		Dimension aSize=itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().getSize();
		BufferedImage aBufferedImage = new BufferedImage(aSize.width,aSize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = aBufferedImage.createGraphics();
		itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().paint(g2);
		String aUserDirectory = System.getProperty("user.dir");
		PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_PLOTSPECTURM_FILECHOOSER, aUserDirectory);
		export(aExportIMGPFileChooser, aBufferedImage);
		// Runs after export returns whether the user saved, cancelled or declined a replacement,
		// putting the status bar back to position [ 0.0, 0.0 ] followed by the spectrum's name.
		itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().
		getStatusBar().setText("Position : [ 0.0, 0.0 ], # "+itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().getSpectrumName()); 

	}

	/**
	 * Same flow as exportPlotSpectrum for the single histogram panel, using the histogram chooser;
	 * the reset status text carries no name.
	 */
	public void exportHistogram(){
		Dimension aSize=itsTopFrame.getMVImageManager().getPlotHistogramDlg().getHistogramPanel().getSize();
		BufferedImage aBufferedImage = new BufferedImage(aSize.width,aSize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = aBufferedImage.createGraphics();
		itsTopFrame.getMVImageManager().getPlotHistogramDlg().getHistogramPanel().paint(g2);
		String aUserDirectory = System.getProperty("user.dir");
		PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_HISTOGRAM_FILECHOOSER, aUserDirectory);
		export(aExportIMGPFileChooser, aBufferedImage);
		itsTopFrame.getMVImageManager().getPlotHistogramDlg().getHistogramPanel().getStatusBar().setText("Position : [ 0.0, 0.0 ]"); 
	}

	/**
	 * Same flow for the ROI histogram dialog's superimposed chart panel, and it reuses the
	 * histogram export chooser type.
	 */
	public void exportHistogramForRois(){
		Dimension aSize=itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().getSuperimposedChartPanel().getSize();
		BufferedImage aBufferedImage = new BufferedImage(aSize.width,aSize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = aBufferedImage.createGraphics();
		itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().getSuperimposedChartPanel().paint(g2);
		String aUserDirectory = System.getProperty("user.dir");
		PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_HISTOGRAM_FILECHOOSER, aUserDirectory);
		export(aExportIMGPFileChooser, aBufferedImage);
		itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().getSuperimposedChartPanel().getStatusBar().setText("Position : [ 0.0, 0.0 ]"); 
	}


	/**
	 * Saves one image through the given chooser. The suggested name comes from MenuBundle key
	 * DEFAULT_NAME_OF_IMG, and nothing happens unless the chooser returns APPROVE_OPTION; on
	 * approval the format follows the active filter, the extension is added when missing, an
	 * existing file is replaced only after confirmation, and the saved file is handed to
	 * SiteLauncher.displaySite.
	 */
	public void export(PFileChooser theExportIMGPFileChooser, BufferedImage theBufferedImage) {
		File aSelectedFile = null;
		File aDefaultName = new File(MenuBundle.getValue("DEFAULT_NAME_OF_IMG"));
		theExportIMGPFileChooser.setSelectedFile(aDefaultName);
		if(theExportIMGPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = theExportIMGPFileChooser.getFileFilter().getDescription();
			aSelectedFile = theExportIMGPFileChooser.getSelectedFile();
			String aSelectedFileName = aSelectedFile.getName( );
			String aFileFormat = null;
			// The format comes from comparing the filter description with the JPEG or TIFF label
			// plus its pattern text; only these two descriptions set aFileFormat, to the JPG or
			// TIFF extension value from MenuBundle.
			if(aFileFilterDescription.equals(MenuBundle.getValue( "JPEG_FILES" ) + " (*.jpeg, *.jpg)")) {
				aFileFormat =  MenuBundle.getValue( "JPG_FILE_EXT" );
			}
			else if(aFileFilterDescription.equals(MenuBundle.getValue( "TIFF_FILES" ) + " (*.tiff, *.tif)")) {
				aFileFormat = MenuBundle.getValue( "TIFF_FILE_EXT" );
			}
			// The chosen name keeps its own extension when it ends, ignoring case, in any of the
			// JPG, JPEG, TIFF or TIF values; otherwise the filter's extension is appended. With
			// the JPEG filter, scan1 becomes scan1 plus a dot and the JPG value, while Scan1.TIF
			// is kept unchanged even though the JPEG filter is active.
			if(!(aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "JPG_FILE_EXT" ).toUpperCase( )) || aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "JPEG_FILE_EXT" ).toUpperCase( ))|| aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "TIFF_FILE_EXT" ).toUpperCase( ))||aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "TIF_FILE_EXT" ).toUpperCase( )))) {
				aSelectedFile = new File(aSelectedFile+"."+aFileFormat);

			}
			// Declining the overwrite calls export again with the same chooser and image, so the
			// dialog reopens, and returns so this call writes nothing; each refusal nests one more
			// call. Accepting deletes the old file before Utility.saveImage writes the new one.
			if(aSelectedFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aSelectedFile.getPath( ) + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					export( theExportIMGPFileChooser,theBufferedImage  );
					return;
				}
				aSelectedFile.delete();
			}
			Utility.saveImage(aSelectedFile, theBufferedImage);
			// An IOException from opening the file is only printed; the image has already been
			// saved by then.
			try {
				SiteLauncher.displaySite(aSelectedFile.getPath());
			} catch(IOException e) {
				e.printStackTrace( );
			}
		}
	}

	/**
	 * Method to export the set of image(stack).
	 * Method called on selection of export image stack menu.
	 */
	public void exportImageStack() {
		// The range dialog supplies the chosen minimum and maximum m/z; any showDlg result other
		// than 0 ends the method with nothing exported.
		final MVImageExportRangeDlg aMVImageExportRangeDlg=new MVImageExportRangeDlg(itsTopFrame,MenuBundle.getValue("EXPORT_RANGE_DIALOG_TITLE"));
		if(aMVImageExportRangeDlg.showDlg()==0){
			// The minimum stays mutable because it may be swapped with the top exportable value
			// further down; the maximum from the dialog is used only to find the end position.
			float aMinMZvalue=aMVImageExportRangeDlg.getCurrentMinMByZValue();
			final float aMaxMZvalue=aMVImageExportRangeDlg.getCurrentMaxMByZValue();
			
			//Calculated max m/z values those can be exported( = aMaxExportableMZvalue or aMaxNotExceedLimitMZvalue)
			float aMaxExportableMZvalue=0;
			
			//Represent max m/z that not exceed alloewd limit.
			float aMaxNotExceedLimitMZvalue=0;
			
			// Positions on the m/z list, -1 meaning not found yet: aStartIndex becomes the first
			// position whose value is at least the minimum, and aEndIndex the highest position
			// whose value is at most the chosen maximum.
			int aStartIndex=-1;
			int aEndIndex=-1;
			float aMZValues[]=null;
			boolean isMaxExportableOrlessImages=false;
			// Stored in the shared field; the format type decides between the MSI path, which
			// takes the m/z array of scan 1 as the axis for every image, and the other path, which
			// reads the union of m/z values across the file.
			itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo( ).getDataFileHeaderInfo( );
			if(itsDataFileHeaderInfo.getFileFormatType( )==IAppParameters.MSI_FILE_FORMAT){
				SpecificScanDataInfo aSpecificScanDataInfo=DBModuleFactory.getImageModule().getSpecificScanMbyZValues(itsDataFileHeaderInfo,1);
				aMZValues=aSpecificScanDataInfo.getMbyZValues();
				// Worked example with scan-1 values 100, 101, ..., 399 (value = 100 + position),
				// minimum 150.5 and maximum 380: the start is position 51 (151), the end is
				// position 280 (380), giving 230 images, and the top exportable value is the one
				// at position 51 + 99 = 150, that is 250.
				for (int aMZIndex = 0; aMZIndex < aMZValues.length; aMZIndex++) {
					if(aStartIndex==-1&&aMZValues[aMZIndex]>=aMinMZvalue){
						aStartIndex=aMZIndex;
						
						//get max m/z index that can be exported.
						int aMaxExportableMZValueIndex=aStartIndex+(MAX_EXPORTABLE_IMAGE_COUNT-1);
						// When at least 100 values remain from the start, the value 99 places
						// further on is the last exportable one.
						if(aMaxExportableMZValueIndex<aMZValues.length){
							aMaxExportableMZvalue=aMZValues[aStartIndex+(MAX_EXPORTABLE_IMAGE_COUNT-1)];
						}
						else{
							//Fewer values remain than the limit, so the last one is the max exportable value.
							aMaxExportableMZvalue=aMZValues[aMZValues.length-1];
						}

					}
					// This test has no lower bound, so aEndIndex ends as the last position at or
					// below the maximum even when that position lies before the start, which the
					// swap further down relies on.
					if(aMZValues[aMZIndex]<=aMaxMZvalue){
						//Last found value set to aEndIndex if previous one statisfied the range(>=min and <max) requirement.
						if(aEndIndex<aMZIndex){
							aEndIndex=aMZIndex;
						}

					}
				}
			}

			else{
				// The union set is walked in its own iteration order, each element parsed from its
				// string form, with aCurrentMZValueCounter as the position. Start, end and top
				// exportable value follow the same rules as the MSI branch, and
				// aMaxNotExceedLimitMZvalue records the value at the end position, which the MSI
				// branch instead reads back from its array.
				TreeSet aUnionMZValues=DBModuleFactory.getImageModule().getUnionMZValues(itsDataFileHeaderInfo.getDataFileNo());
				Iterator aMZValuesSetIterator = aUnionMZValues.iterator();
				int aCurrentMZValueCounter=-1;
				while(aMZValuesSetIterator.hasNext( )) {
					aCurrentMZValueCounter++;
					float aCurrentMZValue = Float.parseFloat(aMZValuesSetIterator.next().toString());
					if(aStartIndex==-1&&aCurrentMZValue>=aMinMZvalue){
						aStartIndex=aCurrentMZValueCounter;

					}
					//get max m/z  that can be exported.
					if(aCurrentMZValueCounter==aStartIndex+(MAX_EXPORTABLE_IMAGE_COUNT-1)){
						aMaxExportableMZvalue=aCurrentMZValue;
					}
					if(aCurrentMZValue<=aMaxMZvalue){
						//Last found value set to aEndIndex if previous one statisfied the range(>=min and <max) requirement.
						if(aEndIndex<aCurrentMZValueCounter){
							aEndIndex=aCurrentMZValueCounter;
							
							aMaxNotExceedLimitMZvalue=aCurrentMZValue;
						}
					}

				}
			}
			// Count of positions from start to end inclusive. When the chosen range falls between
			// two neighbouring values it can be 0: with values 100, 101, 102, minimum 100.5 and
			// maximum 100.7, the start is position 1 and the end position 0.
			int aInitialExportableImageCount=(aEndIndex-aStartIndex)+1;
			// Over the limit, the user is told how many images the range holds and offered the
			// first 100, from the minimum up to aMaxExportableMZvalue; OK continues with the count
			// clamped to 100, and Cancel reopens the range dialog through a recursive call and
			// returns.
			if(aInitialExportableImageCount>MAX_EXPORTABLE_IMAGE_COUNT){
				String aErrorMSG = MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_1")+aInitialExportableImageCount+" images."
				+"\n \n"+MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_2A")+MAX_EXPORTABLE_IMAGE_COUNT+MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_2B")
				+"\n \n"+MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_3")+"\n"+MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_4")+aMinMZvalue+"\n"+MSGBundle.getValue("IMAGE_STACK_COUNT_EXCEEDS_LIMIT_IMAGES_ERROR_PART_5")+aMaxExportableMZvalue;
			int aOption= JOptionPane.showConfirmDialog(itsTopFrame,aErrorMSG,MSGBundle.getValue("IMAGE_STACK_ERROR_MSG_TITLE"),JOptionPane.OK_CANCEL_OPTION);
			if(aOption != JOptionPane.OK_OPTION) {
				//Reopen the export stack dialog.
				exportImageStack();
				return;
			}
			aInitialExportableImageCount=MAX_EXPORTABLE_IMAGE_COUNT;
			isMaxExportableOrlessImages=true;
			}
			else{
				// Within the limit, the top of the export range becomes the actual value at the
				// end position, read from the array for MSI and from the value recorded during the
				// walk otherwise. In the scan-1 example a maximum of 200 instead of 380 would give
				// the end position 100 and 50 images ending at 200.
				if(itsDataFileHeaderInfo.getFileFormatType( )==IAppParameters.MSI_FILE_FORMAT){
					aMaxExportableMZvalue=aMZValues[aEndIndex];
				}
				else{
					aMaxExportableMZvalue=aMaxNotExceedLimitMZvalue;
				}
				isMaxExportableOrlessImages=true;
			}
			// Handles a minimum above the top value. In the 100, 101, 102 example the top becomes
			// 100 while the minimum is 100.5, so the count is raised from 0 to 1 and the two are
			// swapped, giving the range 100 to 100.5, which holds exactly the value 100.
			if(aMinMZvalue>aMaxExportableMZvalue){
				if(aInitialExportableImageCount==0){
					aInitialExportableImageCount=1;
				}
				float aTempMZValue=aMinMZvalue;
				aMinMZvalue=aMaxExportableMZvalue;
				aMaxExportableMZvalue=aTempMZValue;


			}
			// Final copy so the anonymous worker thread can capture it; the minimum and top value
			// are copied the same way just before the thread is built.
			final int aExportableImageCount=aInitialExportableImageCount;

			//We can execute export stack when the condition satisfy as required.
			if(isMaxExportableOrlessImages){
				// The chooser's default location is the Export folder under the working directory,
				// created with its parents when absent; the mkdirs result is not checked.
				String aDirPath = System.getProperty("user.dir")+System.getProperty( "file.separator" ) + "Export" +
				System.getProperty( "file.separator" );
				File aOutputDir = new File( aDirPath );
				if(!aOutputDir.exists( )) {
					aOutputDir.mkdirs( );
				}
				PFileChooser aNewFileChooser=itsTopFrame.createFileChooser(GUIConstants.SAVE_IMAGESTACK_FILECHOOSER, aDirPath);
				// The suggested folder name comes from the parent of the last selected
				// project-tree node, whose user object must be an MVNodeInfo with a dot in its
				// name, since substring(0, -1) throws StringIndexOutOfBoundsException. For a
				// parent named sample.dat and the range 150.5 to 250.0 the suggestion is sample
				// (150.5 - 250.0).
				DefaultMutableTreeNode aSelectedTreeNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel( ).getProjectTreePanel( ).getProjectTree( ).getLastSelectedPathComponent( );
				MVNodeInfo aParentSelectedNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedTreeNode.getParent( )).getUserObject( );
				String aImageDataFileName=aParentSelectedNodeInfo.getName().substring(0, aParentSelectedNodeInfo.getName().lastIndexOf("."));
				String aParentName=aImageDataFileName+" ("+aMinMZvalue+" - "+aMaxExportableMZvalue+")";
				File aDefaultName = new File(aParentName);
				aNewFileChooser.setSelectedFile(aDefaultName);
				// The selection is used as a directory. An existing one needs confirmation, and
				// refusing restarts the whole flow from the range dialog; its contents are not
				// cleared, and JPEGs with the same names are replaced as they are written. A new
				// one is created with its parents.
				if(aNewFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION){
					final File aOutputExportDir=aNewFileChooser.getSelectedFile();
					boolean isAgreeToProceed=false;
					if(aOutputExportDir.exists()){
						int aOption= JOptionPane.showConfirmDialog(itsTopFrame,aOutputExportDir.getPath() +MSGBundle.getValue("REPLACE_IMAGE_FOLDER"),MSGBundle.getValue("CONFIRMATION_FOLDER_REPLACE_MSG_TITLE"),JOptionPane.YES_NO_OPTION);
						if(aOption != JOptionPane.YES_OPTION) {
							exportImageStack();
							return;
						}
						else{
							isAgreeToProceed=true;
						}
					}
					else{
						isAgreeToProceed=true;
						aOutputExportDir.mkdirs();
					}
					if(isAgreeToProceed){

						// The worker gets its own ProgressBarModel; it updates the message once
						// per image and calls setDone when the chosen exporter returns, including
						// the early return after a failed write.
						final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
						final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel,MenuBundle.getValue( "PROGRESS_BAR_DLG_TITLE" ), false );
						final float aFinalMinMZvalue=aMinMZvalue;
						final float aFinalMaxMZvalue=aMaxExportableMZvalue;
						aPrgBarModel.setMessage( "Loading..." );
						final Thread aThread = new Thread ( ) {
							public void run ( ){
								itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
								// Re-reads the active frame's header into the shared field right
								// before dispatch, because both exporters read that field rather
								// than receiving the header as an argument.
								itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo( ).getDataFileHeaderInfo( );
								if(itsDataFileHeaderInfo.getFileFormatType( )==IAppParameters.MSI_FILE_FORMAT){
									exportImageStackForMSI(aOutputExportDir,aPrgBarModel,aImageDataFileName,aFinalMinMZvalue,aFinalMaxMZvalue,aExportableImageCount);
								}
								else{
									exportImageStackForIMZML(aOutputExportDir,aPrgBarModel,aImageDataFileName,aFinalMinMZvalue,aFinalMaxMZvalue,aExportableImageCount);
								}
								aPrgBarModel.setDone( );
							}
						};
						// The thread is started before the progress dialog is shown, so exporting
						// proceeds while the dialog is up; the worker sets the wait cursor itself.
						aThread.start();
						aDlg.showDlg();
					}

					// Restores the cursor once the progress dialog call returns; the MSI exporter
					// also restores it from the worker after its last image.
					itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}
	
	
	

	/**
	 * Method to export the image stack for MSI files.
	 * @param theOutputExportDir -export directory in which images are saving.
	 * @param thePrgBarModel -Progressbar Model
	 * @param theImageDataFileName -File name selected
	 * @param theFinalMinMZvalue-min mzvalue
	 * @param theFinalMaxMZvalue-max mzvalue
	 * @param theExportableImageCount-exportable image count.
	 */
	private void exportImageStackForMSI(File theOutputExportDir,ProgressBarModel thePrgBarModel,String theImageDataFileName,float theFinalMinMZvalue,float theFinalMaxMZvalue,int theExportableImageCount){
		
		System.out.println("Inside exportImageStackForMSI");
		
		// Works on the object returned by Utility.createCopyOfObject, not on the frame's own node
		// detail info; its ImageDataParameters receive each image's maximum intensity and its
		// coordinate list each image's intensities, one image after another.
		MVNodeDetailInfo aMVNodeDetailInfo=(MVNodeDetailInfo)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo());
		ReConstituteImageInfo aReConstituteImageInfo=aMVNodeDetailInfo.getReConstituteImageInfo();
		
		//Get imageDataPara from copied image.And change this info for setting color from copied object.
		ImageDataParameters aImageDataParameters=aReConstituteImageInfo.getImageDataParameters();
		
		// Intensities are read through this local header, while the scan-1 m/z array below comes
		// through the shared field; the worker set both from the active frame just before this
		// call.
		final DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo( ).getDataFileHeaderInfo( );
		SpecificScanDataInfo aSpecificScanDataInfo=DBModuleFactory.getImageModule().getSpecificScanMbyZValues(itsDataFileHeaderInfo,1);
		final float aMZValues[]=aSpecificScanDataInfo.getMbyZValues();			
		// The largest x and the largest y over all scans size the image, with coordinates treated
		// as starting at 1: with x from 1 to 120 and y from 1 to 80 the image is 120 x 80.
		final TreeSet aXTS = new TreeSet( );
		final TreeSet aYTS = new TreeSet( );
		
		final List aImageCoordinateList=new ArrayList( );
		for(int aScanIndex=0; aScanIndex < aDataFileHeaderInfo.getScanCount(); aScanIndex++) {
			// Scan numbers passed to the header are 1-based, so scan index i reads scan i + 1.
			int[] aXYCordinate = aDataFileHeaderInfo.getXYCoordinate(aScanIndex+1);
			ImageCoordinate aIC = new ImageCoordinate(aXYCordinate[0], aXYCordinate[1],(short)0);
			aImageCoordinateList.add(aIC);
			aXTS.add(aXYCordinate[0]);
			aYTS.add(aXYCordinate[1]);
		}
			
		final int aWidth=(Integer)aXTS.last();
		final	int aHeight=(Integer)aYTS.last();
		// The lookup table path is the working directory, then the DATA_FILES_FOLDER and
		// LUT_FILES_FOLDER values, then the file for the current colour code; the parsed Color
		// array is indexed by the updated relative intensity, and inversion uses 255 minus that
		// value, so indices run from 0 to 255 and the table needs 256 entries.
		int aColorCde=aImageDataParameters.getColorGradientCode();
		boolean isInvertColorGradient=aImageDataParameters.isInvertColorGradient();
		final String aFileName = System.getProperty("user.dir")+System.getProperty( "file.separator" )+FileBundle.getValue( "DATA_FILES_FOLDER" )+
		System.getProperty( "file.separator" )+MVFileBundle.getValue( "LUT_FILES_FOLDER" )+ System.getProperty( "file.separator" )+IAppParameters.COLORCODEFILENAMES[aColorCde];
		final Color aColorArr[] = ParserColorLUT.parserColor(aFileName);
		float aBaseHighestIntensityForCurrentMbyZValue=0;
		ReConstituteImageInfo aBaseReConstituteImageInfoForNormalizedImage = null;
		// Only in the normalized spatial distribution mode is the base reconstitution info fetched
		// from the active frame; its being non-null puts each image on the normalized path below.
		if(aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION){
			aBaseReConstituteImageInfoForNormalizedImage = TopFrame.ACTIVE_FRAME.getBaseReConstituteImageInfoForNormalizedImage();
			aBaseHighestIntensityForCurrentMbyZValue=aBaseReConstituteImageInfoForNormalizedImage.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		}
		
		System.out.println("aBaseReConstituteImageInfoForNormalizedImage "+aBaseReConstituteImageInfoForNormalizedImage);

		aSpecificScanDataInfo = null;
		int aExportedImageCount=0;
		// Walks every position of the scan-1 m/z array and exports those whose value lies in the
		// inclusive range, so the range from exportImageStack decides which images appear;
		// aExportedImageCount numbers them for the progress text, for example m/z value 151.0,
		// index 1/100.
		for (int aMbyZIndex = 0; aMbyZIndex < aMZValues.length; aMbyZIndex++) {
			if(aMZValues[aMbyZIndex]>=theFinalMinMZvalue&&aMZValues[aMbyZIndex]<=theFinalMaxMZvalue){
				aExportedImageCount++;
				thePrgBarModel.setMessage(" m/z  value : "+aMZValues[aMbyZIndex]+" index  "+aExportedImageCount+"/"+theExportableImageCount);
				// The output name is the folder, the data file name, an underscore and the m/z as
				// Java prints a float, with .jpeg added at write time, for example
				// sample_151.0.jpeg.
				final String aFilePath=theOutputExportDir.getPath()+System.getProperty("file.separator")+theImageDataFileName+"_"+aMZValues[aMbyZIndex];
				// Relative intensities for this one m/z position across all scans, indexed by
				// 0-based scan index; asking for the range from the position to itself selects a
				// single column.
				short[] aRelativeIntensityValues = DBModuleFactory.getDataFileModule( ).getIntensityForMbyIndexRangeInBytes(aDataFileHeaderInfo,aMbyZIndex,aMbyZIndex);	

				// The maximum for this m/z is stored in the copied parameters before any colour
				// mapping, so Utility.getUpdatedRelativeIntensity maps each image with its own
				// maximum in place.
				float aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule( ).getIntensityMaximumForMbyIndexRange(aDataFileHeaderInfo,aMbyZIndex,aMbyZIndex);
				aImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMbyZ);

				// The createGraphics result is discarded and getGraphics supplies the drawing
				// context. The black fill stops one pixel short on the right and bottom, which
				// shows no difference because a new TYPE_INT_RGB image starts with every pixel 0,
				// also black.
				BufferedImage aImage = new BufferedImage(aWidth,aHeight,BufferedImage.TYPE_INT_RGB);
				aImage.createGraphics();
				Graphics2D g = (Graphics2D)aImage.getGraphics();
				g.setColor(Color.BLACK);
				g.fillRect(0, 0, aWidth-1, aHeight-1);
				// Normalized path: all intensities are written into the copied coordinate list
				// first, and only then does Utility.updateForNormalizedImage derive the normalized
				// values against the base image, so these two steps must stay in this order; the
				// drawing loop then reads getNormalizedRelativeIntensityList by scan index.
				if(aBaseReConstituteImageInfoForNormalizedImage != null){
					for(int aScanIndex = 0; aScanIndex < aDataFileHeaderInfo.getScanCount(); aScanIndex++) {
						ImageCoordinate aIC=(ImageCoordinate)aReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);
						aIC.setRelativeIntensity(aRelativeIntensityValues[aScanIndex]);
					}
					//Apply the base image parameters for the normalized image.
					Utility.updateForNormalizedImage(aBaseReConstituteImageInfoForNormalizedImage,aReConstituteImageInfo);
				}
				// draws one pixel per scan
				for(int aScanIndex = 0; aScanIndex < aDataFileHeaderInfo.getScanCount(); aScanIndex++) {
					ImageCoordinate aIC=(ImageCoordinate)aReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);


					// Without a base image each coordinate's intensity is set here, one scan at a
					// time.
					if(aBaseReConstituteImageInfoForNormalizedImage == null)
						aIC.setRelativeIntensity(aRelativeIntensityValues[aScanIndex]);
					short aUpdatedRelativeIntensity=0;
					
					// The colour index comes from the normalized list in that mode and from the
					// coordinate's intensity otherwise; both go through
					// Utility.getUpdatedRelativeIntensity with the parameters holding this image's
					// maximum.
					if(aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION){
						short aTargetRelativeIntensity =(Short)aReConstituteImageInfo.getNormalizedRelativeIntensityList().get(aScanIndex);
						aUpdatedRelativeIntensity=Utility.getUpdatedRelativeIntensity(aImageDataParameters,aTargetRelativeIntensity);
					}
					else{
						aUpdatedRelativeIntensity=Utility.getUpdatedRelativeIntensity(aImageDataParameters,aIC.getRelativeIntensity());
					}
					short aColor = aUpdatedRelativeIntensity;
					// With inversion an index of 0 picks table entry 255 and an index of 255 picks
					// entry 0.
					if(isInvertColorGradient)
						g.setColor(aColorArr[255-aColor]);
					else
						g.setColor(aColorArr[aColor]);

					// Each scan becomes one pixel at (x - 1, height - y), so y is flipped: in a
					// 120 x 80 image scan (1, 1) lands on pixel (0, 79) and scan (120, 80) on
					// pixel (119, 0).
					g.fillRect(aIC.getXCoordinate()-1, aHeight-aIC.getYCoordinate(),1,1);
				}

				// The image is resized by MVImageManager.demoresize to 370 x 370 and written as
				// JPEG. A write failure prints the trace and shows the message before returning,
				// so later m/z values are skipped and the cursor reset at the end of this method
				// is bypassed; the worker still calls setDone.
				try
				{
					File aOutputfile = new File(aFilePath+".jpeg");
					aImage = MVImageManager.demoresize(aImage,370,370);
					ImageIO.write(aImage, "jpeg", aOutputfile);	
					aImage = null;
					aOutputfile = null;
				}
				catch(IOException e)
				{
					e.printStackTrace();
					// A write failure ends this export with the error shown; the program goes on.
					JOptionPane.showMessageDialog(itsTopFrame, e.getLocalizedMessage(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
				aRelativeIntensityValues = null;
				
			}

		}


		// Resets the cursor from the worker thread after the last image.
		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	}
	
	
	/**
	 * Method to export the image stack for imzML files.
	 * @param theOutputExportDir -export directory in which images are saving.
	 * @param thePrgBarModel -Progressbar Model
	 * @param theImageDataFileName -File name selected
	 * @param theFinalMinMZvalue-min mzvalue
	 * @param theFinalMaxMZvalue-max mzvalue
	 * @param theExportableImageCount-exportable image count.
	 */
	private void exportImageStackForIMZML(final File theOutputExportDir,final ProgressBarModel thePrgBarModel,final String theImageDataFileName,final float theFinalMinMZvalue,final float theFinalMaxMZvalue,final int theExportableImageCount) {
		// Unlike the MSI path, this one draws through a fresh ReConstituteImageInfo built over the
		// coordinate list below; only the ImageDataParameters come from Utility.createCopyOfObject
		// on the frame's parameters.
		DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo( ).getDataFileHeaderInfo( );
		ImageDataParameters aImageDataParameters=(ImageDataParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getImageDataParameters());
		final TreeSet aXTS = new TreeSet( );
		final TreeSet aYTS = new TreeSet( );
		
		final List aImageCoordinateList=new ArrayList( );
		// Same size rule as the MSI path: the largest x and y set the image size, and the
		// ImageCoordinate objects created here are the ones whose intensities are overwritten for
		// every image.
		for(int aScanIndex=0; aScanIndex < aDataFileHeaderInfo.getScanCount(); aScanIndex++) {
			int[] aXYCordinate = aDataFileHeaderInfo.getXYCoordinate(aScanIndex+1);
			ImageCoordinate aIC = new ImageCoordinate(aXYCordinate[0], aXYCordinate[1],(short)0);
			aImageCoordinateList.add(aIC);
			aXTS.add(aXYCordinate[0]);
			aYTS.add(aXYCordinate[1]);
		}
		
		final int aWidth=(Integer)aXTS.last();
		final	int aHeight=(Integer)aYTS.last();

			// Same lookup table path and 0 to 255 index rule as the MSI path, taken from the
			// copied parameters.
			int aColorCde=aImageDataParameters.getColorGradientCode();
			boolean isInvertColorGradient=aImageDataParameters.isInvertColorGradient();
			final String aFileName = System.getProperty("user.dir")+System.getProperty( "file.separator" )+FileBundle.getValue( "DATA_FILES_FOLDER" )+
			System.getProperty( "file.separator" )+MVFileBundle.getValue( "LUT_FILES_FOLDER" )+ System.getProperty( "file.separator" )+IAppParameters.COLORCODEFILENAMES[aColorCde];
			final Color aColorArr[] = ParserColorLUT.parserColor(aFileName);

			final ReConstituteImageInfo aReConstituteImageInfo=new ReConstituteImageInfo(aImageDataParameters,aImageCoordinateList);


			// The union m/z set and every per-scan m/z list are read through the shared
			// itsDataFileHeaderInfo field.
			TreeSet aUnionMZValues=DBModuleFactory.getImageModule().getUnionMZValues(itsDataFileHeaderInfo.getDataFileNo());
			Iterator aMZValuesSetIterator = aUnionMZValues.iterator();
			// scan m/z values cached by scan number
			TreeMap aMap = new TreeMap();
			// aCurrentMZValueCounter numbers exported images from 1 for the progress text and
			// grows only for values in range; aCurrentMZValueIndex is the value's position in the
			// union set, grows for every value and is the index used for the maximum-intensity
			// lookup.
			int aCurrentMZValueCounter=1;
			int aCurrentMZValueIndex=0;
			while(aMZValuesSetIterator.hasNext( )) {
				float aCurrentMZValue = Float.parseFloat(aMZValuesSetIterator.next().toString());
				if(aCurrentMZValue>=theFinalMinMZvalue&&aCurrentMZValue<=theFinalMaxMZvalue){
					final String aFilePath=theOutputExportDir.getPath()+System.getProperty("file.separator")+theImageDataFileName+"_"+aCurrentMZValue;
					// A scan whose m/z list lacks the current value keeps relative intensity 0,
					// the array default.
					float[] aIntensityValues=new float[aDataFileHeaderInfo.getScanCount( )];
					short[] aRelativeIntensityValues = new short[aIntensityValues.length];
					for(int aScanNum=1; aScanNum <= aDataFileHeaderInfo.getScanCount( ); aScanNum++) {
						// Progress is reported per scan, for example m/z 3/100 and scan 45/1200.
						thePrgBarModel.setMessage("m/z  : "+aCurrentMZValueCounter+"/"+theExportableImageCount+" and scan : "+aScanNum+"/"+aDataFileHeaderInfo.getScanCount( ));
						SpecificScanDataInfo aSpecificScanDataInfo;
						if(aMap.containsKey(aScanNum)){
							aSpecificScanDataInfo = (SpecificScanDataInfo)aMap.get(aScanNum);
						}
						else{
							aSpecificScanDataInfo=DBModuleFactory.getImageModule().getSpecificScanMbyZValues(itsDataFileHeaderInfo,aScanNum);
							aMap.put(aScanNum,aSpecificScanDataInfo);	
						}
						float[] aMZValues=aSpecificScanDataInfo.getMbyZValues();
						// Arrays.binarySearch needs the scan's m/z array in ascending order and
						// matches only the exact float: in [100.0, 150.25, 200.5] the value 150.25
						// is found at position 1 and that scan's intensity is read at (scan, 1),
						// while 150.3 returns a negative result and leaves 0.
						int aIndex=Arrays.binarySearch(aMZValues,aCurrentMZValue);
						if(aIndex>=0){
							aRelativeIntensityValues[aScanNum-1]=DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndexInBytes(aDataFileHeaderInfo,aScanNum,aIndex);
						}
					}

			// The maximum is looked up by the value's position in the union set, not by its
			// position within any scan's list.
			float aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule( ).getIntensityMaximumForMbyIndexRange(aDataFileHeaderInfo,aCurrentMZValueIndex,aCurrentMZValueIndex);
			aImageDataParameters.setHighestIntensityForCurrentMbyZValue(aMaxIntensityForCurrentMbyZ);

			BufferedImage aImage = new BufferedImage(aWidth,aHeight,BufferedImage.TYPE_INT_RGB);
			aImage.createGraphics();
			Graphics2D g = (Graphics2D)aImage.getGraphics();
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, aWidth-1, aHeight-1);
			// draws one pixel per scan

			for(int aScanIndex = 0; aScanIndex < aDataFileHeaderInfo.getScanCount(); aScanIndex++) {
				ImageCoordinate aIC=(ImageCoordinate)aReConstituteImageInfo.getImageCoordinateList().get(aScanIndex);
				aIC.setRelativeIntensity(aRelativeIntensityValues[aScanIndex]);
				short aUpdatedRelativeIntensity=Utility.getUpdatedRelativeIntensity(aImageDataParameters,aIC.getRelativeIntensity());
				short aColor = aUpdatedRelativeIntensity;
				if(isInvertColorGradient){
					g.setColor(aColorArr[255-aColor]);
				}
				else{
					g.setColor(aColorArr[aColor]);
				}
				g.fillRect(aIC.getXCoordinate()-1, aHeight-aIC.getYCoordinate(),1,1);
			}
			
			// Written as the folder, data file name, underscore, m/z and .jpeg after resizing to
			// 370 x 370; on IOException only the message dialog is shown before returning, so
			// remaining values are skipped and no trace is printed.
			try{
			File outputfile = new File(aFilePath+".jpeg");
			aImage = MVImageManager.demoresize(aImage,370,370);

			ImageIO.write(aImage, "jpeg", outputfile);
			aImage=null;
			outputfile =null;
			}catch(IOException e){
				JOptionPane.showMessageDialog(itsTopFrame, e.getLocalizedMessage(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
				return;
			}

					aIntensityValues =null;
					aRelativeIntensityValues=null;
					aCurrentMZValueCounter++;
				}
				aCurrentMZValueIndex++;
			}
			aUnionMZValues = null;
		}


	//Earlier implementation of the image stack export.
	public void exportImageStack_original() {
		// Builds one image per m/z position from per-scan intensities collected up front, all on a
		// worker thread started before the progress dialog is shown.
		final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
		final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel, MenuBundle.getValue( "PROGRESS_BAR_DLG_TITLE" ), false );
		aPrgBarModel.setMessage( "Loading..." );
		final Thread aThread = new Thread ( ) {
			public void run ( ){
				itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
					DefaultMutableTreeNode aSelectedTreeNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel( ).getProjectTreePanel( ).getProjectTree( ).getLastSelectedPathComponent( );
					MVNodeInfo aSelectedNodeInfo = (MVNodeInfo)aSelectedTreeNode.getUserObject( );
					// When the selected node's type is 2 its parent node is used, so the output
					// folder and file names come from the parent.
					if(aSelectedNodeInfo.getNodeType( ) == 2) {
						aSelectedNodeInfo = (MVNodeInfo)((DefaultMutableTreeNode)aSelectedTreeNode.getParent( )).getUserObject( );
					}
					// The folder is the working directory plus the node name up to its first dot,
					// whereas exportImageStack cuts at the last dot: sample.v2.dat gives sample
					// here. A name without a dot throws StringIndexOutOfBoundsException.
					String aDirPath = System.getProperty("user.dir")+System.getProperty( "file.separator" )+aSelectedNodeInfo.getName().substring(0, aSelectedNodeInfo.getName().indexOf("."));
					File aOutputDir = new File( aDirPath );
					if(!aOutputDir.exists( )) {
						aOutputDir.mkdirs( );
					}
					
					Map aFilteredScanDataMap = new TreeMap( );
					float aUpdatedMZValue=0.0f;
					int aStartSubListIndex=-1;
					int aEndSubListIndex=-1;
					final DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo( ).getDataFileHeaderInfo( );
					// The scan count is the size of the active frame's coordinate list, while the
					// m/z positions come from scan 1.
					final int aTotalScanCount = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo( ).getImageCoordinateList( ).size( );
					final ImageDataParameters aImageDataParameters=(ImageDataParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getImageDataParameters());

					SpecificScanDataInfo aSpecificScanDataInfo=DBModuleFactory.getImageModule().getSpecificScanMbyZValues(aDataFileHeaderInfo,1);
					final float aMZValues[]=aSpecificScanDataInfo.getMbyZValues();

					aSpecificScanDataInfo=null;

					// One map per m/z position, each filling scan number to a copy of that scan's
					// info holding only that position's intensity and an m/z array of {0.0}; every
					// copy is kept until the second loop, so memory grows with scans times
					// positions.
					TreeMap[] aTreeMapArray=new TreeMap[aMZValues.length];

					for(int aScanNum=1; aScanNum <= aTotalScanCount; aScanNum++) {
						aSpecificScanDataInfo=DBModuleFactory.getImageModule().getSpecificScanIntensityValues(aDataFileHeaderInfo,aScanNum);
						float[] aIntensityValues =aSpecificScanDataInfo.getIntensityValues();
						for (int i = 0; i < aMZValues.length-1; i++) {
							aPrgBarModel.setMessage("Loading scan "+aScanNum+"/"+aTotalScanCount+"\n"+" and m/z "+(i+1)+"/"+aMZValues.length);
							SpecificScanDataInfo aNewSpecificScanDataInfo=(SpecificScanDataInfo)Utility.createCopyOfObject(aSpecificScanDataInfo);
							aNewSpecificScanDataInfo.setIntensityValues(new float[]{aIntensityValues[i]});
							aNewSpecificScanDataInfo.setMbyZValues(new float[]{0.0f});
							if(aTreeMapArray[i]==null){
								aTreeMapArray[i]=new TreeMap();
							}
							aTreeMapArray[i].put(aScanNum,aNewSpecificScanDataInfo);
							aNewSpecificScanDataInfo=null;
						}
						aSpecificScanDataInfo=null;
					}
					for (int i = 0; i < aMZValues.length-1; i++) {
						aFilteredScanDataMap = aTreeMapArray[i];
						// For each position the map is passed to prepareDataForReconstitution with
						// one shared copy of the frame's image parameters, written by
						// Utility.writeImageToFile under the node name, an underscore and the m/z,
						// then released with a System.gc request.
						ReConstituteImageInfo aReConstituteImageInfo =itsTopFrame.getMVImageManager().prepareDataForReconstitution(aDataFileHeaderInfo,aImageDataParameters,aFilteredScanDataMap);
						Utility.writeImageToFile(aDirPath+System.getProperty( "file.separator" )+aSelectedNodeInfo.getName()+"_"+aMZValues[i],aReConstituteImageInfo);
						aFilteredScanDataMap = null;
						System.gc();
					}
				
				aPrgBarModel.setDone( );
			}
		};
		aThread.start();
		aDlg.showDlg();
		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	}


	/**
	 * Each print method wraps its argument in a PrintablePanel owned by the frame and passes it to
	 * PrintableComponentManager.printComponent; they differ only in which constructor overload
	 * receives what.
	 */
	public void printPlotSpectrum(SpectrumPanel theSpectrumPanel) {
		PrintablePanel aPrintPanel = new PrintablePanel( itsTopFrame, theSpectrumPanel );
		PrintableComponentManager.printComponent( aPrintPanel );
	}


	public void printHistogram(HistogramPanel theHistogramPanel) {
		PrintablePanel aPrintPanel = new PrintablePanel( itsTopFrame, theHistogramPanel );
		PrintableComponentManager.printComponent( aPrintPanel );
	}

	public void printImage(JPanel thePanelToPrint,boolean isHighResDlg) {
		PrintablePanel aPrintableOpticalImagePanel = new PrintablePanel( itsTopFrame,thePanelToPrint,isHighResDlg );
		PrintableComponentManager.printComponent( aPrintableOpticalImagePanel );
	}

	/**
	 * Wraps an image instead of a live panel.
	 */
	public void print3DImage(BufferedImage the3DBufferedImage){
		PrintablePanel aPrintableOpticalImagePanel = new PrintablePanel( itsTopFrame,the3DBufferedImage );
		PrintableComponentManager.printComponent( aPrintableOpticalImagePanel );
	}

	/**
	 * Debug output: prints the label, then up to the first 200 values on one line to standard
	 * output.
	 */
	private void printArr(String theArrName, float[] theArr) {
		System.out.println("theArrName  "+theArrName);
		for (int i = 0; i < Math.min(theArr.length, 200); i++) {
			System.out.print(theArr[i]+" ");
			
		}
		System.out.println();
	}

	/**
	 * Method to export the plot spectrum panel graph for ROIs.
	 */
	public void exportPlotSpectrumForROI(){
		// Same flow as exportPlotSpectrum, painting the ROI dialog's superimposed chart panel;
		// afterwards the dialog's own resetStatusBarForChart restores the status bar whether or
		// not a file was saved.
		Dimension aSize=itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().getSuperimposedChartPanel().getSize();
		BufferedImage aBufferedImage = new BufferedImage(aSize.width,aSize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = aBufferedImage.createGraphics();
		itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().getSuperimposedChartPanel().paint(g2);
		String aUserDirectory = System.getProperty("user.dir");
		PFileChooser aExportIMGPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_PLOTSPECTURM_FILECHOOSER, aUserDirectory);
		export(aExportIMGPFileChooser, aBufferedImage);
		itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().resetStatusBarForChart();

	}

	public void exportPlotSpectrumDataList(String theDefaultFileName,XYDataset theDataset){
		String aUserDirectory = System.getProperty("user.dir");

		File aOutPutFile=new File(theDefaultFileName);
		PFileChooser aExportPlotSpectrumDataListPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_SPECTRUM_DATA_LIST_FILECHOOSER, aUserDirectory);
		aExportPlotSpectrumDataListPFileChooser.setSelectedFile(aOutPutFile);
		if(aExportPlotSpectrumDataListPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = aExportPlotSpectrumDataListPFileChooser.getFileFilter().getDescription();
			// The extension is cut from the filter description between its last dot and its last
			// closing parenthesis, so a description ending (*.txt) gives .txt, and it is appended
			// to whatever name was chosen.
			String aFileFormat = aFileFilterDescription.substring(aFileFilterDescription.lastIndexOf("."),aFileFilterDescription.lastIndexOf(")"));
			aOutPutFile = new File(aExportPlotSpectrumDataListPFileChooser.getSelectedFile()+aFileFormat);

			// Refusing the overwrite reopens the chooser by calling this method again with the
			// original arguments.
			if(aOutPutFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aOutPutFile.getPath( ) + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					exportPlotSpectrumDataList(theDefaultFileName,theDataset);
					return;
				}
				aOutPutFile.delete();
			}
			// Text rows are a tab, the formatted m/z, two tabs and the formatted intensity; the
			// writer is flushed and closed in finally, and I/O errors are only printed.
			if(aFileFormat.equals(".txt")){
				String aHeaderLine = "\tm/z\t\tIntensity\t\t";
				BufferedWriter aBufferedWriter = null;
				try {
					aBufferedWriter = new BufferedWriter (new FileWriter (aOutPutFile ));
					aBufferedWriter.write(aHeaderLine);
					aBufferedWriter.newLine();
					for (int i = 0; i < theDataset.getItemCount(0); i++) {
						String aMzIntensityValue = "\t"+itsDecimalFormat.format(theDataset.getXValue(0,i))+
						"\t\t"+itsDecimalFormat.format(theDataset.getYValue(0,i));
						aBufferedWriter.write(aMzIntensityValue);
						aBufferedWriter.newLine();
					}

				} catch(FileNotFoundException ex) {
					ex.printStackTrace();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
				finally {
					try {
						if(aBufferedWriter != null) {
							aBufferedWriter.flush( );
							aBufferedWriter.close( );
						}
					} catch(IOException ex) {
						ex.printStackTrace();
					}
				}
			}
			else if(aFileFormat.equals(".xls")){
				// Rows are split across sheets of at most 65535 data rows each, below a header in
				// row 0: 150000 items need ceil(150000 / 65535) = 3 sheets of 65535, 65535 and
				// 18930 rows, and an empty dataset still gets one sheet holding only the header.
				HSSFWorkbook aWorkBook=new HSSFWorkbook();
				int aItemCountInDataSet=theDataset.getItemCount(0);
				int aRequireSheetsCount=(int)Math.ceil(aItemCountInDataSet/(double)MAXIMUM_EXCEL_ROW_PER_SHEET);
				int aIterationCount=aItemCountInDataSet;
				if(aRequireSheetsCount==0){
					aRequireSheetsCount=1;
				}
				if(aItemCountInDataSet>MAXIMUM_EXCEL_ROW_PER_SHEET){
					aIterationCount=MAXIMUM_EXCEL_ROW_PER_SHEET;
				}
				int aInitialIndexForSheet=0;
				for (int aSheetIndex = 0; aSheetIndex<aRequireSheetsCount; aSheetIndex++) {
					HSSFSheet aSheet=aWorkBook.createSheet("Scan Spectrum Data Sheet"+(aSheetIndex+1));
					HSSFRow aHeaderRow=aSheet.createRow(0);
					aHeaderRow.createCell( ( short )0).setCellValue( "m/z" );
					aHeaderRow.createCell( ( short )1).setCellValue( "Intensity" );
					// aInitialIndexForSheet is the running item index across sheets, so each sheet
					// continues where the previous one stopped while its own rows restart at 1.
					for (int aItemIndex=0;aItemIndex<aIterationCount; aItemIndex++) {
						HSSFRow aSpectrumDataRow=aSheet.createRow(aItemIndex+1);

						aSpectrumDataRow.createCell((short)0).setCellValue(itsDecimalFormat.format(theDataset.getXValue(0,aInitialIndexForSheet)));
						aSpectrumDataRow.createCell((short)1).setCellValue(itsDecimalFormat.format(theDataset.getYValue(0,aInitialIndexForSheet)));
						aInitialIndexForSheet++;

					}

					// The next sheet's row count is what remains, capped at the per-sheet maximum.
					aIterationCount=aItemCountInDataSet-aInitialIndexForSheet;
					if(aIterationCount>MAXIMUM_EXCEL_ROW_PER_SHEET){
						aIterationCount=MAXIMUM_EXCEL_ROW_PER_SHEET;
					}
				}
				// The workbook is fully built on the calling thread; only Utility.writeXLSFile
				// runs on the worker, and the progress dialog is shown after the thread starts.
				final File aFinalOutPutFile=aOutPutFile;
				final HSSFWorkbook aFinalWorkBook=aWorkBook;
				final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
				final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel, MenuBundle.getValue( "PROGRESS_BAR_DLG_TITLE" ), false );
				aPrgBarModel.setMessage( "Exporting Scan Spectrum Data List..." );
				final Thread aThread = new Thread ( ) {
					public void run ( ){
						itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						Utility.writeXLSFile(aFinalOutPutFile,aFinalWorkBook);
						aPrgBarModel.setDone( );
					}
				};
				aThread.start();
				aDlg.showDlg();
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			try {
				SiteLauncher.displaySite("file://"+aOutPutFile.getPath());
			} catch(IOException e) {
				e.printStackTrace( );
			}
		}

	}

	/**
	 * Called when ROi is selected and export scan spectrum data.
	 * Method export plot spectrum data list for selected ROI.
	 * @param theDefaultFileName -deafult name show for exported file.
	 * @param theROINameList-ROi name list.
	 * @param theDataset-XY dataset series specify each ROi for ScanSpectrum data.
	 * @param theNonZeroSizeROIIndexList-Non zero(for superimposed chart seris will remain same but some list is blank. e.g blank list inded =1,3 ==what we want is 0,2). 
	 */
	public void exportPlotSpectrumDataListForROI(String theDefaultFileName,List theROINameList,XYDataset theDataset,List theNonZeroSizeROIIndexList){
		// Like exportPlotSpectrumDataList, but with one intensity column per listed ROI series;
		// only the series positions in theNonZeroSizeROIIndexList are written, and theROINameList
		// is indexed by those positions.
		String aUserDirectory = System.getProperty("user.dir");

		File aOutPutFile=new File(theDefaultFileName);
		PFileChooser aExportPlotSpectrumDataListPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_SPECTRUM_DATA_LIST_FILECHOOSER, aUserDirectory);
		aExportPlotSpectrumDataListPFileChooser.setSelectedFile(aOutPutFile);
		if(aExportPlotSpectrumDataListPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = aExportPlotSpectrumDataListPFileChooser.getFileFilter().getDescription();
			String aFileFormat = aFileFilterDescription.substring(aFileFilterDescription.lastIndexOf("."),aFileFilterDescription.lastIndexOf(")"));
			aOutPutFile = new File(aExportPlotSpectrumDataListPFileChooser.getSelectedFile()+aFileFormat);

			if(aOutPutFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aOutPutFile.getPath( ) + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					exportPlotSpectrumDataListForROI(theDefaultFileName,theROINameList,theDataset,theNonZeroSizeROIIndexList);
					return;
				}
				aOutPutFile.delete();
			}
			int aROINameIndex=-1;
			// The index list must not be empty; its entries are parsed from their string forms, so
			// Integer or String elements both work. The first listed series supplies the item
			// count and the m/z column for every row, so each listed series needs at least that
			// many items.
			int aFirstNonZeroSeriesIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(0).toString());

			if(aFileFormat.equals(".txt")){
				BufferedWriter aBufferedWriter = null;
				// Header example: with listed series 0 and 2 and names A, B, C the header is a
				// tab, m/z, a tab, then A, a tab, C and a tab.
				String aHeaderRow="\tm/z\t";
				for (int aROIIndex = 0; aROIIndex < theNonZeroSizeROIIndexList.size(); aROIIndex++) {
					aROINameIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(aROIIndex).toString());	
					aHeaderRow=aHeaderRow+theROINameList.get(aROINameIndex)+"\t";
				}
				try {
					aBufferedWriter = new BufferedWriter (new FileWriter (aOutPutFile ));
					aBufferedWriter.write(aHeaderRow);
					aBufferedWriter.newLine();
					for (int aItemIndex = 0; aItemIndex < theDataset.getItemCount(aFirstNonZeroSeriesIndex); aItemIndex++) {
						String aMzIntensityValue ="\t"+itsDecimalFormat.format(theDataset.getXValue(aFirstNonZeroSeriesIndex,aItemIndex));
						// Each row adds, for every listed series in list order, a tab and that
						// series' intensity at the same item position.
						for (int aSeriesIndex = 0; aSeriesIndex < theNonZeroSizeROIIndexList.size(); aSeriesIndex++) {
							aMzIntensityValue=aMzIntensityValue+"\t"+itsDecimalFormat.format(theDataset.getYValue(Integer.parseInt(theNonZeroSizeROIIndexList.get(aSeriesIndex).toString()), aItemIndex));
						}
						aBufferedWriter.write(aMzIntensityValue);
						aBufferedWriter.newLine();
					}

				} catch(FileNotFoundException ex) {
					ex.printStackTrace();
				} catch(IOException ex) {
					ex.printStackTrace();
				}
				finally {
					try {
						if(aBufferedWriter != null) {
							aBufferedWriter.flush( );
							aBufferedWriter.close( );
						}
					} catch(IOException ex) {
						ex.printStackTrace();
					}
				}
			}
			else if(aFileFormat.equals(".xls")){
				HSSFWorkbook aWorkBook=new HSSFWorkbook();
				//Series without items report no item count, so the first non-empty series gives the count for all of them.
				int aItemCountInDataSet=theDataset.getItemCount(aFirstNonZeroSeriesIndex);
				// Same sheet split as the single-series export, with sheets named ROI Spectrum
				// Data Sheet1, ROI Spectrum Data Sheet2 and so on; ROI columns start at column 1
				// in list order.
				int aRequireSheetsCount=(int)Math.ceil(aItemCountInDataSet/(double)MAXIMUM_EXCEL_ROW_PER_SHEET);
				int aIterationCount=aItemCountInDataSet;
				if(aRequireSheetsCount==0){
					aRequireSheetsCount=1;
				}
				if(aItemCountInDataSet>MAXIMUM_EXCEL_ROW_PER_SHEET){
					aIterationCount=MAXIMUM_EXCEL_ROW_PER_SHEET;
				}
				int aInitialIndexForSheet=0;
				for (int aSheetIndex = 0; aSheetIndex<aRequireSheetsCount; aSheetIndex++) {
					HSSFSheet aSheet=aWorkBook.createSheet("ROI Spectrum Data Sheet"+(aSheetIndex+1));
					HSSFRow aHeaderRow=aSheet.createRow(0);
					aHeaderRow.createCell( ( short )0).setCellValue( "m/z" );
					for (int aROIIndex = 0; aROIIndex < theNonZeroSizeROIIndexList.size(); aROIIndex++) {
						aROINameIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(aROIIndex).toString());	
						aHeaderRow.createCell( ( short )(aROIIndex+1)).setCellValue(theROINameList.get(aROINameIndex).toString());
					}

					for (int aItemIndex=0;aItemIndex<aIterationCount; aItemIndex++) {
						HSSFRow aSpectrumDataRow=aSheet.createRow(aItemIndex+1);
						aSpectrumDataRow.createCell((short)0).setCellValue(itsDecimalFormat.format(theDataset.getXValue(aFirstNonZeroSeriesIndex,aInitialIndexForSheet)));
						for (int aSeriesIndex = 0; aSeriesIndex<theNonZeroSizeROIIndexList.size(); aSeriesIndex++) {
							aSpectrumDataRow.createCell((short)(aSeriesIndex+1)).setCellValue(itsDecimalFormat.format(theDataset.getYValue(Integer.parseInt(theNonZeroSizeROIIndexList.get(aSeriesIndex).toString()),aInitialIndexForSheet)));	
						}
						aInitialIndexForSheet++;
					}

					aIterationCount=aItemCountInDataSet-aInitialIndexForSheet;
					if(aIterationCount>MAXIMUM_EXCEL_ROW_PER_SHEET){
						aIterationCount=MAXIMUM_EXCEL_ROW_PER_SHEET;
					}
				}
				final File aFinalOutPutFile=aOutPutFile;
				final HSSFWorkbook aFinalWorkBook=aWorkBook;
				final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
				final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel, MenuBundle.getValue( "PROGRESS_BAR_DLG_TITLE" ), false );
				aPrgBarModel.setMessage( "Exporting ROI Spectrum Data List..." );
				final Thread aThread = new Thread ( ) {
					public void run ( ){
						itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						Utility.writeXLSFile(aFinalOutPutFile,aFinalWorkBook);
						aPrgBarModel.setDone( );
					}
				};
				aThread.start();
				aDlg.showDlg();
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			try {
				SiteLauncher.displaySite("file://"+aOutPutFile.getPath());
			} catch(IOException e) {
				e.printStackTrace( );
			}
		}

	}


	/**
	 * Method export Statistical Data from ROi called from plotSpectrumOfROIDlg/plotHistogramOfROIDlg
	 * @param theDefaultFileName -name to show for Exported file.
	 */
	public void exportStatisticsOfROIs(String theDefaultFileName,StatisticalDataParameters theStatisticalDataParameters,boolean theDialogType){
		// Saves the current ROI statistics in the format picked by the chooser's filter: HTML with
		// a companion image of the 2D panel, XLS, or tab-separated text under a .csv name.
		// theDialogType true takes the image parameters and 2D panel from the ROI spectrum dialog,
		// false from the ROI histogram dialog.
		String aUserDirectory = System.getProperty("user.dir");
		File aSelectedFile = null;
		aSelectedFile=new File(theDefaultFileName);
		PFileChooser aExportStatisticsPFileChooser = itsTopFrame.createFileChooser( GUIConstants.EXPORT_STATISTICS_OF_ROIs_FILECHOOSER, aUserDirectory );
		aExportStatisticsPFileChooser.setSelectedFile(aSelectedFile);
		if(aExportStatisticsPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = aExportStatisticsPFileChooser.getFileFilter().getDescription();
			aSelectedFile = aExportStatisticsPFileChooser.getSelectedFile();
			String aSelectedFileName = aSelectedFile.getName( );
			String aFileFormat = null;
			// Each filter sets its extension and appends it only when the name lacks it, ignoring
			// case; the HTML filter also accepts a name ending in the HTM value. Under any other
			// filter the name stays as typed, and the writer chosen further down depends on the
			// final name's ending.
			if (aFileFilterDescription.equals(MenuBundle.getValue("HTML_FILES") + " (*.html)")) {
				aFileFormat = MenuBundle.getValue("HTML_FILE_EXT");
				
				if(!(aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "HTML_FILE_EXT" ).toUpperCase( ))|| aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "HTM_FILE_EXT" ).toUpperCase( )))) {
					aSelectedFile = new File(aSelectedFile+"."+aFileFormat);

				}
			}
			else if(aFileFilterDescription.equals(MenuBundle.getValue("XLS_FILES") + " (*.xls)")){
				aFileFormat = MenuBundle.getValue("XLS_FILE_EXT");
				if(!(aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "XLS_FILE_EXT" ).toUpperCase( )))) {
					aSelectedFile = new File(aSelectedFile+"."+aFileFormat);
				}
			}
			else if(aFileFilterDescription.equals(MenuBundle.getValue("CSV_FILES") + " (*.csv)")){
				aFileFormat = MenuBundle.getValue("CSV_FILE_EXT");
				if(!(aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "CSV_FILE_EXT" ).toUpperCase( )))) {
					aSelectedFile = new File(aSelectedFile+"."+aFileFormat);
				}
			}

			// Refusal reopens this flow by calling the method again; acceptance deletes the old
			// file first.
			if(aSelectedFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aSelectedFile.getPath() + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					exportStatisticsOfROIs(theDefaultFileName,theStatisticalDataParameters,theDialogType);
					return;
				}
				aSelectedFile.delete();
			}

			//Variable for saving the 'field names' for the File Information using MenuBundle.getValue( "" ).
			String[] aFileInfo = {MenuBundle.getValue( "FILE_FIELD_STATISTICS" ),
					MenuBundle.getValue( "SESSION_FIELD_STATISTICS" ),
					MenuBundle.getValue( "FRAME_FIELD_STATISTICS" ),
					MenuBundle.getValue( "ROI_FIELD_STATISTICS" ),
					MenuBundle.getValue( "M_BY_Z_FIELD_STATISTICS" ),
					MenuBundle.getValue( "BIN_SIZE_TXT" )};

			//Variable for saving the 'field names' for the Statistics Information using MenuBundle.getValue( "" ).
			String[] aStatisticsInfo = {MenuBundle.getValue( "STATISTICS_FIELD_STATISTICS" ),
					MenuBundle.getValue( "NOP_FIELD_STATISTICS" ),
					MenuBundle.getValue( "MEAN_FIELD_STATISTICS" ),
					MenuBundle.getValue( "MEDIAN_FIELD_STATISTICS" ),
					MenuBundle.getValue( "SD_FIELD_STATISTICS" ),
					MenuBundle.getValue( "MININTENSITY_FIELD_STATISTICS" ),
					MenuBundle.getValue( "MAXINTENSITY_FIELD_STATISTICS" ),
					MenuBundle.getValue( "SUMINTENSITY_FIELD_STATISTICS" )};
			ImageDataParameters aImageDataParameters=null;
			
			//If called from PlotSpectrumOfROI
			if(theDialogType){
				aImageDataParameters=itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().getImageDataParameters();
				//Called from histogramdialog.
			}else{
				aImageDataParameters=itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().getImageDataParameters();
			}
			
			
			// The six values here line up by index with the six labels in aFileInfo: file name,
			// session name, frame name, joined ROI names, current m/z and current bin size. The
			// eight arrays in aStatisticsList line up with the eight labels in aStatisticsInfo,
			// and entry 0, the ROI name array, also tells the writers how many ROI columns there
			// are.
			ArrayList aFileInfoList=new ArrayList();

			aFileInfoList.add(" "+theStatisticalDataParameters.getFileName());
			aFileInfoList.add(" "+theStatisticalDataParameters.getSessionName());
			aFileInfoList.add(" "+theStatisticalDataParameters.getFrameName());
			String[] aAllROINames=theStatisticalDataParameters.getAllROINames() ;
			// ROI names are joined with a comma and space, so ROI1 and ROI2 give ROI1, ROI2;
			// unlike the other values this one gets no leading space, and the name array must hold
			// at least one entry.
			String aROINames=aAllROINames[0];
			for (int i = 1; i < aAllROINames.length; i++) {
				aROINames=aROINames+", "+aAllROINames[i];	
			}
			aFileInfoList.add(aROINames.toString());
			aFileInfoList.add(" "+aImageDataParameters.getMZCurrentValue());
			aFileInfoList.add(" "+aImageDataParameters.getBinSizeCurrentvalue());

			ArrayList aStatisticsList=new ArrayList();
			aStatisticsList.add(theStatisticalDataParameters.getAllROINames());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsNumOfPixels());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsMean());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsMedian());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsStdDeviation());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsMinIntensity());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsMaxIntensity());
			aStatisticsList.add(theStatisticalDataParameters.getAllROIsSumIntensity());


			//If File format = .html,.htm ,then call the method to export HTML format statistics file of ROIs
			if(aSelectedFile.getName().toUpperCase( ).endsWith("."+MenuBundle.getValue( "HTML_FILE_EXT" ).toUpperCase( )) || aSelectedFileName.toUpperCase( ).endsWith("."+MenuBundle.getValue( "HTM_FILE_EXT" ).toUpperCase( ))){

				// The companion image goes into a folder named after the file's base name, beside
				// the file: choosing /data/stats.html writes /data/stats/stats.gif, the path the
				// page's img tag refers to. mkdir creates only that last folder.
				String aSupportingFolderPath = null;
				String aParentPath = aSelectedFile.getParent();
				File aSupportingImageFile = null;
				String aImageName=aSelectedFile.getName().substring(0, aSelectedFile.getName().lastIndexOf("."));
				aSupportingFolderPath = aParentPath+System.getProperty( "file.separator" )+aImageName ;
				aSupportingImageFile = new File(aSupportingFolderPath + System.getProperty( "file.separator" )+ aImageName+".gif");
				File aDefaultPathImageFile = null;
				aDefaultPathImageFile = new File(aSupportingFolderPath);
				if(!aDefaultPathImageFile.exists( )) {
					aDefaultPathImageFile.mkdir( );
				}
				// The chosen dialog's 2D panel is painted at its preferred size into an RGB image
				// and saved with Utility.saveImage before the HTML is generated.
				BufferedImage aBufferedImage =null;
				if(theDialogType){
					aBufferedImage = new BufferedImage(itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().get2DImagePanel().getPreferredSize().width,itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().get2DImagePanel().getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = aBufferedImage.createGraphics();
					
					itsTopFrame.getMVImageManager().getPlotSpectrumOfROIDlg().get2DImagePanel().paint(g2);
				}else{
					aBufferedImage = new BufferedImage(itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().get2DImagePanel().getPreferredSize().width,itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().get2DImagePanel().getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = aBufferedImage.createGraphics();
					itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().get2DImagePanel().paint(g2);
				}
				
				Utility.saveImage(aSupportingImageFile,aBufferedImage);
				
				exportStatisticsHTMLFile(aSelectedFile,aFileInfo,aFileInfoList, aStatisticsInfo,aStatisticsList);
			}
			else if(aSelectedFile.getName().toUpperCase( ).endsWith("."+MenuBundle.getValue( "XLS_FILE_EXT" ).toUpperCase( )) ){
				exportStatisticsXLSFile(aSelectedFile,aFileInfo,aFileInfoList, aStatisticsInfo,aStatisticsList);
			}
			else if(aSelectedFile.getName().toUpperCase( ).endsWith("."+MenuBundle.getValue( "CSV_FILE_EXT" ).toUpperCase( ))){
				exportStatisticsCSVFile(aSelectedFile,aFileInfo,aFileInfoList, aStatisticsInfo,aStatisticsList);
			}
		}
	}

	/**Method for making .html file for Statistics for Selected Rois.
	 * @param theSelectedFile -file to export.
	 * @param theFileInfo -File Information  String array.
	 * @param theFileInfoList-Values of File Info String array.
	 * @param theStatisticsInfo -Statistics Information String array.
	 * @param theStatisticsList-Values of Statistics Info String array.
	 */
	public void exportStatisticsHTMLFile(File theSelectedFile,String[] theFileInfo,ArrayList theFileInfoList,String[] theStatisticsInfo,ArrayList theStatisticsList){

		// The page holds two tables. In the first, row 0 also opens a ROWSPAN=6 cell containing
		// the companion image at ./base/base.gif, and each row pairs a label with its value; the
		// span of 6 matches the six file-info rows that exportStatisticsOfROIs supplies.
		StringBuffer aStatisticsInfoBuffer= new StringBuffer();
		aStatisticsInfoBuffer.append("<HTML>");
		aStatisticsInfoBuffer.append("<HEAD>\n<TITLE>Statistics of ROI "+theSelectedFile.getName()+"</TITLE>");
		aStatisticsInfoBuffer.append("</HEAD>");
		aStatisticsInfoBuffer.append("<BODY LANG=\"en-US\" DIR=\"LTR\">");
		aStatisticsInfoBuffer.append("<P STYLE=\"margin-bottom: 0in\"><BR>");
		aStatisticsInfoBuffer.append("</P>");
		aStatisticsInfoBuffer.append("<TABLE WIDTH=623 BORDER=1 BORDERCOLOR=\"#000000\" CELLPADDING=4 CELLSPACING=0 STYLE=\"page-break-before: always\">");
		aStatisticsInfoBuffer.append("<COL WIDTH=165><COL WIDTH=207><COL WIDTH=225>");
		String aFileName=theSelectedFile.getName().substring(0, theSelectedFile.getName().lastIndexOf("."));
		for (int i = 0; i < theFileInfo.length; i++) {
			if(i==0){
				aStatisticsInfoBuffer.append("<TR>" +
						"<TD ROWSPAN=6 WIDTH=165><P>" +
						"<img src=\"./"+aFileName+"/"+aFileName+".gif\" alt=\"image not found\" " +
						" NAME=\"graphics1\" ALIGN=BOTTOM WIDTH=163 HEIGHT=136 BORDER=0></P></TD>");
				aStatisticsInfoBuffer.append("<TD WIDTH=207 VALIGN=TOP><P><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2><B>");
				aStatisticsInfoBuffer.append(theFileInfo[i]+"</B></FONT></FONT></P></TD>");
				aStatisticsInfoBuffer.append("<TD WIDTH=225 VALIGN=TOP><P STYLE=\"font-weight: normal\"><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2>");
				aStatisticsInfoBuffer.append(theFileInfoList.get(i)+"</FONT></FONT></P></TD></TR>");
			}
			else{
				aStatisticsInfoBuffer.append("<TR VALIGN=TOP>");
				aStatisticsInfoBuffer.append("<TD WIDTH=207><P><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2><B>");
				aStatisticsInfoBuffer.append(theFileInfo[i]+"</B></FONT></FONT></P></TD>");
				aStatisticsInfoBuffer.append("<TD WIDTH=225><P STYLE=\"font-weight: normal\"><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2>");
				aStatisticsInfoBuffer.append(theFileInfoList.get(i)+"</FONT></FONT></P></TD>");
				aStatisticsInfoBuffer.append("</TR>");
			}

		}
		aStatisticsInfoBuffer.append("</TABLE>");
		aStatisticsInfoBuffer.append("<P STYLE=\"margin-bottom: 0in\"><BR></P>");
		aStatisticsInfoBuffer.append("<TABLE WIDTH=623 BORDER=1 BORDERCOLOR=\"#000000\" CELLPADDING=4 CELLSPACING=0><COL WIDTH=164><COL WIDTH=209><COL WIDTH=224>");

		// The second table has one row per statistics label and one cell per ROI, with the ROI
		// count taken from entry 0; row 0 carries the ROI names in bold. Each entry must be a
		// String array with at least that many elements, or the cast or the indexing fails.
		String[] aAllROINames=(String[]) theStatisticsList.get(0);

		for (int i = 0; i < theStatisticsInfo.length; i++) {
			aStatisticsInfoBuffer.append("<TR VALIGN=TOP>");
			aStatisticsInfoBuffer.append("<TD WIDTH=164><P><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2><B>");
			aStatisticsInfoBuffer.append(theStatisticsInfo[i]+"</B></FONT></FONT></P></TD>");
			for (int j = 0; j < aAllROINames.length; j++) {
				String[] aStatisticsDataOfROIs = (String[])theStatisticsList.get(i);
				if(i==0){
					aStatisticsInfoBuffer.append("<TD WIDTH=209><P><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2><B>");
					aStatisticsInfoBuffer.append(aStatisticsDataOfROIs[j]+"</B></FONT></FONT></P></TD>");
				}
				else{
					aStatisticsInfoBuffer.append("<TD WIDTH=209><P><FONT FACE=\"Arial, sans-serif\"><FONT SIZE=2>");
					aStatisticsInfoBuffer.append(aStatisticsDataOfROIs[j]+"</FONT></FONT></P></TD>");
				}

			}
			aStatisticsInfoBuffer.append("</TR>");
		}
		aStatisticsInfoBuffer.append("</TABLE>");
		aStatisticsInfoBuffer.append("<P STYLE=\"margin-bottom: 0in\"><BR>");
		aStatisticsInfoBuffer.append("</P>");
		aStatisticsInfoBuffer.append("</BODY></HTML>");

		String aHTMLFilePath = theSelectedFile.getPath();
		File aFile = new File(aHTMLFilePath);
		try {
			BufferedWriter aWriter = new BufferedWriter(new FileWriter(aFile));
			aWriter.write(aStatisticsInfoBuffer.toString());
			aWriter.close();
			SiteLauncher.displaySite("file://"+aHTMLFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**Method for making .xls file for Statistics for Selected Rois.
	 * @param theSelectedFile -file to export.
	 * @param theFileInfo -File Information  String array.
	 * @param theFileInfoList-Values of File Info String array.
	 * @param theStatisticsInfo -Statistics Information String array.
	 * @param theStatisticsList-Values of Statistics Info String array.
	 */
	public void exportStatisticsXLSFile(File theSelectedFile ,String[] theFileInfo,ArrayList theFileInfoList,String[] theStatisticsInfo,ArrayList theStatisticsList) {
		//Create workbook for writing in excel sheet
		//using apache poi jar
		HSSFWorkbook aWorkBook=new HSSFWorkbook();
		// One sheet: label and value in columns 0 and 1 from row 0 down, then the statistics from
		// row 10, label in column 0 and one ROI per column after it; with the six file-info rows
		// from exportStatisticsOfROIs, rows 6 to 9 stay empty.
		HSSFSheet aSheet=aWorkBook.createSheet(MenuBundle.getValue("EXCELSHEET_STATISTICS_OF_ROI_LBL"));
		HSSFRow aFileInfoRow=null;
		for (int i = 0; i < theFileInfo.length; i++) {
			aFileInfoRow=aSheet.createRow(i);
			aFileInfoRow.createCell((short)0).setCellValue(theFileInfo[i]);
			aFileInfoRow.createCell((short)1).setCellValue(theFileInfoList.get(i).toString());
		}
		String[] aAllROINames=(String[]) theStatisticsList.get(0);
		HSSFRow aStatisticsListRow=null;
		for (int i = 0; i < theStatisticsInfo.length; i++) {
			aStatisticsListRow=aSheet.createRow(i+10);
			aStatisticsListRow.createCell(( short )0).setCellValue(theStatisticsInfo[i]);
			for (int j = 0; j < aAllROINames.length; j++) {
				String[] aStatisticsDataOfROIs = (String[])theStatisticsList.get(i);
				aStatisticsListRow.createCell((short)(j+1)).setCellValue(aStatisticsDataOfROIs[j]);
			}	
		}
		// Utility.writeXLSFile writes the workbook, after which the file is opened; only an
		// IOException from the launch is caught here.
		Utility.writeXLSFile(theSelectedFile,aWorkBook);
				try {
					SiteLauncher.displaySite("file://"+theSelectedFile.getPath());
				} catch(IOException e) {
					e.printStackTrace( );
				}


	}

	/**Method for making .csv file for Statistics for Selected Rois.
	 * @param theSelectedFile -file to export.
	 * @param theFileInfo -File Information  String array.
	 * @param theFileInfoList-Values of File Info String array.
	 * @param theStatisticsInfo -Statistics Information String array.
	 * @param theStatisticsList-Values of Statistics Info String array.
	 */
	public void exportStatisticsCSVFile(File theSelectedFile,String[] theFileInfo,ArrayList theFileInfoList,String[] theStatisticsInfo,ArrayList theStatisticsList){
		// Fields are separated by tabs and lines by newlines: each file-info line is label, tab,
		// value; four empty lines follow; then each statistics line is the label and one value per
		// ROI, each followed by a tab, the last included.
		StringBuffer aStatisticsInfoBuffer= new StringBuffer();

		for (int i = 0; i < theFileInfo.length; i++) {
			aStatisticsInfoBuffer.append(theFileInfo[i]+"\t");
			aStatisticsInfoBuffer.append(theFileInfoList.get(i)+"\n");
		}
		aStatisticsInfoBuffer.append("\n\n\n\n");
		String[] aAllROINames=(String[]) theStatisticsList.get(0);
		for (int i = 0; i < theStatisticsInfo.length; i++) {
			aStatisticsInfoBuffer.append(theStatisticsInfo[i]+"\t");
			for (int j = 0; j < aAllROINames.length; j++) {
				String[] aStatisticsDataOfROIs = (String[])theStatisticsList.get(i);
				aStatisticsInfoBuffer.append(aStatisticsDataOfROIs[j]+"\t");	
			}
			aStatisticsInfoBuffer.append("\n");
		}
		String aCSVFilePath = theSelectedFile.getPath();
		File aFile = new File(aCSVFilePath);
		try {
			BufferedWriter aWriter = new BufferedWriter(new FileWriter(aFile));
			aWriter.write(aStatisticsInfoBuffer.toString());
			aWriter.close();
			SiteLauncher.displaySite("file://"+aCSVFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Method called to export the histogram data.
	 * @param theDefaultFileName
	 * @param isHistogramModeSelected
	 */
	public void exportHistogramDataFile(String theDefaultFileName,boolean isHistogramModeSelected){
		// Exports the histogram dialog's data as XLS or text. The chooser supplies only the name
		// and the filter: the file goes to the OUT_FILES_FOLDER under the working directory as the
		// chosen name plus a dot and the extension, whatever folder was browsed to, so hist with
		// the text filter becomes hist plus the text extension in that folder.
		String aUserDirectory = System.getProperty("user.dir");
		File aOutPutFile=new File(theDefaultFileName);
		PFileChooser aExportHistogramDataPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_HISTOGRAM_DATA_LIST_FILECHOOSER, aUserDirectory);
		aExportHistogramDataPFileChooser.setSelectedFile(aOutPutFile);
		if(aExportHistogramDataPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = aExportHistogramDataPFileChooser.getFileFilter().getDescription();
			String aFileFormat = null;
			// XLS is assumed unless the text filter's description matches, so any other filter
			// still leads to an XLS workbook.
			boolean isXLSFileFilter=true;
			if(aFileFilterDescription.equals(MenuBundle.getValue("EXPORT_XLS_FILE_FILTER") + " (*."+MenuBundle.getValue("OUTPUT_EXTENSION_XLS")+")")) {
				aFileFormat = MenuBundle.getValue("OUTPUT_EXTENSION_XLS");
			}
			else if(aFileFilterDescription.equals(MenuBundle.getValue("EXPORT_TEXT_FILE_FILTER") + " (*."+MenuBundle.getValue("OUTPUT_EXTENSION_TEXT")+")")) {
				aFileFormat = MenuBundle.getValue("OUTPUT_EXTENSION_TEXT");
				isXLSFileFilter=false;
			}
			String aFileName=System.getProperty("user.dir") +System.getProperty( "file.separator" )+FileBundle.getValue("OUT_FILES_FOLDER") +System.getProperty( "file.separator" )+aExportHistogramDataPFileChooser.getSelectedFile().getName()+"."+aFileFormat;

			File aSelectedFile = new File(aFileName);
			// Refusal reopens the chooser through recursion; acceptance deletes the old file
			// before the worker writes.
			if(aSelectedFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aSelectedFile.getPath( ) + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					exportHistogramDataFile(theDefaultFileName,isHistogramModeSelected);
					return;
				}
				new File(aFileName).delete();
			}
			exportAndShowHistogramDataFile(aFileName,isHistogramModeSelected,isXLSFileFilter);
		}
	}

	/**
	 * Method to export the histogram data to output folder with respect to the selected filter.
	 *@param  theFileName
	 *@param  isHistogramModeSelected
	 *@param  isXLSFileFilter
	 */
	private void exportAndShowHistogramDataFile(final String theFileName,final boolean isHistogramModeSelected,final boolean isXLSFileFilter){
		// The dataset is read on the worker thread from the histogram dialog's chart plot, and
		// only series 0 is written. Histogram mode expects a HistogramDataset and writes each bin
		// as start - end with its count; the other mode writes x and y directly.
		final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
		final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel, MenuBundle.getValue( "EXPORT_HISTOGRAM_DATA_PROG_BAR_DLG_TITLE" ), false );
		aPrgBarModel.setMessage( MenuBundle.getValue( "EXPORT_HISTOGRAM_DATA_PROG_LBL" ));
		final Thread aThread = new Thread ( ) {
			public void run ( ){
				XYDataset aDataSet = itsTopFrame.getMVImageManager( ).getPlotHistogramDlg().getHistogramPanel().getChartPanel().getChart( ).getXYPlot( ).getDataset();
				if(isXLSFileFilter){
					try {
						String aXAxisLabel="";
						String aYAxisLabel="";
						if(isHistogramModeSelected){
							aXAxisLabel=MenuBundle.getValue("INTENSITY_AXIS_LBL");
							aYAxisLabel=MenuBundle.getValue("ABUNDANCE_AXIS_LBL");
						}
						else{
							aXAxisLabel=MenuBundle.getValue("INTENSITY_AXIS_LBL");
							aYAxisLabel=MenuBundle.getValue("PROBABILITY_AXIS_LBL");
						}

						// XLS layout: row 0 holds the two axis labels chosen by mode, then one row
						// per item, the x column being a start - end string in histogram mode or a
						// number otherwise and y a float; every cell is centered. The stream is
						// closed before LaunchApp opens the file, and any exception ends with
						// setDone and an error dialog.
						FileOutputStream aFileOut = new FileOutputStream(theFileName);
						HSSFWorkbook aWorkbook = new HSSFWorkbook();
						HSSFSheet aWorksheet = aWorkbook.createSheet(MenuBundle.getValue("HISTOGRAM_DATA_LBL"));
						HSSFRow aHeaderRow = aWorksheet.createRow(0);
						HSSFCell aIntensityHeaderCell = aHeaderRow.createCell((short)0);
						aIntensityHeaderCell.setCellValue(aXAxisLabel);
						HSSFCellStyle aCellStyle = aWorkbook.createCellStyle();
						aCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						aIntensityHeaderCell.setCellStyle(aCellStyle);
						HSSFCell aProbabilityHeaderCell = aHeaderRow.createCell((short)1);
						aProbabilityHeaderCell.setCellValue(aYAxisLabel);
						aCellStyle = aWorkbook.createCellStyle();
						aCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
						aProbabilityHeaderCell.setCellStyle(aCellStyle);
						for(int i=0;i<aDataSet.getItemCount(0);i++) {
							HSSFRow aDataRow = aWorksheet.createRow((short)i+1);
							HSSFCell aIntensityCell = aDataRow.createCell((short)0);
							if(isHistogramModeSelected){
								aIntensityCell.setCellValue((float) ((HistogramDataset)aDataSet).getStartXValue(0, i)+" - " +(float) ((HistogramDataset)aDataSet).getEndXValue(0, i));
							}
							else{
								aIntensityCell.setCellValue((float)aDataSet.getXValue(0, i));
							}
							// A new cell style is created for each data row and shared by its two
							// cells.
							aCellStyle = aWorkbook.createCellStyle();
							aCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
							aIntensityCell.setCellStyle(aCellStyle);
							HSSFCell aProbabilityCell = aDataRow.createCell((short)1);
							aProbabilityCell.setCellValue((float)aDataSet.getYValue(0, i));
							aCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
							aProbabilityCell.setCellStyle(aCellStyle);
						}
						aWorkbook.write(aFileOut);
						aFileOut.flush();
						aFileOut.close();
						LaunchApp aLaunchApp=new LaunchApp();
						aLaunchApp.launchApplication(theFileName);
						aPrgBarModel.setDone( );
					}
					catch(Exception theException) {
						aPrgBarModel.setDone( );
						JOptionPane.showMessageDialog(itsTopFrame, theException.getLocalizedMessage(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
					}


				}
				else{
					// Text layout with ten fixed decimals from 0.0000000000: in histogram mode a
					// bin from 0.5 to 1.0 with 12 entries becomes a tab, 0.5000000000 -
					// 1.0000000000, a tab, padding spaces and 12, the count truncated to int;
					// otherwise x and y are both printed with ten decimals.
					String aHeaderLine="";
					if(isHistogramModeSelected){
						aHeaderLine= "\tIntensity                      \t                             Abundance";
					}else{
						aHeaderLine= "\tIntensity    \tProbability\t\t";
					}

					BufferedWriter aBufferedWriter = null;
					try {
						aBufferedWriter = new BufferedWriter (new FileWriter (new File(theFileName )));
						aBufferedWriter.write(aHeaderLine);
						aBufferedWriter.newLine();
						String aRowValue="";
						DecimalFormat aDecimalFormat = new DecimalFormat("0.0000000000");
						for (int i = 0; i < aDataSet.getItemCount(0); i++) {
							if(isHistogramModeSelected){
									aRowValue ="\t"+aDecimalFormat.format((float)(((HistogramDataset)aDataSet).getStartXValue(0, i)))+" - " +aDecimalFormat.format( (float) ((HistogramDataset)aDataSet).getEndXValue(0, i))+"\t"+"                             "+Integer.toString((int)aDataSet.getYValue(0, i));
							}else{
							aRowValue ="\t"+aDecimalFormat.format((float)aDataSet.getXValue(0, i))+"\t"+
							aDecimalFormat.format((float)aDataSet.getYValue(0, i));
							}
							aBufferedWriter.write(aRowValue);
							aBufferedWriter.newLine();
						}
						// setDone is called here, before the file is opened, and again in finally;
						// an IOException produces no message, while finally still closes the
						// writer.
						aPrgBarModel.setDone( );
						// Flushed before the launch, so the viewer reads every row.
						aBufferedWriter.flush( );
						LaunchApp aLaunchApp=new LaunchApp();
						aLaunchApp.launchApplication(theFileName);
					} catch (IOException e) {
					}finally {
						aPrgBarModel.setDone( );
						try {
							if(aBufferedWriter != null) {
								aBufferedWriter.flush( );
								aBufferedWriter.close( );
							}
						} catch(IOException ex) {
						}
					}
				}
			}
		};
		// Started before the dialog is shown so the export runs while it is displayed.
		aThread.start();
		aDlg.showDlg();
	}

	/**
	 * @param theDefaultFileName
	 */
	public void exportHistogramDataFileForROI(String theDefaultFileName,boolean isHistogramModeSelected,List theNonZeroSizeROIIndexList,List theROINameList){
		// Same output-folder rule and overwrite handling as exportHistogramDataFile; the ROI index
		// and name lists pass unchanged to the writer.
		String aUserDirectory = System.getProperty("user.dir");
		File aOutPutFile=new File(theDefaultFileName);
		PFileChooser aExportHistogramDataPFileChooser = itsTopFrame.createFileChooser(GUIConstants.EXPORT_HISTOGRAM_DATA_LIST_FILECHOOSER, aUserDirectory);
		aExportHistogramDataPFileChooser.setSelectedFile(aOutPutFile);
		if(aExportHistogramDataPFileChooser.showSaveDialog(itsTopFrame) == JFileChooser.APPROVE_OPTION) {
			String aFileFilterDescription = aExportHistogramDataPFileChooser.getFileFilter().getDescription();
			String aFileFormat = null;
			boolean isXLSFileFilter=true;
			if(aFileFilterDescription.equals(MenuBundle.getValue("EXPORT_XLS_FILE_FILTER") + " (*."+MenuBundle.getValue("OUTPUT_EXTENSION_XLS")+")")) {
				aFileFormat = MenuBundle.getValue("OUTPUT_EXTENSION_XLS");
			}
			else if(aFileFilterDescription.equals(MenuBundle.getValue("EXPORT_TEXT_FILE_FILTER") + " (*."+MenuBundle.getValue("OUTPUT_EXTENSION_TEXT")+")")) {
				aFileFormat = MenuBundle.getValue("OUTPUT_EXTENSION_TEXT");
				isXLSFileFilter=false;
			}
			String aFileName=System.getProperty("user.dir") +System.getProperty( "file.separator" )+FileBundle.getValue("OUT_FILES_FOLDER") +System.getProperty( "file.separator" )+aExportHistogramDataPFileChooser.getSelectedFile().getName()+"."+aFileFormat;
			File aSelectedFile = new File(aFileName);
			if(aSelectedFile.exists( )) {
				if(JOptionPane.showConfirmDialog(itsTopFrame,aSelectedFile.getPath( ) + MSGBundle.getValue( "REPLACE_IMAGE" ), MSGBundle.getValue( "CONFIRMATION_MSG_TITLE" ), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					exportHistogramDataFileForROI(theDefaultFileName,isHistogramModeSelected,theNonZeroSizeROIIndexList,theROINameList);
					return;
				}
				new File(aFileName).delete();
			}
			exportAndShowHistogramDataFileForROI(aFileName,isHistogramModeSelected,isXLSFileFilter,theNonZeroSizeROIIndexList,theROINameList);
		}
	}

	/**
	 * @param theFileName
	 * @param isXLSFileFilter
	 */
	private void exportAndShowHistogramDataFileForROI(final String theFileName,final boolean isHistogramModeSelected,final boolean isXLSFileFilter,final List theNonZeroSizeROIIndexList,final List theROINameList){
		final ProgressBarModel aPrgBarModel = new ProgressBarModel( );
		final ProgressDlg aDlg = new ProgressDlg( itsTopFrame, aPrgBarModel, MenuBundle.getValue( "EXPORT_HISTOGRAM_DATA_PROG_BAR_DLG_TITLE" ), false );
		aPrgBarModel.setMessage( MenuBundle.getValue( "EXPORT_HISTOGRAM_DATA_PROG_LBL" ));
		final Thread aThread = new Thread ( ) {
			public void run ( ){
				// The dataset comes from the ROI histogram dialog's superimposed chart; as in the
				// ROI spectrum export, the first listed series supplies the item count and the x
				// column, and theROINameList is indexed by series position.
				XYDataset aDataSet = itsTopFrame.getMVImageManager( ).getPlotHistogramOfROIDlg().getSuperimposedChartPanel( ).getChartPanel().getChart( ).getXYPlot( ).getDataset();
				if(isXLSFileFilter){
					int aROINameIndex=-1;
					int aFirstNonZeroSeriesIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(0).toString());
					String aXAxisLabel="";
					String aYAxisLabel="";
					if(isHistogramModeSelected){
						aXAxisLabel=MenuBundle.getValue("INTENSITY_AXIS_LBL");
						aYAxisLabel=MenuBundle.getValue("ABUNDANCE_AXIS_LBL");
					}
					else{
						aXAxisLabel=MenuBundle.getValue("INTENSITY_AXIS_LBL");
						aYAxisLabel=MenuBundle.getValue("PROBABILITY_AXIS_LBL");
					}
					FileOutputStream aFileOutPutStream=null;
					try {

						HSSFWorkbook aWorkBook=new HSSFWorkbook();
						HSSFSheet aSheet=aWorkBook.createSheet(MenuBundle.getValue("HISTOGRAM_DATA_LBL"));
						HSSFRow aHeaderRow=aSheet.createRow(0);
						aHeaderRow.createCell( ( short )0).setCellValue(aXAxisLabel);
						// Header cells are the x-axis label, then the ROI name, a colon and the
						// y-axis label for each listed series, so series 1 named B in histogram
						// mode gives B: followed by the abundance label.
						for (int aROIIndex = 0; aROIIndex < theNonZeroSizeROIIndexList.size(); aROIIndex++) {
							aROINameIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(aROIIndex).toString());	
							aHeaderRow.createCell( ( short )(aROIIndex+1)).setCellValue(theROINameList.get(aROINameIndex).toString()+":"+aYAxisLabel);
						}

						for (int aItemIndex=0;aItemIndex<aDataSet.getItemCount(aFirstNonZeroSeriesIndex); aItemIndex++) {
							HSSFRow aSpectrumDataRow=aSheet.createRow(aItemIndex+1);
							if(isHistogramModeSelected){
								aSpectrumDataRow.createCell((short)0).setCellValue((float) ((HistogramDataset)aDataSet).getStartXValue(aFirstNonZeroSeriesIndex, aItemIndex)+" - " +(float) ((HistogramDataset)aDataSet).getEndXValue(aFirstNonZeroSeriesIndex, aItemIndex));
							}
							else{
								aSpectrumDataRow.createCell((short)0).setCellValue((float)aDataSet.getXValue(aFirstNonZeroSeriesIndex,aItemIndex));
							}
							for (int aSeriesIndex = 0; aSeriesIndex<theNonZeroSizeROIIndexList.size(); aSeriesIndex++) {
								aSpectrumDataRow.createCell((short)(aSeriesIndex+1)).setCellValue((float)aDataSet.getYValue(Integer.parseInt(theNonZeroSizeROIIndexList.get(aSeriesIndex).toString()),aItemIndex));	
							}

						}

						// The file stream is opened only after the whole workbook is built;
						// LaunchApp then opens the file, and the stream is flushed and closed in
						// finally. A missing folder or locked file surfaces as
						// FileNotFoundException with an error dialog, while other I/O errors
						// produce no message.
						aFileOutPutStream = new FileOutputStream(new File(theFileName));
						aWorkBook.write(aFileOutPutStream);
						LaunchApp aLaunchApp=new LaunchApp();
						aLaunchApp.launchApplication(theFileName);
						aPrgBarModel.setDone( );
					}
					catch(FileNotFoundException theException) {
						aPrgBarModel.setDone( );
						JOptionPane.showMessageDialog(itsTopFrame, theException.getLocalizedMessage(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);

					} catch (IOException e) {
					}finally {
						aPrgBarModel.setDone( );
						try {
							if(aFileOutPutStream != null) {
								aFileOutPutStream.flush( );
								aFileOutPutStream.close( );
							}
						} catch(IOException ex) {
						}
					}
				}
				else{

					// Text header: the intensity heading, then each listed ROI name followed by
					// :Abundance or :Probability and padding. Rows put the x value or bin range
					// first, then for each listed series padding and either the count as an int in
					// histogram mode or the value with ten decimals.
					String aHeaderLine="";
					String aHeaderRow="";
					if(isHistogramModeSelected){
						aHeaderRow="\t                  Intensity\t                                 ";
						aHeaderLine=":Abundance             \t";
					}
					else{
						aHeaderRow="\tIntensity\t                               ";
						aHeaderLine=":Probability       \t           ";
					}
					int aROINameIndex=-1;
					int aFirstNonZeroSeriesIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(0).toString());

					for (int aROIIndex = 0; aROIIndex < theNonZeroSizeROIIndexList.size(); aROIIndex++) {
						aROINameIndex=Integer.parseInt(theNonZeroSizeROIIndexList.get(aROIIndex).toString());	
						aHeaderRow=aHeaderRow+theROINameList.get(aROINameIndex)+aHeaderLine+"  ";
					}

					BufferedWriter aBufferedWriter = null;
					try {
						 aBufferedWriter = new BufferedWriter (new FileWriter (new File(theFileName )));
						aBufferedWriter.write(aHeaderRow);
						aBufferedWriter.newLine();
						String aRowValue="";
						DecimalFormat aDecimalFormat = new DecimalFormat("0.0000000000");
						for (int aItemIndex = 0; aItemIndex < aDataSet.getItemCount(aFirstNonZeroSeriesIndex); aItemIndex++) {
							if(isHistogramModeSelected){
								aRowValue ="\t"+aDecimalFormat.format((float)(((HistogramDataset)aDataSet).getStartXValue(aFirstNonZeroSeriesIndex, aItemIndex)))+" - " +aDecimalFormat.format( (float) ((HistogramDataset)aDataSet).getEndXValue(aFirstNonZeroSeriesIndex, aItemIndex));
							}
							else{
								aRowValue ="\t"+aDecimalFormat.format((float)aDataSet.getXValue(aFirstNonZeroSeriesIndex, aItemIndex));
							}
							for (int aSeriesIndex = 0; aSeriesIndex < theNonZeroSizeROIIndexList.size(); aSeriesIndex++) {
								if(!isHistogramModeSelected){
									aRowValue =aRowValue+"\t               "+aDecimalFormat.format((float)aDataSet.getYValue(Integer.parseInt(theNonZeroSizeROIIndexList.get(aSeriesIndex).toString()),aItemIndex));
								}else{
									aRowValue=aRowValue+"\t                                 "+Integer.toString((int)aDataSet.getYValue(Integer.parseInt(theNonZeroSizeROIIndexList.get(aSeriesIndex).toString()),aItemIndex));
								}
							}
							aBufferedWriter.write(aRowValue);
							aBufferedWriter.newLine();
						}
						// Flushed before LaunchApp opens the file; done is signalled afterwards
						// and again in finally.
						aBufferedWriter.flush( );
						LaunchApp aLaunchApp=new LaunchApp();
						aLaunchApp.launchApplication(theFileName);
						aPrgBarModel.setDone( );
					}catch(FileNotFoundException theException) {
						aPrgBarModel.setDone( );
						JOptionPane.showMessageDialog(itsTopFrame, theException.getLocalizedMessage(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
					} catch (IOException e) {
					}finally {
						aPrgBarModel.setDone( );
						try {
							if(aBufferedWriter != null) {
								aBufferedWriter.flush( );
								aBufferedWriter.close( );
							}
						} catch(IOException ex) {
						}
					}
				}
			}
		};
		aThread.start();
		aDlg.showDlg();
	}
}
