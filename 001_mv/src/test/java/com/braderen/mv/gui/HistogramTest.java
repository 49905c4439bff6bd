/*
 * Checks intensity histograms by driving the running program through its menus and dialogs: one
 * for the whole tissue image, one whose settings are refused or reordered, and one for two drawn
 * ROIs. Each test opens the histogram settings through settings(), reads the JFreeChart datasets
 * of the result dialog, and compares them with counts made here from the raw scans or with files
 * written by the export buttons. An exported file is read back after the save dialog closes. Text
 * files go through lines(), which waits until the program's worker thread has written the expected
 * number of lines.
 */
package com.braderen.mv.gui;

import static com.braderen.mv.ProgramDriver.*;
import static com.braderen.mv.gui.SpectrumTest.close;
import static com.braderen.mv.gui.SpectrumTest.edt;
import static com.braderen.mv.gui.SpectrumTest.mouse;
import static com.braderen.mv.gui.SpectrumTest.output;
import static com.braderen.mv.gui.SpectrumTest.save;
import static com.braderen.mv.gui.SpectrumTest.workbook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.junit.BeforeClass;
import org.junit.Test;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;

/**
 * Intensity histograms of the demo tissue image (20 x 15 pixels, shown at m/z 100) and of ROIs
 * drawn on it: the settings, the histogram and cumulative probability charts, and their exports.
 */
public class HistogramTest
{
	/**
	 * The program is started once for the whole class, so every test works in the same running
	 * program and the same project.
	 */
	@BeforeClass
	public static void startProgram() throws Exception
	{
		start();
	}

	/** The lines of a text file the program's worker thread writes, once there are this many. */
	private static List<String> lines(String theName, int theCount) throws Exception
	{
		File aFile = output(theName);
		// Polls until the file exists and holds exactly theCount lines. A read that fails because
		// the file is still missing or half written counts as not ready yet.
		waitFor(() -> {
			try
			{
				return Files.readAllLines(aFile.toPath()).size() == theCount;
			}
			catch (Exception theExc)
			{
				return false;
			}
		});
		// The file is read again after the wait, and that second read is what is returned.
		return Files.readAllLines(aFile.toPath());
	}

	private static HSSFSheet sheet(String theName) throws Exception
	{
		// Only the first sheet of the exported workbook is checked.
		return workbook(output(theName)).getSheetAt(0);
	}

	/** Fills the settings dialog and clicks OK; the field in focus is checked on OK. */
	private static void settings(JDialog theSettings, String theMin, String theMax, String theBins, int theFocus) throws Exception
	{
		// The first three text fields are taken in order as minimum, maximum and number of bins.
		// So theFocus is 0, 1 or 2, naming the field whose range the OK button checks.
		List<JTextField> aFields = findAll(theSettings, JTextField.class, f -> true);
		String[] aTexts = { theMin, theMax, theBins };
		onEdt(() -> {
			for (int i = 0; i < 3; i++)
				aFields.get(i).setText(aTexts[i]);
			aFields.get(theFocus).requestFocusInWindow();
			return null;
		});
		// Focus moves asynchronously, so OK is clicked only once the chosen field owns focus.
		// Otherwise a different field could be the one checked.
		waitFor(aFields.get(theFocus)::isFocusOwner);
		click(theSettings, "OK");
	}

