package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.roi.manager.ROIManager;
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

public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener {

	// Declare class object and member variables
	protected BufferedImage itsBufferedImage;
	/**
	 * Every rotation step filters this unrotated image with the full angle, so bilinear smoothing
	 * does not build up over repeated 5 degree steps.
	 */
	protected BufferedImage itsOriginalImage;
	protected MVTopFrame itsTopFrame;

	// The width and height of the image
	protected int itsImageWidth;
	protected int itsImageHeight;

	private boolean isRotateRight;

	// The magnification
	protected double itsCurrentMagnification = 0.0;

	// The initial magnification
	protected double itsInitialMagnification = 1.0;

	/**
	 * Source rectangle in image pixels. Its corner plus half the view divided by the magnification
	 * gives the view centre.
	 */
	protected Rectangle itsSrcRect;

	// The current angle of rotation
	protected int itsCurrentAngle = 0;

	// The destination height and width
	protected int itsDestWidth;
	protected int itsDestHeight;

	// The source rectangle corner coordinates before and after rotation
	protected int itsSrcRectLowerLeftX_Old = 0;
	/**
	 * Rotated left-edge x and top-edge y. The view is shifted by the difference between new and
	 * old.
	 */
	protected int itsSrcRectLowerLeftX_New = 0;
	protected int itsSrcRectUpperLeftY_Old = 0;
	protected int itsSrcRectUpperLeftY_New = 0;

	// The class object for the ROIManager
	private ROIManager itsROIManager;

	// The image area to be rotated
	protected Area itsImageArea;

	// Flipped horizontal status (if image is flipped it should be true)
	private boolean isFlippedHorizontal = false;

	// Flipped vertical status (if image is flipped it should be true)
	private boolean isFlippedVertical = false;

	protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();

	protected AffineTransform itsRotatedTransform = new AffineTransform();

	/**
	 * Returns the shift that moves the bounding box of an image rotated by 0 to 90 degrees back to
	 * (0,0), so no pixels land at negative coordinates, which the destination image cannot hold.
	 * The top edge comes from corner (0,0) and the left edge from corner (0,height). For example,
	 * a 200x100 image turned 90 degrees about (100,50) sends (0,0) to (150,-50) and (0,100) to
	 * (50,-50), giving a shift of (-50,50).
	 */
	protected AffineTransform doTranslationIn1stQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(0.0, 0.0);
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(0.0, theBufferedImage.getHeight());
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 90 to 180 degrees, corner (0,height) becomes the top edge and corner (width,height) the
	 * left edge.
	 */
	protected AffineTransform doTranslationIn2ndQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(0.0, theBufferedImage.getHeight());
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(theBufferedImage.getWidth(), theBufferedImage.getHeight());
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 180 to 270 degrees, corner (width,height) becomes the top edge and corner (width,0) the
	 * left edge.
	 */
	protected AffineTransform doTranslationIn3rdQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(theBufferedImage.getWidth(), theBufferedImage.getHeight());
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(theBufferedImage.getWidth(), 0.0);
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 270 to 360 degrees, corner (width,0) becomes the top edge and corner (0,0) the left
	 * edge.
	 */
	protected AffineTransform doTranslationIn4thQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(theBufferedImage.getWidth(), 0.0);
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(0.0, 0.0);
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	private void updateRoiForFlipping(boolean isImageFlippedHorizantaly) {

		// Update the ROI for flipping
		if (isImageFlippedHorizantaly) {
			// Passes twice the image-area centre in off-screen units, so a coordinate p mirrors to
			// (value - p). For example, a centre of 250 sends 100 to 400. A horizontal flip
			// mirrors across x, otherwise across y.
			itsROIManager.updateRoiForFlipping(2 * offScreenX(getImageArea().getBounds2D().getCenterX()), isImageFlippedHorizantaly);
		} else {
			itsROIManager.updateRoiForFlipping(2 * offScreenY(getImageArea().getBounds2D().getCenterY()), isImageFlippedHorizantaly);
		}

	}

	// This function rotates the image left (counter clockwise)
	public void rotateLeft() {

		// Set the angle of rotation
		int aNewAngle = itsCurrentAngle;
		// Wraps below zero, so rotateLeft and rotateRight keep the angle in [0,355] in steps of 5.
		aNewAngle -= 5;
		if (aNewAngle < 0) {
			aNewAngle += 360;
		}

		// local variable for new centre coordinates
		Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(aNewAngle);

		// The rotation is applied only if the predicted view centre stays strictly inside the
		// original image. Otherwise the call changes nothing, not even the angle.
		if (aNewCentrePoint.x > 0 && aNewCentrePoint.x < itsImageWidth) {
			// If X new centre position is inside the image
			if (aNewCentrePoint.y > 0 && aNewCentrePoint.y < itsImageHeight) {
				// If Y new centre position is inside the image

				// Set the current angle
				itsCurrentAngle = aNewAngle;
				// Create the transform structure
				itsRotatedTransform = new AffineTransform();
				// Specify the to do rotation
				itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight / 2);

				// Local variable for Translation transform
				AffineTransform aTranslationTransform;

				// Calculate the translation required according to the transformation
				if (itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
					// Selected angle is in 1st Q
					aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 2nd Q
				else if (itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
					// Selected angle is in 2nd Q
					aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 3rd Q
				else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
					// Selected angle is in 3rd Q
					aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else then chosen angle is in 4th Q
				else {
					// Selected angle is in 4th Q
					aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
				}

				// Concatenate the rotation and translation transform
				itsRotatedTransform.preConcatenate(aTranslationTransform);

				// Create the transformation operation
				AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform, AffineTransformOp.TYPE_BILINEAR);

				// Apply transformation matrix to original image
				itsBufferedImage = aTransformOp.filter(itsOriginalImage, null);

				// Set before the ROI update because it is passed in as the direction.
				isRotateRight = false;

				// Update ROI for rotation
				updateRoiForRotate(itsRotatedTransform, itsCurrentAngle, isRotateRight);

				// Rotate source rectangle
				rotateSourceRectangle();

				// Moves the view by the same amount the rotated left and top edges moved, using
				// the values held in the _Old/_New fields.
				itsSrcRect.x -= (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);

				itsSrcRect.y -= (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);

				AffineTransform aAffineTrnsf = new AffineTransform();
				// The image area turns by the negated angle change for a left rotation, about its
				// own bounds centre.
				aAffineTrnsf.rotate(Math.toRadians(-getRotationAngleChange()), itsImageArea.getBounds2D().getCenterX(), itsImageArea
						.getBounds2D().getCenterY());
				// Rotate the image area
				itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);
				// Calculate previous offscreen values
				itsROIManager.calculatePreviousOffScreen();

				// Calculate updated image X & Y Coordinates
				Point aCentreCoord = getUpdatedCoordinates(offScreenX(itsDestWidth / 2), offScreenY(itsDestHeight / 2));

				// Set X & Y coordinates of the new centre of the rotated image
				itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
				// The reported centre is the middle of the destination view, converted to
				// off-screen and then to updated image coordinates.
				itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

				// Reports the angle in [0,355].
				itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);

				// Set the image editing parameters
				itsTopFrame.setImageParameters(itsImageEditingParameters);

				// Repaint the panel
				repaint();

				// Validate the panel
				revalidate();
			}
		}

	}

	// This function rotates the image right (clockwise)
	public void rotateRight() {

		// Set the angle of rotation
		int aNewAngle = itsCurrentAngle;
		if (aNewAngle >= 360) {
			aNewAngle = 0;
		}
		aNewAngle += 5;
		// 355 + 5 wraps to 0.
		aNewAngle %= 360;

		// local variable for new centre coordinates
		Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(aNewAngle);

		if (aNewCentrePoint.x > 0 && aNewCentrePoint.x < itsImageWidth) {
			// If X new centre position is inside the image
			if (aNewCentrePoint.y > 0 && aNewCentrePoint.y < itsImageHeight) {
				// If Y new centre position is inside the image

				// Set the current angle
				itsCurrentAngle = aNewAngle;

				// Create the transform structure
				itsRotatedTransform = new AffineTransform();
				// Specify the to do rotation
				itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight / 2);

				// Local variable for Translation transform
				AffineTransform aTranslationTransform;

				// Calculate the translation required according to the transformation
				if (itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
					// Selected angle is in 1st Q
					aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 2nd Q
				else if (itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
					// Selected angle is in 2nd Q
					aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 3rd Q
				else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
					// Selected angle is in 3rd Q
					aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else then chosen angle is in 4th Q
				else {
					// Selected angle is in 4th Q
					aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
				}

				// Concatenate the rotation and translation transform
				itsRotatedTransform.preConcatenate(aTranslationTransform);

				// Create the transformation operation
				AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform, AffineTransformOp.TYPE_BILINEAR);

				// Apply transformation matrix to original image
				itsBufferedImage = aTransformOp.filter(itsOriginalImage, null);

				// Rotate source rectangle
				rotateSourceRectangle();

				AffineTransform aAffineTrnsf = new AffineTransform();
				// Same as the left case, but with the positive angle change.
				aAffineTrnsf.rotate(Math.toRadians(getRotationAngleChange()), itsImageArea.getBounds2D().getCenterX(), itsImageArea
						.getBounds2D().getCenterY());
				// Rotate the image area
				itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);

				// Set before the ROI update because it is passed in as the direction.
				isRotateRight = true;

				// Update ROI for rotation
				updateRoiForRotate(itsRotatedTransform, itsCurrentAngle, isRotateRight);

				// Moves the view by the same amount the rotated left and top edges moved, using
				// the values held in the _Old/_New fields.
				itsSrcRect.x -= (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);

				itsSrcRect.y -= (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);

				// Calculate previous offscreen values
				itsROIManager.calculatePreviousOffScreen();

				// Calculate updated image X & Y Coordinates
				Point aCentreCoord = getUpdatedCoordinates(offScreenX(itsDestWidth / 2), offScreenY(itsDestHeight / 2));

				// Set X & Y coordinates of the new centre of the rotated image
				itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
				itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

				itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);

				// Set the image editing parameters
				itsTopFrame.setImageParameters(itsImageEditingParameters);

				// Repaint the panel
				repaint();

				// Validate the panel
				revalidate();
			}
		}

	}

	// This function calculates the new centre coordinates when rotation is done at a specified angle
	public Point calculateNewCentreToVerifyForRotation(int theAngle) {

		// Create the required transform structure for rotating
		AffineTransform aRotatedTransform = new AffineTransform();
		// Specify the to do rotation
		aRotatedTransform.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);

		// The quadrant shift is applied with preConcatenate, so it acts after the rotation.
		// Concatenating it instead would shift before rotating and leave the image off the origin.
		AffineTransform aTranslationTransform;

		// Calculate the translation required according to the transformation
		if (theAngle >= 0 && theAngle <= 90) {
			// Selected angle is in 1st Q
			aTranslationTransform = doTranslationIn1stQ(aRotatedTransform, itsOriginalImage);
		}
		// Else check if the selected angle is in 2nd Q
		else if (theAngle >= 90 && theAngle <= 180) {
			// Selected angle is in 2nd Q
			aTranslationTransform = doTranslationIn2ndQ(aRotatedTransform, itsOriginalImage);
		}
		// Else check if the selected angle is in 3rd Q
		else if (theAngle >= 180 && theAngle <= 270) {
			// Selected angle is in 3rd Q
			aTranslationTransform = doTranslationIn3rdQ(aRotatedTransform, itsOriginalImage);
		}
		// Else then chosen angle is in 4th Q
		else {
			// Selected angle is in 4th Q
			aTranslationTransform = doTranslationIn4thQ(aRotatedTransform, itsOriginalImage);
		}

		// Concatenate the rotation and translation transform
		aRotatedTransform.preConcatenate(aTranslationTransform);

		// Create the source rectangle based on the current params

		Rectangle aTempSrcRect = new Rectangle(itsSrcRect.x, itsSrcRect.y, itsSrcRect.width, itsSrcRect.height);

		// Works on local copies so that checking an angle leaves the panel's fields and source
		// rectangle untouched. The current "new" corner values become the "old" baseline.
		int aSrcRectLowerLeftX_Old = 0;
		int aSrcRectLowerLeftX_New = itsSrcRectLowerLeftX_New;
		int aSrcRectUpperLeftY_Old = 0;
		int aSrcRectUpperLeftY_New = itsSrcRectUpperLeftY_New;

		// Check which quadrant selected angle is in
		if (theAngle >= 0 && theAngle <= 90) {

			// Angle will be in 1st Q

			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;
			// These are the same corners used by the quadrant's translation, rotated without the
			// shift. Casting to int truncates toward zero.
			AffineTransform at1 = new AffineTransform();
			at1.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated = at1.transform(new Point(0, 0), null);
			aSrcRectUpperLeftY_New = (int) rotated.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(0, itsImageHeight), null);
			aSrcRectLowerLeftX_New = (int) rotated2.getX();

		} else if (theAngle >= 90 && theAngle <= 180) {

			// Second quadrant: the top edge comes from (0,height) and the left edge from
			// (width,height).
			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;

			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(0, itsImageHeight), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;

			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(itsImageWidth, itsImageHeight), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		} else if (theAngle >= 180 && theAngle <= 270) {

			// Third quadrant: the top edge comes from (width,height) and the left edge from
			// (width,0).
			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;
			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(itsImageWidth, itsImageHeight), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(itsImageWidth, 0), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		} else {

			// Fourth quadrant: the top edge comes from (width,0) and the left edge from (0,0).
			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;

			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(itsImageWidth, 0), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(0, 0), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		}

		// Update X position of source rectangle
		aTempSrcRect.x -= (aSrcRectLowerLeftX_New - aSrcRectLowerLeftX_Old);

		// Update Y position of source rectangle
		aTempSrcRect.y -= (aSrcRectUpperLeftY_New - aSrcRectUpperLeftY_Old);

		// Local variable for new center point
		Point aNewCentrePoint = new Point();

		// Calculate the new X coordinate of the center
		if (itsCurrentMagnification == 0.0) {
			// A magnification of 0.0 means none has been set yet, so the initial one is used. The
			// centre is the source corner plus half the view in image pixels. For example, x 100,
			// dest width 800 and magnification 2.0 give 100 + 400 / 2 = 300. The halving is
			// integer division, so a dest width of 801 also gives 400.
			aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsInitialMagnification);
		} else {
			aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsCurrentMagnification);
		}
		// Calculate the new Y coordinate of the center
		if (itsCurrentMagnification == 0.0) {
			aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsInitialMagnification);
		} else {
			aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsCurrentMagnification);
		}

		// This point is in rotated-image coordinates. The inverse maps it back onto the unrotated
		// original, which is where the bounds check is made.
		Point2D aPointBeforeRotation = new Point(aNewCentrePoint.x, aNewCentrePoint.y);

		// A rotation followed by a translation has determinant 1, so it is always invertible. If
		// inversion did fail, the rotated-space point would be returned unchanged.
		try {
			// Attempting the inverse transform.
			// If it fails then aPointBeforeRotation will store (aNewCentrePoint.x, aNewCentrePoint.y)
			if (aRotatedTransform != null) {
				aPointBeforeRotation = aRotatedTransform.inverseTransform(aPointBeforeRotation, null);
			}
		} catch (NoninvertibleTransformException e) {
		}

		// aPointBeforeRotation is the point before applying rotation on aNewCentrePoint

		aNewCentrePoint = new Point((int) (aPointBeforeRotation.getX()), (int) (aPointBeforeRotation.getY()));

		// If the image is flipped then flip the center
		if (isFlippedHorizontal) {
			// Mirrors the centre so it matches a horizontally flipped image. For example, with a
			// width of 400, x 100 becomes 300.
			aNewCentrePoint.x = getImageWidth() - aNewCentrePoint.x;
		}
		if (isFlippedVertical) {
			// Mirrors the centre so it matches a vertically flipped image.
			aNewCentrePoint.y = getImageHeight() - aNewCentrePoint.y;
		}
		// Return the new centre point
		return aNewCentrePoint;
	}

	public AffineTransform getRotationalTransformation() {
		return itsRotatedTransform;
	}

	public void setRotationalTransform(AffineTransform theRotationTrans) {
		itsRotatedTransform = theRotationTrans;
	}

	// This function updates the ROI data for rotation
	public void updateRoiForRotate(AffineTransform aRotatedTransform, int theCurrentAngle, boolean isRotateRight) {

		itsROIManager.updateRoiForRotate(aRotatedTransform, theCurrentAngle, isRotateRight);

	}

	// This function passes the ROI rotation on to the ROI manager
	public void rotateRoi(AffineTransform aRotatedTransform, int theCurrentAngle) {

		itsROIManager.rotateRoi(aRotatedTransform, theCurrentAngle);

	}

}
