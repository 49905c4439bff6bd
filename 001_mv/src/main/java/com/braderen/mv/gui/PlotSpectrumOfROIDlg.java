/*
 * Builds a dialog that turns the regions of interest drawn on the active frame into averaged mass
 * spectra and per-region intensity statistics. Each region's points are mapped to sorted, unique
 * scan numbers. Those scans are averaged per m/z value and plotted: one chart for a single region,
 * or two selectable charts plus a superimposed chart for several. A 2D image with m/z stepping
 * buttons and a statistics table sits beside the charts. The constructor fixes the order of setup,
 * and update2DImage later refreshes the image, statistics, m/z field and buttons after an m/z
 * step.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.data.StatisticalDataParameters;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.help.HelpDialog;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Most per-ROI data here is held in parallel structures indexed by ROI position: itsROINameList,
 * itsScansInAllROIsList, the JLabel and JPanel arrays and the string arrays inside
 * itsStatisticalDataParameters. Any change to how ROIs are ordered or filtered has to keep all of
 * them aligned.
 */
public class PlotSpectrumOfROIDlg extends PAbstractDlg {
	private static final long serialVersionUID = 1L;

	/**
	 * Created only when there are two or more ROIs. It stays null with a single ROI, so code that
	 * reads it is reached only in the multi-ROI layout.
	 */
	AutoComboBox itsFirstROIListCBox;

	AutoComboBox itsSecondROIListCBox;

	JButton itsExportPeakListBtn;

	JButton itsExportSpectrumBtn;

	JButton itsExportStatisticsBtn;

	JButton itsPrintBtn;

	JButton itsHelpBtn;

	JButton itsDoublePlayBackBtn;

	JButton itsSinglePlayBackBtn;

	JButton itsSinglePlayForwordBtn;

	JButton itsDoublePlayForwordBtn;

	private FloatField itsMZTextField;

	private ImageDataParameters itsImageDataParameters;

	TopFrame itsTopFrame;

	/**
	 * With one ROI this is the only chart, drawn in red. With several ROIs it shows the ROI
	 * selected in itsFirstROIListCBox.
	 */
	SpectrumPanel itsFirstChartPanel;

	/**
	 * Created only with two or more ROIs, together with itsSuperimposedChartPanel.
	 */
	SpectrumPanel itsSecondChartPanel;

	/**
	 * Holds one series per ROI. getDataSetOfPlotSpectrum and getAllSeriesItemNoAndLabelMap read
	 * from it by ROI index to rebuild the single-ROI windows.
	 */
	SpectrumPanel itsSuperimposedChartPanel;

	/**
	 * getStatisticsPanel fills this array three times: for the file-info column, the statistics
	 * column header and the colour legend. Each pass replaces the label stored at that index.
	 */
	JLabel[] itsROINameLbl;

	/**
	 * Padding labels for the left column of the file-info table. Only the first n-1 entries are
	 * created, where n is the ROI count.
	 */
	JLabel[] itsBlankLabel;

	JLabel[] itsNoOfPixelValLbl;

	JLabel[] itsROIMeanValLbl;

	JLabel[] itsROIMedianValLbl;

	JLabel[] itsROIStandDaviationLbl;

	JLabel[] itsMinIntensityValLbl;

	JLabel[] itsMaxIntensityValLbl;

	JLabel[] itsSumIntensityValLbl;

	/**
	 * ROI names in the order returned by the ROI manager. Index i here matches index i of
	 * itsScansInAllROIsList.
	 */
	ArrayList itsROINameList = new ArrayList();

	private DataFileHeaderInfo itsDataFileHeaderInfo;

	public String itsHelpFileName = "";

	JPanel[] itsROIStatisticsPanel;

	JPanel[] itsROIPColorPnl;

	JLabel itsFileNameLabel;

	JLabel itsSessionNameLabel;

	JLabel itsFrameNoLabel;

	private OpticalImagePanel its2DImagePanel;

	private MaximizeListener itsMaximizeListener;

	/**
	 * One list per ROI of unique scan numbers, in ascending order and in the range 1 to the
	 * header's scan count. A ROI whose points all fall outside that range gets an empty list, and
	 * empty lists are skipped for statistics, legend and export.
	 */
	private List itsScansInAllROIsList = null;

	private StatisticalDataParameters itsStatisticalDataParameters = null;

	private DecimalFormat itsDecimalFormat;

	/**
	 * Stays false until the constructor has built every label. It stops
	 * calculateStatisticsAtSelectedMZ and its normalised variant from writing into labels that
	 * getStatisticsPanel has not yet created.
	 */
	private boolean isInitializeComponent = false;

	/**
	 * Stays null with a single ROI. Otherwise it holds the superimposed chart's series colours,
	 * indexed by ROI, so the single-ROI windows and the legend use matching colours.
	 */
	private Color[] itsSeriesColors = null;

	private ReConstituteImageInfo itsReConstituteImageInfo = null;

	/**
	 * May be null. When present, update2DImage passes it to Utility.updateForNormalizedImage, and
	 * the normalised statistics read its highest intensity as the divisor.
	 */
	private ReConstituteImageInfo itsBaseReConstituteImageInfo = null;

	private ClassLoader itsImageLoader;

	private ProgressBarModel itsPrgBarModel;

	/**
	 * Shared m/z axis for peak averaging. The first ROI with scans sets it, later ROIs in the same
	 * pass reuse it, and initializeComponents clears it once the charts exist.
	 */
	private float[] itsIdenticalMzValues = null;

	/**
	 * MSI-format only: running intensity sum per m/z index for the ROI being processed.
	 * prepareAllROIsAvgPeakDataList resets it before each ROI.
	 */
	private float[] itsSumIntensityValues = null;

	/**
	 * Last traversed m/z value as it was just before the most recent stepping action ran. It is
	 * exposed through getPreviousLastTraversedMbyZValue.
	 */
	private float itsPreviousLastTraversedMbyZValue;

	/**
	 * Remains -1 until a stepping action runs. After that it holds one of the IAppParameters
	 * increment or decrement constants.
	 */
	private int itsLastMZScrollOperationPerformed = -1;

	private Action itsDoublePlayBackAction;

	private Action itsSinglePlayBackAction;

	private Action itsSinglePlayForwordAction;

	private Action itsDoublePlayForwordAction;

	/**
	 * Text shown in place of, and stored instead of, statistics for a ROI without scans.
	 */
	private String itsNotAvaiableLabel = " N.A.";

	/**
	 * Becomes true as soon as any ROI has at least one in-range scan. When it is false, the
	 * export-peak-list button is disabled.
	 */
	private boolean isROIHasData = false;

	/**
	 * Target that the largest mean intensity is scaled to in scaleMeanIntensities.
	 */
	public final static int UPPER_SCALE_LIMIT = 100;

	/**
	 * Absolute intensity of every scan at the current m/z, indexed by scan number minus 1. The
	 * statistics read it through that offset.
	 */
	private float[] itsAbsoluteIntensityValuesInFloat = null;

	public PlotSpectrumOfROIDlg(TopFrame theTopFrame, ProgressBarModel thePrgBarModel, ReConstituteImageInfo theBaseReConstituteImageInfo,
			ReConstituteImageInfo theReConstituteImageInfo, String theTitle) {
		super(theTopFrame, theTitle);

		// The header and the session name come from the active frame, not from the constructor
		// arguments. The dialog therefore always describes the frame that is active when it opens.
		itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		itsTopFrame = theTopFrame;
		itsPrgBarModel = thePrgBarModel;

		itsImageLoader = getClass().getClassLoader();
		Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/MALDIVisionIcon.gif"));
		setIconImage(((ImageIcon) aIcon).getImage());

		itsDecimalFormat = new DecimalFormat("#.##");
		itsStatisticalDataParameters = new StatisticalDataParameters();
		itsStatisticalDataParameters.setFileName(itsDataFileHeaderInfo.getDataFileName());
		itsStatisticalDataParameters.setSessionName(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName());
		itsStatisticalDataParameters.setFrameName(getFrameName());

		itsReConstituteImageInfo = theReConstituteImageInfo;
		itsImageDataParameters = itsReConstituteImageInfo.getImageDataParameters();
		itsBaseReConstituteImageInfo = theBaseReConstituteImageInfo;

		// Fetched once here for the m/z range in the image parameters. It is replaced afterwards
		// only through setAbsoluteIntensityValuesInFloat.
		itsAbsoluteIntensityValuesInFloat = itsTopFrame.getMVImageManager().getAbsoluteIntensityForMZIndexRange(itsImageDataParameters, itsDataFileHeaderInfo);

		// The order matters. ROI names and scan lists must exist before initializeComponents,
		// which reads itsROINameList.get(0) and sizes its arrays from the ROI count. The actions
		// must exist before the buttons that wrap them. Statistics must be stored before
		// setLayout, because getStatisticsPanel copies the stored strings into new labels. With no
		// ROIs, get(0) throws.
		initializeROINameAndScanInROIList();
		instantiateActionObjects();
		initializeComponents();
		updateStatisticsAtSelectedMZvalue();

		setLayout();

		pack();

		// The progress bar passed in is marked done only after the charts, statistics and layout
		// are built. The long peak-averaging work therefore happens while it is shown.
		thePrgBarModel.setDone();

		// From here on, every statistics recalculation also refreshes the visible labels.
		isInitializeComponent = true;
	}

