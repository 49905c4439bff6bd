/*
 * Drives the running program with synthetic Swing mouse events, menu and button clicks, then
 * checks the spectrum dialog's chart, the image parameters, the extracted frames and the exported
 * files against what DBModuleFactory's data module returns for the same scans. Static helpers
 * build and dispatch mouse events through onEdt, find components by type and predicate, turn m/z
 * values into chart pixels through the chart's screen data area, and poll with waitFor for results
 * that arrive later, such as written files or new frames. Because the program is started once for
 * the class, all tests share its state. Several tests therefore undo what they change: the locale,
 * the selected session, added frames and open plot dialogs.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.filechooser.FileFilter;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.DataFileModule;
import com.braderen.product.gui.TopFrame;

/**
 * The spectrum of a pixel on the demo data (20 x 15 pixels, m/z 100, 110, ... 410): plotting,
 * scrolling the image's m/z from the chart, extracting ion images over an m/z band, and exporting
 * the spectrum as a picture and as a data list. Its helpers for the mouse, the event thread and
 * the exports serve HistogramTest as well.
 */
public class SpectrumTest
{
	/**
	 * Runs once before any test, so every test works on the same program instance and sees
	 * whatever the previous test left selected or open.
	 */
	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
	}

	/**
	 * Builds a single-click event with popupTrigger false; the button is chosen from the
	 * modifiers. BUTTON1_MASK gives BUTTON1, 0 gives NOBUTTON (used for plain moves), and any
	 * other mask gives BUTTON3, so popup's BUTTON3_MASK press arrives as a right-button press.
	 */
	private static MouseEvent event(Component theTarget, int theId, int theX, int theY, int theModifiers)
	{
		int aButton = theModifiers == InputEvent.BUTTON1_MASK ? MouseEvent.BUTTON1 : theModifiers == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON3;
		return new MouseEvent(theTarget, theId, System.currentTimeMillis(), theModifiers, theX, theY, 1, false, aButton);
	}

	/**
	 * dispatchEvent processes the event synchronously inside the onEdt job, so the target's
	 * listeners have run by the time this returns; drag's release is the exception and is queued
	 * instead.
	 */
	static void mouse(Component theTarget, int theId, int theX, int theY, int theModifiers) throws Exception
	{
		onEdt(() -> {
			theTarget.dispatchEvent(event(theTarget, theId, theX, theY, theModifiers));
			return null;
		});
	}

	/** Plots the spectrum through the Analyze menu; Frame 1 (the tissue image) is selected first. */
	private static PlotSpectrumDlg openPlot() throws Exception
	{
		// A left press near the top left corner of Frame 1 makes it the selected panel, whose
		// pixel the plot starts from.
		OpticalImagePanel aPanel = framePanel(1);
		mouse(aPanel, MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_MASK);
		menu("Analyze", "Plot Spectrum");
		dialog();
		// The dialog is read back from the image manager rather than taken from dialog(), which
		// returns it typed as a plain JDialog.
		PlotSpectrumDlg aPlot = frame().getMVImageManager().getPlotSpectrumDlg();
		// mouse positions on the chart are read through the data area of its last paint
		waitFor(() -> aPlot.isAnalysingPlotSpectrum() && chartMiddleY(aPlot.getSpectrumPanel().getChartPanel()) > 0);
		return aPlot;
	}

	/**
	 * Sends WINDOW_CLOSING as the title bar's close button would, so the window's own closing
	 * handlers run instead of a bare dispose; the first test relies on this to re-enable the Plot
	 * Spectra action.
	 */
	static void close(Window theWindow) throws Exception
	{
		onEdt(() -> {
			theWindow.dispatchEvent(new WindowEvent(theWindow, WindowEvent.WINDOW_CLOSING));
			return null;
		});
	}

	private static OpticalImagePanel framePanel(int theFrameNumber)
	{
		// Frame numbers start at 1 for the tissue image; an extracted ion image lands in Frame 2
		// in the tests below.
		return find(TopFrame.ACTIVE_FRAME.getImagePanelFrameView(), OpticalImagePanel.class, p -> p.getFrameViewFrameNumber() == theFrameNumber);
	}

	/**
	 * The x pixel of an m/z value on the chart, read on the event thread: a paint there refills the
	 * data area the position comes from.
	 */
	private static int chartX(SpectrumChartPanel theChart, double theMbyZ)
	{
		XYPlot aPlot = theChart.getChart().getXYPlot();
		// valueToJava2D maps the m/z onto the data area along the domain axis edge; the cast
		// truncates, so a dragged position can be up to a pixel short, which the tests absorb with
		// a tolerance of 1 m/z.
		return edt(() -> (int) aPlot.getDomainAxis().valueToJava2D(theMbyZ, theChart.getScreenDataArea(), aPlot.getDomainAxisEdge()));
	}

	private static int chartMiddleY(SpectrumChartPanel theChart)
	{
		// openPlot polls this until it is positive, taking that as the sign that the chart has a
		// painted data area to measure.
		return edt(() -> (int) theChart.getScreenDataArea().getCenterY());
	}

	/**
	 * Wraps onEdt's checked exceptions in a RuntimeException so the call fits inside lambdas and
	 * helpers such as chartX that declare no exceptions.
	 */
	static <T> T edt(Callable<T> theJob)
	{
		try
		{
			return onEdt(theJob);
		}
		catch (Exception theExc)
		{
			throw new RuntimeException(theExc);
		}
	}

	/** Drags down the chart from one m/z to another; the release may open a modal dialog. */
	private static void drag(SpectrumChartPanel theChart, double theFrom, double theTo) throws Exception
	{
		// The press and the drag sit 20 pixels above and below the middle, so the dragged
		// rectangle has both width and height inside the data area.
		int aY = chartMiddleY(theChart);
		mouse(theChart, MouseEvent.MOUSE_PRESSED, chartX(theChart, theFrom), aY - 20, InputEvent.BUTTON1_MASK);
		mouse(theChart, MouseEvent.MOUSE_DRAGGED, chartX(theChart, theTo), aY + 20, InputEvent.BUTTON1_MASK);
		MouseEvent aRelease = event(theChart, MouseEvent.MOUSE_RELEASED, chartX(theChart, theTo), aY + 20, InputEvent.BUTTON1_MASK);
		// The release is queued with later instead of run through onEdt, so a modal dialog it
		// opens does not hold up the test thread; the empty onEdt job then lets the queued release
		// be processed before the caller looks for that dialog.
		later(() -> theChart.dispatchEvent(aRelease));
		onEdt(() -> null);
	}

	/** Opens the chart's popup menu with the right button and clicks its item. */
	private static void popup(SpectrumChartPanel theChart, String theItem) throws Exception
	{
		// The fixed point 200, 150 is taken to lie inside the chart panel.
		mouse(theChart, MouseEvent.MOUSE_PRESSED, 200, 150, InputEvent.BUTTON3_MASK);
		JMenuItem aItem = null;
		// A popup menu may be shown in a window of its own, so every window is searched; when
		// several showing items match, the last one found is kept.
		for (Window aWindow : Window.getWindows())
			for (JMenuItem aFound : findAll(aWindow, JMenuItem.class, i -> i.isShowing() && theItem.equals(i.getText())))
				aItem = aFound;
		press(aItem);
		onEdt(() -> {
			// Clears the menu path so no menu stays open to take the next click or popup.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}

	/** Answers the next save chooser: picks the filter by its description, types the name and clicks Save. */
	static void save(String theFilter, String theName) throws Exception
	{
		JFileChooser aChooser = find(dialog(), JFileChooser.class, c -> true);
		onEdt(() -> {
			// The filter is matched on its exact description; when none matches, the chooser keeps
			// its current filter.
			for (FileFilter aFilter : aChooser.getChoosableFileFilters())
				if (aFilter.getDescription().equals(theFilter))
					aChooser.setFileFilter(aFilter);
			// The first text field in the chooser is taken as the file name field.
			find(aChooser, JTextField.class, c -> true).setText(theName);
			return null;
		});
		// The approve button's label is read from the chooser itself, so the click finds Save
		// whatever text it carries.
		click(aChooser, aChooser.getApproveButtonText());
	}

	static File output(String theName) throws Exception
	{
		// The program writes exports under Output in the working directory; the extension comes
		// from the chosen filter, e.g. "spectrum" saved as spectrum.jpg.
		File aFile = new File(itsWorkDir, "Output/" + theName);
		// Existence only shows the file was created, not that writing is finished, which is why
		// workbook retries its parse.
		waitFor(aFile::exists);
		return aFile;
	}

	/** Reads the workbook once the program's worker thread has written it. */
	static HSSFWorkbook workbook(File theFile) throws Exception
	{
		AtomicReference<HSSFWorkbook> aBook = new AtomicReference<>();
		// A partly written file fails to parse and returns false, so the loop keeps reading until
		// a whole workbook opens; the AtomicReference carries it out of the lambda.
		waitFor(() -> {
			try (FileInputStream aIn = new FileInputStream(theFile))
			{
				aBook.set(new HSSFWorkbook(aIn));
				return true;
			}
			catch (Exception theExc)
			{
				return false;
			}
		});
		return aBook.get();
	}

	private static DataFileHeaderInfo header()
	{
		// The header identifies the active frame's data file to the data module, which needs it
		// for every scan lookup.
		return TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
	}

	private static float[] series(XYDataset theDataset, boolean isX)
	{
		// Only series 0 is read, and each double is narrowed to float so it can be compared with
		// delta 0 to the data module's float arrays.
		float[] aValues = new float[theDataset.getItemCount(0)];
		for (int i = 0; i < aValues.length; i++)
			aValues[i] = (float) (isX ? theDataset.getXValue(0, i) : theDataset.getYValue(0, i));
		return aValues;
	}

	/** The relative intensities (0..255) of the frame's image, one per scan. */
	private static List<Integer> image(int theFrameNumber)
	{
		MVNodeDetailInfo aInfo = (MVNodeDetailInfo) TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().get(theFrameNumber);
		List<Integer> aValues = new ArrayList<>();
		for (Object aCoordinate : aInfo.getReConstituteImageInfo().getImageCoordinateList())
			aValues.add((int) ((ImageCoordinate) aCoordinate).getRelativeIntensity());
		return aValues;
	}

	/** Opens a plot, drags over m/z 195..235 in Extract Ion Image mode and returns the input dialog. */
	private static JDialog extractIonImage() throws Exception
	{
		// The drag from 195 to 235 takes in the peaks at m/z 200, 210, 220 and 230, indices 10 to
		// 13, since peak i lies at 100 + 10 * i.
		PlotSpectrumDlg aPlot = openPlot();
		click(aPlot, "Extract Ion Image");
		drag(aPlot.getSpectrumPanel().getChartPanel(), 195, 235);
		return dialog();
	}

	private static boolean isShowing(Class<?> theType)
	{
		for (Window aWindow : Window.getWindows())
			if (theType.isInstance(aWindow) && aWindow.isShowing())
				return true;
		return false;
	}

	/** Clicks the session's row in the project tree. */
	private static void selectSession(String theName) throws Exception
	{
		JTree aTree = frame().getProjectGUIPanel().getProjectTreePanel().getProjectTree();
		// Every row whose text equals the name is clicked at its centre; the wait then confirms
		// the active node changed.
		for (int aRow = 0; aRow < aTree.getRowCount(); aRow++)
			if (aTree.getPathForRow(aRow).getLastPathComponent().toString().equals(theName))
			{
				Rectangle aBounds = aTree.getRowBounds(aRow);
				mouse(aTree, MouseEvent.MOUSE_CLICKED, (int) aBounds.getCenterX(), (int) aBounds.getCenterY(), InputEvent.BUTTON1_MASK);
			}
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals(theName));
	}

	private static void choose(JDialog theDialog, int theCombo, String theItem) throws Exception
	{
		// Combos are indexed in component order: 0 is the analysis mode and 1 the output target,
		// as the tests use them. On a non-editable combo, setSelectedItem ignores an item that is
		// not in its list.
		JComboBox<?> aCombo = findAll(theDialog, JComboBox.class, c -> true).get(theCombo);
		onEdt(() -> {
			aCombo.setSelectedItem(theItem);
			return null;
		});
	}

	@Test
	public void plotSpectrumShowsTheClickedPixelsSpectrumAndZooms() throws Exception
	{
		PlotSpectrumDlg aPlot = openPlot();
		SpectrumChartPanel aChart = aPlot.getSpectrumPanel().getChartPanel();
		XYPlot aXYPlot = aChart.getChart().getXYPlot();
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		// the centre pixel first, with the red crosshair at the panel's centre
		assertEquals("X : 10  Y : 9  #Scan : 170", aPlot.getStatusBar().getText());
		assertArrayEquals(aData.getMbyZValues(header(), 170), series(aXYPlot.getDataset(), true), 0f);
		assertArrayEquals(aData.getIntensityValues(header(), 170), series(aXYPlot.getDataset(), false), 0f);
		OpticalImagePanel aPanel = framePanel(1);
		assertEquals(aPanel.getPreferredSize().width / 2, aPanel.getPlotSpectrumX());
		// a click in the top left part of another pixel (image point 292, 288 of the pixel drawn
		// over 280..320 at scale 40) replots that pixel and moves the crosshair there
		mouse(aPanel, MouseEvent.MOUSE_CLICKED, 390, 300, InputEvent.BUTTON1_MASK);
		assertEquals("X : 8  Y : 8  #Scan : 148", aPlot.getStatusBar().getText());
		float[] aIntensities = aData.getIntensityValues(header(), 148);
		assertArrayEquals(aIntensities, series(aXYPlot.getDataset(), false), 0f);
		// The crosshair keeps the clicked point itself, 390, 300, not the centre of the pixel.
		assertEquals(390, aPanel.getPlotSpectrumX());
		assertEquals(300, aPanel.getPlotSpectrumY());
		// the three most intense peaks carry their m/z as label, until the popup hides them
		SpectrumLineRenderer aRenderer = (SpectrumLineRenderer) aXYPlot.getRenderer();
		float[] aSorted = aIntensities.clone();
		Arrays.sort(aSorted);
		for (int i = 0; i < aIntensities.length; i++)
		{
			// A label is shown exactly when the intensity reaches the third highest value, so ties
			// at that value would show more than three labels.
			assertEquals(aIntensities[i] >= aSorted[aSorted.length - 3], aRenderer.isItemLabelVisible(0, i));
			if (aRenderer.isItemLabelVisible(0, i))
				assertEquals(String.valueOf(100 + 10 * i), aRenderer.getItemLabelGenerator(0, i).generateLabel(aXYPlot.getDataset(), 0, i));
		}
		popup(aChart, "Hide m/z value labels");
		// Indices 0 and 31 are the first and last of the 32 peaks, m/z 100 and 410.
		assertFalse(aRenderer.isItemLabelVisible(0, 0) || aRenderer.isItemLabelVisible(0, 31));
		// Zoom Spectrum mode: a drag zooms the chart to the dragged m/z range
		click(aPlot, "Zoom Spectrum");
		drag(aChart, 150, 250);
		assertEquals(150, aXYPlot.getDomainAxis().getLowerBound(), 1);
		assertEquals(250, aXYPlot.getDomainAxis().getUpperBound(), 1);
		close(aPlot);
		assertTrue(frame().getPlotSpectraAction().isEnabled());
	}

	@Test
	public void plotSpectrumShowsTheSpectrumUnderACommaLocale() throws Exception
	{
		Locale aLocale = Locale.getDefault();
		// German formats decimals with a comma, so this checks that the plotted values do not
		// depend on locale-specific number formatting.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			PlotSpectrumDlg aPlot = openPlot();
			XYDataset aDataset = aPlot.getSpectrumPanel().getChartPanel().getChart().getXYPlot().getDataset();
			// The scan is read from the status bar text after "#Scan : " instead of assuming 170.
			int aScan = Integer.parseInt(aPlot.getStatusBar().getText().replaceAll(".*#Scan : ", ""));
			DataFileModule aData = DBModuleFactory.getDataFileModule();
			assertArrayEquals(aData.getMbyZValues(header(), aScan), series(aDataset, true), 0f);
			assertArrayEquals(aData.getIntensityValues(header(), aScan), series(aDataset, false), 0f);
			close(aPlot);
		}
		finally
		{
			// Restored in finally so the later tests run under the original locale even when an
			// assertion fails.
			Locale.setDefault(aLocale);
		}
	}

	@Test
	public void scrollMbyZFollowsTheMouseUntilLocked() throws Exception
	{
		PlotSpectrumDlg aPlot = openPlot();
		SpectrumChartPanel aChart = aPlot.getSpectrumPanel().getChartPanel();
		click(aPlot, "Scroll m/z");
		int aY = chartMiddleY(aChart);
		// Modifiers 0 make this a plain move with no button, which is what Scroll m/z follows.
		mouse(aChart, MouseEvent.MOUSE_MOVED, chartX(aChart, 212), aY, 0);
		// the image shows the first m/z at or above the one under the mouse
		assertEquals(220f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		assertEquals("220.0", TopFrame.ACTIVE_FRAME.getImageParametersPanel().getMZTextField().getText());
		popup(aChart, "Lock m/z");
		// Locking adds a single foreground domain marker; the list is copied before it is counted.
		List<?> aMarkers = new ArrayList<>(aChart.getChart().getXYPlot().getDomainMarkers(Layer.FOREGROUND));
		assertEquals(1, aMarkers.size());
		// While locked, moving to 300 leaves the image at 220.
		mouse(aChart, MouseEvent.MOUSE_MOVED, chartX(aChart, 300), aY, 0);
		assertEquals(220f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		// Choosing Scroll m/z in the popup unlocks; 300 is itself a peak, so the image moves to
		// exactly 300.
		popup(aChart, "Scroll m/z");
		mouse(aChart, MouseEvent.MOUSE_MOVED, chartX(aChart, 300), aY, 0);
		assertEquals(300f, TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(), 0f);
		// Unlocking removes the marker, and the plot then has no foreground marker list at all,
		// hence null rather than an empty list.
		assertNull(aChart.getChart().getXYPlot().getDomainMarkers(Layer.FOREGROUND));
		close(aPlot);
	}

	@Test
	public void extractIonImageShowsTheBandsMeanInANewFrame() throws Exception
	{
		JDialog aInput = extractIonImage();
		List<JTextField> aFields = findAll(aInput, JTextField.class, f -> true);
		assertEquals(195, Float.parseFloat(aFields.get(0).getText()), 1);
		assertEquals(235, Float.parseFloat(aFields.get(1).getText()), 1);
		// the drag selected a band and did not zoom
		XYPlot aXYPlot = frame().getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().getChartPanel().getChart().getXYPlot();
		// The lower bound is still the plot's initial one, not 195.
		assertEquals(84.5, aXYPlot.getDomainAxis().getLowerBound(), 0.1);
		click(aInput, "OK");
		// The extraction adds Frame 2 to the active session.
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() == 2);
		// An empty event-thread job lets pending updates run before the dialogs and map are
		// checked.
		onEdt(() -> null);
		assertFalse(isShowing(PlotSpectrumDlg.class));
		MVNodeDetailInfo aInfo = (MVNodeDetailInfo) TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().get(2);
		assertEquals("Mean", aInfo.getEIIAnalysisModeName());
		// each pixel: the mean intensity of m/z 200..230, scaled so that the highest mean is 255
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		float[] aMeans = new float[header().getScanCount()];
		float aMax = 0;
		for (int s = 0; s < aMeans.length; s++)
		{
			float[] aIntensities = aData.getIntensityValues(header(), s + 1);
			// Indices 10 to 13 are m/z 200, 210, 220 and 230; the scan numbers passed are 1-based,
			// hence s + 1.
			aMeans[s] = (aIntensities[10] + aIntensities[11] + aIntensities[12] + aIntensities[13]) / 4;
			aMax = Math.max(aMax, aMeans[s]);
		}
		List<Integer> aImage = image(2);
		int aWorst = 0;
		for (int s = 0; s < aMeans.length; s++)
			aWorst = Math.max(aWorst, Math.abs(Math.round(aMeans[s] / aMax * 255) - aImage.get(s)));
		// Up to 2 levels of difference are allowed, to absorb rounding between this calculation
		// and the program's.
		assertTrue(aWorst <= 2);
	}

	@Test
	public void extractIonImageRefusesBadBandsAndWritesToNewSessionsOrExistingFrames() throws Exception
	{
		PlotSpectrumDlg aPlot = openPlot();
		click(aPlot, "Extract Ion Image");
		SpectrumChartPanel aChart = aPlot.getSpectrumPanel().getChartPanel();
		// a leftward drag selects nothing
		drag(aChart, 235, 195);
		assertFalse(isShowing(ExtractIonImageInputDlg.class));
		drag(aChart, 195, 235);
		JDialog aInput = dialog();
		List<JTextField> aFields = findAll(aInput, JTextField.class, f -> true);
		onEdt(() -> {
			aFields.get(0).setText("50");
			aFields.get(0).requestFocusInWindow();
			return null;
		});
		waitFor(aFields.get(0)::isFocusOwner);
		click(aInput, "OK");
		// 50 lies outside the data's m/z span of 100 to 410, so the message appears and the input
		// dialog stays open.
		assertEquals("Please enter a number from 100.0 to 410.0.", answer("OK"));
		assertTrue(aInput.isShowing());
		// a minimum above the maximum is swapped
		onEdt(() -> {
			// 400 and 380 are entered in reverse; the asserts below expect 380 as minimum and 400
			// as maximum.
			aFields.get(0).setText("400");
			aFields.get(1).setText("380");
			return null;
		});
		choose(aInput, 0, "Peak Shift");
		choose(aInput, 1, "New Session");
		click(aInput, "OK");
		waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeInfo().getName().equals("Session 2"));
		onEdt(() -> null);
		// The new session holds the tissue image and the extracted image in Frame 2.
		assertEquals(2, TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size());
		MVNodeDetailInfo aInfo = (MVNodeDetailInfo) TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().get(2);
		assertEquals("Peak Shift", aInfo.getEIIAnalysisModeName());
		assertEquals(380f, aInfo.getMinEIIMzValue(), 0f);
		assertEquals(400f, aInfo.getMaxEIIMzValue(), 0f);
		// each pixel: its relative intensity at the band's last m/z (400, index 30)
		DataFileModule aData = DBModuleFactory.getDataFileModule();
		List<Integer> aExpected = new ArrayList<>();
		for (int s = 1; s <= header().getScanCount(); s++)
			aExpected.add((int) aData.getIntensityForScanNoAndMbyIndexInBytes(header(), s, 30));
		assertEquals(aExpected, image(2));
		// the new session's Frame 2 is overwritten after a confirmation, with the band's maximum
		aInput = extractIonImage();
		choose(aInput, 0, "Maximum");
		choose(aInput, 1, "Frame 2");
		click(aInput, "OK");
		// Answering No keeps the existing image and leaves the input dialog open for another try.
		assertEquals("Selected output window already contains an image, \n Do you want to overwrite it with extract ion image?", answer("No"));
		assertTrue(aInput.isShowing());
		click(aInput, "OK");
		answer("Yes");
		waitFor(() -> "Maximum".equals(((MVNodeDetailInfo) TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().get(2)).getEIIAnalysisModeName()));
		onEdt(() -> null);
		aExpected.clear();
		for (int s = 1; s <= header().getScanCount(); s++)
		{
			int aMax = 0;
			// The same four peaks, indices 10 to 13, as the band 195..235 covers.
			for (int k = 10; k <= 13; k++)
				aMax = Math.max(aMax, aData.getIntensityForScanNoAndMbyIndexInBytes(header(), s, k));
			aExpected.add(aMax);
		}
		assertEquals(aExpected, image(2));
		// Returns to Session 1 so later tests find the original session active.
		selectSession("Session 1");
	}

	@Test
	public void extractIonImageIntoAnEarlierFrameSelectsThatFrame() throws Exception
	{
		int aFrames = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size();
		for (int k = aFrames + 1; k <= 3; k++)
		{
			// A copy of k, because the lambda needs an effectively final value.
			int aCount = k;
			click(TopFrame.ACTIVE_FRAME, "Add New Frame");
			waitFor(() -> TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().size() == aCount);
		}
		// Frame 1 at full high intensity, as the new image gets: the contrast bars stay where they are
		mouse(framePanel(1), MouseEvent.MOUSE_PRESSED, 5, 5, InputEvent.BUTTON1_MASK);
		// The second showing scroll bar in the display modes panel is taken as the high intensity
		// bar.
		JScrollBar aHigh = findAll(frame().getProjectGUIPanel().getTisssueDisplayModesPanel(), JScrollBar.class, JScrollBar::isShowing).get(1);
		onEdt(() -> {
			aHigh.setValue(aHigh.getMaximum());
			return null;
		});
		// with Frame 1 selected, the choices are Frame 2, Frame 3 and a new session
		JDialog aInput = extractIonImage();
		choose(aInput, 0, "Maximum");
		choose(aInput, 1, "Frame 2");
		click(aInput, "OK");
		answer("Yes");
		waitFor(() -> "Maximum".equals(((MVNodeDetailInfo) TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap().get(2)).getEIIAnalysisModeName()));
		onEdt(() -> null);
		// The target frame, not Frame 1, is selected after the extraction.
		assertEquals(2, TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber());
		assertEquals(2, ((OpticalImagePanel) TopFrame.ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber());
		// the added frames are closed again
		for (int k = 3; k > aFrames; k--)
		{
			String aFrame = String.valueOf(k);
			press(find(TopFrame.ACTIVE_FRAME, JButton.class, b -> aFrame.equals(b.getActionCommand())
				&& Arrays.stream(b.getActionListeners()).anyMatch(l -> l instanceof MVInternalFrame.CloseListener)));
		}
	}

	@Test
	public void exportSpectrumWritesAJpegOrATiffAfterTheChosenFilter() throws Exception
	{
		PlotSpectrumDlg aPlot = openPlot();
		click(aPlot, "Export Spectrum");
		save("JPEG Image Files (*.jpeg, *.jpg)", "spectrum");
		// The JPEG filter appends .jpg to the typed name, while the TIFF filter below appends
		// .tiff.
		BufferedImage aJpeg = ImageIO.read(output("spectrum.jpg"));
		assertEquals(aPlot.getSpectrumPanel().getWidth(), aJpeg.getWidth());
		click(aPlot, "Export Spectrum");
		save("TIFF Image Files (*.tiff, *.tif)", "spectrum");
		BufferedImage aTiff = ImageIO.read(output("spectrum.tiff"));
		assertEquals(aPlot.getSpectrumPanel().getHeight(), aTiff.getHeight());
		close(aPlot);
	}

	@Test
	public void exportSpectrumListWritesTheMbyZAndIntensityOfEachPeak() throws Exception
	{
		PlotSpectrumDlg aPlot = openPlot();
		click(aPlot, "Export Spectrum List");
		save("Text File (*.txt)", "list");
		List<String> aLines = Files.readAllLines(output("list.txt").toPath());
		// One header line plus one line per peak: 1 + 32 = 33.
		assertEquals(33, aLines.size());
		assertEquals("\tm/z\t\tIntensity\t\t", aLines.get(0));
		float[] aIntensities = DBModuleFactory.getDataFileModule().getIntensityValues(header(), 170);
		assertEquals("\t110.0\t\t" + aIntensities[1], aLines.get(2));
		click(aPlot, "Export Spectrum List");
		save("MS Excel (*.xls)", "list");
		HSSFSheet aSheet = workbook(output("list.xls")).getSheetAt(0);
		assertEquals("Intensity", aSheet.getRow(0).getCell(1).getStringCellValue());
		// Row 0 is the header, so row 32 is the last peak, 410; both columns are stored as text
		// cells.
		assertEquals("410.0", aSheet.getRow(32).getCell(0).getStringCellValue());
		assertEquals(String.valueOf(aIntensities[31]), aSheet.getRow(32).getCell(1).getStringCellValue());
		close(aPlot);
	}
}
