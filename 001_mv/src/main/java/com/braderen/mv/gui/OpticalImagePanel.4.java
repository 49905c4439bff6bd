package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.roi.manager.ROIManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import javax.swing.JPanel;

/**
 * Panel that shows the optical image. itsOriginalImage is kept unrotated, and itsBufferedImage is
 * rebuilt from it on every rotation.
 */
public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener {
  protected BufferedImage itsBufferedImage;
  protected BufferedImage itsOriginalImage;
  protected MVTopFrame itsTopFrame;
  protected Rectangle itsSrcRect;
  /**
   * 0.0 means no magnification has been chosen yet.
   */
  protected double itsCurrentMagnification = 0.0D;
  protected double itsInitialMagnification = 1.0D;
  protected int itsCurrentAngle = 0;
  private boolean isSetToOriginal = false;
  protected Area itsImageArea;
  protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();
  /**
   * One shift step is 10 pixels along a single axis.
   */
  private int X_SHIFT_VALUE_LEFT_RIGHT = 10;
  private int Y_SHIFT_VALUE_LEFT_RIGHT = 0;
  private int X_SHIFT_VALUE_UP_DOWN = 0;
  private int Y_SHIFT_VALUE_UP_DOWN = 10;
  protected int itsImageWidth;
  protected int itsImageHeight;
  protected int itsDestWidth;
  protected int itsDestHeight;
  protected boolean isShownOnMaximizeDlg = false;
  protected boolean isFloatableOverlayOpticalImagePanel = false;
  /**
   * The Old/New pairs hold the tracked corner positions from the previous and the current
   * rotation; rotateImage moves itsSrcRect by their difference.
   */
  protected int itsSrcRectLowerLeftX_Old = 0;
  protected int itsSrcRectLowerLeftX_New = 0;
  protected int itsSrcRectUpperLeftY_Old = 0;
  protected int itsSrcRectUpperLeftY_New = 0;
  private ROIManager itsROIManager;
  protected AffineTransform itsRotatedTransform = new AffineTransform();
  protected boolean isImageCoregistrationDialogOpened = false;

  /**
   * Rotates the original image to theAngle degrees about its centre, then updates the ROIs, image
   * area, source rectangle and editing parameters. Returns false only when a user-entered angle is
   * refused.
   */
  public boolean rotateImage(int theAngle, boolean isResized, boolean isAngleEnteredByUser) {
    Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(theAngle);
    if (isAngleEnteredByUser) {
      // A user-entered angle is refused when the rotated centre would land on or outside the image
      // edge, unless the image is set to original. Nothing has been changed before this return.
      if ((((aNewCentrePoint.x <= 0 ? 1 : 0) |
              (aNewCentrePoint.x >= this.itsImageWidth ? 1 : 0) |
              (aNewCentrePoint.y <= 0 ? 1 : 0) |
              (aNewCentrePoint.y >= this.itsImageHeight ? 1 : 0)) != 0) && !this.isSetToOriginal) {
        return false;
      }
      int aAngleBeforeRotation = this.itsCurrentAngle;
      this.itsCurrentAngle = theAngle;
      // Only one turn is added, so -359 to -1 map to 1 to 359. A value at or below -360 stays
      // negative and, like any angle above 270, takes the fourth-quadrant branch.
      if (this.itsCurrentAngle < 0) {
        this.itsCurrentAngle += 360;
      }
      this.itsRotatedTransform = new AffineTransform();

      this.itsRotatedTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);

      AffineTransform aTranslationTransform = null;
      // The ranges share their endpoints and the first matching test wins, so 90 uses the first
      // quadrant, 180 the second and 270 the third.
      if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
        aTranslationTransform = doTranslationIn1stQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
        aTranslationTransform = doTranslationIn2ndQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
        aTranslationTransform = doTranslationIn3rdQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else {
        aTranslationTransform = doTranslationIn4thQ(this.itsRotatedTransform, this.itsOriginalImage);
      }
      // preConcatenate applies the translation after the rotation, so it moves the rotated result
      // rather than the source pixels. filter with a null destination sizes the new image from
      // these transformed bounds.
      this.itsRotatedTransform.preConcatenate(aTranslationTransform);

      // Interpolation type 2 is AffineTransformOp.TYPE_BILINEAR.
      AffineTransformOp aTransformOp = new AffineTransformOp(this.itsRotatedTransform, 2);

      this.itsBufferedImage = aTransformOp.filter(this.itsOriginalImage, null);
      // ROIs are rotated only when the angle actually changes, so repeating the same angle leaves
      // them in place.
      if (aAngleBeforeRotation != this.itsCurrentAngle) {
        rotateRoi(this.itsRotatedTransform, this.itsCurrentAngle);
      }

      if (this.itsCurrentAngle != 0) {
        // With the angle unchanged, the area is rotated again only on resize.
        if (aAngleBeforeRotation == this.itsCurrentAngle) {
          if (isResized) {
            AffineTransform aAffineTrnsf = new AffineTransform();
            aAffineTrnsf.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
            this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
          }
        } else {
          AffineTransform aAffineTrnsf = new AffineTransform();
          // Rotate the area by the change in angle, adding 360 to keep the degrees positive. For
          // example, going from 30 to 90 gives 420, which is the same turn as 60.
          aAffineTrnsf.rotate(Math.toRadians(360 - aAngleBeforeRotation + this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
          this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
        }
      } else {
        AffineTransform aAffineTrnsf = new AffineTransform();
        // Going back to 0 undoes the previous angle; for example, an area at 270 is turned a
        // further 90.
        aAffineTrnsf.rotate(Math.toRadians(360 - aAngleBeforeRotation), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
        this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
      }

      rotateSourceRectangle();

      // Move the source rectangle by how far the tracked corner moved since the previous rotation.
      // For example, a 200x100 image going from 0 to 90 degrees gives X_New 50 and Y_New -50, so x
      // drops by 50 and y rises by 50.
      this.itsSrcRect.x -= this.itsSrcRectLowerLeftX_New - this.itsSrcRectLowerLeftX_Old;
      this.itsSrcRect.y -= this.itsSrcRectUpperLeftY_New - this.itsSrcRectUpperLeftY_Old;


      this.itsROIManager.calculatePreviousOffScreen();

      this.itsImageEditingParameters.setDegreeOfRotationCurrentValue(this.itsCurrentAngle);
    } else {
      // This path skips the centre check and calculatePreviousOffScreen, and the centre
      // coordinates are not republished below.
      int aAngleBeforeRotation = this.itsCurrentAngle;
      this.itsCurrentAngle = theAngle;
      if (this.itsCurrentAngle < 0) {
        this.itsCurrentAngle += 360;
      }

      this.itsRotatedTransform = new AffineTransform();

      this.itsRotatedTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);

      AffineTransform translationTransform = null;
      if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
        translationTransform = doTranslationIn1stQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
        translationTransform = doTranslationIn2ndQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
        translationTransform = doTranslationIn3rdQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else {
        translationTransform = doTranslationIn4thQ(this.itsRotatedTransform, this.itsOriginalImage);
      }
      this.itsRotatedTransform.preConcatenate(translationTransform);

      AffineTransformOp aTransformOp = new AffineTransformOp(this.itsRotatedTransform, 2);

      this.itsBufferedImage = aTransformOp.filter(this.itsOriginalImage, null);
      if (aAngleBeforeRotation != this.itsCurrentAngle) {
        rotateRoi(this.itsRotatedTransform, this.itsCurrentAngle);
      }

      if (this.itsCurrentAngle != 0) {
        if (aAngleBeforeRotation == this.itsCurrentAngle) {
          if (isResized) {
            AffineTransform affineTransform = new AffineTransform();
            affineTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
            this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
          }
        } else {
          AffineTransform affineTransform = new AffineTransform();
          affineTransform.rotate(Math.toRadians(360 - aAngleBeforeRotation + this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
          this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
        }
      } else {
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(360 - aAngleBeforeRotation), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
        this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
      }

      rotateSourceRectangle();

      this.itsSrcRect.x -= this.itsSrcRectLowerLeftX_New - this.itsSrcRectLowerLeftX_Old;
      this.itsSrcRect.y -= this.itsSrcRectUpperLeftY_New - this.itsSrcRectUpperLeftY_Old;


      this.itsImageEditingParameters.setDegreeOfRotationCurrentValue(this.itsCurrentAngle);
    }

    if (isAngleEnteredByUser) {
      Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
      this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
      this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);
    }

    // The top frame is updated only for a non-resize rotation on the main panel. It is not updated
    // on the maximize dialog, on a floatable overlay, or while coregistration is open.
    if ((!isResized) && (!(this.isShownOnMaximizeDlg | this.isFloatableOverlayOpticalImagePanel)) && (!this.isImageCoregistrationDialogOpened)) {
      this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
    }
    repaint();
    revalidate();
    return true;
  }

  /**
   * Records the rotated position of the corner that gives the leftmost X and the topmost Y in the
   * current quadrant, about the same centre rotateImage uses. Each call first copies the previous
   * New values into Old. It must therefore run exactly once per rotation and after itsCurrentAngle
   * is set; a second call would make the Old/New differences zero.
   */
  public void rotateSourceRectangle() {
    if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at1 = new AffineTransform();
      at1.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated = at1.transform(new Point(0, 0), null);
      // The int cast truncates toward zero.
      this.itsSrcRectUpperLeftY_New = ((int) rotated.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(0, this.itsImageHeight), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated2.getX());
    } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(0, this.itsImageHeight), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(this.itsImageWidth, this.itsImageHeight), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(this.itsImageWidth, this.itsImageHeight), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(this.itsImageWidth, 0), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    } else {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(this.itsImageWidth, 0), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(0, 0), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    }
  }

  /**
   * shiftRight passes the negative X step, and shiftLeft the positive one.
   */
  public void shiftRight() {
    updateRoiShift(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
  }

  /**
   * The shift is applied only when the resulting centre, after getUpdatedCoordinates, stays within
   * 0 to width-1 and 0 to height-1. The parameters are republished either way.
   */
  public void shiftImageLeftOrRight(boolean isShiftLeft) {
    if (isShiftLeft) {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      }
    } else {
      Point aNewCentrePoint = calculateNewCentreToVerify(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      }
    }
    Point2D aCurrentCentre_OnScreen = new Point2D.Double(this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
    this.itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);

    Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
    this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
    this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

    this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
  }

  /**
   * Same rule as shiftImageLeftOrRight but on the Y axis; down uses the positive Y step.
   */
  public void shiftImageUpOrDown(boolean isShiftDown) {
    if (isShiftDown) {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_UP_DOWN, this.Y_SHIFT_VALUE_UP_DOWN);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_UP_DOWN, this.Y_SHIFT_VALUE_UP_DOWN);
      }
    } else {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_UP_DOWN, -this.Y_SHIFT_VALUE_UP_DOWN);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);

      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_UP_DOWN, -this.Y_SHIFT_VALUE_UP_DOWN);
      }
    }
    Point2D aCurrentCentre_OnScreen = new Point2D.Double(this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
    this.itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);

    Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
    this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
    this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

    this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
  }

  public void shiftLeft() {
    updateRoiShift(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
  }

  /**
   * Returns where the view centre would fall if the source rectangle moved by the given shift;
   * itsSrcRect itself is left unchanged. X is added and Y subtracted, so a positive Y shift moves
   * the rectangle up.
   */
  public Point calculateNewCentreToVerify(int theXShiftValue, int theYShiftValue) {
    Rectangle aTempSrcRect = new Rectangle(this.itsSrcRect.x, this.itsSrcRect.y, this.itsSrcRect.width, this.itsSrcRect.height);

    aTempSrcRect.x += theXShiftValue;
    aTempSrcRect.y -= theYShiftValue;

    Point aNewCentrePoint = new Point();

    // A magnification of 0.0 means none is set yet, so the initial one is used. Half the
    // destination size is integer-divided first; for example, width 801 at 2.0 gives 400 / 2.0 =
    // 200.
    if (this.itsCurrentMagnification == 0.0D) {
      aNewCentrePoint.x = (aTempSrcRect.x + (int) (this.itsDestWidth / 2 / this.itsInitialMagnification));
    } else {
      aNewCentrePoint.x = (aTempSrcRect.x + (int) (this.itsDestWidth / 2 / this.itsCurrentMagnification));
    }
    if (this.itsCurrentMagnification == 0.0D) {
      aNewCentrePoint.y = (aTempSrcRect.y + (int) (this.itsDestHeight / 2 / this.itsInitialMagnification));
    } else {
      aNewCentrePoint.y = (aTempSrcRect.y + (int) (this.itsDestHeight / 2 / this.itsCurrentMagnification));
    }
    return aNewCentrePoint;
  }
}
