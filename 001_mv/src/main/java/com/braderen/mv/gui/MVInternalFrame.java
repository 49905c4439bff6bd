/*
 * Displays the imaging data of one session node inside a Swing internal frame, in one of three
 * layouts: frame view, overlay view and multiple view. Frame view and overlay view show a row of
 * image panels, one per frame number, above an ImageParametersPanel. Multiple view shows
 * reconstituted 2D, 3D and optical panels, a spectrum plot and the same parameters panel. The
 * frame-number map of MVNodeDetailInfo loaded by the constructor is the shared model:
 * itsFrameViewSelectedFrameNumber picks which entry the getters read and the update methods write
 * and persist through updateNodeDetailInfoDB. initialize must run before update or drawUI, because
 * it creates the visibility sets and picks the first selected frame that the panel builders read;
 * drawUI then tears down and rebuilds panels from those sets.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * This Class gives the information regarding the MVInternal Frame which is used
 * to display images in both the two different modes i.e., Frame View Mode and
 * Multiple View Mode.
 */

public class MVInternalFrame extends JInternalFrame
{

	/**
	 * instance variables that holds the reference of top panel of Multiple View Mode.
	 **/
	private JPanel itsTopPanelMultiView;

	/**
	 * instance variables that holds the reference of Middle panel of Multiple View Mode
	 **/
	private JPanel itsMiddlePanelMultiView;

	/**
	 * instance variables that holds the reference of bottom panel of Multiple View Mode.
	 **/
	private JPanel itsBottomPanelMultiView;

	/**instance variables that holds the reference of top panel of Frame View Mode.
	 * 
	 */
	private JPanel itsTopPanelFrameView;

	/**
	 * instance variables that holds the reference of bottom panel of Frame View Mode.
	 **/
	private JPanel itsBottomPanelFrameView;

	/**
	 * instance variable that holds the reference of 2D view panel of Multiple View Mode.
	 **/
	private OpticalImagePanel its2DImagePanelMultiView;

	/**
	 * instance variable that holds the reference of 3D View Panel of Multiple View Mode
	 **/
	private JPanel its3DImagePanelMultiView;

	/**
	 * instance variable that holds the reference of Optical image panel of Multiple view Mode
	 **/
	private OpticalImagePanel itsOpticalImagePanelMultiView;

	/**
	 * instance variable which holds the reference of plot specturam panel of multiple view mode
	 **/
	private SpectrumPanel itsPlotSpectrumPanelMultiView;

	/**
	 * instance variable that holds the reference of Image parameter panel which contains the
	 * parameters'like,bin size, MZ, DOR, coordinates, tissue image options, etc.
	 **/
	private ImageParametersPanel itsImageParametersPanel;

	/**
	 * instance variable that holds the reference of image panel of Frame View.
	 **/
	private JPanel itsImagePanelFrameView;

	/**
	 * instance variables that hold the reference of Focused Image Panel 
	 **/
	private JPanel itsSelectedPanel;

	/**
	 * static variable that is used in the OpticalImagePanel to set the border of an image if it gets focused.
	 **/
	public static final Color SELECTEDPANELBORDERCOLOR = Color.BLUE;

	/**
	 * static variable that is used in the OpticalImagePanel to set the thickness of border if an image gets focused.
	 **/
	public static final int SELECTEDPANELBORDERWIDTH = 2;

	/**
	 * static constant that holds the value of FRAME_VIEW identifier.
	 **/
	public static final int FRAME_VIEW = 0;

	/**
	 * static constant that holds the value of MULTIDIMENSIONAL_VIEW identifier 
	 */
	public static final int MULTIDIMENSIONAL_VIEW = 1;

	/**
	 * Third tab value: drawUI lays it out exactly like FRAME_VIEW, but updateSelection ignores
	 * clicks in it, and the data getters read the frame's overlay information instead of its main
	 * reconstituted image.
	 */
	public static final int IMAGE_OVERLAY_VIEW = 2;

	/**
	 * instance variable that holds the reference of currently selected tab , i.e., Frame view and Multiple view.
	 */
	private int itsSelectedTab = FRAME_VIEW;

	/**
	 * constant that holds the background color of the optical image panel of Multiple View Mode
	 **/
	private final Color BACKGROUND_COLOR = Color.white;

	/**
	 * constant that holds the value of width of each panel
	 */
	private final int PANEL_WIDTH = 20;

	/**
	 * constant that holds the value of height of Panel
	 */
	private final int PANEL_HEIGHT = 27;

	/**
	 * constant that holds the value of width of EtchedBorder
	 */
	private final int ETCHED_BORDER_WIDTH = 4;

	/**
	 * constant that holds the value of height of EtchedBorder
	 */
	private final int ETCHED_BORDER_HEIGHT = 4;

	/**
	 * instance variable that holds the reference of Top Frame
	 **/
	private TopFrame itsTopFrame;

	/**
	 * instance variable that is used to register MaximizeListener to the JButton
	 **/
	private MaximizeListener itsMaximizeListener;

	/**
	 * instance variable that holds the reference of CloseListener which is used to register to Jbutton
	 **/
	private CloseListener itsCloseListener;

	/**
	 * When false, the multiple-view branch of drawUI keeps the existing middle (spectrum) and
	 * bottom (parameters) panels and rebuilds only the top row; update always sets it back to
	 * true, while the scroll-m/z spectrum mode and updateReConstituteImageInfo set it false.
	 */
	private boolean isToReCreateMidAndBottomMultiViewPanel = true;

	/**
	 * instance variable that hold the last selected frame for Frame View mode
	 */
	private int itsFrameViewSelectedFrameNumber = -1;

	/**
	 * instance variable that holds the scan number of Frame View and Multiple View
	 **/
	private int itsSpectrumScanNum;

	/**
	 * instance variable that holds the reference of the SpecificScanDataInfo class
	 * which stores the mz and intensity values of the current spectrum scan.
	 **/
	private SpecificScanDataInfo itsSpecificScanDataInfo;

	/**
	 * instance variable that holds the scan peak data points.
	 **/
	private List itsScanPeakDataList;

	/**
	 * instance variable that holds the reference of node info that represents the information regarding frames
	 **/
	MVNodeInfo itsMVNodeInfo;

	/**
	 * instance variable that holds the reference of hash map that consists of MVNodeDetailInfo, MVNodeDetailInfo object
	 * holds the frame related information of nodes such as ROI list, EditingParameters , Image DataParameters, etc 
	 */
	Map itsMVNodeDetailInfoMap;

	/**
	 * instance variable that is  used for maintaining the record of frames in Multiple View Mode.
	 */
	private TreeSet<Integer> itsMultiViewVisibleIndexesTreeSet;

	/**
	 * instance variable that is  used for maintaining the record of frames in Frame View Mode.
	 */
	private TreeSet<Integer> itsFrameViewVisibleIndexesTreeSet;

	/**
	 * instance variable that holds the last selected image which was selected during Paste Specific Scan action.
	 */
	private int itsSourceFrameNumberToCopy;

	/**
	 * Holds the 3D view created by get3DImagePanel for the embedded multiple-view panel; the
	 * maximize dialog builds its own separate instance instead of reusing this one.
	 */
	private PeaksView3DNew its3DView;

	private PeaksView3DNew its3DViewForMaxOrHighResDlg;

	/**
	 * Copied into every OpticalImagePanel built afterwards; CloseListener sets it to true before
	 * the rebuild, and initialize resets it to false.
	 */
	private boolean isFrameRemoved = false;

	/**
	 * instance variable that is used to maintain the reference of selected action when multi view mode is selected Like 
	 * Zoom, Extracts Ion image and Scroll mz
	 **/
	private int itsPlotSpectrumMultiViewSelectedActionMode = IAppParameters.PLOTSPECTRUMZOOMMODE;

	/**
	 * Captured from the extract-ion-image button when the spectrum title bar is built, and used by
	 * PlotSpectrumActionListener to un-highlight whichever mode buttons are not selected.
	 */
	private Color itsDefaultBackGroundColor = null;

	/**
	 * These three mode buttons exist only once a multiple-view spectrum title bar has been built;
	 * until then they are null.
	 */
	private JButton itsZoomPlotSpectrumMultiViewBtn = null;

	private JButton itsEIIPlotSpectrumMultiViewBtn = null;

	private JButton itsScrollMzPlotSpectrumMultiViewBtn = null;

	/**
	 * Remembers which multiple-view panel has the focus, so that createMultiDimensionalModeDisplay
	 * can point itsSelectedPanel at the matching newly built panel after every rebuild.
	 */
	private int itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW2DIMAGEINDEX;

	/**
	 * Constructor of this class that initializes the different properties of the MV internal Frames objects.
	 * @param theTopFrame Reference of MVTopFrame
	 */
	public MVInternalFrame(TopFrame theTopFrame, MVNodeInfo theMVNodeInfo, String theTitleImage)
	{
		itsMVNodeInfo = theMVNodeInfo;
		// Reloads the node's frame-number map from the image module using the node ID, then caches
		// whatever map the node returns, so later puts and removes here act on that map.
		itsMVNodeInfo.setMVNodeDetailInfoMap(DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(
				itsMVNodeInfo.getNodeID()));
		itsMVNodeDetailInfoMap = itsMVNodeInfo.getMVNodeDetailInfoMap();

		ClassLoader aImageLoader = getClass().getClassLoader();
		// A null or empty image name leaves the default frame icon; otherwise the icon is resolved
		// under "images/" on the class path.
		if (theTitleImage != null && theTitleImage.length() != 0) {
			setFrameIcon(new ImageIcon(aImageLoader.getResource("images/" + theTitleImage)));
		}
		this.itsTopFrame = theTopFrame;
		// One listener instance of each kind serves every maximize and close button built later;
		// the listeners tell the buttons apart only by their action command text.
		itsMaximizeListener = new MaximizeListener();
		itsCloseListener = new CloseListener();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * This method builds the display of the selected view, opens the data file stream and
	 * registers the mouse listener and key mappings.
	 */
	public void initialize()
	{
		// With an empty detail map no panels are built and the visibility sets stay null; only the
		// title, mouse listener and key bindings below are installed.
		if (itsMVNodeDetailInfoMap.size() != 0) {
			// Re-attaches the top frame to every stored ROI before any panel receives those ROI
			// lists.
			updateRoiList();
			// Has to run before either display is created, because both builders read the
			// visibility sets and the selected frame number it sets.
			initializeVisibilityIndexes();
			if (itsSelectedTab == FRAME_VIEW) {
				createFrameModeDisplay();
			}
			else {
				createMultiDimensionalModeDisplay();
			}

			setFrameRemoved(false);

			// Opens the data file of this node from the project database before any scan data is
			// read for the spectrum below.
			int aDataFileNo = itsMVNodeInfo.getDataFileHeaderInfo().getDataFileNo();
			DBModuleFactory.getDataFileModule().openInputStream(
					itsTopFrame.getProjectManager().getProjectInfo().getDatabasePath(), aDataFileNo);

			// The start-up spectrum is taken at the middle of the data: for an imzML file (a
			// non-empty X coordinate array) the scan is half the coordinate count, e.g. 400
			// coordinates give scan 200; otherwise it is the scan at the grid centre, e.g. a 100
			// by 60 grid asks getScanNumber(50, 30).
			if (((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {
				if (itsMVNodeInfo.getDataFileHeaderInfo().getXCoordinateArrForIMZMLFile().length != 0) {
					itsSpectrumScanNum = getMVNodeDetailInfo().getReConstituteImageInfo()
							.getImageCoordinateList().size() / 2;

				}
				else {
					itsSpectrumScanNum = itsMVNodeInfo.getDataFileHeaderInfo().getScanNumber(
							itsMVNodeInfo.getDataFileHeaderInfo().getXPointsCount() / 2,
							itsMVNodeInfo.getDataFileHeaderInfo().getYPointsCount() / 2);
				}
				itsSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(
						itsMVNodeInfo.getDataFileHeaderInfo(), itsSpectrumScanNum);
			}
		}
		// Title, mouse listener and key bindings are installed even when the map is empty, so a
		// folder node still shows its prompt title.
		updateFrameTitle();
		addMouseListener(new PanelMouseListener());
		addKeyMappings();
	}

	//This method is used for maintaining the visibility of different panels of Multi View And Frame View Mode.
	private void initializeVisibilityIndexes()
	{
		// Seeds the multiple-view set with the integers 0, 1 and 2; the layout code interprets
		// each entry only by comparing it with the IAppParameters MULTIVIEW index constants.
		itsMultiViewVisibleIndexesTreeSet = new TreeSet<Integer>();
		for (int k = 0; k < 3; k++) {
			itsMultiViewVisibleIndexesTreeSet.add(k);
		}

		itsFrameViewVisibleIndexesTreeSet = new TreeSet<Integer>();
		// Every frame number in the map starts visible, and the first key the map's iterator
		// yields becomes the selected frame.
		Iterator<Integer> aItr = itsMVNodeDetailInfoMap.keySet().iterator();
		int k = 0;
		int aFrameNumber;
		while (aItr.hasNext()) {
			aFrameNumber = aItr.next();
			itsFrameViewVisibleIndexesTreeSet.add(aFrameNumber);
			if (k == 0) {
				itsFrameViewSelectedFrameNumber = aFrameNumber;
			}
			k++;
		}
	}

	/**
	 * This method is used for updating the  UI of MVInternalClass on the basis of visible index.
	 * @param theSelectedTab
	 * @param theSelectedImageIndex remove only image update other than this image
	 */
	public void update(int theSelectedTab, int theSelectedImageIndex, boolean isShowOperation)
	{

		// A show operation replaces the multiple-view set with either all four indexes or just the
		// one requested, so showing only 3D leaves the set as {3D}; a hide operation removes one
		// index.
		itsSelectedTab = theSelectedTab;
		// Forces the next drawUI to rebuild the spectrum and parameters panels as well as the top
		// row.
		isToReCreateMidAndBottomMultiViewPanel = true;
		if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
			if (isShowOperation) {
				itsMultiViewVisibleIndexesTreeSet.clear();
				if (theSelectedImageIndex == IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED) {
					itsMultiViewVisibleIndexesTreeSet.add(IAppParameters.MULTIVIEW2DIMAGEINDEX);
					itsMultiViewVisibleIndexesTreeSet.add(IAppParameters.MULTIVIEW3DIMAGEINDEX);
					itsMultiViewVisibleIndexesTreeSet.add(IAppParameters.MULTIVIEWOPTICALIMGAEINDEX);
					itsMultiViewVisibleIndexesTreeSet.add(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX);
				}
				else {
					itsMultiViewVisibleIndexesTreeSet.add(theSelectedImageIndex);
				}

				// Showing the spectrum alone keeps the previous selected index; any other show
				// moves the selection to the smallest visible index.
				if (theSelectedImageIndex != IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX) {
					itsMultiViewSelectedImageIndex = itsMultiViewVisibleIndexesTreeSet.first();
				}
			}
			else {
				// When the hidden panel was the focused one, focus moves to the smallest remaining
				// index; close buttons are disabled when one panel is left, so this set is not
				// emptied through them.
				itsMultiViewVisibleIndexesTreeSet.remove(theSelectedImageIndex);
				if (theSelectedImageIndex == itsMultiViewSelectedImageIndex) {
					itsMultiViewSelectedImageIndex = itsMultiViewVisibleIndexesTreeSet.first();
				}
			}
		}
		else {
			// In frame view only removals change state: the frame number leaves the visible set
			// and the smallest remaining frame number becomes selected; a show operation just
			// redraws.
			if (!isShowOperation) {
				itsFrameViewVisibleIndexesTreeSet.remove(theSelectedImageIndex);
				itsFrameViewSelectedFrameNumber = itsFrameViewVisibleIndexesTreeSet.first();
			}
		}

		drawUI();
	}

	public void drawUI()
	{
		// Frame and overlay tabs share one layout: every multiple-view and frame-view panel is
		// taken out, and the frame-view fields are nulled so createFrameModeDisplay builds them
		// again, since it only builds fields that are null.
		if (itsSelectedTab == FRAME_VIEW || itsSelectedTab == IMAGE_OVERLAY_VIEW) {
			if (itsTopPanelMultiView != null) {
				remove(itsTopPanelMultiView);
			}

			if (itsMiddlePanelMultiView != null) {
				remove(itsMiddlePanelMultiView);
			}

			if (itsBottomPanelMultiView != null) {
				remove(itsBottomPanelMultiView);
			}

			// Revalidates once between removing and rebuilding so the emptied frame is laid out
			// before the new panels arrive.
			revalidate();
			repaint();

			if (itsTopPanelFrameView != null) {
				remove(itsTopPanelFrameView);
			}
			if (itsBottomPanelFrameView != null) {
				remove(itsBottomPanelFrameView);
			}

			itsTopPanelFrameView = null;
			itsBottomPanelFrameView = null;

			createFrameModeDisplay();
			revalidate();
			repaint();
		}
		else {
			if (itsTopPanelMultiView != null) {
				remove(itsTopPanelMultiView);
			}
			// The multiple-view top row is always rebuilt; the middle and bottom fields are nulled
			// (and so rebuilt) only when isToReCreateMidAndBottomMultiViewPanel is true, otherwise
			// the retained panels are added back unchanged.
			itsTopPanelMultiView = null;

			if (isToReCreateMidAndBottomMultiViewPanel) {
				if (itsMiddlePanelMultiView != null) {
					remove(itsMiddlePanelMultiView);
				}
				itsMiddlePanelMultiView = null;

				if (itsBottomPanelMultiView != null) {
					remove(itsBottomPanelMultiView);
				}
				itsBottomPanelMultiView = null;
			}

			if (itsTopPanelFrameView != null) {
				remove(itsTopPanelFrameView);
			}
			if (itsBottomPanelFrameView != null) {
				remove(itsBottomPanelFrameView);
			}

			itsTopPanelFrameView = null;
			itsBottomPanelFrameView = null;
			revalidate();
			repaint();
			createMultiDimensionalModeDisplay();
			revalidate();
			repaint();
		}
	}

	/**
	 * This method creates the Top Panel of Multi view Mode representing the FrameView panels such as 2D, 3D and Optical Image panels.
	 * @return reference of top Panel represents the different frame views likes 2D,3D and Optical Image Panels
	 */
	JPanel createTopPanelMultiView(Dimension theDimension)
	{
		// Lays the visible image panels side by side in a horizontal box sized to the given
		// dimension minus the etched border on each side.
		JPanel aMainPanel = new JPanel();
		aMainPanel.setLayout(new BoxLayout(aMainPanel, BoxLayout.X_AXIS));
		aMainPanel.setBorder(BorderFactory.createEtchedBorder());
		aMainPanel.setPreferredSize(new Dimension((int) theDimension.getWidth() - 2 * ETCHED_BORDER_WIDTH,
				(int) theDimension.getHeight() - 2 * ETCHED_BORDER_HEIGHT));

		JPanel aPanel = null;
		Dimension aDim = null;
		int aWidth = (int) theDimension.getWidth() / 3;
		int aTotalImages = 0;
		int aMiddlePanelButtonHeight = PANEL_HEIGHT;
		// The spectrum lives in the middle panel, not in this row, so it is not counted as an
		// image here.
		if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {

			aTotalImages = itsMultiViewVisibleIndexesTreeSet.size() - 1;
		}
		else {
			aTotalImages = itsMultiViewVisibleIndexesTreeSet.size();
		}
		// Each image gets an equal share of the width inside the borders, e.g. a width of 1208
		// gives (1208 - 8) / 3 = 400 for three images, 600 for two and 1200 for one.
		if (aTotalImages == 3) {
			aWidth = (int) ((theDimension.getWidth() - 2 * ETCHED_BORDER_WIDTH) / 3);
		}
		else if (aTotalImages == 2) {
			aWidth = (int) ((theDimension.getWidth() - 2 * ETCHED_BORDER_WIDTH) / 2);
		}
		else if (aTotalImages == 1) {
			aWidth = (int) (theDimension.getWidth() - 2 * ETCHED_BORDER_WIDTH);
		}

		// Three images, or two with the spectrum visible, use the row height minus the borders;
		// any other combination gets one extra PANEL_HEIGHT (27) of height on top of that.
		if (aTotalImages == 3) {
			aDim = new Dimension(aWidth, (int) theDimension.getHeight() - 2 * ETCHED_BORDER_HEIGHT);
		}
		else if (aTotalImages == 2) {
			if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {
				aDim = new Dimension(aWidth, (int) theDimension.getHeight() - 2 * ETCHED_BORDER_HEIGHT);
			}
			else {
				aDim = new Dimension(aWidth, (int) theDimension.getHeight() - 2 * ETCHED_BORDER_HEIGHT
						+ aMiddlePanelButtonHeight);
			}
		}
		else {
			aDim = new Dimension(aWidth, (int) theDimension.getHeight() - 2 * ETCHED_BORDER_HEIGHT
					+ aMiddlePanelButtonHeight);
		}

		// Children are always added in the fixed order 2D, 3D, optical, whatever the set contains;
		// updateSelection relies on this order when it hit-tests children by position.
		if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEW2DIMAGEINDEX)) {
			aPanel = create2DReConstitueImagePanelMultiView(aDim);
			aMainPanel.add(aPanel);
		}

		if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEW3DIMAGEINDEX)) {
			aPanel = create3DImagePanelMultiView(aDim);
			aMainPanel.add(aPanel);
		}