	/**
	 * The four actions follow one pattern. Each records the current last traversed m/z, asks the
	 * image manager to step the m/z by one or two units, then records which step ran. Buttons and
	 * arrow-key bindings share these Action objects, so enabling or disabling one affects both.
	 */
	private void instantiateActionObjects() {
		Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/decreaseMz2.gif"));

		itsDoublePlayBackAction = new AbstractAction("", aIcon) {

			public void actionPerformed(ActionEvent theEvent) {
				itsPreviousLastTraversedMbyZValue = itsImageDataParameters.getLastTraversedMbyZValue();
				itsTopFrame.getMVImageManager().decreaseMbyZByDoubleUnitWithProgressBar();
				itsLastMZScrollOperationPerformed = IAppParameters.DECREMENT_DOUBLE_OPEREATION;
			}

		};

		aIcon = new ImageIcon(itsImageLoader.getResource("images/decreaseMz1.gif"));

		itsSinglePlayBackAction = new AbstractAction("", aIcon) {

			public void actionPerformed(ActionEvent theEvent) {
				itsPreviousLastTraversedMbyZValue = itsImageDataParameters.getLastTraversedMbyZValue();
				itsTopFrame.getMVImageManager().decreaseMbyZBySingleUnitWithProgressBar();
				itsLastMZScrollOperationPerformed = IAppParameters.DECREMENT_SINGLE_OPEREATION;
			}

		};

		aIcon = new ImageIcon(itsImageLoader.getResource("images/IncreaseMz1.gif"));

		itsSinglePlayForwordAction = new AbstractAction("", aIcon) {

			public void actionPerformed(ActionEvent theEvent) {
				itsPreviousLastTraversedMbyZValue = itsImageDataParameters.getLastTraversedMbyZValue();
				itsTopFrame.getMVImageManager().increaseMbyZBySingleUnitWithProgressBar();
				itsLastMZScrollOperationPerformed = IAppParameters.INCREMENT_SINGLE_OPEREATION;
			}

		};

		aIcon = new ImageIcon(itsImageLoader.getResource("images/IncreaseMz2.gif"));

		itsDoublePlayForwordAction = new AbstractAction("", aIcon) {

			public void actionPerformed(ActionEvent theEvent) {
				itsPreviousLastTraversedMbyZValue = itsImageDataParameters.getLastTraversedMbyZValue();
				itsTopFrame.getMVImageManager().increaseMbyZByDoubleUnitWithProgressBar();
				itsLastMZScrollOperationPerformed = IAppParameters.INCREMENT_DOUBLE_OPEREATION;
			}

		};

	}

