package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.media.j3d.Canvas3D;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.Test;

import com.braderen.mv.printer.PrintablePanel;
import com.braderen.product.gui.TopFrame;

/** The 3D view of the ion image (Java 3D): the multi-dimensional panel, its enlarged dialogs, export and print, and the peak-list mains. */
public class View3DTest
{
	private static final Predicate<Color> YELLOW = c -> c.getRed() > 200 && c.getGreen() > 200 && c.getBlue() < 100;

	/** A stick of the Grays gradient: neither the black background nor the white axes. */
	private static final Predicate<Color> GREY = c -> c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() > 20 && c.getRed() < 230;

	/** The component's pixels on the screen. */
	private static BufferedImage capture(Component theComponent)
	{
		try
		{
			Rectangle aBounds = onEdt(() -> new Rectangle(theComponent.getLocationOnScreen(), theComponent.getSize()));
			return new Robot().createScreenCapture(aBounds);
		}
		catch (Exception theExc)
		{
			throw new IllegalStateException(theExc);
		}
	}

	private static boolean has(BufferedImage theImage, Predicate<Color> theColor)
	{
		for (int y = 0; y < theImage.getHeight(); y++)
			for (int x = 0; x < theImage.getWidth(); x++)
				if (theColor.test(new Color(theImage.getRGB(x, y))))
					return true;
		return false;
	}

	private static boolean same(BufferedImage theFirst, BufferedImage theSecond)
	{
		return Arrays.equals(theFirst.getRGB(0, 0, theFirst.getWidth(), theFirst.getHeight(), null, 0, theFirst.getWidth()),
			theSecond.getRGB(0, 0, theSecond.getWidth(), theSecond.getHeight(), null, 0, theSecond.getWidth()));
	}

	/** True when the component shows the same pixels twice, 300 ms apart. */
	private static boolean still(Component theComponent)
	{
		BufferedImage aFirst = capture(theComponent);
		try
		{
			Thread.sleep(300);
		}
		catch (InterruptedException theExc)
		{
			throw new IllegalStateException(theExc);
		}
		return same(aFirst, capture(theComponent));
	}

	private static Canvas3D canvas(Container theContainer)
	{
		List<Canvas3D> aCanvases = findAll(theContainer, Canvas3D.class, Component::isShowing);
		if (aCanvases.isEmpty())
			throw new IllegalStateException("no 3D canvas shown");
		return aCanvases.get(0);
	}

