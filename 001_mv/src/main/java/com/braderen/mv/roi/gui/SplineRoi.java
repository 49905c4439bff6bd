package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Area;

/**
 * This class represents Spline Roi.
 */
public class SplineRoi extends Roi {

	private static final long serialVersionUID = 6400771601383872575L;

	private Polygon				itsPolygonShape;

	/**
	 * -1 means no control point is selected; setPoint does nothing then.
	 */
	private int					ItsSelectionIndex	= -1;

	/**
	 * This is a squared pick radius. A point is picked only when dx² + dy² < 36, that is, closer
	 * than 6 pixels. An offset of (3,4) gives 25 and is picked; (6,0) gives 36 and is not.
	 */
	static final int			SQUARE_DISTANCE	= 36;

	/**
	 * Samples per spline segment. A closed spline through 4 points has 4 segments, giving 1 + 4 ×
	 * 12 = 49 outline vertices.
	 */
	static final int			STEPS			= 12;

	private Polygon				itsInitialPolygonShape;

	/**
	 * @param theInitialScreenRoiX x co-ordinates where the roi is drawn.
	 * 
	 * @param theInitialScreenRoiY y co-ordinates where the roi is drawn.
	 * 
	 * @param theTopFrame m/c topFrame.
	 * 
	 * @param theOpticalImagePanel panel where the image is displayed.
	 * 
	 */
	public SplineRoi(int theInitialScreenRoiX, int theInitialScreenRoiY,
			TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel) {
		super(theInitialScreenRoiX, theInitialScreenRoiY, theTopFrame,
				theOpticalImagePanel);
		itsPolygonShape = new Polygon();		
		itsInitialPolygonShape = new Polygon();
		// The first point goes into both polygons, so their indices stay aligned from the start.
		addPoint(theInitialScreenRoiX, theInitialScreenRoiY);
		itsRoiType = SPLINEROI;
	}

	/**
	 * This method draws roi.
	 * 
	 * @param theGraphics2D graphics context the roi is drawn on.
	 *  
	 * @param theNevigationType this parameter will contain the value which identifies the current 
	 *  Navigation type. 
	 *  
	 * @param theRoiAreaSize 
	 * 			  roi area size passed on to the base class.
	 *  
	 * @param theFillSelectedRoi
	 *  		(true or false) depending on whether the fill roi button is selected or not.
	 */
	@Override
	public void draw(Graphics2D theGraphics2D, int theNevigationType,
			float theRoiAreaSize, boolean theFillSelectedRoi) {
		super.draw(theGraphics2D, theNevigationType, theRoiAreaSize,
				theFillSelectedRoi);
		int aHandleSize = 3;
		Polygon aPolygon = new Polygon();

		// With fewer than 3 control points nothing is fitted, so the outline and itsShape are
		// empty.
		if (itsPolygonShape.npoints >= 3) {
			// x and y are fitted separately over the same control points, and the closed curve
			// returns to the first point.
			Cubic[] aXCubicArray = calcNaturalCubicSpline(
					itsPolygonShape.npoints - 1, itsPolygonShape.xpoints);
			Cubic[] aYCubicArray = calcNaturalCubicSpline(
					itsPolygonShape.npoints - 1, itsPolygonShape.ypoints);
			aPolygon.addPoint(
					itsOpticalImagePanel.ScreenX(Math.round(aXCubicArray[0]
							.evaluateCubic(0))),
					itsOpticalImagePanel.ScreenY(Math.round(aYCubicArray[0]
							.evaluateCubic(0))));
			for (int i = 0; i < aXCubicArray.length; i++) {
				for (int j = 1; j <= STEPS; j++) {
					float aMutiplicationFactorPoint = j / (float) STEPS;
					aPolygon.addPoint(
							itsOpticalImagePanel.ScreenX(Math.round(aXCubicArray[i]
									.evaluateCubic(aMutiplicationFactorPoint))),
							itsOpticalImagePanel.ScreenY(Math.round(aYCubicArray[i]
									.evaluateCubic(aMutiplicationFactorPoint))));
				}
			}
		}
		Polygon aSplineShape = new Polygon(aPolygon.xpoints, aPolygon.ypoints,
				aPolygon.npoints);
		itsShape = new Area(aSplineShape);
		// The area is clipped to the image rectangle, so filling and label placement ignore any
		// part outside the image.
		itsShape.intersect(itsOpticalImagePanel.getImageRectangle());
		if (!theFillSelectedRoi) {
			theGraphics2D.draw(aSplineShape);
			for (int i = 0; i < itsPolygonShape.npoints; i++) {
				drawHandle(theGraphics2D, itsOpticalImagePanel.ScreenX(itsPolygonShape.xpoints[i]
						- aHandleSize), itsOpticalImagePanel.ScreenY(itsPolygonShape.ypoints[i]
						- aHandleSize));
			}
		} else {
			// In invert mode the ROI is cut out of the panel's shape instead of being painted.
			if (itsOpticalImagePanel.isInvertSelected()) {
				itsOpticalImagePanel.getShape().subtract(itsShape);
			} else if (!isOutlineColorMode) {
				theGraphics2D.fill(itsShape);
			} else {
				theGraphics2D.draw(itsShape);
			}
			theGraphics2D.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
			theGraphics2D.setPaint(itsRoiLabelColor);
			// The label goes at the centre of the clipped bounds. If clipping leaves nothing, it
			// goes at the first outline vertex instead.
			if (itsShape.getBounds().isEmpty()) {
				theGraphics2D.drawString(itsRoiName, aPolygon.xpoints[0],
						aPolygon.ypoints[0]);
			} else
				theGraphics2D.drawString(itsRoiName, itsShape.getBounds().x
						+ itsShape.getBounds().width / 2, itsShape.getBounds().y
						+ itsShape.getBounds().height / 2);
		}
	}

