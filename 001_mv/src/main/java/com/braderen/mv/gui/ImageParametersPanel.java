package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.help.HelpDialog;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.IntegerDocument;
import com.braderen.toolkit300.utility.IntegerField;
import com.braderen.toolkit300.utility.PJTextField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * It contains image parameters. This class extends from the JPanel Class.
 *
 */
public class ImageParametersPanel extends JPanel implements ActionListener{

	private static final long serialVersionUID = 1L;

	/**It represents the constant with value 0 */
	public static final int CONSTRAINT_ZERO = 0;

	/**It represents the constant with value 4  */
	public static final int CONSTRAINT_FOUR = 4;

	/**It represents the constant with value 5 */
	public static final int CONSTRAINT_FIVE = 5;

	/**It represents the constant with value 8 */
	public static final int CONSTRAINT_EIGHT = 8;

	/**It represents the constant with value 24 */
	public static final int CONSTRAINT_TWENTYFOUR = 24;

	/**It represents the constant with value 50 */
	public static final int CONSTRAINT_FIFTY = 50;

	/**It represents the constant with value 250 */
	public static final int CONSTRAINT_TWOFIFTY = 250;

	/**It represents the constant value for m/z binsize zoom dor text field */
	private static final int MZ_BINSIZE_ZOOM_DORVALUE_TXT_WIDTH = 9;

	/**It represents the constant value for data points text field */
	private static final int DATAPOINT_TXT_WIDTH = 6;

	/**It represents the constant value for xyz coordinates  text field */
	private static final int XYZCOORDINATES_TXT_WIDTH = 4;

	/**It is the reference to the Top Level frame interface */
	private TopFrame itsTopFrame;

	/**It represents the label on the image parameter tool bar*/
	JLabel itsLabel;

	/**It represents the button to decrease the m/z value by a large step */
	JButton itsDoublePlayBackBtn;

	/**It represents the button to decrease the m/z value by a single step */
	JButton itsSinglePlayBackBtn;

	/**It represents the button to increase the m/z value by a single step */
	JButton itsSinglePlayForwordBtn;

	/**It represents the button to increase m/z value by a large step */
	JButton itsDoublePlayForwordBtn;

	/**It represents the button to edit bins on the image */
	JButton itsBinSizeEditButton;

	/**It represents the button to validate the new bins on the image */
	JButton itsBinSizeOKButton;

	/**It represents a button to zoom out the image.  */
	JButton itsZoomOutButton;

	/**It represents a button to zoom in the image.  */
	JButton itsZoomInButton;

	/**It represents a button to change image color gradient.  */
	JButton itsColorGradientButton;

	/**It represents a button to invert image color gradient.  */
	JButton itsColorInvertButton;

	/**It represents a button to change the color of axis names text.  */
	JButton itsColorTextButton;

	/**It represents a button to flip the image horizontally.  */
	JButton itsFlipHorizontalBtn;

	/**It represents a button to flip the image vertically.  */
	JButton itsFlipVerticalBtn;

	/**It represents a button to rotate the image anticlockwise.  */
	JButton itsRotationAntiButton;

	/**It represents a button to rotate the image clockwise.  */
	JButton itsRotationCLKButton;

	/**It represents a button to shift the image to the left.  */
	JButton itsShiftLButton;

	/**It represents a button to shift the image to the right.  */
	JButton itsShiftRButton;

	/**It represents a button to shift the image towards the top.  */
	JButton itsShiftUpButton;

	/**It represents a button to shift the image towards the bottom.  */
	JButton itsShiftDownButton;

	/**It represents a button to plot a spectrum from the selected point on the image.  */
	JButton itsPlotButton;

	/**It represents a button to make the image normal.  */
	JButton itsDefaultImageButton;

	/**It represents a button to add a new image frame.  */
	JButton itsAddNewButton;

	/**It represents a button to shift the image at the centre of an image frame.  */
	JButton itsShiftImageAtCentreBtn;
	
	/**It represents a help button  */
	JButton itsHelpButton;

	/**It represents a textfield to enter the new binsize  */
	FloatField itsBinSizeTextField;

	/**It represents a textfield showing the data points count  */
	IntegerField itsDataPointTextField;

	/**It represents a textfield to enter degree of rotation for the image.  */
	IntegerField itsDORTextField;

	/**It represents a textfield to enter x coordinate of the image.  */
	IntegerField itsXCoordinateTextField;

	/**It represents a textfield to enter y coordinate of the image.  */
	IntegerField itsYCoordinateTextField;

	/**It represents a textfield showing z coordinate of the image.  */
	IntegerField itsZCoordinateTextField;

	/**It represents a textfield to enter image zoom  */
	FloatField itsZoomTextField;

	/**It represents a radio button to show the Reconstituted image on the desktop.  */
	JRadioButton itsReconstitutedImageRBtn;

	/**It represents a radio button to show the optical image on the desktop.  */
	JRadioButton itsOpticalImageRBtn;

	/**It is used to load the resources (images). */
	protected ClassLoader itsImageLoader;

	/**It contains image data parameters */
	private ImageDataParameters itsImageDataParameters;

	/**It contains image editing parameters */
	private ImageEditingParameters itsImageEditingParameters;
	
	/**Textfield for m/z value*/
	private FloatField itsMZTextField;
	
	/**Its HelpFileName*/
	public String itsHelpFileName = "";

