/*
 * Represents a region of interest placed on an image panel. It holds the centre in image
 * coordinates, the colours and fill mode, the flip and rotation snapshot, and the shape used to
 * list covered pixels. draw picks an alpha from the fill flag and colour modes, sets the paint,
 * and caches the centre's screen position. isClickedAtCentreOfRoi hit-tests against that cache, so
 * it reflects the last draw. calculateROIPointsList scans every panel pixel against itsShape and
 * rebuilds the deduplicated, one-based image point list that getROIPointsList returns.
 */
package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.gui.TopFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The panel, frame and shape are transient. After deserialization they are null until
 * setOpticalImagePanel and setTopFrame are called and itsShape is assigned again.
 */
public class Roi implements Cloneable, Serializable {

    private static final long serialVersionUID = 9028298450384357487L;
    protected int itsNevigationType;
    protected float itsRoiSize;
    protected String itsRoiName;
    protected Color itsRoiColor;
    protected float itsAlphaValue;
    protected transient TopFrame itsTopFrame;
    protected transient OpticalImagePanel itsOpticalImagePanel;
    protected Color handleColor = Color.white;
    protected boolean isHandleMoving = false;
    /**
     * Centre in image coordinates; draw converts it to screen coordinates through the panel.
     */
    protected int itsXCoOrdinate, itsYCoOrdinate;
    protected float TRANSPARENT_ALPHA_VALUE = 0.0f;
    /**
     * Alpha that draw uses for filled ROIs in transparent mode. OPAQUE_ALPHA_VALUE is used when
     * not filling, or in solid or outline mode.
     */
    public static float TRANSLUCENT_ALPHA_VALUE = 0.3f;
    public static float OPAQUE_ALPHA_VALUE = 1.0f;
    public final static int FREEROI = 0;
    public final static int SQUAREROI = 1;
    public final static int CIRCLEROI = 2;
    public final static int POINTROI = 3;
    public final static int OVALROI = 4;
    public final static int SPLINEROI = 5;
    public final static int ARBITRARYSHAPEROI = 6;
    public static final int NONE_NEVIGATION = 0;
    public static final int CROSSHAIR_NEVIGATION = 1;
    public static final int DBL_CROSSHAIR_NEVIGATION = 2;
    /**
     * Side of the square drawn by drawHandle. Graphics.drawRect covers HANDLE_SIZE + 1 pixels per
     * side, so 7.
     */
    public final static int HANDLE_SIZE = 6;
    protected double itsPreviousMagnification = 0;
    protected List itsCenterPointsList;
    /**
     * Screen position of the centre as of the last draw call; isClickedAtCentreOfRoi compares
     * clicks against it.
     */
    protected int itsXScreenCoOrdinate;
    protected int itsYScreenCoOrdinate;
    protected int itsRoiType;
    protected Color itsRoiLabelColor;
    protected boolean isTransparentColorMode = true,  isSolidColorMode = false,  isOutlineColorMode = false;
    protected Color INITIAL_ROI_LABEL_COLOR = Color.yellow;
    protected Color INITIAL_ROI_COLOR = Color.red;
    protected boolean isDisplayRoiOnImage = false;
    /**
     * The constructor, setCoordinates and updateRoiForFlipping set these equal to the centre.
     * setCenterXCoOrdinate and setCenterYCoOrdinate change only the current centre.
     */
    protected int itsInitialXCoOrdinate, itsInitialYCoOrdinate;
    protected int itsAngleOfRotation = 0;
    protected boolean isFlippedHorizontal,  isFlippedVertical;
    protected int itsPreviousAngleOfRotation = 0;
    /**
     * Copy of the panel's rotational transform, taken at construction and after each flip.
     */
    protected AffineTransform itsPreviousInitialTransform;
    protected transient Area itsShape;
    /**
     * Deduplicated one-based image points inside itsShape, rebuilt by calculateROIPointsList. It
     * stays empty until that method runs on a non-optical image.
     */
    protected ArrayList itsRoiPointsList;

    public Roi(int x, int y, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel) {
        this(x, y, theTopFrame, 0, theOpticalImagePanel);
    }

