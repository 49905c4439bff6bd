/*
 * Tests regions of interest on the 20 by 15 pixel demo image by feeding mouse events straight to
 * the OpticalImagePanel and answering the ROI dialogs. corner turns image pixel coordinates into
 * panel points, and render paints the panel offscreen, which lays out the ROI shapes before
 * pixels, bounds or colours are read. Before each test removeRois deletes all ROIs through ROI >
 * Remove, so every test starts on an empty list and ROI names start again at R 1. The spectrum
 * tests compare the statistics the dialog shows with values recomputed by expected from the
 * intensities the data file module returns for the same scans.
 */
package com.braderen.mv.roi;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.data.xy.XYDataset;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.PlotSpectrumOfROIDlg;
import com.braderen.mv.roi.gui.Roi;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;

/**
 * Regions of interest on the demo tissue image (20 x 15 pixels): drawing with the mouse, invert,
 * merge, rename, display options, masking, removal, the averaged spectrum of ROIs and the export
 * of their statistics.
 */
public class RoiTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
	}

	/** Removes the ROIs left by the previous test through ROI > Remove. */
	@Before
	public void removeRois() throws Exception
	{
		if (rois().isEmpty())
			return;
		menu("ROI", "Remove");
		JDialog aDialog = dialog();
		click(aDialog, "Select all");
		click(aDialog, "OK");
		waitFor(() -> rois().isEmpty());
	}

	private static OpticalImagePanel panel()
	{
		// The selected panel must be the optical image panel; any other panel makes the cast
		// throw.
		return (OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel();
	}

	private static List<Roi> rois()
	{
		// A copy, so later changes of the manager's list do not change what a test holds.
		return new ArrayList<Roi>(panel().getROIManager().getRoiList());
	}

	private static String names()
	{
		// Each ROI reads as name, colon, type number, joined by spaces, such as "R 1:1 R 2:2".
		return rois().stream().map(r -> r.getRoiName() + ":" + r.getRoiType()).collect(Collectors.joining(" "));
	}

	private static void mouse(int theId, int theModifiers, int theX, int theY) throws Exception
	{
		OpticalImagePanel aPanel = panel();
		onEdt(() -> {
			// The popup trigger flag and the button number follow the modifiers: only BUTTON3_MASK
			// gives a popup trigger and button 3, everything else button 1. The click count is
			// always 1.
			aPanel.dispatchEvent(new MouseEvent(aPanel, theId, System.currentTimeMillis(), theModifiers, theX, theY, 1,
				theModifiers == InputEvent.BUTTON3_MASK, theModifiers == InputEvent.BUTTON3_MASK ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
			return null;
		});
	}

	private static void clickAt(Point theAt) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, theAt.x, theAt.y);
		mouse(MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, theAt.x, theAt.y);
		mouse(MouseEvent.MOUSE_CLICKED, InputEvent.BUTTON1_MASK, theAt.x, theAt.y);
	}

	/** Presses at the first point, drags through the others and releases at the last. */
	private static void drag(Point... thePoints) throws Exception
	{
		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_MASK, thePoints[0].x, thePoints[0].y);
		// The loop starts with the first point, so the press point also gets a drag event.
		for (Point aPoint : thePoints)
			mouse(MouseEvent.MOUSE_DRAGGED, InputEvent.BUTTON1_MASK, aPoint.x, aPoint.y);
		Point aLast = thePoints[thePoints.length - 1];
		mouse(MouseEvent.MOUSE_RELEASED, InputEvent.BUTTON1_MASK, aLast.x, aLast.y);
	}

	/** The screen point of the corner of image pixel (column, row), row 0 at the top. */
	private static Point corner(double theColumn, double theRow)
	{
		Rectangle aImage = panel().getImageRectangle().getBounds();
		// The image rectangle is scaled by column / 20 and row / 15 and rounded. Example: a
		// rectangle at x 50 with width 400 puts column 5 at 50 + 100 = 150; a .5 value lands on
		// the centre of a pixel.
		return new Point(aImage.x + (int) Math.round(aImage.width * theColumn / 20), aImage.y + (int) Math.round(aImage.height * theRow / 15));
	}

	/** Opens ROI > Draw and picks the type. */
	private static JDialog draw(String theType) throws Exception
	{
		menu("ROI", "Draw");
		JDialog aDialog = dialog();
		// The shape type is picked by the radio button's text.
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals(theType)));
		return aDialog;
	}

	/** Types the ROI size in mm² into the draw dialog. */
	private static void size(JDialog theDialog, String theSize) throws Exception
	{
		JTextField aField = find(theDialog, JTextField.class, f -> true);
		onEdt(() -> {
			aField.setText(theSize);
			return null;
		});
	}

	private static void square(Point theAt) throws Exception
	{
		JDialog aDialog = draw("Square");
		clickAt(theAt);
		click(aDialog, "OK");
	}

	/** Paints the panel as the screen does, which also lays out the ROI shapes. */
	private static BufferedImage render() throws Exception
	{
		OpticalImagePanel aPanel = panel();
		return onEdt(() -> {
			BufferedImage aImage = new BufferedImage(aPanel.getWidth(), aPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Painting lays out the ROI shapes, so pixels and bounds call this before they read a
			// shape.
			aPanel.paint(aImage.getGraphics());
			return aImage;
		});
	}

	/** The image pixels (1-based column, row) the ROI covers, as the program maps them. */
	private static Set<Point> pixels(Roi theRoi) throws Exception
	{
		render();
		return onEdt(() -> {
			// The point list is recomputed from the shape just laid out, not taken from an earlier
			// state.
			theRoi.calculateROIPointsList();
			return new HashSet<Point>(theRoi.getROIPointsList());
		});
	}

	private static List<Set<Point>> allPixels() throws Exception
	{
		List<Set<Point>> aAll = new ArrayList<>();
		for (Roi aRoi : rois())
			aAll.add(pixels(aRoi));
		return aAll;
	}

	private static Rectangle bounds(Roi theRoi) throws Exception
	{
		// The bounds are in panel pixels.
		render();
		return theRoi.getROIShape().getBounds();
	}

	/** Leaves the session for the Normalized Image node and opens it again from the tree. */
	private static void reopenSession() throws Exception
	{
		// The Normalized Image node is opened first and then Session 1, so the session is loaded
		// again; each step waits until the active node has that name.
		for (String aName : new String[] { "Normalized Image", "Session 1" })
		{
			JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
			onEdt(() -> {
				// Rows are matched by name among the rows the tree shows, and a press, release and
				// click land five pixels inside the row.
				for (int r = 0; r < aTree.getRowCount(); r++)
					if (((MVNodeInfo) ((DefaultMutableTreeNode) aTree.getPathForRow(r).getLastPathComponent()).getUserObject()).getName().equals(aName))
					{
						Rectangle aRow = aTree.getRowBounds(r);
						for (int aId : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
							aTree.dispatchEvent(new MouseEvent(aTree, aId, 0, InputEvent.BUTTON1_MASK, aRow.x + 5, aRow.y + 5, 1, false, MouseEvent.BUTTON1));
					}
				return null;
			});
			waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals(aName));
		}
	}

	/** The Boolean (check box) table of the ROI list dialogs. */
	private static JTable checkTable(JDialog theDialog)
	{
		// The first table whose column 0 holds Boolean values is the check box column of the ROI
		// list dialogs.
		return find(theDialog, JTable.class, t -> t.getColumnCount() > 0 && t.getColumnClass(0) == Boolean.class);
	}

	private static void check(JDialog theDialog, int... theRows) throws Exception
	{
		JTable aTable = checkTable(theDialog);
		onEdt(() -> {
			for (int r = 0; r < aTable.getRowCount(); r++)
			{
				int aRow = r;
				// Every row is written: listed rows become true and all the others false, directly
				// in the table model.
				aTable.getModel().setValueAt(Arrays.stream(theRows).anyMatch(k -> k == aRow), r, 0);
			}
			return null;
		});
	}

	private static JMenuItem roiMenu(String theText)
	{
		// The fifth menu of the bar is the ROI menu; the item is found by its text.
		return find(frame().getJMenuBar().getMenu(4).getPopupMenu(), JMenuItem.class, m -> theText.equals(m.getText()));
	}

	private static boolean isGrey(Color theColor)
	{
		return theColor.getRed() == theColor.getGreen() && theColor.getGreen() == theColor.getBlue();
	}

	private static Color colorAt(BufferedImage theImage, Point theAt)
	{
		return new Color(theImage.getRGB(theAt.x, theAt.y));
	}

	@Test
	public void drawnRoisAreNamedRnAndComeBackWhenTheSessionIsReopened() throws Exception
	{
		square(corner(5, 4));
		JDialog aDialog = draw("Circle");
		clickAt(corner(10, 4));
		click(aDialog, "OK");
		aDialog = draw("Point");
		clickAt(corner(15.5, 4.5));
		click(aDialog, "OK");
		aDialog = draw("Free");
		drag(corner(2, 9), corner(5, 9), corner(5, 12), corner(2, 12));
		click(aDialog, "OK");
		aDialog = draw("Oval");
		clickAt(corner(10, 10));
		click(aDialog, "OK");
		aDialog = draw("Spline");
		clickAt(corner(14, 9));
		clickAt(corner(18, 9));
		clickAt(corner(16, 13));
		click(aDialog, "OK");
		onEdt(() -> null);
		// The type numbers follow the drawing type: square 1, circle 2, point 3, free 0, oval 4
		// and spline 5.
		assertEquals("R 1:1 R 2:2 R 3:3 R 4:0 R 5:4 R 6:5", names());
		// the square is centred on the corner of four pixels, the point lies in one pixel
		assertEquals(Set.of(new Point(5, 4), new Point(6, 4), new Point(5, 5), new Point(6, 5)), pixels(rois().get(0)));
		// Column 15.5 and row 4.5 is the centre of the pixel with 0-based column 15 and row 4,
		// which is 1-based (16, 5).
		assertEquals(Set.of(new Point(16, 5)), pixels(rois().get(2)));
		// stored ROIs are filled in translucent red over the grey image
		Color aFill = colorAt(render(), corner(5, 4));
		// Red must exceed green by more than 40, more than a grey pixel shows.
		assertTrue(aFill.getRed() > aFill.getGreen() + 40);
		List<Set<Point>> aPixels = allPixels();

		reopenSession();
		assertEquals("R 1:1 R 2:2 R 3:3 R 4:0 R 5:4 R 6:5", names());
		// After the session is opened again, each ROI covers the same image pixels as before.
		assertEquals(aPixels, allPixels());
	}

	@Test
	public void circleStaysRoundWhileOvalStretchesAndTheSizeFieldFollowsTheHandle() throws Exception
	{
		square(corner(5, 4));
		int aSide = bounds(rois().get(0)).width;
		JDialog aDialog = draw("Square");
		// With a size of 1200 typed in, the new square must come out twice as wide as the default
		// one, within 2 screen pixels.
		size(aDialog, "1200");
		clickAt(corner(12, 4));
		render();
		// the centre handle moves the ROI
		drag(corner(12, 4), corner(13, 5), corner(14, 6));
		click(aDialog, "OK");
		Rectangle aBig = bounds(rois().get(1));
		assertEquals(2 * aSide, aBig.width, 2);
		// After the drag the square's centre lies at column 14, where the drag ended.
		assertEquals(corner(14, 6).x, aBig.getCenterX(), 2);

		for (String aType : new String[] { "Circle", "Oval" })
		{
			aDialog = draw(aType);
			// A reference shape of the default size gives the diameter; the second shape of the
			// same type is drawn beside it and widened.
			clickAt(corner(aType.equals("Circle") ? 3 : 10, 11));
			click(aDialog, "OK");
			int aDiameter = bounds(rois().get(rois().size() - 1)).width;
			aDialog = draw(aType);
			JTextField aSize = find(aDialog, JTextField.class, f -> true);
			Point aCentre = corner(aType.equals("Circle") ? 6 : 14, 11);
			clickAt(aCentre);
			render();
			// the right handle of the ROI being drawn
			int aHandle = aCentre.x + aDiameter / 2;
			drag(new Point(aHandle, aCentre.y), new Point(aHandle + 10, aCentre.y), new Point(aHandle + 20, aCentre.y));
			// The size field follows the drag and shows more than 300 before OK.
			assertTrue(Float.parseFloat(aSize.getText()) > 300f);
			click(aDialog, "OK");
			Rectangle aShape = bounds(rois().get(rois().size() - 1));
			assertTrue(aShape.width > aDiameter + 30);
			// The circle's bounds stay square within one pixel, while the oval only gets wider.
			if (aType.equals("Circle"))
				assertEquals(aShape.width, aShape.height, 1);
			else
				assertTrue(aShape.width > aShape.height + 30);
		}

		// the crosshair navigation draws red lines across the image through the ROI being drawn
		aDialog = draw("Square");
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals("Crosshair")));
		clickAt(corner(10, 7));
		// The pixel sampled lies 7 columns right of the click, on the same row, where the
		// horizontal line crosses the image.
		Color aLine = colorAt(render(), new Point(corner(17, 7).x, corner(10, 7).y));
		assertTrue(aLine.getRed() > 200 && aLine.getGreen() < 50);
		click(aDialog, "Cancel");
		// Cancel adds nothing: the six ROIs are the two squares, two circles and two ovals drawn
		// earlier.
		assertEquals(6, rois().size());
	}

	@Test
	public void zeroSizeShapesAndSplinesOfTwoPointsAreNotAdded() throws Exception
	{
		JDialog aDialog = draw("Square");
		// A size of 0 gives an empty square, and a spline of two points is too short; neither may
		// be stored.
		size(aDialog, "0");
		clickAt(corner(5, 5));
		click(aDialog, "OK");
		aDialog = draw("Spline");
		clickAt(corner(5, 5));
		clickAt(corner(8, 8));
		click(aDialog, "OK");
		onEdt(() -> null);
		assertTrue(rois().isEmpty());
		// the next ROI still gets the first name
		square(corner(5, 5));
		assertEquals("R 1:1", names());
	}

	@Test
	public void invertSelectionMakesTheImageAreaMinusTheRois() throws Exception
	{
		// The square is centred on the centre of the 1-based pixel (6, 5) and covers it whole.
		square(corner(5.5, 4.5));
		square(corner(14, 10));
		render();
		// The expected shape is the image area minus each ROI shape.
		Area aExpected = new Area(panel().getImageArea());
		for (Roi aRoi : rois())
			aExpected.subtract(aRoi.getROIShape());
		menu("ROI", "Invert Selection");
		// Inverting replaces all ROIs with a single ROI of type 6, ARBITRARYSHAPEROI, named R 1.
		waitFor(() -> rois().size() == 1 && rois().get(0).getRoiType() == Roi.ARBITRARYSHAPEROI);
		assertEquals("R 1:6", names());
		// Area.equals compares the geometry itself, not the objects.
		assertTrue(aExpected.equals(rois().get(0).getROIShape()));
		Set<Point> aPixels = pixels(rois().get(0));
		// the pixel the first square covers whole is left out
		assertFalse(aPixels.contains(new Point(6, 5)));
		// The image corners (1, 1) and (20, 15) and a pixel between the squares stay inside.
		assertTrue(aPixels.contains(new Point(1, 1)) && aPixels.contains(new Point(20, 15)) && aPixels.contains(new Point(10, 8)));
	}

	@Test
	public void mergeUnitesTheSelectedRoisIntoOneAndNeedsTwo() throws Exception
	{
		square(corner(5, 4));
		JMenuItem aMerge = roiMenu("Merge");
		// Merge stays disabled with one ROI and turns on once there are two.
		assertFalse(aMerge.isEnabled());
		square(corner(6, 5));
		square(corner(14, 10));
		assertTrue(aMerge.isEnabled());
		render();
		Area aExpected = new Area(rois().get(0).getROIShape());
		aExpected.add(rois().get(1).getROIShape());
		// The merged ROI must cover exactly the union of the pixels of the two ROIs checked below.
		Set<Point> aUnion = new HashSet<>(pixels(rois().get(0)));
		aUnion.addAll(pixels(rois().get(1)));

		menu("ROI", "Merge");
		JDialog aDialog = dialog();
		check(aDialog, 0);
		click(aDialog, "OK");
		// With a single row checked, OK only shows the message and keeps the dialog open for the
		// next check.
		assertEquals("Please select at least two ROIs.", answer("OK"));
		check(aDialog, 0, 1);
		click(aDialog, "OK");
		waitFor(() -> rois().size() == 2);
		// The merged ROI becomes R 1 of type 6, and the square left out keeps its name R 3.
		assertEquals("R 1:6 R 3:1", names());
		assertTrue(aExpected.equals(rois().get(0).getROIShape()));
		assertEquals(aUnion, pixels(rois().get(0)));
		// the next ROI is named after the count of ROIs
		square(corner(10, 12));
		assertEquals("R 1:6 R 3:1 R 4:1", names());
	}

	@Test
	public void mergedRoisFollowShiftZoomRotateAndFlipAndAreKeptWithTheSession() throws Exception
	{
		square(corner(5, 4));
		square(corner(6, 5));
		square(corner(14, 10));
		menu("ROI", "Merge");
		JDialog aDialog = dialog();
		check(aDialog, 0, 1);
		click(aDialog, "OK");
		waitFor(() -> rois().size() == 2 && rois().get(0).getRoiType() == Roi.ARBITRARYSHAPEROI);
		List<Set<Point>> aPixels = allPixels();
		Rectangle aBefore = bounds(rois().get(0));
		// Each shift, zoom, rotation and flip is later undone by its opposite in reverse order;
		// after every step the ROI must cover the same image pixels.
		String[][] aSteps = { { "Shift Right" }, { "Shift Down" }, { "Zoom In" }, { "Image", "Rotate", "Clockwise" },
			{ "Image", "Flip", "Horizontal" }, { "Image", "Flip", "Vertical" }, { "Image", "Flip", "Vertical" },
			{ "Image", "Flip", "Horizontal" }, { "Image", "Rotate", "Anticlockwise" }, { "Zoom Out" }, { "Shift Up" }, { "Shift Left" } };
		for (String[] aStep : aSteps)
		{
			if (aStep.length == 1)
				press(find(TopFrame.ACTIVE_FRAME.getImageParametersPanel(), AbstractButton.class, b -> aStep[0].equals(b.getToolTipText())));
			else
				menu(aStep);
			assertEquals(String.join(" ", aStep), aPixels, allPixels());
		}
		// After the whole round trip the merged ROI's centre is back within 2 screen pixels.
		assertEquals(aBefore.getCenterX(), bounds(rois().get(0)).getCenterX(), 2);

		reopenSession();
		assertEquals("R 1:6 R 3:1", names());
		assertEquals(aPixels, allPixels());
	}

	@Test
	public void renameRefusesEmptyAndDuplicateNames() throws Exception
	{
		square(corner(5, 4));
		square(corner(14, 10));
		menu("ROI", "Rename Label");
		JDialog aDialog = dialog();
		// The rename table has a single editable column of names.
		JTable aTable = find(aDialog, JTable.class, t -> t.getColumnCount() == 1 && t.isCellEditable(0, 0));
		// Blank, the name of the first ROI, then a padded name; the first two give the messages
		// shown, and the last is stored trimmed as "Tumour".
		String[][] aCases = { { "  ", "Please enter a valid ROI name." }, { "R 1", "ROI Name already exist on S.No " }, { " Tumour ", null } };
		for (String[] aCase : aCases)
		{
			// The edit runs through later, as stopping the edit can show a modal message that this
			// thread must answer.
			later(() -> {
				aTable.editCellAt(1, 0);
				((JTextField) aTable.getEditorComponent()).setText(aCase[0]);
				aTable.getCellEditor().stopCellEditing();
			});
			if (aCase[1] != null)
				assertEquals(aCase[1], answer("OK"));
		}
		click(aDialog, "OK");
		onEdt(() -> null);
		assertEquals("R 1:1 Tumour:1", names());
	}

	@Test
	public void displayOptionsSetModeColourAndListAndResetRestoresTheDialog() throws Exception
	{
		square(corner(5, 4));
		square(corner(14, 10));
		menu("ROI", "Display Options");
		JDialog aDialog = dialog();
		check(aDialog, 0, 1);
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals("Outline")));
		press(find(aDialog, JCheckBox.class, b -> b.getText().equals("Display ROI List on Tissue Image")));
		// The colour button is the first button with an icon and no text.
		press(findAll(aDialog, AbstractButton.class, b -> b.getText().isEmpty() && b.getIcon() != null).get(0));
		JDialog aChooser = dialog();
		onEdt(() -> {
			find(aChooser, JColorChooser.class, c -> true).setColor(Color.GREEN);
			return null;
		});
		click(aChooser, "OK");
		click(aDialog, "OK");
		onEdt(() -> null);
		BufferedImage aImage = render();
		Rectangle aSquare = bounds(rois().get(1));
		// outlined in green, the inside shows the grey image
		assertEquals(Color.GREEN, colorAt(aImage, new Point(aSquare.x, (int) aSquare.getCenterY())));
		assertTrue(isGrey(colorAt(aImage, new Point((int) aSquare.getCenterX() - 5, (int) aSquare.getCenterY() + 5))));
		for (Roi aRoi : rois())
			assertEquals(aRoi.getRoiName(), List.of(true, Color.GREEN, true), List.of(aRoi.getOutlineColorMode(), aRoi.getRoiColor(), aRoi.isDisplayRoiOnImage()));

		menu("ROI", "Display Options");
		aDialog = dialog();
		JRadioButton aTransparent = find(aDialog, JRadioButton.class, b -> b.getText().equals("Transparent Color"));
		// The dialog opened again shows the mode and list setting just applied.
		assertFalse(aTransparent.isSelected());
		assertTrue(find(aDialog, JCheckBox.class, b -> b.getText().equals("Display ROI List on Tissue Image")).isSelected());
		check(aDialog, 1);
		click(aDialog, "Reset");
		assertTrue(aTransparent.isSelected());
		// Reset selects Transparent Color again and checks row 0 alone, undoing the check of row 1
		// made just before.
		assertEquals(List.of(true, false), List.of(checkTable(aDialog).getValueAt(0, 0), checkTable(aDialog).getValueAt(1, 0)));
		click(aDialog, "Cancel");
	}

	@Test
	public void maskingBlacksOutTheImageOutsideTheRoisUntilUnmask() throws Exception
	{
		square(corner(5, 4));
		// A point in the pixel at 0-based column 3 and row 10, far from the square.
		Point aOutside = corner(3.5, 10.5);
		Color aBefore = colorAt(render(), aOutside);
		assertNotEquals(Color.BLACK, aBefore);
		menu("ROI", "Masking");
		BufferedImage aMasked = render();
		assertEquals(Color.BLACK, colorAt(aMasked, aOutside));
		assertNotEquals(Color.BLACK, colorAt(aMasked, corner(5, 4)));
		// While the image is masked, Masking is disabled.
		assertFalse(roiMenu("Masking").isEnabled());

		mouse(MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON3_MASK, aOutside.x, aOutside.y);
		// The right click opens a popup; its Unmask item is searched in the frame's layered pane.
		JMenuItem aUnmask = onEdt(() -> find(frame().getLayeredPane(), JMenuItem.class, m -> "Unmask".equals(m.getText())));
		assertTrue(aUnmask.isShowing() && aUnmask.isEnabled());
		press(aUnmask);
		onEdt(() -> {
			// Pressing the item leaves the popup's selection path set, so it is cleared here.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		// After Unmask the outside pixel has its earlier colour again and Masking is enabled.
		assertEquals(aBefore, colorAt(render(), aOutside));
		assertTrue(roiMenu("Masking").isEnabled());
	}

	@Test
	public void maskingWhileTheSpectrumCrosshairIsInsideAnRoiShowsNoMessage() throws Exception
	{
		// Plot Spectrum puts its crosshair at the centre of the image, which the square covers
		square(corner(10, 7.5));
		menu("Analyze", "Plot Spectrum");
		JDialog aSpectrum = dialog();
		waitFor(() -> frame().getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum());
		// The crosshair point must lie inside the square for this case to be tested.
		assertTrue(rois().get(0).getROIShape().contains(panel().getPlotSpectrumX(), panel().getPlotSpectrumY()));
		menu("ROI", "Masking");
		// the message box would be queued behind the menu action
		onEdt(() -> null);
		List<String> aMessages = onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
			.flatMap(w -> findAll(w, JOptionPane.class, p -> true).stream()).map(p -> String.valueOf(p.getMessage())).collect(Collectors.toList()));
		assertEquals(List.of(), aMessages);
		assertTrue(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked());
		onEdt(() -> {
			aSpectrum.dispose();
			return null;
		});
	}

	@Test
	public void removeAsksForAChoiceAndUnmasksWhenNoRoiIsLeft() throws Exception
	{
		square(corner(5, 4));
		square(corner(10, 8));
		square(corner(14, 10));
		menu("ROI", "Masking");
		menu("ROI", "Remove");
		JDialog aDialog = dialog();
		click(aDialog, "Deselect all");
		click(aDialog, "OK");
		// With every row cleared, OK only shows the message.
		assertEquals("Please select at least one ROI to remove!!", answer("OK"));
		check(aDialog, 1);
		click(aDialog, "OK");
		onEdt(() -> null);
		// Checking row 1 removes R 2 alone, and masking stays on while ROIs are left.
		assertEquals("R 1:1 R 3:1", names());
		assertTrue(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked());

		menu("ROI", "Remove");
		aDialog = dialog();
		click(aDialog, "Select all");
		click(aDialog, "OK");
		onEdt(() -> null);
		assertTrue(rois().isEmpty());
		// Removing the last ROI also clears the mask and disables Remove.
		assertFalse(TopFrame.ACTIVE_FRAME.getImageEditingParameters().isROIMasked());
		assertFalse(roiMenu("Remove").isEnabled());
	}

	/** The seven statistics values shown for the ROI column (0-based), as the labels read. */
	public static List<String> statistics(JDialog theDialog, int theRoi)
	{
		List<String> aTexts = findAll(theDialog, JLabel.class, l -> true).stream().map(l -> l.getText().trim()).collect(Collectors.toList());
		// Each ROI column takes eight labels after the two that follow "Sum Intensity". Example:
		// with "Sum Intensity" at index 6, ROI 0 reads labels 8 to 14 and ROI 1 labels 16 to 22.
		int aStart = aTexts.indexOf("Sum Intensity") + 2 + 8 * theRoi;
		return aTexts.subList(aStart, aStart + 7);
	}

	/** No. of pixels, mean, median, sample SD, min, max and sum of the intensities of the scans at the m/z index. */
	private static List<String> expected(List<Integer> theScans, int theMbyZIndex)
	{
		DataFileHeaderInfo aHeader = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		float[] aValues = new float[theScans.size()];
		for (int i = 0; i < aValues.length; i++)
			aValues[i] = DBModuleFactory.getDataFileModule().getIntensityForScanNoAndMbyIndex(aHeader, theScans.get(i), theMbyZIndex);
		return expected(aValues);
	}

	/** No. of pixels, mean, median, sample SD, min, max and sum of the values, as the labels read. */
	public static List<String> expected(float[] theValues)
	{
		float[] aValues = theValues.clone();
		// A sorted copy gives the minimum, maximum and median without changing the caller's array.
		Arrays.sort(aValues);
		float aSum = 0;
		for (float aValue : aValues)
			aSum += aValue;
		float aMean = aSum / aValues.length;
		double aSquares = 0;
		for (float aValue : aValues)
			aSquares += Math.pow(aValue - aMean, 2);
		int n = aValues.length;
		// An even count averages the two middle values. Example: 10, 20, 30, 40 give n 4, mean 25,
		// median (20 + 30) / 2 = 25, sample SD sqrt(500 / 3) = 12.91, min 10, max 40 and sum 100.
		float aMedian = n % 2 == 0 ? (aValues[n / 2 - 1] + aValues[n / 2]) / 2 : aValues[n / 2];
		// "#.##" keeps up to two decimals and drops trailing zeros, so 25.0 reads "25"; a single
		// value gets SD 0 instead of dividing by zero.
		DecimalFormat aFormat = new DecimalFormat("#.##");
		return List.of("" + n, aFormat.format(aMean), aFormat.format(aMedian), aFormat.format(n > 1 ? Math.sqrt(aSquares / (n - 1)) : 0),
			aFormat.format(aValues[0]), aFormat.format(aValues[n - 1]), aFormat.format(aSum));
	}

	/** The scans of the four pixels around the corner (column, row) of pixel cells. */
	private static List<Integer> scansAround(int theColumn, int theRow)
	{
		DataFileHeaderInfo aHeader = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		List<Integer> aScans = new ArrayList<>();
		// Columns x and x + 1 by rows y and y + 1, through the header's scan numbering; (5, 4)
		// gives the four pixels the square at that corner covers.
		for (int x = theColumn; x <= theColumn + 1; x++)
			for (int y = theRow; y <= theRow + 1; y++)
				aScans.add(aHeader.getScanNumber(x, y));
		return aScans;
	}

	private static JDialog openSpectrumOfRois() throws Exception
	{
		// Always two ROIs: the default square at corner (5, 4), named R 1, and a point in the
		// 1-based pixel (16, 10), named R 2.
		square(corner(5, 4));
		JDialog aDialog = draw("Point");
		clickAt(corner(15.5, 9.5));
		click(aDialog, "OK");
		menu("Analyze", "Plot Spectrum of ROI");
		return dialog();
	}

	@Test
	public void spectrumOfRoisAveragesTheirPixelsAndOkAppliesTheChangedMbyZ() throws Exception
	{
		JDialog aDialog = openSpectrumOfRois();
		List<Integer> aSquare = scansAround(5, 4);
		List<Integer> aPoint = List.of(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getScanNumber(16, 10));
		assertEquals(expected(aSquare, 0), statistics(aDialog, 0));
		assertEquals(expected(aPoint, 0), statistics(aDialog, 1));
		PlotSpectrumOfROIDlg aSpectra = frame().getMVImageManager().getPlotSpectrumOfROIDlg();
		XYDataset aSuperimposed = aSpectra.getSuperimposedChartPanel().getChartPanel().getChart().getXYPlot().getDataset();
		assertEquals(2, aSuperimposed.getSeriesCount());
		// The m/z axis holds 32 values from 100 to 410 in steps of 10; each series value is the
		// mean intensity of its ROI at that index.
		for (int k = 0; k < 32; k++)
		{
			assertEquals(100 + 10 * k, aSuperimposed.getXValue(0, k), 0.001);
			assertEquals(Float.parseFloat(expected(aSquare, k).get(1)), aSuperimposed.getYValue(0, k), 0.01);
			assertEquals(Float.parseFloat(expected(aPoint, k).get(1)), aSuperimposed.getYValue(1, k), 0.01);
		}
		// window 1 shows the ROI chosen in its list
		JComboBox<?> aWindow1 = findAll(aDialog, JComboBox.class, c -> true).get(0);
		onEdt(() -> {
			aWindow1.setSelectedIndex(1);
			return null;
		});
		assertTrue(findAll(aDialog, JLabel.class, l -> l.getText().equals("Position : [ 0.0, 0.0 ], # R 2")).size() == 2);
		// maximize of the superimposed chart
		press(findAll(aDialog, AbstractButton.class, b -> "Superimposed Plot Spectrum of ROIs".equals(b.getActionCommand())).get(0));
		JDialog aMaximized = dialog();
		assertEquals("Superimposed Plot Spectrum of ROIs", aMaximized.getTitle());
		onEdt(() -> {
			aMaximized.dispose();
			return null;
		});

		// its own image steps to the next m/z; the frame keeps its m/z until OK
		int[] aImage = onEdt(() -> aSpectra.get2DImagePanel().getBufferedImage().getRGB(0, 0, 400, 300, null, 0, 400));
		press(find(aDialog, AbstractButton.class, b -> "Change m/z by >".equals(b.getToolTipText())));
		// The dialog's m/z becomes 110.0 and the statistics follow m/z index 1, while the frame
		// stays at 100 until OK.
		waitFor(() -> aSpectra.getMZTextField().getText().equals("110.0") && statistics(aDialog, 0).equals(expected(aSquare, 1)));
		assertFalse(Arrays.equals(aImage, onEdt(() -> aSpectra.get2DImagePanel().getBufferedImage().getRGB(0, 0, 400, 300, null, 0, 400))));
		assertEquals(100f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		click(aDialog, "OK");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue() == 110f);
		assertEquals("110.0", TopFrame.ACTIVE_FRAME.getImageParametersPanel().getMZTextField().getText());
	}

	/** Clicks the export button and answers its file chooser with the filter and file. */
	private static void export(JDialog theDialog, String theButton, String theFilter, File theFile) throws Exception
	{
		click(theDialog, theButton);
		JFileChooser aChooser = find(dialog(), JFileChooser.class, c -> true);
		onEdt(() -> {
			// Picks the filter whose description matches; with no match the chooser keeps its
			// current filter.
			for (FileFilter aFileFilter : aChooser.getChoosableFileFilters())
				if (aFileFilter.getDescription().equals(theFilter))
					aChooser.setFileFilter(aFileFilter);
			aChooser.setSelectedFile(theFile);
			aChooser.approveSelection();
			return null;
		});
		onEdt(() -> null);
	}

	@Test
	public void exportsWriteTheStatisticsTableShownAndTheSpectraOfTheRois() throws Exception
	{
		JDialog aDialog = openSpectrumOfRois();
		List<String> aR1 = statistics(aDialog, 0);
		List<String> aR2 = statistics(aDialog, 1);
		String[] aRows = { "No. of Pixels", "Mean", "Median", "Standard Deviation", "Min. Intensity", "Max. Intensity", "Sum Intensity" };
		File aDir = Files.createTempDirectory("roi-statistics").toFile();
		for (String aFilter : new String[] { "HTML File (*.html)", "MS Excel (*.xls)", "CSV File (*.csv)" })
		{
			export(aDialog, "Export Statistics", aFilter, new File(aDir, "stats"));
			// The extension is read from the description, for example "HTML File (*.html)" gives
			// "html".
			String aExtension = aFilter.substring(aFilter.lastIndexOf('.') + 1, aFilter.length() - 1);
			File aFile = new File(aDir, "stats." + aExtension);
			List<List<String>> aTable = new ArrayList<>();
			if (aExtension.equals("xls"))
				try (HSSFWorkbook aBook = new HSSFWorkbook(new FileInputStream(aFile)))
				{
					HSSFSheet aSheet = aBook.getSheetAt(0);
					// Rows 11 to 17 of the first sheet hold the seven statistics rows, each with
					// its label and two ROI values as text.
					for (int r = 11; r <= 17; r++)
						aTable.add(List.of(aSheet.getRow(r).getCell(0).getStringCellValue(), aSheet.getRow(r).getCell(1).getStringCellValue(), aSheet.getRow(r).getCell(2).getStringCellValue()));
				}
			else
			{
				String aText = new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
				// The CSV file is split at tabs too; the HTML turns each table row into a line,
				// ends each cell with a tab and drops the remaining tags.
				for (String aLine : (aExtension.equals("csv") ? aText : aText.replaceAll("<TR[^>]*>", "\n").replaceAll("</TD>", "\t").replaceAll("<[^>]*>", "")).split("\n"))
				{
					List<String> aCells = Arrays.stream(aLine.split("\t")).map(String::trim).filter(c -> !c.isEmpty()).collect(Collectors.toList());
					// Only lines of three cells starting with a statistics label count, which
					// skips headers and other text.
					if (aCells.size() == 3 && Arrays.asList(aRows).contains(aCells.get(0)))
						aTable.add(aCells);
				}
				if (aExtension.equals("html"))
					assertTrue(new File(aDir, "stats/stats.gif").exists());
			}
			List<List<String>> aShown = new ArrayList<>();
			for (int i = 0; i < aRows.length; i++)
				aShown.add(List.of(aRows[i], aR1.get(i), aR2.get(i)));
			assertEquals(aExtension, aShown, aTable.stream().map(r -> r.stream().map(String::trim).collect(Collectors.toList())).collect(Collectors.toList()));
		}
		export(aDialog, "Export Spectrum List", "Text File (*.txt)", new File(aDir, "spectra"));
		List<String> aLines = Files.readAllLines(new File(aDir, "spectra.txt").toPath());
		// The spectrum list starts with a header of m/z and the ROI names, then the mean of each
		// ROI at m/z 100.
		assertEquals(List.of("\tm/z\tR 1\tR 2\t", "\t100.0\t" + Float.parseFloat(aR1.get(1)) + "\t" + Float.parseFloat(aR2.get(1))), aLines.subList(0, 2));
		// One header line plus one line for each of the 32 m/z values.
		assertEquals(33, aLines.size());
		export(aDialog, "Export Spectrum", "JPEG Image Files (*.jpeg, *.jpg)", new File(aDir, "spectra"));
		assertTrue(ImageIO.read(new File(aDir, "spectra.jpg")).getWidth() > 100);
		click(aDialog, "Cancel");
	}
}
