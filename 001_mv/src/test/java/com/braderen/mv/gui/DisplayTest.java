/*
 * Drives the display and editing controls on the started demo project and checks their effect on
 * the selected image panel, either through its buffered image or through a picture of how the
 * panel paints. Helpers find buttons by the Action object they carry, type into fields and fire
 * Enter, send synthetic mouse and key events on the event thread, and compare whole pixel arrays
 * or single grey values. The program is shared by every test, so most tests put back what they
 * change (tab, session, m/z 100, zoom 100, rotation 0, centred shift, contrast) before they end.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import com.braderen.mv.roi.gui.Roi;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;

/**
 * Display and image editing on the demo data set (20 x 15 pixels, m/z 100, 110, ... 410):
 * display modes, m/z browsing, contrast, colour gradient, label colour, zoom, flip and rotate,
 * shift, enlarged views and the data-file properties.
 */
public class DisplayTest
{
	private static OpticalImagePanel panel()
	{
		// Looked up on every call, because the selected panel changes with the tab, session and
		// m/z.
		return (OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel();
	}

	private static ImageParametersPanel params()
	{
		return TopFrame.ACTIVE_FRAME.getImageParametersPanel();
	}

	private static JButton button(Action theAction)
	{
		// Matches by identity of the Action set on the button, not by text.
		return find(params(), JButton.class, b -> b.getAction() == theAction);
	}

	private static String mz()
	{
		return params().getMZTextField().getText();
	}

	private static void enter(JTextField theField, String theText) throws Exception
	{
		later(() -> {
			theField.setText(theText);
			theField.postActionEvent();
		});
		// An empty task on the event thread runs after the posted edit, so the caller sees the
		// edit's result.
		onEdt(() -> null);
	}

	/** The selected image panel as it is painted on the screen. */
	private static BufferedImage painted() throws Exception
	{
		// Paints into an off-screen RGB image of the panel's size, capturing what paint draws,
		// such as zoom, shift and the label; the tests read those from here rather than from
		// getBufferedImage.
		return onEdt(() -> {
			BufferedImage aImage = new BufferedImage(panel().getWidth(), panel().getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D aGraphics = aImage.createGraphics();
			panel().paint(aGraphics);
			aGraphics.dispose();
			return aImage;
		});
	}

	private static int[] pixels(BufferedImage theImage)
	{
		// All pixels row by row as packed ARGB ints, for whole-image equality.
		return theImage.getRGB(0, 0, theImage.getWidth(), theImage.getHeight(), null, 0, theImage.getWidth());
	}

	private static int grey(BufferedImage theImage, int theX, int theY)
	{
		// The blue byte serves as the brightness of a grey pixel.
		return theImage.getRGB(theX, theY) & 0xff;
	}

	/** Mouse event of the left (or right) button on the selected image panel. */
	private static void mouse(int theId, int theX, int theY, boolean isRight) throws Exception
	{
		onEdt(() -> {
			// The right button is BUTTON3 with its mask, the left BUTTON1; click count 1, and the
			// event is not a popup trigger.
			panel().dispatchEvent(new MouseEvent(panel(), theId, System.currentTimeMillis(), isRight ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
				theX, theY, 1, false, isRight ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			return null;
		});
	}

	private static void drag(int theDy) throws Exception
	{
		// Press at (500, 250), five drag steps each adding a fifth of theDy, then release:
		// drag(80) passes y 266, 282, 298, 314 and 330.
		mouse(MouseEvent.MOUSE_PRESSED, 500, 250, false);
		for (int i = 1; i <= 5; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, 500, 250 + theDy * i / 5, false);
		mouse(MouseEvent.MOUSE_RELEASED, 500, 250 + theDy, false);
	}

	private static void clickTreeNode(String theName) throws Exception
	{
		JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
		onEdt(() -> {
			for (int aRow = 0; aRow < aTree.getRowCount(); aRow++)
			{
				TreePath aPath = aTree.getPathForRow(aRow);
				// Nodes are matched by their display text and clicked 5 pixels inside their
				// bounds.
				if (aPath.getLastPathComponent().toString().equals(theName))
				{
					java.awt.Rectangle aBounds = aTree.getPathBounds(aPath);
					aTree.dispatchEvent(new MouseEvent(aTree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						aBounds.x + 5, aBounds.y + 5, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
	}

	@Test
	public void multiDimensionalTabAndItsRadiosSwitchTheViews() throws Exception
	{
		start();
		JTabbedPane aTabs = frame().getProjectGUIPanel().getTisssueDisplayModesPanel().getTabbedPane();
		onEdt(() -> {
			// Tab index 1 holds the multi-dimensional view radios.
			aTabs.setSelectedIndex(1);
			return null;
		});
		MVInternalFrame aFrame = TopFrame.ACTIVE_FRAME;
		// View All: 2D image, 3D view, empty optical view and the spectrum
		List<OpticalImagePanel> aImages = findAll(aFrame, OpticalImagePanel.class, p -> p.isShowing());
		assertEquals(2, aImages.size());
		assertEquals(0, aImages.get(0).getImageType());
		assertNotNull(aImages.get(0).getBufferedImage());
		assertNull(aImages.get(1).getBufferedImage());
		assertEquals(1, findAll(aFrame, SpectrumPanel.class, p -> p.isShowing()).size());
		String[] aRadios = { "Three Dimensional Image Only", "Plot Spectrum Only", "Optical Image Only", "Two Dimensional Image Only", "View All" };
		// Visible image and spectrum panels expected for each radio, by position: 3D only shows
		// neither, Plot Spectrum one spectrum, Optical and 2D one image each, View All two images
		// and a spectrum.
		int[] aImageCounts = { 0, 0, 1, 1, 2 };
		int[] aSpectrumCounts = { 0, 1, 0, 0, 1 };
		for (int i = 0; i < aRadios.length; i++)
		{
			String aText = aRadios[i];
			press(find(aTabs, JRadioButton.class, r -> aText.equals(r.getText())));
			assertEquals(aText, aImageCounts[i], findAll(aFrame, OpticalImagePanel.class, p -> p.isShowing()).size());
			assertEquals(aText, aSpectrumCounts[i], findAll(aFrame, SpectrumPanel.class, p -> p.isShowing()).size());
		}
		assertFalse(panel().getBufferedImage() == null);
		onEdt(() -> {
			aTabs.setSelectedIndex(0);
			return null;
		});
		// Back on tab 0 only the single ion image shows, and m/z entry is enabled again.
		assertEquals(1, findAll(aFrame, OpticalImagePanel.class, p -> p.isShowing()).size());
		assertTrue(params().getMZTextField().isEnabled());
	}

	@Test
	public void imageOverlayTabShowsTheCoregisteredFrame() throws Exception
	{
		start();
		JTabbedPane aTabs = frame().getProjectGUIPanel().getTisssueDisplayModesPanel().getTabbedPane();
		// The toolbar makes a second session, which becomes active; with nothing coregistered yet,
		// tab 2 (overlay) stays disabled.
		press(find(frame().getContentPane(), JButton.class, b -> "Create new session".equals(b.getToolTipText())));
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals("Session 2"));
		assertFalse(aTabs.isEnabledAt(2));
		menu("Image", "Coregister");
		JDialog aInput = dialog();
		List<JComboBox> aCombos = findAll(aInput, JComboBox.class, c -> true);
		onEdt(() -> {
			// The first combo gets Session 2's first frame and the second gets Session 1's,
			// matched by text prefix.
			for (int i = 0; i < aCombos.get(0).getItemCount(); i++)
				if (aCombos.get(0).getItemAt(i).toString().startsWith("Session 2,Frame 1"))
					aCombos.get(0).setSelectedIndex(i);
				else if (aCombos.get(0).getItemAt(i).toString().startsWith("Session 1,Frame 1"))
					aCombos.get(1).setSelectedIndex(i);
			return null;
		});
		click(aInput, "OK");
		JDialog aCoregister = dialog();
		// Done and then OK complete the coregistration, which enables the overlay tab.
		click(aCoregister, "Done");
		click(aCoregister, "OK");
		waitFor(() -> aTabs.isEnabledAt(2));
		onEdt(() -> {
			aTabs.setSelectedIndex(2);
			return null;
		});
		assertEquals(MVInternalFrame.IMAGE_OVERLAY_VIEW, TopFrame.ACTIVE_FRAME.getSelectedTab());
		assertNotNull(panel().getFloatingImagePanelTobeOverlay());
		// The overlay view disables m/z entry; tab 0 enables it again, and clicking Session 1
		// makes it the active session again for later tests.
		assertFalse(params().getMZTextField().isEnabled());
		onEdt(() -> {
			aTabs.setSelectedIndex(0);
			return null;
		});
		assertTrue(params().getMZTextField().isEnabled());
		clickTreeNode("Session 1");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals("Session 1"));
	}

	@Test
	public void mzButtonsKeysAndFieldBrowseTheIonImage() throws Exception
	{
		MVTopFrame aFrame = start();
		// Pixels at m/z 100, kept to prove that stepping back gives exactly the same image.
		int[] aAt100 = pixels(panel().getBufferedImage());
		// Single steps move one m/z (10 apart in this set), double steps two: 100 to 110, 130, 120
		// and back to 100.
		press(button(aFrame.getSinglePlayForwordAction()));
		waitFor(() -> mz().equals("110.0"));
		assertFalse(Arrays.equals(aAt100, pixels(panel().getBufferedImage())));
		press(button(aFrame.getDoublePlayForwordAction()));
		waitFor(() -> mz().equals("130.0"));
		press(button(aFrame.getSinglePlayBackAction()));
		waitFor(() -> mz().equals("120.0"));
		press(button(aFrame.getDoublePlayBackAction()));
		waitFor(() -> mz().equals("100.0"));
		assertArrayEquals(aAt100, pixels(panel().getBufferedImage()));
		// keys pressed while the image has the focus
		int[][] aKeys = { { KeyEvent.VK_RIGHT, 0 }, { KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK }, { KeyEvent.VK_LEFT, 0 }, { KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK } };
		String[] aExpected = { "110.0", "130.0", "120.0", "100.0" };
		for (int i = 0; i < aKeys.length; i++)
		{
			int[] aKey = aKeys[i];
			// processKeyBindings delivers the key as if pressed on the panel: Right and Left step
			// one m/z, with Alt two, giving 110, 130, 120 and 100.
			onEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(panel(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), aKey[1], aKey[0], KeyEvent.CHAR_UNDEFINED)));
			String aMz = aExpected[i];
			waitFor(() -> mz().equals(aMz));
		}
		// 305 lies halfway between 300 and 310 and is shown as 310.0.
		enter(params().getMZTextField(), "305");
		waitFor(() -> mz().equals("310.0"));
		assertFalse(Arrays.equals(aAt100, pixels(panel().getBufferedImage())));
		enter(params().getMZTextField(), "410");
		waitFor(() -> mz().equals("410.0"));
		// At 410, the last m/z, both forward actions are disabled; 411 is past 100.0 to 410.0 and
		// gets the range message.
		assertFalse(aFrame.getSinglePlayForwordAction().isEnabled() || aFrame.getDoublePlayForwordAction().isEnabled());
		enter(params().getMZTextField(), "411");
		assertEquals("Please enter a number from 100.0 to 410.0.", answer("OK"));
		enter(params().getMZTextField(), "100");
		waitFor(() -> mz().equals("100.0"));
	}

	@Test
	public void contrastScrollBarsStretchTheColours() throws Exception
	{
		start();
		TissueDisplayModesPanel aModes = frame().getProjectGUIPanel().getTisssueDisplayModesPanel();
		List<JScrollBar> aBars = findAll(aModes, JScrollBar.class, b -> b.isShowing());
		// The second visible scroll bar and the second visible text field are the maximum's, in
		// the panel's component order.
		JTextField aMaxField = findAll(aModes, JTextField.class, f -> f.isShowing()).get(1);
		int aHigh = aBars.get(1).getValue();
		BufferedImage aBefore = panel().getBufferedImage();
		onEdt(() -> {
			aBars.get(1).setValue(20);
			return null;
		});
		// With the maximum at 324.4, the pixel at (600, 300) is more than 20 grey levels brighter.
		assertEquals("324.4", aMaxField.getText());
		BufferedImage aHigher = panel().getBufferedImage();
		assertTrue(grey(aHigher, 600, 300) > grey(aBefore, 600, 300) + 20);
		onEdt(() -> {
			aBars.get(0).setValue(10);
			return null;
		});
		// Raising the minimum bar to 10 darkens the pixel at (700, 100).
		assertTrue(grey(panel().getBufferedImage(), 700, 100) < grey(aHigher, 700, 100));
		onEdt(() -> {
			aBars.get(0).setValue(0);
			aBars.get(1).setValue(aHigh);
			return null;
		});
		// Both bars back at their old values give the identical image.
		assertArrayEquals(pixels(aBefore), pixels(panel().getBufferedImage()));
	}

	@Test
	public void colourGradientFromTheLutColoursImageAndLabelAndInverts() throws Exception
	{
		MVTopFrame aFrame = start();
		menu("Image", "Color Gradient...", "Select...");
		JDialog aDialog = dialog();
		// The swatches are the gradient labels 80 pixels wide; their colour arrays are collected
		// into a set, so 35 distinct gradients must be offered.
		Set<String> aSwatches = findAll(aDialog, GradientLabel.class, g -> g.getPreferredSize().width == 80).stream()
			.map(g -> Arrays.toString(g.getColors())).collect(Collectors.toSet());
		assertEquals(35, aSwatches.size());
		click(aDialog, "Fire");
		click(aDialog, "Done");
		TissueDisplayModesPanel aModes = aFrame.getProjectGUIPanel().getTisssueDisplayModesPanel();
		assertEquals("Color gradient : Fire", aModes.getSelectedClrSchemeLabel().getText());
		// The expected colours come from the Fire file in the working directory, read by the
		// program's own parser.
		Color[] aFire = ParserColorLUT.parserColor(new File(itsWorkDir, "Data/LUT/Fire").getPath());
		assertArrayEquals(aFire, aModes.getGradientLabel().getColors());
		int aDark = panel().getBufferedImage().getRGB(700, 100);
		// Under Fire this pixel has more red than blue; inverting lifts its green above 200, and
		// the toolbar invert button restores the exact colour.
		assertTrue((aDark >> 16 & 0xff) > (aDark & 0xff));
		menu("Image", "Color Gradient...", "Invert Color");
		int aInverted = panel().getBufferedImage().getRGB(700, 100);
		assertTrue((aInverted >> 8 & 0xff) > 200);
		press(button(aFrame.getColorGradientInvertColorAction()));
		assertEquals(aDark, panel().getBufferedImage().getRGB(700, 100));
		// The toolbar select button opens the same chooser, and picking Grays updates the label
		// text.
		press(button(aFrame.getColorGradientSelectAction()));
		aDialog = dialog();
		click(aDialog, "Grays");
		click(aDialog, "Done");
		assertEquals("Color gradient : Grays", aModes.getSelectedClrSchemeLabel().getText());
	}

	/** Pixels of the label colour in the bottom left corner, where the image label is written. */
	private static int labelPixels(Color theColor) throws Exception
	{
		// Counts pixels in the 90 x 40 bottom-left corner of the painted panel whose RGB equals
		// the colour's, ignoring alpha.
		BufferedImage aImage = painted();
		int aCount = 0;
		for (int x = 0; x < 90; x++)
			for (int y = aImage.getHeight() - 40; y < aImage.getHeight(); y++)
				if ((aImage.getRGB(x, y) & 0xffffff) == (theColor.getRGB() & 0xffffff))
					aCount++;
		return aCount;
	}

	@Test
	public void labelColourAndItsDisplayAreAppliedAndKept() throws Exception
	{
		MVTopFrame aFrame = start();
		menu("Image", "Label Color");
		JDialog aDialog = dialog();
		onEdt(() -> {
			find(aDialog, JColorChooser.class, c -> true).setColor(Color.RED);
			return null;
		});
		click(aDialog, "OK");
		// More than 20 red pixels show that the label is drawn in red.
		assertTrue(labelPixels(Color.RED) > 20);
		// kept when the panel is built again for another m/z
		press(button(aFrame.getSinglePlayForwordAction()));
		waitFor(() -> mz().equals("110.0"));
		assertTrue(labelPixels(Color.RED) > 20);
		menu("Image", "Label Color");
		JDialog aAgain = dialog();
		assertEquals(Color.RED, find(aAgain, JColorChooser.class, c -> true).getColor());
		JCheckBox aShown = find(aAgain, JCheckBox.class, c -> c.getText().equals("Display Tissue Image Label"));
		assertTrue(aShown.isSelected());
		// Unticking the box hides the label, and it stays hidden after the m/z changes and in the
		// frame's editing parameters.
		press(aShown);
		click(aAgain, "OK");
		assertEquals(0, labelPixels(Color.RED));
		press(button(aFrame.getSinglePlayBackAction()));
		waitFor(() -> mz().equals("100.0"));
		assertEquals(0, labelPixels(Color.RED));
		assertFalse(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isLabelToBeShown());
	}

	@Test
	public void zoomButtonsFieldDragModeAndDefaultImage() throws Exception
	{
		MVTopFrame aFrame = start();
		JTextField aZoom = params().getZoomTextField();
		int[] aBefore = pixels(painted());
		press(button(aFrame.getZoomInAction()));
		// One zoom-in step raises the zoom from 100 to 110 and changes the painted picture; one
		// zoom-out step returns it to 100.
		assertEquals("110.0", params().getZoomTextField().getText());
		assertFalse(Arrays.equals(aBefore, pixels(painted())));
		press(button(aFrame.getZoomOutAction()));
		assertEquals("100.0", params().getZoomTextField().getText());
		enter(aZoom, "250");
		assertEquals("250.0", params().getZoomTextField().getText());
		menu("View", "Default Image");
		assertEquals("100.0", params().getZoomTextField().getText());
		// Outside zoom mode a drag leaves the zoom at 100; after Image > Zoom the same 80-pixel
		// downward drag raises it above 110.
		drag(80);
		assertEquals("100.0", params().getZoomTextField().getText());
		menu("Image", "Zoom");
		drag(80);
		assertTrue(Float.parseFloat(params().getZoomTextField().getText()) > 110);
		// A right press opens the popup with the item that leaves zoom-on-drag mode; after it a
		// drag leaves the zoom unchanged.
		mouse(MouseEvent.MOUSE_PRESSED, 300, 200, true);
		JPopupMenu aPopup = find(aFrame.getLayeredPane(), JPopupMenu.class, p -> p.isShowing());
		press(find(aPopup, JMenuItem.class, i -> i.getText().equals("Exit Zoom on drag mode")));
		String aZoomed = params().getZoomTextField().getText();
		drag(80);
		assertEquals(aZoomed, params().getZoomTextField().getText());
		menu("View", "Default Image");
		assertEquals("100.0", params().getZoomTextField().getText());
	}

	@Test
	public void flipAndRotateTurnTheImageAndTheRoisFollow() throws Exception
	{
		start();
		menu("ROI", "Draw");
		JDialog aDraw = dialog();
		press(find(aDraw, JRadioButton.class, r -> r.getText().equals("Square")));
		// With Square chosen, a press, release and click at one point draw one square ROI there.
		mouse(MouseEvent.MOUSE_PRESSED, 200, 150, false);
		mouse(MouseEvent.MOUSE_RELEASED, 200, 150, false);
		mouse(MouseEvent.MOUSE_CLICKED, 200, 150, false);
		click(aDraw, "OK");
		waitFor(() -> panel().getROIManager().getRoiList().size() == 1);
		Roi aRoi = (Roi) panel().getROIManager().getRoiList().get(0);
		int aX = aRoi.getCenterXCoOrdinate();
		int aY = aRoi.getCenterYCoOrdinate();
		BufferedImage aImage = panel().getBufferedImage();
		int aW = aImage.getWidth();
		int aH = aImage.getHeight();
		menu("Image", "Flip", "Vertical");
		// A vertical flip maps row y to aH - 1 - y: (100, 50) moves to (100, aH - 51), and the ROI
		// centre's y becomes about aH - aY.
		assertEquals(aImage.getRGB(100, 50), panel().getBufferedImage().getRGB(100, aH - 1 - 50));
		assertEquals(aH - aY, aRoi.getCenterYCoOrdinate(), 3);
		menu("Image", "Flip", "Vertical");
		menu("Image", "Flip", "Horizontal");
		assertEquals(aImage.getRGB(100, 50), panel().getBufferedImage().getRGB(aW - 1 - 100, 50));
		assertEquals(aW - aX, aRoi.getCenterXCoOrdinate(), 3);
		menu("Image", "Flip", "Horizontal");
		assertArrayEquals(pixels(aImage), pixels(panel().getBufferedImage()));
		assertEquals(aX, aRoi.getCenterXCoOrdinate(), 1);
		menu("Image", "Rotate", "Clockwise");
		// One clockwise step puts 5 in the rotation field, and one anticlockwise step puts back 0.
		assertEquals("5", params().getDORTextField().getText());
		assertNotEquals(aX, aRoi.getCenterXCoOrdinate());
		menu("Image", "Rotate", "Anticlockwise");
		assertEquals("0", params().getDORTextField().getText());
		enter(params().getDORTextField(), "90");
		// At 90 degrees width and height swap: (100, 50) moves to (aH - 51, 100), and the ROI
		// centre's x becomes about aH - aY.
		assertEquals(aH, panel().getBufferedImage().getWidth());
		assertEquals(aImage.getRGB(100, 50), panel().getBufferedImage().getRGB(aH - 1 - 50, 100));
		assertEquals(aH - aY, aRoi.getCenterXCoOrdinate(), 3);
		enter(params().getDORTextField(), "0");
		assertArrayEquals(pixels(aImage), pixels(panel().getBufferedImage()));
		assertEquals(aY, aRoi.getCenterYCoOrdinate(), 1);
	}

	/**
	 * How far the picture moved right and down between the two paintings (best match of a 300 x 100
	 * area), in screen pixels: image pixels times the magnification the frame shows the image at.
	 */
	private static int[] moved(BufferedImage theBefore, BufferedImage theAfter)
	{
		int[] aBest = null;
		long aBestDifference = Long.MAX_VALUE;
		// Every shift from -110 to 110 across and -12 to 12 down is tried, with samples every 3
		// pixels; the first shift with the smallest sum wins, e.g. a best shift of (-10, 0) means
		// 10 screen pixels left.
		for (int dx = -110; dx <= 110; dx += 1)
			for (int dy = -12; dy <= 12; dy += 1)
			{
				long aDifference = 0;
				for (int x = 350; x < 650; x += 3)
					for (int y = 200; y < 300; y += 3)
						aDifference += Math.abs(grey(theAfter, x, y) - grey(theBefore, x - dx, y - dy));
				if (aDifference < aBestDifference)
				{
					aBestDifference = aDifference;
					aBest = new int[] { dx, dy };
				}
			}
		return aBest;
	}

	@Test
	public void shiftButtonsCentreAndCoordinateFieldsMoveTheImage() throws Exception
	{
		MVTopFrame aFrame = start();
		// The centred picture is the reference: Shift Left puts X above 405 and moves the picture
		// 9 to 11 screen pixels left; Shift Up then adds the same move upward.
		press(button(aFrame.getShiftAtCentreAction()));
		BufferedImage aCentred = painted();
		press(button(aFrame.getShiftLeftAction()));
		assertTrue(params().getXCoordinateTextField().getValue() > 405);
		int[] aMoved = moved(aCentred, painted());
		assertTrue(aMoved[0] >= -11 && aMoved[0] <= -9 && aMoved[1] == 0);
		press(button(aFrame.getShiftUpAction()));
		assertTrue(params().getYCoordinateTextField().getValue() > 305);
		aMoved = moved(aCentred, painted());
		assertTrue(aMoved[0] >= -11 && aMoved[0] <= -9 && aMoved[1] >= -11 && aMoved[1] <= -9);
		press(button(aFrame.getShiftAtCentreAction()));
		assertEquals("400", params().getXCoordinateTextField().getText());
		aMoved = moved(aCentred, painted());
		assertTrue(Math.abs(aMoved[0]) <= 2 && Math.abs(aMoved[1]) <= 2);
		// X at 300, 100 below the centre 400, moves the picture 80 to 100 screen pixels right.
		enter(params().getXCoordinateTextField(), "300");
		aMoved = moved(aCentred, painted());
		assertTrue(aMoved[0] >= 80 && aMoved[0] <= 100 && Math.abs(aMoved[1]) <= 2);
		press(button(aFrame.getShiftAtCentreAction()));
	}

	@Test
	public void maximizeAndHighResolutionShowTheImageEnlarged() throws Exception
	{
		start();
		int[] aImage = pixels(panel().getBufferedImage());
		// The first button in the frame with action command "1" opens the maximized view.
		press(findAll(TopFrame.ACTIVE_FRAME, JButton.class, b -> "1".equals(b.getActionCommand())).get(0));
		JDialog aMaximized = dialog();
		assertArrayEquals(aImage, pixels(find(aMaximized, OpticalImagePanel.class, p -> true).getBufferedImage()));
		// The maximized view has no Export button; the high-resolution view has Export and Print
		// and a panel 800 pixels wide.
		assertTrue(findAll(aMaximized, JButton.class, b -> "Export".equals(b.getText())).isEmpty());
		onEdt(() -> {
			aMaximized.dispatchEvent(new WindowEvent(aMaximized, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		menu("View", "High Resolution Image");
		JDialog aHighResolution = dialog();
		OpticalImagePanel aPanel = find(aHighResolution, OpticalImagePanel.class, p -> true);
		assertArrayEquals(aImage, pixels(aPanel.getBufferedImage()));
		assertEquals(800, aPanel.getWidth());
		find(aHighResolution, JButton.class, b -> "Print".equals(b.getText()));
		click(aHighResolution, "Export");
		File aFile = new File(itsWorkDir, "enlarged.jpg");
		chooseFile(aFile);
		waitFor(aFile::exists);
		// The exported JPEG keeps the panel's 800-pixel width.
		assertEquals(800, ImageIO.read(aFile).getWidth());
		onEdt(() -> {
			aHighResolution.dispatchEvent(new WindowEvent(aHighResolution, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	@Test
	public void propertiesShowTheDataFileFromMenuAndToolBar() throws Exception
	{
		MVTopFrame aFrame = start();
		menu("View", "Properties");
		JDialog aDialog = dialog();
		List<String> aTexts = findAll(aDialog, JLabel.class, l -> true).stream().map(l -> l.getText().trim()).collect(Collectors.toList());
		// Captions come first, then the demo file's values, in component order: 32 data points and
		// dimensions 20 x 15 x 32.
		assertEquals(List.of("File Name", "Minimum m/z", "Maximum m/z", "Data Points", "Data Size", "Dimensions",
			"DemoTissue", "100.0", "410.0", "32", "0.017578125 MB", "[ 20, 15, 32 ]"), aTexts);
		click(aDialog, "OK");
		// The toolbar button with the View File Properties tooltip opens the same Properties
		// dialog.
		press(find(aFrame.getContentPane(), JButton.class, b -> "View File Properties".equals(b.getToolTipText())));
		aDialog = dialog();
		assertEquals("Properties", aDialog.getTitle());
		click(aDialog, "OK");
	}
}
