/*
 * GUI tests that drive the running program through its project tree as a user would, and check
 * both the active frame's state and what the database module stores. Each test first calls
 * start(), then dispatches mouse events on the event thread, presses tree-bar and frame buttons,
 * and answers dialogs. The shared state is the static TopFrame.ACTIVE_FRAME and the tree of
 * frame(), which every helper reads afresh. clickNode and createSession move the selection, and
 * most other helpers then act on whatever is selected. The normalized-image tests recompute the
 * expected per-pixel ratios with ratio and compare them with the program's lists.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static com.braderen.mv.roi.RoiTest.expected;
import static com.braderen.mv.roi.RoiTest.statistics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.braderen.mv.roi.gui.Roi;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.StatusBarPanel;
import com.braderen.product.gui.TopFrame;

/**
 * The project tree and its sessions: showing nodes, the tree-bar buttons (create, rename,
 * duplicate, remove), removing, copying and pasting frames, and the normalized image.
 */
public class SessionsTest
{
	/**
	 * Message shown when an action would remove or overwrite the last reconstituted frame; the
	 * refused paste appends a second line to it.
	 */
	private static final String SINGLE_RECONSTITUTED = "A session should contain at least one reconstituted image.";

	@Test
	public void clickOnTreeNodesShowsProjectDataFileAndSession() throws Exception
	{
		start();
		clickNode("DemoProject");
		// Selecting the project root leaves the window title empty, unlike a data file or session
		// node.
		assertEquals("", TopFrame.ACTIVE_FRAME.getTitle());
		DefaultMutableTreeNode aDataFile = clickNode("DemoTissue.img");
		assertEquals("Please select a session to view tissue image", TopFrame.ACTIVE_FRAME.getTitle());
		// Creating a session is disabled while a data file node is selected, which is why
		// createSession first moves to a session.
		assertFalse(frame().getCreateSessionAction().isEnabled());
		// The tooltip is HTML, so the values are separated by non-breaking space entities rather
		// than plain spaces.
		assertTrue(toolTip(aDataFile).contains("Min (m/z):100.0&nbsp;&nbsp;&nbsp;&nbsp;Max (m/z):410.0"));
		DefaultMutableTreeNode aSession = sessions().get(0);
		String aName = name(aSession);
		clickNode(aName);
		assertEquals("DemoTissue.img - " + aName + " - Frame 1", TopFrame.ACTIVE_FRAME.getTitle());
		// The frame count in the tooltip must match the size of the active frame's detail map.
		assertTrue(toolTip(aSession).contains("Total Frames:" + TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() + "<BR>Frame 1(m/z: "));
		OpticalImagePanel aPanel = panel(1);
		StatusBarPanel aStatusBar = (StatusBarPanel) frame().getStatusBarPanel();
		// The status label is cleared first so the next assertion proves that the MOUSE_ENTERED
		// event filled it; onEdt takes a value-returning lambda, hence the return null.
		onEdt(() -> {
			aStatusBar.setStatusBarLbl("");
			mouse(aPanel, MouseEvent.MOUSE_ENTERED, aPanel.getWidth() / 2, aPanel.getHeight() / 2, 0);
			return null;
		});
		assertTrue(aStatusBar.getStatusBarLbl().getText().startsWith("File Name : DemoTissue Image Dimensions : [ 20, 15, 32 ]"));
		onEdt(() -> {
			// A move event over the panel updates the search status label with the cursor
			// position.
			mouse(aPanel, MouseEvent.MOUSE_MOVED, aPanel.getWidth() / 2, aPanel.getHeight() / 2, 0);
			return null;
		});
		assertTrue(aStatusBar.getSearchStatusBarLbl().getText().contains("Current Position x: "));
	}

