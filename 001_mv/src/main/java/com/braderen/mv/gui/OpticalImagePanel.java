package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel that shows an optical image. It supports zooming, the source rectangle that selects
 * the visible area, coordinate conversion between screen and image space, and horizontal or
 * vertical flipping of the image.
 *
 * Panel that shows the optical image. itsOriginalImage is kept unrotated, and itsBufferedImage is
 * rebuilt from it on every rotation.
 *
 * Panel showing the optical image. Handles mouse input on the image, including marker
 * placement, ROI handling, spectrum selection, and shifting or zooming the displayed image.
 *
 * Panel that shows one loaded image and keeps its on-screen area (itsImageArea) and its ROIs
 * aligned through zoom, flip and shift.
 *
 * This panel shows an optical image and maps between screen and offscreen coordinates. It also
 * draws a semi-transparent overlay from a floating panel, aligned by coregistration markers.
 */
@SuppressWarnings("serial")
public class OpticalImagePanel extends JPanel implements MouseMotionListener,MouseListener{

	/**
	 * When true, setImageSize stops after building the source rectangle and image area and skips
	 * updateImageForDisplay, so stored flips, rotation, zoom and position are not replayed; set
	 * through setImagesToBeCoregistered.
	 */
	boolean isImagesTobeCoregistered = false; 

	/**
	 * Read only by paintComponent, and only while an image is loaded, to draw the six-by-six grid
	 * of showGridOnCoregisterImages.
	 */
	boolean isViewGrid = false; // when grid is displayed on image
	
	private static final int MINIMUM_IMAGE_WIDTH=50;
	
	private static final int MINIMUM_IMAGE_HEIGHT=35;
	/**
	 * Step in degrees for rotateLeft and rotateRight; getRotationAngleChange returns the same
	 * value so the image outline turns by exactly the step the pixels turned.
	 */
	private static final int ROTATION_ANGLE_DEAULT = 5;
	
	
	// Declare class object and member variables
	//+++++++++++++++++++++++ Variables for shifting the image starts here +++++++++++++++++++++++//
	protected BufferedImage itsBufferedImage;
	/**
	 * Every rotation re-renders itsBufferedImage from this image, so rotations never compound
	 * resampling; flips mirror both this image and itsBufferedImage so the two stay in step.
	 */
	protected BufferedImage itsOriginalImage;
	/**
	 * An empty path makes setImage use the image passed in as it is; a non-empty path makes it
	 * rebuild the image from the file and the node's reconstitution parameters.
	 */
	protected String itsImagePath="";
	
	/**
	 * Captured from getPreferredSize in setImageSize; its width and height become the destination
	 * size, and half of it is the panel centre that zoomIn, zoomOut and zoomImage keep fixed.
	 */
	protected Dimension itsDimension;
	
	
	/**
	 * Offscreen points gathered while a free-line ROI is dragged; mouseReleased copies them out
	 * and clears the list, and any non-zoom drag while no free ROI is selected clears it as well.
	 */
	private ArrayList itsPoints=new ArrayList();
	
	protected MVTopFrame itsTopFrame;
	
	//+++++++++++++++++++++++ Variables for shifting the image ends here +++++++++++++++++++++++//

	//+++++++++++++++++++++++ Variables for ROI selection starts here +++++++++++++++++++++++//
	boolean isClickedAtCentreOfRoi = false;
	
	boolean isClickedAtHandleOfRoi = false;
	
	/**
	 * Receives a new list built from itsPoints on release, so clearing itsPoints right afterwards
	 * does not empty the points handed to createNewFreeRoi.
	 */
	ArrayList itsPreviousPointList= new ArrayList();
	
	
	
	
	/**
	 * Shift steps in offscreen pixels of the source rectangle: left/right moves 10 along x,
	 * up/down moves 10 along y. At magnification 2 one step moves the image 20 screen pixels.
	 */
	private int X_SHIFT_VALUE_LEFT_RIGHT=10;
	
	private int Y_SHIFT_VALUE_LEFT_RIGHT=0;
	
	private int X_SHIFT_VALUE_UP_DOWN=0;
	
	private int Y_SHIFT_VALUE_UP_DOWN=10;
	
	
	
	/**
	 * Label origin: x is measured from the left edge and y up from the bottom edge;
	 * displayRoiNameListOnImage stacks each further line above the previous one.
	 */
	private int INITIAL_X_CORODINATE_DISPLAY_ROI=12;
	
	private int INITIAL_Y_CORODINATE_DISPLAY_ROI=5;
	
	/**
	 * Used only for the centred prompt drawn when an optical panel has no image loaded.
	 */
	private Color COLOR_DISPLAY_ROI_ON_IMAGE=Color.blue;
	
	// The width and height of the image
	protected int itsImageWidth;				//Original WxH of loaded scene.
	
	/**
	 * Width and height are those of itsBufferedImage after any load-time enlargement, not of the
	 * file: a 100x80 file enlarged by 7 gives 700x560. Every bound check, clamp and default centre
	 * uses these values.
	 */
	protected int itsImageHeight;
	
	/**
	 * Handed to the ROI manager by rotateLeft (false) and rotateRight (true) so it receives the
	 * turn direction.
	 */
	private boolean isRotateRight;
	
	
	

	/**
	 * 0.0 marks the state before any zoom; every conversion then falls back to
	 * itsInitialMagnification.
	 */
	// The magnification
	/**
	 * 0.0 means no magnification has been chosen yet.
	 */
	//Current zoom level; 0 while the image is not yet zoomed.
	protected double itsCurrentMagnification = 0;	//++ It holds current magnification value

	// The initial magnification
	//Zoom level used while the image is not yet zoomed.
	protected double itsInitialMagnification = 1;	//++ It holds magnification value which is fixed. For zoom-in/out related tasks it should use itsCurrentMagnification. 
	
	/**
	 * Whole-number enlargement chosen in setImage as min(800 / width, 600 / height) with integer
	 * division; 0 or 1 means no enlargement. Spectrum lookups divide offscreen pixels by max(1,
	 * this value) to get back to scan cells.
	 */
	protected int itsInitialScaleAtLoading;

	/**
	 * Holds magnification divided by itsInitialMagnification, so 1.0 means the fitted view; times
	 * 100 it is the percentage stored in the parameters and compared with itsZoomLevelsForDisplay.
	 */
	protected double itsZoomValue;								//Zoom level chosen by user.

	/**
	 * Magnification in force at the last left press, used to turn the press point into an
	 * offscreen point.
	 */
	private double itsZoomWhenDragingStarted=0.0;
	/**
	 * Offscreen point under the last left press; zoom on drag centres the source rectangle on it,
	 * and the drag zooms only while this point lies strictly inside the image.
	 */
	private Point itsOffSrceenOldPosition; // this is drawn off the screen in
											// graphics.

	/**
	 * This is in degrees. flipImage replaces it with 360 minus itself whenever it is non-zero.
	 */
	// The current angle of rotation
	protected int itsCurrentAngle=0;

	/**
	 * During zoom on drag it is reset at each event to the effective magnification and then
	 * multiplied or divided once by itsZoomStep.
	 */
	protected double itsZoomScale=1; //++ A common scale for horizontal and vertical directions. It also helps to avoid instantiation of many local variables.
    
	/**
	 * Set to 1.05 at every left press, so one drag event changes the magnification by 5 percent.
	 */
	protected double itsZoomStep;

	/**
	 * Screen point of the last left press. Drag direction is judged against this fixed point, not
	 * the previous event, so every event below it zooms in again: 1.0 becomes 1.05 and then
	 * 1.1025.
	 */
	private Point itsOldPosition;

	// Out variables
	/**
	 * Source rectangle in image pixels. Its corner plus half the view divided by the magnification
	 * gives the view centre.
	 */
	//+++++++++++++++++++++++ Variables for ROI selection ends here +++++++++++++++++++++++//
	protected Rectangle itsSrcRect;

	// The destination height and width
	protected int itsDestWidth;

	/**
	 * Destination size in panel pixels; the source rectangle is sized so that its width and height
	 * times the magnification cover at least this area.
	 */
	protected int itsDestHeight;
    
	
	
	
	/**
	 * Cleared by the first popup item; set from outside through setZoomOnDrag.
	 */
	private boolean isZoomOnDrag = false; // if true disable drag, enable zoom
											// on drag


	
	
	private boolean isSetToOriginal = false;
	
	/**
	 * Magnification recorded by calculatePreviousOffScreen, zoomToOriginal and zoomImage;
	 * zoomImage compares a new magnification with it to decide whether ROIs need rescaling, 0
	 * meaning nothing has been recorded yet.
	 */
	private double itsPreviousMagnification = 0.0;		//Previous Zoom (magnification) level.
	/**
	 * Set by initializeRoiManager to one more than the number of ROIs handed in, e.g. 4 after a
	 * list of three.
	 */
	private int itsRoiCount =1;
	private boolean isInvertSelection=false;
	
		
	/**
	 * Screen position of the spectrum cross-hair; mouseClicked sets it when a scan with a non-zero
	 * number is found, and paintComponent draws it across the whole destination area.
	 */
	private int itsPlotSpectrumX;
	private int itsPlotSpectrumY;
	
	
		


	
	private Color itsInversionRoiColor;
	private Color itsInvertRoiLabelColor;
	
	private float itsAlphaValue;
	private Area itsShape;
	
	// TRANSPARENT Mode Variable	
	private boolean isTransparentColorMode= true;
	// SOLID Mode Variable
	private boolean isSolidColorMode= false;
	// OUTLINE Mode Variable
	private boolean isOutlineColorMode= false;
	
	// Roi Label To be displayed
	private String itsRoiName;

	
	
	
	/**
	 * Zoom steps in percent of the fitted view, 29 entries from 10 to 1600 in ascending order;
	 * getHigherZoomLevel and getLowerZoomLevel rely on that order when they scan it.
	 */
	private static final double itsZoomLevelsForDisplay[] ={10,15,20,30,40,50,60,70,80,90,100,110,125,150,200,300,400,500,600,700,800,900,1000,1100,1200,1300,1400,1500,1600};
	
	// The source rectangle corner coordinates before and after rotation
	protected int itsSrcRectLowerLeftX_Old =0;
	/**
	 * The _New values hold where the rotated image's leftmost x and topmost y fall, before the
	 * corrective translation, for the current angle, and the _Old values the same for the previous
	 * angle; rotateSourceRectangle advances them and callers subtract the change from the source
	 * rectangle.
	 */
	protected int itsSrcRectLowerLeftX_New =0;
	protected int itsSrcRectUpperLeftY_Old =0;
	protected int itsSrcRectUpperLeftY_New =0;
	/**
	 * In the maximize dialog the fitted scale may exceed 1, resizes re-fit the image, zoom replays
	 * use the default value, rotateImage and updateImageForDisplay do not push parameters, and no
	 * cross-hair or spectrum update is made.
	 */
	protected boolean isShownOnMaximizeDlg = false;
	/**
	 * Together with isShownOnMaximizeDlg, enables the resize handling installed by the first
	 * constructor.
	 */
	private boolean isSplitPaneResized = false;
	
	/**
	 * Chooses which label lines are drawn, and only IMAGE_TYPE_2D enables the scan lookup on
	 * click.
	 */
	protected int itsImageType;
	
	
	// The class object for the ROIManager
	private ROIManager itsROIManager;
	
	// The image area to be rotated
	protected Area itsImageArea;							//Magnification-size corresponding Rect2D area of the scene wrt current ScreenX/Y
																//to calculate translation shift
	
	// Flipped horizontal status (if image is flipped it should be true)
	private boolean isFlippedHorizontal=false;
	// Flipped vertical status (if image is flipped it should be true)
	private boolean isFlippedVertical=false;
	/**
	 * Key into the active node's detail-info map, and the frame number compared with the frame's
	 * selection before the panel reacts to clicks, popups and cross-hair drawing.
	 */
	protected	int itsFrameViewFrameNumber =0;

	//	 ivars setting the image parameters
	protected ImageEditingParameters itsImageEditingParameters=new ImageEditingParameters();
	/**
	 * m/z shown in the label when no detail info is found or the frame number is -1.
	 */
	protected float itsMbyZValue;
	/**
	 * Initial on-screen image rectangle of the layout before the current one;
	 * shiftImageAsPerLastLocation compares its width with the current one to scale the saved
	 * centre.
	 */
	protected Rectangle2D	itsPreviousInitialRect = new	Rectangle2D.Double();
	/**
	 * Item order matters: mousePressed enables component 0, "Exit Zoom on drag mode", and
	 * component 1, "Unmask", by index.
	 */
	private JPopupMenu  itsPopUpMenu;
	
	
	/**
	 * Set from outside when a frame is removed; zoomImage clears it once the image has been
	 * redisplayed, which is why updateImageForDisplay reads it into a local first.
	 */
	protected boolean isFrameRemoved;
	/**
	 * Makes setImage use the node's overlay reconstitution info and keeps rotateImage,
	 * updateImageForDisplay and zoomImage from pushing parameters to the frame.
	 */
	protected boolean isFloatableOverlayOpticalImagePanel = false ;
	
	/**
	 * Maps itsOriginalImage pixels to itsBufferedImage pixels: a rotation about the image centre
	 * followed by a translation that brings the rotated image's top-left extent to (0, 0). Its
	 * inverse maps displayed offscreen points back to the unrotated image.
	 */
	protected AffineTransform itsRotatedTransform=new AffineTransform();
	
	/**
	 * While true the multidimensional-view cross-hair is not drawn.
	 */
	private boolean isBeingExported=false;
	
	
	/** Coregistration. */
	private int itsXMarkerCoregistration;
    /**
     * Screen position of the coregistration marker; the OffScreen pair below holds the same point
     * in unrotated, unflipped image pixels when a click sets it.
     */
    private int itsYMarkerCoregistration;
    
    private int itsXOffScreenMarkerCoregistration;
    private int itsYOffScreenMarkerCoregistration;
	
	/**
	 * When true, paintComponent draws the overlay panel instead of the marker, and left presses
	 * and drags act on the overlay's handles.
	 */
	private boolean isImageCoregister=false;
	
	private boolean isMouseClickedForCoregister=false;
	
	private boolean isShowMarker = false;
	
	/**
	 * Set on each left press during coregistration from hit tests on the overlay's centre handle
	 * and its eight edge handles; mouseDragged reads them to choose between moving and resizing.
	 */
	private boolean isMouseClickedOnCenterOfSourceImage;
	
	private boolean isMouseClickedOnHandleOfSourceImage;
	
	/**
	 * Draws the overlay's outline and handles in red and keeps rotateImage, updateImageForDisplay
	 * and zoomImage from pushing parameters to the frame.
	 */
	protected boolean isImageCoregistrationDialogOpened = false;
    FloatingImagePanel itsFloatingImagePanelTobeOverlay;
    /**
     * itsXShift1 and itsYShift1 are the screen offsets between this panel's marker and the
     * overlay's marker, and the OffScreenDiff pair is their offscreen difference; coregisterImage
     * computes them once while isCalculateOnce is true and zeroes them after use.
     */
    int itsXShift1 = 0;
    int itsYShift1 = 0;
    boolean isCalculateOnce = true;
    int itsOverlayDestWidth;
    int itsOverlayDestHeight;
    int itsXOffScreenDiff = 0;
    int itsYOffScreenDiff = 0;

	
	
	public void setSplitPaneResized(boolean theSplitPaneResized) {
		isSplitPaneResized = theSplitPaneResized;
	}

