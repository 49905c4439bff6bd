package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.roi.manager.ROIManager;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Panel that shows one loaded image and keeps its on-screen area (itsImageArea) and its ROIs
 * aligned through zoom, flip and shift.
 */
public class OpticalImagePanel extends JPanel implements MouseMotionListener,MouseListener{
	
	/**
	 * Both images are flipped together below, so the displayed and the original copy always keep
	 * the same orientation.
	 */
	protected BufferedImage itsBufferedImage;
	protected BufferedImage itsOriginalImage;	
	protected Dimension itsDimension;
	protected MVTopFrame itsTopFrame;
	protected int itsImageWidth;				//Original WxH of loaded scene.
	protected int itsImageHeight;
	protected double itsCurrentMagnification = 0.0;		//Current zoom level; 0 while the image is not yet zoomed.
	protected double itsInitialMagnification = 1;		//Zoom level used while the image is not yet zoomed.
	protected int itsInitialScaleAtLoading;
	protected double itsZoomValue;								//Zoom level chosen by user.
	protected int itsCurrentAngle = 0;
	protected int itsDestWidth;
	protected int itsDestHeight;
	private double itsPreviousMagnification = 0.0;		//Previous Zoom (magnification) level.
	protected boolean isShownOnMaximizeDlg = false;
	protected boolean isFloatableOverlayOpticalImagePanel=false;
	
	private ROIManager itsROIManager;	
	
	protected Area itsImageArea;							//Magnification-size corresponding Rect2D area of the scene wrt current ScreenX/Y
																//to calculate translation shift
	private boolean isFlippedHorizontal=false;
	private boolean isFlippedVertical=false;
		
	protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();
	protected float itsMbyZValue;
		
	/**
	 * The shift methods divide its width by the current initial rect's width, so it must hold a
	 * rect of nonzero width before they run.
	 */
	protected Rectangle2D itsPreviousInitialRect = new Rectangle2D.Double();
	
	protected boolean isFrameRemoved;
	
	private boolean isBeingExported = false;
	
	protected boolean isImageCoregistrationDialogOpened = false;
	
	
	public void setImageParameters(ImageEditingParameters theImageParameters){
		
		itsImageEditingParameters = theImageParameters;
		
	}
	
	public ImageEditingParameters getImageParameters(){		
		
		return itsImageEditingParameters;
	}	
	
	
	public void zoomImage(double theNewZoomValue,boolean isValueEnteredByUser,boolean isResized ){

		// The value is divided by 100, so a returned 150 gives a factor of 1.5.
		double aNewMag= setZoomValueToApply(theNewZoomValue)/100;
		
		if(isValueEnteredByUser)
			calculatePreviousOffScreen();		// calculate the previous screen point to know the amount
														// of magnification-size shift during zoom
		double itsPreviousXCornercoordinate = 0.0;
		double itsPreviousYCornercoordinate=0.0;
		// The corner is read before adjustSourceRectangle moves the source rectangle, so the shift
		// below can compare the old corner with the new one.
		itsPreviousXCornercoordinate = ScreenXD(0);
		itsPreviousYCornercoordinate = ScreenYD(0);

		double aPreviousMagnification = 0.0;
		// A current magnification of 0 means not yet zoomed, so the initial magnification is used.
		// This also keeps the divisor below nonzero.
		if(itsCurrentMagnification == 0)
			aPreviousMagnification = itsInitialMagnification;
		else		
			aPreviousMagnification = itsCurrentMagnification;
		
		if(isValueEnteredByUser)		
			itsImageEditingParameters.setPreviousInitialMagnification(aPreviousMagnification);		
		setZoomValueToDisplay(aNewMag);					
		adjustSourceRectangle(aNewMag, itsDimension.getWidth()/2, itsDimension.getHeight()/2);

		//if ROIs already exists then update their scale, otherwise the ROI created later will get resized according to latest zoom level. 		
		if((float)aNewMag ==(float) itsPreviousMagnification || itsPreviousMagnification == 0){

			if((isFrameRemoved ||isResized) && !isShownOnMaximizeDlg){				
				updateRoiZoom(aNewMag);							
			}
			
			
		}else {				
			
			if(isResized ==true ||isFrameRemoved ==true || isValueEnteredByUser ==true || isShownOnMaximizeDlg==true || isResized ==false || isFrameRemoved ==false)									
				updateRoiZoom(aNewMag);												
									
		}
		
		
		//update current image shift during zoom
		if (aNewMag != aPreviousMagnification){ 			
		  			
			AffineTransform aTrans = new AffineTransform();
			double aSrcRectscreenX = ScreenXD(0);
			double aSrcRectscreenY = ScreenYD(0);								
			aTrans.translate( (aSrcRectscreenX*aPreviousMagnification/aNewMag - itsPreviousXCornercoordinate)*aNewMag/aPreviousMagnification,
							(aSrcRectscreenY*aPreviousMagnification/aNewMag - itsPreviousYCornercoordinate)*aNewMag/aPreviousMagnification);
			aTrans.scale(aNewMag/aPreviousMagnification, aNewMag/aPreviousMagnification);			
			itsImageArea = itsImageArea.createTransformedArea(aTrans);				
		}	
		
		// This replaces the previous magnification stored above for user entries, so from here on
		// the parameters hold the new factor.
		setPreviousMagnification(aNewMag);
		itsImageEditingParameters.setPreviousInitialMagnification(itsPreviousMagnification);		
		
		if(isValueEnteredByUser){ 
			
			Point2D aCurrentCentre_OnScreen = new Point2D.Double();				
			aCurrentCentre_OnScreen.setLocation(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());				
			itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
			itsImageEditingParameters.setZoomCurrentValue(itsZoomValue*100);			 		       			                  			     					 
			
				// The floating overlay panel and the coregistration dialog do not push their
				// parameters to the top frame.
				if(!isFloatableOverlayOpticalImagePanel && !isImageCoregistrationDialogOpened){
					itsTopFrame.setImageParameters(itsImageEditingParameters);		       					
				}		   			
	
		}
		// The frame-removed state is cleared once the image is redisplayed, so later zooms do not
		// take the frame-removed path again.
		if(itsImageEditingParameters.isImageReDisplayed())	         			
			isFrameRemoved=false;
		
		itsROIManager.calculatePreviousOffScreen();
		
		revalidate();
		repaint();
	}	
	
