/*
 * Draws a label whose background is a linear colour gradient running from the top-left corner to
 * the bottom-right corner, with the label's own text painted over it. The fractions and colours
 * arrays are kept as passed and used directly on each repaint.
 */
package com.braderen.mv.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

import javax.swing.JLabel;

public class GradientLabel extends JLabel{
	float[] itsFraction;
	Color[] itsColors;
    
	public GradientLabel(String theText, final float[] theFraction, final Color[] theColors) {
        // Set the label text
        super(theText);
        itsFraction = theFraction;
        itsColors = theColors;
    }

    @Override
    public void paint(Graphics g) {
        int aWidth  = getWidth();
        int aHeight = getHeight();
        // Start at (0,0) and end at the opposite corner
        Point2D aStartPoint   = new Point2D.Float(0, 0);
        // Using the current size on every paint keeps the gradient stretched over the whole label
        // after a resize.
        Point2D aEndPoint     = new Point2D.Float(aWidth, aHeight);

        // LinearGradientPaint requires equal-length arrays with fractions increasing within 0 to
        // 1; otherwise it throws.
        LinearGradientPaint aLinearGradientPaint = new LinearGradientPaint(aStartPoint, aEndPoint, itsFraction, itsColors);

        Graphics2D g2d = (Graphics2D) g;
        Paint anOldPaint = g2d.getPaint();
        g2d.setPaint(aLinearGradientPaint);
        g2d.fillRect (0, 0, aWidth, aHeight);
        // Restoring the old paint before super.paint keeps the label's text from being drawn with
        // the gradient, and painting the text last places it on top of the fill.
        g2d.setPaint(anOldPaint); // restore old paint

        // Draw the label's text
        super.paint(g);
    }

	public float[] getFraction() {
		return itsFraction;
	}

	public void setFraction(final float[] theFraction) {
		this.itsFraction = theFraction;
	}

	public Color[] getColors() {
		return itsColors;
	}

	public void setColors(final Color[] theColors) {
		this.itsColors = theColors;
	}
}
