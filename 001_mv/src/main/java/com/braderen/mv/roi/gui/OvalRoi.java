/*
 * Draws and edits an elliptical region of interest centred on itsXScreenCoOrdinate and
 * itsYScreenCoOrdinate. draw either derives a circular size from the requested area and the screen
 * DPI or keeps the sizes set by dragging, then builds itsShape by rotating, optionally mirroring
 * and clipping the ellipse to the image rectangle. isclickedOnHandleOfRoi tests a point against
 * the edge handles, setCoordinatesForHandleMove resizes the dragged axis and recomputes
 * itsRoiSize, and updateRoiZoom rescales both axes. The sizes draw records in itsPreviousWidth and
 * itsPreviousHeight hold the undragged axis during handle moves.
 */
package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

public class OvalRoi extends Roi
{
	private static final long	serialVersionUID	= -4218713139588887655L;
	/**
	 * Full width and height in screen pixels; the drawing and handle code halve them to find the
	 * edges around the centre.
	 */
	protected float itsOvalWidth;
	protected float itsOvalHeight;
	private float itsPreviousWidth;
	private float itsPreviousHeight;
	
   public OvalRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
	{
	   super(theX, theY, theTopFrame, theOpticalImagePanel);
      itsRoiType = OVALROI;
   }
   
	@Override
	public void draw(Graphics2D g2d,int theNevigationType,float theRoiAreaSize,boolean theFillSelectedRoi)
	{
	   super.draw(g2d, theNevigationType, theRoiAreaSize, theFillSelectedRoi);
	   
      //Calculate Width and Height of the Oval Roi from its area and the screen dpi
      //when the handles are not moving.
	   
	   if (!isHandleMoving)
		{
	      int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution ();
	 		
 			// Uses 22/7 for pi, so sqrt(7·A/22) is the radius in millimetres of a circle of area
 			// A, converted to pixels at DPI/25.4; A=88/7 on a 127 DPI screen gives 2 mm, which is
 			// 10 px. Width and height are set equal, so this path always yields a circle.
 			itsOvalWidth = (float)(((Math.sqrt((7*theRoiAreaSize)/22))*aScreenDPI)/25.4);
 			itsOvalHeight = itsOvalWidth;
 		}
 		//Here the handles are moving.
	   else
	   {
	      // While a handle moves, the dragged sizes are kept unless the roi manager asks for a
	      // selection update on an unfilled draw, which resets the roi to the circle for its area.
	      if(itsOpticalImagePanel.getROIManager().isUpdateRoiSelection() && !theFillSelectedRoi)
         {
		      int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution ();
			
		      itsOvalWidth = (float)(((Math.sqrt((7*theRoiAreaSize)/22))*aScreenDPI)/25.4);
            itsOvalHeight = itsOvalWidth;
		   }
	   }
	   
	   // Recorded after any recalculation so the next handle move holds the undragged axis at the
	   // size just drawn.
	   itsPreviousWidth = itsOvalWidth;
		itsPreviousHeight = itsOvalHeight;
	  	   	  	   
		OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
		int aHandleSize = 3;      
	      
      // The cast applies before the division, so a width of 9.8 becomes 9 and the box starts 4 px
      // left of centre.
      Shape aOvalShape = new Ellipse2D.Double(itsXScreenCoOrdinate - (int)itsOvalWidth/2,
         itsYScreenCoOrdinate - (int)itsOvalHeight/2, (int)itsOvalWidth, (int)itsOvalHeight);
      itsShape = new Area(aOvalShape);
      AffineTransform aTrans = new AffineTransform();
      // Rotation is about the centre by itsAngleOfRotation degrees and comes before the flips, so
      // they mirror the rotated shape.
      aTrans.rotate(Math.toRadians(itsAngleOfRotation),itsXScreenCoOrdinate,itsYScreenCoOrdinate);
      itsShape.transform(aTrans);
      //To make roi flipping on the panel.
      if(isFlippedHorizontal)
      {
         
         AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1,1);
         // Scaling by -1 then translating by -2·cx maps x to 2·cx − x, mirroring the shape about
         // its own centre line so it stays in place; with a centre of 100, x=90 becomes 110. The
         // vertical flip does the same for y.
         aAffineTransform2.translate(-2 * itsShape.getBounds2D().getCenterX(), 0);
         itsShape.transform(aAffineTransform2);
      }
      
