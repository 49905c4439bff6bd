package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;
import javax.swing.JPanel;

public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener
{	

	protected BufferedImage itsBufferedImage;
	protected String itsImagePath = "";
	protected MVTopFrame itsTopFrame;

	private int INITIAL_X_CORODINATE_DISPLAY_ROI = 12;
	private int INITIAL_Y_CORODINATE_DISPLAY_ROI = 5;
	private Color COLOR_DISPLAY_ROI_ON_IMAGE = Color.blue;

	protected int itsImageWidth;
	protected int itsImageHeight;
	protected double itsCurrentMagnification = 0.0;

	protected double itsInitialMagnification = 1.0;
	protected double itsZoomValue;

	protected Rectangle itsSrcRect;
	protected int itsDestWidth;
	protected int itsDestHeight;
	private double itsPreviousMagnification = 0.0;

	private int itsRoiCount = 1;
	private boolean isInvertSelection = false;

	private Color itsInversionRoiColor;
	private Color itsInvertRoiLabelColor;
	private float itsAlphaValue;

	private Area itsShape;

	private boolean isTransparentColorMode = true;
	private boolean isSolidColorMode = false;
	private boolean isOutlineColorMode = false;
	private String itsRoiName;

	protected boolean isShownOnMaximizeDlg = false;
	protected boolean isFloatableOverlayOpticalImagePanel = false;

	protected int itsSrcRectLowerLeftX_Old = 0;
	protected int itsSrcRectLowerLeftX_New = 0;
	protected int itsSrcRectUpperLeftY_Old = 0;
	protected int itsSrcRectUpperLeftY_New = 0;

	protected int itsImageType;  

	private ROIManager itsROIManager;
	protected Area itsImageArea;

	private boolean isFlippedHorizontal = false;
	private boolean isFlippedVertical = false;

	protected int itsFrameViewFrameNumber = 0;

	protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();

	protected float itsMbyZValue;
	protected Rectangle2D itsPreviousInitialRect = new Rectangle2D.Double();
	protected boolean isFrameRemoved;

	protected boolean isImageCoregistrationDialogOpened = false;

	FloatingImagePanel itsFloatingImagePanelTobeOverlay;

	/**
	 * Maps an image x to a panel x. A magnification of 0.0 means "not yet set", so the initial
	 * magnification is used instead. Example: itsSrcRect.x 100, x 150, magnification 2.0 gives
	 * 100. The int cast truncates toward zero.
	 */
	public int ScreenX(int theOffScreenSX) {
		if (itsCurrentMagnification == 0.0) {
			return (int) ((theOffScreenSX - itsSrcRect.x) * itsInitialMagnification);
		}
		return (int) ((theOffScreenSX - itsSrcRect.x) * itsCurrentMagnification);
	}

	public int ScreenY(int theOffScreenSY) {
		if (itsCurrentMagnification == 0.0) {
			return (int) ((theOffScreenSY - itsSrcRect.y)
					* itsInitialMagnification);
		} else {
			return (int) ((theOffScreenSY - itsSrcRect.y)
					* itsCurrentMagnification);
		}
	}

	/**
	 * Same mapping as ScreenX without truncation, for sub-pixel placement.
	 */
	public double ScreenXD(int theOffScreenSX) {
		if (itsCurrentMagnification == 0.0) {
			return (theOffScreenSX - itsSrcRect.x) * itsInitialMagnification;
		}
		return (theOffScreenSX - itsSrcRect.x) * itsCurrentMagnification;
	}

	public double ScreenYD(int theOffScreenSY) {
		if (itsCurrentMagnification == 0.0) {
			return (theOffScreenSY - itsSrcRect.y) * itsInitialMagnification;
		}
		return (theOffScreenSY - itsSrcRect.y) * itsCurrentMagnification;
	}

	public double getInitialMagnification() {
		return itsInitialMagnification;
	}

	public double getCurrentMagnification() {
		// 0.0 is the "unset" marker, so callers never see a zero magnification.
		if (itsCurrentMagnification == 0.0) {
			return itsInitialMagnification;
		}
		return itsCurrentMagnification;
	}

	public Area getImageRectangle() {
		return getImageArea();
	}

	public Area getInitialImageRectangle() {
		int aSrcRectscreenX = ScreenX(0);
		int aSrcRectscreenY = ScreenY(0);  

		// These are the screen positions of the far edges, so the width below is their difference
		// from ScreenX(0), not an absolute coordinate.
		int aSrcRectscreenWidth = ScreenX(getImageWidth());
		int aSrcRectscreenHeight = ScreenY(getImageHeight()); 

		return new Area(new Rectangle(aSrcRectscreenX, aSrcRectscreenY,(aSrcRectscreenWidth - aSrcRectscreenX), (aSrcRectscreenHeight - aSrcRectscreenY)));
	}

	public int getImageWidth() {
		return itsImageWidth;
	}

	public int getImageHeight() {
		return itsImageHeight;
	}

	public double getPreviousMagnification() {
		return itsPreviousMagnification;
	}

	public void setPreviousMagnification(double thePreviousMagnification) {
		itsPreviousMagnification = thePreviousMagnification;
	}

	/**
	 * Labels are stacked upward from the bottom-left corner. The y start is panel height minus 5,
	 * each image label moves it up 20, and each ROI name moves it up 12.
	 */
	private void displayRoiNameListOnImage(Graphics2D theGraphics2D){

		List aRoiNameList = itsROIManager.getRoiList();
		int aYCoOrdinate = getHeight() - INITIAL_Y_CORODINATE_DISPLAY_ROI;
		int aXCoOrdinate = INITIAL_X_CORODINATE_DISPLAY_ROI;
		MVNodeDetailInfo aMVNodeDetailInfo = null;

		if(itsBufferedImage != null){
			// This panel's label is drawn only when no overlay panel shows its own. Otherwise the
			// overlay's image name is drawn in this panel's label colour.
			if(itsImageEditingParameters.isLabelToBeShown() && ((itsFloatingImagePanelTobeOverlay == null) || (itsFloatingImagePanelTobeOverlay != null) && (!itsFloatingImagePanelTobeOverlay.getImageParameters().isLabelToBeShown()))){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());

				aMVNodeDetailInfo = (MVNodeDetailInfo)(MVTopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(itsFrameViewFrameNumber));
				if(itsImageType != 2){	//No m/z line for image type 2
					if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == 3){
						theGraphics2D.drawString(MenuBundle.getValue("MULTIPLE_OVERLAY_NODE_NAME"), aXCoOrdinate, aYCoOrdinate);	
					}
					else{
						float aMZValue = 0.0f;
						// A frame number of -1, or no detail entry for the frame, falls back to
						// the stored m/z value.
						if( (aMVNodeDetailInfo != null) && (itsFrameViewFrameNumber != -1) ){
							aMZValue = aMVNodeDetailInfo.getImageDataParameters().getMZCurrentValue();
						}else{
							aMZValue = itsMbyZValue;
						}
						if(itsImageType == 3){	//Display the m/z starting value and ending value in the image name for Extract Ion Image (EII).							
							theGraphics2D.drawString("m/z ("+aMVNodeDetailInfo.getMinEIIMzValue()+" - "+aMVNodeDetailInfo.getMaxEIIMzValue()+")", aXCoOrdinate, aYCoOrdinate);	
						}
						else{
							theGraphics2D.drawString("m/z "+aMZValue, aXCoOrdinate, aYCoOrdinate);	
						}						
					}

					aYCoOrdinate -= 20;
				}
				
				if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() != 3){	
					theGraphics2D.drawString(itsImageEditingParameters.getImageName(), aXCoOrdinate, aYCoOrdinate);	
					aYCoOrdinate -= 20;
					if(itsImageType == 3){						
						String aEIITitle = MenuBundle.getValue("EXTRACT_ION_IMAGE_TITLE")+" ("+aMVNodeDetailInfo.getEIIAnalysisModeName()+")";
						theGraphics2D.drawString(aEIITitle, aXCoOrdinate, aYCoOrdinate);
					}
				}
			}else if((itsFloatingImagePanelTobeOverlay != null) && itsFloatingImagePanelTobeOverlay.getImageParameters().isLabelToBeShown()){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());
				theGraphics2D.drawString(itsFloatingImagePanelTobeOverlay.getImageParameters().getImageName(), aXCoOrdinate, aYCoOrdinate); 
			}
		}
		else if(itsImageType == 2){
			theGraphics2D.setColor(new Color(236, 233, 216));
			theGraphics2D.fillRect(0, 0, this.getWidth(), this.getHeight());

			theGraphics2D.setPaint(COLOR_DISPLAY_ROI_ON_IMAGE);
			String aStr = "Load Corresponding Optical Image ";

			Font font = getFont();  
			FontMetrics metrics = getFontMetrics( font );  
			int width = metrics.stringWidth(aStr);  

			theGraphics2D.drawString(aStr, this.getWidth()/2-width/2, this.getHeight()/2);  
		}

		boolean isDisplayROIOnImage = false;
		// If any single ROI asks to be shown, every ROI name is listed, not only the flagged ones.
		for(int i=0;i<aRoiNameList.size();i++){
			Roi aRoi = (Roi)aRoiNameList.get(i);
			if(aRoi.isDisplayRoiOnImage()){
				isDisplayROIOnImage = true;
				break;
			}
		}
		
		for(int i=0;i<aRoiNameList.size();i++){
			// Iterated from the end, so the last ROI in the list sits lowest on screen and the
			// first sits on top.
			Roi aRoi = (Roi)aRoiNameList.get(aRoiNameList.size()-((i+1)));
			String aRoiName = aRoi.getRoiName();
			if(isDisplayROIOnImage){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());
				theGraphics2D.drawString(aRoiName, aXCoOrdinate, aYCoOrdinate);	
				aYCoOrdinate -= 12;
			}
		}
	}


	public int getRoiCount()
	{
		return itsRoiCount;
	}

	public void setRoiCount(int theRoiCount)
	{
		itsRoiCount = theRoiCount;
	}

	public boolean isInvertSelected()
	{
		return isInvertSelection;
	}

	public void setInvertSelected(boolean theInvertSelection)
	{
		isInvertSelection = theInvertSelection;
	}

	public Color getInversionRoiColor()
	{
		return itsInversionRoiColor;
	}

	public void setInversionRoiColor(Color theInversionRoiColor)
	{
		itsInversionRoiColor = theInversionRoiColor;
	}

	public Color getInvertRoiLabelColor()
	{
		return itsInvertRoiLabelColor;
	}

	public void setInvertRoiLabelColor(Color theInvertRoiLabelColor)
	{
		itsInvertRoiLabelColor = theInvertRoiLabelColor;
	}


	public float getAlphaValue()
	{
		return itsAlphaValue;
	}


	public void setAlphaValue(float theAlphaValue){
		itsAlphaValue = theAlphaValue;
	}


	public void setShape(Area theShape)
	{
		itsShape = theShape;
	}

	public Area getShape()
	{
		return itsShape;
	}

	public void setTransparentColorMode(boolean theTransparentColorMode)
	{
		isTransparentColorMode = theTransparentColorMode;
	}

	public boolean getTransparentColorMode()
	{
		return isTransparentColorMode;
	}

	public void setSolidColorMode(boolean theSolidColorMode)
	{
		isSolidColorMode = theSolidColorMode;
	}

	public boolean getSolidColorMode()
	{
		return isSolidColorMode;
	}

	public void setOutlineColorMode(boolean theOutlineColorMode)
	{
		isOutlineColorMode = theOutlineColorMode;
	}

	public boolean getOutlineColorMode()
	{
		return isOutlineColorMode;
	}

	public String getRoiName()
	{
		return itsRoiName;
	}

	public void setRoiName(String theRoiName)
	{
		itsRoiName = theRoiName;
	}

	public void setZoomValueToDisplay(double theNewMag){
		// Zoom is stored relative to the initial (fit) magnification. Example: new magnification
		// 3.0 with initial 1.5 gives 2.0.
		itsZoomValue = theNewMag/itsInitialMagnification;
		itsZoomValue = theNewMag/itsInitialMagnification;
	}

	/**
	 * Returns the zoom as a percentage. The image dimension cancels out, so magnification 3.0 with
	 * initial 1.5 gives 200. A zero image height yields NaN.
	 */
	public double zoomValueRangeToVerify(double theNewMag){
		double aZoomValueToDisplay = itsImageWidth*theNewMag/(itsImageWidth*itsInitialMagnification);
		aZoomValueToDisplay = itsImageHeight*theNewMag/(itsImageHeight*itsInitialMagnification);

		return aZoomValueToDisplay*100;
	}

	/**
	 * Inverse of the display value: a zoom of 2.0 with initial magnification 1.5 gives 3.0.
	 */
	public double setZoomValueToApply(double theZoomValue){
		double aNewMag = theZoomValue * itsInitialMagnification ;

		return aNewMag;
	}

	public BufferedImage getBufferedImage(){
		return itsBufferedImage;
	}

	public String getImagePath(){
		return itsImagePath;
	}

	private SpecificScanDataInfo getSelectedPlotSpectrumData(int theX, int theY){		
		return DBModuleFactory.getImageModule().getSpecificScanDataInfo(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo(), theX, theY);				
	}

	public ROIManager getROIManager(){
		return itsROIManager;
	}

	public void createImageArea(){
		int aSrcRectscreenX = ScreenX_Initial(0);
		int aSrcRectscreenY = ScreenY_Initial(0);    

		int aSrcRectscreenWidth = ScreenX_Initial(getImageWidth());
		int aSrcRectscreenHeight = ScreenY_Initial(getImageHeight());

		itsImageArea = new Area(new Rectangle(aSrcRectscreenX, aSrcRectscreenY,(aSrcRectscreenWidth - aSrcRectscreenX), (aSrcRectscreenHeight - aSrcRectscreenY)));		
		
		// The stored initial rectangle must be read before setImageRectInitial overwrites it. On a
		// redisplay it keeps the rectangle from the previous showing, so later shifts can compare
		// old and new positions.
		if(! itsImageEditingParameters.isImageReDisplayed()){
			itsPreviousInitialRect = itsImageArea.getBounds2D();
		}else{
			itsPreviousInitialRect = itsImageEditingParameters.getImageRectInitial().getBounds2D();
		}
		itsImageEditingParameters.setImageRectInitial(itsImageArea.getBounds2D());
		itsImageEditingParameters.setPreviousInitialMagnification(itsPreviousMagnification);
	}

	public Area getImageArea(){
		return itsImageArea;
	}

	public void setImageArea(Area theArea){
		itsImageArea = theArea;
	}

	public int getRotationAngleChange()	{
		return 5;
	}


	public boolean isShownOnMaximizeDlg() {
		return isShownOnMaximizeDlg;
	}

	public void setShownOnMaximizeDlg(boolean isShownOnMaximizeDlg) {
		this.isShownOnMaximizeDlg = isShownOnMaximizeDlg;
	}

	public int getImageType() {
		return itsImageType;
	}

	public void setImageType(int theImageType) {
		this.itsImageType = theImageType;
	}

	/**
	 * Output is always ARGB. Sizes are truncated, so a scale that rounds a side down to 0 makes
	 * the BufferedImage constructor throw IllegalArgumentException.
	 */
	public BufferedImage enlargeImageToPanelSize(BufferedImage theBuffImage, double theScale) {

		int aImageWidth = theBuffImage.getWidth();
		int aImageHeight = theBuffImage.getHeight();

		int aScaledImageWidth = (int)(aImageWidth * theScale);
		int aScaledImageHeight = (int)(aImageHeight * theScale);

		BufferedImage scaledImage = new BufferedImage(aScaledImageWidth, aScaledImageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = scaledImage.createGraphics();

		AffineTransform aScaledTrans = AffineTransform.getScaleInstance(theScale, theScale);

		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics2D.drawImage(theBuffImage, aScaledTrans, null);
		graphics2D.dispose();

		return scaledImage;
	}

	public int getFrameViewFrameNumber() {
		return itsFrameViewFrameNumber;
	}

	public void updateImagePositionWRTPanel() {
		
		// The centre of the destination area in image coordinates is clamped to 0..width and
		// 0..height inclusive, so a panned-off image still reports an edge point.
		Point aCentrePoint = getUpdatedCoordinates(offScreenX(itsDestWidth/2),offScreenY(itsDestHeight/2));
		
		if(aCentrePoint.x > itsImageWidth){
			aCentrePoint.x = itsImageWidth;
		}else if(aCentrePoint.x < 0){
			aCentrePoint.x = 0;
		}
		
		if(aCentrePoint.y > itsImageHeight){
			aCentrePoint.y = itsImageHeight;
		}else if(aCentrePoint.y < 0){
			aCentrePoint.y = 0;
		}
		itsImageEditingParameters.setXCoordinateCurrentValue(aCentrePoint.x);
		itsImageEditingParameters.setYCoordinateCurrentValue(aCentrePoint.y);
		itsTopFrame.setImageParameters(itsImageEditingParameters);
		
	}

	public void updateImageForDisplay(boolean isResized){

		// The ROI shift applies only to the maximize dialog when an already shown image is resized
		// or has lost a frame.
		if(itsImageEditingParameters.isImageReDisplayed() && isShownOnMaximizeDlg && (isResized || isFrameRemoved)) {
			shiftROIAsPerLastLocation();
		}

		// Flips are reapplied only on a fresh display. A resize keeps the current flip state,
		// because flipping again would undo it.
		if(!(isResized)){ 
			if(itsImageEditingParameters.isHorizontalFlipped())
				flipImageDuringLoading(true);
			else
				isFlippedHorizontal = false;

			if(itsImageEditingParameters.isVerticalFlipped())
				flipImageDuringLoading(false); 
			else
				isFlippedVertical = false;
		} 

		// Snapshot taken before rotation and zoom run, so shiftImageAsPerLastLocation gets the
		// value as it was on entry.
		boolean aFrameRemoved = isFrameRemoved;
		if(itsImageEditingParameters.getDegreeOfRotationCurrentValue() != 0){  
			itsSrcRectLowerLeftX_Old = 0;
			itsSrcRectLowerLeftX_New = 0;
			itsSrcRectUpperLeftY_Old = 0;
			itsSrcRectUpperLeftY_New = 0;

			boolean isAngleEnteredByUser = false;

			rotateImage(itsImageEditingParameters.getDegreeOfRotationCurrentValue(), isResized, isAngleEnteredByUser);
		} 

		if(itsImageEditingParameters.getZoomCurrentValue() != 0){  
			// Cleared so the coordinate helpers fall back to the initial magnification while
			// zoomImage recomputes the zoom.
			itsCurrentMagnification = 0.0;
			// The maximize dialog always starts at the default zoom, not the zoom used in the main
			// panel.
			if(isShownOnMaximizeDlg){
				zoomImage(itsImageEditingParameters.getZoomDefaultValue(), false, isResized);
			}else{  
				zoomImage(itsImageEditingParameters.getZoomCurrentValue(), false, isResized);
			}
		} 

		// The centre coordinates are recorded only the first time. A redisplay keeps the user's
		// last position.
		if(!(itsImageEditingParameters.isImageReDisplayed())){
			itsImageEditingParameters.setXCoordinateCurrentValue(offScreenX(itsDestWidth/2));
			itsImageEditingParameters.setYCoordinateCurrentValue(offScreenY(itsDestHeight/2));
		}  

		// Stored as a percentage, e.g. ratio 2.0 becomes 200.
		itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);  

		if(itsImageEditingParameters.isImageReDisplayed() && ! isShownOnMaximizeDlg){  
			shiftImageAsPerLastLocation(isResized, aFrameRemoved);
		}
		Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());
		itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
		// Set last, so every later call takes the redisplay path above.
		itsImageEditingParameters.setImageReDisplayed(true);

		// Shared parameters go back to the top frame only for a normal display in the main panel.
		// Resizes, dialogs and overlay panels must not overwrite them.
		if(! isResized && ! isShownOnMaximizeDlg && ! isFloatableOverlayOpticalImagePanel && !isImageCoregistrationDialogOpened){
			itsTopFrame.setImageParameters(itsImageEditingParameters);
		} 
	}

}
