/*
 * Acts as a panel with a fixed print-area size that redraws one chosen view into whatever Graphics
 * it receives, and serves as the content to print. Each constructor picks a mode and sets the area
 * size: a 2D or optical panel with its gradient legend, a prepared 3D image, a histogram or a
 * spectrum. paintComponent takes an offscreen snapshot of the source view and draws it scaled into
 * the area. In image mode the bottom 60 pixels are reserved for the gradient label and its Low and
 * High captions.
 */
package com.braderen.mv.printer;

import com.braderen.mv.gui.GradientLabel;
import com.braderen.mv.gui.HistogramPanel;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.SpectrumPanel;
import com.braderen.mv.manager.MVExportAndPrintManager;
import com.braderen.product.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PrintablePanel extends JPanel 
{
	TopFrame itsTopFrame = null;
	private SpectrumPanel itsSpectrumPanel = null;	
	private HistogramPanel itsHistogramPanel = null;	
	/**
	 * These are static, so each constructor overwrites the size shared by all instances, and
	 * painting uses whatever the most recently constructed PrintablePanel set.
	 */
	private static int MAXIMIZE_PRINT_PANEL_WIDTH ;
	private static int MAXIMIZE_PRINT_PANEL_HEIGHT ;
	private boolean isPrintingOpticalImage;
	private boolean isPrintingHistogram; 
	private BufferedImage its3DImage = null;
	JPanel itsPanelToPrint;
	boolean isHighResDialog;
	/**
	 * aPanelToPrint must be non-null when isHighResDlg is false, because its size sets the print
	 * area.
	 */
	public PrintablePanel(TopFrame theTopFrame, JPanel aPanelToPrint, boolean isHighResDlg) 
	{
		isPrintingOpticalImage = true;
		isPrintingHistogram = false;
		itsTopFrame = theTopFrame;
		itsPanelToPrint = aPanelToPrint;
		isHighResDialog = isHighResDlg;
		if(isHighResDlg){
			MAXIMIZE_PRINT_PANEL_WIDTH = 550;
			MAXIMIZE_PRINT_PANEL_HEIGHT = 550;
		}
		else{
		MAXIMIZE_PRINT_PANEL_WIDTH = 450;// for scale < 1
		MAXIMIZE_PRINT_PANEL_HEIGHT = 400;
		// Fits the panel into 450 wide by 340 high, which is 400 minus the 60-pixel legend strip.
		// E.g. a 900x680 panel gives min(0.5, 0.5) and keeps 450x400, while a 300x200 panel gives
		// 1.5 and becomes 300x260.
		double aScale = Math.min((double)MAXIMIZE_PRINT_PANEL_WIDTH/itsPanelToPrint.getSize().width, 
				(double)(MAXIMIZE_PRINT_PANEL_HEIGHT-60)/itsPanelToPrint.getSize().height);
		// panel already fits: use its own size plus room for the gradient label
		if(aScale >= 1)
		{
			MAXIMIZE_PRINT_PANEL_WIDTH = itsPanelToPrint.getSize().width;
			MAXIMIZE_PRINT_PANEL_HEIGHT = itsPanelToPrint.getSize().height+60;
		}
		}
		setLayout( new BorderLayout() );
		setSize(new Dimension(MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT));
	}
	/**
	 * With no panel to print, paintComponent takes the non-optical branch and draws this image
	 * directly.
	 */
	public PrintablePanel(TopFrame theTopFrame, BufferedImage the3DImage) 
	{
		MAXIMIZE_PRINT_PANEL_WIDTH = 400;
		MAXIMIZE_PRINT_PANEL_HEIGHT = 350;
		isPrintingOpticalImage = true;
		isPrintingHistogram = false;
		itsTopFrame = theTopFrame;
		its3DImage = the3DImage;
		setLayout( new BorderLayout() );
		setSize(new Dimension(MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT));
	}
	public PrintablePanel(TopFrame theTopFrame, SpectrumPanel theSpectrumPanel) 
	{
		MAXIMIZE_PRINT_PANEL_WIDTH = 550;
		MAXIMIZE_PRINT_PANEL_HEIGHT = 400;
		isPrintingOpticalImage = false;
		isPrintingHistogram = false;
		itsTopFrame = theTopFrame;
		itsSpectrumPanel = theSpectrumPanel;
		setLayout( new BorderLayout() );
		setSize(new Dimension(MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT));
	}
	public PrintablePanel(TopFrame theTopFrame, HistogramPanel theHistogramPanel) 
	{
		MAXIMIZE_PRINT_PANEL_WIDTH = 550;
		MAXIMIZE_PRINT_PANEL_HEIGHT = 400;
		isPrintingOpticalImage = false;
		isPrintingHistogram = true;
		itsTopFrame = theTopFrame;
		itsHistogramPanel = theHistogramPanel;
		setLayout( new BorderLayout() );
		setSize(new Dimension(MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT));
	}
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D aPrintableGraphics2D = (Graphics2D)g;
		aPrintableGraphics2D.setColor(Color.BLACK);
		// Shapes and text are drawn without antialiasing, while scaled images use bilinear
		// interpolation.
		aPrintableGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		aPrintableGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		aPrintableGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		
		
		if(isPrintingOpticalImage)
		{
			boolean is2DOrOpticalImagePanel = itsPanelToPrint instanceof OpticalImagePanel;
			GradientLabel aGradientLabel = itsTopFrame.getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel();
			// Height left for the image above the 60-pixel legend strip.
			int OPTICAL_IMAGE_HEIGHT = MAXIMIZE_PRINT_PANEL_HEIGHT -60;
			if(is2DOrOpticalImagePanel)
			{
				// The optical panel is painted offscreen at its preferred size, not its on-screen
				// size.
				BufferedImage aOpticalBufferedImage = new BufferedImage(itsPanelToPrint.getPreferredSize().width,  itsPanelToPrint.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
				Graphics aOpticalBufferImageGraphics = aOpticalBufferedImage.createGraphics();
				((OpticalImagePanel)itsPanelToPrint).paint(aOpticalBufferImageGraphics);
				// Scale that fits both width and height; only values below 1 trigger resizing, and
				// the result is then centered in the image area.
				double aScale = Math.min((double)MAXIMIZE_PRINT_PANEL_WIDTH/aOpticalBufferedImage.getWidth(), 
						(double)OPTICAL_IMAGE_HEIGHT/aOpticalBufferedImage.getHeight());
				if(aScale < 1.0)
				{
					aOpticalBufferedImage = MVExportAndPrintManager.enlargeImageToPanelSize(aOpticalBufferedImage, aScale);
				}
				
				aPrintableGraphics2D.drawImage(aOpticalBufferedImage, (MAXIMIZE_PRINT_PANEL_WIDTH-aOpticalBufferedImage.getWidth())/2, (OPTICAL_IMAGE_HEIGHT-aOpticalBufferedImage.getHeight())/2, null);
			}
			else
			{
				Rectangle a3DImageRect = null;
				// A null image with no panel comes from a failed capture in the maximize dialog;
				// drawImage skips a null image.
				if(its3DImage == null && itsPanelToPrint != null)
				{
					// capture the on-screen 3D panel, skipping its border
					Point a3DPanelLoc = itsPanelToPrint.getLocationOnScreen();
					// The rectangle is 12 pixels smaller than the panel in each dimension, and
					// getLocationOnScreen requires the panel to be showing on screen.
					a3DImageRect = new Rectangle(a3DPanelLoc.x+6, a3DPanelLoc.y+6, itsPanelToPrint.getWidth()-12, itsPanelToPrint.getHeight()-12);
					BufferedImage a3DBufferedImage = null;
					try 
					{
						// A failure to create the Robot or capture the screen is printed and
						// leaves the image null, so nothing is drawn for it.
						Robot aRobot = new Robot();
						a3DBufferedImage = aRobot.createScreenCapture(a3DImageRect);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					if(a3DBufferedImage != null)
					{
					double aScale = Math.min((double)MAXIMIZE_PRINT_PANEL_WIDTH/a3DBufferedImage.getWidth(), 
							(double)OPTICAL_IMAGE_HEIGHT/a3DBufferedImage.getHeight());
					if(aScale < 1.0)
					{
						a3DBufferedImage = MVExportAndPrintManager.enlargeImageToPanelSize(a3DBufferedImage, aScale);
					}
					// The capture is stretched to the full image area whatever the scaling above
					// produced.
					aPrintableGraphics2D.drawImage(a3DBufferedImage, 0, 0, MAXIMIZE_PRINT_PANEL_WIDTH, OPTICAL_IMAGE_HEIGHT, null);
					}
				}
				else
				{
					aPrintableGraphics2D.drawImage(its3DImage, 0, 0, MAXIMIZE_PRINT_PANEL_WIDTH, OPTICAL_IMAGE_HEIGHT, null);
				}
				// The image name, read from the static active frame, is drawn in white near the
				// bottom-left of the image area; the color then returns to black for the captions.
				aPrintableGraphics2D.setColor(Color.WHITE);
				aPrintableGraphics2D.drawString(
						TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getMultiView2DImageEditingParameters().getImageName(), 
						10, OPTICAL_IMAGE_HEIGHT-10);
				aPrintableGraphics2D.setColor(Color.BLACK);
			}
			
			// The gradient label is painted offscreen at its current on-screen size.
			BufferedImage aGradientLabelBufferedImage = new BufferedImage(aGradientLabel.getSize().width, aGradientLabel.getSize().height, BufferedImage.TYPE_INT_RGB);
			Graphics aGradientBufferedImageGraphics = aGradientLabelBufferedImage.createGraphics();
			aGradientLabel.paint(aGradientBufferedImageGraphics);
			
			// The label is centered horizontally 10 pixels below the image area, e.g. a 250-wide
			// label in a 450-wide area starts at x 100.
			int aGradientLabelXCordinalte = (MAXIMIZE_PRINT_PANEL_WIDTH-aGradientLabel.getSize().width)/2;
			int aGradientLabelYCordinalte = OPTICAL_IMAGE_HEIGHT+10;
			// Baseline for the captions, 12 pixels below the label's bottom edge; High is placed a
			// fixed 200 pixels to the right of Low.
			int aHILowYCordinate = aGradientLabelYCordinalte+aGradientLabel.getSize().height+12;
			
			aPrintableGraphics2D.drawImage(aGradientLabelBufferedImage, aGradientLabelXCordinalte, aGradientLabelYCordinalte, null);
				
			aPrintableGraphics2D.drawString("Low",  aGradientLabelXCordinalte, aHILowYCordinate);
			
			aPrintableGraphics2D.drawString("High",  aGradientLabelXCordinalte+200, aHILowYCordinate); 
			
		}
		else if(isPrintingHistogram)
		{
			// The histogram is captured at its on-screen size and stretched over the whole print
			// area, so its aspect ratio follows the area rather than the panel.
			Dimension aSize = itsHistogramPanel.getSize();
			BufferedImage aOriginalBufferedImage = new BufferedImage(aSize.width, aSize.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D aOriginalPlotGraphics = aOriginalBufferedImage.createGraphics();
			itsHistogramPanel.paint(aOriginalPlotGraphics);
			aPrintableGraphics2D.drawImage(aOriginalBufferedImage, 0, 0, MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT,
				0, 0, aOriginalBufferedImage.getWidth(), aOriginalBufferedImage.getHeight(), null);
		}
		else
		{
			// The spectrum gets the same capture and stretch, used when neither the image flag nor
			// the histogram flag is set.
			Dimension aSize = itsSpectrumPanel.getSize();
			BufferedImage aOriginalBufferedImage = new BufferedImage(aSize.width, aSize.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D aOriginalPlotGraphics = aOriginalBufferedImage.createGraphics();
			itsSpectrumPanel.paint(aOriginalPlotGraphics);
			aPrintableGraphics2D.drawImage(aOriginalBufferedImage, 0, 0, MAXIMIZE_PRINT_PANEL_WIDTH, MAXIMIZE_PRINT_PANEL_HEIGHT,
				0, 0, aOriginalBufferedImage.getWidth(), aOriginalBufferedImage.getHeight(), null);
		}
		
	}
}
