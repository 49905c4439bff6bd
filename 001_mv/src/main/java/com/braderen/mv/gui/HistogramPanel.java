/*
 * Builds a Swing panel that charts intensity values as a frequency histogram or as a cumulative
 * probability curve, with a status bar that tracks the pointer in chart coordinates. The first
 * constructor takes one double array per region of interest (ROI), or null for an ROI without
 * data. It bins every array into one shared histogram dataset and keeps a single-series dataset
 * per ROI. From those it derives cumulative curves, builds both charts, and lets updateChartPanel
 * swap between them in one ChartPanel. The second constructor takes a ready dataset and builds
 * only the chart that theShowHistogram selects.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.TopFrame;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.statistics.HistogramDataset;
import org.jfree.data.statistics.HistogramType;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class HistogramPanel extends JPanel
{
    private JLabel itsStatusBar;

    private ChartPanel itsChartPanel;

    DecimalFormat itsDecimalFormat = new DecimalFormat ("#.##");

    private String itsSpectrumName;

    double[] itsRelativeIntensityValuesBytes;

    private HistogramDataset itsHistogramDataset;

    private XYDataset itsCumulativeProbDataset;

    /**
     * Holds one double[] per ROI, or null for an ROI without values; the second constructor leaves
     * it null, which sends setColorsForChart to its single-series branch.
     */
    private List itsConvertedActualIntensityList;

    /**
     * Allocated only when there are two or more ROIs, and then filled by setColorsForChart;
     * otherwise it stays null.
     */
    private Color [] itsAllSeriesColor;

    private Color itsFirstSeriesColor;

    public static int FIRST_SERIES_INDEX = 0;

    private TopFrame itsTopFrame;

    /**
     * Mixes element types: a single-series HistogramDataset for each ROI with values and an empty
     * string for a null ROI, so list index always equals ROI index.
     */
    private ArrayList itsHistogramDatasetList;

    private JFreeChart itsHistogramChart;

    private ClusteredXYBarRenderer itsHistogramBarRenderer;

    private JFreeChart itsCumulativeProbChart;

    private CumulativeCurveRenderer itsCumulProbCurveRenderer;



    /**
     * When true, the mouse handler skips the cumulative-curve markers and the callback through
     * itsTopFrame; the second constructor sets it, so its null itsTopFrame is never reached there.
     */
    private boolean isChartMaximized;

    /**
     * Records which chart is showing; the mouse handler reads it to decide whether to look for
     * hits on the curve.
     */
    private boolean isHistogramModeSelected;

    /**
     * Fields used by createStatusBar and setColorsForChart are assigned before those calls, and
     * both datasets exist before either chart is built.
     */
    public HistogramPanel(TopFrame aTheTopFrame, List theConvertedActualIntensityList, String theSpectrumName, double theActualIntensityLowerRange, double theActualIntensityUpperRange, int theNoOfBins, Color aTheFirstSeriesColor)
    {

        itsFirstSeriesColor = aTheFirstSeriesColor;

        itsSpectrumName = theSpectrumName;

        itsTopFrame = aTheTopFrame;

        itsConvertedActualIntensityList = theConvertedActualIntensityList;

        isChartMaximized = false;

        // With zero or one ROI the colour array is not created, and setColorsForChart then takes
        // its single-series branch.
        if(itsConvertedActualIntensityList.size() > 1 )
            itsAllSeriesColor = new Color[itsConvertedActualIntensityList.size()];

        setLayout(new BorderLayout());

        createStatusBar();

        createAllChartsDataset(theActualIntensityLowerRange,theActualIntensityUpperRange,theNoOfBins);

        createHistogramChart();

        createCumulativeProbChart();

        createChartPanel(itsHistogramChart);

        isHistogramModeSelected = true;

        add(itsStatusBar, BorderLayout.SOUTH);

        add(itsChartPanel, BorderLayout.CENTER);

    }

    /**
     * Only one chart is built here, so the getter for the other chart returns null; a dataset
     * passed with theShowHistogram true must be a HistogramDataset or the cast throws
     * ClassCastException.
     */
    public HistogramPanel(XYDataset theXYDataset, String theSpectrumName, double theActualIntensityLowerRange, double theActualIntensityUpperRange, int theNoOfBins, Color aTheFirstSeriesColor, boolean theShowHistogram)
    {

        itsFirstSeriesColor = aTheFirstSeriesColor;

        itsSpectrumName = theSpectrumName;

        isChartMaximized = true;

        setLayout(new BorderLayout());

        createStatusBar();

        if(theShowHistogram)
        {
            itsHistogramDataset =(HistogramDataset) theXYDataset;

            createHistogramChart();

            createChartPanel(itsHistogramChart);

            isHistogramModeSelected = true;

        }
        else
        {
            itsCumulativeProbDataset = theXYDataset;

            createCumulativeProbChart();

            createChartPanel(itsCumulativeProbChart);

            isHistogramModeSelected = false;
        }

        add(itsStatusBar, BorderLayout.SOUTH);

        add(itsChartPanel, BorderLayout.CENTER);

    }


    public JLabel getStatusBar()
    {
        return itsStatusBar;
    }

    /**
     * Method used to create a IntensityDataset. This dataset is then used to create a histogram.
     * It is also used to create dataset for each region of interest required for superimposed histogram
     * @param theActualIntensityLowerRange - actual intensity lower range of x axis
     * @param theActualIntensityUpperRange - actual intensity upper range of x axis
     * @param theNoOfBins - number of bins in a histogram
     */

    @SuppressWarnings("deprecation")
    private void createAllChartsDataset(double theActualIntensityLowerRange, double theActualIntensityUpperRange, int theNoOfBins)
    {
        // Shared dataset holding one series per ROI, all binned over the same range and bin count,
        // so the bars line up as clusters.
        HistogramDataset aHistogramDataset = new HistogramDataset();

        itsHistogramDatasetList = new ArrayList();

        aHistogramDataset.setType(HistogramType.FREQUENCY );

        for(int aROIIndex = 0 ; aROIIndex < itsConvertedActualIntensityList.size(); aROIIndex++)
        {
            if(itsConvertedActualIntensityList.get(aROIIndex) == null)
            {
                // An empty series still takes the ROI's index as its key, which keeps series
                // indexes aligned with ROI indexes and with the series colours.
                aHistogramDataset.addSeries(aROIIndex, new double[0], theNoOfBins,theActualIntensityLowerRange,theActualIntensityUpperRange);
                // The empty string is only a placeholder; the cumulative loop below casts list
                // entries only for ROIs whose array is non-null.
                itsHistogramDatasetList.add("");
            }
            else
            {
                aHistogramDataset.addSeries(aROIIndex,(double[])itsConvertedActualIntensityList.get(aROIIndex),theNoOfBins,theActualIntensityLowerRange,theActualIntensityUpperRange);

                HistogramDataset aTempDataset = new  HistogramDataset();

                // A separate single-series copy is kept so that this ROI's bins can be read as
                // series 0 of its own dataset.
                aTempDataset.addSeries(aROIIndex,(double[])itsConvertedActualIntensityList.get(aROIIndex),theNoOfBins,theActualIntensityLowerRange,theActualIntensityUpperRange);

                itsHistogramDatasetList.add(aTempDataset);
            }
        }

        XYSeriesCollection aXYSeriesCollection = new XYSeriesCollection();

        for (int aROIIndex = 0; aROIIndex < itsConvertedActualIntensityList.size(); aROIIndex++)
        {
            if (itsConvertedActualIntensityList.get(aROIIndex) != null)
            {
                XYSeries aXYSeries = new XYSeries(aROIIndex);

                double aPreviousYValue = 0;

                // Divides the running bin counts by the header's total scan count rather than by
                // the number of values in this ROI, so a curve ends below 1 when values fall
                // outside the range or the ROI covers fewer scans.
                int aTotalNumberOfScans = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getScanCount();  //Used to calculate whole of the ROI in displayed spectrum

                // Running sum per bin, plotted at each bin's end x. For example, bin counts 2, 3,
                // 0, 5 with 10 scans give y values 0.2, 0.5, 0.5 and 1.0.
                for (int i = 0; i < theNoOfBins; i++)
                {
                    aPreviousYValue = aPreviousYValue + ((HistogramDataset) itsHistogramDatasetList.get(aROIIndex)).getYValue(0, i);

                    aXYSeries.add(((HistogramDataset) itsHistogramDatasetList.get(aROIIndex)).getEndXValue(0, i), aPreviousYValue / aTotalNumberOfScans);
                }

                aXYSeriesCollection.addSeries(aXYSeries);
            }
            else
                aXYSeriesCollection.addSeries(new XYSeries(aROIIndex));
        }

        itsHistogramDataset = aHistogramDataset;

        itsCumulativeProbDataset = aXYSeriesCollection;
    }

    /**
     * Method used to create a histogram chart. It uses the intensity dataset to
     * generate histogram chart.
     */


    private void createHistogramChart()
    {
        String aPlotTitle = "";
        String aXaxis = MenuBundle.getValue("INTENSITY_AXIS_LBL");
        String aYaxis = MenuBundle.getValue("ABUNDANCE_AXIS_LBL");
        PlotOrientation aOrientation = PlotOrientation.VERTICAL;
        boolean aShow = false;
        boolean aToolTips = false;
        boolean aUrls = false;

        itsHistogramChart = HistogramChartFactory.createHistogramWithClusters( aPlotTitle,aXaxis, aYaxis,itsHistogramDataset,aOrientation, aShow, aToolTips,aUrls);

        itsHistogramChart.setBackgroundPaint(Color.white);

        XYPlot aXYPlot = itsHistogramChart.getXYPlot();

        aXYPlot.setBackgroundPaint(Color.white);

        aXYPlot.setDomainGridlinePaint(Color.white);

        aXYPlot.setRangeGridlinePaint(Color.white);

        ((NumberAxis)aXYPlot.getRangeAxis()).setStandardTickUnits(((NumberAxis)aXYPlot.getRangeAxis()).createIntegerTickUnits());

        // The cast requires the plot renderer to be a ClusteredXYBarRenderer, or it throws
        // ClassCastException; the field is kept for the recolouring method below.
        itsHistogramBarRenderer = (ClusteredXYBarRenderer)aXYPlot.getRenderer();

        itsHistogramBarRenderer.setDrawBarOutline(true);

        itsHistogramBarRenderer.setOutlinePaint(Color.black);

        itsHistogramBarRenderer.setShadowVisible(false);

        // In the first constructor, this call and the one in createCumulativeProbChart both refill
        // itsAllSeriesColor, so the array ends up with the cumulative renderer's paints.
        setColorsForChart(itsHistogramBarRenderer,itsHistogramDataset);
    }


    /**
     * Method to display the histogram and cumulative probability charts.
     * @param isDisplayMode - true, histogram chart mode
     *                       false, cumulative probability chart mode
     */
    public void updateChartPanel(boolean isDisplayMode)
    {  
        // Replaces the chart inside the existing ChartPanel, so the panel's mouse listener and
        // border stay in place.
        isHistogramModeSelected = isDisplayMode;
        if(isHistogramModeSelected)
        {
            itsChartPanel.setChart(itsHistogramChart);
            
        }
        else
        {
            itsChartPanel.setChart(itsCumulativeProbChart);
            
        }

        // The no-data message is set again on whichever chart is now shown.
        itsChartPanel.getChart().getXYPlot().setNoDataMessage(MSGBundle.getValue("NO_HISTOGRAM_FOR_ROI"));

    }


    /**
     * Method used to create a cumulative probability chart. It uses
     * the cumulative probability dataset to generate the chart.
     */
    private void createCumulativeProbChart()
    {
        NumberAxis aXaxis = new NumberAxis(MenuBundle.getValue("INTENSITY_AXIS_LBL"));

        // Without this, the axis range would be stretched to include zero even when the intensity
        // range starts far above it.
        aXaxis. setAutoRangeIncludesZero(false);

        NumberAxis aYaxis = new NumberAxis(MenuBundle.getValue("PROBABILITY_AXIS_LBL"));

        itsCumulProbCurveRenderer = new CumulativeCurveRenderer();

        XYPlot aXYPlot = new XYPlot(itsCumulativeProbDataset,aXaxis, aYaxis, itsCumulProbCurveRenderer);

        aXYPlot.setBackgroundPaint(Color.white);

        aXYPlot.setDomainGridlinePaint(Color.white);

        aXYPlot.setRangeGridlinePaint(Color.white);

        // The dataset is null when the second constructor is given a null dataset; the series
        // styling is then skipped.
        if(itsCumulativeProbDataset != null)
            for (int i=0;i<itsCumulativeProbDataset.getSeriesCount();i++)
            {
                itsCumulProbCurveRenderer.setSeriesShapesVisible(i, true);
                // A 4 by 4 circle centred on each data point.
                itsCumulProbCurveRenderer.setSeriesShape(i,new Ellipse2D.Double(-2D, -2D, 4D, 4D));
                itsCumulProbCurveRenderer.setSeriesStroke(i, new BasicStroke(2.0f));
            }

        // The final false turns off the legend.
        itsCumulativeProbChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, aXYPlot, false);

        itsCumulativeProbChart.setBackgroundPaint(Color.white);

        // Runs after the renderer is attached to the plot, so lookupSeriesPaint can resolve each
        // series' paint.
        setColorsForChart(itsCumulProbCurveRenderer,itsCumulativeProbDataset);
    }


    public ChartPanel getChartPanel()
    {
        return itsChartPanel;
    }

    public Color[] getAllSeriesColor()
    {
        return itsAllSeriesColor;
    }

    public void setSpectrumName(String theSpectrumName)
    {
        itsSpectrumName = theSpectrumName ;
    }

    /**
     * Needs the histogram renderer, which exists only once createHistogramChart has run; colour i
     * goes to series i.
     */
    public void setSeriesPaintForMaxSuperImposed(Color [] theSeriesColors)
    {
        for (int aSeriesIndex = 0; aSeriesIndex < theSeriesColors.length; aSeriesIndex++)
            itsHistogramBarRenderer.setSeriesPaint(aSeriesIndex, theSeriesColors[aSeriesIndex]);


    }

    /**
     * Needs the cumulative renderer, which exists only once createCumulativeProbChart has run.
     */
    public void setSeriesPaintSuperImposedCumCurve(Color [] theSeriesColors)
    {
        for (int aSeriesIndex = 0; aSeriesIndex < theSeriesColors.length; aSeriesIndex++)
            itsCumulProbCurveRenderer.setSeriesPaint(aSeriesIndex, theSeriesColors[aSeriesIndex]);
    }

    public JFreeChart getHistogramChart()
    {
        return itsHistogramChart ;
    }

    public JFreeChart getCumulativeProbChart()
    {
        return itsCumulativeProbChart;
    }

    /**
     * Method used to create a chartpanel after creating a charts. It is added in
     * the panel.
     * @param theChart initialised histogram or cumulative probability chart.
     */
    private void createChartPanel(JFreeChart theChart)
    {
        itsChartPanel = new ChartPanel(theChart);

        itsChartPanel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Shown when the plot has no items to draw, for example when the only ROI has no values.
        theChart.getXYPlot().setNoDataMessage(MSGBundle.getValue("NO_HISTOGRAM_FOR_ROI"));

        itsChartPanel.addMouseMotionListener(new MouseAdapter()
        {
            public void mouseMoved(MouseEvent theEvent)
            {
                Point2D aCurrentPoint = theEvent.getPoint();

                // The screen data area and the plot edges turn the pixel position into axis
                // values, so the status bar shows intensity and count or probability under the
                // pointer.
                Rectangle2D aPlotArea =  itsChartPanel.getScreenDataArea();

                XYPlot aPlot =  itsChartPanel.getChart().getXYPlot();

                // Up to five decimal places, so 0.123456 is shown as 0.12346.
                DecimalFormat aDecimalFormat = new DecimalFormat("#.#####");

                double aChartX = aPlot.getDomainAxis().java2DToValue(aCurrentPoint.getX(), aPlotArea,aPlot.getDomainAxisEdge());

                double aChartY = aPlot.getRangeAxis().java2DToValue(aCurrentPoint.getY(), aPlotArea,aPlot.getRangeAxisEdge());

                String aLabel ;

                //Displays position and spectrum information
                if(itsSpectrumName.length() != 0)
	                aLabel = "  Position : [ "+aDecimalFormat.format(aChartX) + ", "+ aDecimalFormat.format(aChartY) + " ]" + ", # "+ itsSpectrumName;
	            else
	            	aLabel = "  Position : [ "+aDecimalFormat.format(aChartX) + ", "+ aDecimalFormat.format(aChartY) + " ]";

	            itsStatusBar.setText(aLabel);

	            //Displays the probability cumulative chart information
	            if(!isHistogramModeSelected && itsSpectrumName.compareTo(MenuBundle.getValue("SUPERIMPOSED_HISTOGRAM_TITLE")) != 0 && !isChartMaximized && itsChartPanel.getChart().getXYPlot().getDataset() != null && itsChartPanel.getChart().getXYPlot().getDataset().getItemCount(0) != 0)
	            {
	            	// Markers are cleared on every move, so at most one red crosshair pair is ever
	            	// shown.
	            	itsCumulativeProbChart.getXYPlot().clearRangeMarkers();

	                itsCumulativeProbChart.getXYPlot().clearDomainMarkers();

	                // The hit test needs Java2D coordinates, because the renderer's path is in
	                // chart drawing space, which differs from screen space when the panel scales
	                // the chart.
	                Point2D aPoint2D = itsChartPanel.translateScreenToJava2D(new Point(theEvent.getX(), theEvent.getY()));

	                // Widens the renderer's path by the plot's outline stroke, so the pointer
	                // counts as on the curve within that stroke's width.
	                Shape aStrokedShape = itsCumulativeProbChart.getXYPlot().getOutlineStroke().createStrokedShape(itsCumulProbCurveRenderer.getGeneralPath());
	                //Checks whether the mouse is hovered over the curve

	                if ( aStrokedShape.contains(aPoint2D.getX(), aPoint2D.getY()))
	                {
	                    // The crosshair uses the pointer's own data coordinates, not the nearest
	                    // data point.
	                    ValueMarker yMarker = new ValueMarker(aChartY);

	                    yMarker.setPaint(Color.red);

	                    itsCumulativeProbChart.getXYPlot().addRangeMarker((Marker) yMarker);

	                    ValueMarker xMarker = new ValueMarker(aChartX);

	                    xMarker.setPaint(Color.red);

	                    itsCumulativeProbChart.getXYPlot().addDomainMarker((Marker) xMarker);

	                    String aCumulativeFrequencyValue = aDecimalFormat.format(aChartY);

	                    String aIntensityValue = aDecimalFormat.format(aChartX);

	                    if(itsSpectrumName.length() != 0)
	                    {
	                    	// Sends the probability and intensity under the pointer to the ROI
	                    	// histogram dialog, but only when a spectrum name is set.
	                    	itsTopFrame.getMVImageManager().getPlotHistogramOfROIDlg().setProbabilityValue(aCumulativeFrequencyValue, aIntensityValue,itsSpectrumName);
	                    }

	                }
	            }
	        }

	    });
	}

	/**
	 * Method used to initialise the status bar
	 */
	private void createStatusBar()
	{
	    itsStatusBar = new JLabel();

	    itsStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());

	    String aLabel ;

	    // Initial text before any mouse movement; it uses the same format as the mouse handler.
	    if(itsSpectrumName.length() != 0)
	    	aLabel = "  Position : [ 0.0, 0.0 ], # "+ itsSpectrumName;
	    else
	    	aLabel = "  Position : [ 0.0, 0.0 ]";

	    itsStatusBar.setText(aLabel);

	}

	/**
	 * Method which makes the color of a superimposed charts same as of the corresponding roi.
	 * @param theRenderer - renderer of the chart
	 * @param theXYDataset - dataset of the chart
	 */
	private void setColorsForChart(AbstractXYItemRenderer theRenderer, XYDataset theXYDataset)
	{
	    // With several ROIs, the renderer's paints are read back rather than set, so callers can
	    // match other views to the chart's colours. With one series, the series gets the colour
	    // passed in; an empty dataset changes nothing.
	    if(itsConvertedActualIntensityList != null &&itsConvertedActualIntensityList.size() > 1 )
	    {
	        for (int aROIIndex = 0; aROIIndex < itsConvertedActualIntensityList.size(); aROIIndex++)
	        {
	            // lookupSeriesPaint gives the paint the renderer will use for the series, and the
	            // cast assumes that paint is a Color.
	            itsAllSeriesColor[aROIIndex] = (Color)theRenderer.lookupSeriesPaint(aROIIndex);
	        }
	    }
	    else
	        if(theXYDataset != null &&theXYDataset.getSeriesCount() == 1 )
	            theRenderer.setSeriesPaint(0, itsFirstSeriesColor);
	}


	/**
	 * The list holds empty-string placeholders for ROIs without data, so callers must check the
	 * element type before casting.
	 */
	ArrayList getDataSetList()
	{
	    return itsHistogramDatasetList;
	}

	public boolean isHistogramModeSelected()
	{
		return isHistogramModeSelected;
	}
}
