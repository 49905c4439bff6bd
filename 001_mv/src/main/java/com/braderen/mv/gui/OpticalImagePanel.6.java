package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.roi.manager.ROIManager;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.JPanel;

public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener{
	//+++++++++++++++++++++++ Variables for shifting the image starts here +++++++++++++++++++++++//
	protected BufferedImage itsBufferedImage;
	protected Dimension itsDimension;
	
	/**
	 * Off-screen points of the free ROI being drawn. They are cleared on release.
	 */
	private ArrayList itsPoints = new ArrayList();
	protected MVTopFrame itsTopFrame;
	//+++++++++++++++++++++++ Variables for shifting the image ends here +++++++++++++++++++++++//
	
	//+++++++++++++++++++++++ Variables for ROI selection starts here +++++++++++++++++++++++//
	boolean isClickedAtCentreOfRoi = false;
	boolean isClickedAtHandleOfRoi = false;
	ArrayList itsPreviousPointList = new ArrayList();
	protected int itsImageWidth;
	protected int itsImageHeight;
	protected double itsCurrentMagnification = 0;	//++ It holds current magnification value
	protected double itsInitialMagnification = 1;	//++ It holds magnification value which is fixed. For zoom-in/out related tasks it should use itsCurrentMagnification. 
	protected double itsZoomValue;
	private Point itsOldPosition;
	private Point itsOffSrceenOldPosition;
	protected int itsCurrentAngle=0;
	protected double itsZoomScale=1; //++ A common scale for horizontal and vertical directions. It also helps to avoid instantiation of many local variables.
	protected double itsZoomStep;
	//+++++++++++++++++++++++ Variables for ROI selection ends here +++++++++++++++++++++++//
	protected Rectangle itsSrcRect;
	private boolean isZoomOnDrag = false;
	protected boolean isShownOnMaximizeDlg = false;
	private ROIManager itsROIManager;
	protected Area itsImageArea;
	private boolean isFlippedHorizontal = false;
	private boolean isFlippedVertical = false;
	protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();
	private boolean isImageCoregister = false;
	private boolean isMouseClickedOnCenterOfSourceImage = false;
	private boolean isMouseClickedOnHandleOfSourceImage = false;
	FloatingImagePanel itsFloatingImagePanelTobeOverlay;

	//+++++++++++++ Start of mouse listener methods ++++++++++++//
	/*
	 * Handles left-button drags: zooming on drag, free line type roi selection,
	 * moving roi and handles, and moving/resizing the overlay image during coregistration.
	 */
	public void mouseDragged(MouseEvent theEvent) {
		// This is an exact match, so a drag with a modifier key held or another button also down
		// does nothing.
		if (theEvent.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (itsBufferedImage == null) {
				return;	
			}
			if (isZoomOnDrag == true) {
				// Zoom on drag works only when the stored off-screen start point lies strictly
				// inside the image, so 0 and the width or height themselves are excluded.
				if (itsOffSrceenOldPosition.x > 0 && itsOffSrceenOldPosition.x < itsImageWidth && 
						itsOffSrceenOldPosition.y > 0 && itsOffSrceenOldPosition.y < itsImageHeight) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					//+++++++++++++++++++++++ Check to avoid the wrong itsZoomScale value during first drag starts here +++++++++++++++++++++++//
					if (itsCurrentMagnification == 0) {
						itsZoomScale = itsInitialMagnification;
					} else { 
						itsZoomScale = itsCurrentMagnification; 
					}
					//+++++++++++++++++++++++ Check to avoid the wrong itsZoomScale value during first drag ends here +++++++++++++++++++++++//
					if (theEvent.getY() > itsOldPosition.y) {
						itsZoomScale *= itsZoomStep;
					} else if(theEvent.getY() < itsOldPosition.y) {
						itsZoomScale /= itsZoomStep;
					}	
					double aNewMag = itsZoomScale;
					double aZoomValueToVerify = zoomValueRangeToVerify(aNewMag);
					// Outside the allowed range nothing is applied, but the panel is still
					// repainted.
					if (aZoomValueToVerify <= itsImageEditingParameters.getZoomMaxValue() && aZoomValueToVerify >= itsImageEditingParameters.getZoomMinValue()) {
						//+++++++++++++++++++++++ Code for image shifting on zoom-in/out, starts from here +++++++++++++++++++++++//
						calculatePreviousOffScreen();
						double itsPreviousXCornercoordinate = ScreenXD(0);
						double itsPreviousYCornercoordinate = ScreenYD(0);
						double aPreviousMagnification;
						if(itsCurrentMagnification == 0){
							aPreviousMagnification = itsInitialMagnification;
						} else {
							aPreviousMagnification = itsCurrentMagnification;
						}
						setZoomValueToDisplay(aNewMag);
						adjustSourceRectangleForDrag(aNewMag, itsOffSrceenOldPosition.x, itsOffSrceenOldPosition.y);
						AffineTransform aTrans = new AffineTransform();
						double aSrcRectscreenX = ScreenXD(0);
						double aSrcRectscreenY = ScreenYD(0);
						// Maps the image outline from the old zoom to the new one. With r =
						// aNewMag / aPreviousMagnification, a point p goes to r*p + t, and t is
						// chosen so the old corner lands on the new corner. For example, with zoom
						// 1 to 2, an old corner at 10 and a new one at 4: t = (4*0.5 - 10)*2 =
						// -16, and 2*10 - 16 = 4.
						aTrans.translate(((aSrcRectscreenX * aPreviousMagnification / aNewMag) - itsPreviousXCornercoordinate) * aNewMag / aPreviousMagnification, ((aSrcRectscreenY *  aPreviousMagnification / aNewMag) - itsPreviousYCornercoordinate) * aNewMag / aPreviousMagnification);
						aTrans.scale(aNewMag / aPreviousMagnification, aNewMag / aPreviousMagnification);
						itsImageArea = itsImageArea.createTransformedArea(aTrans);
						updateRoiZoom(aNewMag);
						itsROIManager.calculatePreviousOffScreen();						
						// The new magnification is stored as the previous one for the next step.
						itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
						Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX() , (itsImageArea.getBounds2D().getCenterY()));
						itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);			
						// The image position relative to the panel is updated only when there is
						// no rotation.
						if (itsCurrentAngle == 0) {
							updateImagePositionWRTPanel();
						}
						// Stored as a percentage.
						itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);
						itsTopFrame.setImageParameters(itsImageEditingParameters);
					}				
					this.revalidate();
					this.repaint();
				}
			} else {
				int sx = offScreenX(theEvent.getX());
				int sy = offScreenY(theEvent.getY());
				if (itsROIManager.isFreeROISelected()) {
					Point aPoint = getOffScreenPoint(theEvent.getPoint());
					// Points whose screen position is outside the image rectangle are skipped, but
					// the panel is still repainted.
					if(this.getImageRectangle().contains(theEvent.getX(),theEvent.getY())){
						itsPoints.add(aPoint);
						itsROIManager.createNewFreeRoi(sx,sy,itsPoints);
					}
					this.repaint();
				} else {
					// Points are dropped whenever free selection is off, so stale points never
					// start the next free ROI.
					itsPoints.clear();
				}
				if(isClickedAtCentreOfRoi == true && this.getImageRectangle().contains(theEvent.getX(),theEvent.getY())){
					itsROIManager.moveRoi(sx,sy);
				}
				if(isClickedAtHandleOfRoi){
					itsROIManager.moveHandle(sx,sy);
				}
				// This runs on every non-zoom drag, whatever the click flags are.
				itsROIManager.moveHandleForSplineRoi(sx,sy);
				if(isImageCoregister && isMouseClickedOnCenterOfSourceImage){
					int aScreenX = theEvent.getX();
					int aScreenY = theEvent.getY();
					Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX),offScreenY(aScreenY));
					int aOffScreenX = aUpdatedLoc.x;
					int aOffScreenY = aUpdatedLoc.y;
					if(aOffScreenX > 0 && aOffScreenY > 0 && aOffScreenX < itsImageWidth &&  
							aOffScreenY < itsImageHeight){
						if(itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().contains(theEvent.getX(),theEvent.getY())){
							int aXPosition = (int)itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().getBounds2D().getCenterX();
							int aYPosition = (int)itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().getBounds2D().getCenterY();
							// This is the cursor's offset from the overlay centre handle. For
							// example, a cursor at x 105 with the centre at 100 calls
							// shiftImageHorizontally(-5).
							int aXShiftValue = theEvent.getX() - aXPosition;
							int aYShiftValue = theEvent.getY() - aYPosition;
							itsFloatingImagePanelTobeOverlay.shiftImageHorizontally(-aXShiftValue);	
							itsFloatingImagePanelTobeOverlay.shiftImageVertically(aYShiftValue);
							// Boundaries and minimum coordinates are refreshed after every shift
							// so they match the moved overlay.
							itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsFloatingImagePanelTobeOverlay.getImageArea());
							itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();							
						}
					}
					this.repaint();
				}
				// Only the first handle that contains the cursor is used. The off-screen movement
				// is doubled and truncated: from 50 to 53 gives 6 for handle 3 and -6 for handle
				// 1. Handles 5 and 7 pass opposite signs to zoomDown, and handles 6 and 8 do the
				// same for zoomRight.
				if (isImageCoregister && isMouseClickedOnHandleOfSourceImage) {//++ Code for overlay image size enlargement/shrink on drag , starts here.
					if (itsFloatingImagePanelTobeOverlay.getOverlayHandle1().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle1().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						}					
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle2().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle2().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						}											
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle3().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle3().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						}																
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle4().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle4().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)((aYValuetobeused - aPreviousYPosition)*2));	
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						}									
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle5().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle5().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDown_WIthRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDown_NoRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						}									
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle6().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle6().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomRight_WithRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomRight_NoRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						}				
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle7().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle7().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDown_WIthRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDown_NoRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						}								
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle8().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle8().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomRight_WithRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomRight_NoRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						}								
					}
					this.repaint();
				}
			}
		}
	}
	/* This method is used to find the image position at the mouse cursor and update it as information at the bottom frame*/
	public void mouseMoved(MouseEvent theEvent) {
		//++++++++++++++++ This part is used to display the image size and the x and y coordinates at that position
		int aScreenX = theEvent.getX();
		int aScreenY = theEvent.getY();
		if (itsBufferedImage != null) {
			int aOffScreenX = offScreenX(aScreenX);
			int aOffScreenY = offScreenY(aScreenY);
			Point2D aPointBeforeRotation = new Point(aOffScreenX, aOffScreenY);
			// If the rotation cannot be inverted, the rotated point is used unchanged.
			try {
				if (getRotationalTransformation() != null) {
					aPointBeforeRotation =  getRotationalTransformation().inverseTransform(aPointBeforeRotation,null);
				}
			}
			catch(NoninvertibleTransformException aNIT) {
			}
			aOffScreenX = (int)aPointBeforeRotation.getX();
			aOffScreenY = (int)aPointBeforeRotation.getY();
			// This mirrors across the image. With width 640, x 100 becomes 540.
			if (isFlippedHorizontal) {
				aOffScreenX = getImageWidth() - aOffScreenX;
			}
			if (isFlippedVertical) {
				aOffScreenY = getImageHeight() - aOffScreenY;
			}
			// Clamped to 0..width inclusive, so the width itself can be shown.
			if (aOffScreenX > itsImageWidth) {
				aOffScreenX = itsImageWidth;
			}
			else if (aOffScreenX < 0) {
				aOffScreenX = 0;
			}
			if (aOffScreenY > itsImageHeight) {
				aOffScreenY = itsImageHeight;
			}
			else if (aOffScreenY < 0) {
				aOffScreenY = 0;
			}
			// The status text is left alone while the spectrum dialog is open.
			if (itsTopFrame.getMVImageManager().isPlotSpectrumOfROIDlgOpen() != true) {
				itsTopFrame.setCoordinates("     Size: " +  itsImageWidth+"_"+itsImageHeight +"   |   Current Position x: "+aOffScreenX + " ,y: " + aOffScreenY);
				itsTopFrame.setPanelCoord("x: " + aScreenX + " ," + "y: " + aScreenY);
			}
		}
	}
	/*
	 * Resets the cursor and, for free line selection, finishes the free roi.
	 */
	public void mouseReleased(MouseEvent theEvent) {
		this.setCursor(Cursor.getDefaultCursor());
		if (itsROIManager.isFreeROISelected())
		{
			// The ROI manager gets a copy, so clearing itsPoints below does not empty the list it
			// was given.
			itsPreviousPointList = new ArrayList(itsPoints);	
			itsROIManager.createNewFreeRoi(0,0,itsPreviousPointList);//0,0 has no significance
			itsPoints.clear();
			this.repaint();
		}
	}
	//+++++++++ End of mouse listener methods +++++++++++++++++//
	
	public double getLowerZoomLevel(double currentMag) {
		// This picks the largest display level below the current percentage, and the early break
		// relies on ascending order. With levels {25, 50, 100, 200} and zoom 0.8, the result is
		// 50. If no level is lower, the first one is kept.
		double newZoomValue= (double) itsZoomLevelsForDisplay[0];
		for(int i=0; i<itsZoomLevelsForDisplay.length; i++) {
			if(itsZoomLevelsForDisplay[i]<(float) (itsZoomValue*100)){
				newZoomValue= itsZoomLevelsForDisplay[i];
			}
			else{
				break;
			}
		}
		double aNewMag = setZoomValueToApply(newZoomValue)/ 100;
		return aNewMag;
	}
	
	/**
	 * This picks the smallest display level above the current percentage. With the same levels and
	 * zoom 0.8, the result is 100. If no level is higher, the last one is kept.
	 */
	public double getHigherZoomLevel(double currentMag) {
		double newZoomValue= (double) itsZoomLevelsForDisplay[itsZoomLevelsForDisplay.length-1];
		for(int i=itsZoomLevelsForDisplay.length-1 ; i>=0; i--) {
			if(itsZoomLevelsForDisplay[i]>(float) (itsZoomValue*100)){
				newZoomValue= itsZoomLevelsForDisplay[i];
			}
			else{
				break;
			}
		}
		double aNewMag = setZoomValueToApply(newZoomValue)/ 100;
		return aNewMag;
	}
	public void setZoomOnDrag(boolean isToBeZoomed) {
		isZoomOnDrag = isToBeZoomed;
	}
	
	/**
	 * This is the scale that fits the image in the panel. An 800x600 panel with a 1600x900 image
	 * gives min(0.5, 0.667) = 0.5. Enlarging past 1 is allowed only on the maximize dialog.
	 */
	protected double getApproximateScale(BufferedImage theBuffImage) {
		double aX_Scale = (double)itsDimension.width / itsImageWidth;
		double aY_Scale = (double) itsDimension.height / itsImageHeight;
		double aScale = Math.min(aX_Scale,aY_Scale);
		if(aScale < 1.0) {
			return aScale;
		}
		if(isShownOnMaximizeDlg){
			return aScale;
		}
		return 1.0;
	}
	
	/**
	 * Uses the fixed initial magnification, not the current one, and truncates. With itsSrcRect.x
	 * 100, x 150 and magnification 2, the result is 100.
	 */
	public int ScreenX_Initial(int theOffScreenSX) { 
		return (int) ((theOffScreenSX - itsSrcRect.x) * itsInitialMagnification);
	}
	
	 public int ScreenY_Initial(int theOffScreenSY) { 
		 return (int) ((theOffScreenSY - itsSrcRect.y) * itsInitialMagnification);
	 }
}
