/*
 * Renders rows of x, y and intensity as a rotatable Java 3D stick plot inside a Swing panel. The
 * constructor keeps the array and builds the whole scene in one call. Each row with nonzero
 * intensity becomes a vertical line from its scaled (x, y) on the floor up to its scaled
 * intensity, colored by that intensity. Three labelled axes with ticks are added to the same
 * group, and a MouseRotate behavior turns the group. Callers fetch the finished panel with
 * get3DPanel, and main shows it in a frame with data read from a text file.
 */
package com.braderen.mv.gui;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/*This class is to produce the Java3D approximation for a 3 Dimensional Plot
*/
public class PeaksView3D {
    
    //Constants
    final float CONSTANT_FACTOR = 1.3f;
    
    //Class Variable
    float itsValues[][];
    /**
     * Wraps the canvas panel in a BorderLayout; it is set at the end of init3DPanel and returned
     * by get3DPanel.
     */
    JPanel its3DPanel;
    
    public PeaksView3D(float theCoordinateValueArr[][]) {
        itsValues = theCoordinateValueArr;
        
        // The scene copies each value into new points, so later edits to the caller's array do not
        // change what is drawn.
        init3DPanel();
    }
    
    private void init3DPanel() {
                
        // Each column maximum is the divisor for its axis, so the largest value in a column maps
        // to 1/CONSTANT_FACTOR, about 0.77, below the 0.95 axis end; a zero maximum makes the
        // float division give infinity or NaN.
        float aMaxValueX = getMaxValue(itsValues, 0);
        float aMaxValueY = getMaxValue(itsValues, 1);
        float aMaxValuePeak = getMaxValue(itsValues, 2);
        
        float aMaxValueXY = Math.max(aMaxValueX, aMaxValueY);
        float aMaxValue = Math.max(aMaxValueY, aMaxValuePeak);
                
        JPanel a3DPanel = new JPanel();
        // The canvas uses the graphics configuration that SimpleUniverse prefers and sits in a
        // plain JPanel at a 300x300 preferred size.
        Canvas3D aJCanvas3D = new Canvas3D(SimpleUniverse.getPreferredConfiguration());
        Dimension dim = new Dimension(300, 300);
        aJCanvas3D.setPreferredSize(dim);
        a3DPanel.add(aJCanvas3D);
        SimpleUniverse universe = new SimpleUniverse(aJCanvas3D);
        BranchGroup group = new BranchGroup();
        
        TransformGroup aPeaksGroup = new TransformGroup();
        
        for(int i = 0; i < itsValues.length; ++i) {

            // A row with zero intensity would give a zero-length line, so it is skipped.
            if(itsValues[i][2] != 0) {
                LineArray axisXLines = new LineArray(2, LineArray.COORDINATES);
                Shape3D aShape3D = new Shape3D(axisXLines);
                ColoringAttributes ca = new ColoringAttributes();
                // Red stays at 0.3 while green and blue grow with intensity: intensity 40 with a
                // maximum of 80 gives (0.3, 0.5, 0.5), and the strongest peak gives (0.3, 1, 1).
                ca.setColor(0.3f, itsValues[i][2]/aMaxValuePeak, itsValues[i][2]/aMaxValuePeak);                
                Appearance app = new Appearance();
                app.setColoringAttributes(ca);
                aShape3D.setAppearance(app);
                aPeaksGroup.addChild(aShape3D);
                // Both ends share the scaled (x, y); the first end lies on z = 0 and the second at
                // the scaled intensity. Example: x 50 with a maximum x of 100 gives 50 / (100 *
                // 1.3) ≈ 0.385.
                axisXLines.setCoordinate(0, new Point3f(itsValues[i][0]/(aMaxValueX*CONSTANT_FACTOR), itsValues[i][1]/(aMaxValueY*CONSTANT_FACTOR), 0));
                axisXLines.setCoordinate(1, new Point3f(itsValues[i][0]/(aMaxValueX*CONSTANT_FACTOR), itsValues[i][1]/(aMaxValueY*CONSTANT_FACTOR), itsValues[i][2]/(aMaxValuePeak*CONSTANT_FACTOR)));
            }
        }
        
        // The axes go into the same group as the peaks, so mouse rotation turns them together.
        createAxisX(aPeaksGroup);
        createAxisY(aPeaksGroup);
        createAxisZ(aPeaksGroup);
        //Do the rotations
        Transform3D rotate = new Transform3D();
        // objRotate holds an identity transform; objSpin below it is the node whose transform
        // MouseRotate rewrites.
        TransformGroup objRotate = new TransformGroup(rotate);
        
        TransformGroup objSpin = new TransformGroup();
        // Transform read and write capabilities must be set before the graph is compiled and made
        // live; otherwise MouseRotate cannot change objSpin at run time.
        objSpin.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        objSpin.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        group.addChild(objRotate);
        objRotate.addChild(objSpin);
        objSpin.addChild(aPeaksGroup);
        MouseRotate myMouseRotate = new MouseRotate();
        myMouseRotate.setTransformGroup(objSpin);
        // The behavior is scheduled only while the view's activation region meets this sphere of
        // radius 100 around the origin, which encloses the whole plot.
        myMouseRotate.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0, 0.0), 100.0));
        group.addChild(myMouseRotate);
        group.compile();
        
        // Moves the viewer back along z so that geometry within roughly -1..1 around the origin,
        // where the scaled plot lies, fits in view.
        universe.getViewingPlatform().setNominalViewingTransform();
        
        universe.addBranchGraph(group);
        its3DPanel = new JPanel();
        its3DPanel.setLayout(new BorderLayout());
        its3DPanel.add(a3DPanel, BorderLayout.CENTER);
        
    }
    
    /*Function to create X Axis
    */
    private void createAxisX(TransformGroup theTG) {
    
        // The main axis runs from the origin to 0.95.
        LineArray axisXLines = new LineArray(2, LineArray.COORDINATES);
        theTG.addChild(new Shape3D(axisXLines));
        axisXLines.setCoordinate(0, new Point3f(0f, 0f, 0f));
        axisXLines.setCoordinate(1, new Point3f(0.95f, 0f, 0f));
        //Create data ticks
        for(int i = 0; i < 9; ++i) {
            // Nine ticks, for i = 0..8, stand at x = 0.0, 0.1 … 0.8. Each tick is its own Shape3D
            // and points 0.03 down in y.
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
        // The label is offset below the far end of the axis, at x 0.9 and y -0.2.
        Vector3f v3f = new Vector3f(0.9f, -0.2f, 0.0f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d);
        theTG.addChild(tg);
    }
    
    /*Function to create Y Axis
    */
    private void createAxisY(TransformGroup theTG) {

        // The Y axis has the same layout as the X axis with x and y swapped, so its ticks point
        // 0.03 toward negative x.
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
        Vector3f v3f = new Vector3f(-0.2f, 0.9f, 0.0f);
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
            // Ticks on Z point toward positive x, unlike the X and Y ticks, which point to the
            // negative side.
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
        Transform3D aRotY = new Transform3D();
        aRotY.rotY(-90 * Math.PI/180.0);
        // mul(aRotY, t3d) stores aRotY * t3d, so the label is first tilted -45 degrees about X and
        // then turned -90 degrees about Y, which stands it along the Z axis.
        t3d.mul(aRotY, t3d);

        Vector3f v3f = new Vector3f(-0.001f, 0.0f, 0.5f);
        // setTranslation replaces only the translation part and keeps the combined rotation; the
        // label sits halfway up Z, just behind the x = 0 plane.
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
        v3f = new Vector3f(0.0f, 0.0f, 0.90f);
        t3d.setTranslation(v3f);
        tg.setTransform(t3d);
        tg.addChild(d1);
        theTG.addChild(tg);

    }

    /*Function to get the max value of the given column */
    private float getMaxValue(float theArray[][], int theIndex) {

        // Starting at the most negative float lets an all-negative column still return its true
        // maximum; an empty array returns -Float.MAX_VALUE, and a NaN entry never wins the
        // comparison.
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
    
    public static void main(String[] theArgs) {
        // Reads Plate.txt from the working directory; the parsed rows are used as the x, y and
        // intensity columns.
        String aFile = System.getProperty("user.dir") +
                       System.getProperty("file.separator") + "Plate.txt";
        ParseXYPair aParser = new ParseXYPair(aFile);
        float itsValues[][] = aParser.getXYValuePair();
        
        JFrame aFrame = new JFrame();
        aFrame.getContentPane().setLayout(new BorderLayout());
        
            aFrame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent winEvent)
            {
              // Closing the window ends the JVM, which also stops the Java 3D rendering threads.
              System.exit(0);
            }
            });
      
        PeaksView3D a3DView = new PeaksView3D(itsValues);
        JPanel a3DPanel = a3DView.get3DPanel();
        aFrame.getContentPane().add(a3DPanel, BorderLayout.CENTER);
        aFrame.setSize(400, 400);
        aFrame.setVisible(true);
    }
}
