/*
 * Builds a three-tab display-mode panel: a frame tab at index 0, a multi-dimensional tab at index
 * 1 and an overlay tab at index 2. The frame and overlay tabs come from one builder, and their
 * widgets live in two-slot arrays indexed by FRAME_MODE_TAB and OVERLAY_MODE_TAB. The tab change
 * listener sets itsSelectedFrameOrOverlayModeTab, and every scroll handler, accessor and update
 * method then works only on that slot. Scroll bar moves are written into the slot's
 * ImageDataParameters and pushed to the active frame. Radio buttons on the middle tab switch the
 * multi-view option and the enabled state of top-frame actions.
 */
package com.braderen.mv.gui;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Serves as its own listener: actionPerformed handles the multi-dimensional radio buttons and
 * adjustmentValueChanged handles all four intensity scroll bars.
 */
public class TissueDisplayModesPanel extends JPanel implements
						ActionListener,AdjustmentListener {
	/**
	 * All five buttons join one ButtonGroup, so only one is selected at a time; actionPerformed
	 * identifies the clicked one by comparing the event source against these fields.
	 */
	private JRadioButton its2DImageOnlyButton, its3DImageOnlyButton,itsOpticalImageOnlyButton,itsPlotSpectrumButton,itsViewAllButton;
		
	/**
	 * Both bars use the range 0 to 100 with an extent of 0, so their value can reach 100 itself.
	 */
	private int itsLowScrollBarMinimumValue=0;
	private int itsLowScrollBarMaximumValue=100;
	
	private int itsHighScrollBarMinimumValue=0;
	private int itsHighScrollBarMaximumValue=100;
	
	
	private TopFrame itsTopFrame;
	/**
	 * Holds the last multi-view option that was applied. It starts at show-all to match the View
	 * All button, which is preselected, so a first click on View All changes nothing.
	 */
	private int itsSelectedMultiViewOption= IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED;

	JTabbedPane itsTabbedPane;
	/**
	 * Each list holds the 101 Float values 0.0 to 100.0, but only entry 0 and entry 100 are read,
	 * to seed the min and max text fields.
	 */
	List itsMinimumIntensity  =new ArrayList();
	List itsMaximumIntensity  =new ArrayList();
	
	 /**
	  * These are array slots, not tab indexes: the overlay tab sits at index 2 of itsTabbedPane
	  * while using slot 1.
	  */
	 public static int FRAME_MODE_TAB = 0;
	 public static int OVERLAY_MODE_TAB = 1;
	 
	 private final int ARRAY_LENGTH=2;
	 
	 /**
	  * Chooses which of the two widget slots handlers act on; only DisplayModeTabChangeListener
	  * changes it.
	  */
	 private int itsSelectedFrameOrOverlayModeTab=FRAME_MODE_TAB;
	 
	 private JTextField[] itsMinIntensityTextField=new JTextField[ARRAY_LENGTH];
	 private JTextField[] itsMaxIntensityTextField=new JTextField[ARRAY_LENGTH];
	 private JScrollBar[] itsLowScrollBar=new JScrollBar[ARRAY_LENGTH];
	 private JScrollBar[] itsHighScrollBar=new JScrollBar[ARRAY_LENGTH];
	 private JLabel[] itsSelectedClrSchemeLabel=new JLabel[ARRAY_LENGTH];
	 private GradientLabel[] itsGradientLabel=new GradientLabel[ARRAY_LENGTH];
	 
	 JPanel[] itsColorgradientPanel=new JPanel[ARRAY_LENGTH];
	 
	 /**
	  * One parameter object per slot. updateImageDataParameters replaces an entry with the
	  * caller's object, so later scroll moves mutate that shared object.
	  */
	 private ImageDataParameters[] itsImageDataParameters=new ImageDataParameters[ARRAY_LENGTH];
	    
	public TissueDisplayModesPanel(TopFrame theTopFrame) {
	        super(new GridLayout(1,1));
	        
	        itsImageDataParameters[FRAME_MODE_TAB]= new ImageDataParameters();
	        itsImageDataParameters[OVERLAY_MODE_TAB] = new ImageDataParameters();

	        // Fills 101 entries, from 0 to 100 inclusive.
	        for(int i=0;i<=100;i++){
	        	float j=(float)i;
	        	itsMinimumIntensity.add(j);
	        	itsMaximumIntensity.add(j);
	        }

	        //Create the tabbed pane.
	        itsTabbedPane = new JTabbedPane();
	        // Tab order fixes the indexes used by the mnemonics below and by the index-2 test in
	        // the change listener.
	        JPanel aFramePanel=createFrameOrOverlayModeTab(FRAME_MODE_TAB);
	        itsTabbedPane.addTab(MenuBundle.getValue("FRAME_Mode"), aFramePanel);
	        itsTabbedPane.setMnemonicAt(0, KeyEvent.VK_M);
	        
	        JPanel aMultiDiamentionPanel=createMultiDimentionPanel();
	        itsTabbedPane.addTab(MenuBundle.getValue("MULTI_DIMENSIONAL_MODE"), aMultiDiamentionPanel);
	        itsTabbedPane.setMnemonicAt(1, KeyEvent.VK_U);

	        JPanel aImageOverlayPanel= createFrameOrOverlayModeTab(OVERLAY_MODE_TAB);
	        itsTabbedPane.addTab(MenuBundle.getValue("OVERLAY_MODE"), aImageOverlayPanel);
	        itsTabbedPane.setMnemonicAt(2, KeyEvent.VK_O);
	        
	        // Assigned only after all three tabs are built; nothing in construction touches it,
	        // since the listeners that use it act on user input.
	        itsTopFrame = theTopFrame;
	        itsTabbedPane.setSelectedIndex(0);
	        
	        // Registered last, so building and selecting tabs during construction never reaches
	        // displayModeTabChanged.
	        itsTabbedPane.addChangeListener(new TissueDisplayModesPanel.DisplayModeTabChangeListener());

	        //Add the tabbed pane to this panel.
	        add(itsTabbedPane);
	    }

	 //This method creates the Frame as well as Overlay Mode panel, and is invoked for these panels.
	 //The parameter tells which panel to create.
	 public JPanel createFrameOrOverlayModeTab(int theModeTab){
		 JPanel aFramePanel=new JPanel();
	    	
	    	aFramePanel.setBorder(BorderFactory.createEmptyBorder(10,0,10,0));
	        aFramePanel.setLayout(new BoxLayout(aFramePanel,BoxLayout.Y_AXIS));
	    	
		    // Starts with the first colour scheme. The path is user.dir, then DATA_FILES_FOLDER,
		    // then LUT_FILES_FOLDER, then the scheme's file name, joined with the platform
		    // separator.
		    int aColorCode=0;
		    String aFileName=System.getProperty("user.dir")+System.getProperty("file.separator")
	    	                        +FileBundle.getValue("DATA_FILES_FOLDER")+System.getProperty("file.separator")+
	    	                         MVFileBundle.getValue("LUT_FILES_FOLDER")+System.getProperty("file.separator")+
	    	                         IAppParameters.COLORCODEFILENAMES[aColorCode];
	    	
	    	Color[] aColorArr=ParserColorLUT.parserColor(aFileName);
	        
	      //create the color gradient panel
	        float[] aFractions=new float[256];
	        
	    	// 256 evenly spaced stops from 0 to 1, for example index 0 gives 0.0, index 128 gives
	    	// about 0.502 and index 255 gives 1.0; they go to GradientLabel alongside the LUT
	    	// colours.
	    	for(int aIndex=0;aIndex<aFractions.length;aIndex++){
	    		aFractions[aIndex]=aIndex/255f;
	    	}
	        itsColorgradientPanel[theModeTab]= new JPanel(new GridLayout(0,1));
	        itsColorgradientPanel[theModeTab].setBorder(BorderFactory.createEmptyBorder(0,10,0,10));
	    	
	        itsSelectedClrSchemeLabel[theModeTab] = new JLabel(MenuBundle.getValue("SELECTEDCOLOR_SCHEME")+IAppParameters.COLORCODENAMES[aColorCode]);
	        itsColorgradientPanel[theModeTab].add(itsSelectedClrSchemeLabel[theModeTab]);
	        itsGradientLabel[theModeTab] = new GradientLabel("",aFractions, aColorArr);
	        itsGradientLabel[theModeTab].setPreferredSize(new Dimension(60, 18));
	        itsColorgradientPanel[theModeTab].add(itsGradientLabel[theModeTab]);
	        
	        aFramePanel.add(itsColorgradientPanel[theModeTab]);
	    	
	        JPanel aIntensityPanel= new JPanel();
	    	
	        JLabel aLabel = new JLabel(MenuBundle.getValue("MIN_INTENSITY_LABEL"));
	        // Shows "0.0", the string form of Float 0.0; it is read-only, so only the scroll
	        // handler or updateImageDataParameters changes the text.
	        itsMinIntensityTextField[theModeTab] = new JTextField(itsMinimumIntensity.get(0)+"", 8);
	        itsMinIntensityTextField[theModeTab].setEditable(false);
	        aLabel.setLabelFor(itsMinIntensityTextField[theModeTab]);
	        aIntensityPanel.add(aLabel);
	        aIntensityPanel.add(itsMinIntensityTextField[theModeTab]);
	        aFramePanel.add(aIntensityPanel);

	        
	         JPanel aLowLabelPanel= new JPanel();
	    	aLowLabelPanel.setLayout(new BoxLayout(aLowLabelPanel,BoxLayout.X_AXIS));
	    	
	    	 aLabel = new JLabel(MenuBundle.getValue("LOW_LABEL"));
	    	aLowLabelPanel.add(Box.createHorizontalStrut(10));
	    	aLowLabelPanel.add(aLabel);
	    	aLowLabelPanel.add(Box.createHorizontalGlue());
	    	aFramePanel.add(aLowLabelPanel);
	    	
	    	
	    	JPanel aLowScrollBarPanel= new JPanel();
	    	aLowScrollBarPanel.setLayout(new BoxLayout(aLowScrollBarPanel,BoxLayout.X_AXIS));
	    	
	    	// Arguments are orientation, value 0, extent 0, minimum and maximum; the low bar
	    	// starts at the bottom of its range.
	    	itsLowScrollBar[theModeTab] = new JScrollBar(JScrollBar.HORIZONTAL,0,0,itsLowScrollBarMinimumValue,itsLowScrollBarMaximumValue);
	    	aLowScrollBarPanel.add(Box.createHorizontalStrut(10));
	    	itsLowScrollBar[theModeTab].addAdjustmentListener(this);
	    	aLowScrollBarPanel.add(itsLowScrollBar[theModeTab]);
	    	aLowScrollBarPanel.add(Box.createHorizontalStrut(10));	    	
	    	aFramePanel.add(aLowScrollBarPanel);
	    	
	    	//display High Label & Scroll Bar
	    	
	    	 JPanel aHighLabelPanel= new JPanel();
	    	aHighLabelPanel.setLayout(new BoxLayout(aHighLabelPanel,BoxLayout.X_AXIS));
	    	
	    	 aLabel = new JLabel(MenuBundle.getValue("HIGH_LABEL"));
	    	aHighLabelPanel.add(Box.createHorizontalStrut(10));
	    	aHighLabelPanel.add(aLabel);
	    	aHighLabelPanel.add(Box.createHorizontalGlue());
	    	aFramePanel.add(aHighLabelPanel);
	    	    	
	    	JPanel aHighScrollBarPanel= new JPanel();
	    	aHighScrollBarPanel.setLayout(new BoxLayout(aHighScrollBarPanel,BoxLayout.X_AXIS));
	    	
	    	
	    	// The high bar starts at 100, the top of its range, so the initial window spans the
	    	// full range.
	    	itsHighScrollBar[theModeTab] = new JScrollBar(JScrollBar.HORIZONTAL,100,0,itsHighScrollBarMinimumValue,itsHighScrollBarMaximumValue);
	    	aHighScrollBarPanel.add(Box.createHorizontalStrut(10));
	    	itsHighScrollBar[theModeTab].addAdjustmentListener(this);
	    	aHighScrollBarPanel.add(itsHighScrollBar[theModeTab]);
	    	aHighScrollBarPanel.add(Box.createHorizontalStrut(10));	    	
	    	aFramePanel.add(aHighScrollBarPanel);
	    	
	    	
	        JPanel aMaximumIntensityPanel= new JPanel();
	    	
	        aLabel = new JLabel(MenuBundle.getValue("MAX_INTENSITY_LABEL"));
	        // Shows "100.0", the last entry of the list.
	        itsMaxIntensityTextField[theModeTab] = new JTextField(itsMaximumIntensity.get(100)+"", 8);
	        itsMaxIntensityTextField[theModeTab].setEditable(false);
	        aLabel.setLabelFor(itsMaxIntensityTextField[theModeTab]);
	        aMaximumIntensityPanel.add(aLabel);
	        aMaximumIntensityPanel.add(itsMaxIntensityTextField[theModeTab]);
	        aFramePanel.add(aMaximumIntensityPanel);

	        add(aFramePanel);
		return aFramePanel;
		 
	 }
	
  /**
   * Builds the radio-button tab; its buttons feed actionPerformed.
   */
  public JPanel createMultiDimentionPanel(){
	  
	    JPanel aRadioButtonPanel = new JPanel();
        aRadioButtonPanel.setLayout(new GridLayout(0,1));
        aRadioButtonPanel.setBorder(BorderFactory.createEmptyBorder(10,0,40,0));
        
        its2DImageOnlyButton =new JRadioButton(MenuBundle.getValue("TWO_DIMENSIONAL_IMAGE"));
        its2DImageOnlyButton.setMnemonic(KeyEvent.VK_2);
        its2DImageOnlyButton.addActionListener(this);
        aRadioButtonPanel.add(its2DImageOnlyButton);
         
        its3DImageOnlyButton =new JRadioButton(MenuBundle.getValue("THREE_DIMENSIONAL_IMAGE"));
        its3DImageOnlyButton.setMnemonic(KeyEvent.VK_3);
        its3DImageOnlyButton.addActionListener(this);
        aRadioButtonPanel.add(its3DImageOnlyButton);
         
        itsOpticalImageOnlyButton = new JRadioButton(MenuBundle.getValue("OPTICAL_IMAGE"));
        itsOpticalImageOnlyButton.setMnemonic(KeyEvent.VK_O);
        itsOpticalImageOnlyButton.addActionListener(this);
        aRadioButtonPanel.add(itsOpticalImageOnlyButton);
         
         
        itsPlotSpectrumButton = new JRadioButton(MenuBundle.getValue("PLOT_SPECTRUM"));
        itsPlotSpectrumButton.setMnemonic(KeyEvent.VK_T);
        itsPlotSpectrumButton.addActionListener(this);
        aRadioButtonPanel.add(itsPlotSpectrumButton);
        

        itsViewAllButton = new JRadioButton(MenuBundle.getValue("VIEW_ALL"));
        itsViewAllButton.setMnemonic(KeyEvent.VK_V);
        // Preselected to match the initial itsSelectedMultiViewOption.
        itsViewAllButton.setSelected(true);
        itsViewAllButton.addActionListener(this);
        aRadioButtonPanel.add(itsViewAllButton);

         
        ButtonGroup aGroup = new ButtonGroup();
        aGroup.add(its2DImageOnlyButton);
        aGroup.add(its3DImageOnlyButton);
        aGroup.add(itsOpticalImageOnlyButton);
        aGroup.add(itsPlotSpectrumButton);
        aGroup.add(itsViewAllButton);
         
        add(aRadioButtonPanel);
        
        return aRadioButtonPanel;
  }
	 //Listen to radio button actions
	    public void actionPerformed(ActionEvent theEvent) {
	    	// Stays -1 and leaves the option unchanged when the source is none of the five
	    	// buttons, so the change check below ends the call.
	    	int aActivityConstant=-1;    	
	    	boolean isBottomPanelFieldsEnable=true;
	    	// The local variable shadows the field so that updateMultiDimensionView can be called
	    	// on the MVTopFrame type; calls through this.itsTopFrame still use the field.
	    	MVTopFrame itsTopFrame= (MVTopFrame)this.itsTopFrame;
	    	// Runs on every radio action before any comparison, even when the option will not
	    	// change.
	    	MVTopFrame.ACTIVE_FRAME.setFrameRemoved(true);
	    	
	    	int aSelectedMultiViewOption=itsSelectedMultiViewOption;
	    	
	    	// Each button maps to an option, an activity and a bottom-field state: 2D gives
	    	// enabled fields, 3D gives disabled ones, optical gives enabled ones, plot spectrum
	    	// uses the empty-optical activity with disabled fields, and View All reuses the 2D
	    	// activity with enabled fields.
	    	if(its2DImageOnlyButton == theEvent.getSource()){
	    		aSelectedMultiViewOption=IAppParameters.MULTIVIEW2DIMAGEINDEX;
	    		aActivityConstant=IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED;
	    		isBottomPanelFieldsEnable=true;
	    	}else if(its3DImageOnlyButton == theEvent.getSource()){
	    		aSelectedMultiViewOption=IAppParameters.MULTIVIEW3DIMAGEINDEX;
	    		aActivityConstant=IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED;
	    		isBottomPanelFieldsEnable=false;
	    	}else if(itsOpticalImageOnlyButton == theEvent.getSource()){
	    		aSelectedMultiViewOption=IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;
	    		aActivityConstant=IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED;
	    		isBottomPanelFieldsEnable=true; 
	    	}else if(itsPlotSpectrumButton == theEvent.getSource()){
	    		aSelectedMultiViewOption=IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX;
	    		aActivityConstant=IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED;
	    		isBottomPanelFieldsEnable=false;
	    	}else if(itsViewAllButton == theEvent.getSource()){
	    		aSelectedMultiViewOption=IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED;
	    		aActivityConstant=IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED;
	    		isBottomPanelFieldsEnable=true;
	    	}
	    	// Clicking the already-applied button ends here, so the top frame is updated only on a
	    	// real change.
	    	if(aSelectedMultiViewOption!=itsSelectedMultiViewOption){ 
	    		itsSelectedMultiViewOption=aSelectedMultiViewOption;
	    		
	    		// Passes the current tab index, normally 1 while the user clicks on the
	    		// multi-dimensional tab.
	    		itsTopFrame.updateMultiDimensionView(itsTabbedPane.getSelectedIndex(), itsSelectedMultiViewOption);
	    		//Without an optical image, fall back to the state with disabled bottom panel fields
	    		if(aActivityConstant==IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED ){
	    			// The check runs after updateMultiDimensionView, and the cast expects the
	    			// active frame's selected panel to be an OpticalImagePanel at that point.
	    			if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getBufferedImage()==null){
	    			aActivityConstant=IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED;
	    			isBottomPanelFieldsEnable=false;
	    			}
	    		}
	    		this.itsTopFrame.setActionState(aActivityConstant);
	    		TopFrame.ACTIVE_FRAME.setEnableBottomPanelFields(isBottomPanelFieldsEnable);
	    		// Optical image import is enabled only for the optical and show-all options and
	    		// disabled for the other three.
	    		if(itsSelectedMultiViewOption==IAppParameters.MULTIVIEWOPTICALIMGAEINDEX || itsSelectedMultiViewOption==IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED){
	    			this.itsTopFrame.getImportOpticalImageAction().setEnabled(true);	    			
	    		}else{
	    			this.itsTopFrame.getImportOpticalImageAction().setEnabled(false);
	    		}
	    	}
	    }
	    
	   
	    public void adjustmentValueChanged(AdjustmentEvent theEvent) {
	    	// Drag events are skipped until the thumb is released, so only the final value is
	    	// stored and pushed to the frame.
	    	if(theEvent.getValueIsAdjusting()){
	    		return;
	    	}
	    	// Non-modal dialogs are disposed on each applied change. The only exception is while
	    	// the plot spectrum dialog is analysing in PLOTSPECTRUMSCROLLMZMODE.
	    	if(itsTopFrame.getMVImageManager().getPlotSpectrumDlg()!=null && 
	    			itsTopFrame.getMVImageManager().getPlotSpectrumDlg().isAnalysingPlotSpectrum()){
	    		//while analysing the spectrum, the dialogs stay open in action mode 2
	    		if(itsTopFrame.getMVImageManager().getPlotSpectrumDlg().getSelectedActionMode()!=IAppParameters.PLOTSPECTRUMSCROLLMZMODE){
	    			itsTopFrame.disposeNonModalDialogs();
	    		}
	    	}else{

	    		itsTopFrame.disposeNonModalDialogs();
	    	}
	    	int aValue=0;
	    	// Only the selected slot's bars are compared. An event from a bar of the other slot
	    	// matches neither branch, yet the push to the active frame below still runs.
	    	if(itsLowScrollBar[itsSelectedFrameOrOverlayModeTab] == theEvent.getSource()){
	    		aValue = theEvent.getValue();
	    		// Stores the raw value from 0 to 100; the text field shows getL(), whatever
	    		// mapping ImageDataParameters applies.
	    		itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].setLowIntensityCurrentValue(aValue);
	    		itsMinIntensityTextField[itsSelectedFrameOrOverlayModeTab].setText(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getL()+"");
	    	}else if(itsHighScrollBar[itsSelectedFrameOrOverlayModeTab] == theEvent.getSource()){
	    		aValue = theEvent.getValue();
	    		itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].setHighIntensityCurrentValue(aValue);
	    		itsMaxIntensityTextField[itsSelectedFrameOrOverlayModeTab].setText(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getH()+"");
	    	}
	    	// Image nodes receive the slot's parameters. Independently, multiple-overlay child
	    	// session nodes also get their overlay colour contrast refreshed.
	    	if(TopFrame.ACTIVE_FRAME!=null){
	    	MVNodeInfo aMVNodeInfo=TopFrame.ACTIVE_FRAME.getMVNodeInfo();
	    	if(aMVNodeInfo.getNodeType()==MVNodeInfo.IMAGE_NODE){
	    		
	    		TopFrame.ACTIVE_FRAME.updateImageDataParameters(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab]);
	    	}
	    	if(aMVNodeInfo.getNodeSessionType()==MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE){
		    	itsTopFrame.getMVImageManager().updateMultipleOverlayColorContrast();
		    }
	    	}
	    }
	    
	    
		   /* 
		    * Inner class which is event listener of whenever a new tab is selected
		    */	   
	    private class DisplayModeTabChangeListener implements ChangeListener{
			/**
			 * The top frame is told about the change before the slot is switched. Tabs 0 and 1
			 * both map to the frame slot, and only tab 2 maps to overlay.
			 */
			public void stateChanged(ChangeEvent theChangeEvent) {
				((MVTopFrame)itsTopFrame).displayModeTabChanged(theChangeEvent);
				//check if the selected tab is the Overlay Mode tab
			    if(itsTabbedPane.getSelectedIndex() == 2){
			    	
			    	// The slot must be set first, because updateImageDataParameters writes into
			    	// whichever slot is selected.
			    	itsSelectedFrameOrOverlayModeTab=TissueDisplayModesPanel.OVERLAY_MODE_TAB;
			    	// Loads the active frame's parameters into the overlay slot. It then turns off
			    	// bottom-panel actions, bottom-panel fields and view actions, and turns on
			    	// colour-gradient and coregister actions.
			    	updateImageDataParameters(TopFrame.ACTIVE_FRAME.getImageDataParameters());
			    	itsTopFrame.setEnableStateForBottomPanelActions(false);
			    	itsTopFrame.setEnableStateForColorGradientActions(true);
			    	TopFrame.ACTIVE_FRAME.setEnableBottomPanelFields(false);			    	
			    	itsTopFrame.setEnableStateForViewActions(false);	
			    	   
			    	itsTopFrame.getImageCoregisterAction().setEnabled(true);
			    	
			    	// Expects component 0 of the frame view's bottom panel to be an
			    	// ImageParametersPanel, and disables its add button and its two image radio
			    	// buttons.
			    	ImageParametersPanel aFrameParameterPanel= (ImageParametersPanel)TopFrame.ACTIVE_FRAME.getBottomPanelFrameView().getComponent(0);
			    	aFrameParameterPanel.getAddNewButton().setEnabled(false);
			    	aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
			    	aFrameParameterPanel.getOpticalImageRBtn().setEnabled(false);
			    	
			    }else{
			    	// This branch only switches the slot; it does not re-enable what the overlay
			    	// branch turned off.
			    	itsSelectedFrameOrOverlayModeTab=TissueDisplayModesPanel.FRAME_MODE_TAB;	
			    	
			    }
			} 
	    }
	    
	    public JTabbedPane getTabbedPane() {
	        return itsTabbedPane;
	    }
	    /**
	     * These accessors act on the currently selected slot, so their results depend on the
	     * active tab.
	     */
	    public GradientLabel getGradientLabel(){
	    	return itsGradientLabel[itsSelectedFrameOrOverlayModeTab];
	    }
	    
	    public void setGradientLabel(GradientLabel inGradientLabel){
	    	// Only the array entry is replaced; nothing here adds the new label to
	    	// itsColorgradientPanel.
	    	itsGradientLabel[itsSelectedFrameOrOverlayModeTab]=inGradientLabel;
	    }
	     
	    public JLabel getSelectedClrSchemeLabel(){
	    	return itsSelectedClrSchemeLabel[itsSelectedFrameOrOverlayModeTab];
	    }
	   
	    /* Takes over the given image data parameters for the selected mode tab
	     * and refreshes its fields.
	     */
	    public void  updateImageDataParameters(ImageDataParameters theImageDataParameters){
	    		// Keeps the caller's object itself. Later scroll moves therefore change that
	    		// object directly.
	    		itsImageDataParameters[itsSelectedFrameOrOverlayModeTab] = theImageDataParameters;
	    		itsMinIntensityTextField[itsSelectedFrameOrOverlayModeTab].setText(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getL()+"");
	    		itsMaxIntensityTextField[itsSelectedFrameOrOverlayModeTab].setText(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getH()+"");
		    	
	    		// A setValue that changes a bar's value fires an AdjustmentEvent, so
	    		// adjustmentValueChanged runs. That writes the value back, may dispose dialogs and
	    		// pushes the parameters to the active frame.
	    		itsLowScrollBar[itsSelectedFrameOrOverlayModeTab].setValue(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getLowIntensityCurrentValue());
	    		itsHighScrollBar[itsSelectedFrameOrOverlayModeTab].setValue(itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getHighIntensityCurrentValue());
	    		
	    		// The colour code indexes both COLORCODEFILENAMES and COLORCODENAMES. The LUT is
	    		// reloaded along the same path pattern the tab builder uses.
	    		int aColorCode=itsImageDataParameters[itsSelectedFrameOrOverlayModeTab].getColorGradientCode();


	    		String aFileName=System.getProperty("user.dir")+System.getProperty("file.separator")
	    		+FileBundle.getValue("DATA_FILES_FOLDER")+System.getProperty("file.separator")+
	    		MVFileBundle.getValue("LUT_FILES_FOLDER")+System.getProperty("file.separator")+
	    		IAppParameters.COLORCODEFILENAMES[aColorCode];

	    		Color[] aColorArr=ParserColorLUT.parserColor(aFileName);

	    		//create the color gradient panel
	    		float[] aFractions=new float[256];
	    		for(int aIndex=0;aIndex<aFractions.length;aIndex++){
	    			aFractions[aIndex]=aIndex/255f;
	    		}
	    		itsSelectedClrSchemeLabel[itsSelectedFrameOrOverlayModeTab].setText(MenuBundle.getValue("SELECTEDCOLOR_SCHEME")+IAppParameters.COLORCODENAMES[aColorCode]);
	    		// Applies the same 256 stops with the new colours; validate and repaint make the
	    		// gradient show the new scheme.
	    		itsGradientLabel[itsSelectedFrameOrOverlayModeTab].setFraction(aFractions);
	    		itsGradientLabel[itsSelectedFrameOrOverlayModeTab].setColors(aColorArr);
	    		itsGradientLabel[itsSelectedFrameOrOverlayModeTab].validate();
	    		itsGradientLabel[itsSelectedFrameOrOverlayModeTab].repaint();
	    }
	    
	     
		 /**
		  * Besides the panel itself, only the selected slot's bars, gradient and text fields are
		  * toggled; the other slot's widgets and the radio buttons keep their state.
		  */
		 public void setEnabled(boolean anEnabled){	    	
			 super.setEnabled(anEnabled);
			 itsHighScrollBar[itsSelectedFrameOrOverlayModeTab].setEnabled(anEnabled);
			 itsLowScrollBar[itsSelectedFrameOrOverlayModeTab].setEnabled(anEnabled);
			 itsGradientLabel[itsSelectedFrameOrOverlayModeTab].setEnabled(anEnabled);
			 itsMaxIntensityTextField[itsSelectedFrameOrOverlayModeTab].setEnabled(anEnabled);
			 itsMinIntensityTextField[itsSelectedFrameOrOverlayModeTab].setEnabled(anEnabled);
		 }

		/**
		 * Selects the radio button of the given multi-view option.
		 * @param theCurrentSelectedIndex
		 */
		public void selectSingleViewInMultiView(int theCurrentSelectedIndex) {
			// Sets the field and the button without running actionPerformed, since setSelected
			// fires no ActionEvent, so the top frame is not updated. An unknown index leaves both
			// unchanged. A later click on the same button then stops at the change check.
			if(theCurrentSelectedIndex==IAppParameters.MULTIVIEW2DIMAGEINDEX){
				itsSelectedMultiViewOption=IAppParameters.MULTIVIEW2DIMAGEINDEX;
			    its2DImageOnlyButton.setSelected(true);				
			}else if(theCurrentSelectedIndex==IAppParameters.MULTIVIEW3DIMAGEINDEX){
				itsSelectedMultiViewOption=IAppParameters.MULTIVIEW3DIMAGEINDEX;
			    its3DImageOnlyButton.setSelected(true);				
			}else if(theCurrentSelectedIndex==IAppParameters.MULTIVIEWOPTICALIMGAEINDEX){
				itsSelectedMultiViewOption=IAppParameters.MULTIVIEWOPTICALIMGAEINDEX;
			    itsOpticalImageOnlyButton.setSelected(true);				
			}else if(theCurrentSelectedIndex==IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX){
				itsSelectedMultiViewOption=IAppParameters.MULTIVIEWPLOTSPECTRUMINDEX;
			    itsPlotSpectrumButton.setSelected(true);				
			}else if(theCurrentSelectedIndex==IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED){
				itsSelectedMultiViewOption=IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED;
			    itsViewAllButton.setSelected(true);				
			}
			
		}

		/**
		 * Returns the selected multi-view option.
		 * @return :int
		 */
		public int getSelectedMultiViewOption() {
			// Reflects either the last applied radio click or the last call to
			// selectSingleViewInMultiView.
			return itsSelectedMultiViewOption;
		}
	  
}//End of TissueDisplayModesPanel class