	/**
	 * This method select the point in Roi at location (theScreenX,theScreenY) and updates ItsSelectionIndex.
	 * @param theScreenX Co ordinate of x axis.
	 * @param theScreenY Co ordinate of y axis.
	 * @return index of the point selected at that location, or -1.
	 */
	public int selectPoint(int theScreenX, int theScreenY) {
		int aMinDistance = Integer.MAX_VALUE;
		ItsSelectionIndex = -1;
		for (int i = 0; i < itsPolygonShape.npoints; i++) {
			int aCalDistance = sqr(itsPolygonShape.xpoints[i] - theScreenX)
					+ sqr(itsPolygonShape.ypoints[i] - theScreenY);
			// Strict < keeps the lowest index when two points are equally close.
			if (aCalDistance < aMinDistance && aCalDistance < SQUARE_DISTANCE) {
				aMinDistance = aCalDistance;
				ItsSelectionIndex = i;
			}
		}
		return ItsSelectionIndex;
	}

	/**
	 * This method select the point in Roi at location (theScreenX,theScreenY) in initial polygon shape
	 * and updates ItsSelectionIndex.
	 *
	 * @param theScreenX  Co ordinate of x axis.
	 * @param theScreenY  Co ordinate of y axis.
	 * @return index of the point selected at that location in initial polygon, or -1.
	 */
	public int selectInitialPoint(int theScreenX, int theScreenY) {
		int aMinDistance = Integer.MAX_VALUE;
		ItsSelectionIndex = -1;
		for (int i = 0; i < itsInitialPolygonShape.npoints; i++) {
			int aCalDistance = sqr(itsInitialPolygonShape.xpoints[i]
					- theScreenX)
					+ sqr(itsInitialPolygonShape.ypoints[i] - theScreenY);
			// The index found here is also used by setPoint on the current polygon, which works
			// because both polygons always hold the same number of points.
			if (aCalDistance < aMinDistance && aCalDistance < SQUARE_DISTANCE) {
				aMinDistance = aCalDistance;
				ItsSelectionIndex = i;
			}
		}
		return ItsSelectionIndex;
	}

	static int sqr(int theA) {
		return theA * theA;
	}
	
