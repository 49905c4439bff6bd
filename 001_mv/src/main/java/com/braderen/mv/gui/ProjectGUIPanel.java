/*
 * Builds the main workspace panel: a horizontal split pane whose left side stacks the project tree
 * above the tissue display modes panel, and whose right side holds the internal frame for the node
 * currently opened. addToImageWin swaps that right-hand frame. It closes the data file streams
 * when the new node uses a different data file number, disposes the frame held in
 * TopFrame.ACTIVE_FRAME, registers and initializes the new one, and pushes its image data
 * parameters into the tissue display panel. A listener on the horizontal divider redraws
 * TopFrame.ACTIVE_FRAME whenever the divider moves, so that static field is state shared across
 * both paths.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class ProjectGUIPanel extends JPanel {

	private MVTopFrame itsTopFrame = null;
	private ProjectTreePanel itsProjectTreePanel;

	private JSplitPane itsSplitPane;

	private TissueDisplayModesPanel itsTisssueDisplayModesPanel;

	private JTextField itsImageCordTxtFld = new JTextField();

	public ProjectGUIPanel(final TopFrame theTopFrame,
			final ProjectInfo theProjectInfo) {
		itsTopFrame = (MVTopFrame) theTopFrame;

		setLayout(new BorderLayout());

		// project tree panel for the left side of the split pane
		itsProjectTreePanel = new ProjectTreePanel(theTopFrame, theProjectInfo);
		itsProjectTreePanel.setBorder(BorderFactory
				.createTitledBorder("Project View"));

		// tissue display panel for the left side of the split pane
		itsTisssueDisplayModesPanel = new TissueDisplayModesPanel(itsTopFrame);
		itsTisssueDisplayModesPanel.setBorder(BorderFactory
				.createTitledBorder("Tissue Display Modes"));

		setBackground(Color.lightGray);
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BorderLayout());

		// left top and left bottom
		JSplitPane aSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				itsProjectTreePanel, itsTisssueDisplayModesPanel);
		// Gives the bottom (tissue) panel its preferred height and the tree the rest; e.g. a
		// preferred pane height of 600 and tissue height of 200 puts the divider at 400.
		aSplitPane.setDividerLocation((int) (aSplitPane.getPreferredSize()
				.getHeight() - itsTisssueDisplayModesPanel.getPreferredSize()
				.getHeight()));
		// A minimum height of 0 lets the outer split shrink the left column vertically, while its
		// width cannot go below half the preferred width.
		aSplitPane.setMinimumSize(new Dimension((int) aSplitPane
				.getPreferredSize().getWidth() / 2, 0));

		// horizontal split pane
		itsSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, aSplitPane,
				new JPanel());

		// this decides automatically the size of project view
		itsSplitPane.setDividerLocation((int) itsProjectTreePanel
				.getPreferredSize().getWidth());
		itsSplitPane.setOneTouchExpandable(true);
		// A weight of 1 sends all extra width from resizing to the left column, so the right-hand
		// frame keeps its size.
		itsSplitPane.setResizeWeight(1D);

		// redraw the active frame once the divider has settled at its new location
		itsSplitPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(
					final PropertyChangeEvent theChangeEvent) {
				JSplitPane sourceSplitPane = (JSplitPane) theChangeEvent
						.getSource();
				String propertyName = theChangeEvent.getPropertyName();

				// Other split pane properties also fire here and are ignored.
				if (propertyName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
					// Nothing to redraw without an active frame or when its node detail map is
					// empty.
					if ((TopFrame.ACTIVE_FRAME == null)
							|| (TopFrame.ACTIVE_FRAME.getMVNodeDetailInfoMap()
									.size() == 0)) {
						return;
					}

					int propertyValue = ((Integer) theChangeEvent
							.getNewValue()).intValue();
					int dividerLocation = sourceSplitPane.getDividerLocation();
					// Redraws only when the event's new value matches the divider's current
					// location.
					if (propertyValue == dividerLocation) {
						if (TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW) {
							TopFrame.ACTIVE_FRAME
									.setToReCreateMidAndBottomMultiViewPanel(false);
						}

						TopFrame.ACTIVE_FRAME.drawUI();
						// In frame view the selected panel is cast to OpticalImagePanel, so that
						// tab must always hold one; image parameters stay disabled for non-2D
						// images after the redraw.
						if ((TopFrame.ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW)
								&& (((OpticalImagePanel) TopFrame.ACTIVE_FRAME
										.getSelectedPanel()).getImageType() != IAppParameters.IMAGE_TYPE_2D)) {
							TopFrame.ACTIVE_FRAME.getImageParametersPanel()
									.setEnabled(false);
						}
					}
				}
			}

		});

		// set divider size little more
		itsSplitPane.setDividerSize((int) (itsSplitPane.getDividerSize() * 1.25));

		add(itsSplitPane, BorderLayout.CENTER);

	}

	public ProjectTreePanel getProjectTreePanel() {
		return itsProjectTreePanel;
	}

	/**
	 * Always returns true.
	 */
	public boolean addToImageWin(TopFrame theTopFrame,
			MVNodeInfo theMVNodeInfo) {

		// close the data file streams of the previously opened node if it uses another data file
		if (TopFrame.ACTIVE_FRAME != null) {
			MVNodeInfo aPreviousOpendedMVNodeInfo = TopFrame.ACTIVE_FRAME
					.getMVNodeInfo();
			// Streams are closed only when both nodes have header info and their data file numbers
			// differ; a node reusing the same file keeps its streams open.
			if ((aPreviousOpendedMVNodeInfo != null)
					&& (aPreviousOpendedMVNodeInfo.getDataFileHeaderInfo() != null)
					&& (theMVNodeInfo.getDataFileHeaderInfo() != null)
					&& (aPreviousOpendedMVNodeInfo.getDataFileHeaderInfo()
							.getDataFileNo() != theMVNodeInfo
							.getDataFileHeaderInfo().getDataFileNo())) {
				DBModuleFactory.getDataFileModule().closeInputStream();
				DBModuleFactory.getDataFileModule().closeOutputStream();
			}
		}
		// Each opened node starts on the first tissue display tab.
		itsTisssueDisplayModesPanel.getTabbedPane().setSelectedIndex(0);
		// Node types other than image and folder get an empty title image name.
		String aTitleImage = "";
		if (theMVNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE) {
			aTitleImage = "session.gif";
		} else if (theMVNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE) {
			aTitleImage = "warning.gif";
		}
		MVInternalFrame aMVInternalFrame = new MVInternalFrame(itsTopFrame,
				theMVNodeInfo, aTitleImage);

		// The frame fills the panel's width and the tree panel's height; e.g. 800 by 600 gives a
		// minimum size of 600 by 600.
		aMVInternalFrame.setSize(getWidth(),
				itsProjectTreePanel.getHeight());
		aMVInternalFrame.setMinimumSize(new Dimension((int) aMVInternalFrame
				.getSize().getWidth() * 3 / 4, (int) aMVInternalFrame.getSize()
				.getHeight()));

		itsSplitPane.setRightComponent(aMVInternalFrame);
		// Re-applies the existing divider location after the right component is replaced.
		itsSplitPane.setDividerLocation(itsSplitPane.getDividerLocation());

		// The old frame is read from ACTIVE_FRAME before setActiveFrame below replaces it, so this
		// order must be kept.
		MVInternalFrame aMVInternalFrameToBeClosed = TopFrame.ACTIVE_FRAME;
		if (aMVInternalFrameToBeClosed != null) {
			itsSplitPane.remove(aMVInternalFrameToBeClosed);
			aMVInternalFrameToBeClosed.dispose();
			aMVInternalFrameToBeClosed = null;
			System.gc();
		}
		itsTopFrame.setActiveFrame(aMVInternalFrame);

		// Initialization runs after the frame is active, and its image data parameters are read
		// only afterwards.
		aMVInternalFrame.initialize();

		// set imageDataParameter values to tissue display
		itsTisssueDisplayModesPanel
				.updateImageDataParameters(aMVInternalFrame
						.getImageDataParameters());

		if (theMVNodeInfo.getNodeType() != MVNodeInfo.IMAGE_NODE) {
			itsTisssueDisplayModesPanel.setEnabled(false);
		} else {
			itsTisssueDisplayModesPanel.setEnabled(true);
		}

		return true;
	}

	/**
	 * Returns null when the selected panel is null or not an OpticalImagePanel.
	 */
	public OpticalImagePanel getOpticalImagePanel() {

		JPanel aFirstPanel = itsTopFrame.getMVImageManager().getSelectedPanel();

		if (aFirstPanel instanceof OpticalImagePanel) {
			return (OpticalImagePanel) aFirstPanel;
		}

		return null;
	}

	public void setCordinate(int x, int y) {
		// Produces text such as "x: 10 ,y: 20".
		itsImageCordTxtFld.setText("x: " + x + " ," + "y: " + y);
	}

	/**
	 * Draws a 100 by 100 black image with 48 three-pixel-high bars whose start steps down the
	 * diagonal; for i = 48 the colour is (240, 240, 150), and the bar begins at 96 and is clipped
	 * at the edge.
	 */
	public static BufferedImage createImage() {
		BufferedImage img = new BufferedImage(100, 100,
				BufferedImage.TYPE_INT_RGB);
		img.createGraphics();
		Graphics2D g = (Graphics2D) img.getGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, 100, 100);
		for (int i = 1; i < 49; i++) {
			g.setColor(new Color(5 * i, 5 * i, 6 + i * 3));
			g.fillRect(2 * i, 2 * i, 3 * i, 3);
		}

		return img;
	}

	public TissueDisplayModesPanel getTisssueDisplayModesPanel() {
		return itsTisssueDisplayModesPanel;
	}

	public JSplitPane getSplitPane() {
		return itsSplitPane;

	}
}
