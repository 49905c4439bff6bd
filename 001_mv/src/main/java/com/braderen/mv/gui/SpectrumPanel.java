/*
 * Builds a Swing panel that shows one or more mass spectra as a JFreeChart line plot of m/z
 * against intensity, with a status bar below it. The first constructor turns per-ROI peak arrays
 * into series through createPeakDataSeries, which also gathers the peaks to label for each series
 * into a map that the renderer receives when the chart is built. The second constructor takes a
 * ready dataset and label map and has no top frame, so the image-linked mouse behaviour is
 * skipped. Mouse moves update the status bar and, in m/z scroll mode, push the pointer's m/z into
 * the active frame's image parameters and redraw the image. In extraction mode, press-drag-release
 * selects an m/z range and opens an extract-ion-image dialog, while a popup menu toggles peak
 * labels and m/z scroll locking.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.data.SpecificScanDataInfo;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.TopFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Class provides various services for preparing mass spectrum. 
 * 
 */
public class SpectrumPanel extends JPanel {

	protected Action itsZoomAddUPAction;

	protected Action itsZoomRemoveUPAction;

	protected Action itsZoomAddLeftAction;

	protected Action itsZoomRemoveLeftAction;

	protected Action itsShiftSpectraAction;

	private String itsSpectrumName;

	private SpecificScanDataInfo itsSpecificScanDataInfo;

	private JLabel itsStatusBar;

	private SpectrumChartPanel itsChartPanel;

	private JPopupMenu itsPopUpMenu;

	/**
	 * Label map filled by createPeakDataSeries, keyed by series index, with each value a map of
	 * item index to m/z. Once it is handed to the renderer, the field is replaced by a fresh map
	 * so the renderer's map is not changed by later calls.
	 */
	private Map itsAllROIPeakIndexAndLabelMap=new TreeMap();
	
	/**
	 * One entry per ROI, null in the second constructor. Each entry is either null, which gives an
	 * empty series, or a list holding the m/z float array at index 0 and the intensity float array
	 * at index 1.
	 */
	private List itsAllROIsPeakDataList;

	public static int FIRST_SERIES_INDEX = 0;

	public static int MZVALUES_PEAK_LIST_INDEX = 0;

	public static int INTENSITY_VALUES_PEAK_LIST_INDEX = 1;
	
	/**
	 * Paint given to series 0 only when the dataset holds exactly one series and there is not more
	 * than one ROI list.
	 */
	private Color itsFirstSeriesColor;
	
	/**
	 * Allocated only when more than one ROI list is given. createPlotSpectrumPanel fills it with
	 * the renderer's paint for each series so callers can reuse the colours.
	 */
	private Color[] itsAllSeriesColor;
	
	/**
	 * Null for panels built by the second constructor; the mouse listeners test it before touching
	 * the image manager.
	 */
	private TopFrame itsTopFrame;
	
	/**
	 * Pixel x of the last mouse press and start edge of the extraction selection. mouseDragged
	 * moves it forward while the press point lies below the data's minimum m/z.
	 */
	protected int itsStartX=-1;
	
	/**
	 * Pixel width of the extraction selection, current x minus itsStartX. A value of zero or less
	 * on release means no dialog is opened.
	 */
	protected int itsEIIRegionWidth=0;
	
	/**
	 * Set by createCrossHair. mouseMoved clears the markers once in scroll mode and resets this
	 * flag.
	 */
	protected boolean isMarkerDrawn;
	
	/**
	 * Margin added above the highest intensity when the range axis of a multi-series plot is
	 * reset; for example, a highest intensity of 980 gives an upper bound of 1030.
	 */
	private static final int ROI_SPECTRUM_RANGE_AXIS_CONSTANT = 50;
	
