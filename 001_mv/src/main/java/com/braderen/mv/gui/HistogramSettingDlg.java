package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.IntegerField;
import com.braderen.toolkit300.utility.PJTextField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that collects the minimum and maximum intensity and the bin count for a histogram;
 * results are read through the getters after OK.
 */
public class HistogramSettingDlg extends PAbstractDlg
{
	
    private FloatField itsMinIntensityTxtField;

    /* Text field for Maximum Intensity Value for Histogram */

    private FloatField itsMaxIntensityTxtField;

    /* Text field for No of bins */

    private IntegerField itsBinSizeTxtField;

    private ImageDataParameters itsImageDataParameters;

    private DataFileHeaderInfo itsDataFileHeaderInfo;

    private double itsMinIntensity;

    private double itsMaxIntensity;

    private int itsNoOfBins;

    private static final long serialVersionUID = 1L ;

    /**
     * Constructor initialises all the fields of the class
     * @param aFrame holds the reference
     * @param theTitle gives the title
     * @param theImageDataParameters holds different parameters for dialog
     * box
     */

    public HistogramSettingDlg(TopFrame aFrame, String theTitle,ImageDataParameters theImageDataParameters)
    {

        super(aFrame, theTitle);

        itsImageDataParameters = theImageDataParameters;

        itsDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();

        // Fields must exist before setLayout, since getTopPanel adds them.
        initializeComponents();

        setLayout();

        pack();
    }

    /**
     * Method used to initialise the input fields of the dialog.
     */

    public void initializeComponents ()
    {
    	super.initializeComponents();

        // L and H are levels times the highest intensity / 100, which float rounding can put just
        // past the highest intensity; they are kept within the fields' range.
        float aHighest = itsImageDataParameters.getHighestIntensityForAllMbyZValues();
        float aL = Math.max(0.0F, Math.min(itsImageDataParameters.getL(), aHighest));
        float aH = Math.max(0.0F, Math.min(itsImageDataParameters.getH(), aHighest));

        // A TKOutOfRangeException is only printed, and any field not yet built stays null.
        try
        {
            itsMinIntensityTxtField =  new FloatField( aL,0.0F, aHighest, aL,9);

            itsMinIntensityTxtField.setColumns(9);

            itsMinIntensityTxtField.validateOnFocusLost(true);


            itsMaxIntensityTxtField = new  FloatField (aH,0.0F, aHighest, aH,9);

            itsMaxIntensityTxtField.setColumns(9);

            itsMaxIntensityTxtField.validateOnFocusLost(true);


            // Takes the file's scan count, the same value HistogramPanel divides cumulative counts
            // by.
            itsBinSizeTxtField = new IntegerField(2, 2, Math.max(2, itsDataFileHeaderInfo.getScanCount()),2);

            itsBinSizeTxtField.setColumns(9);

            itsBinSizeTxtField.validateOnFocusLost(true);

        }
        catch(TKOutOfRangeException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Method used to initialise all the ui elements and add
     * them to their specified panels.
     * @return - top panel
     */


    public JPanel getTopPanel()
    {

        JPanel aToPPanel = new JPanel();

        aToPPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 0, 10));

        // Zero rows means any number of rows; the label and field pairs fill the two columns in
        // order.
        aToPPanel.setLayout(new GridLayout(0, 2, 15, 5));

        JLabel aMinIntensityLbl =  new JLabel(MenuBundle.getValue("MIN_INTENSITY_LABEL"));

        aToPPanel.add(aMinIntensityLbl);

        aToPPanel.add(itsMinIntensityTxtField);

        JLabel aMaxIntensityLbl =  new JLabel(MenuBundle.getValue("MAX_INTENSITY_LABEL"));

        aToPPanel.add(aMaxIntensityLbl);

        aToPPanel.add(itsMaxIntensityTxtField);

        JLabel aNumOfBinsLbl =  new JLabel(MenuBundle.getValue("NUMBER_OF_BINS_LABEL"));

        aToPPanel.add(aNumOfBinsLbl);

        aToPPanel.add(itsBinSizeTxtField);

        return aToPPanel;
    }

    /**
     * Method used to initialise all the ui elements and add
     * them to their specified panels.
     * @return - bottom panel
     */


    public JPanel getBottomPanel()
    {
        JPanel aBottomPanel = new JPanel();

        aBottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        aBottomPanel.add(itsOkBtn);

        aBottomPanel.add(itsCancelBtn);

        return aBottomPanel;
    }

    /**
     * Method used to set the layout of the interface.
     */


    protected void setLayout()
    {
        getContentPane().setLayout(new BorderLayout());

        getContentPane().add(getTopPanel(), BorderLayout.NORTH);

        getContentPane().add(getBottomPanel(), BorderLayout.SOUTH);
    }

    /**
     * Method used to check values in the user input fields.
     * @return - true value is OK
     * - false value is not OK
     */


    private boolean checkBounds()
    {
        boolean aCheck = true;

        // Only the focused field is checked here. The others rely on validation when they lose
        // focus, and true is returned if focus is not on a PJTextField.
        Component aComp = getFocusOwner();

        if (aComp instanceof PJTextField )
        {
            aCheck = ((PJTextField) aComp).validateText();

            try
            {
                if (!aCheck &&aComp instanceof FloatField)
                    ((FloatField)aComp).getValue();
            }
            catch (TKOutOfRangeException theTKExcep)
            {
            	theTKExcep.printStackTrace();
            }
        }

        return aCheck;
    }

    /**
     * Method implemented to specify the action to be performed on the dialog
     * @param theEvent specifies the action event on the dialog
     */


    protected void actions(ActionEvent theEvent)
    {
        if ( (itsOkBtn ==  theEvent.getSource()) )
        {

            if (checkBounds())
            {

                // Non-numeric or empty text makes parseDouble or parseInt throw
                // NumberFormatException.
                itsMinIntensity = Double.parseDouble(itsMinIntensityTxtField.getText());

                itsMaxIntensity = Double.parseDouble(itsMaxIntensityTxtField.getText());

                itsNoOfBins = Integer.parseInt(itsBinSizeTxtField.getText());

                // Swapped so min is never above max; entries of 50 and 10 become min 10 and max
                // 50.
                if (itsMinIntensity > itsMaxIntensity)
                {
                    double aTempIntensity = itsMaxIntensity;

                    itsMaxIntensity = itsMinIntensity;

                    itsMinIntensity = aTempIntensity;
                }

                // Set only after OK with input that passed checkBounds.
                itsOption = 0;

                dispose();

            }
        }
    }

    /**
     * Method implemented to get minimum intensity value
     * @return  itsMinIntensity value
     */
    public double getMinIntensity()
    {
        // Stays 0 until OK has been accepted.
        return itsMinIntensity;
    }

    /**
     * Method implemented to get maximum intensity value
     * @return  itsMaxIntensity value
     */

    public double getMaxIntensity()
    {
        return itsMaxIntensity;
    }

    /**
     * Method implemented to get the number of bins of histogram
     * @return  itsNoOfBins - number of bins
     */

    public int getNoOfBins()
    {
        return itsNoOfBins;
    }

}
