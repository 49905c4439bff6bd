/*
 * Shows a dialog in which a source image is laid over a target image and moved, rotated and
 * resized until the two line up. The constructor builds three image panels from the two node
 * infos, lays them out and disables the adjustment controls. Pressing Done pastes the source panel
 * onto the target panel as a floating overlay, puts a full copy of the target into the right-hand
 * slot and enables the controls. Each later button, radio button or field action goes through
 * actions, which changes the source panel or the coordinate fields and then repaints the target
 * panel that draws the overlay. setBoundaryConditions, resetOverlayImage and updateDisplayMode
 * keep the X and Y field ranges and the installed overlay in step whenever the source panel is
 * replaced.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.help.HelpDialog;
import com.braderen.toolkit300.utility.IntegerField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog for performing image coregistration operations.
 *
 */
public class ImageCoregisterDlg extends PAbstractDlg implements ChangeListener
{

    private static final long serialVersionUID = 1L;
    private TopFrame     itsTopFrame;
    /**
     * Left-hand panel showing the target image; after Done it also draws the source panel as its
     * overlay, which is why every adjustment in actions ends by repainting this panel rather than
     * the source panel.
     */
    private OpticalImagePanel         itsTagetImgPnl;

    /**
     * Second load of the target image with its marker hidden. It shares the target panel's ROI
     * list and editing parameters object, and replaces the source panel in the right-hand grid
     * slot once Done is pressed.
     */
    private OpticalImagePanel         itsCopyOfTargetImgPnl; //complete background image is copied here
    /**
     * Floating source panel. resetOverlayImage and updateDisplayMode assign a freshly built panel
     * to this field, so code must read the field again instead of keeping an earlier reference.
     */
    private FloatingImagePanel                         itsSourceImgPnl;


    // GUI controls
    JButton itsDoneBtn;
    JButton itsShiftLeftBtn;
    JButton itsShiftRightBtn;
    JButton itsShiftUpBtn;
    JButton itsShiftDownBtn;
    JButton itsResetCoordinatesBtn;

    JButton itsRotateBtn;
    JButton itsResetRotationBtn;

    JButton itsDiagonalLeftUpBtn;
    JButton itsUpBtn;
    JButton itsDiagonalRightUpBtn;
    JButton itsDiagonalLeftDownBtn;
    JButton itsDownBtn;
    JButton itsDiagonalRightDownBtn;
    JButton itsLeftBtn;
    JButton itsRightBtn;
    JButton itsResetImageSizeBtn;
    JButton itsResetBtn;

    /**
     * X and Y position fields for the overlay. Their minimum, maximum and default are set by
     * setBoundaryConditions and updateBoundaryConditions; the shift buttons only move inside those
     * bounds. Both fields share the button listener and actions tells them apart by the names set
     * in initializeComponents.
     */
    IntegerField itsXCoordinateTextField;
    IntegerField itsYCoordinateTextField;

    /**
     * Step sizes used by the shift buttons, each limited to 0..100 and starting at 1; with a step
     * of 0 a shift press sets the same field value and passes 0 to the source panel.
     */
    JSpinner itsHorizontalShiftSpinner;
    JSpinner itsVerticalShiftSpinner;
    /**
     * Rotation angle in whole degrees, 0..360; each change also updates the indicator through
     * stateChanged.
     */
    JSpinner itsRotateValueSpinner;
    /**
     * Size change in millimetres, 0..100, converted to screen pixels in actions before it reaches
     * the source panel.
     */
    JSpinner itsChangeImgSizeSpinner;

    JRadioButton itsOriginalRBtn;
    JRadioButton itsBicolorRBtn;
    JRadioButton itsCLKRBtn;
    JRadioButton itsAntiCLKRBtn;

    JCheckBox itsKeepRatioCheckBox;
    JCheckBox itsGridViewCheckBox;

    /**
     * Indicator beside the rotation spinner; it only shows an angle. It is drawn light grey until
     * Done recolours it black.
     */
    private DegRotationCircle itsDegRotationCircle;


    Icon itsIcon = null;

    protected ClassLoader itsImageLoader;


    MVNodeDetailInfo itsTargetNodeDetailInfo;
    MVNodeDetailInfo itsSourceNodeDetailInfo;
    /**
     * Colour gradient codes the two images had when the dialog opened, read in the constructor;
     * the Original radio button passes them back to updateDisplayMode after Bicolor has replaced
     * them.
     */
    int itsTargetOriginalColorCode = 0;
    int itsSourceOriginalColorCode = 0;

    // this is padding for the area to be shown from boundary
    public static int BOUNDARY_PADDING = 4;

    /**
     * help file name for Coregistration of Image dialog box.
     */
    public String itsHelpFileName = "";

    /**
     * One-row, two-column grid holding the target panel and, at index 1, the source panel. It is
     * assigned in getTopPanel, so setLayout must have run before Done removes index 1 and adds the
     * copy panel.
     */
    JPanel aImagePanel;


    // Constructors //

    public ImageCoregisterDlg(
    	    TopFrame   theTopFrame ,
    	    String theTitle,
    	    MVNodeDetailInfo theTargetImgInfo,
    	    MVNodeDetailInfo theSourceImgInfo
    )
    {
        super(theTopFrame, theTitle);

        itsImageLoader = getClass().getClassLoader();

        itsTopFrame = theTopFrame;

        // The node infos must be stored before initializeComponents, which reads them and also
        // writes ROI lists, normalization settings and editing parameters into these same
        // caller-supplied objects.
        itsTargetNodeDetailInfo = theTargetImgInfo;
        itsSourceNodeDetailInfo = theSourceImgInfo;

     // get original color codes for both target and source images.
        itsTargetOriginalColorCode =
        		itsTargetNodeDetailInfo.getImageDataParameters().getColorGradientCode();

        // Captured before initializeComponents runs, so the codes recorded are the ones the caller
        // supplied, not any set later by the display mode buttons.
        itsSourceOriginalColorCode =
        		itsSourceNodeDetailInfo.getImageDataParameters().getColorGradientCode();

        // Order matters: the controls must exist before setLayout places them and before
        // setImgParameterState disables them. Done is not in the disabled list, so it is the step
        // that unlocks the rest.
        initializeComponents();
        setLayout();
        setImgParameterState(false);
        pack();


    }