	/**
	 * This method add the point to the polygon at the specific X and Y co-ordinates.
	 * 
	 * @param theScreenX Co ordinate of x axis.
	 * @param theScreenY Co ordinate of y axis.
	 * @return index of the added point.
	 * 
	 */
	public int addPoint(int theScreenX, int theScreenY) {
		// Points are added to both polygons, and the new point becomes the selection so it can be
		// dragged at once.
		itsPolygonShape.addPoint(theScreenX, theScreenY);
		itsInitialPolygonShape.addPoint(theScreenX, theScreenY);
		ItsSelectionIndex = itsPolygonShape.npoints - 1;
		return ItsSelectionIndex;
	}

	/**
	 * This method will set the point of polygon at the specific X and Y co-ordinates 
	 * keeping ItsSelectionIndex same.
	 * 
	 * @param theScreenX Co ordinate of x axis.
	 * @param theScreenY Co ordinate of y axis.
	 * 
	 */
	public void setPoint(int theScreenX, int theScreenY) {
		// Only the current polygon moves. The initial polygon keeps the old position until
		// updateInitialPolygon runs.
		if (ItsSelectionIndex >= 0) {
			itsPolygonShape.xpoints[ItsSelectionIndex] = theScreenX;
			itsPolygonShape.ypoints[ItsSelectionIndex] = theScreenY;
		}
	}

