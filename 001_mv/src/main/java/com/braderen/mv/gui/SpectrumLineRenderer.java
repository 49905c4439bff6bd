package com.braderen.mv.gui;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Line renderer of the spectrum chart that labels only the picked peaks with their m/z value. The
 * label map is series index -> (item index -> m/z). Labels are still switched on and off with
 * setItemLabelsVisible.
 */
public class SpectrumLineRenderer extends XYLineAndShapeRenderer
{
	private static final long serialVersionUID = 1L;

	private Map itsAllSeriesItemNoAndLabelMap = new TreeMap();

	private DecimalFormat itsDecimalFormat = new DecimalFormat("#.####");

	/**
	 * Lines only, as ChartFactory.createXYLineChart makes its renderer.
	 */
	public SpectrumLineRenderer()
	{
		super(true, false);
	}

	/**
	 * Puts a new renderer on thePlot in place of the one ChartFactory.createXYLineChart made, and
	 * keeps that one's tooltips and its item label font and paint from the chart theme.
	 */
	public static SpectrumLineRenderer installOn(XYPlot thePlot)
	{
		SpectrumLineRenderer aRenderer = new SpectrumLineRenderer();
		XYItemRenderer aOldRenderer = thePlot.getRenderer();
		aRenderer.setBaseToolTipGenerator(aOldRenderer.getBaseToolTipGenerator());
		aRenderer.setBaseItemLabelFont(aOldRenderer.getBaseItemLabelFont());
		aRenderer.setBaseItemLabelPaint(aOldRenderer.getBaseItemLabelPaint());
		thePlot.setRenderer(aRenderer);
		return aRenderer;
	}

	/**
	 * Returns the live map.
	 */
	public Map getAllSeriesItemNoAndLabelMap()
	{
		return itsAllSeriesItemNoAndLabelMap;
	}

	/**
	 * Merges theMap in: its series replace the entries of the same series, and other series are
	 * kept.
	 */
	public void setAllSeriesItemNoAndLabelMap(Map theMap)
	{
		if (theMap != null)
		{
			itsAllSeriesItemNoAndLabelMap.putAll(theMap);
		}
		fireChangeEvent();
	}

	public boolean isItemLabelVisible(int theSeries, int theItem)
	{
		return super.isItemLabelVisible(theSeries, theItem) && getMbyZValue(theSeries, theItem) != null;
	}

	public XYItemLabelGenerator getItemLabelGenerator(int theSeries, int theItem)
	{
		return new XYItemLabelGenerator()
		{
			public String generateLabel(XYDataset theDataset, int theSeries, int theItem)
			{
				return itsDecimalFormat.format(getMbyZValue(theSeries, theItem));
			}
		};
	}

	/**
	 * The m/z value mapped to the item, or null when the item has no label.
	 */
	private Number getMbyZValue(int theSeries, int theItem)
	{
		Map aItemMap = (Map) itsAllSeriesItemNoAndLabelMap.get(Integer.valueOf(theSeries));
		if (aItemMap == null)
		{
			return null;
		}
		return (Number) aItemMap.get(Integer.valueOf(theItem));
	}
}
