package com.braderen.mv.gui;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Spline renderer of the cumulative probability chart that keeps the curves it drew in the last
 * paint, in Java2D space, so the panel can test whether the mouse is over a curve.
 */
public class CumulativeCurveRenderer extends XYSplineRenderer
{
	private static final long serialVersionUID = 1L;

	private GeneralPath itsGeneralPath = new GeneralPath();

	/**
	 * Called at the start of every paint, so the path holds only the curves of that paint.
	 */
	public XYItemRendererState initialise(Graphics2D g2d, Rectangle2D theDataArea, XYPlot thePlot,
			XYDataset theDataset, PlotRenderingInfo theInfo)
	{
		itsGeneralPath = new GeneralPath();
		return super.initialise(g2d, theDataArea, thePlot, theDataset, theInfo);
	}

	/**
	 * XYSplineRenderer builds and draws a series' spline in the state's series path at the
	 * series' last item, so the path is taken from there.
	 */
	protected void drawPrimaryLineAsPath(XYItemRendererState theState, Graphics2D g2d, XYPlot thePlot,
			XYDataset theDataset, int thePass, int theSeries, int theItem, ValueAxis theDomainAxis,
			ValueAxis theRangeAxis, Rectangle2D theDataArea)
	{
		super.drawPrimaryLineAsPath(theState, g2d, thePlot, theDataset, thePass, theSeries, theItem,
				theDomainAxis, theRangeAxis, theDataArea);
		if (theItem == theDataset.getItemCount(theSeries) - 1)
		{
			itsGeneralPath.append(((XYLineAndShapeRenderer.State) theState).seriesPath, false);
		}
	}

	/**
	 * The curves of the last paint; an empty path before the first paint.
	 */
	public GeneralPath getGeneralPath()
	{
		return itsGeneralPath;
	}
}
