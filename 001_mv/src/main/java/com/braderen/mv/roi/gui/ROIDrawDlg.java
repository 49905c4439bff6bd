package com.braderen.mv.roi.gui;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.toolkit300.utility.FloatField;
import com.braderen.toolkit300.utility.TKOutOfRangeException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Non-modal dialog for choosing the ROI shape, the navigation aid and the ROI size in mm^2. The
 * choices are read back as int codes and a float through the getters below.
 */
public class ROIDrawDlg extends PAbstractDlg
{
  //Default values for roi point and square size
  private float ROI_POINT_SIZE_DEFAULT = (float) 0.0;
  private float ROI_SQUARE_SIZE_DEFAULT = (float) 300.0;
  private float MAX_ROI_SIZE = (float) 10000000000L;
  private int MAX_DIGITES = 10;
    
  //To Select ROI Type 
  private int itsSelectedRoiType;
  
  //To Select Navigation Type
  private int itsNevigationType;
  
  //RadioButton for free ROI
  private JRadioButton itsFreeROIRadioBtn;
  
  //RadioButton for sqaure ROI
  private JRadioButton itsSquareROIRadioBtn;
  
  //RadioButton for circle ROI
  private JRadioButton itsCircleROIRadioBtn;
  
  //RadioButton for point ROI
  private JRadioButton itsPointROIRadioBtn;
  
  //RadioButton for oval ROI
  private JRadioButton itsOvalROIRadioBtn;
  
  //RadioButton for Spline ROI
  private JRadioButton itsSplineROIRadioBtn;
  
  //RadioButton for None Navigation
  private JRadioButton itsNoneRadioBtn;
  
  //RadioButton for Cross Hair Navigation
  private JRadioButton itsCrossHairRadioBtn;
  
  //RadioButton for Double Cross Navigation
  private JRadioButton itsDblCrossRadioBtn;

  //Specify ROI size text field
  private FloatField itsROISizeTextFld;

  //Label for "Specify ROI size:"
  private JLabel itsSpecifyROILabel;

  //Label for "mm^2" for ROI size
  private JLabel itsmm2Label;

