package com.braderen.mv.gui;

import com.braderen.mv.manager.MVImageManager;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.ReConstituteImageInfo;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;

/*************************************************************
 * 
 *This class extends from OpticalImagePanel Class
 *for Resizing in overlay optical as overlay grid 
 *
 ***************************************************************/

@SuppressWarnings("serial")
public class FloatingImagePanel extends OpticalImagePanel
{
	/**
	 * Zoom percentages that zoomImage applies after every resize step: 60 percent of the initial
	 * magnification.
	 */
	public static final int DEFAULT_OVERLAID_ZOOM_X_AXIS = 60;
	public static final int DEFAULT_OVERLAID_ZOOM_Y_AXIS = 60;
		
	private int itsOrigImageWidth;
	private int itsOrigImageHeight;
	/**
	 * Y magnifications are kept apart from the inherited X ones so the axes can scale
	 * independently. A current value of 0 means unzoomed.
	 */
	private double itsInitialMagnification_Y = 1.0;
	private double itsCurrentMagnification_Y = 0;
	private double itsZoomValue_Y;
	/**
	 * When true, adjustSourceRectangle treats its centre as source coordinates and rotateImage
	 * skips the centre check. It is cleared by the next adjustSourceRectangle.
	 */
	private boolean isSetToOriginal = false;
	private double itsInitialMag_OrigImage = 0.0;
	private boolean isKeepRatioChecked = false;
	/**
	 * Smallest handle X and Y on screen, set by setMinXAndYPositionCoordinates.
	 */
	private double itsMinXPoint;
	private double itsMinYPoint;
	
	private Area itsOverlayHandle1;
	private Area itsOverlayHandle2;
	private Area itsOverlayHandle3;
	private Area itsOverlayHandle4;
	private Area itsOverlayHandle5;
	private Area itsOverlayHandle6;
	private Area itsOverlayHandle7;
	private Area itsOverlayHandle8;
	private Area itsOverlayHandleCenter;
	
	private Point2D itsPoint1;
	private Point2D itsPoint2;
	private Point2D itsPoint3;
	private Point2D itsPoint4;
	private Point2D itsPoint5;
	private Point2D itsPoint6;
	private Point2D itsPoint7;
	private Point2D itsPoint8;

	public FloatingImagePanel(MVTopFrame theTopFrame)
	{
		super(theTopFrame);
		itsTopFrame = theTopFrame;
        setBorder(BorderFactory.createRaisedBevelBorder());
		// The panel listens to its own mouse and motion events.
		addMouseListener (this);
		addMouseMotionListener (this);
	}
	
	/*********************************************************************************************
	 * This Method passes parameters to transform
	 * the image on screen.
	 * @param 	isResized is a boolean which
	 * 			decides whether image size needs to be changed
	 * 			or not 
	 *call by:
	 *setImage
	 * 
	 * *********************************************************************************************/
	@Override
	public void setImageSize(boolean isResized)
	{
		// Without a resize, the size is read back from the current image and the rotation corner
		// offsets restart at 0.
		if(!isResized)
		{
			itsImageWidth = itsBufferedImage.getWidth();
			itsImageHeight = itsBufferedImage.getHeight();
			itsSrcRectLowerLeftX_New = 0;
			itsSrcRectLowerLeftX_Old = 0;
			itsSrcRectUpperLeftY_New = 0;
			itsSrcRectUpperLeftY_Old = 0;
		}
		// Both axes start from the approximate scale stored by setImage.
		double aMagnify = itsInitialMag_OrigImage;
		
		if (isResized && itsImageEditingParameters.isImageReDisplayed())
		{
			// enlargeImage also rewrites the stored enlarge factors, measured against the size at
			// loading. Line 103 still reads the old original, because arguments are evaluated
			// before the assignment.
			itsBufferedImage = enlargeImage(itsOriginalImage,itsImageEditingParameters.getImageEnlargeFactor_X(),itsImageEditingParameters.getImageEnlargeFactor_Y());
			itsOriginalImage = enlargeImage(itsOriginalImage,itsImageEditingParameters.getImageEnlargeFactor_X(),itsImageEditingParameters.getImageEnlargeFactor_Y());
			itsImageWidth = itsBufferedImage.getWidth();
			itsImageHeight = itsBufferedImage.getHeight();
		}
        // A current magnification of 0 marks the image as unzoomed. offScreenY, ScreenYD,
        // getCurrentMagnification_Y and zoomImage fall back to the initial magnification while it
        // is 0.
        if (!isResized)
        {
        	itsCurrentMagnification = 0;
        	itsCurrentMagnification_Y = 0;
        }
        itsInitialMagnification = aMagnify;
        // The Y initial magnification must be set before setZoomValueToDisplay_Y, which divides by
        // it. Here the Y zoom value comes out as 1.
        itsInitialMagnification_Y = aMagnify;
        itsZoomScale = itsInitialMagnification;
        itsDestWidth = itsDimension.width;
        itsDestHeight = itsDimension.height; 
        setZoomValueToDisplay(aMagnify);
        setZoomValueToDisplay_Y(itsInitialMagnification_Y);

        // Centres the source rectangle on the image and sizes it to what the panel shows. A panel
        // of 800x600 at magnification 2 shows 400x300, so a 1000x800 image gives (300, 250, 400,
        // 300).
        int aDrawingWidth = (int)Math.round(itsDestWidth/aMagnify);
        int aDrawingHeight = (int)Math.round(itsDestHeight/aMagnify);

        Rectangle r = new Rectangle(itsImageWidth/2  - (aDrawingWidth/2), itsImageHeight/2 - (aDrawingHeight/2),
                aDrawingWidth, aDrawingHeight);
        itsSrcRect = r;
        createImageArea();
        drawHandles();
        // Saved zoom, rotation and position are reapplied only for a resize, and not while
        // isImagesTobeCoregistered is set.
        if(!isImagesTobeCoregistered)
        {
        	if (isResized)
        		updateImageForDisplay (isResized);
        	
        }
    	revalidate();
    	repaint();
	}
	