    /**
     * @see PAbstractDlg#initializeComponents()
     */
    @Override
    public void initializeComponents()
    {
    	super.initializeComponents();

    	// Help key read from the file bundle; the help branch in actions appends ".htm" to it.
    	itsHelpFileName = FileBundle.getValue("CO_REGISTER_IMAGE_HELP_INDEX");
    	itsDoneBtn = new JButton(MenuBundle.getValue("DONE_BTN"));
    	itsDoneBtn.addActionListener(itsBtnListener);

    	/**
    	 * Construct Targetview imagePanel.
    	 */
    	itsTagetImgPnl = new OpticalImagePanel((MVTopFrame) itsTopFrame);
    	itsTagetImgPnl.setImageCoregistrationDialogOpened(true);
    	itsTagetImgPnl.setImagesToBeCoregistered(true);
    	itsTagetImgPnl.setPreferredSize(new Dimension(320,320));
    	// This ROI list object is also handed to the copy panel below, so both target panels start
    	// from the same list.
    	ArrayList aROIArrayList = new ArrayList();
        itsTagetImgPnl.initializeRoiManager(aROIArrayList);
        itsTagetImgPnl.setPanelForRoiList();

        BufferedImage aTargetImage = null;
        // These calls change the node infos the caller passed in: frame-view ROI lists and
        // normalized intensity lists are replaced with empty lists and the normalized type is set
        // to none, for both target and source.
        itsTargetNodeDetailInfo.setFrameViewROIList(new ArrayList());
        itsSourceNodeDetailInfo.setFrameViewROIList(new ArrayList());

        itsTargetNodeDetailInfo.getReConstituteImageInfo().setNormalizedRelativeIntensityList(new ArrayList());
        itsTargetNodeDetailInfo.setNormalizedImageType(MVNodeDetailInfo.NORMALIZED_IMAGE_NON);

        itsSourceNodeDetailInfo.getReConstituteImageInfo().setNormalizedRelativeIntensityList(new ArrayList());
        itsSourceNodeDetailInfo.setNormalizedImageType(MVNodeDetailInfo.NORMALIZED_IMAGE_NON);


        // An optical image path wins: it is resolved under the project's optical images folder and
        // loaded only when the file exists, so a missing file leaves the panel with no image set.
        // Without a path the image is rebuilt by MVImageManager from a copy of the reconstitution
        // info, typed EI when the frame view type is EIIMAGE and 2D otherwise.
        if(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
        {
        	String aImagePath = getAbsoluteImagePath(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath());

            if (aImagePath.length() != 0 && new File(aImagePath).exists())
            {
            	int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
                itsTagetImgPnl.setImage(aImagePath, null, aImageType,
                        -1, 0.0F, itsTargetNodeDetailInfo);
            }

        }
        else
        {
        	aTargetImage = MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(itsTargetNodeDetailInfo.getReConstituteImageInfo()));
        	int aImageType = IAppParameters.IMAGE_TYPE_2D;
        	if (itsTargetNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
        	{
        		aImageType = IAppParameters.IMAGE_TYPE_EI;
        	}
        	itsTagetImgPnl.setImage("", aTargetImage,
        			aImageType, -1, itsTargetNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
        			itsTargetNodeDetailInfo);
        }

        //create the new image editing parameters.
    	ImageEditingParameters aImageEditingParameters =
    		new ImageEditingParameters(itsTargetNodeDetailInfo.
    				getFrameViewImageEditingParameters().getImageName());

    	// A new parameter set named after the target image, with labels hidden, replaces the one
    	// stored on the target node info and is given to both target panels as one shared object.
    	aImageEditingParameters.setLabelToBeShown(false);
    	itsTargetNodeDetailInfo.setFrameViewImageEditingParameters(aImageEditingParameters);
        itsTagetImgPnl.setImageParameters(aImageEditingParameters);
        // Only the target and source panels get a marker; setBoundaryConditions compares these two
        // marker positions when placing the overlay.
        itsTagetImgPnl.setMarkerInitialPosition();
        itsTagetImgPnl.setShowMarker(true);

        /**
         * show copy of complete target image.
         */
        itsCopyOfTargetImgPnl = new OpticalImagePanel((MVTopFrame) itsTopFrame);
        itsCopyOfTargetImgPnl.setImageCoregistrationDialogOpened(true);
        itsCopyOfTargetImgPnl.setImagesToBeCoregistered(true);
        itsCopyOfTargetImgPnl.setPreferredSize(new Dimension(320,320));
        itsCopyOfTargetImgPnl.initializeRoiManager(aROIArrayList);
        itsCopyOfTargetImgPnl.setPanelForRoiList();
        //same image parameters as target image
        itsCopyOfTargetImgPnl.setImageParameters(aImageEditingParameters);


        // Loads the target image again with the same rules as above; in the rebuilt case a second
        // createImage call gives the copy panel its own BufferedImage rather than sharing the
        // first one.
        if(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
        {
        	String aImagePath = getAbsoluteImagePath(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath());

            if (aImagePath.length() != 0 && new File(aImagePath).exists())
            {
            	int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
                itsCopyOfTargetImgPnl.setImage(aImagePath, null, aImageType,
                        -1, 0.0F, itsTargetNodeDetailInfo);
            }
        }
        else
        {
        	int aImageType = IAppParameters.IMAGE_TYPE_2D;
        	if (itsTargetNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
        	{
        		aImageType = IAppParameters.IMAGE_TYPE_EI;
        	}
        		aTargetImage = MVImageManager.createImage((ReConstituteImageInfo)Utility.createCopyOfObject(itsTargetNodeDetailInfo.getReConstituteImageInfo()));
        		itsCopyOfTargetImgPnl.setImage("",
        			aTargetImage,
        			aImageType,-1,
        			itsTargetNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
        			itsTargetNodeDetailInfo );
        }
        // The copy shows the whole target without a marker; it is only displayed after Done has
        // taken the source panel out of the grid.
        itsCopyOfTargetImgPnl.setShowMarker(false);
    	/**
    	 * construct source view image.
    	 */
    	itsSourceImgPnl = new FloatingImagePanel((MVTopFrame) itsTopFrame);
    	itsSourceImgPnl.setImageCoregistrationDialogOpened(true);
    	itsSourceImgPnl.setImagesToBeCoregistered(true);
    	itsSourceImgPnl.setPreferredSize(new Dimension(320,320));
    	// The source panel gets its own ROI list, separate from the one shared by the two target
    	// panels.
    	ArrayList aSROIArrayList = new ArrayList();
        itsSourceImgPnl.initializeRoiManager(aSROIArrayList);
        itsSourceImgPnl.setPanelForRoiList();

        ImageEditingParameters aSImageEditingParameters =
        	new ImageEditingParameters(MenuBundle.getValue("IMAGE_OVERLAY_DEFAULT_TAG_TXT"));
        // Labels hidden and stored on the source node info, so the node info and the panel hold
        // the same parameter object.
        aSImageEditingParameters.setLabelToBeShown(false);
        itsSourceNodeDetailInfo.setFrameViewImageEditingParameters(aSImageEditingParameters);

        itsSourceImgPnl.setImageParameters(aSImageEditingParameters);


       BufferedImage aSourceImage = null;

       if(itsSourceNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
       {
    	   String aImagePath = getAbsoluteImagePath(itsSourceNodeDetailInfo.getFrameViewOpticalImagePath());

           if (aImagePath.length() != 0 && new File(aImagePath).exists())
           {
        	   int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
               itsSourceImgPnl.setImage(aImagePath, null, aImageType,
                       -1, 0.0F, itsSourceNodeDetailInfo);
           }

       }
       else
       {
       	int aImageType = IAppParameters.IMAGE_TYPE_2D;
       	if (itsSourceNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
       	{
       		aImageType = IAppParameters.IMAGE_TYPE_EI;
       	}
       	aSourceImage = MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(itsSourceNodeDetailInfo.getReConstituteImageInfo()));
       	itsSourceImgPnl.setImage("", aSourceImage,
       				aImageType, -1, itsSourceNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
       				itsSourceNodeDetailInfo);

       }

       // Flagged as a floatable overlay; resetOverlayImage and updateDisplayMode set the same flag
       // on each replacement panel they build.
       itsSourceImgPnl.setFloatableOverlayOpticalImagePanel(true);

       itsSourceImgPnl.setMarkerInitialPosition();
       itsSourceImgPnl.setShowMarker(true);

       // Creates Radio buttons
       itsOriginalRBtn = new JRadioButton(MenuBundle.getValue("ORIGINAL_RBTN_LBL"));
       // Original starts selected, matching the colour codes the images were loaded with.
       itsOriginalRBtn.setSelected(true);
       itsOriginalRBtn.addActionListener(itsBtnListener);

       itsBicolorRBtn = new JRadioButton(MenuBundle.getValue("BICOLOR_RBTN_LBL"));
       itsBicolorRBtn.addActionListener(itsBtnListener);

       // Creates CheckBox button for grid view
       itsGridViewCheckBox = new JCheckBox(MenuBundle.getValue("VIEW_GRID_CHECKBOX"));
       itsGridViewCheckBox.addActionListener(itsBtnListener);

       //Left Button //initialize this button.
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftL.gif"));
       itsShiftLeftBtn = new JButton(itsIcon);
       setIconButtonProp(itsShiftLeftBtn);
       itsShiftLeftBtn.addActionListener(itsBtnListener);

       //Top Panel 's coordinate TextField
       try
       {
	      // Both fields are built with the same arguments; their working range and default come
	      // later from setBoundaryConditions. If the constructor throws TKOutOfRangeException, the
	      // trace is printed and building continues.
	      itsXCoordinateTextField = new IntegerField(100,0,100,3,true);
	      itsXCoordinateTextField.setEditable(true);
	      itsXCoordinateTextField.setColumns(4);
	      itsXCoordinateTextField.validateOnFocusLost(true);
	      itsXCoordinateTextField.addActionListener(itsBtnListener);
	      itsXCoordinateTextField.setName(
	      		MenuBundle.getValue("SHIFT_HORIZONTALLY"));

	      itsYCoordinateTextField = new IntegerField(100,0,100,3,true);
	      itsYCoordinateTextField.setEditable(true);
	      itsYCoordinateTextField.setColumns(4);
	      itsYCoordinateTextField.validateOnFocusLost(true);
	      itsYCoordinateTextField.addActionListener(itsBtnListener);
	      itsYCoordinateTextField.setName(
	      		MenuBundle.getValue("SHIFT_VERTICALLY"));

       }
       catch(TKOutOfRangeException theExcep)
       {

    	   theExcep.printStackTrace();
       }

       //Right Button
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftR.gif"));
       itsShiftRightBtn = new JButton(itsIcon);
       setIconButtonProp(itsShiftRightBtn);
       itsShiftRightBtn.addActionListener(itsBtnListener);

       //Spinner 1
       SpinnerModel aSpinnerModel = new SpinnerNumberModel(1,0,100,1);
       itsHorizontalShiftSpinner = new JSpinner(aSpinnerModel);

       //down
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftDown.gif"));
       itsShiftDownBtn = new JButton(itsIcon);
       setIconButtonProp(itsShiftDownBtn);
       itsShiftDownBtn.addActionListener(itsBtnListener);

       //up
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftUp.gif"));
       itsShiftUpBtn = new JButton(itsIcon);
       setIconButtonProp(itsShiftUpBtn);
       itsShiftUpBtn.addActionListener(itsBtnListener);

       //spinner two
       SpinnerModel aSpinnerModelShiftV = new SpinnerNumberModel(1,0,100,1);
       itsVerticalShiftSpinner = new JSpinner(aSpinnerModelShiftV);

       itsResetCoordinatesBtn = new JButton(MenuBundle.getValue("RESET_BTN_LBL"));
       itsResetCoordinatesBtn.addActionListener(itsBtnListener);


       //radio buttons

       itsCLKRBtn = new JRadioButton(MenuBundle.getValue("ROTATE_CLOCKWISE_LBL"));
       itsCLKRBtn.setSelected(true);
       itsCLKRBtn.addActionListener(itsBtnListener);

       itsAntiCLKRBtn = new JRadioButton(MenuBundle.getValue("ROTATE_ANTICLOCKWISE_LBL"));
       itsAntiCLKRBtn.addActionListener(itsBtnListener);

       //spinner 3
       SpinnerModel aRotateSpinnerModel = new SpinnerNumberModel(0,0,360,1);
       itsRotateValueSpinner = new JSpinner(aRotateSpinnerModel);
       itsRotateValueSpinner.addChangeListener(this);

       // Light grey marks the indicator as inactive until Done recolours it.
       itsDegRotationCircle = new DegRotationCircle(Color.LIGHT_GRAY);

       itsRotateBtn = new JButton(MenuBundle.getValue("ROTATE_BTN_LBL"));
       itsRotateBtn.addActionListener(itsBtnListener);

       itsResetRotationBtn = new JButton(MenuBundle.getValue("RESET_BTN_LBL"));
       itsResetRotationBtn.addActionListener(itsBtnListener);


       //check box for Keep ratio value.
       itsKeepRatioCheckBox = new JCheckBox(
       		MenuBundle.getValue("KEEP_RATIO_LBL"),true);
       // Starts checked; actions forwards each toggle to the source panel, and the resize buttons
       // read it to pick the ratio-keeping or free zoom method.
       itsKeepRatioCheckBox.addActionListener(itsBtnListener);


       //spinner 4

       SpinnerModel aChangeSizeSpinnerModel = new SpinnerNumberModel(1,0,100,1);
       // Millimetre amount for the resize buttons, 0..100, starting at 1.
       itsChangeImgSizeSpinner = new JSpinner(aChangeSizeSpinnerModel);

       //left up
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftTL.gif"));
       // Eight direction buttons for resizing; they reuse the shift arrow icons and all share the
       // dialog's button listener.
       itsDiagonalLeftUpBtn = new JButton(itsIcon);
       setIconButtonProp(itsDiagonalLeftUpBtn);
       itsDiagonalLeftUpBtn.addActionListener(itsBtnListener);

       //up
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftUp.gif"));
       itsUpBtn = new JButton(itsIcon);
       setIconButtonProp(itsUpBtn);
       itsUpBtn.addActionListener(itsBtnListener);

       //right up
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftTR.gif"));
       itsDiagonalRightUpBtn = new JButton(itsIcon);
       setIconButtonProp(itsDiagonalRightUpBtn);
       itsDiagonalRightUpBtn.addActionListener(itsBtnListener);

       //left
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftL.gif"));
       itsLeftBtn = new JButton(itsIcon);
       setIconButtonProp(itsLeftBtn);
       itsLeftBtn.addActionListener(itsBtnListener);

       //right
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftR.gif"));
       itsRightBtn = new JButton(itsIcon);
       setIconButtonProp(itsRightBtn);
       itsRightBtn.addActionListener(itsBtnListener);

       //left down
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftBL.gif"));
       itsDiagonalLeftDownBtn = new JButton(itsIcon);
       setIconButtonProp(itsDiagonalLeftDownBtn);
       itsDiagonalLeftDownBtn.addActionListener(itsBtnListener);

       // down
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftDown.gif"));
       itsDownBtn = new JButton(itsIcon);
       setIconButtonProp(itsDownBtn);
       itsDownBtn.addActionListener(itsBtnListener);

       //right down
       itsIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftBR.gif"));
       itsDiagonalRightDownBtn = new JButton(itsIcon);
       setIconButtonProp(itsDiagonalRightDownBtn);
       itsDiagonalRightDownBtn.addActionListener(itsBtnListener);

       //reset button
       itsResetImageSizeBtn = new JButton(MenuBundle.getValue("RESET_BTN_LBL"));
       // Only resets the size spinner when pressed; it is created and wired here but is not placed
       // by getTopPanel.
       itsResetImageSizeBtn.addActionListener(itsBtnListener);

       //reset
       itsResetBtn = new JButton(MenuBundle.getValue("RESET_BTN_LBL"));
       // General reset, placed in the bottom row; its branch in actions rebuilds the overlay and
       // restores every control to its start value.
       itsResetBtn.addActionListener(itsBtnListener);

    }

    /**
     * Return the top panel.<br>
     * So it include four panels named as :
     * <ul>
     * <li><b>Set </b> Marker Panel
     * <li> Images Panel
     * <li> Display Mode Panel
     * <li> Coregistration Parameters Panel.
     * </ul>
     * @return the top panel.
     *
     */
    private JPanel getTopPanel()
    {
       // Stacks four rows from top to bottom: the marker row with Done, the two-slot image grid,
       // the display mode and grid options, and the three parameter panels for position, rotation
       // and size.
       JPanel aTopPanel = new JPanel();
       aTopPanel.setLayout(new BoxLayout(aTopPanel,BoxLayout.Y_AXIS));

       JPanel aMarkerPanel = new JPanel(new BorderLayout());
       aMarkerPanel.setBorder(BorderFactory.createCompoundBorder(
       		BorderFactory.createEmptyBorder(2, 6, 2, 6),
       		BorderFactory.createTitledBorder(
       				MenuBundle.getValue("SET_MARKER_TITLE"))));

       JLabel aMarkerLbl = new JLabel(MenuBundle.getValue("USE_MARKER_LBL"));
       aMarkerPanel.add(aMarkerLbl, BorderLayout.WEST);
       aMarkerPanel.add(itsDoneBtn, BorderLayout.EAST);

       aTopPanel.add(aMarkerPanel);

       JPanel aOuterImagePanel = new JPanel();

       // Target first and source second; Done depends on the source being at index 1 when it swaps
       // in the copy panel.
       aImagePanel = new JPanel(new GridLayout(1,2,4,4));
       aImagePanel.setBorder(BorderFactory.createCompoundBorder(
       		BorderFactory.createLineBorder(Color.gray),
       		BorderFactory.createEmptyBorder(8,8,8,8)));
       aImagePanel.setBackground(Color.white);
       aImagePanel.add(itsTagetImgPnl);
       aImagePanel.add(itsSourceImgPnl);

       aOuterImagePanel.add(aImagePanel);
       aTopPanel.add(aOuterImagePanel);

       JPanel aDisplayOptionPanel = new JPanel(new GridLayout(1,2,2,2));
       aDisplayOptionPanel.setBorder(BorderFactory.createEmptyBorder(0,8,0,8));

       JPanel aDisplayModePnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
       aDisplayModePnl.setBorder(BorderFactory.createTitledBorder(
       		MenuBundle.getValue("DISPLAY_MODE_TITLE")));
       aDisplayModePnl.add(itsOriginalRBtn);
       aDisplayModePnl.add(Box.createHorizontalStrut(10));
       aDisplayModePnl.add(itsBicolorRBtn);
       // Groups the two display mode buttons so only one is selected; each selection triggers a
       // full reload in updateDisplayMode.
       ButtonGroup aDisModeBtnGroup = new ButtonGroup();
       aDisModeBtnGroup.add(itsOriginalRBtn);
       aDisModeBtnGroup.add(itsBicolorRBtn);
       aDisplayOptionPanel.add(aDisplayModePnl);

       JPanel aGridViewPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       aGridViewPanel.setBorder(BorderFactory.createTitledBorder(
       		MenuBundle.getValue("OPTIONS_TITLE")));
       aGridViewPanel.add(itsGridViewCheckBox);
       aDisplayOptionPanel.add(aGridViewPanel);

       aTopPanel.add(aDisplayOptionPanel);

       // Holds the coordinate, rotation and size panels side by side with fixed preferred sizes of
       // 214, 232 and 216 pixels wide.
       JPanel aCoregImgParameterPnl = new JPanel();
       aCoregImgParameterPnl.setLayout(new FlowLayout(FlowLayout.LEFT));
       aCoregImgParameterPnl.setBorder(BorderFactory.createEmptyBorder(2, 0,0,0));

       // Shift image
       JPanel aShiftImagePanel = new JPanel();
       aShiftImagePanel.setPreferredSize(new Dimension(214, 200));
       aShiftImagePanel.setLayout(new BoxLayout(aShiftImagePanel, BoxLayout.Y_AXIS));
       aShiftImagePanel.setBorder(BorderFactory.createTitledBorder(
       		MenuBundle.getValue("CHANGE_IMAGE_COORDINATES_TITLE")));

       JPanel aShiftHLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       JLabel aShiftHorizonataLLbl = new JLabel(MenuBundle.getValue("SHIFT_HORIZONATALLY_LBL"));
       aShiftHLblPanel.add(aShiftHorizonataLLbl);
       aShiftImagePanel.add(aShiftHLblPanel);

       JPanel aShiftHButtonsPanel = new JPanel();
       aShiftHButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
       aShiftHButtonsPanel.add(itsShiftLeftBtn);
       aShiftHButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftHButtonsPanel.add(itsXCoordinateTextField);
       aShiftHButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftHButtonsPanel.add(itsShiftRightBtn);
       aShiftHButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftHButtonsPanel.add(itsHorizontalShiftSpinner);
       aShiftImagePanel.add(aShiftHButtonsPanel);

       JSeparator aSeparator = new JSeparator(SwingConstants.HORIZONTAL);
       aShiftImagePanel.add(aSeparator);

       JPanel aShiftVLblPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       JLabel aShiftVerticalLbl = new JLabel(MenuBundle.getValue("SHIFT_VERTICALLY_LBL"));
       aShiftVLblPanel.add(aShiftVerticalLbl);
       aShiftImagePanel.add(aShiftVLblPanel);

       JPanel aShiftVButtonsPanel = new JPanel();
       aShiftVButtonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
       // Down sits left of the Y field and Up to its right; in actions Down raises the Y value and
       // Up lowers it.
       aShiftVButtonsPanel.add(itsShiftDownBtn);
       aShiftVButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftVButtonsPanel.add(itsYCoordinateTextField);
       aShiftVButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftVButtonsPanel.add(itsShiftUpBtn);
       aShiftVButtonsPanel.add(Box.createHorizontalStrut(10));
       aShiftVButtonsPanel.add(itsVerticalShiftSpinner);
       aShiftImagePanel.add(aShiftVButtonsPanel);

       JPanel aResetCoordinatePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
       aResetCoordinatePanel.setBorder(BorderFactory.createEmptyBorder(18,0,0,0));
       aShiftImagePanel.add(aResetCoordinatePanel);

       aCoregImgParameterPnl.add(aShiftImagePanel);

       // Rotate Image Panel
       JPanel aRotateImagePanel = new JPanel();
       aRotateImagePanel.setPreferredSize(new Dimension(232, 200));
       aRotateImagePanel.setLayout(new BoxLayout(aRotateImagePanel, BoxLayout.Y_AXIS));
       aRotateImagePanel.setBorder(BorderFactory.createTitledBorder(
       		MenuBundle.getValue("ROTATE_IMAGE_TITLE")));

       JPanel aRotateRBtnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       aRotateRBtnPanel.add(itsCLKRBtn);
       aRotateRBtnPanel.add(itsAntiCLKRBtn);
       // Makes clockwise and anticlockwise exclusive; the Rotate branch only checks whether
       // clockwise is selected.
       ButtonGroup aGroup = new ButtonGroup();
       aGroup.add(itsCLKRBtn);
       aGroup.add(itsAntiCLKRBtn);
       aRotateImagePanel.add(aRotateRBtnPanel);
       JSeparator aRotateSeperator = new JSeparator(SwingConstants.HORIZONTAL);
       aRotateImagePanel.add(aRotateSeperator);

       JPanel aRotateImageSignPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
       JLabel aRotateValueLbl = new JLabel(MenuBundle.getValue("VALUE_LBL"));
       aRotateImageSignPnl.add(aRotateValueLbl);
       aRotateImageSignPnl.add(itsRotateValueSpinner);
       JLabel aDegreeLabel = new JLabel(MenuBundle.getValue("ROTATE_DEGREE_LBL"));
       aRotateImageSignPnl.add(aDegreeLabel);
       aRotateImageSignPnl.add(itsDegRotationCircle);
       aRotateImagePanel.add(aRotateImageSignPnl);

       JPanel aRotateBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
       aRotateBtnPanel.add(itsRotateBtn);
       aRotateImagePanel.add(aRotateBtnPanel);

       aCoregImgParameterPnl.add(aRotateImagePanel);

       //change Image size panel :

       JPanel aChangeImgSizePnl = new JPanel();
       aChangeImgSizePnl.setPreferredSize(new Dimension(216, 200));
       aChangeImgSizePnl.setLayout(new BoxLayout(aChangeImgSizePnl, BoxLayout.Y_AXIS));
       aChangeImgSizePnl.setBorder(BorderFactory.createTitledBorder(
       		MenuBundle.getValue("CHANGE_IMAGE_SIZE_TITLE")));

       JPanel aKeepRatioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
       // Borrows the preferred size of the matching row in the rotate panel so the size panel's
       // rows take the same sizes as the rotate panel's rows.
       aKeepRatioPanel.setPreferredSize(aRotateRBtnPanel.getPreferredSize());
       aKeepRatioPanel.add(itsKeepRatioCheckBox);
       aChangeImgSizePnl.add(aKeepRatioPanel);

       JSeparator aChangeImgSizeSeperator = new JSeparator(SwingConstants.HORIZONTAL);
       aChangeImgSizePnl.add(aChangeImgSizeSeperator);

       JPanel aChangeImgSizeParameterPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
       // Same idea for the value row, sized like the rotate panel's value row.
       aChangeImgSizeParameterPnl.setPreferredSize(aRotateImageSignPnl.getPreferredSize());

       JLabel aValueLbl = new JLabel(MenuBundle.getValue("VALUE_LBL"));
       aChangeImgSizeParameterPnl.add(aValueLbl);
       aChangeImgSizeParameterPnl.add(itsChangeImgSizeSpinner);
       JLabel aMMLabel = new JLabel(MenuBundle.getValue("CHNAGE_SIZE_MM_LBL"));
       aChangeImgSizeParameterPnl.add(aMMLabel);



       aChangeImgSizeParameterPnl.add(Box.createHorizontalStrut(10));
       // Three by three grid; the blank label fills the centre cell so the eight direction buttons
       // surround it in compass order.
       JPanel aChangeImgSizeBtnPnl = new JPanel(new GridLayout(3,3));
       aChangeImgSizeBtnPnl.add(itsDiagonalLeftUpBtn);
       aChangeImgSizeBtnPnl.add(itsUpBtn);
       aChangeImgSizeBtnPnl.add(itsDiagonalRightUpBtn);
       aChangeImgSizeBtnPnl.add(itsLeftBtn);
       JLabel aBlankLbl = new JLabel() ;
       aChangeImgSizeBtnPnl.add(aBlankLbl);
       aChangeImgSizeBtnPnl.add(itsRightBtn);
       aChangeImgSizeBtnPnl.add(itsDiagonalLeftDownBtn);
       aChangeImgSizeBtnPnl.add(itsDownBtn);
       aChangeImgSizeBtnPnl.add(itsDiagonalRightDownBtn);

       aChangeImgSizeParameterPnl.add(aChangeImgSizeBtnPnl);

       aChangeImgSizePnl.add(aChangeImgSizeParameterPnl);

       JPanel aChangeImgSizeResetPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
       aChangeImgSizeResetPnl.setPreferredSize(aRotateBtnPanel.getPreferredSize());
       aChangeImgSizePnl.add(aChangeImgSizeResetPnl);

       aCoregImgParameterPnl.add(aChangeImgSizePnl);


       aTopPanel.add(aCoregImgParameterPnl);

       return aTopPanel;
    }

    /**
     * Return bottom panel.
     * @return bottom panel.
     */
    private JPanel getBottomPanel()
    {
       // OK, Reset, Cancel and Help are right-aligned; all but Help stay disabled until Done.
       JPanel aBottomPanel = new JPanel(new BorderLayout());
       JPanel aOKBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
       aOKBtnPanel.add(itsOkBtn);
       aOKBtnPanel.add(itsResetBtn);
       aOKBtnPanel.add(itsCancelBtn);
       aOKBtnPanel.add(itsHelpBtn);
       aBottomPanel.add(aOKBtnPanel, BorderLayout.EAST);
       return aBottomPanel;
    }

    /**
    * Set the layout( top and bottom ) of the dialog.
    */
   protected void setLayout()
   {

      // getTopPanel builds the image grid and assigns aImagePanel as a side effect, so this must
      // run before any Done press.
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(getTopPanel(), BorderLayout.NORTH);
      getContentPane().add(getBottomPanel(), BorderLayout.SOUTH);

   }
   /**
    * Set icon button properties.
    * @param theButton - Respective button.
    */
   public void setIconButtonProp(JButton theButton)
   {
      // Fixed 24 by 24 size with no border, focus ring or text, so each button shows only its
      // icon.
      theButton.setPreferredSize(new Dimension(24,24));
      theButton.setFocusPainted(false);
      theButton.setBorderPainted(false);
      theButton.setText("");
      theButton.setRequestFocusEnabled(true);

   }

   /**
    * Helper method for enabling or disabling the different Image parameter controls.
    */
   private void setImgParameterState(boolean isEnable)
   {

        // Toggles all adjustment controls plus OK, Cancel and Reset together. The constructor
        // calls it with false and the Done branch with true; Done itself is handled separately and
        // is disabled after use.
        itsOriginalRBtn.setEnabled(isEnable);
        itsBicolorRBtn.setEnabled(isEnable);
        itsGridViewCheckBox.setEnabled(isEnable);
        itsShiftLeftBtn.setEnabled(isEnable);
        itsShiftRightBtn.setEnabled(isEnable);
        itsShiftUpBtn.setEnabled(isEnable);
        itsShiftDownBtn.setEnabled(isEnable);
        itsXCoordinateTextField.setEnabled(isEnable);
        itsYCoordinateTextField.setEnabled(isEnable);
        itsHorizontalShiftSpinner.setEnabled(isEnable);
        itsVerticalShiftSpinner.setEnabled(isEnable);
        itsResetCoordinatesBtn.setEnabled(isEnable);
        itsCLKRBtn.setEnabled(isEnable);
        itsAntiCLKRBtn.setEnabled(isEnable);
        itsRotateValueSpinner.setEnabled(isEnable);
        itsRotateBtn.setEnabled(isEnable);
        itsResetRotationBtn.setEnabled(isEnable);
        itsKeepRatioCheckBox.setEnabled(isEnable);
        itsChangeImgSizeSpinner.setEnabled(isEnable);
        itsDiagonalLeftUpBtn.setEnabled(isEnable);
        itsUpBtn.setEnabled(isEnable);
        itsDiagonalRightUpBtn.setEnabled(isEnable);
        itsLeftBtn.setEnabled(isEnable);
        itsRightBtn.setEnabled(isEnable);
        itsDiagonalLeftDownBtn.setEnabled(isEnable);
        itsDownBtn.setEnabled(isEnable);
        itsDiagonalRightDownBtn.setEnabled(isEnable);
        itsResetImageSizeBtn.setEnabled(isEnable);
        itsOkBtn.setEnabled(isEnable);
        itsCancelBtn.setEnabled(isEnable);
        itsResetBtn.setEnabled(isEnable);

   }

    /**
     * Handles the actions on the controls of this dialog.
     *
     * @param theArg the argument for this action method
     */
    protected void actions(ActionEvent theArg)
    {

    	 if(itsDoneBtn == theArg.getSource())
    	 {
    		 // The overlay is pasted and its bounds computed before the source panel leaves the
    		 // grid; after this the source panel is drawn only through the target panel.
    		 pasteSourceImageOnTarget();
    		 // Index 1 is the source panel placed by getTopPanel; validate and repaint lay out the
    		 // copy panel in its place.
    		 aImagePanel.remove(1);
    		 aImagePanel.add(itsCopyOfTargetImgPnl);
    		 validate();
    		 repaint();
    		 setImgParameterState(true);
    		 itsDoneBtn.setEnabled(false);

    		 // The black circle signals that rotation controls are now live.
    		 itsDegRotationCircle.setCircleColor(Color.black);
    		 itsDegRotationCircle.validate();
    		 itsDegRotationCircle.repaint();

    	 }

         else if(itsOriginalRBtn == theArg.getSource())
         {

        	 // Passes the codes recorded in the constructor back, source first, then returns
        	 // without further handling.
        	 updateDisplayMode(itsSourceOriginalColorCode,itsTargetOriginalColorCode);
        	 return;

         }

         else if (itsBicolorRBtn == theArg.getSource())
         {

		        // Fixed gradient codes 4 and 5 replace the source and target codes respectively;
		        // updateDisplayMode writes them into the node infos and reloads all three images.
		        int aRedColorCode = 4;
		        int aGreenColorCode = 5;
		        updateDisplayMode(aRedColorCode,aGreenColorCode);
		        return;

         }
         else if(itsCLKRBtn == theArg.getSource())
         {

             // Only the indicator changes; the overlay itself is turned only by the Rotate button.
             int aRotationDegree = ((Integer)itsRotateValueSpinner.getValue()).intValue();
             itsDegRotationCircle.setDegreeOfRotation(aRotationDegree);
             itsDegRotationCircle.validate();
             itsDegRotationCircle.repaint();
         }
         else if(itsAntiCLKRBtn == theArg.getSource())
         {
             int aRotationDegree = ((Integer)itsRotateValueSpinner.getValue()).intValue();
             // Anticlockwise angles are shown as clockwise equivalents: 30 becomes 330, and 0
             // becomes 360.
             aRotationDegree = 360 - aRotationDegree ;
             itsDegRotationCircle.setDegreeOfRotation(aRotationDegree);
             itsDegRotationCircle.validate();
             itsDegRotationCircle.repaint();

         }else if(itsShiftLeftBtn == theArg.getSource())
         {
           // The new X is the field value minus the step; with X at 10 and a step of 3 the field
           // becomes 7 and the source panel is told to shift by 3.
           int aHShiftLeftSpinnerValue = ((Integer)itsHorizontalShiftSpinner.getValue()).intValue();

           try
           {
        	   int aHorizontalLeftShiftValue = -aHShiftLeftSpinnerValue +
           								itsXCoordinateTextField.getValue();

        	   // A move that would pass the minimum is dropped, not clamped: with X at 2, minimum
        	   // 0 and step 5, nothing changes.
        	   if(aHorizontalLeftShiftValue >= itsXCoordinateTextField.getMinimumValue())
        	   {
        		   itsXCoordinateTextField.setValue(aHorizontalLeftShiftValue);
        		   // The source panel receives the positive step for a left move and the negated
        		   // step for a right move; the vertical buttons use the opposite sign pattern.
        		   itsSourceImgPnl.shiftImageHorizontally(aHShiftLeftSpinnerValue);
        		   itsTagetImgPnl.repaint();
        	   }
        	   else
        	   {
        		   return;
        	   }
           }
           catch (TKOutOfRangeException  theExcep)
           {
        	   theExcep.printStackTrace();
           }

         }else if(itsShiftRightBtn == theArg.getSource())
         {
            int aHShiftRightSpinnerValue = ((Integer)itsHorizontalShiftSpinner.getValue()).intValue();

            try
            {
         	   // The new X is the field value plus the step; with X at 10 and a step of 3 the
         	   // field becomes 13 and the source panel is told to shift by -3, provided 13 does
         	   // not exceed the maximum.
         	   int aHorizontalRightShiftValue = aHShiftRightSpinnerValue +
         	   							itsXCoordinateTextField.getValue();
         	   if(aHorizontalRightShiftValue <= itsXCoordinateTextField.getMaximumValue())
         	   {
         		  itsXCoordinateTextField.setValue(aHorizontalRightShiftValue);
         		  itsSourceImgPnl.shiftImageHorizontally(-1 * aHShiftRightSpinnerValue);
         		  itsTagetImgPnl.repaint();

         	   }
         	   else
         	   {
         		   return;
         	   }
            }
            catch (TKOutOfRangeException  theExcep)
            {
         	   theExcep.printStackTrace();
            }
         }
         else if(itsShiftUpBtn == theArg.getSource())
         {

             int aVerticalShiftUPSpinnerValue = ((Integer)itsVerticalShiftSpinner.getValue()).intValue();
             try
             {
            	 // Up lowers Y by the step and passes the negated step to the source panel; with Y
            	 // at 20 and a step of 4 the field becomes 16 and the panel gets -4.
            	 int aVerticalShiftUPValue = -aVerticalShiftUPSpinnerValue +
             	   							itsYCoordinateTextField.getValue();


            	 if(aVerticalShiftUPValue >= itsYCoordinateTextField.getMinimumValue())
            	 {
            		 itsYCoordinateTextField.setValue(aVerticalShiftUPValue);
            		 itsSourceImgPnl.shiftImageVertically(-1 *
            				 aVerticalShiftUPSpinnerValue);
            		 itsTagetImgPnl.repaint();

            	 }
            	 else
            	 {
            		 return;
            	 }
             }
             catch (TKOutOfRangeException  theExcep)
             {
            	  theExcep.printStackTrace();
             }

         }else if(itsShiftDownBtn == theArg.getSource())
         {
             int aVerticalShiftDownSpinnerValue = ((Integer)itsVerticalShiftSpinner.getValue()).intValue();
             try
             {
          	   // Down raises Y by the step and passes the positive step; with Y at 20 and a step
          	   // of 4 the field becomes 24 and the panel gets 4, if 24 is within the maximum.
          	   int aVerticalShiftDownValue = aVerticalShiftDownSpinnerValue +
          	   								itsYCoordinateTextField.getValue();

          	   if(aVerticalShiftDownValue <= itsYCoordinateTextField.getMaximumValue())
          	   {
          		   itsYCoordinateTextField.setValue(aVerticalShiftDownValue);
          		   itsSourceImgPnl.shiftImageVertically(aVerticalShiftDownSpinnerValue);
          		   itsTagetImgPnl.repaint();

          	   }
          	   else
          	   {
          		 return;
          	   }
             }
             catch (TKOutOfRangeException  theExcep)
             {
            	  theExcep.printStackTrace();
             }
         }else if(itsResetCoordinatesBtn == theArg.getSource())
         {
             try
             {
				// Restores the defaults last set by setBoundaryConditions or
				// updatePositionCoordinates; only the fields change, the source panel is not moved
				// here.
				itsXCoordinateTextField.setValue(itsXCoordinateTextField.getDefaultValue());
				itsYCoordinateTextField.setValue(itsYCoordinateTextField.getDefaultValue());
			 }
             catch (TKOutOfRangeException e)
			 {
				 e.printStackTrace();
			 }
             //reset horizontal and vertical spinners
             itsHorizontalShiftSpinner.setValue(1);
             itsVerticalShiftSpinner.setValue(1);

         }else if(itsRotateBtn == theArg.getSource())
         {
        	 // Angles are passed clockwise: anticlockwise 90 becomes 270 before the boundary
        	 // check.
        	 int aRotationDegree = ((Integer)itsRotateValueSpinner.getValue()).intValue();

        	 if(!itsCLKRBtn.isSelected())
        	 {
        		 //if anti clock rotation is done.
        		 aRotationDegree = 360 - aRotationDegree;
        	 }

          //check for if they do not violate the boundary condition.
        //after the boundary conditions are true - the rotate the overlay image.
          if(itsSourceImgPnl.checkOverlayBeforeRotate(aRotationDegree))
          {

          		   // This runs only after checkOverlayBeforeRotate accepts the angle; a refused
          		   // angle leaves the overlay as it was.
          		   itsDegRotationCircle.setDegreeOfRotation(aRotationDegree);
        		   itsDegRotationCircle.validate();
        		   itsDegRotationCircle.repaint();
          			//rotate the overlay panel's floating image

        			itsSourceImgPnl.rotateOverlayImage(aRotationDegree);

        			itsTagetImgPnl.repaint();


          }


         }
         else if(itsResetRotationBtn == theArg.getSource())
         {
             // Setting 0 fires stateChanged when the value changes, and RotateImage would show 360
             // if anticlockwise is selected; the explicit 0.0 below overrides that.
             itsRotateValueSpinner.setValue(0);
             itsDegRotationCircle.setDegreeOfRotation(0.0);
             itsDegRotationCircle.validate();
             itsDegRotationCircle.repaint();

         }
         else if(itsKeepRatioCheckBox == theArg.getSource())
         {
        	 // Forwards the checkbox state to the source panel; the resize branches also read the
        	 // checkbox directly.
        	 itsSourceImgPnl.setKeepRatioChecked(itsKeepRatioCheckBox.isSelected());

         }else if(itsDiagonalLeftUpBtn == theArg.getSource())
         {
           // Millimetres to pixels: spinner value times screen DPI divided by 25.4, truncated. At
           // 96 DPI, 5 mm gives 480 / 25.4 = 18.9, so 18; dividing by the square root of 2 for a
           // diagonal move gives 12.
           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);
             theValue = (int) (theValue/Math.sqrt(2));


             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomDiagonal_NoRatio(theValue);

       	   	 }
             else
             {
               itsSourceImgPnl.zoomDiagonal_WithRatio(theValue);

             }

             itsTagetImgPnl.repaint();


         }
         else if(itsUpBtn == theArg.getSource())
         {
           // The Up button calls the zoomDown pair, the same pair the Down button uses, with the
           // undivided pixel amount.
           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
           //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);

      	   	 if(!itsKeepRatioCheckBox.isSelected())
  	   	 	 {
                itsSourceImgPnl.zoomDown_NoRatio(theValue);

  	   	 	 }
      	   	 else
      	   	 {
      	   		itsSourceImgPnl.zoomDown_WIthRatio(theValue);

      	   	 }

      	   	itsTagetImgPnl.repaint();

         }
         else if(itsDiagonalRightUpBtn == theArg.getSource())
         {
             int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);
             // Every diagonal button divides by the square root of 2 and calls the same
             // zoomDiagonal pair, whatever its direction.
             theValue = (int) (theValue/Math.sqrt(2));


             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomDiagonal_NoRatio(theValue);

       	   	 }
             else
             {
               itsSourceImgPnl.zoomDiagonal_WithRatio(theValue);

             }

             itsTagetImgPnl.repaint();

         }
         else if(itsLeftBtn == theArg.getSource())
         {

           // The Left button calls the zoomRight pair, the same pair the Right button uses; at 96
           // DPI a value of 1 mm gives 96 / 25.4 = 3.78, so 3 pixels.
           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);

             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomRight_NoRatio(theValue);
       	   	 }
             else
             {
            	 itsSourceImgPnl.zoomRight_WithRatio(theValue);

            }

