/*
 * Holds one image's view and editing state as plain mutable values: X and Y zoom, each with a
 * minimum, maximum and default, and rotation in degrees. It also holds X, Y and Z offsets with
 * their ranges, flip and redisplay flags, a centre point and initial bounds, magnifications,
 * enlarge factors, label settings and a coregistration marker. Each field starts from the constant
 * or literal in its declaration. Every setter stores its argument as given and never checks it
 * against the min and max fields, so keeping a current value inside its range is left to the
 * caller. The class is Serializable, so the whole state is written and read back as one object.
 */
package com.braderen.mv.data;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * Class to hold all the image editing parameters
 * like 
 * ZOOM:--max & min Value,current Value,default Value,max digits,
 * THETA:--max & min Value,current Value,default Value
 * etc 
 *
 */
public class ImageEditingParameters implements Serializable
{
	/**
	 * Fixed stream identifier; if it changes, streams written with the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 6809979589768665088L;
	
	/**
	 * Zoom limits used as the starting values of both the X and the Y zoom fields; they are
	 * declared float and widened to double when assigned.
	 */
	private static final float DEFAULT_ZOOM = 100f;
	private static final float MIN_ZOOM = 10f;
	private static final float MAX_ZOOM = 1600f;
	
	/**
	 * The rotation range runs from -360 to 360 degrees with 0 as the start, so both signs of a
	 * full turn are accepted as bounds.
	 */
	private static final int MIN_ANGLE = -360;
	private static final int MAX_ANGLE = 360;
	private static final int DEFAULT_ANGLE = 0;
	
	private double itsZoomCurrentValue = DEFAULT_ZOOM;
	private double itsZoomMinValue = MIN_ZOOM;
	private double itsZoomMaxValue = MAX_ZOOM;
	private double itsZoomDefaultValue = DEFAULT_ZOOM;
	/**
	 * Starting maximum digit count for zoom values; nothing in this class reads or applies it.
	 */
	private int itsZoomValueMaxDigit = 9;
	
	/**
	 * A second zoom set for the Y axis, separate from the X set above, so each axis can hold its
	 * own value; both sets start at the same defaults.
	 */
	private double itsZoomCurrentValue_Y = DEFAULT_ZOOM;
	private double itsZoomMinValue_Y = MIN_ZOOM;
	private double itsZoomMaxValue_Y = MAX_ZOOM;
	private double itsZoomDefaultValue_Y = DEFAULT_ZOOM;
	
	private int itsDegreeOfRotationCurrentValue = DEFAULT_ANGLE;
	private int itsDegreeOfRotationMinValue = MIN_ANGLE;
	private int itsDegreeOfRotationMaxValue = MAX_ANGLE;
	private int itsDegreeOfRotationDefaultValue = DEFAULT_ANGLE;
	
	/**
	 * X and Y offsets start at 0 inside -4000..4000, while the Z range starts at 0, so Z has no
	 * negative side by default.
	 */
	private int itsXCoordinateCurrentValue = 0;
	private int itsXCoordinateMinValue = -4000;
	private int itsXCoordinateMaxValue = 4000;
	private int itsXCoordinateDefaultValue = 0;
	
	private int itsYCoordinateCurrentValue = 0;
	private int itsYCoordinateMinValue = -4000;
	private int itsYCoordinateMaxValue = 4000;
	private int itsYCoordinateDefaultValue = 0;
	
	private int itsZCoordinateCurrentValue = 0;
	private int itsZCoordinateMinValue = 0;
	private int itsZCoordinateMaxValue = 4000;
	private int itsZCoordinateDefaultValue = 0;
	
	private boolean isHorizontalFlipped = false;
	private boolean isVerticalFlipped = false;

	private boolean isImageReDisplayed = false;

	/**
	 * The centre starts at (0,0) and the rectangle at the origin with zero width and height, so
	 * the getters return an object rather than null before any setter runs.
	 */
	private Point2D itsImageCentrePoint = new Point2D.Double();
	private Rectangle2D itsImageRectInitial = new Rectangle2D.Double();//bounding box

	/**
	 * Both magnifications start at 0.0, written as float literals and widened to double.
	 */
	private double itsInitialMagnification = 0.0f;//ZOOM X
	private double itsinitialMagnification_Y = 0.0f;//ZOOM Y
	
	/**
	 * Enlarge factors start at 1.0, so multiplying by them leaves a size unchanged until they are
	 * set.
	 */
	private double itsImageEnlargeFactor_X = 1.0;
	private double itsImageEnlargeFactor_Y = 1.0;

	private String itsImageName = "";
	private Color itsImageLabelColor = Color.BLUE;
	
