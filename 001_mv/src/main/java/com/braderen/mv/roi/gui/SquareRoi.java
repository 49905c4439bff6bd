package com.braderen.mv.roi.gui;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.gui.TopFrame;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * Square ROI centred on itsXScreenCoOrdinate/itsYScreenCoOrdinate, with side lengths kept in
 * screen pixels and itsRoiSize kept in square millimetres.
 */
public class SquareRoi extends Roi
{
	private static final long serialVersionUID = 7357287335007421612L;

	/**
	 * Full side lengths in screen pixels; the rectangle spans half of each on either side of the
	 * centre point.
	 */
	private float itsWidth;
	private float itsHeight;
	
	/**
	 * Captured on every draw so that a middle-handle drag can keep the dimension it does not
	 * change.
	 */
	private float itsPreviousWidth;
	private float itsPreviousHeight;
	
	public SquareRoi(int theX, int theY, TopFrame theTopFrame, OpticalImagePanel theOpticalImagePanel)
	{
		super(theX, theY, theTopFrame, theOpticalImagePanel);
		//Square ROI type
		itsRoiType = SQUAREROI;
	}

	/**
	 * Rebuilds itsShape from the current size on every call, so the rotate and flip transforms
	 * below never pile up across repaints.
	 */
	@Override
	public void draw(Graphics2D g2d, int theNevigationType, float theRoiAreaSize, boolean theFillSelectedRoi)
	{	 
		//Call draw method of Parent Class
		super.draw(g2d, theNevigationType,theRoiAreaSize, theFillSelectedRoi);

		
		//Local declaration
		OpticalImagePanel aOpticalImagePanel;
		int aHandleSize, aScreenDPI;
		float aEdge;

		//Save OpticalImagePanel into temporarily variable
		aOpticalImagePanel = itsOpticalImagePanel;

		//Determine width and height of ROI from DPI
		if(!isHandleMoving)
		{
			//Calculate DPI of Screen
			aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();

			//Calculate ROI edge from area
			aEdge = (float) (Math.sqrt(theRoiAreaSize)* aScreenDPI/25.4);

			//Set Width and Height of Squqre ROI
			itsHeight = aEdge;
			// Side in pixels = sqrt(area in mm²) * DPI / 25.4; for an area of 100 at 96 DPI this
			// gives 10 mm * 96 / 25.4 ≈ 37.8 px.
			itsWidth = aEdge;
		}
		else //ROI is being modified
		{
			// reset the size only while the ROI selection is being updated and not filled
			if(itsOpticalImagePanel.getROIManager().isUpdateRoiSelection() && !theFillSelectedRoi)
			{
				//Calculate DPI of Screen
				aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();

				//Calculate ROI edge from area
				aEdge = (float) (Math.sqrt(theRoiAreaSize)* aScreenDPI/25.4);

				//Set Width and Height of Squqre ROI
				itsHeight = aEdge;
				// During a handle move the size from the drag is kept, unless the selection is
				// being updated and not filled.
				itsWidth = aEdge;
			}
		}

		// save the previous values
		itsPreviousWidth = itsWidth;
		// Saved after any recalculation, so the middle handles restore the size last drawn.
		itsPreviousHeight = itsHeight;

		//Create Rectangle
		Shape aRectangle = new Rectangle( itsXScreenCoOrdinate - (int) itsWidth / 2,itsYScreenCoOrdinate - (int) itsHeight / 2, (int) itsWidth, (int) itsHeight);
		// The fill and label use this shape clipped to the image, but the outline below uses the
		// unclipped aRectangle.
		itsShape = new Area(aRectangle);
		//calculate intersection
		itsShape.intersect(aOpticalImagePanel.getImageRectangle());
	
		//Draw rectangle shape on the Optical image panel
		if(!theFillSelectedRoi)
		{

			g2d.draw(aRectangle);

			// The guide lines run one full preferred panel width or height beyond the centre in
			// each direction, so they always reach the panel edges.
			if(theNevigationType == 1) // zoom mode
			{
				// visual feedback of zoomed image
				//Horizontal Line
				g2d.drawLine(itsXScreenCoOrdinate - (int)aOpticalImagePanel.getPreferredSize().getWidth(), 
						itsYScreenCoOrdinate, 
						itsXScreenCoOrdinate + (int)aOpticalImagePanel.getPreferredSize().getWidth(),
						itsYScreenCoOrdinate);
				//Vertical Line
				g2d.drawLine(itsXScreenCoOrdinate,
						itsYScreenCoOrdinate - (int)aOpticalImagePanel.getPreferredSize().getHeight(), 
						itsXScreenCoOrdinate,
						itsYScreenCoOrdinate + (int)aOpticalImagePanel.getPreferredSize().getHeight());
			}
			else if(theNevigationType == 2) // square zoom mode
			{
				// visual feedback of Square zoom
				//Line 1
				g2d.drawLine(itsXScreenCoOrdinate - (int) (itsWidth / 2.0f) - (int)aOpticalImagePanel.getPreferredSize().getWidth(),
						itsYScreenCoOrdinate - (int) (itsHeight / 2.0f),
						itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						itsYScreenCoOrdinate - (int) itsHeight / 2);

				//Line 2
				g2d.drawLine(itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						itsYScreenCoOrdinate - (int) (itsHeight / 2.0f),
						itsXScreenCoOrdinate + (int) (itsWidth / 2.0f) + (int)aOpticalImagePanel.getPreferredSize().getWidth(),
						itsYScreenCoOrdinate - (int) itsHeight / 2);

				//Line 3
				g2d.drawLine(itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						itsYScreenCoOrdinate - (int) (itsHeight / 2.0f),
						itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						itsYScreenCoOrdinate - (int) (itsHeight / 2.0f) - (int)aOpticalImagePanel.getPreferredSize().getHeight());

				//Line 4
				g2d.drawLine(itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f),
						   itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f) + (int)aOpticalImagePanel.getPreferredSize().getHeight());

				//Line 5
				g2d.drawLine(itsXScreenCoOrdinate - (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f),
						   itsXScreenCoOrdinate - (int) (itsWidth / 2.0f) - (int)aOpticalImagePanel.getPreferredSize().getWidth(),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f));

