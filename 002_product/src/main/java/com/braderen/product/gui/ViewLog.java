/*
 * Dialog that shows the application's shared message log in a read-only text pane, with OK and
 * Cancel buttons, an optional resend question and an optional check box below it. The constructors
 * build the components before laying them out, because the button panel needs them to exist.
 * showLog and showWithCheckBox choose what is visible, show the dialog and return itsOption or the
 * check box state. Either button clears the shared log and hides the dialog.
 */
package com.braderen.product.gui;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MenuBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class  ViewLog extends PAbstractDlg {
  /**
   * These initializers run before the constructor calls initializeComponents, so the resend label
   * starts with this text. actions compares action commands against the two button strings.
   */
  protected String itsMessageStr = MSGBundle.getValue("RESEND_CONFIRM");
  protected String itsOkBtnStr = MenuBundle.getValue("DIALOG_BUTTON_OK");
  protected String itsCancelBtnStr = MenuBundle.getValue("DIALOG_BUTTON_CANCEL");

  private JTextPane itsLogPane;
  private JLabel itsResendMessage;
  private JCheckBox itsCheckBox;
  private String itsCheckBoxStr;
  //***********************************
  public ViewLog(TopFrame theTopFrame) {
    super(theTopFrame, MenuBundle.getValue("VIEW_LOG"));

    initializeComponents();

    setLayout();

    pack();

    addWindowListener(
        new WindowAdapter() {
      // Closing only hides: itsOption keeps the cancel value set by showLog and the log is not cleared.
      public void windowClosing(WindowEvent theEvent) {
        setVisible(false);
        return;
      }
    });

  }

  //***********************************
  public ViewLog(TopFrame theTopFrame, String theTitle) {
    super(theTopFrame, theTitle);

    initializeComponents();

    setLayout();

    pack();

    addWindowListener(
        new WindowAdapter() {
      public void windowClosing(WindowEvent theEvent) {
        setVisible(false);
        return;
      }
    });

  }
  //***********************************
  protected void setLayout() {
    // The pane displays PApplication.itsMessageDoc itself, so messages added elsewhere appear
    // here, and clearing it in actions empties the view.
    itsLogPane = new JTextPane(PApplication.itsMessageDoc);
    itsLogPane.setEditable(false);
    itsLogPane.setEnabled(true);
    itsLogPane.setDisabledTextColor(Color.black);

    JScrollPane aScrollPane = new JScrollPane(itsLogPane);
    getContentPane().add(aScrollPane);
    getContentPane().add(getBtnPanel(), BorderLayout.SOUTH);

  }

  //***********************************
  private JPanel getBtnPanel() {
    JPanel aButtonPanel = new JPanel();
    aButtonPanel.add(itsCheckBox);
    aButtonPanel.add(itsResendMessage);
    aButtonPanel.add(itsOkBtn);
    aButtonPanel.add(itsCancelBtn);

    return aButtonPanel;
  }

  //***********************************
  public void pack() {
    // Uses a fixed 500 by 300 size centred on the screen instead of packing; on a 1920 by 1080
    // screen the dialog is placed at 710, 390.
    Dimension aParentSize = Toolkit.getDefaultToolkit().getScreenSize();

    Dimension aDlgSize = new Dimension(500,300);
    setSize(aDlgSize);
    int aHorzLocation = aParentSize.width/2 - (aDlgSize.width)/2;
    int aVertLocation = aParentSize.height/2 - (aDlgSize.height)/2;

    setLocation(aHorzLocation,aVertLocation);
  }

  //***********************************
  protected void initializeComponents() {
    super.initializeComponents();

    itsResendMessage = new JLabel(itsMessageStr);
    itsCheckBox = new JCheckBox(itsCheckBoxStr);
    itsCheckBox.setVisible(false);

    // Both buttons take Cancel's preferred size so they match in width.
    itsOkBtn.setPreferredSize(itsCancelBtn.getPreferredSize());
    itsCancelBtn.setPreferredSize(itsCancelBtn.getPreferredSize());

    itsOkBtn.grabFocus();
    // With Cancel not default-capable and OK made the root pane's default button, Enter presses
    // OK.
    itsCancelBtn.setDefaultCapable(false);
    itsOkBtn.grabFocus();
//Setting the ok button as default button
    getRootPane().setDefaultButton(itsOkBtn);

  }
  //***********************************
  public int showLog(boolean theResendMessage) {
    itsResendMessage.setVisible(theResendMessage);
    itsCancelBtn.setVisible(theResendMessage);
    // Set to the Cancel value so that a close which only hides the dialog returns 1; only the OK
    // button sets 0.
    itsOption = 1;
    setVisible(true);
    return itsOption;
  }
  
  //**********************************
  public boolean showWithCheckBox(boolean theFlag)
  {
    // A true flag shows the check box beside OK and hides the resend label and Cancel; false does
    // the reverse.
    itsResendMessage.setVisible(!theFlag);
    itsCancelBtn.setVisible(!theFlag);
    itsCheckBox.setVisible(theFlag);
    setVisible(true);
    return itsCheckBox.isSelected();
  }
 

  //*******************************
  protected void actions(ActionEvent theEvent) {
    // Commands are matched against the current button strings, which setOkCancelBtnTxt keeps in
    // step with the button labels. If both strings were equal, both branches would run and
    // itsOption would end as 1.
    if (theEvent.getActionCommand().equals(itsOkBtnStr)) {
      PApplication.itsMessageDoc.clear();
      itsOption = 0;
    	setVisible(false);
    }
    if (theEvent.getActionCommand().equals(itsCancelBtnStr)) {
    	itsOption = 1;
    	PApplication.itsMessageDoc.clear();
      setVisible(false);
    }
  }

  //*********************************
  public void setMessageOptions(String theMessage) {
    itsMessageStr = theMessage;
    itsResendMessage.setText(itsMessageStr);
  }
  //*********************************
  public void setCheckBoxMessage(String theMessage)
  {
    // itsCheckBoxStr is still unset when initializeComponents creates the check box, so this
    // setter is what gives the box its label.
    itsCheckBoxStr = theMessage;
    itsCheckBox.setText(itsCheckBoxStr);
  }

    //********************************
  public void setOkCancelBtnTxt(String theOkBtnMsg, String theCancelBtnMsg) {
    itsOkBtnStr = theOkBtnMsg;
    itsOkBtn.setText(itsOkBtnStr);

    itsCancelBtnStr = theCancelBtnMsg;
    itsCancelBtn.setText(itsCancelBtnStr);

    // The text with more characters sets both buttons' size, and a tie goes to the Cancel text;
    // for OK and Cancel, the temporary button carries Cancel.
    String aMaxTxtBtnStr = (theOkBtnMsg.length() > theCancelBtnMsg.length())?theOkBtnMsg:theCancelBtnMsg;

    JButton aTempBtn = new JButton(aMaxTxtBtnStr);
    itsOkBtn.setPreferredSize(aTempBtn.getPreferredSize());
    itsCancelBtn.setPreferredSize(aTempBtn.getPreferredSize());

  }
}