	/**
	 * 
	 * representing the SplineRoi as string.
	 */
	public String toString() {
		// Output is " x y" per point, so (1,2),(3,4) gives " 1 2 3 4".
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < itsPolygonShape.npoints; i++) {
			result.append(" " + itsPolygonShape.xpoints[i] + " "
					+ itsPolygonShape.ypoints[i]);
		}
		return result.toString();
	}

	/**
	 * Calculates Cubic using Spline Algorithm.
	 * 
	 * @param thePolygonNPoints index of the last polygon point.
	 * @param theCoOrdinatesArray co-ordinates.
	 */
	Cubic[] calcNaturalCubicSpline(int thePolygonNPoints, int[] theCoOrdinatesArray) {
		// The argument is the last index (npoints - 1), and only entries 0..thePolygonNPoints are
		// read. draw calls this only when the index is ≥ 2. The arrays hold the forward and
		// back-substitution terms of the tridiagonal system, wrapped to close the curve.
		float[] aW = new float[thePolygonNPoints + 1];
		float[] aV = new float[thePolygonNPoints + 1];
		float[] anY = new float[thePolygonNPoints + 1];
		float[] aDerivativeArray = new float[thePolygonNPoints + 1];
		float aZ = 0.25f;
		aV[1] = aZ;
		aW[1] = aZ;
		// The first and last equations wrap around: row 0 uses x[1] - x[n], and the last row uses
		// x[0] - x[n-1].
		anY[0] = 3 * aZ * (theCoOrdinatesArray[1] - theCoOrdinatesArray[thePolygonNPoints]);
		float aH = 4;
		float aF = 3 * (theCoOrdinatesArray[0] - theCoOrdinatesArray[thePolygonNPoints - 1]);
		float aG = 1;
		int k = 1;
		while (k < thePolygonNPoints) {
			aV[k + 1] = aZ = 1 / (4 - aV[k]);
			aW[k + 1] = -aZ * aW[k];
			anY[k] = aZ * (3 * (theCoOrdinatesArray[k + 1] - theCoOrdinatesArray[k - 1]) - anY[k - 1]);
			aH = aH - aG * aW[k];
			aF = aF - aG * anY[k - 1];
			aG = -aV[k] * aG;
			k++;
		}
		aH = aH - (aG + 1) * (aV[thePolygonNPoints] + aW[thePolygonNPoints]);
		anY[thePolygonNPoints] = aF - (aG + 1) * anY[thePolygonNPoints - 1];
		aDerivativeArray[thePolygonNPoints] = anY[thePolygonNPoints] / aH;
		aDerivativeArray[thePolygonNPoints - 1] = anY[thePolygonNPoints - 1] - (aV[thePolygonNPoints] + aW[thePolygonNPoints])
				* aDerivativeArray[thePolygonNPoints];
		k = thePolygonNPoints - 2;
		while (k >= 0) {
			aDerivativeArray[k] = anY[k] - aV[k + 1] * aDerivativeArray[k + 1] - aW[k + 1]
					* aDerivativeArray[thePolygonNPoints];
			k--;
		}
		Cubic[] aCubicArray = new Cubic[thePolygonNPoints + 1];
		k = 0;
		while (k < thePolygonNPoints) {
			// Segment k runs from x[k] to x[k+1]. Read as a + b·t + c·t² + d·t³, it gives x[k] at
			// t=0 and x[k+1] at t=1.
			aCubicArray[k] = new Cubic(
					theCoOrdinatesArray[k],
					aDerivativeArray[k],
					3 * (theCoOrdinatesArray[k + 1] - theCoOrdinatesArray[k]) - 2
							* aDerivativeArray[k] - aDerivativeArray[k + 1],
					2 * (theCoOrdinatesArray[k] - theCoOrdinatesArray[k + 1])
							+ aDerivativeArray[k] + aDerivativeArray[k + 1]);
			k++;
		}
		// The closing segment joins the last point back to the first.
		aCubicArray[thePolygonNPoints] = new Cubic(
				theCoOrdinatesArray[thePolygonNPoints],
				aDerivativeArray[thePolygonNPoints],
				3 * (theCoOrdinatesArray[0] - theCoOrdinatesArray[thePolygonNPoints]) - 2
						* aDerivativeArray[thePolygonNPoints] - aDerivativeArray[0],
				2 * (theCoOrdinatesArray[thePolygonNPoints] - theCoOrdinatesArray[0])
						+ aDerivativeArray[thePolygonNPoints] + aDerivativeArray[0]);
		return aCubicArray;
	}


	/**
	 * Updating the co-ordinates of the Spline Roi so that it will be displayed correctly after flipping.
	 * @param theImageEdge Edge of the image.
	 * @param isImageFlippedHorizantaly to get whether the image is flipped Horizontally or not(true or false).
	 */
	public void updateRoiForFlipping(double theImageEdge,
			boolean isImageFlippedHorizantaly) {
		super.updateRoiForFlipping(theImageEdge, isImageFlippedHorizantaly);
		int aNewScreenX;
		int aNewScreenY;
		for (int i = 0; i < itsPolygonShape.npoints; i++) {			
			if (isImageFlippedHorizantaly) {
				// Mirroring about the edge: with an edge of 500, x = 120 becomes 380. The (int)
				// cast drops the edge's fraction first.
				aNewScreenX = (int) theImageEdge - itsPolygonShape.xpoints[i];
				aNewScreenY = itsPolygonShape.ypoints[i];
			} else {
				aNewScreenX = itsPolygonShape.xpoints[i];
				aNewScreenY = (int) theImageEdge - itsPolygonShape.ypoints[i];				
			}
			itsPolygonShape.xpoints[i] = aNewScreenX;
			itsPolygonShape.ypoints[i] = aNewScreenY;
			// Both polygons are overwritten, so a moved but uncommitted point becomes part of the
			// initial shape.
			itsInitialPolygonShape.xpoints[i] = aNewScreenX;
			itsInitialPolygonShape.ypoints[i] = aNewScreenY;
		}
	}
	
	/**
	 * This method will get the number of points in the polygon.
	 * @return Number of polygon points.
	 */
	public int getPolygonPoints() {
		return itsPolygonShape.npoints;
	}
	
	/**
	 * This method will get polygon points from the initial polygon shape(Spline Roi Shape).
	 * @return itsInitialPolygonShape.
	 */
	public Polygon getInitialPolygon() {
		// Returns the live polygon, not a copy.
		return itsInitialPolygonShape;
	}
	
	/**
	 * This method will update co-ordinates of each polygon points in the initial polygon shape(Spline Roi Shape).
	 * 
	 */	
	public void updateInitialPolygon() {
		// Commits moved points into the initial shape. This assumes both polygons hold the same
		// number of points, which addPoint keeps true.
		for(int i = 0; i < itsPolygonShape.npoints; i++){
			itsInitialPolygonShape.xpoints[i] =  itsPolygonShape.xpoints[i]; 
			itsInitialPolygonShape.ypoints[i] =  itsPolygonShape.ypoints[i];			
		}		
	}
}
