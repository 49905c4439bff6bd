/*
 * Renders rows of x, y and intensity as a Java 3D stick plot, but draws only rows whose intensity
 * is a local peak among its neighbors in array order. Each line is colored from a caller-supplied
 * 256-entry palette, and the plot can spin by itself. The constructor first runs filterValues to
 * fill itsCheckArr and then init3DPanel to build the scene; that order matters because the scene
 * loop reads the flags. Mouse rotation, mouse translation and a paused RotationInterpolator all
 * act on one transform group, and optional buttons resume or pause the interpolation. get3DPanel
 * returns the assembled panel.
 */
package com.braderen.mv.gui;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.j3d.Alpha;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/*This class is to produce the Java3D approximation for a 3 Dimensional Plot
* showing only the local peaks, with optional auto rotation.
*/
public class PeaksView3DNew {
    
    //Constants
    final float CONSTANT_FACTOR = 1.5f;
    
    //Class Variable
    float itsValues[][];
    /**
     * Holds the canvas panel at the center and, when buttons are requested, the button row at the
     * south.
     */
    JPanel its3DPanel;
    /**
     * Holds one flag per row, true where filterValues found a local peak; it has the same length
     * and order as itsValues.
     */
    boolean itsCheckArr[];
    Canvas3D itsJCanvas3D; 
    SimpleUniverse itsUniverse;
        
    public PeaksView3DNew(float theCoordinateValueArr[][], Dimension theDim, Color[] theColorArr, boolean isInvertColorGradient, boolean isButtonsToShow) {
        itsValues = theCoordinateValueArr;
        // The flag array must exist before filterValues writes it, and filterValues must run
        // before init3DPanel reads it.
        itsCheckArr = new boolean[itsValues.length];
        filterValues();
        init3DPanel(theDim, theColorArr, isInvertColorGradient, isButtonsToShow);
    }
    
