/*
 * A dialog for choosing the colour of the image label and whether the label is shown, starting
 * from the values the caller passes in. The constructor builds a colour chooser, a checkbox and a
 * button row, stacks them vertically and sizes the window. OK sets itsOption to 0 and closes the
 * dialog. Reset puts the dialog back to blue with the checkbox ticked. The caller reads the result
 * through the two getters.
 */
package com.braderen.mv.gui;

import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ImageLabelColorDlg extends PAbstractDlg {
	
	
	private JColorChooser itsImageLabelColorChooser;
	
	JPanel itsColorChooserPanel;
	JPanel itsCheckBoxPanel;
	JPanel itsButtonPanel;
	JCheckBox itsImageLabelCheckBox;
	
	JButton itsResetButton;
	

	
	public ImageLabelColorDlg(TopFrame theTopFrame, String theTitle, Color thePreviousColor,boolean thePrevousSelectionStatus) {
		super(theTopFrame, theTitle);
		// setLayout adds the panels created here, so this call must come first, and pack must run
		// last.
		initializeComponents(thePreviousColor,thePrevousSelectionStatus);
		setLayout();
		pack();
	}

	public void initializeComponents(Color thePreviousColor,boolean thePrevousSelectionStatus) {
		// The base-class setup runs before the inherited OK and Cancel buttons and button listener
		// are used below.
		super.initializeComponents();
		
		itsColorChooserPanel = new JPanel();
		itsImageLabelColorChooser = new JColorChooser(thePreviousColor);
		itsColorChooserPanel.add(itsImageLabelColorChooser);
		
		itsCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		itsImageLabelCheckBox = new JCheckBox(MenuBundle.getValue("CHKBOX_DISPLAY_IMG_LABEL"),true);
		itsImageLabelCheckBox.setMnemonic('D'); 
		// The checkbox is built ticked, then this line overrides that with the caller's previous
		// state, so the caller's value wins.
		itsImageLabelCheckBox.setSelected(thePrevousSelectionStatus);
		itsCheckBoxPanel.add(itsImageLabelCheckBox);
		
		itsButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		itsButtonPanel.add(itsOkBtn);
		itsButtonPanel.add(itsCancelBtn);
		
		itsResetButton = new JButton(MenuBundle.getValue("BTN_RESET_LABEL"));
		// The Reset button shares the inherited listener, so its clicks reach actions next to OK.
		itsResetButton.addActionListener(itsBtnListener);
		itsButtonPanel.add(itsResetButton);
		

	}
	
	/**
	 * Actions of OK/Reset Button
	 * @param theEvent ActionEvent
	 */
	protected void actions(ActionEvent theEvent) {
		
		if (itsOkBtn == theEvent.getSource()) {
			// Setting itsOption to 0 before dispose tells the caller the dialog was accepted with
			// OK.
			itsOption = 0;
			dispose();
		}  
		else if(itsResetButton == theEvent.getSource()) {
			// Reset changes only the controls and leaves the dialog open; nothing is kept until OK
			// is pressed.
			itsImageLabelColorChooser.setColor(Color.blue);
			itsImageLabelCheckBox.setSelected(true);
		}
	}
	protected void setLayout() {
		
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		
		getContentPane().add(itsColorChooserPanel);
		getContentPane().add(itsCheckBoxPanel);
		getContentPane().add(itsButtonPanel);
	
		
	}
	
	
/**
 * The caller gets the live checkbox and reads isSelected from it once the dialog has closed.
 */
public JCheckBox getImageLabelCheckBox() {
    return itsImageLabelCheckBox;
}
	

/**
 * The caller gets the live chooser, whose getColor returns the colour picked or the one set by
 * Reset.
 */
public JColorChooser getImageLabelColorChooser() {
	return itsImageLabelColorChooser;
}

}