				//Line 6
				g2d.drawLine(itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f),
						   itsXScreenCoOrdinate + (int) (itsWidth / 2.0f) + (int)aOpticalImagePanel.getPreferredSize().getWidth(),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f));

				//Line 7
				g2d.drawLine(itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate - (int) (itsHeight / 2.0f),
						   itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate - (int) (itsHeight / 2.0f)- (int)aOpticalImagePanel.getPreferredSize().getHeight());

				//Line 8
				g2d.drawLine(itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f),
						   itsXScreenCoOrdinate + (int) (itsWidth / 2.0f),
						   itsYScreenCoOrdinate + (int) (itsHeight / 2.0f) + (int)aOpticalImagePanel.getPreferredSize().getHeight());

			}

				//draw Handles
				aHandleSize = 3;
				// Each handle position is offset by 3 on both axes, the same ±3 window that
				// isclickedOnHandleOfRoi tests.
				drawHandle(g2d,itsXScreenCoOrdinate - aHandleSize, itsYScreenCoOrdinate - aHandleSize);
				drawHandle(g2d,itsXScreenCoOrdinate - (int) (itsWidth / 2.0f) - aHandleSize,itsYScreenCoOrdinate-(int) (itsHeight / 2.0f) - aHandleSize); // top left
				drawHandle(g2d,itsXScreenCoOrdinate - (int) (itsWidth / 2.0f) - aHandleSize,itsYScreenCoOrdinate+(int) (itsHeight / 2.0f) - aHandleSize); // bottom left
				drawHandle(g2d,itsXScreenCoOrdinate + (int) (itsWidth / 2.0f) - aHandleSize,itsYScreenCoOrdinate-(int) (itsHeight / 2.0f) - aHandleSize); // top right
				drawHandle(g2d,itsXScreenCoOrdinate + (int) itsWidth / 2 - aHandleSize,itsYScreenCoOrdinate+((int) (itsHeight / 2.0f)) - aHandleSize);//bottom right
				
				// top middle,right middle,bottom middle,left middle
				drawHandle(g2d,itsXScreenCoOrdinate - aHandleSize, itsYScreenCoOrdinate-((int) (itsHeight / 2.0f)) - aHandleSize); // top middle

				drawHandle(g2d,itsXScreenCoOrdinate + (int) (itsWidth / 2.0f) - aHandleSize, itsYScreenCoOrdinate + -aHandleSize);//right middle
				drawHandle(g2d,itsXScreenCoOrdinate + -aHandleSize, itsYScreenCoOrdinate+(((int) (itsHeight / 2.0f)))  - aHandleSize);//bottom middle
				
				drawHandle(g2d,itsXScreenCoOrdinate - (int) (itsWidth / 2.0f) - aHandleSize, itsYScreenCoOrdinate + -aHandleSize);//left middle
			

		}

		if(theFillSelectedRoi)
		{

			// The transforms change itsShape in place; the next draw builds it again from
			// aRectangle.
			AffineTransform aTrans = new AffineTransform();;
			// Rotation about the ROI centre comes before the flips, so the flips mirror the
			// already rotated and clipped shape.
			aTrans.rotate(Math.toRadians(itsAngleOfRotation), itsXScreenCoOrdinate,itsYScreenCoOrdinate);
			itsShape.transform(aTrans);

			if(isFlippedHorizontal)
			{
				AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(-1.0,1.0);
				// Scale(-1,1) after translate(-2cx,0) maps x to 2cx - x, mirroring about the
				// bounds centre; with cx = 100, x = 90 becomes 110.
				aAffineTransform2.translate(-2 * itsShape.getBounds2D().getCenterX(),0.0);
				itsShape.transform(aAffineTransform2);
			}

			if(isFlippedVertical)
			{
				AffineTransform aAffineTransform2 = AffineTransform.getScaleInstance(1.0,-1.0);
				// Same mirroring on y: y becomes 2cy - y about the centre of the current bounds.
				aAffineTransform2.translate(0.0,-2 * itsShape.getBounds2D().getCenterY());
				itsShape.transform(aAffineTransform2);
			}

			//Calculate invert or draw shape
			if(itsOpticalImagePanel.isInvertSelected())
			{
				// In invert mode this cuts the ROI out of the panel's shared shape instead of
				// painting it.
				itsOpticalImagePanel.getShape().subtract(itsShape);
			}
			else
			{

				if(!isOutlineColorMode)
					g2d.fill(itsShape);
				else
					g2d.draw(itsShape);
			}
			
			// Display ROI name string
			g2d.setComposite(makeComposite(OPAQUE_ALPHA_VALUE));
			g2d.setPaint(itsRoiLabelColor);
			//Use the ROI center when the shape has no visible bounds
			if(itsShape.getBounds().isEmpty())
				g2d.drawString(itsRoiName, itsXScreenCoOrdinate , itsYScreenCoOrdinate);
			else	
				g2d.drawString(itsRoiName,itsShape.getBounds().x + itsShape.getBounds().width/2, itsShape.getBounds().y+itsShape.getBounds().height/2);
		}

	}

	/**
	 * Hit test with a ±3 window, open below and closed above, around the four corners and four
	 * edge midpoints; the centre handle is not tested.
	 */
	@Override
	public boolean isclickedOnHandleOfRoi(int theX, int theY)
	{
		//Local variable
		OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;

		//Convert the screen coordinates into optical image coordinate
		theX = aOpticalImagePanel.ScreenX(theX);
		// Positions are mapped through the panel before being compared with the ROI centre and
		// size.
		theY = aOpticalImagePanel.ScreenY(theY);
		
		//near the top left
		if( (theX <= itsXScreenCoOrdinate -itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate -itsWidth/2.0f - 3) &&
			(theY <= itsYScreenCoOrdinate -itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate -itsHeight/2.0f - 3) )
		{
			return true;
		}
		else//near the bottom left
		if( (theX <= itsXScreenCoOrdinate -itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate -itsWidth/2.0f - 3) &&
			(theY <= itsYScreenCoOrdinate+itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate+itsHeight/2.0f - 3) )
		{
			return true;
		}
		else if( (theX <= itsXScreenCoOrdinate +itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate +itsWidth/2.0f - 3) &&
			(theY <= itsYScreenCoOrdinate -itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate -itsHeight/2.0f - 3) )
		{
			return true;
		}
		else if( (theX <= itsXScreenCoOrdinate +itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate +itsWidth/2.0f - 3) &&
			(theY <= itsYScreenCoOrdinate+itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate+itsHeight/2.0f - 3) )
		{
			return true;
		}
		
		
		//Handling for top,bottom, left, right 
		
		
		//for middle top
		else if( (theX <= itsXScreenCoOrdinate + 3 && theX> itsXScreenCoOrdinate - 3) &&
				(theY <= itsYScreenCoOrdinate - itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate - itsHeight/2.0f - 3) )
		{
			return true;
		}
		

		//for middle right
		else if( (theX <= itsXScreenCoOrdinate + itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate + itsWidth/2.0f - 3) &&
				(theY <= itsYScreenCoOrdinate + 3 && theY> itsYScreenCoOrdinate - 3) )
		{
			return true;
		}

		//for middle bottom
		else if( (theX <= itsXScreenCoOrdinate + 3 && theX> itsXScreenCoOrdinate - 3) &&
				(theY <= itsYScreenCoOrdinate + itsHeight/2.0f + 3 && theY> itsYScreenCoOrdinate + itsHeight/2.0f - 3) )
		{
			return true;
		}

		//for middle left
		else if( (theX <= itsXScreenCoOrdinate - itsWidth/2.0f + 3 && theX> itsXScreenCoOrdinate - itsWidth/2.0f - 3) &&
				(theY <= itsYScreenCoOrdinate + 3 && theY> itsYScreenCoOrdinate - 3) )
		{
			return true;
		}
	
		// Only a miss changes isHandleMoving; it is cleared here so the next draw takes the size
		// from the area again.
		isHandleMoving = false;
		return false;
	}

	@Override
	public void setCoordinatesForHandleMove(int theX, int theY)
	{
		super.setCoordinatesForHandleMove(theX,theY);

		//Local variable
		OpticalImagePanel aOpticalImagePanel = itsOpticalImagePanel;

		//Convert the screen coordinates into optical image coordinate
		theX = aOpticalImagePanel.ScreenX(theX);
		theY = aOpticalImagePanel.ScreenY(theY);
		
		// Drag matching uses a ±12 window, wider than the ±3 click test. Corners are tested first,
		// so when the ROI is under 24 px wide and the windows overlap, a corner wins over a middle
		// handle.
		if(	(theX <= itsXScreenCoOrdinate -itsWidth/2.0f + 12 &&
			theX> itsXScreenCoOrdinate -itsWidth/2.0f - 12 &&
			theY <= itsYScreenCoOrdinate -itsHeight/2.0f + 12 &&
			theY> itsYScreenCoOrdinate -itsHeight/2.0f - 12) ) //top left
		{
			// Corner drags set each side to twice the distance from centre to cursor, so the ROI
			// stays centred; if the cursor passes the centre the result is negative.
			itsWidth = (float) (itsXScreenCoOrdinate - theX)*2;
			itsHeight = (float) (itsYScreenCoOrdinate - theY)*2;
		}
		else if( (theX <= itsXScreenCoOrdinate -itsWidth/2.0f + 12 && theX> itsXScreenCoOrdinate -itsWidth/2.0f - 12) &&
			(theY <= itsYScreenCoOrdinate+itsHeight/2.0f + 12 && theY> itsYScreenCoOrdinate+itsHeight/2.0f - 12) ) //bottom left
		{
			itsWidth = (float) (itsXScreenCoOrdinate - theX)*2;
			itsHeight = (float) (theY - itsYScreenCoOrdinate)*2;
		}
		else if( (theX <= itsXScreenCoOrdinate +itsWidth/2.0f + 12 && theX> itsXScreenCoOrdinate +itsWidth/2.0f - 12) &&
			(theY <= itsYScreenCoOrdinate -itsHeight/2.0f + 12 && theY> itsYScreenCoOrdinate -itsHeight/2.0f - 12) )
		{//top right
			itsWidth = (float) (theX - itsXScreenCoOrdinate)*2;
			itsHeight = (float) (itsYScreenCoOrdinate - theY)*2;
		}
		else if( (theX <= itsXScreenCoOrdinate +itsWidth/2.0f + 12 && theX> itsXScreenCoOrdinate +itsWidth/2.0f - 12) &&
			(theY <= itsYScreenCoOrdinate+itsHeight/2.0f + 12 && theY> itsYScreenCoOrdinate+itsHeight/2.0f - 12) ) //bottom right
		{
			itsWidth = (float) (theX - itsXScreenCoOrdinate)*2;
			itsHeight = (float) (theY - itsYScreenCoOrdinate)*2;
		}
		
		//top middle
			else if( (theX <= itsXScreenCoOrdinate + 12 && theX> itsXScreenCoOrdinate - 12) &&
					(theY <= itsYScreenCoOrdinate - itsHeight/2.0f + 12 && theY> itsYScreenCoOrdinate - itsHeight/2.0f - 12) )
		{
				// Middle handles change one dimension and take the other from the last drawn size.
				itsWidth = itsPreviousWidth;
				itsHeight = (float) (itsYScreenCoOrdinate - theY)*2;
		}
		// right middle
		else if( (theX <= itsXScreenCoOrdinate + itsWidth/2.0f + 12 && theX> itsXScreenCoOrdinate + itsWidth/2.0f - 12) &&
				(theY <= itsYScreenCoOrdinate + 12 && theY> itsYScreenCoOrdinate  - 12) )
		{
				itsHeight = itsPreviousHeight;
				itsWidth = (float) (theX - itsXScreenCoOrdinate)*2;
		}

		// bottom middle
		else if( (theX <= itsXScreenCoOrdinate + 12 && theX> itsXScreenCoOrdinate  - 12) &&
				(theY <= itsYScreenCoOrdinate + itsHeight/2.0f + 12 && theY> itsYScreenCoOrdinate + itsHeight/2.0f - 12) )
		{
				itsWidth = itsPreviousWidth;
				itsHeight = (float) (theY - itsYScreenCoOrdinate)*2;
		}
		// left middle
		else if( (theX <= itsXScreenCoOrdinate - itsWidth/2.0f + 12 && theX> itsXScreenCoOrdinate - itsWidth/2.0f - 12) &&
				(theY <= itsYScreenCoOrdinate + 12 && theY> itsYScreenCoOrdinate - 12) )
		{
				itsHeight = itsPreviousHeight;
				itsWidth = (float) (itsXScreenCoOrdinate - theX)*2;
		}
		
		//REMOVE -VE, by making if positive
		if(itsWidth < 0)
			itsWidth *= -1;
		// Takes absolute values so that a drag past the centre gives a positive size before the
		// area is computed.
		if(itsHeight < 0)
			itsHeight *= -1;

		//Calculate DPI of Screen
		int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution();

		//Calculate Square ROI area 
		itsRoiSize = (float) (((itsWidth * 25.4)/aScreenDPI)*((itsHeight * 25.4)/aScreenDPI));

		//Update panel
		itsOpticalImagePanel.repaint();
	}
	
	//Override method to update ROI with respect to zoom
	@Override
	public void updateRoiZoom(double theNewMag)
	{
		//Call updateRoiZoom() method of its Parent Class
		super.updateRoiZoom(theNewMag);
		
		//update Square ROI w.r.t. zoom
		itsWidth = (float) ((itsWidth * theNewMag)/itsPreviousMagnification);
		// Sides scale by the ratio of new to previous magnification; going from 2 to 4 doubles
		// both. itsPreviousMagnification is updated only at the end, so this ratio uses the old
		// value.
		itsHeight = (float) ((itsHeight * theNewMag)/itsPreviousMagnification);
		
		//Calculate Square ROI area 
		int aScreenDPI = Toolkit.getDefaultToolkit().getScreenResolution(); //Calculate DPI of Screen
		// Area in mm² = (width px * 25.4 / DPI) * (height px * 25.4 / DPI); 37.8 px square at 96
		// DPI gives about 10 mm * 10 mm = 100.
		itsRoiSize = (float) (((itsWidth * 25.4)/aScreenDPI)*((itsHeight * 25.4)/aScreenDPI));

		//Update / repaint the opticalImagePanel
		itsOpticalImagePanel.repaint();
		
		//Set the previous magnification
		itsPreviousMagnification = theNewMag;
	}
}