      if(isFlippedVertical)
      {
                
         AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1,-1);
         aAffineTransform2.translate(0,-2 * itsShape.getBounds2D().getCenterY());
         itsShape.transform(aAffineTransform2);
      }
      
      // Clipping keeps the stored shape and the fill inside the image; an ellipse fully outside
      // leaves itsShape empty, which moves the label to the roi centre.
      itsShape.intersect(aOpticalImagePanel.getImageRectangle());
      
      if (theFillSelectedRoi)
      {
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
            
        if(itsShape.getBounds().isEmpty())
        {
           g2d.drawString(itsRoiName, itsXScreenCoOrdinate, itsYScreenCoOrdinate);
        }
        else
        {
           g2d.drawString(itsRoiName, itsShape.getBounds().x + itsShape.getBounds().width/2,
              itsShape.getBounds().y + itsShape.getBounds().height/2);
        }	
      }		
	   else
	   {	   
	   	// The unselected outline uses the ellipse before rotation, flipping and clipping.
	   	g2d.draw(aOvalShape);
         // Type 1 draws a crosshair through the centre reaching one panel width and height to each
         // side; type 2 draws lines along the four bounding-box edges, extended by the panel size.
         if(theNevigationType == 1)
         {
            g2d.drawLine((itsXScreenCoOrdinate - (int)(aOpticalImagePanel.getPreferredSize().getWidth())),
               itsYScreenCoOrdinate,
               (itsXScreenCoOrdinate +(int)( aOpticalImagePanel.getPreferredSize().getWidth())), itsYScreenCoOrdinate);
	   	   g2d.drawLine(itsXScreenCoOrdinate,(itsYScreenCoOrdinate - (int)(aOpticalImagePanel.getPreferredSize().getHeight())),
	   		  itsXScreenCoOrdinate,(itsYScreenCoOrdinate +(int)( aOpticalImagePanel.getPreferredSize().getHeight())));
	   	} 
         else if(theNevigationType == 2)
         {
	   	   g2d.drawLine((itsXScreenCoOrdinate - (int)itsOvalWidth/2 - (int)(aOpticalImagePanel.getPreferredSize().getWidth())),
	   		   (itsYScreenCoOrdinate - (int)itsOvalHeight/2), 
	   		   (itsXScreenCoOrdinate + (int)itsOvalWidth +(int)( aOpticalImagePanel.getPreferredSize().getWidth())),
	   		   (itsYScreenCoOrdinate - (int)itsOvalHeight/2));
	   	   
	   	   g2d.drawLine((itsXScreenCoOrdinate - (int)itsOvalWidth/2),
	   		   (itsYScreenCoOrdinate - (int)itsOvalHeight/2 - (int)(aOpticalImagePanel.getPreferredSize().getHeight())),
	   		   (itsXScreenCoOrdinate - (int)itsOvalWidth/2),
	   		   (itsYScreenCoOrdinate + (int)itsOvalHeight +(int)( aOpticalImagePanel.getPreferredSize().getHeight())));
	   	   
	   	   g2d.drawLine((itsXScreenCoOrdinate - (int)itsOvalWidth/2 - (int)(aOpticalImagePanel.getPreferredSize().getWidth())),
	   		   (itsYScreenCoOrdinate + (int)itsOvalHeight/2),
	   		   (itsXScreenCoOrdinate + (int)itsOvalWidth +(int)( aOpticalImagePanel.getPreferredSize().getWidth())),
	   		   (itsYScreenCoOrdinate + (int)itsOvalHeight/2));
	   	   
	   	   g2d.drawLine((itsXScreenCoOrdinate + (int)itsOvalWidth/2),
	   		   (itsYScreenCoOrdinate - (int)itsOvalHeight/2 - (int)(aOpticalImagePanel.getPreferredSize().getHeight())),
	   		   (itsXScreenCoOrdinate + (int)itsOvalWidth/2),
	   		   (itsYScreenCoOrdinate + (int)itsOvalHeight +(int)( aOpticalImagePanel.getPreferredSize().getHeight())));
	   	      	   
	   	}
	   	//this drawing of handles done when the roi is not in selected color.
	   	drawHandle(g2d,(itsXScreenCoOrdinate - aHandleSize),(itsYScreenCoOrdinate - aHandleSize));
	   	// Handles sit at the centre and at the left, bottom, right and top extremes, each shifted
	   	// up and left by aHandleSize.
	   	drawHandle(g2d,(itsXScreenCoOrdinate - (int)itsOvalWidth/2 - aHandleSize),(itsYScreenCoOrdinate - aHandleSize));
	   	drawHandle(g2d,(itsXScreenCoOrdinate - aHandleSize),(itsYScreenCoOrdinate + (int)itsOvalHeight/2 - aHandleSize));
	   	drawHandle(g2d,(itsXScreenCoOrdinate + (int)itsOvalWidth/2 - aHandleSize),(itsYScreenCoOrdinate - aHandleSize));
	   	drawHandle(g2d,(itsXScreenCoOrdinate - aHandleSize),(itsYScreenCoOrdinate - (int)itsOvalHeight/2 - aHandleSize));
	   	  	   	    
	   }
   }
   
	@Override
   public boolean isclickedOnHandleOfRoi(int theX, int theY)
	{
	   OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
	   // To calculate screen cordinates of x and y
	   theX = aOpticalImagePanel.ScreenX(theX);
	   theY = aOpticalImagePanel.ScreenY(theY);
	   
	   // Each edge handle is hit inside a window 3 px either side, open at the low end and closed
	   // at the high end; && binds tighter than ||, so each x test pairs with its own y test, and
	   // the centre handle is not tested.
	   if ( ((theX <= itsXScreenCoOrdinate - (itsOvalWidth/2 )+ 3) && (theX > itsXScreenCoOrdinate - (itsOvalWidth/2) - 3)) &&
		      ((theY <= itsYScreenCoOrdinate + 3) && (theY >   itsYScreenCoOrdinate - 3)) ||
	      
		      ((theX <= itsXScreenCoOrdinate + 3) && (theX >   itsXScreenCoOrdinate - 3)) &&
		         ((theY <= itsYScreenCoOrdinate + (itsOvalHeight/2) + 3) && (theY > itsYScreenCoOrdinate + (itsOvalHeight/2) - 3)) ||
	       
		      ((theX <= itsXScreenCoOrdinate + (itsOvalWidth/2) +3 ) && (theX > itsXScreenCoOrdinate + (itsOvalWidth/2) - 3)) &&
	         ((theY <= itsYScreenCoOrdinate + 3) && (theY >  itsYScreenCoOrdinate - 3)) ||	   
	      
	      ((theX <= itsXScreenCoOrdinate + 3) && (theX >   itsXScreenCoOrdinate - 3)) &&
		      ((theY <= itsYScreenCoOrdinate - (itsOvalHeight/2) + 3) && (theY >  itsYScreenCoOrdinate - (itsOvalHeight/2) - 3)))
	   {
	      return true;
	   }	
	 
	   // A miss clears isHandleMoving, while a hit leaves it as it was.
	   isHandleMoving = false;
      return false;
   }
	
   @Override
   
	public void setCoordinatesForHandleMove(int theX, int theY)
	{
	   super.setCoordinatesForHandleMove(theX, theY);
	   OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
	   // To calculate screen cordinates of x and y
	   theX = aOpticalImagePanel.ScreenX(theX);
	   theY = aOpticalImagePanel.ScreenY(theY);
				   
	   // Uses a wider 12 px window than the click test, and the first matching handle wins; the
	   // left handle sets width to twice its distance from the centre, so a centre of 100 dragged
	   // to 80 gives width 40.
	   if ( ((theX <= itsXScreenCoOrdinate - (itsOvalWidth/2) + 12) && (theX > itsXScreenCoOrdinate - (itsOvalWidth/2) - 12)) &&
		      ((theY <= itsYScreenCoOrdinate + 12) && (theY >  itsYScreenCoOrdinate - 12)) )
	   {
		   itsOvalWidth = (itsXScreenCoOrdinate - theX)*2;
		   itsOvalHeight = itsPreviousHeight;
	   }	
	   else if ( ((theX <= itsXScreenCoOrdinate + 12) && (theX >  itsXScreenCoOrdinate - 12)) &&
		          ((theY <= itsYScreenCoOrdinate + (itsOvalHeight/2) + 12) &&
		          (theY > itsYScreenCoOrdinate + (itsOvalHeight/2) - 12)))
	   {
	      itsOvalWidth = itsPreviousWidth;
		   itsOvalHeight = (theY - itsYScreenCoOrdinate)*2;					
	   }
	   else if ( ((theX <= itsXScreenCoOrdinate + (itsOvalWidth/2) + 12 )) && 
		      (theX > itsXScreenCoOrdinate + (itsOvalWidth/2) - 12) &&
		      ((theY <= itsYScreenCoOrdinate + 12) && (theY >  itsYScreenCoOrdinate - 12)) )
	   {					
		   itsOvalWidth = (theX - itsXScreenCoOrdinate)*2;
		   itsOvalHeight = itsPreviousHeight;
	   }	
	   else if ( ((theX <= itsXScreenCoOrdinate + 12) && (theX >  itsXScreenCoOrdinate - 12)) &&
		      ((theY <= itsYScreenCoOrdinate - (itsOvalHeight/2) + 12) && 
		      (theY >  itsYScreenCoOrdinate - (itsOvalHeight/2) - 12)) )
      {
	      itsOvalWidth = itsPreviousWidth;
		   itsOvalHeight = (itsYScreenCoOrdinate - theY)*2;
	   }
	   
	   // Dragging past the centre gives a negative size, which is made positive before the area is
	   // computed.
	   if(itsOvalWidth < (float)0)
	   {
	      itsOvalWidth = -1 * itsOvalWidth;
	   }
	   if(itsOvalHeight < (float)0)
	   {
	      itsOvalHeight = -1 * itsOvalHeight;
	   }
	   
	   int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution ();
	   // Converts both axes to millimetres and multiplies by 22/7, the inverse of the formula in
	   // draw: 10 by 10 px at 127 DPI is 2 by 2 mm, giving 88/7. When no handle matched, only the
	   // area is recomputed.
	   itsRoiSize = (float)((22*((itsOvalWidth*25.4)/aScreenDPI*((itsOvalHeight*25.4)/aScreenDPI)))/7);
	   
	   itsOpticalImagePanel.repaint();
	}
   
// to change the roi size under zoom in zoom out.
   @Override
   public void updateRoiZoom(double theNewMag) 
   {
   	super.updateRoiZoom(theNewMag);
   	// Scales by the ratio of new to previous magnification, so going from 1.0 to 2.0 turns a 10 px
   	// width into 20 px.
   	itsOvalWidth = (float)(itsOvalWidth*theNewMag/itsPreviousMagnification);
   	itsOvalHeight = (float)(itsOvalHeight*theNewMag/itsPreviousMagnification);

	   int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution ();
	   itsRoiSize = (float)((22*((itsOvalWidth*25.4)/aScreenDPI*((itsOvalHeight*25.4)/aScreenDPI)))/7);
   	
   	itsOpticalImagePanel.repaint();
   	// Stored last so the next zoom is measured from this magnification.
   	itsPreviousMagnification = theNewMag;
   
   }
}
