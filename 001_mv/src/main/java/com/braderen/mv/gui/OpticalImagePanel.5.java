package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.gui.TopFrame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Panel showing the optical image. Handles mouse input on the image, including marker
 * placement, ROI handling, spectrum selection, and shifting or zooming the displayed image.
 */
public class OpticalImagePanel extends JPanel implements MouseMotionListener, MouseListener
 {

    protected BufferedImage itsBufferedImage;
    protected MVTopFrame itsTopFrame;
    boolean isClickedAtCentreOfRoi = false;
    boolean isClickedAtHandleOfRoi = false;
    private int X_SHIFT_VALUE_UP_DOWN = 0;
    private int Y_SHIFT_VALUE_UP_DOWN = 10;
    protected int itsImageWidth;
    protected int itsImageHeight;
    protected double itsCurrentMagnification = 0.0;
    protected double itsInitialMagnification = 1.0;
    protected int itsInitialScaleAtLoading;
    private double itsZoomWhenDragingStarted = 0;
    private Point itsOffSrceenOldPosition;
    protected double itsZoomStep;
    private Point itsOldPosition;
    protected Rectangle itsSrcRect;
    private boolean isZoomOnDrag = false;
    private int itsPlotSpectrumX;
    private int itsPlotSpectrumY;
    protected boolean isShownOnMaximizeDlg = false;
    protected int itsImageType;
    private ROIManager itsROIManager;
    protected Area itsImageArea;
    protected int itsFrameViewFrameNumber = 0;
    protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();
    private JPopupMenu itsPopUpMenu;
   
    /** Coregistration. */
    private int itsXMarkerCoregistration;
    private int itsYMarkerCoregistration;
    private int itsXOffScreenMarkerCoregistration;
    private int itsYOffScreenMarkerCoregistration;
    private boolean isImageCoregister = false;
    private boolean isMouseClickedForCoregister = false;
    private boolean isShowMarker = false;
   
    private boolean isMouseClickedOnCenterOfSourceImage = false;
    private boolean isMouseClickedOnHandleOfSourceImage = false;
    FloatingImagePanel itsFloatingImagePanelTobeOverlay;
     
    
    /**
     * Moves the source rectangle by +x and -y image pixels while the image area and ROIs move the
     * opposite way in screen pixels, scaled by magnification; a shift of 10 at magnification 2
     * moves them 20 pixels.
     */
    private void updateRoiShift(int theXShiftValue, int theYShiftValue)
    {
    	itsSrcRect.x = itsSrcRect.x + (theXShiftValue);
		itsSrcRect.y = itsSrcRect.y - (theYShiftValue);
		AffineTransform aTransform = new AffineTransform();
		aTransform.translate((-theXShiftValue * getCurrentMagnification()),
				(theYShiftValue * getCurrentMagnification()));
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		
			itsROIManager.updateRoiShift(-theXShiftValue
					* getCurrentMagnification(), theYShiftValue
					* getCurrentMagnification());
			// Stores the shifted ROI positions so a later zoom starts from where the ROIs are now.
			itsROIManager.calculatePreviousOffScreen();
		
		revalidate();
		repaint();
  }
    
    /**
     * Shifts the image without moving the ROIs.
     */
    private void updateImageWithoutROI(int theXShiftValue, int theYShiftValue)
    {
    	itsSrcRect.x = itsSrcRect.x + (theXShiftValue);
		itsSrcRect.y = itsSrcRect.y - (theYShiftValue);
		AffineTransform aTransform = new AffineTransform();
		aTransform.translate((-theXShiftValue * getCurrentMagnification()),
				(theYShiftValue * getCurrentMagnification()));
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		
		revalidate();
		repaint();
  }
    
    /**
	 * Updates the zoom of the ROIs.
	 */
	private void updateRoiZoom(double theNewMag)
	{
		{
			itsROIManager.updateRoiZoom(theNewMag);
		}
	}
	
	/**
	 * Recalculates the ROI off-screen positions and stores the current
	 * magnification as the previous one.
	 */
	private void calculatePreviousOffScreen()
	{

	    itsROIManager.calculatePreviousOffScreen();
		
		// A magnification of 0 means none has been set yet, so the initial magnification is used
		// instead.
		if (itsCurrentMagnification == 0)
		{
			setPreviousMagnification(itsInitialMagnification);
		}
		else
		{
			setPreviousMagnification(itsCurrentMagnification);
		}
	}
	
	public void shiftUpward()
    {
		// Passes -10, so itsSrcRect.y grows by 10 and the drawn area moves by -10 times the
		// magnification; X_SHIFT_VALUE_UP_DOWN is 0, so there is no horizontal move.
		updateRoiShift(X_SHIFT_VALUE_UP_DOWN, -Y_SHIFT_VALUE_UP_DOWN);
    }
	
	public void shiftDownward()
	{
		// itsSrcRect.y shrinks by 10 and the drawn area moves by +10 times the magnification.
		updateRoiShift(X_SHIFT_VALUE_UP_DOWN, Y_SHIFT_VALUE_UP_DOWN);
	}

    @Override
    public void mouseClicked(MouseEvent theEvent)
	 {
	    // getModifiers() is compared for equality, so a left click with Shift, Ctrl or another
	    // modifier held falls to default and is ignored.
	    switch (theEvent.getModifiers())
	    {
	        case MouseEvent.BUTTON1_MASK:
	            
	        		if (isShowMarker())
        			{
    	    		    int aScreenX = theEvent.getX();
    	    		    int aScreenY = theEvent.getY();
    
    	    		    Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX),offScreenY(aScreenY));
    	    		    int aOffScreenX = aUpdatedLoc.x;
    	    		    int aOffScreenY = aUpdatedLoc.y;
    		        
    		    		// A marker is recorded only strictly inside the image; its screen and
    		    		// image coordinates are both kept.
    		    		if((aOffScreenX>0)&&(aOffScreenY>0) && (aOffScreenX<itsImageWidth) && (aOffScreenY < itsImageHeight))
    		    		{
        		    		isMouseClickedForCoregister=true;
        		    		itsXMarkerCoregistration=aScreenX;
        		    		itsYMarkerCoregistration=aScreenY;
                            itsXOffScreenMarkerCoregistration=aOffScreenX;
                            itsYOffScreenMarkerCoregistration=aOffScreenY;
    		    		}
        			}
	        		
	        	// ROI creation runs on every left click with an image loaded, even after a marker
	        	// was placed.
	        	if (itsBufferedImage != null )
                {
                    handleRoiMouseDown(theEvent);
                    
                    repaint();
                }
	        	    
                // Only image type 0 plots spectra.
                if (itsImageType == 0)
                {
                    int aScreenX = theEvent.getX();
                    int aScreenY = theEvent.getY();
                    Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX), offScreenY(aScreenY));
                    int aOffScreenX = aUpdatedLoc.x;
                    int aOffScreenY = aUpdatedLoc.y;

                    if (aOffScreenX > itsImageWidth)
                    {
                        aOffScreenX = itsImageWidth;
                    }
                    else if (aOffScreenX < 0)
                    {
                        aOffScreenX = 0;
                    }
                    if (aOffScreenY > itsImageHeight)
                    {
                        aOffScreenY = itsImageHeight;
                    }
                    else if (aOffScreenY < 0)
                    {
                        aOffScreenY = 0;
                    }

                    // The bounds are strict, so a click clamped onto the border above (0, width or
                    // height) is rejected here and plots no spectrum.
                    if ((aOffScreenX > 0) && (aOffScreenY > 0) && (aOffScreenX < itsImageWidth) && (aOffScreenY < itsImageHeight)
                            )
                    {
                        // check for roi masking before plotting spectrum
                        if (TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked())
                        {
                            // Starts true so that an empty ROI list lets the click through;
                            // otherwise the click passes only if some ROI shape contains its
                            // screen position.
                            boolean isClickOnROI = true;
                            ArrayList<Roi> aROIList = itsTopFrame.getROIManager().getRoiList();
                            int aROIIndex;
                            for (aROIIndex = 0; aROIIndex < aROIList.size(); aROIIndex++)
                            {
                                Roi aROI = aROIList.get(aROIIndex);
                                if (aROI.getROIShape().contains(theEvent.getX(), theEvent.getY()))
                                {
                                    isClickOnROI = true;
                                    break;
                                }
                                else
                                {
                                    isClickOnROI = false;
                                }
                            }

                            if (!isClickOnROI)
                            {
                                // Leaves mouseClicked entirely, so no spectrum is plotted for a
                                // click outside every ROI.
                                return;
                            }

                        }

                        // Convert the clicked position to the pixel at the loading scale
                        SpecificScanDataInfo aFinalSpecificScanDataInfo = getSelectedPlotSpectrumData(
                                (int) Math.round((double) aOffScreenX / itsInitialScaleAtLoading),
                                (int) Math.round((double) aOffScreenY / itsInitialScaleAtLoading));

                        // Example: an image x of 45 at a loading scale of 10 gives Math.round(4.5)
                        // = 5.
                        if (aFinalSpecificScanDataInfo != null)
                        {
                            int aSpectrumScanNum = aFinalSpecificScanDataInfo.getScanNo();

                            // Scan number 0 is treated as no spectrum at this pixel.
                            if (aSpectrumScanNum != 0)
                            {
                                // Clicks on the maximize dialog never plot a spectrum.
                                if (!isShownOnMaximizeDlg)
                                {
                                    itsPlotSpectrumX = theEvent.getX();
                                    itsPlotSpectrumY = theEvent.getY();
                                    updateSpectrumStatusAndPlotInfo(aFinalSpecificScanDataInfo);
                                }
                            }
                        }

                    }

                }
                break;
        		
	        default:
	        	break;
			
	    }
	 }

    @Override
    public void mouseEntered(MouseEvent theEvent)
     {
  	  // Refreshes the status bar when the pointer enters or leaves the panel.
  	  itsTopFrame.updateStatusBarForCurrentFrame();
     }

    @Override
    public void mouseExited(MouseEvent theEvent)
     {
  	  itsTopFrame.updateStatusBarForCurrentFrame();
     }

    @Override
    public void mousePressed(MouseEvent theEvent)
    {
       
	    switch (theEvent.getModifiers())
	    {
	        case MouseEvent.BUTTON3_MASK:

	            // && binds tighter than ||, so the menu opens when an image is loaded, the panel
	            // is not on the maximize dialog, and either zoom on drag is on or ROI masking is
	            // on for the frame selected in the active frame.
	            if (itsBufferedImage != null && !isShownOnMaximizeDlg && (isZoomOnDrag
	                    || itsImageEditingParameters.isROIMasked()
	                    && ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber()
	                    == itsFrameViewFrameNumber && !isShownOnMaximizeDlg))
	            {
	                itsPopUpMenu.show(theEvent.getComponent(), theEvent.getX(), theEvent.getY());
	                // The menu is shown first; item 0 is enabled only with zoom on drag, and item
	                // 1 only when masking applies to this frame.
	                if (isZoomOnDrag)
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(0)).setEnabled(true);
	                }
	                else
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(0)).setEnabled(false);
	                }
	                if (itsImageEditingParameters.isROIMasked()
	                        && ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber()
	                        == itsFrameViewFrameNumber)
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(1)).setEnabled(true);
	                }
	                else
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(1)).setEnabled(false);
	                }
	            }
	            break;

	        case MouseEvent.BUTTON1_MASK:
	            
        		if (itsBufferedImage == null )
  				{
            		return;
  				}
        		
	            JPanel aSelPanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
	            
	            // The selection is updated when the selected panel is not an optical panel or
	            // differs in image type or frame number.
	            if (aSelPanel instanceof OpticalImagePanel)
	            {
	                if (((OpticalImagePanel) aSelPanel).getImageType() != itsImageType
	                        || ((OpticalImagePanel) aSelPanel).getFrameViewFrameNumber() != itsFrameViewFrameNumber)
	                {
	                    TopFrame.ACTIVE_FRAME.updateSelection(-1, -1, itsImageType, itsFrameViewFrameNumber);
	                }
	            }
	            else
	            {
	                TopFrame.ACTIVE_FRAME.updateSelection(-1, -1, itsImageType, itsFrameViewFrameNumber);
	            }
	                
        		// The same fallback as above: 0 means no magnification has been set yet.
        		if (itsCurrentMagnification == 0)
                {
                    itsZoomWhenDragingStarted = itsInitialMagnification;
                }
                else
                {
                    itsZoomWhenDragingStarted = itsCurrentMagnification;
                }

                itsOldPosition = new Point(theEvent.getX(), theEvent.getY());
                // Start point in image pixels, truncated; with itsSrcRect.x 100, a click at x 50
                // and zoom 2 it is 100 + 25 = 125.
                itsOffSrceenOldPosition = new Point((itsSrcRect.x + (int) (itsOldPosition.getX() / itsZoomWhenDragingStarted)),
                        (itsSrcRect.y + (int) (itsOldPosition.getY() / itsZoomWhenDragingStarted)));
                // The zoom step is reset to 1.05 on every left press.
                itsZoomStep = 1.05;
                final int sx = offScreenX(theEvent.getX());
                final int sy = offScreenY(theEvent.getY());
                // The ROI hit tests use image coordinates, not screen coordinates.
                isClickedAtCentreOfRoi = itsROIManager.isClickedAtCentreOfRoi(sx, sy);
                isClickedAtHandleOfRoi = itsROIManager.isclickedOnHandleOfRoi(sx, sy);

                int aSX = theEvent.getX();
                int aSY = theEvent.getY();

                // The overlay handles are tested in screen coordinates; when not coregistering,
                // both flags keep their previous values.
                if (isImageCoregister())
                {
                    if (itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().contains(theEvent.getX(), theEvent.getY()))
                    {
                        isMouseClickedOnCenterOfSourceImage = true;
                    }
                    else
                    {
                        isMouseClickedOnCenterOfSourceImage = false;
                    }
                    if (itsFloatingImagePanelTobeOverlay.getOverlayHandle1().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle2().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle3().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle4().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle5().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle6().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle7().contains(theEvent.getX(), theEvent.getY())
                            || itsFloatingImagePanelTobeOverlay.getOverlayHandle8().contains(theEvent.getX(), theEvent.getY()))
                    {
                        isMouseClickedOnHandleOfSourceImage = true;
                    }
                    else
                    {
                        isMouseClickedOnHandleOfSourceImage = false;
                    }
                }
	            	
	            break;                
	            
	        default:
	        	break;
	    }
	    
    }

    
	protected void handleRoiMouseDown(MouseEvent theE) 
	{
		final int sx = offScreenX(theE.getX());
		final int sy = offScreenY(theE.getY());
		
		// The bounds test uses screen coordinates, but the ROI is created at the matching image
		// coordinates.
		if (getImageRectangle().contains(theE.getX(), theE.getY()))
		{
			itsROIManager.createNewRoi(sx,sy);
		}

	}
    
  }