	@Test
	public void createSessionShowsAndStoresANewSessionAtTheLowestMbyZ() throws Exception
	{
		start();
		clickNode(name(sessions().get(0)));
		// One forward step moves the selected frame from m/z 100 to 110, so the new session's 100
		// shows that it starts at the lowest m/z and does not copy the current one.
		forward();
		assertEquals(110f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		List<String> aNames = names(sessions());
		// Expected name: the first free "Session N", starting at the session count plus one; for
		// example, with sessions "Session 1" and "Session 3" the count gives 3, which is taken, so
		// "Session 4" is expected.
		int aNumber = aNames.size() + 1;
		while (aNames.contains("Session " + aNumber))
			aNumber++;
		MVNodeInfo aNode = createSession();
		assertEquals("Session " + aNumber, aNode.getName());
		assertEquals("DemoTissue.img - Session " + aNumber + " - Frame 1", TopFrame.ACTIVE_FRAME.getTitle());
		assertEquals(100f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		assertTrue(storedNames().contains("Session " + aNumber));
		assertEquals(100f, stored(aNode, 1).getImageDataParameters().getMZCurrentValue(), 0f);
	}

	@Test
	public void renameSessionIsStored() throws Exception
	{
		start();
		String aOldName = createSession().getName();
		// createSession leaves the new session selected, so the rename applies to it.
		press(treeButton("RENAME_SESSION_BTN"));
		enterName("Liver");
		assertEquals("Liver", name((DefaultMutableTreeNode) tree().getLastSelectedPathComponent()));
		assertTrue(storedNames().contains("Liver"));
		// The rename replaces the stored name rather than adding a second entry.
		assertFalse(storedNames().contains(aOldName));
	}

	@Test
	public void renameRefusesEmptyTooLongAndExistingNames() throws Exception
	{
		start();
		String aOther = name(sessions().get(0));
		createSession();
		press(treeButton("RENAME_SESSION_BTN"));
		// Each refused name raises a message answered with OK, after which the next enterName
		// finds the name dialog again.
		enterName(aOther);
		assertEquals("Session name already exists. Please enter a new name.", answer("OK"));
		enterName(" ");
		assertEquals("Please enter a valid Session name.", answer("OK"));
		// Exactly 50 characters is accepted and 51 is refused, despite the wording "less than 50".
		String aFifty = "12345678901234567890123456789012345678901234567890";
		enterName(aFifty + "1");
		assertEquals("Session name should be less than 50 characters.", answer("OK"));
		enterName(aFifty);
		// Storing the accepted name may finish after OK returns, so the test polls instead of
		// asserting at once.
		waitFor(() -> storedNames().contains(aFifty));
		// The refused duplicate name must still occur only once in the tree.
		assertEquals(1, names(sessions()).stream().filter(aOther::equals).count());
	}

	@Test
	public void duplicateSessionCopiesFramesAndOpticalFile() throws Exception
	{
		start();
		MVNodeInfo aNode = createSession();
		int aOptical = addOpticalFrame();
		press(treeButton("DUPLICATE_SESSION_BTN"));
		JDialog aDialog = dialog();
		// The duplicate dialog proposes the source name with "_Copy" appended.
		assertEquals(aNode.getName() + "_Copy", find(aDialog, JTextField.class, f -> true).getText());
		click(aDialog, "OK");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals(aNode.getName() + "_Copy"));
		MVNodeInfo aCopy = TopFrame.ACTIVE_FRAME.getMVNodeInfo();
		assertNotEquals(aNode.getNodeID(), aCopy.getNodeID());
		// The copy holds the reconstituted frame 1 and the added optical frame.
		assertEquals(2, TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size());
		String aSourceImage = stored(aNode, aOptical).getFrameViewOpticalImagePath();
		String aCopyImage = stored(aCopy, aOptical).getFrameViewOpticalImagePath();
		assertNotEquals(aSourceImage, aCopyImage);
		// The copied optical image gets its own file name, but Files.mismatch returning -1 proves
		// both files have identical bytes.
		assertEquals(-1L, Files.mismatch(opticalFile(aSourceImage).toPath(), opticalFile(aCopyImage).toPath()));
		assertEquals(MVNodeDetailInfo.RECONSTITUTEDIMAGE, stored(aCopy, 1).getFrameViewImageType());
	}

	@Test
	public void removeSessionRemovesItUntilOneIsLeftAndNeverTheNormalizedImage() throws Exception
	{
		start();
		createSession();
		// Removes the last session on each pass until one remains, checking that it has left both
		// the tree and the database.
		while (sessions().size() > 1)
		{
			DefaultMutableTreeNode aLast = sessions().get(sessions().size() - 1);
			clickNode(name(aLast));
			assertTrue(frame().getRemoveSessionAction().isEnabled());
			press(treeButton("REMOVE_SESSION_BTN"));
			assertFalse(sessions().contains(aLast));
			assertFalse(storedNames().contains(name(aLast)));
		}
		clickNode(name(sessions().get(0)));
		// With a single session left, removal is disabled, and it is also disabled on the
		// Normalized Image node.
		assertFalse(frame().getRemoveSessionAction().isEnabled());
		clickNode("Normalized Image");
		assertFalse(frame().getRemoveSessionAction().isEnabled());
	}

	@Test
	public void closeButtonAndClearImageRemoveFramesButNotTheLastReconstitutedOne() throws Exception
	{
		start();
		MVNodeInfo aNode = createSession();
		// Adds a frame without choosing Optical Image, so no file chooser appears.
		click(TopFrame.ACTIVE_FRAME, "Add New Frame");
		waitFor(() -> storedMap(aNode).size() == 2);
		// Several buttons can carry action command "2"; requiring a CloseListener picks frame 2's
		// close button.
		press(find(TopFrame.ACTIVE_FRAME, JButton.class, b -> "2".equals(b.getActionCommand())
			&& List.of(b.getActionListeners()).stream().anyMatch(l -> l instanceof MVInternalFrame.CloseListener)));
		assertEquals(List.of(1), new ArrayList<>(storedMap(aNode).keySet()));
		assertEquals(1, TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size());
		int aOptical = addOpticalFrame();
		selectFrame(1);
		// Clearing frame 1 is refused because it is the only reconstituted frame, so both stored
		// frames remain.
		menu("Edit", "Clear Image");
		assertEquals(SINGLE_RECONSTITUTED, answer("OK"));
		assertEquals(2, storedMap(aNode).size());
		selectFrame(aOptical);
		// Clearing the optical frame is allowed and leaves only frame 1 stored.
		menu("Edit", "Clear Image");
		assertEquals(List.of(1), new ArrayList<>(storedMap(aNode).keySet()));
	}

	@Test
	public void copiedFrameIsPastedIntoAnotherSession() throws Exception
	{
		start();
		MVNodeInfo aSource = createSession();
		forward();
		// Copies frame 1 at m/z 110 before a new session at 100 is created.
		menu("Edit", "Copy");
		MVNodeInfo aTarget = createSession();
		// Clicking the source and then the target makes the target the active node again through
		// the tree.
		clickNode(aSource.getName());
		clickNode(aTarget.getName());
		assertEquals(100f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		// Pasting replaces the target's frame 1, so both the shown and the stored m/z become the
		// copied 110.
		menu("Edit", "Paste");
		assertEquals(110f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		assertEquals(110f, stored(aTarget, 1).getImageDataParameters().getMZCurrentValue(), 0f);
	}

	@Test
	public void pastingOverTheOnlyReconstitutedFrameIsRefusedOrGoesToANewSession() throws Exception
	{
		start();
		MVNodeInfo aNode = createSession();
		int aOptical = addOpticalFrame();
		// addOpticalFrame leaves the optical frame selected, so that frame is copied.
		menu("Edit", "Copy");
		selectFrame(1);
		// Pasting the optical image over the only reconstituted frame is refused.
		menu("Edit", "Paste");
		assertEquals(SINGLE_RECONSTITUTED + "\nCreate a new frame to paste the image.", answer("OK"));
		// With a second optical frame the session holds three frames, so the next paste offers a
		// new session instead.
		addOpticalFrame();
		selectFrame(1);
		menu("Edit", "Paste");
		// Answering Yes moves the paste into a newly created session, which becomes active.
		assertTrue(answer("Yes").startsWith("Only 3 frames are allowed in a session"));
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeID() != aNode.getNodeID());
		MVNodeInfo aNew = TopFrame.ACTIVE_FRAME.getMVNodeInfo();
		assertTrue(names(sessions()).contains(aNew.getName()));
		Map<Integer, MVNodeDetailInfo> aStored = storedMap(aNew);
		// The new session holds its own reconstituted frame 1 and the pasted optical frame 2,
		// while the source session is unchanged.
		assertEquals(2, aStored.size());
		assertEquals(MVNodeDetailInfo.RECONSTITUTEDIMAGE, aStored.get(1).getFrameViewImageType());
		assertEquals(MVNodeDetailInfo.OPTICALIMAGE, aStored.get(2).getFrameViewImageType());
		assertEquals(MVNodeDetailInfo.RECONSTITUTEDIMAGE, storedMap(aNode).get(1).getFrameViewImageType());
		assertEquals(MVNodeDetailInfo.OPTICALIMAGE, storedMap(aNode).get(aOptical).getFrameViewImageType());
	}

	@Test
	public void normalizedImageFollowsMbyZBrowsingOfBothFrames() throws Exception
	{
		start();
		clickNode("Normalized Image");
		// The normalized view shows each heading label exactly once.
		assertEquals(1, findAll(TopFrame.ACTIVE_FRAME, JLabel.class, l -> "Standard Compound".equals(l.getText())).size());
		assertEquals(1, findAll(TopFrame.ACTIVE_FRAME, JLabel.class, l -> "Normalized Spatial Distribution".equals(l.getText())).size());
		// Rename, duplicate and remove are disabled on this node, and so is the reconstituted
		// image radio button.
		assertFalse(frame().getRenameSessionAction().isEnabled() || frame().getDuplicateSessionAction().isEnabled()
			|| frame().getRemoveSessionAction().isEnabled() || TopFrame.ACTIVE_FRAME.getImageParametersPanel().getReconstitutedImageRBtn().isEnabled());
		MVNodeInfo aNode = TopFrame.ACTIVE_FRAME.getMVNodeInfo();
		Map<Integer, MVNodeDetailInfo> aFrames = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap();
		// Selecting frame 2 makes forward step only the target frame; frame 1 is the base and must
		// stay put.
		selectFrame(2);
		float aBase = aFrames.get(1).getImageDataParameters().getMZCurrentValue();
		float aTarget = aFrames.get(2).getImageDataParameters().getMZCurrentValue();
		forward();
		assertEquals(aTarget + 10f, aFrames.get(2).getImageDataParameters().getMZCurrentValue(), 0f);
		assertEquals(aBase, aFrames.get(1).getImageDataParameters().getMZCurrentValue(), 0f);
		List<Short> aExpected = ratio(aFrames.get(1).getReConstituteImageInfo(), aFrames.get(2).getReConstituteImageInfo());
		// Guards against a trivial expectation: the list needs both the 255 maximum and at least
		// one value between 0 and 255.
		assertTrue(aExpected.contains((short) 255) && aExpected.stream().filter(v -> v != 255 && v != 0).count() > 0);
		assertEquals(aExpected, aFrames.get(2).getReConstituteImageInfo().getNormalizedRelativeIntensityList());
		// The recomputed intensities must match both the in-memory frame and the stored frame.
		assertEquals(aExpected, stored(aNode, 2).getReConstituteImageInfo().getNormalizedRelativeIntensityList());
		selectFrame(1);
		// Steps the base frame up to the target's m/z, so every nonzero base pixel gives the same
		// ratio, which scales to 255, and zero base pixels give 0.
		while (aFrames.get(1).getImageDataParameters().getMZCurrentValue() < aTarget + 10f)
			forward();
		// Read from storage, which shows that browsing the base frame also recomputes and stores
		// the normalized list.
		List<?> aSame = stored(aNode, 2).getReConstituteImageInfo().getNormalizedRelativeIntensityList();
		List<?> aBaseIntensities = aFrames.get(1).getReConstituteImageInfo().getImageCoordinateList();
		for (int k = 0; k < aSame.size(); k++)
			assertEquals(((ImageCoordinate) aBaseIntensities.get(k)).getRelativeIntensity() == 0 ? (short) 0 : (short) 255, aSame.get(k));
		BufferedImage aImage = panel(2).getBufferedImage();
		// At full intensity the centre pixel of the normalized panel renders with a red channel
		// above 250.
		assertTrue(new Color(aImage.getRGB(aImage.getWidth() / 2, aImage.getHeight() / 2)).getRed() > 250);
	}

	@Test
	public void spectrumOfAnRoiOnTheNormalizedImageGivesTheStatisticsOfItsNormalizedIntensities() throws Exception
	{
		start();
		clickNode("Normalized Image");
		// The ROI is drawn on the target frame after one step, so the normalized list is not at
		// its initial state.
		selectFrame(2);
		forward();
		OpticalImagePanel aPanel = panel(2);
		menu("ROI", "Draw");
		JDialog aDraw = dialog();
		press(find(aDraw, JRadioButton.class, b -> b.getText().equals("Square")));
		Rectangle aImage = aPanel.getImageRectangle().getBounds();
		onEdt(() -> {
			// Clicks inside the image rectangle; multiplying before dividing keeps precision, so a
			// width of 200 gives an x offset of 50.
			for (int aId : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				mouse(aPanel, aId, aImage.x + aImage.width * 5 / 20, aImage.y + aImage.height * 4 / 15, 1);
			return null;
		});
		click(aDraw, "OK");
		menu("Analyze", "Plot Spectrum of ROI");
		JDialog aDialog = dialog();
		// each pixel's normalized relative intensity, scaled by the target's over the base's highest intensity
		ReConstituteImageInfo aTarget = TopFrame.ACTIVE_FRAME.getReConstituteImageInfo();
		// Expected ROI values undo the scaling: the normalized intensity times the target's
		// highest intensity over the base's, rounded; for example, 255 with Mk 400 and Mi 200
		// gives 510.
		float aMk = aTarget.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		float aMi = TopFrame.ACTIVE_FRAME.getBaseReConstituteImageInfoForNormalizedImage().getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		List<?> aPoints = ((Roi) frame().getROIManager().getRoiList().get(0)).getROIPointsList();
		float[] aValues = new float[aPoints.size()];
		for (int i = 0; i < aValues.length; i++)
		{
			Point aPoint = (Point) aPoints.get(i);
			int aScan = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getScanNumber(aPoint.x, aPoint.y);
			// Scan numbers are used 1-based here, so index scan - 1 into the normalized list.
			aValues[i] = Math.round((Short) aTarget.getNormalizedRelativeIntensityList().get(aScan - 1) * aMk / aMi);
		}
		// The statistics are read before the dialog closes, and the ROI is removed before the
		// assertion, so a mismatch still leaves no ROI behind.
		List<String> aShown = statistics(aDialog, 0);
		click(aDialog, "Cancel");
		menu("ROI", "Remove");
		JDialog aRemove = dialog();
		click(aRemove, "Select all");
		click(aRemove, "OK");
		assertEquals(expected(aValues), aShown);
	}

	/** Per pixel (RIt * Mkt) / (RIb * Mkb) as a float, 0 where the base is 0, rescaled so the largest is 255. */
	private static List<Short> ratio(ReConstituteImageInfo theBase, ReConstituteImageInfo theTarget)
	{
		// The list must be non-empty, since get() on the empty maximum throws; aMax of 0 (all
		// ratios zero) yields all zeros instead of dividing by zero.
		float aMkb = theBase.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		float aMkt = theTarget.getImageDataParameters().getHighestIntensityForCurrentMbyZValue();
		List<Float> aRatio = new ArrayList<>();
		for (int k = 0; k < theTarget.getImageCoordinateList().size(); k++)
		{
			short aRIb = ((ImageCoordinate) theBase.getImageCoordinateList().get(k)).getRelativeIntensity();
			short aRIt = ((ImageCoordinate) theTarget.getImageCoordinateList().get(k)).getRelativeIntensity();
			// The short intensities are promoted to float; for example, RIt 80, Mkt 25, RIb 100
			// and Mkb 50 give 80*25/(100*50) = 0.4.
			aRatio.add(aRIb == 0 ? 0f : aRIt * aMkt / (aRIb * aMkb));
		}
		float aMax = aRatio.stream().max(Float::compare).get();
		List<Short> aScaled = new ArrayList<>();
		// The cast truncates, so 0.4 with a maximum of 0.8 gives 0.4*255/0.8 = 127.5, stored as
		// 127.
		aRatio.forEach(v -> aScaled.add(aMax == 0 ? 0 : (short) (v * 255 / aMax)));
		return aScaled;
	}

	private static JTree tree()
	{
		return frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
	}

	private static String name(DefaultMutableTreeNode theNode)
	{
		return ((MVNodeInfo) theNode.getUserObject()).getName();
	}

	private static List<String> names(List<DefaultMutableTreeNode> theNodes)
	{
		List<String> aNames = new ArrayList<>();
		theNodes.forEach(n -> aNames.add(name(n)));
		return aNames;
	}

	/** The session nodes of the demo data file, without "Normalized Image". */
	private static List<DefaultMutableTreeNode> sessions()
	{
		// Only the first child of the root, the demo data file, is searched.
		DefaultMutableTreeNode aDataFile = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree().getModel().getRoot()).getChildAt(0);
		List<DefaultMutableTreeNode> aSessions = new ArrayList<>();
		// Session nodes are told apart from the normalized node by their session type, not by
		// their name.
		for (int k = 0; k < aDataFile.getChildCount(); k++)
			if (((MVNodeInfo) ((DefaultMutableTreeNode) aDataFile.getChildAt(k)).getUserObject()).getNodeSessionType() != MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE)
				aSessions.add((DefaultMutableTreeNode) aDataFile.getChildAt(k));
		return aSessions;
	}

	/** The session names the database holds under the demo data file. */
	private static List<String> storedNames()
	{
		DefaultMutableTreeNode aDataFile = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree().getModel().getRoot()).getChildAt(0);
		List<String> aNames = new ArrayList<>();
		// Asks the database for the data file's children by node ID, independent of the tree.
		for (Object aNode : DBModuleFactory.getImageModule().getChildNodeIDList(((MVNodeInfo) aDataFile.getUserObject()).getNodeID()))
			aNames.add(((MVNodeInfo) aNode).getName());
		return aNames;
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, MVNodeDetailInfo> storedMap(MVNodeInfo theNode)
	{
		// The module returns a raw map, hence the unchecked suppression.
		return DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(theNode.getNodeID());
	}

	private static MVNodeDetailInfo stored(MVNodeInfo theNode, int theFrame)
	{
		return storedMap(theNode).get(theFrame);
	}

	private static File opticalFile(String theName)
	{
		return new File(itsWorkDir, "DemoProject/DemoProject/images/" + theName);
	}

	private static void mouse(Component theComponent, int theId, int theX, int theY, int theCount)
	{
		// A left-button event with the given click count, dispatched straight to the component.
		theComponent.dispatchEvent(new MouseEvent(theComponent, theId, System.currentTimeMillis(), InputEvent.BUTTON1_MASK,
			theX, theY, theCount, false, MouseEvent.BUTTON1));
	}

	/** Clicks the tree row of the node with this name, as a user would. */
	private static DefaultMutableTreeNode clickNode(String theName) throws Exception
	{
		DefaultMutableTreeNode aRoot = (DefaultMutableTreeNode) tree().getModel().getRoot();
		DefaultMutableTreeNode aNode = null;
		// Walks the whole tree in preorder; with duplicate names the last match wins, and with no
		// match aNode stays null and getPath throws.
		for (java.util.Enumeration<?> e = aRoot.preorderEnumeration(); e.hasMoreElements();)
		{
			DefaultMutableTreeNode aNext = (DefaultMutableTreeNode) e.nextElement();
			if (name(aNext).equals(theName))
				aNode = aNext;
		}
		TreePath aPath = new TreePath(aNode.getPath());
		onEdt(() -> {
			// Scrolling first makes sure getPathBounds gives the row's current bounds before its
			// centre is clicked.
			tree().scrollPathToVisible(aPath);
			Rectangle aRow = tree().getPathBounds(aPath);
			for (int aId : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				mouse(tree(), aId, aRow.x + aRow.width / 2, aRow.y + aRow.height / 2, 1);
			return null;
		});
		// Identity check that the click really made this node's info the active one.
		assertTrue(TopFrame.ACTIVE_FRAME.getMVNodeInfo() == aNode.getUserObject());
		return aNode;
	}

	private static String toolTip(DefaultMutableTreeNode theNode) throws Exception
	{
		return onEdt(() -> {
			Rectangle aRow = tree().getPathBounds(new TreePath(theNode.getPath()));
			// The tooltip is asked for at a point 5 pixels inside the node's row.
			return tree().getToolTipText(new MouseEvent(tree(), MouseEvent.MOUSE_MOVED, 0, 0, aRow.x + 5, aRow.y + 5, 0, false));
		});
	}

	private static JButton treeButton(String theKey)
	{
		// Tree-bar buttons are found by matching their tooltip to the text the MenuBundle holds
		// for the key.
		return find(frame().getProjectGUIPanel().getProjectTreePanel(), JButton.class, b -> MenuBundle.getValue(theKey).equals(b.getToolTipText()));
	}

	/** Presses the tree bar's create button on the selected session and returns the new session. */
	private static MVNodeInfo createSession() throws Exception
	{
		// Creating is only possible from an image node, so any other selection is first moved to
		// the first session.
		if (((MVNodeInfo) ((DefaultMutableTreeNode) tree().getLastSelectedPathComponent()).getUserObject()).getNodeType() != MVNodeInfo.IMAGE_NODE)
			clickNode(name(sessions().get(0)));
		int aCount = sessions().size();
		press(treeButton("CREATE_NEW_SESSION_BTN"));
		assertEquals(aCount + 1, sessions().size());
		// The new session is expected at the end of the session list and selected.
		DefaultMutableTreeNode aNew = sessions().get(aCount);
		assertTrue(tree().getLastSelectedPathComponent() == aNew);
		assertTrue(TopFrame.ACTIVE_FRAME.getMVNodeInfo() == aNew.getUserObject());
		return TopFrame.ACTIVE_FRAME.getMVNodeInfo();
	}

	private static void enterName(String theName) throws Exception
	{
		JDialog aDialog = dialog();
		// The name dialogs hold a single text field, so the first one found is used.
		JTextField aField = find(aDialog, JTextField.class, f -> true);
		onEdt(() -> {
			aField.setText(theName);
			return null;
		});
		click(aDialog, "OK");
	}

	private static OpticalImagePanel panel(int theFrame)
	{
		return find(TopFrame.ACTIVE_FRAME, OpticalImagePanel.class, p -> p.getFrameViewFrameNumber() == theFrame && p.isShowing());
	}

	/** Clicks the image of the frame, which selects it. */
	private static void selectFrame(int theFrame) throws Exception
	{
		OpticalImagePanel aPanel = panel(theFrame);
		onEdt(() -> {
			// Only press and release are sent, which is enough to select the frame.
			mouse(aPanel, MouseEvent.MOUSE_PRESSED, aPanel.getWidth() / 2, aPanel.getHeight() / 2, 1);
			mouse(aPanel, MouseEvent.MOUSE_RELEASED, aPanel.getWidth() / 2, aPanel.getHeight() / 2, 1);
			return null;
		});
		assertEquals(theFrame, TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber());
	}

	/** Presses the single m/z step forward button and waits for the selected frame's new m/z. */
	private static void forward() throws Exception
	{
		// The m/z is read before pressing, so the wait ends only once it has strictly increased.
		float aMbyZ = TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue();
		press(find(TopFrame.ACTIVE_FRAME, JButton.class, b -> b.getAction() == frame().getSinglePlayForwordAction()));
		waitFor(() -> TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue() > aMbyZ);
	}

	/** Adds an optical image frame with the Add New Frame button and returns its frame number. */
	private static int addOpticalFrame() throws Exception
	{
		// The test picture is written once into the work directory and reused; colour components
		// stay in range, at most 8*29 = 232 and 12*19 = 228.
		File aImage = new File(itsWorkDir, "optical.jpg");
		if (!aImage.exists())
		{
			BufferedImage aPicture = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 30; x++)
				for (int y = 0; y < 20; y++)
					aPicture.setRGB(x, y, new Color(8 * x, 12 * y, 100).getRGB());
			ImageIO.write(aPicture, "jpg", aImage);
		}
		int aCount = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size();
		press(find(TopFrame.ACTIVE_FRAME, JRadioButton.class, b -> "Optical Image".equals(b.getText())));
		click(TopFrame.ACTIVE_FRAME, "Add New Frame");
		chooseFile(aImage);
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() == aCount + 1);
		// An empty task on the event thread lets pending events run before the selected frame is
		// read.
		onEdt(() -> null);
		int aFrame = TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber();
		// The added frame becomes the selected one and must be an optical image.
		assertEquals(MVNodeDetailInfo.OPTICALIMAGE, TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageType());
		return aFrame;
	}
}
