/*
 * Opens a 4 x 3 data set with close m/z values once per program run. Bin sizes are then entered
 * through the Edit and Ok buttons of the image-parameters panel, and the tests check the m/z
 * shown, the image, and the range and not-available messages. The program and data set are shared,
 * so each test ends with restore(), which sets bin size 0 and m/z 100 again.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

import com.braderen.product.gui.TopFrame;

/**
 * Bin size and m/z bins on a data set of close m/z values (4 x 3 pixels, m/z 100, 100.4, 100.8,
 * 200, 300): m/z 100 is a ramp over the scans, m/z 100.4 the reverse ramp, so their bin is flat.
 */
public class BinSizeTest
{
	private static ImageParametersPanel params()
	{
		return TopFrame.ACTIVE_FRAME.getImageParametersPanel();
	}

	private static String mz()
	{
		return params().getMZTextField().getText();
	}

	/** Opens the data set through the manager method the gated File menu item calls. */
	private static void openDataSet() throws Exception
	{
		start();
		// Four x points mean another test already opened this set, so it is neither written nor
		// opened twice.
		if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getXPointsCount() == 4)
			return;
		int[][] aIntensity = new int[12][];
		for (int s = 0; s < 12; s++)
			aIntensity[s] = new int[] { 10 * s, 10 * (11 - s), 100 * (s % 2), 5, 0 };
		File aImg = writeAnalyze(new File(itsWorkDir, "closemz"), 4, 3, new float[] { 100f, 100.4f, 100.8f, 200f, 300f }, aIntensity, 4);
		later(() -> frame().getMVImageManager().openMSIDataFile());
		chooseFile(aImg);
		click(dialog(), "OK");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getXPointsCount() == 4 && params().isShowing());
	}

	private static void enterMz(String theValue)
	{
		later(() -> {
			params().getMZTextField().setText(theValue);
			// postActionEvent fires the field's action as pressing Enter would.
			params().getMZTextField().postActionEvent();
		});
	}

	private static BufferedImage image()
	{
		return ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getBufferedImage();
	}

	/** Back to bin size 0 and m/z 100. */
	private static void restore() throws Exception
	{
		binSize("0");
		// The field turns read-only once the new bin size is applied, which marks the end of the
		// edit.
		waitFor(() -> !params().getBinSizeTextField().isEditable());
		enterMz("100");
		waitFor(() -> mz().equals("100.0"));
	}

	private static void binSize(String theValue) throws Exception
	{
		click(params(), "Edit");
		// Edit must unlock both the field and its Ok button before a value can be typed.
		assertTrue(params().getBinSizeTextField().isEditable() && params().getBinSizeOKButton().isEnabled());
		onEdt(() -> {
			params().getBinSizeTextField().setText(theValue);
			return null;
		});
		click(params(), "Ok");
	}

	@Test
	public void binSizeRebuildsTheImageAndRefusesValuesOutOfRange() throws Exception
	{
		openDataSet();
		assertEquals("100.0", mz());
		assertNotEquals(image().getRGB(100, 100), image().getRGB(700, 500));
		binSize("5");
		assertEquals("Please enter a number from 0.0 to 2.0.", answer("OK"));
		binSize("0.5");
		// At bin 0.5 the field shows 100.2 and the two opposite ramps share one bin, so (100, 100)
		// and (700, 500) get the same colour.
		waitFor(() -> mz().equals("100.2"));
		assertFalse(params().getBinSizeTextField().isEditable());
		assertEquals(image().getRGB(100, 100), image().getRGB(700, 500));
		assertEquals("0.5", params().getBinSizeTextField().getText());
		restore();
	}

	@Test
	public void mzWithNoValueInItsBinGivesTheMessage() throws Exception
	{
		openDataSet();
		binSize("0.5");
		waitFor(() -> mz().equals("100.2"));
		enterMz("150");
		// No m/z of the set lies between 150 and 150.5; the back step then checks the window from
		// 149.5 to 150.
		assertEquals("Value between 150.0 and (150.0 + 0.5) is not available.", answer("OK"));
		press(find(params(), javax.swing.JButton.class, b -> b.getAction() == frame().getSinglePlayBackAction()));
		assertEquals("Value between (150.0 - 0.5) and 150.0 is not available.", answer("OK"));
		enterMz("100.4");
		// Entering 100.4 lands on a bin whose shown m/z starts with 100.6.
		waitFor(() -> mz().startsWith("100.6"));
		restore();
	}
}