	/**This is a constructor of this class. It builds the panels of the tool bar.  */
	public ImageParametersPanel(TopFrame theTopFrame,ImageDataParameters theImageDataParameters,ImageEditingParameters theImageEditingParameters)
	{
		//Stack the panels vertically
		super.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

		//Set value of TopFrame reference
		itsTopFrame = theTopFrame;

		// Both parameter objects must be stored before initializeComponents(), which reads the
		// starting values, bounds and action states from them.
		itsImageDataParameters = theImageDataParameters;
		itsImageEditingParameters = theImageEditingParameters;

		//Get the image loader, which is used to load the resources.
		itsImageLoader = this.getClass().getClassLoader();

		//set outer border to raised bevel
		setBorder(BorderFactory.createRaisedBevelBorder());

		// Must run before any addXxxPanel call, because those methods add the widgets created
		// here. Container.add rejects a null component, so the panel cannot be built without them.
		initializeComponents();

		add(addFirstPanel());

		super.add(new JSeparator(SwingConstants.HORIZONTAL));

		add(addSecondPanel());
		super.add(new JSeparator(SwingConstants.HORIZONTAL));

		add(addThirdPanel());

		// A 4 pixel gap sits above the separator before the last row. The other separators have no
		// gap.
		super.add(Box.createVerticalStrut(CONSTRAINT_FOUR));
		super.add(new JSeparator(SwingConstants.HORIZONTAL));

		add(addFourthPanel());
		
		// The help action reads this public field each time it is clicked, so a value assigned
		// after construction takes effect. A value of "index" opens "index.htm".
		itsHelpFileName = FileBundle.getValue("IMAGE_EDITING_TOOLBAR_HELP_INDEX");
	}