	/*******************************************************************************************
	 * This Method takes out last set parameters of the 
	 * overlay image to transform the overlay image.
	 * 
	 * @param 	theImagePath is a string containig
	 * 			the image path 
	 * @param 	theBufferedImage is BufferedImage 
	 * 			to pass the image object to set
	 * @param 	theMbyZValue is to set M by Z Numbers
	 * 			as optional parameter
	 * @param	theImageType is the type of image
	 * @param	theFrameViewFrameNumber is the node no. to set image
	 * ********************************************************************************************/
	@Override
	public void setImage(String theImagePath,BufferedImage theBufferedImage,int theImageType,int theFrameViewFrameNumber,float theMbyZValue)
	{
		MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo)MVTopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(theFrameViewFrameNumber);
		setImage(theImagePath, theBufferedImage, theImageType,theFrameViewFrameNumber, theMbyZValue,aMVNodeDetailInfo);
	}
	
	/*******************************************************************************************
	 * This Method takes out last set parameters 
	 * to transform the screen image.
	 * @param 	theImagePath is a string containig
	 * 			the image path 
	 * @param 	theBufferedImage is BufferedImage 
	 * 			to pass the image object to set
	 * @param 	theMbyZValue is to set M by Z Numbers
	 * 			as optional parameter
	 * @param	theImageType is the type of image
	 * @param	theFrameViewFrameNumber is the node no. to set image
	 * @param	theMVNodeDetailInfo is the node detailed information object
	 * 
	 * call by:
	 * setImage
	 * *******************************************************************************************/
	@Override
	public void setImage(String theImagePath,BufferedImage theBufferedImage,int theImageType, int theFrameViewFrameNumber, float theMbyZValue, MVNodeDetailInfo theMVNodeDetailInfo)
	{
		itsImagePath = theImagePath;
        itsImageType = theImageType;
        itsFrameViewFrameNumber = theFrameViewFrameNumber;
        itsCurrentAngle = 0;
	    itsMbyZValue = theMbyZValue;
        try
        {
        	// An empty path keeps the image passed in. Otherwise the image is built by
        	// MVImageManager.createOpticalImage from the node's reconstitute parameters, using the
        	// overlay ones on the floatable overlay panel.
        	if(itsImagePath.length() != 0)
        	{
        		theBufferedImage = ImageIO.read(new File(itsImagePath));
        		ReConstituteImageInfo aReConstituteImageInfo = theMVNodeDetailInfo.getReConstituteImageInfo();
        		if(isFloatableOverlayOpticalImagePanel)
        		{
        			aReConstituteImageInfo = theMVNodeDetailInfo.getOverlayReConstituteImageInfo();
        		}
        		theBufferedImage = MVImageManager.createOpticalImage(itsImagePath,aReConstituteImageInfo.getImageDataParameters());
        	}
        	// Integer division, so the scale is a whole number. A 300x200 image gives min(800/300,
        	// 600/200) = min(2, 3) = 2, and any image wider than 800 or taller than 600 gives 0. A
        	// zero width or height throws ArithmeticException, which is caught below.
        	itsInitialScaleAtLoading = Math.min(800/theBufferedImage.getWidth(), 600/theBufferedImage.getHeight());
            if(itsInitialScaleAtLoading > 1) // To enlarge only the images which are smaller than the panelsize
            {
        		itsBufferedImage = enlargeImageToPanelSize(theBufferedImage,itsInitialScaleAtLoading);
                itsOriginalImage = enlargeImageToPanelSize(theBufferedImage,itsInitialScaleAtLoading);
            }
            else
            {
            	itsBufferedImage = theBufferedImage;
            	itsOriginalImage = theBufferedImage;
            }
            itsImageWidth = itsBufferedImage.getWidth(null);
            itsImageHeight = itsBufferedImage.getHeight(null);
            // Records the size after load-time enlargement; enlargeImage and
            // enlargeImageAsPerNewDim measure their factors against it.
            itsOrigImageWidth = itsBufferedImage.getWidth(null);
            itsOrigImageHeight = itsBufferedImage.getHeight(null);
            
            if(itsBufferedImage == null)
            {
                System.err.println("Image loading error");
            }
            else
            {
                itsDimension = getPreferredSize();
                itsInitialMag_OrigImage = getApproximateScale(itsBufferedImage);
                setImageSize(true);
            }
        }
        catch (Exception e)
        {
        	// Failures are only printed. The path, type, frame number and angle above are already
        	// updated by then.
        	e.printStackTrace();
        }
	}
	
	
	/*******************************************************************************************
	 * This Method enlarges the image by the
	 * given scale factors
	 * @param 	theBuffImage is the buffered image
	 * 			need to be enlarged
	 * @param 	theXScale is the value needs to be 
	 * 			scaled in X axis
	 * @param 	theYScale is the value needs to be 
	 * 			scaled in Y axis
	 * @return 	the modified(scaled) BufferImage
	 * 
	 * call by:
	 * setImageSize
	 * ********************************************************************************************/
	
	public BufferedImage enlargeImage(BufferedImage theBuffImage,double theXScale,double theYScale)
	{
		int aImageWidth = theBuffImage.getWidth();
		int aImageHeight = theBuffImage.getHeight();
		// Sizes are truncated. A result of 0 or less makes the BufferedImage constructor throw
		// IllegalArgumentException.
		int aScaledImageWidth = (int)(aImageWidth * theXScale);
		int aScaledImageHeight =(int) (aImageHeight * theYScale);
		// Factors are relative to the size at loading, not to the input. With 400 at loading and
		// an input of 400 scaled by 1.5, the factor is 600 / 400 = 1.5. A later call on that 600
		// image by 1.2 stores 720 / 400 = 1.8.
		double aX_Factor = (double)aScaledImageWidth/(double)itsOrigImageWidth;
		double aY_Factor = (double)aScaledImageHeight/(double)itsOrigImageHeight;
		itsImageEditingParameters.setImageEnlargeFactor_X(aX_Factor);
		itsImageEditingParameters.setImageEnlargeFactor_Y(aY_Factor);

		// The output is always ARGB with bicubic interpolation, whatever the input type.
		BufferedImage aScaledImage = new BufferedImage(aScaledImageWidth,aScaledImageHeight,BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = aScaledImage.createGraphics();
		AffineTransform aScaledTrans = AffineTransform.getScaleInstance(theXScale,theYScale);

		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics2D.drawImage(theBuffImage,aScaledTrans, null);
		graphics2D.dispose();
		return aScaledImage;
	}
	
	
	/********************************************************************************************
	 * This Method enlarges the image to
	 * the given new dimensions
	 * @param 	theBuffImage is the buffered image
	 * 			need to be enlarged
	 * @param 	theNewWidth is the new Width to 
	 * 			be used to refit image
	 * @param 	theNewHeight is the new Height to 
	 * 			be used to refit image
	 * @return 	 the modified(scaled) BufferImage
	 * 
	 * call by:
	 * zoomRight_NoRatio
	 * zoomDown_NoRatio
	 * zoomDiagonal_NoRatio
	 * zoomRight_WithRatio
	 * zoomDown_WIthRatio
	 * zoomDiagonal_WithRatio
	 * ****************************************************************************************/
	public BufferedImage enlargeImageAsPerNewDim(BufferedImage theBuffImage,int theNewWidth, int theNewHeight)
	{
		int aImageWidth = theBuffImage.getWidth();
		int aImageHeight = theBuffImage.getHeight();
		int aScaledImageWidth = theNewWidth;
		int aScaledImageHeight = theNewHeight;
		// Scales come from the target size: 400x300 to 450x300 gives 1.125 and 1.0. A target of 0
		// or less makes the BufferedImage constructor throw.
		double aXScale = (double)aScaledImageWidth/aImageWidth;
		double aYScale = (double)aScaledImageHeight/aImageHeight;
		double aX_Factor = (double)aScaledImageWidth/(double)itsOrigImageWidth;
		double aY_Factor = (double)aScaledImageHeight/(double)itsOrigImageHeight;
		itsImageEditingParameters.setImageEnlargeFactor_X(aX_Factor);
		itsImageEditingParameters.setImageEnlargeFactor_Y(aY_Factor);
		
		BufferedImage aScaledImage = new BufferedImage(aScaledImageWidth,aScaledImageHeight,BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = aScaledImage.createGraphics();
		AffineTransform aScaledTrans = AffineTransform.getScaleInstance(aXScale,aYScale);

		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics2D.drawImage(theBuffImage,aScaledTrans, null);
		graphics2D.dispose();
		return aScaledImage;
	}
	
	/****************************************************************************************
	 * Converts a screen (panel/frame windows) Y co-ordinate to
	 * the offscreen Y value in the source rectangle.
	 * @param theSY is the Y coordinate
	 * @return the converted Y coordinate
	 * ********************************************************************************************/
	@Override
	public int offScreenY(double theSY)
	{
		// A Y magnification of 0 means unzoomed, so the initial Y magnification is used.
		if(itsCurrentMagnification_Y == 0)
    		return itsSrcRect.y + (int)Math.round(theSY/itsInitialMagnification_Y);

		return itsSrcRect.y +(int)Math.round(theSY/itsCurrentMagnification_Y);
	}
	
	
	/**************************************************************************************
	 * Method rotates the image with given angle
	 * @param theAngle is the angle with which
	 * 		  image is to be rotated
	 * @param isResized is not used by this override
	 * @param isAngleEnteredByUser a boolean which is true when user
	 *        enters the angle in degree textfield instead of rotation bar
	 * @return  boolean value which is true if rotate is done otherwise false
	 * 
	 * call by:
	 * updateImageForDisplay
	 * zoom methods
	 * ****************************************************************************************/
	@Override
	public boolean rotateImage(int theAngle, boolean isResized, boolean isAngleEnteredByUser)
	{
	    int aAngleBeforeRotation = itsCurrentAngle;
	    boolean isRotated = true;	  
	    
	    Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(theAngle);	
	    // Rotation happens only when isAngleEnteredByUser is true and either the centre after
	    // rotation lies strictly inside the image or isSetToOriginal is set. Otherwise nothing
	    // changes and false is returned.
	    if( isAngleEnteredByUser && ((aNewCentrePoint.x > 0 && aNewCentrePoint.x < itsImageWidth && aNewCentrePoint.y > 0 && aNewCentrePoint.y < itsImageHeight) || isSetToOriginal ))
	    {
		    itsCurrentAngle =  theAngle;
		    // A single +360 brings angles from -360 up to -1 into 0..359; for example, -30 becomes
		    // 330.
		    if(itsCurrentAngle < 0)
		        itsCurrentAngle += 360;
		    itsRotatedTransform = new AffineTransform();
		    itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
		    AffineTransform aTranslationTransform;
		    // Angles of exactly 90, 180 or 270 take the earlier branch.
		    if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90)		    	
		    {
		    	
		    	aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
		    }
		    else if(itsCurrentAngle >=90 && itsCurrentAngle <= 180 )
		    	aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
		    else if(itsCurrentAngle >=180 && itsCurrentAngle <= 270 )
		    	aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
		    else
		    	aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
		    // preConcatenate makes the quadrant translation apply after the rotation.
		    itsRotatedTransform.preConcatenate(aTranslationTransform);		    
		    
		    AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform,AffineTransformOp.TYPE_BILINEAR);
		    // With a null destination the filter creates a new image. itsOriginalImage stays
		    // unrotated, so each rotation starts from it rather than adding to the last one.
		    itsBufferedImage = aTransformOp.filter(itsOriginalImage,null);	   
		    
		    AffineTransform aAffineTrnsf = new AffineTransform();
		    // The area is rotated by the full current angle about its own bounds centre, so this
		    // expects an unrotated area. rotateOverlayImage rotates by the change of angle
		    // instead.
		    aAffineTrnsf.rotate(Math.toRadians(itsCurrentAngle), itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());
		    itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);
		    updateHandles(aAffineTrnsf);
		    rotateSourceRectangle();
		    
		    // rotateSourceRectangle must run before these two lines. It moves the New corner
		    // offsets into Old and computes new ones, and the source rectangle is moved by their
		    // difference.
		    itsSrcRect.x = itsSrcRect.x - (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);
		    itsSrcRect.y = itsSrcRect.y - (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);
		    itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
		    
		    repaint();
    	    revalidate();
	    }
	    else
	    	isRotated = false;
	    return isRotated;
	}

	
	
	/**************************************************************************************
	 *This Method passes parameters to
	 *rotate the image with a given angle on panel
	 *@param theRotateAngle is the angle to
	 *		 which image is to be rotated
	 *********************************************************************************************/
	public void rotateOverlayImage(int theRotateAngle)
	{
	    AffineTransform itsRotatedTransform; 
	    int aAngleBeforeRotation = itsCurrentAngle;
		  
	     
	    itsCurrentAngle =  theRotateAngle;
	    
	    itsRotatedTransform = new AffineTransform();
	    itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
	    AffineTransform aTranslationTransform;
	    // Unlike rotateImage, a negative angle is not brought into 0..359 here and falls into the
	    // fourth-quadrant branch.
	    if(theRotateAngle >= 0 && theRotateAngle <= 90)
	    	aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, getBufferedOriginalImage());
	    else if(theRotateAngle >=90 && theRotateAngle <= 180 )
	    	aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, getBufferedOriginalImage());
	    else if(theRotateAngle >=180 && theRotateAngle <= 270 )
	    	aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, getBufferedOriginalImage());
	    else
	    	aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, getBufferedOriginalImage());
	    itsRotatedTransform.preConcatenate(aTranslationTransform);		    
	        
	    AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform,AffineTransformOp.TYPE_BILINEAR);
	    itsBufferedImage = aTransformOp.filter(itsOriginalImage,null);	   
	    setRotationalTransform(itsRotatedTransform);
	    rotateSourceRectangle();
	    
	    itsSrcRect.x = itsSrcRect.x - (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);
	    itsSrcRect.y = itsSrcRect.y - (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);
	    
	    AffineTransform aAffineTrnsf = new AffineTransform();
	    // Rotates the area only by the change of angle: 360 - old + new. For example, going from
	    // 30 to 45 gives 375 degrees, the same turn as 15.
	    aAffineTrnsf.rotate(Math.toRadians(360 - aAngleBeforeRotation + itsCurrentAngle), itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());
	    itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);
	    itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
	    updateHandles(aAffineTrnsf);
	    setMinXAndYPositionCoordinates();
	    // After rotating, the coregister dialog gets the new area, and the minimum handle
	    // coordinates above are refreshed.
	    itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
	    repaint();
	    revalidate();
	    repaint();
	}
	
	
	/*********************************************************************************************
	 * This method is to calculate the position of top left point,
	 * after rotation in source rectangle so that after updating 
	 * top left Y coordinate,image can be placed at the center of the panel
	 * 
	 *call by:
	 *rotateImage
	 *rotateOverlayImage
	 *********************************************************************************************/
	@Override
	public void rotateSourceRectangle()
	{
		// In each quadrant, Y comes from the corner that ends up topmost and X from the corner
		// that ends up leftmost after rotating about the image centre. At 0 degrees both are 0.
		// Results are truncated to int.
		if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90)
		{
			// Each New value is copied into Old before being replaced, so callers can shift by New
			// minus Old. A second call with an unchanged angle makes that difference zero.
			itsSrcRectUpperLeftY_Old = itsSrcRectUpperLeftY_New;	
			AffineTransform at1 = new AffineTransform();
    		at1.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated = at1.transform(new Point(0,0), null);
    		itsSrcRectUpperLeftY_New = (int)rotated.getY();
    		itsSrcRectLowerLeftX_Old = itsSrcRectLowerLeftX_New;
    		
    		AffineTransform at2 = new AffineTransform();
    		at2.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated2 = at2.transform(new Point(0,itsImageHeight), null);
    		itsSrcRectLowerLeftX_New = (int)rotated2.getX();
	    }
	    else if(itsCurrentAngle >=90 && itsCurrentAngle <= 180)
	    {
	    	itsSrcRectUpperLeftY_Old = itsSrcRectUpperLeftY_New;
	    	AffineTransform at2 = new AffineTransform();
    		at2.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated2 = at2.transform(new Point(0,itsImageHeight), null);
    		itsSrcRectUpperLeftY_New = (int)rotated2.getY(); 
    		itsSrcRectLowerLeftX_Old = itsSrcRectLowerLeftX_New;
    		
    		AffineTransform at3 = new AffineTransform();
    		at3.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated3 = at3.transform(new Point(itsImageWidth,itsImageHeight), null);
    		itsSrcRectLowerLeftX_New = (int)rotated3.getX();
	    }
	    else if(itsCurrentAngle >=180 && itsCurrentAngle <= 270)
	    {
	    	itsSrcRectUpperLeftY_Old = itsSrcRectUpperLeftY_New;
	    	AffineTransform at2 = new AffineTransform();
    		at2.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated2 = at2.transform(new Point(itsImageWidth,itsImageHeight), null);
    		itsSrcRectUpperLeftY_New = (int)rotated2.getY();    		
    		itsSrcRectLowerLeftX_Old = itsSrcRectLowerLeftX_New;
    		
    		AffineTransform at3 = new AffineTransform();
    		at3.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated3 = at3.transform(new Point(itsImageWidth,0), null);
    		itsSrcRectLowerLeftX_New = (int)rotated3.getX();
	    }
	    else
	    {
	    	itsSrcRectUpperLeftY_Old = itsSrcRectUpperLeftY_New;
	    	AffineTransform at2 = new AffineTransform();
    		at2.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated2 = at2.transform(new Point(itsImageWidth,0), null);
    		itsSrcRectUpperLeftY_New = (int)rotated2.getY();    	
    		itsSrcRectLowerLeftX_Old = itsSrcRectLowerLeftX_New;
    		
    		AffineTransform at3 = new AffineTransform();
    		at3.rotate(Math.toRadians(itsCurrentAngle),itsImageWidth/2,itsImageHeight/2);
    		Point2D rotated3 = at3.transform(new Point(0,0), null);
    		itsSrcRectLowerLeftX_New = (int)rotated3.getX();
	    }	
	}
	
	@Override
	public Point calculateNewCentreToVerify(int theXShiftValue,int theYShiftValue)
	{
		/**************************************************** 
		 *Creating the temprory Source rectangle for calculation
		 ****************************************************/
        Rectangle aTempSrcRect = new Rectangle(itsSrcRect.x, itsSrcRect.y, itsSrcRect.width,itsSrcRect.height);
        aTempSrcRect.x = aTempSrcRect.x + theXShiftValue;
        // A positive Y shift moves the rectangle up, matching shiftImageByUpdatingSrcRect.
        aTempSrcRect.y = aTempSrcRect.y - theYShiftValue;
        
        /*************************************************** 
         *By Default the new centre point will be the part 
         *of the final source rectangle
         ****************************************************/
        Point aNewCentrePoint = new Point();
        
        // The centre is the rectangle corner plus half the panel in source pixels. itsDestWidth/2
        // is integer division before the magnification is applied, so a width of 801 at
        // magnification 2 adds 200.
        if(itsCurrentMagnification == 0)
        	aNewCentrePoint.x = aTempSrcRect.x + (int)(itsDestWidth/2/itsInitialMagnification);
        else
        	aNewCentrePoint.x = aTempSrcRect.x + (int)(itsDestWidth/2/itsCurrentMagnification);
        
        if(itsCurrentMagnification == 0)
        	aNewCentrePoint.y = aTempSrcRect.y + (int)(itsDestHeight/2/itsInitialMagnification);
        else
        	aNewCentrePoint.y = aTempSrcRect.y + (int)(itsDestHeight/2/itsCurrentMagnification);      
        return aNewCentrePoint;
	}
	
	/*******************************************************************************************
	 * Converts source rectangle Y co-ordinate to
	 * screen (panel/frame windows) Y co-ordinates.
	 * @param theOffScreenSY is Y value on source image
	 * @return second dimension of point
	 * ******************************************************************************************/
	@Override	
	public int ScreenY_Initial(int theOffScreenSY)
	{
		// Always uses the initial Y magnification, whatever the zoom.
		return (int)((theOffScreenSY - itsSrcRect.y) * itsInitialMagnification_Y); 
	}
	
	/******************************************************************************************
	 * Converts source rectangle Y co-ordinate to
	 * screen (panel/frame windows) Y co-ordinates.
	 * @param theOffScreenSY
	 * @return second dimension of point
	 * 
	 * call by:
	 * zoomImage
	 * ******************************************************************************************/
	@Override
	public int ScreenY(int theOffScreenSY)
	{
		if(itsCurrentMagnification == 0)
			return (int)((theOffScreenSY - itsSrcRect.y) * itsInitialMagnification_Y);  // in case of non-scaled source image
		return (int)((theOffScreenSY - itsSrcRect.y) * itsCurrentMagnification_Y);
	}
	
	/**********************************************************************************************
	 *  Converts double values of off screen Y value to 
	 * double value of screen co-ordinate
	 * @param theOffScreenSY is Y value on source image
	 * @return second dimension of point
	 * 
	 * call by:
	 * zoomImage
	 * shiftImageHorizontally
	 * shiftImageVertically
	 *************************************************************************************************/
	@Override
	public double ScreenYD(int theOffScreenSY)
	{
		if(itsCurrentMagnification_Y == 0)
			return (theOffScreenSY - itsSrcRect.y) * itsInitialMagnification_Y; // in case of non-scaled source image
			
    	return (theOffScreenSY - itsSrcRect.y) * itsCurrentMagnification_Y;
	}
	
	
	/******************************************************************************************
	 * Sets zoom Y value of the overlayed image as the ratio
	 * of the given magnification to the initial Y magnification.
	 * 
	 * call by:
	 * setImageSize
	 * zoomImage
	 * *****************************************************************************************/
	public void setZoomValueToDisplay_Y(double theNewMag_Y)
	{
		// Ratio to the initial Y magnification: 0.3 against 0.5 gives 0.6, stored as 60 once
		// multiplied by 100.
		itsZoomValue_Y = theNewMag_Y/itsInitialMagnification_Y;
	}
	
	/*****************************************************************************************
	 * to return the current Angle value
	 * of the oberlaid image. 
	 * ****************************************************************************************/
	@Override
	public int getCurrentAngle()
	{
		return itsCurrentAngle;
	}
	
	/**********************************************************************************************
	 *This Method passes parameters to change
	 * the zooming value
	 * @param 	theNewZoomValue_X is the new X zoom value
	 * 			in percent of the initial magnification
	 * @param 	theNewZoomValue_Y is the new Y zoom value
	 * 			in percent of the initial magnification
	 * @param 	isValueEnteredByUser is a boolean value 
	 * 			which is true when the new zoom values
	 * 			are to be stored in the editing parameters
	 * @param 	isResized parameter indicating image is resized or not
	 * 
	 * call by
	 * zoom methods
	 * updateImageForDisplay
	 * *********************************************************************************************/
	public void zoomImage(double theNewZoomValue_X,double theNewZoomValue_Y,boolean isValueEnteredByUser,boolean isResized)
	{
        // Zoom values are percentages of the initial magnification: with an initial magnification
        // of 0.5, a value of 60 gives 0.3.
        double aNewMag_X = (theNewZoomValue_X * itsInitialMagnification)/100.0;
        double aNewMag_Y = (theNewZoomValue_Y * itsInitialMagnification_Y)/100.0;
                
        double itsPreviousXCornercoordinate = ScreenXD(0);
        // Captured before adjustSourceRectangle, which replaces itsSrcRect and the current
        // magnifications that ScreenXD and ScreenYD read.
        double itsPreviousYCornercoordinate = ScreenYD(0);
        
        double aPreviousMagnification_X;
        if(itsCurrentMagnification == 0)
        	aPreviousMagnification_X = itsInitialMagnification;
        else
        	aPreviousMagnification_X = itsCurrentMagnification;
        
        double aPreviousMagnification_Y;
        if(itsCurrentMagnification_Y == 0)
        	aPreviousMagnification_Y = itsInitialMagnification_Y;
        else
        	aPreviousMagnification_Y = itsCurrentMagnification_Y;
        
        setZoomValueToDisplay(aNewMag_X);
        setZoomValueToDisplay_Y(aNewMag_Y);
        
        adjustSourceRectangle(aNewMag_X,aNewMag_Y, itsDimension.getWidth()/ 2.0,itsDimension.getHeight()/ 2.0);
        /*============ Transforming the Area ===============*/
        
    	if(aNewMag_X != aPreviousMagnification_X || aNewMag_Y != aPreviousMagnification_Y) 
        {
        	// Reached only when either magnification differs exactly from the previous one. The
        	// handles follow this transform, while the area is rebuilt below.
        	AffineTransform aTrans = new AffineTransform();
        	
        	double aSrcRectscreenX = ScreenXD(0);
        	double aSrcRectscreenY= ScreenYD(0);
        	aTrans.translate((aSrcRectscreenX*aPreviousMagnification_X/aNewMag_X - itsPreviousXCornercoordinate)*aNewMag_X/aPreviousMagnification_X,
        			(aSrcRectscreenY*aPreviousMagnification_Y/aNewMag_Y - itsPreviousYCornercoordinate)*aNewMag_Y/aPreviousMagnification_Y);
        	
        	aTrans.scale(aNewMag_X/aPreviousMagnification_X,aNewMag_Y/aPreviousMagnification_Y);
        	itsImageArea = itsImageArea.createTransformedArea(aTrans);
           
            updateHandles(aTrans);	
        	
        	int aSrcRectScreenX = ScreenX(0);
        	int aSrcRectScreenY = ScreenY(0);
        	int aSrcRectScreenWidth = ScreenX(getImageWidth());
        	int aSrcRectScreenHeight = ScreenY(getImageHeight());
        	// The area becomes the axis-aligned screen rectangle of the whole image at the new
        	// magnifications.
        	itsImageArea = new Area(new Rectangle(aSrcRectScreenX, aSrcRectScreenY, aSrcRectScreenWidth - aSrcRectScreenX, aSrcRectScreenHeight - aSrcRectScreenY));
        }
    	
                		
    	// Stored as percentages only when isValueEnteredByUser is true; updateImageForDisplay
    	// passes false.
    	if (isValueEnteredByUser )
    	{
    		itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);
    		itsImageEditingParameters.setZoomCurrentValue_Y(itsZoomValue_Y * 100);
    	}

    	if(itsImageEditingParameters.isImageReDisplayed())//If the image was already at on previous positon on the panel then reset the Frame removed boolean.
    		isFrameRemoved = false;
    	
    	revalidate();
    	repaint();
	}
	
	//**********************************************************************
	//Method to Zoom i.e. Enlarge image on the right side 
	//**********************************************************************
	public void zoomRight_NoRatio(int theValue)
	{
		// Both calls read the same itsOriginalImage, so both copies come from the same source.
		itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight);
		itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight);
        
        // Order matters. setImageSize(false) reads the new size and resets offsets and
        // magnifications to 0. zoomImage applies the default 60 percent, and rotateImage reapplies
        // the current angle but skips it if the centre check fails. The shift restores the last
        // position before the dialog gets the new bounds and minimum coordinates.
        setImageSize(false);
        zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
        rotateImage(itsCurrentAngle,false,true);
        shiftImageAsPerLastLocation(false,false);
        itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
        setMinXAndYPositionCoordinates();
	}
	
	//**********************************************************************
	//Method to Zoom i.e. enlarge image on the downward side 
	//**********************************************************************
	public void zoomDown_NoRatio(int theValue)
	{
		itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth,itsImageHeight + theValue);
		itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth,itsImageHeight + theValue);
        
        setImageSize(false);

        zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
        rotateImage(itsCurrentAngle,false,true);
        shiftImageAsPerLastLocation(false,false);
        itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
        setMinXAndYPositionCoordinates();
	}
	//**********************************************************************
	//Method to Zoom i.e. enlarge image diagonally 
	//**********************************************************************
	public void zoomDiagonal_NoRatio(int theValue)
	{
		// Adds the same number of pixels on both axes, so the aspect ratio changes.
		itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight + theValue);
		itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight + theValue);
        
        setImageSize(false);
        zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
        rotateImage(itsCurrentAngle,false,true);
        shiftImageAsPerLastLocation(false,false);
        itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
        setMinXAndYPositionCoordinates();
	}
	
	
	//**********************************************************************
	//Method to Zoom i.e. enlarge image on the right side According to Aspect Ratio
	//**********************************************************************
	public void zoomRight_WithRatio(int theValue)
	{
		// The value is doubled, and height follows the aspect ratio. A 400x300 image with value 10
		// grows 20 wide and (int)(20 / 1.333) = 15 high, to 420x315.
		theValue = theValue * 2;
		double aRatio = (double)itsImageWidth/(double)itsImageHeight;
		int aYValue =(int) (theValue/aRatio); 
		
		itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight + aYValue);
		itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + theValue,itsImageHeight + aYValue);
        
        setImageSize(false);
        zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
        
        rotateImage(itsCurrentAngle,false,true);
        shiftImageAsPerLastLocation(false,false);
        itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
        setMinXAndYPositionCoordinates();
	}
	
	//**********************************************************************
	//Method to Zoom i.e. enlarge image on the down ward side According to Aspect Ratio
	//**********************************************************************
	public void zoomDown_WIthRatio(int theValue)
	{
		// A 400x300 image with value 10 grows 20 high and (int)(20 * 1.333) = 26 wide, to 426x320.
		// Truncation lets the ratio drift over repeated steps.
		theValue = theValue * 2;
		double aRatio = (double)itsImageWidth/(double)itsImageHeight;
		int aXValue =(int) (theValue * aRatio);  
		
		itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + aXValue,itsImageHeight + theValue);
		itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + aXValue,itsImageHeight + theValue);
        
        setImageSize(false);

        zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
        rotateImage(itsCurrentAngle,false,true);
        shiftImageAsPerLastLocation(false,false);
        itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
        setMinXAndYPositionCoordinates();
	}
	
	