	private boolean isLabelToBeShown = true;
	
	/**
	 * The marker point starts at (0,0) and the click flag at false; they are separate fields and
	 * no code here updates one when the other changes.
	 */
	private Point2D itsMarkerPositionForCoregistration = new Point2D.Double();
	private boolean isMouseClickedForCoregister = false;
	
	private boolean isROIMasked = false;
	
	public ImageEditingParameters()
	{
		
	}
	/**
	 * Sets only the name; every other field keeps its declared starting value. Null is stored as
	 * given.
	 */
	public ImageEditingParameters(String theImageName)
	{
		itsImageName = theImageName;
	}
	public double getZoomCurrentValue()
	{
		return itsZoomCurrentValue;
	}
	/**
	 * Stored without clamping, so if the current min and max are 10 and 1600, a value of 5000 is
	 * still kept as 5000.
	 */
	public void setZoomCurrentValue(double theZoomCurrentValue)
	{
		itsZoomCurrentValue = theZoomCurrentValue;
	}
	public double getZoomMinValue()
	{
		return itsZoomMinValue;
	}
	public void setZoomMinValue(double theZoomMinValue)
	{
		itsZoomMinValue = theZoomMinValue;
	}
	public double getZoomMaxValue()
	{
		return itsZoomMaxValue;
	}
	public void setZoomMaxValue(double theZoomMaxValue)
	{
		itsZoomMaxValue = theZoomMaxValue;
	}
	public double getZoomDefaultValue()
	{
		return itsZoomDefaultValue;
	}
	public void setZoomDefaultValue(double theZoomDefaultValue)
	{
		itsZoomDefaultValue = theZoomDefaultValue;
	}
	public int getZoomValueMaxDigit()
	{
		return itsZoomValueMaxDigit;
	}
	public void setZoomValueMaxDigit(int theZoomValueMacDigit)
	{
		itsZoomValueMaxDigit = theZoomValueMacDigit;
	}
	public int getDegreeOfRotationCurrentValue()
	{
		return itsDegreeOfRotationCurrentValue;
	}
	/**
	 * No wrapping or clamping is done: 720 stays 720, even though the default range is -360..360.
	 */
	public void setDegreeOfRotationCurrentValue(int theDegreeOfRotationCurrentValue)
	{
		itsDegreeOfRotationCurrentValue = theDegreeOfRotationCurrentValue;
	}
	public int getDegreeOfRotationMinValue()
	{
		return itsDegreeOfRotationMinValue;
	}
	public void setDegreeOfRotationMinValue(int theDegreeOfRotationMinValue)
	{
		itsDegreeOfRotationMinValue = theDegreeOfRotationMinValue;
	}
	public int getDegreeOfRotationMaxValue()
	{
		return itsDegreeOfRotationMaxValue;
	}
	public void setDegreeOfRotationMaxValue(int theDegreeOfRotationMaxValue)
	{
		itsDegreeOfRotationMaxValue = theDegreeOfRotationMaxValue;
	}
	public int getDegreeOfRotationDefaultValue()
	{
		return itsDegreeOfRotationDefaultValue;
	}
	public void setDegreeOfRotationDefaultValue(int theDegreeOfRotationDefaultValue)
	{
		itsDegreeOfRotationDefaultValue = theDegreeOfRotationDefaultValue;
	}
	public int getXCoordinateCurrentValue()
	{
		return itsXCoordinateCurrentValue;
	}
	/**
	 * Like the other coordinate setters, this accepts values outside the min and max fields
	 * unchanged.
	 */
	public void setXCoordinateCurrentValue(int theXCoordinateCurrentValue)
	{
		itsXCoordinateCurrentValue = theXCoordinateCurrentValue;
	}
	public int getXCoordinateMinValue()
	{
		return itsXCoordinateMinValue;
	}
	public void setXCoordinateMinValue(int theXCoordinateMinValue)
	{
		itsXCoordinateMinValue = theXCoordinateMinValue;
	}
	public int getXCoordinateMaxValue()
	{
		return itsXCoordinateMaxValue;
	}
	public void setXCoordinateMaxValue(int theXCoordinateMaxValue)
	{
		itsXCoordinateMaxValue = theXCoordinateMaxValue;
	}
	public int getXCoordinateDefaultValue()
	{
		return itsXCoordinateDefaultValue;
	}
	public void setXCoordinateDefaultValue(int theXCoordinateDefaultValue)
	{
		itsXCoordinateDefaultValue = theXCoordinateDefaultValue;
	}
	public int getYCoordinateCurrentValue()
	{
		return itsYCoordinateCurrentValue;
	}
	public void setYCoordinateCurrentValue(int theYCoordinateCurrentValue)
	{
		itsYCoordinateCurrentValue = theYCoordinateCurrentValue;
	}
	public int getYCoordinateMinValue()
	{
		return itsYCoordinateMinValue;
	}
	public void setYCoordinateMinValue(int theYCoordinateMinValue)
	{
		itsYCoordinateMinValue = theYCoordinateMinValue;
	}
	public int getYCoordinateMaxValue()
	{
		return itsYCoordinateMaxValue;
	}
	public void setYCoordinateMaxValue(int theYCoordinateMaxValue)
	{
		itsYCoordinateMaxValue = theYCoordinateMaxValue;
	}
	public int getYCoordinateDefaultValue()
	{
		return itsYCoordinateDefaultValue;
	}
	public void setYCoordinateDefaultValue(int theYCoordinateDefaultValue)
	{
		itsYCoordinateDefaultValue = theYCoordinateDefaultValue;
	}
	public int getZCoordinateCurrentValue()
	{
		return itsZCoordinateCurrentValue;
	}
	public void setZCoordinateCurrentValue(int theZCoordinateCurrentValue)
	{
		itsZCoordinateCurrentValue = theZCoordinateCurrentValue;
	}
	public int getZCoordinateMinValue()
	{
		return itsZCoordinateMinValue;
	}
	public void setZCoordinateMinValue(int theZCoordinateMinValue)
	{
		itsZCoordinateMinValue = theZCoordinateMinValue;
	}
	public int getZCoordinateMaxValue()
	{
		return itsZCoordinateMaxValue;
	}
	public void setZCoordinateMaxValue(int theZCoordinateMaxValue)
	{
		itsZCoordinateMaxValue = theZCoordinateMaxValue;
	}
	public int getZCoordinateDefaultValue()
	{
		return itsZCoordinateDefaultValue;
	}
	public void setZCoordinateDefaultValue(int theZCoordinateDefaultValue)
	{
		itsZCoordinateDefaultValue = theZCoordinateDefaultValue;
	}
	public String getImageName()
	{
		return itsImageName;
	}
	public void setImageName(String theImageName)
	{
		itsImageName = theImageName;
	}
	public Color getImageLabelColor()
	{
		return itsImageLabelColor;
	}
	public void setImageLabelColor(Color theImageLabelColor)
	{
		itsImageLabelColor = theImageLabelColor;
	}
	public boolean isLabelToBeShown()
	{
		return isLabelToBeShown;
	}
	public void setLabelToBeShown(boolean theIsLabelToBeShown)
	{
		isLabelToBeShown = theIsLabelToBeShown;
	}
	public boolean isHorizontalFlipped()
	{
		return isHorizontalFlipped;
	}
	public void setHorizontalFlipped(boolean isHorizontalFlipped)
	{
		this.isHorizontalFlipped = isHorizontalFlipped;
	}
	public boolean isVerticalFlipped()
	{
		return isVerticalFlipped;
	}
	public void setVerticalFlipped(boolean isVerticalFlipped)
	{
		this.isVerticalFlipped = isVerticalFlipped;
	}
	public boolean isImageReDisplayed()
	{
		return isImageReDisplayed;
	}
	public void setImageReDisplayed(boolean isImageReDisplayed)
	{
		this.isImageReDisplayed = isImageReDisplayed;
	}
	/**
	 * Returns the held Point2D itself, not a copy, so a change the caller makes to it changes this
	 * object's state.
	 */
	public Point2D getImageCentrePoint()
	{
		return itsImageCentrePoint;
	}
	/**
	 * Stores the reference as given, so later changes to the caller's point show through this
	 * object. Serialization of this object needs the stored point to be serializable; the default
	 * Point2D.Double is.
	 */
	public void setImageCentrePoint(Point2D theCentrePoint)
	{
		itsImageCentrePoint = theCentrePoint;
	}
	public Rectangle2D getImageRectInitial()
	{
		return itsImageRectInitial;
	}
	/**
	 * Same as the centre point: the rectangle reference is kept as is, and the default
	 * Rectangle2D.Double is serializable.
	 */
	public void setImageRectInitial(Rectangle2D theInitialRect)
	{
		itsImageRectInitial = theInitialRect;
	}
	/**
	 * Reads and writes the X magnification field, itsInitialMagnification.
	 */
	public double getPreviousInitialMagnification()
	{
		return itsInitialMagnification;
	}
	public void setPreviousInitialMagnification(double theItsInitialMagnification)
	{
		itsInitialMagnification = theItsInitialMagnification;
	}

