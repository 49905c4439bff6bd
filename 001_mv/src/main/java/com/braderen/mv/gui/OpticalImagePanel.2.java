package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.roi.manager.ROIManager;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Panel that shows an optical image. It supports zooming, the source rectangle that selects
 * the visible area, coordinate conversion between screen and image space, and horizontal or
 * vertical flipping of the image.
 */
@SuppressWarnings("serial")
public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener 
{
    protected BufferedImage itsBufferedImage;
    protected BufferedImage itsOriginalImage;
    protected Dimension itsDimension;
    protected MVTopFrame itsTopFrame;
    protected int itsImageWidth;
    protected int itsImageHeight;
    /**
     * 0.0 marks the state before any zoom; every conversion then falls back to
     * itsInitialMagnification.
     */
    protected double itsCurrentMagnification = 0.0;
    protected double itsInitialMagnification = 1.0;
    protected double itsZoomValue;
    /**
     * This is in degrees. flipImage replaces it with 360 minus itself whenever it is non-zero.
     */
    protected int itsCurrentAngle = 0;
    protected Rectangle itsSrcRect;
    protected int itsDestWidth;
    protected int itsDestHeight;
    private boolean isSetToOriginal = false;
    private ROIManager itsROIManager;
    protected Area itsImageArea;
    private boolean isFlippedHorizontal = false;
    private boolean isFlippedVertical = false;
    protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();
    protected AffineTransform itsRotatedTransform = new AffineTransform();

    /**
     * Zooms out the displayed image to the next lower zoom level.
     */
    public void zoomOut() 
    {
        // Already at the lowest zoom level.
        if ((itsZoomValue / 100) == itsZoomLevelsForDisplay[0]) 
        {
            return;
        }
        // Find the new magnification level
        double aNewMag = getLowerZoomLevel(itsZoomValue);
        // Nothing changes when the lower level equals the current magnification.
        if (aNewMag != itsCurrentMagnification) {
            // Store the coordinates of the corners of off screen image
            // which are displayed on the screen.
            calculatePreviousOffScreen();
            // Calculate the screen coordinates correspond to the offscreen
            // coordinates of the corner.
            double itsPreviousXCornercoordinate = ScreenXD(0);
            double itsPreviousYCornercoordinate = ScreenYD(0);
            double aPreviousMagnification;
            // If image is not zoomed in or out before, set the
            // image is in its original size. The original size made equal to
            // the magnification which makes the image appears in its original size
            if (itsCurrentMagnification == 0.0) {
                aPreviousMagnification = itsInitialMagnification;
            } else {
                aPreviousMagnification = itsCurrentMagnification;
            }
            // Set the display zoom value for the new magnification
            this.setZoomValueToDisplay(aNewMag);
            // Adjust the source rectangle according to the new magnification
            // A new source rectangle with new width and height will be created
            adjustSourceRectangle(aNewMag,
                    itsDimension.getWidth() / 2.0, itsDimension
                            .getHeight() / 2.0);
            // ScreenXD(0) and ScreenYD(0) are read once before and once after
            // adjustSourceRectangle. The first pair gives the old corner and the second gives the
            // new one, so these calls must stay on their own side of it.
            AffineTransform aTrans = new AffineTransform();
            // Calculate the screen coordinates of the corner of new source rectangle.
            double aSrcRectscreenX = ScreenXD(0);
            double aSrcRectscreenY = ScreenYD(0);
            /* Translate the image with the difference between
             * previous corner coordinates and the corner coordinates of new source rectangle.
             */
            aTrans
                    .translate(
                            (((aSrcRectscreenX * aPreviousMagnification) / aNewMag) - itsPreviousXCornercoordinate)
                                    * aNewMag / aPreviousMagnification,
                            (((aSrcRectscreenY * aPreviousMagnification) / aNewMag) - itsPreviousYCornercoordinate)
                                    * aNewMag / aPreviousMagnification);
            // Transform the image area according to the aTrans.
            aTrans.scale((aNewMag / aPreviousMagnification),
                    (aNewMag / aPreviousMagnification));
            // Together the translate and scale map a point p to p·r + (newCorner − oldCorner·r),
            // where r = new/previous magnification. This puts the old image corner on the new
            // source corner. For previous 2, new 1, old corner −100 and new corner −50: r = 0.5,
            // the offset is 0, and −100 maps to −50.
            itsImageArea = itsImageArea.createTransformedArea(aTrans);
            // Calculate the transform of ROIs according to new Magnification
            updateRoiZoom(aNewMag);
            // Calculate the previous corners of offscreen for calculation of
            // transform for the corner coordinates when zooming is done once more.
            itsROIManager.calculatePreviousOffScreen();
            itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
            Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea
                    .getBounds2D().getCenterX(), itsImageArea.getBounds2D()
                    .getCenterY());
            itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
            itsImageEditingParameters.setZoomCurrentValue((itsZoomValue * 100));
            itsTopFrame.setImageParameters(itsImageEditingParameters);
            // Updating the image on view by reval and repainting the image on view.
            revalidate();
            repaint();
        }
    }

    /**
     * Resets the image to its default rotation, removes any flips and magnifies it with the
     * initial magnification. It calls adjustSourceRectangle to update the source rectangle.
     */
    public void zoomToOriginal() {
        // This is set before the rotation and flips because flipImage skips its centre-in-image
        // check while it is true. adjustSourceRectangle clears it, so both flips must run before
        // the source rectangle is rebuilt.
        isSetToOriginal = true;
        boolean isAngleEnteredByUser = false;
        rotateImage(itsImageEditingParameters.getDegreeOfRotationDefaultValue(), false, isAngleEnteredByUser);
        double aNewMag = itsInitialMagnification;
        // Store the coordinates of the corners of off screen image
        // which are displayed on the screen.
        calculatePreviousOffScreen();
        // Store the dimension of the destination rectangle.
        itsDestWidth = itsDimension.width;
        // The destination is reset to the full panel size before the source rectangle is sized
        // from it.
        itsDestHeight = itsDimension.height;
        // Calculate the screen coordinates correspond to the offscreen
        // coordinates of the corner.
        double itsPreviousXCornercoordinate = ScreenXD(0);
        double itsPreviousYCornercoordinate = ScreenYD(0);
        double aPreviousMagnification;
        // If image is not zoomed in or out before, set the
        // image is in its original size. The original size is made equal to
        // the magnification which makes the image appears in its original size
        if (itsCurrentMagnification == 0.0) {
            aPreviousMagnification = itsInitialMagnification;
        } else {
            aPreviousMagnification = itsCurrentMagnification;
        }

        // flipImage toggles the state, so flipping an axis that is already flipped undoes that
        // flip.
        if (isFlippedHorizontal) {
            flipImage(true);
        }
        if (isFlippedVertical) {
            flipImage(false);
        }
        
        // Adjust the source rectangle according to the new magnification
        // A new source rectangle with new width and height will be created
        adjustSourceRectangle(aNewMag, itsImageEditingParameters.getXCoordinateDefaultValue(), 
                itsImageEditingParameters.getYCoordinateDefaultValue());
        AffineTransform aTrans = new AffineTransform();
        // Calculate the screen coordinates of the corner of new source rectangle.
        double aSrcRectscreenX = ScreenXD(0);
        double aSrcRectscreenY = ScreenYD(0);
        /* Translate the image with the difference between
        * previous corner coordinates and the corner coordinates of new source rectangle.
        */
        aTrans
                .translate(
                        (((aSrcRectscreenX * aPreviousMagnification) / aNewMag) - itsPreviousXCornercoordinate)
                                * aNewMag / aPreviousMagnification,
                        (((aSrcRectscreenY * aPreviousMagnification) / aNewMag) - itsPreviousYCornercoordinate)
                                * aNewMag / aPreviousMagnification);
        // Transform the image area according to the aTrans.
        aTrans.scale((aNewMag / aPreviousMagnification),
                (aNewMag / aPreviousMagnification));
        // This is the same corner-preserving mapping as in zoomOut, with the initial magnification
        // as the new one.
        itsImageArea = itsImageArea.createTransformedArea(aTrans);
        // Calculate the transform of ROIs according to new Magnification
        updateRoiZoom(aNewMag);
        // Calculate the previous corners of offscreen for calculation of
        // transform for the corner coordinates when zooming is done once more.
        itsROIManager.calculatePreviousOffScreen();
        this.setPreviousMagnification(aNewMag);
        itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
        // Set the display zoom value for the new magnification
        this.setZoomValueToDisplay(aNewMag);
        // Recreate the image area
        this.createImageArea();
        itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
        // These are read after the source rectangle is rebuilt, so they record the image point
        // under the panel centre at the initial magnification.
        itsImageEditingParameters.setXCoordinateCurrentValue(offScreenX(itsDestWidth / 2));
        itsImageEditingParameters.setYCoordinateCurrentValue(offScreenY(itsDestHeight / 2));
        itsImageEditingParameters.setZoomCurrentValue((itsZoomValue * 100));
        itsImageEditingParameters.setImageCentrePoint(new Point2D.Double(itsImageArea
                .getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY()));
        itsTopFrame.setImageParameters(itsImageEditingParameters);
        // Updating the image on view by reval and repainting the image on view.
        revalidate();
        repaint();
    }

    /** Calculate the source rectangle which can only be a portion of the offscreen
     * image according to the new zoom value and coordinates of centre of the source
     * rectangle.
     */
    public void adjustSourceRectangle(double theNewMag, double theSX, double theSY) {
        int aNewWidth = (int) Math.round(itsDestWidth / theNewMag);
        // Rounding can leave the source a little short of the panel, so one pixel is added until
        // it covers it at this magnification. With a destination width of 700 and magnification 3,
        // 700/3 = 233.33 rounds to 233, and 233 × 3 = 699 < 700, so the width becomes 234.
        if (aNewWidth * theNewMag < itsDestWidth) {
            aNewWidth++;
        }
        int aNewHeight = (int) Math.round(itsDestHeight / theNewMag);
        if (aNewHeight * theNewMag < itsDestHeight) {
            aNewHeight++;
        }
        Rectangle aTempRec;
        // While isSetToOriginal is true, theSX and theSY are already image coordinates and are
        // used as they are. Otherwise they are panel coordinates and are converted with the old
        // source rectangle and magnification, so this must run before itsSrcRect and
        // itsCurrentMagnification are replaced below.
        if(!isSetToOriginal) {
            theSX = offScreenX(theSX);
            theSY = offScreenY(theSY);
        }
            // Half the size is taken with integer division, so for a width of 267 the left edge is
            // theSX − 133.
            aTempRec = new Rectangle((int) Math.round(theSX
                - (aNewWidth / 2)), (int) Math.round(theSY - (aNewHeight / 2)), aNewWidth,
                aNewHeight);
        itsSrcRect = aTempRec;
        itsCurrentMagnification = theNewMag;
        // The flag applies to one call only; any later call treats its arguments as panel
        // coordinates again.
        isSetToOriginal = false;
    }

    /** Calculate the source rectangle with dimension of destination rectangle and new magnification
     */
    public void adjustSourceRectangleForDrag(double theNewMag, int theOX, int theOY) {
        // theOX and theOY are used directly as image coordinates without conversion, and
        // isSetToOriginal is left unchanged.
        int aNewWidth = (int) Math.round(itsDestWidth / theNewMag);
        if (aNewWidth * theNewMag < itsDestWidth) {
            aNewWidth++;
        }
        int aNewHeight = (int) Math.round(itsDestHeight / theNewMag);
        if (aNewHeight * theNewMag < itsDestHeight) {
            aNewHeight++;
        }
        Rectangle aTempRec;
            // The corner is computed in integers, so for an odd size it sits half a pixel left of
            // or above the true centre.
            aTempRec = new Rectangle(theOX
                    - (aNewWidth / 2), theOY - (aNewHeight / 2), aNewWidth,
                    aNewHeight);
        itsSrcRect = aTempRec;
        itsCurrentMagnification = theNewMag;
    
    }

    /** Calculate the x coordinate of the point on the offscreen image
     * which correspond to the screen coordinate theSX.
     */
    public int offScreenX(double theSX) {
        // A magnification of 0.0 means no zoom has been applied yet, so the initial magnification
        // is used. This result is rounded while getScreenPoint truncates, so a round trip can lose
        // a pixel: at magnification 3, screen x 10 gives itsSrcRect.x + 3, which maps back to 9.
        if (itsCurrentMagnification == 0.0) {
            return itsSrcRect.x
                    + (int) Math.round(theSX / itsInitialMagnification);
        } else {
            return itsSrcRect.x
                    + (int) Math.round(theSX / itsCurrentMagnification);
        }
    }

    /** Calculate the y coordinate of the point on the offscreen image
     * which correspond to the screen coordinate theSY.
     */
    public int offScreenY(double theSY) {
        if (itsCurrentMagnification == 0.0) {
            return itsSrcRect.y
                    + (int) Math.round(theSY / itsInitialMagnification);
        } else {
            return itsSrcRect.y
                    + (int) Math.round(theSY / itsCurrentMagnification);
        }
    }

    /** 
     * Convert the screen coordinates of thePoint to the coordinates on
     * the offscreen image
     */
    public java.awt.Point getOffScreenPoint(java.awt.Point thePoint) {
        // itsSrcRect must be set before any conversion. Both axes use the same magnification.
        Point aPoint = new Point();
        if (itsCurrentMagnification == 0.0) {
            aPoint.x = itsSrcRect.x
                    + (int) Math.round(thePoint.x / itsInitialMagnification);
            aPoint.y = itsSrcRect.y
                    + (int) Math.round(thePoint.y / itsInitialMagnification);

        } else {
            aPoint.x = itsSrcRect.x
                    + (int) Math.round(thePoint.x / itsCurrentMagnification);
            aPoint.y = itsSrcRect.y
                    + (int) Math.round(thePoint.y / itsCurrentMagnification);
        }
        return aPoint;
    }
    
    /** 
     * Convert the coordinates of offscreen image of thePoint to the coordinates on
     * the screen
     */
    public java.awt.Point getScreenPoint(java.awt.Point thePoint) {
        // The result is truncated toward zero, not rounded, so points left of the source origin
        // can shift by up to one pixel.
        Point aPoint = new Point();
        if (itsCurrentMagnification == 0.0) {
            aPoint.x = (int)((thePoint.x - itsSrcRect.x) * itsInitialMagnification);
            aPoint.y = (int)((thePoint.y - itsSrcRect.y) * itsInitialMagnification);
        } else {
            aPoint.x = (int)((thePoint.x - itsSrcRect.x) * itsCurrentMagnification);
            aPoint.y = (int)((thePoint.y - itsSrcRect.y) * itsCurrentMagnification);
        }
        return aPoint;
    }

    /**
     *  Method to flip the displayed image together with the original image and the image area.
     *  The flip can be either vertical or horizontal based on the boolean 
     *  parameter (isImageFlippedHorizantaly).
     */
    public void flipImage(boolean isImageFlippedHorizantaly) {
        int aAngle = itsCurrentAngle;
        if(isImageFlippedHorizantaly) {
            Point aNewCentrePoint = calculateNewCentrePointToVerifyForFlip(aAngle, isImageFlippedHorizantaly);
            // && binds tighter than ||, so isSetToOriginal alone bypasses the bounds check.
            // Otherwise the flip is skipped whenever the predicted centre would leave the image,
            // but the panel is still revalidated and repainted.
            if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x <= itsImageWidth) && (aNewCentrePoint.y >= 0)
                    && (aNewCentrePoint.y <= itsImageHeight) || isSetToOriginal) {
                if(isFlippedHorizontal) {
                    isFlippedHorizontal = false;
                } else {
                    isFlippedHorizontal = true;
                }
                // Scaling by (−1, 1) after translating by −width maps x to width − x, so mirrored
                // pixels stay within 0..width. Nearest-neighbour sampling keeps pixel values
                // unchanged.
                AffineTransform aAffineTransform = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform.translate(-(itsBufferedImage.getWidth(null)), 0);
                AffineTransformOp aTransformOp = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
                
                // The original image is flipped as well, so the two images stay in step.
                AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform1.translate(-(itsOriginalImage.getWidth(null)), 0);
                AffineTransformOp aTransformOp1 = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
                
                // The area is mirrored about its own vertical centre line: x maps to 2X + W − x.
                // With X = 10 and W = 100 the edges 10 and 110 swap, and the bounds do not move.
                AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform2.translate(-(2 * itsImageArea.getBounds2D().getX() + itsImageArea.getBounds2D().getWidth()), 0);
                itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
                
                itsImageEditingParameters.setHorizontalFlipped(isFlippedHorizontal);
                // A mirror reverses the sense of rotation, so an angle a becomes 360 − a (30
                // becomes 330). An angle of 0 stays 0 rather than becoming 360.
                if(itsCurrentAngle != 0) {
                    itsCurrentAngle = (360 - itsCurrentAngle);
                }
                
                itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
                itsRotatedTransform = new AffineTransform();
                // The rotation is rebuilt about the image centre, using integer halves of the
                // width and height, and then shifted by the quadrant translation.
                itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight /2);
                AffineTransform aTranslationTransform;
                // The boundary angles 90, 180 and 270 go to the earlier quadrant. The else branch
                // takes 271 to 359 and any value outside 0..360.
                if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
                    aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
                } else if(itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
                    aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
                } else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
                    aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
                } else {
                    aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
                }
                itsRotatedTransform.preConcatenate(aTranslationTransform);
                updateRoiForFlipping(isImageFlippedHorizantaly);
                updateImagePositionWRTPanel();
                itsTopFrame.setImageParameters(itsImageEditingParameters);
            }
        } else {
        Point aNewCentrePoint = calculateNewCentrePointToVerifyForFlip(aAngle, isImageFlippedHorizantaly);
        if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x <= itsImageWidth) && (aNewCentrePoint.y >= 0)
                && (aNewCentrePoint.y <= itsImageHeight) || isSetToOriginal) {
            if(isFlippedVertical) {
                isFlippedVertical = false;
            } else {
                isFlippedVertical = true;
            }
            // This mirrors the horizontal branch on the y axis: y maps to height − y.
            AffineTransform aAffineTransform = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform.translate(0, -(itsBufferedImage.getHeight(null)));
            AffineTransformOp aTransformOp = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
            
            AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform1.translate(0, -(itsOriginalImage.getHeight(null)));
            AffineTransformOp aTransformOp1 = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
            
            // The area is mirrored about its own horizontal centre line: y maps to 2Y + H − y, so
            // the bounds do not move.
            AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform2.translate(0, -(2 * itsImageArea.getBounds2D().getY() + itsImageArea.getBounds2D().getHeight()));
            itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
            
            itsImageEditingParameters.setVerticalFlipped(isFlippedVertical);
            // The same angle mirroring applies as for a horizontal flip.
            if(itsCurrentAngle != 0) {
                itsCurrentAngle = (360 - itsCurrentAngle);
            }
            itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
            itsRotatedTransform = new AffineTransform();
            itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight /2);
            AffineTransform aTranslationTransform;
            if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
                aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
            } else if(itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
                aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
            } else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
                aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
            } else {
                aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
            }
            itsRotatedTransform.preConcatenate(aTranslationTransform);
            updateRoiForFlipping(isImageFlippedHorizantaly);
            updateImagePositionWRTPanel();
            itsTopFrame.setImageParameters(itsImageEditingParameters);
        }
        }
        revalidate();
        repaint();
    }

    /**
     *  Calculates where the current centre point would lie on the image after the
     *  horizontal or vertical flip, so the caller can check it stays inside the image.
     */
    public java.awt.Point calculateNewCentrePointToVerifyForFlip(int theAngle, boolean isImageFlippedHorizantaly) {
        // This uses the mirrored angle 360 − theAngle. A current angle of 0 becomes 360 here and
        // takes the fourth-quadrant branch.
        theAngle = 360 - theAngle;
        AffineTransform aRotatedTransform = new AffineTransform();
        aRotatedTransform.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight /2);
        AffineTransform aTranslationTransform;
        if(theAngle >= 0 && theAngle <= 90) {
            aTranslationTransform = doTranslationIn1stQ(aRotatedTransform, itsOriginalImage);
        } else if(theAngle >= 90 && theAngle <= 180) {
            aTranslationTransform = doTranslationIn2ndQ(aRotatedTransform, itsOriginalImage);  
        } else if (theAngle >= 180 && theAngle <= 270) {
            aTranslationTransform = doTranslationIn3rdQ(aRotatedTransform, itsOriginalImage);  
        } else {
            aTranslationTransform = doTranslationIn4thQ(aRotatedTransform, itsOriginalImage); 
        }
        aRotatedTransform.preConcatenate(aTranslationTransform);
        Point aNewCentrePoint = new Point();
        Rectangle aTempSrcRect = new Rectangle(itsSrcRect.x,
                itsSrcRect.y, itsSrcRect.width, itsSrcRect.height);
        // The centre is the source origin plus half the destination divided by the magnification,
        // truncated. With itsSrcRect.x = 100, a destination width of 800 and magnification 2, this
        // gives 300.
        if (itsCurrentMagnification == 0.0) {
            aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsInitialMagnification);
        } else {
            aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsCurrentMagnification);
        }
        if (itsCurrentMagnification == 0.0) {
            aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsInitialMagnification);
        } else {
            aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsCurrentMagnification);
        }
        Point2D aPointBeforeRotation = new Point(aNewCentrePoint.x, aNewCentrePoint.y);
        try {
            if (aRotatedTransform != null) {
                // This maps the displayed centre back to unrotated image coordinates. A rotation
                // plus translation is always invertible, so the empty catch leaves the point as
                // displayed only if that ever fails.
                aPointBeforeRotation = aRotatedTransform.inverseTransform(aPointBeforeRotation, null);
            }
        } catch (NoninvertibleTransformException e) {

        }
        aNewCentrePoint = new java.awt.Point((int) aPointBeforeRotation.getX(),
                (int) aPointBeforeRotation.getY());
        boolean isFlippedHorizontally = false;
        boolean isFlippedVertically = false;
        // Only the requested axis is considered, and the point is mirrored only when that axis is
        // currently unflipped. The other axis is never mirrored here.
        if(isImageFlippedHorizantaly) {
            if(isFlippedHorizontal) {
                isFlippedHorizontally = false;
            } else {
                isFlippedHorizontally = true;
            }
        } else {
            if(isFlippedVertical) {
                isFlippedVertically = false;
            } else {
                isFlippedVertically = true;
            }
        }
        if(isFlippedHorizontally) {
            // For an image width of 640, x = 100 becomes 540.
            aNewCentrePoint.x = getImageWidth() - aNewCentrePoint.x;
        } 
        if(isFlippedVertically) {
            aNewCentrePoint.y = getImageHeight() - aNewCentrePoint.y;
        }
        return aNewCentrePoint;
    }
}
