package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Roi of any shape, made by the roi manager from an inverted selection or from merged rois. Its
 * shape has no centre or points to be rebuilt from, so itsShape itself is kept, in panel
 * coordinates like every roi shape. Each shift, zoom, rotation and flip of the image applies to it
 * the transform the panel applies to its image area.
 */
public class ArbitraryShapeRoi extends Roi
{
	private static final long serialVersionUID = 1L;

	/**
	 * Screen position of the off-screen point (0,0) and the magnification, remembered by
	 * calculatePreviousOffScreen for the next zoom.
	 */
	private double itsPreviousCornerX;
	private double itsPreviousCornerY;
	private double itsPreviousOffScreenMagnification;

	/**
	 * Copy of itsShape made for serialization, because Area is not serializable.
	 */
	private Path2D.Double itsShapePath;

	/**
	 * The Roi constructor stores the panel's current angle in itsPreviousAngleOfRotation. For this
	 * roi that field is the panel angle the shape was last turned to.
	 */
	public ArbitraryShapeRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
	{
		super(theX, theY, theTopFrame, theOpticalImagePanel);
		itsRoiType = ARBITRARYSHAPEROI;
	}

	/**
	 * Keeps a copy, because the caller may pass the panel's own area.
	 */
	public void setShape(Area theShape)
	{
		itsShape = new Area(theShape);
	}

	/**
	 * Centres of the rois this roi replaces.
	 */
	public void setCenterPointList(ArrayList theCenterPointList)
	{
		itsCenterPointsList = theCenterPointList;
	}

	public void calculatePreviousOffScreen()
	{
		itsPreviousCornerX = itsOpticalImagePanel.ScreenXD(0);
		itsPreviousCornerY = itsOpticalImagePanel.ScreenYD(0);
		itsPreviousOffScreenMagnification = itsOpticalImagePanel.getCurrentMagnification();
	}

	/**
	 * Maps the shape from the screen mapping remembered by calculatePreviousOffScreen to the
	 * current one, as the panel zooms its image area: with r the ratio of new to old
	 * magnification, a point p goes to p * r + (new corner - old corner * r).
	 */
	@Override
	public void updateRoiZoom(double theNewMag)
	{
		double aRatio = theNewMag / itsPreviousOffScreenMagnification;
		AffineTransform aTrans = new AffineTransform();
		aTrans.translate(itsOpticalImagePanel.ScreenXD(0) - itsPreviousCornerX * aRatio,
				itsOpticalImagePanel.ScreenYD(0) - itsPreviousCornerY * aRatio);
		aTrans.scale(aRatio, aRatio);
		itsShape.transform(aTrans);
	}

	/**
	 * Moves the shape by the screen pixels the panel moves its image area.
	 */
	public void updateRoiShift(double theXShiftValue, double theYShiftValue)
	{
		itsShape.transform(AffineTransform.getTranslateInstance(theXShiftValue, theYShiftValue));
	}

	/**
	 * Mirrors the shape about the centre of the image area, as the panel mirrors the image area.
	 * The panel has already mirrored its angle (a becomes 360 - a), so that angle is taken as the
	 * one the shape is at.
	 */
	public void updateArbtShapeRoiFlipping(boolean isHorizontal)
	{
		Rectangle2D aImageBounds = itsOpticalImagePanel.getImageArea().getBounds2D();
		AffineTransform aTrans;
		if (isHorizontal)
		{
			aTrans = new AffineTransform(-1, 0, 0, 1, 2 * aImageBounds.getCenterX(), 0);
			isFlippedHorizontal = !isFlippedHorizontal;
		}
		else
		{
			aTrans = new AffineTransform(1, 0, 0, -1, 0, 2 * aImageBounds.getCenterY());
			isFlippedVertical = !isFlippedVertical;
		}
		itsShape.transform(aTrans);
		itsPreviousAngleOfRotation = itsOpticalImagePanel.getCurrentAngle();
	}

	/**
	 * Rotate left or right by one step. The panel has set its new angle already.
	 */
	public void updateRoiForRotation(boolean isRotateRight)
	{
		rotateToPanelAngle();
	}

	/**
	 * Rotation to an angle typed by the user. The panel has set its new angle already.
	 */
	public void rotateRoi(int theAngle)
	{
		rotateToPanelAngle();
	}

	/**
	 * Turns the shape about the image area centre by the change of the panel angle since the last
	 * turn, as the panel turns its image area. The roi manager passes a mirrored angle for rois
	 * flipped on one axis, because those rois flip in draw; this roi flips its shape instead, so it
	 * follows the panel angle and does not use the arguments above.
	 */
	private void rotateToPanelAngle()
	{
		int aCurrentAngle = itsOpticalImagePanel.getCurrentAngle();
		Rectangle2D aImageBounds = itsOpticalImagePanel.getImageArea().getBounds2D();
		AffineTransform aTrans = new AffineTransform();
		aTrans.rotate(Math.toRadians(aCurrentAngle - itsPreviousAngleOfRotation), aImageBounds.getCenterX(),
				aImageBounds.getCenterY());
		itsShape.transform(aTrans);
		itsPreviousAngleOfRotation = aCurrentAngle;
	}

	/**
	 * Paints the part of the shape inside the image, or cuts it out of the panel's shape when
	 * inversion is on, and writes the name at the centre of that part. It is always drawn filled.
	 */
	@Override
	public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi)
	{
		super.draw(g2d, theNevigationType, theRoiAreaSize, theFillSelectedRoi);

		Area aVisibleShape = new Area(itsShape);
		aVisibleShape.intersect(itsOpticalImagePanel.getImageRectangle());

		if (itsOpticalImagePanel.isInvertSelected())
		{
			itsOpticalImagePanel.getShape().subtract(aVisibleShape);
		}
		else if (!isOutlineColorMode)
		{
			g2d.fill(aVisibleShape);
		}
		else
		{
			g2d.draw(aVisibleShape);
		}

		g2d.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
		g2d.setPaint(itsRoiLabelColor);
		Rectangle aBounds = aVisibleShape.getBounds();
		if (!aBounds.isEmpty())
		{
			g2d.drawString(itsRoiName, aBounds.x + aBounds.width / 2, aBounds.y + aBounds.height / 2);
		}
	}

	private void writeObject(ObjectOutputStream theOut) throws IOException
	{
		itsShapePath = new Path2D.Double(itsShape);
		theOut.defaultWriteObject();
	}

	private void readObject(ObjectInputStream theIn) throws IOException, ClassNotFoundException
	{
		theIn.defaultReadObject();
		itsShape = new Area(itsShapePath);
	}
}