	/**
	 * Wires this panel as its own mouse listener, installs the resize handler and builds the
	 * popup; the ROI manager comes later from initializeRoiManager, which must happen before the
	 * first paint.
	 */
	public  OpticalImagePanel(MVTopFrame theTopFrame)
	{
	
		itsTopFrame=theTopFrame;
		setBorder(BorderFactory.createRaisedBevelBorder());
		addMouseListener(this);
		addMouseMotionListener(this);
		this.addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent theCompEvent) {
			
				// Resizes act only inside the maximize dialog or after a split-pane resize. The
				// new size becomes the preferred size first because setImageSize reads
				// getPreferredSize; the fit is then recomputed with isResized true, so flips are
				// not reapplied and an unchanged rotation is redrawn onto the freshly built
				// outline.
				if(isShownOnMaximizeDlg || isSplitPaneResized){
					Dimension newSize = ((OpticalImagePanel)theCompEvent.getSource()).getSize();
					setPreferredSize(newSize);
					setImageSize(true);
					revalidate();
					repaint();
					}
			}
		});		
		
		initializePopUpMenu();
	}
	
	
	
	/**
	 * Only stores the frame, the preferred size and the decoded file; no listeners, popup, ROI
	 * manager or source rectangle are set up, and a read failure is printed and leaves
	 * itsBufferedImage null.
	 */
	public OpticalImagePanel(MVTopFrame theTopFrame, String theImagePath) 
	{
		
		itsTopFrame=theTopFrame;
		
		
		itsDimension=getPreferredSize();
		try {
			itsBufferedImage=ImageIO.read(new File(theImagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	public void initializePopUpMenu()
	{
		itsPopUpMenu=new JPopupMenu();
		final JMenuItem aZoomDisableMenuItem = new JMenuItem("Exit Zoom on drag mode");
		aZoomDisableMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Leaves zoom on drag; mousePressed enables this item only while that mode is on.
				isZoomOnDrag=false;
			}
		});
		itsPopUpMenu.add(aZoomDisableMenuItem);
		
		JMenuItem aUnMaskMenuItem=new JMenuItem ("Unmask");
		aUnMaskMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				performUnMasking();
			}
		});
		itsPopUpMenu.add(aUnMaskMenuItem);
		
		
	}


	/**
	 * Replaces any previous manager with one over the given list, bound to this panel and the
	 * frame.
	 */
	public void initializeRoiManager(ArrayList theRoiList) {
		itsROIManager=new ROIManager(itsTopFrame,theRoiList,this);
		itsRoiCount = theRoiList.size()+1;
	}
		
	/**
	 * Sets this panel and the frame on every ROI currently in the manager's list.
	 */
	public void setPanelForRoiList()
	{
		for (int k = 0; k < itsROIManager.getRoiList().size(); k++) {
			Roi aRoi = (Roi) itsROIManager.getRoiList().get(k);
			aRoi.setTopFrame(itsTopFrame);
			aRoi.setOpticalImagePanel(this);
		}			
	}
	 
	
	/**
	 * Painting order: black background, image, overlay or marker, grid, ROIs, mask, ROIs again,
	 * labels, then the cross-hair unless the ROI drawing dialog is open; each layer covers the
	 * ones before it.
	 */
	public void paintComponent(Graphics g) 
	{
		Graphics2D aGraphics2D=(Graphics2D)g;
		aGraphics2D.setColor(Color.BLACK);
        super.paintComponent(aGraphics2D);
        // The black fill covers the whole panel, so whatever the image does not cover stays black.
        aGraphics2D.fillRect(0,0,getWidth(),getHeight());
        if(itsBufferedImage!=null)
        {
			aGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			aGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			aGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			// Scales the source rectangle, in offscreen pixels, onto (0, 0) to (itsDestWidth,
			// itsDestHeight); this is the mapping that offScreenX and ScreenX invert.
			aGraphics2D.drawImage(itsBufferedImage,0,0,itsDestWidth,itsDestHeight,itsSrcRect.x,itsSrcRect.y,itsSrcRect.x+itsSrcRect.width,itsSrcRect.y+itsSrcRect.height,this);
			// The marker is drawn only while no overlay is being coregistered; coregisterImage
			// itself switches the markers off on both panels.
			if(isImageCoregister)
			coregisterImage(aGraphics2D);
			else
			if(isShowMarker())
			showMarkersOnImages(aGraphics2D);
			
			
			if(isViewGrid)
				showGridOnCoregisterImages(aGraphics2D);
            }
        // Dereferences itsROIManager, so initializeRoiManager must have run before the panel
        // paints.
        itsROIManager.drawRoi(aGraphics2D);
        
		// Masking is applied only in the frame view and the image overlay view tabs.
		if(TopFrame.ACTIVE_FRAME.getSelectedTab() ==MVInternalFrame.FRAME_VIEW || TopFrame.ACTIVE_FRAME.getSelectedTab() ==MVInternalFrame.IMAGE_OVERLAY_VIEW) {
				applyROIMasking(aGraphics2D);
		}
        
		
        // Drawn a second time so ROI outlines sit on top of the black mask applied just before.
        itsROIManager.drawRoi(aGraphics2D);
		displayRoiNameListOnImage(aGraphics2D);
		// While the ROI drawing dialog is open the spectrum cross-hair is left out.
		if(itsROIManager.isRoiDrawDlgOpened())
			return;
		
			// draw the plot spectrum cross-hair
			if(itsTopFrame.getMVImageManager().getSelectedPanel() instanceof OpticalImagePanel &&
			((TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW  && ((OpticalImagePanel)itsTopFrame.getMVImageManager().getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_2D && (TopFrame.ACTIVE_FRAME.getMultiViewVisibleIndexTreeset().contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) && !isBeingExported) 
			||(TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW && itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null && itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() && TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber() == itsFrameViewFrameNumber)) && !isShownOnMaximizeDlg)
		{
			aGraphics2D.setColor(Color.RED);
			aGraphics2D.drawLine(itsPlotSpectrumX, 0, itsPlotSpectrumX, itsDestHeight);
			aGraphics2D.drawLine(0, itsPlotSpectrumY, itsDestWidth, itsPlotSpectrumY);
		}
		
        	
	
	}
	
	
	
	
	
	private void applyROIMasking(Graphics2D theGraphics2D) 
	{
			// Blackens everything in a rectangle one pixel larger on each side than the image
			// outline's bounds, except the ROI shapes. Bounds (10, 20, 100, 50) become (9, 19,
			// 102, 52); with no ROIs the whole rectangle turns black. The bounds are axis-aligned,
			// so a rotated image is masked over its whole bounding box.
			if(itsImageEditingParameters.isROIMasked())
			{
				List aROIList = itsROIManager.getRoiList();
				Area aImageArea=new Area(itsImageArea);
				Rectangle aTempRec = new Rectangle(aImageArea.getBounds());

				aTempRec.x--;aTempRec.y--;aTempRec.width+=2;aTempRec.height+=2;
				Area aImageAreaToMask = new Area(aTempRec.getBounds());
				
				// everything outside the ROIs is painted black
				if (aROIList.size() != 0)
				{
					for (int aROIIndex = 0; aROIIndex < aROIList.size(); aROIIndex++) 
					{
						Roi aRoi = (Roi) aROIList.get(aROIIndex);
						aImageAreaToMask.subtract(aRoi.getROIShape());
					}
					
				}
				theGraphics2D.setPaint(Color.BLACK);

				theGraphics2D.fill(aImageAreaToMask);
				}
	}
	
	
	public void setImageSize(boolean isResized) 
	{
		// Recomputes the fitted magnification, resets the destination to the panel size, centres a
		// new source rectangle on the image, then rebuilds the outline and replays the stored
		// state. itsImageWidth and itsImageHeight must already hold the current image size.
		itsDimension=getPreferredSize();
		double aMagnify= getApproximateScale(itsBufferedImage);
		// On a redisplay the magnification saved in the parameters becomes the previous one, which
		// zoomImage later compares against.
		if(itsImageEditingParameters.isImageReDisplayed())
		{
			double aPreviousInitialMag=itsImageEditingParameters.getPreviousInitialMagnification(); 
			setPreviousMagnification(aPreviousInitialMag);
		}
		itsInitialMagnification=aMagnify;	
		itsZoomScale = itsInitialMagnification;
		itsDestWidth = itsDimension.width;
		itsDestHeight = itsDimension.height;
		// The initial magnification now equals aMagnify, so this sets itsZoomValue to 1.0, shown
		// as 100 percent.
		setZoomValueToDisplay(aMagnify);
		// Ranges and defaults are in image pixels: a 700x560 image gets x from 0 to 700 with
		// default 350, and y from 0 to 560 with default 280.
		itsImageEditingParameters.setXCoordinateDefaultValue(itsImageWidth/2);
		itsImageEditingParameters.setXCoordinateMaxValue(itsImageWidth);
		itsImageEditingParameters.setXCoordinateMinValue(0);
		itsImageEditingParameters.setYCoordinateDefaultValue(itsImageHeight/2);
		itsImageEditingParameters.setYCoordinateMaxValue(itsImageHeight);
		itsImageEditingParameters.setYCoordinateMinValue(0);
		// rounded source size, grown by one pixel where it would not fill the panel
		int aDrawingWidth=(int)Math.round(itsDestWidth/aMagnify);
		// Example: a 500-pixel destination at 0.7 gives 714.29, rounded to 714; 714 x 0.7 = 499.8
		// is short of 500, so the width becomes 715. At 0.5 the width is exactly 1000 and stays.
		if(aDrawingWidth*aMagnify<itsDestWidth)
			aDrawingWidth++;
		int aDrawingHeight = ( int) Math.round(itsDestHeight/aMagnify);
		if(aDrawingHeight*aMagnify<itsDestHeight)
			aDrawingHeight++;
		// Centres the source on the image: a 1000-pixel-wide image with a 715-pixel source starts
		// at x = 500 - 357 = 143, and a source wider than the image starts at a negative x.
		Rectangle r=new Rectangle(itsImageWidth/2-aDrawingWidth/2,itsImageHeight/2-aDrawingHeight/2,aDrawingWidth,aDrawingHeight);	
		itsSrcRect=r;
		// Must follow the source-rectangle assignment, since createImageArea converts the image
		// corners through it.
		createImageArea();
		if(!isImagesTobeCoregistered)
		{
		updateImageForDisplay(isResized);
		}
		revalidate();
		repaint();
		
		
	}

	
	public void setImage(String theImagePath,BufferedImage theBufferedImage, int theImageType,int theFrameViewFrameNumber,float theMbyZValue)
	{
		// Looks up this frame's detail info in the active frame's node map and delegates with it.
		MVNodeDetailInfo aMVNodeDetailInfo=(MVNodeDetailInfo)MVTopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(theFrameViewFrameNumber);
		setImage(theImagePath,theBufferedImage,theImageType,theFrameViewFrameNumber,theMbyZValue,aMVNodeDetailInfo);
		
	}
	
	public void setImage(String theImagePath, BufferedImage theBufferedImage, int theImageType, int theFrameViewFrameNumber,float theMbyZValue,MVNodeDetailInfo theMVNodeDetailInfo) {
		itsImagePath=theImagePath;
		itsImageType=theImageType;
		itsFrameViewFrameNumber = theFrameViewFrameNumber;
		// A newly loaded image always starts unrotated.
		itsCurrentAngle = 0;
		itsMbyZValue=theMbyZValue;
		try {
			// With a path, the image passed in is replaced: the file is read, then an image is
			// rebuilt by MVImageManager.createOpticalImage from the node's reconstitution
			// parameters, the overlay set when this is the floating overlay panel.
			if(itsImagePath.length()!=0)
				{
					theBufferedImage=ImageIO.read(new File(itsImagePath));
					long aStartTime=System.currentTimeMillis();
					ReConstituteImageInfo aReConstituteImageInfo=theMVNodeDetailInfo.getReConstituteImageInfo();				
					if(isFloatableOverlayOpticalImagePanel)
						aReConstituteImageInfo=theMVNodeDetailInfo.getOverlayReConstituteImageInfo();	
					theBufferedImage =	MVImageManager.createOpticalImage(itsImagePath,aReConstituteImageInfo.getImageDataParameters());
					long aEndTime=System.currentTimeMillis();
			}
			// Integer division: a 100x80 image gives min(8, 7) = 7 and is enlarged to 700x560; an
			// image wider than 800 or taller than 600 gives 0 and is kept as it is.
			itsInitialScaleAtLoading = Math.min(800 / theBufferedImage.getWidth(),600/ theBufferedImage.getHeight());
			if(itsInitialScaleAtLoading > 1 ) {
				 // Two separate enlarged images, so displayed and original are distinct objects;
				 // in the else branch both fields refer to one image, and the rotation and flip
				 // code assigns new filtered images rather than drawing into them.
				 itsBufferedImage =	enlargeImageToPanelSize(theBufferedImage,itsInitialScaleAtLoading);
				 itsOriginalImage = enlargeImageToPanelSize(theBufferedImage,itsInitialScaleAtLoading);
			}
			 else {
				itsBufferedImage =  theBufferedImage;
				itsOriginalImage =  theBufferedImage;
			}
			itsImageWidth=itsBufferedImage.getWidth(null);
			itsImageHeight=itsBufferedImage.getHeight(null);
			
			if (itsBufferedImage==null) {
				System.err.println("Image laoding error");
			}
			else {
				setImageSize(false);
			}
		} catch (Exception e) {
			// Any exception is printed and ends the load; fields assigned before it keep their new
			// values.
			e.printStackTrace();
		}
	}
	
	
	
	
	public void zoomIn() {
		if (itsZoomValue/100== itsZoomLevelsForDisplay[itsZoomLevelsForDisplay.length - 1])
			return;
		// getHigherZoomLevel returns the magnification of the smallest listed percentage above the
		// current one: from 100 percent with initial magnification 0.5 it returns 110 x 0.5 / 100
		// = 0.55.
		double aNewMag=getHigherZoomLevel(itsZoomValue);

		if(aNewMag!=itsCurrentMagnification)
		{
			// Runs before the source rectangle changes, so the ROI manager and the previous
			// magnification describe the old view.
			calculatePreviousOffScreen();
			
			// Screen position of the image's offscreen origin under the old source rectangle and
			// magnification.
			double itsPreviousXCornercoordinate = ScreenXD(0);
			double itsPreviousYCornercoordinate = ScreenYD(0);
			
			double aPreviousMagnification;
			
			if(itsCurrentMagnification == 0) aPreviousMagnification = itsInitialMagnification;
			else aPreviousMagnification = itsCurrentMagnification;
			
			setZoomValueToDisplay(aNewMag);
			// Zooms about the panel centre: adjustSourceRectangle converts that centre to an
			// offscreen point with the old magnification and centres the resized rectangle on it.
			adjustSourceRectangle(aNewMag,itsDimension.getWidth()/2,itsDimension.getHeight()/2);
			AffineTransform aTrans= new AffineTransform();
			
			 double aSrcRectscreenX = ScreenXD(0);
			 double aSrcRectscreenY = ScreenYD(0);
			
			// move and scale the image area to follow the new source rectangle
			aTrans.translate(((aSrcRectscreenX*aPreviousMagnification/aNewMag)-itsPreviousXCornercoordinate)*aNewMag/aPreviousMagnification, (( aSrcRectscreenY*aPreviousMagnification/aNewMag)-itsPreviousYCornercoordinate)*aNewMag/aPreviousMagnification);
			// Translate then scale maps a point p to t + r * p with r = new / previous
			// magnification and t = new origin - r * old origin, so the outline's origin corner
			// lands on the new screen origin. Example: old origin -50, new origin -80, r = 1.1
			// gives t = -25, and -25 + 1.1 x (-50) = -80.
			aTrans.scale(aNewMag/aPreviousMagnification, aNewMag/aPreviousMagnification);
			itsImageArea=itsImageArea.createTransformedArea(aTrans);
			
			
			// ROIs are rescaled to the new magnification before the manager recomputes its
			// previous offscreen values for the next operation.
			updateRoiZoom(aNewMag);
			itsROIManager.calculatePreviousOffScreen();

			// The stored zoom value is in percent, itsZoomValue x 100.
			itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
			Point2D aCurrentCentre_OnScreen= new Point2D.Double(itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());
			itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
			itsImageEditingParameters.setZoomCurrentValue(itsZoomValue*100);
			itsTopFrame.setImageParameters(itsImageEditingParameters);
			
			revalidate();
			repaint();
				}
			}

    /**
     * Zooms out the displayed image to the next lower zoom level.
     */
    public void zoomOut() 
    {
        // Already at the lowest zoom level.
        if ((itsZoomValue / 100) == itsZoomLevelsForDisplay[0]) 
        {
            return;
        }
        // Find the new magnification level
        double aNewMag = getLowerZoomLevel(itsZoomValue);
        // From 100 percent getLowerZoomLevel picks 90, so with initial magnification 0.5 the new
        // magnification is 0.45; at or below 10 percent it keeps 10.
        if (aNewMag != itsCurrentMagnification) {
            // Store the coordinates of the corners of off screen image
            // which are displayed on the screen.
            calculatePreviousOffScreen();
            // Calculate the screen coordinates correspond to the offscreen
            // coordinates of the corner.
            double itsPreviousXCornercoordinate = ScreenXD(0);
            double itsPreviousYCornercoordinate = ScreenYD(0);
            double aPreviousMagnification;
            // If image is not zoomed in or out before, set the
            // image is in its original size. The original size made equal to
            // the magnification which makes the image appears in its original size
            if (itsCurrentMagnification == 0.0) {
                aPreviousMagnification = itsInitialMagnification;
            } else {
                aPreviousMagnification = itsCurrentMagnification;
            }
            // Set the display zoom value for the new magnification
            this.setZoomValueToDisplay(aNewMag);
            // Adjust the source rectangle according to the new magnification
            // A new source rectangle with new width and height will be created
            adjustSourceRectangle(aNewMag,
                    itsDimension.getWidth() / 2.0, itsDimension
                            .getHeight() / 2.0);
            AffineTransform aTrans = new AffineTransform();
            // Calculate the screen coordinates of the corner of new source rectangle.
            double aSrcRectscreenX = ScreenXD(0);
            double aSrcRectscreenY = ScreenYD(0);
            /* Translate the image with the difference between
             * previous corner coordinates and the corner coordinates of new source rectangle.
             */
            aTrans
                    .translate(
                            (((aSrcRectscreenX * aPreviousMagnification) / aNewMag) - itsPreviousXCornercoordinate)
                                    * aNewMag / aPreviousMagnification,
                            (((aSrcRectscreenY * aPreviousMagnification) / aNewMag) - itsPreviousYCornercoordinate)
                                    * aNewMag / aPreviousMagnification);
            // Transform the image area according to the aTrans.
            aTrans.scale((aNewMag / aPreviousMagnification),
                    (aNewMag / aPreviousMagnification));
            itsImageArea = itsImageArea.createTransformedArea(aTrans);
            // Calculate the transform of ROIs according to new Magnification
            updateRoiZoom(aNewMag);
            // Calculate the previous corners of offscreen for calculation of
            // transform for the corner coordinates when zooming is done once more.
            itsROIManager.calculatePreviousOffScreen();
            itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
            Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea
                    .getBounds2D().getCenterX(), itsImageArea.getBounds2D()
                    .getCenterY());
            itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
            itsImageEditingParameters.setZoomCurrentValue((itsZoomValue * 100));
            itsTopFrame.setImageParameters(itsImageEditingParameters);
            // Updating the image on view by reval and repainting the image on view.
            revalidate();
            repaint();
        }
    }

    /**
     * Resets the image to its default rotation, removes any flips and magnifies it with the
     * initial magnification. It calls adjustSourceRectangle to update the source rectangle.
     */
    public void zoomToOriginal() {
        // The flag lets both flips below bypass their centre-inside check and makes
        // adjustSourceRectangle take its centre as image pixels; adjustSourceRectangle clears it,
        // so the flips must come before that call.
        isSetToOriginal = true;
        boolean isAngleEnteredByUser = false;
        // Rotation to the default angle with isAngleEnteredByUser false, so no centre check
        // applies.
        rotateImage(itsImageEditingParameters.getDegreeOfRotationDefaultValue(), false, isAngleEnteredByUser);
        double aNewMag = itsInitialMagnification;
        // Store the coordinates of the corners of off screen image
        // which are displayed on the screen.
        calculatePreviousOffScreen();
        // Store the dimension of the destination rectangle.
        itsDestWidth = itsDimension.width;
        itsDestHeight = itsDimension.height;
        // Calculate the screen coordinates correspond to the offscreen
        // coordinates of the corner.
        double itsPreviousXCornercoordinate = ScreenXD(0);
        double itsPreviousYCornercoordinate = ScreenYD(0);
        double aPreviousMagnification;
        // If image is not zoomed in or out before, set the
        // image is in its original size. The original size is made equal to
        // the magnification which makes the image appears in its original size
        if (itsCurrentMagnification == 0.0) {
            aPreviousMagnification = itsInitialMagnification;
        } else {
            aPreviousMagnification = itsCurrentMagnification;
        }

        // flipImage toggles, so flipping an axis that is already flipped restores it.
        if (isFlippedHorizontal) {
            flipImage(true);
        }
        if (isFlippedVertical) {
            flipImage(false);
        }
        
        // Adjust the source rectangle according to the new magnification
        // A new source rectangle with new width and height will be created
        adjustSourceRectangle(aNewMag, itsImageEditingParameters.getXCoordinateDefaultValue(), 
                itsImageEditingParameters.getYCoordinateDefaultValue());
        AffineTransform aTrans = new AffineTransform();
        // Calculate the screen coordinates of the corner of new source rectangle.
        double aSrcRectscreenX = ScreenXD(0);
        double aSrcRectscreenY = ScreenYD(0);
        /* Translate the image with the difference between
        * previous corner coordinates and the corner coordinates of new source rectangle.
        */
        aTrans
                .translate(
                        (((aSrcRectscreenX * aPreviousMagnification) / aNewMag) - itsPreviousXCornercoordinate)
                                * aNewMag / aPreviousMagnification,
                        (((aSrcRectscreenY * aPreviousMagnification) / aNewMag) - itsPreviousYCornercoordinate)
                                * aNewMag / aPreviousMagnification);
        // Transform the image area according to the aTrans.
        aTrans.scale((aNewMag / aPreviousMagnification),
                (aNewMag / aPreviousMagnification));
        itsImageArea = itsImageArea.createTransformedArea(aTrans);
        // Calculate the transform of ROIs according to new Magnification
        updateRoiZoom(aNewMag);
        // Calculate the previous corners of offscreen for calculation of
        // transform for the corner coordinates when zooming is done once more.
        itsROIManager.calculatePreviousOffScreen();
        this.setPreviousMagnification(aNewMag);
        itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
        // Set the display zoom value for the new magnification
        this.setZoomValueToDisplay(aNewMag);
        // Recreate the image area
        this.createImageArea();
        itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
        // Centre stored in displayed-image pixels through offScreenX and offScreenY.
        itsImageEditingParameters.setXCoordinateCurrentValue(offScreenX(itsDestWidth / 2));
        itsImageEditingParameters.setYCoordinateCurrentValue(offScreenY(itsDestHeight / 2));
        itsImageEditingParameters.setZoomCurrentValue((itsZoomValue * 100));
        itsImageEditingParameters.setImageCentrePoint(new Point2D.Double(itsImageArea
                .getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY()));
        itsTopFrame.setImageParameters(itsImageEditingParameters);
        // Updating the image on view by reval and repainting the image on view.
        revalidate();
        repaint();
    }

    /** Calculate the source rectangle which can only be a portion of the offscreen
     * image according to the new zoom value and coordinates of centre of the source
     * rectangle.
     */
    public void adjustSourceRectangle(double theNewMag, double theSX, double theSY) {
        // Sizing example: a 600x400 destination at magnification 2 gives a 300x200 source; centred
        // on screen (300, 200) with the corner at (100, 50), the offscreen centre is (250, 150)
        // and the rectangle stays at (100, 50). aNewWidth / 2 is integer division, so an odd width
        // puts the extra pixel on the right.
        int aNewWidth = (int) Math.round(itsDestWidth / theNewMag);
        if (aNewWidth * theNewMag < itsDestWidth) {
            aNewWidth++;
        }
        int aNewHeight = (int) Math.round(itsDestHeight / theNewMag);
        if (aNewHeight * theNewMag < itsDestHeight) {
            aNewHeight++;
        }
        Rectangle aTempRec;
        if(!isSetToOriginal) {
            // Converted with the current source rectangle and magnification, before either is
            // replaced below.
            theSX = offScreenX(theSX);
            theSY = offScreenY(theSY);
        }
            aTempRec = new Rectangle((int) Math.round(theSX
                - (aNewWidth / 2)), (int) Math.round(theSY - (aNewHeight / 2)), aNewWidth,
                aNewHeight);
        itsSrcRect = aTempRec;
        // From here offScreenX and ScreenX use this magnification instead of the initial one.
        itsCurrentMagnification = theNewMag;
        // Cleared so an image-pixel centre applies to one call only.
        isSetToOriginal = false;
    }

    /** Calculate the source rectangle with dimension of destination rectangle and new magnification
     */
    public void adjustSourceRectangleForDrag(double theNewMag, int theOX, int theOY) {
        // Sized like adjustSourceRectangle, but the centre arrives in offscreen pixels (the drag's
        // press point) and is used unconverted, so that image point moves to the panel centre.
        // isSetToOriginal is left untouched.
        int aNewWidth = (int) Math.round(itsDestWidth / theNewMag);
        if (aNewWidth * theNewMag < itsDestWidth) {
            aNewWidth++;
        }
        int aNewHeight = (int) Math.round(itsDestHeight / theNewMag);
        if (aNewHeight * theNewMag < itsDestHeight) {
            aNewHeight++;
        }
        Rectangle aTempRec;
            aTempRec = new Rectangle(theOX
                    - (aNewWidth / 2), theOY - (aNewHeight / 2), aNewWidth,
                    aNewHeight);
        itsSrcRect = aTempRec;
        itsCurrentMagnification = theNewMag;
    
    }

    /** Calculate the x coordinate of the point on the offscreen image
     * which correspond to the screen coordinate theSX.
     */
    public int offScreenX(double theSX) {
        // Screen to displayed-image pixel: corner plus the rounded screen offset over the
        // magnification. With corner 100 and magnification 2, screen 301 gives 100 + round(150.5)
        // = 251. Results are in the rotated, flipped buffer; getUpdatedCoordinates maps them to
        // the image as loaded.
        if (itsCurrentMagnification == 0.0) {
            return itsSrcRect.x
                    + (int) Math.round(theSX / itsInitialMagnification);
        } else {
            return itsSrcRect.x
                    + (int) Math.round(theSX / itsCurrentMagnification);
        }
    }

    /** Calculate the y coordinate of the point on the offscreen image
     * which correspond to the screen coordinate theSY.
     */
    public int offScreenY(double theSY) {
        if (itsCurrentMagnification == 0.0) {
            return itsSrcRect.y
                    + (int) Math.round(theSY / itsInitialMagnification);
        } else {
            return itsSrcRect.y
                    + (int) Math.round(theSY / itsCurrentMagnification);
        }
    }

    /** 
     * Convert the screen coordinates of thePoint to the coordinates on
     * the offscreen image
     */
    public java.awt.Point getOffScreenPoint(java.awt.Point thePoint) {
        // Applies the same rounding as offScreenX and offScreenY to both axes of one point.
        Point aPoint = new Point();
        if (itsCurrentMagnification == 0.0) {
            aPoint.x = itsSrcRect.x
                    + (int) Math.round(thePoint.x / itsInitialMagnification);
            aPoint.y = itsSrcRect.y
                    + (int) Math.round(thePoint.y / itsInitialMagnification);

        } else {
            aPoint.x = itsSrcRect.x
                    + (int) Math.round(thePoint.x / itsCurrentMagnification);
            aPoint.y = itsSrcRect.y
                    + (int) Math.round(thePoint.y / itsCurrentMagnification);
        }
        return aPoint;
    }
    
    /** 
     * Convert the coordinates of offscreen image of thePoint to the coordinates on
     * the screen
     */
    public java.awt.Point getScreenPoint(java.awt.Point thePoint) {
        // Truncates where offScreenX rounds, so a round trip can lose a pixel at low
        // magnification: at 0.3 with corner 100, offscreen 103 maps to screen 0 and back to 100.
        Point aPoint = new Point();
        if (itsCurrentMagnification == 0.0) {
            aPoint.x = (int)((thePoint.x - itsSrcRect.x) * itsInitialMagnification);
            aPoint.y = (int)((thePoint.y - itsSrcRect.y) * itsInitialMagnification);
        } else {
            aPoint.x = (int)((thePoint.x - itsSrcRect.x) * itsCurrentMagnification);
            aPoint.y = (int)((thePoint.y - itsSrcRect.y) * itsCurrentMagnification);
        }
        return aPoint;
    }

    /**
     *  Method to flip the displayed image together with the original image and the image area.
     *  The flip can be either vertical or horizontal based on the boolean 
     *  parameter (isImageFlippedHorizantaly).
     */
    public void flipImage(boolean isImageFlippedHorizantaly) {
        // Flips only if the view centre would stay within the image after the flip, edges
        // included, or while zoomToOriginal is resetting; otherwise nothing changes except the
        // repaint.
        int aAngle = itsCurrentAngle;
        if(isImageFlippedHorizantaly) {
            Point aNewCentrePoint = calculateNewCentrePointToVerifyForFlip(aAngle, isImageFlippedHorizantaly);
            if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x <= itsImageWidth) && (aNewCentrePoint.y >= 0)
                    && (aNewCentrePoint.y <= itsImageHeight) || isSetToOriginal) {
                if(isFlippedHorizontal) {
                    isFlippedHorizontal = false;
                } else {
                    isFlippedHorizontal = true;
                }
                // Scale (-1, 1) then translate by -width maps x to width - x, mirroring the pixels
                // within their own bounds; nearest-neighbour keeps pixel values exact.
                AffineTransform aAffineTransform = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform.translate(-(itsBufferedImage.getWidth(null)), 0);
                AffineTransformOp aTransformOp = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
                
                AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform1.translate(-(itsOriginalImage.getWidth(null)), 0);
                AffineTransformOp aTransformOp1 = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
                
                AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1, 1);
                /* The translation amount is such that final image should not be shifted on the screen. */
                aAffineTransform2.translate(-(2 * itsImageArea.getBounds2D().getX() + itsImageArea.getBounds2D().getWidth()), 0);
                // Mirrors the outline about its own vertical centre line, x to 2 * left + width -
                // x, so its left and right edges swap in place.
                itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
                
                itsImageEditingParameters.setHorizontalFlipped(isFlippedHorizontal);
                // Mirroring reverses the sense of rotation, so 30 degrees becomes 330; 0 stays 0
                // rather than becoming 360.
                if(itsCurrentAngle != 0) {
                    itsCurrentAngle = (360 - itsCurrentAngle);
                }
                
                itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
                // Rebuilds the rotation transform for the mirrored original at the new angle, so
                // the inverse mapping used for the mouse and the next rotation match the mirrored
                // buffer.
                itsRotatedTransform = new AffineTransform();
                itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight /2);
                AffineTransform aTranslationTransform;
                // Angles on a quadrant boundary (90, 180, 270) take the earlier branch; each
                // translation helper uses the two corners that become leftmost and topmost in its
                // quadrant.
                if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
                    aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
                } else if(itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
                    aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
                } else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
                    aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
                } else {
                    aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
                }
                itsRotatedTransform.preConcatenate(aTranslationTransform);
                // ROIs are mirrored after the outline, because the mirror line comes from the
                // outline's new centre.
                updateRoiForFlipping(isImageFlippedHorizantaly);
                // Pushes the clamped view centre, in image-as-loaded pixels, to the frame.
                updateImagePositionWRTPanel();
                itsTopFrame.setImageParameters(itsImageEditingParameters);
            }
        } else {
        // Same steps about the horizontal axis: y becomes height - y for the pixels and 2 * top +
        // height - y for the outline.
        Point aNewCentrePoint = calculateNewCentrePointToVerifyForFlip(aAngle, isImageFlippedHorizantaly);
        if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x <= itsImageWidth) && (aNewCentrePoint.y >= 0)
                && (aNewCentrePoint.y <= itsImageHeight) || isSetToOriginal) {
            if(isFlippedVertical) {
                isFlippedVertical = false;
            } else {
                isFlippedVertical = true;
            }
            AffineTransform aAffineTransform = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform.translate(0, -(itsBufferedImage.getHeight(null)));
            AffineTransformOp aTransformOp = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
            
            AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform1.translate(0, -(itsOriginalImage.getHeight(null)));
            AffineTransformOp aTransformOp1 = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
            
            AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1, -1);
            /* The translation amount is such that final image should not be shifted on the screen. */
            aAffineTransform2.translate(0, -(2 * itsImageArea.getBounds2D().getY() + itsImageArea.getBounds2D().getHeight()));
            itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
            
            itsImageEditingParameters.setVerticalFlipped(isFlippedVertical);
            if(itsCurrentAngle != 0) {
                itsCurrentAngle = (360 - itsCurrentAngle);
            }
            itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);
            itsRotatedTransform = new AffineTransform();
            itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight /2);
            AffineTransform aTranslationTransform;
            if(itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
                aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
            } else if(itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
                aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
            } else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
                aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
            } else {
                aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
            }
            itsRotatedTransform.preConcatenate(aTranslationTransform);
            updateRoiForFlipping(isImageFlippedHorizantaly);
            updateImagePositionWRTPanel();
            itsTopFrame.setImageParameters(itsImageEditingParameters);
        }
        }
        revalidate();
        repaint();
    }

    /**
     *  Calculates where the current centre point would lie on the image after the
     *  horizontal or vertical flip, so the caller can check it stays inside the image.
     */
    public java.awt.Point calculateNewCentrePointToVerifyForFlip(int theAngle, boolean isImageFlippedHorizantaly) {
        // Previews the post-flip state: builds the mirrored angle's transform, takes the current
        // view centre in displayed pixels, inverse-maps it to the unrotated image, then mirrors it
        // on the toggled axis only; a flip already set on the other axis is not applied. An angle
        // of 0 becomes 360, which falls to the fourth-quadrant branch.
        theAngle = 360 - theAngle;
        AffineTransform aRotatedTransform = new AffineTransform();
        aRotatedTransform.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight /2);
        AffineTransform aTranslationTransform;
        if(theAngle >= 0 && theAngle <= 90) {
            aTranslationTransform = doTranslationIn1stQ(aRotatedTransform, itsOriginalImage);
        } else if(theAngle >= 90 && theAngle <= 180) {
            aTranslationTransform = doTranslationIn2ndQ(aRotatedTransform, itsOriginalImage);  
        } else if (theAngle >= 180 && theAngle <= 270) {
            aTranslationTransform = doTranslationIn3rdQ(aRotatedTransform, itsOriginalImage);  
        } else {
            aTranslationTransform = doTranslationIn4thQ(aRotatedTransform, itsOriginalImage); 
        }
        aRotatedTransform.preConcatenate(aTranslationTransform);
        Point aNewCentrePoint = new Point();
        Rectangle aTempSrcRect = new Rectangle(itsSrcRect.x,
                itsSrcRect.y, itsSrcRect.width, itsSrcRect.height);
        if (itsCurrentMagnification == 0.0) {
            // View centre is the corner plus half the destination over the magnification,
            // truncated; itsDestWidth / 2 is integer division first.
            aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsInitialMagnification);
        } else {
            aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsCurrentMagnification);
        }
        if (itsCurrentMagnification == 0.0) {
            aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsInitialMagnification);
        } else {
            aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsCurrentMagnification);
        }
        Point2D aPointBeforeRotation = new Point(aNewCentrePoint.x, aNewCentrePoint.y);
        // If inversion fails the displayed point is used unmapped.
        try {
            if (aRotatedTransform != null) {
                aPointBeforeRotation = aRotatedTransform.inverseTransform(aPointBeforeRotation, null);
            }
        } catch (NoninvertibleTransformException e) {

        }
        aNewCentrePoint = new java.awt.Point((int) aPointBeforeRotation.getX(),
                (int) aPointBeforeRotation.getY());
        boolean isFlippedHorizontally = false;
        boolean isFlippedVertically = false;
        if(isImageFlippedHorizantaly) {
            if(isFlippedHorizontal) {
                isFlippedHorizontally = false;
            } else {
                isFlippedHorizontally = true;
            }
        } else {
            if(isFlippedVertical) {
                isFlippedVertically = false;
            } else {
                isFlippedVertically = true;
            }
        }
        if(isFlippedHorizontally) {
            aNewCentrePoint.x = getImageWidth() - aNewCentrePoint.x;
        } 
        if(isFlippedVertically) {
            aNewCentrePoint.y = getImageHeight() - aNewCentrePoint.y;
        }
        return aNewCentrePoint;
    }

	/**
	 * For 0 to 90 degrees the image's (0, 0) corner becomes the topmost point and (0, height) the
	 * leftmost; translating by minus their rotated y and x moves the rotated image's bounding box
	 * to start at (0, 0).
	 */
	protected AffineTransform doTranslationIn1stQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(0.0, 0.0);
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(0.0, theBufferedImage.getHeight());
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 90 to 180 degrees the topmost corner is (0, height) and the leftmost is (width, height).
	 */
	protected AffineTransform doTranslationIn2ndQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(0.0, theBufferedImage.getHeight());
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(theBufferedImage.getWidth(), theBufferedImage.getHeight());
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 180 to 270 degrees the topmost corner is (width, height) and the leftmost is (width, 0).
	 */
	protected AffineTransform doTranslationIn3rdQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(theBufferedImage.getWidth(), theBufferedImage.getHeight());
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(theBufferedImage.getWidth(), 0.0);
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	/**
	 * For 270 to 360 degrees the topmost corner is (width, 0) and the leftmost is (0, 0).
	 */
	protected AffineTransform doTranslationIn4thQ(AffineTransform theAffineTrans, BufferedImage theBufferedImage) {

		// Calculate transformed Y coordinate for source point
		Point2D aP2din = new Point2D.Double(theBufferedImage.getWidth(), 0.0);
		Point2D aP2dout = theAffineTrans.transform(aP2din, null);
		double aYTrans = aP2dout.getY();
		// Calculate transformed X coordinate for destination point
		aP2din = new Point2D.Double(0.0, 0.0);
		aP2dout = theAffineTrans.transform(aP2din, null);
		double aXTrans = aP2dout.getX();
		// Calculate required translation
		AffineTransform aTranslateTransform = new AffineTransform();
		aTranslateTransform.translate(-aXTrans, -aYTrans);
		return aTranslateTransform;

	}

	private void updateRoiForFlipping(boolean isImageFlippedHorizantaly) {

		// Update the ROI for flipping
		if (isImageFlippedHorizantaly) {
			// Passes twice the offscreen coordinate of the outline's centre on the flipped axis,
			// measured after the outline has been mirrored, together with the axis.
			itsROIManager.updateRoiForFlipping(2 * offScreenX(getImageArea().getBounds2D().getCenterX()), isImageFlippedHorizantaly);
		} else {
			itsROIManager.updateRoiForFlipping(2 * offScreenY(getImageArea().getBounds2D().getCenterY()), isImageFlippedHorizantaly);
		}

	}

	// This function rotates the image left (counter clockwise)
	public void rotateLeft() {

		// Set the angle of rotation
		int aNewAngle = itsCurrentAngle;
		// Turns 5 degrees counter-clockwise, wrapping below 0 so 0 becomes 355. The turn is
		// applied only if the previewed centre lies strictly inside the image.
		aNewAngle -= ROTATION_ANGLE_DEAULT;
		if (aNewAngle < 0) {
			aNewAngle += 360;
		}

		// local variable for new centre coordinates
		Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(aNewAngle);

		if (aNewCentrePoint.x > 0 && aNewCentrePoint.x < itsImageWidth) {
			// If X new centre position is inside the image
			if (aNewCentrePoint.y > 0 && aNewCentrePoint.y < itsImageHeight) {
				// If Y new centre position is inside the image

				// Set the current angle
				itsCurrentAngle = aNewAngle;
				// Create the transform structure
				itsRotatedTransform = new AffineTransform();
				// Specify the to do rotation
				itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight / 2);

				// Local variable for Translation transform
				AffineTransform aTranslationTransform;

				// Calculate the translation required according to the transformation
				if (itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
					// Selected angle is in 1st Q
					aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 2nd Q
				else if (itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
					// Selected angle is in 2nd Q
					aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 3rd Q
				else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
					// Selected angle is in 3rd Q
					aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else then chosen angle is in 4th Q
				else {
					// Selected angle is in 4th Q
					aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
				}

				// Concatenate the rotation and translation transform
				itsRotatedTransform.preConcatenate(aTranslationTransform);

				// Create the transformation operation
				AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform, AffineTransformOp.TYPE_BILINEAR);

				// Apply transformation matrix to original image
				itsBufferedImage = aTransformOp.filter(itsOriginalImage, null);

				isRotateRight = false;

				// Update ROI for rotation
				updateRoiForRotate(itsRotatedTransform, itsCurrentAngle, isRotateRight);

				// Rotate source rectangle
				rotateSourceRectangle();

				// rotateSourceRectangle found that the rotated image's left and top extents moved
				// by New - Old in the buffer; subtracting that keeps the same content under the
				// view. If the leftmost x drops by 8, the translation pushes pixels 8 right and
				// the source moves 8 right with them.
				itsSrcRect.x -= (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);

				itsSrcRect.y -= (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);

				AffineTransform aAffineTrnsf = new AffineTransform();
				// Turns the outline by -5 degrees about its own centre to match the pixels.
				aAffineTrnsf.rotate(Math.toRadians(-getRotationAngleChange()), itsImageArea.getBounds2D().getCenterX(), itsImageArea
						.getBounds2D().getCenterY());
				// Rotate the image area
				itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);
				// Calculate previous offscreen values
				itsROIManager.calculatePreviousOffScreen();

				// Calculate updated image X & Y Coordinates
				Point aCentreCoord = getUpdatedCoordinates(offScreenX(itsDestWidth / 2), offScreenY(itsDestHeight / 2));

				// Set X & Y coordinates of the new centre of the rotated image
				itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
				itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

				itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);

				// Set the image editing parameters
				itsTopFrame.setImageParameters(itsImageEditingParameters);

				// Repaint the panel
				repaint();

				// Validate the panel
				revalidate();
			}
		}

	}

	// This function rotates the image right (clockwise)
	public void rotateRight() {

		// Set the angle of rotation
		int aNewAngle = itsCurrentAngle;
		// Turns 5 degrees clockwise with wrap, so 355 becomes 0 through the modulo. Same centre
		// check and steps as rotateLeft, except that the outline turns before the ROIs are updated
		// and the source rectangle moves afterwards.
		if (aNewAngle >= 360) {
			aNewAngle = 0;
		}
		aNewAngle += ROTATION_ANGLE_DEAULT;
		aNewAngle %= 360;

		// local variable for new centre coordinates
		Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(aNewAngle);

		if (aNewCentrePoint.x > 0 && aNewCentrePoint.x < itsImageWidth) {
			// If X new centre position is inside the image
			if (aNewCentrePoint.y > 0 && aNewCentrePoint.y < itsImageHeight) {
				// If Y new centre position is inside the image

				// Set the current angle
				itsCurrentAngle = aNewAngle;

				// Create the transform structure
				itsRotatedTransform = new AffineTransform();
				// Specify the to do rotation
				itsRotatedTransform.rotate(Math.toRadians(itsCurrentAngle), itsImageWidth / 2, itsImageHeight / 2);

				// Local variable for Translation transform
				AffineTransform aTranslationTransform;

				// Calculate the translation required according to the transformation
				if (itsCurrentAngle >= 0 && itsCurrentAngle <= 90) {
					// Selected angle is in 1st Q
					aTranslationTransform = doTranslationIn1stQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 2nd Q
				else if (itsCurrentAngle >= 90 && itsCurrentAngle <= 180) {
					// Selected angle is in 2nd Q
					aTranslationTransform = doTranslationIn2ndQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else check if the selected angle is in 3rd Q
				else if (itsCurrentAngle >= 180 && itsCurrentAngle <= 270) {
					// Selected angle is in 3rd Q
					aTranslationTransform = doTranslationIn3rdQ(itsRotatedTransform, itsOriginalImage);
				}
				// Else then chosen angle is in 4th Q
				else {
					// Selected angle is in 4th Q
					aTranslationTransform = doTranslationIn4thQ(itsRotatedTransform, itsOriginalImage);
				}

				// Concatenate the rotation and translation transform
				itsRotatedTransform.preConcatenate(aTranslationTransform);

				// Create the transformation operation
				AffineTransformOp aTransformOp = new AffineTransformOp(itsRotatedTransform, AffineTransformOp.TYPE_BILINEAR);

				// Apply transformation matrix to original image
				itsBufferedImage = aTransformOp.filter(itsOriginalImage, null);

				// Rotate source rectangle
				rotateSourceRectangle();

				AffineTransform aAffineTrnsf = new AffineTransform();
				aAffineTrnsf.rotate(Math.toRadians(getRotationAngleChange()), itsImageArea.getBounds2D().getCenterX(), itsImageArea
						.getBounds2D().getCenterY());
				// Rotate the image area
				itsImageArea = itsImageArea.createTransformedArea(aAffineTrnsf);

				isRotateRight = true;

				// Update ROI for rotation
				updateRoiForRotate(itsRotatedTransform, itsCurrentAngle, isRotateRight);

				itsSrcRect.x -= (itsSrcRectLowerLeftX_New - itsSrcRectLowerLeftX_Old);

				itsSrcRect.y -= (itsSrcRectUpperLeftY_New - itsSrcRectUpperLeftY_Old);

				// Calculate previous offscreen values
				itsROIManager.calculatePreviousOffScreen();

				// Calculate updated image X & Y Coordinates
				Point aCentreCoord = getUpdatedCoordinates(offScreenX(itsDestWidth / 2), offScreenY(itsDestHeight / 2));

				// Set X & Y coordinates of the new centre of the rotated image
				itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
				itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

				itsImageEditingParameters.setDegreeOfRotationCurrentValue(itsCurrentAngle);

				// Set the image editing parameters
				itsTopFrame.setImageParameters(itsImageEditingParameters);

				// Repaint the panel
				repaint();

				// Validate the panel
				revalidate();
			}
		}

	}

	// This function calculates the new centre coordinates when rotation is done at a specified angle
	public Point calculateNewCentreToVerifyForRotation(int theAngle) {

		// Create the required transform structure for rotating
		AffineTransform aRotatedTransform = new AffineTransform();
		// Specify the to do rotation
		aRotatedTransform.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);

		// Dry run of a rotation to theAngle: builds the transform, repeats rotateSourceRectangle's
		// corner tracking on locals seeded from the current _New fields, moves a copy of the
		// source rectangle, then inverse-maps its centre and undoes the current flips. The result
		// is in image-as-loaded pixels and nothing on the panel changes.
		AffineTransform aTranslationTransform;

		// Calculate the translation required according to the transformation
		if (theAngle >= 0 && theAngle <= 90) {
			// Selected angle is in 1st Q
			aTranslationTransform = doTranslationIn1stQ(aRotatedTransform, itsOriginalImage);
		}
		// Else check if the selected angle is in 2nd Q
		else if (theAngle >= 90 && theAngle <= 180) {
			// Selected angle is in 2nd Q
			aTranslationTransform = doTranslationIn2ndQ(aRotatedTransform, itsOriginalImage);
		}
		// Else check if the selected angle is in 3rd Q
		else if (theAngle >= 180 && theAngle <= 270) {
			// Selected angle is in 3rd Q
			aTranslationTransform = doTranslationIn3rdQ(aRotatedTransform, itsOriginalImage);
		}
		// Else then chosen angle is in 4th Q
		else {
			// Selected angle is in 4th Q
			aTranslationTransform = doTranslationIn4thQ(aRotatedTransform, itsOriginalImage);
		}

		// Concatenate the rotation and translation transform
		aRotatedTransform.preConcatenate(aTranslationTransform);

		// Create the source rectangle based on the current params

		Rectangle aTempSrcRect = new Rectangle(itsSrcRect.x, itsSrcRect.y, itsSrcRect.width, itsSrcRect.height);

		// Every branch overwrites these: Old takes the current New, and New the corner position
		// under theAngle.
		int aSrcRectLowerLeftX_Old = 0;
		int aSrcRectLowerLeftX_New = itsSrcRectLowerLeftX_New;
		int aSrcRectUpperLeftY_Old = 0;
		int aSrcRectUpperLeftY_New = itsSrcRectUpperLeftY_New;

		// Check which quadrant selected angle is in
		if (theAngle >= 0 && theAngle <= 90) {

			// Angle will be in 1st Q

			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;
			AffineTransform at1 = new AffineTransform();
			at1.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated = at1.transform(new Point(0, 0), null);
			aSrcRectUpperLeftY_New = (int) rotated.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(0, itsImageHeight), null);
			aSrcRectLowerLeftX_New = (int) rotated2.getX();

		} else if (theAngle >= 90 && theAngle <= 180) {

			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;

			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(0, itsImageHeight), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;

			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(itsImageWidth, itsImageHeight), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		} else if (theAngle >= 180 && theAngle <= 270) {

			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;
			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(itsImageWidth, itsImageHeight), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(itsImageWidth, 0), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		} else {

			aSrcRectUpperLeftY_Old = aSrcRectUpperLeftY_New;

			AffineTransform at2 = new AffineTransform();
			at2.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated2 = at2.transform(new Point(itsImageWidth, 0), null);
			aSrcRectUpperLeftY_New = (int) rotated2.getY();

			aSrcRectLowerLeftX_Old = aSrcRectLowerLeftX_New;
			AffineTransform at3 = new AffineTransform();
			at3.rotate(Math.toRadians(theAngle), itsImageWidth / 2, itsImageHeight / 2);
			Point2D rotated3 = at3.transform(new Point(0, 0), null);
			aSrcRectLowerLeftX_New = (int) rotated3.getX();

		}

		// Update X position of source rectangle
		aTempSrcRect.x -= (aSrcRectLowerLeftX_New - aSrcRectLowerLeftX_Old);

		// Update Y position of source rectangle
		aTempSrcRect.y -= (aSrcRectUpperLeftY_New - aSrcRectUpperLeftY_Old);

		// Local variable for new center point
		Point aNewCentrePoint = new Point();

		// Calculate the new X coordinate of the center
		if (itsCurrentMagnification == 0.0) {
			aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsInitialMagnification);
		} else {
			aNewCentrePoint.x = aTempSrcRect.x + (int) ((itsDestWidth / 2) / itsCurrentMagnification);
		}
		// Calculate the new Y coordinate of the center
		if (itsCurrentMagnification == 0.0) {
			aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsInitialMagnification);
		} else {
			aNewCentrePoint.y = aTempSrcRect.y + (int) ((itsDestHeight / 2) / itsCurrentMagnification);
		}

		Point2D aPointBeforeRotation = new Point(aNewCentrePoint.x, aNewCentrePoint.y);

		try {
			// Attempting the inverse transform.
			// If it fails then aPointBeforeRotation will store (aNewCentrePoint.x, aNewCentrePoint.y)
			if (aRotatedTransform != null) {
				aPointBeforeRotation = aRotatedTransform.inverseTransform(aPointBeforeRotation, null);
			}
		} catch (NoninvertibleTransformException e) {
		}

		// aPointBeforeRotation is the point before applying rotation on aNewCentrePoint

		aNewCentrePoint = new Point((int) (aPointBeforeRotation.getX()), (int) (aPointBeforeRotation.getY()));

		// If the image is flipped then flip the center
		if (isFlippedHorizontal) {
			aNewCentrePoint.x = getImageWidth() - aNewCentrePoint.x;
		}
		if (isFlippedVertical) {
			aNewCentrePoint.y = getImageHeight() - aNewCentrePoint.y;
		}
		// Return the new centre point
		return aNewCentrePoint;
	}

	public AffineTransform getRotationalTransformation() {
		return itsRotatedTransform;
	}

	public void setRotationalTransform(AffineTransform theRotationTrans) {
		itsRotatedTransform = theRotationTrans;
	}

	// This function updates the ROI data for rotation
	public void updateRoiForRotate(AffineTransform aRotatedTransform, int theCurrentAngle, boolean isRotateRight) {

		itsROIManager.updateRoiForRotate(aRotatedTransform, theCurrentAngle, isRotateRight);

	}

	// This function passes the ROI rotation on to the ROI manager
	public void rotateRoi(AffineTransform aRotatedTransform, int theCurrentAngle) {

		itsROIManager.rotateRoi(aRotatedTransform, theCurrentAngle);

	}

  /**
   * Sets an absolute angle. A user-entered angle is rejected, returning false with nothing
   * changed, when the previewed centre lies on or beyond an image edge, unless zoomToOriginal is
   * resetting; other callers skip the check. A negative angle gets 360 added once, so -30 becomes
   * 330.
   */
  public boolean rotateImage(int theAngle, boolean isResized, boolean isAngleEnteredByUser) {
    Point aNewCentrePoint = calculateNewCentreToVerifyForRotation(theAngle);
    if (isAngleEnteredByUser) {
      if ((((aNewCentrePoint.x <= 0 ? 1 : 0) |
              (aNewCentrePoint.x >= this.itsImageWidth ? 1 : 0) |
              (aNewCentrePoint.y <= 0 ? 1 : 0) |
              (aNewCentrePoint.y >= this.itsImageHeight ? 1 : 0)) != 0) && !this.isSetToOriginal) {
        return false;
      }
      int aAngleBeforeRotation = this.itsCurrentAngle;
      this.itsCurrentAngle = theAngle;
      if (this.itsCurrentAngle < 0) {
        this.itsCurrentAngle += 360;
      }
      this.itsRotatedTransform = new AffineTransform();

      this.itsRotatedTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);

      AffineTransform aTranslationTransform = null;
      if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
        aTranslationTransform = doTranslationIn1stQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
        aTranslationTransform = doTranslationIn2ndQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
        aTranslationTransform = doTranslationIn3rdQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else {
        aTranslationTransform = doTranslationIn4thQ(this.itsRotatedTransform, this.itsOriginalImage);
      }
      this.itsRotatedTransform.preConcatenate(aTranslationTransform);

      AffineTransformOp aTransformOp = new AffineTransformOp(this.itsRotatedTransform, 2);

      this.itsBufferedImage = aTransformOp.filter(this.itsOriginalImage, null);
      // ROIs are rotated only when the angle really changes.
      if (aAngleBeforeRotation != this.itsCurrentAngle) {
        rotateRoi(this.itsRotatedTransform, this.itsCurrentAngle);
      }

      // The outline turn depends on the case: a changed angle turns it by 360 - old + new, so 30
      // to 45 gives 375, the same as 15; a return to 0 turns it by 360 - old; an unchanged
      // non-zero angle turns it by the full angle only on resize, when setImageSize has just
      // rebuilt it unrotated.
      if (this.itsCurrentAngle != 0) {
        if (aAngleBeforeRotation == this.itsCurrentAngle) {
          if (isResized) {
            AffineTransform aAffineTrnsf = new AffineTransform();
            aAffineTrnsf.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
            this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
          }
        } else {
          AffineTransform aAffineTrnsf = new AffineTransform();
          aAffineTrnsf.rotate(Math.toRadians(360 - aAngleBeforeRotation + this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
          this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
        }
      } else {
        AffineTransform aAffineTrnsf = new AffineTransform();
        aAffineTrnsf.rotate(Math.toRadians(360 - aAngleBeforeRotation), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
        this.itsImageArea = this.itsImageArea.createTransformedArea(aAffineTrnsf);
      }

      // Source rectangle follows the corner change, as in rotateLeft.
      rotateSourceRectangle();

      this.itsSrcRect.x -= this.itsSrcRectLowerLeftX_New - this.itsSrcRectLowerLeftX_Old;
      this.itsSrcRect.y -= this.itsSrcRectUpperLeftY_New - this.itsSrcRectUpperLeftY_Old;


      // Only the user-entered branch refreshes the ROI manager's previous offscreen values.
      this.itsROIManager.calculatePreviousOffScreen();

      this.itsImageEditingParameters.setDegreeOfRotationCurrentValue(this.itsCurrentAngle);
    } else {
      // Same steps without the centre check, used when a stored or default angle is replayed.
      int aAngleBeforeRotation = this.itsCurrentAngle;
      this.itsCurrentAngle = theAngle;
      if (this.itsCurrentAngle < 0) {
        this.itsCurrentAngle += 360;
      }

      this.itsRotatedTransform = new AffineTransform();

      this.itsRotatedTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);

      AffineTransform translationTransform = null;
      if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
        translationTransform = doTranslationIn1stQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
        translationTransform = doTranslationIn2ndQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
        translationTransform = doTranslationIn3rdQ(this.itsRotatedTransform, this.itsOriginalImage);
      } else {
        translationTransform = doTranslationIn4thQ(this.itsRotatedTransform, this.itsOriginalImage);
      }
      this.itsRotatedTransform.preConcatenate(translationTransform);

      AffineTransformOp aTransformOp = new AffineTransformOp(this.itsRotatedTransform, 2);

      this.itsBufferedImage = aTransformOp.filter(this.itsOriginalImage, null);
      if (aAngleBeforeRotation != this.itsCurrentAngle) {
        rotateRoi(this.itsRotatedTransform, this.itsCurrentAngle);
      }

      if (this.itsCurrentAngle != 0) {
        if (aAngleBeforeRotation == this.itsCurrentAngle) {
          if (isResized) {
            AffineTransform affineTransform = new AffineTransform();
            affineTransform.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
            this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
          }
        } else {
          AffineTransform affineTransform = new AffineTransform();
          affineTransform.rotate(Math.toRadians(360 - aAngleBeforeRotation + this.itsCurrentAngle), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
          this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
        }
      } else {
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.rotate(Math.toRadians(360 - aAngleBeforeRotation), this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
        this.itsImageArea = this.itsImageArea.createTransformedArea(affineTransform);
      }

      rotateSourceRectangle();

      this.itsSrcRect.x -= this.itsSrcRectLowerLeftX_New - this.itsSrcRectLowerLeftX_Old;
      this.itsSrcRect.y -= this.itsSrcRectUpperLeftY_New - this.itsSrcRectUpperLeftY_Old;


      this.itsImageEditingParameters.setDegreeOfRotationCurrentValue(this.itsCurrentAngle);
    }

    // Only user entries recompute the stored centre coordinates.
    if (isAngleEnteredByUser) {
      Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
      this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
      this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);
    }

    // Parameters go to the frame except on resize, in the maximize dialog or overlay panel, or
    // while the coregistration dialog is open.
    if ((!isResized) && (!(this.isShownOnMaximizeDlg | this.isFloatableOverlayOpticalImagePanel)) && (!this.isImageCoregistrationDialogOpened)) {
      this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
    }
    repaint();
    revalidate();
    return true;
  }

  /**
   * Moves each _New into _Old, then stores, for the current angle's quadrant, the rotated y of the
   * corner that becomes topmost and the rotated x of the corner that becomes leftmost, before
   * translation, matching the doTranslationIn helpers. updateImageForDisplay zeroes all four
   * before replaying a stored angle.
   */
  public void rotateSourceRectangle() {
    if ((this.itsCurrentAngle >= 0) && (this.itsCurrentAngle <= 90)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at1 = new AffineTransform();
      at1.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated = at1.transform(new Point(0, 0), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(0, this.itsImageHeight), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated2.getX());
    } else if ((this.itsCurrentAngle >= 90) && (this.itsCurrentAngle <= 180)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(0, this.itsImageHeight), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(this.itsImageWidth, this.itsImageHeight), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    } else if ((this.itsCurrentAngle >= 180) && (this.itsCurrentAngle <= 270)) {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(this.itsImageWidth, this.itsImageHeight), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(this.itsImageWidth, 0), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    } else {
      this.itsSrcRectUpperLeftY_Old = this.itsSrcRectUpperLeftY_New;
      AffineTransform at2 = new AffineTransform();
      at2.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated2 = at2.transform(new Point(this.itsImageWidth, 0), null);
      this.itsSrcRectUpperLeftY_New = ((int) rotated2.getY());

      this.itsSrcRectLowerLeftX_Old = this.itsSrcRectLowerLeftX_New;
      AffineTransform at3 = new AffineTransform();
      at3.rotate(Math.toRadians(this.itsCurrentAngle), this.itsImageWidth / 2, this.itsImageHeight / 2);
      Point2D rotated3 = at3.transform(new Point(0, 0), null);
      this.itsSrcRectLowerLeftX_New = ((int) rotated3.getX());
    }
  }

  /**
   * Moves the source 10 pixels left, so the image appears to move right; there is no bounds check.
   */
  public void shiftRight() {
    updateRoiShift(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
  }

  /**
   * isShiftLeft moves the source right by 10, so the image moves left. A shift applies only if the
   * new view centre, mapped to image-as-loaded pixels, stays within [0, size); the centre and
   * parameters are pushed either way.
   */
  public void shiftImageLeftOrRight(boolean isShiftLeft) {
    if (isShiftLeft) {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      }
    } else {
      Point aNewCentrePoint = calculateNewCentreToVerify(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(-this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
      }
    }
    Point2D aCurrentCentre_OnScreen = new Point2D.Double(this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
    this.itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);

    Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
    this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
    this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

    this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
  }

  /**
   * isShiftDown passes +10 as y, which updateRoiShift subtracts from the source's y, so the image
   * moves down.
   */
  public void shiftImageUpOrDown(boolean isShiftDown) {
    if (isShiftDown) {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_UP_DOWN, this.Y_SHIFT_VALUE_UP_DOWN);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);
      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_UP_DOWN, this.Y_SHIFT_VALUE_UP_DOWN);
      }
    } else {
      Point aNewCentrePoint = calculateNewCentreToVerify(this.X_SHIFT_VALUE_UP_DOWN, -this.Y_SHIFT_VALUE_UP_DOWN);
      aNewCentrePoint = getUpdatedCoordinates(aNewCentrePoint.x, aNewCentrePoint.y);

      if ((aNewCentrePoint.x >= 0) && (aNewCentrePoint.x < this.itsImageWidth) &&
              (aNewCentrePoint.y >= 0) && (aNewCentrePoint.y < this.itsImageHeight)) {
        updateRoiShift(this.X_SHIFT_VALUE_UP_DOWN, -this.Y_SHIFT_VALUE_UP_DOWN);
      }
    }
    Point2D aCurrentCentre_OnScreen = new Point2D.Double(this.itsImageArea.getBounds2D().getCenterX(), this.itsImageArea.getBounds2D().getCenterY());
    this.itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);

    Point aCentreCoord = getUpdatedCoordinates(offScreenX(this.itsDestWidth / 2), offScreenY(this.itsDestHeight / 2));
    this.itsImageEditingParameters.setXCoordinateCurrentValue(aCentreCoord.x);
    this.itsImageEditingParameters.setYCoordinateCurrentValue(aCentreCoord.y);

    this.itsTopFrame.setImageParameters(this.itsImageEditingParameters);
  }

  /**
   * Moves the source 10 pixels right, so the image appears to move left; there is no bounds check.
   */
  public void shiftLeft() {
    updateRoiShift(this.X_SHIFT_VALUE_LEFT_RIGHT, this.Y_SHIFT_VALUE_LEFT_RIGHT);
  }

  /**
   * Previews a shift with updateRoiShift's signs, x added and y subtracted, and returns the new
   * view centre in displayed pixels. Corner (100, 50), destination 600x400, magnification 2 and an
   * x shift of 10 give (110 + 150, 50 + 100) = (260, 150).
   */
  public Point calculateNewCentreToVerify(int theXShiftValue, int theYShiftValue) {
    Rectangle aTempSrcRect = new Rectangle(this.itsSrcRect.x, this.itsSrcRect.y, this.itsSrcRect.width, this.itsSrcRect.height);

    aTempSrcRect.x += theXShiftValue;
    aTempSrcRect.y -= theYShiftValue;

    Point aNewCentrePoint = new Point();

    if (this.itsCurrentMagnification == 0.0D) {
      aNewCentrePoint.x = (aTempSrcRect.x + (int) (this.itsDestWidth / 2 / this.itsInitialMagnification));
    } else {
      aNewCentrePoint.x = (aTempSrcRect.x + (int) (this.itsDestWidth / 2 / this.itsCurrentMagnification));
    }
    if (this.itsCurrentMagnification == 0.0D) {
      aNewCentrePoint.y = (aTempSrcRect.y + (int) (this.itsDestHeight / 2 / this.itsInitialMagnification));
    } else {
      aNewCentrePoint.y = (aTempSrcRect.y + (int) (this.itsDestHeight / 2 / this.itsCurrentMagnification));
    }
    return aNewCentrePoint;
  }
     
    
    /**
     * Positive x moves the source right and positive y moves it up; the outline and ROIs move the
     * opposite way in screen pixels. At magnification 2, x = 10 moves the source to x + 10 and the
     * outline 20 pixels left.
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
			itsROIManager.calculatePreviousOffScreen();
		
		revalidate();
		repaint();
  }
    
    /**
     * Shifts the image without moving the ROIs.
     */
    private void updateImageWithoutROI(int theXShiftValue, int theYShiftValue)
    {
    	// Same shift of source and outline, leaving the ROIs and the manager's previous offscreen
    	// values untouched; shiftImageAsPerLastLocation uses it when the scale has not changed.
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
		
		if (itsCurrentMagnification == 0)
		{
			setPreviousMagnification(itsInitialMagnification);
		}
		else
		{
			setPreviousMagnification(itsCurrentMagnification);
		}
	}
	
	/**
	 * A y of -10 is subtracted, raising the source's y by 10, so the image moves up.
	 */
	public void shiftUpward()
    {
		updateRoiShift(X_SHIFT_VALUE_UP_DOWN, -Y_SHIFT_VALUE_UP_DOWN);
    }
	
	/**
	 * Lowers the source's y by 10, so the image moves down.
	 */
	public void shiftDownward()
	{
		updateRoiShift(X_SHIFT_VALUE_UP_DOWN, Y_SHIFT_VALUE_UP_DOWN);
	}

    /**
     * Acts on plain left clicks only: the switch compares the whole modifier set, so a click with
     * Shift or Ctrl held matches no case. A click may set the coregistration marker, is offered to
     * the ROI manager, and on 2D images looks up the scan under the pointer.
     */
    @Override
    public void mouseClicked(MouseEvent theEvent)
	 {
	    switch (theEvent.getModifiers())
	    {
	        case MouseEvent.BUTTON1_MASK:
	            
	        		// The marker is accepted only strictly inside the image, and is stored both as
	        		// a screen point and as an image-as-loaded pixel.
	        		if (isShowMarker())
        			{
    	    		    int aScreenX = theEvent.getX();
    	    		    int aScreenY = theEvent.getY();
    
    	    		    Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX),offScreenY(aScreenY));
    	    		    int aOffScreenX = aUpdatedLoc.x;
    	    		    int aOffScreenY = aUpdatedLoc.y;
    		        
    		    		if((aOffScreenX>0)&&(aOffScreenY>0) && (aOffScreenX<itsImageWidth) && (aOffScreenY < itsImageHeight))
    		    		{
        		    		isMouseClickedForCoregister=true;
        		    		itsXMarkerCoregistration=aScreenX;
        		    		itsYMarkerCoregistration=aScreenY;
                            itsXOffScreenMarkerCoregistration=aOffScreenX;
                            itsYOffScreenMarkerCoregistration=aOffScreenY;
    		    		}
        			}
	        		
	        	// Every left click on a loaded image goes to handleRoiMouseDown, which creates a
	        	// ROI when the click is inside the outline.
	        	if (itsBufferedImage != null )
                {
                    handleRoiMouseDown(theEvent);
                    
                    repaint();
                }
	        	    
                if (itsImageType == IAppParameters.IMAGE_TYPE_2D)
                {
                    int aScreenX = theEvent.getX();
                    int aScreenY = theEvent.getY();
                    Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX), offScreenY(aScreenY));
                    int aOffScreenX = aUpdatedLoc.x;
                    int aOffScreenY = aUpdatedLoc.y;

                    // Clamping pulls outside points onto an edge, where the strict test below
                    // rejects them, so clicks off the image never query a scan.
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

                    if ((aOffScreenX > 0) && (aOffScreenY > 0) && (aOffScreenX < itsImageWidth) && (aOffScreenY < itsImageHeight)
                            )
                    {
                        // check for roi masking before plotting spectrum
                        if (TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked())
                        {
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
                                return;
                            }

                        }

                        // Convert the clicked position to the pixel at the loading scale
                        SpecificScanDataInfo aFinalSpecificScanDataInfo = getSelectedPlotSpectrumData(
                                aOffScreenX / Math.max(1, itsInitialScaleAtLoading) + 1,
                                aOffScreenY / Math.max(1, itsInitialScaleAtLoading) + 1);

                        // Example: an image x of 45 at a loading scale of 10 gives 45 / 10 + 1 = 5,
                        // the one-based pixel drawn over [40, 50).
                        if (aFinalSpecificScanDataInfo != null)
                        {
                            int aSpectrumScanNum = aFinalSpecificScanDataInfo.getScanNo();

                            // Scan number 0 is treated as no data.
                            if (aSpectrumScanNum != 0)
                            {
                                // In the maximize dialog neither the cross-hair nor the spectrum
                                // is updated.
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

    /**
     * Entering or leaving the panel refreshes the status bar for the current frame.
     */
    @Override
    public void mouseEntered(MouseEvent theEvent)
     {
  	  itsTopFrame.updateStatusBarForCurrentFrame();
     }

    @Override
    public void mouseExited(MouseEvent theEvent)
     {
  	  itsTopFrame.updateStatusBarForCurrentFrame();
     }

    /**
     * Right press shows the popup when an image is loaded outside the maximize dialog and either
     * zoom on drag is on or masking is on for this selected optical panel, since && binds tighter
     * than ||. Left press selects this panel if needed and records the drag start.
     */
    @Override
    public void mousePressed(MouseEvent theEvent)
    {
       
	    switch (theEvent.getModifiers())
	    {
	        case MouseEvent.BUTTON3_MASK:

	            if (itsBufferedImage != null && !isShownOnMaximizeDlg && (isZoomOnDrag
	                    || itsImageEditingParameters.isROIMasked()
	                    && TopFrame.ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel
	                    && ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber()
	                    == itsFrameViewFrameNumber && !isShownOnMaximizeDlg))
	            {
	                itsPopUpMenu.show(theEvent.getComponent(), theEvent.getX(), theEvent.getY());
	                if (isZoomOnDrag)
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(0)).setEnabled(true);
	                }
	                else
	                {
	                    ((JMenuItem) itsPopUpMenu.getComponent(0)).setEnabled(false);
	                }
	                if (itsImageEditingParameters.isROIMasked()
	                        && TopFrame.ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel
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
	            
	            if (aSelPanel instanceof OpticalImagePanel)
	            {
	                // The frame's selection changes only when the selected panel differs in image
	                // type or frame number.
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
	                
        		if (itsCurrentMagnification == 0)
                {
                    itsZoomWhenDragingStarted = itsInitialMagnification;
                }
                else
                {
                    itsZoomWhenDragingStarted = itsCurrentMagnification;
                }

                itsOldPosition = new Point(theEvent.getX(), theEvent.getY());
                // Truncates rather than rounds: a press at screen 301 with corner 100 and
                // magnification 2 gives offscreen 250 here but 251 from offScreenX.
                itsOffSrceenOldPosition = new Point((itsSrcRect.x + (int) (itsOldPosition.getX() / itsZoomWhenDragingStarted)),
                        (itsSrcRect.y + (int) (itsOldPosition.getY() / itsZoomWhenDragingStarted)));
                itsZoomStep = 1.05;
                final int sx = offScreenX(theEvent.getX());
                final int sy = offScreenY(theEvent.getY());
                // ROI hit tests use displayed-image pixels.
                isClickedAtCentreOfRoi = itsROIManager.isClickedAtCentreOfRoi(sx, sy);
                isClickedAtHandleOfRoi = itsROIManager.isclickedOnHandleOfRoi(sx, sy);

                int aSX = theEvent.getX();
                int aSY = theEvent.getY();

                if (isImageCoregister())
                {
                    // Overlay handle hit tests use screen pixels.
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
		// Creates a ROI at the displayed-image pixel only when the click falls inside the image
		// outline in screen pixels.
		final int sx = offScreenX(theE.getX());
		final int sy = offScreenY(theE.getY());
		
		if (getImageRectangle().contains(theE.getX(), theE.getY()))
		{
			itsROIManager.createNewRoi(sx,sy);
		}

	}

	//+++++++++++++ Start of mouse listener methods ++++++++++++//
	/*
	 * Handles left-button drags: zooming on drag, free line type roi selection,
	 * moving roi and handles, and moving/resizing the overlay image during coregistration.
	 */
	public void mouseDragged(MouseEvent theEvent) {
		// Only a plain left-button drag is handled; zoom on drag, when on, replaces every other
		// drag action.
		if (theEvent.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (itsBufferedImage == null) {
				return;	
			}
			if (isZoomOnDrag == true) {
				// Zooms only while the press point lies strictly inside the image.
				if (itsOffSrceenOldPosition.x > 0 && itsOffSrceenOldPosition.x < itsImageWidth && 
						itsOffSrceenOldPosition.y > 0 && itsOffSrceenOldPosition.y < itsImageHeight) {
					this.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
					//+++++++++++++++++++++++ Check to avoid the wrong itsZoomScale value during first drag starts here +++++++++++++++++++++++//
					if (itsCurrentMagnification == 0) {
						itsZoomScale = itsInitialMagnification;
					} else { 
						itsZoomScale = itsCurrentMagnification; 
					}
					//+++++++++++++++++++++++ Check to avoid the wrong itsZoomScale value during first drag ends here +++++++++++++++++++++++//
					if (theEvent.getY() > itsOldPosition.y) {
						itsZoomScale *= itsZoomStep;
					} else if(theEvent.getY() < itsOldPosition.y) {
						itsZoomScale /= itsZoomStep;
					}	
					double aNewMag = itsZoomScale;
					// Range check in percent of the fit, newMag / initial x 100: initial 0.5 and
					// new 0.6 give 120. Outside the parameters' range the zoom is dropped, though
					// the panel still repaints.
					double aZoomValueToVerify = zoomValueRangeToVerify(aNewMag);
					if (aZoomValueToVerify <= itsImageEditingParameters.getZoomMaxValue() && aZoomValueToVerify >= itsImageEditingParameters.getZoomMinValue()) {
						//+++++++++++++++++++++++ Code for image shifting on zoom-in/out, starts from here +++++++++++++++++++++++//
						calculatePreviousOffScreen();
						double itsPreviousXCornercoordinate = ScreenXD(0);
						double itsPreviousYCornercoordinate = ScreenYD(0);
						double aPreviousMagnification;
						if(itsCurrentMagnification == 0){
							aPreviousMagnification = itsInitialMagnification;
						} else {
							aPreviousMagnification = itsCurrentMagnification;
						}
						setZoomValueToDisplay(aNewMag);
						// Centres the source on the pressed image point, so that point moves to
						// the panel centre rather than staying under the pointer.
						adjustSourceRectangleForDrag(aNewMag, itsOffSrceenOldPosition.x, itsOffSrceenOldPosition.y);
						AffineTransform aTrans = new AffineTransform();
						double aSrcRectscreenX = ScreenXD(0);
						double aSrcRectscreenY = ScreenYD(0);
						aTrans.translate(((aSrcRectscreenX * aPreviousMagnification / aNewMag) - itsPreviousXCornercoordinate) * aNewMag / aPreviousMagnification, ((aSrcRectscreenY *  aPreviousMagnification / aNewMag) - itsPreviousYCornercoordinate) * aNewMag / aPreviousMagnification);
						aTrans.scale(aNewMag / aPreviousMagnification, aNewMag / aPreviousMagnification);
						itsImageArea = itsImageArea.createTransformedArea(aTrans);
						updateRoiZoom(aNewMag);
						itsROIManager.calculatePreviousOffScreen();						
						itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
						Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX() , (itsImageArea.getBounds2D().getCenterY()));
						itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);			
						// The position is pushed to the frame here only for an unrotated image.
						if (itsCurrentAngle == 0) {
							updateImagePositionWRTPanel();
						}
						itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);
						itsTopFrame.setImageParameters(itsImageEditingParameters);
					}				
					this.revalidate();
					this.repaint();
				}
			} else {
				// Without zoom on drag: free-line points collect while inside the image, then ROI
				// body, handle and spline handle moves run.
				int sx = offScreenX(theEvent.getX());
				int sy = offScreenY(theEvent.getY());
				if (itsROIManager.isFreeROISelected()) {
					Point aPoint = getOffScreenPoint(theEvent.getPoint());
					if(this.getImageRectangle().contains(theEvent.getX(),theEvent.getY())){
						itsPoints.add(aPoint);
						itsROIManager.createNewFreeRoi(sx,sy,itsPoints);
					}
					this.repaint();
				} else {
					itsPoints.clear();
				}
				// A ROI body moves only while the pointer stays inside the image outline; handle
				// moves have no such limit.
				if(isClickedAtCentreOfRoi == true && this.getImageRectangle().contains(theEvent.getX(),theEvent.getY())){
					itsROIManager.moveRoi(sx,sy);
				}
				if(isClickedAtHandleOfRoi){
					itsROIManager.moveHandle(sx,sy);
				}
				// Spline handle moves are offered on every drag, whatever the press hit tests
				// found.
				itsROIManager.moveHandleForSplineRoi(sx,sy);
				// Moves the overlay only while the pointer is inside the overlay's centre handle
				// and maps inside this image; the pointer's offset from the handle centre is
				// applied, x negated, then the coregistration dialog's bounds and the overlay's
				// minimum coordinates are updated.
				if(isImageCoregister && isMouseClickedOnCenterOfSourceImage){
					int aScreenX = theEvent.getX();
					int aScreenY = theEvent.getY();
					Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(aScreenX),offScreenY(aScreenY));
					int aOffScreenX = aUpdatedLoc.x;
					int aOffScreenY = aUpdatedLoc.y;
					if(aOffScreenX > 0 && aOffScreenY > 0 && aOffScreenX < itsImageWidth &&  
							aOffScreenY < itsImageHeight){
						if(itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().contains(theEvent.getX(),theEvent.getY())){
							int aXPosition = (int)itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().getBounds2D().getCenterX();
							int aYPosition = (int)itsFloatingImagePanelTobeOverlay.getOverlayHandleCenter().getBounds2D().getCenterY();
							int aXShiftValue = theEvent.getX() - aXPosition;
							int aYShiftValue = theEvent.getY() - aYPosition;
							itsFloatingImagePanelTobeOverlay.shiftImageHorizontally(-aXShiftValue);	
							itsFloatingImagePanelTobeOverlay.shiftImageVertically(aYShiftValue);
							itsTopFrame.getMVImageManager().getImageCoregisterDlg().updateBoundaryConditions(itsFloatingImagePanelTobeOverlay.getImageArea());
							itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();							
						}
					}
					this.repaint();
				}
				// Resizes by twice the pointer's offscreen offset from the grabbed handle's
				// centre, in the overlay's pixels: handle 3 centred at 200 with the pointer at 205
				// passes +10. Handles 1 to 4 resize diagonally, 5 and 7 vertically, 6 and 8
				// horizontally; 1, 2, 5 and 8 negate the offset. Keep-ratio picks the WithRatio
				// variants, and the first handle containing the pointer wins.
				if (isImageCoregister && isMouseClickedOnHandleOfSourceImage) {//++ Code for overlay image size enlargement/shrink on drag , starts here.
					if (itsFloatingImagePanelTobeOverlay.getOverlayHandle1().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle1().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						}					
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle2().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle2().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						}											
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle3().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle3().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						}																
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle4().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle4().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_WithRatio((int)((aYValuetobeused - aPreviousYPosition)*2));	
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDiagonal_NoRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						}									
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle5().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle5().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDown_WIthRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDown_NoRatio((int)(-(aYValuetobeused - aPreviousYPosition)*2));
						}									
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle6().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle6().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomRight_WithRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomRight_NoRatio((int)((aXValuetobeused - aPreviousXPosition)*2));
						}				
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle7().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousYPosition = itsFloatingImagePanelTobeOverlay.offScreenY(itsFloatingImagePanelTobeOverlay.getOverlayHandle7().getBounds2D().getCenterY());
						double aYValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenY(theEvent.getY());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomDown_WIthRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomDown_NoRatio((int)((aYValuetobeused - aPreviousYPosition)*2));
						}								
					} else if (itsFloatingImagePanelTobeOverlay.getOverlayHandle8().contains(theEvent.getX(), theEvent.getY())) {
						double aPreviousXPosition = itsFloatingImagePanelTobeOverlay.offScreenX(itsFloatingImagePanelTobeOverlay.getOverlayHandle8().getBounds2D().getCenterX());
						double aXValuetobeused = itsFloatingImagePanelTobeOverlay.offScreenX(theEvent.getX());
						if (itsFloatingImagePanelTobeOverlay.isKeepRatioChecked()) {
							itsFloatingImagePanelTobeOverlay.zoomRight_WithRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						} else {
							itsFloatingImagePanelTobeOverlay.zoomRight_NoRatio(-(int)((aXValuetobeused - aPreviousXPosition)*2));
						}								
					}
					this.repaint();
				}
			}
		}
	}

	/* This method is used to find the image position at the mouse cursor and update it as information at the bottom frame*/
	public void mouseMoved(MouseEvent theEvent) {
		//++++++++++++++++ This part is used to display the image size and the x and y coordinates at that position
		int aScreenX = theEvent.getX();
		int aScreenY = theEvent.getY();
		// Shows the pointer's image-as-loaded pixel, inverse-rotated, unflipped and clamped to [0,
		// size], plus the raw panel position, unless the ROI plot-spectrum dialog is open.
		if (itsBufferedImage != null) {
			int aOffScreenX = offScreenX(aScreenX);
			int aOffScreenY = offScreenY(aScreenY);
			Point2D aPointBeforeRotation = new Point(aOffScreenX, aOffScreenY);
			try {
				if (getRotationalTransformation() != null) {
					aPointBeforeRotation =  getRotationalTransformation().inverseTransform(aPointBeforeRotation,null);
				}
			}
			catch(NoninvertibleTransformException aNIT) {
			}
			aOffScreenX = (int)aPointBeforeRotation.getX();
			aOffScreenY = (int)aPointBeforeRotation.getY();
			if (isFlippedHorizontal) {
				aOffScreenX = getImageWidth() - aOffScreenX;
			}
			if (isFlippedVertical) {
				aOffScreenY = getImageHeight() - aOffScreenY;
			}
			if (aOffScreenX > itsImageWidth) {
				aOffScreenX = itsImageWidth;
			}
			else if (aOffScreenX < 0) {
				aOffScreenX = 0;
			}
			if (aOffScreenY > itsImageHeight) {
				aOffScreenY = itsImageHeight;
			}
			else if (aOffScreenY < 0) {
				aOffScreenY = 0;
			}
			if (itsTopFrame.getMVImageManager().isPlotSpectrumOfROIDlgOpen() != true) {
				itsTopFrame.setCoordinates("     Size: " +  itsImageWidth+"_"+itsImageHeight +"   |   Current Position x: "+aOffScreenX + " ,y: " + aOffScreenY);
				itsTopFrame.setPanelCoord("x: " + aScreenX + " ," + "y: " + aScreenY);
			}
		}
	}

	/*
	 * Resets the cursor and, for free line selection, finishes the free roi.
	 */
	public void mouseReleased(MouseEvent theEvent) {
		// The cursor reset ends the resize cursor set during zoom on drag. A free-line ROI
		// receives a new list of the collected points, then itsPoints is cleared for the next
		// stroke.
		this.setCursor(Cursor.getDefaultCursor());
		if (itsROIManager.isFreeROISelected())
		{
			itsPreviousPointList = new ArrayList(itsPoints);	
			itsROIManager.createNewFreeRoi(0,0,itsPreviousPointList);//0,0 has no significance
			itsPoints.clear();
			this.repaint();
		}
	}

	//+++++++++ End of mouse listener methods +++++++++++++++++//
	
	public double getLowerZoomLevel(double currentMag) {
		// currentMag is not read; the current percentage comes from itsZoomValue. The scan keeps
		// the last entry below it and stops at the first that is not, which relies on the
		// ascending order of the table.
		double newZoomValue= itsZoomLevelsForDisplay[0];
		for(int i=0; i<itsZoomLevelsForDisplay.length; i++) {
			if(itsZoomLevelsForDisplay[i]<(float) (itsZoomValue*100)){
				newZoomValue= itsZoomLevelsForDisplay[i];
			}
			else{
				break;
			}
		}
		double aNewMag = setZoomValueToApply(newZoomValue)/ 100;
		return aNewMag;
	}
	
	/**
	 * Scans down from 1600 while entries exceed the current percentage and keeps the last such
	 * entry, the smallest above it: 100 gives 110, and 1600 or more keeps 1600.
	 */
	public double getHigherZoomLevel(double currentMag) {
		double newZoomValue= itsZoomLevelsForDisplay[itsZoomLevelsForDisplay.length-1];
		for(int i=itsZoomLevelsForDisplay.length-1 ; i>=0; i--) {
			if(itsZoomLevelsForDisplay[i]>(float) (itsZoomValue*100)){
				newZoomValue= itsZoomLevelsForDisplay[i];
			}
			else{
				break;
			}
		}
		double aNewMag = setZoomValueToApply(newZoomValue)/ 100;
		return aNewMag;
	}

	public void setZoomOnDrag(boolean isToBeZoomed) {
		isZoomOnDrag = isToBeZoomed;
	}
	
	/**
	 * Fit scale is min(panel width / image width, panel height / image height). Panel 800x600 and
	 * image 1600x900 give min(0.5, 0.667) = 0.5; a 400x300 image gives 2.0, capped to 1.0 except
	 * in the maximize dialog. The argument is not read.
	 */
	protected double getApproximateScale(BufferedImage theBuffImage) {
		double aX_Scale = (double)itsDimension.width / itsImageWidth;
		double aY_Scale = (double) itsDimension.height / itsImageHeight;
		double aScale = Math.min(aX_Scale,aY_Scale);
		if(aScale < 1.0) {
			return aScale;
		}
		if(isShownOnMaximizeDlg){
			return aScale;
		}
		return 1.0;
	}
	
	/**
	 * Always uses the initial magnification, so createImageArea builds the outline at the fitted
	 * scale whatever the current zoom.
	 */
	public int ScreenX_Initial(int theOffScreenSX) { 
		return (int) ((theOffScreenSX - itsSrcRect.x) * itsInitialMagnification);
	}
	
	 public int ScreenY_Initial(int theOffScreenSY) { 
		 return (int) ((theOffScreenSY - itsSrcRect.y) * itsInitialMagnification);
	 }

	public int ScreenX(int theOffScreenSX) {
		// Truncating inverse of offScreenX, with the same fallback to the initial magnification
		// while none is set.
		if (itsCurrentMagnification == 0.0) {
			return (int) ((theOffScreenSX - itsSrcRect.x) * itsInitialMagnification);
		}
		return (int) ((theOffScreenSX - itsSrcRect.x) * itsCurrentMagnification);
	}

	public int ScreenY(int theOffScreenSY) {
		if (itsCurrentMagnification == 0.0) {
			return (int) ((theOffScreenSY - itsSrcRect.y)
					* itsInitialMagnification);
		} else {
			return (int) ((theOffScreenSY - itsSrcRect.y)
					* itsCurrentMagnification);
		}
	}

	/**
	 * Untruncated forms for the zoom transforms, where the exact screen position of the origin
	 * matters.
	 */
	public double ScreenXD(int theOffScreenSX) {
		if (itsCurrentMagnification == 0.0) {
			return (theOffScreenSX - itsSrcRect.x) * itsInitialMagnification;
		}
		return (theOffScreenSX - itsSrcRect.x) * itsCurrentMagnification;
	}

	public double ScreenYD(int theOffScreenSY) {
		if (itsCurrentMagnification == 0.0) {
			return (theOffScreenSY - itsSrcRect.y) * itsInitialMagnification;
		}
		return (theOffScreenSY - itsSrcRect.y) * itsCurrentMagnification;
	}

	public double getInitialMagnification() {
		return itsInitialMagnification;
	}

	/**
	 * Effective magnification: the initial value until a zoom sets itsCurrentMagnification.
	 */
	public double getCurrentMagnification() {
		if (itsCurrentMagnification == 0.0) {
			return itsInitialMagnification;
		}
		return itsCurrentMagnification;
	}

	public Area getImageRectangle() {
		return getImageArea();
	}

	/**
	 * Full unrotated image rectangle in current screen pixels: corner 100, magnification 2 and a
	 * 1000-pixel width give x = -200 and width 2000.
	 */
	public Area getInitialImageRectangle() {
		int aSrcRectscreenX = ScreenX(0);
		int aSrcRectscreenY = ScreenY(0);  

		int aSrcRectscreenWidth = ScreenX(getImageWidth());
		int aSrcRectscreenHeight = ScreenY(getImageHeight()); 

		return new Area(new Rectangle(aSrcRectscreenX, aSrcRectscreenY,(aSrcRectscreenWidth - aSrcRectscreenX), (aSrcRectscreenHeight - aSrcRectscreenY)));
	}

	public int getImageWidth() {
		return itsImageWidth;
	}

	public int getImageHeight() {
		return itsImageHeight;
	}

	public double getPreviousMagnification() {
		return itsPreviousMagnification;
	}

	public void setPreviousMagnification(double thePreviousMagnification) {
		itsPreviousMagnification = thePreviousMagnification;
	}

	private void displayRoiNameListOnImage(Graphics2D theGraphics2D){

		// Draws text bottom-up from the lower-left corner: an m/z line for non-optical images, the
		// image name and the extract-ion title, each 20 pixels above the last, then ROI names 12
		// pixels apart. This panel's labels show when enabled and no overlay with labels enabled
		// is set; otherwise an overlay with labels enabled shows its own name.
		List aRoiNameList = itsROIManager.getRoiList();
		int aYCoOrdinate = getHeight() - INITIAL_Y_CORODINATE_DISPLAY_ROI;
		int aXCoOrdinate = INITIAL_X_CORODINATE_DISPLAY_ROI;
		MVNodeDetailInfo aMVNodeDetailInfo = null;

		if(itsBufferedImage != null){
			if(itsImageEditingParameters.isLabelToBeShown() && ((itsFloatingImagePanelTobeOverlay == null) || (itsFloatingImagePanelTobeOverlay != null) && (!itsFloatingImagePanelTobeOverlay.getImageParameters().isLabelToBeShown()))){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());

				aMVNodeDetailInfo = (MVNodeDetailInfo)(MVTopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(itsFrameViewFrameNumber));
				if(itsImageType != IAppParameters.IMAGE_TYPE_OPTICAL){	//No m/z line for image type 2
					// Multiple-overlay nodes show a fixed caption in place of the m/z line and no
					// image name.
					if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE){
						theGraphics2D.drawString(MenuBundle.getValue("MULTIPLE_OVERLAY_NODE_NAME"), aXCoOrdinate, aYCoOrdinate);	
					}
					else{
						float aMZValue = 0.0f;
						// m/z comes from the frame's detail info when present and the frame number
						// is not -1, else from the stored value.
						if( (aMVNodeDetailInfo != null) && (itsFrameViewFrameNumber != -1) ){
							aMZValue = aMVNodeDetailInfo.getImageDataParameters().getMZCurrentValue();
						}else{
							aMZValue = itsMbyZValue;
						}
						if(itsImageType == IAppParameters.IMAGE_TYPE_EI){	//Display the m/z starting value and ending value in the image name for Extract Ion Image (EII).							
							theGraphics2D.drawString("m/z ("+aMVNodeDetailInfo.getMinEIIMzValue()+" - "+aMVNodeDetailInfo.getMaxEIIMzValue()+")", aXCoOrdinate, aYCoOrdinate);	
						}
						else{
							theGraphics2D.drawString("m/z "+aMZValue, aXCoOrdinate, aYCoOrdinate);	
						}						
					}

					aYCoOrdinate -= 20;
				}
				
				if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE){	
					theGraphics2D.drawString(itsImageEditingParameters.getImageName(), aXCoOrdinate, aYCoOrdinate);	
					aYCoOrdinate -= 20;
					if(itsImageType == IAppParameters.IMAGE_TYPE_EI){						
						String aEIITitle = MenuBundle.getValue("EXTRACT_ION_IMAGE_TITLE")+" ("+aMVNodeDetailInfo.getEIIAnalysisModeName()+")";
						theGraphics2D.drawString(aEIITitle, aXCoOrdinate, aYCoOrdinate);
					}
				}
			}else if((itsFloatingImagePanelTobeOverlay != null) && itsFloatingImagePanelTobeOverlay.getImageParameters().isLabelToBeShown()){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());
				theGraphics2D.drawString(itsFloatingImagePanelTobeOverlay.getImageParameters().getImageName(), aXCoOrdinate, aYCoOrdinate); 
			}
		}
		else if(itsImageType == IAppParameters.IMAGE_TYPE_OPTICAL){
			// With no image, an optical panel is filled with a flat colour and a centred prompt;
			// this runs after the ROIs were drawn and covers them.
			theGraphics2D.setColor(new Color(236, 233, 216));
			theGraphics2D.fillRect(0, 0, this.getWidth(), this.getHeight());

			theGraphics2D.setPaint(COLOR_DISPLAY_ROI_ON_IMAGE);
			String aStr = "Load Corresponding Optical Image ";

			Font font = getFont();  
			FontMetrics metrics = getFontMetrics( font );  
			int width = metrics.stringWidth(aStr);  

			theGraphics2D.drawString(aStr, this.getWidth()/2-width/2, this.getHeight()/2);  
		}

		// If any ROI asks to be shown, every ROI name is listed, not only the flagged ones.
		boolean isDisplayROIOnImage = false;
		for(int i=0;i<aRoiNameList.size();i++){
			Roi aRoi = (Roi)aRoiNameList.get(i);
			if(aRoi.isDisplayRoiOnImage()){
				isDisplayROIOnImage = true;
				break;
			}
		}
		
		for(int i=0;i<aRoiNameList.size();i++){
			// Walks the list backwards while moving up, so the names read top to bottom in list
			// order.
			Roi aRoi = (Roi)aRoiNameList.get(aRoiNameList.size()-((i+1)));
			String aRoiName = aRoi.getRoiName();
			if(isDisplayROIOnImage){
				theGraphics2D.setColor(itsImageEditingParameters.getImageLabelColor());
				theGraphics2D.drawString(aRoiName, aXCoOrdinate, aYCoOrdinate);	
				aYCoOrdinate -= 12;
			}
		}
	}


	public int getRoiCount()
	{
		return itsRoiCount;
	}

	public void setRoiCount(int theRoiCount)
	{
		itsRoiCount = theRoiCount;
	}

	public boolean isInvertSelected()
	{
		return isInvertSelection;
	}

	public void setInvertSelected(boolean theInvertSelection)
	{
		isInvertSelection = theInvertSelection;
	}

	public Color getInversionRoiColor()
	{
		return itsInversionRoiColor;
	}

	public void setInversionRoiColor(Color theInversionRoiColor)
	{
		itsInversionRoiColor = theInversionRoiColor;
	}

	public Color getInvertRoiLabelColor()
	{
		return itsInvertRoiLabelColor;
	}

	public void setInvertRoiLabelColor(Color theInvertRoiLabelColor)
	{
		itsInvertRoiLabelColor = theInvertRoiLabelColor;
	}


	public float getAlphaValue()
	{
		return itsAlphaValue;
	}


	public void setAlphaValue(float theAlphaValue){
		itsAlphaValue = theAlphaValue;
	}


	public void setShape(Area theShape)
	{
		itsShape = theShape;
	}

	public Area getShape()
	{
		return itsShape;
	}

	public void setTransparentColorMode(boolean theTransparentColorMode)
	{
		isTransparentColorMode = theTransparentColorMode;
	}

	public boolean getTransparentColorMode()
	{
		return isTransparentColorMode;
	}

	public void setSolidColorMode(boolean theSolidColorMode)
	{
		isSolidColorMode = theSolidColorMode;
	}

	public boolean getSolidColorMode()
	{
		return isSolidColorMode;
	}

	public void setOutlineColorMode(boolean theOutlineColorMode)
	{
		isOutlineColorMode = theOutlineColorMode;
	}

	public boolean getOutlineColorMode()
	{
		return isOutlineColorMode;
	}

	public String getRoiName()
	{
		return itsRoiName;
	}

	public void setRoiName(String theRoiName)
	{
		itsRoiName = theRoiName;
	}

	/**
	 * Stores the ratio to the fitted view: initial 0.5 and new 0.75 give 1.5, shown as 150
	 * percent.
	 */
	public void setZoomValueToDisplay(double theNewMag){
		itsZoomValue = theNewMag/itsInitialMagnification;
		itsZoomValue = theNewMag/itsInitialMagnification;
	}

	/**
	 * Returns the new magnification as a percentage of the fit, the image dimensions cancelling
	 * out: initial 0.5 and new 0.6 give 120.
	 */
	public double zoomValueRangeToVerify(double theNewMag){
		double aZoomValueToDisplay = itsImageWidth*theNewMag/(itsImageWidth*itsInitialMagnification);
		aZoomValueToDisplay = itsImageHeight*theNewMag/(itsImageHeight*itsInitialMagnification);

		return aZoomValueToDisplay*100;
	}

	/**
	 * Percent times the initial magnification; callers divide by 100, so 150 percent at initial
	 * 0.5 gives 0.75.
	 */
	public double setZoomValueToApply(double theZoomValue){
		double aNewMag = theZoomValue * itsInitialMagnification ;

		return aNewMag;
	}

	public BufferedImage getBufferedImage(){
		return itsBufferedImage;
	}

	public String getImagePath(){
		return itsImagePath;
	}

	/**
	 * Coordinates are one-based scan cells; the lookup uses the active frame's data-file header.
	 */
	private SpecificScanDataInfo getSelectedPlotSpectrumData(int theX, int theY){		
		return DBModuleFactory.getImageModule().getSpecificScanDataInfo(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo(), theX, theY);				
	}

	public ROIManager getROIManager(){
		return itsROIManager;
	}

	/**
	 * Outline of the whole image at the fitted scale through the current source rectangle: a
	 * 1000x800 image at 0.5 with the corner at (0, 0) gives (0, 0, 500, 400). On a redisplay the
	 * previously saved initial rectangle becomes the old layout for shiftImageAsPerLastLocation,
	 * and the new one is then saved.
	 */
	public void createImageArea(){
		int aSrcRectscreenX = ScreenX_Initial(0);
		int aSrcRectscreenY = ScreenY_Initial(0);    

		int aSrcRectscreenWidth = ScreenX_Initial(getImageWidth());
		int aSrcRectscreenHeight = ScreenY_Initial(getImageHeight());

		itsImageArea = new Area(new Rectangle(aSrcRectscreenX, aSrcRectscreenY,(aSrcRectscreenWidth - aSrcRectscreenX), (aSrcRectscreenHeight - aSrcRectscreenY)));		
		
		if(! itsImageEditingParameters.isImageReDisplayed()){
			itsPreviousInitialRect = itsImageArea.getBounds2D();
		}else{
			itsPreviousInitialRect = itsImageEditingParameters.getImageRectInitial().getBounds2D();
		}
		itsImageEditingParameters.setImageRectInitial(itsImageArea.getBounds2D());
		itsImageEditingParameters.setPreviousInitialMagnification(itsPreviousMagnification);
	}

	public Area getImageArea(){
		return itsImageArea;
	}

	public void setImageArea(Area theArea){
		itsImageArea = theArea;
	}

	public int getRotationAngleChange()	{
		return ROTATION_ANGLE_DEAULT;
	}


	public boolean isShownOnMaximizeDlg() {
		return isShownOnMaximizeDlg;
	}

	public void setShownOnMaximizeDlg(boolean isShownOnMaximizeDlg) {
		this.isShownOnMaximizeDlg = isShownOnMaximizeDlg;
	}

	public int getImageType() {
		return itsImageType;
	}

	public void setImageType(int theImageType) {
		this.itsImageType = theImageType;
	}

	/**
	 * Always yields an ARGB image of the truncated scaled size, drawn with bicubic interpolation;
	 * 100x80 at 7 gives 700x560.
	 */
	public BufferedImage enlargeImageToPanelSize(BufferedImage theBuffImage, double theScale) {

		int aImageWidth = theBuffImage.getWidth();
		int aImageHeight = theBuffImage.getHeight();

		int aScaledImageWidth = (int)(aImageWidth * theScale);
		int aScaledImageHeight = (int)(aImageHeight * theScale);

		BufferedImage scaledImage = new BufferedImage(aScaledImageWidth, aScaledImageHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics2D = scaledImage.createGraphics();

		AffineTransform aScaledTrans = AffineTransform.getScaleInstance(theScale, theScale);

		graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics2D.drawImage(theBuffImage, aScaledTrans, null);
		graphics2D.dispose();

		return scaledImage;
	}

	public int getFrameViewFrameNumber() {
		return itsFrameViewFrameNumber;
	}

	/**
	 * Stores the view centre in image-as-loaded pixels, clamped to [0, size], and pushes the
	 * parameters to the frame.
	 */
	public void updateImagePositionWRTPanel() {
		
		Point aCentrePoint = getUpdatedCoordinates(offScreenX(itsDestWidth/2),offScreenY(itsDestHeight/2));
		
		if(aCentrePoint.x > itsImageWidth){
			aCentrePoint.x = itsImageWidth;
		}else if(aCentrePoint.x < 0){
			aCentrePoint.x = 0;
		}
		
		if(aCentrePoint.y > itsImageHeight){
			aCentrePoint.y = itsImageHeight;
		}else if(aCentrePoint.y < 0){
			aCentrePoint.y = 0;
		}
		itsImageEditingParameters.setXCoordinateCurrentValue(aCentrePoint.x);
		itsImageEditingParameters.setYCoordinateCurrentValue(aCentrePoint.y);
		itsTopFrame.setImageParameters(itsImageEditingParameters);
		
	}

	/**
	 * Replays the stored edits onto a freshly fitted image: ROI catch-up in the maximize dialog,
	 * flips on a fresh load only, then rotation, zoom and position. Flips are skipped on resize
	 * because the buffers keep their earlier flips.
	 */
	public void updateImageForDisplay(boolean isResized){

		if(itsImageEditingParameters.isImageReDisplayed() && isShownOnMaximizeDlg && (isResized || isFrameRemoved)) {
			shiftROIAsPerLastLocation();
		}

		if(!(isResized)){ 
			if(itsImageEditingParameters.isHorizontalFlipped())
				flipImageDuringLoading(true);
			else
				isFlippedHorizontal = false;

			if(itsImageEditingParameters.isVerticalFlipped())
				flipImageDuringLoading(false); 
			else
				isFlippedVertical = false;
		} 

		// Read before zoomImage, which clears isFrameRemoved once the image has been redisplayed;
		// the position restore below needs the old value.
		boolean aFrameRemoved = isFrameRemoved;
		if(itsImageEditingParameters.getDegreeOfRotationCurrentValue() != 0){  
			// The corner trackers start from zero because the source rectangle was just rebuilt
			// unrotated.
			itsSrcRectLowerLeftX_Old = 0;
			itsSrcRectLowerLeftX_New = 0;
			itsSrcRectUpperLeftY_Old = 0;
			itsSrcRectUpperLeftY_New = 0;

			boolean isAngleEnteredByUser = false;

			rotateImage(itsImageEditingParameters.getDegreeOfRotationCurrentValue(), isResized, isAngleEnteredByUser);
		} 

		if(itsImageEditingParameters.getZoomCurrentValue() != 0){  
			// Zero magnification makes zoomImage take the fitted scale as the previous one; the
			// maximize dialog replays the default zoom instead of the current one.
			itsCurrentMagnification = 0.0;
			if(isShownOnMaximizeDlg){
				zoomImage(itsImageEditingParameters.getZoomDefaultValue(), false, isResized);
			}else{  
				zoomImage(itsImageEditingParameters.getZoomCurrentValue(), false, isResized);
			}
		} 

		// First display only: stores the view centre in displayed pixels.
		if(!(itsImageEditingParameters.isImageReDisplayed())){
			itsImageEditingParameters.setXCoordinateCurrentValue(offScreenX(itsDestWidth/2));
			itsImageEditingParameters.setYCoordinateCurrentValue(offScreenY(itsDestHeight/2));
		}  

		itsImageEditingParameters.setZoomCurrentValue(itsZoomValue * 100);  

		if(itsImageEditingParameters.isImageReDisplayed() && ! isShownOnMaximizeDlg){  
			shiftImageAsPerLastLocation(isResized, aFrameRemoved);
		}
		Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());
		itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
		// Marks later calls as redisplays.
		itsImageEditingParameters.setImageReDisplayed(true);

		if(! isResized && ! isShownOnMaximizeDlg && ! isFloatableOverlayOpticalImagePanel && !isImageCoregistrationDialogOpened){
			itsTopFrame.setImageParameters(itsImageEditingParameters);
		} 
	}
	
	
	public void setImageParameters(ImageEditingParameters theImageParameters){
		
		itsImageEditingParameters = theImageParameters;
		
	}
	
	public ImageEditingParameters getImageParameters(){		
		
		return itsImageEditingParameters;
	}	
	
	
	/**
	 * theNewZoomValue is in percent of the fit. User entries first refresh the ROI manager's
	 * previous offscreen values and the previous magnification; the source is then re-centred on
	 * the panel centre, ROIs are rescaled, and the outline is moved and scaled as in zoomIn when
	 * the magnification changed.
	 */
	public void zoomImage(double theNewZoomValue,boolean isValueEnteredByUser,boolean isResized ){

		double aNewMag= setZoomValueToApply(theNewZoomValue)/100;
		
		if(isValueEnteredByUser)
			calculatePreviousOffScreen();		// calculate the previous screen point to know the amount
														// of magnification-size shift during zoom
		double itsPreviousXCornercoordinate = 0.0;
		double itsPreviousYCornercoordinate=0.0;
		itsPreviousXCornercoordinate = ScreenXD(0);
		itsPreviousYCornercoordinate = ScreenYD(0);

		double aPreviousMagnification = 0.0;
		if(itsCurrentMagnification == 0)
			aPreviousMagnification = itsInitialMagnification;
		else		
			aPreviousMagnification = itsCurrentMagnification;
		
		if(isValueEnteredByUser)		
			itsImageEditingParameters.setPreviousInitialMagnification(aPreviousMagnification);		
		setZoomValueToDisplay(aNewMag);					
		adjustSourceRectangle(aNewMag, itsDimension.getWidth()/2, itsDimension.getHeight()/2);

		//if ROIs already exists then update their scale, otherwise the ROI created later will get resized according to latest zoom level. 		
		if((float)aNewMag ==(float) itsPreviousMagnification || itsPreviousMagnification == 0){

			// Reached when the magnification equals the recorded one, tested as floats so low
			// double bits are ignored, or when none is recorded; ROIs are then rescaled only on
			// resize or frame removal outside the maximize dialog.
			if((isFrameRemoved ||isResized) && !isShownOnMaximizeDlg){				
				updateRoiZoom(aNewMag);							
			}
			
			
		}else {				
			
			if(isResized ==true ||isFrameRemoved ==true || isValueEnteredByUser ==true || isShownOnMaximizeDlg==true || isResized ==false || isFrameRemoved ==false)									
				updateRoiZoom(aNewMag);												
									
		}
		
		
		//update current image shift during zoom
		if (aNewMag != aPreviousMagnification){ 			
		  			
			// Same origin-preserving translate and scale as zoomIn.
			AffineTransform aTrans = new AffineTransform();
			double aSrcRectscreenX = ScreenXD(0);
			double aSrcRectscreenY = ScreenYD(0);								
			aTrans.translate( (aSrcRectscreenX*aPreviousMagnification/aNewMag - itsPreviousXCornercoordinate)*aNewMag/aPreviousMagnification,
							(aSrcRectscreenY*aPreviousMagnification/aNewMag - itsPreviousYCornercoordinate)*aNewMag/aPreviousMagnification);
			aTrans.scale(aNewMag/aPreviousMagnification, aNewMag/aPreviousMagnification);			
			itsImageArea = itsImageArea.createTransformedArea(aTrans);				
		}	
		
		// Recorded as the previous magnification for the next comparison.
		setPreviousMagnification(aNewMag);
		itsImageEditingParameters.setPreviousInitialMagnification(itsPreviousMagnification);		
		
		if(isValueEnteredByUser){ 
			
			Point2D aCurrentCentre_OnScreen = new Point2D.Double();				
			aCurrentCentre_OnScreen.setLocation(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());				
			itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
			itsImageEditingParameters.setZoomCurrentValue(itsZoomValue*100);			 		       			                  			     					 
			
				if(!isFloatableOverlayOpticalImagePanel && !isImageCoregistrationDialogOpened){
					itsTopFrame.setImageParameters(itsImageEditingParameters);		       					
				}		   			
	
		}
		if(itsImageEditingParameters.isImageReDisplayed())	         			
			isFrameRemoved=false;
		
		itsROIManager.calculatePreviousOffScreen();
		
		revalidate();
		repaint();
	}	
	
	/**
	 * Sets the flip flags to true and mirrors images and outline without the centre check, angle
	 * change, transform rebuild or ROI update that flipImage performs; updateImageForDisplay calls
	 * it on a fresh load, when the buffers are unflipped.
	 */
	public void flipImageDuringLoading(boolean isImageFlippedHorizantaly){
		
		
		if(isImageFlippedHorizantaly){
			AffineTransform aAffineTransform = AffineTransform.getScaleInstance(-1, 1);
			aAffineTransform.translate(-itsBufferedImage.getWidth(null), 0);		
			AffineTransformOp aTransformOp  = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
			
			AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(-1, 1);
			aAffineTransform1.translate(-itsOriginalImage.getWidth(null), 0);		
			AffineTransformOp aTransformOp1  = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);			
			isFlippedHorizontal=true;
			
			AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1, 1);
			aAffineTransform2.translate(-(itsImageArea.getBounds2D().getX()*2+itsImageArea.getBounds2D().getWidth()), 0);		
			itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
			
		}else{
			AffineTransform aAffineTransform = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform.translate(0, -(itsBufferedImage.getHeight(null)));		
			AffineTransformOp aTransformOp  = new AffineTransformOp(aAffineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsBufferedImage = aTransformOp.filter(itsBufferedImage, null);
			
			AffineTransform aAffineTransform1 = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform1.translate(0, -(itsOriginalImage.getHeight(null)));		
			AffineTransformOp aTransformOp1  = new AffineTransformOp(aAffineTransform1, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			itsOriginalImage = aTransformOp1.filter(itsOriginalImage, null);
			isFlippedVertical=true;
			
			AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1, -1);
			aAffineTransform2.translate(0, -(itsImageArea.getBounds2D().getY()*2+itsImageArea.getBounds2D().getHeight()));		
			itsImageArea = itsImageArea.createTransformedArea(aAffineTransform2);
								
		}
		
		revalidate();
		repaint();
		
	}
	
	
	/*
	 *Called when the image is located at the centre or when the user enters the coordinates
	 *at which the image is to be located.
	 *Applies the ROI shift for the offset between the entered and the current coordinates.
	 */ 
	public void shiftImageIfCoordEnteredByUser(int theOX, int theOY){
		
		// Turns an image-pixel change into a source shift by rotating it through the current
		// angle. At 0 degrees an x change of 20 gives (20, 0), moving the source 20 right; at 90
		// degrees it gives (0, -20), which moves the source 20 down the buffer. Exact zeros are
		// used at 0, 90, 180 and 270 degrees.
		if(theOX!=itsImageEditingParameters.getXCoordinateCurrentValue()){			
			
			int aDelta_X = theOX-itsImageEditingParameters.getXCoordinateCurrentValue();					
			int aXShiftValue_DeltaX = 0;
			int aYShiftValue_DeltaX =0;								
			if(itsCurrentAngle==90 || itsCurrentAngle==270){
				aXShiftValue_DeltaX=0;
			}else{								
				aXShiftValue_DeltaX = (int) (aDelta_X*Math.cos(Math.toRadians(itsCurrentAngle)));				
			}						
			if(itsCurrentAngle==0 || itsCurrentAngle==180){
				aYShiftValue_DeltaX=0;
			}else{					
				aYShiftValue_DeltaX=(-(int)(aDelta_X*Math.sin(Math.toRadians(itsCurrentAngle))));							
			}
			// A horizontal flip reverses the change's direction, so both components are negated.
			if(isFlippedHorizontal){
				aXShiftValue_DeltaX=-aXShiftValue_DeltaX;
				aYShiftValue_DeltaX=-aYShiftValue_DeltaX;
			}
			updateRoiShift(aXShiftValue_DeltaX, aYShiftValue_DeltaX);
		}	
		
		// A y change is handled the same way: at 0 degrees a change of 20 gives (0, -20), moving
		// the source 20 down.
		if (theOY!=itsImageEditingParameters.getYCoordinateCurrentValue()) {
			
			int aDelta_Y = theOY-itsImageEditingParameters.getYCoordinateCurrentValue();	
			int aYShiftValue_DeltaY=0;
			int aXShiftValue_DeltaY =0;						
			if(itsCurrentAngle==90 || itsCurrentAngle==270){
				aYShiftValue_DeltaY=0;
			}else{
				aYShiftValue_DeltaY= (-(int)(aDelta_Y*Math.cos(Math.toRadians(itsCurrentAngle))));				
			}			
			if(itsCurrentAngle==0 || itsCurrentAngle==180){
				aXShiftValue_DeltaY=0;
			}else{
				aXShiftValue_DeltaY= (-(int)(aDelta_Y*Math.sin(Math.toRadians(itsCurrentAngle))));							
			}			
			if(isFlippedVertical){
				aXShiftValue_DeltaY=-aXShiftValue_DeltaY;
				aYShiftValue_DeltaY=-aYShiftValue_DeltaY;
			}
			updateRoiShift(aXShiftValue_DeltaY, aYShiftValue_DeltaY);
		}				
		Point2D aCurrentCentre_OnScreen = new Point2D.Double();				
		aCurrentCentre_OnScreen.setLocation(itsImageArea.getBounds2D().getCenterX(), itsImageArea.getBounds2D().getCenterY());				
		itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
		// The entered values become the stored centre as given, not recomputed from the new source
		// rectangle.
		itsImageEditingParameters.setXCoordinateCurrentValue(theOX);
		itsImageEditingParameters.setYCoordinateCurrentValue(theOY);		
		itsTopFrame.setImageParameters(itsImageEditingParameters);		
		
		revalidate();
		repaint();
		
	}
	
	/**
	 * Centre of the loaded image in image pixels, e.g. (350, 280) for 700x560.
	 */
	public void shiftImageToCentre(){
		shiftImageIfCoordEnteredByUser(itsImageWidth/2, itsImageHeight/2);
	}
	
	public int getCurrentAngle(){
		return itsCurrentAngle;
	}	
	
	/**
	 * Restores the on-screen image centre saved before a re-layout. The saved centre is rescaled
	 * by old initial width / new initial width after allowing for the change in blank margin.
	 * Example: old rect x 0 width 800, new x 0 width 400, ratio 2; saved centre x 500 maps to 250;
	 * a current centre of 200 gives -50 screen, -100 offscreen at 0.5, so the source moves 100
	 * left and the image 50 right.
	 */
	public void shiftImageAsPerLastLocation(boolean theResized, boolean theFramedRemoved){						

		Rectangle2D aCurrentInitialRect = itsImageEditingParameters.getImageRectInitial();
		
		double aPreviousCentreX = itsImageEditingParameters.getImageCentrePoint().getX();
		double aPreviousCentreY = itsImageEditingParameters.getImageCentrePoint().getY();
		
		double aScaleRatio = itsPreviousInitialRect.getWidth()/aCurrentInitialRect.getWidth();
		//set the Blank image width gap at beginning and end due image scaling during image resize or frame removed ops
		//for the new situation, blank width gap at beginning of width will be x* thatand y gap will be y* that
		//so aWidthDiff =  x* that - this.
		double aBlankWidthDiff,aBlankHeightDiff;
		if(aScaleRatio>=1){
			aBlankWidthDiff = aCurrentInitialRect.getX()*aScaleRatio - itsPreviousInitialRect.getX();					
			aBlankHeightDiff= aCurrentInitialRect.getY()*aScaleRatio - itsPreviousInitialRect.getY();				
		}else{
			aBlankWidthDiff = aCurrentInitialRect.getX() - itsPreviousInitialRect.getX()/aScaleRatio;	
			aBlankHeightDiff= aCurrentInitialRect.getY() - itsPreviousInitialRect.getY()/aScaleRatio;
		}
		
		double aPreviousCentreX_New=0,aPreviousCentreY_New=0;
		
		if(aScaleRatio<1){
			aPreviousCentreX_New = aPreviousCentreX/aScaleRatio;
			aPreviousCentreX_New =aPreviousCentreX_New + aBlankWidthDiff;
			
		}else{
			aPreviousCentreX_New= aPreviousCentreX + aBlankWidthDiff;
			aPreviousCentreX_New = aPreviousCentreX_New/aScaleRatio;
		}
		
		if(aScaleRatio<1){
			aPreviousCentreY_New = aPreviousCentreY/aScaleRatio;
			aPreviousCentreY_New =aPreviousCentreY_New + aBlankHeightDiff;
			
		}else{
			aPreviousCentreY_New= aPreviousCentreY + aBlankHeightDiff;
			aPreviousCentreY_New = aPreviousCentreY_New/aScaleRatio;
		}	

		//calculate shift distance
		double aCurrentCentreX = itsImageArea.getBounds2D().getCenterX();
		double aCurrentCentreY = itsImageArea.getBounds2D().getCenterY();			
		
		//find shift vector for ROIs
		double aDeltaX_Onscreen =aCurrentCentreX - aPreviousCentreX_New;
		double aDeltaY_Onscreen =aCurrentCentreY - aPreviousCentreY_New;
		int aDeltaX_Offscreen=0, aDeltaY_Offscreen=0;		
		if(itsCurrentMagnification==0){		//when image is not yet zoomed
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsInitialMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsInitialMagnification);			
		}else{
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsCurrentMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsCurrentMagnification);			
		}		
		
		// With no resize, no frame removal and an unchanged scale, only the image and outline
		// move; otherwise the ROIs move with them.
		if(!theResized && !theFramedRemoved && aScaleRatio==1)
			updateImageWithoutROI(aDeltaX_Offscreen, -aDeltaY_Offscreen);
		else
			updateRoiShift(aDeltaX_Offscreen, -aDeltaY_Offscreen);
		
		itsROIManager.calculatePreviousOffScreen();
		
	}
	
	// shift ROIs if image is resized or frame is removed, its replica of the function shiftImageAsPerLastLocation
	public void shiftROIAsPerLastLocation(){
		
		Rectangle2D aCurrentInitialRect = itsImageEditingParameters.getImageRectInitial();
		
		double aPreviousCentreX = itsImageEditingParameters.getImageCentrePoint().getX();
		double aPreviousCentreY = itsImageEditingParameters.getImageCentrePoint().getY();
		
		double aScaleRatio = itsPreviousInitialRect.getWidth()/aCurrentInitialRect.getWidth();
		//set the Blank image width gap at beginning and end due image scaling during image resize or frame removed ops
		//for the new situation, blank width gap at beginning of width will be x* thatand y gap will be y* that
		//so aWidthDiff =  x* that - this.
		double aBlankWidthDiff,aBlankHeightDiff;
		if(aScaleRatio>=1){
			aBlankWidthDiff = aCurrentInitialRect.getX()*aScaleRatio - itsPreviousInitialRect.getX();					
			aBlankHeightDiff= aCurrentInitialRect.getY()*aScaleRatio - itsPreviousInitialRect.getY();				
		}else{
			aBlankWidthDiff = aCurrentInitialRect.getX() - itsPreviousInitialRect.getX()/aScaleRatio;	
			aBlankHeightDiff= aCurrentInitialRect.getY() - itsPreviousInitialRect.getY()/aScaleRatio;
		}
		
		double aPreviousCentreX_New=0,aPreviousCentreY_New=0;
		
		if(aScaleRatio<1){
			aPreviousCentreX_New = aPreviousCentreX/aScaleRatio;
			aPreviousCentreX_New =aPreviousCentreX_New + aBlankWidthDiff;
			
		}else{
			aPreviousCentreX_New= aPreviousCentreX + aBlankWidthDiff;
			aPreviousCentreX_New = aPreviousCentreX_New/aScaleRatio;
		}
		
		if(aScaleRatio<1){
			aPreviousCentreY_New = aPreviousCentreY/aScaleRatio;
			aPreviousCentreY_New =aPreviousCentreY_New + aBlankHeightDiff;
			
		}else{
			aPreviousCentreY_New= aPreviousCentreY + aBlankHeightDiff;
			aPreviousCentreY_New = aPreviousCentreY_New/aScaleRatio;
		}	

		//calculate shift distance
		double aCurrentCentreX = itsImageArea.getBounds2D().getCenterX();
		double aCurrentCentreY = itsImageArea.getBounds2D().getCenterY();			
		
		//find shift vector for ROIs
		double aDeltaX_Onscreen =aCurrentCentreX - aPreviousCentreX_New;
		double aDeltaY_Onscreen =aCurrentCentreY - aPreviousCentreY_New;
		int aDeltaX_Offscreen=0, aDeltaY_Offscreen=0;		
		if(itsCurrentMagnification==0){		//when image is not yet zoomed
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsInitialMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsInitialMagnification);			
		}else{
			aDeltaX_Offscreen = (int)(aDeltaX_Onscreen/itsCurrentMagnification);
			aDeltaY_Offscreen = (int)(aDeltaY_Onscreen/itsCurrentMagnification);			
		}
		int aXShiftValue_DeltaX = aDeltaX_Offscreen;
		int aYShiftValue_DeltaX =-aDeltaY_Offscreen;		
		itsROIManager.updateRoiShift(-aXShiftValue_DeltaX*getCurrentMagnification(),
		aYShiftValue_DeltaX*getCurrentMagnification());	
		
		
		AffineTransform aTransform = new AffineTransform();
		aTransform.translate(-aXShiftValue_DeltaX*getCurrentMagnification(),
		aYShiftValue_DeltaX*getCurrentMagnification());	
		itsImageArea = itsImageArea.createTransformedArea(aTransform);
		itsROIManager.calculatePreviousOffScreen();
	}
	
	public void setMbyZValue(float theMbyZValue){
		
		itsMbyZValue = theMbyZValue;
		
	}
	
	
	public void setFrameRemoved(boolean theFrameRemoved){
		
		isFrameRemoved = theFrameRemoved;
		
	}
	
	
	public boolean isFlippedHorizontal(){
		return isFlippedHorizontal;
	}
	
	
	public boolean isFlippedVertical(){
		return isFlippedVertical;
	}
	

	/**
	 * Maps displayed-image pixels to image-as-loaded pixels: inverse rotation, truncation, then
	 * unflip. With no rotation and a horizontal flip of a 1000-pixel image, 300 becomes 700. If
	 * the transform cannot be inverted the point passes through unrotated.
	 */
	public Point getUpdatedCoordinates(int theOX,int theOY){
		
		
		Point2D aPointBeforeRotation = new Point(theOX,theOY);
		try {			
			if(getRotationalTransformation()!=null)
				aPointBeforeRotation = getRotationalTransformation().inverseTransform(aPointBeforeRotation, null);			
		} catch (NoninvertibleTransformException e) {}
		
		theOX=(int) aPointBeforeRotation.getX();
		theOY=(int) aPointBeforeRotation.getY();		
		if(isFlippedHorizontal)
			theOX = getImageWidth()-theOX;
		if(isFlippedVertical)
			theOY = getImageHeight()-theOY;
		
		return new Point(theOX, theOY);		
	}
	
	/**
	 * Runs the other way to its name: flips first, then applies the rotation transform itself,
	 * since inverting the inverse gives the transform, yielding displayed pixels. The argument
	 * point is changed in place when a flip is set.
	 */
	public Point getPointBeforeRotationAndFlip(Point thePointAfterRotation){
		
		
		Point aPointBeforeRotationAndFlip = null; 
		if(isFlippedHorizontal)
			thePointAfterRotation.x =getImageWidth()-thePointAfterRotation. x;
		
		if(isFlippedVertical)
			thePointAfterRotation.y =getImageHeight()-thePointAfterRotation. y;
		
		Point2D aTempPoint = new Point(thePointAfterRotation.x, thePointAfterRotation.y);
		
		try {	
			if(getRotationalTransformation() != null){
				AffineTransform at = getRotationalTransformation();
				aTempPoint = at.createInverse().inverseTransform(aTempPoint, null);
			}
			
		} catch (NoninvertibleTransformException e) {
			
			e.printStackTrace();
		}
		aPointBeforeRotationAndFlip = new Point((int)aTempPoint.getX(), (int)aTempPoint.getY());		
						
		return aPointBeforeRotationAndFlip;		
	}
	
	public void setBeingExported (boolean isGettingExported){
		isBeingExported=isGettingExported;
	}
	
	public int getInitialScaleAtLoading(){
		return itsInitialScaleAtLoading;
	}
	
	public void openROIPlotSpectrumDialog(){
		itsROIManager.calculatePointsInsideRoi();	
	}
	
	public int getDestinationWidth(){
		return itsDestWidth; 
	}
	
	public int getDestinationHeight(){
		return itsDestHeight;
	}

    /**
     * Sends the clicked scan's m/z and intensity lists to one spectrum panel: the plot dialog's
     * panel in the frame view when it is analysing this frame and the selected panel is 2D, or the
     * multidimensional view's panel when that pane is visible for a 2D selection. The chart's
     * dataset is replaced by a single series, named by the scan number.
     */
    public void updateSpectrumStatusAndPlotInfo(SpecificScanDataInfo theSpecificScanDataInfo) {

        List aPeakDataList = new ArrayList();
        aPeakDataList.add(theSpecificScanDataInfo.getMbyZValues());
        aPeakDataList.add(theSpecificScanDataInfo.getIntensityValues());

        int aScanNum = theSpecificScanDataInfo.getScanNo();
        SpectrumPanel aSpectrumPanel = null;
        OpticalImagePanel aOpticalImagePanel = (OpticalImagePanel) itsTopFrame.getMVImageManager().getSelectedPanel();

        if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW) {

            if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null
                    && itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()
                    && ((TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber() == itsFrameViewFrameNumber) && (aOpticalImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_2D))) {

                aSpectrumPanel = itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel();

                itsTopFrame.getMVImageManager().getPlotSpectrumDlg().setSpectrumScanNum(aScanNum);
            }
        } else if (((aOpticalImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_2D) && (TopFrame.ACTIVE_FRAME.getMultiViewVisibleIndexTreeset().contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)))) {

            aSpectrumPanel = TopFrame.ACTIVE_FRAME.getPlotSpectrumPanelMultiView();

            TopFrame.ACTIVE_FRAME.setScanPeakDataList(aPeakDataList);
            TopFrame.ACTIVE_FRAME.setSpectrumScanNum(aScanNum);
        }

        if (aSpectrumPanel != null) {
            XYSeriesCollection aDataset = new XYSeriesCollection();

            XYSeries aSeries = aSpectrumPanel.createPeakDataSeries(aPeakDataList, SpectrumPanel.FIRST_SERIES_INDEX);

            aDataset.addSeries(aSeries);

            aSpectrumPanel.setSpectrumName(aScanNum + "");

            aSpectrumPanel.getChartPanel().getChart().getXYPlot().setDataset(aDataset);

            if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null) {
                itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getStatusBar().setText(aSpectrumPanel.getScanInformation(aScanNum));
            }
            // The position part of this status text is fixed at 0.0, 0.0; only the scan number
            // varies.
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

    /**
     * Source-over blending at the given opacity, e.g. 0.7 in coregisterImage.
     */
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

    public void setFloatingImagePanelTobeOverlay(FloatingImagePanel theOpticalImagePanel, boolean isZoomRequired) {
        this.itsFloatingImagePanelTobeOverlay = theOpticalImagePanel;
        // When asked, zooms the new overlay by calling its zoomImage with 60.0 for both values.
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

    public void setImagesToBeCoregistered(boolean theImagesTobeCoregistered) {
        this.isImagesTobeCoregistered = theImagesTobeCoregistered;
    }

    public void setMarkerOnLastPosition() {
    }

    /**
     * Places the marker at the destination centre; the offscreen copy stays in displayed pixels,
     * unlike a click, which stores image-as-loaded pixels.
     */
    public void setMarkerInitialPosition() {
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

    /**
     * Turns masking off, re-enables the masking action while ROIs remain, then pushes the
     * parameters and repaints.
     */
    public void performUnMasking() {
        itsImageEditingParameters.setROIMasked(false);
        if (itsROIManager.getRoiList().size() > 0) {
            itsTopFrame.getROIMaskingAction().setEnabled(true);
        }
        itsTopFrame.setImageParameters(itsImageEditingParameters);
        repaint();
    }

    /**
     * Same mapping and edge rules as the scan lookup in mouseClicked, without the mask check or
     * the cross-hair update.
     */
    public SpecificScanDataInfo getSpecificScanDataInfoFromScreenCoordinates(int theScreenX, int theScreenY) {

        SpecificScanDataInfo aSpecificScanDataInfo = null;
        Point aUpdatedLoc = getUpdatedCoordinates(offScreenX(theScreenX), offScreenY(theScreenY));
        int aOffScreenX = aUpdatedLoc.x;
        int aOffScreenY = aUpdatedLoc.y;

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
        // point is divided by the load-time scale to get a one-based scan cell; for example,
        // offscreen (250, 120) at scale 5 becomes cell (51, 25).
        if (aOffScreenX > 0 && aOffScreenY > 0 && aOffScreenX < itsImageWidth && aOffScreenY < itsImageHeight) {
            aSpecificScanDataInfo = getSelectedPlotSpectrumData(aOffScreenX / Math.max(1, itsInitialScaleAtLoading) + 1, aOffScreenY / Math.max(1, itsInitialScaleAtLoading) + 1);
        }
        return aSpecificScanDataInfo;
    }

    public void setViewGrid(boolean theViewGrid) {
        this.isViewGrid = theViewGrid;
    }

    /**
     * Makes the next coregisterImage pass recompute the marker offsets.
     */
    public void resetOverlayVariables() {
        isCalculateOnce = true;
    }

    public void setBufferedImage(BufferedImage theBufferedImage) {
        this.itsBufferedImage = theBufferedImage;
    }

    public void setSrcRectangle(Rectangle theSrcRectangle) {
        // Stores a new rectangle, so later shifts of this panel's source do not change the
        // caller's rectangle.
        this.itsSrcRect = new Rectangle(theSrcRectangle.x, theSrcRectangle.y, (int) theSrcRectangle.getBounds2D().getWidth(), (int) theSrcRectangle.getBounds2D().getHeight());
    }

    /**
     * Draws the overlay's source rectangle stretched over the whole destination at 70 percent
     * opacity. The composite is not reset, so everything drawn later in the same paint pass is
     * translucent too.
     */
    private void coregisterImage(Graphics2D theGraphics2D) {
        if (itsFloatingImagePanelTobeOverlay != null) {
            theGraphics2D.setComposite(makeComposite(0.7F));
            Point2D aInitialCentre_OnScreen = new Point2D.Double(itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterX(), itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterY());
            itsFloatingImagePanelTobeOverlay.getImageParameters().setImageCentrePoint(aInitialCentre_OnScreen);
            // First pass after a reset: measures the markers' offscreen difference and the screen
            // offset between this panel's marker and where the overlay's marker falls on screen in
            // the overlay.
            if (isCalculateOnce) {

                int axOffscreen = itsFloatingImagePanelTobeOverlay.getOffScreenXMarkerPosition();
                int ayOffscreen = itsFloatingImagePanelTobeOverlay.getOffScreenYMarkerPosition();
                itsXOffScreenDiff = getOffScreenXMarkerPosition() - axOffscreen;
                itsYOffScreenDiff = getOffScreenYMarkerPosition() - ayOffscreen;

                int aScreenX = itsFloatingImagePanelTobeOverlay.ScreenX(axOffscreen);
                int aScreenY = itsFloatingImagePanelTobeOverlay.ScreenY(ayOffscreen);

                itsXShift1 = getXMarkerPosition() - aScreenX;
                itsYShift1 = getYMarkerPosition() - aScreenY;

                itsOverlayDestWidth = itsFloatingImagePanelTobeOverlay.getDestinationWidth();
                itsOverlayDestHeight = itsFloatingImagePanelTobeOverlay.getDestinationHeight();
                if (isImageCoregistrationDialogOpened) {

                    itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();
                }
                isCalculateOnce = false;
            }
            int dx1 = 0, dy1 = 0, dx2 = itsDestWidth, dy2 = itsDestHeight;

            // The shift runs when either offscreen difference is nonzero. Markers that
            // already line up on both axes skip the whole realignment.
            if (itsXOffScreenDiff != 0 || itsYOffScreenDiff != 0) {

                double aDestWidth = itsDimension.getWidth();
                double aImageWidth = itsFloatingImagePanelTobeOverlay.getSrcRactangle().width;
                double aDestHeight = itsDimension.getHeight();
                double aImageHeight = itsFloatingImagePanelTobeOverlay.getSrcRactangle().height;

                // Screen offsets become overlay source pixels through panel size / overlay source
                // size: a 600-pixel panel over a 300-pixel source gives 2, so a 40-pixel offset
                // moves the source 20 pixels. The outline and handles move by that amount times
                // the overlay's magnification, and the offsets are zeroed so the shift happens
                // once.
                double aXRatio = aDestWidth / aImageWidth;
                double aYRatio = aDestHeight / aImageHeight;

                // shift the overlay source so that both markers coincide
                itsFloatingImagePanelTobeOverlay.getSrcRactangle().x = (int) (itsFloatingImagePanelTobeOverlay.getSrcRactangle().x - itsXShift1 / aXRatio);
                itsFloatingImagePanelTobeOverlay.getSrcRactangle().y = (int) (itsFloatingImagePanelTobeOverlay.getSrcRactangle().y - itsYShift1 / aYRatio);

                itsXOffScreenDiff = 0;
                itsYOffScreenDiff = 0;

                AffineTransform aTransform1 = new AffineTransform();
                aTransform1.translate(itsXShift1 / aXRatio * itsFloatingImagePanelTobeOverlay.getCurrentMagnification(), itsYShift1 / aYRatio * itsFloatingImagePanelTobeOverlay.getCurrentMagnification());

                itsFloatingImagePanelTobeOverlay.setImageArea(itsFloatingImagePanelTobeOverlay.getImageArea().createTransformedArea(aTransform1));

                Point2D aCurrentCentre_OnScreen = new Point2D.Double(itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterX(), itsFloatingImagePanelTobeOverlay.getImageArea().getBounds2D().getCenterY());
                itsFloatingImagePanelTobeOverlay.getImageParameters().setImageCentrePoint(aCurrentCentre_OnScreen);
                itsFloatingImagePanelTobeOverlay.updateHandles(aTransform1);
                itsFloatingImagePanelTobeOverlay.setMinXAndYPositionCoordinates();

                itsXShift1 = 0;
                itsYShift1 = 0;
            }

            int sx1 = itsFloatingImagePanelTobeOverlay.getSrcRactangle().x, sy1 = itsFloatingImagePanelTobeOverlay.getSrcRactangle().y, sx2 = itsFloatingImagePanelTobeOverlay.getSrcRactangle().x + itsFloatingImagePanelTobeOverlay.getSrcRactangle().width,
                    sy2 = itsFloatingImagePanelTobeOverlay.getSrcRactangle().y + itsFloatingImagePanelTobeOverlay.getSrcRactangle().height;

            theGraphics2D.drawImage(itsFloatingImagePanelTobeOverlay.getBufferedImage(), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, this);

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
            // After each overlay paint the markers are switched off on both panels.
            setShowMarker(false);
            itsFloatingImagePanelTobeOverlay.setShowMarker(false);
            itsFloatingImagePanelTobeOverlay.repaint();

        }
    }

    public void setImageWidth(int theImageWidth) {
        this.itsImageWidth = theImageWidth;
    }

    /**
     * A blue cross 17 pixels across, centred on the marker's screen position.
     */
    public void showMarkersOnImages(Graphics2D theGraphics2D) {
        theGraphics2D.setPaint(Color.blue);

        theGraphics2D.drawLine(itsXMarkerCoregistration - 8, itsYMarkerCoregistration, itsXMarkerCoregistration + 8, itsYMarkerCoregistration);
        theGraphics2D.drawLine(itsXMarkerCoregistration, itsYMarkerCoregistration - 8, itsXMarkerCoregistration, itsYMarkerCoregistration + 8);
    }

    /**
     * Setting 0 returns every conversion to the initial-magnification fallback.
     */
    public void setCurrentMagnification(double theCurrentMagnification) {
        this.itsCurrentMagnification = theCurrentMagnification;
    }

    /**
     * Six vertical and six horizontal lines at multiples of one sixth of the source size, measured
     * from offscreen 0 and mapped through the current source corner; with corner 0, width 300 and
     * magnification 2 the vertical lines fall at 0, 100, and so on up to 500.
     */
    public void showGridOnCoregisterImages(Graphics2D theGraphics2D) {
        theGraphics2D.setPaint(Color.black);

        int aNoOfGrids = 6;

        for (int i = 0; i < aNoOfGrids; i++) {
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