	/**
	 * Highest rounded intensity seen across the series built by createPeakDataSeries; it starts at
	 * 0 and only grows there, unless the setter replaces it.
	 */
	private float itsROISpectrumRangeAxisUpperBound =0;
	/**
	 * Creates a panel object.
	 */
	public SpectrumPanel(TopFrame theTopFrame,String theSpectrumName,List theAllROIsPeakDataList,Color theFirstSeriesColor) {
		itsSpectrumName = theSpectrumName;
		itsAllROIsPeakDataList=theAllROIsPeakDataList;
		itsFirstSeriesColor=theFirstSeriesColor;
		    itsTopFrame=theTopFrame;
		// Colour storage is needed only for several ROIs, matching the loop in
		// createPlotSpectrumPanel that fills it.
		if(itsAllROIsPeakDataList.size()>1){
			 itsAllSeriesColor=new Color[itsAllROIsPeakDataList.size()];
		}
		itsDecimalFormat = new DecimalFormat("#.##");
		setLayout(new BorderLayout());
		XYSeriesCollection aDataset=new XYSeriesCollection();
		// Series positions equal ROI indices, so a null ROI still adds an empty series to keep the
		// later series aligned with their colours and label-map keys.
		for(int aROIIndex=0;aROIIndex<itsAllROIsPeakDataList.size();aROIIndex++){
			if(((List)itsAllROIsPeakDataList.get(aROIIndex))==null){
				aDataset.addSeries(new XYSeries(Integer.valueOf(aROIIndex)));
			}
			else{
			XYSeries aSeries=createPeakDataSeries((List)itsAllROIsPeakDataList.get(aROIIndex),aROIIndex);
			// keyed by the ROI index like the empty series above, as the collection refuses two
			// series of the same key
			aSeries.setKey(Integer.valueOf(aROIIndex));
			aDataset.addSeries(aSeries);
			}
		}
		// Series are built before the chart, so the label map gathered by createPeakDataSeries is
		// ready when the renderer is installed.
		createPlotSpectrumPanel(aDataset);
		initializeChartPopUpMenu();
		add(itsChartPanel, BorderLayout.CENTER);
		itsStatusBar = new JLabel();
		itsStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
		// The position starts at zero until the first mouse move reports real chart coordinates.
		itsStatusBar.setText("Position : [ 0.0, 0.0 ], # " + itsSpectrumName);
		add(itsStatusBar, BorderLayout.SOUTH);
	}
	/**
	 * Builds the panel from a prepared dataset and label map; the label map goes straight to the
	 * renderer when the chart is created.
	 */
	public SpectrumPanel(String theSpectrumName,XYSeriesCollection theDataSetOfPlotSpectrum,Map theLabelMap,Color theSeriesColor) {
		itsSpectrumName = theSpectrumName;
		itsFirstSeriesColor=theSeriesColor;
		itsAllROIPeakIndexAndLabelMap=theLabelMap;
		itsDecimalFormat = new DecimalFormat("#.##");
		setLayout(new BorderLayout());
		createPlotSpectrumPanel(theDataSetOfPlotSpectrum);
		initializeChartPopUpMenu();
		add(itsChartPanel, BorderLayout.CENTER);
		itsStatusBar = new JLabel();
		itsStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
		itsStatusBar.setText("Position : [ 0.0, 0.0 ], # " + itsSpectrumName);
		add(itsStatusBar, BorderLayout.SOUTH);
	}
	public JLabel getStatusBar() {
		return itsStatusBar;
	}

	/**
	 * Creates a ChartPanel object for Plot Spectrum.
	 */