	public Point2D getMarkerPosition()
	{
		return itsMarkerPositionForCoregistration;
	}
	/**
	 * The marker reference is stored as given, with no link to the click flag.
	 */
	public void setMarkerPosition(Point2D theMarkerPositionForCoregistration)
	{
		itsMarkerPositionForCoregistration = theMarkerPositionForCoregistration;
	}
	public boolean isMouseClickedForCoregister()
	{
		return isMouseClickedForCoregister;
	}
	public void setMouseClickedForCoregister(boolean theMouseClickedForCoregister)
	{
		isMouseClickedForCoregister = theMouseClickedForCoregister;
	}
	public boolean isROIMasked()
	{
		return isROIMasked;
	}
	public void setROIMasked(boolean theROIMasked)
	{
		isROIMasked = theROIMasked;
	}
	public double getZoomCurrentValue_Y()
	{
		return itsZoomCurrentValue_Y;
	}
	public void setZoomCurrentValue_Y(double theZoomCurrentValue_Y)
	{
		itsZoomCurrentValue_Y = theZoomCurrentValue_Y;
	}
	public double getZoomMinValue_Y()
	{
		return itsZoomMinValue_Y;
	}
	public void setZoomMinValue_Y(double theZoomMinValue_Y)
	{
		itsZoomMinValue_Y = theZoomMinValue_Y;
	}
	public double getZoomMaxValue_Y()
	{
		return itsZoomMaxValue_Y;
	}
	public void setZoomMaxValue_Y(double theZoomMaxValue_Y)
	{
		itsZoomMaxValue_Y = theZoomMaxValue_Y;
	}
	public double getZoomDefaultValue_Y()
	{
		return itsZoomDefaultValue_Y;
	}
	public void setZoomDefaultValue_Y(double theZoomDefaultValue_Y)
	{
		itsZoomDefaultValue_Y = theZoomDefaultValue_Y;
	}
	/**
	 * The Y counterpart of the X magnification pair above, backed by itsinitialMagnification_Y.
	 */
	public double getPreviousInitialMagnification_Y()
	{
		return itsinitialMagnification_Y;
	}
	public void setPreviousInitialMagnification_Y(double itsinitialMagnification_Y)
	{
		this.itsinitialMagnification_Y = itsinitialMagnification_Y;
	}
	public double getImageEnlargeFactor_X()
	{
		return itsImageEnlargeFactor_X;
	}
	/**
	 * Stored without checks, so zero or negative factors are kept as given.
	 */
	public void setImageEnlargeFactor_X(double itsImageEnlargeFactor_X)
	{
		this.itsImageEnlargeFactor_X = itsImageEnlargeFactor_X;
	}
	public double getImageEnlargeFactor_Y()
	{
		return itsImageEnlargeFactor_Y;
	}
	public void setImageEnlargeFactor_Y(double itsImageEnlargeFactor_Y)
	{
		this.itsImageEnlargeFactor_Y = itsImageEnlargeFactor_Y;
	}
	
	
	