	/**
	 * Moves the mouse over the cumulative curve near a point until the chart marks it: the curve
	 * is hit only within a quarter pixel, so the mouse sweeps a small area.
	 */
	private static void hover(ChartPanel theChart, double theX, double theY) throws Exception
	{
		XYPlot aPlot = theChart.getChart().getXYPlot();
		CumulativeCurveRenderer aCurve = (CumulativeCurveRenderer) aPlot.getRenderer();
		// Waits until the renderer's curve path has been drawn with some width. Only then do the
		// chart's data area and curve exist on screen.
		waitFor(() -> edt(() -> aCurve.getGeneralPath().getBounds().width > 0));
		// The data point is converted to pixels in the chart's current screen data area. That is
		// the space in which the mouse events are dispatched.
		int aX = edt(() -> (int) aPlot.getDomainAxis().valueToJava2D(theX, theChart.getScreenDataArea(), aPlot.getDomainAxisEdge()));
		int aY = edt(() -> (int) aPlot.getRangeAxis().valueToJava2D(theY, theChart.getScreenDataArea(), aPlot.getRangeAxisEdge()));
		// Makes up to 300 moves over a 20 by 15 pixel patch: x steps right once every 15 moves,
		// and y runs from aY-10 to aY+4. For example, i = 16 moves to (aX+1, aY-9). The sweep
		// stops as soon as the plot has a foreground domain marker.
		for (int i = 0; i < 300 && aPlot.getDomainMarkers(Layer.FOREGROUND) == null; i++)
			mouse(theChart, MouseEvent.MOUSE_MOVED, aX + i / 15, aY - 10 + i % 15, 0);
	}

	/**
	 * One integer per item of the series, in item order, which for a histogram is one count per
	 * bin.
	 */
	private static List<Integer> counts(XYDataset theDataset, int theSeries)
	{
		List<Integer> aCounts = new ArrayList<>();
		for (int i = 0; i < theDataset.getItemCount(theSeries); i++)
			aCounts.add((int) theDataset.getYValue(theSeries, i));
		return aCounts;
	}

