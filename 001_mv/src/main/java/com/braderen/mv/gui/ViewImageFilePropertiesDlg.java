/*
 * Shows the header properties of a data file in a dialog: file name, minimum and maximum m/z, data
 * point count, size and image dimensions. The constructor stores the header info, lets the base
 * class set up its components, and lays out a titled properties panel above a lone OK button. It
 * then packs the window. Only the inherited OK button is handled: it sets the inherited itsOption
 * to 0 and disposes the dialog.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ViewImageFilePropertiesDlg extends PAbstractDlg {
	/**
	 * Every value label reads from this object while the constructor runs, so it must be non-null
	 * when the dialog is created.
	 */
	private DataFileHeaderInfo itsDataFileHeaderInfo;
	
	public ViewImageFilePropertiesDlg(TopFrame theTopFrame, 
			String theTitle, DataFileHeaderInfo theDataFileHeaderInfo) {
		super(theTopFrame, theTitle);
		itsDataFileHeaderInfo = theDataFileHeaderInfo;
		// The base class's initializeComponents must run before setLayout places itsOkBtn, and
		// pack comes last so the window fits the finished layout.
		initComponenets();
		setLayout();
		pack();
	}

	private void initComponenets() {
		super.initializeComponents();
	}
	
	/**
	 * Events from any other source are ignored.
	 */
	protected void actions(ActionEvent theEvent) {
		if (theEvent.getSource() == itsOkBtn) {
			itsOption = 0;
			dispose();
		} 
	}
	
	protected void setLayout() {
		JPanel aPanel = new JPanel(new BorderLayout());
		aPanel.add(getPropertiesPanel(), BorderLayout.NORTH);
		aPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		add(aPanel);
	}
	
	private JPanel getButtonPanel() {
		JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		aBtnPanel.add(itsOkBtn);
		return aBtnPanel;
	}

	private JPanel getPropertiesPanel() {
		JPanel aPropertiesPanel = new JPanel();
		aPropertiesPanel.setLayout(new BoxLayout(aPropertiesPanel, BoxLayout.X_AXIS));
		aPropertiesPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue(
				"VIEW_FILE_PROPERTIES_DLG_TITLE")));
		// Three single-column grids sit side by side along X: tag names, fixed 15-pixel spacers,
		// and values, each grid with a 10-pixel vertical gap. Every row adds one entry to all
		// three grids in the same order, which keeps names, spacers and values on the same line.
		JPanel aTagNamePanel = new JPanel(new GridLayout(0, 1, 0, 10));
		JPanel aGapLabelPanel = new JPanel(new GridLayout(0, 1, 0, 10));
		JPanel aTagValuePanel = new JPanel(new GridLayout(0, 1, 0, 10));
		
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("FILENAME_LBL")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		// Concatenating with an empty string turns each header value into label text whatever its
		// type.
		aTagValuePanel.add(new JLabel(itsDataFileHeaderInfo.getDataFileName() + ""));
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("MINIMUM_MBYZ_LBL")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		aTagValuePanel.add(new JLabel(itsDataFileHeaderInfo.getMinMbyZValue() + ""));
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("MAXIMUM_MBYZ_LBL")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		aTagValuePanel.add(new JLabel(itsDataFileHeaderInfo.getMaxMbyZValue() + ""));
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("DATA_POINTS_LBL")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		aTagValuePanel.add(new JLabel(itsDataFileHeaderInfo.getInitialDataPointsCount() + ""));
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("DATA_SIZE_LBL")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		// The size is shown as returned with a MB suffix appended; no unit conversion is done
		// here.
		aTagValuePanel.add(new JLabel(itsDataFileHeaderInfo.getInitialDataFileSize() + " MB"));
		aTagNamePanel.add(new JLabel(MenuBundle.getValue("IMAGE_DIMENSION")));
		aGapLabelPanel.add(Box.createHorizontalStrut(15));
		// For example, X 50, Y 40 and 1200 data points give the text "[ 50, 40, 1200 ] ".
		String aImageDimStr = "[ " + itsDataFileHeaderInfo.getXPointsCount() + ", " + 
										itsDataFileHeaderInfo.getYPointsCount() + ", " + 
										itsDataFileHeaderInfo.getInitialDataPointsCount() + " ] ";
		aTagValuePanel.add(new JLabel(aImageDimStr));
		aPropertiesPanel.add(aTagNamePanel);
		aPropertiesPanel.add(aGapLabelPanel);
		aPropertiesPanel.add(aTagValuePanel);
		return aPropertiesPanel;
	}
}
