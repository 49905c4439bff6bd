/*
 * Collects a minimum and maximum M/Z range, an analysis mode and an output window for an
 * extract-ion-image run, then exposes the choices through getters once the dialog is accepted. The
 * constructor clamps the incoming range to the active frame's data file header limits before
 * building the widgets, so initializeComponents must run before setLayout places them. While the
 * user types, document listeners map both field values onto the spectrum chart's domain axis and
 * redraw a selection rectangle there. On OK, actions parses and orders the range and works out
 * whether the chosen output frame already holds a result, asking before that result is replaced.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.PJTextField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;

/************************************************
 * This class creates input dialog box for EII.<br>
 * It accepts input in the form of M/Z value for which
 * EII needs to be performed and output window option.
 *
 * @see PAbstractDlg
 ************************************************/
public class ExtractIonImageInputDlg extends PAbstractDlg {
    private static final int COLUMN_COUNT = 8; // contains value for column count of value for M/Z text field
    private FloatField itsMinSelectedMZTxtField; // holds object of text field implementation for minimum M/Z selected for EII
    private FloatField itsMaxSelectedMZTxtField; // holds object of text field implementation for maximum M/Z selected for EII
    private DataFileHeaderInfo itsDataFileHeaderInfo; // holds object to get data from the data file header
    private float itsMinSelectedMZValue; // minimum M/Z value which selected for EII
    private float itsMaxSelectedMZValue; // maximum M/Z value which selected for EII
    private JComboBox itsAnalysisComboBox; // object to store analysis mode types for EII
    private JComboBox itsOutputComboBox; // object to store output window list for EII
    private TopFrame itsTopFrame; // top frame reference
    private int itsEIISelectedAnaysisMode; // selected analysis mode
    private boolean isOutputWindowExist = false; // is output window check variable 
    private int itsExistingFrameNumber; // frame number where analysis result exist, used to override existing result

    /**
     * Class constructor.<br>
     * Initializes parent class and all class variables.
     */
    public ExtractIonImageInputDlg(TopFrame theTopFrame, String theString,
            float theMinSelectedMzValue, float theMaxSelectedMzValue) {
        super(theTopFrame, theString);
        itsTopFrame = theTopFrame;
        itsMinSelectedMZValue = theMinSelectedMzValue;
        itsMaxSelectedMZValue = theMaxSelectedMzValue;
        itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo()
                .getDataFileHeaderInfo();
        // Each bound is clamped into the header's range on its own, so with a header range of 50
        // to 500, a minimum of 20 becomes 50 and a maximum of 600 becomes 500; min above max is
        // allowed here and sorted out on OK.
        if (theMinSelectedMzValue < itsDataFileHeaderInfo.getMinMbyZValue())
            itsMinSelectedMZValue = itsDataFileHeaderInfo.getMinMbyZValue();
        else if (theMinSelectedMzValue > itsDataFileHeaderInfo
                .getMaxMbyZValue())
            itsMinSelectedMZValue = itsDataFileHeaderInfo.getMaxMbyZValue();
        if (theMaxSelectedMzValue > itsDataFileHeaderInfo.getMaxMbyZValue())
            itsMaxSelectedMZValue = itsDataFileHeaderInfo.getMaxMbyZValue();
        else if (theMaxSelectedMzValue < itsDataFileHeaderInfo.getMinMbyZValue())
            itsMaxSelectedMZValue = itsDataFileHeaderInfo.getMinMbyZValue();
        // Component creation must come first because setLayout adds the fields and combo boxes
        // that initializeComponents builds.
        initializeComponents();
        setLayout();
        pack();
    }

