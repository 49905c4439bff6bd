package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.gui.TopFrame;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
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

public class OpticalImagePanel extends JPanel implements MouseMotionListener,MouseListener{



	boolean isImagesTobeCoregistered = false; 

	boolean isViewGrid = false; // when grid is displayed on image
	
	private static final int MINIMUM_IMAGE_WIDTH=50;
	
	private static final int MINIMUM_IMAGE_HEIGHT=35;
	private static final int ROTATION_ANGLE_DEAULT = 5;
	
	
	protected BufferedImage itsBufferedImage;
	protected BufferedImage itsOriginalImage;
	protected String itsImagePath="";
	
	protected Dimension itsDimension;
	
	
	private ArrayList itsPoints=new ArrayList();
	
	protected MVTopFrame itsTopFrame;
	
	boolean isClickedAtCentreOfRoi = false;
	
	boolean isClickedAtHandleOfRoi = false;
	
	ArrayList itsPreviousPointList= new ArrayList();
	
	
	
	
	private int X_SHIFT_VALUE_LEFT_RIGHT=10;
	
	private int Y_SHIFT_VALUE_LEFT_RIGHT=0;
	
	private int X_SHIFT_VALUE_UP_DOWN=0;
	
	private int Y_SHIFT_VALUE_UP_DOWN=10;
	
	
	
	private int INITIAL_X_CORODINATE_DISPLAY_ROI=12;
	
	private int INITIAL_Y_CORODINATE_DISPLAY_ROI=5;
	
	private Color COLOR_DISPLAY_ROI_ON_IMAGE=Color.blue;
	
	protected int itsImageWidth;
	
	protected int itsImageHeight;
	
	private boolean isRotateRight;
	
	
	

	protected double itsCurrentMagnification=0.0;

	protected double itsInitialMagnification=1;
	
	protected int itsInitialScaleAtLoading;

	protected double itsZoomValue;

	private double itsZoomWhenDragingStarted=0.0;
	private Point itsOffSrceenOldPosition; // this is drawn off the screen in
											// graphics.

	protected int itsCurrentAngle=0;

	protected double itsZoomScale=1;
    
	protected double itsZoomStep;

	private Point itsOldPosition;

	// Out variables
	protected Rectangle itsSrcRect;

	protected int itsDestWidth;

	protected int itsDestHeight;
    
	
	
	
	private boolean isZoomOnDrag = false; // if true disable drag, enable zoom
											// on drag


	
	
	private boolean isSetToOriginal = false;
	
	private double itsPreviousMagnification = 0.0;
	private int itsRoiCount =1;
	private boolean isInvertSelection=false;
	
		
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
	 * Zoom levels in ascending order. zoomIn stops at the last entry.
	 */
	private static final double itsZoomLevelsForDisplay[] ={10,15,20,30,40,50,60,70,80,90,100,110,125,150,200,300,400,500,600,700,800,900,1000,1100,1200,1300,1400,1500,1600};
	
	protected int itsSrcRectLowerLeftX_Old =0;
	protected int itsSrcRectLowerLeftX_New =0;
	protected int itsSrcRectUpperLeftY_Old =0;
	protected int itsSrcRectUpperLeftY_New =0;
	protected boolean isShownOnMaximizeDlg = false;
	private boolean isSplitPaneResized = false;
	
	
	public void setSplitPaneResized(boolean theSplitPaneResized) {
		isSplitPaneResized = theSplitPaneResized;
	}
	
	protected int itsImageType;
	
	
	private ROIManager itsROIManager;
	
	protected Area itsImageArea;
	
	private boolean isFlippedHorizontal=false;
	private boolean isFlippedVertical=false;
	protected	int itsFrameViewFrameNumber =0;

	//	 ivars setting the image parameters
	protected ImageEditingParameters itsImageEditingParameters=new ImageEditingParameters();
	protected float itsMbyZValue;
	protected Rectangle2D	itsPreviousInitialRect = new	Rectangle2D.Double();
	private JPopupMenu  itsPopUpMenu;
	
	
	protected boolean isFrameRemoved;
	protected boolean isFloatableOverlayOpticalImagePanel = false ;
	
