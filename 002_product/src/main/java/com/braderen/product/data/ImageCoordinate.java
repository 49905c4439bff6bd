package com.braderen.product.data;

import java.io.Serializable;

/**
 * ImageCoordinate class represents coordinate of a pixel within the image.
 * 
 */
public class ImageCoordinate implements Serializable
{
  /**
   * Kept fixed so that instances serialized earlier still deserialize. Changing it makes those
   * streams fail with InvalidClassException.
   */
  private static final long serialVersionUID = -4904357299419285591L;
  /**
   * The fields are package-private, so any class in this package can read and write them directly
   * without going through the setters.
   */
  int                       itsXCoordinate;
  int                       itsYCoordinate;

  // relative intensity w.r.t coloring scheme
  short                     itsRelativeIntensity;

  /**<b> Description – public ImageCoordinate(int theCoordinate, int theCoordinate2, short theOriginalRelativeIntensity)</b>
   *
   *This constructor is used to instantiate an object of the type ImageCoordinate.
   *
   * @param theCoordinate                   X-Coordinate
   * @param theCoordinate2                  Y-Coordinate
   * @param theOriginalRelativeIntensity    Relative intensity of coordinate.
   */

  public ImageCoordinate(int theCoordinate, int theCoordinate2, short theOriginalRelativeIntensity)
  {
    this.itsXCoordinate = theCoordinate;
    this.itsYCoordinate = theCoordinate2;
    this.itsRelativeIntensity = theOriginalRelativeIntensity;
  }

  /**<b> Description – public short getRelativeIntensity()</b>
   *
   *This method returns the Relative Intensity.
   *
   * @return                          Relative intensity of coordinate
   */

  public short getRelativeIntensity()
  {
    return this.itsRelativeIntensity;
  }

  /**<b> Description – public void setRelativeIntensity(short theRelativeIntensity)</b>
   *
   *This method sets the Relative Intensity.
   *
   * @param theRelativeIntensity        Relative intensity of coordinate.
   */

  public void setRelativeIntensity(short theRelativeIntensity)
  {
    this.itsRelativeIntensity = theRelativeIntensity;
  }

  /**<b> Description – public int getXCoordinate()</b>
   *
   *This method returns the X- Coordinate.
   *
   * @return                          X- Coordinate
   */

  public int getXCoordinate()
  {
    return this.itsXCoordinate;
  }

  /**<b> Description – public void setXCoordinate(int theCoordinate)</b>
   *
   *This method sets the X-Coordinate.
   *
   * @param theCoordinate             X-Coordinate
   */

  public void setXCoordinate(int theCoordinate)
  {
    this.itsXCoordinate = theCoordinate;
  }

  /**<b> Description – public int getYCoordinate()</b>
   *
   *This method returns the Y- Coordinate.
   *
   * @return                          Y- Coordinate
   */

  public int getYCoordinate()
  {
    return this.itsYCoordinate;
  }

  /**<b> Description – public void setYCoordinate(int theCoordinate)</b>
   *
   *This method sets the Y-Coordinate.
   *
   * @param theCoordinate             Y-Coordinate
   */

  public void setYCoordinate(int theCoordinate)
  {
    this.itsYCoordinate = theCoordinate;
  }

  /** <b>Description – public String toString</b>
   * 
   * This method provides a text representation of the object.
   * 
   * @return String representing state of this object.
   */

  @Override
  public String toString()
  {
    // The result starts with a tab and has two spaces after "X :". For example, (3, 7, 120) gives
    // "\tImageCoordinate   X :  3 Y : 7 R.I 120".
    String aStr = "\tImageCoordinate" + "   X :  " + this.itsXCoordinate + " Y : " + this.itsYCoordinate + " R.I " + this.itsRelativeIntensity;
    return aStr;
  }
}
