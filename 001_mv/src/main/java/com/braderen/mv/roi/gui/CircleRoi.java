package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Roi drawn as a circle around (itsXScreenCoOrdinate, itsYScreenCoOrdinate). It is an OvalRoi
 * that keeps its width equal to its height: a drag on any of its four edge handles sets the
 * diameter. Size and pixels convert as in OvalRoi, so a circle and an oval of the same size look
 * the same. Rotating or flipping a circle about its own centre leaves it unchanged, so draw
 * applies neither.
 */
public class CircleRoi extends Roi
{
	private static final long serialVersionUID = 1L;
	private float itsDiameter;

	public CircleRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
	{
		super(theX, theY, theTopFrame, theOpticalImagePanel);
		itsRoiType = 2;
	}

	@Override
	public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi)
	{
		super.draw(g2d, theNevigationType, theRoiAreaSize, theFillSelectedRoi);

		// As in OvalRoi, the diameter comes from the area unless a handle is being dragged; then
		// it is taken from the area only for a selection update of an unfilled roi.
		if (!isHandleMoving || (itsOpticalImagePanel.getROIManager().isUpdateRoiSelection() && !theFillSelectedRoi))
		{
			int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();
			itsDiameter = (float) ((Math.sqrt((7 * theRoiAreaSize) / 22) * aScreenDPI) / 25.4);
		}

		OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
		int aHandleSize = 3;
		int aDiameter = (int) itsDiameter;
		int aRadius = aDiameter / 2;

		Shape aCircleShape = new Ellipse2D.Double(itsXScreenCoOrdinate - aRadius, itsYScreenCoOrdinate - aRadius,
				aDiameter, aDiameter);
		itsShape = new Area(aCircleShape);
		itsShape.intersect(aOpticalImagePanel.getImageRectangle());

		if (theFillSelectedRoi)
		{
			if (itsOpticalImagePanel.isInvertSelected())
			{
				itsOpticalImagePanel.getShape().subtract(itsShape);
			}
			else if (!isOutlineColorMode)
			{
				g2d.fill(itsShape);
			}
			else
			{
				g2d.draw(itsShape);
			}

			g2d.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
			g2d.setPaint(itsRoiLabelColor);
			if (itsShape.getBounds().isEmpty())
			{
				g2d.drawString(itsRoiName, itsXScreenCoOrdinate, itsYScreenCoOrdinate);
			}
			else
			{
				g2d.drawString(itsRoiName, itsShape.getBounds().x + itsShape.getBounds().width / 2,
						itsShape.getBounds().y + itsShape.getBounds().height / 2);
			}
		}
		else
		{
			g2d.draw(aCircleShape);
			int aPanelWidth = (int) aOpticalImagePanel.getPreferredSize().getWidth();
			int aPanelHeight = (int) aOpticalImagePanel.getPreferredSize().getHeight();
			// Type 1 draws a crosshair through the centre, type 2 lines along the circle's
			// bounding edges.
			if (theNevigationType == 1)
			{
				g2d.drawLine(itsXScreenCoOrdinate - aPanelWidth, itsYScreenCoOrdinate,
						itsXScreenCoOrdinate + aPanelWidth, itsYScreenCoOrdinate);
				g2d.drawLine(itsXScreenCoOrdinate, itsYScreenCoOrdinate - aPanelHeight,
						itsXScreenCoOrdinate, itsYScreenCoOrdinate + aPanelHeight);
			}
			else if (theNevigationType == 2)
			{
				g2d.drawLine(itsXScreenCoOrdinate - aRadius - aPanelWidth, itsYScreenCoOrdinate - aRadius,
						itsXScreenCoOrdinate + aRadius + aPanelWidth, itsYScreenCoOrdinate - aRadius);
				g2d.drawLine(itsXScreenCoOrdinate - aRadius - aPanelWidth, itsYScreenCoOrdinate + aRadius,
						itsXScreenCoOrdinate + aRadius + aPanelWidth, itsYScreenCoOrdinate + aRadius);
				g2d.drawLine(itsXScreenCoOrdinate - aRadius, itsYScreenCoOrdinate - aRadius - aPanelHeight,
						itsXScreenCoOrdinate - aRadius, itsYScreenCoOrdinate + aRadius + aPanelHeight);
				g2d.drawLine(itsXScreenCoOrdinate + aRadius, itsYScreenCoOrdinate - aRadius - aPanelHeight,
						itsXScreenCoOrdinate + aRadius, itsYScreenCoOrdinate + aRadius + aPanelHeight);
			}
			// Handles at the centre, left, bottom, right and top.
			drawHandle(g2d, itsXScreenCoOrdinate - aHandleSize, itsYScreenCoOrdinate - aHandleSize);
			drawHandle(g2d, itsXScreenCoOrdinate - aRadius - aHandleSize, itsYScreenCoOrdinate - aHandleSize);
			drawHandle(g2d, itsXScreenCoOrdinate - aHandleSize, itsYScreenCoOrdinate + aRadius - aHandleSize);
			drawHandle(g2d, itsXScreenCoOrdinate + aRadius - aHandleSize, itsYScreenCoOrdinate - aHandleSize);
			drawHandle(g2d, itsXScreenCoOrdinate - aHandleSize, itsYScreenCoOrdinate - aRadius - aHandleSize);
		}
	}

	/**
	 * Hit boxes of 3 pixels on each side of the left, bottom, right and top handles, as in
	 * OvalRoi. A miss ends any handle drag.
	 */
	@Override
	public boolean isclickedOnHandleOfRoi(int theX, int theY)
	{
		theX = itsOpticalImagePanel.ScreenX(theX);
		theY = itsOpticalImagePanel.ScreenY(theY);
		float aRadius = itsDiameter / 2;

		if (isNear(theX, itsXScreenCoOrdinate - aRadius) && isNear(theY, itsYScreenCoOrdinate)
				|| isNear(theX, itsXScreenCoOrdinate) && isNear(theY, itsYScreenCoOrdinate + aRadius)
				|| isNear(theX, itsXScreenCoOrdinate + aRadius) && isNear(theY, itsYScreenCoOrdinate)
				|| isNear(theX, itsXScreenCoOrdinate) && isNear(theY, itsYScreenCoOrdinate - aRadius))
		{
			return true;
		}

		isHandleMoving = false;
		return false;
	}

	/**
	 * The half-open window (theHandle - 3, theHandle + 3] of OvalRoi's hit test.
	 */
	private boolean isNear(float theValue, float theHandle)
	{
		return (theValue <= theHandle + 3) && (theValue > theHandle - 3);
	}

	/**
	 * The diameter becomes twice the distance from the centre to the cursor, whichever handle is
	 * dragged.
	 */
	@Override
	public void setCoordinatesForHandleMove(int theX, int theY)
	{
		super.setCoordinatesForHandleMove(theX, theY);
		theX = itsOpticalImagePanel.ScreenX(theX);
		theY = itsOpticalImagePanel.ScreenY(theY);

		itsDiameter = (float) (2 * Math.hypot(theX - itsXScreenCoOrdinate, theY - itsYScreenCoOrdinate));

		// The inverse of the formula in draw, as in OvalRoi with width and height equal.
		int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();
		itsRoiSize = (float) ((22 * ((itsDiameter * 25.4) / aScreenDPI) * ((itsDiameter * 25.4) / aScreenDPI)) / 7);

		itsOpticalImagePanel.repaint();
	}

	/**
	 * Scales the diameter by the ratio of new to old magnification.
	 */
	@Override
	public void updateRoiZoom(double theNewMag)
	{
		super.updateRoiZoom(theNewMag);
		itsDiameter = (float) (itsDiameter * theNewMag / itsPreviousMagnification);

		int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();
		itsRoiSize = (float) ((22 * ((itsDiameter * 25.4) / aScreenDPI) * ((itsDiameter * 25.4) / aScreenDPI)) / 7);

		itsOpticalImagePanel.repaint();
		itsPreviousMagnification = theNewMag;
	}
}
