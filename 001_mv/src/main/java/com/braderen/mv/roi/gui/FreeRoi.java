/*
 * Draws a freehand polygon region of interest whose vertices are kept in image coordinates and
 * mapped to screen coordinates on every draw. draw rebuilds itsScreenPointsList through
 * calculateScreenPointList and joins the points into an Area kept in itsShape, which it fills,
 * outlines or subtracts from the panel's shape. The update methods replace the point lists with
 * copies, and flipping mirrors every vertex. calculatePreviousOffScreen reads the screen list left
 * by the last draw, so it must run after one.
 */
package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

public class FreeRoi extends Roi
{
	private static final long	serialVersionUID	= 6594013028590446669L;
	
    /**
     * Vertices in image coordinates; the constructor keeps the caller's list itself, so this field
     * and itsInitialPoints refer to that same list until an update method replaces them with
     * copies.
     */
    ArrayList itsPoints;
    
    protected int nPoints;
    
    private ArrayList itsPreviousPointsList;
    /**
     * Screen-coordinate version of itsPoints, one entry per vertex in the same order.
     */
    private ArrayList itsScreenPointsList;
    private int itsPreviousOffScreenX;
    private int itsPreviousOffScreenY;          
    private ArrayList itsInitialPoints;
    
    public FreeRoi(int theX, int theY, TopFrame theTopFrame, ArrayList thePoints,OpticalImagePanel theOpticalImagePanel)
    {
        super(theX, theY, theTopFrame, theOpticalImagePanel);
        itsPoints= thePoints;
        itsInitialPoints = thePoints;
        itsRoiType = FREEROI;
    }
       
