/*
 * Drives the Image and Edit menus to co-register a second image onto a frame of a fresh session.
 * It then checks how markers, shifts, rotation and resizing place the overlay, what is stored for
 * the new frame, and which pixels are painted. It also manages and clears such an overlay and
 * builds a multiple overlay of ion images. Each test makes its own session with newSession, so
 * sessions pile up in the one running program. Frames stored for a session are read back from the
 * image module by frame number, so each assertion after an OK first waits for the expected frame
 * count. Tree nodes are found by name and clicked through the tree's own mouse listeners. Panels
 * are painted into images to compare their colours.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;

/**
 * Co-registering two images of the demo data set, managing and clearing the overlay this makes,
 * and overlaying several ion images in their own colours. The tests run in name order: the
 * program makes one multiple overlay per data file, so the dialog's refusals come before it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OverlayTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		// Started once, so all tests share the program, its project tree and the sessions earlier
		// tests created.
		start();
	}

	private static DefaultMutableTreeNode node(String theName)
	{
		JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
		// Walks the whole tree in preorder and returns the first node whose MVNodeInfo has this
		// name. It returns null when no node matches, which the tests use to show that no Multiple
		// Overlay node was made.
		Enumeration<?> aNodes = ((DefaultMutableTreeNode) aTree.getModel().getRoot()).preorderEnumeration();
		while (aNodes.hasMoreElements())
		{
			DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) aNodes.nextElement();
			if (((MVNodeInfo) aNode.getUserObject()).getName().equals(theName))
				return aNode;
		}
		return null;
	}

	/** Clicks the tree node of this name as the user does (its parent expanded first). */
	private static void clickNode(String theName) throws Exception
	{
		onEdt(() -> {
			JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
			TreePath aPath = new TreePath(node(theName).getPath());
			// The parent is expanded because JTree gives no bounds for a row inside a collapsed
			// parent.
			aTree.expandPath(aPath.getParentPath());
			Rectangle aRow = aTree.getPathBounds(aPath);
			// A single left click, 5 pixels into the row and halfway down it, as a user's click
			// would land.
			MouseEvent aClick = new MouseEvent(aTree, MouseEvent.MOUSE_CLICKED, 0, 0, aRow.x + 5, aRow.y + aRow.height / 2, 1, false, MouseEvent.BUTTON1);
			// The listeners are called directly, inside this task, so the tree has handled the
			// click before onEdt returns.
			for (java.awt.event.MouseListener aListener : aTree.getMouseListeners())
				aListener.mouseClicked(aClick);
			return null;
		});
	}

	/** Makes a new session of the demo data set with the tree bar button; it shows one frame. */
	private static String newSession() throws Exception
	{
		clickNode("Session 1");
		press(find(frame().getProjectGUIPanel().getProjectTreePanel(), JButton.class, b -> b.getAction() == frame().getCreateSessionAction()));
		// Creating the session makes it the active frame, so the wait ends as soon as the active
		// name is no longer Session 1.
		waitFor(() -> !TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals("Session 1"));
		// An empty task on the event thread lets events queued by the switch run before the new
		// name is read.
		onEdt(() -> null);
		return TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName();
	}

	private static Map frames(String theSession)
	{
		// The map is looked up by frame number, as in get(1) and get(2), for the session node of
		// this name.
		return DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(((MVNodeInfo) node(theSession).getUserObject()).getNodeID());
	}

	private static OpticalImagePanel framePanel(int theFrame)
	{
		// Floating panels also pass as OpticalImagePanel, so they are left out. Only the shown
		// frame view of this number is returned.
		return find(TopFrame.ACTIVE_FRAME, OpticalImagePanel.class, p -> p.isShowing() && !(p instanceof FloatingImagePanel) && p.getFrameViewFrameNumber() == theFrame);
	}

	private static void mouse(JComponent thePanel, int theId, int theX, int theY) throws Exception
	{
		onEdt(() -> {
			thePanel.dispatchEvent(new MouseEvent(thePanel, theId, 0, InputEvent.BUTTON1_MASK, theX, theY, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** The panel as it is painted on screen. */
	private static BufferedImage painted(JComponent thePanel) throws Exception
	{
		return onEdt(() -> {
			// Painting into an off-screen RGB image of the panel's size gives the pixels without
			// reading the screen.
			BufferedImage aImage = new BufferedImage(thePanel.getWidth(), thePanel.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D aGraphics = aImage.createGraphics();
			thePanel.paint(aGraphics);
			aGraphics.dispose();
			return aImage;
		});
	}

	/** The painted pixels of the middle third of the panel (away from its labels). */
	private static int[] middle(JComponent thePanel) throws Exception
	{
		BufferedImage aImage = painted(thePanel);
		int aWidth = aImage.getWidth() / 3;
		int aHeight = aImage.getHeight() / 3;
		// For a 300 by 300 panel, this reads the 100 by 100 block starting at (100, 100), row by
		// row, which is 10000 pixels.
		return aImage.getRGB(aWidth, aHeight, aWidth, aHeight, null, 0, aWidth);
	}

	private static void choose(JComboBox<?> theBox, String theStart) throws Exception
	{
		onEdt(() -> {
			for (int i = 0; i < theBox.getItemCount(); i++)
				if (theBox.getItemAt(i).toString().startsWith(theStart + " "))
					theBox.setSelectedIndex(i);
			return null;
		});
	}

	/** Image > Coregister with the target and the image to be co-registered ("Session,Frame n"). */
	private static JDialog coregisterInput(String theTarget, String theSource) throws Exception
	{
		menu("Image", "Coregister");
		JDialog aInput = dialog();
		// The first box is the target and the second the image to be co-registered. The input
		// dialog is returned so a caller can choose again after a refusal.
		List<AutoComboBox> aBoxes = findAll(aInput, AutoComboBox.class, b -> true);
		choose(aBoxes.get(0), theTarget);
		choose(aBoxes.get(1), theSource);
		click(aInput, "OK");
		return aInput;
	}

	private static File picture(Color theColor) throws Exception
	{
		// A 40 by 20 JPEG whose left half is the colour and whose right half stays black. Colours
		// in it are therefore close, not exact.
		BufferedImage aPicture = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D aGraphics = aPicture.createGraphics();
		aGraphics.setColor(theColor);
		aGraphics.fillRect(0, 0, 20, 20);
		aGraphics.dispose();
		File aFile = File.createTempFile("picture", ".jpg");
		ImageIO.write(aPicture, "jpeg", aFile);
		return aFile;
	}

	private static void addOpticalFrame(Color theColor) throws Exception
	{
		// The frame count is taken first so the wait below can tell when the added frame has been
		// stored.
		int aFrames = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size();
		ImageParametersPanel aPanel = find(TopFrame.ACTIVE_FRAME, ImageParametersPanel.class, ImageParametersPanel::isShowing);
		// The optical image button is pressed before Add New, so the file chooser picks a picture.
		press(aPanel.getOpticalImageRBtn());
		press(aPanel.getAddNewButton());
		chooseFile(picture(theColor));
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() == aFrames + 1);
		onEdt(() -> null);
	}

	@Test
	public void coregisteredImageIsMovedWhenTheMarkersDifferOnOneAxisOnly() throws Exception
	{
		String aSession = newSession();
		coregisterInput(aSession + ",Frame 1", "Normalized Image,Frame 1");
		ImageCoregisterDlg aDlg = (ImageCoregisterDlg) dialog();
		OpticalImagePanel aTarget = aDlg.getTargetOpticalImagePanel();
		// the same place marked 20 pixels below the centre in the target as the centre of the source
		mouse(aTarget, MouseEvent.MOUSE_CLICKED, 160, 180);
		click(aDlg, "Done");
		// Paints the target once so the floating overlay's image area reflects its new position.
		painted(aTarget);
		// with both markers at the centre the overlay's top is at 87; the field and the drawn overlay move down
		assertEquals(87 + 21, aDlg.itsYCoordinateTextField.getValue());
		assertEquals(87 + 21, aTarget.getFloatingImagePanelTobeOverlay().getImageArea().getBounds2D().getY(), 1);
		click(aDlg, "Cancel");
	}

	@Test
	public void coregisteredImageIsPlacedByMarkersMovedRotatedResizedAndAddedAsAFrame() throws Exception
	{
		String aSession = newSession();
		coregisterInput(aSession + ",Frame 1", "Normalized Image,Frame 1");
		ImageCoregisterDlg aDlg = (ImageCoregisterDlg) dialog();
		AbstractButton aOk = find(aDlg, AbstractButton.class, b -> "OK".equals(b.getText()));
		// OK stays disabled until the markers are confirmed with Done.
		assertFalse(aOk.isEnabled());
		OpticalImagePanel aTarget = aDlg.getTargetOpticalImagePanel();
		// the same place marked 40 pixels right of and 20 below the centre in the target as the centre of the source
		mouse(aTarget, MouseEvent.MOUSE_CLICKED, 200, 180);
		click(aDlg, "Done");
		assertTrue(aOk.isEnabled());
		int aX = aDlg.itsXCoordinateTextField.getValue();
		int aY = aDlg.itsYCoordinateTextField.getValue();
		// with both markers at the centre the overlay's corner is at (63, 87)
		assertEquals(63 + 41, aX);
		assertEquals(87 + 21, aY);

		onEdt(() -> {
			aDlg.itsHorizontalShiftSpinner.setValue(5);
			aDlg.itsVerticalShiftSpinner.setValue(3);
			return null;
		});
		// A right shift adds 5 to x. An up shift subtracts 3 from y, since screen y grows
		// downward.
		press(aDlg.itsShiftRightBtn);
		press(aDlg.itsShiftUpBtn);
		assertEquals(aX + 5, aDlg.itsXCoordinateTextField.getValue());
		assertEquals(aY - 3, aDlg.itsYCoordinateTextField.getValue());

		onEdt(() -> {
			aDlg.itsRotateValueSpinner.setValue(30);
			return null;
		});
		FloatingImagePanel aFloating = aTarget.getFloatingImagePanelTobeOverlay();
		click(aDlg, "Rotate");
		assertEquals(30, aFloating.getCurrentAngle());
		click(aDlg, "Anti-Clockwise");
		click(aDlg, "Rotate");
		// Rotate sets the angle from the spinner instead of adding to it. Thirty degrees
		// anti-clockwise is 360 - 30 = 330, not 30 - 30 = 0.
		assertEquals(330, aFloating.getCurrentAngle());

		onEdt(() -> {
			aDlg.itsChangeImgSizeSpinner.setValue(5);
			return null;
		});
		int aWidth = aFloating.getImageWidth();
		int aHeight = aFloating.getImageHeight();
		press(aDlg.itsRightBtn);
		int aRatioWidth = aFloating.getImageWidth();
		int aRatioHeight = aFloating.getImageHeight();
		assertTrue(aRatioWidth > aWidth && aRatioHeight > aHeight);
		// With the ratio kept, a resize grows both sides and holds width over height within 0.01.
		assertEquals((double) aWidth / aHeight, (double) aRatioWidth / aRatioHeight, 0.01);
		click(aDlg, "Keep Ratio");
		press(aDlg.itsRightBtn);
		// After Keep Ratio is clicked, the same resize grows only the width and leaves the height
		// as it was.
		assertTrue(aFloating.getImageWidth() > aRatioWidth);
		assertEquals(aRatioHeight, aFloating.getImageHeight());

		click(aDlg, "View Grid");
		assertTrue(aTarget.isViewGrid);
		click(aDlg, "Bicolor");
		// Bicolor gives the target gradient code 5 and the source code 4. Original sets both back
		// to 0.
		assertEquals(5, aDlg.getTargetNodeDetailInfo().getImageDataParameters().getColorGradientCode());
		assertEquals(4, aDlg.getSourceNodeDetailInfo().getImageDataParameters().getColorGradientCode());
		click(aDlg, "Original");
		assertEquals(0, aDlg.getTargetNodeDetailInfo().getImageDataParameters().getColorGradientCode());
		assertEquals(0, aDlg.getSourceNodeDetailInfo().getImageDataParameters().getColorGradientCode());

		click(aDlg, "Reset");
		// Reset returns to the marker position, angle 0 and the starting width, undoing the
		// shifts, rotation and resizes.
		assertEquals(aX, aDlg.itsXCoordinateTextField.getValue());
		assertEquals(aY, aDlg.itsYCoordinateTextField.getValue());
		assertEquals(0, aTarget.getFloatingImagePanelTobeOverlay().getCurrentAngle());
		assertEquals(aWidth, aTarget.getFloatingImagePanelTobeOverlay().getImageWidth());

		click(aDlg, "Clockwise");
		onEdt(() -> {
			aDlg.itsRotateValueSpinner.setValue(90);
			return null;
		});
		click(aDlg, "Rotate");
		click(aDlg, "Bicolor");
		click(aDlg, "OK");
		// OK stores the overlay as a new frame 2 of the session, so the test waits for it.
		waitFor(() -> frames(aSession).size() == 2);
		onEdt(() -> null);
		MVNodeDetailInfo aStored = (MVNodeDetailInfo) frames(aSession).get(2);
		assertEquals(0, aStored.getOverlayImageType());
		assertNotNull(aStored.getOverlayReConstituteImageInfo());
		assertEquals(90, aStored.getOverlayImageEditingParameters().getDegreeOfRotationCurrentValue());
		// the target is shown in magenta, the overlay in cyan right of the centre, where the marker put it
		BufferedImage aShown = painted(framePanel(2));
		long aCyanX = 0;
		int aCyan = 0;
		int aMagenta = 0;
		for (int x = 0; x < aShown.getWidth(); x++)
			for (int y = 0; y < aShown.getHeight(); y++)
			{
				Color aPixel = new Color(aShown.getRGB(x, y));
				// A pixel counts as cyan when green exceeds red by more than 20, as in (0, 200,
				// 200). It counts as magenta when red exceeds green by more than 100, as in (200,
				// 0, 200).
				if (aPixel.getGreen() > aPixel.getRed() + 20)
				{
					aCyan++;
					aCyanX += x;
				}
				if (aPixel.getRed() > aPixel.getGreen() + 100)
					aMagenta++;
			}
		assertTrue(aCyan > 100 && aMagenta > 100);
		// The mean x of the cyan pixels must lie in the right half of the frame, where the marker
		// moved the overlay.
		assertTrue(aCyanX / aCyan > aShown.getWidth() / 2);
	}

	@Test
	public void coregisteringRefusesTwoOpticalImagesOrOneImageTwiceAndFillsANewSessionAfterThreeFrames() throws Exception
	{
		String aSession = newSession();
		// Frames 2 and 3 are optical pictures, red and blue, next to the MALDI frame 1.
		addOpticalFrame(Color.RED);
		addOpticalFrame(Color.BLUE);
		JDialog aInput = coregisterInput(aSession + ",Frame 2", aSession + ",Frame 3");
		assertEquals("The two images selected for co-registration are optical.\nPlease select one MALDI and one optical image.", answer("OK"));
		List<AutoComboBox> aBoxes = findAll(aInput, AutoComboBox.class, b -> true);
		// The target is frame 2, so choosing frame 2 again as the source is refused as the same
		// image.
		choose(aBoxes.get(1), aSession + ",Frame 2");
		click(aInput, "OK");
		assertEquals("The target image and image to be co-registered cannot be the same.", answer("OK"));
		choose(aBoxes.get(1), aSession + ",Frame 1");
		click(aInput, "OK");
		ImageCoregisterDlg aDlg = (ImageCoregisterDlg) dialog();
		// Done with no marker placed still enables OK, and the overlay is added with its default
		// placement.
		click(aDlg, "Done");
		click(aDlg, "OK");
		// The session already has three frames, so the overlay goes to a new session, which
		// becomes the active frame.
		waitFor(() -> !TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals(aSession));
		String aNewSession = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName();
		waitFor(() -> frames(aNewSession).size() == 2);
		onEdt(() -> null);
		assertEquals(3, frames(aSession).size());
		MVNodeDetailInfo aStored = (MVNodeDetailInfo) frames(aNewSession).get(2);
		// The new frame keeps the optical type of its target, frame 2 of the old session.
		assertEquals(MVNodeDetailInfo.OPTICALIMAGE, aStored.getFrameViewImageType());
		assertEquals(0, aStored.getOverlayImageType());
		// the optical picture is copied into the project under a name of its own
		File aImages = new File(frame().getProjectManager().getProjectInfo().getDatabasePath(), "images");
		String aOriginal = ((MVNodeDetailInfo) frames(aSession).get(2)).getFrameViewOpticalImagePath();
		assertNotEquals(aOriginal, aStored.getFrameViewOpticalImagePath());
		// The stored picture file has a new name but the same bytes as the original in the
		// project's images folder.
		assertArrayEquals(Files.readAllBytes(new File(aImages, aOriginal).toPath()), Files.readAllBytes(new File(aImages, aStored.getFrameViewOpticalImagePath()).toPath()));
	}

	@Test
	public void managedOverlayKeepsSolidColourAndTagInTheProjectUntilItIsCleared() throws Exception
	{
		String aSession = newSession();
		coregisterInput(aSession + ",Frame 1", "Normalized Image,Frame 1");
		ImageCoregisterDlg aDlg = (ImageCoregisterDlg) dialog();
		click(aDlg, "Done");
		click(aDlg, "OK");
		waitFor(() -> frames(aSession).size() == 2);
		onEdt(() -> null);
		int[] aTransparent = middle(framePanel(2));
		// A transparent overlay already paints frame 2 differently from frame 1.
		assertFalse(Arrays.equals(middle(framePanel(1)), aTransparent));

		menu("Image", "Manage Overlay");
		ManageOverlayDlg aManage = (ManageOverlayDlg) dialog();
		assertTrue(aManage.getTransparentClrRBtn().isSelected());
		assertFalse(aManage.getTagOverlayCheckBox().isSelected());
		click(aManage, "Solid Color");
		click(aManage, "Tag Overlay");
		onEdt(() -> {
			// A tag of only a space is refused.
			aManage.getTagOverlayTxtField().setText(" ");
			return null;
		});
		click(aManage, "OK");
		assertEquals("Please enter a custom tag.", answer("OK"));
		// Reset restores the defaults: transparent colour, no tag, and the tag text "Image
		// Overlay".
		click(aManage, "Reset");
		assertTrue(aManage.getTransparentClrRBtn().isSelected());
		assertFalse(aManage.getTagOverlayCheckBox().isSelected());
		assertEquals("Image Overlay", aManage.getTagOverlayTxtField().getText());
		click(aManage, "Solid Color");
		click(aManage, "Tag Overlay");
		onEdt(() -> {
			aManage.getTagOverlayTxtField().setText("Lipid");
			return null;
		});
		click(aManage, "OK");
		waitFor(() -> !aManage.isShowing());
		onEdt(() -> null);
		MVNodeDetailInfo aStored = (MVNodeDetailInfo) frames(aSession).get(2);
		// Solid colour is stored as display mode 1.0 in the overlay's image parameters.
		assertEquals(1.0f, aStored.getOverlayReConstituteImageInfo().getImageDataParameters().getOverlayDisplayMode(), 0f);
		assertTrue(aStored.getOverlayImageEditingParameters().isLabelToBeShown());
		assertEquals("Lipid", aStored.getOverlayImageEditingParameters().getImageName());
		assertFalse(Arrays.equals(aTransparent, middle(framePanel(2))));

		// the session shown anew keeps the overlay as it was managed
		clickNode("Session 1");
		clickNode(aSession);
		// Pressing on frame 2 selects it, so Manage Overlay and Clear Overlay act on the overlay
		// frame.
		mouse(framePanel(2), MouseEvent.MOUSE_PRESSED, 20, 20);
		menu("Image", "Manage Overlay");
		ManageOverlayDlg aAgain = (ManageOverlayDlg) dialog();
		assertTrue(aAgain.getSolidClrRBtn().isSelected());
		assertEquals("Lipid", aAgain.getTagOverlayTxtField().getText());
		click(aAgain, "Cancel");

		menu("Edit", "Clear Overlay");
		aStored = (MVNodeDetailInfo) frames(aSession).get(2);
		assertNull(aStored.getOverlayReConstituteImageInfo());
		assertNull(aStored.getOverlayImageEditingParameters());
		// Clearing drops the overlay's image and editing data and sets its type to -1, while the
		// frame itself stays.
		assertEquals(-1, aStored.getOverlayImageType());
		// frame 2 shows its target alone again, as frame 1 of the same m/z does
		assertArrayEquals(middle(framePanel(1)), middle(framePanel(2)));
	}

	private static List<Integer> colours(OverlayMultipleImagesInputDlg theDlg)
	{
		List<Integer> aCodes = new ArrayList<>();
		for (int aRow = 0; aRow < theDlg.itsImageSelectionTable.getRowCount(); aRow++)
			aCodes.add((Integer) theDlg.itsImageSelectionTable.getValueAt(aRow, 4));
		return aCodes;
	}

	/** Picks the image of the row in its combo box cell (an AutoComboBox editor). */
	private static void chooseImage(JTable theTable, int theRow, String theImage) throws Exception
	{
		onEdt(() -> {
			// Editing the cell first creates its AutoComboBox editor, which choose then sets.
			theTable.editCellAt(theRow, 2);
			return null;
		});
		choose((AutoComboBox) theTable.getEditorComponent(), theImage);
		// The edit is stopped if it is still open so the chosen image is committed to the table.
		// The lambda returns a boolean only because onEdt takes a value.
		onEdt(() -> !theTable.isEditing() || theTable.getCellEditor().stopCellEditing());
	}

	/** Clicks the row's gradient button and picks the gradient in the colour gradient dialog. */
	private static void chooseGradient(JTable theTable, int theRow, String theGradient) throws Exception
	{
		onEdt(() -> {
			theTable.editCellAt(theRow, 3);
			return null;
		});
		// The editor of column 3 is a button that opens the colour gradient dialog.
		press((AbstractButton) theTable.getEditorComponent());
		JDialog aGradients = dialog();
		click(aGradients, theGradient);
		click(aGradients, "Done");
	}

	@Test
	public void multipleOverlayDialogKeepsTheReferenceAndUncheckedRowsWhenACheckedBoxIsLeftChecked() throws Exception
	{
		// a new session gives the dialog a fourth image to add
		newSession();
		menu("Image", "Multiple Overlay");
		OverlayMultipleImagesInputDlg aDlg = (OverlayMultipleImagesInputDlg) dialog();
		JTable aTable = aDlg.itsImageSelectionTable;
		click(aDlg, "Add New Image");
		click(aDlg, "Add New Image");
		// Each added row takes the next gradient code after the ones already in the table.
		assertEquals(List.of(0, 1, 2, 3), colours(aDlg));
		// the checked box of image 1 is pressed, and left without toggling it
		onEdt(() -> aTable.editCellAt(1, 0) && aTable.getCellEditor().stopCellEditing());
		assertEquals(Boolean.TRUE, aTable.getValueAt(1, 0));
		click(aDlg, "Remove Image");
		// only image 1 is gone: the reference row and the unchecked images 2 and 3 stay
		assertEquals(List.of(0, 2, 3), colours(aDlg));
		assertEquals("", aTable.getValueAt(0, 0));
		// The remaining rows are renamed in order, so the row with code 3 is now Image 2.
		assertEquals("Image 2", aTable.getValueAt(2, 1));
		click(aDlg, "Cancel");
		// Cancel makes no Multiple Overlay node in the tree.
		assertNull(onEdt(() -> node("Multiple Overlay")));
	}

	@Test
	public void multipleOverlayDialogRefusesSameImagesGradientsOrMbyZAndKeepsAnImageBesidesTheReference() throws Exception
	{
		clickNode("Session 1");
		menu("Image", "Multiple Overlay");
		OverlayMultipleImagesInputDlg aDlg = (OverlayMultipleImagesInputDlg) dialog();
		JTable aTable = aDlg.itsImageSelectionTable;
		// the reference row has no check box, the image rows have one
		assertFalse(onEdt(() -> aTable.prepareRenderer(aTable.getCellRenderer(0, 0), 0, 0)) instanceof JCheckBox);
		assertTrue(onEdt(() -> aTable.prepareRenderer(aTable.getCellRenderer(1, 0), 1, 0)) instanceof JCheckBox);
		assertEquals(List.of(0, 1), colours(aDlg));
		// frames 1 and 2 of the normalized image are both at m/z 100
		click(aDlg, "OK");
		assertEquals("Please select images of different m/z values", answer("OK"));
		click(aDlg, "Remove Image");
		// Removing the only image row is refused, since the reference needs at least one
		// companion.
		assertEquals("At least one image in addition to the reference image is required for overlay.", answer("OK"));

		click(aDlg, "Add New Image");
		assertEquals(3, aTable.getRowCount());
		assertEquals(List.of(0, 1, 2), colours(aDlg));
		onEdt(() -> {
			// With row 1 unchecked and the new row 2 unchecked too, Remove has nothing selected
			// and is refused.
			aTable.setValueAt(Boolean.FALSE, 1, 0);
			return null;
		});
		click(aDlg, "Remove Image");
		assertEquals("Please select at least one image.", answer("OK"));
		chooseImage(aTable, 2, "Normalized Image,Frame 2");
		click(aDlg, "OK");
		assertEquals("Please select different images.", answer("OK"));
		chooseImage(aTable, 2, "Session 1,Frame 1");
		chooseGradient(aTable, 2, "Red");
		// Choosing Red for row 2 gives it code 1, the same as row 1, so OK is refused for repeated
		// gradients.
		assertEquals(List.of(0, 1, 1), colours(aDlg));
		click(aDlg, "OK");
		assertEquals("Please select images with different color gradients.", answer("OK"));
		onEdt(() -> {
			aTable.setValueAt(Boolean.TRUE, 1, 0);
			return null;
		});
		// Row 1 is checked and removed. Row 2 moves up, is renamed Image 1 and keeps code 1.
		click(aDlg, "Remove Image");
		assertEquals(2, aTable.getRowCount());
		assertEquals("Image 1", aTable.getValueAt(1, 1));
		assertEquals(List.of(0, 1), colours(aDlg));
		click(aDlg, "Cancel");
		assertNull(onEdt(() -> node("Multiple Overlay")));
	}

	/** Counts the pixels of the image that are grey (not black) and those of one strong colour. */
	private static int[] greyAndColoured(BufferedImage theImage, int theChannel)
	{
		// Slot 0 counts grey pixels that are not black. Slot 1 counts pixels where the chosen
		// channel beats both others by more than 30. Slot 2 sums that channel over those pixels.
		int[] aCounts = new int[3];
		for (int x = 0; x < theImage.getWidth(); x++)
			for (int y = 0; y < theImage.getHeight(); y++)
			{
				Color aPixel = new Color(theImage.getRGB(x, y));
				int[] aRgb = { aPixel.getRed(), aPixel.getGreen(), aPixel.getBlue() };
				if (aRgb[0] == aRgb[1] && aRgb[1] == aRgb[2] && aRgb[0] > 0)
					aCounts[0]++;
				// Channel 0 is red, 1 green and 2 blue. The other two channels are found as
				// (c+1)%3 and (c+2)%3. For example, with channel 1 the pixel (40, 120, 50) counts,
				// since 120 > 50 + 30, and adds 120.
				int aOther = Math.max(aRgb[(theChannel + 1) % 3], aRgb[(theChannel + 2) % 3]);
				if (aRgb[theChannel] > aOther + 30)
				{
					aCounts[1]++;
					aCounts[2] += aRgb[theChannel];
				}
			}
		return aCounts;
	}

	private static BufferedImage shown()
	{
		// The selected panel is assumed to be an OpticalImagePanel.
		return ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getBufferedImage();
	}

	@Test
	public void multipleOverlayShowsEachIonImageInItsGradientAndFollowsItsChildren() throws Exception
	{
		String aSession = newSession();
		ImageParametersPanel aPanel = find(TopFrame.ACTIVE_FRAME, ImageParametersPanel.class, ImageParametersPanel::isShowing);
		onEdt(() -> {
			aPanel.getMZTextField().setText("200");
			// postActionEvent fires the field's action as Enter would, so frame 1 of the new
			// session moves to m/z 200.
			aPanel.getMZTextField().postActionEvent();
			return null;
		});
		// The wait is on the stored m/z, so the overlay below is built from the m/z 200 image.
		waitFor(() -> ((MVNodeDetailInfo) frames(aSession).get(1)).getImageDataParameters().getMZCurrentValue() == 200f);
		menu("Image", "Multiple Overlay");
		OverlayMultipleImagesInputDlg aDlg = (OverlayMultipleImagesInputDlg) dialog();
		chooseImage(aDlg.itsImageSelectionTable, 1, aSession + ",Frame 1");
		click(aDlg, "OK");
		waitFor(() -> node("Multiple Overlay") != null);
		onEdt(() -> null);
		DefaultMutableTreeNode aOverlay = node("Multiple Overlay");
		// The overlay node sits under the data file node. The reference image is its first child
		// and the added image its second.
		assertEquals(node("DemoTissue.img"), aOverlay.getParent());
		assertEquals("Normalized Image,Frame 1 (Reference Image)", ((MVNodeInfo) ((DefaultMutableTreeNode) aOverlay.getChildAt(0)).getUserObject()).getName());
		assertEquals(aSession + ",Frame 1", ((MVNodeInfo) ((DefaultMutableTreeNode) aOverlay.getChildAt(1)).getUserObject()).getName());
		// each pixel shows the image of the higher relative intensity: m/z 100 in grays, m/z 200 in red
		BufferedImage aImage = shown();
		int[] aRed = greyAndColoured(aImage, 0);
		assertTrue(aRed[0] > 100 && aRed[1] > 100);

		clickNode(aSession + ",Frame 1");
		menu("Image", "Color Gradient...", "Select...");
		JDialog aGradients = dialog();
		click(aGradients, "Green");
		click(aGradients, "Done");
		clickNode("Multiple Overlay");
		int[] aGreen = greyAndColoured(shown(), 1);
		// Switching the child to green changes only the hue: the grey and coloured pixel counts
		// stay equal to those of red.
		assertEquals(aRed[0], aGreen[0]);
		assertEquals(aRed[1], aGreen[1]);
		// No pixel stays strongly red after the child turns green.
		assertEquals(0, greyAndColoured(shown(), 0)[1]);

		// a lower high intensity of the child brightens its pixels in the overlay
		clickNode(aSession + ",Frame 1");
		// The second visible scroll bar of the display modes panel is taken as the high intensity
		// control.
		JScrollBar aHigh = findAll(frame().getProjectGUIPanel().getTisssueDisplayModesPanel(), JScrollBar.class, JScrollBar::isShowing).get(1);
		onEdt(() -> {
			aHigh.setValue(aHigh.getValue() / 2);
			return null;
		});
		clickNode("Multiple Overlay");
		int[] aBrighter = greyAndColoured(shown(), 1);
		// Halving the high intensity raises the summed green of the coloured pixels, so the
		// overlay follows the child's settings.
		assertTrue(aBrighter[2] > aGreen[2]);
	}
}