	@Test
	public void histogramOfTheTissueImageCountsItsPixelsPerBin() throws Exception
	{
		menu("Analyze", "Histogram");
		// The range 0 to 1000 in 5 bins gives bins 200 wide. Focus is on the bins field when OK is
		// pressed.
		settings(dialog(), "0", "1000", "5", 2);
		JDialog aDialog = dialog();
		HistogramPanel aPanel = frame().getMVImageManager().getPlotHistogramDlg().getHistogramPanel();
		// each pixel's intensity at m/z 100 in bins of 200
		DataFileHeaderInfo aHeader = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		List<Integer> aExpected = new ArrayList<>(List.of(0, 0, 0, 0, 0));
		for (int s = 1; s <= aHeader.getScanCount(); s++)
		{
			float aIntensity = DBModuleFactory.getDataFileModule().getIntensityValues(aHeader, s)[0];
			// Each scan's first intensity picks its bin by integer division. For example, 450.3
			// goes to bin 450 / 200 = 2.
			aExpected.set((int) aIntensity / 200, aExpected.get((int) aIntensity / 200) + 1);
		}
		assertEquals(aExpected, counts(aPanel.getChartPanel().getChart().getXYPlot().getDataset(), 0));
		// the cumulative probability curve ends at 1; moving down across it marks the value under the mouse
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals("Cumulative Probability")));
		ChartPanel aChart = aPanel.getChartPanel();
		XYPlot aPlot = aChart.getChart().getXYPlot();
		// Item 4 is the last of the five bins, where the cumulative probability must reach 1.
		assertEquals(1.0, aPlot.getDataset().getYValue(0, 4), 1e-9);
		hover(aChart, 700, aPlot.getDataset().getYValue(0, 2));
		ValueMarker aMarker = (ValueMarker) aPlot.getRangeMarkers(Layer.FOREGROUND).iterator().next();
		// The marker is expected halfway between the probabilities of items 2 and 3, within 0.01.
		assertEquals((aPlot.getDataset().getYValue(0, 2) + aPlot.getDataset().getYValue(0, 3)) / 2, aMarker.getValue(), 0.01);
		// exports: the picture, and the probabilities as text and as a workbook
		click(aDialog, "Export Histogram");
		save("JPEG Image Files (*.jpeg, *.jpg)", "histogram");
		assertEquals(aPanel.getWidth(), ImageIO.read(output("histogram.jpg")).getWidth());
		click(aDialog, "Export Data File");
		save("Text File (*.txt)", "cumulative");
		// Six lines: one header line and one line per bin.
		List<String> aLines = lines("cumulative.txt", 6);
		assertEquals("\tIntensity    \tProbability\t\t", aLines.get(0));
		assertEquals("\t1000.0000000000\t1.0000000000", aLines.get(5));
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals("Histogram")));
		click(aDialog, "Export Data File");
		save("MS Excel (*.xls)", "histogram");
		HSSFSheet aSheet = sheet("histogram.xls");
		assertEquals("Abundance", aSheet.getRow(0).getCell(1).getStringCellValue());
		// Row 0 is the header and row 1 the first bin, so row 2 holds the second bin, 200 to 400.
		assertEquals("200.0 - 400.0", aSheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(aExpected.get(1), (int) aSheet.getRow(2).getCell(1).getNumericCellValue(), 0);
		click(aDialog, "Enlarge");
		Dimension aScreen = Toolkit.getDefaultToolkit().getScreenSize();
		// Enlarge sizes the dialog to the full screen width and the screen height less the
		// taskbar.
		assertEquals(new Dimension(aScreen.width, aScreen.height - PApplication.TASKBAR_SIZE), aDialog.getSize());
		close(aDialog);
	}

	@Test
	public void histogramSettingsRefuseValuesOutOfRangeAndOrderTheBounds() throws Exception
	{
		menu("Analyze", "Histogram");
		JDialog aSettings = dialog();
		// One bin is refused, since the bin count must lie between 2 and 300.
		settings(aSettings, "0", "1000", "1", 2);
		assertEquals("Please enter a number from 2 to 300.", answer("OK"));
		// Focus is now on the maximum field, and 5000 lies outside the accepted intensity range.
		settings(aSettings, "0", "5000", "2", 1);
		assertEquals("Please enter a number from 0.0 to 1622.0.", answer("OK"));
		// A refused value leaves the settings dialog open, so the same dialog is filled again.
		assertTrue(aSettings.isShowing());
		// A minimum above the maximum is accepted. The bins then run from 200 to 600, which shows
		// the two bounds are swapped.
		settings(aSettings, "600", "200", "2", 2);
		JDialog aDialog = dialog();
		XYPlot aPlot = frame().getMVImageManager().getPlotHistogramDlg().getHistogramPanel().getChartPanel().getChart().getXYPlot();
		IntervalXYDataset aBins = (IntervalXYDataset) aPlot.getDataset();
		assertEquals(200, aBins.getStartXValue(0, 0), 0);
		assertEquals(600, aBins.getEndXValue(0, 1), 0);
		close(aDialog);
	}

	@Test
	public void histogramOfRoisShowsEachRoiTheirStatisticsAndExportsThem() throws Exception
	{
		OpticalImagePanel aImage = frame().getProjectGUIPanel().getOpticalImagePanel();
		// Draws two squares on the optical image, at (300, 200) and (700, 400). Each is drawn by a
		// press, release and click with button 1, then OK, and the ROI menu is reopened for the
		// second.
		for (int[] aAt : new int[][] { { 300, 200 }, { 700, 400 } })
		{
			menu("ROI", "Draw");
			JDialog aDraw = dialog();
			press(find(aDraw, JRadioButton.class, b -> b.getText().equals("Square")));
			mouse(aImage, MouseEvent.MOUSE_PRESSED, aAt[0], aAt[1], InputEvent.BUTTON1_MASK);
			mouse(aImage, MouseEvent.MOUSE_RELEASED, aAt[0], aAt[1], InputEvent.BUTTON1_MASK);
			mouse(aImage, MouseEvent.MOUSE_CLICKED, aAt[0], aAt[1], InputEvent.BUTTON1_MASK);
			click(aDraw, "OK");
		}
		menu("Analyze", "Histogram of ROI");
		// Four bins from 0 to 1000 are each 250 wide. That width is what the first row of the data
		// file shows below.
		settings(dialog(), "0", "1000", "4", 2);
		JDialog aDialog = dialog();
		List<JComboBox> aWindows = findAll(aDialog, JComboBox.class, c -> true);
		assertEquals("R 1", aWindows.get(0).getSelectedItem());
		assertEquals("R 2", aWindows.get(1).getSelectedItem());
		// the superimposed histogram holds both ROIs; the statistics count the pixels of each
		List<HistogramPanel> aCharts = findAll(aDialog, HistogramPanel.class, c -> true);
		// The third HistogramPanel holds the superimposed histogram. Its series 0 is R 1 and its
		// series 1 is R 2.
		XYDataset aBoth = aCharts.get(2).getChartPanel().getChart().getXYPlot().getDataset();
		List<Integer> aFirst = counts(aBoth, 0);
		List<Integer> aSecond = counts(aBoth, 1);
		click(aDialog, "Export Statistics");
		save("CSV File (*.csv)", "statistics");
		// The expected CSV line holds each ROI's pixel count, found as the sum of its bin counts,
		// with tabs and leading spaces as the export writes them.
		String aPixels = " No. of Pixels\t " + aFirst.stream().mapToInt(Integer::intValue).sum() + "\t " + aSecond.stream().mapToInt(Integer::intValue).sum() + "\t";
		assertTrue(Files.readAllLines(output("statistics.csv").toPath()).contains(aPixels));
		click(aDialog, "Export Statistics");
		save("MS Excel (*.xls)", "statistics");
		assertEquals(" R 1,  R 2", sheet("statistics.xls").getRow(3).getCell(1).getStringCellValue());
		click(aDialog, "Export Statistics");
		save("HTML File (*.html)", "statistics");
		assertTrue(new String(Files.readAllBytes(output("statistics.html").toPath())).contains("R 2"));
		// The HTML export writes its chart picture into a folder named after the file.
		assertTrue(output("statistics/statistics.gif").exists());
		// the data file has a column per ROI
		click(aDialog, "Export Data File");
		save("Text File (*.txt)", "rois");
		// Five lines: a header line and four bins.
		List<String> aLines = lines("rois.txt", 5);
		assertTrue(aLines.get(0).contains("R 1:Abundance") && aLines.get(0).contains("R 2:Abundance"));
		String[] aRow = aLines.get(1).split("\t");
		// The row starts with a tab, so field 1 is the bin range and fields 2 and 3 are the
		// first-bin counts of R 1 and R 2.
		assertEquals(List.of("0.0000000000 - 250.0000000000", "" + aFirst.get(0), "" + aSecond.get(0)), List.of(aRow[1], aRow[2].trim(), aRow[3].trim()));
		click(aDialog, "Export Histogram");
		save("TIFF Image Files (*.tiff, *.tif)", "rois");
		assertEquals(aCharts.get(2).getWidth(), ImageIO.read(output("rois.tiff")).getWidth());
		// hovering the cumulative curve of R 1 shows its probability at the intensity under the mouse
		press(find(aDialog, JRadioButton.class, b -> b.getText().equals("Cumulative Probability")));
		ChartPanel aChart = aCharts.get(0).getChartPanel();
		XYPlot aPlot = aChart.getChart().getXYPlot();
		// Hovers the R 1 chart at intensity 600, at the probability of its second item.
		hover(aChart, 600, aPlot.getDataset().getYValue(0, 1));
		// The marked intensity is formatted to at most five decimals, matching the text of the
		// probability label.
		String aIntensity = new DecimalFormat("#.#####").format(((ValueMarker) aPlot.getDomainMarkers(Layer.FOREGROUND).iterator().next()).getValue());
		assertTrue(findAll(aDialog, JLabel.class, l -> l.getText().startsWith(" P [Abundance of m/z 100.0 < " + aIntensity + " = ")).size() == 1);
		close(aDialog);
	}
}
