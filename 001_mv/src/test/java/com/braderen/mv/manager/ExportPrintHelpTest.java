/*
 * Exercises the output paths of the running program: exporting the selected panel as JPEG and
 * TIFF, exporting image stacks over an m/z range, printing the selected panel and the spectrum
 * chart, the help pages and the about box. Each result is compared with what the screen shows:
 * capture takes the panel's painted pixels, difference and margins measure images, and the
 * exported or printed images are checked against them. Exports that run in the background are
 * awaited by polling the output folder together with isExporting, which watches for a showing
 * ProgressDlg. The tests share one program instance started in startProgram and a temporary
 * directory for output.
 */
package com.braderen.mv.manager;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.mv.gui.PlotSpectrumDlg;
import com.braderen.mv.printer.PrintablePanel;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.help.HelpFrame;
import com.braderen.toolkit300.utility.ProgressDlg;

/** Exporting the selected image and image stacks, printing, the help pages and the about box. */
public class ExportPrintHelpTest
{
	/**
	 * Output directory shared by the tests, created once in startProgram.
	 */
	private static File itsDir;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
		itsDir = Files.createTempDirectory("msi-export").toFile();
	}

	/** The component's pixels on the screen, just painted. */
	private static BufferedImage capture(JComponent theComponent) throws Exception
	{
		// The component is repainted first so that the screen pixels the Robot copies are current;
		// the component must be showing on the screen for this to work.
		onEdt(() -> {
			theComponent.paintImmediately(0, 0, theComponent.getWidth(), theComponent.getHeight());
			return null;
		});
		return new Robot().createScreenCapture(onEdt(() -> new Rectangle(theComponent.getLocationOnScreen(), theComponent.getSize())));
	}

	/** The mean difference of the grey levels of two images of one size. */
	private static double difference(BufferedImage theFirst, BufferedImage theSecond)
	{
		// Only the low byte, the blue channel, is compared; for grey images it equals the grey
		// level. Both images must have the same size, and the sum is divided by the first image's
		// pixel count, so equal images give 0.
		long aSum = 0;
		for (int y = 0; y < theFirst.getHeight(); y++)
			for (int x = 0; x < theFirst.getWidth(); x++)
				aSum += Math.abs((theFirst.getRGB(x, y) & 0xff) - (theSecond.getRGB(x, y) & 0xff));
		return aSum / (double) (theFirst.getWidth() * theFirst.getHeight());
	}

	/** Answers the print dialog of the platform: without a print service it is the message "No print service found.". */
	private static void closePrintDialog() throws Exception
	{
		JDialog aDialog = dialog();
		// A dialog holding a JOptionPane is the "No print service found." message, answered OK;
		// otherwise it is the print dialog, which is cancelled.
		click(aDialog, findAll(aDialog, JOptionPane.class, p -> true).isEmpty() ? "Cancel" : "OK");
	}


	/** Left and right margins of the printed (non-white) area. */
	private static List<Integer> margins(BufferedImage thePage)
	{
		// The left margin starts at the width and the right edge at -1, so an all-white page gives
		// the width for both margins. Example: a 612 wide page with ink from x 31 to x 580 gives
		// 31 and 612 - 1 - 580 = 31.
		int aLeft = thePage.getWidth();
		int aRight = -1;
		for (int y = 0; y < thePage.getHeight(); y++)
			for (int x = 0; x < thePage.getWidth(); x++)
				if ((thePage.getRGB(x, y) & 0xffffff) != 0xffffff)
				{
					aLeft = Math.min(aLeft, x);
					aRight = Math.max(aRight, x);
				}
		return List.of(aLeft, thePage.getWidth() - 1 - aRight);
	}

	private static List<String> sortedNames(File theDir)
	{
		String[] aNames = theDir.list();
		// A missing folder gives an empty list instead of null, and sorting makes the comparison
		// independent of the file system's order.
		return aNames == null ? List.of() : Arrays.stream(aNames).sorted().collect(Collectors.toList());
	}

	/** The text the pane shows, without markup. */
	private static String text(JEditorPane thePane)
	{
		try
		{
			// The offsets run from 0 to the document's own length, so BadLocationException is not
			// expected; it is rethrown unchecked only so that the method can be used in lambdas.
			return thePane.getDocument().getText(0, thePane.getDocument().getLength()).trim();
		}
		catch (BadLocationException theExc)
		{
			throw new IllegalStateException(theExc);
		}
	}

	private static boolean isExporting()
	{
		return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ProgressDlg && w.isShowing());
	}

	@Test
	public void exportImageWritesTheShownImageAndAsksBeforeOverwriting() throws Exception
	{
		// The panel is captured before any menu opens, so nothing covers it.
		JComponent aPanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
		BufferedImage aShown = capture(aPanel);
		menu("File", "Export", "Image");
		JDialog aDialog = dialog();
		JFileChooser aChooser = find(aDialog, JFileChooser.class, c -> true);
		// itsWorkDir comes from the driver; the image chooser opens in its Output folder.
		assertEquals(new File(itsWorkDir, "Output").getCanonicalFile(), aChooser.getCurrentDirectory().getCanonicalFile());
		List<String> aFilters = new ArrayList<>();
		for (FileFilter aFilter : aChooser.getChoosableFileFilters())
			aFilters.add(aFilter.getDescription());
		assertEquals(List.of("JPEG Image Files (*.jpeg, *.jpg)", "TIFF Image Files (*.tiff, *.tif)"), aFilters);
		onEdt(() -> {
			aChooser.setFileFilter(aChooser.getChoosableFileFilters()[0]);
			// The name is given without an extension; the saved file is read back as tissue.jpg,
			// the extension of the JPEG filter picked just above.
			aChooser.setSelectedFile(new File(itsDir, "tissue"));
			aChooser.approveSelection();
			return null;
		});
		onEdt(() -> null);
		BufferedImage aJpeg = ImageIO.read(new File(itsDir, "tissue.jpg"));
		assertEquals(aShown.getWidth() + "x" + aShown.getHeight(), aJpeg.getWidth() + "x" + aJpeg.getHeight());
		// JPEG is lossy, so a mean difference below 4 grey levels is allowed; the TIFF below must
		// come within 1.
		assertTrue(difference(aShown, aJpeg) < 4);

		// an existing name asks; No opens the chooser again, where a new name (TIFF by default) is written
		menu("File", "Export", "Image");
		chooseFile(new File(itsDir, "tissue.jpg"));
		assertTrue(answer("No").endsWith("tissue.jpg\n File already exists. Would you like to replace the existing file ?"));
		chooseFile(new File(itsDir, "tissue"));
		onEdt(() -> null);
		assertTrue(difference(aShown, ImageIO.read(new File(itsDir, "tissue.tiff"))) < 1);
	}

	@Test
	public void imageStackWritesOneGradientColouredJpegPerMbyZUpToAHundred() throws Exception
	{
		menu("Image", "Color Gradient...", "Select...");
		JDialog aGradients = dialog();
		// The Red gradient is chosen so that the exported images can be told apart by their red
		// channel.
		click(aGradients, "Red");
		click(aGradients, "Done");
		menu("File", "Export", "Image Stack");
		JDialog aRange = dialog();
		List<JTextField> aFields = findAll(aRange, JTextField.class, JTextField::isShowing);
		// The range proposed is the whole m/z axis of the current data.
		assertEquals(List.of("100.0", "410.0"), aFields.stream().map(JTextField::getText).collect(Collectors.toList()));
		onEdt(() -> {
			aFields.get(0).setText("50");
			// The field is given the focus and the test waits until it owns it before clicking OK,
			// so the out-of-range 50 is rejected with the message below.
			aFields.get(0).requestFocusInWindow();
			return null;
		});
		waitFor(aFields.get(0)::isFocusOwner);
		click(aRange, "OK");
		assertEquals("Please enter a number from 100.0 to 410.0.", answer("OK"));
		onEdt(() -> {
			aFields.get(0).setText("200");
			aFields.get(1).setText("250");
			return null;
		});
		click(aRange, "OK");
		JFileChooser aChooser = find(dialog(), JFileChooser.class, c -> true);
		assertEquals(new File(itsWorkDir, "Export").getCanonicalFile(), aChooser.getCurrentDirectory().getCanonicalFile());
		// The proposed folder name is the data file name followed by the range.
		assertEquals("DemoTissue (200.0 - 250.0)", aChooser.getSelectedFile().getName());
		File aStack = new File(itsDir, "stack");
		onEdt(() -> {
			aChooser.setSelectedFile(aStack);
			aChooser.approveSelection();
			return null;
		});
		// From 200 to 250 at a step of 10 gives six images named data file name, underscore, m/z.
		List<String> aNames = List.of("DemoTissue_200.0.jpeg", "DemoTissue_210.0.jpeg", "DemoTissue_220.0.jpeg", "DemoTissue_230.0.jpeg",
			"DemoTissue_240.0.jpeg", "DemoTissue_250.0.jpeg");
		// Writing runs in the background, so the test waits for all six names and for the progress
		// dialog to close.
		waitFor(() -> sortedNames(aStack).equals(aNames) && !isExporting());
		for (String aName : aNames)
		{
			BufferedImage aImage = ImageIO.read(new File(aStack, aName));
			assertEquals(370, aImage.getWidth());
			Color aBrightest = Color.BLACK;
			for (int y = 0; y < 370; y++)
				for (int x = 0; x < 370; x++)
					if (new Color(aImage.getRGB(x, y)).getRed() > aBrightest.getRed())
						aBrightest = new Color(aImage.getRGB(x, y));
			assertTrue(aName + " " + aBrightest, aBrightest.getRed() > 150 && aBrightest.getGreen() < 40 && aBrightest.getBlue() < 40);
		}

		// a data file of 105 m/z values: asked first, then the first 100 are written
		float[] aMbyZ = new float[105];
		// Four scans on a 2 by 2 image, with 105 m/z values from 100 to 204; each scan has one
		// constant intensity, 10 times its number.
		int[][] aIntensity = new int[4][105];
		for (int k = 0; k < aMbyZ.length; k++)
		{
			aMbyZ[k] = 100 + k;
			for (int s = 0; s < 4; s++)
				aIntensity[s][k] = 10 * (s + 1);
		}
		File aData = writeAnalyze(new File(itsDir, "many"), 2, 2, aMbyZ, aIntensity, 4);
		later(frame().getMVImageManager()::openMSIDataFile);
		chooseFile(aData);
		click(dialog(), "OK");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName().equals("many"));
		menu("File", "Export", "Image Stack");
		click(dialog(), "OK");
		// Only the first 100 values are exported, so the range shown ends at 100 + 99 = 199.
		assertEquals("The selected m/z range contains 105 images.\n \nOnly the first 100 images are exported.\n \nValid Range:\nMinimum m/z: 100.0\nMaximum m/z: 199.0",
			answer("OK"));
		File aMany = new File(itsDir, "many stack");
		chooseFile(aMany);
		waitFor(() -> sortedNames(aMany).size() == 100 && !isExporting());
		// Sorted, the first file is m/z 100.0 and the hundredth m/z 199.0.
		assertEquals(List.of("many_100.0.jpeg", "many_199.0.jpeg"), List.of(sortedNames(aMany).get(0), sortedNames(aMany).get(99)));
	}

	@Test
	public void imageStackThatCannotWriteAnImageShowsTheErrorAndTheProgramGoesOn() throws Exception
	{
		menu("File", "Export", "Image Stack");
		JDialog aRange = dialog();
		List<JTextField> aFields = findAll(aRange, JTextField.class, JTextField::isShowing);
		String aMbyZ = aFields.get(0).getText();
		onEdt(() -> {
			// The maximum is set to the minimum, so the stack holds a single image.
			aFields.get(1).setText(aMbyZ);
			return null;
		});
		click(aRange, "OK");
		// a folder, not empty, stands where the image is to be written
		File aStack = new File(itsDir, "blocked stack");
		// A folder named exactly as the image to be written, with a file inside, stands in the
		// image's place.
		File aBlocked = new File(aStack, TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName() + "_" + aMbyZ + ".jpeg");
		assertTrue(new File(aBlocked, "kept").mkdirs());
		chooseFile(aStack);
		answer("Yes");
		// The first message is answered Yes; the second carries the writer's error.
		assertEquals("Can't create an ImageOutputStream!", answer("OK"));
		waitFor(() -> !isExporting());
		// Nothing but the blocking folder is left in the stack folder, and the main frame is still
		// showing.
		assertEquals(List.of(aBlocked.getName()), sortedNames(aStack));
		assertTrue(frame().isShowing());
	}

	@Test
	public void printShowsThePrintDialogAndRendersOneCentredPage() throws Exception
	{
		menu("File", "Print");
		closePrintDialog();
		JComponent aPanel = TopFrame.ACTIVE_FRAME.getSelectedPanel();
		BufferedImage aShown = capture(aPanel);
		// page renders the printable panel as a page image; the ink must be centred within one
		// pixel.
		BufferedImage aPage = page(onEdt(() -> new PrintablePanel(frame(), TopFrame.ACTIVE_FRAME.getSelectedPanel(), false)));
		List<Integer> aMargins = margins(aPage);
		assertTrue(aMargins.toString(), Math.abs(aMargins.get(0) - aMargins.get(1)) <= 1);
		// the image is drawn in it: its brightest colour is printed too
		int aBrightest = 0;
		for (int y = 0; y < aShown.getHeight(); y++)
			for (int x = 0; x < aShown.getWidth(); x++)
				aBrightest = Math.max(aBrightest, aShown.getRGB(x, y) & 0xffffff);
		int aColor = aBrightest;
		// The brightest colour of the screen capture must appear exactly on the page.
		assertTrue(Arrays.stream(aPage.getRGB(0, 0, aPage.getWidth(), aPage.getHeight(), null, 0, aPage.getWidth())).anyMatch(c -> (c & 0xffffff) == aColor));

		// the spectrum dialog's Print: its chart stretched over a 550 wide page area
		menu("Analyze", "Plot Spectrum");
		PlotSpectrumDlg aSpectrum = (PlotSpectrumDlg) dialog();
		click(aSpectrum, "Print");
		closePrintDialog();
		// (margins of 31 on Letter paper, of 23 and 22 on A4 when a printer's default page is A4)
		BufferedImage aSpectrumPage = page(onEdt(() -> new PrintablePanel(frame(), aSpectrum.getSpectrumPanel())));
		aMargins = margins(aSpectrumPage);
		// The two margins add up to the page width less 550, so the chart is printed exactly 550
		// wide.
		assertEquals(aSpectrumPage.getWidth() - 550, aMargins.get(0) + aMargins.get(1));
		assertTrue(aMargins.toString(), Math.abs(aMargins.get(0) - aMargins.get(1)) <= 1);
		onEdt(() -> {
			aSpectrum.dispose();
			return null;
		});
	}

	@Test
	public void helpShowsTheIntroductionAndTheParametersPanelItsPage() throws Exception
	{
		menu("Help", "Contents");
		// The help window opens outside the menu call, so the test waits until one is showing.
		waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof HelpFrame && w.isShowing()));
		HelpFrame aHelp = (HelpFrame) Arrays.stream(Window.getWindows()).filter(w -> w instanceof HelpFrame && w.isShowing()).findFirst().get();
		JEditorPane aPane = find(aHelp, JEditorPane.class, p -> true);
		assertTrue(aPane.getPage().getPath().endsWith("help/Introduction.htm"));
		// The page text loads after setPage, so the test polls until it starts with the heading.
		waitFor(() -> text(aPane).startsWith("Introduction"));
		onEdt(() -> {
			aHelp.setVisible(false);
			return null;
		});
		// The parameters panel's help button is found by its tooltip and opens a dialog on the
		// page for tissue images.
		press(find(TopFrame.ACTIVE_FRAME.getImageParametersPanel(), JButton.class, b -> "Help Contents".equals(b.getToolTipText())));
		JDialog aPageDialog = dialog();
		JEditorPane aPagePane = find(aPageDialog, JEditorPane.class, p -> true);
		assertTrue(aPagePane.getPage().getPath().endsWith("help/Work_with_Tissue_Images.htm"));
		waitFor(() -> text(aPagePane).contains("Work with Tissue Images"));
		onEdt(() -> {
			aPageDialog.dispose();
			return null;
		});
	}

	@Test
	public void aboutShowsTheNameVersionAndDemoMode() throws Exception
	{
		Properties aProduct = new Properties();
		// The expected title and version come from product.properties on the class path, so they
		// are not fixed in the test.
		aProduct.load(getClass().getClassLoader().getResourceAsStream("product.properties"));
		// The last menu of the bar is the Help menu; its text is read instead of assumed.
		JMenu aHelpMenu = frame().getJMenuBar().getMenu(frame().getJMenuBar().getMenuCount() - 1);
		menu(aHelpMenu.getText(), "About " + aProduct.getProperty("appTitle"));
		JDialog aAbout = dialog();
		List<String> aTexts = findAll(aAbout, JLabel.class, l -> true).stream().map(JLabel::getText).collect(Collectors.toList());
		// The about box shows exactly three labels in this order, the last one saying the copy is
		// in demo mode.
		assertEquals(List.of(aProduct.getProperty("appTitle"), "Version " + aProduct.getProperty("appVer"), "Demo mode: this copy is not activated."), aTexts);
		click(aAbout, "OK");
	}
}