    /** {@inheritDoc} */
    @Override
    public void initializeComponents() {
        super.initializeComponents();
        // If a FloatField constructor throws, the exception is only printed and the method goes on
        // to build the combo boxes.
        try {
            itsMinSelectedMZTxtField = new FloatField(itsMinSelectedMZValue,
                    itsDataFileHeaderInfo.getMinMbyZValue(), itsDataFileHeaderInfo
                            .getMaxMbyZValue(), itsDataFileHeaderInfo
                            .getMinMbyZValue(), COLUMN_COUNT);
            itsMinSelectedMZTxtField.setColumns(COLUMN_COUNT);
            itsMinSelectedMZTxtField.validateOnFocusLost(true);
            itsMaxSelectedMZTxtField = new FloatField(itsMaxSelectedMZValue,
                    itsDataFileHeaderInfo.getMinMbyZValue(), itsDataFileHeaderInfo
                            .getMaxMbyZValue(), itsDataFileHeaderInfo
                            .getMaxMbyZValue(), COLUMN_COUNT);
            itsMaxSelectedMZTxtField.setColumns(COLUMN_COUNT);
            itsMaxSelectedMZTxtField.validateOnFocusLost(true);
            // Insert and remove events both redraw the chart selection, so every keystroke or
            // deletion updates it; changedUpdate covers attribute changes only and is left empty.
            itsMinSelectedMZTxtField.getDocument().addDocumentListener(
                    new DocumentListener() {
                        @Override
                        public void changedUpdate(DocumentEvent theE) {
                        }

                        @Override
                        public void insertUpdate(DocumentEvent theE) {
                        	updateEIISelectionRegion(itsMinSelectedMZTxtField);
                        }

                        @Override
                        public void removeUpdate(DocumentEvent theE) {
                        	updateEIISelectionRegion(itsMinSelectedMZTxtField);
                        }
                    });

            itsMaxSelectedMZTxtField.getDocument().addDocumentListener(
                    new DocumentListener() {
                        @Override
                        public void changedUpdate(DocumentEvent theE) {
                        }

                        @Override
                        public void insertUpdate(DocumentEvent theE) {
                        	updateEIISelectionRegion(itsMaxSelectedMZTxtField);
                        }

                        @Override
                        public void removeUpdate(DocumentEvent theE) {
                        	updateEIISelectionRegion(itsMaxSelectedMZTxtField);
                        }
                    });
        } catch (TKOutOfRangeException e) {
            e.printStackTrace();
        }
        // The array order fixes the index later read by getEIISelectedAnaysisMode: 0 mean, 1
        // maximum, 2 peak shift.
        final String aAnalysisOptionsArray[] = {
                MenuBundle.getValue("MEAN_ANALYSIS_MODE"),
                MenuBundle.getValue("MAXIMUM_ANALYSIS_MODE"),
                MenuBundle.getValue("PEAKSHIFT_ANALYSIS_MODE") };
        itsAnalysisComboBox = new JComboBox(aAnalysisOptionsArray);
        Vector aOutputOptionsVec = new Vector();
        // Frame 1 and Frame 2 are offered only outside normalized-image sessions.
        if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() != MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE) {
        	aOutputOptionsVec.add("Frame 1");
        	aOutputOptionsVec.add("Frame 2");
        }
		// Frame 3 is offered only when at least two frame views are visible.
		if(TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().size() >= 2)
			aOutputOptionsVec.add("Frame 3");
		// Drops the currently selected frame so output cannot go back to it; if
		// getSelectedFrameName returns an empty string, nothing matches and nothing is removed.
		aOutputOptionsVec.remove(getSelectedFrameName());
		// The new-session option is always appended last, which the index checks in actions depend
		// on.
		aOutputOptionsVec.add(MenuBundle.getValue("NEW_SESSION_OUTPUT_OPTION"));
		itsOutputComboBox = new JComboBox(aOutputOptionsVec);
    }
    
    /**
     * Called on every edit of either field, so it must skip partial or out-of-range text rather
     * than fail.
     */
    private void updateEIISelectionRegion(FloatField theSelectedMZTxtField) {
    	float aCurrentValue;
    	
    	try
    	{ 
    		// Empty text and a lone "." are normal mid-typing states that Float.parseFloat would
    		// reject, so they are skipped.
    		if(theSelectedMZTxtField.getText().trim().length() == 0)
    			return ;
    		
    		if(theSelectedMZTxtField.getText().equals("."))
    			return ;
    		
    		aCurrentValue = Float.parseFloat(theSelectedMZTxtField.getText());
    		
    		// Values outside the header range are ignored, leaving the previous selection
    		// rectangle in place.
    		if(aCurrentValue < itsDataFileHeaderInfo.getMinMbyZValue() || aCurrentValue > itsDataFileHeaderInfo.getMaxMbyZValue())
    			return ;
    
    		SpectrumChartPanel aChartPanel = itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSpectrumPanel().getChartPanel();
    		XYPlot aPlot = aChartPanel.getChart().getXYPlot();
    		Rectangle2D aPlotArea = aChartPanel.getScreenDataArea();
    		int aMinXCoordinate, aMaxXCoordinate;
    		// Both fields are read, not only the edited one, because the rectangle needs both
    		// ends; getValue can throw TKOutOfRangeException, which is caught below.
    		aMinXCoordinate = (int)aPlot.getDomainAxis().valueToJava2D( itsMinSelectedMZTxtField.getValue(), aPlotArea, aPlot.getDomainAxisEdge());
    		aMaxXCoordinate = (int)aPlot.getDomainAxis().valueToJava2D( itsMaxSelectedMZTxtField.getValue(), aPlotArea, aPlot.getDomainAxisEdge());

    		// Taking min and max of the screen positions keeps the width positive whichever field
    		// is larger: x positions 120 and 80 give start 80 and width 40.
    		int aStartXCoordinate = Math.min(aMinXCoordinate, aMaxXCoordinate);
    		int aWidth = Math.max(aMinXCoordinate, aMaxXCoordinate) - aStartXCoordinate;
    		// The rectangle always covers the full height of the plot's data area.
    		aChartPanel.setEIISelectionParameters(aStartXCoordinate, (int)aPlotArea.getY(), aWidth, (int)aPlotArea.getHeight());
    		
    	} catch (TKOutOfRangeException e) {
    		e.printStackTrace();
    	}
    }

    /** {@inheritDoc} */
    protected void actions(ActionEvent theEvent) {
        if (itsOkBtn == theEvent.getSource()) {
            // Only the focused field is validated here; see checkBounds.
            if (checkBounds()) {
                itsMinSelectedMZValue = Float.parseFloat(itsMinSelectedMZTxtField.getText());
                itsMaxSelectedMZValue = Float.parseFloat(itsMaxSelectedMZTxtField.getText());
                // A reversed range is swapped, so 300 and 200 become min 200 and max 300.
                if(itsMinSelectedMZValue > itsMaxSelectedMZValue)
                {
                   float aTempMzValue = itsMaxSelectedMZValue;
                   itsMaxSelectedMZValue = itsMinSelectedMZValue;
                   itsMinSelectedMZValue = aTempMzValue;
                }
                itsEIISelectedAnaysisMode = itsAnalysisComboBox.getSelectedIndex();
                int aEIISeletedOutputWindow = itsOutputComboBox.getSelectedIndex();
                // Because && binds tighter than ||, this is true when more than two frames are
                // visible and the selection is not the last (new-session) entry, or when exactly
                // two are visible and the selection is neither of the last two entries.
                if((aEIISeletedOutputWindow != itsOutputComboBox.getItemCount() - 1) && (TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().size() > 2)
                		|| (TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().size() == 2)
                		&& (aEIISeletedOutputWindow != itsOutputComboBox.getItemCount() - 2)
                		&& (aEIISeletedOutputWindow != itsOutputComboBox.getItemCount() - 1)) {
                	int aOption = JOptionPane.showConfirmDialog(itsTopFrame, MSGBundle.getValue("IMAGE_IN_EII_OUTPUT_WINDOW_EXIST_ERROR")
                			, MSGBundle.getValue("CONFIRMATION_MSG_TITLE"),JOptionPane.YES_NO_OPTION);
                	// These two fields are set before the user's answer is checked, so they keep
                	// these values even if the user answers No.
                	isOutputWindowExist = true;
                	Vector aFrameIndexVector = new Vector(TopFrame.ACTIVE_FRAME.
                			getFrameViewVisibleIndexesTreeSet());
                	// In a normalized session the first two visible indexes are removed, matching
                	// the absence of Frame 1 and Frame 2 from the combo; otherwise the selected
                	// frame is removed, matching the name removed in initializeComponents, so
                	// combo indexes line up with the vector.
                	if(TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE){
                		aFrameIndexVector.remove(0);
                		aFrameIndexVector.remove(0);
                	}
                	else
                		aFrameIndexVector.remove(new Integer(TopFrame.ACTIVE_FRAME.
                				getFrameViewSelectedFrameNumber()));
                	itsExistingFrameNumber = Integer.parseInt(aFrameIndexVector.
                			get(itsOutputComboBox.getSelectedIndex()).toString());
                	// -1 is JOptionPane.CLOSED_OPTION, so closing the confirmation window counts
                	// as declining and the dialog stays open.
                	if((aOption == JOptionPane.NO_OPTION) || (aOption == -1))
                		return ;
                } else {
                	isOutputWindowExist = false;
                	itsExistingFrameNumber = 0;
                }
                // Reached only when the bounds pass and any overwrite was confirmed; setting
                // OK_OPTION before dispose distinguishes acceptance from cancel.
                itsOption = JOptionPane.OK_OPTION;
                dispose();
            }
        }
    }

    /** {@inheritDoc} */
    protected void setLayout() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getInputPanel(), BorderLayout.NORTH);
        getContentPane().add(getBtnPanel(), BorderLayout.SOUTH);
    }

    private JPanel getBtnPanel() {
        JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aBtnPanel.add(itsOkBtn);
        aBtnPanel.add(itsCancelBtn);
        return aBtnPanel;
    }

    private JPanel getInputPanel() {
        // Two columns pair each label with its control, and zero rows lets the grid grow to the
        // four pairs added below.
        JPanel aInputPanel = new JPanel(new GridLayout(0, 2, 20, 10));

        aInputPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
        final JLabel aMinMzLbl = new JLabel(MenuBundle.
                getValue("MINIMUM_MBYZ_LBL"));
        aInputPanel.add(aMinMzLbl);
        aInputPanel.add(itsMinSelectedMZTxtField);

        final JLabel aMaxMzLbl = new JLabel(MenuBundle.
                getValue("MAXIMUM_MBYZ_LBL"));
        aInputPanel.add(aMaxMzLbl);
        aInputPanel.add(itsMaxSelectedMZTxtField);

        final JLabel aAnalysisModeLbl = new JLabel(MenuBundle.
                getValue("ANALYSIS_MODE_COMBO_LBL"));
        aInputPanel.add(aAnalysisModeLbl);
        aInputPanel.add(itsAnalysisComboBox);

        final JLabel aOutputWindowLbl = new JLabel(MenuBundle.
                getValue("OUTPUT_WINDOW_COMBO_LBL"));
        aInputPanel.add(aOutputWindowLbl);
        aInputPanel.add(itsOutputComboBox);

        return aInputPanel;
    }

    /**
     * Builds the display name "Frame k", where k is the 1-based position of the selected frame
     * number in the visible set's iteration order: visible frames 2 and 5 with 5 selected give
     * "Frame 2". Returns an empty string when the selected number is absent.
     */
    private String getSelectedFrameName() {
    	String aFrameName = "";
    	Iterator<Integer> aItr = TopFrame.ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().
    	iterator();
    	for(int k=1; aItr.hasNext(); k++) {
    		int aFrameNumber = aItr.next().intValue();
    		if(aFrameNumber == TopFrame.ACTIVE_FRAME.getFrameViewSelectedFrameNumber()) {
    			aFrameName = "Frame " + k;
    			break;
    		}
    	}
    	return aFrameName;
    }

    /**
     * Returns true whenever focus is not on a PJTextField, so an unfocused field is not checked
     * here.
     */
    private boolean checkBounds() {
        boolean aCheck = true;
        Component aComp = this.getFocusOwner();
        if (aComp instanceof PJTextField) {
            aCheck = ((PJTextField) aComp).validateText();
            try {
                if (!aCheck) {
                    // For a failed FloatField, getValue is called only so that its out-of-range
                    // exception is raised and printed.
                    if (aComp instanceof FloatField) {
                        ((FloatField) aComp).getValue();
                    }
                }
            } catch (TKOutOfRangeException theTKExcep) {
                theTKExcep.printStackTrace();
            }
        }
        return aCheck;
    }

    /**
     * Returns selected analysis mode for EII.
     */
    public int getEIISelectedAnaysisMode() {
        return itsEIISelectedAnaysisMode;
    }

    /**
     * Returns frame/tab for EII output window.
     */
    public String getEIISeletedOutputWindow() {
        // Returns the chosen entry's text, such as "Frame 2" or the new-session label, not an
        // index.
        return itsOutputComboBox.getSelectedItem().toString();
    }
    
    /**
     * Returns maximum M/Z value selected for EII.
     */
    public float getMaxSelectedMZValue() {
        return itsMaxSelectedMZValue;
    }

    /**
     * Returns minimum M/Z value selected for EII.
     */
    public float getMinSelectedMZValue() {
        return itsMinSelectedMZValue;
    }
    
    /**
     * Returns true if output window with same tab already exists else false.
     */
    public boolean isOutputWindowExist () {
    	// Meaningful only after actions has handled OK.
    	return isOutputWindowExist;
    }
    
    /**
     * Returns number of the frame/tab where image in the output window exist.
     * Used to override existing output image.
     */
    public int getExistingFrameNumber () {
    	// Holds 0 when the output does not replace an existing frame.
    	return itsExistingFrameNumber;
    }
}