    @Override
    public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi)
    {
       super.draw(g2d, theNevigationType, theRoiAreaSize, theFillSelectedRoi);
                    
       nPoints = itsPoints.size();;
       itsScreenPointsList = calculateScreenPointList(itsPoints);
       
       // With no points nothing is drawn, not even the label.
       if (nPoints != 0)
       {
          Point p1 = (Point) itsScreenPointsList.get(0);    
          Shape shape = null;
       
          // The path starts at vertex 0 and the loop adds a straight edge to each later vertex, so
          // points A, B, C give edges A-B and B-C.
          shape = new GeneralPath(GeneralPath.WIND_NON_ZERO, nPoints);
        
          // To draw the shape from first Point which would have been picked by the user using mouse click.
          ((GeneralPath) shape).moveTo(p1.x, p1.y);
       
          for (int i=1; i < nPoints; i++)
          {
        	  // To draw the shape from remaining points which would have been picked by the user using mouse click.
             ((GeneralPath) shape).lineTo(((Point) itsScreenPointsList.get(i)).x,((Point) itsScreenPointsList.get(i)).y);
          
          }
          
              // Wrapping the path in an Area closes it, so the fill and itsShape include the edge
              // from the last vertex back to the first, while the unfilled branch draws the open
              // path.
              itsShape = new Area((GeneralPath) shape);
              if (theFillSelectedRoi)
              {
                // In inverted mode nothing is painted; the roi is cut out of the panel's shape
                // instead.
                if(itsOpticalImagePanel.isInvertSelected())
             	{
                   itsOpticalImagePanel.getShape().subtract(itsShape);
             	} 
             	else if (! isOutlineColorMode)
                {
                  g2d.fill(itsShape);
                }
                else
                {
                   g2d.draw(itsShape);
                }
                  
                g2d.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
                    
                g2d.setPaint(itsRoiLabelColor);
                // Bounds are empty for a single point or points in a line, so the label falls back
                // to the first vertex.
                if(itsShape.getBounds().isEmpty())
                {
                	g2d.drawString(itsRoiName,(int)p1.getX(),(int)p1.getY());
                }
                else
                {
                // The label sits at the centre of the bounding box; bounds x=10 and width=30 put
                // it at x=25.
                g2d.drawString(itsRoiName,itsShape.getBounds().x+(itsShape.getBounds().width)/2,itsShape.getBounds().y+(itsShape.getBounds().height)/2);
            }
    	  }
          else 
          {  g2d.draw((GeneralPath) shape); }
          }
       }  
    
    /**
     * Replaces the points with a copy of the given list.
     * @param theUpdatedPointsList 
     */
    
    public void updatePointList(List theUpdatedPointsList)
    {
       itsPoints = new ArrayList(theUpdatedPointsList);
    }

    public void updateInitialPointList(List theUpdatedPointsList)
    {
       itsInitialPoints = new ArrayList(theUpdatedPointsList);
    }
    
    /**
     * Returns the live list, not a copy, so changes by the caller alter what draw renders.
     */
    public List getPointsList()
    {
       return itsPoints;
    }
    
    public List getInitialPointsList()
    {
       return itsInitialPoints;
    }

    /**
    * Mirrors the roi points across <code>theImageEdge</code>.
    * @param theImageEdge
    * @param isImageFlippedHorizantaly
    */
    @Override
    public void updateRoiForFlipping(double theImageEdge,boolean isImageFlippedHorizantaly)
    {
       super.updateRoiForFlipping(theImageEdge,isImageFlippedHorizantaly);
    
       ArrayList aUpdatedPointsList = new ArrayList();
       for(int i = 0;i < itsPoints.size();i++)
       {
          int aNewScreenX;
          int aNewScreenY;
          // A horizontal flip mirrors x about theImageEdge and keeps y: with an edge of 640 the
          // point (100, 50) becomes (540, 50); a vertical flip mirrors y the same way.
          if(isImageFlippedHorizantaly)
          {
             aNewScreenX = (int)theImageEdge - ((Point)itsPoints.get(i)).x;
             aNewScreenY = ((Point)itsPoints.get(i)).y;
          }
          else
          {
             aNewScreenX = ((Point)itsPoints.get(i)).x;
             aNewScreenY = (int)theImageEdge - ((Point)itsPoints.get(i)).y;
          }
                     
          Point aPoint = new Point(aNewScreenX, aNewScreenY);
                      
          aUpdatedPointsList.add(aPoint);  
       }

      // Each list receives its own copy of the mirrored points, so they no longer share one list.
      updatePointList(aUpdatedPointsList);
      updateInitialPointList(aUpdatedPointsList);
    }
    
    public void calculatePreviousOffScreen()
    {
       itsPreviousPointsList = new ArrayList();
       
       // Needs itsScreenPointsList from an earlier draw or calculateScreenPointList call, since it
       // is null until then; the two off-screen fields end holding the last vertex.
       for (int i = 0;i< itsScreenPointsList.size();i++)
       {
          itsPreviousOffScreenX = itsOpticalImagePanel.offScreenX(
             ((Point)itsScreenPointsList.get(i)).x);
          itsPreviousOffScreenY = itsOpticalImagePanel.offScreenY(
             ((Point)itsScreenPointsList.get(i)).y);                     
                   
          Point aPoint = new Point(
             itsPreviousOffScreenX, itsPreviousOffScreenY);                  
          itsPreviousPointsList.add(aPoint);
       }
           
    }
    /**
    * Called from <code>draw</code> method.<br>
    * Calculates the screen cordinates of <code>thePoints</code>
    * and stores the result in <code>itsScreenPointsList</code>
    * @param thePoints
    * @return ArrayList<Point> itsScreenPointsList
    */
    public ArrayList calculateScreenPointList(List thePoints)
    {
       OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
       
       // A fresh list is made on each call, so the returned list and the field are the same
       // object.
       itsScreenPointsList = new ArrayList();
       for (int i = 0;i< thePoints.size();i++)
       {
          Point aPoint = aOpticalImagePanel.getScreenPoint
             ((Point)thePoints.get(i));      
          itsScreenPointsList.add(aPoint);
       }
        
       return itsScreenPointsList;
    }
    
}
