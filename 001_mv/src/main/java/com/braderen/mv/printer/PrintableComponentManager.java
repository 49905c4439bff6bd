/*
 * Prints a PrintablePanel as a single page through the Java print API: print shows the print
 * dialog, and if the user accepts, the job calls back into print(Graphics, PageFormat, int), which
 * paints the panel centered on the paper.
 */
package com.braderen.mv.printer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

public class PrintableComponentManager implements Printable 
{
	private PrintablePanel itsPrintablePanel; 
	PrinterJob itsPrintJob ;
	/**
	 * This default page is taken once at construction. Centering uses the format passed to print
	 * instead.
	 */
	PageFormat itsPageFormat =  PrinterJob.getPrinterJob().defaultPage();
	public PrintableComponentManager(PrintablePanel thePrintablePanel) 
	{
		itsPrintablePanel = thePrintablePanel;
	}
	public static void printComponent(PrintablePanel thePrintablePanel) 
	{
		new PrintableComponentManager(thePrintablePanel).print();
	}
	public void print() 
	{
		// Cancelling the dialog prints nothing, and a PrinterException is reported both on stderr
		// and in an error dialog.
		itsPrintJob = PrinterJob.getPrinterJob();
		itsPrintJob.setPrintable(this);
		if (itsPrintJob.printDialog())
		{
			try 
			{
				itsPrintJob.print();
			} 
			catch (PrinterException theException) 
			{
				theException.printStackTrace();
				JOptionPane.showMessageDialog(null, theException.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	public int print (Graphics theGraphics, PageFormat thePageFormat, int thePageIndex)
	{
		// Only page index 0 exists, so the job stops after one page.
		if (thePageIndex > 0)
		{
	    	return NO_SUCH_PAGE;
		}
	    	Graphics2D a2DGraphics = (Graphics2D) theGraphics;
	    	// Offsets use the full paper size rather than the imageable area, e.g. a 612-wide page
	    	// and a 450-wide panel give a left offset of 81.
	    	Dimension panesize = itsPrintablePanel.getSize();	    	
	    	
	    	// center the panel on the paper
	    	a2DGraphics.translate ((thePageFormat.getWidth ()-panesize.width)/2.0, (thePageFormat.getHeight ()-panesize.height)/2.0);
			itsPrintablePanel.paintComponent(a2DGraphics);
	    return PAGE_EXISTS;
	}
}