		if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWOPTICALIMGAEINDEX)) {
			aPanel = createOpticalImagePanelMultiView(aDim, true);
			aMainPanel.add(aPanel);
		}
		return aMainPanel;
	}

	/**
	 * This method is used for creating the 2D image panel for Multi View Mode.
	 * @param theDim represents the dimension of top panel consisting of different panel of frame view
	 * @return Reference of JPanel object consisting of 2D View panel
	 */
	public JPanel create2DReConstitueImagePanelMultiView(Dimension theDim)
	{
		// The 2D panel is wrapped with its title and button bar at NORTH and the image at CENTER;
		// other code reaches the image as child 1 of this wrapper.
		JPanel a2DTopImagePanel = new JPanel(new BorderLayout());
		a2DTopImagePanel.setBorder(BorderFactory.createEtchedBorder());

		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(MenuBundle.getValue("2D_IMAGE_TITLE"));

		// The cast requires the top frame to be an MVTopFrame.
		its2DImagePanelMultiView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		its2DImagePanelMultiView.setFrameRemoved(isFrameRemoved);
		// Subtracts both borders and the title bar from the slot, e.g. a 400 by 300 slot gives a
		// 392 by 265 image area (300 - (27 + 8)).
		its2DImagePanelMultiView.setPreferredSize(new Dimension((int) theDim.getWidth()
				- 2 * ETCHED_BORDER_WIDTH, (int) (theDim.getHeight() - (PANEL_HEIGHT + 2 * ETCHED_BORDER_HEIGHT))));

		// Built from the selected frame's stored reconstitution data; it is null when that frame
		// has no entry, and the panel is then left without an image.
		BufferedImage aBufferedImage = getReConstituteBufferedImage();

		// The panel receives the stored multiple-view 2D ROI list of the selected frame, so ROIs
		// belong to the frame rather than to this panel instance.
		its2DImagePanelMultiView.initializeRoiManager(getMVNodeDetailInfo().getMultiView2DImageROIList());
		its2DImagePanelMultiView.setPanelForRoiList();
		if (aBufferedImage != null) {
			its2DImagePanelMultiView.setImageParameters(getMVNodeDetailInfo()
					.getMultiView2DImageEditingParameters());

			// The empty path tells the panel that the image comes from the BufferedImage argument
			// rather than from a file.
			its2DImagePanelMultiView.setImage("", aBufferedImage, IAppParameters.IMAGE_TYPE_2D,
					itsFrameViewSelectedFrameNumber, getImageDataParameters().getMZCurrentValue());
		}
		a2DTopImagePanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);
		a2DTopImagePanel.add(its2DImagePanelMultiView, BorderLayout.CENTER);

		its2DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
		return a2DTopImagePanel;
	}

	/**
	 * This method is used to create the 3D Image panel for Multi View Mode
	 * @param theDim reference of Dimesion object
	 * @return Reference of JPanel containing 3D View Panel.
	 */
	public JPanel create3DImagePanelMultiView(Dimension theDim)
	{
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(MenuBundle.getValue("3D_IMAGE_TITLE"));
		JPanel a3DTopImagePanel = new JPanel(new BorderLayout());
		a3DTopImagePanel.setBorder(BorderFactory.createEtchedBorder());

		// Uses three border widths instead of two when sizing the 3D area, and the image comes
		// from get3DImagePanel rather than an OpticalImagePanel.
		its3DImagePanelMultiView = get3DImagePanel(new Dimension((int) theDim.getWidth()
				- 3 * ETCHED_BORDER_WIDTH, (int) (theDim.getHeight() - (PANEL_HEIGHT + 2 * ETCHED_BORDER_HEIGHT))));

		a3DTopImagePanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);
		a3DTopImagePanel.add(its3DImagePanelMultiView, BorderLayout.CENTER);

		its3DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
		return a3DTopImagePanel;
	}

	/**
	 * This method is used for creating the Optical image panel for Multi View Mode
	 * @param theDim the reference of Dimension object.
	 * @return create JPanel consisting of Optical Image Panel
	 */
	private JPanel createOpticalImagePanelMultiView(Dimension theDim, boolean isMaximizeButton)
	{
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(MenuBundle.getValue("OPTICAL_IMAGE_TITLE"));
		JPanel aOpticalTopImagePanel = new JPanel(new BorderLayout());
		aOpticalTopImagePanel.setBorder(BorderFactory.createEtchedBorder());
		aOpticalTopImagePanel.setBackground(BACKGROUND_COLOR);

		itsOpticalImagePanelMultiView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		itsOpticalImagePanelMultiView.setFrameRemoved(isFrameRemoved);
		itsOpticalImagePanelMultiView.setPreferredSize(new Dimension((int) theDim.getWidth()
				- 2 * ETCHED_BORDER_WIDTH, (int) (theDim.getHeight() - (PANEL_HEIGHT + 2 * ETCHED_BORDER_HEIGHT))));

		// The stored path is relative to the project's optical images folder; an empty result
		// means no optical image has been imported for this frame.
		String aOpticalImageFilePath = getAbsoluteImagePath(getOpticalImagePathMultiView());

		itsOpticalImagePanelMultiView
				.initializeRoiManager(getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
		itsOpticalImagePanelMultiView.setPanelForRoiList();
		// The image is loaded only when the file still exists on disk; otherwise the panel keeps
		// the optical type so selection logic treats it as an empty optical panel.
		if (aOpticalImageFilePath.length() != 0 && new File(aOpticalImageFilePath).exists()) {
			itsOpticalImagePanelMultiView.setImageParameters(getMVNodeDetailInfo()
					.getMultiViewOpticalImageEditingParameters());
			itsOpticalImagePanelMultiView.setImage(aOpticalImageFilePath, null,
					IAppParameters.IMAGE_TYPE_OPTICAL, itsFrameViewSelectedFrameNumber, 0);
		}
		else {
			itsOpticalImagePanelMultiView.setImageType(IAppParameters.IMAGE_TYPE_OPTICAL);
			// Reaches the maximize button through child indexes: child 0 of the title bar is the
			// button box, because getMaximizeAndCloseButtonPanel adds it before the title text,
			// and child 0 of that box is the maximize button.
			JPanel aPanel = (JPanel) aMaximizeBtnPanel.getComponent(0);
			JButton aMaximizeButton = (JButton) aPanel.getComponent(0);
			aMaximizeButton.setEnabled(false);
		}
		aOpticalTopImagePanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);
		aOpticalTopImagePanel.add(itsOpticalImagePanelMultiView, BorderLayout.CENTER);

		return aOpticalTopImagePanel;
	}

	/**
	 * This method is used for creating the middle panel of MultiView Mode consisted of plot spectrum panel.
	 * @param theDimension Reference of Dimension object.
	 * @return Reference of JPanel containing Plot Spectrum Panel
	 */
	private JPanel createMiddlePanelMultiView(Dimension theDimension)
	{
		// for maintaining the current state of chart panel for multi view mode,so that on each add and remove of plotSpecturm panel state should be shown
		itsPlotSpectrumMultiViewSelectedActionMode = IAppParameters.PLOTSPECTRUMZOOMMODE;

		JPanel aMainPanel = new JPanel(new BorderLayout());
		aMainPanel.setBorder(BorderFactory.createEtchedBorder());
		JPanel aTitleAndMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(MenuBundle
				.getValue("PLOT_SPECTRUM_TITLE"));
		// Falls back to the same middle-of-data scan as initialize when no scan is loaded yet or
		// the scan number is still 0.
		if (itsSpecificScanDataInfo == null || itsSpectrumScanNum == 0) {
			if (itsMVNodeInfo.getDataFileHeaderInfo().getXCoordinateArrForIMZMLFile().length != 0) {

				itsSpectrumScanNum = getMVNodeDetailInfo().getReConstituteImageInfo().getImageCoordinateList()
						.size() / 2;

			}
			else {
				itsSpectrumScanNum = itsMVNodeInfo.getDataFileHeaderInfo().getScanNumber(
						itsMVNodeInfo.getDataFileHeaderInfo().getXPointsCount() / 2,
						itsMVNodeInfo.getDataFileHeaderInfo().getYPointsCount() / 2);
			}

			itsSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(
					itsMVNodeInfo.getDataFileHeaderInfo(), itsSpectrumScanNum);

		}

		// The peak list is a two-element list of m/z values then intensities, wrapped in an outer
		// list so SpectrumPanel receives a list of spectra containing exactly one, drawn in red.
		itsScanPeakDataList = new ArrayList();
		itsScanPeakDataList.add(itsSpecificScanDataInfo.getMbyZValues());
		itsScanPeakDataList.add(itsSpecificScanDataInfo.getIntensityValues());

		List aAllPeakDataList = new ArrayList();
		aAllPeakDataList.add(itsScanPeakDataList);

		// The scan number is used both as the panel's title and as the spectrum name.
		itsPlotSpectrumPanelMultiView = new SpectrumPanel(itsTopFrame, itsSpectrumScanNum + "",
				aAllPeakDataList, Color.RED);
		itsPlotSpectrumPanelMultiView.setSpectrumName(itsSpectrumScanNum + "");
		itsPlotSpectrumPanelMultiView.setPreferredSize(theDimension);
		aMainPanel.add(aTitleAndMaximizeBtnPanel, BorderLayout.NORTH);
		aMainPanel.add(itsPlotSpectrumPanelMultiView, BorderLayout.CENTER);
		return aMainPanel;
	}

	/**
	 * This method is used for creating the bottom panel of Multi View Mode.
	 * @param theDim Reference of Dimension object.
	 * @return Reference of JPanel consiting of Image parmatere filter panel.
	 */
	private JPanel createBottomPanelMultiView(Dimension theDim)
	{
		// New frames can only be added from frame view, so the add button and the image-type
		// choices are disabled in the multiple-view parameters panel.
		itsImageParametersPanel = new ImageParametersPanel(itsTopFrame, getImageDataParameters(),
				getImageEditingParameters());
		itsImageParametersPanel.getAddNewButton().setEnabled(false);

		itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(false);
		itsImageParametersPanel.getOpticalImageRBtn().setEnabled(false);
		return itsImageParametersPanel;
	}

	/**
	 * This method is used for creating the Top Panel consiting of different frame view images views during Frame View Mode.
	 * @param theDimension reference of Dimension object
	 * @return Reference of JPanel consisting of frame images panel.
	 */
	JPanel createTopPanelFrameView(Dimension theDimension)
	{
		// Holds a single child, the frame image row; each level of nesting shrinks the size by 4
		// pixels to leave room for its border.
		JPanel aMainPanel = new JPanel();
		aMainPanel.setLayout(new BoxLayout(aMainPanel, BoxLayout.X_AXIS));
		aMainPanel.setBorder(BorderFactory.createEtchedBorder());
		aMainPanel.setPreferredSize(new Dimension((int) theDimension.getWidth() - 4, (int) theDimension
				.getHeight() - 4));

		JPanel aImagePanel = null;

		int aWidth = (int) theDimension.getWidth();
		Dimension aDim = new Dimension(aWidth - 4, (int) theDimension.getHeight() - 4);

		aImagePanel = createImagePanelFrameView(aDim);
		aMainPanel.add(aImagePanel);

		return aMainPanel;
	}

	/**
	 * This method is used for creating the image panel of frame views.
	 * @param theDim Reference of Dimesion object.
	 * @return Reference of JPanel containing Image panel of Frame View.
	 */
	public JPanel createImagePanelFrameView(Dimension theDim)
	{
		JPanel aTopImagePanel = new JPanel(new BorderLayout());
		aTopImagePanel.setBorder(BorderFactory.createEtchedBorder());

		// Frames are laid out horizontally in a row whose width leaves 16 pixels and whose height
		// leaves 4 pixels for borders.
		itsImagePanelFrameView = new JPanel();
		itsImagePanelFrameView.setLayout(new BoxLayout(itsImagePanelFrameView, BoxLayout.X_AXIS));
		itsImagePanelFrameView.setPreferredSize(new Dimension((int) theDim.getWidth() - 16, (int) (theDim
				.getHeight() - 4.0)));
		Dimension aDim = itsImagePanelFrameView.getPreferredSize();

		// Every frame gets an equal share of the row width, e.g. a 1184-pixel row with two visible
		// frames gives 592 pixels each, and the height minus the 27-pixel title bar.
		int aFrameViewImageCount = itsFrameViewVisibleIndexesTreeSet.size();
		JPanel aButtonAndImagePanel = null;
		JPanel aMaximizeBtnPanel = null;

		Iterator<Integer> iter = itsFrameViewVisibleIndexesTreeSet.iterator();
		while (iter.hasNext()) {
			int aFrameViewFrameNumber = iter.next();
			aButtonAndImagePanel = new JPanel(new BorderLayout());
			// The frame number as a string is the action command of both title buttons; the
			// maximize and close listeners parse it back with Integer.parseInt.
			aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(aFrameViewFrameNumber + "");
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(aFrameViewFrameNumber);

			OpticalImagePanel aImagePanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
			aImagePanel.setFrameRemoved(isFrameRemoved);
			aImagePanel.setPreferredSize(new Dimension((int) aDim.getWidth() / aFrameViewImageCount,
					(int) (aDim.getHeight() - PANEL_HEIGHT)));
			// The overlay is attached first, so the base image set below is drawn with its
			// floating overlay already in place.
			if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null) {
				prepareOverlayImagePanel(aMVNodeDetailInfo, aImagePanel, aFrameViewFrameNumber);
			}

			// A non-null optical path marks an optical frame; when the file no longer exists the
			// panel keeps the optical type, gets no ROIs and its maximize button is disabled.
			if (aMVNodeDetailInfo.getFrameViewOpticalImagePath() != null) {
				aImagePanel.setImageParameters(aMVNodeDetailInfo.getFrameViewImageEditingParameters());
				String aImagePath = getAbsoluteImagePath(aMVNodeDetailInfo.getFrameViewOpticalImagePath());
				if (aImagePath.length() != 0 && new File(aImagePath).exists()) {
					aImagePanel.initializeRoiManager(aMVNodeDetailInfo.getFrameViewROIList());
					aImagePanel.setPanelForRoiList();
					aImagePanel.setImage(aImagePath, null, IAppParameters.IMAGE_TYPE_OPTICAL, aFrameViewFrameNumber, 0);
				}
				else {
					aImagePanel.setImageType(IAppParameters.IMAGE_TYPE_OPTICAL);
					JPanel aPanel = (JPanel) aMaximizeBtnPanel.getComponent(0);
					JButton aMaximizeButton = (JButton) aPanel.getComponent(0);
					aMaximizeButton.setEnabled(false);
				}

			}
			else {
				// Otherwise the frame is reconstituted or an extracted-ion image; its picture is
				// rebuilt from the frame's stored ReConstituteImageInfo, and only EIIMAGE frames
				// get the EI image type.
				aImagePanel.setImageParameters(aMVNodeDetailInfo.getFrameViewImageEditingParameters());
				aImagePanel.initializeRoiManager(aMVNodeDetailInfo.getFrameViewROIList());
				aImagePanel.setPanelForRoiList();
				int aImageType = IAppParameters.IMAGE_TYPE_2D;
				if (aMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE) {
					aImageType = IAppParameters.IMAGE_TYPE_EI;
				}
				aImagePanel.setImage("", getReConstituteBufferedImage(aFrameViewFrameNumber), aImageType,
						aFrameViewFrameNumber, getImageDataParameters().getMZCurrentValue());
			}

			aButtonAndImagePanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);
			aButtonAndImagePanel.add(aImagePanel, BorderLayout.CENTER);
			itsImagePanelFrameView.add(aButtonAndImagePanel);

			// Only the selected frame's panel becomes itsSelectedPanel with the blue focus border;
			// if the selected frame is not visible, itsSelectedPanel keeps its previous value.
			if (itsFrameViewSelectedFrameNumber == aFrameViewFrameNumber) {
				itsSelectedPanel = aImagePanel;
				itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
						SELECTEDPANELBORDERWIDTH));
			}
		}
		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();
		aTopImagePanel.add(itsImagePanelFrameView, BorderLayout.CENTER);
		itsImagePanelFrameView.setBorder(BorderFactory.createLoweredBevelBorder());
		return aTopImagePanel;
	}

	/**
	 * This method is used for creating the bottom panel of Frame View and FrameModeType View.
	 * @param theDim Reference of Dimension object.
	 * @return Reference of JPanel containing Image Filter paraemter panel.
	 */
	private JPanel createBottomPanelFrameViewOld(Dimension theDim)
	{
		JPanel aTopPanel = new JPanel(new BorderLayout());
		itsImageParametersPanel = new ImageParametersPanel(itsTopFrame, getImageDataParameters(),
				getImageEditingParameters());
		return itsImageParametersPanel;
	}

	/**
	 * This method is used for creating the bottom panel of Frame View and FrameModeType View.
	 * @param theDim Reference of Dimension object.
	 * @return Reference of JPanel containing Image Filter paraemter panel.
	 */
	private JPanel createBottomPanelFrameView(Dimension theDim)
	{
		// Wraps a new ImageParametersPanel built from the selected frame's data and editing
		// parameters in an etched panel of the given size.
		JPanel aTopPanel = new JPanel(new BorderLayout());
		aTopPanel.setPreferredSize(theDim);
		aTopPanel.setBorder(BorderFactory.createEtchedBorder());
		itsImageParametersPanel = new ImageParametersPanel(itsTopFrame, getImageDataParameters(),
				getImageEditingParameters());
		// Adding frames depends on the map size: fewer than three frames in an ordinary session
		// enables everything; fewer than three in a normalized session allows only optical images
		// and preselects that choice; three or more, or the overlay tab, disables adding entirely.
		if (itsMVNodeDetailInfoMap.size() < 3 && itsSelectedTab != IMAGE_OVERLAY_VIEW
				&& itsMVNodeInfo.getNodeSessionType() != MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE) {
			itsImageParametersPanel.getAddNewButton().setEnabled(true);
			itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(true);
			itsImageParametersPanel.getOpticalImageRBtn().setEnabled(true);
		}
		else if (itsMVNodeDetailInfoMap.size() < 3 && itsMVNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE) {
			itsImageParametersPanel.getAddNewButton().setEnabled(true);
			itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(false);
			itsImageParametersPanel.getOpticalImageRBtn().setEnabled(true);
			itsImageParametersPanel.getOpticalImageRBtn().setSelected(true);
		}
		else {
			itsImageParametersPanel.getAddNewButton().setEnabled(false);
			itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(false);
			itsImageParametersPanel.getOpticalImageRBtn().setEnabled(false);
		}

		aTopPanel.add(itsImageParametersPanel);
		return aTopPanel;
	}

	/**
	 * This method is used for creating the title panel holding the Maximize and Close buttons.
	 * @return Reference of JPanel holding the title and the Maximize and Close buttons.
	 */
	public JPanel getMaximizeAndCloseButtonPanel(String theActionCommandText)
	{
		// Both buttons carry the title text as action command, so in multiple view the listeners
		// match on the translated titles and in frame view on the frame number.
		JButton aMaximizeBtn = getMaximizeButton(theActionCommandText);
		JButton aCloseBtn = getCloseButton(theActionCommandText);
		if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
			// The spectrum title bar gets three mode buttons sharing one listener; zoom starts
			// highlighted in blue, matching the zoom mode that createMiddlePanelMultiView resets
			// to.
			if (theActionCommandText == MenuBundle.getValue("PLOT_SPECTRUM_TITLE")) {
				PlotSpectrumActionListener aPlotSpectrumActionListener = new PlotSpectrumActionListener();
				ClassLoader aImageLoader = getClass().getClassLoader();
				Icon aIcon = new ImageIcon(aImageLoader.getResource("images/PlotSpecturmZoom.gif"));
				itsZoomPlotSpectrumMultiViewBtn = getMultiViewPlotSpectrumActionButton(MenuBundle
						.getValue("ZOOM_SPECTRUM_BTN_LBL"), aIcon);
				itsZoomPlotSpectrumMultiViewBtn.setBackground(Color.BLUE);
				itsZoomPlotSpectrumMultiViewBtn.addActionListener(aPlotSpectrumActionListener);

				aIcon = new ImageIcon(aImageLoader.getResource("images/ExtractIonImage.gif"));
				itsEIIPlotSpectrumMultiViewBtn = getMultiViewPlotSpectrumActionButton(MenuBundle
						.getValue("EXTRACT_ION_IMAGE_BTN_LBL"), aIcon);
				itsEIIPlotSpectrumMultiViewBtn.addActionListener(aPlotSpectrumActionListener);

				aIcon = new ImageIcon(aImageLoader.getResource("images/ScrollMz.gif"));
				itsScrollMzPlotSpectrumMultiViewBtn = getMultiViewPlotSpectrumActionButton(MenuBundle
						.getValue("SCROLL_MZ_BTN_LBL"), aIcon);
				itsScrollMzPlotSpectrumMultiViewBtn.addActionListener(aPlotSpectrumActionListener);

				// Zoom and scroll buttons copy the extract-ion-image button's preferred size so
				// all three appear the same size.
				itsZoomPlotSpectrumMultiViewBtn.setPreferredSize(itsEIIPlotSpectrumMultiViewBtn
						.getPreferredSize());
				itsScrollMzPlotSpectrumMultiViewBtn.setPreferredSize(itsEIIPlotSpectrumMultiViewBtn
						.getPreferredSize());
			}
			// With only one panel left the close button is disabled, which keeps the visibility
			// set from becoming empty.
			if (itsMultiViewVisibleIndexesTreeSet.size() == 1) {
				aCloseBtn.setEnabled(false);
			}
		}
		else {
			if (itsFrameViewVisibleIndexesTreeSet.size() == 1) {
				aCloseBtn.setEnabled(false);
			}
		}
		// Buttons sit at the EAST of the title bar and the title text at the WEST; enableButtons
		// and the optical maximize lookups depend on the button box being child 0.
		JPanel aMaximizeAndCloseBtnPanel = new JPanel();
		aMaximizeAndCloseBtnPanel.setLayout(new BorderLayout());
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));

		aMaximizeAndCloseBtnPanel.setBorder(BorderFactory.createEtchedBorder());
		aPanel.add(aMaximizeBtn);
		aPanel.add(aCloseBtn);
		aMaximizeAndCloseBtnPanel.add(aPanel, BorderLayout.EAST);

		JPanel aTitleTextPanel = new JPanel();
		JLabel aLabel = new JLabel(theActionCommandText);
		int aActionCommandFrameNumber;
		int aFrameNumber;
		// In frame view the label shows the frame's 1-based position in the sorted visible set
		// rather than its frame number, e.g. visible frames {3, 5, 8} label frame 5 as "Frame 2".
		if (itsSelectedTab == FRAME_VIEW || itsSelectedTab == IMAGE_OVERLAY_VIEW) {
			aActionCommandFrameNumber = Integer.parseInt(theActionCommandText);
			Iterator<Integer> aItr = itsFrameViewVisibleIndexesTreeSet.iterator();
			int k = 1;

			while (aItr.hasNext()) {
				aFrameNumber = aItr.next();
				if (aFrameNumber == aActionCommandFrameNumber) {
					aLabel.setText("Frame " + k);
					// In a normalized session frames 1 and 2 get fixed titles and cannot be
					// closed, and building either of their title bars also disables the top
					// frame's clear image action.
					if (itsMVNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE){
						if (aFrameNumber == 1){
							aLabel.setText(MenuBundle.getValue("STANDARD_COMPOUND_IMAGE_TITLE"));
						}else if (aFrameNumber == 2){
							aLabel.setText(MenuBundle.getValue("NORMALIZED_SPATIAL_DISTRIBUTION_IMAGE_TITLE"));
						}
						if (aFrameNumber == 1 || aFrameNumber == 2 ){
							aCloseBtn.setEnabled(false);
							itsTopFrame.getClearImageAction().setEnabled(false);
						}
					}	
					break;
				}
				k++;
			}
		}

		aTitleTextPanel.add(aLabel);
		JPanel aMultiViewPlotOptionPanel = null;
		// The spectrum bar places the title and the mode buttons side by side in flow layout and
		// records the buttons' default background colour for later un-highlighting.
		if (itsSelectedTab == MULTIDIMENSIONAL_VIEW
				&& theActionCommandText == MenuBundle.getValue("PLOT_SPECTRUM_TITLE")) {
			aMultiViewPlotOptionPanel = new JPanel();
			aMultiViewPlotOptionPanel.setLayout(new FlowLayout());
			aMultiViewPlotOptionPanel.add(itsZoomPlotSpectrumMultiViewBtn);
			aMultiViewPlotOptionPanel.add(Box.createHorizontalStrut(5));
			aMultiViewPlotOptionPanel.add(itsEIIPlotSpectrumMultiViewBtn);
			aMultiViewPlotOptionPanel.add(Box.createHorizontalStrut(5));
			aMultiViewPlotOptionPanel.add(itsScrollMzPlotSpectrumMultiViewBtn);
			JPanel aPlotTextAndOptionPanel = new JPanel();
			aPlotTextAndOptionPanel.setLayout(new FlowLayout());
			aPlotTextAndOptionPanel.add(aTitleTextPanel);
			aPlotTextAndOptionPanel.add(Box.createHorizontalStrut(15));
			aPlotTextAndOptionPanel.add(aMultiViewPlotOptionPanel);
			itsDefaultBackGroundColor = itsEIIPlotSpectrumMultiViewBtn.getBackground();
			aMaximizeAndCloseBtnPanel.add(aPlotTextAndOptionPanel, BorderLayout.WEST);
		}
		else {
			aMaximizeAndCloseBtnPanel.add(aTitleTextPanel, BorderLayout.WEST);
			// Other title bars get a fixed PANEL_HEIGHT, the same height the panel size
			// calculations subtract for the title.
			aMaximizeAndCloseBtnPanel.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
		}
		return aMaximizeAndCloseBtnPanel;

	}

	/**
	 * Builds a borderless 23 by 28 icon button wired to the shared maximize listener, with the
	 * title text as its action command.
	 */
	public JButton getMaximizeButton(String theActionCommandText)
	{
		ClassLoader aImageLoader = getClass().getClassLoader();
		Icon aIcon = new ImageIcon(aImageLoader.getResource("images/Maximize.gif"));
		JButton aMaximizeBtn = new JButton();
		aMaximizeBtn.setIcon(aIcon);
		aMaximizeBtn.addActionListener(itsMaximizeListener);
		aMaximizeBtn.setActionCommand(theActionCommandText);
		aMaximizeBtn.setBorder(BorderFactory.createEmptyBorder());
		aMaximizeBtn.setPreferredSize(new Dimension(23, 28));
		return aMaximizeBtn;
	}

	/**
	 * Same construction as the maximize button, but wired to the shared close listener.
	 */
	public JButton getCloseButton(String theActionCommandText)
	{
		ClassLoader aImageLoader = getClass().getClassLoader();
		Icon aIcon = new ImageIcon(aImageLoader.getResource("images/Close_Button.gif"));
		JButton aMaximizeBtn = new JButton();
		aMaximizeBtn.setIcon(aIcon);
		aMaximizeBtn.addActionListener(itsCloseListener);
		aMaximizeBtn.setActionCommand(theActionCommandText);
		aMaximizeBtn.setBorder(BorderFactory.createEmptyBorder());
		aMaximizeBtn.setPreferredSize(new Dimension(23, 28));
		return aMaximizeBtn;
	}

	public OpticalImagePanel getReconstituteImagePanelMultiView()
	{
		return its2DImagePanelMultiView;
	}

	/**
	 * A nested class representing the Maximize Listener that shows the images in a new seperate dialog for bigger view.
	 */
	class MaximizeListener implements ActionListener
	{

		/**
		 * Method which is called automatically when maximize button is pressed.
		 * @param theEvent ActionEvent object.
		 */
		public void actionPerformed(ActionEvent theEvent)
		{
			// Opens a larger 800 by 600 copy of the chosen panel in a separate dialog, built from
			// Utility.createCopyOfObject results rather than the stored ROI lists and editing
			// parameters of the frame.
			JPanel aPanel = null;
			String aTitle = "";
			// In frame and overlay view the action command is a frame number; the matching panel
			// in the row is found by comparing frame numbers, reading the image as child 1 of each
			// wrapper.
			if (itsSelectedTab != MULTIDIMENSIONAL_VIEW) {
				int aFrameNumber = Integer.parseInt(theEvent.getActionCommand());

				JPanel aButtonAndImagePanel;
				OpticalImagePanel aImagePanel;
				int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
				for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
					aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
					aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
					if (aImagePanel.getFrameViewFrameNumber() == aFrameNumber) {
						aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
						((OpticalImagePanel) aPanel).setShownOnMaximizeDlg(true);
						ArrayList aROIArrayList = (ArrayList) Utility
								.createCopyOfObject(getMVNodeDetailInfo(aFrameNumber)
										.getFrameViewROIList());
						((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
						((OpticalImagePanel) aPanel).setPanelForRoiList();
						aPanel.setPreferredSize(new Dimension(800, 600));
						ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility
								.createCopyOfObject(getMVNodeDetailInfo(aFrameNumber)
										.getFrameViewImageEditingParameters());
						((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);

						// An optical frame reloads the same file, while EI and 2D frames rebuild
						// their image from that frame's stored reconstitution data; only the 2D
						// case passes the selected frame's current m/z.
						if (aImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
							((OpticalImagePanel) aPanel).setImage(aImagePanel.getImagePath(), null,
									IAppParameters.IMAGE_TYPE_OPTICAL, aImagePanel
											.getFrameViewFrameNumber(), 0);
							aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
						}
						else if (aImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_EI) {
							BufferedImage aImage = getReConstituteBufferedImage(aFrameNumber);
							((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_EI,
									aImagePanel.getFrameViewFrameNumber(), 0);
							aTitle = MenuBundle.getValue("EXTRACT_ION_IMAGE_TITLE");
						}
						else {
							BufferedImage aImage = getReConstituteBufferedImage(aFrameNumber);
							((OpticalImagePanel) aPanel).setImage("", aImage,
									IAppParameters.IMAGE_TYPE_2D, aImagePanel
											.getFrameViewFrameNumber(), getImageDataParameters()
											.getMZCurrentValue());
							aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");
						}
						// When the source panel carries an overlay, the dialog panel gets its own
						// overlay built from the frame's stored overlay data and the overlay title
						// replaces the earlier one.
						if (aImagePanel.getFloatingImagePanelTobeOverlay() != null) {
							prepareOverlayImagePanel(getMVNodeDetailInfo(((OpticalImagePanel) aPanel)
									.getFrameViewFrameNumber()), (OpticalImagePanel) aPanel,
									((OpticalImagePanel) aPanel).getFrameViewFrameNumber());
							aTitle = MenuBundle.getValue("OVERLAY_IMAGE_TITLE");

						}
						break;
					}
				}
			}
			else {
				// In multiple view the action command is the translated panel title, compared
				// against the same MenuBundle values used when the title bars were built.
				if (theEvent.getActionCommand().equals(MenuBundle.getValue("2D_IMAGE_TITLE"))) {
					aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
					((OpticalImagePanel) aPanel).setShownOnMaximizeDlg(true);
					ArrayList aROIArrayList = (ArrayList) Utility
							.createCopyOfObject(getMVNodeDetailInfo().getMultiView2DImageROIList());
					((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
					((OpticalImagePanel) aPanel).setPanelForRoiList();
					aPanel.setPreferredSize(new Dimension(800, 600));
					BufferedImage aImage = getReConstituteBufferedImage();
					ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility
							.createCopyOfObject(getMVNodeDetailInfo().getMultiView2DImageEditingParameters());
					((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
					((OpticalImagePanel) aPanel).setImage("", aImage, IAppParameters.IMAGE_TYPE_2D,
							itsFrameViewSelectedFrameNumber, getImageDataParameters().getMZCurrentValue());
					aTitle = MenuBundle.getValue("2D_IMAGE_TITLE");

				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("3D_IMAGE_TITLE"))) {
					// The 3D dialog builds its own 3D view, with its control buttons shown, sized
					// for the dialog.
					aPanel = get3DImagePanelForMaxOrHighResDlg(new Dimension(800, 600));
					aTitle = MenuBundle.getValue("3D_IMAGE_TITLE");
				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("OPTICAL_IMAGE_TITLE"))) {
					aPanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
					((OpticalImagePanel) aPanel).setShownOnMaximizeDlg(true);
					ArrayList aROIArrayList = (ArrayList) Utility
							.createCopyOfObject(getMVNodeDetailInfo().getMultiViewOpticalImageROIList());
					((OpticalImagePanel) aPanel).initializeRoiManager(aROIArrayList);
					((OpticalImagePanel) aPanel).setPanelForRoiList();
					aPanel.setPreferredSize(new Dimension(800, 600));
					ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility
							.createCopyOfObject(getMVNodeDetailInfo()
									.getMultiViewOpticalImageEditingParameters());
					((OpticalImagePanel) aPanel).setImageParameters(aImageEditingParameters);
					((OpticalImagePanel) aPanel).setImage(itsOpticalImagePanelMultiView.getImagePath(),
							null, IAppParameters.IMAGE_TYPE_OPTICAL, itsFrameViewSelectedFrameNumber, 0);
					aTitle = MenuBundle.getValue("OPTICAL_IMAGE_TITLE");
				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("PLOT_SPECTRUM_TITLE"))) {
					// The spectrum is enlarged through the image manager's plot spectrum dialog
					// instead of the separate dialog below, so the method returns here.
					itsTopFrame.getMVImageManager().openPlotSpectrumDialog();
					return;
				}
			}

			aPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			boolean isHighResolutionDlg = false;
			boolean isResizable = false;
			// The enlarged view is neither a high-resolution dialog nor resizable.
			SeparateMaximizeDialog aSeparateDialog = new SeparateMaximizeDialog(itsTopFrame, aTitle,
					aPanel, isHighResolutionDlg, isResizable);
			aSeparateDialog.showDlg();
		}
	}

	/**
	 * A nested class representing the CloseListener that is used for closing the image panels.
	 **/
	class CloseListener implements ActionListener
	{

		/**
		 * Method which is called automatically when close button is pressed.
		 * @param theEvent ActionEvent  object.
		 */
		public void actionPerformed(ActionEvent theEvent)
		{
			// The flag is raised before any rebuild so that every panel created by update receives
			// it; open non-modal dialogs are closed first.
			setFrameRemoved(true);
			boolean isShowOperation = false;
			itsTopFrame.disposeNonModalDialogs();
			if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				if (theEvent.getActionCommand().equals(MenuBundle.getValue("2D_IMAGE_TITLE"))) {
					// The index is removed here and again inside update, which also moves the
					// focus to the first remaining panel if the closed one had it, and rebuilds
					// the layout.
					itsMultiViewVisibleIndexesTreeSet.remove(IAppParameters.MULTIVIEW2DIMAGEINDEX);
					update(itsSelectedTab, IAppParameters.MULTIVIEW2DIMAGEINDEX, isShowOperation);

				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("3D_IMAGE_TITLE"))) {
					itsMultiViewVisibleIndexesTreeSet.remove(IAppParameters.MULTIVIEW3DIMAGEINDEX);
					update(itsSelectedTab, IAppParameters.MULTIVIEW3DIMAGEINDEX, isShowOperation);
				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("OPTICAL_IMAGE_TITLE"))) {
					itsMultiViewVisibleIndexesTreeSet.remove(IAppParameters.MULTIVIEWOPTICALIMGAEINDEX);
					update(itsSelectedTab, IAppParameters.MULTIVIEWOPTICALIMGAEINDEX, isShowOperation);
				}
				else if (theEvent.getActionCommand().equals(MenuBundle.getValue("PLOT_SPECTRUM_TITLE"))) {
					itsMultiViewVisibleIndexesTreeSet.remove(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX);
					update(itsSelectedTab, IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX, isShowOperation);
				}

			}
			else {

				// In frame and overlay view the action command is the frame number; after removal
				// the add-new controls follow the same three-way rule as
				// createBottomPanelFrameView, but counted on the visible set.
				int aFrameNumber = Integer.parseInt(theEvent.getActionCommand());
				removeImageFromFrameView(aFrameNumber);
				if (itsFrameViewVisibleIndexesTreeSet.size() < 3 && itsSelectedTab != IMAGE_OVERLAY_VIEW
						&& itsMVNodeInfo.getNodeSessionType() != MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE) {
					itsImageParametersPanel.getAddNewButton().setEnabled(true);
					itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(true);
					itsImageParametersPanel.getOpticalImageRBtn().setEnabled(true);
				}
				else if (itsFrameViewVisibleIndexesTreeSet.size() < 3
						&& itsMVNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE) {
					itsImageParametersPanel.getAddNewButton().setEnabled(true);
					itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(false);
					itsImageParametersPanel.getOpticalImageRBtn().setEnabled(true);
					itsImageParametersPanel.getOpticalImageRBtn().setSelected(true);
				}
				else {
					itsImageParametersPanel.getAddNewButton().setEnabled(false);
					itsImageParametersPanel.getReconstitutedImageRBtn().setEnabled(false);
					itsImageParametersPanel.getOpticalImageRBtn().setEnabled(false);
				}

			}
			boolean isBottomPanelFieldsEnable = true;
			int aActivityConstant = -1;
			// Re-synchronises the toolbar with the panel that now has focus: 2D enables the bottom
			// fields, 3D disables them, optical enables them only when an image is loaded, and the
			// spectrum disables them.
			if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEW2DIMAGEINDEX) {
					aActivityConstant = IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED;
					isBottomPanelFieldsEnable = true;
				}
				else if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEW3DIMAGEINDEX) {
					aActivityConstant = IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED;
					isBottomPanelFieldsEnable = false;
				}
				else if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEWOPTICALIMGAEINDEX) {

					if (((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getBufferedImage() == null) {
						aActivityConstant = IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED;
						isBottomPanelFieldsEnable = false;
					}
					else {
						aActivityConstant = IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED;
						isBottomPanelFieldsEnable = true;
					}

				}
				else if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX) {
					aActivityConstant = IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED;
					isBottomPanelFieldsEnable = false;
				}

				// When a single view is left, the display-modes panel is told which one so its
				// selection matches the layout.
				if (itsMultiViewVisibleIndexesTreeSet.size() == 1) {
					itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel()
							.selectSingleViewInMultiView(itsMultiViewSelectedImageIndex);
				}

				setEnableBottomPanelFields(isBottomPanelFieldsEnable);
				itsTopFrame.setActionState(aActivityConstant);
				// Importing an optical image is allowed only while the optical panel is visible.
				if (!itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWOPTICALIMGAEINDEX)) {
					itsTopFrame.getImportOpticalImageAction().setEnabled(false);
				}
				else {
					itsTopFrame.getImportOpticalImageAction().setEnabled(true);
				}
			}

		}
	}

	public void removeImageFromFrameView(int theFrameNumber)
	{
		// A frame is deleted only after validateReconstituteImageCounts agrees, which refuses
		// removal of the last reconstituted frame and shows an error message.
		boolean isReconstituteImageCopied = false;
		boolean isFrameToBeRemove = true;

		boolean isAllowToRemove = validateReconstituteImageCounts(theFrameNumber, isFrameToBeRemove,
				isReconstituteImageCopied);

		if (isAllowToRemove) {
			// The frame is deleted from the database first and then from the in-memory map, so
			// both stay in step.
			DBModuleFactory.getImageModule().removeNodeDetailInfo(itsMVNodeInfo, theFrameNumber);
			itsMVNodeDetailInfoMap.remove(Integer.valueOf(theFrameNumber));
			// A non-zero copy source disables the paste action whichever frame is removed, and
			// resets the source to 0 only when it was the removed frame.
			if (itsSourceFrameNumberToCopy != 0) {
				if (itsSourceFrameNumberToCopy == theFrameNumber) {
					itsSourceFrameNumberToCopy = 0;
				}
				itsTopFrame.getPasteSpecificScanAction().setEnabled(false);
			}

			boolean isShowOperation = false;
			// Clears the top frame's copied source information when the removed frame of this node
			// was that source.
			if (itsMVNodeInfo.getNodeID() == itsTopFrame.getCopiedSourceNodeID()
					&& itsTopFrame.getCopiedSourceFrameNumber() == theFrameNumber) {
				itsTopFrame.setCopiedSourceFrameInfo(0);
			}
			// update removes the frame from the visible set, selects the smallest remaining frame
			// number and rebuilds the row, so itsSelectedPanel points at a new panel before its
			// type is read below.
			update(itsSelectedTab, theFrameNumber, isShowOperation);

			if (((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {
				itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
			}
			else if (((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL
					|| ((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_EI) {
				itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
			}
			setEnableBottomPanelFields(true);
			// Switches the display-modes panel back to its first tab and loads the newly selected
			// frame's data parameters into it.
			itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getTabbedPane()
					.setSelectedIndex(0);
			itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
					getImageDataParameters());
			updateFrameTitle();
		}

	}

	/**
	 * Method to set the current focused panel.
	 * @param theSelectedPanel JPanel object.
	 */
	public void setSelectedPanel(JPanel theSelectedPanel)
	{
		itsSelectedPanel = theSelectedPanel;
	}

	/**
	 * 	Method to get the current selected panel.
	 * @return  the selected JPanel object.
	 **/
	public JPanel getSelectedPanel()
	{
		return itsSelectedPanel;
	}

	/**
	 * Method which creates the top and bottom panel  for Frame View.
	 */
	private void createFrameModeDisplay()
	{
		// The usable width is the visible area minus the split pane divider position; the image
		// row takes two thirds of the height and the parameters panel one third, e.g. 1400 by 900
		// with the divider at 250 gives 1150 by 600 and 1150 by 300.
		Dimension aTotalDim = calculateVisibleArea();
		int aDividerLocation = itsTopFrame.getProjectGUIPanel().getSplitPane().getDividerLocation();
		Dimension aDimension = new Dimension((int) (aTotalDim.getWidth() - aDividerLocation), (int) aTotalDim
				.getHeight()
				* 2 / 3);
		// Panels are built only when their field is null; drawUI nulls both fields beforehand to
		// force a rebuild.
		if (itsTopPanelFrameView == null) {
			itsTopPanelFrameView = createTopPanelFrameView(aDimension);
		}

		Dimension aDimension2 = new Dimension((int) (aTotalDim.getWidth() - aDividerLocation), (int) aTotalDim
				.getHeight()
				/ 3);
		if (itsBottomPanelFrameView == null) {
			itsBottomPanelFrameView = createBottomPanelFrameView(aDimension2);
		}

		add(itsTopPanelFrameView, BorderLayout.CENTER);
		add(itsBottomPanelFrameView, BorderLayout.SOUTH);
	}

	/**
	 * Method which creates the top ,pmiddle and bottom panel for Multi View Mode
	 */
	private void createMultiDimensionalModeDisplay()
	{

		Dimension aTopPanelDimension = null;
		Dimension aMiddlePanelDimension = null;
		Dimension aBottomPanelDimension = null;

		Dimension aTotalDim = calculateVisibleArea();
		int aDividerLocation = itsTopFrame.getProjectGUIPanel().getSplitPane().getDividerLocation();

		// The default split gives 40% of the height to the image row and 30% each to the spectrum
		// and the parameters panel, e.g. 900 pixels give 360, 270 and 270.
		aTopPanelDimension = new Dimension((int) (aTotalDim.getWidth() - aDividerLocation),
				(int) aTotalDim.getHeight() * 4 / 10);
		aMiddlePanelDimension = new Dimension((int) (aTotalDim.getWidth() - aDividerLocation),
				(int) aTotalDim.getHeight() * 3 / 10);
		aBottomPanelDimension = new Dimension((int) (aTotalDim.getWidth() - aDividerLocation),
				(int) aTotalDim.getHeight() * 3 / 10);

		// Cleared here and re-picked at the end from itsMultiViewSelectedImageIndex, so it never
		// points at a panel from an earlier build.
		itsSelectedPanel = null;
		// All four visible: the image row goes at NORTH and the spectrum at CENTER.
		if (itsMultiViewVisibleIndexesTreeSet.size() == 4) {
			if (itsTopPanelMultiView == null) {
				itsTopPanelMultiView = createTopPanelMultiView(aTopPanelDimension);
			}

			if (itsMiddlePanelMultiView == null) {
				itsMiddlePanelMultiView = createMiddlePanelMultiView(aMiddlePanelDimension);
			}

			add(itsTopPanelMultiView, BorderLayout.NORTH);
			add(itsMiddlePanelMultiView, BorderLayout.CENTER);

		}
		else if (itsMultiViewVisibleIndexesTreeSet.size() == 3) {
			// Three visible including the spectrum means two images in the row above the spectrum;
			// three images without the spectrum get a row three quarters of the full width and 70%
			// of the height.
			if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {
				if (itsMiddlePanelMultiView == null) {
					itsMiddlePanelMultiView = createMiddlePanelMultiView(aMiddlePanelDimension);
				}
				add(itsMiddlePanelMultiView, BorderLayout.CENTER);
			}
			else {
				aTopPanelDimension = new Dimension((int) (aTotalDim.getWidth() - (aTotalDim.getWidth() / 4.0)),
						(int) aTotalDim.getHeight() * 7 / 10);
			}

			if (itsTopPanelMultiView == null) {
				itsTopPanelMultiView = createTopPanelMultiView(aTopPanelDimension);
			}
			add(itsTopPanelMultiView, BorderLayout.NORTH);
		}
		else if (itsMultiViewVisibleIndexesTreeSet.size() == 2) {

			// Two visible: the row is three quarters of the full width, e.g. 1400 gives 1050;
			// beside the spectrum it is 40% high at NORTH, otherwise 70% high at CENTER.
			aTopPanelDimension = new Dimension((int) (aTotalDim.getWidth() - (aTotalDim.getWidth() / 4.0)),
					(int) aTotalDim.getHeight() * 7 / 10);
			if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {
				aTopPanelDimension = new Dimension((int) (aTotalDim.getWidth() - (aTotalDim.getWidth() / 4.0)),
						(int) aTotalDim.getHeight() * 4 / 10);
				if (itsMiddlePanelMultiView == null) {
					itsMiddlePanelMultiView = createMiddlePanelMultiView(aMiddlePanelDimension);
				}
				add(itsMiddlePanelMultiView, BorderLayout.CENTER);
			}

			if (itsTopPanelMultiView == null) {
				itsTopPanelMultiView = createTopPanelMultiView(aTopPanelDimension);
			}
			if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {
				add(itsTopPanelMultiView, BorderLayout.NORTH);
			}
			else {
				add(itsTopPanelMultiView, BorderLayout.CENTER);
			}

		}
		else if (itsMultiViewVisibleIndexesTreeSet.size() == 1) {
			if (itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX)) {
				aMiddlePanelDimension = new Dimension((int) (aTotalDim.getWidth() - (aTotalDim.getWidth() / 4.0)),
						(int) aTotalDim.getHeight() * 7 / 10);
				if (itsMiddlePanelMultiView == null) {
					itsMiddlePanelMultiView = createMiddlePanelMultiView(aMiddlePanelDimension);
				}
				add(itsMiddlePanelMultiView, BorderLayout.CENTER);
			}
			else {
				aTopPanelDimension = new Dimension((int) (aTotalDim.getWidth() - (aTotalDim.getWidth() / 4.0)),
						(int) aTotalDim.getHeight() * 7 / 10);
				if (itsTopPanelMultiView == null) {
					itsTopPanelMultiView = createTopPanelMultiView(aTopPanelDimension);
				}
				add(itsTopPanelMultiView, BorderLayout.CENTER);
			}
		}

		// Points itsSelectedPanel at the newly built panel of the remembered index; the spectrum
		// index leaves it null, and the contains check keeps stale panel fields from being chosen.
		if (itsMultiViewVisibleIndexesTreeSet.contains(itsMultiViewSelectedImageIndex)) {
			if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEW2DIMAGEINDEX) {
				itsSelectedPanel = its2DImagePanelMultiView;
			}
			else if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEW3DIMAGEINDEX) {
				itsSelectedPanel = its3DImagePanelMultiView;
			}
			else if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEWOPTICALIMGAEINDEX) {
				itsSelectedPanel = itsOpticalImagePanelMultiView;
			}

			if (itsSelectedPanel != null) {
				itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
						SELECTEDPANELBORDERWIDTH));
			}
		}
		// The parameters panel is built once and kept while its field is non-null, so a retained
		// panel keeps its state across top-row rebuilds.
		if (itsBottomPanelMultiView == null) {
			itsBottomPanelMultiView = createBottomPanelMultiView(aBottomPanelDimension);
		}

		add(itsBottomPanelMultiView, BorderLayout.SOUTH);

	}

	/**
	 * A nested class representing  the MousePressed Event When the mouse is pressed on Multi View Panel to select centre MVInternalFrame.
	 */
	private class PanelMouseListener extends MouseAdapter
	{

		/**
		 * This method is used for setting the MVInternalframe to  current selected window on mouse pressed event.
		 * @param theE Reference of MouseEvent
		 */
		public void mousePressed(MouseEvent theE)
		{

			// Passing -1 for both panel arguments tells updateSelection that these are mouse
			// coordinates on this frame.
			int aMouseX = theE.getX();
			int aMouseY = theE.getY();
			updateSelection(aMouseX, aMouseY, -1, -1);
		}
	}

	/**
	 * Moves the focus either from a click (both panel arguments -1) or by request: in multiple
	 * view theOpticalPanelImageType 0, 1 and 2 pick the 2D, 3D and optical panels; in frame view
	 * the frame number picks the panel.
	 */
	public void updateSelection(int aMouseX, int aMouseY, int theOpticalPanelImageType,
			int theOpticalPanelFrameViewFrameNumber)
	{

		// The overlay tab has no selectable panels, so clicks there change nothing.
		if (itsSelectedTab == IMAGE_OVERLAY_VIEW) {
			return;
		}

		boolean isBottomPanelFieldsEnable = true;
		boolean isFrameCoordinates = false;
		if (theOpticalPanelImageType == -1 && theOpticalPanelFrameViewFrameNumber == -1) {
			isFrameCoordinates = true;
		}
		if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
			// When only the spectrum is visible there is no image row to select from.
			if (itsTopPanelMultiView == null) {
				return;
			}

			// Unhighlights all three panels before choosing; this needs all three multiple-view
			// panel fields to have been built at least once.
			if (itsTopPanelMultiView.contains(aMouseX, aMouseY) || !isFrameCoordinates) {

				its2DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
				its3DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
				itsOpticalImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
				// While the ROI drawing dialog is open the focus is not moved, and the method
				// returns with all three panels unhighlighted.
				if (itsTopFrame.getROIManager().isRoiDrawDlgOpened()) {
					return;
				}
				JPanel aSelectedPanel;
				/* Checking for the first Panel */
				if (isFrameCoordinates && itsTopPanelMultiView.getComponent(0).contains(aMouseX, aMouseY)
						|| (!isFrameCoordinates && theOpticalPanelImageType == 0)) {
					//If it contains then select that panel
					if (isFrameCoordinates) {
						// Within a row slot the image is child 1 of the wrapper; an
						// OpticalImagePanel is told apart by its image type, and any other
						// non-spectrum panel is taken as the 3D view.
						aSelectedPanel = (JPanel) ((JPanel) itsTopPanelMultiView.getComponent(0))
								.getComponent(1);
						if (aSelectedPanel instanceof OpticalImagePanel) {
							if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {

								itsSelectedPanel = its2DImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW2DIMAGEINDEX;
								isBottomPanelFieldsEnable = true;
								itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
								updateForwardBackwardAction();
							}
							else if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
								itsSelectedPanel = itsOpticalImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;

								// An optical panel with no loaded image gets the empty-optical
								// state and disabled bottom fields; with an image both are
								// enabled.
								if (((OpticalImagePanel) itsSelectedPanel).getBufferedImage() == null) {
									itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = false;
								}
								else {
									itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = true;
								}
							}
						}
						else if (!(aSelectedPanel instanceof SpectrumPanel)) {
							itsSelectedPanel = its3DImagePanelMultiView;
							itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW3DIMAGEINDEX;
							isBottomPanelFieldsEnable = false;
							itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED);
						}
					}
					else {
						itsSelectedPanel = its2DImagePanelMultiView;
						itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW2DIMAGEINDEX;
						isBottomPanelFieldsEnable = true;
						itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
						updateForwardBackwardAction();
					}
				} /* Checking for the Second Panel */
				else if ((isFrameCoordinates && itsTopPanelMultiView.getComponentCount() > 1 && itsTopPanelMultiView.getComponent(1).contains(
						aMouseX
								- ((JPanel) ((JPanel) itsTopPanelMultiView.getComponent(1)).getComponent(1))
										.getPreferredSize().width, aMouseY) || (!isFrameCoordinates && theOpticalPanelImageType == 1))) {
					if (isFrameCoordinates) {
						aSelectedPanel = (JPanel) ((JPanel) itsTopPanelMultiView.getComponent(1))
								.getComponent(1);
						if (aSelectedPanel instanceof OpticalImagePanel) {
							if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {

								itsSelectedPanel = its2DImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW2DIMAGEINDEX;
								isBottomPanelFieldsEnable = true;
								itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
								updateForwardBackwardAction();
							}
							else if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
								itsSelectedPanel = itsOpticalImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;

								if (((OpticalImagePanel) itsSelectedPanel).getBufferedImage() == null) {
									itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = false;
								}
								else {
									itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = true;
								}
							}
						}
						else if (!(aSelectedPanel instanceof SpectrumPanel)) {
							itsSelectedPanel = its3DImagePanelMultiView;
							itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW3DIMAGEINDEX;
							isBottomPanelFieldsEnable = false;
							itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED);
						}
					}
					else {
						itsSelectedPanel = its3DImagePanelMultiView;
						itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW3DIMAGEINDEX;
						isBottomPanelFieldsEnable = false;
						itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED);
					}
				} /* Checking for the Third Panel */
				else if (isFrameCoordinates
						&& itsTopPanelMultiView.getComponentCount() > 2
						&& itsTopPanelMultiView.getComponent(2).contains(
								aMouseX
										- 2
										* ((JPanel) ((JPanel) itsTopPanelMultiView.getComponent(2))
												.getComponent(1)).getPreferredSize().width, aMouseY)
						|| (!isFrameCoordinates && theOpticalPanelImageType == 2)) {
					if (isFrameCoordinates) {
						aSelectedPanel = (JPanel) ((JPanel) itsTopPanelMultiView.getComponent(2))
								.getComponent(1);
						if (aSelectedPanel instanceof OpticalImagePanel) {
							if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {

								itsSelectedPanel = its2DImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW2DIMAGEINDEX;
								isBottomPanelFieldsEnable = true;
								itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
								updateForwardBackwardAction();
							}
							else if (((OpticalImagePanel) aSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL) {
								itsSelectedPanel = itsOpticalImagePanelMultiView;
								itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;
								if (((OpticalImagePanel) itsSelectedPanel).getBufferedImage() == null) {
									itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = false;
								}
								else {
									itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
									isBottomPanelFieldsEnable = true;
								}

							}
						}
						else if (!(aSelectedPanel instanceof SpectrumPanel)) {
							itsSelectedPanel = its3DImagePanelMultiView;
							itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEW3DIMAGEINDEX;
							isBottomPanelFieldsEnable = false;
							itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED);

						}
					}
					else {
						itsSelectedPanel = itsOpticalImagePanelMultiView;
						itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;
						if (((OpticalImagePanel) itsSelectedPanel).getBufferedImage() == null) {
							itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
							isBottomPanelFieldsEnable = false;
						}
						else {
							itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
							isBottomPanelFieldsEnable = true;
						}

					}

				}
				setEnableBottomPanelFields(isBottomPanelFieldsEnable);
			}

			// Whichever panel ended up selected, including the unchanged one when no slot was hit,
			// gets the blue focus border.
			itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
					SELECTEDPANELBORDERWIDTH));
			if (!itsMultiViewVisibleIndexesTreeSet.contains(IAppParameters.MULTIVIEWOPTICALIMGAEINDEX)) {
				itsTopFrame.getImportOpticalImageAction().setEnabled(false);
			}
			else {
				itsTopFrame.getImportOpticalImageAction().setEnabled(true);
			}
			// Refreshes the spectrum chart's popup menu, whose entries follow the focused panel.
			itsPlotSpectrumPanelMultiView.initializeChartPopUpMenu();
		}
		else if (itsSelectedTab == FRAME_VIEW) {
			// Selection is frozen while the plot spectrum dialog is analysing or the ROI drawing
			// dialog is open.
			if (itsTopFrame.getMVImageManager().getPlotSpectrumDlg() != null
					&& itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) {
				return;
			}
			if (itsTopFrame.getROIManager().isRoiDrawDlgOpened()) {
				return;
			}
			if (itsImagePanelFrameView == null) {
				return;
			}

			JPanel aButtonAndImagePanel = null;
			OpticalImagePanel aImagePanel = null;
			int aImagePanelCount = itsImagePanelFrameView.getComponentCount();

			// First unhighlights every frame panel; the second loop then highlights only the hit
			// one.
			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			}

			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				// A click is tested against each slot with x shifted by the slot index times the
				// panel width, e.g. 592-pixel panels and a click at 700 test slot 1 at 108; a
				// requested frame number is matched directly.
				if ((isFrameCoordinates && itsImagePanelFrameView.getComponent(aIndex).contains(
						aMouseX - aIndex * (int) aImagePanel.getPreferredSize().getWidth(), aMouseY))
						|| (!isFrameCoordinates && aImagePanel.getFrameViewFrameNumber() == theOpticalPanelFrameViewFrameNumber)) {
					itsSelectedPanel = aImagePanel;
					// Changing the selected frame number redirects every getter and update method
					// to the clicked frame's map entry.
					itsFrameViewSelectedFrameNumber = aImagePanel.getFrameViewFrameNumber();
					if (aImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL
							|| aImagePanel.getImageType() == IAppParameters.IMAGE_TYPE_EI) {
						itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
					}
					else {
						itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
						updateForwardBackwardAction();
					}
					isBottomPanelFieldsEnable = true;
					itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel()
							.updateImageDataParameters(getImageDataParameters());
					break;
				}
				else {
					isBottomPanelFieldsEnable = true;
				}
			}
			itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
					SELECTEDPANELBORDERWIDTH));
			setEnableBottomPanelFields(isBottomPanelFieldsEnable);
			updateFrameTitle();
		}
		// The parameters panel always shows the parameters of the newly focused frame or panel.
		itsImageParametersPanel.updateParameters(getImageDataParameters(), getImageEditingParameters());
		revalidate();
		repaint();
	}

	public void setEnableBottomPanelFields(boolean isBottomPanelFieldsEnable)
	{
		// Toggles the six numeric fields together; the m/z field is not among them.
		itsImageParametersPanel.getBinSizeTextField().setEnabled(isBottomPanelFieldsEnable);
		itsImageParametersPanel.getZoomTextField().setEnabled(isBottomPanelFieldsEnable);
		itsImageParametersPanel.getDORTextField().setEnabled(isBottomPanelFieldsEnable);
		itsImageParametersPanel.getXCoordinateTextField().setEnabled(isBottomPanelFieldsEnable);
		itsImageParametersPanel.getYCoordinateTextField().setEnabled(isBottomPanelFieldsEnable);
		itsImageParametersPanel.getZCoordinateTextField().setEnabled(isBottomPanelFieldsEnable);
	}

	/**
	 * This method initializes the optical panel image with new path
	 * @param theOpticalImagePath reference of optical image path
	 * @param theImageName reference of Image name
	 */
	private void updateOpticalImagePathMultiView(String theOpticalImagePath, String theImageName)
	{
		MVNodeDetailInfo aMVNodeDetailInfo;
		// Stores the imported multiple-view optical path on the selected frame, then persists that
		// frame.
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			aMVNodeDetailInfo.setMultiViewOpticalImagePath(theOpticalImagePath, theImageName);
		}
		updateNodeDetailInfoDB();
	}

	/**
	 * This method is used for updating the  ImageEditing pRamaters of the MV Node detailinfo( Which is having frame level information);
	 */
	public void updateImageEditingParameters()
	{
		// Writes the parameters panel's editing values into the slot matching the current tab and,
		// in multiple view, the focused panel found by identity.
		ImageEditingParameters aImageEditingParameters = itsImageParametersPanel.getImageEditingParameters();
		itsImageParametersPanel.getImageDataParameters();
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(itsFrameViewSelectedFrameNumber);
			// In multiple view the spectrum has no editing parameters, so a null or spectrum focus
			// stores nothing.
			if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				if (itsSelectedPanel == its2DImagePanelMultiView) {
					aMVNodeDetailInfo.setMultiView2DImageEditingParameters(aImageEditingParameters);
				}

				else if (itsSelectedPanel == its3DImagePanelMultiView) {
					aMVNodeDetailInfo.setMultiView3DImageEditingParameters(aImageEditingParameters);
				}

				if (itsSelectedPanel == itsOpticalImagePanelMultiView) {

					aMVNodeDetailInfo.setMultiViewOpticalImageEditingParameters(aImageEditingParameters);
				}
			}
			else if (itsSelectedTab == FRAME_VIEW) {

				aMVNodeDetailInfo.setFrameViewImageEditingParameters(aImageEditingParameters);
			}
			else if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
					&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				aMVNodeDetailInfo.setOverlayImageEditingParameters(aImageEditingParameters);
			}
		}
		// Persists the selected frame even when it has no entry and nothing was stored.
		updateNodeDetailInfoDB();
	}

	/**
	 * This method is used for updating reconsructed image info in node detail info .
	 * @param theReconstituteImageInfo reference of(@link <code>ReconstituteImageInfo</code> )
	 */
	public void updateReConstituteImageInfo(ReConstituteImageInfo theReconstituteImageInfo)
	{
		// Stores new reconstitution data in the main slot for frame and multiple view, or in the
		// overlay slot in the overlay tab when the frame has an overlay.
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(itsFrameViewSelectedFrameNumber);
			if (itsSelectedTab == FRAME_VIEW || itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				aMVNodeDetailInfo.setReConstituteImageInfo(theReconstituteImageInfo);
			}

			else if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
					&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				aMVNodeDetailInfo.setOverlayReConstituteImageInfo(theReconstituteImageInfo);
			}
			// In a normalized session, changes to the standard compound or normalized distribution
			// frame recompute frame 2 from frame 1 before saving.
			if (itsMVNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE && (aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_STANDARD_COMPOUND ||(aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION))){
				updateForNormalizedImage();
			}
			updateNodeDetailInfoDB();
		}
		// Uses the tab of the globally active frame; in multiple view only the image row is
		// rebuilt, so the retained parameters panel must be updated by hand below.
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MULTIDIMENSIONAL_VIEW) {
			isToReCreateMidAndBottomMultiViewPanel = false;
		}
		drawUI();
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				getImageDataParameters());

		// the retained multi view bottom panel only needs its m/z field refreshed
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MULTIDIMENSIONAL_VIEW) {
			if (!isToReCreateMidAndBottomMultiViewPanel) {
				try {
					// An out-of-range m/z is only printed, leaving the field's previous value.
					itsImageParametersPanel.getMZTextField().setValue(
							theReconstituteImageInfo.getImageDataParameters().getMZCurrentValue());
				}
				catch (TKOutOfRangeException e) {
					e.printStackTrace();
				}
				// With the 2D panel focused the playback actions and the top frame's image
				// parameters follow the new image.
				if (itsMultiViewSelectedImageIndex == IAppParameters.MULTIVIEW2DIMAGEINDEX) {
					updateForwardBackwardAction();
					itsTopFrame.setImageParameters(its2DImagePanelMultiView.getImageParameters());
				}
				// When the display modes panel has the spectrum-only option selected, the toolbar
				// gets the empty-optical state and the bottom fields are disabled.
				if (itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getSelectedMultiViewOption() == IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX) {
					itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
					setEnableBottomPanelFields(false);
				}
			}
		}
	}

	/**
	 * This method is used for updating Image data Parameters of the MV node detail info( consist of frame level information.)
	 * @param theImageDataParameters reference of (@link <code>ImageDataParameters</code> ).
	 */
	public void updateImageDataParameters(ImageDataParameters theImageDataParameters)
	{

		// An empty map skips storing, drawing and the action-state update altogether.
		if (itsMVNodeDetailInfoMap.size() != 0) {
			if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
				MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
						.get(itsFrameViewSelectedFrameNumber);
				// Only frames with main reconstitution data store the values, so optical frames
				// ignore them; the floating-overlay flag sends them to the overlay data instead.
				if (aMVNodeDetailInfo.getReConstituteImageInfo() != null) {
					if (itsSelectedTab == FRAME_VIEW || itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
						if (theImageDataParameters.isFloatingOverlaidImage()) {
							aMVNodeDetailInfo.getOverlayReConstituteImageInfo().setImageDataParameters(
									theImageDataParameters);
						}
						else {
							aMVNodeDetailInfo.getReConstituteImageInfo().setImageDataParameters(
									theImageDataParameters);
						}
					}
					else if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
							&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
						if (theImageDataParameters.isFloatingOverlaidImage()) {
							aMVNodeDetailInfo.getOverlayReConstituteImageInfo().setImageDataParameters(
									theImageDataParameters);
						}
					}
					updateNodeDetailInfoDB();
				}
			}

			// Redraws the whole layout so the images pick up the new parameters, then restores the
			// toolbar state that the rebuild's new panels call for.
			drawUI();
			// The overlay tab disables the bottom-panel actions and fields; multiple-overlay
			// parent and child sessions of the active frame get their own state.
			if (itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				itsTopFrame.setEnableStateForBottomPanelActions(false);
				setEnableBottomPanelFields(false);
			}
			else if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE
					|| TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE) {
				itsTopFrame.setActionState(IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED);
			}
			else {

				// Otherwise the state follows the focused panel: 2D enables the fields, optical or
				// EI only when an image is loaded, and a non-OpticalImagePanel such as the 3D view
				// or null gets the 3D state.
				if (itsSelectedPanel instanceof OpticalImagePanel) {
					if (((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_2D) {
						itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
						setEnableBottomPanelFields(true);
					}
					else if (((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_OPTICAL
							|| ((OpticalImagePanel) itsSelectedPanel).getImageType() == IAppParameters.IMAGE_TYPE_EI) {
						if (((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel())
								.getBufferedImage() == null) {
							itsTopFrame.setActionState(IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED);
							setEnableBottomPanelFields(false);
						}
						else {
							itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
							setEnableBottomPanelFields(true);
						}
					}
				}
				else {

					itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED);
					setEnableBottomPanelFields(false);

				}
			}
		}
	}

	/**
	 * This method is used for getting   the currently  selected tab in Mainframe .
	 * @return Returns integer value that represents the current tab.
	 */
	public int getSelectedTab()
	{
		return itsSelectedTab;
	}

	/**
	 * This method is used for adding new Optical Image in FrameModeType.
	 * @param theOpticalImagePath Reference of path of Optical Image panel.
	 */
	public void addOpticalImageInFrameMode(String theOpticalImagePath, String theImageName)
	{
		// The next frame number comes from the image module for this node, and the new detail info
		// holds only the optical path and image name.
		int aNextFrameNumber = DBModuleFactory.getImageModule().nextFrameNumber(itsMVNodeInfo.getNodeID());

		MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(theOpticalImagePath, theImageName);
		updateAddedOpticalImageInFrameMode(theOpticalImagePath, aNextFrameNumber, aMVNodeDetailInfo);
	}

	/**
	 * add 2D image of first preference type in Frame Mode .
	 */
	public void add2DReConstituteImageInFrameMode()
	{

		// Starts from the first reconstituted frame's data parameters, then resets them to a fresh
		// image: colour gradient 0 not inverted, and current, default and last-traversed m/z at
		// the minimum, e.g. a range starting at 100 begins at 100.
		int aNextFrameNumber = DBModuleFactory.getImageModule().nextFrameNumber(itsMVNodeInfo.getNodeID());
		ImageDataParameters aImageDataParameters = (ImageDataParameters) Utility
				.createCopyOfObject(getImageDataParametersForReConstitutedImage());
		aImageDataParameters.setColorGradientCode(0);
		aImageDataParameters.setInvertColorGradient(false);
		aImageDataParameters.setMZCurrentValue(aImageDataParameters.getMZMinValue());
		aImageDataParameters.setMZDefaultValue(aImageDataParameters.getMZMinValue());
		aImageDataParameters.setLastTraversedMbyZValue(aImageDataParameters.getMZMinValue());
		aImageDataParameters.setBinSizeCurrentvalue(aImageDataParameters.getBinSizeMinValue());
		aImageDataParameters.setLastTraversedMbyZIndex(0);
		// The image manager builds reconstitution data for that lowest m/z, from which the new
		// frame's picture is drawn.
		ReConstituteImageInfo aReConstituteImageInfo = itsTopFrame.getMVImageManager()
				.prepareDataForForLowestMbyValue(aImageDataParameters);
		BufferedImage aBufferedImage = MVImageManager.createImage(aReConstituteImageInfo);
		MVNodeDetailInfo aMVNodeDetailInfo = new MVNodeDetailInfo(aReConstituteImageInfo, itsMVNodeInfo
				.getDataFileHeaderInfo().getDataFileName());

		// The frame enters the map, becomes selected and visible, and is stored in the database
		// before the panels are touched, because the new panel reads the selected frame's
		// parameters.
		itsMVNodeDetailInfoMap.put(aNextFrameNumber, aMVNodeDetailInfo);
		itsFrameViewSelectedFrameNumber = aNextFrameNumber;
		itsFrameViewVisibleIndexesTreeSet.add(itsFrameViewSelectedFrameNumber);
		DBModuleFactory.getImageModule().addNodeDetailInfo(itsMVNodeInfo.getNodeID(),
				itsFrameViewSelectedFrameNumber, aMVNodeDetailInfo);

		Dimension aDim = itsImagePanelFrameView.getPreferredSize();

		int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
		JPanel aButtonAndImagePanel;
		OpticalImagePanel aImagePanel;
		// Existing panels shrink to make room, e.g. a 1184-pixel row with two panels gives each
		// 394 pixels; their title buttons are re-enabled since more than one frame is now visible.
		for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
			aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
			enableButtons(aButtonAndImagePanel);
			aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
			aImagePanel.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
					(int) (aDim.getHeight() - PANEL_HEIGHT)));
			aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			if (aImagePanel.getImagePath().length() != 0) {
				aImagePanel.setImageSize(true);
			}
			else {
				aImagePanel.setImageSize(true);
			}

			// Panels carrying an overlay get a new overlay panel built at their new preferred
			// size.
			if (aImagePanel.getFloatingImagePanelTobeOverlay() != null) {
				int aFrameNo = aImagePanel.getFrameViewFrameNumber();
				MVNodeDetailInfo aMVNodeInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
						.get(new Integer(aFrameNo));

				ImageEditingParameters aOverlayImageEditingParameters = (ImageEditingParameters) Utility
						.createCopyOfObject(aMVNodeInfo.getOverlayImageEditingParameters());
				aOverlayImageEditingParameters.setImageReDisplayed(true);

				prepareOverlayImagePanel(aMVNodeInfo, aImagePanel, aFrameNo);

			}

		}

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		// The new panel is built like the existing ones and appended at the end of the row with
		// the focus border.
		OpticalImagePanel aImagePanelFrameView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		aImagePanelFrameView.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
				(int) (aDim.getHeight() - PANEL_HEIGHT)));
		aImagePanelFrameView.initializeRoiManager(new ArrayList());
		aImagePanelFrameView.setPanelForRoiList();
		aImagePanelFrameView.setImageParameters(getMVNodeDetailInfo().getFrameViewImageEditingParameters());
		aImagePanelFrameView.setImage("", aBufferedImage, IAppParameters.IMAGE_TYPE_2D,
				itsFrameViewSelectedFrameNumber, getImageDataParameters().getMZCurrentValue());

		itsSelectedPanel = aImagePanelFrameView;
		JPanel aButtonAndImgPanel = new JPanel(new BorderLayout());
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(itsFrameViewSelectedFrameNumber + "");
		aButtonAndImgPanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);

		aButtonAndImgPanel.add(aImagePanelFrameView, BorderLayout.CENTER);
		itsImagePanelFrameView.add(aButtonAndImgPanel);
		itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
				SELECTEDPANELBORDERWIDTH));

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		// Pushes the new frame's parameters to the display-modes panel, the parameters panel, the
		// playback actions and the title.
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().setEnabled(true);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				getImageDataParameters());

		itsImageParametersPanel.updateParameters(getImageDataParameters(), getImageEditingParameters());
		updateForwardBackwardAction();
		updateFrameTitle();

	}

	/**
	 * This method is used for importing the new Optical Image Panel in  Multi  View Mode.
	 * @param theOpticalImagePath refernce of  optical Image Path panel
	 * @param theImageName reference of Image name
	 */
	public void addOpticalImageInMultiViewMode(String theOpticalImagePath, String theImageName)
	{
		// An empty path is ignored; otherwise the optical panel takes the focus and gets fresh
		// editing parameters before the path is stored and persisted.
		if (theOpticalImagePath.length() != 0) {
			its2DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
			its3DImagePanelMultiView.setBorder(BorderFactory.createLoweredBevelBorder());
			itsSelectedPanel = itsOpticalImagePanelMultiView;
			itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
					SELECTEDPANELBORDERWIDTH));
			itsMultiViewSelectedImageIndex = IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;
			getMVNodeDetailInfo().setMultiViewOpticalImageEditingParameters(new ImageEditingParameters());
			updateOpticalImagePathMultiView(theOpticalImagePath, theImageName);

			itsOpticalImagePanelMultiView.setImageParameters(getMVNodeDetailInfo()
					.getMultiViewOpticalImageEditingParameters());
			theOpticalImagePath = getAbsoluteImagePath(theOpticalImagePath);
			itsOpticalImagePanelMultiView.setImage(theOpticalImagePath, null,
					IAppParameters.IMAGE_TYPE_OPTICAL, itsFrameViewSelectedFrameNumber, 0);

			// Re-enables the optical panel's maximize button through its wrapper: child 0 is the
			// title bar and its child 0 the button box.
			JPanel aMaximizeBtnPanel = (JPanel) itsOpticalImagePanelMultiView.getParent().getComponent(0);
			JPanel aOuterBtnPanel = (JPanel) aMaximizeBtnPanel.getComponent(0);
			((JButton) aOuterBtnPanel.getComponent(0)).setEnabled(true);

			itsPlotSpectrumPanelMultiView.initializeChartPopUpMenu();
		}
	}

	public ImageParametersPanel getImageParametersPanel()
	{
		return itsImageParametersPanel;
	}

	/**
	 * This method is used for getting the image editing parameters of the node detail info
	 * @return reference of (@link <code>ImageEditingParameters</code> ) .
	 */
	public ImageEditingParameters getImageEditingParameters()
	{
		// Returns a new default ImageEditingParameters when the selected frame has no entry or no
		// slot matches the tab and focus, so callers never receive null from an absent entry.
		ImageEditingParameters aImageEditingParameters = new ImageEditingParameters();
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(itsFrameViewSelectedFrameNumber);
			if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				if (itsSelectedPanel == its2DImagePanelMultiView) {
					aImageEditingParameters = aMVNodeDetailInfo.getMultiView2DImageEditingParameters();
				}

				else if (itsSelectedPanel == its3DImagePanelMultiView) {
					aImageEditingParameters = aMVNodeDetailInfo.getMultiView3DImageEditingParameters();
				}

				else if (itsSelectedPanel == itsOpticalImagePanelMultiView) {
					aImageEditingParameters = aMVNodeDetailInfo.getMultiViewOpticalImageEditingParameters();
				}
			}
			else if (itsSelectedTab == FRAME_VIEW) {

				aImageEditingParameters = aMVNodeDetailInfo.getFrameViewImageEditingParameters();
			}
			else if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
					&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				aImageEditingParameters = aMVNodeDetailInfo.getOverlayImageEditingParameters();
			}

		}
		return aImageEditingParameters;
	}

	/**
	 * This method is used for updating RoiList of Node Detail Info. By getting the reference of current roi list .
	 * @param theROIList reference of (@link <code>ArrayList</code>) containing list of <code>ROI</code> details.
	 */
	public void updateROIList(ArrayList theROIList)
	{

		// Stores the ROI list on the slot of the focused panel; in multiple view only the 2D and
		// optical panels keep ROIs, while frame and overlay tabs share the frame view list.
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(itsFrameViewSelectedFrameNumber);

			if (itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				if (itsSelectedPanel == its2DImagePanelMultiView) {
					aMVNodeDetailInfo.setMultiView2DImageROIList(theROIList);
				}

				else if (itsSelectedPanel == itsOpticalImagePanelMultiView) {
					aMVNodeDetailInfo.setMultiViewOpticalImageROIList(theROIList);
				}
			}
			else {
				aMVNodeDetailInfo.setFrameViewROIList(theROIList);
			}
		}
		updateNodeDetailInfoDB();
	}

	/**
	 * This method is used for getting the IMage data parameters of the Frame View panel
	 * @return reference of (@link <code>ImageDataParameters</code>)
	 */
	public ImageDataParameters getImageDataParameters()
	{
		// Returns the selected frame's main data parameters in frame and multiple view, its
		// overlay data parameters in the overlay tab, or new defaults, e.g. for an optical frame
		// in frame view.
		if (itsMVNodeDetailInfoMap.size() != 0) {
			MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
					.get(itsFrameViewSelectedFrameNumber);
			if (aMVNodeDetailInfo.getReConstituteImageInfo() != null
					&& (itsSelectedTab == FRAME_VIEW || itsSelectedTab == MULTIDIMENSIONAL_VIEW)) {
				return aMVNodeDetailInfo.getImageDataParameters();
			}

			if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
					&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				return aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters();
			}

		}

		return new ImageDataParameters();
	}

	/**
	 * This method is used for getting the image data parameters of the first reconstituted frame.
	 * @return reference of (@link <code>ImageDataParameters</code>)
	 */
	public ImageDataParameters getImageDataParametersForReConstitutedImage()
	{
		// Returns the data parameters of the first reconstituted frame in the map's iteration
		// order, or new defaults when there is none.
		if (itsMVNodeDetailInfoMap.size() != 0) {
			MVNodeDetailInfo aMVNodeDetailInfo;
			Iterator<Integer> aItr = itsMVNodeDetailInfoMap.keySet().iterator();
			while (aItr.hasNext()) {
				int aFrameNumber = aItr.next();
				aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(aFrameNumber);
				if (aMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {
					return aMVNodeDetailInfo.getImageDataParameters();
				}
			}
		}
		return new ImageDataParameters();
	}

	/**
	 * This method is used for creating the reconstituted image of the selected frame.
	 * @return the created BufferedImage, or null if the frame is not available
	 */
	public BufferedImage getReConstituteBufferedImage()
	{
		// Null when the selected frame has no entry; otherwise a new image is drawn from the
		// frame's main reconstitution data on each call.
		MVNodeDetailInfo aMVNodeDetailInfo;
		BufferedImage aBufferedImage = null;
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			ReConstituteImageInfo aReConstituteImageInfo = aMVNodeDetailInfo.getReConstituteImageInfo();
			aBufferedImage = MVImageManager.createImage(aReConstituteImageInfo);
		}
		return aBufferedImage;
	}
	/**
	 * This method is used for creating the reconstituted image of the given frame.
	 * @return the created BufferedImage, or null if the frame is not available
	 */
	public BufferedImage getReConstituteBufferedImage(int theFrameNumber)
	{
		// Same as the no-argument form but for the given frame number.
		MVNodeDetailInfo aMVNodeDetailInfo;
		BufferedImage aBufferedImage = null;
		if (itsMVNodeDetailInfoMap.get(theFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(theFrameNumber);
			ReConstituteImageInfo aReConstituteImageInfo = aMVNodeDetailInfo.getReConstituteImageInfo();
			aBufferedImage = MVImageManager.createImage(aReConstituteImageInfo);
		}
		return aBufferedImage;
	}

	/**
	 * This method is used for generating the   the image based on reconstitutedImageInfo
	 * @param theReConstituteImageInfo reference of (@link <code>ReconstituteImageInfo</code>)
	 * @return Buffered image object
	 */
	private BufferedImage getReConstituteBufferedImage(ReConstituteImageInfo theReConstituteImageInfo)
	{

		BufferedImage aBufferedImage = null;
		aBufferedImage = MVImageManager.createImage(theReConstituteImageInfo);

		return aBufferedImage;
	}

	/**
	 * This method is used for getting the optical Image path for multiview.
	 * @return String reference of OpticalImage path
	 */
	private String getOpticalImagePathMultiView()
	{
		// Normalises both a missing entry and a null path to "", so callers can test the length
		// only.
		MVNodeDetailInfo aMVNodeDetailInfo;
		String aOpticalImagePath = "";
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			aOpticalImagePath = aMVNodeDetailInfo.getMultiViewOpticalImagePath();
		}

		if (aOpticalImagePath == null) {
			aOpticalImagePath = "";
		}

		return aOpticalImagePath;
	}

	/**
	 * This method is used for getting the re constituted image info.
	 * @return reference of (@link <code>ReconstituteImageInfo</code>)
	 */
	public ReConstituteImageInfo getReConstituteImageInfo()
	{
		// Returns the main or overlay reconstitution data according to the tab, or null when
		// neither applies.
		MVNodeDetailInfo aMVNodeDetailInfo;
		ReConstituteImageInfo aReConstituteImageInfo = null;
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			if (itsSelectedTab == FRAME_VIEW || itsSelectedTab == MULTIDIMENSIONAL_VIEW) {
				aReConstituteImageInfo = aMVNodeDetailInfo.getReConstituteImageInfo();
			}
			else if (aMVNodeDetailInfo.getOverlayImageEditingParameters() != null
					&& itsSelectedTab == IMAGE_OVERLAY_VIEW) {
				aReConstituteImageInfo = aMVNodeDetailInfo.getOverlayReConstituteImageInfo();
			}
		}
		return aReConstituteImageInfo;

	}

	/**
	 * This method is used for getting the MVNodeInfo object
	 * @return reference of (@link <code>MVNodeInfo</code> )
	 */
	public MVNodeInfo getMVNodeInfo()
	{
		return itsMVNodeInfo;
	}

	/**
	 * This method is used for getting the plot spectrum panel representing the single spectrum.
	 * @return Object of (@link <code>SpectrumPanel</code>)
	 */
	public SpectrumPanel getPlotSpectrumPanelMultiView()
	{
		return itsPlotSpectrumPanelMultiView;
	}

	/**
	 * This method is used for updating the spectrum peaks and scan details to multiple view spectrum panel.
	 * @param thePlotSpectrumPanelMultiView Reference of (@link <code>thePlotSpectrumPanelMultiView</code>)
	 * @param theSpectrumScanNum reference of scan number
	 * @param theSpecificScanDataInfo reference of data required when spectrum is to be shown
	 */
	public void setPlotSpectrumPanelMultiView(SpectrumPanel thePlotSpectrumPanelMultiView,
			int theSpectrumScanNum, SpecificScanDataInfo theSpecificScanDataInfo)
	{
		// Replaces the stored spectrum panel, scan and scan data, and rebuilds the peak list in
		// the same m/z-then-intensity form that createMiddlePanelMultiView uses; the panel is not
		// added to the layout here.
		itsSpectrumScanNum = theSpectrumScanNum;
		itsSpecificScanDataInfo = theSpecificScanDataInfo;
		itsPlotSpectrumPanelMultiView = thePlotSpectrumPanelMultiView;
		itsScanPeakDataList = new ArrayList();
		itsScanPeakDataList.add(itsSpecificScanDataInfo.getMbyZValues());
		itsScanPeakDataList.add(itsSpecificScanDataInfo.getIntensityValues());

	}

	/**
	 * This method is used for creating a new ROI list for the panels
	 * return reference of (@link <code>ArrayList</code>>) containing list of <code>ROI</code> details.
	 */
	public ArrayList createNewRoiList()
	{
		return new ArrayList();

	}

	public MVNodeDetailInfo getMVNodeDetailInfo()
	{
		// Null when the selected frame number has no entry.
		MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
				.get(itsFrameViewSelectedFrameNumber);
		return aMVNodeDetailInfo;
	}

	public MVNodeDetailInfo getMVNodeDetailInfo(int theFrameNumber)
	{
		MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(theFrameNumber);
		return aMVNodeDetailInfo;
	}

	/**
	 * This method is used to re-initializes the ROI list in each time when  MV Internal frame kept on focus
	 */

	public void updateRoiList()
	{
		// Re-attaches the top frame to every ROI in the three ROI lists of every frame; each list
		// must be non-null and hold only Roi objects.
		Iterator aItr = itsMVNodeDetailInfoMap.keySet().iterator();
		MVNodeDetailInfo aMVNodeDetailInfo;
		List aRoiList;
		while (aItr.hasNext()) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(aItr.next());
			aRoiList = aMVNodeDetailInfo.getFrameViewROIList();
			Roi aRoi;
			for (int k = 0; k < aRoiList.size(); k++) {
				aRoi = (Roi) aRoiList.get(k);
				aRoi.setTopFrame(itsTopFrame);
			}

			aRoiList = aMVNodeDetailInfo.getMultiView2DImageROIList();
			for (int k = 0; k < aRoiList.size(); k++) {
				aRoi = (Roi) aRoiList.get(k);
				aRoi.setTopFrame(itsTopFrame);
			}

			aRoiList = aMVNodeDetailInfo.getMultiViewOpticalImageROIList();
			for (int k = 0; k < aRoiList.size(); k++) {
				aRoi = (Roi) aRoiList.get(k);
				aRoi.setTopFrame(itsTopFrame);
			}
		}
	}

	public void enableButtons(JPanel theButtonAndImagePanel)
	{
		// Relies on the wrapper layout built by getMaximizeAndCloseButtonPanel: title bar is child
		// 0, its button box is child 0, and maximize and close are children 0 and 1.
		JPanel aOuterPanel = (JPanel) theButtonAndImagePanel.getComponent(0);
		JPanel aPanel = (JPanel) aOuterPanel.getComponent(0);
		JButton aMaximizeButton = (JButton) aPanel.getComponent(0);
		JButton aCloseButton = (JButton) aPanel.getComponent(1);

		aMaximizeButton.setEnabled(true);
		aCloseButton.setEnabled(true);

	}

	/**
	 * This method is used for calculating the visible area that is consisted of Multi dimensional top panel,image Parameters Filters,sliders.
	 * @return Dimendion of total visible area
	 */

	public Dimension calculateVisibleArea()
	{
		// Starts from the screen's maximum window bounds and removes the top frame's insets, menu
		// bar, toolbar, status bar, this frame's insets and one title bar, e.g. 1080 - (30 + 8 +
		// 20 + 40 + 25 + 4 + 4 + 27) = 922.
		Rectangle aVisibleArea = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int aAvailHeight = aVisibleArea.height
				- (itsTopFrame.getInsets().top
						+ itsTopFrame.getInsets().bottom
						+ (int) itsTopFrame.getMenubar().getSize().getHeight()
						+ (int) itsTopFrame.getToolbar().getSize().getHeight()
						+ (int) itsTopFrame.getStatusBarPanel().getSize().getHeight() + getInsets().top
						+ getInsets().bottom + PANEL_HEIGHT);
		int aAvailWidth = aVisibleArea.width
				- (itsTopFrame.getInsets().left + itsTopFrame.getInsets().right + getInsets().left + getInsets().right);
		Dimension aDisplayableDimension = new Dimension(aAvailWidth, aAvailHeight);

		return aDisplayableDimension;
	}

	public JPanel getBottomPanelFrameView()
	{
		return itsBottomPanelFrameView;
	}

	public JPanel getBottomPanelMultiView()
	{
		return itsBottomPanelMultiView;
	}

	public JPanel get3DImagePanel(Dimension theDim)
	{

		// When 3D is switched off application-wide an empty placeholder of the requested size
		// stands in.
		if (!PApplication.is3DViewEnabled) {
			JPanel aPanel = new JPanel();
			aPanel.setPreferredSize(theDim);
			return aPanel;
		}

		float[][] aValues = null;
		MVNodeDetailInfo aMVNodeDetailInfo = null;
		int aScanIndex;
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			List aImageCoordinateList = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList();
			// Builds one row per image coordinate holding x, y and relative intensity, e.g. three
			// coordinates give a 3 by 3 array.
			aValues = new float[(aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList().size())][3];
			long aStartTime = System.currentTimeMillis();

			for (aScanIndex = 0; aScanIndex < aImageCoordinateList.size(); aScanIndex++) {
				ImageCoordinate aIC = (ImageCoordinate) aImageCoordinateList.get(aScanIndex);
				aValues[aScanIndex][0] = aIC.getXCoordinate();
				aValues[aScanIndex][1] = aIC.getYCoordinate();
				aValues[aScanIndex][2] = aIC.getRelativeIntensity();
			}
			long aEndTime = System.currentTimeMillis();
		}

		// The colour gradient code indexes IAppParameters.COLORCODEFILENAMES, and that file is
		// read from the LUT folder under the data folder of the working directory.
		int aColorCode = aMVNodeDetailInfo.getImageDataParameters().getColorGradientCode();
		boolean isInvertColorGradient = aMVNodeDetailInfo.getImageDataParameters().isInvertColorGradient();

		String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
				+ FileBundle.getValue("DATA_FILES_FOLDER") + System.getProperty("file.separator")
				+ MVFileBundle.getValue("LUT_FILES_FOLDER") + System.getProperty("file.separator")
				+ IAppParameters.COLORCODEFILENAMES[aColorCode];
		Color[] aColorArr = ParserColorLUT.parserColor(aFileName);
		boolean isButtonsToShow = false;
		// The embedded view hides its control buttons and is kept in its3DView.
		its3DView = new PeaksView3DNew(aValues, theDim, aColorArr, isInvertColorGradient, isButtonsToShow);
		JPanel a3DPanel = its3DView.get3DPanel();
		return a3DPanel;
	}

	public JPanel get3DImagePanelForMaxOrHighResDlg(Dimension theDimension)
	{

		// Builds the same 3D data as get3DImagePanel but for the enlarged dialog: buttons shown,
		// and the view is not kept in a field.
		if (!PApplication.is3DViewEnabled) {
			JPanel aPanel = new JPanel();
			aPanel.setPreferredSize(theDimension);
			return aPanel;
		}

		float[][] aValues = null;
		MVNodeDetailInfo aMVNodeDetailInfo = null;
		int aScanIndex;
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			List aImageCoordinateList = aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList();
			aValues = new float[(aMVNodeDetailInfo.getReConstituteImageInfo().getImageCoordinateList().size())][3];
			long aStartTime = System.currentTimeMillis();

			for (aScanIndex = 0; aScanIndex < aImageCoordinateList.size(); aScanIndex++) {
				ImageCoordinate aIC = (ImageCoordinate) aImageCoordinateList.get(aScanIndex);
				aValues[aScanIndex][0] = aIC.getXCoordinate();
				aValues[aScanIndex][1] = aIC.getYCoordinate();
				aValues[aScanIndex][2] = aIC.getRelativeIntensity();
			}
			long aEndTime = System.currentTimeMillis();
		}

		int aColorCode = aMVNodeDetailInfo.getImageDataParameters().getColorGradientCode();
		boolean isInvertColorGradient = aMVNodeDetailInfo.getImageDataParameters().isInvertColorGradient();

		String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")
				+ FileBundle.getValue("DATA_FILES_FOLDER") + System.getProperty("file.separator")
				+ MVFileBundle.getValue("LUT_FILES_FOLDER") + System.getProperty("file.separator")
				+ IAppParameters.COLORCODEFILENAMES[aColorCode];
		Color[] aColorArr = ParserColorLUT.parserColor(aFileName);
		boolean isButtonsToShow = true;
		PeaksView3DNew aPeaksView3DNew = new PeaksView3DNew(aValues, theDimension, aColorArr,
				isInvertColorGradient, isButtonsToShow);
		JPanel a3DPanel = aPeaksView3DNew.get3DPanel();
		return a3DPanel;
	}

	/**
	 * this method is used for handling paste specific scan action in frame view mode
	 */
	public void pasteSpecificScanInFrameMode(int theCopiedSourceNodeID, int theCopiedSourceFrameNumber,
			MVNodeDetailInfo theCopiedSourceMVNodeDetailInfo)
	{

		// Copies a source frame's content into the selected frame; normalized sessions are left
		// unchanged.
		MVNodeDetailInfo aSourceMVNodeDetailInfo = theCopiedSourceMVNodeDetailInfo;
		MVNodeDetailInfo aDestinationMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
				.get(itsFrameViewSelectedFrameNumber);
		if (itsMVNodeInfo.getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE){
			return;
		}
		// Copied image files go into the project's optical images folder under new names.
		String aOpticalImageFolderPath = itsTopFrame.getProjectManager().getProjectInfo().getProjectPath()
				+ System.getProperty("file.separator")
				+ itsTopFrame.getProjectManager().getProjectInfo().getProjectName()
				+ System.getProperty("file.separator") + MVFileBundle.getValue("OPTICAL_IMAGES_DIR");

		File aOpticalImagesFolder = new File(aOpticalImageFolderPath);
		int aNextImegeNumber = 1;
		String aSourcePath;
		String aTargetFilePath;
		// The next file number is the folder's file count plus one, e.g. four files give image_5;
		// when the folder cannot be listed numbering starts at 1.
		if (aOpticalImagesFolder.listFiles() != null) {
			aNextImegeNumber = aOpticalImagesFolder.listFiles().length + 1;
		}
		// The destination's data parameters are the result of Utility.createCopyOfObject on the
		// source's, and are used for the panel and the updates at the end.
		ImageDataParameters aDestinationImageDataParameters = (ImageDataParameters) Utility
				.createCopyOfObject(aSourceMVNodeDetailInfo.getImageDataParameters());

		// Overlay data, editing parameters and type are carried across as copies.
		aDestinationMVNodeDetailInfo.setOverlayReConstituteImageInfo((ReConstituteImageInfo) Utility
				.createCopyOfObject(aSourceMVNodeDetailInfo.getOverlayReConstituteImageInfo()));

		aDestinationMVNodeDetailInfo.setOverlayImageEditingParameters((ImageEditingParameters) Utility
				.createCopyOfObject(aSourceMVNodeDetailInfo.getOverlayImageEditingParameters()));

		aDestinationMVNodeDetailInfo.setOverlayImageType(aSourceMVNodeDetailInfo.getOverlayImageType());

		// An optical overlay file is copied under the next number, keeping the extension from the
		// last dot onward, e.g. ".png"; the folder is recounted so a second copy gets the next
		// number.
		if (aSourceMVNodeDetailInfo.getOverlayImageType() == MVNodeDetailInfo.OPTICALIMAGE) {
			aSourcePath = getAbsoluteImagePath(aSourceMVNodeDetailInfo.getOverlayImagePath());
			String aOverlayFileFormat = aSourcePath.substring(aSourcePath.lastIndexOf("."));

			aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
					+ aNextImegeNumber + aOverlayFileFormat;

			Utility.copyFile(aSourcePath, aTargetFilePath);

			aDestinationMVNodeDetailInfo.setOverlayImagePath("image_" + aNextImegeNumber + aOverlayFileFormat);
			if (aOpticalImagesFolder.listFiles() != null) {
				aNextImegeNumber = aOpticalImagesFolder.listFiles().length + 1;
			}

		}

		// An EI destination has its extraction properties reset first; the branches below then set
		// them again or change the type.
		if (aDestinationMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE) {
			aDestinationMVNodeDetailInfo.setEIImageProperties(0, 0, -1);
		}
		
		// An optical source turns the destination into an optical frame: its file is copied, only
		// the image name of the editing parameters is kept, and every multiple-view path,
		// parameter and ROI list is reset.
		if (aSourceMVNodeDetailInfo.getFrameViewOpticalImagePath() != null) {
			
			aSourcePath = getAbsoluteImagePath(aSourceMVNodeDetailInfo.getFrameViewOpticalImagePath());
			String aFileFormat = aSourcePath.substring(aSourcePath.lastIndexOf("."));

			aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
					+ aNextImegeNumber + aFileFormat;

			Utility.copyFile(aSourcePath, aTargetFilePath);

			String aNewTargetFilePath = "image_" + aNextImegeNumber + aFileFormat;
			
			aDestinationMVNodeDetailInfo.setFrameViewOpticalImagePath(aNewTargetFilePath);
			ImageEditingParameters aImageEditingParameters = new ImageEditingParameters();
			aImageEditingParameters.setImageName(aSourceMVNodeDetailInfo.getFrameViewImageEditingParameters().getImageName());
			aDestinationMVNodeDetailInfo.setFrameViewImageEditingParameters(aImageEditingParameters);
			aDestinationMVNodeDetailInfo.setReConstituteImageInfo(new ReConstituteImageInfo(
					aDestinationImageDataParameters));
			
			//Resetting all the multi view panel's editing parameters
			aDestinationMVNodeDetailInfo.setMultiViewOpticalImagePath(null, "");
			aDestinationMVNodeDetailInfo.setMultiView2DImageEditingParameters(new ImageEditingParameters());
			aDestinationMVNodeDetailInfo.setMultiView3DImageEditingParameters(new ImageEditingParameters());
			aDestinationMVNodeDetailInfo.setMultiViewOpticalImageEditingParameters(new ImageEditingParameters());
			
			aDestinationMVNodeDetailInfo.setFrameViewImageType(MVNodeDetailInfo.OPTICALIMAGE);
			aDestinationMVNodeDetailInfo.setFrameViewROIList(new ArrayList());
			aDestinationMVNodeDetailInfo.setMultiView2DImageROIList(new ArrayList());
			aDestinationMVNodeDetailInfo.setMultiViewOpticalImageROIList(new ArrayList());
			// Only the destination's panel in the row is refreshed, found by frame number, with
			// the copied optical file.
			int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
			JPanel aButtonAndImagePanel;
			OpticalImagePanel aImagePanel;
			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				if (aImagePanel.getFrameViewFrameNumber() == itsFrameViewSelectedFrameNumber) {
					aImagePanel.initializeRoiManager(aDestinationMVNodeDetailInfo.getFrameViewROIList());
					aImagePanel.setImageParameters(aDestinationMVNodeDetailInfo
							.getFrameViewImageEditingParameters());
					aImagePanel
							.setImage(
									getAbsoluteImagePath(aNewTargetFilePath),
									null, IAppParameters.IMAGE_TYPE_OPTICAL, itsFrameViewSelectedFrameNumber, 0);
					itsImagePanelFrameView.revalidate();
					itsImagePanelFrameView.repaint();						
					
					break;
				}
			}
			
		}
		else {
			// Otherwise the reconstitution data is copied, editing parameters keep only their
			// image names, and all ROI lists start empty.
			ReConstituteImageInfo aReConstituteImageInfo = (ReConstituteImageInfo) Utility
					.createCopyOfObject(aSourceMVNodeDetailInfo.getReConstituteImageInfo());
			aDestinationMVNodeDetailInfo.setReConstituteImageInfo(aReConstituteImageInfo);
			aDestinationMVNodeDetailInfo.setFrameViewOpticalImagePath(aSourceMVNodeDetailInfo
					.getFrameViewOpticalImagePath());
			ImageEditingParameters aImageEditingParameters = new ImageEditingParameters();
			aImageEditingParameters.setImageName(aSourceMVNodeDetailInfo.getFrameViewImageEditingParameters().getImageName());
			aDestinationMVNodeDetailInfo.setFrameViewImageEditingParameters(aImageEditingParameters);
			aDestinationMVNodeDetailInfo.setMultiView2DImageEditingParameters(new ImageEditingParameters(aSourceMVNodeDetailInfo.getMultiView2DImageEditingParameters().getImageName()));
			aDestinationMVNodeDetailInfo.setMultiView3DImageEditingParameters(new ImageEditingParameters(aSourceMVNodeDetailInfo.getMultiView3DImageEditingParameters().getImageName()));

			aDestinationMVNodeDetailInfo
					.setMultiViewOpticalImageEditingParameters(new ImageEditingParameters(aSourceMVNodeDetailInfo.getMultiViewOpticalImageEditingParameters().getImageName()));
			aDestinationMVNodeDetailInfo.setFrameViewROIList(new ArrayList());
			aDestinationMVNodeDetailInfo.setMultiView2DImageROIList(new ArrayList());
			aDestinationMVNodeDetailInfo.setMultiViewOpticalImageROIList(new ArrayList());
			// A multiple-view optical image of the source gets its own copied file under the next
			// number.
			if (aSourceMVNodeDetailInfo.getMultiViewOpticalImagePath() != null) {
				aSourcePath = getAbsoluteImagePath(aSourceMVNodeDetailInfo.getMultiViewOpticalImagePath());
				String aFileFormat = aSourcePath.substring(aSourcePath.lastIndexOf("."));

				aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_"
						+ aNextImegeNumber + aFileFormat;

				Utility.copyFile(aSourcePath, aTargetFilePath);

				String aNewTargetFilePath = "image_" + aNextImegeNumber + aFileFormat;

				aDestinationMVNodeDetailInfo.setMultiViewOpticalImagePath(aNewTargetFilePath,
						aSourceMVNodeDetailInfo.getMultiViewOpticalImageEditingParameters().getImageName());
			}

			int aMVNodeDetailInfoImageType = MVNodeDetailInfo.RECONSTITUTEDIMAGE;

			// An EI source keeps its m/z range and analysis mode on the destination; anything else
			// becomes reconstituted.
			if (aSourceMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE) {
				aMVNodeDetailInfoImageType = MVNodeDetailInfo.EIIMAGE;
				aDestinationMVNodeDetailInfo.setFrameViewImageType(aMVNodeDetailInfoImageType);
				aDestinationMVNodeDetailInfo.setEIImageProperties(aSourceMVNodeDetailInfo.getMinEIIMzValue(),
						aSourceMVNodeDetailInfo.getMaxEIIMzValue(), aSourceMVNodeDetailInfo
								.getEIIAnalysisMode());

			}
			else {
				aDestinationMVNodeDetailInfo.setFrameViewImageType(aMVNodeDetailInfoImageType);
			}

			int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
			JPanel aButtonAndImagePanel;
			OpticalImagePanel aImagePanel;
			for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
				aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
				aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
				if (aImagePanel.getFrameViewFrameNumber() == itsFrameViewSelectedFrameNumber) {
					aImagePanel.initializeRoiManager(aDestinationMVNodeDetailInfo.getFrameViewROIList());
					aImagePanel.setImageParameters(aDestinationMVNodeDetailInfo
							.getFrameViewImageEditingParameters());
					int aImageType = IAppParameters.IMAGE_TYPE_2D;
					if (aMVNodeDetailInfoImageType == 2) {
						aImageType = IAppParameters.IMAGE_TYPE_EI;
					}
					// The refreshed panel draws from the destination's new reconstitution data,
					// since the selected frame is the destination.
					aImagePanel.setImage("", getReConstituteBufferedImage(), aImageType,
							itsFrameViewSelectedFrameNumber, aDestinationImageDataParameters
									.getMZCurrentValue());
					itsImagePanelFrameView.revalidate();
					itsImagePanelFrameView.repaint();
					
					break;
				}
			}

		}

		// updateImageDataParameters stores the parameters, persists and redraws the whole layout;
		// the final call persists the frame once more.
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().setEnabled(true);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				aDestinationImageDataParameters);
		updateImageDataParameters(aDestinationImageDataParameters);
		updateNodeDetailInfoDB();
	}

	/**
	 * This method returns the source frame number to be copied 
	 * @return the source frame number
	 */
	public int getSourceFrameNumberToCopy()
	{
		// 0 means no source frame is set; removeImageFromFrameView relies on this.
		return itsSourceFrameNumberToCopy;
	}

	/**
	 * This method is used to set the source frame Index in copysource
	 * @param theSourceFrameNumberToCopy
	 */
	public void setSourceFrameNumberToCopy(int theSourceFrameNumberToCopy)
	{
		itsSourceFrameNumberToCopy = theSourceFrameNumberToCopy;
	}

	/**
	 * This method is used to get the Currently selected Frame Number in Frame View Mode 
	 * @return the selected frame number
	 */
	public int getFrameViewSelectedFrameNumber()
	{
		return itsFrameViewSelectedFrameNumber;
	}

	public void setFrameRemoved(boolean theFrameRemoved)
	{
		this.isFrameRemoved = theFrameRemoved;
	}

	public void updateNodeDetailInfoDB()
	{
		// Persists only the selected frame's entry; edits to any other frame need their own call,
		// as updateForNormalizedImage does for frame 2.
		DBModuleFactory.getImageModule().updateNodeDetailInfo(itsMVNodeInfo, itsFrameViewSelectedFrameNumber);
	}

	private void updateFrameTitle()
	{
		// An image node's title is the data file name with ".img" for the MSI format or ".imzml"
		// otherwise, the node name, and the selected frame's 1-based position, e.g. "A.img - B -
		// Frame 2".
		String aTitle = "";
		if (itsMVNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE) {
			if (itsMVNodeInfo.getDataFileHeaderInfo().getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
				aTitle = itsMVNodeInfo.getDataFileHeaderInfo().getDataFileName() + ".img" + " - "
						+ itsMVNodeInfo.getName();
			}
			else {
				aTitle = itsMVNodeInfo.getDataFileHeaderInfo().getDataFileName() + ".imzml" + " - "
						+ itsMVNodeInfo.getName();
			}
			Iterator<Integer> aItr = itsFrameViewVisibleIndexesTreeSet.iterator();
			int k = 1;
			int aFrameNumber;
			while (aItr.hasNext()) {
				aFrameNumber = aItr.next();
				if (aFrameNumber == itsFrameViewSelectedFrameNumber) {
					aTitle += " - " + "Frame " + k;
					break;
				}
				k++;
			}
		}
		else if (itsMVNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE) {
			// A folder node shows a prompt; other node types leave the title empty.
			aTitle = "Please select a session to view tissue image";
		}
		setTitle(aTitle);
	}

	private String getAbsoluteImagePath(String theImagePath)
	{
		// Null or empty input gives "", which callers treat as no image; otherwise the relative
		// name is joined under the project path, project name and optical images folder.
		if (theImagePath == null || theImagePath.length() == 0) {
			return "";
		}
		String aOpticalImagePath = itsTopFrame.getProjectManager().getProjectInfo().getProjectPath()
				+ System.getProperty("file.separator")
				+ itsTopFrame.getProjectManager().getProjectInfo().getProjectName()
				+ System.getProperty("file.separator") + MVFileBundle.getValue("OPTICAL_IMAGES_DIR")
				+ System.getProperty("file.separator") + theImagePath;
		return aOpticalImagePath;
	}

	private void updateForwardBackwardAction()
	{
		// Enables the four playback actions from the selected frame's flags; the same actions are
		// bound to the arrow keys, so a disabled action also stops its key.
		ImageDataParameters aImageDataParameters = getImageDataParameters();
		itsTopFrame.getDoublePlayBackAction().setEnabled(aImageDataParameters.isDoubleBackwardActionEnable());
		itsTopFrame.getSinglePlayBackAction().setEnabled(aImageDataParameters.isSingleBackwardActionEnable());
		itsTopFrame.getSinglePlayForwordAction().setEnabled(aImageDataParameters.isSingleForwardActionEnable());
		itsTopFrame.getDoublePlayForwordAction().setEnabled(aImageDataParameters.isDoubleForwardActionEnable());
	}

	/**
	 * Optical and EI frames may always be removed; a reconstituted frame only while another
	 * reconstituted frame exists or isReconstituteImageCopied is true, e.g. types {R, O, R} allow
	 * removing an R but {R, O} do not.
	 */
	public boolean validateReconstituteImageCounts(int theFrameNumber, boolean isFrameToBeRemove,
			boolean isReconstituteImageCopied)
	{

		boolean isAllowToRemove = false;
		if (((MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(Integer.valueOf(theFrameNumber)))
				.getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE
				|| ((MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(Integer.valueOf(theFrameNumber)))
						.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE) {
			isAllowToRemove = true;
		}
		else if (((MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(Integer.valueOf(theFrameNumber)))
				.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {
			Iterator aItr = itsMVNodeDetailInfoMap.keySet().iterator();
			int aReconstitudeFrameCountInFrameMode = 0;
			MVNodeDetailInfo aMVNodeDetailInfo;
			while (aItr.hasNext()) {
				aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(aItr.next());
				if (aMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {
					aReconstitudeFrameCountInFrameMode++;
				}
			}
			if (aReconstitudeFrameCountInFrameMode > 1 || isReconstituteImageCopied) {
				isAllowToRemove = true;
			}
			else {
				// A refusal shows the error message only when the check is for an actual removal;
				// frames of any other type are refused silently.
				if (isFrameToBeRemove) {
					String aMSGString = MSGBundle.getValue("SINGLE_RECONSTITUE_IMAGE_CANNOT_DELETE_ERROR");
					JOptionPane.showMessageDialog(MVInternalFrame.this, aMSGString, PApplication.APP_TITLE,
							JOptionPane.ERROR_MESSAGE);
					isAllowToRemove = false;
				}

			}
		}
		return isAllowToRemove;
	}

	/**
	 * Returns the live set, so callers' changes affect later layouts.
	 */
	public TreeSet getMultiViewVisibleIndexTreeset()
	{
		return itsMultiViewVisibleIndexesTreeSet;
	}

	public void addKeyMappings()
	{
		// Alt+Left and Alt+Right run the double step and plain Left and Right the single step;
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while any child panel has focus.
		requestFocus();
		InputMap input = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK), "LEFT_PLUS_ARROW_KEY");
		this.getActionMap().put("LEFT_PLUS_ARROW_KEY", itsTopFrame.getDoublePlayBackAction());
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "LEFT_ARROW_KEY");
		this.getActionMap().put("LEFT_ARROW_KEY", itsTopFrame.getSinglePlayBackAction());
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "RIGHT_ARROW_KEY");
		this.getActionMap().put("RIGHT_ARROW_KEY", itsTopFrame.getSinglePlayForwordAction());
		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK),
				"RIGHT_PLUS_ARROW_KEY");
		this.getActionMap().put("RIGHT_PLUS_ARROW_KEY", itsTopFrame.getDoublePlayForwordAction());
	}

	public int getPlotSpectrumMultiViewSelectedActionMode()
	{
		return itsPlotSpectrumMultiViewSelectedActionMode;
	}

	public void setPlotSpectrumMultiViewSelectedActionMode(int thePlotSpectrumMultiViewSelectedActionMode)
	{
		itsPlotSpectrumMultiViewSelectedActionMode = thePlotSpectrumMultiViewSelectedActionMode;
	}

	public void setScanPeakDataList(List theScanPeakDataList)
	{
		itsScanPeakDataList = theScanPeakDataList;
	}

	public void setSpectrumScanNum(int theSpectrumScanNum)
	{
		itsSpectrumScanNum = theSpectrumScanNum;
	}

	public TreeSet<Integer> getFrameViewVisibleIndexesTreeSet()
	{
		return itsFrameViewVisibleIndexesTreeSet;
	}

	public JPanel getImagePanelFrameView()
	{
		return itsImagePanelFrameView;
	}

	public boolean isToReCreateMidAndBottomMultiViewPanel()
	{
		return isToReCreateMidAndBottomMultiViewPanel;
	}

	public void setToReCreateMidAndBottomMultiViewPanel(boolean theToReCreateMidAndBottomMultiViewPanel)
	{
		isToReCreateMidAndBottomMultiViewPanel = theToReCreateMidAndBottomMultiViewPanel;
	}

	public void setFrameViewSelectedFrameNumber(int theFrameViewSelectedFrameNumber)
	{
		itsFrameViewSelectedFrameNumber = theFrameViewSelectedFrameNumber;
	}

	public void updateAddedOpticalImageInFrameMode(String theOpticalImagePath, int theNextFrameNumber,
			MVNodeDetailInfo theMVNodeDetailInfo)
	{
		// The frame is put in the map, selected and made visible first, but is written to the
		// database only after its panel is in place.
		itsMVNodeDetailInfoMap.put(theNextFrameNumber, theMVNodeDetailInfo);
		itsFrameViewSelectedFrameNumber = theNextFrameNumber;
		itsFrameViewVisibleIndexesTreeSet.add(itsFrameViewSelectedFrameNumber);

		Dimension aDim = itsImagePanelFrameView.getPreferredSize();
		int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
		JPanel aButtonAndImagePanel;
		OpticalImagePanel aImagePanel;
		// Resizes and re-enables the existing panels exactly as add2DReConstituteImageInFrameMode
		// does.
		for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
			aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
			enableButtons(aButtonAndImagePanel);
			aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
			aImagePanel.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
					(int) (aDim.getHeight() - PANEL_HEIGHT)));
			aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			if (aImagePanel.getImagePath().length() != 0) {
				aImagePanel.setImageSize(true);
			}
			else {
				aImagePanel.setImageSize(true);
			}
		}

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		OpticalImagePanel aImagePanelFrameView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		aImagePanelFrameView.initializeRoiManager(new ArrayList());
		aImagePanelFrameView.setPanelForRoiList();
		aImagePanelFrameView.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
				(int) (aDim.getHeight() - PANEL_HEIGHT)));
		aImagePanelFrameView.setImageParameters(getMVNodeDetailInfo().getFrameViewImageEditingParameters());
		theOpticalImagePath = getAbsoluteImagePath(theOpticalImagePath);
		// With an empty path the new panel is appended without an image.
		if (theOpticalImagePath.length() != 0) {
			aImagePanelFrameView.setImage(theOpticalImagePath, null, IAppParameters.IMAGE_TYPE_OPTICAL,
					itsFrameViewSelectedFrameNumber, 0);
		}

		itsSelectedPanel = aImagePanelFrameView;
		JPanel aButtonAndImgPanel = new JPanel(new BorderLayout());
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(itsFrameViewSelectedFrameNumber + "");
		aButtonAndImgPanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);

		aButtonAndImgPanel.add(aImagePanelFrameView, BorderLayout.CENTER);
		itsImagePanelFrameView.add(aButtonAndImgPanel);
		itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
				SELECTEDPANELBORDERWIDTH));

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().setEnabled(true);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				getImageDataParameters());
		
		DBModuleFactory.getImageModule().addNodeDetailInfo(itsMVNodeInfo.getNodeID(),
				itsFrameViewSelectedFrameNumber, theMVNodeDetailInfo);

		updateFrameTitle();
	}

	public void addCoregisteredImageInFrameMode(MVNodeDetailInfo theBackGroundImageNodeDetailInfo)
	{
		// The background image's detail info becomes the new frame, stored in the map and database
		// before its panel is built.
		int aNextFrameNumber = DBModuleFactory.getImageModule().nextFrameNumber(itsMVNodeInfo.getNodeID());

		itsMVNodeDetailInfoMap.put(aNextFrameNumber, theBackGroundImageNodeDetailInfo);
		itsFrameViewSelectedFrameNumber = aNextFrameNumber;
		itsFrameViewVisibleIndexesTreeSet.add(aNextFrameNumber);
		DBModuleFactory.getImageModule().addNodeDetailInfo(itsMVNodeInfo.getNodeID(), aNextFrameNumber,
				theBackGroundImageNodeDetailInfo);

		Dimension aDim = itsImagePanelFrameView.getPreferredSize();
		int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
		JPanel aButtonAndImagePanel;
		OpticalImagePanel aImagePanel;
		for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
			aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
			enableButtons(aButtonAndImagePanel);
			aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
			aImagePanel.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
					(int) (aDim.getHeight() - PANEL_HEIGHT)));
			aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			if (aImagePanel.getImagePath().length() != 0) {
				aImagePanel.setImageSize(true);
			}
			else {
				aImagePanel.setImageSize(true);
			}
		}

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		OpticalImagePanel aTagetImagePanelFrameView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		aTagetImagePanelFrameView.setPreferredSize(new Dimension((int) aDim.getWidth()
				/ (aImagePanelCount + 1), (int) (aDim.getHeight() - PANEL_HEIGHT)));
		aTagetImagePanelFrameView.initializeRoiManager(new ArrayList());
		aTagetImagePanelFrameView.setPanelForRoiList();
		aTagetImagePanelFrameView.setImageParameters(theBackGroundImageNodeDetailInfo
				.getFrameViewImageEditingParameters());

		// The overlay is attached before the background image is set; it reads the overlay data of
		// that new frame, so the detail info must carry overlay editing parameters.
		prepareOverlayImagePanel(getMVNodeDetailInfo(), aTagetImagePanelFrameView, itsFrameViewSelectedFrameNumber);
		BufferedImage aTargetImage = null;
		// An optical background is loaded only if its file exists; otherwise the picture is drawn
		// from the stored reconstitution data with the EI or 2D type and the frame's current m/z.
		if (theBackGroundImageNodeDetailInfo.getFrameViewOpticalImagePath() != null) {
			String aImagePath = getAbsoluteImagePath(theBackGroundImageNodeDetailInfo.getFrameViewOpticalImagePath());
			if (aImagePath.length() != 0 && new File(aImagePath).exists()) {
				aTagetImagePanelFrameView.setImage(aImagePath, null, IAppParameters.IMAGE_TYPE_OPTICAL, itsFrameViewSelectedFrameNumber, 0);
			}
		}
		else {
			int aImageType = IAppParameters.IMAGE_TYPE_2D;
			if (theBackGroundImageNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE) {
				aImageType = IAppParameters.IMAGE_TYPE_EI;
			}
			aTargetImage = MVImageManager.createImage(
					(ReConstituteImageInfo) Utility.createCopyOfObject(theBackGroundImageNodeDetailInfo
							.getReConstituteImageInfo()));
			aTagetImagePanelFrameView.setImage("", aTargetImage,
					aImageType, itsFrameViewSelectedFrameNumber, theBackGroundImageNodeDetailInfo.getImageDataParameters().getMZCurrentValue());
		}

		itsSelectedPanel = aTagetImagePanelFrameView;
		JPanel aButtonAndImgPanel = new JPanel(new BorderLayout());
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(itsFrameViewSelectedFrameNumber + "");
		aButtonAndImgPanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);

		aButtonAndImgPanel.add(aTagetImagePanelFrameView, BorderLayout.CENTER);
		itsImagePanelFrameView.add(aButtonAndImgPanel);
		itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
				SELECTEDPANELBORDERWIDTH));

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().setEnabled(true);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				getImageDataParameters());

		itsImageParametersPanel.updateParameters(getImageDataParameters(), getImageEditingParameters());
		updateForwardBackwardAction();
		updateFrameTitle();
	}

	private void updateForNormalizedImage(){

		// Normalized sessions keep the standard compound image at frame 1 and the normalized
		// distribution at frame 2; both entries must exist.
		MVNodeDetailInfo aBaseMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
				.get(1);
		MVNodeDetailInfo aTargetMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap
				.get(2);
		
		// Frame 2's data is recomputed only when both frames carry the expected types, but frame 2
		// is persisted in every case.
		if (aBaseMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_STANDARD_COMPOUND && aTargetMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION){
			Utility.updateForNormalizedImage(aBaseMVNodeDetailInfo.getReConstituteImageInfo(), aTargetMVNodeDetailInfo.getReConstituteImageInfo());
		}
		DBModuleFactory.getImageModule().updateNodeDetailInfo(itsMVNodeInfo, 2);
	}
	public void removeOverlayImageFromFrameView()
	{
		// Clears all four overlay fields of the selected frame, using -1 as the no-overlay type,
		// detaches the floating panel and turns coregistration off.
		MVNodeDetailInfo aMVNodeDetailInfo = getMVNodeDetailInfo();
		aMVNodeDetailInfo.setOverlayReConstituteImageInfo(null);
		aMVNodeDetailInfo.setOverlayImagePath(null);
		aMVNodeDetailInfo.setOverlayImageEditingParameters(null);
		aMVNodeDetailInfo.setOverlayImageType(-1);
		((OpticalImagePanel) itsSelectedPanel).setFloatingImagePanelTobeOverlay(null, false);
		((OpticalImagePanel) itsSelectedPanel).setImageCoregister(false);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getTabbedPane().setSelectedIndex(0);

		// An EI base image leaves the action state unchanged.
		if (aMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE) {
			itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
		}
		else if (aMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) {
			itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
		}
		updateNodeDetailInfoDB();
		itsSelectedPanel.repaint();
	}

	public void prepareOverlayImagePanel(MVNodeDetailInfo theMVNodeDetailInfo,
			OpticalImagePanel theTagetImagePanelFrameView, int theFrameViewFrameNumber)
	{
		// The floating overlay panel takes the target's current preferred size, so the target must
		// be sized first.
		FloatingImagePanel aOverlayImagePanel = new FloatingImagePanel((MVTopFrame) itsTopFrame);

		aOverlayImagePanel.setPreferredSize(theTagetImagePanelFrameView.getPreferredSize());
		aOverlayImagePanel.initializeRoiManager(new ArrayList());
		aOverlayImagePanel.setFloatableOverlayOpticalImagePanel(true);
		// The stored overlay editing parameters go through Utility.createCopyOfObject and are
		// flagged as redisplayed before the overlay panel receives them.
		ImageEditingParameters aOverlayImageEditingParameters = (ImageEditingParameters) Utility
				.createCopyOfObject(theMVNodeDetailInfo.getOverlayImageEditingParameters());
		aOverlayImageEditingParameters.setImageReDisplayed(true);
		aOverlayImagePanel.setImageParameters(aOverlayImageEditingParameters);
		BufferedImage aOverlayImage = null;
		// An optical overlay loads only when its file exists; otherwise the overlay is drawn from
		// its reconstitution data at the overlay's current m/z.
		if (theMVNodeDetailInfo.getOverlayImagePath() != null) {
			String aImagePath = getAbsoluteImagePath(theMVNodeDetailInfo.getOverlayImagePath());
			if (aImagePath.length() != 0 && new File(aImagePath).exists()) {
				aOverlayImagePanel.setImage(aImagePath, null, IAppParameters.IMAGE_TYPE_OPTICAL, theFrameViewFrameNumber, 0);
			}
		}
		else {
			int aImageType = IAppParameters.IMAGE_TYPE_2D;
			if (theMVNodeDetailInfo.getOverlayImageType() == MVNodeDetailInfo.EIIMAGE) {
				aImageType = IAppParameters.IMAGE_TYPE_EI;
			}
			aOverlayImage = MVImageManager.createImage(
					(ReConstituteImageInfo) Utility.createCopyOfObject(theMVNodeDetailInfo
							.getOverlayReConstituteImageInfo()));
			aOverlayImagePanel.setImage("", aOverlayImage, aImageType, theFrameViewFrameNumber,theMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().getMZCurrentValue());
		}
		// Attaching the overlay and marking the target as coregistered is what other code checks
		// through getFloatingImagePanelTobeOverlay.
		theTagetImagePanelFrameView.setFloatingImagePanelTobeOverlay(aOverlayImagePanel, false);

		theTagetImagePanelFrameView.setImageCoregister(true);
	}

	public void addEIImageInFrameMode(MVNodeDetailInfo theMVNodeDetailInfo)
	{
		// The next frame number is taken for the globally active frame's node, while the entry is
		// stored under this frame's node.
		int aNextFrameNumber = DBModuleFactory.getImageModule().nextFrameNumber(
				TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID());

		itsMVNodeDetailInfoMap.put(aNextFrameNumber, theMVNodeDetailInfo);
		itsFrameViewSelectedFrameNumber = aNextFrameNumber;
		itsFrameViewVisibleIndexesTreeSet.add(itsFrameViewSelectedFrameNumber);
		DBModuleFactory.getImageModule().addNodeDetailInfo(itsMVNodeInfo.getNodeID(),
				itsFrameViewSelectedFrameNumber, theMVNodeDetailInfo);
		Dimension aDim = itsImagePanelFrameView.getPreferredSize();

		int aImagePanelCount = itsImagePanelFrameView.getComponentCount();
		JPanel aButtonAndImagePanel;
		OpticalImagePanel aImagePanel;
		for (int aIndex = 0; aIndex < aImagePanelCount; aIndex++) {
			aButtonAndImagePanel = (JPanel) itsImagePanelFrameView.getComponent(aIndex);
			enableButtons(aButtonAndImagePanel);
			aImagePanel = (OpticalImagePanel) aButtonAndImagePanel.getComponent(1);
			aImagePanel.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
					(int) (aDim.getHeight() - PANEL_HEIGHT)));
			aImagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			if (aImagePanel.getImagePath().length() != 0) {
				aImagePanel.setImageSize(true);
			}
			else {
				aImagePanel.setImageSize(true);
			}

		}

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		OpticalImagePanel aImagePanelFrameView = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		aImagePanelFrameView.setPreferredSize(new Dimension((int) aDim.getWidth() / (aImagePanelCount + 1),
				(int) (aDim.getHeight() - PANEL_HEIGHT)));
		aImagePanelFrameView.initializeRoiManager(new ArrayList());
		aImagePanelFrameView.setPanelForRoiList();
		aImagePanelFrameView.setImageParameters(getMVNodeDetailInfo().getFrameViewImageEditingParameters());
		// The new EI panel draws its image from the given detail info's reconstitution data with
		// an m/z of 0.
		aImagePanelFrameView.setImage("", MVImageManager.createImage(
				theMVNodeDetailInfo.getReConstituteImageInfo()), IAppParameters.IMAGE_TYPE_EI,
				itsFrameViewSelectedFrameNumber, 0);

		itsSelectedPanel = aImagePanelFrameView;
		JPanel aButtonAndImgPanel = new JPanel(new BorderLayout());
		JPanel aMaximizeBtnPanel = getMaximizeAndCloseButtonPanel(itsFrameViewSelectedFrameNumber + "");
		aButtonAndImgPanel.add(aMaximizeBtnPanel, BorderLayout.NORTH);

		aButtonAndImgPanel.add(aImagePanelFrameView, BorderLayout.CENTER);
		itsImagePanelFrameView.add(aButtonAndImgPanel);
		itsSelectedPanel.setBorder(BorderFactory.createLineBorder(SELECTEDPANELBORDERCOLOR,
				SELECTEDPANELBORDERWIDTH));

		itsImagePanelFrameView.revalidate();
		itsImagePanelFrameView.repaint();

		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().setEnabled(true);
		itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().updateImageDataParameters(
				getImageDataParameters());

		itsImageParametersPanel.updateParameters(getImageDataParameters(), getImageEditingParameters());
		updateForwardBackwardAction();
		updateFrameTitle();
	}

	public Map getMVNodeDetailInfoMap()
	{
		return itsMVNodeDetailInfoMap;
	}

	public JButton getMultiViewPlotSpectrumActionButton(String theActionCommandText, Icon theIcon)
	{

		// The label doubles as action command, which PlotSpectrumActionListener compares with the
		// MenuBundle labels.
		JButton aPlotSpectrumActionBtn = new JButton(theActionCommandText);
		aPlotSpectrumActionBtn.setIcon(theIcon);
		aPlotSpectrumActionBtn.setActionCommand(theActionCommandText);
		return aPlotSpectrumActionBtn;
	}

	public class PlotSpectrumActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent theEvent)
		{
			// Zoom and extract-ion-image modes hide the crosshair and mark the spectrum and
			// parameters panels for rebuilding on the next redraw.
			JButton aButton = (JButton) theEvent.getSource();
			if (aButton.getActionCommand().equals(MenuBundle.getValue("ZOOM_SPECTRUM_BTN_LBL"))) {
				isToReCreateMidAndBottomMultiViewPanel = true;
				itsPlotSpectrumPanelMultiView.setCrossHairOnChartVisibility(false);
				itsZoomPlotSpectrumMultiViewBtn.setBackground(Color.BLUE);
				itsEIIPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsScrollMzPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsPlotSpectrumMultiViewSelectedActionMode = IAppParameters.PLOTSPECTRUMZOOMMODE;
				itsPlotSpectrumPanelMultiView.getChartPanel().setSelectedActionMode(
						itsPlotSpectrumMultiViewSelectedActionMode);
				itsPlotSpectrumPanelMultiView.initializeChartPopUpMenu();
			}
			else if (aButton.getActionCommand().equals(MenuBundle.getValue("EXTRACT_ION_IMAGE_BTN_LBL"))) {
				isToReCreateMidAndBottomMultiViewPanel = true;
				itsPlotSpectrumPanelMultiView.setCrossHairOnChartVisibility(false);
				itsEIIPlotSpectrumMultiViewBtn.setBackground(Color.BLUE);
				itsScrollMzPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsZoomPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsPlotSpectrumMultiViewSelectedActionMode = IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE;
				itsPlotSpectrumPanelMultiView.getChartPanel().setSelectedActionMode(
						itsPlotSpectrumMultiViewSelectedActionMode);
				itsPlotSpectrumPanelMultiView.initializeChartPopUpMenu();
			}
			else if (aButton.getActionCommand().equals(MenuBundle.getValue("SCROLL_MZ_BTN_LBL"))) {
				// Choosing scroll m/z again does nothing; otherwise the flag keeps the spectrum
				// and parameters panels during the redraws that scrolling causes, and the
				// crosshair is shown.
				if (itsPlotSpectrumMultiViewSelectedActionMode == IAppParameters.PLOTSPECTRUMSCROLLMZMODE) {
					return;
				}
				isToReCreateMidAndBottomMultiViewPanel = false;
				itsScrollMzPlotSpectrumMultiViewBtn.setBackground(Color.BLUE);
				itsZoomPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsEIIPlotSpectrumMultiViewBtn.setBackground(itsDefaultBackGroundColor);
				itsPlotSpectrumMultiViewSelectedActionMode = IAppParameters.PLOTSPECTRUMSCROLLMZMODE;
				itsPlotSpectrumPanelMultiView.getChartPanel().setSelectedActionMode(
						itsPlotSpectrumMultiViewSelectedActionMode);
				itsPlotSpectrumPanelMultiView.setCrossHairOnChartVisibility(true);
				itsPlotSpectrumPanelMultiView.initializeChartPopUpMenu();
			}
		}
	}

	public List getScanPeakDataList()
	{
		return itsScanPeakDataList;
	}

	public int getSpectrumScanNum()
	{
		return itsSpectrumScanNum;
	}

	public Color getDefaultBackGroundColor()
	{
		return itsDefaultBackGroundColor;
	}

	/**
	 * @return Returns the itsEIIPlotSpectrumMultiViewBtn.
	 */
	public JButton getEIIPlotSpectrumMultiViewBtn()
	{
		return itsEIIPlotSpectrumMultiViewBtn;
	}

	/**
	 * @return Returns the itsScrollMzPlotSpectrumMultiViewBtn.
	 */
	public JButton getScrollMzPlotSpectrumMultiViewBtn()
	{
		return itsScrollMzPlotSpectrumMultiViewBtn;
	}

	/**
	 * @return Returns the itsZoomPlotSpectrumMultiViewBtn.
	 */
	public JButton getZoomPlotSpectrumMultiViewBtn()
	{
		return itsZoomPlotSpectrumMultiViewBtn;
	}
	
	
	public ReConstituteImageInfo getBaseReConstituteImageInfoForNormalizedImage()
	{
		MVNodeDetailInfo aMVNodeDetailInfo;
		ReConstituteImageInfo aReConstituteImageInfo = null;
		// Only when the selected frame is the normalized distribution image does this return frame
		// 1's reconstitution data, and only if frame 1 is the standard compound; otherwise it
		// returns null.
		if (itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber) != null) {
			aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(itsFrameViewSelectedFrameNumber);
			if (aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION){
				aMVNodeDetailInfo = (MVNodeDetailInfo) itsMVNodeDetailInfoMap.get(1);
				if (aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_STANDARD_COMPOUND){
					aReConstituteImageInfo = aMVNodeDetailInfo.getReConstituteImageInfo();
				}
			}
		}
		return aReConstituteImageInfo;
		
	}
	public int getMultiViewSelectedImageIndex(){
		return itsMultiViewSelectedImageIndex;
	}

}
