package com.braderen.mv.gui;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.data.xy.IntervalXYDataset;

/**
 * Makes histogram charts as ChartFactory.createHistogram does, but with a ClusteredXYBarRenderer,
 * so the bars of several ROIs stand side by side in each bin.
 */
public class HistogramChartFactory
{
	public static JFreeChart createHistogramWithClusters(String theTitle, String theXAxisLabel,
			String theYAxisLabel, IntervalXYDataset theDataset, PlotOrientation theOrientation,
			boolean isLegend, boolean isToolTips, boolean isUrls)
	{
		NumberAxis aXAxis = new NumberAxis(theXAxisLabel);
		aXAxis.setAutoRangeIncludesZero(false);
		NumberAxis aYAxis = new NumberAxis(theYAxisLabel);

		ClusteredXYBarRenderer aRenderer = new ClusteredXYBarRenderer();
		if (isToolTips)
		{
			aRenderer.setBaseToolTipGenerator(new StandardXYToolTipGenerator());
		}
		if (isUrls)
		{
			aRenderer.setURLGenerator(new StandardXYURLGenerator());
		}

		XYPlot aPlot = new XYPlot(theDataset, aXAxis, aYAxis, aRenderer);
		aPlot.setOrientation(theOrientation);
		aPlot.setDomainZeroBaselineVisible(true);
		aPlot.setRangeZeroBaselineVisible(true);

		JFreeChart aChart = new JFreeChart(theTitle, JFreeChart.DEFAULT_TITLE_FONT, aPlot, isLegend);
		// The theme turns bar shadows on, as it does for ChartFactory's charts.
		ChartFactory.getChartTheme().apply(aChart);
		return aChart;
	}
}