	private ChartPanel createPlotSpectrumPanel(XYSeriesCollection theDataSetOfPlotSpectrum) {
		
		// Chart with no title, no legend, tooltips on and no URLs.
		JFreeChart aChart = ChartFactory.createXYLineChart("","m/z", "Intensity",
				theDataSetOfPlotSpectrum, PlotOrientation.VERTICAL, false, true, false);
		aChart.setBackgroundPaint(Color.WHITE);

		XYPlot aSpecificScanPlot = aChart.getXYPlot();
		aSpecificScanPlot.setRangeGridlinesVisible(false);
		aSpecificScanPlot.setDomainGridlinesVisible(false);
		aSpecificScanPlot.setNoDataMessage(MSGBundle.getValue("NO_PLOT_SPECTRUM"));

		itsXYLineRenderer = SpectrumLineRenderer.installOn(aSpecificScanPlot);
		// The renderer gets the labels gathered so far, and the field is then swapped for a new
		// map so further series start a separate map.
		itsXYLineRenderer.setAllSeriesItemNoAndLabelMap(itsAllROIPeakIndexAndLabelMap);
		itsAllROIPeakIndexAndLabelMap=new TreeMap();
		itsXYLineRenderer.setItemLabelGenerator(new StandardXYItemLabelGenerator());
		itsXYLineRenderer.setItemLabelsVisible(isShowPeakLabels);
		
		// With several ROIs the renderer's own per-series paints are kept and recorded; a single
		// series instead gets the colour passed by the caller.
		if((itsAllROIsPeakDataList!=null)&&itsAllROIsPeakDataList.size()>1){

			for(int aROIIndex=0;aROIIndex<itsAllROIsPeakDataList.size();aROIIndex++){
				itsAllSeriesColor[aROIIndex]=(Color)itsXYLineRenderer.lookupSeriesPaint(aROIIndex);
			}
		}
		else{
			if((theDataSetOfPlotSpectrum!=null) && (theDataSetOfPlotSpectrum.getSeriesCount()==1)){
				itsXYLineRenderer.setSeriesPaint(0, itsFirstSeriesColor);
			}
		}
		itsChartPanel = new SpectrumChartPanel(aChart);
		itsChartPanel.addMouseMotionListener(new MouseAdapter() {

			public void mouseMoved(MouseEvent theEvent) {

				
				// Pixel positions are converted to data values against the screen data area, so
				// itsChartX and itsChartY hold the m/z and intensity under the pointer.
				Point2D aCurrentPoint = theEvent.getPoint();
				Rectangle2D aPlotArea = itsChartPanel.getScreenDataArea();
				XYPlot aPlot = itsChartPanel.getChart().getXYPlot();
				itsChartX = aPlot.getDomainAxis().java2DToValue(
						aCurrentPoint.getX(), aPlotArea, aPlot.getDomainAxisEdge());

				itsChartY = aPlot.getRangeAxis().java2DToValue(
						aCurrentPoint.getY(), aPlotArea, aPlot.getRangeAxisEdge());
				// Axis traces are switched off when scrolling is locked, or when the selected
				// panel is not a 2D optical image panel; the branch below switches them on again
				// only in scroll mode inside the plot bounds.
				if(isMzScrollingLocked
						||(!(TopFrame.ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel))
						||(TopFrame.ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel &&
							((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()!=IAppParameters.IMAGE_TYPE_2D)){
					itsChartPanel.setHorizontalAxisTrace(false);
					itsChartPanel.setVerticalAxisTrace(false);
				}
			
				if(null!=itsTopFrame && !isMzScrollingLocked){
				ImageDataParameters aImageDataParameters=TopFrame.ACTIVE_FRAME.getImageDataParameters();
						// Scroll mode needs the pointer's m/z within the data's m/z range. It also
						// needs either the plot spectrum dialog analysing in scroll mode, or no
						// analysing dialog while the multidimensional view tab is selected with
						// scroll mode chosen.
						if((itsChartX>=aImageDataParameters.getMZMinValue() && itsChartX<=aImageDataParameters.getMZMaxValue())
								&& ((itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null &&
								itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() &&
								itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()==IAppParameters.PLOTSPECTRUMSCROLLMZMODE)
								||(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()==null || !itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) && TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW && TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode()==IAppParameters.PLOTSPECTRUMSCROLLMZMODE)){

					
							// Only positions inside both axis ranges drive the image, so moving
							// over the axes and margins does not change the current m/z.
							if((itsChartX>=aPlot.getDomainAxis().getLowerBound()&&itsChartX<=aPlot.getDomainAxis().getUpperBound())&&(itsChartY>=aPlot.getRangeAxis().getLowerBound()&&itsChartY<=aPlot.getRangeAxis().getUpperBound())){
								itsChartPanel.setHorizontalAxisTrace(true);
								itsChartPanel.setVerticalAxisTrace(true);
								// A crosshair left from locking is removed on the first unlocked
								// move in scroll mode.
								if(isMarkerDrawn){
									itsChartPanel.getChart().getXYPlot().clearDomainMarkers();
									itsChartPanel.getChart().getXYPlot().clearRangeMarkers();
									itsChartPanel.repaint();
									isMarkerDrawn=false;
								}
							// Every qualifying move stores the m/z and asks the image manager to
							// redraw the image at that value.
							aImageDataParameters.setMZCurrentValue((float)itsChartX);
							itsTopFrame.getMVImageManager().updateImageAtGivenMZValueWithProgressBar();
							itsChartPanel.repaint();
							}
							else{
								itsChartPanel.setHorizontalAxisTrace(false);
								itsChartPanel.setVerticalAxisTrace(false);

							}
				}

					aImageDataParameters=null;
				}
				// The spectrum name is parsed as a scan number. If that or the dialog lookup
				// throws, the dialog's status bar is left as it was, while the panel's own status
				// bar below is still updated.
				try{
				itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getStatusBar()
				.setText(getScanInformation(Integer.parseInt(itsSpectrumName)));
				}catch (Exception e) {
					
				}
				
				// With "#.##" formatting, x 512.3456 and y 1200.0 show as "Position : [ 512.35,
				// 1200 ], # name".
				itsStatusBar.setText("Position : [ "+ itsDecimalFormat.format(itsChartX) + ", "
						+ itsDecimalFormat.format(itsChartY) + " ]" +", # " + itsSpectrumName);
			}

			public void mouseDragged(MouseEvent theEvent) {
				// Range selection only applies to panels linked to a top frame.
				if(itsTopFrame==null){
					return;
				}
				Point2D aCurrentPoint = theEvent.getPoint();
				XYPlot aPlot = itsChartPanel.getChart().getXYPlot();
				Rectangle2D aPlotArea = itsChartPanel.getScreenDataArea();
				
				// The press point is converted to m/z so it can be checked against the data's m/z
				// range.
				double aStartChartX=aPlot.getDomainAxis().java2DToValue(
						itsStartX, aPlotArea, aPlot.getDomainAxisEdge());
				double aChartX=aPlot.getDomainAxis().java2DToValue(
						aCurrentPoint.getX(), aPlotArea, aPlot.getDomainAxisEdge());
	
				// Same mode test as in mouseMoved, but for image-extraction mode instead of scroll
				// mode.
				if((itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null &&
						itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() &&
						itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()==IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE)
						||(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()==null || !itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) && TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW && TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode()==IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE){
					
						ImageDataParameters aImageDataParameters=TopFrame.ACTIVE_FRAME.getImageDataParameters();
						// While the press point lies below the minimum m/z, the start is pulled
						// along to the pointer, so the selection begins where the drag enters the
						// data range.
						if(aStartChartX<aImageDataParameters.getMZMinValue()){
							itsStartX=(int)aCurrentPoint.getX();
							return;
						}
						// Drags past the maximum m/z leave the previous selection unchanged.
						if(aChartX>aImageDataParameters.getMZMaxValue()){
							return;
						}
						double aChartY =aPlot.getRangeAxis().java2DToValue(
								aCurrentPoint.getY(), aPlotArea, aPlot.getRangeAxisEdge());
						if((aChartX>=aPlot.getDomainAxis().getLowerBound()&&aChartX<=aPlot.getDomainAxis().getUpperBound())&&(aChartY>=aPlot.getRangeAxis().getLowerBound()&&aChartY<=aPlot.getRangeAxis().getUpperBound())){
							int aCurrentX=theEvent.getX();
							// Leftward drags give a negative width, which mouseReleased treats as
							// no selection. The rectangle spans the full plot height from its top
							// edge.
							itsEIIRegionWidth=aCurrentX-itsStartX;
							itsChartPanel.setEIISelectionParameters(itsStartX,(int)aPlotArea.getY(),itsEIIRegionWidth,(int)aPlotArea.getHeight());
						}
						
				}
			}
		});
		itsChartPanel.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent theEvent){
				// Every press starts a new selection and clears the drawn one.
				itsStartX=theEvent.getX();
				itsEIIRegionWidth=0;
				itsChartPanel.setEIISelectionParameters(0,0,itsEIIRegionWidth,0);
				// Equality with BUTTON3_MASK means only a right click with no modifier keys opens
				// the popup.
				if(theEvent.getModifiers()==MouseEvent.BUTTON3_MASK){
						itsPopUpMenu.show(theEvent.getComponent(), theEvent.getX(), theEvent.getY());
					}
			}
			public void mouseReleased(MouseEvent theEvent){
				// Without a top frame, only a leftward release matters; it resets the upper bound
				// of multi-series plots.
				if(null==itsTopFrame){
					 if(theEvent.getX()<itsStartX){
						 if(itsChartPanel.getChart().getXYPlot().getDataset().getSeriesCount()>1){
							 itsChartPanel.getChart().getXYPlot().getRangeAxis().setUpperBound(itsROISpectrumRangeAxisUpperBound+ROI_SPECTRUM_RANGE_AXIS_CONSTANT );
						 }
					 }
					 return;
				}
				 if(
							(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null &&
							itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() &&
							itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()==IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE)
							||(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()==null || !itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) && TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW && TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode()==IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE){
					 
							// An empty or leftward selection opens no dialog; multi-series plots
							// just get their range bound reset.
							if(itsEIIRegionWidth<=0){
								if(itsChartPanel.getChart().getXYPlot().getDataset().getSeriesCount()>1){
									itsChartPanel.getChart().getXYPlot().getRangeAxis().setUpperBound(itsROISpectrumRangeAxisUpperBound+ROI_SPECTRUM_RANGE_AXIS_CONSTANT );
								}
								return;
							}
							XYPlot aPlot = itsChartPanel.getChart().getXYPlot();
							Rectangle2D aPlotArea = itsChartPanel.getScreenDataArea();
							
							// The dialog is seeded with the m/z at the press and release pixels,
							// but the image is made from the values the user confirms in the
							// dialog.
							float aMinMzValue=(float)aPlot.getDomainAxis().java2DToValue(
									itsStartX, aPlotArea, aPlot.getDomainAxisEdge());
							float aMaxMzValue=(float)aPlot.getDomainAxis().java2DToValue(
									theEvent.getX(), aPlotArea, aPlot.getDomainAxisEdge());
							
							ExtractIonImageInputDlg aExtractIonImageInputDlg=new ExtractIonImageInputDlg(itsTopFrame,MenuBundle.getValue("EXTRACT_ION_IMAGE_DLG_TITLE"),aMinMzValue,aMaxMzValue);
							// A result of 0 proceeds with extraction; any other result clears the
							// selection rectangle.
							if(aExtractIonImageInputDlg.showDlg()==0){
								MVImageManager aMVImageManager=itsTopFrame.getMVImageManager();
								// On the frame view tab the plot spectrum dialog is disposed
								// before the image is created.
								if(TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.FRAME_VIEW){
									aMVImageManager.getPlotSpectrumDlg().dispose();
								}
								else{
									//selecting the Tissue Image tab
									itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getTabbedPane().setSelectedIndex(0);
								}

								itsTopFrame.getMVImageManager().createExtractIonImage(aExtractIonImageInputDlg.getMinSelectedMZValue(),aExtractIonImageInputDlg.getMaxSelectedMZValue(), aExtractIonImageInputDlg.getEIISelectedAnaysisMode(),aExtractIonImageInputDlg.getEIISeletedOutputWindow(), aExtractIonImageInputDlg.isOutputWindowExist(), aExtractIonImageInputDlg.getExistingFrameNumber());
							
							}
							else{
								itsEIIRegionWidth=0;
								itsChartPanel.setEIISelectionParameters(0,0,itsEIIRegionWidth,0);

							}
					 }
				 // Multi-series plots get their range axis upper bound reset after every release
				 // handled here, in or out of extraction mode.
				 if(itsChartPanel.getChart().getXYPlot().getDataset().getSeriesCount()>1){
					 itsChartPanel.getChart().getXYPlot().getRangeAxis().setUpperBound(itsROISpectrumRangeAxisUpperBound+ROI_SPECTRUM_RANGE_AXIS_CONSTANT );
				 }
			}
		});
		itsChartPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		return itsChartPanel;
	}
	
	public XYSeries createPeakDataSeries(List theROIPeakDataList,int theSeriesIndex) {

		// The key is a fixed name; the first constructor rekeys each series by its ROI index.
		XYSeries aSeries = new XYSeries("Mass Spectrum");
		try {

			float[] aIntensityValues = (float[]) theROIPeakDataList
					.get(INTENSITY_VALUES_PEAK_LIST_INDEX);
			float[] aMbyZValues = (float[]) theROIPeakDataList
					.get(MZVALUES_PEAK_LIST_INDEX);

			// US symbols keep the decimal point as '.', so the formatted text parses back with
			// Float regardless of the default locale. The pattern rounds to at most six decimals.
			DecimalFormat aDecimalFormat = new DecimalFormat("#.0#####", new DecimalFormatSymbols(Locale.US));

			// Holds the rounded intensities, the same values that are plotted, for finding the
			// maximum and the peaks to label.
			List aIntensityList=new ArrayList();
			float aIntensity=0.0f;
			for (int i = 0; i < aIntensityValues.length; i++) {
				aIntensity=new Float(aDecimalFormat.format(aIntensityValues[i]));

				aSeries.add(new Float(aDecimalFormat.format(aMbyZValues[i])),
						new Float(aDecimalFormat.format(aIntensityValues[i])));
				aIntensityList.add(aIntensity);
			}

			// Empty arrays make Collections.max throw. The exception is caught below, leaving an
			// empty series and no label entry for that series.
			float aMaxIntensity=Float.parseFloat(Collections.max(aIntensityList).toString());
			if(aMaxIntensity>itsROISpectrumRangeAxisUpperBound){
				itsROISpectrumRangeAxisUpperBound=aMaxIntensity;
			}
			float aMaxIntensityValue=0;
			int aMaxIntensityValueIndex=0;
			int aItemNum=-1;
			Map aPeakIndexAndLabelMap=new TreeMap();
			// Worked example with intensities [5,9,2,7]: 9 is picked at index 1, leaving [5,2,7].
			// Then 7 is found at list index 2, and key 1 ≤ 2 shifts it to 3, leaving [5,2]. Then 5
			// is found at index 0, which is below keys 1 and 3, so it stays 0. The labels are
			// {0,1,3}.
			if(aIntensityList.size()>=3){
				// label the three most intense peaks; indices are shifted back to the original positions
				// because already picked values are removed from the list
				while(aPeakIndexAndLabelMap.size()<3){
					aMaxIntensityValue=Float.parseFloat(Collections.max(aIntensityList).toString());
					aItemNum=-1;
					aMaxIntensityValueIndex=aIntensityList.indexOf(aMaxIntensityValue);
					if(aPeakIndexAndLabelMap.size()>0){
						// Keys come in ascending order from the TreeMap, so each shift is compared
						// against the already-adjusted index, as the cascade needs.
						Iterator aIterator=aPeakIndexAndLabelMap.keySet().iterator();
						while(aIterator.hasNext()){
							int aItemNumKey=Integer.parseInt(aIterator.next().toString());
							if(aMaxIntensityValueIndex>=aItemNumKey){
								aMaxIntensityValueIndex=aMaxIntensityValueIndex+1;
							}
						}
					}
					aItemNum=aMaxIntensityValueIndex;
					float aMZValue=aMbyZValues[aItemNum];
					aPeakIndexAndLabelMap.put(aItemNum,aMZValue);
					// The value is boxed, so this removes the first equal element rather than the
					// element at that index. With equal intensities, the earliest one is picked
					// first.
					aIntensityList.remove(aMaxIntensityValue);
				}
			}
			else{
				// With fewer than three points, every point is labelled with its m/z.
				for(int aIntensityIndex=0;aIntensityIndex<aMbyZValues.length;aIntensityIndex++){
					aItemNum=aIntensityIndex;
					float aMZValue=aMbyZValues[aItemNum];
					aPeakIndexAndLabelMap.put(aItemNum,aMZValue);
				}

			}
			aIntensityList=null;

			aMbyZValues=null;
			aIntensityValues=null;
			// Stored under the series index. If the chart already exists, the map goes to the
			// renderer at once and is replaced so later calls start afresh.
			itsAllROIPeakIndexAndLabelMap.put(theSeriesIndex,aPeakIndexAndLabelMap);
			if( itsXYLineRenderer!=null){
				itsXYLineRenderer.setAllSeriesItemNoAndLabelMap(itsAllROIPeakIndexAndLabelMap);
				itsAllROIPeakIndexAndLabelMap=new TreeMap();

				itsXYLineRenderer.setItemLabelGenerator(new StandardXYItemLabelGenerator());
				
			}

		} catch (Exception e) {
			// Mismatched or wrongly typed peak arrays end up here, and the series is returned with
			// whatever points were added before the failure.
			e.printStackTrace();
		}

		return aSeries;
	}
	
	public String getSpectrumName(){
		return itsSpectrumName;
	}
	public void initializeChartPopUpMenu(){
		// Menu texts reflect the current flags, and each item toggles by comparing its own text
		// with the bundle strings.
		itsPopUpMenu=new JPopupMenu();
		String aHideShowLabelName=MenuBundle.getValue("HIDE_TOP_INTENSITY_M/Z_LABEL");
	
		if(!isShowPeakLabels){
			aHideShowLabelName=MenuBundle.getValue("SHOW_TOP_INTENSITY_M/Z_LABEL");
		}
		final JMenuItem aHideShowLabelMenuItem=new JMenuItem(aHideShowLabelName);
		aHideShowLabelMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(aHideShowLabelMenuItem.getText().equals(MenuBundle.getValue("HIDE_TOP_INTENSITY_M/Z_LABEL"))){
					isShowPeakLabels=false;
					aHideShowLabelMenuItem.setText(MenuBundle.getValue("SHOW_TOP_INTENSITY_M/Z_LABEL"));
				}
				else if(aHideShowLabelMenuItem.getText().equals(MenuBundle.getValue("SHOW_TOP_INTENSITY_M/Z_LABEL"))){
					isShowPeakLabels=true;
					aHideShowLabelMenuItem.setText(MenuBundle.getValue("HIDE_TOP_INTENSITY_M/Z_LABEL"));
				}
				// The label toggle is applied to the renderer.
				itsXYLineRenderer.setItemLabelsVisible(isShowPeakLabels);
				itsChartPanel.revalidate();
			}
		});
		itsPopUpMenu.add(aHideShowLabelMenuItem);
		// The lock item is added only if the panel is in scroll mode when the menu is built, using
		// the same mode test as mouseMoved.
		if(itsTopFrame!=null && ((itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null &&
				itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() &&
				itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()==IAppParameters.PLOTSPECTRUMSCROLLMZMODE)
				||(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()==null || !itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()) && TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW && TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode()==IAppParameters.PLOTSPECTRUMSCROLLMZMODE)){
			final JMenuItem aLockUnlockScrollingMenuItem=new JMenuItem(MenuBundle.getValue("LOCK_MZ_SCROLLING_LABEL"));
			if(isMzScrollingLocked){
				aLockUnlockScrollingMenuItem.setText(MenuBundle.getValue("UNLOCK_MZ_SCROLLING_LABEL"));

			}
			aLockUnlockScrollingMenuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					if(aLockUnlockScrollingMenuItem.getText().equals(MenuBundle.getValue("UNLOCK_MZ_SCROLLING_LABEL"))){
						isMzScrollingLocked=false;
						aLockUnlockScrollingMenuItem.setText(MenuBundle.getValue("LOCK_MZ_SCROLLING_LABEL"));
					}
					else if(aLockUnlockScrollingMenuItem.getText().equals(MenuBundle.getValue("LOCK_MZ_SCROLLING_LABEL"))){
						isMzScrollingLocked=true;
						aLockUnlockScrollingMenuItem.setText(MenuBundle.getValue("UNLOCK_MZ_SCROLLING_LABEL"));
						// Locking freezes the last pointer position as a blue crosshair and hides
						// the axis traces, since mouseMoved stops updating while locked.
						createCrossHair(itsChartX, itsChartY);
						itsChartPanel.setHorizontalAxisTrace(false);
						itsChartPanel.setVerticalAxisTrace(false);
					}
				}
			});
			itsPopUpMenu.add(aLockUnlockScrollingMenuItem);
		}
		// When the dialog is analysing in a non-scroll mode, or the multidimensional view uses a
		// non-scroll mode, the lock flag is cleared.
		if((itsTopFrame!=null && itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null &&
				itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum() &&
				itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()!=IAppParameters.PLOTSPECTRUMSCROLLMZMODE)
				||TopFrame.ACTIVE_FRAME.getSelectedTab()==MVInternalFrame.MULTIDIMENSIONAL_VIEW && TopFrame.ACTIVE_FRAME.getPlotSpectrumMultiViewSelectedActionMode()!=IAppParameters.PLOTSPECTRUMSCROLLMZMODE){
			isMzScrollingLocked=false;
			
		}
	}
	public SpectrumChartPanel getChartPanel(){
		return itsChartPanel;
	}
	public void setSpectrumName(String theSpectrumName){
		itsSpectrumName=theSpectrumName;
	}
	public Color[] getAllSeriesColor(){
		return itsAllSeriesColor;
	}
	public void setPlotPropertiesForMaximizedSuperImposed(Color[] theSeriesColors){
		// Colours are applied by series index, and the array length decides how many series are
		// painted.
		for(int aSeriesIndex=0;aSeriesIndex<theSeriesColors.length;aSeriesIndex++){
			itsXYLineRenderer.setSeriesPaint(aSeriesIndex, theSeriesColors[aSeriesIndex]);	
		}
		// The upper bound is the highest intensity plus the margin; for example, 980 gives 1030.
		itsChartPanel.getChart().getXYPlot().getRangeAxis().setUpperBound(itsROISpectrumRangeAxisUpperBound+ROI_SPECTRUM_RANGE_AXIS_CONSTANT );
	}
	public void setROISpectrumProperties(String theRangeAxisLabel){
		itsChartPanel.getChart().getXYPlot().getRangeAxis().setLabel(theRangeAxisLabel);
		itsChartPanel.getChart().getXYPlot().setNoDataMessage(MSGBundle.getValue("NO_PLOT_SPECTRUM_FOR_ROI"));
		// Superimposed colours and bounds apply only when more than one ROI was plotted.
		if((itsAllROIsPeakDataList!=null)&&itsAllROIsPeakDataList.size()>1){
			setPlotPropertiesForMaximizedSuperImposed(itsAllSeriesColor);
		}
		
	}
	public void createCrossHair(double theChartX,double theChartY) {
		XYPlot aPlot = itsChartPanel.getChart().getXYPlot();
		try {
			// Existing markers are cleared first, so at most one crosshair is shown.
			aPlot.clearRangeMarkers();
			aPlot.clearDomainMarkers();
			// The marker position is kept for getMarkerChartX and getMarkerChartY.
			itsMarkerChartX = theChartX;
			itsMarkerChartY = theChartY;
			Marker aXMarker = new ValueMarker(theChartX, Color.BLUE,
			new BasicStroke(1.0f));
			aPlot.addDomainMarker(aXMarker);

			Marker aYMarker = new ValueMarker(theChartY, Color.BLUE,
			new BasicStroke(1.0f));
			aPlot.addRangeMarker(aYMarker);
			itsChartPanel.repaint();
			isMarkerDrawn=true;
			}
			catch(Exception theException) {
			// A failure is printed and isMarkerDrawn keeps its previous value.
			theException.printStackTrace();
			}

	}
	public void setMarkerDrawn(boolean theMarkerDrawn){
		isMarkerDrawn=theMarkerDrawn;
	}
	public double getMarkerChartX(){
		return itsMarkerChartX;
	}
	public double getMarkerChartY(){
		return itsMarkerChartY;
	}
	public boolean isMzScrollingLocked(){
		return isMzScrollingLocked;
	}
	public void setMzScrollingLocked(boolean isMzScrollingLocked){
		this.isMzScrollingLocked=isMzScrollingLocked;
	}
	public void setCrossHairOnChartVisibility(boolean theVisiblity){
		if(theVisiblity){
			// Showing the crosshair centres it on the current axis ranges; for example, domain
			// 100–500 and range 0–1000 give a crosshair at (300, 500).
			Range aDomainAxisRange=itsChartPanel.getChart().getXYPlot().getDomainAxis().getRange();
			Range aRangeAxisRange=itsChartPanel.getChart().getXYPlot().getRangeAxis().getRange();
			createCrossHair(aDomainAxisRange.getCentralValue(),aRangeAxisRange.getCentralValue());
		}
		else{
			itsChartPanel.getChart().getXYPlot().clearDomainMarkers();
			itsChartPanel.getChart().getXYPlot().clearRangeMarkers();
			itsChartPanel.setHorizontalAxisTrace(false);
			itsChartPanel.setVerticalAxisTrace(false);
			itsChartPanel.repaint();
		}
		
	}
	/**
	 * itsChartX and itsChartY hold the last pointer position from mouseMoved, used when locking;
	 * the marker fields hold the last crosshair position.
	 */
	private double itsChartX, itsChartY,itsMarkerChartX,itsMarkerChartY;
	public String getScanInformation(int theScanNo) {
		String aScanInfo = "";
		// Looks up the pixel coordinates of the scan in the active frame's data file header,
		// giving text such as "X : 12  Y : 30  #Scan : 412".
		int[] XY = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getXYCoordinate(theScanNo);
		aScanInfo = "X : " + XY[0] + "  " + "Y : " + XY[1] + "  " + "#Scan : "
		+ theScanNo;
		return aScanInfo;
	}
	/**
	 * While true, mouseMoved leaves the image and axis traces alone.
	 */
	private boolean isMzScrollingLocked=false;
    DecimalFormat itsDecimalFormat; 
    /**
     * Read when the renderer and menu are built, and flipped by the popup item.
     */
    boolean isShowPeakLabels=true;
    SpectrumLineRenderer itsXYLineRenderer;
    
    private static final double ROI_SPECTRUM_RANGE_AXIS_UPPER_BOUND = 110d;
	
	public float getROISpectrumRangeAxisUpperBound() {
		return itsROISpectrumRangeAxisUpperBound;
	}
	
	/**
	 * Replaces the bound used by the next range axis reset.
	 */
	public void setROISpectrumRangeAxisUpperBound(float theROISpectrumSuperImposedUpperRange) {
		this.itsROISpectrumRangeAxisUpperBound = theROISpectrumSuperImposedUpperRange;
	}
}