  public ROIDrawDlg(MVTopFrame theFrame, String theTitle)
  {
    super(theFrame, theTitle);

    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent theEvent)
      {      
        // Closing by the window decoration reports the same action state 5 that actions() sets
        // after any button.
        itsParentFrame.setActionState(IActivityConstants.AFTER_DRAW_ROI);
      }
    });

    // The window listener reads itsParentFrame only when the window closes, so setting it after
    // registration is enough.
    itsParentFrame = theFrame;

    setModal(false);

    //Initialize all Components 
    initializeComponents();

    //Set Layout for dialog
    setLayout();

    //Set size of the dialog
    pack();

    //Display dialog
    showDlg();
  }

 

  /**
   * Initialization of all the components of the dialog.
   */
  public void initializeComponents()
  {      
    // Runs first; the OK and cancel buttons used below come from the base dialog.
    super.initializeComponents();
    
    final RBtnItemListener aRBtnItemListener = new RBtnItemListener();

    //Initialize free ROI Rabdio Button
    itsFreeROIRadioBtn = new JRadioButton(MenuBundle.getValue("FREE_ROI_RADIOBTN"));        
    itsFreeROIRadioBtn.setMnemonic(KeyEvent.VK_F);
    // Free is selected before its listener is attached, so no item event fires. The ROI manager
    // must be told directly here.
    itsFreeROIRadioBtn.setSelected(true);
    ((MVTopFrame)itsParentFrame).getROIManager().setFreeROISelected(true);
    itsFreeROIRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize Square ROI Radio button
    itsSquareROIRadioBtn = new JRadioButton(MenuBundle.getValue("SQUARE_ROI_RADIOBTN"));
    itsSquareROIRadioBtn.setMnemonic(KeyEvent.VK_Q);
    itsSquareROIRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize Circle ROI Radio Button
    itsCircleROIRadioBtn = new JRadioButton(MenuBundle.getValue("CIRCLE_ROI_RADIOBTN"));
    itsCircleROIRadioBtn.setMnemonic(KeyEvent.VK_C);        
    itsCircleROIRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize Point ROI Radio Button
    itsPointROIRadioBtn = new JRadioButton(MenuBundle.getValue("POINT_ROI_RADIOBTN"));
    itsPointROIRadioBtn.setMnemonic(KeyEvent.VK_P);                  
    itsPointROIRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize Oval ROI Radio Button
    itsOvalROIRadioBtn = new JRadioButton(MenuBundle.getValue("OVAL_ROI_RADIOBTN")); 
    itsOvalROIRadioBtn.setMnemonic(KeyEvent.VK_O);                
    itsOvalROIRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize Spline ROI Radio Button
    itsSplineROIRadioBtn = new JRadioButton(MenuBundle.getValue("SPLINE_ROI_RADIOBTN")); 
    itsSplineROIRadioBtn.setMnemonic(KeyEvent.VK_S);                                                
    itsSplineROIRadioBtn.addItemListener(aRBtnItemListener);     

    //Add RadioButton to Group for Type ROI
    ButtonGroup aTypeButtonGroup = new ButtonGroup();
    aTypeButtonGroup.add(itsFreeROIRadioBtn);
    aTypeButtonGroup.add(itsSquareROIRadioBtn);
    aTypeButtonGroup.add(itsCircleROIRadioBtn);
    aTypeButtonGroup.add(itsPointROIRadioBtn);
    aTypeButtonGroup.add(itsOvalROIRadioBtn);
    aTypeButtonGroup.add(itsSplineROIRadioBtn);

    //Initialize None Navigation Radio Button
    itsNoneRadioBtn = new JRadioButton(MenuBundle.getValue("NONE_NEVIGATION_RADIOBTN"));
    itsNoneRadioBtn.setMnemonic(KeyEvent.VK_N);        
    // None is preselected before its listener is attached, so itsNevigationType keeps its initial
    // 0 without an event.
    itsNoneRadioBtn.setSelected(true);
    itsNoneRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize within 'Cross Hair' Navigation Radio Button
    itsCrossHairRadioBtn = new JRadioButton(MenuBundle.getValue("CROSSHAIR_NEVIGATION_RADIOBTN"));
    itsCrossHairRadioBtn.setMnemonic(KeyEvent.VK_H);        
    itsCrossHairRadioBtn.addItemListener(aRBtnItemListener);

    //Initialize within 'Double Cross' Navigation Radio Button
    itsDblCrossRadioBtn = new JRadioButton(MenuBundle.getValue("DBL_CROSS_NEVIGATION_RADIOBTN"));
    itsDblCrossRadioBtn.setMnemonic(KeyEvent.VK_D);
    itsDblCrossRadioBtn.addItemListener(aRBtnItemListener);

    //Add Button to Group for Nevigation ROI        
    ButtonGroup aNevigationButtonGroup = new ButtonGroup();
    aNevigationButtonGroup.add(itsNoneRadioBtn);
    aNevigationButtonGroup.add(itsCrossHairRadioBtn);
    aNevigationButtonGroup.add(itsDblCrossRadioBtn);

    //Initialize Label for ">Specify ROI Size:"
    itsSpecifyROILabel = new JLabel(MenuBundle.getValue("SPECIFY_ROI_SIZE"));

    //Initialize Label for "mm^2"
    itsmm2Label = new JLabel(MenuBundle.getValue("MM_LBL"));
    
    //Initialize cancel Button with dialog button listener
    itsCancelBtn.addActionListener(itsBtnListener);
    
    //Initialize Specify Roi Size Field after "Specify ROI Size"
    try
    {
      // The allowed range is 0 up to MAX_ROI_SIZE, with at most MAX_DIGITES digits. The point
      // default is also the minimum that getROISize returns for an empty field.
      itsROISizeTextFld = new FloatField(ROI_POINT_SIZE_DEFAULT, MAX_ROI_SIZE, MAX_DIGITES);
      itsROISizeTextFld.setColumns(MAX_DIGITES);
      itsROISizeTextFld.setValue(ROI_POINT_SIZE_DEFAULT);
      // Every insert, remove or attribute change triggers a repaint, including the programmatic
      // writes from setDefaultValueROISize and setRoiSize.
      itsROISizeTextFld.getDocument().addDocumentListener(new DocumentListener()
      {
        public void changedUpdate(DocumentEvent theE)
        {
          repaintOpticalImagePanel();
        }

        public void insertUpdate(DocumentEvent theE)
        {
          repaintOpticalImagePanel();
        }

        public void removeUpdate(DocumentEvent theE) 
        {
          repaintOpticalImagePanel();
        }

        public void repaintOpticalImagePanel()
        {
          // If the size changed because a handle was dragged on the image, the selection is not
          // rebuilt from the field. Otherwise typed edits update the ROI selection.
          if(((MVTopFrame)itsParentFrame).getROIManager().isHandleMovedOnImage())
          {
            ((MVTopFrame)itsParentFrame).getROIManager().setUpdateRoiSelection(false);
          }
          else
          {
            ((MVTopFrame)itsParentFrame).getROIManager().setUpdateRoiSelection(true);
          }
          // This repaints the panel of the static active frame, not the panel reached through
          // itsParentFrame.
          MVTopFrame.ACTIVE_FRAME.getSelectedPanel().repaint();
        }
      });
    }
    catch(TKOutOfRangeException e)
    {
      //Should not come here
    }  
    // Cross-hair, double-cross and the size field start disabled to match the preselected Free
    // type, as the listener would leave them.
    setEnableOrDisable(false);
  }
  
  /**
   * The None button is never disabled, so the navigation group always has one enabled choice.
   */
  private void setEnableOrDisable(boolean isEnable)
  {
    itsCrossHairRadioBtn.setEnabled(isEnable);
    itsDblCrossRadioBtn.setEnabled(isEnable);
    itsROISizeTextFld.setEnabled(isEnable);
    itsSpecifyROILabel.setEnabled(isEnable);
    itsmm2Label.setEnabled(isEnable);
  }

  /**
   * This method is written for dialog button listener
   */
  protected void actions(ActionEvent theEvent)
  {
    //Add to the list
    if(theEvent.getActionCommand().equals("OK"))
    {
      ((MVTopFrame)itsParentFrame).getROIManager().addRoisToList();
      // Only OK adds the ROIs and closes. Any other command, such as cancel, just falls through to
      // the action state below.
      itsOption = 0;                
      closeDialog();
      dispose();
    }
    // This is reached for every command, OK included.
    itsParentFrame.setActionState(IActivityConstants.AFTER_DRAW_ROI);
  }

  /**
   * This method is used to initialize Diloag Layout
   */
  protected void setLayout()
  {
    getContentPane().add(createROISelectionPanel(), BorderLayout.CENTER);       
    getContentPane().add(createBtnPanel(),BorderLayout.SOUTH);                
  }

  /**
   * This method is called to create ROI Panel
   * Containing Roi Type Panel
   * Containing Roi Nevigation Panel
   * Containing ROI Size Panel
   */
  private JPanel createROISelectionPanel()
  {        
    JPanel aROISelectionPanel = new JPanel();
    aROISelectionPanel.setLayout(new BoxLayout(aROISelectionPanel,BoxLayout.Y_AXIS));
    
    //Add Roi Type Panel to ROI Selection Panel
    aROISelectionPanel.add(createTypeROIPanel());
    
    //Add Nevigation ROI Panel to ROI Selection Panel
    aROISelectionPanel.add(createNevigationROIPanel());
    
    //Add ROI Size Panel to ROI Selection Panel
    aROISelectionPanel.add(createSpecifySizeROIPanel());               
    return aROISelectionPanel;
  }

  /**
   * This method is called to create ROI Type Button in Sequence
   * Parameter
   * JRadioButton itsFreeROIRadioBtn
   * JRadioButton itsSquareROIRadioBtn
   * JRadioButton itsCircleROIRadioBtn
   * JRadioButton itsPointROIRadioBtn
   * JRadioButton itsOvalROIRadioBtn
   * JRadioButton itsSplineROIRadioBtn
   */
  private JPanel createTypeROIPanel()
  {      
    JPanel aTypeROIPanel = new JPanel();        
    aTypeROIPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue("ROI_TYPE_BORDER")));
    // Six buttons fill the 2 x 3 grid row by row: Free, Square and Circle, then Point, Oval and
    // Spline.
    aTypeROIPanel.setLayout(new GridLayout(2, 3));
    
    JPanel aFreeROIPanel = new JPanel();
    aFreeROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aFreeROIPanel.add(itsFreeROIRadioBtn);
    
    JPanel aSquareROIPanel = new JPanel();
    aSquareROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aSquareROIPanel.add(itsSquareROIRadioBtn);
    
    JPanel aCircleROIPanel = new JPanel();
    aCircleROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aCircleROIPanel.add(itsCircleROIRadioBtn);
    
    JPanel aPointROIPanel = new JPanel();
    aPointROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aPointROIPanel.add(itsPointROIRadioBtn);
    
    JPanel aOvalROIPanel = new JPanel();
    aOvalROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aOvalROIPanel.add(itsOvalROIRadioBtn);
    
    JPanel aSplineROIPanel = new JPanel();
    aSplineROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));        
    aSplineROIPanel.add(itsSplineROIRadioBtn);
    
    //Add all radio buttons to Type Panel "ROI Type"
    aTypeROIPanel.add(aFreeROIPanel);
    aTypeROIPanel.add(aSquareROIPanel);
    aTypeROIPanel.add(aCircleROIPanel);
    aTypeROIPanel.add(aPointROIPanel);
    aTypeROIPanel.add(aOvalROIPanel);
    aTypeROIPanel.add(aSplineROIPanel);
    return aTypeROIPanel;
  }

  /**
   * This method is called to create ROI Nevigation Button in Sequence
   * Parameter
   * JRadioButton itsNoneRadioBtn
   * JRadioButton itsCrossHairRadioBtn
   * JRadioButton itsDblCrossRadioBtn
   */
  private JPanel createNevigationROIPanel()
  {
    JPanel aNevigationROIPanel = new JPanel();
    aNevigationROIPanel.setBorder(BorderFactory.createTitledBorder(MenuBundle.getValue("ROI_NEVIGATION_BORDER")));
    // Zero rows lets the grid add rows as needed, three buttons per row.
    aNevigationROIPanel.setLayout(new GridLayout(0, 3));
    
    JPanel aNonePanel = new JPanel();
    aNonePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aNonePanel.add(itsNoneRadioBtn); 
    
    JPanel aCrossHairPanel = new JPanel();
    aCrossHairPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aCrossHairPanel.add(itsCrossHairRadioBtn);
    
    JPanel aDblCrossPanel = new JPanel();
    aDblCrossPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aDblCrossPanel.add(itsDblCrossRadioBtn);

    //Add all radio buttons to Type Panel "ROI Nevigation"
    aNevigationROIPanel.add(aNonePanel);
    aNevigationROIPanel.add(aCrossHairPanel);
    aNevigationROIPanel.add(aDblCrossPanel);
    return aNevigationROIPanel;
  }
  
  /**
   * Label "Specify ROI Size" followed by textbox for specified value followed by "mm^2"
   * Parameter
   * JLabel itsSpecifyROILabel
   * FloatField itsROISizeTextFld
   * JLabel itsmm2Label
   */
  private JPanel createSpecifySizeROIPanel()
  {
    JPanel aSpecifyROISizePanel = new JPanel();
    aSpecifyROISizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    
    JPanel aSpecifyROITxtPanel = new JPanel();
    aSpecifyROITxtPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    
    JPanel aSpecifyROIPanel = new JPanel();
    aSpecifyROIPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    aSpecifyROIPanel.add(itsSpecifyROILabel);        
    // Linking the label to the field makes Alt+R move focus into the size field.
    itsSpecifyROILabel.setLabelFor(itsROISizeTextFld);
    itsSpecifyROILabel.setDisplayedMnemonic(KeyEvent.VK_R);
    aSpecifyROIPanel.add(itsROISizeTextFld);
    aSpecifyROIPanel.add(itsmm2Label);        
    aSpecifyROISizePanel.add(aSpecifyROIPanel);
    return aSpecifyROISizePanel;
  }

  /**
   *  This method is used to create btn panel
   *  It will return object of btn panel
   */
  private JPanel createBtnPanel()
  {
    JPanel aBtnPanel = new JPanel();
    aBtnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    aBtnPanel.add(itsOkBtn);
    aBtnPanel.add(itsCancelBtn);
    return aBtnPanel;
  }

  /**
   * One listener serves all nine radio buttons. A group change fires DESELECTED for the old button
   * before SELECTED for the new one, so the SELECTED branch decides the final enable state, type
   * code and default size.
   */
  private class RBtnItemListener implements ItemListener
  {
    /**
     * This method will decide which ROI type and navigation are being selected
     */
    public void itemStateChanged(final ItemEvent theEvent)
    {              
      final JRadioButton aSelRBtn = (JRadioButton)theEvent.getSource();
      ((MVTopFrame)itsParentFrame).getROIManager().killPreviousRoi();
      ((MVTopFrame)itsParentFrame).getProjectGUIPanel().getOpticalImagePanel().repaint();
      // Buttons are told apart by their bundle label text, so every label must be distinct. Two
      // equal labels would send both buttons down the first matching branch.
      if(aSelRBtn.getText().equals(MenuBundle.getValue("FREE_ROI_RADIOBTN")) || 
        aSelRBtn.getText().equals(MenuBundle.getValue("POINT_ROI_RADIOBTN")) ||
        aSelRBtn.getText().equals(MenuBundle.getValue("SPLINE_ROI_RADIOBTN")))
      {
        if(theEvent.getStateChange() == ItemEvent.SELECTED)
        {
          // Selecting None from here fires that group's own item events. These re-enter this
          // method and reset itsNevigationType to 0 before the controls are disabled.
          itsNoneRadioBtn.setSelected(true);
          setEnableOrDisable(false);
        }
        else
        {
          setEnableOrDisable(true);          
        }
        
        if(aSelRBtn.getText().equals(MenuBundle.getValue("FREE_ROI_RADIOBTN")))
        {
          // The type code is set here on deselect as well. Switching from Free to Square briefly
          // leaves 0 until Square's SELECTED event writes 1.
          itsSelectedRoiType = Roi.FREEROI;
          if(theEvent.getStateChange() == ItemEvent.SELECTED)
          {
            ((MVTopFrame)itsParentFrame).getROIManager().setFreeROISelected(true);
          }
          else
          {
            ((MVTopFrame)itsParentFrame).getROIManager().setFreeROISelected(false);
          }
        }
        if(aSelRBtn.getText().equals(MenuBundle.getValue("POINT_ROI_RADIOBTN")))
        {
          itsSelectedRoiType = Roi.POINTROI;
        }
        if(aSelRBtn.getText().equals(MenuBundle.getValue("SPLINE_ROI_RADIOBTN")))
        {
          itsSelectedRoiType = Roi.SPLINEROI;
        }
        //Set default size for point roi
        setDefaultValueROISize(ROI_POINT_SIZE_DEFAULT);                
      }
      else
      {
        if(aSelRBtn.getText().equals(MenuBundle.getValue("SQUARE_ROI_RADIOBTN")))
        {
          if(theEvent.getStateChange() == ItemEvent.SELECTED)
          {
            itsSelectedRoiType = Roi.SQUAREROI;
          }
          // The default size is written on both select and deselect. Leaving Square for Point
          // writes 300, then Point's SELECTED event writes 0.
          setDefaultValueROISize(ROI_SQUARE_SIZE_DEFAULT);
        }
        else if(aSelRBtn.getText().equals(MenuBundle.getValue("CIRCLE_ROI_RADIOBTN")))
        {
          if(theEvent.getStateChange() == ItemEvent.SELECTED)
          {
            itsSelectedRoiType = Roi.CIRCLEROI;
          }
          setDefaultValueROISize(ROI_SQUARE_SIZE_DEFAULT);
        }
        else if(aSelRBtn.getText().equals(MenuBundle.getValue("OVAL_ROI_RADIOBTN")))
        {
          if(theEvent.getStateChange() == ItemEvent.SELECTED)
          {
            itsSelectedRoiType = Roi.OVALROI;
          }
          setDefaultValueROISize(ROI_SQUARE_SIZE_DEFAULT);
        }
      }
      // Navigation buttons match none of the type labels above, so only this part acts on them.
      if(aSelRBtn.getText().equals(MenuBundle.getValue("NONE_NEVIGATION_RADIOBTN")))
      {
        if(theEvent.getStateChange() == ItemEvent.SELECTED)
        {
          itsNevigationType = 0;
        }
      }
      else if(aSelRBtn.getText().equals(MenuBundle.getValue("CROSSHAIR_NEVIGATION_RADIOBTN")))
                    {
        if(theEvent.getStateChange() == ItemEvent.SELECTED)
        {
          itsNevigationType = 1;
        }
      }
      else if(aSelRBtn.getText().equals(MenuBundle.getValue("DBL_CROSS_NEVIGATION_RADIOBTN")))
      {
        if(theEvent.getStateChange() == ItemEvent.SELECTED)
        {
          itsNevigationType = 2;
        }
      }            
    }        
  }
  
  private void setDefaultValueROISize(float theDefaultRoiSize)
  {
    try
    {
      itsROISizeTextFld.setValue(theDefaultRoiSize);
    }
    catch(TKOutOfRangeException e)
    {
      //SHOULD NOT COME HERE
      e.printStackTrace();
    }
  }
  
  /**
   * Parameter
   * return int itsSelectedRoiType
   */
  public int getSelectedRoiType()
  {
    // 0 free, 1 square, 2 circle, 3 point, 4 oval, 5 spline.
    return itsSelectedRoiType;
  }

  /**
   * Parameter
   * return itsNevigationType
   */
  public int getNevigationType()
  {
    // 0 none, 1 cross hair, 2 double cross.
    return itsNevigationType;
  }
  

  /**
   * get ROI size
   */
  public float getROISize()
  {
    // 0 is also what is returned if reading the field throws.
    float aRoiSize = 0;
    try
    {
      // An empty field yields the minimum, 0 here, rather than an exception.
      if(itsROISizeTextFld.getText().length() == 0)
      {
        aRoiSize = itsROISizeTextFld.getMinimumValue();
      }
      else
      {
        aRoiSize = itsROISizeTextFld.getValue();
      }
    }
    catch(TKOutOfRangeException e)
    {
      //SHOULD NOT COME HERE
      e.printStackTrace();
    }
    return aRoiSize;
  }  
  
  /**
   * Close the dialog
   */
  public void closeDialog()
  {
    // Closing drops any ROI still being drawn and clears the manager's opened flag so that the
    // dialog can be opened again.
    super.closeDialog();        
    ((MVTopFrame)itsParentFrame).getROIManager().killPreviousRoi();
    ((MVTopFrame)itsParentFrame).getROIManager().setRoiDrawDlgOpened(false);
  }    
  
  /**
   * Writing the field fires the document listener, so the image panel repaints.
   */
  public void setRoiSize(float theRoiSize)
  {
    try
    {
      itsROISizeTextFld.setValue(theRoiSize);
    }
    catch(TKOutOfRangeException e)
    {
      //SHOULD NOT COME HERE
      e.printStackTrace();
    }          
  }
}
