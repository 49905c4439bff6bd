package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.gui.TopFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JPanel;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This panel shows an optical image and maps between screen and offscreen coordinates. It also
 * draws a semi-transparent overlay from a floating panel, aligned by coregistration markers.
 */
public class OpticalImagePanel extends JPanel implements MouseMotionListener,
        MouseListener {

    protected BufferedImage itsBufferedImage;

    protected BufferedImage itsOriginalImage;

    protected Dimension itsDimension;

    protected MVTopFrame itsTopFrame;

    protected int itsImageWidth;

    protected int itsImageHeight;

    protected double itsCurrentMagnification = 0.0;

    protected int itsInitialScaleAtLoading;

    protected Rectangle itsSrcRect;

    protected int itsDestWidth;

    protected int itsDestHeight;

    private int itsPlotSpectrumX;

    private int itsPlotSpectrumY;

    protected boolean isFloatableOverlayOpticalImagePanel = false;

    private ROIManager itsROIManager;

    protected int itsFrameViewFrameNumber = 0;

    protected ImageEditingParameters itsImageEditingParameters = new ImageEditingParameters();

    private int itsXMarkerCoregistration;

    private int itsYMarkerCoregistration;

    private int itsXOffScreenMarkerCoregistration;

    private int itsYOffScreenMarkerCoregistration;

    private boolean isImageCoregister = false;

    private boolean isShowMarker = false;

    protected boolean isImageCoregistrationDialogOpened = false;

    public void updateSpectrumStatusAndPlotInfo(SpecificScanDataInfo theSpecificScanDataInfo) {

        // The list holds the m/z values first and the intensities second. The same list goes to
        // the multi-view frame and to createPeakDataSeries().
        List aPeakDataList = new ArrayList();
        aPeakDataList.add(theSpecificScanDataInfo.getMbyZValues());
        aPeakDataList.add(theSpecificScanDataInfo.getIntensityValues());

        int aScanNum = theSpecificScanDataInfo.getScanNo();
        SpectrumPanel aSpectrumPanel = null;
        // The selected panel must be an OpticalImagePanel for this cast to succeed.
        OpticalImagePanel aOpticalImagePanel = (OpticalImagePanel) itsTopFrame.getMVImageManager().getSelectedPanel();

        // On tab 0 the plot-spectrum dialog is updated only while it is analysing, the frame
        // numbers match and the image type is 0. On other tabs the multi-view panel is used only
        // when index 3 is visible.
        if (TopFrame.ACTIVE_FRAME.getSelectedTab() == 0) {

            if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null
                    && itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()
                    && ((TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber() == itsFrameViewFrameNumber) && (aOpticalImagePanel.getImageType() == 0))) {

                aSpectrumPanel = itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel();

                itsTopFrame.getMVImageManager().getPlotSpectrumDlg().setSpectrumScanNum(aScanNum);
            }
        } else if (((aOpticalImagePanel.getImageType() == 0) && (TopFrame.ACTIVE_FRAME.getMultiViewVisibleIndexTreeset().contains(3)))) {

            aSpectrumPanel = TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView();

            TopFrame.ACTIVE_FRAME.setScanPeakDataList(aPeakDataList);
            TopFrame.ACTIVE_FRAME.setSpectrumScanNum(aScanNum);
        }

        // If neither branch picked a panel, nothing is plotted.
        if (aSpectrumPanel != null) {
            XYSeriesCollection aDataset = new XYSeriesCollection();

            XYSeries aSeries = aSpectrumPanel.createPeakDataSeries(aPeakDataList, SpectrumPanel.FIRST_SERIES_INDEX);

            aDataset.addSeries(aSeries);

            aSpectrumPanel.setSpectrumName(aScanNum + "");

            aSpectrumPanel.getChartPanel().getChart().getXYPlot().setDataset(aDataset);

            if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null) {
                itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getStatusBar().setText(aSpectrumPanel.getScanInformation(aScanNum));
            }
            aSpectrumPanel.getStatusBar().setText("Position : [ " + 0.0 + ", " + 0.0 + " ], # " + aScanNum);
        }
    }

    public void setPlotSpectrumX(int thePlotSpectrumX) {
        itsPlotSpectrumX = thePlotSpectrumX;
    }

    public void setPlotSpectrumY(int thePlotSpectrumY) {
        itsPlotSpectrumY = thePlotSpectrumY;
    }

    public int getPlotSpectrumX() {
        return itsPlotSpectrumX;
    }

    public int getPlotSpectrumY() {
        return itsPlotSpectrumY;
    }

    protected AlphaComposite makeComposite(float alpha) {
        int type = AlphaComposite.SRC_OVER;

        return (AlphaComposite.getInstance(type, alpha));
    }

    public boolean isImageCoregister() {
        return isImageCoregister;
    }

    public void setImageCoregister(boolean theImageCoregister) {
        this.isImageCoregister = theImageCoregister;
    }
    FloatingImagePanel itsFloatingImagePanelTobeOverlay;

    public void setFloatingImagePanelTobeOverlay(FloatingImagePanel theOpticalImagePanel, boolean isZoomRequired) {
        this.itsFloatingImagePanelTobeOverlay = theOpticalImagePanel;
        // The zoom runs only when a panel is given and a zoom is requested.
        if (theOpticalImagePanel != null && isZoomRequired) {
            itsFloatingImagePanelTobeOverlay.zoomImage(60.0, 60.0, true, false);
        }
    }

    public FloatingImagePanel getFloatingImagePanelTobeOverlay() {
        return itsFloatingImagePanelTobeOverlay;
    }

    public Rectangle getSrcRactangle() {
        return itsSrcRect;
    }

    public boolean isShowMarker() {
        return isShowMarker;
    }

    public void setShowMarker(boolean theShowMarker) {
        this.isShowMarker = theShowMarker;
    }
    boolean isImagesTobeCoregistered = false;

    public void setImagesToBeCoregistered(boolean theImagesTobeCoregistered) {
        this.isImagesTobeCoregistered = theImagesTobeCoregistered;
    }

    public void setMarkerOnLastPosition() {
    }

    public void setMarkerInitialPosition() {
        // The marker starts at the centre of the destination area, using integer division. A width
        // of 601 gives x = 300.
        itsXMarkerCoregistration = itsDestWidth / 2;
        itsYMarkerCoregistration = itsDestHeight / 2;

        //calculate x,y_Offscreen
        itsXOffScreenMarkerCoregistration = offScreenX(itsXMarkerCoregistration);
        itsYOffScreenMarkerCoregistration = offScreenY(itsYMarkerCoregistration);
    }

    public int getXMarkerPosition() {
        return itsXMarkerCoregistration;
    }

    public int getYMarkerPosition() {
        return itsYMarkerCoregistration;
    }

    public int getOffScreenXMarkerPosition() {
        return itsXOffScreenMarkerCoregistration;
    }

    public int getOffScreenYMarkerPosition() {
        return itsYOffScreenMarkerCoregistration;
    }

    public void setXMarkerPosition(int theXMarkerCoregistration) {
        this.itsXMarkerCoregistration = theXMarkerCoregistration;
    }

    public void setYMarkerPosition(int theYMarkerCoregistration) {
        this.itsYMarkerCoregistration = theYMarkerCoregistration;
    }

    public void setOffScreenXMarkerPosition(int theX_Offscreen) {
        this.itsXOffScreenMarkerCoregistration = theX_Offscreen;
    }

    public void setOffScreenYMarkerPosition(int theY_Offscreen) {
        this.itsYOffScreenMarkerCoregistration = theY_Offscreen;
    }

    public void performUnMasking() {
        itsImageEditingParameters.setROIMasked(false);
        // Masking is offered again only when at least one ROI exists.
        if (itsROIManager.getRoiList().size() > 0) {
            itsTopFrame.getROIMaskingAction().setEnabled(true);
        }
        itsTopFrame.setImageParameters(itsImageEditingParameters);
        repaint();
    }

    public SpecificScanDataInfo getSpecificScanDataInfoFromScreenCoordinates(int theScreenX, int theScreenY) {

        SpecificScanDataInfo aSpecificScanDataInfo = null;
        // Screen coordinates are first turned into offscreen ones and then passed through
        // getUpdatedCoordinates() before clamping.
        Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(theScreenX), offScreenY(theScreenY));
        int aOffScreenX = (int) aUpdatedLoc.x;
        int aOffScreenY = (int) aUpdatedLoc.y;

        if (aOffScreenX > itsImageWidth) {
            aOffScreenX = itsImageWidth;
        } else if (aOffScreenX < 0) {
            aOffScreenX = 0;
        }
        if (aOffScreenY > itsImageHeight) {
            aOffScreenY = itsImageHeight;
        } else if (aOffScreenY < 0) {
            aOffScreenY = 0;
        }

        // Clamped values that land exactly on 0 or on the image width or height fail this strict
        // test, so points on or beyond the edges return null. Inside the image, the offscreen
        // point is divided by the load-time scale to get a scan cell; for example, offscreen (250,
        // 120) at scale 5 becomes cell (50, 24).
        if (aOffScreenX > 0 && aOffScreenY > 0 && aOffScreenX < itsImageWidth && aOffScreenY < itsImageHeight) {
            aSpecificScanDataInfo = getSelectedPlotSpectrumData((int) Math.round((double) aOffScreenX / itsInitialScaleAtLoading), (int) Math.round((double) aOffScreenY / itsInitialScaleAtLoading));
        }
        return aSpecificScanDataInfo;
    }
    boolean isViewGrid = false;

    public void setViewGrid(boolean theViewGrid) {
        this.isViewGrid = theViewGrid;
    }

    public void resetOverlayVariables() {
        // The next coregistered paint recomputes the marker offsets and shifts.
        isCalculateOnce = true;
    }

    public void setBufferedImage(BufferedImage theBufferedImage) {
        this.itsBufferedImage = theBufferedImage;
    }

    public void setSrcRectangle(Rectangle theSrcRectangle) {
        // This stores a new rectangle, so the caller's instance is not shared with this panel.
        this.itsSrcRect = new Rectangle(theSrcRectangle.x, theSrcRectangle.y, (int) theSrcRectangle.getBounds2D().getWidth(), (int) theSrcRectangle.getBounds2D().getHeight());
    }
    int itsXShift1 = 0;
    int itsYShift1 = 0;
    boolean isCalculateOnce = true;
    int itsOverlayDestWidth;
    int itsOverlayDestHeight;
    int itsXOffScreenDiff = 0;
    int itsYOffScreenDiff = 0;

    private void coregisterImage(Graphics2D theGraphics2D) {
        if (itsFloatingImagePanelTobeOverlay != null) {
            // At 0.7 alpha the base image stays partly visible under the overlay.
            theGraphics2D.setComposite(makeComposite(0.7F));
            Point2D aInitialCentre_OnScreen = new Point2D.Double(itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterX(), itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterY());
            itsFloatingImagePanelTobeOverlay.getImageParameters().setImageCentrePoint(aInitialCentre_OnScreen);
            // The marker offsets are computed on the first paint after resetOverlayVariables() and
            // then cached. Later repaints reuse them until the flag is reset again.
            if (isCalculateOnce) {

                int axOffscreen = itsFloatingImagePanelTobeOverlay.getOffScreenXMarkerPosition();
                int ayOffscreen = itsFloatingImagePanelTobeOverlay.getOffScreenYMarkerPosition();
                itsXOffScreenDiff = getOffScreenXMarkerPosition() - axOffscreen;
                itsYOffScreenDiff = getOffScreenYMarkerPosition() - ayOffscreen;

                int aScreenX = itsFloatingImagePanelTobeOverlay.ScreenX(axOffscreen);
                int aScreenY = itsFloatingImagePanelTobeOverlay.ScreenY(ayOffscreen);

                // This is the screen-space distance from this panel's marker to where the
                // overlay's marker falls on screen.
                itsXShift1 = getXMarkerPosition() - aScreenX;
                itsYShift1 = getYMarkerPosition() - aScreenY;

                itsOverlayDestWidth = itsFloatingImagePanelTobeOverlay.getDestinationWidth();
                itsOverlayDestHeight = itsFloatingImagePanelTobeOverlay.getDestinationHeight();
                // The overlay's position limits are refreshed here only while the coregistration
                // dialog is open.
                if (isImageCoregistrationDialogOpened) {

                    itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();
                }
                isCalculateOnce = false;
            }
            int dx1 = 0, dy1 = 0, dx2 = itsDestWidth, dy2 = itsDestHeight;

            // The shift runs only when both offscreen differences are nonzero. Markers that
            // already line up on one axis skip the whole realignment.
            if (itsXOffScreenDiff != 0 && itsYOffScreenDiff != 0) {

                double aDestWidth = itsDimension.getWidth();
                double aImageWidth = itsFloatingImagePanelTobeOverlay.getSrcRactangle().width;
                double aDestHeight = itsDimension.getHeight();
                double aImageHeight = itsFloatingImagePanelTobeOverlay.getSrcRactangle().height;

                // These ratios are screen pixels per overlay source pixel. With a panel 600 wide
                // and a source 300 wide the ratio is 2, so a 40-pixel screen shift moves the
                // source origin by 20 pixels.
                double aXRatio = aDestWidth / aImageWidth;
                double aYRatio = aDestHeight / aImageHeight;

                // shift the overlay source so that both markers coincide
                itsFloatingImagePanelTobeOverlay.getSrcRactangle().x = (int) (itsFloatingImagePanelTobeOverlay.getSrcRactangle().x - itsXShift1 / aXRatio);
                itsFloatingImagePanelTobeOverlay.getSrcRactangle().y = (int) (itsFloatingImagePanelTobeOverlay.getSrcRactangle().y - itsYShift1 / aYRatio);

                // Clearing the differences makes the realignment run once per cached calculation
                // instead of on every repaint.
                itsXOffScreenDiff = 0;
                itsYOffScreenDiff = 0;

                AffineTransform aTransform1 = new AffineTransform();
                // The outline and handles move by the same shift, converted to source pixels and
                // scaled by the overlay's magnification, so they stay over the drawn image.
                aTransform1.translate(itsXShift1 / aXRatio * itsFloatingImagePanelTobeOverlay.getCurrentMagnification(), itsYShift1 / aYRatio * itsFloatingImagePanelTobeOverlay.getCurrentMagnification());

                itsFloatingImagePanelTobeOverlay.setImageArea(itsFloatingImagePanelTobeOverlay.getImageArea().createTransformedArea(aTransform1));

                Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterX(), itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterY());
                itsFloatingImagePanelTobeOverlay.getImageParameters().setImageCentrePoint(aCurrentCentre_OnScreen);
                itsFloatingImagePanelTobeOverlay.updateHandles(aTransform1);
                itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();

                itsXShift1 = 0;
                itsYShift1 = 0;
            }

            // This reads the source rectangle after any shift above, so the realigned region is
            // the part that gets drawn.
            int sx1 = (int) itsFloatingImagePanelTobeOverlay.getSrcRactangle().x, sy1 = (int) itsFloatingImagePanelTobeOverlay.getSrcRactangle().y, sx2 = (int) itsFloatingImagePanelTobeOverlay.getSrcRactangle().x + itsFloatingImagePanelTobeOverlay.getSrcRactangle().width,
                    sy2 = (int) itsFloatingImagePanelTobeOverlay.getSrcRactangle().y + itsFloatingImagePanelTobeOverlay.getSrcRactangle().height;

            // The overlay region is stretched over this panel's full destination area, from (0, 0)
            // to (itsDestWidth, itsDestHeight).
            theGraphics2D.drawImage(itsFloatingImagePanelTobeOverlay.getBufferedImage(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);

            // The outline and its nine handles are drawn only while the coregistration dialog is
            // open.
            if (isImageCoregistrationDialogOpened) {
                theGraphics2D.setPaint(Color.red);
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getImageArea());
            }
            if (isImageCoregistrationDialogOpened) {
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle1());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle2());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle3());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle4());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle5());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle6());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle7());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandle8());
                theGraphics2D.draw(itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter());
            }
            // Once the overlay is drawn, the markers on both panels are turned off.
            setShowMarker(false);
            itsFloatingImagePanelTobeOverlay.setShowMarker(false);
            itsFloatingImagePanelTobeOverlay.repaint();

        }
    }

    public void setImageWidth(int theImageWidth) {
        this.itsImageWidth = theImageWidth;
    }

    public void showMarkersOnImages(Graphics2D theGraphics2D) {
        theGraphics2D.setPaint(Color.blue);

        // Each arm reaches 8 pixels either side of the marker, giving a 17-pixel cross.
        theGraphics2D.drawLine(itsXMarkerCoregistration - 8, itsYMarkerCoregistration, itsXMarkerCoregistration + 8, itsYMarkerCoregistration);
        theGraphics2D.drawLine(itsXMarkerCoregistration, itsYMarkerCoregistration - 8, itsXMarkerCoregistration, itsYMarkerCoregistration + 8);
    }

    public void setCurrentMagnification(double theCurrentMagnification) {
        this.itsCurrentMagnification = theCurrentMagnification;
    }

    public void showGridOnCoregisterImages(Graphics2D theGraphics2D) {
        theGraphics2D.setPaint(Color.black);

        int aNoOfGrids = 6;

        for (int i = 0; i < aNoOfGrids; i++) {
            // The step is width / 6 using integer division. A 300-pixel source gives vertical
            // lines at 0, 50, ... 250, and no line is drawn at the right edge.
            theGraphics2D.drawLine(ScreenX(i * (itsSrcRect.width / aNoOfGrids)), 0, ScreenX(i * (itsSrcRect.width / aNoOfGrids)), ScreenY(itsSrcRect.height));
        }

        for (int j = 0; j < aNoOfGrids; j++) {
            theGraphics2D.drawLine(0, ScreenY(j * (itsSrcRect.height / aNoOfGrids)), ScreenX(itsSrcRect.width), ScreenY(j * (itsSrcRect.height / aNoOfGrids)));
        }
    }

    public BufferedImage getBufferedOriginalImage() {
        return itsOriginalImage;
    }

    public void setFloatableOverlayOpticalImagePanel(boolean theOverlayImagePanel) {
        this.isFloatableOverlayOpticalImagePanel = theOverlayImagePanel;
    }

    public void setImageCoregistrationDialogOpened(boolean isImageCoregistrationDialogOpened) {
        this.isImageCoregistrationDialogOpened = isImageCoregistrationDialogOpened;
    }

}
