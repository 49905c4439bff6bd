/*
 * A dialog for the overlay image that lets the user pick transparent or solid display and set an
 * optional text tag. initializeComponents fills the controls from the active frame's overlay
 * editing parameters and the stored overlay display mode. The constructor then stacks the panels,
 * sizes the window and selects the tag text. actions checks that a ticked tag has non-blank text
 * before OK closes the dialog, and Reset restores the default controls. The caller reads the final
 * choices through the getters, and this class writes nothing back itself.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class ManageOverlayDlg extends PAbstractDlg {

	JPanel itsDisplayModesPanel;
	JPanel itsTagOverlayPanel;
	
	
	JPanel itsButtonPanel;
	
	JRadioButton itsTransparentClrRBtn;
	JRadioButton itsSolidClrRBtn;
	
	JCheckBox itsTagOverlayCheckBox;
	
	JTextField itsTagOverlayTxtField;
	
	JButton itsResetBtn;

	/**
	 * The calls run in order: components are built, setLayout adds them, then sizing and focus
	 * follow once the panels exist.
	 */
	public ManageOverlayDlg(TopFrame theTopFrame, String theTitle) {
		super(theTopFrame, theTitle);		
		initializeComponents();
		setLayout();
		// The minimum width of 430 stops pack from making the dialog narrower, and the height is
		// kept at whatever it is at this point.
		setMinimumSize(new Dimension(430, getHeight()));
		
		pack();
		// The focus request and text selection come after pack, once the field is laid out.
		// Selecting the whole tag means typing replaces it.
		itsTagOverlayTxtField.requestFocusInWindow();
		itsTagOverlayTxtField.setSelectionStart(0);
		itsTagOverlayTxtField.setSelectionEnd(itsTagOverlayTxtField.getText().length());
		
	}

	/**
	 * Initialize components for Display Modes Dialog
	 */
	@Override
	public void initializeComponents() {
		super.initializeComponents();
		
		itsDisplayModesPanel = new JPanel();
		itsDisplayModesPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue("DISPLAY_MODES_BORDER")));
		itsDisplayModesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		itsTransparentClrRBtn = new JRadioButton(MenuBundle.getValue("RBTN_TRANSPARENT_COLOR_LABEL"));
		itsDisplayModesPanel.add(itsTransparentClrRBtn);
		itsDisplayModesPanel.add(Box.createHorizontalStrut(10));
		
		itsSolidClrRBtn = new JRadioButton(MenuBundle.getValue("RBTN_SOLID_COLOR_LABEL"));
		itsDisplayModesPanel.add(itsSolidClrRBtn);
		
		
		// The group makes the two display-mode buttons mutually exclusive, so exactly one is
		// selected below.
		ButtonGroup aGroup = new ButtonGroup();
		aGroup.add(itsTransparentClrRBtn);
		aGroup.add(itsSolidClrRBtn);
		
		// Both the tag checkbox and the tag text are filled from these stored overlay editing
		// parameters.
		ImageEditingParameters aImageEditingParameters = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getOverlayImageEditingParameters();
		
		itsTagOverlayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		itsTagOverlayCheckBox = new JCheckBox(MenuBundle.getValue("TAG_OVERLAY_CHECKBOX_LBL"));
		itsTagOverlayCheckBox.setSelected(aImageEditingParameters.isLabelToBeShown());
		itsTagOverlayPanel.add(itsTagOverlayCheckBox);
		itsTagOverlayPanel.add(Box.createHorizontalStrut(5));
	
		itsTagOverlayTxtField = new JTextField();
		itsTagOverlayTxtField.setText(aImageEditingParameters.getImageName());
		itsTagOverlayTxtField.setPreferredSize(new Dimension(130, 21));
		itsTagOverlayPanel.add(itsTagOverlayTxtField);
		
		itsButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		itsButtonPanel.add(itsOkBtn);
		itsButtonPanel.add(itsCancelBtn);
		
		itsResetBtn = new JButton(MenuBundle.getValue("BTN_RESET_LABEL"));
		itsResetBtn.addActionListener(itsBtnListener);
		itsButtonPanel.add(itsResetBtn);
		
		
		// preselect the display mode stored for the overlay image
		MVNodeDetailInfo aMVNodeDetailInfo = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo();
		float aOverlayDisplayMode = aMVNodeDetailInfo.getOverlayReConstituteImageInfo().getImageDataParameters().getOverlayDisplayMode();
		// This is an exact float comparison. A stored mode of 0.4F selects Transparent, and any
		// other value, such as 1.0F or 0, selects Solid.
		if(aOverlayDisplayMode == 0.4F)
		{
			itsTransparentClrRBtn.setSelected(true);
			
		}else
		{
			itsSolidClrRBtn.setSelected(true);
		}
	
	}
	
	/**
	 * Actions of OK/Reset Button
	 * @param theEvent ActionEvent
	 */
	protected void actions(ActionEvent theEvent) {		
		if (itsOkBtn == theEvent.getSource()) {
			// OK is refused when the tag is ticked but its text is empty after trimming. For
			// example, "   " shows the error, puts focus back on the field and returns early, so
			// itsOption stays unset and the dialog stays open.
			if(itsTagOverlayCheckBox.isSelected()&&itsTagOverlayTxtField.getText().trim().length()==0){
				JOptionPane.showMessageDialog(this, MSGBundle.getValue("EMPTY_OVERLAY_TAG_ERROR"),PApplication.APP_TITLE,
						JOptionPane.ERROR_MESSAGE);
				itsTagOverlayTxtField.grabFocus();
				return;
			}
			itsOption = 0;
			dispose();
		} 
		else if(itsResetBtn == theEvent.getSource()) {
			// Reset restores Transparent mode, clears the tag checkbox and puts back the default
			// tag text from the bundle. It changes only the controls and leaves the dialog open.
			itsTransparentClrRBtn.setSelected(true);
			
			itsTagOverlayCheckBox.setSelected(false);
			itsTagOverlayTxtField.setText(MenuBundle.getValue("IMAGE_OVERLAY_DEFAULT_TAG_TXT"));
		}
	}
	
	/**
	 * Set the layout of the components
	 */
	protected void setLayout() {
		// The panels are stacked top to bottom: display modes, tag row, then buttons, with
		// separators between them.
		getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
		getContentPane().add(itsDisplayModesPanel);
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL));
		getContentPane().add(itsTagOverlayPanel);
		getContentPane().add(new JSeparator(JSeparator.HORIZONTAL));
		getContentPane().add(itsButtonPanel);
	
		
	}

	/**
	 * The getters hand out the live controls so the caller can read the tag text, checkbox and
	 * selected mode after OK.
	 */
	public JTextField getTagOverlayTxtField() {
		return itsTagOverlayTxtField;
	}

	public JCheckBox getTagOverlayCheckBox() {
		return itsTagOverlayCheckBox;
	}

	public JRadioButton getSolidClrRBtn() {
		return itsSolidClrRBtn;
	}
	
	public JRadioButton getTransparentClrRBtn() {
		return itsTransparentClrRBtn;
	}
	
	
}