//**********************************************************************
//Method to Zoom i.e. enlarge image diagonally According to Aspect Ratio
//**********************************************************************
public void zoomDiagonal_WithRatio(int theValue)
{
	// Grows the same way as zoomDown_WIthRatio, driven by the height.
	theValue = theValue * 2;
	double aRatio = (double)itsImageWidth/(double)itsImageHeight;
	int aXValue =(int) (theValue * aRatio);  
	
	itsBufferedImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + aXValue,itsImageHeight + theValue);
	itsOriginalImage = enlargeImageAsPerNewDim(itsOriginalImage,itsImageWidth + aXValue,itsImageHeight + theValue);
    
    setImageSize(false);

    zoomImage(DEFAULT_OVERLAID_ZOOM_X_AXIS,DEFAULT_OVERLAID_ZOOM_Y_AXIS,true,false);
    rotateImage(itsCurrentAngle,false,true);
    shiftImageAsPerLastLocation(false,false);
    itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsImageArea);
    setMinXAndYPositionCoordinates();
}
	
	
	
	/***********************************************************************************************
	 *This Method passes parameters to update the source 
	 *rectangle(dx,dy,width,height) according to new
	 *magnification
	 *@param theNewMag_X is the new X magnification
	 *		 multiplying factor
	 *@param theNewMag_Y is the new Y magnification
	 *		 multiplying factor
	 *@param theSX is horizontal factor for calculation
	 *@param theSY is vertical factor for calculation
	 *
	 *Call By
	 *zoomImage
	 *************************************************************************************************/
	public void adjustSourceRectangle(double theNewMag_X,double theNewMag_Y,double theSX,double theSY)
    {
       // The source rectangle size is the panel size divided by the magnification: 800 / 0.3
       // rounds to 2667.
       int aNewWidth = (int)Math.round(itsDestWidth/theNewMag_X);
       int aNewHeight = (int)Math.round(itsDestHeight/theNewMag_Y);

       // Unless isSetToOriginal is set, theSX and theSY are screen coordinates. They are converted
       // with the previous magnification, since the new one is stored only below. When it is set,
       // they are taken as source coordinates already.
       if(!isSetToOriginal)
       {
	        theSX = offScreenX(theSX);
	        theSY = offScreenY(theSY);
       }
       
        // aNewWidth / 2 is integer division. With a centre of 500 and a width of 2667, the
        // rectangle starts at x = -833.
        itsSrcRect = new Rectangle((int)Math.round(theSX - aNewWidth / 2),(int)Math.round(theSY - aNewHeight / 2),aNewWidth, aNewHeight);
        itsCurrentMagnification = theNewMag_X;
        itsCurrentMagnification_Y = theNewMag_Y;
        // isSetToOriginal applies to one call only.
        isSetToOriginal = false;
    }
	

	//**********************************************************************
	//Method to Shift the image Horizontally
	//**********************************************************************
	public void shiftImageHorizontally(int theXValue)
	{
		double aDestWidth = itsDimension.getWidth();
		double aImageWidth = itsSrcRect.width;
		// Converts screen pixels to source pixels. With a panel 800 wide showing a source width of
		// 400, the ratio is 2 and a shift of 10 moves the source rectangle by 5. The int cast
		// drops shifts smaller than the ratio.
		double aXRatio = aDestWidth/aImageWidth;
		
		double itsPreviousXCornercoordinate = ScreenXD(0);
        double itsPreviousYCornercoordinate = ScreenYD(0);
        
		// A positive value moves the source rectangle right, so the image moves left on screen.
		itsSrcRect.x = itsSrcRect.x + (int)(theXValue/aXRatio);
		
		/********************************************
		 *Transforming the ImageArea
		 *********************************************/
		AffineTransform aTransform = new AffineTransform();
		
		double aSrcRectscreenX = ScreenXD(0);
    	double aSrcRectscreenY= ScreenYD(0);
		
		// The area and handles move by the change in the screen position of the source origin, so
		// they stay over the image.
		aTransform.translate(aSrcRectscreenX - itsPreviousXCornercoordinate,aSrcRectscreenY - itsPreviousYCornercoordinate);
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		
		Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());  
	    itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
	    
	    updateHandles(aTransform);
	    setMinXAndYPositionCoordinates();
	}
	
	
	//**********************************************************************
	//Method to Shift the image Vertically
	//**********************************************************************
	public void shiftImageVertically(int theYValue)
	{
		double aDestHeight = itsDimension.getHeight();
		double aImageHeight = itsSrcRect.height;
		double aYRatio = aDestHeight/aImageHeight;
		
		double itsPreviousXCornercoordinate = ScreenXD(0);
        double itsPreviousYCornercoordinate = ScreenYD(0);
        
		
		// A positive value decreases y, moving the source rectangle up and the image down on
		// screen.
		itsSrcRect.y = itsSrcRect.y - (int)(theYValue/aYRatio);
		
		/********************************************
		 *Transforming the ImageArea
		 *********************************************/
		AffineTransform aTransform = new AffineTransform();
		
		double aSrcRectscreenX = ScreenXD(0);
    	double aSrcRectscreenY= ScreenYD(0);
		
		aTransform.translate(aSrcRectscreenX - itsPreviousXCornercoordinate,aSrcRectscreenY - itsPreviousYCornercoordinate);
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		
		Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());  
	    itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
	    
	    updateHandles(aTransform);
	    setMinXAndYPositionCoordinates();
	}
	
	
	//*****************************************************************
	//Updates the ImageArea's Horizontal Location 
	//*****************************************************************
	public void updateOpticalFloatingImageHorizontally(int theShiftValue)
	{
		// Relies on itsMinXPoint from the last setMinXAndYPositionCoordinates. With the leftmost
		// handle at 120 and a target of 100, the shift is 20 and the image moves left to 100.
		int aShiftedValue = (int) itsMinXPoint - theShiftValue;
		shiftImageHorizontally(aShiftedValue);
		repaint();
	}
	
	//*****************************************************************
	//Updates the ImageArea's Vertical Location
	//*****************************************************************
	public void updateOpticalFloatingImageVertically(int theShiftValue)
	{
		// Negated because shiftImageVertically subtracts its value. With the topmost handle at 120
		// and a target of 100, -20 is passed, which raises the source rectangle's y and moves the
		// image up.
		int aShiftedValue = (int) itsMinYPoint - theShiftValue;
		shiftImageVertically(-aShiftedValue);
		repaint();
	}
	

	/*********************************************************************************************
	 *This Method shifts the image back to its last
	 *position relative to the current initial rectangle
	 *@param  theResized is true if the image was resized
	 *@param  theFramedRemoved is true if the frame was removed
	 *call by:
	 *updateImageForDisplay
	 *zoom methods
	 **********************************************************************************************/
	@Override
	public void shiftImageAsPerLastLocation(boolean theResized,boolean theFramedRemoved)
	{
		/****************************************************************************************
		 * In brief, this methos transforms the last Position of the image 
		 * 
		 * 
		 ******************************************************************************************/
		
		/***********************************************
		 * First transforming the previous center point 
		 * according to the current initial rectangle
		 ***********************************************/
		Rectangle2D aCurrentInitialRect = itsImageEditingParameters.getImageRectInitial();
		double aPreviousCentreX = itsImageEditingParameters.getImageCentrePoint().getX();
		double aPreviousCentreY = itsImageEditingParameters.getImageCentrePoint().getY();
		// Ratios of the previous to the current initial rectangle size. This is double arithmetic,
		// so a zero current width or height gives an infinite or NaN ratio rather than an
		// exception.
		double aScaleRatio  = itsPreviousInitialRect.getWidth()/aCurrentInitialRect.getWidth();
		double aScaleRatio_Y  = itsPreviousInitialRect.getHeight()/aCurrentInitialRect.getHeight(); 
		double aPreviousCentreX_New;
		
		double aPreviousCentreY_New;
		
		double aBlankWidthDiff;	//Width in pixels of the blank space between new and old initial rect
		
		// Worked example: previous width 800 and current width 400 give a ratio of 2. With
		// previous x 0, current x 100 and a saved centre of 400, the blank difference is 200, and
		// the centre maps to (400 + 200) / 2 = 300.
		if(aScaleRatio >= 1.0)
			aBlankWidthDiff = (aCurrentInitialRect.getX()*aScaleRatio - itsPreviousInitialRect.getX());
		else
			aBlankWidthDiff = (aCurrentInitialRect.getX() - (itsPreviousInitialRect.getX()/aScaleRatio));

		double aBlankHeightDiff;
		
		if(aScaleRatio_Y >= 1.0)
			aBlankHeightDiff = (aCurrentInitialRect.getY()*aScaleRatio_Y - itsPreviousInitialRect.getY());
		else
			aBlankHeightDiff = (aCurrentInitialRect.getY() - (itsPreviousInitialRect.getY()/aScaleRatio_Y));
		
		aPreviousCentreX_New = 0.0;
		aPreviousCentreY_New = 0.0;
		if(aScaleRatio < 1.0)
		{
				aPreviousCentreX_New = (aPreviousCentreX/aScaleRatio);
				aPreviousCentreX_New = aPreviousCentreX_New + aBlankWidthDiff;
		}
		else
		{
			aPreviousCentreX_New = aPreviousCentreX + aBlankWidthDiff;
			aPreviousCentreX_New = (aPreviousCentreX_New/aScaleRatio);
		}
		
		if(aScaleRatio_Y < 1.0)
		{
				aPreviousCentreY_New = (aPreviousCentreY/aScaleRatio_Y);
				aPreviousCentreY_New = aPreviousCentreY_New + aBlankHeightDiff;
		}
		else
		{
			aPreviousCentreY_New = aPreviousCentreY + aBlankHeightDiff;
			aPreviousCentreY_New = (aPreviousCentreY_New/aScaleRatio_Y);
		}
		/***********************************************
		 * USING UPDATED PREVIOUS CENTRE
		 * (On Screen DERIVED WHICH IS SIGNIFICANT)
		 * TO CALCULATE THE CURRENT POSITION DEPENDING ON
		 * DELTA FROM PREVIOUS CENTRE
		 ***********************************************/
		
		double aCurrentCentreX = itsImageArea.getBounds2D().getCenterX();
		double aCurrentCentreY = itsImageArea.getBounds2D().getCenterY();
		
		double aDeltaX_Onscreen;
		double aDeltaY_Onscreen;
		
		// The screen distance between the area's centre and where the saved centre maps to. It is
		// converted to source pixels with the current magnification (or the initial one while
		// unzoomed) and truncated toward zero.
		aDeltaX_Onscreen = aCurrentCentreX - aPreviousCentreX_New;
		aDeltaY_Onscreen = aCurrentCentreY - aPreviousCentreY_New;
		
		int aDeltaX_Offscreen;
		if(itsCurrentMagnification == 0)
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsInitialMagnification);
		else
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsCurrentMagnification);
		int aDeltaY_Offscreen;
		if(itsCurrentMagnification_Y == 0)
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsInitialMagnification_Y);
		else
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsCurrentMagnification_Y);
		
		
		
		// Y is negated because shiftImageByUpdatingSrcRect subtracts its Y argument.
		if(!theResized && !theFramedRemoved && aScaleRatio == 1.0)
			shiftImageByUpdatingSrcRect(aDeltaX_Offscreen,-aDeltaY_Offscreen);	//Need to negate as per this method requirements
		else
		shiftImageByUpdatingSrcRect(aDeltaX_Offscreen,-aDeltaY_Offscreen);	//Need to negate as per this method requirements
		
		
	}
	
	/*********************************************************************************************
	 * This method is helper method for ShiftImageAsPerLastLocaion method.
	 * Shifts the image by updating the source Rectangle
	 * 
	 *call by:
	 *ShiftImageAsPerLastLocation
	 *********************************************************************************************/
	private void shiftImageByUpdatingSrcRect(int theXShiftValue,int theYShiftValue)
	{
		// A positive Y shift moves the source rectangle up. The area and handles move the opposite
		// way, scaled by the magnifications, so they stay over the image.
		itsSrcRect.x = itsSrcRect.x+theXShiftValue;
		itsSrcRect.y = itsSrcRect.y-theYShiftValue;
		
		
		/********************************************
		 *Transforming the ImageArea
		 *********************************************/
		AffineTransform aTransform = new AffineTransform();
		aTransform.translate(-theXShiftValue*getCurrentMagnification(),
				theYShiftValue*getCurrentMagnification_Y());
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		updateHandles(aTransform);
		revalidate();
    	repaint();
	}
	
	
	/*********************************************************************************************
	 * This Method updates image as per the last node
	 * selected and depending for the tab that is maximized or normal
	 *@param 	isResized is a boolean which will be true if size
	 * 			is changed
	 *call by :
	 *setImageSize
	 * *******************************************************************************************/
	@Override
	public void updateImageForDisplay(boolean isResized)
	{
		// Captured before zoomImage runs, because zoomImage clears isFrameRemoved once the image
		// has been displayed before. The shift below needs the value as it was on entry.
		boolean aFrameRemoved = isFrameRemoved;
		
		if(itsImageEditingParameters.getZoomCurrentValue() != 0 || itsImageEditingParameters.getZoomCurrentValue_Y()!=0)
       	{
			// Clearing the X and Y magnifications makes zoomImage take the initial magnifications as
			// the previous ones, so the area scales from the initial size.
			itsCurrentMagnification = 0;
			itsCurrentMagnification_Y = 0;
			// The maximize dialog uses the default zoom values and skips the shift to the last
			// location.
			if(isShownOnMaximizeDlg)
				zoomImage(itsImageEditingParameters.getZoomDefaultValue(),itsImageEditingParameters.getZoomDefaultValue_Y(),false,isResized);
			else
				zoomImage(itsImageEditingParameters.getZoomCurrentValue(),itsImageEditingParameters.getZoomCurrentValue_Y(),false,isResized);
            
       	}

        if (itsImageEditingParameters.getDegreeOfRotationCurrentValue() != 0)
        {
        	// Offsets are zeroed so that rotateSourceRectangle measures the corner shift from the
        	// unrotated image. Leftover values would move the source rectangle by an old
        	// difference.
        	itsSrcRectLowerLeftX_Old = 0;
        	itsSrcRectLowerLeftX_New = 0;
        	itsSrcRectUpperLeftY_Old = 0;
        	itsSrcRectUpperLeftY_New = 0;
        	boolean isAngleEnteredByUser = true;
        	rotateImage(itsImageEditingParameters.getDegreeOfRotationCurrentValue(),isResized,isAngleEnteredByUser);
        }
       
        // On first display, the source point under the panel centre is recorded as the current X
        // and Y coordinate.
        if(!itsImageEditingParameters.isImageReDisplayed())
        {
        	itsImageEditingParameters.setXCoordinateCurrentValue(offScreenX(itsDestWidth/2));
         	itsImageEditingParameters.setYCoordinateCurrentValue(offScreenY(itsDestHeight/2));
        }
        // Stored from the X zoom only; the Y percentage is stored by zoomImage for user input.
        itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);
        if(itsImageEditingParameters.isImageReDisplayed() && !isShownOnMaximizeDlg)
			shiftImageAsPerLastLocation(isResized,aFrameRemoved);

		Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());  
		itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
		
        // Set last: zoomImage, the coordinate recording above and the shift all branch on
        // isImageReDisplayed. Setting it earlier would change what this pass does.
        itsImageEditingParameters.setImageReDisplayed(true); 
        
	}
	
	public double getCurrentMagnification_Y()
	{
		// 0 means unzoomed, so the initial Y magnification is returned.
		if(itsCurrentMagnification_Y == 0)
			return itsInitialMagnification_Y;
		return itsCurrentMagnification_Y;
	}
	
	public void setCurrentMagnification_Y(double theCurrentMag)
	{
		itsCurrentMagnification_Y = theCurrentMag;
	}
	
	public double getInitialMagnification_Y()
	{
		return itsInitialMagnification_Y;
	}
	
	public void setInitialMagnification_Y(double theInitialMag)
	{
		itsInitialMagnification_Y = theInitialMag;
	}
	
	public boolean isKeepRatioChecked()
    {
		return isKeepRatioChecked;
    }
	
	public void setKeepRatioChecked(boolean theIskeepRatioChecked)
    {	
		isKeepRatioChecked = theIskeepRatioChecked;
    }
	
	/******************************************************************************************
	 * This method creates the 8 Handles and the center handle for
	 * the determining the boundary of the  ImageArea.
	 * In essect these handles determine in which 
	 * control handle, the mouse cursor is in.
	 *******************************************************************************************/
	public void drawHandles()
	{
		// Points 1 to 4 are the corners of the area's axis-aligned bounds, clockwise from
		// top-left. Points 5 to 8 are the midpoints of the top, right, bottom and left edges.
		int HANDLE_SIZE = 8;
		int HANDLE_HALF_SIZE = 4;
		
		// First point of image area.
		itsPoint1 = new Point2D.Double(itsImageArea.getBounds().x, itsImageArea.getBounds().y);
		// Second point of image area.
		itsPoint2 = new Point2D.Double(itsImageArea.getBounds().x + itsImageArea.getBounds().width,
				itsImageArea.getBounds().y);
		// Third point of image area.
		itsPoint3 = new Point2D.Double(itsImageArea.getBounds().x + itsImageArea.getBounds().width,
				itsImageArea.getBounds().y + itsImageArea.getBounds().height);
		// Fourth point of image area.
		itsPoint4 = new Point2D.Double(itsImageArea.getBounds().x,
				itsImageArea.getBounds().y + itsImageArea.getBounds().height);
		// Fifth point of image area.
		itsPoint5 = new Point2D.Double((itsPoint1.getX() + itsPoint2.getX())/2,
				(itsPoint1.getY() + itsPoint2.getY())/2);
		// Sixth point of image area.
		itsPoint6 = new Point2D.Double((itsPoint2.getX() + itsPoint3.getX())/2,
				(itsPoint2.getY() + itsPoint3.getY())/2);
		// Seventh point of image area.
		itsPoint7 = new Point2D.Double((itsPoint3.getX() + itsPoint4.getX())/2,
				(itsPoint3.getY() + itsPoint4.getY())/2);
		// Eight point of image area.
		itsPoint8 = new Point2D.Double((itsPoint4.getX() + itsPoint1.getX())/2,
				(itsPoint4.getY() + itsPoint1.getY())/2);
		
		// Each handle is an 8-pixel square centred on its point. The point is truncated to int
		// before the half size is subtracted.
		itsOverlayHandle1 = new Area(new Rectangle((int)itsPoint1.getX() - HANDLE_HALF_SIZE,(int)itsPoint1.getY() - HANDLE_HALF_SIZE ,HANDLE_SIZE,HANDLE_SIZE)); 
		itsOverlayHandle2 = new Area(new Rectangle((int)itsPoint2.getX() - HANDLE_HALF_SIZE,(int)itsPoint2.getY()- HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle3 = new Area(new Rectangle((int)itsPoint3.getX() - HANDLE_HALF_SIZE,(int)itsPoint3.getY()- HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle4 = new Area(new Rectangle((int)itsPoint4.getX() - HANDLE_HALF_SIZE,(int)itsPoint4.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		
		itsOverlayHandle5 = new Area(new Rectangle((int)itsPoint5.getX() - HANDLE_HALF_SIZE,(int)itsPoint5.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle6 = new Area(new Rectangle((int)itsPoint6.getX() - HANDLE_HALF_SIZE,(int)itsPoint6.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle7 = new Area(new Rectangle((int)itsPoint7.getX() - HANDLE_HALF_SIZE,(int)itsPoint7.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle8 = new Area(new Rectangle((int)itsPoint8.getX() - HANDLE_HALF_SIZE,(int)itsPoint8.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		
		// The centre handle always comes from the centre of the area's bounding box, here and in
		// updateHandles.
		itsOverlayHandleCenter = new Area(new Rectangle((int)itsImageArea.getBounds2D().getCenterX() - HANDLE_HALF_SIZE,(int)itsImageArea.getBounds2D().getCenterY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		
	}
	
	/*****************************************************************************************
	 * Updates the geometry of the the control handles or the
	 * 8 Points array of the image area.
	 * @param theAffTrns is the current Affine transformation
	 * applied to the Image Area. This is applied to the 8 Points Array,
	 * to keep the control handles proportial to the Image Area Rectangle.
	 *******************************************************************************************/
	public void updateHandles(AffineTransform theAffTrns)
	{
		// Points are transformed rather than rebuilt from the bounds, so after rotation the
		// handles stay on the rotated corners and edge midpoints, not on the bounding box.
		itsPoint1 = theAffTrns.transform(itsPoint1, null);
		itsPoint2 = theAffTrns.transform(itsPoint2, null);
		itsPoint3 = theAffTrns.transform(itsPoint3, null);
		itsPoint4 = theAffTrns.transform(itsPoint4, null);
		itsPoint5 = theAffTrns.transform(itsPoint5, null);
		itsPoint6 = theAffTrns.transform(itsPoint6, null);
		itsPoint7 = theAffTrns.transform(itsPoint7, null);
		itsPoint8 = theAffTrns.transform(itsPoint8, null);
		
		int HANDLE_SIZE = 8;
		int HANDLE_HALF_SIZE = 4;
		
		itsOverlayHandle1 = new Area(new Rectangle((int)itsPoint1.getX() - HANDLE_HALF_SIZE,(int)itsPoint1.getY() - HANDLE_HALF_SIZE ,HANDLE_SIZE,HANDLE_SIZE)); 
		itsOverlayHandle2 = new Area(new Rectangle((int)itsPoint2.getX() - HANDLE_HALF_SIZE,(int)itsPoint2.getY()- HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle3 = new Area(new Rectangle((int)itsPoint3.getX() - HANDLE_HALF_SIZE,(int)itsPoint3.getY()- HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle4 = new Area(new Rectangle((int)itsPoint4.getX() - HANDLE_HALF_SIZE,(int)itsPoint4.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		
		itsOverlayHandle5 = new Area(new Rectangle((int)itsPoint5.getX() - HANDLE_HALF_SIZE,(int)itsPoint5.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle6 = new Area(new Rectangle((int)itsPoint6.getX() - HANDLE_HALF_SIZE,(int)itsPoint6.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle7 = new Area(new Rectangle((int)itsPoint7.getX() - HANDLE_HALF_SIZE,(int)itsPoint7.getY()- HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		itsOverlayHandle8 = new Area(new Rectangle((int)itsPoint8.getX() - HANDLE_HALF_SIZE,(int)itsPoint8.getY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
		
		itsOverlayHandleCenter = new Area(new Rectangle((int)itsImageArea.getBounds2D().getCenterX() - HANDLE_HALF_SIZE,(int)itsImageArea.getBounds2D().getCenterY() - HANDLE_HALF_SIZE,HANDLE_SIZE,HANDLE_SIZE));
	}

	/**
	 * Returns true when at least one of the 8 handle points, rotated by the change to
	 * theRotateAngle about the area centre, lies strictly inside the panel inset by
	 * ImageCoregisterDlg.BOUNDARY_PADDING. Nothing is changed.
	 */
	public boolean checkOverlayBeforeRotate(int theRotateAngle) {
		boolean aRotateOverlay = false;
		Point2D rotated1;
		Point2D rotated2;
		Point2D rotated3;
		Point2D rotated4;
		Point2D rotated5;
		Point2D rotated6;
		Point2D rotated7;
		Point2D rotated8;
		AffineTransform at1 = new AffineTransform();
		at1.rotate(Math.toRadians(360 - itsCurrentAngle + theRotateAngle),itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());
		
		rotated1 = at1.transform(new Point2D.Double(itsPoint1.getX(),itsPoint1.getY()), null);
		rotated2 = at1.transform(new Point2D.Double(itsPoint2.getX(),itsPoint2.getY()), null);
		rotated3 = at1.transform(new Point2D.Double(itsPoint3.getX(),itsPoint3.getY()), null);
		rotated4 = at1.transform(new Point2D.Double(itsPoint4.getX(),itsPoint4.getY()), null);
		rotated5 = at1.transform(new Point2D.Double(itsPoint5.getX(),itsPoint5.getY()), null);
		rotated6 = at1.transform(new Point2D.Double(itsPoint6.getX(),itsPoint6.getY()), null);
		rotated7 = at1.transform(new Point2D.Double(itsPoint7.getX(),itsPoint7.getY()), null);
		rotated8 = at1.transform(new Point2D.Double(itsPoint8.getX(),itsPoint8.getY()), null);
		
		Point2D[] aPointArray = new Point2D[8];
		aPointArray[0] = rotated1;
		aPointArray[1] = rotated2;
		aPointArray[2] = rotated3;
		aPointArray[3] = rotated4;
		aPointArray[4] = rotated5;
		aPointArray[5] = rotated6;
		aPointArray[6] = rotated7;
		aPointArray[7] = rotated8;
		
		int aXLowerLimit = ImageCoregisterDlg.BOUNDARY_PADDING;
		int aYLowerLimit = ImageCoregisterDlg.BOUNDARY_PADDING;
		int aXUpperLimit = itsDestWidth - ImageCoregisterDlg.BOUNDARY_PADDING;
		int aYUpperLimit = itsDestHeight - ImageCoregisterDlg.BOUNDARY_PADDING;
		
		for(int i = 0; i < aPointArray.length; i++)
		{
			int aXValue = (int) aPointArray[i].getX();
			int aYValue = (int) aPointArray[i].getY(); 
			// A point exactly on the padded boundary counts as outside; coordinates are truncated
			// to int first.
			if(aXValue > aXLowerLimit && aXValue < aXUpperLimit && aYValue > aYLowerLimit && aYValue < aYUpperLimit )
			{
				aRotateOverlay = true;
				break;
			}
			
		}
		
		return aRotateOverlay;
	}

	
	/**
	 * The X and Y minima are taken independently, so they can come from different handle points.
	 * The result goes to the coregister dialog and is read by
	 * updateOpticalFloatingImageHorizontally and updateOpticalFloatingImageVertically.
	 */
	void setMinXAndYPositionCoordinates()
	{
		
		double[] aXArray = new double[8];
		aXArray[0] = itsPoint1.getX();
		aXArray[1] = itsPoint2.getX();
		aXArray[2] = itsPoint3.getX();
		aXArray[3] = itsPoint4.getX();
		aXArray[4] = itsPoint5.getX();
		aXArray[5] = itsPoint6.getX();
		aXArray[6] = itsPoint7.getX();
		aXArray[7] = itsPoint8.getX();
		double[] aYArray = new double[8];
		aYArray[0] = itsPoint1.getY();
		aYArray[1] = itsPoint2.getY();
		aYArray[2] = itsPoint3.getY();
		aYArray[3] = itsPoint4.getY();
		aYArray[4] = itsPoint5.getY();
		aYArray[5] = itsPoint6.getY();
		aYArray[6] = itsPoint7.getY();
		aYArray[7] = itsPoint8.getY();
	
		Arrays.sort(aXArray);
		Arrays.sort(aYArray);
		itsMinXPoint = aXArray[0];
		itsMinYPoint = aYArray[0];
		itsTopFrame.getMVImageManager().getImageCoregisterDlg().updatePositionCoordinates((int)itsMinXPoint, (int)itsMinYPoint);
	}
	
	public Area getOverlayHandle1()
	{
		return itsOverlayHandle1;
	}

	public Area getOverlayHandle2()
	{
		return itsOverlayHandle2;
	}
	
	public Area getOverlayHandle3()
	{
		return itsOverlayHandle3;
	}
	
	public Area getOverlayHandle4()
	{
		return itsOverlayHandle4;
	}
	
	public Area getOverlayHandle5()
	{
		return itsOverlayHandle5;
	}
	
	public Area getOverlayHandle6()
	{
		return itsOverlayHandle6;
	}

	public Area getOverlayHandle7()
	{
		return itsOverlayHandle7;
	}
	
	
	public Area getOverlayHandle8()
	{
		return itsOverlayHandle8;
	}
	
	public Area getOverlayHandleCenter()
	{
		return itsOverlayHandleCenter;
	}
	
}