	@Test
	public void threeDimensionalViewShowsTheIntensitiesAndItsDialogsRotateExportAndPrintIt() throws Exception
	{
		start();
		JTabbedPane aTabs = find(frame().getProjectGUIPanel().getTisssueDisplayModesPanel(), JTabbedPane.class, t -> true);
		onEdt(() -> {
			aTabs.setSelectedIndex(aTabs.indexOfTab("Multi-Dimensional"));
			return null;
		});
		click(frame(), "Three Dimensional Image Only");
		waitFor(() -> has(capture(canvas(frame())), YELLOW) && has(capture(canvas(frame())), GREY));
		assertTrue(onEdt(() -> TopFrame.ACTIVE_FRAME.getSelectedPanel().isAncestorOf(canvas(frame()))));

		// Maximize: the enlarged plot turns with Auto Rotate and stops with Mouse Interaction
		press(find(frame(), JButton.class, b -> "Three Dimensional Image".equals(b.getActionCommand())));
		SeparateMaximizeDialog aMaximized = (SeparateMaximizeDialog) dialog();
		assertTrue(findAll(aMaximized, AbstractButton.class, b -> "Export".equals(b.getText())).isEmpty());
		Canvas3D aBig = canvas(aMaximized);
		click(aMaximized, "Auto Rotate");
		BufferedImage aBefore = capture(aBig);
		waitFor(() -> !same(aBefore, capture(aBig)));
		click(aMaximized, "Mouse Interaction");
		waitFor(() -> still(aBig));
		onEdt(() -> {
			aMaximized.closeDialog();
			return null;
		});

		// View > High Resolution Image: Export writes the plot captured from the screen (TIFF by default)
		menu("View", "High Resolution Image");
		SeparateMaximizeDialog aHighRes = (SeparateMaximizeDialog) dialog();
		assertEquals("Three Dimensional Image", aHighRes.getTitle());
		waitFor(() -> has(capture(canvas(aHighRes)), YELLOW) && has(capture(canvas(aHighRes)), GREY));
		File aFile = new File(Files.createTempDirectory("view3d").toFile(), "plot");
		click(aHighRes, "Export");
		chooseFile(aFile);
		onEdt(() -> null);
		BufferedImage aExported = ImageIO.read(new File(aFile.getPath() + ".tiff"));
		assertTrue(has(aExported, YELLOW) && has(aExported, GREY));

		// Print: the platform's print dialog (without a print service its message), and the page the
		// program's Printable renders holds the captured plot over the gradient legend
		click(aHighRes, "Print");
		JDialog aPrintDialog = dialog();
		click(aPrintDialog, findAll(aPrintDialog, JOptionPane.class, p -> true).isEmpty() ? "Cancel" : "OK");
		BufferedImage aPage = page(onEdt(() -> new PrintablePanel(frame(), aHighRes.get3DBufferedImage())));
		assertTrue(has(aPage, YELLOW));
		// the words Low and High under the legend: a 400 x 350 print panel, the plot 290 high, the legend 10 below
		int aLegendBottom = (aPage.getHeight() - 350) / 2 + 300 + frame().getProjectGUIPanel().getTisssueDisplayModesPanel().getGradientLabel().getHeight();
		assertTrue(has(aPage.getSubimage(0, aLegendBottom, aPage.getWidth(), 14), c -> c.getRed() < 128));
		onEdt(() -> {
			aHighRes.closeDialog();
			aTabs.setSelectedIndex(aTabs.indexOfTab("Frame"));
			return null;
		});
	}

	/** Runs the main in the folder as working directory; returns its window's plot once it shows the colour and closes the window. */
	private static BufferedImage runMain(File theDir, Runnable theMain, Predicate<Color> theColor) throws Exception
	{
		List<Window> aBefore = Arrays.asList(Window.getWindows());
		String aUserDir = System.getProperty("user.dir");
		System.setProperty("user.dir", theDir.getPath());
		try
		{
			theMain.run();
		}
		finally
		{
			System.setProperty("user.dir", aUserDir);
		}
		AtomicReference<JFrame> aFrame = new AtomicReference<>();
		waitFor(() -> {
			for (Window aWindow : Window.getWindows())
				if (aWindow instanceof JFrame && !aBefore.contains(aWindow) && aWindow.isShowing())
					aFrame.set((JFrame) aWindow);
			return aFrame.get() != null && has(capture(canvas(aFrame.get())), theColor) && has(capture(canvas(aFrame.get())), YELLOW);
		});
		BufferedImage aPlot = capture(canvas(aFrame.get()));
		onEdt(() -> {
			aFrame.get().dispose();
			return null;
		});
		return aPlot;
	}

	@Test
	public void mainsShowThePeakListOfTheWorkingDirectory() throws Exception
	{
		// a header line, then x y intensity; the row of intensity 0 is left out
		String aRows = "x y intensity\n1 1 50\n2 1 200\n3 1 0\n3 1 120\n1 2 90\n2 2 30\n";
		File aDir = Files.createTempDirectory("peaks").toFile();
		Files.writeString(new File(aDir, "Plate.txt").toPath(), aRows);
		Files.writeString(new File(aDir, "Example_001_001.txt").toPath(), aRows);
		// the older view colours each stick (0.3, i/max, i/max): the tallest one (77, 255, 255)
		runMain(aDir, () -> PeaksView3D.main(new String[0]), c -> Math.abs(c.getRed() - 77) <= 1 && c.getGreen() == 255 && c.getBlue() == 255);
		// the newer one draws only the local peaks (200, not 120 or 90), grey by intensity
		BufferedImage aNew = runMain(aDir, () -> PeaksView3DNew.main(new String[0]), c -> c.getRed() == 200 && c.getGreen() == 200 && c.getBlue() == 200);
		assertFalse(has(aNew, c -> c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && (c.getRed() == 120 || c.getRed() == 90)));
	}
}
