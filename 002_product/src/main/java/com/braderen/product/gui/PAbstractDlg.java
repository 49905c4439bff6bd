/*
 * Base dialog for the product windows that keeps the parent TopFrame and, in both constructors,
 * adds a window listener. When the platform code equals MAC_OS, that listener gives focus once to
 * the component a subclass returns from getIntiatorComponent. showDlg makes the dialog visible and
 * returns the itsOption value held by AbstractDlg. checkValidity lets subclasses check numeric
 * fields so that out-of-range input surfaces as an exception.
 */
package com.braderen.product.gui;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.IAppParameters;
import com.braderen.toolkit300.utility.AbstractDlg;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.IntegerField;
import com.braderen.toolkit300.utility.PJTextField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class PAbstractDlg extends AbstractDlg {
  protected TopFrame itsParentFrame;
  /**
   * Cleared after the first activation on MAC_OS, so later activations leave the focus where the
   * user put it.
   */
  protected boolean isFirstTime = true;

  //***********************************
  public PAbstractDlg(TopFrame theFrame) {
    super(theFrame);

    itsParentFrame = theFrame;

    windListener();

  }

  //***********************************
  public PAbstractDlg(TopFrame theFrame, String theTitle) {
    super(theFrame, theTitle);

    itsParentFrame = theFrame;

    windListener();
  }

  //***********************************
  private void windListener() {
    /*
    * On OS 2 only, sets the focus on the initiator
    * component the first time the window is activated.
    */
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent theWEvent) {
        // Every platform other than MAC_OS returns here, so isFirstTime stays true there.
        if (PApplication.itsOS != IAppParameters.MAC_OS)
          return;

        if (isFirstTime) {
          Component aComponent = getIntiatorComponent();
          if (aComponent != null)
            aComponent.requestFocus();
          isFirstTime = false;
        }
      }

      public void windowDeactivated(WindowEvent theWEvent) {
      }
    });
  }

  //***********************************
  protected Component getIntiatorComponent() {
    // Null means no focus request; subclasses override this to name the component to focus.
    return null;
  }

  //***********************************
  public int showDlg() {
    if (PApplication.itsOS == IAppParameters.MAC_OS) {
      setVisible(true);
    }
    else
      setVisible(true);

    return itsOption;
  }

  //***********************************
  protected boolean checkValidity(PJTextField theTxFld) throws TKOutOfRangeException {
    // Text fields that are neither IntegerField nor FloatField just return false; for those two
    // types, invalid text ends in the exception from getValue instead of a false return.
    boolean aCheck = theTxFld.validateText();

    if (!aCheck) {
      //getValue raises TKOutOfRangeException for an invalid value
      if (theTxFld instanceof IntegerField)
        ( (IntegerField) theTxFld).getValue();
      if (theTxFld instanceof FloatField)
        ( (FloatField) theTxFld).getValue();
    }
    return aCheck;

  }
}
