package com.braderen.mv.gui;

import com.braderen.product.data.DataFileHeaderInfo;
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

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is used to Export the Reconstuctured Image
 * for Range of Velues between Minimum and Maximum m/z
 * provided by the user.
 */
public class MVImageExportRangeDlg extends PAbstractDlg {

	/**
	 * Text Field to put minimum m/z value
	 */
	private FloatField itsMinMByZField;
	
	
	/**
	 * Text Field to put maximum m/z value
	 */
	private FloatField itsMaxMByZField;
	
	/**
	 * Used both as the digit limit passed to each FloatField and as its column width.
	 */
	private final int MAX_DIGITES = 15;
	
	/**
	 * MIN m/z value 
	 */
	private float itsMinMByZValue;
	
	
	/**
	 * MAX m/z value 
	 */
	private float itsMaxMByZValue;
	
	
	
	/**
	 * Data File Header Information
	 */
	private DataFileHeaderInfo itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
	
	
	
	/**
	 * Current Minimum m/z value sent back to calling function 
	 */
	private float itsCurrentMinMByZValue;
	
	/**
	 * Current Maximum m/z value sent back to calling function 
	 */
	private float itsCurrentMaxMByZValue;
	
  	
	/**
	 * Constructor
	 * @param theTopFrame mdiFrame
	 * @param theTitle Dialog tittle 
	 */
	public MVImageExportRangeDlg(TopFrame theTopFrame, String theTitle) {
		
		super(theTopFrame, theTitle);
		// The range comes from the active frame's data file header. The current values start at
		// the full range and change only when OK succeeds, so without OK the caller reads the full
		// range.
		itsMinMByZValue=itsDataFileHeaderInfo.getMinMbyZValue();
		itsMaxMByZValue=itsDataFileHeaderInfo.getMaxMbyZValue();
		itsCurrentMinMByZValue=itsMinMByZValue;
		itsCurrentMaxMByZValue=itsMaxMByZValue;
		initComponenets();		
		setLayout();	
		
		pack();
	}
	
	/**
	 * This method is used to init the dialog components
	 */
	private void initComponenets(){
		super.initializeComponents();
		try{
			// Both fields are built from the header range, with the minimum field starting at the
			// low end and the maximum field at the high end.
			itsMinMByZField = new FloatField(itsMinMByZValue, itsMinMByZValue, itsMaxMByZValue, itsMinMByZValue,MAX_DIGITES);
			itsMinMByZField.setColumns(MAX_DIGITES); 
			itsMinMByZField.validateOnFocusLost(true);
			
			itsMaxMByZField = new FloatField(itsMaxMByZValue, itsMinMByZValue, itsMaxMByZValue, itsMaxMByZValue,MAX_DIGITES);
			itsMaxMByZField.setColumns(MAX_DIGITES);
			itsMaxMByZField.validateOnFocusLost(true);
		}catch (TKOutOfRangeException theException) {
			theException.printStackTrace();
		}
	}
	
	/**
	 * This method is used to check the Bound Checking
	 * @return check Is any problem in the field or not
	 */
	private boolean checkBounds() {
		boolean aCheck = true;
		// Only the field that has focus is validated here. The other field is checked when its
		// value is read on OK.
		Component aComp = getFocusOwner();
		if (aComp instanceof PJTextField) {
			aCheck =((PJTextField) aComp).validateText();
			try {
				if (!aCheck) {
					// getValue is called only so that an out-of-range value raises
					// TKOutOfRangeException. Its result is discarded.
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
	 * Action of Dialog
	 * @param theEvent ActionEvent
	 */
	protected void actions(ActionEvent theEvent) {
		// The dialog closes only if the focused field validates and both values can be read. If
		// getValue throws, the dialog stays open.
		if (theEvent.getSource() == itsOkBtn && checkBounds()) {
			try {
				itsCurrentMinMByZValue = itsMinMByZField.getValue();
				itsCurrentMaxMByZValue = itsMaxMByZField.getValue();
				
				// A reversed range is swapped in the fields and read back, so entering 500 and 200
				// yields a minimum of 200 and a maximum of 500. If the swap fails, the values stay
				// as they were read.
				if(itsCurrentMinMByZValue > itsCurrentMaxMByZValue){
					try{
						itsMinMByZField.setValue(itsCurrentMaxMByZValue);
						itsMaxMByZField.setValue(itsCurrentMinMByZValue);
						itsCurrentMinMByZValue = itsMinMByZField.getValue();
						itsCurrentMaxMByZValue = itsMaxMByZField.getValue();
					}catch(Exception e){
					}
				}
				itsOption = 0;
				dispose();
			} catch (TKOutOfRangeException theException) {
				theException.printStackTrace();
			}
		}
	}
	
	/**
	 * Set the Layout for the Dialog
	 */
	protected void setLayout() {
		JPanel aPanel = new JPanel(new BorderLayout());
		aPanel.add(getMbyZRaangeParameterPanel(), BorderLayout.NORTH);
		aPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		add(aPanel);
	}
	
	/**
	 * Create a button panel for the OK Button
	 * @return the button panel
	 */
	private JPanel getButtonPanel(){
		// Only OK is placed on this dialog.
		JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));		
		aBtnPanel.add(itsOkBtn);
		return aBtnPanel;
	}
	
	/**
	 * Create a JPanel for Export Mby Z Range
	 * @return the Panel for Export Mby Z Range
	 */
	private JPanel getMbyZRaangeParameterPanel(){
		
		final JPanel aMbyZRaangeParameterPanel = new JPanel();
		aMbyZRaangeParameterPanel.setLayout(new BoxLayout(aMbyZRaangeParameterPanel,BoxLayout.X_AXIS));
		aMbyZRaangeParameterPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue("EXPORT_RANGE_PARAMETERS_BORDER_TITLE")));
		// Both grids have one column, and labels and fields are added in the same order, so label
		// row n lines up with field row n.
		final JPanel aTXTFieldPanel = new JPanel(new GridLayout(0,1));	
		final JPanel aLBLPanel = new JPanel(new GridLayout(0,1));
		aLBLPanel.add(new JLabel(MenuBundle.getValue("MINIMUM_MBYZ_LBL")));
		
		// Each field sits in its own panel so it keeps its preferred width instead of being
		// stretched to fill the grid cell.
		final JPanel aMinMByZFieldPanel = new JPanel();	
		aMinMByZFieldPanel.add(itsMinMByZField);
		aTXTFieldPanel.add(aMinMByZFieldPanel);
		aLBLPanel.add(new JLabel(MenuBundle.getValue("MAXIMUM_MBYZ_LBL")));
		
		final JPanel aMaxMByZFieldPanel = new JPanel();
		aMaxMByZFieldPanel.add(itsMaxMByZField);
		aTXTFieldPanel.add(aMaxMByZFieldPanel);
		aMbyZRaangeParameterPanel.add(aLBLPanel);
		aMbyZRaangeParameterPanel.add(aTXTFieldPanel);
		return aMbyZRaangeParameterPanel;
	}

	public float getCurrentMinMByZValue() {
		return itsCurrentMinMByZValue;
	}

	public float getCurrentMaxMByZValue() {
		return itsCurrentMaxMByZValue;
	}
}