	protected AffineTransform itsRotatedTransform=new AffineTransform();
	
	private boolean isBeingExported=false;
	
	
	private int itsXMarkerCoregistration;
    private int itsYMarkerCoregistration;
    
    private int itsXOffScreenMarkerCoregistration;
    private int itsYOffScreenMarkerCoregistration;
	
	private boolean isImageCoregister=false;
	
	private boolean isMouseClickedForCoregister=false;
	
	private boolean isShowMarker = false;
	
	private boolean isMouseClickedOnCenterOfSourceImage;
	
	private boolean isMouseClickedOnHandleOfSourceImage;
	
	protected boolean isImageCoregistrationDialogOpened = false;
    FloatingImagePanel itsFloatingImagePanelTobeOverlay;

	public  OpticalImagePanel(MVTopFrame theTopFrame)
	{
	
		itsTopFrame=theTopFrame;
		setBorder(BorderFactory.createRaisedBevelBorder());
		addMouseListener(this);
		addMouseMotionListener(this);
		this.addComponentListener(new ComponentAdapter() {
		public void componentResized(ComponentEvent theCompEvent) {
			
				// Other resizes leave the source rectangle and magnification unchanged.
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
	 * This constructor sets no border, listeners, popup menu or ROI manager, and leaves itsSrcRect
	 * unset. If reading fails, itsBufferedImage stays null.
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


	public void initializeRoiManager(ArrayList theRoiList) {
		itsROIManager=new ROIManager(itsTopFrame,theRoiList,this);
		// The next ROI number follows the existing list. Three ROIs give a count of 4.
		itsRoiCount = theRoiList.size()+1;
	}
		
	/**
	 * Points every ROI held by the manager at this panel and frame.
	 */
	public void setPanelForRoiList()
	{
		for (int k = 0; k < itsROIManager.getRoiList().size(); k++) {
			Roi aRoi = (Roi) itsROIManager.getRoiList().get(k);
			aRoi.setTopFrame(itsTopFrame);
			aRoi.setOpticalImagePanel(this);
		}			
	}
	 
	
	public void paintComponent(Graphics g) 
	{
		Graphics2D aGraphics2D=(Graphics2D)g;
		aGraphics2D.setColor(Color.BLACK);
        // The black fill after super paints the area the image does not cover.
        super.paintComponent(aGraphics2D);
        aGraphics2D.fillRect(0,0,getWidth(),getHeight());
        if(itsBufferedImage!=null)
        {
			aGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
			aGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			aGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			aGraphics2D.drawImage(itsBufferedImage,0,0,itsDestWidth,itsDestHeight,itsSrcRect.x,itsSrcRect.y,itsSrcRect.x+itsSrcRect.width,itsSrcRect.y+itsSrcRect.height,this);
			// Coregistration drawing takes precedence over the markers, and the grid is drawn in
			// either case.
			if(isImageCoregister)
			coregisterImage(aGraphics2D);
			else
			if(isShowMarker())
			showMarkersOnImages(aGraphics2D);
			
			
			if(isViewGrid)
				showGridOnCoregisterImages(aGraphics2D);
            }
        itsROIManager.drawRoi(aGraphics2D);
        
		// Masking applies only on tabs 0 and 2.
		if(TopFrame.ACTIVE_FRAME.getSelectedTab() ==0 || TopFrame.ACTIVE_FRAME.getSelectedTab() ==2) {
				applyROIMasking(aGraphics2D);
		}
        
		
        // ROIs are drawn again so their outlines sit above the black mask fill.
        itsROIManager.drawRoi(aGraphics2D);
		displayRoiNameListOnImage(aGraphics2D);
		// While the ROI draw dialog is open, the cross-hair is not drawn.
		if(itsROIManager.isRoiDrawDlgOpened())
			return;
		
			// draw the plot spectrum cross-hair
			if(itsTopFrame.getMVImageManager().getSelectedPanel() instanceof OpticalImagePanel &&
			((TopFrame.ACTIVE_FRAME.getSelectedTab()==1  && ((OpticalImagePanel)itsTopFrame.getMVImageManager().getSelectedPanel()).getImageType()==0 && (TopFrame.ACTIVE_FRAME.getMultiViewVisibleIndexTreeset().contains(3)) && !isBeingExported) 
			||(TopFrame.ACTIVE_FRAME.getSelectedTab() == 0 && itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null && itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() && TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber() == itsFrameViewFrameNumber)) && !isShownOnMaximizeDlg)
		{
			// Reached only when the selected panel is an OpticalImagePanel, and this panel is not
			// on the maximize dialog. It also needs either tab 1 with image type 0, view index 3
			// visible and no export in progress, or tab 0 with the plot spectrum dialog analysing
			// this panel's frame.
			aGraphics2D.setColor(Color.RED);
			aGraphics2D.drawLine(itsPlotSpectrumX, 0, itsPlotSpectrumX, itsDestHeight);
			aGraphics2D.drawLine(0, itsPlotSpectrumY, itsDestWidth, itsPlotSpectrumY);
		}
		
        	
	
	}
	
	
	
	
	
	private void applyROIMasking(Graphics2D theGraphics2D) 
	{
			if(itsImageEditingParameters.isROIMasked())
			{
				List aROIList = itsROIManager.getRoiList();
				Area aImageArea=new Area(itsImageArea);
				Rectangle aTempRec = new Rectangle(aImageArea.getBounds());

				// The bounds are grown by one pixel on every side, so the black fill also covers
				// the image's own boundary pixels.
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
		itsDimension=getPreferredSize();
		double aMagnify= getApproximateScale(itsBufferedImage);
		if(itsImageEditingParameters.isImageReDisplayed())
		{
			// On redisplay the earlier magnification is kept as the previous one before being
			// reset below.
			double aPreviousInitialMag=itsImageEditingParameters.getPreviousInitialMagnification(); 
			setPreviousMagnification(aPreviousInitialMag);
		}
		// Zoom scale and destination size start again from the fitted scale on every call.
		itsInitialMagnification=aMagnify;	
		itsZoomScale = itsInitialMagnification;
		itsDestWidth = itsDimension.width;
		itsDestHeight = itsDimension.height;
		setZoomValueToDisplay(aMagnify);
		itsImageEditingParameters.setXCoordinateDefaultValue(itsImageWidth/2);
		itsImageEditingParameters.setXCoordinateMaxValue(itsImageWidth);
		itsImageEditingParameters.setXCoordinateMinValue(0);
		itsImageEditingParameters.setYCoordinateDefaultValue(itsImageHeight/2);
		itsImageEditingParameters.setYCoordinateMaxValue(itsImageHeight);
		itsImageEditingParameters.setYCoordinateMinValue(0);
		// rounded source size, grown by one pixel where it would not fill the panel
		int aDrawingWidth=(int)Math.round(itsDestWidth/aMagnify);
		// With a panel 400 wide at magnification 3, 400/3 rounds to 133, and 133*3=399 is below
		// 400, so the width becomes 134.
		if(aDrawingWidth*aMagnify<itsDestWidth)
			aDrawingWidth++;
		int aDrawingHeight = ( int) Math.round(itsDestHeight/aMagnify);
		if(aDrawingHeight*aMagnify<itsDestHeight)
			aDrawingHeight++;
		// The source rectangle is centred on the image centre. When the view is wider than the
		// image, the origin goes negative: an 800-wide image with a 1000-wide source gives x =
		// 400-500 = -100.
		Rectangle r=new Rectangle(itsImageWidth/2-aDrawingWidth/2,itsImageHeight/2-aDrawingHeight/2,aDrawingWidth,aDrawingHeight);	
		itsSrcRect=r;
		createImageArea();
		// While images are to be coregistered, the display image is not updated here.
		if(!isImagesTobeCoregistered)
		{
		updateImageForDisplay(isResized);
		}
		revalidate();
		repaint();
		
		
	}

	
	public void setImage(String theImagePath,BufferedImage theBufferedImage, int theImageType,int theFrameViewFrameNumber,float theMbyZValue)
	{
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
			if(itsImagePath.length()!=0)
				{
					theBufferedImage=ImageIO.read(new File(itsImagePath));
					long aStartTime=System.currentTimeMillis();
					ReConstituteImageInfo aReConstituteImageInfo=theMVNodeDetailInfo.getReConstituteImageInfo();				
					// A floating overlay panel builds its image from the overlay reconstitution
					// info instead.
					if(isFloatableOverlayOpticalImagePanel)
						aReConstituteImageInfo=theMVNodeDetailInfo.getOverlayReConstituteImageInfo();	
					theBufferedImage =	MVImageManager.createOpticalImage(itsImagePath,aReConstituteImageInfo.getImageDataParameters());
					long aEndTime=System.currentTimeMillis();
			}
			// Integer division gives a whole-number enlargement factor to fit within 800x600. For
			// example, a 200x150 image gives min(4,4)=4, while a 1000x500 image gives min(0,1)=0
			// and is not enlarged.
			itsInitialScaleAtLoading = Math.min(800 / theBufferedImage.getWidth(),600/ theBufferedImage.getHeight());
			if(itsInitialScaleAtLoading > 1 ) {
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
			e.printStackTrace();
		}
	}
	
	
	
	
	public void zoomIn() {
		// Returns with no change when itsZoomValue/100 equals the top entry, 1600.
		if (itsZoomValue/100== itsZoomLevelsForDisplay[itsZoomLevelsForDisplay.length - 1])
			return;
		double aNewMag=getHigherZoomLevel(itsZoomValue);

		if(aNewMag!=itsCurrentMagnification)
		{
			// This is called while itsCurrentMagnification still holds the old value.
			calculatePreviousOffScreen();
			
			// Both corners are captured before adjustSourceRectangle moves the source rectangle,
			// so the translation below can compare the corner before and after the zoom.
			double itsPreviousXCornercoordinate = ScreenXD(0);
			double itsPreviousYCornercoordinate = ScreenYD(0);
			
			double aPreviousMagnification;
			
			// Zero means no zoom step has been applied since loading, so the scale set at load
			// time is the starting point.
			if(itsCurrentMagnification == 0) aPreviousMagnification = itsInitialMagnification;
			else aPreviousMagnification = itsCurrentMagnification;
			
			setZoomValueToDisplay(aNewMag);
			// Zooms about the centre of the panel.
			adjustSourceRectangle(aNewMag,(double) itsDimension.getWidth()/2,(double) itsDimension.getHeight()/2);
			AffineTransform aTrans= new AffineTransform();
			
			 double aSrcRectscreenX = ScreenXD(0);
			 double aSrcRectscreenY = ScreenYD(0);
			
			// move and scale the image area to follow the new source rectangle
			aTrans.translate(((aSrcRectscreenX*aPreviousMagnification/aNewMag)-itsPreviousXCornercoordinate)*aNewMag/aPreviousMagnification, (( aSrcRectscreenY*aPreviousMagnification/aNewMag)-itsPreviousYCornercoordinate)*aNewMag/aPreviousMagnification);
			// The translate is concatenated before the scale, so area points are scaled by the
			// ratio first and then shifted. Going from 2 to 3 scales the area by 1.5.
			aTrans.scale(aNewMag/aPreviousMagnification, aNewMag/aPreviousMagnification);
			itsImageArea=itsImageArea.createTransformedArea(aTrans);
			
			
			updateRoiZoom(aNewMag);
			itsROIManager.calculatePreviousOffScreen();

			itsImageEditingParameters.setPreviousInitialMagnification(aNewMag);
			// Taken after itsImageArea has been transformed, so the stored centre matches the new
			// zoom.
			Point2D aCurrentCentre_OnScreen= new Point2D.Double(itsImageArea.getBounds2D().getCenterX(),itsImageArea.getBounds2D().getCenterY());
			itsImageEditingParameters.setImageCentrePoint(aCurrentCentre_OnScreen);
			itsImageEditingParameters.setZoomCurrentValue(itsZoomValue*100);
			itsTopFrame.setImageParameters(itsImageEditingParameters);
			
			revalidate();
			repaint();
				}
			}


	
	
	
}