	/**
	 * It is used to instantiate the widgets present on this toolbar.
	 */
	public void initializeComponents()
	{
		// One handler covers all widget creation. If TKOutOfRangeException is thrown partway,
		// every widget created after that point stays null.
		try
		{
			//Decrease m/z value by a large step
			itsDoublePlayBackBtn = new JButton(itsTopFrame.getDoublePlayBackAction());
			// Icon-only button: setIconButtonProp clears the text that the action's name would
			// show and uses the tooltip instead.
			setIconButtonProp(itsDoublePlayBackBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("BTN_DOUBLE_PLAY_BACK_TOOL_TIP"));

			//Decrease m/z value by a single step
			itsSinglePlayBackBtn = new JButton(itsTopFrame.getSinglePlayBackAction());
			setIconButtonProp(itsSinglePlayBackBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("BTN_SINGLE_PLAY_BACK_TOOL_TIP"));

			//m/z value
			itsMZTextField = new FloatField(itsImageDataParameters.getMZCurrentValue(),itsImageDataParameters.getMZMinValue(),itsImageDataParameters.getMZMaxValue(),itsImageDataParameters.getMZDefaultValue(),itsImageDataParameters.getMZMaxDigit());
			itsMZTextField.setEditable(true) ;
			itsMZTextField.setColumns(MZ_BINSIZE_ZOOM_DORVALUE_TXT_WIDTH);
			// Whatever is typed is checked when the field loses focus, as well as on Enter through
			// the action listener.
			itsMZTextField.validateOnFocusLost(true);
			// actionPerformed tells the fields apart by this name. It must be the same bundle key
			// that actionPerformed compares against.
			itsMZTextField.setName(MenuBundle.getValue("MZ_TEXT_FIELD"));
			itsMZTextField.addActionListener(this);

			//Increase m/z value by a single step
			itsSinglePlayForwordBtn = new JButton(itsTopFrame.getSinglePlayForwordAction());
			setIconButtonProp(itsSinglePlayForwordBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("BTN_SINGLE_PLAY_FORWORD_TOOL_TIP"));

			//Increase m/z value by a large step
			itsDoublePlayForwordBtn = new JButton(itsTopFrame.getDoublePlayForwordAction());
			setIconButtonProp(itsDoublePlayForwordBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("BTN_DOUBLE_PLAY_FORWORD_TOOL_TIP"));

			//Bin size of the image which will be in m/z units
			itsBinSizeTextField = new FloatField(itsImageDataParameters.getBinSizeCurrentvalue(),itsImageDataParameters.getBinSizeMinValue(),itsImageDataParameters.getBinSizeMaxValue(),itsImageDataParameters.getBinSizeDefaultValue(),itsImageDataParameters.getBinSizeMaxDigit());
			itsBinSizeTextField.setColumns(MZ_BINSIZE_ZOOM_DORVALUE_TXT_WIDTH);
			// Bin size starts read-only, and its OK button below starts disabled. Only the Edit
			// button is enabled at first.
			itsBinSizeTextField.setEditable(false);

			//Edit the Bin size of the image
			itsBinSizeEditButton = new JButton(itsTopFrame.getEditAction());
			itsBinSizeEditButton.setToolTipText(MSGBundle.getValue("BTN_EDIT_TOOL_TIP"));
			itsBinSizeEditButton.addMouseListener(itsTopFrame.getStatusBarListener());

			//Validate the entered bin size to modify the present bin size.
			itsBinSizeOKButton = new JButton(itsTopFrame.getOkAction());
			itsBinSizeOKButton.setEnabled(false);
			itsBinSizeOKButton.setToolTipText(MSGBundle.getValue("BTN_OK_TOOL_TIP"));
			itsBinSizeOKButton.addMouseListener(itsTopFrame.getStatusBarListener());

			//Data points count
			itsDataPointTextField = new IntegerField(itsImageDataParameters.getDataPointsCount());
			itsDataPointTextField.setColumns(DATAPOINT_TXT_WIDTH);
			itsDataPointTextField.setEditable(false);

			//Zoom out the image.
			itsZoomOutButton = new JButton(itsTopFrame.getZoomOutAction());
			setIconButtonProp(itsZoomOutButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_ZOOM_OUT"));

			//Zoom value of the image
			itsZoomTextField = new FloatField((float)itsImageEditingParameters.getZoomCurrentValue(),(float)itsImageEditingParameters.getZoomMinValue(),(float)itsImageEditingParameters.getZoomMaxValue(),(float)itsImageEditingParameters.getZoomDefaultValue(),itsImageEditingParameters.getZoomValueMaxDigit());
			itsZoomTextField.setColumns(MZ_BINSIZE_ZOOM_DORVALUE_TXT_WIDTH);
			itsZoomTextField.setEditable(true);
			itsZoomTextField.validateOnFocusLost(true);
			itsZoomTextField.addActionListener(this);
			itsZoomTextField.setName(MenuBundle.getValue("ZOOM_TEXTFIELD"));


			//Zoom in the image.
			itsZoomInButton = new JButton(itsTopFrame.getZoomInAction());
			setIconButtonProp(itsZoomInButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_ZOOM_IN"));

			//Degree of rotation for the image
			itsDORTextField = new IntegerField(itsImageEditingParameters.getDegreeOfRotationCurrentValue(),itsImageEditingParameters.getDegreeOfRotationMinValue(),itsImageEditingParameters.getDegreeOfRotationMaxValue(),itsImageEditingParameters.getDegreeOfRotationDefaultValue(),true);
			itsDORTextField.setColumns(MZ_BINSIZE_ZOOM_DORVALUE_TXT_WIDTH);
			itsDORTextField.validateOnFocusLost(true);
			itsDORTextField.addActionListener(this);
			itsDORTextField.setName(MenuBundle.getValue("ANGLE_TEXTFIELD"));

			//X-coordinate of image
			itsXCoordinateTextField = new IntegerField(itsImageEditingParameters.getXCoordinateCurrentValue(),itsImageEditingParameters.getXCoordinateMinValue(),itsImageEditingParameters.getXCoordinateMaxValue(),itsImageEditingParameters.getXCoordinateDefaultValue(),true);
			itsXCoordinateTextField.setEditable(true);
			itsXCoordinateTextField.setColumns(XYZCOORDINATES_TXT_WIDTH);
			itsXCoordinateTextField.validateOnFocusLost(true);
			itsXCoordinateTextField.addActionListener(this);
			itsXCoordinateTextField.setName(MenuBundle.getValue("X_CORD_TEXTFIELD"));

			//Y-coordinate of image
			itsYCoordinateTextField = new IntegerField(itsImageEditingParameters.getYCoordinateCurrentValue(),itsImageEditingParameters.getYCoordinateMinValue(),itsImageEditingParameters.getYCoordinateMaxValue(),itsImageEditingParameters.getYCoordinateDefaultValue(),true);
			itsYCoordinateTextField.setEditable(true);
			itsYCoordinateTextField.setColumns(XYZCOORDINATES_TXT_WIDTH);
			itsYCoordinateTextField.validateOnFocusLost(true);
			itsYCoordinateTextField.addActionListener(this);
			itsYCoordinateTextField.setName(MenuBundle.getValue("Y_CORD_TEXTFIELD"));

			//Z-Coordinate of image
			itsZCoordinateTextField = new IntegerField(itsImageEditingParameters.getZCoordinateCurrentValue(),itsImageEditingParameters.getZCoordinateMinValue(),itsImageEditingParameters.getZCoordinateMaxValue(),itsImageEditingParameters.getZCoordinateDefaultValue(),true);
			// Z is shown only. It still gets a name and this listener like X and Y.
			itsZCoordinateTextField.setEditable(false);
			itsZCoordinateTextField.setColumns(XYZCOORDINATES_TXT_WIDTH);
			itsZCoordinateTextField.validateOnFocusLost(true);
			itsZCoordinateTextField.addActionListener(this);
			itsZCoordinateTextField.setName(MenuBundle.getValue("Z_CORD_TEXTFIELD"));

			//Color gradient button for image
			itsColorGradientButton = new JButton(itsTopFrame.getColorGradientSelectAction());
			setIconButtonProp(itsColorGradientButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SELECT_COLOR_GRADIENT"));

			//Color invert button for selected color gradient
			itsColorInvertButton = new JButton(itsTopFrame.getColorGradientInvertColorAction());
			setIconButtonProp(itsColorInvertButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_INVERT_SELECTED_COLOR_GRADIENT"));

			//Color button for text and image labels
			itsColorTextButton = new JButton(itsTopFrame.getTextOrLabelColorAction());
			setIconButtonProp(itsColorTextButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SELECT_TEXT_COLOR"));

			//Flip the image horizontally
			itsFlipHorizontalBtn = new JButton(itsTopFrame.getFlipHorizontalAction());
			setIconButtonProp(itsFlipHorizontalBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_FLIP_HORIZONTALLY"));

			//Flip the image vertically
			itsFlipVerticalBtn = new JButton(itsTopFrame.getFlipVerticalAction());
			setIconButtonProp(itsFlipVerticalBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_FLIP_VERTICALLY"));

			//Rotate the image anticlockwise
			itsRotationAntiButton = new JButton(itsTopFrame.getRotateAntiClockwiseAction());
			setIconButtonProp(itsRotationAntiButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_ROTATE_ANTI-CLOCKWISE"));

			//Rotate the image clockwise
			itsRotationCLKButton = new JButton(itsTopFrame.getRotateClockwiseAction());
			setIconButtonProp(itsRotationCLKButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_ROTATE_CLOCKWISE"));

			//Shift the image to the left
			itsShiftLButton = new JButton(itsTopFrame.getShiftLeftAction());
			setIconButtonProp(itsShiftLButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SHIFT_LEFT"));

			//Shift the image to the right
			itsShiftRButton = new JButton(itsTopFrame.getShiftRightAction());
			setIconButtonProp(itsShiftRButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SHIFT_RIGHT"));

			//Shift the image upwards
			itsShiftUpButton = new JButton(itsTopFrame.getShiftUpAction());
			setIconButtonProp(itsShiftUpButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SHIFT_UP"));

			//Shift the image downwards
			itsShiftDownButton = new JButton(itsTopFrame.getShiftDownAction());
			setIconButtonProp(itsShiftDownButton, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SHIFT_DOWN"));

			//Shift the image at the center of image frame
			itsShiftImageAtCentreBtn = new JButton(itsTopFrame.getShiftAtCentreAction());
			setIconButtonProp(itsShiftImageAtCentreBtn, itsTopFrame.getStatusBarListener(), MSGBundle.getValue("TOOLTIP_SHIFT_TO_CENTRE"));

			//Plot a spectrum for the selected pixel on the image
			itsPlotButton = new JButton(itsTopFrame.getPlotSpectraAction());
			itsPlotButton.setToolTipText(MSGBundle.getValue("BTN_PLOT_SPECTRUM_TOOL_TIP"));
			itsPlotButton.addMouseListener(itsTopFrame.getStatusBarListener());

			//Make the image normal
			itsDefaultImageButton = new JButton(itsTopFrame.getDefaultImageAction());
			// The literal text replaces whatever name the action supplies.
			itsDefaultImageButton.setText("Default");
			itsDefaultImageButton.setToolTipText(MSGBundle.getValue("BTN_DEFAULT_TOOL_TIP"));
			itsDefaultImageButton.addMouseListener(itsTopFrame.getStatusBarListener());

			//Reconstituted image radio button
			itsReconstitutedImageRBtn = new JRadioButton(MenuBundle.getValue("RBTN_REC_IMAGE"));
			// Reconstituted is the initial choice. The two radio buttons become exclusive only
			// when grouped in addFourthPanel.
			itsReconstitutedImageRBtn.setSelected(true);

			//Optical image radio button
			itsOpticalImageRBtn = new JRadioButton(MenuBundle.getValue("RBTN_OPTICAL_IMG"));

			//Add one new frame
			itsAddNewButton = new JButton(itsTopFrame.getAddNewFrameAction());
			itsAddNewButton.setToolTipText(MSGBundle.getValue("BTN_ADDNEW_TOOL_TIP"));
			itsAddNewButton.addMouseListener(itsTopFrame.getStatusBarListener());
			
			//Adds help button to the tool bar
			// Load image for Help button
			Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/Help.gif"));
	    
			//Creates an action which is used to display the context sensitive help on the toolbar
			Action aHelpAction = new AbstractAction("", aIcon)  {
			    
				@Override
				public void actionPerformed(ActionEvent theEvent)
				{
					// Any failure to build or show the help dialog is printed. The toolbar itself
					// is left as it was.
					try {
					        // The file name is built at click time from itsHelpFileName plus
					        // ".htm".
					        HelpDialog aHelpDialog = new HelpDialog(itsTopFrame,itsHelpFileName + ".htm");
						//Open help dialog (show index page)
					        aHelpDialog.showHelp();
					    } 
					catch (Exception theExcep) 
					{
					      theExcep.printStackTrace();	
					}
				}
						
			};
			
			itsHelpButton = new JButton(aHelpAction);
			itsHelpButton.setToolTipText(MSGBundle.getValue("TOOLTIP_HELP_CONTENTS"));
			itsHelpButton.addMouseListener(itsTopFrame.getStatusBarListener());

			//Enabling the toolbar buttons initially
			itsTopFrame.getDoublePlayBackAction().setEnabled(itsImageDataParameters.isDoubleBackwardActionEnable());
			itsTopFrame.getSinglePlayBackAction().setEnabled(itsImageDataParameters.isSingleBackwardActionEnable());
			itsTopFrame.getDoublePlayForwordAction().setEnabled(itsImageDataParameters.isDoubleForwardActionEnable());
			itsTopFrame.getSinglePlayForwordAction().setEnabled(itsImageDataParameters.isSingleForwardActionEnable());
		}
		catch(TKOutOfRangeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * It is used to set the properties of buttons shown in the toolbar.
	 * @param theButton JButton
	 * @param theStatusBarListener StatusBarListener
	 * @param theToolTip It is a string message to be shown on the tool tip of the button
	 */
	public void setIconButtonProp(JButton theButton, MouseAdapter theStatusBarListener, String theToolTip)
	{
		// 24x24 keeps all icon buttons the same square size whatever their icon.
		theButton.setPreferredSize(new Dimension(24, 24));
		theButton.setFocusPainted(false);
		theButton.setBorderPainted(false);
		theButton.addMouseListener(theStatusBarListener);
		theButton.setToolTipText(theToolTip);
		theButton.setText("");
		// Clicking these buttons does not take focus, so a text field being edited keeps it. Its
		// focus-lost validation does not fire just because an icon button was pressed.
		theButton.setRequestFocusEnabled(false);
	}

	/**
	 * Add Panel to the image parameter tool bar
	 * @return JPanel
	 */
	public JPanel addFirstPanel()
	{
		JPanel aFirstPanel= new JPanel();
		// 8 pixels above and 5 below. No side padding.
		aFirstPanel.setBorder(BorderFactory.createEmptyBorder(8,0,5,0));
		aFirstPanel.setLayout(new BoxLayout(aFirstPanel,BoxLayout.LINE_AXIS));

		JPanel aFirstLeftPanel = new JPanel();
		aFirstLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			// itsLabel is reused for every label. After the panels are built it refers only to the
			// last label created.
			itsLabel = new JLabel(MenuBundle.getValue("MZ_LABEL"));
			aFirstLeftPanel.add(itsLabel);
			aFirstLeftPanel.add(itsDoublePlayBackBtn);
			aFirstLeftPanel.add(itsSinglePlayBackBtn);
			aFirstLeftPanel.add( itsMZTextField);
			aFirstLeftPanel.add(itsSinglePlayForwordBtn);
			aFirstLeftPanel.add(itsDoublePlayForwordBtn);
		aFirstPanel.add(aFirstLeftPanel);

		aFirstPanel.add(new JSeparator(SwingConstants.VERTICAL));

		// Each group sits in its own left-flow panel, so the vertical separators fall between
		// groups in the horizontal box.
		JPanel aFirstMiddlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			itsLabel = new JLabel(MenuBundle.getValue("BIN_SIZE_LABEL"));
			aFirstMiddlePanel.add(itsLabel);
			aFirstMiddlePanel.add(itsBinSizeTextField);
			itsLabel = new JLabel(MenuBundle.getValue("DA_LABEL"));
			aFirstMiddlePanel.add(itsLabel);
			aFirstMiddlePanel.add(itsBinSizeEditButton);
			aFirstMiddlePanel.add(itsBinSizeOKButton);
		aFirstPanel.add(aFirstMiddlePanel);

		aFirstPanel.add(new JSeparator(SwingConstants.VERTICAL));

		JPanel aFirstLastPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			itsLabel = new JLabel(MenuBundle.getValue("DATA_POINTS_LABEL"));
			aFirstLastPanel.add(itsLabel);
			aFirstLastPanel.add(itsDataPointTextField);
		aFirstPanel.add(aFirstLastPanel);

		return aFirstPanel;
	}

	/**
	 * Add Panel to the tool bar which is used for editing the image.
	 * @return JPanel
	 */
	public JPanel addSecondPanel()
	{
		JPanel aSecondPanel=new JPanel();
		aSecondPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

			itsLabel=new JLabel(MenuBundle.getValue("ZOOM_VALUE_LABEL"));
			aSecondPanel.add(itsLabel);
			aSecondPanel.add(itsZoomOutButton);
			aSecondPanel.add(itsZoomTextField);
			aSecondPanel.add(itsZoomInButton);


			itsLabel=new JLabel(MenuBundle.getValue("DOR_LABEL"));
			itsLabel.setLabelFor(itsDORTextField);
			aSecondPanel.add(itsLabel);
			aSecondPanel.add(itsDORTextField);

			itsLabel=new JLabel(MenuBundle.getValue("IMG_COORDINATE_LABEL"));
			aSecondPanel.add(itsLabel);

			itsLabel=new JLabel(MenuBundle.getValue("X_LABEL"));
			aSecondPanel.add(itsLabel);
			aSecondPanel.add(itsXCoordinateTextField);

			itsLabel=new JLabel(MenuBundle.getValue("Y_LABEL"));
			aSecondPanel.add(itsLabel);
			aSecondPanel.add(itsYCoordinateTextField);

			itsLabel=new JLabel(MenuBundle.getValue("Z_LABEL"));
			aSecondPanel.add(itsLabel);
			aSecondPanel.add(itsZCoordinateTextField);

		return aSecondPanel;
	}

	/**
	 * Add Panel to tool bar which is used for changing color gradient ,flip image, rotate image etc.
	 * @return JPanel
	 */
	public JPanel addThirdPanel()
	{
		JPanel aThirdPanel = new JPanel();
		aThirdPanel.setLayout(new BoxLayout(aThirdPanel,BoxLayout.LINE_AXIS));

			//Panel to add color invert and choose different color gradients to the image
			JPanel aColorChooserPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			aColorChooserPanel.add(itsColorGradientButton);
			aColorChooserPanel.add(itsColorInvertButton);
			aColorChooserPanel.add(itsColorTextButton);
			aThirdPanel.add(aColorChooserPanel);

			aThirdPanel.add(new JSeparator(SwingConstants.VERTICAL));

			//Panel to rotate the image either clockwise or anticlockwise and flip horizontally or vertically
			JPanel aRotationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			aRotationPanel.add(itsFlipHorizontalBtn);
			aRotationPanel.add(itsFlipVerticalBtn);
			aRotationPanel.add(itsRotationAntiButton);
			aRotationPanel.add(itsRotationCLKButton);
			aThirdPanel.add(aRotationPanel);

			aThirdPanel.add(new JSeparator(SwingConstants.VERTICAL));

			//Panel to shift the image in different directions for the image frame
			JPanel aShiftingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			aShiftingPanel.add(itsShiftLButton);
			aShiftingPanel.add(itsShiftRButton);
			aShiftingPanel.add(itsShiftUpButton);
			aShiftingPanel.add(itsShiftDownButton);
			aShiftingPanel.add(itsShiftImageAtCentreBtn);
			aThirdPanel.add(aShiftingPanel);

			aThirdPanel.add(new JSeparator(SwingConstants.VERTICAL));
			// A fixed 250 pixel strut on the right keeps the three groups packed to the left.
			aThirdPanel.add(Box.createHorizontalStrut(CONSTRAINT_TWOFIFTY));
		return aThirdPanel;
	}

	/**
	 * It is a panel added to the tool bar having plot and show default image buttons
	 * @return JPanel
	 */
	public JPanel addFourthPanel()
	{
		JPanel aFourthPanel= new JPanel();
		aFourthPanel.setLayout(new BoxLayout(aFourthPanel,BoxLayout.X_AXIS));
		// 5 pixels above and 4 below.
		aFourthPanel.setBorder(BorderFactory.createEmptyBorder(5,0,4,0));

		//Add plot spectrum button
		aFourthPanel.add(itsPlotButton);
		aFourthPanel.add(Box.createHorizontalStrut(CONSTRAINT_EIGHT));

		aFourthPanel.add(new JSeparator(SwingConstants.VERTICAL));
		//Add Default image button
		aFourthPanel.add(itsDefaultImageButton );
		aFourthPanel.add(Box.createHorizontalStrut(CONSTRAINT_EIGHT));

		aFourthPanel.add(new JSeparator(SwingConstants.VERTICAL));
		//Radio button to display Reconstituted Image
		aFourthPanel.add(itsReconstitutedImageRBtn);
		//Radio button to display Optical Image
		aFourthPanel.add(itsOpticalImageRBtn);
		// The group is local. The two buttons stay mutually exclusive after this method returns
		// because the group is registered with them.
		ButtonGroup aButtonGroup=new ButtonGroup();
		aButtonGroup.add(itsReconstitutedImageRBtn);
		aButtonGroup.add(itsOpticalImageRBtn);

		//Add one more frame button for another image frame
		aFourthPanel.add(itsAddNewButton);
		aFourthPanel.add(Box.createHorizontalStrut(CONSTRAINT_EIGHT));
		aFourthPanel.add(new JSeparator(SwingConstants.VERTICAL));
		
		//Add Help Button
		aFourthPanel.add(itsHelpButton);
		// A fixed 50 pixel strut follows the help button at the right end of the row.
		aFourthPanel.add(Box.createHorizontalStrut(CONSTRAINT_FIFTY));
		
		return aFourthPanel;
	}

	/**
	 * It is used to listen to the action events defined on the action objects
	 * @param theEvent ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent theEvent)
	{
		// Only FloatField and IntegerField sources reach here. Any source that is not a FloatField
		// is cast to IntegerField, so this listener must not be added to other component types.
		if(theEvent.getSource() instanceof FloatField)
		{
			if(((FloatField)theEvent.getSource()).getName().equals(MenuBundle.getValue("ZOOM_TEXTFIELD")))
			{
				// As for the m/z field: a value out of range gets the field's message and the
				// focus back, and the image is left as it is.
				if(!checkBounds(itsZoomTextField))
					return;
				// Open non-modal dialogs are closed before the image changes.
				itsTopFrame.disposeNonModalDialogs();
				try
				{
					//Check whether the current image already has the same zoom value.
					double aCurrentZoomValue=((OpticalImagePanel)(TopFrame.ACTIVE_FRAME.getSelectedPanel())).getImageParameters().getZoomCurrentValue();
					// Re-zooming is skipped when the panel already has this zoom. Pressing Enter
					// twice with the same value does nothing the second time.
					if(aCurrentZoomValue!=itsZoomTextField.getValue())
					{
						//Update the Image according to the input zoom value.
						boolean isResized=false;
						((OpticalImagePanel)(TopFrame.ACTIVE_FRAME.getSelectedPanel())).zoomImage(itsZoomTextField.getValue(),true,isResized);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(((FloatField)theEvent.getSource()).getName().equals(MenuBundle.getValue("MZ_TEXT_FIELD")))
				{
					// The image is rebuilt only when the typed m/z passes the field's own
					// validation. Otherwise nothing is closed or updated.
					if(checkBounds(itsMZTextField))
					{
						itsTopFrame.disposeNonModalDialogs();
						try 
						{
							// Exceptions are printed, and the m/z field keeps the value the user
							// typed.
							itsTopFrame.getMVImageManager().updateImageAtGivenMZValueWithProgressBar();
						} 
						catch (Exception theException) 
						{
							theException.printStackTrace();	
						}							
					}
				}			
		}
		else
			if(((IntegerField)theEvent.getSource()).getName().equals(MenuBundle.getValue("ANGLE_TEXTFIELD")))
			{
				if(!checkBounds(itsDORTextField))
					return;
				itsTopFrame.disposeNonModalDialogs();
				try
				{
					// The angle is captured before rotating, from the document's previous value,
					// so it can be put back. The typed value itself has already replaced it in the
					// field.
					int aPreviousAngle=Integer.parseInt(((IntegerDocument)itsDORTextField.getDocument()).getPreviousValue());
					boolean isAngleEnteredByUser=true;
					//Update the Image according to the input Dor value.
					boolean isRotationSuccedded=((OpticalImagePanel)(TopFrame.ACTIVE_FRAME.getSelectedPanel())).rotateImage(itsDORTextField.getValue(),false,isAngleEnteredByUser);
					// When the panel rejects the rotation, the field shows the last accepted angle
					// again. Example: 90 was shown, the user types 400 and it is refused, so the
					// field returns to 90.
					if(!isRotationSuccedded)
						itsDORTextField.setValue(aPreviousAngle);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
				if(((IntegerField)theEvent.getSource()).getName().equals(MenuBundle.getValue("X_CORD_TEXTFIELD")))
				{
					if(!checkBounds(itsXCoordinateTextField))
						return;
					// X and Y share one shift call with both current values. Editing either field
					// also applies whatever the other field holds.
					itsTopFrame.disposeNonModalDialogs();
					try
					{
						((OpticalImagePanel)(TopFrame.ACTIVE_FRAME.getSelectedPanel())).shiftImageIfCoordEnteredByUser(itsXCoordinateTextField.getValue(),itsYCoordinateTextField.getValue());
					}catch(Exception e)
					{
						e.printStackTrace();
					}

				}
				else
					if(((IntegerField)theEvent.getSource()).getName().equals(MenuBundle.getValue("Y_CORD_TEXTFIELD")))
					{
						if(!checkBounds(itsYCoordinateTextField))
							return;
						itsTopFrame.disposeNonModalDialogs();
						try
						{
							((OpticalImagePanel)(TopFrame.ACTIVE_FRAME.getSelectedPanel())).shiftImageIfCoordEnteredByUser(itsXCoordinateTextField.getValue(),itsYCoordinateTextField.getValue());
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}
	}

	/**
	 * It is used to return the Plot button present on the tool bar
	 * @return JButton
	 */
	public JButton getPlotButton()
	{
		return itsPlotButton;
	}

	/**
	 * It is used to return the Add new frame button present on the tool bar
	 * @return JButton
	 */
	public JButton getAddNewButton()
	{
		return itsAddNewButton;
	}

	/**
	 * It is used to return the Optical image button present on the tool bar
	 * @return JRadioButton
	 */
	public JRadioButton getOpticalImageRBtn()
	{
		return itsOpticalImageRBtn;
	}

	/**
	 * It is used to return the reconstituted image button present on the tool bar
	 * @return JRadioButton
	 */
	public JRadioButton getReconstitutedImageRBtn()
	{
		return itsReconstitutedImageRBtn;
	}

	/**
	 * It is used to return the bin size text field present on the tool bar
	 * @return FloatField
	 */
	public FloatField getBinSizeTextField()
	{
		return itsBinSizeTextField;
	}

	/**
	 * It is used to return the Ok button present on the tool bar which is used to validate the entered bin size.
	 * @return JButton
	 */
	public JButton getBinSizeOKButton()
	{
		return itsBinSizeOKButton;
	}

	/**
	 * It is used to return the m/z text field to show the current m/z value.
	 * @return FloatField
	 */
	public FloatField getMZTextField() {
		return itsMZTextField;
	}

	/**
 	* It is used to update the present image parameters (parameters which are in image data parameters and image editing parameters) and get updated information from
	* ImageData and ImageEditingParameters objects.
	* @param theImageDataParameters ImageDataParameters
	* @param theImageEditingParameters ImageEditingParameters
	*/
	public void updateParameters(ImageDataParameters theImageDataParameters,ImageEditingParameters theImageEditingParameters)
	{
		// The fields are updated only in the block below. If it fails partway, the stored
		// parameters and the displayed values differ from that field on.
		itsImageDataParameters = theImageDataParameters;
		itsImageEditingParameters = theImageEditingParameters;

		try
		{
			// Bounds go in before the value, so any range check done by setValue sees the new
			// range rather than the old one.
			itsBinSizeTextField.setMinimumValue(theImageDataParameters.getBinSizeMinValue());
			itsBinSizeTextField.setMaximumValue(theImageDataParameters.getBinSizeMaxValue());
			// The default becomes the current bin size, not the parameter's default as in the
			// constructor.
			itsBinSizeTextField.setDefaultValue(theImageDataParameters.getBinSizeCurrentvalue());
			itsBinSizeTextField.setValue(theImageDataParameters.getBinSizeCurrentvalue());
			// m/z is written as plain text. Its bounds stay the ones given in the constructor.
			itsMZTextField.setText(""+theImageDataParameters.getMZCurrentValue());
			itsDataPointTextField.setValue(theImageDataParameters.getDataPointsCount());

			itsZoomTextField.setValue((float)theImageEditingParameters.getZoomCurrentValue());
			itsDORTextField.setValue(theImageEditingParameters.getDegreeOfRotationCurrentValue());

			// Only the maximum of X and Y follows the new parameters. The minimum is kept from
			// construction.
			itsXCoordinateTextField.setMaximumValue(itsImageEditingParameters.getXCoordinateMaxValue());
			itsYCoordinateTextField.setMaximumValue(itsImageEditingParameters.getYCoordinateMaxValue());

			itsXCoordinateTextField.setValue(itsImageEditingParameters.getXCoordinateCurrentValue());
			itsYCoordinateTextField.setValue(theImageEditingParameters.getYCoordinateCurrentValue());
			itsZCoordinateTextField.setValue(itsImageEditingParameters.getZCoordinateCurrentValue());
		}
		catch(Exception theException)
		{
			// Any failure here leaves the remaining fields showing their old values.
			theException.printStackTrace();
		}
	}

	/**
	 * It is used to return the image data parameters ( xmin,xmax values of the spectrum, bin size of the image, m/z etc)
	 * @return ImageDataParameters
	 */

	public ImageDataParameters getImageDataParameters()
	{
		return itsImageDataParameters;
	}

	/**
	 * It is used to return the Image editing parameters (these parameters define the property of the image frame)
	 * @return itsImageEditingParameters ImageEditingParameters
	 */
	public ImageEditingParameters getImageEditingParameters()
	{
		return itsImageEditingParameters;
	}

	/**
	 * It is used to return the color gradient button present on the Image parameters tool bar.
	 * @return JButton
	 */
	public JButton getColorGradientButton()
	{
		return itsColorGradientButton;
	}

	/**
	 * It is used to update image editing parameters
	 * @param theImageEditingParameters  ImageEditingParameters
	 */

	public void updateImageEditParameters(ImageEditingParameters theImageEditingParameters)
	{
		// Data fields (bin size, m/z, data points) are left unchanged. Only the zoom, rotation and
		// coordinate fields are refreshed.
		itsImageEditingParameters = theImageEditingParameters;

		try
		{
			itsZoomTextField.setValue((float)itsImageEditingParameters.getZoomCurrentValue());
			itsDORTextField.setValue(itsImageEditingParameters.getDegreeOfRotationCurrentValue());

			// Maximums are set before the values for the same reason as in updateParameters.
			itsXCoordinateTextField.setMaximumValue(itsImageEditingParameters.getXCoordinateMaxValue());
			itsYCoordinateTextField.setMaximumValue(itsImageEditingParameters.getYCoordinateMaxValue());

			itsXCoordinateTextField.setValue(itsImageEditingParameters.getXCoordinateCurrentValue());
			itsYCoordinateTextField.setValue(itsImageEditingParameters.getYCoordinateCurrentValue());
			itsZCoordinateTextField.setValue(itsImageEditingParameters.getZCoordinateCurrentValue());
		}
		catch(Exception theException)
		{
			theException.printStackTrace();
		}
	}

	/**
	 * It is used to enable or disable the panel, the bin size edit button, the data points field and the m/z field
	 * @param isEnabled boolean
	 */
	@Override
	public void setEnabled(boolean isEnabled)
	{
		// JPanel.setEnabled does not cascade to children. Only the three widgets below follow it;
		// every other control keeps its own state.
		super.setEnabled(isEnabled);
		itsBinSizeEditButton.setEnabled(isEnabled);
		itsDataPointTextField.setEnabled(isEnabled);
		itsMZTextField.setEnabled(isEnabled);
	}

	/**
	 * It returns the Degree of rotation Text Field
	 * @return IntegerField
	 */
	public IntegerField getDORTextField()
	{
		return itsDORTextField;
	}

	/**
	 * It returns the X coordinate Text Field
	 * @return IntegerField
	 */
	public IntegerField getXCoordinateTextField()
	{
		return itsXCoordinateTextField;
	}

	/**
	 * It returns the Y coordinate Text Field
	 * @return IntegerField
	 */
	public IntegerField getYCoordinateTextField()
	{
		return itsYCoordinateTextField;
	}

	/**
	 * It returns the Z coordinate Text Field
	 * @return IntegerField
	 */
	public IntegerField getZCoordinateTextField()
	{
		return itsZCoordinateTextField;
	}

	/**
	 * It returns the zoom Text Field
	 * @return FloatField
	 */
	public FloatField getZoomTextField()
	{
		return itsZoomTextField;
	}

	/**
	 * It validates the text of the component if it is one of the text fields.
	 * @param theComponent component to be validated
	 * @return boolean
	 */
	private boolean checkBounds(Component theComponent)
	{
		// Components that are not PJTextField always count as valid.
		boolean aCheck = true;
		Component aComp = theComponent;
		if(aComp instanceof PJTextField)
		{
			// The result of validateText alone decides the return value.
			aCheck = ((PJTextField) aComp).validateText();
			try
			{
				if(!aCheck)
				{
					if(aComp instanceof IntegerField)
					{
						((IntegerField)aComp).getValue();
					}
					if(aComp instanceof FloatField)
					{
						((FloatField)aComp).getValue();
					}
				}
			}
			catch(TKOutOfRangeException theTKExcep)
			{
				// An out-of-range value is only printed here. The method still returns the false
				// result from validateText.
				theTKExcep.printStackTrace();
			}
		}
		return aCheck;
	}
	/**
	 * It gives public access to the bounds check of a component
	 * @return boolean
	 */
	public boolean validateEnteredValue(Component theComponent)
	{
		// Public entry to the same check actionPerformed applies to the m/z field.
		return checkBounds(theComponent);
	}
}
