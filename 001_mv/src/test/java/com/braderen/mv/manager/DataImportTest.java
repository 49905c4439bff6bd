/*
 * Drives the running program through its import paths: small Analyze 7.5 and imzML inputs are
 * written to a temporary directory, opened through the image manager's open methods, and answered
 * through the file chooser and the properties dialog. Each import waits until the active frame's
 * session belongs to the new data file, and later checks read from that session, so a test must
 * finish its import before it calls header, cells or the data file module. Results are checked
 * against the dialog fields, the project tree, the grey levels of the shown image and the values
 * read back through DataFileModule. The other tests cover broken companion files, an optical
 * frame, reconstituted frames and deleting a data file, all in the one program instance that
 * startProgram starts.
 */
package com.braderen.mv.manager;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.DataFileModule;
import com.braderen.product.gui.TopFrame;

/**
 * Importing imaging data (Analyze 7.5, imzML) into the demo project behind the licence gate,
 * optical and reconstituted frames, and deleting a data file.
 */
public class DataImportTest
{
	/**
	 * Input directory shared by every test of the class; it is created once in startProgram and
	 * files are written into it under distinct names.
	 */
	private static File itsDir;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
		itsDir = Files.createTempDirectory("msi-input").toFile();
	}

	/** Answers the next file chooser with the file, which its filter must show. */
	private static void pick(File theFile) throws Exception
	{
		// The chooser is looked up inside the current dialog, and the filter assertion fails the
		// test if the import's filter would hide the file, which a user could then not pick.
		JFileChooser aChooser = find(dialog(), JFileChooser.class, c -> true);
		assertTrue(aChooser.getFileFilter().accept(theFile));
		onEdt(() -> {
			aChooser.setSelectedFile(theFile);
			aChooser.approveSelection();
			return null;
		});
	}

	/**
	 * Opens the file through the manager method the gated menu item calls, reads the properties
	 * dialog's fields (min m/z, max m/z, data size, bin size), sets the bin size, clicks OK and
	 * waits for the new data file's session.
	 */
	private static List<String> importFile(boolean isAnalyze, File theFile, String theBinSize) throws Exception
	{
		MVImageManager aManager = frame().getMVImageManager();
		// later is used here, unlike onEdt, so this thread can go on to answer the file chooser
		// and the properties dialog that the open method brings up.
		later(isAnalyze ? aManager::openMSIDataFile : aManager::openImzmlDataFile);
		pick(theFile);
		JDialog aDialog = dialog();
		// Only showing fields are taken, in component order; index 3 is the bin size that is
		// overwritten below.
		List<JTextField> aFields = findAll(aDialog, JTextField.class, JTextField::isShowing);
		List<String> aTexts = aFields.stream().map(JTextField::getText).collect(Collectors.toList());
		// A null bin size leaves the value the dialog proposed.
		if (theBinSize != null)
			onEdt(() -> {
				aFields.get(3).setText(theBinSize);
				return null;
			});
		click(aDialog, "OK");
		// The data file name is the file name cut at its last dot, for example "int16.img" gives
		// "int16"; a name without a dot makes substring throw.
		String aName = theFile.getName().substring(0, theFile.getName().lastIndexOf('.'));
		// Polls until the active frame's session belongs to the new file, since the import
		// finishes after the dialog has closed.
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName().equals(aName));
		// One empty round trip through onEdt lets the events queued by the switch of session run
		// before the field texts are returned.
		onEdt(() -> null);
		return aTexts;
	}

	private static DataFileHeaderInfo header()
	{
		return TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
	}

	/** The grey level at the centre of each pixel of the shown 3 x 2 image, top row first. */
	private static List<Integer> cells() throws Exception
	{
		// Each sample point is the centre of a cell of a 3 by 2 grid: x runs through 1/6, 3/6 and
		// 5/6 of the width and y through 1/4 and 3/4 of the height, so a 300 by 200 image is read
		// at x 50, 150, 250 and y 50, 150. The red channel stands for the grey level.
		return onEdt(() -> {
			BufferedImage aImage = frame().getProjectGUIPanel().getOpticalImagePanel().getBufferedImage();
			List<Integer> aCells = new ArrayList<>();
			for (int y = 0; y < 2; y++)
				for (int x = 0; x < 3; x++)
					aCells.add(new Color(aImage.getRGB(aImage.getWidth() * (2 * x + 1) / 6, aImage.getHeight() * (2 * y + 1) / 4)).getRed());
			return aCells;
		});
	}

	/**
	 * Only the direct children of the tree root are searched, and null is returned when no data
	 * file node has that name.
	 */
	private static DefaultMutableTreeNode dataFileNode(String theName)
	{
		JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
		DefaultMutableTreeNode aRoot = (DefaultMutableTreeNode) aTree.getModel().getRoot();
		for (int i = 0; i < aRoot.getChildCount(); i++)
		{
			DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) aRoot.getChildAt(i);
			if (((MVNodeInfo) aNode.getUserObject()).getName().equals(theName))
				return aNode;
		}
		return null;
	}

	private static List<String> childNames(DefaultMutableTreeNode theNode)
	{
		List<String> aNames = new ArrayList<>();
		for (int i = 0; i < theNode.getChildCount(); i++)
			aNames.add(((MVNodeInfo) ((DefaultMutableTreeNode) theNode.getChildAt(i)).getUserObject()).getName());
		return aNames;
	}

	/**
	 * Always a 3 by 2 image, so six scans; the data type code is passed through, 4 in the int16
	 * tests and 8 in the int32 ones.
	 */
	private static File analyze(String theName, float[] theMbyZ, int[][] theIntensity, int theDataType) throws Exception
	{
		return writeAnalyze(new File(itsDir, theName), 3, 2, theMbyZ, theIntensity, theDataType);
	}

	@Test
	public void analyzeInt16ImportShowsTheImageAtTheLowestMbyZ() throws Exception
	{
		int[][] aIntensity = tinyIntensities();
		// Scan 5, m/z index 3 gets 40000, above the signed 16-bit maximum of 32767; the assertions
		// below expect it back unchanged.
		aIntensity[4][3] = 40000;
		List<String> aFields = importFile(true, analyze("int16", TINY_MBYZ, aIntensity, 4), null);
		// The minimum and maximum m/z of TINY_MBYZ, then data size and bin size shown as 0.0.
		assertEquals(List.of("100.0", "400.0", "0.0", "0.0"), aFields);
		assertEquals(List.of("Normalized Image", "Session 1"), childNames(dataFileNode("int16.img")));
		// m/z 100 is the ramp 10..60 over scans 1..6; y = 1 is the bottom row
		assertEquals(List.of(170, 213, 255, 43, 85, 128), cells());
		// The ramp is scaled so that 60 gives 255: 40 gives 40 * 255 / 60 = 170 and 10 gives 42.5,
		// shown as 43.
		DataFileHeaderInfo aHeader = header();
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		assertArrayEquals(TINY_MBYZ, aData.getMbyZValues(aHeader, 1), 0f);
		assertArrayEquals(new float[] { 50, 20, 100, 40000 }, aData.getIntensityValues(aHeader, 5), 0f);
		assertEquals(40000f, aData.getIntensityForScanNoAndMbyIndex(aHeader, 5, 3), 0f);
		assertEquals(400f, aData.getMbyZForMbyIndex(aHeader, 3)[0], 0f);
		// The maximum over all scans for the index range 3 to 3 is the planted 40000, while
		// indices 1 and 2 peak at 80.
		assertEquals(40000f, aData.getIntensityMaximumForMbyIndexRange(aHeader, 3, 3), 0f);
		assertEquals(80f, aData.getIntensityMaximumForMbyIndexRange(aHeader, 1, 2), 0f);
	}

	@Test
	public void analyzeInt32WithABinSizeMergesMbyZValues() throws Exception
	{
		int[][] aIntensity = tinyIntensities();
		aIntensity[4][3] = 70000;
		// A bin size of 1.0 merges m/z 200 and 200.5 into their mean 200.25, leaving three values.
		importFile(true, analyze("int32", new float[] { 100f, 200f, 200.5f, 300f }, aIntensity, 8), "1.0");
		DataFileHeaderInfo aHeader = header();
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		assertArrayEquals(new float[] { 100f, 200.25f, 300f }, aData.getMbyZValues(aHeader, 1), 0f);
		assertArrayEquals(new float[] { 10, 80, 0 }, aData.getIntensityValues(aHeader, 1), 0f);
		// Merged intensities are averaged: scan 5 holds 20 and 100 at the two merged values,
		// giving (20 + 100) / 2 = 60, while 70000 needs the 32-bit type.
		assertArrayEquals(new float[] { 50, 60, 70000 }, aData.getIntensityValues(aHeader, 5), 0f);
	}

	@Test
	public void analyzeInt32KeepsANegativeIntensity() throws Exception
	{
		int[][] aIntensity = tinyIntensities();
		// Scan 5, m/z index 1 gets -5.
		aIntensity[4][1] = -5;
		importFile(true, analyze("int32neg", TINY_MBYZ, aIntensity, 8), null);
		DataFileHeaderInfo aHeader = header();
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		assertArrayEquals(new float[] { 50, -5, 100, 500 }, aData.getIntensityValues(aHeader, 5), 0f);
		assertEquals(-5f, aData.getIntensityForScanNoAndMbyIndex(aHeader, 5, 1), 0f);
		// The negative value must not lower the maximum of 80 over indices 1 and 2.
		assertEquals(80f, aData.getIntensityMaximumForMbyIndexRange(aHeader, 1, 2), 0f);
	}

	@Test
	public void imzmlContinuousImportShowsTheFirstSpectrumInTheTopRow() throws Exception
	{
		// The two flags choose the continuous layout and 64-bit values, so this is continuous with
		// 32-bit values.
		List<String> aFields = importFile(false, writeImzml(new File(itsDir, "continuous"), true, false), null);
		assertEquals(List.of("100.0", "400.0", "0.0", "0.0"), aFields);
		assertEquals(List.of("Normalized Image", "Session 1"), childNames(dataFileNode("continuous.imzml")));
		// Unlike the Analyze import, the ramp starts in the top row: 10, 20 and 30 show as 43, 85
		// and 128.
		assertEquals(List.of(43, 85, 128, 170, 213, 255), cells());
		assertArrayEquals(new float[] { 50, 20, 100, 500 }, DBModuleFactory.getDataFileModule().getIntensityValues(header(), 5), 0f);
	}

	@Test
	public void imzmlOfBothLayoutsAndMbyZWidthsIsStoredOnOneMbyZAxis() throws Exception
	{
		// Each pair is continuous or processed, then 64-bit or 32-bit: continuous 64, processed 32
		// and processed 64, which together with the test above cover all four combinations.
		boolean[][] aKinds = { { true, true }, { false, false }, { false, true } };
		for (boolean[] aKind : aKinds)
		{
			String aName = (aKind[0] ? "continuous" : "processed") + (aKind[1] ? "64" : "32");
			importFile(false, writeImzml(new File(itsDir, aName), aKind[0], aKind[1]), null);
			DataFileModule aData = DBModuleFactory.getDataFileModule();
			for (int aScan = 1; aScan <= 6; aScan++)
			{
				// Every one of the six scans must show the same four m/z values, even in the
				// processed layout, where each spectrum carries its own m/z array.
				assertArrayEquals(aName, TINY_MBYZ, aData.getMbyZValues(header(), aScan), 0f);
				float[] aExpected = new float[4];
				for (int k = 0; k < 4; k++)
					aExpected[k] = tinyIntensities()[aScan - 1][k];
				assertArrayEquals(aName, aExpected, aData.getIntensityValues(header(), aScan), 0f);
			}
		}
	}

	@Test
	public void histogramSettingsOpenWhenTheHighestIntensityIsAFraction() throws Exception
	{
		File aImzml = writeImzml(new File(itsDir, "fraction"), true, false);
		// scan 6 at m/z 100, the first m/z shown, becomes the highest intensity of the file
		try (RandomAccessFile aIbd = new RandomAccessFile(new File(itsDir, "fraction.ibd"), "rw"))
		{
			// The offset counts the 16-byte identifier at the start of the .ibd file, the 16 bytes
			// of the four 32-bit m/z values and 16 bytes for each of the five spectra before scan
			// 6, giving 112.
			aIbd.seek(16 + 16 + 5 * 16);
			// The .ibd data is little-endian while RandomAccessFile writes big-endian, hence
			// reverseBytes on the float's bits.
			aIbd.writeInt(Integer.reverseBytes(Float.floatToIntBits(698.8132f)));
		}
		importFile(false, aImzml, null);
		menu("Analyze", "Histogram");
		JDialog aSettings = dialog();
		List<JTextField> aFields = findAll(aSettings, JTextField.class, f -> true);
		// The histogram settings fields read minimum 0.0, the fractional maximum unrounded and 2.
		assertEquals(List.of("0.0", "698.8132", "2"), aFields.stream().map(JTextField::getText).collect(Collectors.toList()));
		click(aSettings, "Cancel");
	}

	@Test
	public void missingOrUnreadableCompanionFilesGiveTheProgramsMessages() throws Exception
	{
		File aNoHdr = analyze("nohdr", TINY_MBYZ, tinyIntensities(), 4);
		// Each file is written whole and then loses one companion file, so every case below meets
		// one defect.
		new File(itsDir, "nohdr.hdr").delete();
		File aNoT2m = analyze("not2m", TINY_MBYZ, tinyIntensities(), 4);
		new File(itsDir, "not2m.t2m").delete();
		File aNone = analyze("none", TINY_MBYZ, tinyIntensities(), 4);
		new File(itsDir, "none.hdr").delete();
		new File(itsDir, "none.t2m").delete();
		File aNoIbd = writeImzml(new File(itsDir, "noibd"), true, false);
		new File(itsDir, "noibd.ibd").delete();
		// the fourth spectrum claims more values than its .ibd file holds
		File aTooLong = writeImzml(new File(itsDir, "toolong"), false, false);
		// ISO-8859-1 maps each byte to one char and back, so the rewrite changes nothing but the
		// replaced value.
		String aXml = new String(Files.readAllBytes(aTooLong.toPath()), "ISO-8859-1");
		// Finds index="3", the fourth spectrum, then its "external array length" entry after it,
		// then the value attribute after that; adding 7 skips the text value=" itself.
		int aValue = aXml.indexOf("value=\"", aXml.indexOf("external array length", aXml.indexOf("index=\"3\""))) + 7;
		// Everything up to the closing quote of that value is replaced by 100000.
		Files.write(aTooLong.toPath(), (aXml.substring(0, aValue) + "100000" + aXml.substring(aXml.indexOf('"', aValue))).getBytes("ISO-8859-1"));
		Object[][] aCases = { { aNoHdr, "Unable to import data. Valid header file missing." },
			{ aNoT2m, "Unable to import data. Valid parameters missing." },
			{ aNone, "Unable to import data. Valid header file and parameters missing." },
			{ aNoIbd, "Unable to import data. Valid parameters missing." },
			{ aTooLong, "Unable to import data. Valid parameters missing." } };
		MVImageManager aManager = frame().getMVImageManager();
		for (Object[] aCase : aCases)
		{
			// The open method is picked by extension, as the menu would pick it for the file's
			// kind.
			later(((File) aCase[0]).getName().endsWith(".imzml") ? aManager::openImzmlDataFile : aManager::openMSIDataFile);
			pick((File) aCase[0]);
			// Each failure shows its message, which is answered OK, and the next assertion
			// requires that no data file node was added for the refused file.
			assertEquals(aCase[1], answer("OK"));
			String aName = ((File) aCase[0]).getName();
			assertNull(onEdt(() -> dataFileNode(aName)));
		}
	}

	@Test
	public void opticalImageBecomesAFrameCopiedIntoTheProjectAndColouredByTheGradient() throws Exception
	{
		importFile(true, analyze("optical", TINY_MBYZ, tinyIntensities(), 4), null);
		// A new TYPE_INT_RGB image starts black, so only the left 20 of 40 columns turn red.
		BufferedImage aPicture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D aGraphics = aPicture.createGraphics();
		aGraphics.setColor(Color.RED);
		aGraphics.fillRect(0, 0, 20, 20);
		aGraphics.dispose();
		File aFile = new File(itsDir, "picture.jpg");
		ImageIO.write(aPicture, "jpeg", aFile);
		File aImages = new File(frame().getProjectManager().getProjectInfo().getDatabasePath(), "images");
		// The expected name of the copy is numbered one past the count of entries already in the
		// project's images folder, and is computed before the copy exists.
		File aCopy = new File(aImages, "image_" + (aImages.exists() ? aImages.list().length + 1 : 1) + ".jpg");

		ImageParametersPanel aPanel = TopFrame.ACTIVE_FRAME.getImageParametersPanel();
		press(aPanel.getOpticalImageRBtn());
		press(aPanel.getAddNewButton());
		pick(aFile);
		// Two detail entries: the one the session already had and the new optical frame.
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() == 2);
		onEdt(() -> null);
		// The project copy must match the picked JPEG byte for byte.
		assertArrayEquals(Files.readAllBytes(aFile.toPath()), Files.readAllBytes(aCopy.toPath()));
		BufferedImage aShown = frame().getProjectGUIPanel().getOpticalImagePanel().getBufferedImage();
		Color aLeft = new Color(aShown.getRGB(aShown.getWidth() / 4, aShown.getHeight() / 2));
		Color aRight = new Color(aShown.getRGB(aShown.getWidth() * 3 / 4, aShown.getHeight() / 2));
		// the red half is shown as a grey level of the Grays gradient, the black half stays black
		assertTrue(aLeft.getRed() > 30 && aLeft.getRed() < 200);
		assertEquals(aLeft.getRed(), aLeft.getGreen());
		assertEquals(aLeft.getRed(), aLeft.getBlue());
		assertTrue(aRight.getRed() < 20);
	}

	@Test
	public void reconstitutedFramesShowTheLowestMbyZUpToThreeFrames() throws Exception
	{
		importFile(true, analyze("frames", TINY_MBYZ, tinyIntensities(), 4), null);
		ImageParametersPanel aPanel = TopFrame.ACTIVE_FRAME.getImageParametersPanel();
		press(aPanel.getReconstitutedImageRBtn());
		// New frames are added as the second and third; each must show the same lowest m/z image.
		for (int aFrames = 2; aFrames <= 3; aFrames++)
		{
			assertTrue(aPanel.getAddNewButton().isEnabled());
			press(aPanel.getAddNewButton());
			int aExpected = aFrames;
			waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() == aExpected);
			onEdt(() -> null);
			assertEquals(List.of(170, 213, 255, 43, 85, 128), cells());
		}
		// With three frames the add button is disabled, and the image module stores three child
		// entries.
		assertFalse(aPanel.getAddNewButton().isEnabled());
		assertEquals(3, DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID()).size());
	}

	@Test
	public void deletingADataFileAsksAndRemovesItsNodesRowsAndFiles() throws Exception
	{
		importFile(true, analyze("deleted", TINY_MBYZ, tinyIntensities(), 4), null);
		// The data file number names the stored files, such as MbyZ plus that number in the
		// Datafiles folder.
		int aNumber = header().getDataFileNo();
		int aNodeID = ((MVNodeInfo) dataFileNode("deleted.img").getUserObject()).getNodeID();
		File aDataFiles = new File(frame().getProjectManager().getProjectInfo().getDatabasePath(), "Datafiles");
		String[] aKinds = { "MbyZ", "Int", "RInt", "MaxInt" };

		later(frame().getMVImageManager()::removeImagingDataFile);
		// Answering No must keep the node and all four stored files.
		assertEquals("Do you want to delete the deleted.img imaging data file ?", answer("No"));
		assertNotNull(onEdt(() -> dataFileNode("deleted.img")));
		for (String aKind : aKinds)
			assertTrue(new File(aDataFiles, aKind + aNumber).exists());

		later(frame().getMVImageManager()::removeImagingDataFile);
		answer("Yes");
		onEdt(() -> null);
		assertNull(onEdt(() -> dataFileNode("deleted.img")));
		// After Yes the node, its child node IDs, its parent node entry and the four files must
		// all be gone.
		assertTrue(DBModuleFactory.getImageModule().getChildNodeIDList(aNodeID).isEmpty());
		for (Object aNode : DBModuleFactory.getImageModule().getParentNodeList())
			assertTrue(((MVNodeInfo) aNode).getNodeID() != aNodeID);
		for (String aKind : aKinds)
			assertFalse(new File(aDataFiles, aKind + aNumber).exists());
	}
}
