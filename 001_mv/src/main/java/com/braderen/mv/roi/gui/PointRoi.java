package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

public class PointRoi extends Roi
{
	private static final long	serialVersionUID	= 7353385978704505715L;

	/**
    * Sets <code>itsRoiType</code> to the point roi type.
    * @param theX
    * @param theY
    * @param theTopFrame
    * @param theOpticalImagePanel
    */
   public PointRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
   {
      super(theX, theY, theTopFrame, theOpticalImagePanel);
      itsRoiType = POINTROI;
   }

   /**
    * To draw a point ROI.
    * <p>
    * If the roi is to be filled, it is clipped to the image rectangle. If the selection
    * is inverted, the roi is subtracted from the shape of the OpticalImagePanel,
    * else it is filled with its color or outlined, and its label is drawn.
    * <p>
    * Else a small cross is drawn at the roi position.
    * @param g2d
    * @param theNevigationType
    * @param theRoiAreaSize
    * @param theFillSelectedRoi
    */
	@Override
	public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi)
	{
	   super.draw(g2d, theNevigationType, theRoiAreaSize, theFillSelectedRoi);
	   
	   // The 6 x 6 circle has its top-left corner at the point. It extends right and down rather
	   // than being centred on the point.
	   Shape circle = new Ellipse2D.Double(itsXScreenCoOrdinate, itsYScreenCoOrdinate, 6.0, 6.0);
	   itsShape = new Area(circle);
	   
	   // condition to fill the selected point of its color.
	   // the shape is clipped to the image rectangle of the panel.
	   if (theFillSelectedRoi)
	   {
	      OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;
	      // Clipped to the image only when filling. The unfilled cross is never clipped.
	      itsShape.intersect(aOpticalImagePanel.getImageRectangle());
	      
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
	   	  // selected roi text name to be drawn opaque. 
	      g2d.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
	        	  
		   g2d.setPaint(itsRoiLabelColor);
		   // The point is the top-left corner of the circle's bounds, so this holds unless
		   // clipping removed that corner. For example, a point outside the image draws no label.
		   if(itsShape.getBounds().contains(itsXScreenCoOrdinate, itsYScreenCoOrdinate))
		      g2d.drawString(this.itsRoiName, itsXScreenCoOrdinate,itsYScreenCoOrdinate);			
	   }
	   else
	   {
		   // The cross spans 4 pixels on each side of the point and is centred on it, unlike the
		   // filled circle.
		   g2d.drawLine(itsXScreenCoOrdinate - 4, itsYScreenCoOrdinate, 
			         itsXScreenCoOrdinate + 4, itsYScreenCoOrdinate);
		   g2d.drawLine(itsXScreenCoOrdinate, itsYScreenCoOrdinate - 4, 
			         itsXScreenCoOrdinate, itsYScreenCoOrdinate + 4);
		}		   
   }	   
 }
