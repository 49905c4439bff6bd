/*
 * Carries the data needed to rebuild an image: the image data parameters, a list of image
 * coordinates, a list of normalized relative intensities and an optional overlay color-code byte
 * array. Callers build it with either constructor and then read or replace each part through the
 * getters and setters. The lists are raw and are held and returned by reference, so whatever a
 * caller adds to a returned list is seen by every other holder of this object.
 */
package com.braderen.product.data;

import com.braderen.mv.data.ImageDataParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReConstituteImageInfo implements Serializable
{
    /**
     * A fixed serialVersionUID keeps the stream identifier stable across recompiles, so instances
     * serialized earlier still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = -3388576172547431486L;

    ImageDataParameters itsImageDataParameters;
    List itsImageCoordinateList;
    List itsNormalizedRelativeIntensityList;
    /**
     * Neither constructor sets this, so it stays null until setMultipleOverlayColorCodeArray is
     * called.
     */
    byte[] itsMultipleOverlayColorCodeArray = null;


    /**
     * The caller's coordinate list is stored as given, so later changes the caller makes to it
     * show up here; the intensity list starts empty.
     */
    public ReConstituteImageInfo( ImageDataParameters theImageDataParameters, List theImageCoordinateList  )
    {
        itsImageDataParameters = theImageDataParameters;
        itsImageCoordinateList = theImageCoordinateList;
        itsNormalizedRelativeIntensityList = new ArrayList();
    }

    /**
     * Both lists start as new empty lists, ready for callers to fill through the getters.
     */
    public ReConstituteImageInfo( ImageDataParameters theImageDataParameters )
    {
        itsImageDataParameters = theImageDataParameters;
        itsImageCoordinateList = new ArrayList();
        itsNormalizedRelativeIntensityList = new ArrayList();
    }

    public List getImageCoordinateList()
    {
        return itsImageCoordinateList;
    }

    public void setImageCoordinateList( List theImageCoordinateList )
    {
        itsImageCoordinateList = theImageCoordinateList;
    }

    public ImageDataParameters getImageDataParameters()
    {
        return itsImageDataParameters;
    }

    public void setImageDataParameters( ImageDataParameters theImageDataParameters )
    {
        itsImageDataParameters = theImageDataParameters;
    }

    public List getNormalizedRelativeIntensityList()
    {
        return itsNormalizedRelativeIntensityList;
    }

    public void setNormalizedRelativeIntensityList( List theNormalizedRelativeIntensityList )
    {
        itsNormalizedRelativeIntensityList = theNormalizedRelativeIntensityList;
    }

    /**
     * Only the image data parameters are printed; the two lists and the overlay array are left
     * out.
     */
    public String toString()
    {
        String aStr = "\nReconstituteImageInfo  \n";
        aStr += " itsImageDataParameters "+itsImageDataParameters;

        return aStr;
    }

    public byte[] getMultipleOverlayColorCodeArray()
    {
        return itsMultipleOverlayColorCodeArray;
    }

    public void setMultipleOverlayColorCodeArray( byte[] theMultipleOverlayColorCodeArray )
    {
        itsMultipleOverlayColorCodeArray = theMultipleOverlayColorCodeArray;
    }

}
