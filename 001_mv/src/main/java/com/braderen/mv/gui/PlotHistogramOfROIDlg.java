/*
 * Shows a chart of pixel intensities at the current m/z for every ROI of the active frame, either
 * as a histogram or as a cumulative probability. Next to the charts it shows a 2D image of the
 * frame and a table of per-ROI statistics, with buttons to export, print, get help and maximize a
 * chart. The constructor fixes the call order: it builds the ROI scan lists, then the charts and
 * controls, then the statistics, then the layout. isInitializeComponent is set only after pack, so
 * later statistic updates also refresh the labels. With one ROI a single large chart is shown.
 * With two or more, two chart windows are picked by combo boxes and a superimposed chart covers
 * all ROIs; its series colors are shared by the single charts, the legend lines and the maximized
 * dialogs. The scan-number lists in itsScansInAllROIsList are indexed like itsROINameList and
 * drive the chart data, the statistics and the exports; an empty list marks an ROI as having no
 * data.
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
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.help.HelpDialog;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Dialog that plots the histogram and the cumulative probability of the
 * intensities in the ROIs, along with the ROI statistics.
 */
public class PlotHistogramOfROIDlg extends PAbstractDlg {

	private static final long serialVersionUID = 1L;

	/**
	 * Selecting it switches every chart panel to histogram mode and hides the probability table.
	 * getLeftPanel groups it with itsCumulativeProbRBtn, so only one of the two can be selected.
	 */
	JRadioButton itsHistogramRBtn;

	/**
	 * Selecting it switches every chart panel to cumulative-probability mode and makes
	 * itsStatProbAndROILinePnl visible.
	 */
	JRadioButton itsCumulativeProbRBtn;

	/**
	 * Created only when there are at least two ROIs. Its selected index picks the ROI shown in the
	 * first chart window and is used directly as an index into itsROINameList, itsSeriesColors and
	 * the chart dataset lists.
	 */
	AutoComboBox itsFirstROIListCBox;

	/**
	 * Works like itsFirstROIListCBox but drives the second chart window, and starts on the second
	 * ROI.
	 */
	AutoComboBox itsSecondROIListCBox;

	/**
	 * Writes a status text on the panel that shows all ROIs, then hands over to the export manager
	 * of the top frame.
	 */
	JButton itsExportHistogramBtn;

	/**
	 * Stays disabled from construction on when no ROI maps to any scan, as recorded in
	 * isROIHasData.
	 */
	JButton itsExportDataFileBtn;

	/**
	 * Exports itsStatisticalDataParameters, including the N.A. texts written for ROIs without
	 * scans.
	 */
	JButton itsExportStatisticsBtn;

	/**
	 * Prints the superimposed chart when there are several ROIs, otherwise the only chart.
	 */
	JButton itsPrintBtn;

	/**
	 * Opens itsHelpFileName with ".htm" appended in a HelpDialog.
	 */
	JButton itsHelpBtn;

	/**
	 * ImageInfoParameters instance
	 */
	private ImageDataParameters itsImageDataParameters;

	/**
	 * Instance of TopFrame
	 */
	TopFrame itsTopFrame;

	/**
	 * First Chart Panel.
	 */
	HistogramPanel itsFirstChartPanel;

	/**
	 * Second Chart Panel.
	 */
	HistogramPanel itsSecondChartPanel;

	/**
	 * Superimposed Plot Spectrum Panel.
	 */
	HistogramPanel itsSuperimposedChartPanel;

	/**
	 * Array of JLabel. Display the Selected ROI Name
	 */
	JLabel itsROINameLbl[];

	/**
	 * Array of JLabel. Display the Blank Label
	 */
	JLabel itsBlankLabel[];

	/**
	 * Array of JLabel. Display the No. Of Pixel Value
	 */
	JLabel itsNoOfPixelValLbl[];

	/**
	 * Array of JLabel. Display the Mean Value
	 */
	JLabel itsROIMeanValLbl[];

	/**
	 * Array of JLabel. Display the Median Value
	 */
	JLabel itsROIMedianValLbl[];

	/**
	 * Array of JLabel. Display the Standard Deviation Value
	 */
	JLabel itsROIStandDaviationLbl[];

	/**
	 * Array of JLabel. Display the Min Intensity Value
	 */
	JLabel itsMinIntensityValLbl[];

	/**
	 * Array of JLabel. Display the Max Intensity Value
	 */
	JLabel itsMaxIntensityValLbl[];

	/**
	 * Array of JLabel. Display the Probability
	 */
	JLabel itsStatisticsProbLbl[];

	/**
	 * Array of JLabel. Display the Sum Intensity Value
	 */
	JLabel itsSumIntensityValLbl[];

	/**
	 * List of ROI Name
	 */
	ArrayList itsROINameList = new ArrayList();

	/**
	 * DataFileHeaderInto Object stored the File Name
	 */
	private DataFileHeaderInfo itsDataFileHeaderInfo;

	/**
	 * Help file name.
	 */
	public String itsHelpFileName = "";

	/**
	 * Panel to have the ROI Statistics
	 */
	JPanel itsROIStatisticsPanel[];

	/**
	 * Panel to have the ROI Probability and plot Line Color
	 */
	JPanel itsROIPColorPnl[];

	/**
	 * Label to display the File Name.
	 */
	JLabel itsFileNameLabel;

	/**
	 * Label to display the Session Name.
	 */
	JLabel itsSessionNameLabel;

	/**
	 * Label to display the Frame Number.
	 */
	JLabel itsFrameNoLabel;

	/**
	 * Label to display the m by z value.
	 */
	JLabel itsMByZValueLbl;

	/**
	 * Current m/z value with a leading space. It is set in initializeComponents, is null before
	 * then, and is embedded in the text of every probability label.
	 */
	String itsActualMbyZValue = null;

	/**
	 * Array to display the Cross Hair m by z value.
	 */
	String itsCrossHairMbyZValue[];

	/**
	 * Array to display the probability value.
	 */
	String itsProbabilityValue[];

	/**
	 * 2D Image Panel
	 */
	private OpticalImagePanel its2DImagePanel;

	/**
	 * Instance of MaximizeListener
	 */
	private MaximizeListener itsMaximizeListener;

	/**
	 * List to store the Scans In ROIs
	 */
	private List itsScansInAllROIsList = null;

	/**
	 * Instance of StatisticalDataParameter
	 */
	private StatisticalDataParameters itsStatisticalDataParameters = null;

	/**
	 * Instance of DecimalFormat
	 */
	private DecimalFormat itsDecimalFormat;

	/**
	 * Flag is used to update ROI Statical Data
	 */
	private boolean isInitializeComponent = false;

	/**
	 * Array of Colors used in Series
	 */
	private Color itsSeriesColors[] = null;

	/**
	 * Taken from the active frame's node detail info in the constructor. It supplies the image
	 * coordinate list, the 2D image and the scan geometry used for intensity conversion.
	 */
	private ReConstituteImageInfo itsReConstituteImageInfo = null;

	/**
	 * ClassLoader instance
	 */
	private ClassLoader itsImageLoader = null;

	/**
	 * Holds the ROI name column and the probability column. getStatisticsPanel builds it hidden,
	 * and RBtnItemListener shows it only in cumulative mode.
	 */
	JPanel itsStatProbAndROILinePnl;

	/**
	 * Lower end of the intensity range passed to every HistogramPanel built here.
	 * getActualIntensityArray also drops values whose rounded intensity is below it.
	 */
	private double itsActualIntensityLowerRange;

	/**
	 * Upper end of the intensity range. In getActualIntensityArray it also becomes the highest
	 * intensity of the parameter object used for the conversion.
	 */
	private double itsActualIntensityUpperRange;

	/**
	 * Number of histogram bins given to every HistogramPanel created here, maximized panels
	 * included.
	 */
	private int itsNoOfBins;

	/**
	 * Display mode read by MaximizeListener, so a maximized panel opens in the same mode as the
	 * visible charts. Only RBtnItemListener changes it.
	 */
	private boolean isHisogramSelected = true;
	
	/**
	 * Becomes true in initializeROINameAndScanInROIList as soon as one ROI maps to at least one
	 * scan. While it is false, the data file export button is disabled.
	 */
	private boolean isROIHasData = false;
	
	/**
	 * Replaces every statistic of an ROI that has no scans. It is written both to the labels and
	 * into the statistics arrays, so exports carry the same text.
	 */
	private String itsNotAvaiableLabel = " N.A.";
		
	/**
	 * Absolute intensity of each scan at the current m/z, indexed by scan number minus one. It is
	 * filled in the constructor before any statistics are computed, because
	 * calculateStatisticsAtSelectedMZ reads it.
	 */
	private float itsAbsoluteIntensityValuesInFloat[] = null;

