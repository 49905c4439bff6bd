package com.braderen.mv.gui;

import com.braderen.product.data.IAppParameters;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Chart panel of the plot spectrum. Action mode 0 zooms on drag as a ChartPanel does. In mode 1 a
 * drag selects an m/z band for the extract ion image, and in mode 2 mouse moves scroll the m/z, so
 * in these two modes a drag must not zoom.
 */
public class SpectrumChartPanel extends ChartPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The selected m/z band in this panel's pixels. A width or height of 0 or less means no band.
	 */
	private int itsSelectionX;
	private int itsSelectionY;
	private int itsSelectionWidth;
	private int itsSelectionHeight;

	public SpectrumChartPanel(JFreeChart theChart)
	{
		super(theChart);
	}

	/**
	 * Switches drag zooming on for mode 0 and off for modes 1 and 2. The band is cleared in every
	 * mode but 1.
	 */
	public void setSelectedActionMode(int theMode)
	{
		setDomainZoomable(theMode == IAppParameters.PLOTSPECTRUMZOOMMODE);
		setRangeZoomable(theMode == IAppParameters.PLOTSPECTRUMZOOMMODE);
		if (theMode != IAppParameters.PLOTSPECTRUMEXTRACTIONIMAGEMODE)
		{
			setEIISelectionParameters(0, 0, 0, 0);
		}
	}

	public void setEIISelectionParameters(int theX, int theY, int theWidth, int theHeight)
	{
		itsSelectionX = theX;
		itsSelectionY = theY;
		itsSelectionWidth = theWidth;
		itsSelectionHeight = theHeight;
		repaint();
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (itsSelectionWidth > 0 && itsSelectionHeight > 0)
		{
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(Color.blue);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			g2d.fillRect(itsSelectionX, itsSelectionY, itsSelectionWidth, itsSelectionHeight);
			g2d.setComposite(AlphaComposite.SrcOver);
			g2d.drawRect(itsSelectionX, itsSelectionY, itsSelectionWidth, itsSelectionHeight);
			g2d.dispose();
		}
	}
}
