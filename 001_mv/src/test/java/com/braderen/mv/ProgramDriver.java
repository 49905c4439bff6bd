package com.braderen.mv;

import java.awt.Component;
import java.awt.Container;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.printer.PrintableComponentManager;
import com.braderen.mv.printer.PrintablePanel;
import com.braderen.product.app.PApplication;
import com.braderen.product.database.Database;
import com.braderen.toolkit300.utility.ProgressDlg;

/**
 * Starts the program the way its start command does, in a copy of the working directory, and
 * drives its windows as a user would: menus and buttons are clicked, file choosers are answered
 * with a file, message boxes are read and closed.
 */
public final class ProgramDriver
{
	public static final long TIMEOUT = 60000;

	/** The working directory of the started program (a copy of Data/ and DemoProject/). */
	public static File itsWorkDir;

	private static final Set<Window> itsSeenDialogs = Collections.newSetFromMap(new IdentityHashMap<>());

	private ProgramDriver()
	{
	}

	/**
	 * Starts the program's main class in a fresh copy of Data/ and DemoProject/ and waits until its
	 * main window shows the demo project.
	 */
	public static MVTopFrame start() throws Exception
	{
		if (PApplication.itsTopFrame != null)
			return (MVTopFrame) PApplication.itsTopFrame;
		File aRepo = new File(System.getProperty("user.dir")).getAbsoluteFile();
		itsWorkDir = Files.createTempDirectory("msi-work").toFile();
		copyTree(new File(aRepo, "Data").toPath(), new File(itsWorkDir, "Data").toPath());
		copyTree(new File(aRepo, "DemoProject").toPath(), new File(itsWorkDir, "DemoProject").toPath());
		System.setProperty("user.dir", itsWorkDir.getPath());
		String[] aApp = new File(aRepo, "001_mv/src/main/java/com/braderen/mv/app").list();
		Class<?> aMainClass = Class.forName("com.braderen.mv.app." + aApp[0].replace(".java", ""));
		aMainClass.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		waitFor(() -> PApplication.itsTopFrame != null && PApplication.itsTopFrame.isShowing() && Database.IS_OPEN_PROJECT);
		waitFor(() -> frame().getProjectGUIPanel() != null && frame().getProjectGUIPanel().getOpticalImagePanel() != null);
		return frame();
	}

	public static MVTopFrame frame()
	{
		return (MVTopFrame) PApplication.itsTopFrame;
	}