	/**
	 * Constructor.
	 * 
	 * @param theTopFrame
	 * @param theImageDataParameters
	 * @param theTitle
	 *            String. ROI Plot Spectrum Dialog Title.
	 */
	public PlotHistogramOfROIDlg(TopFrame theTopFrame, ImageDataParameters theImageDataParameters, String theTitle,
			double theActualIntensityLowerRange, double theActualIntensityUpperRange, int theNoOfBins) {
		// The parent dialog must be set up before any field of this dialog is filled.
		super(theTopFrame, theTitle);
		// The header info of the active frame gives the data file name for the statistics and the
		// scan-number mapping used for ROI points.
		itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		itsTopFrame = theTopFrame;
		itsActualIntensityLowerRange = theActualIntensityLowerRange;
		itsActualIntensityUpperRange = theActualIntensityUpperRange;
		itsNoOfBins = theNoOfBins;
		// The window icon is loaded as a class-path resource through this class's own loader.
		itsImageLoader = this.getClass().getClassLoader();
		Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/MALDIVisionIcon.gif"));
		this.setIconImage(((ImageIcon) aIcon).getImage());
		itsImageDataParameters = theImageDataParameters;
		// The "#.##" pattern prints at most two decimals and drops trailing zeros; for example
		// 3.14159 prints as "3.14" and 12.50 as "12.5".
		itsDecimalFormat = new DecimalFormat("#.##");
		// Initialize StatisticalDataParameters instance
		itsStatisticalDataParameters = new StatisticalDataParameters();
		// File, session and frame names feed both the info table and the statistics export. The
		// frame name is "Frame " plus the frame number of the selected panel, which is cast to
		// OpticalImagePanel.
		itsStatisticalDataParameters.setFileName(itsDataFileHeaderInfo.getDataFileName());
		itsStatisticalDataParameters.setSessionName(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName());
		itsStatisticalDataParameters.setFrameName("Frame "
				+ ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber());
		itsReConstituteImageInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getReConstituteImageInfo();
		// Must be loaded before updateStatisticsAtSelectedMZvalue runs, since the statistics read
		// this array.
		itsAbsoluteIntensityValuesInFloat = itsTopFrame.getMVImageManager().getAbsoluteIntensityForMZIndexRange(
				itsImageDataParameters, itsDataFileHeaderInfo);
		// Must run first: it fills itsROINameList and itsScansInAllROIsList, which the component,
		// statistics and layout steps all index into.
		initializeROINameAndScanInROIList();
		initializeComponents();
		// Runs while isInitializeComponent is false, so the statistics only go into
		// itsStatisticalDataParameters. The labels are created from those arrays afterwards, in
		// setLayout.
		updateStatisticsAtSelectedMZvalue();
		setLayout();
		pack();
		// From now on, recalculated statistics are pushed straight into the existing labels
		// through updateROIStaticalData.
		isInitializeComponent = true;
	}

