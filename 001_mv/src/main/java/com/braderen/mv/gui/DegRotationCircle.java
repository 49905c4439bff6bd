package com.braderen.mv.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * Draws a 70-pixel circle with grey spokes every 45 degrees and a blue arrow from the center
 * toward itsDegreeOfRotation.
 */
class DegRotationCircle extends JPanel {
    double itsDegreeOfRotation = 0;
    Color itsCircleColor;

    public DegRotationCircle(Color theCircleColor) {
        itsCircleColor = theCircleColor;
        setPreferredSize(new Dimension(100, 100));
    }

    @Override
    public void paintComponent(Graphics theGraphics) {
        super.paintComponent(theGraphics);
        Graphics2D aGraphics2D = (Graphics2D) theGraphics;
        aGraphics2D.setColor(itsCircleColor);
        aGraphics2D.drawArc(18, 15, 70, 70, 0, 360);

        aGraphics2D.drawString("0", 93, 54);
        aGraphics2D.drawString("270", 46, 11);
        aGraphics2D.drawString("180", -1, 54);
        aGraphics2D.drawString("90", 43, 97);


        // The center and radius match drawArc(18, 15, 70, 70): 18 + 35 = 53 and 15 + 35 = 50.
        int xCenter = 53; //x of the center of arc
        int yCenter = 50; //y of the center of arc
        int aNumberOfLine = 8; //number of lines
        double aDegree = 0; //drawing angle
        int aRadius = 35; //line length
        double pi = 3.141592654;
        int x = 0, y = 0;
        for (int i = 0; i < aNumberOfLine; i++) { // loop to draw line
            // The int cast truncates toward zero, so the 45 degree spoke ends 24 pixels out
            // instead of 24.75.
            x = (int) (aRadius * Math.cos(aDegree * pi / 180)); // compute x to location line
            y = (int) (aRadius * Math.sin(aDegree * pi / 180)); // compute y to location line
            // Screen y grows downward, so negating makes stored angles run counterclockwise on
            // screen.
            if (y != 0)
                y = -y; // negative value of y for true representation
            x = x + xCenter; // translate x to center circle
            y = y + yCenter; // translate y to center circle
            aGraphics2D.setColor(Color.LIGHT_GRAY);
            aGraphics2D.drawLine(xCenter, yCenter, x, y);
            aDegree = aDegree + 45;
        }

        Point aFromPoint = new Point(xCenter, yCenter);
        int xArrow = 0, yArrow = 0;

        // Same conversion as the spokes, applied to the stored angle.
        xArrow = (int) (aRadius * Math.cos(itsDegreeOfRotation * pi / 180)); // compute x to location line
        yArrow = (int) (aRadius * Math.sin(itsDegreeOfRotation * pi / 180)); // compute y to location line
        if (yArrow != 0)
            yArrow = -yArrow; // negative value of y for true representation
        xArrow = xArrow + xCenter; // translate x to center circle
        yArrow = yArrow + yCenter; // translate y to center circle
        Point aToPoint = new Point(xArrow, yArrow);
        Shape aShape = createArrowShape(aFromPoint, aToPoint);
        //Draw it
        aGraphics2D.setColor(Color.blue);
        aGraphics2D.draw(aShape);
        aGraphics2D.fill(aShape);
    }

    //create an arrow shape from fromPoint to toPoint
    public static Shape createArrowShape(Point theFromPoint, Point theToPoint) {
        Polygon aArrowPolygon = new Polygon();
        //Make arrow shape
        aArrowPolygon.addPoint(3, 1);
        aArrowPolygon.addPoint(3, 3);
        aArrowPolygon.addPoint(6, 0);
        aArrowPolygon.addPoint(3, -3);
        aArrowPolygon.addPoint(3, -1);
        //rotate and scale arrow to fit points.
        Point aMidPoint = midPoint(theFromPoint, theToPoint);
        //Rotate the arrow
        double aRotate = Math.atan2(theToPoint.y - theFromPoint.y, theToPoint.x - theFromPoint.x);
        AffineTransform aTransform = new AffineTransform();
        // The polygon gets rotate, then scale, then translate; reordering these calls moves the
        // arrow.
        aTransform.translate(aMidPoint.x, aMidPoint.y);
        double aPointDistance = theFromPoint.distance(theToPoint);
        // The tip is at x = 6 in the polygon, so scaling by distance / 12 places it half the
        // distance past the midpoint, exactly on theToPoint; for a 35-pixel line the scale is
        // about 2.92.
        double aScale = aPointDistance / 12.0;
        aTransform.scale(aScale, aScale);
        aTransform.rotate(aRotate);
        return aTransform.createTransformedShape(aArrowPolygon);
    }

    //return the average of two points
    private static Point midPoint(Point theP1, Point theP2) {
        // Truncates toward zero, as paintComponent does.
        return new Point((int) ((theP1.x + theP2.x) / 2.0), (int) ((theP1.y + theP2.y) / 2.0));
    }

    public double getDegreeOfRotation() {
        return 360 - itsDegreeOfRotation;
    }

    public void setDegreeOfRotation(double theDegreeOfRotation) {
        // Stores 360 minus the argument, so 90 becomes 270 and the arrow points down at the "90"
        // label; the getter undoes this and returns 90.
        this.itsDegreeOfRotation = 360 - theDegreeOfRotation;
    }

    public void setCircleColor(Color theCircleColor) {
        this.itsCircleColor = theCircleColor;
    }
}