	/**
	 * Reports both zoom current values, rotation, the X and Y current and max values, both flips,
	 * the redisplay flag, the centre, the initial rectangle, both magnifications and both enlarge
	 * factors. Three embedded newlines split the text into four lines. Ranges other than the X and
	 * Y maximums, defaults, Z, name, colour, label, marker and mask state are not included.
	 */
	@Override
	public String toString()
	{
		String aStr = "itsZoomCurrentValue:  "+itsZoomCurrentValue
				+"itsZoomCurrentValue_Y:  "+itsZoomCurrentValue_Y
				+" itsDegreeOfRotationCurrentValue:  "+itsDegreeOfRotationCurrentValue
				+" itsXCoordinateCurrentValue:  "+itsXCoordinateCurrentValue
				+" itsXCoordinateMaxValue:  "+itsXCoordinateMaxValue
				+" itsYCoordinateCurrentValue:  "+itsYCoordinateCurrentValue
				+" itsYCoordinateMaxValue:  "+itsYCoordinateMaxValue
				+ " \n isHorizontalFlipped:  "+isHorizontalFlipped
				+" isVerticalFlipped:  "+isVerticalFlipped
				+ " isImageReDisplayed:  "+isImageReDisplayed
				+" itsImageCentrePoint:  "+itsImageCentrePoint
				+" \n itsImageRectangle:  "+itsImageRectInitial
				+ "itsInitialMagnification:  "+itsInitialMagnification
				+"itsInitialMagnification_Y:  "+itsinitialMagnification_Y
				+" \n itsImageEnlargeFactor_X:  "+itsImageEnlargeFactor_X
				+"itsImageEnlargeFactor_Y:  "+itsImageEnlargeFactor_Y
				;
		
		return aStr;
	}
}