             itsTagetImgPnl.repaint();

         }
         else if(itsRightBtn == theArg.getSource())
         {

           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);

             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomRight_NoRatio(theValue);
       	   	 }
             else
             {
            	 itsSourceImgPnl.zoomRight_WithRatio(theValue);

            }

             itsTagetImgPnl.repaint();



         }
         else if(itsDiagonalLeftDownBtn == theArg.getSource())
         {

           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
           //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);
             // Same conversion and division as the other diagonals; a value of 1 mm at 96 DPI
             // gives 3 then 2 pixels.
             theValue = (int) (theValue/Math.sqrt(2));

             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomDiagonal_NoRatio(theValue);

       	   	 }
             else
             {
            	 itsSourceImgPnl.zoomDiagonal_WithRatio(theValue);

              }

             itsTagetImgPnl.repaint();


         }
         else if(itsDownBtn == theArg.getSource())
         {

           // Straight move: the pixel amount is used without the diagonal division.
           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);

       	   	 if(!itsKeepRatioCheckBox.isSelected())
  	   	 	 {
       	   		 	itsSourceImgPnl.zoomDown_NoRatio(theValue);
  	   	 	 }
       	   	 else
       	   	 {
       	   		 itsSourceImgPnl.zoomDown_WIthRatio(theValue);

       	   	 }

       	   	 itsTagetImgPnl.repaint();


         }
         else if(itsDiagonalRightDownBtn == theArg.getSource())
         {

           int aScreenDPI = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
             //converting mm to Pixels
             int  theValue = (int)(((Integer)itsChangeImgSizeSpinner.getValue()).intValue() * aScreenDPI /25.4);
             // As with the other diagonal buttons, only the conversion differs from the straight
             // moves.
             theValue = (int) (theValue/Math.sqrt(2));

             if(!itsKeepRatioCheckBox.isSelected())
       	   	 {
                 itsSourceImgPnl.zoomDiagonal_NoRatio(theValue);

       	   	 }
             else
             {
               itsSourceImgPnl.zoomDiagonal_WithRatio(theValue);

             }

             itsTagetImgPnl.repaint();

         }else if(itsResetImageSizeBtn == theArg.getSource())
         {
          // Sets the size spinner to 0, while the general Reset sets it to 1; at 0 the resize
          // buttons pass 0 pixels.
          itsChangeImgSizeSpinner.setValue(0);
         }
         else if(itsResetBtn == theArg.getSource())
         {
        	 // Rebuilds the source panel first; resetOverlayImage ends in setBoundaryConditions,
        	 // which sets the field defaults that the next lines copy into the fields.
        	 resetOverlayImage();
        	 //reset XY coordinates and angle fields
        	 try
         	 {
        		 itsXCoordinateTextField.setValue(itsXCoordinateTextField.getDefaultValue());
        		 itsYCoordinateTextField.setValue(itsYCoordinateTextField.getDefaultValue());
      	  			    		}
         	  catch (TKOutOfRangeException e)
           	  {
           		  						e.printStackTrace();
           	  }

           itsHorizontalShiftSpinner.setValue(1);
   		   itsVerticalShiftSpinner.setValue(1);

   		   // As with the rotation reset, the explicit 0.0 after the spinner change decides what
   		   // the indicator shows.
   		   itsRotateValueSpinner.setValue(0);
           itsDegRotationCircle.setDegreeOfRotation(0.0);
           itsDegRotationCircle.validate();
           itsDegRotationCircle.repaint();
           //reset scale field
           itsChangeImgSizeSpinner.setValue(1);


         }
         else if(itsGridViewCheckBox == theArg.getSource())
         {
        	 // Grid display is applied to both target panels so the copy in the right slot matches
        	 // the overlay view.
        	 itsTagetImgPnl.setViewGrid(itsGridViewCheckBox.isSelected());

        	 itsTagetImgPnl.repaint();

        	 //for copy
        	 itsCopyOfTargetImgPnl.setViewGrid(itsGridViewCheckBox.isSelected());
        	 itsCopyOfTargetImgPnl.repaint();



         }
         else if(itsOkBtn == theArg.getSource()) {
            // itsOption 0 records OK for the code that opened the dialog before the dialog is
            // disposed.
            itsOption = 0;
            dispose();
         }
         else if (itsHelpBtn == theArg.getSource())
         {
        	 try
        	 {
        		 // Opens help using the bundle's file name plus ".htm"; any failure is printed and
        		 // the dialog stays open.
        		 HelpDialog aHelpDialog = new HelpDialog(itsTopFrame,
        				 itsHelpFileName + ".htm");
        		 aHelpDialog.showHelp();
        	 }
        	 catch (Exception theExcep)
        	 {
        		 theExcep.printStackTrace();
        	 }

         }

         //text field

         else if(((IntegerField)theArg.getSource()).getName().equals(MenuBundle.getValue("SHIFT_HORIZONTALLY")))
        	 {
	         try
	         {
	               // Reached only by sources not matched above, which are cast to IntegerField;
	               // the two fields are told apart by their names. The typed X is passed as an
	               // absolute position, not a step, and this code does not compare it with the
	               // range.
	               itsSourceImgPnl.updateOpticalFloatingImageHorizontally(itsXCoordinateTextField.getValue());

	        	   itsTagetImgPnl.repaint();


	         }
	         catch(TKOutOfRangeException theExcep)
	         {
	             theExcep.printStackTrace();
	         }

        }
         else if(((IntegerField)theArg.getSource()).getName().equals(MenuBundle.getValue("SHIFT_VERTICALLY")))
         {	try
         {
        	        // Vertical counterpart: the Y field's current value goes to the source panel
        	        // as an absolute position.
        	        itsSourceImgPnl.updateOpticalFloatingImageVertically(itsYCoordinateTextField.getValue());

	         itsTagetImgPnl.repaint();
         }
         catch(TKOutOfRangeException theExcep)
         {
             theExcep.printStackTrace();
         }

        }
    }
    /**
     *
     * Method implementation for rotating image.
     *
     */
    private void RotateImage()
    {

        // Only updates the indicator from the spinner, turning anticlockwise values into 360 minus
        // the value; the overlay itself is rotated by the Rotate button in actions.
        int aRotationDegree = ((Integer)itsRotateValueSpinner.getValue()).intValue();
        if(itsAntiCLKRBtn.isSelected())
        {
            aRotationDegree = 360 - aRotationDegree;
        }
        itsDegRotationCircle.setDegreeOfRotation(aRotationDegree);
        itsDegRotationCircle.validate();
        itsDegRotationCircle.repaint();
    }
    /**
     * invoked when the target of the listener has changed its state.
     *
     * @param theEvent - change event
     */
    @Override
    public void stateChanged(ChangeEvent theEvent)
    {

        // Called for every value change of the rotation spinner, including those set from code
        // during the reset branches.
        RotateImage();

    }

    /**
     * get target image information.
     * @return MVNodeDetailInfo - target node's information
     * view/circle.
     */
    public MVNodeDetailInfo getTargetNodeDetailInfo()
    {

    	return itsTargetNodeDetailInfo;

    }

    /**
     *
     * get source node information.
     * @return source node's information view/circle
     * which is floatable.
     */
    public MVNodeDetailInfo getSourceNodeDetailInfo()
    {
    	return itsSourceNodeDetailInfo;
    }

    /**
     *
     * set the boundary conditions for the spinners and text fields.
     *
     */
    private void setBoundaryConditions()
    {
    	// Reads the overlay installed on the target panel, so pasteSourceImageOnTarget or
    	// resetOverlayImage must have installed it first.
    	OpticalImagePanel itsOpticalImagePanelTobeOverlay =
    		itsTagetImgPnl.getFloatingImagePanelTobeOverlay();

    	int axOffscreen =
    		itsOpticalImagePanelTobeOverlay.getOffScreenXMarkerPosition();
    	int ayOffscreen =
    		 itsOpticalImagePanelTobeOverlay.getOffScreenYMarkerPosition();

    	// Off-screen marker differences only decide whether the image area is moved; their sizes
    	// are not used further.
    	int aXOffScreenDiff = itsTagetImgPnl.getOffScreenXMarkerPosition() -
    		axOffscreen;
    	int aYOffScreenDiff = itsTagetImgPnl.getOffScreenYMarkerPosition() -
	    	ayOffscreen;

    	int aScreenX = itsOpticalImagePanelTobeOverlay.ScreenX(axOffscreen);
    	int aScreenY = itsOpticalImagePanelTobeOverlay.ScreenY(ayOffscreen);

    	// Screen offset between the target marker and the overlay marker; with the target marker
    	// at x 150 and the overlay marker drawn at x 100, the area is moved 50 pixels right.
    	int aXShift1 = itsTagetImgPnl.getXMarkerPosition() - aScreenX;
    	int aYShift1 = itsTagetImgPnl.getYMarkerPosition() - aScreenY;


		//To check the distance, we have to calculate
		//Maximum floating image translation required
		//In order to perform translation first we have to
		//convert it into image coordinates so that
		//relation between relative markers' positions
		//of two tabbed panes would not change.
		//

		Area itsAreaRectangle_1 = itsOpticalImagePanelTobeOverlay.getImageArea();

		// The area is moved by the screen marker difference when either off-screen difference
		// is non-zero. If both are zero, the area is used where it is.
		if(aXOffScreenDiff != 0 || aYOffScreenDiff != 0)
		{
			// Moves the overlay image area by the screen marker offset so its bounds describe
			// where the overlay sits on the target.
			AffineTransform aTransform = new AffineTransform();
			aTransform.translate(aXShift1,aYShift1);
			itsAreaRectangle_1 =
				itsAreaRectangle_1.createTransformedArea(aTransform);
		}

			// Minimum X is the negated area width less padding and maximum X is the target drawing
			// width less padding, so the overlay may slide left until about 4 pixels remain
			// visible. Width 120 and drawing width 300 give -116..296.
			int aXMinValue =
				itsAreaRectangle_1.getBounds().width - BOUNDARY_PADDING;

			int aXMaxValue =itsTagetImgPnl.
				getDestinationWidth() - BOUNDARY_PADDING;

			int aYMinValue =itsAreaRectangle_1.getBounds().height -
				BOUNDARY_PADDING;

			int aYMaxValue =itsTagetImgPnl.
				getDestinationHeight() - BOUNDARY_PADDING;

			// One broad catch covers all six updates; if any setter throws, the steps after it are
			// skipped and the trace is printed.
			try
			{
				itsXCoordinateTextField.setMinimumValue(-1 * aXMinValue);
				itsXCoordinateTextField.setMaximumValue(1 * aXMaxValue);

				itsYCoordinateTextField.setMinimumValue(-1 * aYMinValue);
				itsYCoordinateTextField.setMaximumValue(1 * aYMaxValue);

				//For reset part to reset the fields.
				itsXCoordinateTextField.setDefaultValue(
						itsAreaRectangle_1.getBounds().x);

				// The area's top-left corner becomes both the reset default and the current value
				// of each field.
				itsYCoordinateTextField.setDefaultValue(
						itsAreaRectangle_1.getBounds().y);

				itsXCoordinateTextField.setValue(
						itsAreaRectangle_1.getBounds().x);

				itsYCoordinateTextField.setValue(
						itsAreaRectangle_1.getBounds().y);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
    }

    /**
     *
     * overlay the source image panel on top of the target panel.
     *
     */
    private void pasteSourceImageOnTarget()
    {

        // Installs the source panel as the target's overlay and enables coregistration drawing;
        // setBoundaryConditions below depends on this installed overlay.
        itsTagetImgPnl.setFloatingImagePanelTobeOverlay(itsSourceImgPnl, true);
        itsTagetImgPnl.setImageCoregister(true);
       	itsTagetImgPnl.repaint();

        /**
         * Set boundary conditions.
         */
        setBoundaryConditions();

    }

    /**
     * re-draw the overlay image.
     */
    public void resetOverlayImage()
    {
    	 //save the marker positions

		 int aSourceMarker_X = itsSourceImgPnl.getXMarkerPosition();
		 // Marker positions of the current panel are read before the field is replaced so they can
		 // be copied onto the new panel.
		 int aSourceMarker_Y = itsSourceImgPnl.getYMarkerPosition();
		 int aSourceMarker_X_Offscreen = itsSourceImgPnl.getOffScreenXMarkerPosition();
		 int aSourceMarker_Y_Offscreen = itsSourceImgPnl.getOffScreenYMarkerPosition();
    	//construct source view image.
     	itsSourceImgPnl = new FloatingImagePanel((MVTopFrame) itsTopFrame);
     	itsSourceImgPnl.setImageCoregistrationDialogOpened(true);
     	itsSourceImgPnl.setImagesToBeCoregistered(true);
     	itsSourceImgPnl.setPreferredSize(new Dimension(320,320));
     	ArrayList aSROIArrayList = new ArrayList();
        itsSourceImgPnl.initializeRoiManager(aSROIArrayList);
        itsSourceImgPnl.setPanelForRoiList();
        // A new unnamed parameter set, labels hidden, replaces the source node info's parameters;
        // the named set built in initializeComponents is no longer used for the source.
        ImageEditingParameters aSourceImageParam = new ImageEditingParameters();
        aSourceImageParam.setLabelToBeShown(false);
        itsSourceNodeDetailInfo.setFrameViewImageEditingParameters(aSourceImageParam);

        itsSourceImgPnl.setImageParameters(aSourceImageParam);


       BufferedImage aSourceImage = null;
       // Same image loading rules as initializeComponents; a missing optical file leaves the new
       // panel without an image.
       if(itsSourceNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
       {
    	   String aImagePath = getAbsoluteImagePath(itsSourceNodeDetailInfo.getFrameViewOpticalImagePath());

           if (aImagePath.length() != 0 && new File(aImagePath).exists())
           {
       			int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
       			itsSourceImgPnl.setImage(aImagePath, null, aImageType,
                   -1, 0.0F, itsSourceNodeDetailInfo);
           }

       }
       else
       {
     	   int aImageType = IAppParameters.IMAGE_TYPE_2D;
     	   if (itsSourceNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
     	   {
     		   aImageType = IAppParameters.IMAGE_TYPE_EI;
     	   }
     	   aSourceImage = MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(itsSourceNodeDetailInfo.getReConstituteImageInfo()));
     	   itsSourceImgPnl.setImage("", aSourceImage,
     				aImageType,-1, itsSourceNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
     				itsSourceNodeDetailInfo);

       }

       itsSourceImgPnl.setFloatableOverlayOpticalImagePanel(true);
       // Restores both screen and off-screen marker positions saved above, which
       // setBoundaryConditions compares with the target's markers.
       itsSourceImgPnl.setXMarkerPosition(aSourceMarker_X);
       itsSourceImgPnl.setYMarkerPosition(aSourceMarker_Y);
       itsSourceImgPnl.setOffScreenXMarkerPosition(aSourceMarker_X_Offscreen);
       itsSourceImgPnl.setOffScreenYMarkerPosition(aSourceMarker_Y_Offscreen);


       // Reinstalls the new panel as overlay, clears the target panel's overlay state and
       // recomputes the field bounds and defaults.
       itsTagetImgPnl.setFloatingImagePanelTobeOverlay(itsSourceImgPnl, true);
       itsTagetImgPnl.setImageCoregister(true);
       itsTagetImgPnl.resetOverlayVariables();
       itsTagetImgPnl.repaint();

       setBoundaryConditions();
    }

    /**
     *
     * @param theXMinValue - current minimum x value of the rectangle
     * @param theYMinValue - current minimum y value of the rectangle.
     */
    public void updatePositionCoordinates(int theXMinValue,
    		    int theYMinValue)
    {
            try
            {
				// Defaults are set before values, so a later coordinate reset returns the fields
				// to this position; a failure is printed and later steps are skipped.
				itsXCoordinateTextField.setDefaultValue(theXMinValue);
				itsYCoordinateTextField.setDefaultValue(theYMinValue);
				itsXCoordinateTextField.setValue(theXMinValue);
				itsYCoordinateTextField.setValue(theYMinValue);
			}
            catch (Exception e)
            {
				e.printStackTrace();
			}

    }
    /**
     *
     * @param theArea - boundary rectangle's available area.
     */
    public void updateBoundaryConditions(Area theArea)
    {
    	// Uses the same formulas as setBoundaryConditions for the given area, without translating
    	// it and without touching the fields' defaults or values.
    	int aXMinValue = theArea.getBounds().width - BOUNDARY_PADDING;
    	int aXMaxValue = itsTagetImgPnl.getDestinationWidth() -
    		BOUNDARY_PADDING;
    	int aYMinValue = theArea.getBounds().height - BOUNDARY_PADDING;
    	int aYMaxValue = itsTagetImgPnl.getDestinationHeight() -
    		BOUNDARY_PADDING;

    	try
		{
    		itsXCoordinateTextField.setMinimumValue(-1 * aXMinValue);
			itsXCoordinateTextField.setMaximumValue(1 * aXMaxValue);

			itsYCoordinateTextField.setMinimumValue(-1 * aYMinValue);
			itsYCoordinateTextField.setMaximumValue(1 * aYMaxValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    /**
     *
     * @return - The Optical ImagePanel - target.
     */
    public OpticalImagePanel getTargetOpticalImagePanel()
    {
    	return itsTagetImgPnl;
    }

    /**
     *
     *
     * @param theImageName  - name of the image
     *
     * @return String - absolute path of the corresponding image file
     */
    private String getAbsoluteImagePath(String theImageName)
    {

    	// Null or empty names give an empty string, which every caller treats as no image by
    	// checking the length before loading.
    	if (theImageName == null || theImageName.length() == 0)
        {
            return "";
        }

        // Joins project path, project name, the optical images folder from the bundle and the name
        // with the platform separator; path /work, project demo and name a.png give /work/demo/,
        // then the folder, then /a.png.
        String aOpticalImagePath =
            itsTopFrame.getProjectManager().getProjectInfo().
            getProjectPath() +
            System.getProperty("file.separator") +
            itsTopFrame.getProjectManager().getProjectInfo().getProjectName() +
            System.getProperty("file.separator") +
            MVFileBundle.getValue("OPTICAL_IMAGES_DIR") +
            System.getProperty("file.separator") + theImageName;

        return aOpticalImagePath;

    }
    /**
     *
     * update the display mode.
     *
     * @param theSourceColorCode - source image color code
     * @param theTargetColorCode - target image color code
     */
    private void updateDisplayMode(int theSourceColorCode,int theTargetColorCode)
    {
    		// Colour changes are written into the node infos' own data parameters, so the caller's
    		// objects keep the chosen codes after the dialog closes.
    		MVNodeDetailInfo aTargetMVNodeDetailInfo = itsTargetNodeDetailInfo;
            ReConstituteImageInfo aReConstituteImageInfo = aTargetMVNodeDetailInfo.
            	getReConstituteImageInfo();

            ImageDataParameters aImageDataParameters =
                aTargetMVNodeDetailInfo.getImageDataParameters();



            int aSelectedColorGradientCode = theTargetColorCode;
            aImageDataParameters.
            setColorGradientCode(aSelectedColorGradientCode);

			BufferedImage aTargetImage = null;

            // Target image is reloaded with the same rules as in initializeComponents so the new
            // gradient code can take effect.
            if(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
            {
            	String aImagePath = getAbsoluteImagePath(
            			itsTargetNodeDetailInfo.getFrameViewOpticalImagePath());


                if (aImagePath.length() != 0 && new File(aImagePath).exists())
                {
                	int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
                	itsTagetImgPnl.setImage(aImagePath, null, aImageType,
                            -1, 0.0F, itsTargetNodeDetailInfo);
                }

            }
            else
            {
            	 int aImageType = IAppParameters.IMAGE_TYPE_2D;
            	 if (itsTargetNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
        		 {
            		 aImageType = IAppParameters.IMAGE_TYPE_EI;
        		 }

            	 aTargetImage =	MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(itsTargetNodeDetailInfo.getReConstituteImageInfo()));
            	 itsTagetImgPnl.setImage("",
            			 aTargetImage,
            			 aImageType,
            			 -1,
                         itsTargetNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
                         itsTargetNodeDetailInfo);

            }

            // Both target panels receive the node info's editing parameters, the shared object set
            // in initializeComponents.
            itsTagetImgPnl.setImageParameters(
            		aTargetMVNodeDetailInfo.getFrameViewImageEditingParameters());


          //for copy
            itsCopyOfTargetImgPnl.setImageParameters(
            		aTargetMVNodeDetailInfo.getFrameViewImageEditingParameters());

            if(itsTargetNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
            {
            	String aImagePath = getAbsoluteImagePath(
            			itsTargetNodeDetailInfo.getFrameViewOpticalImagePath());


                if (aImagePath.length() != 0 && new File(aImagePath).exists())
                {
                	int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
                	itsCopyOfTargetImgPnl.setImage(aImagePath, null, aImageType,
                            -1, 0.0F, itsTargetNodeDetailInfo);
                }

            }
            else
            {
            	 int aImageType = IAppParameters.IMAGE_TYPE_2D;
            	 if (itsTargetNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
        		 {
            		 aImageType = IAppParameters.IMAGE_TYPE_EI;
        		 }

            	 aTargetImage = MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(itsTargetNodeDetailInfo.getReConstituteImageInfo()));

            	 itsCopyOfTargetImgPnl.setImage("",
            			 aTargetImage,
            			 aImageType,
            			 -1,
                         itsTargetNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
                         itsTargetNodeDetailInfo);

            }

            // The copy panel is reloaded the same way and repainted so the right-hand slot shows
            // the new colours too.
            itsCopyOfTargetImgPnl.repaint();
            itsCopyOfTargetImgPnl.revalidate();

            /**
             * <pre>
             * for updating the source panel.
             * </pre>
             */
            //source node information is taken.
            aTargetMVNodeDetailInfo = itsSourceNodeDetailInfo;
            // From here the variable named for the target holds the source node info.
            aReConstituteImageInfo = aTargetMVNodeDetailInfo.
            	getReConstituteImageInfo();

            aImageDataParameters =
                aTargetMVNodeDetailInfo.getImageDataParameters();



            aSelectedColorGradientCode = theSourceColorCode;
            aImageDataParameters.
            setColorGradientCode(aSelectedColorGradientCode);



            //for getting new image save the old image marker properties.
            int aSourceMarker_X = itsSourceImgPnl.getXMarkerPosition();
            // Markers are saved before the source panel is replaced, as in resetOverlayImage.
            int aSourceMarker_Y = itsSourceImgPnl.getYMarkerPosition();
            int aSourceMarker_X_Offscreen = itsSourceImgPnl.getOffScreenXMarkerPosition();
            int aSourceMarker_Y_Offscreen = itsSourceImgPnl.getOffScreenYMarkerPosition();


           //construct source view image.
            itsSourceImgPnl = new FloatingImagePanel((MVTopFrame) itsTopFrame);
            // Unlike resetOverlayImage, this replacement panel is not passed
            // setImagesToBeCoregistered.
            itsSourceImgPnl.setImageCoregistrationDialogOpened(true);
            itsSourceImgPnl.setPreferredSize(new Dimension(320,320));
            ArrayList aSROIArrayList = new ArrayList();
            itsSourceImgPnl.initializeRoiManager(aSROIArrayList);
            itsSourceImgPnl.setPanelForRoiList();
            // Parameters come from the panel currently installed as overlay, so this must run
            // before the new panel is installed below; they are then marked as redisplayed.
            itsSourceImgPnl.setImageParameters(
            		itsTagetImgPnl.getFloatingImagePanelTobeOverlay().getImageParameters());
            itsSourceImgPnl.getImageParameters().setImageReDisplayed(true);

           BufferedImage aSourceImage = null;
           if(aTargetMVNodeDetailInfo.getFrameViewOpticalImagePath()!=null)
           {

        	   String aImagePath = getAbsoluteImagePath(itsSourceNodeDetailInfo.getFrameViewOpticalImagePath());


               if (aImagePath.length() != 0 && new File(aImagePath).exists())
               {
            	   int aImageType = IAppParameters.IMAGE_TYPE_OPTICAL;
            	   // The path used is the source node info's, the same object the renamed variable
            	   // holds.
            	   itsSourceImgPnl.setImage(aImagePath, null, aImageType,
                           -1, 0.0F, aTargetMVNodeDetailInfo);
               }

           }
           else
           {
                int aImageType = IAppParameters.IMAGE_TYPE_2D;
            	if (aTargetMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
            	{
            		aImageType = IAppParameters.IMAGE_TYPE_EI;
            	}
            	aSourceImage = MVImageManager.createImage((ReConstituteImageInfo) Utility.createCopyOfObject(aTargetMVNodeDetailInfo.getReConstituteImageInfo()));

           		itsSourceImgPnl.setImage("",
           					aSourceImage,
           					aImageType,
           					-1,
            				aTargetMVNodeDetailInfo.getImageDataParameters().getMZCurrentValue(),
            				aTargetMVNodeDetailInfo);

           }

           itsSourceImgPnl.setFloatableOverlayOpticalImagePanel(true);
          //restore the saved marker positions.
          itsSourceImgPnl.setXMarkerPosition(aSourceMarker_X);
          itsSourceImgPnl.setYMarkerPosition(aSourceMarker_Y);
          itsSourceImgPnl.setOffScreenXMarkerPosition(aSourceMarker_X_Offscreen);
          itsSourceImgPnl.setOffScreenYMarkerPosition(aSourceMarker_Y_Offscreen);

          // Installs the new panel with false, unlike the true passed by pasteSourceImageOnTarget
          // and resetOverlayImage; setBoundaryConditions is not called here, so the field ranges
          // stay as they were.
          itsTagetImgPnl.setFloatingImagePanelTobeOverlay(itsSourceImgPnl,false);

          // Lets the new panel recompute its minimum X and Y positions after its markers have been
          // restored.
          itsSourceImgPnl.setMinXAndYPositionCoordinates();
          itsSourceImgPnl.repaint();

          itsSourceImgPnl.revalidate();


           itsTagetImgPnl.repaint();
           itsSourceImgPnl.revalidate();

            // Lays out and repaints the whole dialog after all three panels have been reloaded.
            validate();
            repaint();


    }
}