	/**
	 * True flips left to right and false flips top to bottom. Each flag is only set here, never
	 * cleared.
	 */
	public void flipImageDuringLoading(boolean isImageFlippedHorizantaly){
		
		
		if(isImageFlippedHorizantaly){
			AffineTransform aAffineTransform = AffineTransform.getScaleInstance(-1, 1);
			// Scaling by -1 and then translating by -w maps x to w - x. With w=100, x=0 goes to
			// 100 and x=99 goes to 1.
			aAffineTransform.translate(-itsBufferedImage.getWidth(null), 0);		
			AffineTransformOp aTransformOp  = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			// Passing null as the destination makes filter create a new image.
			itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
			
			AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(-1, 1);
			aAffineTransform1.translate(-itsOriginalImage.getWidth(null), 0);		
			AffineTransformOp aTransformOp1  = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);			
			isFlippedHorizontal=true;
			
			AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1, 1);
			// This mirrors the area about its own centre, mapping x to 2X+W - x. With X=10 and
			// W=80, 10 goes to 90 and 90 goes to 10, so the bounds stay in place.
			aAffineTransform2.translate(-(itsImageArea.getBounds2D().getX()*2+itsImageArea.getBounds2D().getWidth()), 0);		
			itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
			
		}else{
			AffineTransform aAffineTransform = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform.translate(0, -(itsBufferedImage.getHeight(null)));		
			AffineTransformOp aTransformOp  = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
			
			AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform1.translate(0, -(itsOriginalImage.getHeight(null)));		
			AffineTransformOp aTransformOp1  = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
			isFlippedVertical=true;
			
			AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform2.translate(0, -(itsImageArea.getBounds2D().getY()*2+itsImageArea.getBounds2D().getHeight()));		
			itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
								
		}
		
		revalidate();
		repaint();
		
	}
	
	
	/*
	 *Called when the image is located at the centre or when the user enters the coordinates
	 *at which the image is to be located.
	 *Applies the ROI shift for the offset between the entered and the current coordinates.
	 */ 
	public void shiftImageIfCoordEnteredByUser(int theOX, int theOY){
		
		// The offset in image coordinates is turned by the current angle before the ROIs are
		// shifted. Casting to int truncates toward zero.
		if(theOX!=itsImageEditingParameters.getXCoordinateCurrentValue()){			
			
			int aDelta_X = theOX-itsImageEditingParameters.getXCoordinateCurrentValue();					
			int aXShiftValue_DeltaX = 0;
			int aYShiftValue_DeltaX =0;								
			// At 90 and 270 degrees the cosine term is forced to 0, because the double cosine of
			// those angles is not exactly zero.
			if(itsCurrentAngle==90 || itsCurrentAngle==270){
				aXShiftValue_DeltaX=0;
			}else{								
				// At 0 degrees, a delta X of 10 gives a shift of (10, 0). At 90 degrees it gives
				// (0, -10).
				aXShiftValue_DeltaX = (int) (aDelta_X*Math.cos(Math.toRadians(itsCurrentAngle)));				
			}						
			if(itsCurrentAngle==0 || itsCurrentAngle==180){
				aYShiftValue_DeltaX=0;
			}else{					
				aYShiftValue_DeltaX=(-(int)(aDelta_X*Math.sin(Math.toRadians(itsCurrentAngle))));							
			}
			if(isFlippedHorizontal){
				aXShiftValue_DeltaX=-aXShiftValue_DeltaX;
				aYShiftValue_DeltaX=-aYShiftValue_DeltaX;
			}
			updateRoiShift(aXShiftValue_DeltaX, aYShiftValue_DeltaX);
		}	
		
		if (theOY!=itsImageEditingParameters.getYCoordinateCurrentValue()) {
			
			int aDelta_Y = theOY-itsImageEditingParameters.getYCoordinateCurrentValue();	
			int aYShiftValue_DeltaY=0;
			int aXShiftValue_DeltaY =0;						
			if(itsCurrentAngle==90 || itsCurrentAngle==270){
				aYShiftValue_DeltaY=0;
			}else{
				// At 0 degrees, a delta Y of 10 gives a shift of (0, -10).
				aYShiftValue_DeltaY= (-(int)(aDelta_Y*Math.cos(Math.toRadians(itsCurrentAngle))));				
			}			
			if(itsCurrentAngle==0 || itsCurrentAngle==180){
				aXShiftValue_DeltaY=0;
			}else{
				aXShiftValue_DeltaY= (-(int)(aDelta_Y*Math.sin(Math.toRadians(itsCurrentAngle))));							
			}			
			if(isFlippedVertical){
				aXShiftValue_DeltaY=-aXShiftValue_DeltaY;
				aYShiftValue_DeltaY=-aYShiftValue_DeltaY;
			}
			updateRoiShift(aXShiftValue_DeltaY, aYShiftValue_DeltaY);
		}				
		Point2D aCurrentCentre_OnScreen = new Point2D.Double();				
		aCurrentCentre_OnScreen.setLocation(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());				
		itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
		itsImageEditingParameters.setXCoordinateCurrentValue(theOX);
		itsImageEditingParameters.setYCoordinateCurrentValue(theOY);		
		itsTopFrame.setImageParameters(itsImageEditingParameters);		
		
		revalidate();
		repaint();
		
	}
	
	public void shiftImageToCentre(){
		// Integer division puts the centre of an odd width such as 101 at 50.
		shiftImageIfCoordEnteredByUser(itsImageWidth/2, itsImageHeight/2);
	}
	
	public int getCurrentAngle(){
		return itsCurrentAngle;
	}	
	
	public void shiftImageAsPerLastLocation(boolean theResized, boolean theFramedRemoved){						

		Rectangle2D aCurrentInitialRect = itsImageEditingParameters.getImageRectInitial();
		
		double aPreviousCentreX = itsImageEditingParameters.getImageCentrePoint().getX();
		double aPreviousCentreY = itsImageEditingParameters.getImageCentrePoint().getY();
		
		// The ratio is previous width over current width, so 800 over 400 gives 2.
		double aScaleRatio = itsPreviousInitialRect.getWidth()/aCurrentInitialRect.getWidth();
		//set the Blank image width gap at beginning and end due image scaling during image resize or frame removed ops
		//for the new situation, blank width gap at beginning of width will be x* thatand y gap will be y* that
		//so aWidthDiff =  x* that - this.
		double aBlankWidthDiff,aBlankHeightDiff;
		if(aScaleRatio>=1){
			aBlankWidthDiff = aCurrentInitialRect.getX()*aScaleRatio - itsPreviousInitialRect.getX();					
			aBlankHeightDiff= aCurrentInitialRect.getY()*aScaleRatio - itsPreviousInitialRect.getY();				
		}else{
			aBlankWidthDiff = aCurrentInitialRect.getX() - itsPreviousInitialRect.getX()/aScaleRatio;	
			aBlankHeightDiff= aCurrentInitialRect.getY() - itsPreviousInitialRect.getY()/aScaleRatio;
		}
		
		// Both branches give c/r + current x - previous x/r. With r=2, c=400, current x 20 and
		// previous x 40, this gives 200 + 20 - 20 = 200.
		double aPreviousCentreX_New=0,aPreviousCentreY_New=0;
		
		if(aScaleRatio<1){
			aPreviousCentreX_New = aPreviousCentreX/aScaleRatio;
			aPreviousCentreX_New =aPreviousCentreX_New + aBlankWidthDiff;
			
		}else{
			aPreviousCentreX_New= aPreviousCentreX + aBlankWidthDiff;
			aPreviousCentreX_New = aPreviousCentreX_New/aScaleRatio;
		}
		
		if(aScaleRatio<1){
			aPreviousCentreY_New = aPreviousCentreY/aScaleRatio;
			aPreviousCentreY_New =aPreviousCentreY_New + aBlankHeightDiff;
			
		}else{
			aPreviousCentreY_New= aPreviousCentreY + aBlankHeightDiff;
			aPreviousCentreY_New = aPreviousCentreY_New/aScaleRatio;
		}	

		//calculate shift distance
		double aCurrentCentreX = itsImageArea.getBounds2D().getCenterX();
		double aCurrentCentreY = itsImageArea.getBounds2D().getCenterY();			
		
		//find shift vector for ROIs
		double aDeltaX_Onscreen =aCurrentCentreX - aPreviousCentreX_New;
		double aDeltaY_Onscreen =aCurrentCentreY - aPreviousCentreY_New;
		int aDeltaX_Offscreen=0, aDeltaY_Offscreen=0;		
		// On-screen deltas become image deltas by dividing by the magnification in use, and the
		// int cast truncates. A delta of 25 at factor 2 gives 12.
		if(itsCurrentMagnification==0){		//when image is not yet zoomed
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsInitialMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsInitialMagnification);			
		}else{
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsCurrentMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsCurrentMagnification);			
		}		
		
		// Only an unchanged frame with a ratio of exactly 1 moves the image alone. Any resize or
		// removed frame also shifts the ROIs.
		if(!theResized && !theFramedRemoved && aScaleRatio==1)
			updateImageWithoutROI(aDeltaX_Offscreen, -aDeltaY_Offscreen);
		else
			updateRoiShift(aDeltaX_Offscreen, -aDeltaY_Offscreen);
		
		itsROIManager.calculatePreviousOffScreen();
		
	}
	
	// shift ROIs if image is resized or frame is removed, its replica of the function shiftImageAsPerLastLocation
	public void shiftROIAsPerLastLocation(){
		
		Rectangle2D aCurrentInitialRect = itsImageEditingParameters.getImageRectInitial();
		
		double aPreviousCentreX = itsImageEditingParameters.getImageCentrePoint().getX();
		double aPreviousCentreY = itsImageEditingParameters.getImageCentrePoint().getY();
		
		double aScaleRatio = itsPreviousInitialRect.getWidth()/aCurrentInitialRect.getWidth();
		//set the Blank image width gap at beginning and end due image scaling during image resize or frame removed ops
		//for the new situation, blank width gap at beginning of width will be x* thatand y gap will be y* that
		//so aWidthDiff =  x* that - this.
		double aBlankWidthDiff,aBlankHeightDiff;
		if(aScaleRatio>=1){
			aBlankWidthDiff = aCurrentInitialRect.getX()*aScaleRatio - itsPreviousInitialRect.getX();					
			aBlankHeightDiff= aCurrentInitialRect.getY()*aScaleRatio - itsPreviousInitialRect.getY();				
		}else{
			aBlankWidthDiff = aCurrentInitialRect.getX() - itsPreviousInitialRect.getX()/aScaleRatio;	
			aBlankHeightDiff= aCurrentInitialRect.getY() - itsPreviousInitialRect.getY()/aScaleRatio;
		}
		
		double aPreviousCentreX_New=0,aPreviousCentreY_New=0;
		
		if(aScaleRatio<1){
			aPreviousCentreX_New = aPreviousCentreX/aScaleRatio;
			aPreviousCentreX_New =aPreviousCentreX_New + aBlankWidthDiff;
			
		}else{
			aPreviousCentreX_New= aPreviousCentreX + aBlankWidthDiff;
			aPreviousCentreX_New = aPreviousCentreX_New/aScaleRatio;
		}
		
		if(aScaleRatio<1){
			aPreviousCentreY_New = aPreviousCentreY/aScaleRatio;
			aPreviousCentreY_New =aPreviousCentreY_New + aBlankHeightDiff;
			
		}else{
			aPreviousCentreY_New= aPreviousCentreY + aBlankHeightDiff;
			aPreviousCentreY_New = aPreviousCentreY_New/aScaleRatio;
		}	

		//calculate shift distance
		double aCurrentCentreX = itsImageArea.getBounds2D().getCenterX();
		double aCurrentCentreY = itsImageArea.getBounds2D().getCenterY();			
		
		//find shift vector for ROIs
		double aDeltaX_Onscreen =aCurrentCentreX - aPreviousCentreX_New;
		double aDeltaY_Onscreen =aCurrentCentreY - aPreviousCentreY_New;
		int aDeltaX_Offscreen=0, aDeltaY_Offscreen=0;		
		if(itsCurrentMagnification==0){		//when image is not yet zoomed
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsInitialMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsInitialMagnification);			
		}else{
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsCurrentMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsCurrentMagnification);			
		}
		// The off-screen deltas are scaled back by getCurrentMagnification, so truncation is kept:
		// 25 on screen at factor 2 becomes 12 and then 24.
		int aXShiftValue_DeltaX = aDeltaX_Offscreen;
		int aYShiftValue_DeltaX =-aDeltaY_Offscreen;		
		// The ROIs and the image area get the same vector, so they stay aligned.
		itsROIManager.updateRoiShift(-aXShiftValue_DeltaX*getCurrentMagnification(),
		aYShiftValue_DeltaX*getCurrentMagnification());	
		
		
		AffineTransform aTransform = new AffineTransform();
		aTransform.translate(-aXShiftValue_DeltaX*getCurrentMagnification(),
		aYShiftValue_DeltaX*getCurrentMagnification());	
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		itsROIManager.calculatePreviousOffScreen();
	}
	
	public void setMbyZValue(float theMbyZValue){
		
		itsMbyZValue = theMbyZValue;
		
	}
	
	
	public void setFrameRemoved(boolean theFrameRemoved){
		
		isFrameRemoved = theFrameRemoved;
		
	}
	
	
	public boolean isFlippedHorizontal(){
		return isFlippedHorizontal;
	}
	
	
	public boolean isFlippedVertical(){
		return isFlippedVertical;
	}
	

	public Point getUpdatedCoordinates(int theOX,int theOY){
		
		
		// The rotation is undone first and the flips second. getPointBeforeRotationAndFlip applies
		// them in the opposite order.
		Point2D aPointBeforeRotation = new Point(theOX,theOY);
		try {			
			if(getRotationalTransformation()!=null)
				aPointBeforeRotation = getRotationalTransformation().inverseTransform(aPointBeforeRotation, null);			
		} catch (NoninvertibleTransformException e) {}
		
		theOX=(int) aPointBeforeRotation.getX();
		theOY=(int) aPointBeforeRotation.getY();		
		if(isFlippedHorizontal)
			theOX = getImageWidth()-theOX;
		if(isFlippedVertical)
			theOY = getImageHeight()-theOY;
		
		return new Point(theOX, theOY);		
	}
	
	public Point getPointBeforeRotationAndFlip(Point thePointAfterRotation){
		
		
		Point aPointBeforeRotationAndFlip = null; 
		// The caller's point is changed in place by the flips.
		if(isFlippedHorizontal)
			thePointAfterRotation.x =getImageWidth()-thePointAfterRotation. x;
		
		if(isFlippedVertical)
			thePointAfterRotation.y =getImageHeight()-thePointAfterRotation. y;
		
		Point2D aTempPoint = new Point(thePointAfterRotation.x, thePointAfterRotation.y);
		
		try {	
			if(getRotationalTransformation() != null){
				AffineTransform at = getRotationalTransformation();
				aTempPoint = at.createInverse().inverseTransform(aTempPoint, null);
			}
			
		} catch (NoninvertibleTransformException e) {
			
			e.printStackTrace();
		}
		aPointBeforeRotationAndFlip = new Point((int)aTempPoint.getX(), (int)aTempPoint.getY());		
						
		return aPointBeforeRotationAndFlip;		
	}
	
	public void setBeingExported (boolean isGettingExported){
		isBeingExported=isGettingExported;
	}
	
	public int getInitialScaleAtLoading(){
		return itsInitialScaleAtLoading;
	}
	
	public void openROIPlotSpectrumDialog(){
		itsROIManager.calculatePointsInsideRoi();	
	}
	
	public int getDestinationWidth(){
		return itsDestWidth; 
	}
	
	public int getDestinationHeight(){
		return itsDestHeight;
	}
	
	
}