	public void initializeComponents() {
		// Builds every component but does not place any of them. setLayout, run later by the
		// constructor, arranges them into panels.
		super.initializeComponents();

		itsHelpFileName = FileBundle.getValue("MASS_SPECTRUM_ROI_FILE_HELP_INDEX");

		itsMaximizeListener = new MaximizeListener();

		// Requires at least one ROI. The first name is used as the single chart's title or as the
		// default first window.
		String aFirstROIName = itsROINameList.get(0).toString();

		// One entry per ROI, in ROI order. Each entry is a two-element list of the m/z array and
		// the mean-intensity array, or null for a ROI without scans.
		List aAllROIsAvgPeakDataList = prepareAllROIsAvgPeakDataList();

		List aSeletedROIPeakDataList = new ArrayList();
		aSeletedROIPeakDataList.add(aAllROIsAvgPeakDataList.get(0));

		// With a single ROI, one large red chart is built and no combo boxes or superimposed chart
		// exist.
		if (itsROINameList.size() == 1) {
			itsFirstChartPanel = new SpectrumPanel(itsTopFrame, aFirstROIName, aSeletedROIPeakDataList, Color.RED);
			itsFirstChartPanel.setROISpectrumProperties(MenuBundle.getValue("INTENSITY_AXIS_LBL"));
			itsFirstChartPanel.setPreferredSize(new Dimension(600, 600));
		} else {
			String aSecondROIName = itsROINameList.get(1).toString();

			itsFirstROIListCBox = new AutoComboBox(itsROINameList);
			itsFirstROIListCBox.setPreferredSize(new Dimension(95, 23));
			itsFirstROIListCBox.addActionListener(itsBtnListener);

			itsSecondROIListCBox = new AutoComboBox(itsROINameList);
			// The second window starts on the second ROI, so the two windows open on different
			// regions.
			itsSecondROIListCBox.setSelectedIndex(1);
			itsSecondROIListCBox.setPreferredSize(new Dimension(95, 23));
			itsSecondROIListCBox.addActionListener(itsBtnListener);

			itsSuperimposedChartPanel = new SpectrumPanel(itsTopFrame, MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE"), aAllROIsAvgPeakDataList, Color.RED);
			itsSuperimposedChartPanel.setROISpectrumProperties(MenuBundle.getValue("INTENSITY_AXIS_LBL"));
			itsSuperimposedChartPanel.setPreferredSize(new Dimension(300, 270));

			// Colours are taken from the superimposed chart before the single charts are built, so
			// each single chart draws its ROI in the same colour as in the overlay.
			itsSeriesColors = itsSuperimposedChartPanel.getAllSeriesColor();

			itsFirstChartPanel = new SpectrumPanel(itsTopFrame, aFirstROIName, aSeletedROIPeakDataList, itsSeriesColors[0]);
			itsFirstChartPanel.setROISpectrumProperties(MenuBundle.getValue("INTENSITY_AXIS_LBL"));
			itsFirstChartPanel.setPreferredSize(new Dimension(300, 268));

			// A fresh list is needed here because the first chart panel was constructed with the
			// previous list.
			aSeletedROIPeakDataList = new ArrayList();
			aSeletedROIPeakDataList.add(aAllROIsAvgPeakDataList.get(1));

			itsSecondChartPanel = new SpectrumPanel(itsTopFrame, aSecondROIName, aSeletedROIPeakDataList, itsSeriesColors[1]);
			itsSecondChartPanel.setROISpectrumProperties(MenuBundle.getValue("INTENSITY_AXIS_LBL"));
			itsSecondChartPanel.setPreferredSize(new Dimension(300, 268));
		}

		// Releases the per-ROI peak data. Clearing itsIdenticalMzValues means any later averaging
		// pass rebuilds the m/z axis instead of reusing this one.
		aAllROIsAvgPeakDataList = null;
		itsIdenticalMzValues = null;

		itsExportPeakListBtn = new JButton(MenuBundle.getValue("EXPORT_SPECTRUM_LIST_BTN_LBL"));
		itsExportPeakListBtn.addActionListener(itsBtnListener);
		itsExportPeakListBtn.setMnemonic(KeyEvent.VK_E);
		// When no ROI has scans, the chart datasets hold no usable peaks, so peak-list export is
		// disabled.
		if (!isROIHasData) {
			itsExportPeakListBtn.setEnabled(false);
		}
		itsExportSpectrumBtn = new JButton(MenuBundle.getValue("EXPORT_SPECTRUM_BTN_LBL"));
		itsExportSpectrumBtn.addActionListener(itsBtnListener);
		itsExportSpectrumBtn.setMnemonic(KeyEvent.VK_T);
		itsExportSpectrumBtn.setPreferredSize(new Dimension(130, 23));
		itsExportStatisticsBtn = new JButton(MenuBundle.getValue("EXPORT_STATISTICS_BTN_LBL"));
		itsExportStatisticsBtn.addActionListener(itsBtnListener);
		itsExportStatisticsBtn.setMnemonic(KeyEvent.VK_S);
		itsExportStatisticsBtn.setPreferredSize(new Dimension(130, 23));
		itsPrintBtn = new JButton(MenuBundle.getValue("PRINT_BTN_LABEL"));
		itsPrintBtn.addActionListener(itsBtnListener);
		itsPrintBtn.setMnemonic(KeyEvent.VK_P);
		itsPrintBtn.setPreferredSize(new Dimension(95, 23));
		itsHelpBtn = new JButton(MenuBundle.getValue("HELP_BTN_LBL"));
		itsHelpBtn.addActionListener(itsBtnListener);
		itsHelpBtn.setMnemonic(KeyEvent.VK_H);
		itsHelpBtn.setPreferredSize(new Dimension(75, 23));

		itsDoublePlayBackBtn = new JButton(itsDoublePlayBackAction);
		setIconButtonProp(itsDoublePlayBackBtn, MSGBundle.getValue("BTN_DOUBLE_PLAY_BACK_TOOL_TIP"));

		itsSinglePlayBackBtn = new JButton(itsSinglePlayBackAction);
		setIconButtonProp(itsSinglePlayBackBtn, MSGBundle.getValue("BTN_SINGLE_PLAY_BACK_TOOL_TIP"));

		try {
			// The field is bounded by the m/z minimum and maximum from the image parameters. It is
			// made read-only below, so its value changes only through setValue in update2DImage.
			itsMZTextField = new FloatField(itsImageDataParameters.getMZCurrentValue(), itsImageDataParameters.getMZMinValue(), itsImageDataParameters.getMZMaxValue(), itsImageDataParameters
					.getMZDefaultValue(), itsImageDataParameters.getMZMaxDigit());
		} catch (TKOutOfRangeException e) {
			e.printStackTrace();
		}
		itsMZTextField.setEditable(false);
		itsMZTextField.setColumns(9);
		itsMZTextField.validateOnFocusLost(true);

		itsSinglePlayForwordBtn = new JButton(itsSinglePlayForwordAction);
		setIconButtonProp(itsSinglePlayForwordBtn, MSGBundle.getValue("BTN_SINGLE_PLAY_FORWORD_TOOL_TIP"));

		itsDoublePlayForwordBtn = new JButton(itsDoublePlayForwordAction);
		setIconButtonProp(itsDoublePlayForwordBtn, MSGBundle.getValue("BTN_DOUBLE_PLAY_FORWORD_TOOL_TIP"));

		// m/z scrolling is disabled for session types 3 and 4
		if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE
				|| TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE) {
			itsDoublePlayBackAction.setEnabled(false);
			itsSinglePlayBackAction.setEnabled(false);
			itsSinglePlayForwordAction.setEnabled(false);
			itsDoublePlayForwordAction.setEnabled(false);
		} else {
			// For other session types, each button follows the enable flags of the image
			// parameters, which decide whether a one- or two-unit step is allowed from the current
			// m/z.
			setEnableIncrementDecrementBtnStatus();
		}

		itsFileNameLabel = new JLabel(" " + itsStatisticalDataParameters.getFileName());
		itsSessionNameLabel = new JLabel(" " + itsStatisticalDataParameters.getSessionName());
		itsFrameNoLabel = new JLabel(" " + itsStatisticalDataParameters.getFrameName());

		// Every array has one slot per ROI. getStatisticsPanel fills them, and
		// updateROIStaticalData rewrites their text.
		itsROINameLbl = new JLabel[itsROINameList.size()];
		itsBlankLabel = new JLabel[itsROINameList.size()];
		itsNoOfPixelValLbl = new JLabel[itsROINameList.size()];
		itsROIMeanValLbl = new JLabel[itsROINameList.size()];
		itsROIMedianValLbl = new JLabel[itsROINameList.size()];
		itsROIStandDaviationLbl = new JLabel[itsROINameList.size()];
		itsMinIntensityValLbl = new JLabel[itsROINameList.size()];
		itsMaxIntensityValLbl = new JLabel[itsROINameList.size()];
		itsSumIntensityValLbl = new JLabel[itsROINameList.size()];

		itsROIStatisticsPanel = new JPanel[itsROINameList.size()];

		itsROIPColorPnl = new JPanel[itsROINameList.size()];

		itsOkBtn.setPreferredSize(new Dimension(75, 23));
		itsCancelBtn.setPreferredSize(new Dimension(75, 23));

		its2DImagePanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		its2DImagePanel.setShownOnMaximizeDlg(true);

		ArrayList aROIArrayList = null;
		ImageEditingParameters aImageEditingParameters = null;

		// The image panel is given the results of Utility.createCopyOfObject on the frame view's
		// ROI list and editing parameters, rather than those objects themselves.
		aROIArrayList = (ArrayList) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewROIList());
		aImageEditingParameters = (ImageEditingParameters) Utility
				.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());

		its2DImagePanel.initializeRoiManager(aROIArrayList);
		its2DImagePanel.setPanelForRoiList();

		its2DImagePanel.setPreferredSize(new Dimension(230, 170));
		its2DImagePanel.setImageParameters(aImageEditingParameters);

		BufferedImage aImage = MVImageManager.createImage(itsReConstituteImageInfo);

		// The frame number comes from the active frame's selected optical panel. Later redraws in
		// update2DImage pass -1 instead.
		its2DImagePanel.setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber(), itsImageDataParameters.getMZCurrentValue());

		its2DImagePanel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));

		// Key bindings are installed last, once the four actions and the root pane are in place.
		addKeyMappings();
	}

	/**
	 * Left side holds the charts and export buttons, the centre holds a vertical separator, and
	 * the right side holds the image, m/z controls, statistics and OK/Cancel.
	 */
	protected void setLayout() {
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(getLeftPanel(), BorderLayout.WEST);

		getContentPane().add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.CENTER);

		getContentPane().add(getRightPanel(), BorderLayout.EAST);
	}

	public JPanel getLeftPanel() {
		JPanel aLeftPanel = new JPanel();
		aLeftPanel.setLayout(new BoxLayout(aLeftPanel, BoxLayout.Y_AXIS));
		aLeftPanel.setBorder(BorderFactory.createEmptyBorder(10, 7, 1, 10));

		JPanel aMaxBtnAndFirstChartPanel = new JPanel();
		aMaxBtnAndFirstChartPanel.setLayout(new BoxLayout(aMaxBtnAndFirstChartPanel, BoxLayout.Y_AXIS));

		aMaxBtnAndFirstChartPanel.add(getMaximizeBtnPanel(MenuBundle.getValue("FIRST_AVG_PLOT_SPECTRUM_TITLE")));
		aMaxBtnAndFirstChartPanel.add(itsFirstChartPanel);

		// One ROI gives a single maximisable chart. Several ROIs give a row of two combo boxes,
		// two side-by-side charts and the superimposed chart below them.
		if (itsROINameList.size() == 1) {
			aLeftPanel.add(aMaxBtnAndFirstChartPanel);
		} else {
			JPanel aROIListPanel = new JPanel();
			// GridLayout with zero rows and two columns keeps the two combo-box rows, and later
			// the two charts, at equal widths.
			aROIListPanel.setLayout(new GridLayout(0, 2));

			JPanel aFirstROIListPanel = new JPanel();
			aFirstROIListPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			JLabel aWindowNameLabel = new JLabel(MenuBundle.getValue("WINDOW_ONE"));
			aFirstROIListPanel.add(aWindowNameLabel);
			aFirstROIListPanel.add(Box.createHorizontalStrut(5));
			aFirstROIListPanel.add(itsFirstROIListCBox);
			aROIListPanel.add(aFirstROIListPanel);

			JPanel aSecondROIListPanel = new JPanel();
			aSecondROIListPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			aWindowNameLabel = new JLabel(MenuBundle.getValue("WINDOW_TWO"));
			aSecondROIListPanel.add(aWindowNameLabel);
			aSecondROIListPanel.add(Box.createHorizontalStrut(5));
			aSecondROIListPanel.add(itsSecondROIListCBox);
			aROIListPanel.add(aSecondROIListPanel);

			aLeftPanel.add(aROIListPanel);

			JPanel aChartPanel = new JPanel();
			aChartPanel.setLayout(new GridLayout(0, 2));

			aMaxBtnAndFirstChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 4));
			aChartPanel.add(aMaxBtnAndFirstChartPanel);
			JPanel aMaxBtnAndSecondChartPanel = new JPanel();
			aMaxBtnAndSecondChartPanel.setLayout(new BoxLayout(aMaxBtnAndSecondChartPanel, BoxLayout.Y_AXIS));
			aMaxBtnAndSecondChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 5, 0));
			aMaxBtnAndSecondChartPanel.add(getMaximizeBtnPanel(MenuBundle.getValue("SECOND_AVG_PLOT_SPECTRUM_TITLE")));
			aMaxBtnAndSecondChartPanel.add(itsSecondChartPanel);
			aChartPanel.add(aMaxBtnAndSecondChartPanel);

			aLeftPanel.add(aChartPanel);

			JPanel aMaxBtnAndSuperimposedChartPnl = new JPanel();
			aMaxBtnAndSuperimposedChartPnl.setLayout(new BoxLayout(aMaxBtnAndSuperimposedChartPnl, BoxLayout.Y_AXIS));

			aMaxBtnAndSuperimposedChartPnl.add(getMaximizeBtnPanel(MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE")));
			aMaxBtnAndSuperimposedChartPnl.add(itsSuperimposedChartPanel);

			aLeftPanel.add(aMaxBtnAndSuperimposedChartPnl);
		}

		JPanel aLeftButtonsPanel = new JPanel();
		aLeftButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		aLeftButtonsPanel.add(itsExportPeakListBtn);
		aLeftButtonsPanel.add(itsExportSpectrumBtn);
		aLeftButtonsPanel.add(itsExportStatisticsBtn);
		aLeftButtonsPanel.add(itsPrintBtn);
		aLeftButtonsPanel.add(itsHelpBtn);

		aLeftPanel.add(aLeftButtonsPanel);

		return aLeftPanel;
	}

	/**
	 * The action command is the localised chart title. MaximizeListener compares it with the same
	 * MenuBundle values to decide which chart to enlarge, so both sides must use identical keys.
	 */
	public JPanel getMaximizeBtnPanel(String theActionCommand) {
		JPanel aMaximizeButtonPanel = new JPanel();
		aMaximizeButtonPanel.setLayout(new BorderLayout());
		aMaximizeButtonPanel.setPreferredSize(new Dimension(20, 27));
		aMaximizeButtonPanel.setBorder(BorderFactory.createEtchedBorder());

		ClassLoader aImageLoader = this.getClass().getClassLoader();
		Icon aIcon = new ImageIcon(aImageLoader.getResource("images/Maximize.gif"));

		JButton aMaximizeBtn = new JButton();
		aMaximizeBtn.setIcon(aIcon);
		aMaximizeBtn.addActionListener(itsMaximizeListener);
		aMaximizeBtn.setActionCommand(theActionCommand);
		aMaximizeBtn.setBorder(BorderFactory.createEmptyBorder());
		aMaximizeBtn.setPreferredSize(new Dimension(23, 27));

		aMaximizeButtonPanel.add(aMaximizeBtn, BorderLayout.EAST);

		return aMaximizeButtonPanel;
	}

	/**
	 * Top to bottom: a 250x30 spacer, the 2D image with the m/z label, stepping buttons and field,
	 * the statistics panel, then OK and Cancel, with horizontal separators between them.
	 */
	public JPanel getRightPanel() {
		JPanel aRightPanel = new JPanel();
		aRightPanel.setLayout(new BoxLayout(aRightPanel, BoxLayout.Y_AXIS));

		JPanel aRightToPPanel = new JPanel();
		aRightToPPanel.setPreferredSize(new Dimension(250, 30));
		aRightPanel.add(aRightToPPanel);

		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		JPanel aImagePanel = new JPanel();
		aImagePanel.setLayout(new BoxLayout(aImagePanel, BoxLayout.Y_AXIS));
		aImagePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(5, 5, 0, 5)));
		aImagePanel.add(its2DImagePanel);

		JPanel aMZValuePanel = new JPanel();
		aMZValuePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		aMZValuePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		JLabel aMZLabel = new JLabel(MenuBundle.getValue("MZ_LABEL"));
		aMZValuePanel.add(aMZLabel);
		aMZValuePanel.add(itsDoublePlayBackBtn);
		aMZValuePanel.add(itsSinglePlayBackBtn);
		aMZValuePanel.add(itsMZTextField);
		aMZValuePanel.add(itsSinglePlayForwordBtn);
		aMZValuePanel.add(itsDoublePlayForwordBtn);

		aImagePanel.add(aMZValuePanel);

		aRightPanel.add(aImagePanel);

		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		aRightPanel.add(getStatisticsPanel());

		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		JPanel aRightButtonsPanel = new JPanel();
		aRightButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		aRightButtonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
		aRightButtonsPanel.add(itsOkBtn);
		aRightButtonsPanel.add(Box.createHorizontalStrut(5));
		aRightButtonsPanel.add(itsCancelBtn);

		aRightPanel.add(aRightButtonsPanel);

		return aRightPanel;
	}

	/**
	 * Builds three stacked scroll areas: file, session, frame and ROI names; one statistics column
	 * per ROI; and a colour legend for ROIs with scans. The statistics values come from the
	 * strings stored in itsStatisticalDataParameters when this runs.
	 */
	public JPanel getStatisticsPanel() {
		JPanel aStatisticsPanel = new JPanel();
		aStatisticsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		aStatisticsPanel.setBackground(Color.white);
		aStatisticsPanel.setPreferredSize(new Dimension(250, 400));
		aStatisticsPanel.setLayout(new BoxLayout(aStatisticsPanel, BoxLayout.Y_AXIS));

		JPanel aFileInfoPanel = new JPanel();
		JScrollPane aFileInfoScrollPane = new JScrollPane(aFileInfoPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aFileInfoScrollPane.setViewportView(aFileInfoPanel);
		aFileInfoScrollPane.setMinimumSize(new Dimension(250, 130));
		aFileInfoScrollPane.setPreferredSize(new Dimension(250, 130));

		aFileInfoPanel.setBackground(Color.white);
		aFileInfoPanel.setBorder(BorderFactory.createEmptyBorder(15, 7, 15, 7));
		aFileInfoPanel.setLayout(new BoxLayout(aFileInfoPanel, BoxLayout.X_AXIS));

		JPanel aFileInfoLeftPanel = new JPanel(new GridLayout(0, 1));
		aFileInfoLeftPanel.setBackground(Color.white);
		aFileInfoLeftPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));

		JLabel aFileLabel = new JLabel(MenuBundle.getValue("FILE_FIELD_STATISTICS"));
		aFileLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoLeftPanel.add(aFileLabel);

		JLabel aSessionLabel = new JLabel(MenuBundle.getValue("SESSION_FIELD_STATISTICS"));
		aSessionLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoLeftPanel.add(aSessionLabel);

		JLabel aFrameLabel = new JLabel(MenuBundle.getValue("FRAME_FIELD_STATISTICS"));
		aFrameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoLeftPanel.add(aFrameLabel);

		JLabel aROILabel = new JLabel(MenuBundle.getValue("ROI_FIELD_STATISTICS"));
		aFileInfoLeftPanel.add(aROILabel);

		aFileInfoPanel.add(aFileInfoLeftPanel);

		JPanel aFileInfoRightPanel = new JPanel(new GridLayout(0, 1));
		aFileInfoRightPanel.setBackground(Color.white);
		aFileInfoRightPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.BLACK));

		itsFileNameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoRightPanel.add(itsFileNameLabel);
		itsSessionNameLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoRightPanel.add(itsSessionNameLabel);
		itsFrameNoLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoRightPanel.add(itsFrameNoLabel);

		// Pads the left column so both columns have the same number of grid rows. With three ROIs,
		// the left column has File, Session, Frame, ROI and two blanks, which is six rows. The
		// right column has three file rows and three ROI names, also six rows.
		if (itsROINameList.size() > 1) {
			for (int i = 0; i < itsROINameList.size() - 1; i++) {
				itsBlankLabel[i] = new JLabel();
				aFileInfoLeftPanel.add(itsBlankLabel[i]);
			}
		}

		for (int i = 0; i < itsROINameList.size(); i++) {
			itsROINameLbl[i] = new JLabel(" " + itsROINameList.get(i));
			aFileInfoRightPanel.add(itsROINameLbl[i]);
		}
		aFileInfoPanel.add(aFileInfoRightPanel);

		aStatisticsPanel.add(aFileInfoScrollPane);

		JPanel aFileStatisticsPanel = new JPanel();
		JScrollPane aFileStatScrollPane = new JScrollPane(aFileStatisticsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aFileStatScrollPane.setMinimumSize(new Dimension(250, 175));
		aFileStatScrollPane.setPreferredSize(new Dimension(250, 175));
		aFileStatScrollPane.setViewportView(aFileStatisticsPanel);

		aFileStatisticsPanel.setBackground(Color.white);
		aFileStatisticsPanel.setBorder(BorderFactory.createEmptyBorder(15, 7, 15, 7));
		aFileStatisticsPanel.setLayout(new BoxLayout(aFileStatisticsPanel, BoxLayout.X_AXIS));

		JPanel aFileStatisticsLeftPanel = new JPanel(new GridLayout(0, 1));
		aFileStatisticsLeftPanel.setBackground(Color.white);
		aFileStatisticsLeftPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));

		JLabel aStatisticsLabel = new JLabel(MenuBundle.getValue("STATISTICS_FIELD_STATISTICS"));
		aStatisticsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aStatisticsLabel);

		JLabel aNoOfPixelsLabel = new JLabel(MenuBundle.getValue("NOP_FIELD_STATISTICS"));
		aNoOfPixelsLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aNoOfPixelsLabel);

		JLabel aMeanLabel = new JLabel(MenuBundle.getValue("MEAN_FIELD_STATISTICS"));
		aMeanLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aMeanLabel);

		JLabel aMedianLabel = new JLabel(MenuBundle.getValue("MEDIAN_FIELD_STATISTICS"));
		aMedianLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aMedianLabel);

		JLabel aStandDeviationLbl = new JLabel(MenuBundle.getValue("SD_FIELD_STATISTICS"));
		aStandDeviationLbl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aStandDeviationLbl);

		JLabel aMinIntensityLabel = new JLabel(MenuBundle.getValue("MININTENSITY_FIELD_STATISTICS"));
		aMinIntensityLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aMinIntensityLabel);

		JLabel aMaxIntensityLabel = new JLabel(MenuBundle.getValue("MAXINTENSITY_FIELD_STATISTICS"));
		aMaxIntensityLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aMaxIntensityLabel);

		JLabel aSumIntensityLabel = new JLabel(MenuBundle.getValue("SUMINTENSITY_FIELD_STATISTICS"));
		aSumIntensityLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
		aFileStatisticsLeftPanel.add(aSumIntensityLabel);

		aFileStatisticsPanel.add(aFileStatisticsLeftPanel);

		for (int i = 0; i < itsROINameList.size(); i++) {
			itsROIStatisticsPanel[i] = new JPanel(new GridLayout(0, 1));
			itsROIStatisticsPanel[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.BLACK));
			itsROIStatisticsPanel[i].setBackground(Color.white);

			itsROINameLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROINames()[i]);
			itsROINameLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsROINameLbl[i]);

			// Keeps every ROI column at least 65 pixels wide. A name needing 40 pixels is widened
			// to 65, while one needing 90 keeps 90.
			if (itsROINameLbl[i].getPreferredSize().width > 65) {
				itsROINameLbl[i].setMinimumSize(new Dimension(itsROINameLbl[i].getPreferredSize().width, itsROINameLbl[i].getPreferredSize().height));
				itsROINameLbl[i].setPreferredSize(new Dimension(itsROINameLbl[i].getPreferredSize().width, itsROINameLbl[i].getPreferredSize().height));
			} else {
				itsROINameLbl[i].setMinimumSize(new Dimension(65, itsROINameLbl[i].getPreferredSize().height));
				itsROINameLbl[i].setPreferredSize(new Dimension(65, itsROINameLbl[i].getPreferredSize().height));
			}

			itsNoOfPixelValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsNumOfPixels()[i]);
			itsNoOfPixelValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsNoOfPixelValLbl[i]);

			// A missing mean means no statistics were computed for this ROI, which happens when it
			// has no scans.
			boolean isROIShapeSizeZero = false;
			if (itsStatisticalDataParameters.getAllROIsMean()[i] == null) {
				isROIShapeSizeZero = true;
			}

			itsROIMeanValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsMean()[i]);
			itsROIMeanValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsROIMeanValLbl[i]);

			itsROIMedianValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsMedian()[i]);
			itsROIMedianValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsROIMedianValLbl[i]);

			itsROIStandDaviationLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsStdDeviation()[i]);
			itsROIStandDaviationLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsROIStandDaviationLbl[i]);

			itsMinIntensityValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsMinIntensity()[i]);
			itsMinIntensityValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsMinIntensityValLbl[i]);

			itsMaxIntensityValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsMaxIntensity()[i]);
			itsMaxIntensityValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsMaxIntensityValLbl[i]);

			itsSumIntensityValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsSumIntensity()[i]);
			itsSumIntensityValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsSumIntensityValLbl[i]);

			aFileStatisticsPanel.add(itsROIStatisticsPanel[i]);

			// N.A. is shown in the labels and also written back into the parameter arrays that the
			// statistics export receives.
			if (isROIShapeSizeZero) {
				itsROIMeanValLbl[i].setText(itsNotAvaiableLabel);
				itsROIMedianValLbl[i].setText(itsNotAvaiableLabel);
				itsROIStandDaviationLbl[i].setText(itsNotAvaiableLabel);
				itsMinIntensityValLbl[i].setText(itsNotAvaiableLabel);
				itsMaxIntensityValLbl[i].setText(itsNotAvaiableLabel);
				itsSumIntensityValLbl[i].setText(itsNotAvaiableLabel);

				itsStatisticalDataParameters.getAllROIsMean()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMedian()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsStdDeviation()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMinIntensity()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMaxIntensity()[i] = itsNotAvaiableLabel;
			}
		}

		aStatisticsPanel.add(aFileStatScrollPane);

		JPanel aPlotColorPanel = new JPanel();
		JScrollPane aPlotColorScrollPane = new JScrollPane(aPlotColorPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aPlotColorScrollPane.setViewportView(aPlotColorPanel);
		aPlotColorPanel.setBackground(Color.white);
		aPlotColorPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		aPlotColorPanel.setLayout(new BoxLayout(aPlotColorPanel, BoxLayout.Y_AXIS));

		// Legend rows appear only for ROIs with scans. The colour comes from the superimposed
		// chart by ROI index, or is red when there is a single ROI.
		for (int i = 0; i < itsROINameList.size(); i++) {
			if (((List) itsScansInAllROIsList.get(i)).size() != 0) {
				itsROIPColorPnl[i] = new JPanel(new FlowLayout(FlowLayout.LEFT));
				itsROIPColorPnl[i].setBackground(Color.white);

				Color aColor = null;
				if (itsSeriesColors == null) {
					aColor = Color.RED;
				} else {
					aColor = itsSeriesColors[i];
				}

				StraightLine aROIPlotSpectLine = new StraightLine(aColor);
				aROIPlotSpectLine.setPreferredSize(new Dimension(60, 10));

				itsROIPColorPnl[i].add(aROIPlotSpectLine);

				itsROINameLbl[i] = new JLabel(" " + itsROINameList.get(i));
				itsROIPColorPnl[i].add(itsROINameLbl[i]);

				aPlotColorPanel.add(itsROIPColorPnl[i]);
			}
		}

		aStatisticsPanel.add(aPlotColorScrollPane);

		return aStatisticsPanel;
	}

	/**
	 * A label that paints only a coloured line, used as a legend swatch next to each ROI name.
	 */
	public class StraightLine extends JLabel {
		Color itsLineColor;

		public StraightLine(Color theLineColor) {
			itsLineColor = theLineColor;
		}

		/**
		 * Draws a 3-pixel horizontal line across the full width at half the height. At the 60x10
		 * size used in the legend, the line runs along y = 5.
		 */
		public void paint(Graphics g) {
			Dimension aDimension = getSize();
			g.setColor(itsLineColor);

			Graphics2D g2 = (Graphics2D) g;

			g2.setStroke(new BasicStroke(3.0f));
			g2.drawLine(0, aDimension.height / 2, aDimension.width, aDimension.height / 2);
		}
	}

	/**
	 * Turns a button into a 24x24 icon-only control with no border or focus ring. Clicking it does
	 * not take focus, so the arrow-key bindings keep working.
	 */
	public void setIconButtonProp(JButton theButton, String theToolTip) {
		theButton.setPreferredSize(new Dimension(24, 24));
		theButton.setFocusPainted(false);
		theButton.setBorderPainted(false);
		theButton.setToolTipText(theToolTip);
		theButton.setText("");
		theButton.setRequestFocusEnabled(false);
	}

	/**
	 * Dispatches on the event source. Peak-list export returns early, and every other case falls
	 * through the if/else chain, so at most one branch runs.
	 */
	protected void actions(ActionEvent theEvent) {
		if (itsExportPeakListBtn == theEvent.getSource()) {
			// Only ROIs with scans are exported. Their indices are passed alongside the full name
			// list and the chart dataset, so series can be matched to names by index.
			List aNonZeroSizeROIIndexList = new ArrayList();
			for (int aROIIndex = 0; aROIIndex < itsROINameList.size(); aROIIndex++) {
				if (((List) itsScansInAllROIsList.get(aROIIndex)).size() != 0) {
					aNonZeroSizeROIIndexList.add(aROIIndex);
				}
			}

			// The default file name is the data file name followed by the current m/z in
			// parentheses. For example, file run1 at m/z 512.3 gives "run1_(512.3)".
			String aDefaultFileName = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName() + "_" + "(" + itsImageDataParameters.getMZCurrentValue() + ")";
			// getSuperimposedChartPanel returns the single chart when there is one ROI, so this
			// works in both layouts.
			itsTopFrame.getExportAndPrintManager().exportPlotSpectrumDataListForROI(aDefaultFileName, itsROINameList, getSuperimposedChartPanel().getChartPanel().getChart().getXYPlot().getDataset(),
					aNonZeroSizeROIIndexList);
			return;
		}

		if (itsExportSpectrumBtn == theEvent.getSource()) {
			// The status bar names what is being exported: the ROI name for a single chart, or the
			// superimposed title otherwise.
			if (itsROINameList.size() == 1) {
				itsFirstChartPanel.getStatusBar().setText(" # " + itsROINameList.get(0).toString());
			} else {
				itsSuperimposedChartPanel.getStatusBar().setText(" # " + MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE"));
			}

			itsTopFrame.getExportAndPrintManager().exportPlotSpectrumForROI();

		} else if (itsExportStatisticsBtn == theEvent.getSource()) {
			String aDefaultFileName = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName() + "_" + "(" + itsImageDataParameters.getMZCurrentValue() + ")";
			itsTopFrame.getExportAndPrintManager().exportStatisticsOfROIs(aDefaultFileName, itsStatisticalDataParameters, true);

		} else if (itsPrintBtn == theEvent.getSource()) {
			if (itsROINameList.size() > 1) {
				itsTopFrame.getExportAndPrintManager().printPlotSpectrum(itsSuperimposedChartPanel);
			} else {
				itsTopFrame.getExportAndPrintManager().printPlotSpectrum(itsFirstChartPanel);
			}
		} else if (itsHelpBtn == theEvent.getSource()) {
			try {
				HelpDialog aHelpDialog = new HelpDialog(itsTopFrame, itsHelpFileName + ".htm");
				aHelpDialog.showHelp();
			} catch (Exception theExcep) {
				theExcep.printStackTrace();
			}

		} else if (itsOkBtn == theEvent.getSource()) {
			// Sets option 0 for OK before disposing, so a caller can read which button closed the
			// dialog.
			itsOption = 0;
			dispose();
		} else if (itsFirstROIListCBox == theEvent.getSource()) {
			JComboBox aFirstROIListCBox = (JComboBox) theEvent.getSource();
			String aSelectedROIName = (String) aFirstROIListCBox.getSelectedItem();
			int aROIIndex = itsFirstROIListCBox.getSelectedIndex();
			// The combo box lists ROI names in itsROINameList order, so its selected index is also
			// the ROI index used for dataset, label map and colour.
			updateSingleAverageROIPlotSpectrum(itsFirstChartPanel, aSelectedROIName, aROIIndex);
		} else if (itsSecondROIListCBox == theEvent.getSource()) {
			JComboBox aSecondROIListCBox = (JComboBox) theEvent.getSource();
			String aSelectedROIName = (String) aSecondROIListCBox.getSelectedItem();
			int aROIIndex = itsSecondROIListCBox.getSelectedIndex();
			updateSingleAverageROIPlotSpectrum(itsSecondChartPanel, aSelectedROIName, aROIIndex);
		}
	}

	/**
	 * Returns null for a ROI with no scans. Otherwise it returns a list of the m/z array followed
	 * by the per-m/z mean intensity array of the same length. theScanAndPeakDataMap must come from
	 * getScanAndPeakDataMap for the same scan list, because the MSI branch relies on the sums that
	 * method accumulated.
	 */
	private List getAveragedROIPeakDataList(List theScanNumInRoiList, Map theScanAndPeakDataMap) {
		if (theScanNumInRoiList.size() == 0) {
			return null;
		}

		List aAveragedROIPeakDataList = new ArrayList();
		float aSumIntensityValue = 0.0f;
		float[] aMeanIntensityValues = (float[]) null;

		float aMaxIntensityForCurrentMbyZ = 0;

		// MSI files share one m/z axis across scans. getScanAndPeakDataMap has already summed the
		// intensities, so the mean is the sum over the scan count. Sums of 30 over 3 scans give
		// 10.
		if (itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
			aMeanIntensityValues = new float[itsIdenticalMzValues.length];

			for (int amzIndex = 0; amzIndex < itsIdenticalMzValues.length; amzIndex++) {
				aSumIntensityValue = 0.0f;

				aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(itsDataFileHeaderInfo, amzIndex, amzIndex);

				aMeanIntensityValues[amzIndex] = itsSumIntensityValues[amzIndex] / theScanNumInRoiList.size();
			}

			aAveragedROIPeakDataList.add(itsIdenticalMzValues);
		} else {
			// Other formats use the union of m/z values for the data file. Each union value is
			// looked up in every scan's own m/z array.
			float[] aUnionMzValueArr = (float[]) null;
			ArrayList aUnionList = null;
			float aUnionMzValue = 0.0f;

			long aStartTime = System.currentTimeMillis();

			// On the first ROI with scans, the union is fetched from the image module. Later ROIs
			// reuse the array cached in itsIdenticalMzValues and skip that query.
			if (itsIdenticalMzValues == null) {
				aUnionList = new ArrayList(DBModuleFactory.getImageModule().getUnionMZValues(itsDataFileHeaderInfo.getDataFileNo()));

				aUnionMzValueArr = new float[aUnionList.size()];
			} else {
				aUnionMzValueArr = itsIdenticalMzValues;
			}

			aMeanIntensityValues = new float[aUnionMzValueArr.length];
			aStartTime = System.currentTimeMillis();

			for (int aUnionMzIndex = 0; aUnionMzIndex < aUnionMzValueArr.length; aUnionMzIndex++) {
				aSumIntensityValue = 0.0f;

				if (itsIdenticalMzValues == null) {
					aUnionMzValue = Float.parseFloat(aUnionList.get(aUnionMzIndex).toString());
				} else {
					aUnionMzValue = aUnionMzValueArr[aUnionMzIndex];
				}

				for (int aScanIndex = 0; aScanIndex < theScanNumInRoiList.size(); aScanIndex++) {
					int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
					// The non-MSI path needs each scan's short intensity array, which
					// getScanAndPeakDataMap clears only for MSI files.
					SpecificScanDataInfo aSpecificScanDataInfo = (SpecificScanDataInfo) theScanAndPeakDataMap.get(aScanNum);

					float[] aMZValues = aSpecificScanDataInfo.getMbyZValues();
					short[] aIntensityValues = aSpecificScanDataInfo.getRIValuesInShort();
					aSpecificScanDataInfo = null;

					// Arrays.binarySearch requires the scan's m/z array in ascending order and
					// matches float values exactly. A scan lacking this m/z adds nothing to the
					// sum but still counts in the divisor.
					int aMzIndex = Arrays.binarySearch(aMZValues, aUnionMzValue);
					if (aMzIndex >= 0) {
						aSumIntensityValue += aIntensityValues[aMzIndex];
					}
				}

				// Fills the new union array on the first pass. On later ROIs the array already
				// holds these values.
				if (itsIdenticalMzValues == null) {
					aUnionMzValueArr[aUnionMzIndex] = aUnionMzValue;
				}

				aMaxIntensityForCurrentMbyZ = DBModuleFactory.getDataFileModule().getIntensityMaximumForMbyIndexRange(itsDataFileHeaderInfo, aUnionMzIndex, aUnionMzIndex);

				// The mean short intensity is multiplied by the file-wide maximum for this m/z
				// index and divided by 255. For example, sums of 510 over 2 scans give 255, and
				// with a maximum of 1000 the stored mean is 1000.
				aMeanIntensityValues[aUnionMzIndex] = (aSumIntensityValue / theScanNumInRoiList.size()) * aMaxIntensityForCurrentMbyZ / 255;
			}

			aUnionList = null;
			aAveragedROIPeakDataList.add(aUnionMzValueArr);

			// Caches the union axis for the remaining ROIs of this pass. initializeComponents
			// clears it afterwards.
			if (itsIdenticalMzValues == null) {
				itsIdenticalMzValues = aUnionMzValueArr;
			}
		}

		aAveragedROIPeakDataList.add(aMeanIntensityValues);

		return aAveragedROIPeakDataList;
	}

	/**
	 * Rescales the array in place so its largest value becomes UPPER_SCALE_LIMIT. A sorted copy
	 * finds the maximum without reordering the input. For example, [2, 5, 10] becomes [20, 50,
	 * 100]. When the maximum is 0 the values are left unchanged.
	 */
	private void scaleMeanIntensities(float[] theMeanIntensityValues) {
		float[] aSortedArray = Arrays.copyOf(theMeanIntensityValues, theMeanIntensityValues.length);
		Arrays.sort(aSortedArray);

		float aMaximumMeanValue = aSortedArray[aSortedArray.length - 1];

		if (aMaximumMeanValue == 0) {
			return;
		}

		for (int aMeanIndex = 0; aMeanIndex < theMeanIntensityValues.length; aMeanIndex++) {
			theMeanIntensityValues[aMeanIndex] = ((theMeanIntensityValues[aMeanIndex] * UPPER_SCALE_LIMIT) / aMaximumMeanValue);
		}
	}

	/**
	 * Opens an 800x600 copy of the chart whose maximise button was pressed, in a separate dialog.
	 * Single-ROI charts are rebuilt from the ROI's series and label map. The superimposed chart is
	 * rebuilt from its whole dataset.
	 */
	class MaximizeListener implements ActionListener {
		public void actionPerformed(ActionEvent theEvent) {
			String aTitle = "";
			int aSelectedROIIndex = -1;

			SpectrumPanel aPanel = null;

			// With one ROI the first chart always shows ROI 0 in red. With several, the first
			// combo box's selection picks the ROI and its series colour.
			if (theEvent.getActionCommand().equals(MenuBundle.getValue("FIRST_AVG_PLOT_SPECTRUM_TITLE"))) {
				if (itsROINameList.size() == 1) {
					aSelectedROIIndex = 0;

					aPanel = new SpectrumPanel(itsROINameList.get(aSelectedROIIndex).toString(), getDataSetOfPlotSpectrum(aSelectedROIIndex), getAllSeriesItemNoAndLabelMap(aSelectedROIIndex),
							Color.RED);
					aTitle = MenuBundle.getValue("FIRST_AVG_PLOT_SPECTRUM_TITLE") + itsROINameList.get(0);
				} else {
					aSelectedROIIndex = itsFirstROIListCBox.getSelectedIndex();

					aPanel = new SpectrumPanel(itsROINameList.get(aSelectedROIIndex).toString(), getDataSetOfPlotSpectrum(aSelectedROIIndex), getAllSeriesItemNoAndLabelMap(aSelectedROIIndex),
							itsSeriesColors[aSelectedROIIndex]);
					aTitle = MenuBundle.getValue("FIRST_AVG_PLOT_SPECTRUM_TITLE") + itsFirstROIListCBox.getSelectedItem();
				}

				aPanel.setPreferredSize(new Dimension(800, 600));

			} else if (theEvent.getActionCommand().equals(MenuBundle.getValue("SECOND_AVG_PLOT_SPECTRUM_TITLE"))) {
				aSelectedROIIndex = itsSecondROIListCBox.getSelectedIndex();

				aPanel = new SpectrumPanel(itsROINameList.get(aSelectedROIIndex).toString(), getDataSetOfPlotSpectrum(aSelectedROIIndex), getAllSeriesItemNoAndLabelMap(aSelectedROIIndex),
						itsSeriesColors[aSelectedROIIndex]);
				aPanel.setPreferredSize(new Dimension(800, 600));

				aTitle = MenuBundle.getValue("SECOND_AVG_PLOT_SPECTRUM_TITLE") + " " + itsSecondROIListCBox.getSelectedItem();

			} else if (theEvent.getActionCommand().equals(MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE"))) {
				XYPlot aXyPlot = itsSuperimposedChartPanel.getChartPanel().getChart().getXYPlot();
				aTitle = MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE");
				// The colour argument is null because setPlotPropertiesForMaximizedSuperImposed
				// applies the per-ROI colours afterwards. The range-axis upper bound is copied so
				// the enlarged chart keeps the same vertical scale.
				aPanel = new SpectrumPanel(aTitle, (XYSeriesCollection) aXyPlot.getDataset(), ((SpectrumLineRenderer) aXyPlot.getRenderer()).getAllSeriesItemNoAndLabelMap(), null);

				aPanel.setROISpectrumRangeAxisUpperBound(itsSuperimposedChartPanel.getROISpectrumRangeAxisUpperBound());
				aPanel.setPlotPropertiesForMaximizedSuperImposed(itsSeriesColors);
				aPanel.setPreferredSize(new Dimension(800, 600));
			}

			aPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			aPanel.setROISpectrumProperties(MenuBundle.getValue("INTENSITY_AXIS_LBL"));
			boolean isHighResolutionDlg = false;
			boolean isResizable = false;
			// Both flags are false, so the enlarged dialog is neither the high-resolution variant
			// nor resizable.
			SeparateMaximizeDialog aSeparateDialog = new SeparateMaximizeDialog(itsTopFrame, aTitle, aPanel, isHighResolutionDlg, isResizable);
			aSeparateDialog.showDlg();
		}
	}

	/**
	 * Loads each scan of the ROI into a TreeMap keyed by scan number, and returns null for an
	 * empty list. For MSI files it also fills the shared m/z axis and accumulates
	 * itsSumIntensityValues. It then drops the arrays no longer needed, which the MSI averaging
	 * branch never reads.
	 */
	private Map getScanAndPeakDataMap(List theScanNumInRoiList) {
		if (theScanNumInRoiList.size() == 0)
			return null;

		Map aScanAndPeakDataMap = new TreeMap();

		for (int aScanIndex = 0; aScanIndex < theScanNumInRoiList.size(); aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			SpecificScanDataInfo aSpecificScanDataInfo = null;
			aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfoOriginal(itsDataFileHeaderInfo, aScanNum);
			// For MSI files, the first scan loaded provides the m/z axis shared by every scan. Its
			// own copy is replaced with an empty array once taken.
			if (itsIdenticalMzValues == null) {
				if (itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
					itsIdenticalMzValues = aSpecificScanDataInfo.getMbyZValues();
					aSpecificScanDataInfo.setMbyZValues(new float[0]);
				}
			}

			if (itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.MSI_FILE_FORMAT) {
				// The sum array is sized from the shared axis and allocated at the first scan of
				// each ROI. prepareAllROIsAvgPeakDataList resets it to null before each ROI.
				if (aScanIndex == 0) {
					itsSumIntensityValues = new float[itsIdenticalMzValues.length];
				}

				for (int amzIndex = 0; amzIndex < itsIdenticalMzValues.length; amzIndex++) {
					itsSumIntensityValues[amzIndex] += aSpecificScanDataInfo.getIntensityValues()[amzIndex];
				}

				// After adding its intensities to the sums, the scan's short intensities are
				// emptied, because the MSI averaging uses only the sums.
				aSpecificScanDataInfo.setRIValuesInShort(new short[0]);
			}
			aScanAndPeakDataMap.put(aScanNum, aSpecificScanDataInfo);
		}

		return aScanAndPeakDataMap;
	}

	/**
	 * Computes count-based statistics of the absolute intensities at the current m/z over the
	 * ROI's scans. It formats them into the ROI's slots of itsStatisticalDataParameters. It needs
	 * a non-empty scan list, since it divides by the count and reads the first sorted value;
	 * updateStatisticsAtSelectedMZvalue calls it only for non-empty lists.
	 */
	public void calculateStatisticsAtSelectedMZ(List theScanNumInRoiList, int theROIIndex) {
		List aCorrespondingIntensityList = new ArrayList();
		float aSelectedIndexIntensityMean = 0;
		float aMeanForNRIntensity = 0;
		double aSquaredIntensitySumValue = 0;
		double aStdDeviationValue = 0;

		int aScansInROICount = theScanNumInRoiList.size();
		float aSumIntensity = 0;

		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			// Scan numbers start at 1, so scan n reads array slot n-1.
			// initializeROINameAndScanInROIList has already dropped numbers outside 1 to the scan
			// count.
			float aNewIntensityValue = itsAbsoluteIntensityValuesInFloat[aScanNum - 1];
			aSumIntensity += aNewIntensityValue;
		}

		aMeanForNRIntensity = aSumIntensity / aScansInROICount;
		aSelectedIndexIntensityMean = aSumIntensity / aScansInROICount;

		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			float aNewIntensityValue = itsAbsoluteIntensityValuesInFloat[aScanNum - 1];
			aSquaredIntensitySumValue += Math.pow((aNewIntensityValue - aMeanForNRIntensity), 2);
			aCorrespondingIntensityList.add(aNewIntensityValue);
		}

		// Uses the sample standard deviation, dividing by n-1. A ROI with one scan keeps a
		// deviation of 0.
		if (aScansInROICount - 1 > 0)
			aStdDeviationValue = Math.sqrt(aSquaredIntensitySumValue / (aScansInROICount - 1));

		Collections.sort(aCorrespondingIntensityList);

		float aMedianValue = 0;

		// The list is sorted ascending. For an even count of 4, the median averages indices 1 and
		// 2. For an odd count of 5, it takes index (4+1)/2 = 2.
		if (aScansInROICount % 2 == 0) {
			aMedianValue = (Float.parseFloat(aCorrespondingIntensityList.get((aScansInROICount - 1) / 2).toString()) + Float.parseFloat(aCorrespondingIntensityList
					.get(((aScansInROICount - 1) / 2) + 1).toString())) / 2;
		} else {
			aMedianValue = Float.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) + 1) / 2).toString());
		}

		// The sorted list gives the minimum at its first index and the maximum at its last.
		float aMinValue = Float.parseFloat(aCorrespondingIntensityList.get(0).toString());
		float aMaxValue = Float.parseFloat(aCorrespondingIntensityList.get(aScansInROICount - 1).toString());

		// Values are formatted with at most two decimals and a leading space. For example, 3.14159
		// becomes " 3.14" and 2.0 becomes " 2".
		itsStatisticalDataParameters.getAllROIsMean()[theROIIndex] = " " + itsDecimalFormat.format(aSelectedIndexIntensityMean);
		itsStatisticalDataParameters.getAllROIsMedian()[theROIIndex] = " " + itsDecimalFormat.format(aMedianValue);
		itsStatisticalDataParameters.getAllROIsStdDeviation()[theROIIndex] = " " + itsDecimalFormat.format(aStdDeviationValue);
		itsStatisticalDataParameters.getAllROIsMinIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aMinValue);
		itsStatisticalDataParameters.getAllROIsMaxIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aMaxValue);
		itsStatisticalDataParameters.getAllROIsSumIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aSumIntensity);

		// During construction the labels do not exist yet. Later calls push the new strings
		// straight into the table.
		if (isInitializeComponent) {
			updateROIStaticalData();
		}
	}

	/**
	 * Same statistics as calculateStatisticsAtSelectedMZ, but each scan's value comes from the
	 * normalised relative-intensity list. That value is rescaled by the current image's highest
	 * intensity Mk over the base image's highest intensity Mi and then rounded.
	 */
	public void calculateStatisticsAtSelectedMZForNormalizedImage(List theScanNumInRoiList, int theROIIndex) {
		List aCorrespondingIntensityList = new ArrayList();
		float aSelectedIndexIntensityMean = 0;
		float aMeanForNRIntensity = 0;
		double aSquaredIntensitySumValue = 0;
		double aStdDeviationValue = 0;

		int aScansInROICount = theScanNumInRoiList.size();
		List aImageCoordinateList = itsReConstituteImageInfo.getImageCoordinateList();
		float aSumIntensity = 0;
		// Mk is read from the current image and Mi from the base image. The base image info must
		// therefore be non-null whenever normalised statistics are chosen.
		float Mk = itsImageDataParameters.getHighestIntensityForCurrentMbyZValue();

		itsImageDataParameters.getH();

		float Mi = itsBaseReConstituteImageInfo.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			int aCordinateListIndex = aScanNum - 1;

			@SuppressWarnings("unused")
			ImageCoordinate aImageCoordinate = (ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex);
			short aIntensityValue = (Short) itsReConstituteImageInfo.getNormalizedRelativeIntensityList().get(aCordinateListIndex);
			// For example, a normalised value of 100 with Mk 500 and Mi 250 gives 100 * 500 / 250
			// = 200 after rounding.
			float aNewIntensityValue = Math.round(aIntensityValue * Mk / Mi);
			aSumIntensity += aNewIntensityValue;
		}
		System.out.println("");
		aMeanForNRIntensity = aSumIntensity / aScansInROICount;
		aSelectedIndexIntensityMean = aSumIntensity / aScansInROICount;

		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			int aCordinateListIndex = aScanNum - 1;

			@SuppressWarnings("unused")
			ImageCoordinate aImageCoordinate = (ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex);
			short aIntensityValue = (Short) itsReConstituteImageInfo.getNormalizedRelativeIntensityList().get(aCordinateListIndex);

			float aNewIntensityValue = Math.round(aIntensityValue * Mk / Mi);
			aSquaredIntensitySumValue += Math.pow((aNewIntensityValue - aMeanForNRIntensity), 2);
			aCorrespondingIntensityList.add(aNewIntensityValue);
		}

		if (aScansInROICount - 1 > 0)
			aStdDeviationValue = Math.sqrt(aSquaredIntensitySumValue / (aScansInROICount - 1));

		Collections.sort(aCorrespondingIntensityList);

		float aMedianValue = 0;

		if (aScansInROICount % 2 == 0) {
			aMedianValue = (Float.parseFloat(aCorrespondingIntensityList.get((aScansInROICount - 1) / 2).toString()) + Float.parseFloat(aCorrespondingIntensityList
					.get(((aScansInROICount - 1) / 2) + 1).toString())) / 2;
		} else {
			aMedianValue = Float.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) + 1) / 2).toString());
		}

		float aMinValue = Float.parseFloat(aCorrespondingIntensityList.get(0).toString());
		float aMaxValue = Float.parseFloat(aCorrespondingIntensityList.get(aScansInROICount - 1).toString());

		itsStatisticalDataParameters.getAllROIsMean()[theROIIndex] = " " + itsDecimalFormat.format(aSelectedIndexIntensityMean);
		itsStatisticalDataParameters.getAllROIsMedian()[theROIIndex] = " " + itsDecimalFormat.format(aMedianValue);
		itsStatisticalDataParameters.getAllROIsStdDeviation()[theROIIndex] = " " + itsDecimalFormat.format(aStdDeviationValue);
		itsStatisticalDataParameters.getAllROIsMinIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aMinValue);
		itsStatisticalDataParameters.getAllROIsMaxIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aMaxValue);
		itsStatisticalDataParameters.getAllROIsSumIntensity()[theROIIndex] = " " + itsDecimalFormat.format(aSumIntensity);
		if (isInitializeComponent) {
			updateROIStaticalData();
		}
	}

	/**
	 * Recomputes the statistics of every non-empty ROI at the current m/z value.
	 */
	private void updateStatisticsAtSelectedMZvalue() {
		// Normalised statistics are used only when the frame view tab is active and the selected
		// frame's detail info is marked as a normalised spatial distribution. Every other case
		// uses the absolute intensities.
		boolean isNORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION_Selected = false;
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW) {
			Map aMVNodeDetailInfoMap = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap();
			if (aMVNodeDetailInfoMap.size() != 0) {
				MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) aMVNodeDetailInfoMap
						.get(TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber());
				if (aMVNodeDetailInfo != null && aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION) {
					isNORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION_Selected = true;

				}
			}
		}

		long aStartTime = System.currentTimeMillis();
		List aScansInROIList = null;

		// ROIs without scans are skipped, so their stored statistics stay as they were, and the
		// label refresh shows N.A. for them.
		for (int aROIIndex = 0; aROIIndex < itsScansInAllROIsList.size(); aROIIndex++) {
			aScansInROIList = (List) itsScansInAllROIsList.get(aROIIndex);
			if (aScansInROIList.size() != 0) {
				if (isNORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION_Selected)
					calculateStatisticsAtSelectedMZForNormalizedImage(aScansInROIList, aROIIndex);
				else
					calculateStatisticsAtSelectedMZ(aScansInROIList, aROIIndex);
			}
		}

	}

	public ImageDataParameters getImageDataParameters() {
		return itsImageDataParameters;
	}

	public FloatField getMZTextField() {
		return itsMZTextField;
	}

	/**
	 * Refreshes the dialog after an m/z step. It redraws the image, recomputes every ROI's
	 * statistics, updates the m/z field from the image parameters and re-evaluates which step
	 * buttons are enabled. The statistics read itsAbsoluteIntensityValuesInFloat, so a new array
	 * set through setAbsoluteIntensityValuesInFloat must be in place before this call to match the
	 * new m/z.
	 */
	public void update2DImage(ReConstituteImageInfo theReConstituteImageInfo) {
		itsReConstituteImageInfo = theReConstituteImageInfo;
		// Without a base image there is nothing to normalise against, and the image is drawn as
		// given.
		if (itsBaseReConstituteImageInfo != null) {
			Utility.updateForNormalizedImage(itsBaseReConstituteImageInfo, itsReConstituteImageInfo);

		}
		its2DImagePanel.setImage("", MVImageManager.createImage(itsReConstituteImageInfo), IAppParameters.IMAGE_TYPE_2D, -1, itsImageDataParameters.getMZCurrentValue());
		updateStatisticsAtSelectedMZvalue();

		try {
			itsMZTextField.setValue(itsImageDataParameters.getMZCurrentValue());
		} catch (TKOutOfRangeException e) {
			e.printStackTrace();
		}

		setEnableIncrementDecrementBtnStatus();
	}

	/**
	 * Copies the stored statistics strings into the labels. A ROI without scans shows N.A. in all
	 * six value labels, whatever its parameter arrays hold.
	 */
	private void updateROIStaticalData() {
		for (int aROIIndex = 0; aROIIndex < itsROINameList.size(); aROIIndex++) {
			if (((List) itsScansInAllROIsList.get(aROIIndex)).size() == 0) {
				itsROIMeanValLbl[aROIIndex].setText(itsNotAvaiableLabel);
				itsROIMedianValLbl[aROIIndex].setText(itsNotAvaiableLabel);
				itsROIStandDaviationLbl[aROIIndex].setText(itsNotAvaiableLabel);
				itsMinIntensityValLbl[aROIIndex].setText(itsNotAvaiableLabel);
				itsMaxIntensityValLbl[aROIIndex].setText(itsNotAvaiableLabel);
				itsSumIntensityValLbl[aROIIndex].setText(itsNotAvaiableLabel);
			} else {
				itsROIMeanValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMean()[aROIIndex]);
				itsROIMedianValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMedian()[aROIIndex]);
				itsROIStandDaviationLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsStdDeviation()[aROIIndex]);
				itsMinIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMinIntensity()[aROIIndex]);
				itsMaxIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMaxIntensity()[aROIIndex]);
				itsSumIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsSumIntensity()[aROIIndex]);
			}
		}
	}

	/**
	 * Enables or disables the m/z increment and decrement actions according to the image data parameters.
	 */
	private void setEnableIncrementDecrementBtnStatus() {
		itsDoublePlayBackAction.setEnabled(itsImageDataParameters.isDoubleBackwardActionEnable());
		itsSinglePlayBackAction.setEnabled(itsImageDataParameters.isSingleBackwardActionEnable());
		itsSinglePlayForwordAction.setEnabled(itsImageDataParameters.isSingleForwardActionEnable());
		itsDoublePlayForwordAction.setEnabled(itsImageDataParameters.isDoubleForwardActionEnable());
	}

	/**
	 * Switches one of the two single-ROI charts to another ROI. The chart's dataset is replaced
	 * with that ROI's series from the superimposed chart, and its label map and colour are swapped
	 * too.
	 */
	private void updateSingleAverageROIPlotSpectrum(SpectrumPanel theSelectedSingleAvgPlotSpectPanel, String theSelectedROIName, int theROIIndex) {
		XYSeriesCollection aDataset = getDataSetOfPlotSpectrum(theROIIndex);

		SpectrumLineRenderer aPlotRenderer = (SpectrumLineRenderer) theSelectedSingleAvgPlotSpectPanel.getChartPanel().getChart().getXYPlot().getRenderer();

		Map aAllSeriesPeakAndDataMap = getAllSeriesItemNoAndLabelMap(theROIIndex);

		// The label map is set before the dataset, so a redraw triggered by setDataset already
		// finds labels for the new series.
		aPlotRenderer.setAllSeriesItemNoAndLabelMap(aAllSeriesPeakAndDataMap);

		theSelectedSingleAvgPlotSpectPanel.getChartPanel().getChart().getXYPlot().setDataset(aDataset);
		
		// The new dataset has a single series, so its colour is set at FIRST_SERIES_INDEX from the
		// ROI's slot in the superimposed palette.
		aPlotRenderer.setSeriesPaint(SpectrumPanel.FIRST_SERIES_INDEX, itsSeriesColors[theROIIndex]);

		theSelectedSingleAvgPlotSpectPanel.setSpectrumName(theSelectedROIName);
		// Resets the status bar to position [0.0, 0.0] with the new ROI name.
		theSelectedSingleAvgPlotSpectPanel.getStatusBar().setText("Position : [ 0.0, 0.0 ], # " + theSelectedROIName);
	}

	/**
	 * Wraps the ROI's entry from the overlay renderer's label map under FIRST_SERIES_INDEX, since
	 * a single-ROI chart holds just one series. With one ROI the first chart's own renderer is the
	 * source.
	 */
	private Map getAllSeriesItemNoAndLabelMap(int theIndex) {
		Map aAllSeriesPeakAndDataMap = new TreeMap();

		if (itsROINameList.size() > 1) {
			aAllSeriesPeakAndDataMap.put(SpectrumPanel.FIRST_SERIES_INDEX, ((SpectrumLineRenderer) itsSuperimposedChartPanel.getChartPanel().getChart().getXYPlot().getRenderer())
					.getAllSeriesItemNoAndLabelMap().get(theIndex));
		} else {
			aAllSeriesPeakAndDataMap.put(SpectrumPanel.FIRST_SERIES_INDEX,
					((SpectrumLineRenderer) itsFirstChartPanel.getChartPanel().getChart().getXYPlot().getRenderer()).getAllSeriesItemNoAndLabelMap().get(theIndex));
		}

		return aAllSeriesPeakAndDataMap;
	}

	/**
	 * Builds a one-series dataset from the series at theROIIndex in the overlay chart, or in the
	 * single chart when there is one ROI. It returns null for a ROI with no scans. It relies on
	 * series position matching ROI index.
	 */
	private XYSeriesCollection getDataSetOfPlotSpectrum(int theROIIndex) {
		if (((List) itsScansInAllROIsList.get(theROIIndex)).size() == 0) {
			return null;
		}

		XYSeriesCollection aDataset = new XYSeriesCollection();

		if (itsROINameList.size() > 1) {
			aDataset.addSeries(((XYSeriesCollection) itsSuperimposedChartPanel.getChartPanel().getChart().getXYPlot().getDataset()).getSeries(theROIIndex));
		} else {
			aDataset.addSeries(((XYSeriesCollection) itsFirstChartPanel.getChartPanel().getChart().getXYPlot().getDataset()).getSeries(theROIIndex));
		}

		return aDataset;
	}

	/**
	 * Reads the ROI manager's list and records each ROI's name, point count and sorted, unique
	 * scan numbers. An empty ROI list returns after creating an empty scan list and leaves the
	 * statistics arrays uninitialised.
	 */
	private void initializeROINameAndScanInROIList() {
		List aROIList = itsTopFrame.getROIManager().getRoiList();
		itsScansInAllROIsList = new ArrayList();

		if (aROIList.size() == 0)
			return;

		Roi aRoi;
		List aScansInROIList;
		List aPointsList;
		Point aRoiPoint;
		int aScanNum = 0;

		// Sizes every per-ROI string array in the statistics parameters to the ROI count before
		// any index is written.
		itsStatisticalDataParameters.initializeAllROIsDataArrays(aROIList.size());

		for (int aROIIndex = 0; aROIIndex < aROIList.size(); aROIIndex++) {
			aRoi = (Roi) aROIList.get(aROIIndex);
			itsROINameList.add(aRoi.getRoiName());

			aScansInROIList = new ArrayList();

			aPointsList = aRoi.getROIPointsList();

			for (int aPointIndex = 0; aPointIndex < aPointsList.size(); aPointIndex++) {
				aRoiPoint = (Point) aPointsList.get(aPointIndex);

				// Each ROI point's x and y coordinates are converted to a scan number by the data
				// file header.
				aScanNum = itsDataFileHeaderInfo.getScanNumber((int) aRoiPoint.getX(), (int) aRoiPoint.getY());

				// Numbers below 1 or above the scan count are dropped, which keeps later array
				// access at scanNum - 1 inside itsAbsoluteIntensityValuesInFloat.
				if (aScanNum < 1 || aScanNum > itsDataFileHeaderInfo.getScanCount()) {
					continue;
				} else {
					aScansInROIList.add(aScanNum);
				}
			}

			itsStatisticalDataParameters.getAllROINames()[aROIIndex] = " " + itsROINameList.get(aROIIndex);
			// The pixel count is taken here, before duplicates are removed, so it counts every
			// in-range point.
			itsStatisticalDataParameters.getAllROIsNumOfPixels()[aROIIndex] = " " + aScansInROIList.size();

			if (!isROIHasData) {
				if (aScansInROIList.size() > 0) {
					isROIHasData = true;
				}
			}

			// A TreeSet removes duplicate scan numbers and orders the rest ascending. For example,
			// mapped numbers 7, 3, 7 with 0 dropped leave [3, 7].
			TreeSet aTS = new TreeSet(aScansInROIList);

			aScansInROIList.clear();
			aScansInROIList.addAll(aTS);
			itsScansInAllROIsList.add(aScansInROIList);
		}
	}

	/**
	 * Runs the averaging for every ROI in order and updates the progress message as it goes. It
	 * resets itsSumIntensityValues before each ROI while keeping itsIdenticalMzValues. The result
	 * holds a null entry for each ROI without scans.
	 */
	private List prepareAllROIsAvgPeakDataList() {
		List aAllROIsAvgPeakDataList = new ArrayList();
		List aScansInROIList;

		Map<Integer, SpecificScanDataInfo> aScanAndPeakDataMap;

		for (int aROIIndex = 0; aROIIndex < itsScansInAllROIsList.size(); aROIIndex++) {
			itsPrgBarModel.setMessage("Computing peak data for ROI " + (aROIIndex + 1) + " out of " + itsScansInAllROIsList.size());
			aScansInROIList = (List) itsScansInAllROIsList.get(aROIIndex);

			long aStartTime = System.currentTimeMillis();
			itsSumIntensityValues = (float[]) null;
			aScanAndPeakDataMap = getScanAndPeakDataMap(aScansInROIList);

			aStartTime = System.currentTimeMillis();
			aAllROIsAvgPeakDataList.add(getAveragedROIPeakDataList(aScansInROIList, aScanAndPeakDataMap));
		}

		return aAllROIsAvgPeakDataList;
	}

	/**
	 * Resets the position read-out of the chart that exports and prints use: the single chart, or
	 * the superimposed one.
	 */
	public void resetStatusBarForChart() {
		if (itsROINameList.size() == 1) {
			itsFirstChartPanel.getStatusBar().setText("Position : [ 0.0, 0.0 ], # " + itsROINameList.get(0).toString());
		} else {
			itsSuperimposedChartPanel.getStatusBar().setText("Position : [ 0.0, 0.0 ], # " + MenuBundle.getValue("SUPERIMPOSED_PLOT_SPECTRUM_TITLE"));
		}
	}

	/**
	 * With one ROI there is no superimposed chart, so the single chart stands in for it. Export
	 * and print therefore work the same way in both layouts.
	 */
	public SpectrumPanel getSuperimposedChartPanel() {
		if (itsROINameList.size() == 1) {
			return itsFirstChartPanel;
		}

		return itsSuperimposedChartPanel;
	}

	/**
	 * Returns -1 until a stepping action has run.
	 */
	public int getLastMZScrollOperationPerformed() {
		return itsLastMZScrollOperationPerformed;
	}

	public float getPreviousLastTraversedMbyZValue() {
		return itsPreviousLastTraversedMbyZValue;
	}

	/**
	 * Returns "Frame k", where k is the 1-based position of the selected frame number within the
	 * visible frame set's iteration order. For example, visible frames {2, 5, 9} with 5 selected
	 * give "Frame 2". It returns an empty string when the selected number is not visible.
	 */
	private String getFrameName() {
		String aFrameName = "";
		Iterator<Integer> aItr = TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().iterator();
		int k = 1;

		while (aItr.hasNext()) {
			int aFrameNumber = aItr.next();
			if (aFrameNumber == TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber()) {
				aFrameName = "Frame " + k;
				break;
			}
			k++;
		}

		return aFrameName;
	}

	/**
	 * Alt+Left and Left step the m/z back by two or one units, and Right and Alt+Right step it
	 * forward. The bindings use WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they fire while focus is
	 * anywhere in the dialog. Disabled actions are not invoked from the keys either.
	 */
	public void addKeyMappings() {
		requestFocus();
		InputMap input = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "LEFT_PLUS_ARROW_KEY");
		getRootPane().getActionMap().put("LEFT_PLUS_ARROW_KEY", itsDoublePlayBackAction);

		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "LEFT_ARROW_KEY");
		getRootPane().getActionMap().put("LEFT_ARROW_KEY", itsSinglePlayBackAction);

		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "RIGHT_ARROW_KEY");
		getRootPane().getActionMap().put("RIGHT_ARROW_KEY", itsSinglePlayForwordAction);

		input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK), "RIGHT_PLUS_ARROW_KEY");
		getRootPane().getActionMap().put("RIGHT_PLUS_ARROW_KEY", itsDoublePlayForwordAction);
	}

	public OpticalImagePanel get2DImagePanel() {
		return its2DImagePanel;
	}

	/**
	 * Replaces the per-scan absolute intensities used by calculateStatisticsAtSelectedMZ. Values
	 * are indexed by scan number minus 1.
	 */
	public void setAbsoluteIntensityValuesInFloat(float[] theAbsoluteIntensityValuesInFloat) {
		itsAbsoluteIntensityValuesInFloat = theAbsoluteIntensityValuesInFloat;
	}
}