    /*theColorArr should have 256 elements only.
    */
    private void init3DPanel(Dimension theDim, Color[] theColorArr, boolean isInvertColorGradient, boolean isButtonsToShow) {
    
        // Scaling follows the same rule as in PeaksView3D but with a factor of 1.5, so each column
        // maximum maps to about 0.67.
        float aMaxValueX = getMaxValue(itsValues, 0);
        float aMaxValueY = getMaxValue(itsValues, 1);
        float aMaxValuePeak = getMaxValue(itsValues, 2);
        
        float aMaxValueXY = Math.max(aMaxValueX, aMaxValueY);
        float aMaxValue = Math.max(aMaxValueY, aMaxValuePeak);
        
        JPanel a3DPanel = new JPanel();
        GraphicsConfiguration aConfig = SimpleUniverse.getPreferredConfiguration();
        itsJCanvas3D = new Canvas3D(aConfig);
        itsJCanvas3D.setPreferredSize(theDim);
        a3DPanel.add(itsJCanvas3D);
        itsUniverse = new SimpleUniverse(itsJCanvas3D);
        BranchGroup group = new BranchGroup();
        
        TransformGroup aPeaksGroup = new TransformGroup();
        
        for(int i = 0; i < itsValues.length; ++i) {

                //Include only the peaks
                if(itsCheckArr[i]) { 
                    LineArray axisXLines = new LineArray(2, LineArray.COORDINATES);
                    Shape3D aShape3D = new Shape3D(axisXLines);
                    ColoringAttributes ca = new ColoringAttributes();
                    // The intensity is truncated to int and used as the palette index, so it must
                    // lie in 0..255: intensity 200.7 picks entry 200.
                    Color aColor = theColorArr[(int)itsValues[i][2]];
                    if(isInvertColorGradient) {
                        // An inverted gradient reads the palette from the other end, so intensity
                        // 200 picks entry 55.
                        aColor = theColorArr[255 - (int)itsValues[i][2]];
                    }
                    // Color3f expects components in 0..1, so each AWT channel of 0..255 is divided
                    // by 255.
                    Color3f aColor3f = new Color3f(aColor.getRed()/255.0f, aColor.getGreen()/255.0f, aColor.getBlue()/255.0f);
                    ca.setColor(aColor3f);
                    Appearance app = new Appearance();
                    app.setColoringAttributes(ca);
                    aShape3D.setAppearance(app);
                    aPeaksGroup.addChild(aShape3D);
                    // Example: x 60 with a maximum x of 120 gives 60 / (120 * 1.5) ≈ 0.333; the
                    // line rises from z 0 to the scaled intensity.
                    axisXLines.setCoordinate(0, new Point3f(itsValues[i][0]/(aMaxValueX*CONSTANT_FACTOR), itsValues[i][1]/(aMaxValueY*CONSTANT_FACTOR), 0));
                    axisXLines.setCoordinate(1, new Point3f(itsValues[i][0]/(aMaxValueX*CONSTANT_FACTOR), itsValues[i][1]/(aMaxValueY*CONSTANT_FACTOR), itsValues[i][2]/(aMaxValuePeak*CONSTANT_FACTOR)));
                }
        }
        
        createAxisX(aPeaksGroup);
        createAxisY(aPeaksGroup);
        createAxisZ(aPeaksGroup);
        //Do the rotations
        Transform3D rotate = new Transform3D();
        TransformGroup objRotate = new TransformGroup(rotate);
        
        TransformGroup objSpin = new TransformGroup();
        objSpin.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        objSpin.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        group.addChild(objRotate);
        objRotate.addChild(objSpin);
        objSpin.addChild(aPeaksGroup);

        Transform3D yAxis = new Transform3D();
        Transform3D aRot = new Transform3D();
        yAxis.rotX(45.0); 
        aRot.rotY(45.0); 
        // mul(aRot, yAxis) stores aRot * yAxis, so the X rotation is applied first, then Y, and
        // then the Z rotation below; the result orients the axis the interpolator turns about.
        yAxis.mul(aRot, yAxis);
        aRot.rotZ(45.0);
        yAxis.mul(aRot, yAxis);
        
        // A loop count of -1 repeats forever, with one full turn every 10000 ms.
        Alpha rotationAlpha = new Alpha(-1, 10000);
        // The alpha is paused at once, so the plot starts still and turns only after Auto Rotate
        // is pressed.
        rotationAlpha.pause();
        
        // Turns objSpin from 0 to 2π about the Y axis of the frame given by yAxis; the
        // interpolator is a child of objSpin yet writes that same node's transform.
        RotationInterpolator rotator = new RotationInterpolator(rotationAlpha, objSpin, yAxis, 0.0f, 2 * (float) Math.PI);
        BoundingSphere bounds = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0);
        rotator.setSchedulingBounds(bounds);
        // The interpolator runs only while the view's activation region meets this sphere of
        // radius 100.
        objSpin.addChild(rotator);
        //Add auto and interactive buttons.
        JButton aButtonAuto = new JButton("Auto Rotate");
        aButtonAuto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theAE) {
                // resume continues the alpha from the point where it was paused rather than
                // restarting the turn.
                rotationAlpha.resume();
            }
        });
        
        JButton aButtonMouse = new JButton("Mouse Interaction");
        aButtonMouse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent theAE) {
                // Pausing freezes the automatic turn at its current angle; the mouse behaviors act
                // on objSpin either way.
                rotationAlpha.pause();
            }
        });
        
        JPanel aBtnPanel = new JPanel();
        aBtnPanel.setLayout(new BoxLayout(aBtnPanel, BoxLayout.X_AXIS));
        aBtnPanel.add(aButtonAuto);
        aBtnPanel.add(aButtonMouse);

        MouseRotate myMouseRotate = new MouseRotate();
        myMouseRotate.setTransformGroup(objSpin);
        myMouseRotate.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0));
        group.addChild(myMouseRotate);
        //Add mouse Translate
        MouseTranslate aMouseTranslate = new MouseTranslate();
        // Translation shares objSpin with MouseRotate and the interpolator, so all three change
        // the same transform.
        aMouseTranslate.setTransformGroup(objSpin);
        aMouseTranslate.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0));
        group.addChild(aMouseTranslate);
        
        
        // Compiled after every capability and child is in place; once addBranchGraph makes the
        // graph live, capabilities can no longer be set.
        group.compile();
        
        itsUniverse.getViewingPlatform().setNominalViewingTransform();
        
        itsUniverse.addBranchGraph(group);
        its3DPanel = new JPanel();
        its3DPanel.setLayout(new BorderLayout());
        its3DPanel.add(a3DPanel, BorderLayout.CENTER);
        
        // Without the buttons the alpha stays paused, so the plot never turns on its own.
        if(isButtonsToShow) {
            its3DPanel.add(aBtnPanel, BorderLayout.SOUTH);
        }
        
    }
    
    /*Function to create X Axis
    */
    private void createAxisX(TransformGroup theTG) {
    
        LineArray axisXLines = new LineArray(2, LineArray.COORDINATES);
        theTG.addChild(new Shape3D(axisXLines));
        axisXLines.setCoordinate(0, new Point3f(0f, 0f, 0f));
        axisXLines.setCoordinate(1, new Point3f(0.95f, 0f, 0f));
        //Create data ticks
        for(int i = 0; i < 9; ++i) {
            axisXLines = new LineArray(2, LineArray.COORDINATES);
            theTG.addChild(new Shape3D(axisXLines));
            axisXLines.setCoordinate(0, new Point3f(i * 0.1f, 0f, 0f));
            axisXLines.setCoordinate(1, new Point3f(i * 0.1f, -0.03f, 0f));
        }
        Text2D d = new Text2D("X",
                               new Color3f(1.0f, 1.0f, 0.0f),
                               "Serif",
                               30,
                               Font.BOLD);
        TransformGroup tg = new TransformGroup();
        Transform3D t3d = new Transform3D();
        // Here the X label sits below the middle of the axis, at x 0.5.
        Vector3f v3f = new Vector3f(0.5f, -0.2f, 0.0f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d);
        theTG.addChild(tg);
    }
    
    /*Function to create Y Axis
    */
    private void createAxisY(TransformGroup theTG) {

        LineArray axisYLines = new LineArray(2, LineArray.COORDINATES);
        theTG.addChild(new Shape3D(axisYLines));
        axisYLines.setCoordinate(0, new Point3f(0.0f, 0.0f, 0.0f));
        axisYLines.setCoordinate(1, new Point3f(0.0f, 0.95f, 0.0f));
        //Create data ticks
        for(int i = 0; i < 9; ++i) {
            axisYLines = new LineArray(2, LineArray.COORDINATES);
            theTG.addChild(new Shape3D(axisYLines));
            axisYLines.setCoordinate(0, new Point3f(0f, i*0.1f, 0f));
            axisYLines.setCoordinate(1, new Point3f(-0.03f, i*0.1f, 0f));
        }
        Text2D d = new Text2D("Y",
                               new Color3f(1.0f, 1.0f, 0.0f),
                               "Serif",
                               30,
                               Font.BOLD);
        TransformGroup tg = new TransformGroup();
        Transform3D t3d = new Transform3D();
        // The Y label likewise sits beside the middle of its axis, at y 0.5.
        Vector3f v3f = new Vector3f(-0.2f, 0.5f, 0.0f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d);
        theTG.addChild(tg);
    }

    /*Function to create Z Axis
    */
    private void createAxisZ(TransformGroup theTG) {
        //Z Axis
        Point3f z1 = new Point3f(0.0f, 0.0f, 0.95f);
        Point3f z2 = new Point3f(0.0f, 0.0f, 0.0f);
        LineArray axisZLines = new LineArray(2, LineArray.COORDINATES);
        theTG.addChild(new Shape3D(axisZLines));
        axisZLines.setCoordinate(0, z1);
        axisZLines.setCoordinate(1, z2);
        
        //Create intensity ticks
        for(int i = 0; i < 9; ++i) {
            axisZLines = new LineArray(2, LineArray.COORDINATES);
            theTG.addChild(new Shape3D(axisZLines));
            axisZLines.setCoordinate(0, new Point3f(0.0f, 0f, i*0.1f));
            axisZLines.setCoordinate(1, new Point3f(0.03f, 0f, i*0.1f));
        }
        Text2D d = new Text2D("Intensity",
                               new Color3f(1.0f, 1.0f, 0.0f),
                               "Serif",
                               22,
                               Font.BOLD);
        TransformGroup tg = new TransformGroup();
        Transform3D t3d = new Transform3D();

        t3d.rotX(-45 * Math.PI/180.0);
        Transform3D aRot = new Transform3D();
        aRot.rotY(-90 * Math.PI/180.0);
        // As in PeaksView3D, the label is tilted -45 degrees about X first and then turned -90
        // degrees about Y.
        t3d.mul(aRot, t3d);

        // The Intensity label is placed at z 0.6, above the Z letter at 0.45.
        Vector3f v3f = new Vector3f(-0.001f, 0.0f, 0.6f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d);
        theTG.addChild(tg);
        
        Text2D d1 = new Text2D("Z",
                               new Color3f(1.0f, 1.0f, 0.0f),
                               "Serif",
                               25,
                               Font.BOLD);
        tg = new TransformGroup();
        t3d = new Transform3D();
        v3f = new Vector3f(0.0f, 0.0f, 0.45f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d1);
        theTG.addChild(tg);
       

    }

    /*Function to get the max value of the given column */
    private float getMaxValue(float theArray[][], int theIndex) {

        // An empty array returns -Float.MAX_VALUE, and a NaN entry never becomes the maximum.
        float aMaxValue = -Float.MAX_VALUE;
        for(int i = 0; i < theArray.length; i++) {
            if(theArray[i][theIndex] > aMaxValue) {
                aMaxValue = theArray[i][theIndex];
            }
        }

        return aMaxValue;

    }

    public JPanel get3DPanel() {
        return its3DPanel;
    }
    
    /*Marks the entries whose intensity is a local peak.
    */
    private void filterValues() {
        
        // The first and last rows have only one neighbor, so each counts as a peak when it is
        // strictly greater than that neighbor; with fewer than two rows these lookups throw
        // ArrayIndexOutOfBoundsException.
        if(itsValues[0][2] > itsValues[1][2]) {
            itsCheckArr[0] = true;
        }else{
            itsCheckArr[0] = false;
        }
        
        if(itsValues[itsValues.length -1][2] > itsValues[itsValues.length - 2][2]) {
            itsCheckArr[itsValues.length -1] = true;
        }else{
            itsCheckArr[itsValues.length -1] = false;
        }        
        
        for(int i = 1; i < itsValues.length - 1; ++i) {
            // An interior row must be strictly above both of its neighbors in array order. For
            // intensities 3, 5, 2, 2, 4, only indices 1 and 4 are flagged, and equal values on a
            // plateau are never flagged.
            if(itsValues[i][2] > itsValues[i-1][2] && itsValues[i][2] > itsValues[i +1][2]) {
                itsCheckArr[i] = true;
            }else{
                itsCheckArr[i] = false;
            }
        }
        
    }
    
    
    public static void main(String[] theArgs) {
    
        String aFile = System.getProperty("user.dir") +
                       System.getProperty("file.separator") + "Example_001_001.txt";
        // Reads Example_001_001.txt from the working directory.
        ParseXYPair aParser = new ParseXYPair(aFile);
        float itsValues[][] = aParser.getXYValuePair();
        
        JFrame aFrame = new JFrame();
        aFrame.getContentPane().setLayout(new BorderLayout());
     
            aFrame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent winEvent)
            {
              System.exit(0);
            }
            });
        // The intensities index a grey scale of 256 levels, so they must lie in 0..255.
        Color aColorArr[] = new Color[256];
        // Entry i is the grey (i, i, i), so brighter lines mean higher intensity unless the
        // gradient is inverted.
        for(int i = 0; i < aColorArr.length; i++)
            aColorArr[i] = new Color(i, i, i);
        // The arguments are a 550x500 canvas, the grey palette, no inversion, and visible buttons.
        PeaksView3DNew a3DView = new PeaksView3DNew(itsValues, new Dimension(550, 500), aColorArr, false, true);
        aFrame.getContentPane().add(a3DView.get3DPanel(), BorderLayout.CENTER);
        aFrame.setSize(600, 600);
        aFrame.setVisible(true);
    }
}