    /**
     * The panel must be non-null, since it is read here for the current angle and the rotational
     * transform.
     */
    public Roi(int theX, int theY, TopFrame theTopFrame, int arcSize, OpticalImagePanel theOpticalImagePanel) {
        itsXCoOrdinate = theX;
        itsYCoOrdinate = theY;
        itsInitialXCoOrdinate = itsXCoOrdinate;
        itsInitialYCoOrdinate = itsYCoOrdinate;
        itsTopFrame = theTopFrame;
        itsRoiColor = INITIAL_ROI_COLOR;
        itsRoiLabelColor = INITIAL_ROI_LABEL_COLOR;
        itsOpticalImagePanel = theOpticalImagePanel;
        itsPreviousAngleOfRotation = itsOpticalImagePanel.getCurrentAngle();
        setPreviousInitialTransform(itsOpticalImagePanel.getRotationalTransformation());
        itsRoiPointsList = new ArrayList();
    }

    /**
     * Only prepares graphics state: it chooses the alpha, sets the composite and paint, and caches
     * the navigation type, size and the centre's screen position. Alpha is opaque when not
     * filling, or when solid or outline mode is on. Otherwise it is 0.3 in transparent mode. When
     * filling with all three modes off, itsAlphaValue keeps its previous value, which starts at 0
     * on a new instance.
     */
    public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi) {
        Composite originalComposite = g2d.getComposite();
        g2d.setComposite(originalComposite);
        if (theFillSelectedRoi == false) {
            itsAlphaValue = OPAQUE_ALPHA_VALUE;
        } else {
            if (isSolidColorMode == true || isOutlineColorMode == true) {
                itsAlphaValue = OPAQUE_ALPHA_VALUE;
            } else {
                if (isTransparentColorMode == true) {
                    itsAlphaValue = TRANSLUCENT_ALPHA_VALUE;
                }
            }
        }
        // The chosen composite is left on g2d for whatever drawing follows.
        g2d.setComposite(makeComposite(itsAlphaValue));
        g2d.setPaint(itsRoiColor);
        itsNevigationType = theNevigationType;
        itsRoiSize = theRoiAreaSize;
        OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
        itsXScreenCoOrdinate = aOpticalImagePanel.ScreenX(itsXCoOrdinate);
        itsYScreenCoOrdinate = aOpticalImagePanel.ScreenY(itsYCoOrdinate);
    }

    public int getNevigationType() {
        return itsNevigationType;
    }

    public float getROISize() {
        return itsRoiSize;
    }

    /**
     * Draws an outline square in handleColor with its top-left corner at (x, y), and leaves g's
     * current colour changed.
     */
    void drawHandle(Graphics g, int x, int y) {
        g.setColor(handleColor);
        g.drawRect(x, y, HANDLE_SIZE, HANDLE_SIZE);
    }

    /**
     * theX and theY are image coordinates, converted to screen the same way as the centre. The
     * window is greater than centre - 3 and at most centre + 3, so 6 pixels per axis: for a screen
     * centre of 100, screen x from 98 through 103 hits. The centre used is the one cached by the
     * last draw, so before any draw it is 0,0.
     */
    public boolean isClickedAtCentreOfRoi(int theX, int theY) {
        OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
        theX = aOpticalImagePanel.ScreenX(theX);
        theY = aOpticalImagePanel.ScreenY(theY);
        if ((theX <= itsXScreenCoOrdinate + 3) && (theX > itsXScreenCoOrdinate - 3) && (theY <= itsYScreenCoOrdinate + 3) && (theY > itsYScreenCoOrdinate - 3)) {
            return true;

        }
        return false;
    }

    /**
     * Always returns false here, so this class reports no handle hit.
     */
    public boolean isclickedOnHandleOfRoi(int theX, int theY) {

        return false;
    }

    /**
     * Moves the centre, resets the initial centre to match, marks a handle move and asks the panel
     * to repaint.
     */
    public void setCoordinates(int theX, int theY) {
        itsXCoOrdinate = theX;
        itsYCoOrdinate = theY;
        isHandleMoving = true;
        itsInitialXCoOrdinate = itsXCoOrdinate;
        itsInitialYCoOrdinate = itsYCoOrdinate;
        itsOpticalImagePanel.repaint();
    }

    /**
     * Only raises isHandleMoving; the coordinates are left as they are.
     */
    public void setCoordinatesForHandleMove(int theX, int theY) {
        isHandleMoving = true;
    }

    public String getRoiName() {
        return itsRoiName;
    }

    public void setRoiName(String theRoiName) {
        itsRoiName = theRoiName;
    }

    /**
     * SRC_OVER blends the ROI colour over the image by alpha. AlphaComposite.getInstance throws
     * IllegalArgumentException for an alpha outside 0 to 1.
     */
    protected AlphaComposite makeComposite(float alpha) {
        int type = AlphaComposite.SRC_OVER;
        return (AlphaComposite.getInstance(type, alpha));
    }

    public int getCenterXCoOrdinate() {
        return itsXCoOrdinate;
    }

    public int getCenterYCoOrdinate() {
        return itsYCoOrdinate;
    }

    public void setCenterXCoOrdinate(int theXCoOrdinate) {
        itsXCoOrdinate = theXCoOrdinate;
    }

    public void setCenterYCoOrdinate(int theYCoOrdinate) {
        itsYCoOrdinate = theYCoOrdinate;
    }

    /**
     * Mirrors the centre across theImageEdge on one axis: horizontal flips change x, other flips
     * change y. With an edge of 640 and x of 100, x becomes 540; the edge is truncated to int
     * before subtracting. The initial centre follows the new centre, and the matching flip flag
     * toggles, so two flips restore it. A fresh copy of the panel transform is then stored.
     */
    public void updateRoiForFlipping(double theImageEdge, boolean isImageFlippedHorizantaly) {
        if (isImageFlippedHorizantaly == true) {
            setCenterXCoOrdinate((int) theImageEdge - itsXCoOrdinate);
            itsInitialXCoOrdinate = itsXCoOrdinate;
            itsInitialYCoOrdinate = itsYCoOrdinate;
        } else {
            setCenterYCoOrdinate((int) theImageEdge - itsYCoOrdinate);
            itsInitialXCoOrdinate = itsXCoOrdinate;
            itsInitialYCoOrdinate = itsYCoOrdinate;
        }
        if (isImageFlippedHorizantaly == true) {
            if (isFlippedHorizontal == true) {
                isFlippedHorizontal = false;
            } else {
                isFlippedHorizontal = true;
            }
        } else {
            if (isFlippedVertical == true) {
                isFlippedVertical = false;
            } else {
                isFlippedVertical = true;
            }
        }
        setPreviousInitialTransform(itsOpticalImagePanel.getRotationalTransformation());
    }

    /**
     * Records the panel's previous magnification, falling back to the initial magnification when
     * that is 0. The centre is not changed here.
     */
    public void updateRoiZoom(double theNewMag) {
        double aInitialMangnification = itsOpticalImagePanel.getInitialMagnification();
        itsPreviousMagnification = itsOpticalImagePanel.getPreviousMagnification();
        if (itsPreviousMagnification == 0) {
            itsPreviousMagnification = aInitialMangnification;
        }
    }

    public Color getRoiColor() {
        return itsRoiColor;
    }

    public void setRoiColor(Color theRoiColor) {
        itsRoiColor = theRoiColor;
    }

    public float getAlphavalue() {
        return itsAlphaValue;
    }

    public void setAlphaValue(float theAlphaValue) {
        itsAlphaValue = theAlphaValue;
    }

    public int getRoiType() {
        return itsRoiType;
    }

    public Color getRoiLabelColor() {
        return itsRoiLabelColor;
    }

    public void setRoiLabelColor(Color theRoiLabelColor) {
        itsRoiLabelColor = theRoiLabelColor;
    }

    public void setTransparentColorMode(boolean theTransparentColorMode) {
        isTransparentColorMode = theTransparentColorMode;
    }

    public boolean getTransparentColorMode() {
        return isTransparentColorMode;
    }

    public void setSolidColorMode(boolean theSolidColorMode) {
        isSolidColorMode = theSolidColorMode;
    }

    public boolean getSolidColorMode() {
        return isSolidColorMode;
    }

    public void setOutlineColorMode(boolean theOutlineColorMode) {
        isOutlineColorMode = theOutlineColorMode;
    }

    public boolean getOutlineColorMode() {
        return isOutlineColorMode;
    }

    public void setTopFrame(TopFrame theTopFrame) {
        itsTopFrame = theTopFrame;
    }

    public void setOpticalImagePanel(OpticalImagePanel theOpticalImagePanel) {
        itsOpticalImagePanel = theOpticalImagePanel;
    }

    public void setDisplayRoiOnImage(boolean theDisplayRoiOnImage) {
        isDisplayRoiOnImage = theDisplayRoiOnImage;
    }

    public boolean isDisplayRoiOnImage() {
        return isDisplayRoiOnImage;
    }

    public int getInitialCenterXCoOrdinate() {
        return itsInitialXCoOrdinate;
    }

    public int getInitialCenterYCoOrdinate() {
        return itsInitialYCoOrdinate;
    }

    public void setAngleOfRotation(int theAngleOfRotation) {
        itsAngleOfRotation = theAngleOfRotation;
    }

    public boolean isFlippedHorizontal() {
        return isFlippedHorizontal;
    }

    public boolean isFlippedVertical() {
        return isFlippedVertical;
    }

    public int getPreviousAngleOfRotation() {
        return itsPreviousAngleOfRotation;
    }

    public void setPreviousAngleOfRotation(int thePreviousAngleOfRotation) {
        itsPreviousAngleOfRotation = thePreviousAngleOfRotation;
    }

    /**
     * Stores a copy, so later changes to the panel's transform do not alter the snapshot. The
     * getter returns the stored object itself.
     */
    public void setPreviousInitialTransform(AffineTransform theAffineTransform) {
        itsPreviousInitialTransform = new AffineTransform(theAffineTransform);
    }

    public AffineTransform getPreviousInitialTransform() {
        return itsPreviousInitialTransform;
    }

    /**
     * Returns the live list, not a copy. calculateROIPointsList replaces the list rather than
     * clearing it, so callers holding the old reference keep the old points.
     */
    public ArrayList getROIPointsList() {
        return itsRoiPointsList;
    }

    /**
     * For optical images it returns at once and leaves the previous list in place. Otherwise
     * itsShape must be set, because it is tested for every pixel of the destination width by
     * height, so cost grows with the panel area. List order follows HashSet iteration and is not
     * sorted.
     */
    public void calculateROIPointsList() {
        if (itsOpticalImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
            return;
        }
        Set set = new HashSet();
        itsRoiPointsList = new ArrayList();
        for (int aScreenXCoordinate = 0; aScreenXCoordinate < itsOpticalImagePanel.getDestinationWidth(); aScreenXCoordinate++) {
            for (int aScreenYCoordinate = 0; aScreenYCoordinate < itsOpticalImagePanel.getDestinationHeight(); aScreenYCoordinate++) {
                Point aPoint = new Point(aScreenXCoordinate, aScreenYCoordinate);
                if (itsShape.contains(aPoint)) {
                    // Each covered screen pixel is mapped back to image space through offScreenX,
                    // offScreenY and getUpdatedCoordinates before scaling down.
                    Point aUpdatedLoc = itsOpticalImagePanel.getUpdatedCoordinates(itsOpticalImagePanel.offScreenX(aScreenXCoordinate), itsOpticalImagePanel.offScreenY(aScreenYCoordinate));
                    // Integer division truncates, so neighbouring screen pixels collapse onto one
                    // image point. A scale of zero means the image was not enlarged, as scale 1.
                    int aX = aUpdatedLoc.x / Math.max(1, itsOpticalImagePanel.getInitialScaleAtLoading());
                    int aY = aUpdatedLoc.y / Math.max(1, itsOpticalImagePanel.getInitialScaleAtLoading());
                    // One is added so points are one-based. With scale 2, updated (9, 4) becomes
                    // (4, 2) and then (5, 3). Updated (8, 5) gives the same point, which the set
                    // keeps once.
                    Point aRoiPoint = new Point(aX + 1, aY + 1);
                    set.add(aRoiPoint);
                }
            }
        }
        itsRoiPointsList.addAll(set);
    }

    /**
     * Returns the live Area. Because it is transient, it is null after deserialization until
     * assigned.
     */
    public Area getROIShape() {
        return itsShape;
    }
}
