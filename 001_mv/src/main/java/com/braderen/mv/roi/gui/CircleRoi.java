package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Toolkit;

/**
 * An OvalRoi that keeps its width equal to its height: a drag on any of its four edge handles sets
 * the diameter. Drawing, size, pixels, handles and zoom are those of OvalRoi, so a circle and an
 * oval of the same size look the same.
 */
public class CircleRoi extends OvalRoi
{
	private static final long serialVersionUID = 1L;

	public CircleRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
	{
		super(theX, theY, theTopFrame, theOpticalImagePanel);
		itsRoiType = CIRCLEROI;
	}

	/**
	 * The diameter becomes twice the distance from the centre to the cursor, whichever handle is
	 * dragged.
	 */
	@Override
	public void setCoordinatesForHandleMove(int theX, int theY)
	{
		isHandleMoving = true;
		theX = itsOpticalImagePanel.ScreenX(theX);
		theY = itsOpticalImagePanel.ScreenY(theY);

		itsOvalWidth = (float) (2 * Math.hypot(theX - itsXScreenCoOrdinate, theY - itsYScreenCoOrdinate));
		itsOvalHeight = itsOvalWidth;

		// The inverse of the formula in OvalRoi.draw, with width and height equal.
		int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();
		itsRoiSize = (float) ((22 * ((itsOvalWidth * 25.4) / aScreenDPI) * ((itsOvalWidth * 25.4) / aScreenDPI)) / 7);

		itsOpticalImagePanel.repaint();
	}
}
