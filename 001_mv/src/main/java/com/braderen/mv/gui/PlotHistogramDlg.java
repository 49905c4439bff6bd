/*
 * Builds a resizable dialog that plots the active frame's per-scan intensities, converted to
 * actual intensities and limited to a given lower/upper range, as a histogram or cumulative
 * probability chart. The constructor first computes the filtered array from TopFrame.ACTIVE_FRAME
 * state, then init builds the HistogramPanel from it along with the buttons and radio buttons, and
 * setLayout places them. That order matters: the panel is built from the array, and the layout
 * adds components that init creates. The radio buttons switch the panel's chart mode. The action
 * buttons hand off to itsTopFrame's export and print manager, using the current panel and mode.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.ImageDataParameters;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.ImageCoordinate;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.help.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PlotHistogramDlg extends PAbstractDlg {
   
   private HistogramPanel       itsHistogramPanel;
   private JButton              itsExportBtn;
   private JButton              itsPrintBtn;
   private JButton              itsEnlargeBtn;
   private JButton              itsExportDataFileBtn;   
   private JRadioButton         itsHistogramRBtn;
   private JRadioButton         itsCumulativeProbBtn;   
   /**
    * Filtered, converted intensities computed once in the constructor; the same array is handed to
    * the histogram panel in init.
    */
   private double[]             itsConvertedActualIntensityValues;
   private double               itsActualIntensityLowerRange;
   private double               itsActualIntensityUpperRange;
   private int                  itsNoOfBins;
   private TopFrame             itsTopFrame;
   
   /**
    * Set in init from FileBundle; the help button appends ".htm" to it.
    */
   public String                itsHelpFileName = "";
 
   
   /**
    * The range bounds are used twice: to set the conversion parameters and to filter which
    * converted values are kept; theNoOfBins goes only to the panel.
    */
   public PlotHistogramDlg(TopFrame theTopFrame,
                        	  double theActualIntensityLowerRange, 
                        	  double theActualIntensityUpperRange, 
                        	  int theNoOfBins) {
      
      super(theTopFrame, MenuBundle.getValue("HISTOGRAM_TITLE"));
      
      itsTopFrame = theTopFrame;
      
      TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
      itsActualIntensityLowerRange = theActualIntensityLowerRange;
      itsActualIntensityUpperRange = theActualIntensityUpperRange;   
      itsNoOfBins                  = theNoOfBins;      
      // Must run before init, because init wraps this array for the HistogramPanel.
      itsConvertedActualIntensityValues = createIntensityArray();
      
      init();
      setLayout();     
      // Minimum and preferred size are both 400x400, so pack opens the dialog at that size; the
      // Enlarge button can later resize it to the screen.
      setMinimumSize(new Dimension(400, 400));
      setPreferredSize(new Dimension(400, 400));        
      pack();
      setResizable(true);
   }
   
   private void init() {
      
      super.initializeComponents();
      
      itsHelpFileName = FileBundle.getValue("HISTOGRAM_TISSUE_IMAGE_FILE_HELP_INDEX");
      
      // The panel takes a list of arrays; here it holds a single series, drawn in red with an
      // empty label.
      ArrayList aConvertedActualIntensityList = new ArrayList();
      aConvertedActualIntensityList.add(itsConvertedActualIntensityValues);
      
      itsHistogramPanel = new HistogramPanel(itsTopFrame,
                                             aConvertedActualIntensityList,
                                             "",
                                             itsActualIntensityLowerRange, 
                                             itsActualIntensityUpperRange, 
                                             itsNoOfBins,
                                             Color.RED);
      
      itsExportBtn = new JButton(MenuBundle.getValue("EXPORT_HISTOGRAM_BTN_LABEL"));
      itsExportBtn.setMnemonic(KeyEvent.VK_X);
      itsExportBtn.addActionListener(itsBtnListener);         
      
      itsPrintBtn = new JButton(MenuBundle.getValue("PRINT_BTN_LABEL"));
      itsPrintBtn.addActionListener(itsBtnListener); 
      itsPrintBtn.setMnemonic(KeyEvent.VK_P);
      
      itsEnlargeBtn = new JButton("Enlarge");
      itsEnlargeBtn.addActionListener(itsBtnListener);
      itsEnlargeBtn.setMnemonic(KeyEvent.VK_E);
      
      itsExportDataFileBtn = new JButton(MenuBundle.getValue("EXPORT_DATAFILE_BTN_LABEL"));
      itsExportDataFileBtn.setMnemonic(KeyEvent.VK_D);
      itsExportDataFileBtn.addActionListener(itsBtnListener);
      
      // Display Mode Radio Buttons
      RBtnItemListener aRBtnItemListener = new RBtnItemListener();
      
      itsHistogramRBtn = new JRadioButton(MenuBundle.getValue("HISTOGRAM_MODE_RADIOBTN"));
      itsHistogramRBtn.setMnemonic(KeyEvent.VK_S);
      // Histogram mode is the initial selection; the listener acts only on later changes.
      itsHistogramRBtn.setSelected(true);
      
      itsCumulativeProbBtn = new JRadioButton(MenuBundle.getValue("CUMULATIVE_PROB_MODE_RADIOBTN"));
      itsCumulativeProbBtn.setMnemonic(KeyEvent.VK_C);
      
      // Add Item Listeners
      itsHistogramRBtn.addItemListener(aRBtnItemListener);
      itsCumulativeProbBtn.addItemListener(aRBtnItemListener);
      
      // Add to Button Group
      ButtonGroup aTypeButtonGroup = new ButtonGroup();
      // Grouping makes the two modes mutually exclusive, so selecting one deselects the other.
      aTypeButtonGroup.add(itsHistogramRBtn);
      aTypeButtonGroup.add(itsCumulativeProbBtn);
   }
   
   protected void setLayout() {      
      add(createDisplayModePanel(), BorderLayout.NORTH);
      
      itsHistogramPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      add(itsHistogramPanel, BorderLayout.CENTER);      
          
      add(getBtnPanel(), BorderLayout.SOUTH);      
   }
   
   private JPanel getBtnPanel() {
      
      // Buttons are right-aligned in the order Enlarge, Export, Export data file, Print, Help;
      // itsHelpBtn comes from the superclass.
      JPanel aBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      
      aBtnPanel.add(itsEnlargeBtn);
      aBtnPanel.add(itsExportBtn);
      aBtnPanel.add(itsExportDataFileBtn);
      aBtnPanel.add(itsPrintBtn);
      aBtnPanel.add(itsHelpBtn);
      
      return aBtnPanel;
   }
   
   public HistogramPanel getHistogramPanel() {
      return itsHistogramPanel;
   }

   /**
    * Only the field changes; the component added in setLayout stays in the dialog, while later
    * button and radio actions use the new panel.
    */
   public void setHistogramPanel(HistogramPanel theHistogramPanel) {
      itsHistogramPanel = theHistogramPanel;
   }

   private JPanel createDisplayModePanel() {
      
      JPanel aDisplayModePanel = new JPanel();
      aDisplayModePanel.setLayout(new GridLayout(0, 2));
      aDisplayModePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10),
                                                                     BorderFactory.createTitledBorder(MenuBundle.getValue("DISPLAY_MODES_BORDER"))));       
      
      aDisplayModePanel.add(itsHistogramRBtn);
      aDisplayModePanel.add(itsCumulativeProbBtn);
      
      return aDisplayModePanel;
   }  
      
   private double[] createIntensityArray() {
      
      // The range updates below are made on the object returned here, not on the instance held by
      // the active frame.
      ImageDataParameters aImageDataParameters = (ImageDataParameters) Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getImageDataParameters()); 
         
      DataFileHeaderInfo aDataFileHeaderInfo = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
      int aScanCount = aDataFileHeaderInfo.getScanCount();
        
      short aRelativeIntensity[] = new short[aScanCount];
      List  aImageCoordinateList = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getReConstituteImageInfo().getImageCoordinateList();
      List  aNormalizedRelativeIntensityList = TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getReConstituteImageInfo().getNormalizedRelativeIntensityList();
      
      // Prefer the normalized relative intensities when available, otherwise use the image coordinates
      for (int aScanIndex = 1; aScanIndex <= aScanCount; aScanIndex++) {
          
          int aCordinateListIndex = aScanIndex - 1;
          // The choice is made per scan but depends only on whether the normalized list is empty.
          // Whichever list is used must hold at least aScanCount elements, or get throws
          // IndexOutOfBoundsException.
          if (aNormalizedRelativeIntensityList.size() != 0) {
              aRelativeIntensity[aScanIndex-1] = ((Short)aNormalizedRelativeIntensityList.get(aCordinateListIndex)).shortValue();
          }
          
          else {
              aRelativeIntensity[aScanIndex-1] = ((ImageCoordinate) aImageCoordinateList.get(aCordinateListIndex)).getRelativeIntensity();
          }
      }
      
      double aConvertedActualIntensity[] = new double[aScanCount];  
      // These run before getH and getHighestIntensityForCurrentMbyZValue are read, so the values
      // used in the conversion below reflect this dialog's range.
      aImageDataParameters.updateHighestIntensityForCurrentMbyZValue((float) itsActualIntensityUpperRange);
      aImageDataParameters.setLowestIntensityForCurrentMbyZValue((float) itsActualIntensityLowerRange);
      
      short aUpdatedRelativeIntensity, aConvertedRelativeIntensity;
      float H   = aImageDataParameters.getH();
      float Mk  = aImageDataParameters.getHighestIntensityForCurrentMbyZValue();
      
      // Each raw value is adjusted by Utility.getUpdatedRelativeIntensity, scaled by H/Mk and
      // rounded to a short, then multiplied by Mk/255. For example, with H=255 and Mk=1000, an
      // updated value of 128 gives round(32.64)=33, then 1000*33/255 ≈ 129.41.
      for (int aScanIndex = 0; aScanIndex < aScanCount; aScanIndex++) {            
         aUpdatedRelativeIntensity   = Utility.getUpdatedRelativeIntensity(aImageDataParameters, aRelativeIntensity[aScanIndex]);
         aConvertedRelativeIntensity = (short) Math.round(aUpdatedRelativeIntensity * H / Mk);        
         aConvertedActualIntensity[aScanIndex] = (Mk * aConvertedRelativeIntensity) / 255;
      }
      
      
      ArrayList aSelectedIntensityList = new ArrayList();
      
      for (int i = 0; i < aConvertedActualIntensity.length; i++) {
         
         // The rounded value is compared against both inclusive bounds, so 99.6 passes a lower
         // bound of 100. The result can be shorter than the scan count, or empty if no value falls
         // in range.
         if ((Math.round(aConvertedActualIntensity[i]) >= itsActualIntensityLowerRange) && 
             (Math.round(aConvertedActualIntensity[i]) <= itsActualIntensityUpperRange))
            aSelectedIntensityList.add(Double.valueOf(aConvertedActualIntensity[i]));      
      }
      
      double aConvertedActualIntensityArray[] = new double[aSelectedIntensityList.size()]; 
      
      for (int j = 0; j < aSelectedIntensityList.size(); j++) {
         // Unboxes each stored Double by way of its string form, keeping the order in which values
         // passed the filter.
         aConvertedActualIntensityArray[j] = Double.parseDouble(aSelectedIntensityList.get(j).toString());         
      }
      
      return aConvertedActualIntensityArray;
   }
   
   /**
    * This class is been used to handle events generated from the radio button.
    *
    */   
   private class RBtnItemListener implements ItemListener {
      /**
       * Matches the source button by its label text against the bundle values. Because the
       * ButtonGroup fires a DESELECTED event for the other button, only SELECTED events act: true
       * selects histogram mode, false selects cumulative probability mode.
       */
      public void itemStateChanged(ItemEvent theEvent) { 		   
      
         JRadioButton aSelRBtn = (JRadioButton) theEvent.getSource();
         
         if ((aSelRBtn.getText()).equals(MenuBundle.getValue("HISTOGRAM_MODE_RADIOBTN"))) {
            if (theEvent.getStateChange() == ItemEvent.SELECTED)
               itsHistogramPanel.updateChartPanel(true);                 
         } else
            if ((aSelRBtn.getText()).equals(MenuBundle.getValue("CUMULATIVE_PROB_MODE_RADIOBTN"))) {
               if (theEvent.getStateChange() == ItemEvent.SELECTED)  
                  itsHistogramPanel.updateChartPanel(false);
            }
      }
   } 
   
   /**
    * Dispatches on the event source's identity; any source not matched here is ignored.
    */
   public void actions(ActionEvent theEvent) {
      
      if (itsExportBtn == theEvent.getSource()) {
         // Clears the panel's status bar before the export manager runs.
         itsHistogramPanel.getStatusBar().setText("");
         itsTopFrame.getExportAndPrintManager().exportHistogram();
      } else if (itsPrintBtn == theEvent.getSource()) {
         itsTopFrame.getExportAndPrintManager().printHistogram(itsHistogramPanel);
      } else if (itsEnlargeBtn == theEvent.getSource()) {
         Dimension aScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
         // Fills the full screen width and the screen height minus PApplication.TASKBAR_SIZE,
         // anchored at the top-left corner.
         setSize(new Dimension(aScreenDim.width, aScreenDim.height - PApplication.TASKBAR_SIZE));
         setLocation(0, 0);
      } else if (itsHelpBtn == theEvent.getSource()) {
         try{
             HelpDialog aHelpDialog = new HelpDialog(itsTopFrame, itsHelpFileName+".htm");
             aHelpDialog.showHelp();
         }catch(Exception theExcep){
             theExcep.printStackTrace();
         }
      }else if(itsExportDataFileBtn == theEvent.getSource()){                
          
          // The default name joins the data file name and the current value from getMZCurrentValue
          // with an underscore; for example "sample" and 500.5 give "sample_500.5".
          String aDefaultFileName = TopFrame.ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo().getDataFileName() + "_" + TopFrame.ACTIVE_FRAME.getImageDataParameters().getMZCurrentValue(); 
          // The panel's current mode is passed along so the exported file matches the chart being
          // shown.
          itsTopFrame.getExportAndPrintManager().exportHistogramDataFile(aDefaultFileName, itsHistogramPanel.isHistogramModeSelected());          
      }        
   }
}