	/**
	 * Initializes the components of the dialog.
	 */
	public void initializeComponents() {
		// Runs the parent's component setup before this dialog's own controls are built.
		super.initializeComponents();

		itsHelpFileName = FileBundle.getValue("HISTOGRAM_ROI_FILE_HELP_INDEX");
		itsMaximizeListener = new MaximizeListener();
		// A single listener serves both radio buttons; it tells them apart by their button text.
		RBtnItemListener aRBtnItemListener = new RBtnItemListener();

		itsHistogramRBtn = new JRadioButton(MenuBundle.getValue("HISTOGRAM_RBTN"));
		itsHistogramRBtn.setSelected(true);
		itsHistogramRBtn.setMnemonic(KeyEvent.VK_T);
		itsHistogramRBtn.addItemListener(aRBtnItemListener);

		itsCumulativeProbRBtn = new JRadioButton(MenuBundle.getValue("CUMULATIVE_PROBABILITY_RBTN"));
		itsCumulativeProbRBtn.addItemListener(aRBtnItemListener);
		itsCumulativeProbRBtn.setMnemonic(KeyEvent.VK_C);

		// Needs at least one ROI; with an empty ROI list, get(0) throws before any chart is built.
		String aFirstROIName = itsROINameList.get(0).toString();
		// Holds one intensity array per ROI in ROI order, with null for an ROI without scans. The
		// first chart always starts on ROI 0.
		List aAllROIsActualIntensityList = prepareAllROIsActualIntensityList();
		List aSeletedROIActualIntensityList = new ArrayList();
		aSeletedROIActualIntensityList.add(aAllROIsActualIntensityList.get(0));
		// Two or more ROIs get combo boxes, two single charts and a superimposed chart. A single
		// ROI gets one larger chart and no combo boxes.
		if (itsROINameList.size() != 1) {
			String aSecondROIName = itsROINameList.get(1).toString();
			itsFirstROIListCBox = new AutoComboBox(itsROINameList);
			itsFirstROIListCBox.setPreferredSize(new Dimension(95, 23));
			itsFirstROIListCBox.addActionListener(itsBtnListener);

			itsSecondROIListCBox = new AutoComboBox(itsROINameList);
			// The second window starts on the second ROI, so the two charts show different ROIs at
			// first.
			itsSecondROIListCBox.setSelectedIndex(1);
			itsSecondROIListCBox.setPreferredSize(new Dimension(95, 23));
			itsSecondROIListCBox.addActionListener(itsBtnListener);

			// Initializes the Superimposed Chart Panel
			itsSuperimposedChartPanel = new HistogramPanel(itsTopFrame, aAllROIsActualIntensityList, MenuBundle
					.getValue("SUPERIMPOSED_HISTOGRAM_TITLE"), itsActualIntensityLowerRange,
					itsActualIntensityUpperRange, itsNoOfBins,Color.RED);
			itsSuperimposedChartPanel.setPreferredSize(new Dimension(300, 238));
			// Counts the ROIs without data. If every entry is null, the superimposed plot gets no
			// dataset at all; for example, 3 ROIs that all lack scans give aCount 3, which equals
			// the list size.
			int aCount = 0;
			for (int i = 0; i < aAllROIsActualIntensityList.size(); i++) {
				if (aAllROIsActualIntensityList.get(i) == null) {
					aCount++;
				}
			}
			if (aCount == aAllROIsActualIntensityList.size()) {
				itsSuperimposedChartPanel.getChartPanel().getChart().getXYPlot().setDataset(null);
			}
			// Colors assigned per series by the superimposed panel, where index i belongs to ROI
			// i. The single charts, legend lines, maximized panels and
			// updateSingleAverageROIPlotSpectrum reuse them, so each ROI keeps one color
			// everywhere.
			itsSeriesColors = itsSuperimposedChartPanel.getAllSeriesColor();

			// Initializes the First Chart Panel
			itsFirstChartPanel = new HistogramPanel(itsTopFrame, aSeletedROIActualIntensityList, aFirstROIName,
					itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins, itsSeriesColors[0]);
			itsFirstChartPanel.setPreferredSize(new Dimension(300, 236));
			// An ROI with no scans gets a chart without a dataset, so it plots nothing.
			if (aAllROIsActualIntensityList.get(0) == null) {
				itsFirstChartPanel.getChartPanel().getChart().getXYPlot().setDataset(null);
			}

			// A new list is built instead of reusing the old one, because the first chart panel
			// already received the old list object.
			aSeletedROIActualIntensityList = new ArrayList();
			aSeletedROIActualIntensityList.add(aAllROIsActualIntensityList.get(1));
			// Initializes the Second Chart Panel
			itsSecondChartPanel = new HistogramPanel(itsTopFrame, aSeletedROIActualIntensityList, aSecondROIName,
					itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins, itsSeriesColors[1]);
			itsSecondChartPanel.setPreferredSize(new Dimension(300, 236));
			if (aAllROIsActualIntensityList.get(1) == null) {
				itsSecondChartPanel.getChartPanel().getChart().getXYPlot().setDataset(null);
			}

		} else {
			// Initializes the First Chart Panel
			itsFirstChartPanel = new HistogramPanel(itsTopFrame, aSeletedROIActualIntensityList, aFirstROIName,
					itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,Color.RED);
			// With a single ROI the chart is red and itsSeriesColors stays null;
			// getStatisticsPanel checks for that null before picking legend colors.
			itsFirstChartPanel.setPreferredSize(new Dimension(600, 540));
			if (aAllROIsActualIntensityList.get(0) == null) {
				itsFirstChartPanel.getChartPanel().getChart().getXYPlot().setDataset(null);
			}
		}
		aAllROIsActualIntensityList = null;

		itsExportHistogramBtn = new JButton(MenuBundle.getValue("EXPORT_HISTOGRAM_BTN_LBL"));
		itsExportHistogramBtn.addActionListener(itsBtnListener);
		itsExportHistogramBtn.setMnemonic(KeyEvent.VK_E);
		itsExportHistogramBtn.setPreferredSize(new Dimension(130, 23));

		itsExportDataFileBtn = new JButton(MenuBundle.getValue("EXPORT_DATAFILE_BTN_LBL"));
		itsExportDataFileBtn.addActionListener(itsBtnListener);
		itsExportDataFileBtn.setMnemonic(KeyEvent.VK_D);
		itsExportDataFileBtn.setPreferredSize(new Dimension(130, 23));
		// Exporting a data file needs at least one ROI with scans.
		if(!isROIHasData){
			itsExportDataFileBtn.setEnabled(false);
		}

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

		itsFileNameLabel = new JLabel(" " + itsStatisticalDataParameters.getFileName());
		itsSessionNameLabel = new JLabel(" " + itsStatisticalDataParameters.getSessionName());
		itsFrameNoLabel = new JLabel(" " + itsStatisticalDataParameters.getFrameName());
		// The same m/z text appears in the info table and, through itsActualMbyZValue, in every
		// probability label.
		itsMByZValueLbl = new JLabel(" " + itsImageDataParameters.getMZCurrentValue());
		itsActualMbyZValue = " " + itsImageDataParameters.getMZCurrentValue();
		itsCrossHairMbyZValue = new String[itsROINameList.size()];
		itsProbabilityValue = new String[itsROINameList.size()];
		// Each ROI starts with a crosshair value and a probability of "0" until
		// setProbabilityValue reports real values.
		int aInitialValue = 0;
		for (int i = 0; i < itsROINameList.size(); i++) {
			itsCrossHairMbyZValue[i] = aInitialValue + "";
			itsProbabilityValue[i] = aInitialValue + "";
		}

		// Display the specified Statistical Data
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
		itsStatisticsProbLbl = new JLabel[itsROINameList.size()];
		itsStatProbAndROILinePnl = new JPanel();

		// Sets the size of the OK and Cancel buttons
		itsOkBtn.setPreferredSize(new Dimension(75, 23));
		itsCancelBtn.setPreferredSize(new Dimension(75, 23));

		// The 2D image panel is built for the maximize dialog context and shows the frame's ROIs
		// over the reconstituted image.
		its2DImagePanel = new OpticalImagePanel((MVTopFrame) itsTopFrame);
		its2DImagePanel.setShownOnMaximizeDlg(true);
		its2DImagePanel.setPreferredSize(new Dimension(265, 170));
		// Get an Active Frames ROIList.
		ArrayList aROIArrayList = (ArrayList) Utility.createCopyOfObject( TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo()
				.getFrameViewROIList());
		// The ROI manager must be initialized with the list before setPanelForRoiList binds it to
		// this panel.
		its2DImagePanel.initializeRoiManager(aROIArrayList);
		its2DImagePanel.setPanelForRoiList();
		// Get the image editing parameters for this session
		ImageEditingParameters aImageEditingParameters = (ImageEditingParameters) Utility
				.createCopyOfObject(TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageEditingParameters());
		its2DImagePanel.setImageParameters(aImageEditingParameters);
		// Creates the Image
		BufferedImage aImage = MVImageManager.createImage(itsReConstituteImageInfo);
		its2DImagePanel.setImage("", aImage, IAppParameters.IMAGE_TYPE_2D, ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel())
				.getFrameViewFrameNumber(), itsImageDataParameters.getMZCurrentValue());
		its2DImagePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Sets the Layout of all the components that are displayed on the Panel.
	 */
	protected void setLayout() {

		// Charts go on the west side, a vertical separator in the center, and the image with the
		// statistics on the east side.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getLeftPanel(), BorderLayout.WEST);
		getContentPane().add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.CENTER);
		getContentPane().add(getRightPanel(), BorderLayout.EAST);
	}

	/**
	 * Returns the JPannel to display the Graph.
	 * 
	 * @return JPanel Graph Panel.
	 */
	public JPanel getLeftPanel() {

		JPanel aLeftPanel = new JPanel();
		aLeftPanel.setLayout(new BoxLayout(aLeftPanel, BoxLayout.Y_AXIS));
		aLeftPanel.setBorder(BorderFactory.createEmptyBorder(4, 7, 1, 10));

		JPanel aDisplayModesPanel = new JPanel();
		aDisplayModesPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue("DISPLAY_MODELS_PANEL_BORDER")));
		aDisplayModesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		aDisplayModesPanel.add(itsHistogramRBtn);
		aDisplayModesPanel.add(Box.createHorizontalStrut(60));
		aDisplayModesPanel.add(itsCumulativeProbRBtn);

		// The ButtonGroup makes the two radio buttons mutually exclusive, so a switch deselects
		// one button and selects the other.
		ButtonGroup aRBtnGroup = new ButtonGroup();
		aRBtnGroup.add(itsHistogramRBtn);
		aRBtnGroup.add(itsCumulativeProbRBtn);

		aLeftPanel.add(aDisplayModesPanel);

		JPanel aMaxBtnAndFirstChartPanel = new JPanel();
		aMaxBtnAndFirstChartPanel.setLayout(new BoxLayout(aMaxBtnAndFirstChartPanel, BoxLayout.Y_AXIS));
		// The maximize button's action command is the FIRST_HISTOGRAM_TITLE text; MaximizeListener
		// matches on exactly that string.
		aMaxBtnAndFirstChartPanel.add(getMaximizeBtnPanel(MenuBundle.getValue("FIRST_HISTOGRAM_TITLE")));
		aMaxBtnAndFirstChartPanel.add(itsFirstChartPanel);
		// A single ROI shows only the first chart, with no combo box row.
		if (itsROINameList.size() == 1) {
			aLeftPanel.add(aMaxBtnAndFirstChartPanel);
		} else {
			JPanel aROIListPanel = new JPanel();
			// GridLayout(0, 2) gives two equal columns and adds rows as needed, so the two combo
			// box rows and the two charts sit side by side.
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
			// The bottom and inner-side empty borders leave a small gap between the two chart
			// columns.
			aMaxBtnAndFirstChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 4));

			// First Chart
			aChartPanel.add(aMaxBtnAndFirstChartPanel);
			JPanel aMaxBtnAndSecondChartPanel = new JPanel();
			aMaxBtnAndSecondChartPanel.setLayout(new BoxLayout(aMaxBtnAndSecondChartPanel, BoxLayout.Y_AXIS));
			aMaxBtnAndSecondChartPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 5, 0));
			aMaxBtnAndSecondChartPanel.add(getMaximizeBtnPanel(MenuBundle.getValue("SECOND_HISTOGRAM_TITLE")));
			aMaxBtnAndSecondChartPanel.add(itsSecondChartPanel);

			// Second Chart
			aChartPanel.add(aMaxBtnAndSecondChartPanel);
			aLeftPanel.add(aChartPanel);

			JPanel aMaxBtnAndSuperimposedChartPnl = new JPanel();
			aMaxBtnAndSuperimposedChartPnl.setLayout(new BoxLayout(aMaxBtnAndSuperimposedChartPnl, BoxLayout.Y_AXIS));
			aMaxBtnAndSuperimposedChartPnl.add(getMaximizeBtnPanel(MenuBundle.getValue("SUPERIMPOSED_HISTOGRAM_TITLE")));
			aMaxBtnAndSuperimposedChartPnl.add(itsSuperimposedChartPanel);

			// Superimposed Chart
			aLeftPanel.add(aMaxBtnAndSuperimposedChartPnl);
		}

		// The export, print and help buttons sit right-aligned below the charts.
		JPanel aLeftButtonsPanel = new JPanel();
		aLeftButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		aLeftButtonsPanel.add(itsExportHistogramBtn);
		aLeftButtonsPanel.add(itsExportDataFileBtn);
		aLeftButtonsPanel.add(itsExportStatisticsBtn);
		aLeftButtonsPanel.add(itsPrintBtn);
		aLeftButtonsPanel.add(itsHelpBtn);
		aLeftPanel.add(aLeftButtonsPanel);
		return aLeftPanel;
	}

	/**
	 * Returns the Panel which contains the Maximize button.
	 * 
	 * @param theActionCommand
	 * @return JPanel The Maximize Button Panel.
	 */
	public JPanel getMaximizeBtnPanel(String theActionCommand) {

		// The maximize button carries theActionCommand. It must equal one of the three title texts
		// tested in MaximizeListener, which decides from it which chart to enlarge.
		JPanel aMaximizeButtonPanel = new JPanel();
		aMaximizeButtonPanel.setLayout(new BorderLayout());
		aMaximizeButtonPanel.setPreferredSize(new Dimension(20, 27));
		aMaximizeButtonPanel.setBorder(BorderFactory.createEtchedBorder());
		ClassLoader aImageLoader = this.getClass().getClassLoader();
		// The icon is loaded as a class-path resource, like the window icon.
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
	 * Returns the JPanel which will contain the ImagePanel, and the
	 * Statistical Data.
	 * 
	 * @return JPanel ImagePanel as well as the Statistical Data was returned.
	 */
	public JPanel getRightPanel() {

		JPanel aRightPanel = new JPanel();

		aRightPanel.setLayout(new BoxLayout(aRightPanel, BoxLayout.Y_AXIS));

		// An empty 25-pixel-high panel leaves room above the image so the right side lines up with
		// the radio button panel on the left.
		JPanel aRightToPPanel = new JPanel();
		aRightToPPanel.setPreferredSize(new Dimension(260, 25));
		aRightPanel.add(aRightToPPanel);
		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		// Panel to have the 2D Image
		JPanel aImagePanel = new JPanel();
		aImagePanel.setPreferredSize(new Dimension(230, 170));
		aImagePanel.setLayout(new BoxLayout(aImagePanel, BoxLayout.Y_AXIS));
		aImagePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		aImagePanel.add(its2DImagePanel);
		aRightPanel.add(aImagePanel);
		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		aRightPanel.add(getStatisticsPanel());
		aRightPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		// The button panel holds no buttons; only its empty border adds padding at the bottom.
		JPanel aRightButtonsPanel = new JPanel();
		aRightButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		aRightButtonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

		aRightPanel.add(aRightButtonsPanel);
		return aRightPanel;
	}

	/**
	 * Returns Panel to have the Statistical Data
	 * 
	 * @return JPanel Statistical Data Panel.
	 */
	public JPanel getStatisticsPanel() {

		JPanel aStatisticsPanel = new JPanel();
		aStatisticsPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		aStatisticsPanel.setBackground(Color.white);
		aStatisticsPanel.setPreferredSize(new Dimension(260, 420));
		aStatisticsPanel.setLayout(new BoxLayout(aStatisticsPanel, BoxLayout.Y_AXIS));

		// The first table pairs a column of field names with a column of values (file, session,
		// frame, m/z, then ROI names) inside a scroll pane.
		JPanel aFileInfoPanel = new JPanel();
		JScrollPane aFileInfoScrollPane = new JScrollPane(aFileInfoPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aFileInfoScrollPane.setViewportView(aFileInfoPanel);
		aFileInfoScrollPane.setMinimumSize(new Dimension(260, 140));
		aFileInfoScrollPane.setPreferredSize(new Dimension(260, 140));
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

		JLabel aMByZValueLbl = new JLabel(MenuBundle.getValue("M_BY_Z_FIELD_STATISTICS"));
		aMByZValueLbl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoLeftPanel.add(aMByZValueLbl);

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
		itsMByZValueLbl.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
		aFileInfoRightPanel.add(itsMByZValueLbl);

		// The left column gets n−1 blank rows below "ROI" so both GridLayout columns have the same
		// number of rows. With 3 ROIs, the left column has 5 field labels plus 2 blanks and the
		// right column has 4 values plus 3 names: 7 rows each.
		if (itsROINameList.size() > 1) {
			for (int i = 0; i < (itsROINameList.size() - 1); i++) {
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

		// The second table never scrolls vertically but scrolls horizontally when many ROI columns
		// no longer fit.
		JPanel aFileStatisticsPanel = new JPanel();
		JScrollPane aFileStatScrollPane = new JScrollPane(aFileStatisticsPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aFileStatScrollPane.setMinimumSize(new Dimension(260, 175));
		aFileStatScrollPane.setPreferredSize(new Dimension(260, 175));
		aFileStatScrollPane.setViewportView(aFileStatisticsPanel);
		aFileStatisticsPanel.setBackground(Color.white);
		aFileStatisticsPanel.setBorder(BorderFactory.createEmptyBorder(15, 7, 15, 7));
		aFileStatisticsPanel.setLayout(new BoxLayout(aFileStatisticsPanel, BoxLayout.X_AXIS));

		JPanel aFileStatisticsLeftPanel = new JPanel(new GridLayout(0, 1));
		aFileStatisticsLeftPanel.setBackground(Color.white);
		aFileStatisticsLeftPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
		// setting Left Panels of Statistical Ccomponent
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

		// end of setting Left Panels of Statistical Ccomponent
		// Initialize the Statistical Data

		for (int i = 0; i < itsROINameList.size(); i++) {
			itsROIStatisticsPanel[i] = new JPanel(new GridLayout(0, 1));
			itsROIStatisticsPanel[i].setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.BLACK));
			itsROIStatisticsPanel[i].setBackground(Color.white);
			// itsROINameLbl[i] is replaced here; the label created for the info table above stays
			// in that table.
			itsROINameLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROINames()[i]);
			itsROINameLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsROINameLbl[i]);
			// Columns are at least 55 pixels wide so short ROI names do not collapse them; longer
			// names keep their own preferred width.
			if (itsROINameLbl[i].getPreferredSize().width > 55) {
				itsROINameLbl[i].setMinimumSize(new Dimension(itsROINameLbl[i].getPreferredSize().width, itsROINameLbl[i]
						.getPreferredSize().height));
				itsROINameLbl[i]
						.setPreferredSize(new Dimension(itsROINameLbl[i].getPreferredSize().width, itsROINameLbl[i]
								.getPreferredSize().height));
			} else {
				itsROINameLbl[i].setMinimumSize(new Dimension(55, itsROINameLbl[i].getPreferredSize().height));
				itsROINameLbl[i].setPreferredSize(new Dimension(55, itsROINameLbl[i].getPreferredSize().height));
			}
			itsNoOfPixelValLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROIsNumOfPixels()[i]);
			itsNoOfPixelValLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			itsROIStatisticsPanel[i].add(itsNoOfPixelValLbl[i]);
			// A null mean means updateStatisticsAtSelectedMZvalue skipped this ROI because it has
			// no scans.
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
			// Empty ROIs get the N.A. text in both the labels and the statistics arrays. A later
			// statistics export and any call to updateROIStaticalData then show N.A. instead of
			// null.
			if( isROIShapeSizeZero ) {
				itsROIMeanValLbl[i].setText( itsNotAvaiableLabel );
				itsROIMedianValLbl[i].setText( itsNotAvaiableLabel );
				itsROIStandDaviationLbl[i].setText( itsNotAvaiableLabel );
				itsMinIntensityValLbl[i].setText(itsNotAvaiableLabel);
				itsMaxIntensityValLbl[i].setText(itsNotAvaiableLabel);
				itsSumIntensityValLbl[i].setText(itsNotAvaiableLabel);
				itsStatisticalDataParameters.getAllROIsMean()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMedian()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsStdDeviation()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMinIntensity()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsMaxIntensity()[i] = itsNotAvaiableLabel;
				itsStatisticalDataParameters.getAllROIsSumIntensity()[i] = itsNotAvaiableLabel;
			}
		}

		aStatisticsPanel.add(aFileStatScrollPane);
		// end of setting Statistical data panel
		JPanel aPlotColorPanel = new JPanel();
		JScrollPane aPlotColorScrollPane = new JScrollPane(aPlotColorPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		aPlotColorScrollPane.setViewportView(aPlotColorPanel);
		aPlotColorScrollPane.setMinimumSize(new Dimension(260, 105));
		aPlotColorScrollPane.setPreferredSize(new Dimension(260, 105));
		aPlotColorPanel.setBackground(Color.white);
		aPlotColorPanel.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
		aPlotColorPanel.setLayout(new BoxLayout(aPlotColorPanel, BoxLayout.Y_AXIS));

		// Panel to have the probability of each ROI and the plot line colors

		itsStatProbAndROILinePnl.setLayout(new BoxLayout(itsStatProbAndROILinePnl, BoxLayout.X_AXIS));

		// The third area lists ROI names next to their probability text; it appears only in
		// cumulative mode.
		JPanel aROINamePanel = new JPanel(new GridLayout(0, 1));
		aROINamePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.black));
		aROINamePanel.setBackground(Color.white);

		JPanel aStatProbPanel = new JPanel(new GridLayout(0, 1));
		aStatProbPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Color.black));
		aStatProbPanel.setBackground(Color.white);

		// Initialize the ROI names, probabilities and plot lines
		for (int i = 0; i < itsROINameList.size(); i++) {
			itsROINameLbl[i] = new JLabel(itsStatisticalDataParameters.getAllROINames()[i]);
			itsROINameLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			aROINamePanel.add(itsROINameLbl[i]);
			// Name cells are at least 30 pixels wide and 4 pixels taller than their text.
			if (itsROINameLbl[i].getPreferredSize().width > 30) {
				itsROINameLbl[i].setMinimumSize(new Dimension(itsROINameLbl[i].getPreferredSize().width,
						itsROINameLbl[i].getPreferredSize().height + 4));
				itsROINameLbl[i].setPreferredSize(new Dimension(itsROINameLbl[i].getPreferredSize().width,
						itsROINameLbl[i].getPreferredSize().height + 4));
			} else {
				itsROINameLbl[i].setMinimumSize(new Dimension(30, itsROINameLbl[i].getPreferredSize().height + 4));
				itsROINameLbl[i].setPreferredSize(new Dimension(30, itsROINameLbl[i].getPreferredSize().height + 4));
			}

			// Built from itsActualMbyZValue plus this ROI's crosshair and probability strings.
			// With an m/z of " 500.2" it starts as " P [Abundance of m/z 500.2 < 0 = 0] ";
			// setProbabilityValue rebuilds the same text later.
			itsStatisticsProbLbl[i] = new JLabel(" P [Abundance of m/z" + itsActualMbyZValue + " < "
					+ itsCrossHairMbyZValue[i] + " = " + itsProbabilityValue[i] + "] ");
			itsStatisticsProbLbl[i].setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
			aStatProbPanel.add(itsStatisticsProbLbl[i]);
			// A legend line is created only for ROIs with scans; for the others itsROIPColorPnl[i]
			// stays null.
			if( ( (List)itsScansInAllROIsList.get(i)).size()!=0) {
				itsROIPColorPnl[i] = new JPanel(new FlowLayout(FlowLayout.LEFT));
				itsROIPColorPnl[i].setBackground(Color.white);
				Color aColor = null;
				// itsSeriesColors is null only with a single ROI, whose chart is drawn in red, so
				// the legend uses red as well.
				if( itsSeriesColors ==null) {
					aColor = Color.RED;
				} else {
					aColor = itsSeriesColors[i];					
				}
				StraightLine aROIPlotSpectLine = new StraightLine(aColor);
				aROIPlotSpectLine.setPreferredSize(new Dimension(60, 10));
				itsROIPColorPnl[i].add(aROIPlotSpectLine);
				// The third label for this index; for ROIs with scans, the array ends up holding
				// these legend labels.
				itsROINameLbl[i] = new JLabel(" " + itsROINameList.get(i));
				itsROIPColorPnl[i].add(itsROINameLbl[i]);				
			}
		}

		itsStatProbAndROILinePnl.add(aROINamePanel);
		itsStatProbAndROILinePnl.add(aStatProbPanel);
		aPlotColorPanel.add(itsStatProbAndROILinePnl);
		// Hidden until RBtnItemListener switches to cumulative mode.
		itsStatProbAndROILinePnl.setVisible(false);
		// Uses the same non-empty test as above, so no null legend panel is ever added.
		for( int i=0; i<itsROINameList.size(); i++) {
			if( ( (List)itsScansInAllROIsList.get(i)).size()!=0) {
				aPlotColorPanel.add(itsROIPColorPnl[i]);							
			}
		}
		aStatisticsPanel.add(aPlotColorScrollPane);
		return aStatisticsPanel;
	}

	/**
	 * Method to handle Action Event Occured.
	 * 
	 * @param theEvent
	 */
	protected void actions(ActionEvent theEvent) {

		// Dispatches on the component that fired the event; the combo boxes are tested last.
		if (itsExportHistogramBtn == theEvent.getSource()) {
			// The status bar text is set on the panel that shows all ROIs, the superimposed chart
			// or the only chart, before the export call.
			if (itsROINameList.size() > 1) {
				itsSuperimposedChartPanel.getStatusBar().setText(
						" # " + MenuBundle.getValue("SUPERIMPOSED_HISTOGRAM_TITLE"));
			} else {
				itsFirstChartPanel.getStatusBar().setText(" # " + itsROINameList.get(0).toString());
			}
			itsTopFrame.getExportAndPrintManager().exportHistogramForRois();
		} else if( itsExportDataFileBtn == theEvent.getSource() ) {
			// Collects the indexes of ROIs with at least one scan, in ROI order; for example,
			// scan-list sizes [4, 0, 7] give [0, 2].
			List aNonZeroSizeROIIndexList = new ArrayList();
			for( int aROIIndex=0; aROIIndex<itsROINameList.size(); aROIIndex++) {
				if( ((List)itsScansInAllROIsList.get(aROIIndex)).size()!=0) {
					aNonZeroSizeROIIndexList.add(aROIIndex);
				}
			}
			// The default file name is the data file name, "_" and the current m/z of the active
			// frame's image parameters.
			String aDefaultFileName=""+TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName()+"_"
				+TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue();
			// The histogram-or-cumulative mode comes from the panel that shows all ROIs.
			if(itsROINameList.size()>1) {
				itsTopFrame.getExportAndPrintManager().exportHistogramDataFileForROI(aDefaultFileName,
						itsSuperimposedChartPanel.isHistogramModeSelected(),aNonZeroSizeROIIndexList,itsROINameList );
			}else {
				itsTopFrame.getExportAndPrintManager().exportHistogramDataFileForROI(aDefaultFileName,
						itsFirstChartPanel.isHistogramModeSelected(),aNonZeroSizeROIIndexList,itsROINameList );
			}			
		} else {
			if (itsExportStatisticsBtn == theEvent.getSource()) {
				// The default statistics file name wraps the m/z in parentheses: name + "_(" + m/z
				// + ")".
				String aDefaultFileName = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName()
						+ "_(" + itsImageDataParameters.getMZCurrentValue() + ")";
				itsTopFrame.getExportAndPrintManager().exportStatisticsOfROIs(aDefaultFileName,
						itsStatisticalDataParameters, false);
			} else if (itsPrintBtn == theEvent.getSource()) {
				if (itsROINameList.size() > 1) {
					itsTopFrame.getExportAndPrintManager().printHistogram(itsSuperimposedChartPanel);
				} else {
					itsTopFrame.getExportAndPrintManager().printHistogram(itsFirstChartPanel);
				}
			} else if (itsHelpBtn == theEvent.getSource()) {
				// A failure to open help is printed and the dialog stays open.
				try {
					HelpDialog aHelpDialog = new HelpDialog(itsTopFrame, itsHelpFileName + ".htm");
					aHelpDialog.showHelp();
				} catch (Exception theExcep) {
					theExcep.printStackTrace();
				}
			} else if (itsFirstROIListCBox == theEvent.getSource()) {
				// Combo events only occur with several ROIs. The selected index equals the ROI
				// index because both combo boxes were built from itsROINameList.
				JComboBox aFirstROIListCBox = (JComboBox) theEvent.getSource();
				String aSelectedROIName = (String) aFirstROIListCBox.getSelectedItem();
				int aROIIndex = itsFirstROIListCBox.getSelectedIndex();
				updateSingleAverageROIPlotSpectrum(itsFirstChartPanel, aSelectedROIName, aROIIndex);
			} else if (itsSecondROIListCBox == theEvent.getSource()) {
				JComboBox aSecondROIListCBox = (JComboBox) theEvent.getSource();
				String aSelectedROIName = (String) aSecondROIListCBox.getSelectedItem();
				int aROIIndex = itsSecondROIListCBox.getSelectedIndex();
				updateSingleAverageROIPlotSpectrum(itsSecondChartPanel, aSelectedROIName, aROIIndex);
			}
		}
	}

	/**
	 * A label that paints only a 3-pixel horizontal line in its color, used as a legend sample.
	 * paint is replaced, so label text is never drawn.
	 */
	public class StraightLine extends JLabel {

		Color itsLineColor;

		public StraightLine(Color theLineColor) {
			itsLineColor = theLineColor;
		}

		public void paint(Graphics g) {
			Dimension aDimension = getSize();
			g.setColor(itsLineColor);
			Graphics2D g2 = (Graphics2D) g;
			g2.setStroke(new BasicStroke(3.0f));
			// The line runs across the full width at half the height; a 60×10 label gets its line
			// at y = 5.
			g2.drawLine(0, aDimension.height / 2, aDimension.width, aDimension.height / 2);
		}
	}

	/**
	 * This method returns Array of Actual Intensity Value from the List
	 * of scan Corresponding to the Selected ROI by limiting in the based on the
	 * Lower Range and Uper Range Values.
	 * 
	 * @param theScanNumInRoiList
	 * @return double[].
	 */
	private double[] getActualIntensityArray(List theScanNumInRoiList) {
		// An ROI without scans yields null, which initializeComponents and the chart panels treat
		// as "no data".
		if (theScanNumInRoiList.size() == 0) {
			return null;
		}
		// The range updates below go to the object returned by createCopyOfObject, not to the
		// active frame's parameter object.
		ImageDataParameters aImageDataParameters = (ImageDataParameters) Utility
				.createCopyOfObject(TopFrame.ACTIVE_FRAME.getImageDataParameters());
		int aScansInRoiListCount = theScanNumInRoiList.size();
		short aRelativeIntensity[] = new short[aScansInRoiListCount];
		List aImageCoordinateList = itsReConstituteImageInfo.getImageCoordinateList();
		List aNormalizedRelativeIntensityList = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getReConstituteImageInfo()
				.getNormalizedRelativeIntensityList();
		for (int aScanIndex = 0; aScanIndex < aScansInRoiListCount; aScanIndex++) {
			// Scan numbers start at 1 while the lists start at 0, hence the minus one.
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			int aCordinateListIndex = aScanNum - 1;
			// Normalized relative intensities are used whenever that list is non-empty; otherwise
			// each image coordinate's own relative intensity is used.
			if (aNormalizedRelativeIntensityList.size() != 0) {
				aRelativeIntensity[aScanIndex] = ((Short) aNormalizedRelativeIntensityList
						.get(aCordinateListIndex)).shortValue();
			} else {
				aRelativeIntensity[aScanIndex] = ((ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex))
						.getRelativeIntensity();
			}
		}
		// Array to store the Convreted Actual Intensity Value
		double aConvertedActualIntensity[] = new double[aScansInRoiListCount];
		// updating the Highest and Lowest intensity for current m by z value
		aImageDataParameters.updateHighestIntensityForCurrentMbyZValue((float) itsActualIntensityUpperRange);
		aImageDataParameters.setLowestIntensityForCurrentMbyZValue((float) itsActualIntensityLowerRange);
		float H = aImageDataParameters.getH();
		float Mk = aImageDataParameters.getHighestIntensityForCurrentMbyZValue();
		for (int aScanIndex = 0; aScanIndex < aScansInRoiListCount; aScanIndex++) {
			// update Relative Intensity
			short aUpdatedRelativeIntensity = Utility.getUpdatedRelativeIntensity(aImageDataParameters,
					aRelativeIntensity[aScanIndex]);
			// Worked example with H 255, Mk 1000 and an updated value of 100: 100×255/1000 = 25.5,
			// which rounds to 26, and 26×1000/255 ≈ 101.96.
			short aConvertedRelativeIntensity = (short) (Math.round((float) aUpdatedRelativeIntensity * H / Mk));
			aConvertedActualIntensity[aScanIndex] = ((float) aConvertedRelativeIntensity * Mk) / 255.0f;
		}
		ArrayList aSelectedIntensityList = new ArrayList();
		// Keeps only values whose rounded value lies within the range, bounds included. 101.96
		// rounds to 102, so it is kept for 0..500 and dropped for 150..500. The result can be
		// shorter than the scan list, or empty.
		for (int i = 0; i < aConvertedActualIntensity.length; i++) {
			if (Math.round(aConvertedActualIntensity[i]) >= itsActualIntensityLowerRange
					&& Math.round(aConvertedActualIntensity[i]) <= itsActualIntensityUpperRange) {
				aSelectedIntensityList.add(Double.valueOf(aConvertedActualIntensity[i]));
			}
		}

		// The kept values are unboxed back into a primitive array in their original order.
		double aConvertedActualIntensityArray[] = new double[aSelectedIntensityList.size()];
		for (int j = 0; j < aSelectedIntensityList.size(); j++) {
			aConvertedActualIntensityArray[j] = Double.parseDouble(aSelectedIntensityList.get(j).toString());
		}
		return aConvertedActualIntensityArray;
	}

	/**
	 * Class to Maximize the Plot Spectrum Window Dialog
	 */
	class MaximizeListener implements ActionListener {

		/**
		 * Builds a fresh 800×600 HistogramPanel, in the current display mode, for the chart whose
		 * maximize button fired, and shows it in a separate dialog.
		 */
		public void actionPerformed(ActionEvent theEvent) {

			String aTitle = "";
			int aSelectedROIIndex = -1;
			HistogramPanel aPanel = null;

			if (theEvent.getActionCommand().equals(MenuBundle.getValue("FIRST_HISTOGRAM_TITLE"))) {
				// With a single ROI the index is 0 and the color is red, matching the small chart.
				if (itsROINameList.size() == 1) {
					aSelectedROIIndex = 0;

					if (isHisogramSelected) {
						// Returns null for an ROI without scans, so the maximized panel then has
						// no data.
						XYDataset theXYDataset = getDataSetOfPlotSpectrum(aSelectedROIIndex);
						aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
								itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
								Color.RED, true);
					} else {
						XYDataset theXYDataset = getDataSetOfCumulativeProb(aSelectedROIIndex);
						aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
								itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
								Color.RED, false);
					}
					// The title and the ROI name are joined without a space, whereas the second
					// window's title inserts one.
					aTitle = MenuBundle.getValue("FIRST_HISTOGRAM_TITLE") + itsROINameList.get(0);
				} else {
					// With several ROIs, the index comes from the first combo box and the color
					// from itsSeriesColors at that index.
					aSelectedROIIndex = itsFirstROIListCBox.getSelectedIndex();
					if (isHisogramSelected) {
						XYDataset theXYDataset = getDataSetOfPlotSpectrum(aSelectedROIIndex);
						aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
								itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
								itsSeriesColors[aSelectedROIIndex], true);
					} else {
						XYDataset theXYDataset = getDataSetOfCumulativeProb(aSelectedROIIndex);
						aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
								itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
								itsSeriesColors[aSelectedROIIndex], false);
					}
					aTitle = MenuBundle.getValue("FIRST_HISTOGRAM_TITLE") + itsFirstROIListCBox.getSelectedItem();
				}
				aPanel.setPreferredSize(new Dimension(800, 600));
			} else if (theEvent.getActionCommand().equals(MenuBundle.getValue("SECOND_HISTOGRAM_TITLE"))) {
				aSelectedROIIndex = itsSecondROIListCBox.getSelectedIndex();
				if (isHisogramSelected) {
					XYDataset theXYDataset = getDataSetOfPlotSpectrum(aSelectedROIIndex);
					aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
							itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
							itsSeriesColors[aSelectedROIIndex], true);
				} else {
					XYDataset theXYDataset = getDataSetOfCumulativeProb(aSelectedROIIndex);
					aPanel = new HistogramPanel(theXYDataset, itsROINameList.get(aSelectedROIIndex).toString(),
							itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins,
							itsSeriesColors[aSelectedROIIndex], false);
				}

				aPanel.setPreferredSize(new Dimension(800, 600));
				aTitle = MenuBundle.getValue("SECOND_HISTOGRAM_TITLE") + " "
						+ itsSecondROIListCBox.getSelectedItem();
			} else if (theEvent.getActionCommand().equals(MenuBundle.getValue("SUPERIMPOSED_HISTOGRAM_TITLE"))) {
				// The superimposed case reuses the dataset already in the superimposed panel's
				// plot rather than rebuilding it, then applies the per-series colors for the
				// current mode.
				XYPlot aXyPlot = itsSuperimposedChartPanel.getChartPanel().getChart().getXYPlot();

				aTitle = MenuBundle.getValue("SUPERIMPOSED_HISTOGRAM_TITLE");
				if (isHisogramSelected) {
					// In histogram mode the plot's dataset is cast to HistogramDataset and colored
					// as bars; in cumulative mode it is passed as a general XYDataset and colored
					// as curves.
					aPanel = new HistogramPanel((HistogramDataset) aXyPlot.getDataset(), aTitle,
							itsActualIntensityLowerRange, itsActualIntensityUpperRange, itsNoOfBins, null, true);
					aPanel.setSeriesPaintForMaxSuperImposed(itsSeriesColors);
				} else {
					aPanel = new HistogramPanel(aXyPlot.getDataset(), aTitle, itsActualIntensityLowerRange,
							itsActualIntensityUpperRange, itsNoOfBins, null, false);
					aPanel.setSeriesPaintSuperImposedCumCurve(itsSeriesColors);

				}
				aPanel.setPreferredSize(new Dimension(800, 600));
			}
			aPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			boolean isHighResolutionDlg = false;
			boolean isResizable = false;
			// Opens as a normal-resolution dialog that cannot be resized.
			SeparateMaximizeDialog aSeparateDialog = new SeparateMaximizeDialog(itsTopFrame, aTitle, aPanel,
					isHighResolutionDlg, isResizable);
			aSeparateDialog.showDlg();
		}
	}

	/**
	 * Uses a TreeMap so entries iterate by ascending scan number, whatever the point order; a
	 * repeated scan number replaces its earlier entry.
	 */
	private Map getScanAndPeakDataMap(List theScanNumInRoiList) {
		Map aScanAndPeakDataMap = new TreeMap();
		for (int aScanIndex = 0; aScanIndex < theScanNumInRoiList.size(); aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			SpecificScanDataInfo aSpecificScanDataInfo = null;
			// Full scan data is read for the first scan and for every scan of imzML files; other
			// scans get only their intensity values.
			if (aScanIndex == 0 || itsDataFileHeaderInfo.getFileFormatType() == IAppParameters.IMZML_FILE_FORMAT) {
				aSpecificScanDataInfo = DBModuleFactory.getImageModule().getSpecificScanDataInfo(
						itsDataFileHeaderInfo, aScanNum);
			} else {
				aSpecificScanDataInfo = DBModuleFactory.getImageModule()
						.getSpecificScanIntensityValues(itsDataFileHeaderInfo, aScanNum);
			}
			aScanAndPeakDataMap.put(aScanNum, aSpecificScanDataInfo);
		}
		return aScanAndPeakDataMap;
	}

	/**
	 * Works in two passes: first the sum and mean, then the squared deviations and a sorted copy
	 * for median, min and max. It expects at least one scan, and updateStatisticsAtSelectedMZvalue
	 * only calls it for non-empty lists.
	 */
	public void calculateStatisticsAtSelectedMZ(List theScanNumInRoiList, int theROIIndex) {
		List aCorrespondingIntensityList = new ArrayList();
		float aSelectedIndexIntensityMean = 0;
		float aMeanForNRIntensity = 0;
		// Variable to store Sum of Squared deviations from the mean
		double aSquaredIntensitySumValue = 0;
		double aStdDeviationValue = 0;
		int aScansInROICount = theScanNumInRoiList.size();
		float aSumIntensity = 0;
		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			// The absolute intensity array is indexed by scan number minus one.
			float aNewIntensityValue = itsAbsoluteIntensityValuesInFloat[aScanNum - 1];
			aSumIntensity += aNewIntensityValue;
		}
		// Worked example with intensities 2, 4, 6 and 8: the sum is 20 and the mean is 5.
		aMeanForNRIntensity = aSumIntensity / aScansInROICount;
		// store the Selected Index Intensity Mean Value
		aSelectedIndexIntensityMean = aSumIntensity / aScansInROICount;
		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());

			float aNewIntensityValue = itsAbsoluteIntensityValuesInFloat[aScanNum - 1];
			aSquaredIntensitySumValue += Math.pow((aNewIntensityValue - aMeanForNRIntensity), 2);
			// add the Intensity Value to the List
			aCorrespondingIntensityList.add(Float.valueOf(aNewIntensityValue));
		}
		// Calculate Standard Deviation
		if (aScansInROICount - 1 > 0) {
			aStdDeviationValue = Math.sqrt((aSquaredIntensitySumValue / (aScansInROICount - 1)));
		}
		Collections.sort(aCorrespondingIntensityList);
		float aMedianValue = 0;
		// For even n the median averages the sorted entries at (n−1)/2 and the one after it: n = 4
		// uses indexes 1 and 2, giving (4+6)/2 = 5. For odd n it takes index n/2, so n = 5 takes
		// index 2.
		if (aScansInROICount % 2 == 0) {
			aMedianValue = (Float.parseFloat(aCorrespondingIntensityList.get((aScansInROICount - 1) / 2).toString()) + Float
					.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) / 2) + 1).toString())) / 2f;
		} else {
			aMedianValue = Float
					.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) + 1) / 2).toString());
		}
		// After sorting, the first entry is the minimum and the last is the maximum.
		float aMinValue = Float.parseFloat(aCorrespondingIntensityList.get(0).toString());
		float aMaxValue = Float.parseFloat(aCorrespondingIntensityList.get(aScansInROICount - 1).toString());
		// Every value is stored as a string with a leading space, formatted with "#.##"; for
		// example 2.58198 becomes " 2.58".
		itsStatisticalDataParameters.getAllROIsMean()[theROIIndex] = " "
				+ itsDecimalFormat.format(aSelectedIndexIntensityMean);
		itsStatisticalDataParameters.getAllROIsMedian()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMedianValue);
		itsStatisticalDataParameters.getAllROIsStdDeviation()[theROIIndex] = " "
				+ itsDecimalFormat.format(aStdDeviationValue);
		itsStatisticalDataParameters.getAllROIsMinIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMinValue);
		itsStatisticalDataParameters.getAllROIsMaxIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMaxValue);
		itsStatisticalDataParameters.getAllROIsSumIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aSumIntensity);
		// The labels exist only after construction finishes, so during the constructor only the
		// arrays are updated.
		if (isInitializeComponent) {
			updateROIStaticalData();
		}
	}

	/**
	 * Same two-pass statistics as calculateStatisticsAtSelectedMZ, but the values come from the
	 * normalized relative intensity list, read at the scan's position in the ROI list, then scaled
	 * by Mk/Mi and rounded.
	 */
	public void calculateStatisticsAtSelectedMZForNormalizedImage(List theScanNumInRoiList, int theROIIndex) {
		List aCorrespondingIntensityList = new ArrayList();
		float aSelectedIndexIntensityMean = 0;
		float aMeanForNRIntensity = 0;
		// Variable to store Sum of Squared deviations from the mean
		double aSquaredIntensitySumValue = 0;
		double aStdDeviationValue = 0;
		int aScansInROICount = theScanNumInRoiList.size();
		List aImageCoordinateList = itsReConstituteImageInfo.getImageCoordinateList();
		float aSumIntensity = 0;
		float Mk = itsImageDataParameters.getHighestIntensityForCurrentMbyZValue();
		float H = itsImageDataParameters.getH();
		// Mi equals Mk, so the scale factor is 1 whenever Mk is nonzero, and each value is the
		// stored short itself; 37 stays 37.0.
		float Mi = Mk;
		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			int aCordinateListIndex = aScanNum - 1;
			ImageCoordinate aImageCoordinate = (ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex);
			short aIntensityValue = ((Short) itsReConstituteImageInfo.getNormalizedRelativeIntensityList().get(
					aScanIndex)).shortValue();
			float aNewIntensityValue = Math.round((float) aIntensityValue * Mk / Mi);
			aSumIntensity += aNewIntensityValue;
		}
		aMeanForNRIntensity = aSumIntensity / aScansInROICount;
		// store the Selected Index Intensity Mean Value
		aSelectedIndexIntensityMean = aSumIntensity / aScansInROICount;
		for (int aScanIndex = 0; aScanIndex < aScansInROICount; aScanIndex++) {
			int aScanNum = Integer.parseInt(theScanNumInRoiList.get(aScanIndex).toString());
			int aCordinateListIndex = aScanNum - 1;
			ImageCoordinate aImageCoordinate = (ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex);
			short aIntensityValue = ((Short) itsReConstituteImageInfo.getNormalizedRelativeIntensityList().get(
					aScanIndex)).shortValue();
			float aNewIntensityValue = Math.round((float) aIntensityValue * Mk / Mi);
			aSquaredIntensitySumValue += Math.pow((aNewIntensityValue - aMeanForNRIntensity), 2);
			// add the Normalized Relative Intensity Value to the List
			aCorrespondingIntensityList.add(Float.valueOf(aNewIntensityValue));
		}
		// Calculate Standard Deviation
		if (aScansInROICount - 1 > 0) {
			aStdDeviationValue = Math.sqrt((aSquaredIntensitySumValue / (aScansInROICount - 1)));
		}
		Collections.sort(aCorrespondingIntensityList);
		float aMedianValue = 0;
		if (aScansInROICount % 2 == 0) {
			aMedianValue = (Float.parseFloat(aCorrespondingIntensityList.get((aScansInROICount - 1) / 2).toString()) + Float
					.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) / 2) + 1).toString())) / 2f;
		} else {
			aMedianValue = Float
					.parseFloat(aCorrespondingIntensityList.get(((aScansInROICount - 1) + 1) / 2).toString());
		}
		float aMinValue = Float.parseFloat(aCorrespondingIntensityList.get(0).toString());
		float aMaxValue = Float.parseFloat(aCorrespondingIntensityList.get(aScansInROICount - 1).toString());
		// store the statistics in String format
		itsStatisticalDataParameters.getAllROIsMean()[theROIIndex] = " "
				+ itsDecimalFormat.format(aSelectedIndexIntensityMean);
		itsStatisticalDataParameters.getAllROIsMedian()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMedianValue);
		itsStatisticalDataParameters.getAllROIsStdDeviation()[theROIIndex] = " "
				+ itsDecimalFormat.format(aStdDeviationValue);
		itsStatisticalDataParameters.getAllROIsMinIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMinValue);
		itsStatisticalDataParameters.getAllROIsMaxIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aMaxValue);
		itsStatisticalDataParameters.getAllROIsSumIntensity()[theROIIndex] = " "
				+ itsDecimalFormat.format(aSumIntensity);
		if (isInitializeComponent) {
			updateROIStaticalData();
		}
	}

	/**
	 * Method to update the Statistics on the Selected M by Z Value.
	 */
	private void updateStatisticsAtSelectedMZvalue() {
		boolean isNORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION_Selected = false;
		if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW) {
			Map aMVNodeDetailInfoMap = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap();
			if (aMVNodeDetailInfoMap.size() != 0) {
				MVNodeDetailInfo aMVNodeDetailInfo = (MVNodeDetailInfo) aMVNodeDetailInfoMap.get(TopFrame.ACTIVE_FRAME
						.getFrameViewSelectedFrameNumber());
				if (aMVNodeDetailInfo != null
						&& aMVNodeDetailInfo.getNormalizedImageType() == MVNodeDetailInfo.NORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION) {
					isNORMALIZED_IMAGE_NORMALIZED_SPATIAL_DISTRIBUTION_Selected = true;
				}
			}
		}
		// ROIs without scans are skipped and keep a null mean, which getStatisticsPanel turns into
		// N.A.
		for (int aROIIndex = 0; aROIIndex < itsScansInAllROIsList.size(); aROIIndex++) {
			List aScansInROIList = (List) itsScansInAllROIsList.get(aROIIndex);
			if (aScansInROIList.size() != 0) {
				calculateStatisticsAtSelectedMZ(aScansInROIList, aROIIndex);
			}
		}
	}

	public ImageDataParameters getImageDataParameters() {
		return itsImageDataParameters;
	}

	/**
	 * Copies the six computed statistic strings of every ROI into their labels; name and
	 * pixel-count labels are not touched. It needs the label arrays filled by getStatisticsPanel,
	 * which is why callers check isInitializeComponent first.
	 */
	private void updateROIStaticalData() {
		for (int aROIIndex = 0; aROIIndex < itsROINameList.size(); aROIIndex++) {
			itsROIMeanValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMean()[aROIIndex]);
			itsROIMedianValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMedian()[aROIIndex]);
			itsROIStandDaviationLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsStdDeviation()[aROIIndex]);
			itsMinIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMinIntensity()[aROIIndex]);
			itsMaxIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsMaxIntensity()[aROIIndex]);
			itsSumIntensityValLbl[aROIIndex].setText(itsStatisticalDataParameters.getAllROIsSumIntensity()[aROIIndex]);
		}
	}

	/**
	 * Replaces both the histogram and the cumulative dataset of the chosen panel, so a later mode
	 * switch still shows the selected ROI. It recolors the first series with that ROI's color and
	 * resets the status bar to position [0.0, 0.0] with the ROI name.
	 */
	private void updateSingleAverageROIPlotSpectrum(HistogramPanel theSelectedSingleAvgPlotSpectPanel,
			String theSelectedROIName, int theROIIndex) {
		// For an ROI without scans both datasets are null, leaving both charts of that panel
		// empty.
		HistogramDataset aDataset = getDataSetOfPlotSpectrum(theROIIndex);
		XYDataset aXYDataset = getDataSetOfCumulativeProb(theROIIndex);
		theSelectedSingleAvgPlotSpectPanel.getHistogramChart().getXYPlot().setDataset(aDataset);
		theSelectedSingleAvgPlotSpectPanel.getCumulativeProbChart().getXYPlot().setDataset(aXYDataset);
		((XYBarRenderer) theSelectedSingleAvgPlotSpectPanel.getHistogramChart().getXYPlot().getRenderer())
				.setSeriesPaint(SpectrumPanel.FIRST_SERIES_INDEX, itsSeriesColors[theROIIndex]);
		((XYSplineRenderer) theSelectedSingleAvgPlotSpectPanel.getCumulativeProbChart().getXYPlot().getRenderer())
		.setSeriesPaint(SpectrumPanel.FIRST_SERIES_INDEX, itsSeriesColors[theROIIndex]);
		theSelectedSingleAvgPlotSpectPanel.setSpectrumName(theSelectedROIName);
		theSelectedSingleAvgPlotSpectPanel.getStatusBar().setText(
				" Position : [ 0.0, 0.0 ], # " + theSelectedROIName);
	}

	/**
	 * Returns the dataset already held by the panel that shows all ROIs, taken at the ROI's index.
	 * The new HistogramDataset is replaced in both branches.
	 */
	private HistogramDataset getDataSetOfPlotSpectrum(int theROIIndex) {
		if( ( (List)itsScansInAllROIsList.get(theROIIndex)).size()==0) {
			return null;
		}		
		HistogramDataset aDataset = new HistogramDataset();
		if (itsROINameList.size() > 1) {
			aDataset = (HistogramDataset) itsSuperimposedChartPanel.getDataSetList().get(theROIIndex);
		} else {
			aDataset = (HistogramDataset) itsFirstChartPanel.getDataSetList().get(theROIIndex);
		}

		return aDataset;
	}

	/**
	 * Wraps the ROI's series from the cumulative chart of the panel that shows all ROIs in a new
	 * collection, so the receiving chart plots only that ROI. With one ROI the index is 0.
	 */
	private XYSeriesCollection getDataSetOfCumulativeProb(int theROIIndex) {		
		if( ( (List)itsScansInAllROIsList.get(theROIIndex)).size()==0) {
			return null;
		}
		XYSeriesCollection aDataset = new XYSeriesCollection();
		if (itsROINameList.size() > 1) {
			aDataset.addSeries(((XYSeriesCollection)itsSuperimposedChartPanel.getCumulativeProbChart().getXYPlot()
					.getDataset()).getSeries(theROIIndex));
		} else {
			aDataset.addSeries(((XYSeriesCollection)itsFirstChartPanel.getCumulativeProbChart()
					.getXYPlot().getDataset()).getSeries(theROIIndex));
		}
		return aDataset;
	}

	/**
	 * Adds one name and one scan list per ROI, in the ROI manager's order. If the manager has no
	 * ROIs, nothing is added and the statistics arrays are not initialized.
	 */
	private void initializeROINameAndScanInROIList() {
		List aROIList = itsTopFrame.getROIManager().getRoiList();
		itsScansInAllROIsList = new ArrayList();
		if (aROIList.size() != 0) {
			itsStatisticalDataParameters.initializeAllROIsDataArrays(aROIList.size());
			for (int aROIIndex = 0; aROIIndex < aROIList.size(); aROIIndex++) {
				Roi aRoi = (Roi) aROIList.get(aROIIndex);
				itsROINameList.add(aRoi.getRoiName());
				List aScansInROIList = new ArrayList();
				List aPointsList = aRoi.getROIPointsList();
				for (int aPointIndex = 0; aPointIndex < aPointsList.size(); aPointIndex++) {
					Point aRoiPoint = (Point) aPointsList.get(aPointIndex);
					// Each ROI point is mapped to a scan number through the header. Numbers
					// outside 1..scan count are dropped; with 400 scans, 0 and 401 are discarded.
					// Repeated scan numbers are not removed.
					int aScanNum = itsDataFileHeaderInfo.getScanNumber((int) aRoiPoint.getX(), (int) aRoiPoint.getY());
					if (aScanNum >= 1 && aScanNum <= itsDataFileHeaderInfo.getScanCount()) {
						aScansInROIList.add(Integer.valueOf(aScanNum));
					}
				}
				itsStatisticalDataParameters.getAllROINames()[aROIIndex] = " " + itsROINameList.get(aROIIndex);
				// The pixel count is the number of kept scans, not the number of ROI points.
				itsStatisticalDataParameters.getAllROIsNumOfPixels()[aROIIndex] = " " + aScansInROIList.size();
				itsScansInAllROIsList.add(aScansInROIList);
				// Set at the first ROI that has any scan and never reset.
				if(!isROIHasData && aScansInROIList.size()>0) {
					isROIHasData = true;
				} 
			}
		}
	}

	/**
	 * Builds one intensity array, or null, per ROI in order, so the list's index matches
	 * itsROINameList.
	 */
	private List prepareAllROIsActualIntensityList() {
		List aActualIntensityList = new ArrayList();
		for (int aROIIndex = 0; aROIIndex < itsScansInAllROIsList.size(); aROIIndex++) {
			List aScansInROIList = (List) itsScansInAllROIsList.get(aROIIndex);
			aActualIntensityList.add(getActualIntensityArray(aScansInROIList));
		}
		return aActualIntensityList;
	}

	private class RBtnItemListener implements ItemListener {

		/**
		 * Identifies the button by comparing its text with bundle values. State change 1 is
		 * ItemEvent.SELECTED, so only the newly selected button's event changes the charts.
		 */
		public void itemStateChanged(ItemEvent theEvent) {
			JRadioButton aSelRBtn = (JRadioButton) theEvent.getSource();
			if (aSelRBtn.getText().equals(MenuBundle.getValue("HISTOGRAM_MODE_RADIOBTN"))) {
				if (theEvent.getStateChange() == 1) {
					// The first chart always exists; the second and superimposed charts exist only
					// with several ROIs.
					itsFirstChartPanel.updateChartPanel(true);
					if (itsROINameList.size() > 1) {
						itsSecondChartPanel.updateChartPanel(true);
						itsSuperimposedChartPanel.updateChartPanel(true);
					}					
					itsStatProbAndROILinePnl.setVisible(false);					
					isHisogramSelected = true;
				}
			} else if (aSelRBtn.getText().equals(MenuBundle.getValue("CUMULATIVE_PROB_MODE_RADIOBTN"))) {
				if (theEvent.getStateChange() == 1) {
					itsFirstChartPanel.updateChartPanel(false);
					if (itsROINameList.size() > 1) {
						itsSecondChartPanel.updateChartPanel(false);
						itsSuperimposedChartPanel.updateChartPanel(false);
					}					
					itsStatProbAndROILinePnl.setVisible(true);
				}
				// This assignment sits outside the selected check, so any item event of the
				// cumulative button, select or deselect, clears the flag.
				isHisogramSelected = false;
			}
		}
	}

	/**
	 * Finds the ROI by name, taking the first match if names repeat, and ignores unknown names. It
	 * stores both strings and rebuilds the label; for example "0.75", "1200" and m/z " 500.2" give
	 * " P [Abundance of m/z 500.2 < 1200 = 0.75] ".
	 */
	public void setProbabilityValue(String theProbabilityValue, String theIntensityValue, String theRoiName) {
		int aIndex = itsROINameList.indexOf(theRoiName);
		if (aIndex != -1) {
			itsProbabilityValue[aIndex] = theProbabilityValue;
			itsCrossHairMbyZValue[aIndex] = theIntensityValue;
			itsStatisticsProbLbl[aIndex].setText(" P [Abundance of m/z" + itsActualMbyZValue + " < "
					+ itsCrossHairMbyZValue[aIndex] + " = " + itsProbabilityValue[aIndex] + "] ");
		}
	}

	/**
	 * Returns the panel that shows all ROIs: the superimposed chart when there are several,
	 * otherwise the only chart.
	 */
	public HistogramPanel getSuperimposedChartPanel() {
		if (itsROINameList.size() > 1) {
			return itsSuperimposedChartPanel;
		}
		return itsFirstChartPanel;
	}

	public OpticalImagePanel get2DImagePanel() {
		return its2DImagePanel;
	}

}