	private static void copyTree(Path theFrom, Path theTo) throws IOException
	{
		if (!Files.exists(theFrom))
			return;
		try (Stream<Path> aPaths = Files.walk(theFrom))
		{
			for (Path aPath : (Iterable<Path>) aPaths::iterator)
			{
				Path aTarget = theTo.resolve(theFrom.relativize(aPath).toString());
				if (Files.isDirectory(aPath))
					Files.createDirectories(aTarget);
				else
					Files.copy(aPath, aTarget, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Runs the job on the event thread without waiting: it may open modal dialogs. */
	public static void later(Runnable theJob)
	{
		SwingUtilities.invokeLater(theJob);
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T onEdt(Callable<T> theJob) throws Exception
	{
		AtomicReference<T> aResult = new AtomicReference<>();
		AtomicReference<Exception> aError = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				aResult.set(theJob.call());
			}
			catch (Exception theExc)
			{
				aError.set(theExc);
			}
		});
		if (aError.get() != null)
			throw aError.get();
		return aResult.get();
	}

	public static void waitFor(BooleanSupplier theCondition) throws InterruptedException
	{
		long aEnd = System.currentTimeMillis() + TIMEOUT;
		while (!holds(theCondition))
		{
			if (System.currentTimeMillis() > aEnd)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	private static boolean holds(BooleanSupplier theCondition)
	{
		try
		{
			return theCondition.getAsBoolean();
		}
		catch (RuntimeException theExc)
		{
			return false;
		}
	}

	/** Waits for the next dialog (not a progress dialog) that shows up and has not been handed out before. */
	public static JDialog dialog() throws InterruptedException
	{
		AtomicReference<JDialog> aFound = new AtomicReference<>();
		waitFor(() -> {
			for (Window aWindow : Window.getWindows())
				if (aWindow instanceof JDialog && !(aWindow instanceof ProgressDlg) && aWindow.isShowing() && !itsSeenDialogs.contains(aWindow))
				{
					aFound.set((JDialog) aWindow);
					return true;
				}
			return false;
		});
		itsSeenDialogs.add(aFound.get());
		SwingUtilities.invokeLater(() -> { });
		return aFound.get();
	}

	/** Answers the next file chooser with the file and approves it. */
	public static void chooseFile(File theFile) throws Exception
	{
		JDialog aDialog = dialog();
		JFileChooser aChooser = find(aDialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			aChooser.setSelectedFile(theFile);
			aChooser.approveSelection();
			return null;
		});
	}

	/** Reads the message of the next message box and closes it with the button of that text. */
	public static String answer(String theButton) throws Exception
	{
		JDialog aDialog = dialog();
		JOptionPane aPane = find(aDialog, JOptionPane.class, c -> true);
		String aMessage = String.valueOf(aPane.getMessage());
		click(aDialog, theButton);
		return aMessage;
	}

	/** Clicks the button with this text in the container; a modal dialog it opens may stay open. */
	public static void click(Container theContainer, String theText) throws Exception
	{
		press(find(theContainer, AbstractButton.class, b -> theText.equals(b.getText())));
	}

	/** Clicks the button (or menu item) as a user would, without waiting for what it opens. */
	public static void press(AbstractButton theButton) throws Exception
	{
		later(theButton::doClick);
		onEdt(() -> null);
	}

	/** Clicks the menu item at the end of the path of menu texts in the main window's menu bar. */
	public static void menu(String... thePath) throws Exception
	{
		MenuElement aElement = frame().getJMenuBar();
		for (String aText : thePath)
		{
			MenuElement aNext = null;
			for (MenuElement aChild : aElement.getSubElements())
			{
				if (aChild instanceof JPopupMenu)
					aChild = find((JPopupMenu) aChild, aText);
				if (aChild instanceof JMenuItem && aText.equals(((JMenuItem) aChild).getText()))
					aNext = aChild;
			}
			if (aNext == null)
				throw new AssertionError("no menu item " + aText);
			aElement = aNext;
		}
		press((JMenuItem) aElement);
	}

	private static MenuElement find(JPopupMenu thePopup, String theText)
	{
		for (MenuElement aChild : thePopup.getSubElements())
			if (aChild instanceof JMenuItem && theText.equals(((JMenuItem) aChild).getText()))
				return aChild;
		return thePopup;
	}

	public static <T extends Component> T find(Container theContainer, Class<T> theType, Predicate<T> theTest)
	{
		List<T> aAll = findAll(theContainer, theType, theTest);
		if (aAll.isEmpty())
			throw new AssertionError("no " + theType.getSimpleName() + " found in " + theContainer);
		return aAll.get(0);
	}

	public static <T extends Component> List<T> findAll(Container theContainer, Class<T> theType, Predicate<T> theTest)
	{
		List<T> aFound = new ArrayList<>();
		for (Component aChild : theContainer.getComponents())
		{
			if (theType.isInstance(aChild) && theTest.test(theType.cast(aChild)))
				aFound.add(theType.cast(aChild));
			if (aChild instanceof Container)
				aFound.addAll(findAll((Container) aChild, theType, theTest));
		}
		return aFound;
	}

	/**
	 * Writes an Analyze 7.5 data set base.hdr/.img/.t2m (little-endian): X x Y scans of the given
	 * m/z values, theIntensity[scan][m/z index] with scan = (y-1)*X + x - 1, int16 (datatype 4) or
	 * int32 (datatype 8).
	 */
	public static File writeAnalyze(File theBase, int theX, int theY, float[] theMbyZ, int[][] theIntensity, int theDataType) throws IOException
	{
		ByteBuffer aHdr = ByteBuffer.allocate(348).order(ByteOrder.LITTLE_ENDIAN);
		aHdr.putInt(0, 348);
		aHdr.putShort(40, (short) 4);
		aHdr.putShort(42, (short) theMbyZ.length);
		aHdr.putShort(44, (short) theX);
		aHdr.putShort(46, (short) theY);
		aHdr.putShort(48, (short) 1);
		aHdr.putShort(70, (short) theDataType);
		aHdr.putShort(72, (short) (theDataType == 8 ? 32 : 16));
		Files.write(new File(theBase.getPath() + ".hdr").toPath(), aHdr.array());
		ByteBuffer aT2m = ByteBuffer.allocate(4 * theMbyZ.length).order(ByteOrder.LITTLE_ENDIAN);
		for (float aMbyZ : theMbyZ)
			aT2m.putFloat(aMbyZ);
		Files.write(new File(theBase.getPath() + ".t2m").toPath(), aT2m.array());
		int aSize = theDataType == 8 ? 4 : 2;
		ByteBuffer aImg = ByteBuffer.allocate(aSize * theX * theY * theMbyZ.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int[] aScan : theIntensity)
			for (int aValue : aScan)
				if (aSize == 4)
					aImg.putInt(aValue);
				else
					aImg.putShort((short) aValue);
		File aImgFile = new File(theBase.getPath() + ".img");
		Files.write(aImgFile.toPath(), aImg.array());
		return aImgFile;
	}

	/** The tiny 3 x 2 data set: m/z 100 a ramp, 200 the reverse ramp, 300 a checker board, 400 one hot pixel. */
	public static int[][] tinyIntensities()
	{
		int[][] aIntensity = new int[6][];
		for (int s = 0; s < 6; s++)
		{
			int n = s + 1;
			aIntensity[s] = new int[] { 10 * n, 70 - 10 * n, n % 2 == 1 ? 100 : 0, n == 5 ? 500 : 0 };
		}
		return aIntensity;
	}

	public static final float[] TINY_MBYZ = { 100f, 200f, 300f, 400f };

	/**
	 * Writes an imzML data set base.imzml/.ibd of the tiny 3 x 2 data set, continuous (one m/z array)
	 * or processed (scan 2 lacks m/z 400); 32-bit or 64-bit m/z arrays.
	 */
	public static File writeImzml(File theBase, boolean isContinuous, boolean isMbyZ64) throws IOException
	{
		int[][] aIntensity = tinyIntensities();
		int aMzBytes = isMbyZ64 ? 8 : 4;
		ByteBuffer aIbd = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
		aIbd.put(new byte[16]);
		StringBuilder aSpectra = new StringBuilder();
		int[] aMzOffset = new int[6];
		int[] aIntOffset = new int[6];
		int[] aLength = new int[6];
		if (isContinuous)
		{
			putMbyZ(aIbd, 4, isMbyZ64);
			for (int s = 0; s < 6; s++)
			{
				aMzOffset[s] = 16;
				aLength[s] = 4;
				aIntOffset[s] = aIbd.position();
				for (int k = 0; k < 4; k++)
					aIbd.putFloat(aIntensity[s][k]);
			}
		}
		else
		{
			for (int s = 0; s < 6; s++)
			{
				aLength[s] = s == 1 ? 3 : 4;
				aMzOffset[s] = aIbd.position();
				putMbyZ(aIbd, aLength[s], isMbyZ64);
				aIntOffset[s] = aIbd.position();
				for (int k = 0; k < aLength[s]; k++)
					aIbd.putFloat(aIntensity[s][k]);
			}
		}
		for (int s = 0; s < 6; s++)
		{
			aSpectra.append("<spectrum id=\"Scan=" + (s + 1) + "\" index=\"" + s + "\" defaultArrayLength=\"0\">\n")
				.append("<cvParam cvRef=\"IMS\" accession=\"IMS:1000050\" name=\"position x\" value=\"" + (s % 3 + 1) + "\"/>\n")
				.append("<cvParam cvRef=\"IMS\" accession=\"IMS:1000051\" name=\"position y\" value=\"" + (s / 3 + 1) + "\"/>\n")
				.append(array("mzArray", aLength[s], aMzOffset[s], aLength[s] * aMzBytes))
				.append(array("intensityArray", aLength[s], aIntOffset[s], aLength[s] * 4))
				.append("</spectrum>\n");
		}
		String aXml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<mzML version=\"1.1\">\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"" + (isContinuous ? "IMS:1000030\" name=\"continuous" : "IMS:1000031\" name=\"processed") + "\" value=\"\"/>\n"
			+ "<referenceableParamGroupList count=\"2\">\n<referenceableParamGroup id=\"mzArray\">\n"
			+ "<cvParam cvRef=\"MS\" accession=\"MS:1000514\" name=\"m/z array\" value=\"\"/>\n"
			+ "<cvParam cvRef=\"MS\" accession=\"" + (isMbyZ64 ? "MS:1000523\" name=\"64-bit float" : "MS:1000521\" name=\"32-bit float") + "\" value=\"\"/>\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"IMS:1000101\" name=\"external data\" value=\"true\"/>\n"
			+ "</referenceableParamGroup>\n<referenceableParamGroup id=\"intensityArray\">\n"
			+ "<cvParam cvRef=\"MS\" accession=\"MS:1000515\" name=\"intensity array\" value=\"\"/>\n"
			+ "<cvParam cvRef=\"MS\" accession=\"MS:1000521\" name=\"32-bit float\" value=\"\"/>\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"IMS:1000101\" name=\"external data\" value=\"true\"/>\n"
			+ "</referenceableParamGroup>\n</referenceableParamGroupList>\n<run id=\"run\">\n<spectrumList count=\"6\">\n"
			+ aSpectra + "</spectrumList>\n</run>\n</mzML>\n";
		File aImzml = new File(theBase.getPath() + ".imzml");
		Files.write(aImzml.toPath(), aXml.getBytes("ISO-8859-1"));
		try (DataOutputStream aOut = new DataOutputStream(new FileOutputStream(theBase.getPath() + ".ibd")))
		{
			aOut.write(aIbd.array(), 0, aIbd.position());
		}
		return aImzml;
	}

	private static void putMbyZ(ByteBuffer theBuffer, int theCount, boolean isMbyZ64)
	{
		for (int k = 0; k < theCount; k++)
			if (isMbyZ64)
				theBuffer.putDouble(TINY_MBYZ[k]);
			else
				theBuffer.putFloat(TINY_MBYZ[k]);
	}

	private static String array(String theGroup, int theLength, int theOffset, int theBytes)
	{
		return "<binaryDataArray encodedLength=\"0\">\n<referenceableParamGroupRef ref=\"" + theGroup + "\"/>\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"IMS:1000103\" name=\"external array length\" value=\"" + theLength + "\"/>\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"IMS:1000102\" name=\"external offset\" value=\"" + theOffset + "\"/>\n"
			+ "<cvParam cvRef=\"IMS\" accession=\"IMS:1000104\" name=\"external encoded length\" value=\"" + theBytes + "\"/>\n"
			+ "<binary/>\n</binaryDataArray>\n";
	}

	/** The page the panel's Printable renders on white paper; asserts it is the only page. */
	public static BufferedImage page(PrintablePanel thePanel) throws Exception
	{
		PrintableComponentManager aPrintable = new PrintableComponentManager(thePanel);
		PageFormat aFormat = PrinterJob.getPrinterJob().defaultPage();
		BufferedImage aPage = new BufferedImage((int) aFormat.getPaper().getWidth(), (int) aFormat.getPaper().getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D aGraphics = aPage.createGraphics();
		aGraphics.setColor(Color.WHITE);
		aGraphics.fillRect(0, 0, aPage.getWidth(), aPage.getHeight());
		org.junit.Assert.assertEquals(Printable.PAGE_EXISTS, (int) onEdt(() -> aPrintable.print(aGraphics, aFormat, 0)));
		org.junit.Assert.assertEquals(Printable.NO_SUCH_PAGE, (int) onEdt(() -> aPrintable.print(aPage.createGraphics(), aFormat, 1)));
		return aPage;
	}
}
