package com.braderen.mv.gui;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.ParserColorLUT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This Class displays the color gradient scheme of all the color schemes being used for color coding of image pixels.
 * 
 *   It has various predefined color gradients , user can select any of its gradients to apply for the image pixel color coding. This also shows 
 *   the user selected (or current active) color-scheme with image pixel color coding.
 */

public class ImageColorGradientDlg extends PAbstractDlg
{
	
	/** All UI components of ColorGradient Dialog are placed in this panel.*/
	JPanel  itsClrGradientOptPanel;
	
	/** It shows the user selected color gradient and the done button.*/
    JPanel  itsSelectedClrGradientPanel;
	
	/** It holds the label and the gradient of the user selected color scheme.*/
	JPanel  itsLeftSelectedClrPanel;
	
	/** Blank label.*/
	JLabel itsBlankLabel;
	
	/** This specifies  the relative position of colours in the gradient. These values are specified  
	 *  between 0.0 to 1.0, representing 0% to 100% of the gradient length.*/
	float [] itsFractions;
	
	/** This holds information about the particular color code and its grading scheme. */ 
	private GradientLabel [] itsColorGradientLabel = new GradientLabel [IAppParameters.COLORCODENAMES.length];

	/** This shows the color gradient currently selected by the user. */
    private GradientLabel itsSelectedGradientLabel;
	
    /** These are the array of the button that contains names of color graded schemes being used to color code 
     *  the pixel values of an image.*/
	JButton[] itsColorScaleButtons = new JButton[IAppParameters.COLORCODENAMES.length];
	
	/** It is used as display names for the all the required buttons. These names are taken from IAppParameters.COLORCODENAMES*/ 
	String[] itsButtonName = IAppParameters.COLORCODENAMES;
	
	/** Reference of the TopFrame, used to reach the project tree.*/
	private TopFrame itsTopFrame=null;
    
    /** This variable holds the selected color grading scheme name from the color grading panels.*/
    String itsSelectedColorSchemeName;
    
    /** This variable holds the selected color grading scheme code from the color grading panels.*/
	private int itsSelectedColorGradientCode =0;
	
	/** This constructor is used for initializing the dialog. It sets the specified parameters and fills itsFractions 
	 *  with 256 evenly spaced positions from 0.0 to 1.0.*/
	public ImageColorGradientDlg(TopFrame theTopFrame, String theTitle,int theSelectedColorGradientCode)
	{
		// Order matters: the fractions must be filled before initializeComponents builds the
		// gradient labels from them, and setLayout needs the panels that initializeComponents
		// creates.
		super(theTopFrame, theTitle);
	
		itsTopFrame = theTopFrame;
		itsSelectedColorGradientCode = theSelectedColorGradientCode;
		
		itsFractions = new float [256];		
		for (int aIndex= 0; aIndex < itsFractions.length; aIndex++)
		{
			
			// Dividing by 255 rather than 256 makes the last stop exactly 1.0; index 0 gives 0.0,
			// 128 gives about 0.502 and 255 gives 1.0.
			itsFractions[aIndex] = aIndex / 255f; 
			
		}
		// pack runs last so the dialog is sized from the panels already added by setLayout.
		initializeComponents();
		setLayout();
		pack();
	}
	
	/** Initializes all the data members of this class.*/
	public void initializeComponents()
	{
		super.initializeComponents();
		
		// to display the panel having label and button panels on the dialog
		itsClrGradientOptPanel = new JPanel();
		itsClrGradientOptPanel.setLayout(new BoxLayout( itsClrGradientOptPanel, BoxLayout.X_AXIS ));
		itsClrGradientOptPanel.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(2,2,2,2),
						BorderFactory.createTitledBorder(
						MenuBundle.getValue("IMG_CLR_GRADIENT_PANEL_TITLE"))));

		// panels for displaying the color gradients in the dialog
		JPanel  aFirstGradientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aFirstGradientPanel.setBorder(BorderFactory.createEmptyBorder(5,2,5,2));
		JPanel  aFirstButtonsPanel = new JPanel();
		aFirstButtonsPanel.setLayout(new GridLayout(0, 1, 5, 5));
		JPanel  aFirstLabelPanel = new JPanel();
		aFirstLabelPanel.setLayout(new GridLayout(0, 1, 5, 5));
		
		JPanel  aSecondGradientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aSecondGradientPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JPanel  aSecondButtonsPanel = new JPanel();
		aSecondButtonsPanel.setLayout(new GridLayout(0, 1, 5, 5));
		JPanel  aSecondLabelPanel = new JPanel();
		aSecondLabelPanel.setLayout(new GridLayout(0, 1, 5, 5));
		
		JPanel  aThirdGradientPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		aThirdGradientPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		JPanel  aThirdButtonsPanel = new JPanel();
		aThirdButtonsPanel.setLayout(new GridLayout(0, 1, 5, 5));
		JPanel  aThirdLabelPanel = new JPanel();
		aThirdLabelPanel.setLayout(new GridLayout(0, 1, 5, 5));
		
		// creates a button and a gradient label for every color scheme
		for(int i=0; i<itsColorScaleButtons.length; i++)
		{
			
		  itsColorScaleButtons[i] = new JButton(itsButtonName[i]);
		  itsColorScaleButtons[i].setPreferredSize(new Dimension(105, 23));
		  itsColorScaleButtons[i].addActionListener(itsBtnListener);
		  // The look-up-table path is user.dir, then the data folder, then the LUT folder, then
		  // the scheme's file name, joined with the platform file separator.
		  String aFileName = System.getProperty("user.dir") +
		  						System.getProperty("file.separator")+
		  						FileBundle.getValue("DATA_FILES_FOLDER")+
								  System.getProperty("file.separator")+
		  						MVFileBundle.getValue("LUT_FILES_FOLDER")+
		  						System.getProperty("file.separator")+
		  						IAppParameters.COLORCODEFILENAMES[i];
		  
		  Color [] aColor  = ParserColorLUT.parserColor(aFileName);
		  
		  // All labels are built from the same itsFractions array of 256 evenly spaced stops.
		  itsColorGradientLabel[i] = new GradientLabel("",itsFractions, aColor);
		  itsColorGradientLabel[i].setPreferredSize(new Dimension(80, 23));
		  
		  //here buttons and labels are added on the panels vertically, twelve per column
		  if(i<12)
		  {
			  aFirstButtonsPanel.add(itsColorScaleButtons[i]);
			  aFirstLabelPanel.add(itsColorGradientLabel[i]);
		  }
		  else if(i>=12 && i<24)
		  {
			  aSecondButtonsPanel.add(itsColorScaleButtons[i]);
			  aSecondLabelPanel.add(itsColorGradientLabel[i]);
		  }
		  else if(i>=24 && i<36)
		  {
			  aThirdButtonsPanel.add(itsColorScaleButtons[i]);
			  aThirdLabelPanel.add(itsColorGradientLabel[i]);
		  }
		  
		}
		
		//Finally panels are added horizontally to display them side by side
		aFirstGradientPanel.add(aFirstButtonsPanel);
		aFirstGradientPanel.add(aFirstLabelPanel);
		itsClrGradientOptPanel.add(aFirstGradientPanel);
		itsClrGradientOptPanel.add(new JSeparator(SwingConstants.VERTICAL));
		aSecondGradientPanel.add(aSecondButtonsPanel);
		aSecondGradientPanel.add(aSecondLabelPanel);
		itsClrGradientOptPanel.add(aSecondGradientPanel);
		itsClrGradientOptPanel.add(new JSeparator(SwingConstants.VERTICAL));
		aThirdGradientPanel.add(aThirdButtonsPanel);
		aThirdGradientPanel.add(aThirdLabelPanel);
		itsClrGradientOptPanel.add(aThirdGradientPanel);
		
		itsSelectedClrGradientPanel =new JPanel(new BorderLayout());
		itsLeftSelectedClrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel aSelectedClrLabel = new JLabel(MenuBundle.getValue("SELECTEDCLR_GRADIENT_LABEL"));
		itsLeftSelectedClrPanel.add(aSelectedClrLabel);
		
		// The incoming code indexes COLORCODEFILENAMES and COLORCODENAMES directly, so it must lie
		// between 0 and their length minus one.
		String aFileName = System.getProperty("user.dir") +
	    					System.getProperty("file.separator")+
	    					FileBundle.getValue("DATA_FILES_FOLDER")+
						    System.getProperty("file.separator")+
	    					MVFileBundle.getValue("LUT_FILES_FOLDER")+
	    					System.getProperty("file.separator")+
	    					IAppParameters.COLORCODEFILENAMES[itsSelectedColorGradientCode];
		
		Color [] aColor  = ParserColorLUT.parserColor(aFileName);
		itsSelectedColorSchemeName = IAppParameters.COLORCODENAMES[itsSelectedColorGradientCode];
		itsSelectedGradientLabel = new GradientLabel("", itsFractions, aColor);
		// The preview of the current scheme is drawn larger than the 80x23 swatches in the list.
		itsSelectedGradientLabel.setPreferredSize(new Dimension(170, 46));		
		itsLeftSelectedClrPanel.add(itsSelectedGradientLabel);
		itsSelectedClrGradientPanel.add(itsLeftSelectedClrPanel,BorderLayout.WEST);
		
		// panel is added to hold the ok button
		
		JPanel aDoneButtonPanel = new JPanel();
		aDoneButtonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		// The inherited OK button is relabelled Done and is the only button the dialog adds.
		itsOkBtn.setText(MenuBundle.getValue("BTN_DONE_NAME"));
		aDoneButtonPanel.add(itsOkBtn);
		itsSelectedClrGradientPanel.add(aDoneButtonPanel,BorderLayout.EAST);
		
	}
	
	/** Handles actions on its buttons.*/
	protected void actions(ActionEvent theEvent)
	{
		// Clicking a scheme only updates the preview, name and code; the dialog closes only
		// through Done.
		for(int i=0;i<itsColorScaleButtons.length;i++)
		{
		  if(itsColorScaleButtons[i] == theEvent.getSource())
		  {  
			 
			  float [] aCurrentFraction = itsColorGradientLabel[i].getFraction();
			  Color [] aCurrentColor =itsColorGradientLabel[i].getColors();
			  // The preview takes the fractions and colors of the clicked scheme's label, so it
			  // shows the same gradient.
			  itsSelectedGradientLabel.setFraction(aCurrentFraction);
			  itsSelectedGradientLabel.setColors(aCurrentColor);
			  // validate and repaint make the new colors appear at once.
			  itsSelectedGradientLabel.validate();
			  itsSelectedGradientLabel.repaint();
			  itsSelectedColorSchemeName = itsColorScaleButtons[i].getText();
			  // The code stored is the button's position, which is also its index in
			  // COLORCODENAMES and COLORCODEFILENAMES.
			  itsSelectedColorGradientCode = i;
			  break;
			  
		  }
		  
		}
		if(itsOkBtn == theEvent.getSource())
		{
			// session type 4: multi overlay result
			if (TopFrame.ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
			{
				
				
				// A selected tree node that has a parent is assumed here; the sibling overlay
				// images are reached through that parent.
				DefaultMutableTreeNode  aSelectedNode = (DefaultMutableTreeNode) itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
				DefaultMutableTreeNode aParentOfSelectedNode= (DefaultMutableTreeNode) aSelectedNode.getParent();
				
				// here the color code is retrieved for any frame, by default it is taken as 1
				int aFrameNumKey = 1;
				// Only frame 1 is consulted. The int key is boxed to an Integer for the map
				// lookup.
				MVNodeDetailInfo  aMVNodeDetailInfo = (MVNodeDetailInfo) ((MVNodeInfo) aSelectedNode.getUserObject()). getMVNodeDetailInfoMap().get(aFrameNumKey);
				int aPreviousColorCode = aMVNodeDetailInfo.getReConstituteImageInfo().getImageDataParameters().getColorGradientCode();
				// Keeping the code the node already has needs no check, so Done closes at once.
				if(aPreviousColorCode !=itsSelectedColorGradientCode)
				{
			
					// when multi overlay image is selected, the color codes of its child images are checked
					Enumeration aChildNodes = aParentOfSelectedNode.breadthFirstEnumeration();
					int aImgNameIndex=0;
					DefaultMutableTreeNode aMultipleOverlayChildNode =null;
					int aColorCodeForChild;
					while(aChildNodes.hasMoreElements() )
					{
						aMultipleOverlayChildNode = (DefaultMutableTreeNode) aChildNodes.nextElement();
					
						// required as the 0th child is the multiOverlay parent
						if(aImgNameIndex==0)
						{
							// The extra nextElement skips the parent node. The parent has at least
							// the selected node as a child, so a second element always exists.
							aMultipleOverlayChildNode = (DefaultMutableTreeNode) aChildNodes.nextElement();
						}
						// Setting the index to -1 makes the skip happen only on the first pass.
						aImgNameIndex=-1;
						MVNodeInfo aChildMVNodeInfo = (MVNodeInfo) aMultipleOverlayChildNode.getUserObject();
						//here the child node detail info is fetched from the database using the child node id
						MVNodeDetailInfo aMultipleOverlayChildNodeDetailInfo = (MVNodeDetailInfo) 
						DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aChildMVNodeInfo.getNodeID()).get(aFrameNumKey);
		
						aColorCodeForChild = aMultipleOverlayChildNodeDetailInfo.getReConstituteImageInfo().getImageDataParameters().getColorGradientCode();
						if(itsSelectedColorGradientCode==aColorCodeForChild)
						{
							// When another image already uses the chosen code, Done is refused and
							// the dialog stays open with itsOption unchanged.
							JOptionPane.showMessageDialog(this, MSGBundle.getValue("COLOR_CODE_SELECTED_ALREADY_IN_USE_ERROR"),
									PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
				}
			}
				// itsOption set to OK tells the caller the selection was accepted.
				itsOption = JOptionPane.OK_OPTION;
				dispose();
			
			
		}
		
	}
	
	/** sets up the layout and then adds all jcomponet to it.*/
	protected void setLayout()
	{
		
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(itsClrGradientOptPanel);
		getContentPane().add(itsSelectedClrGradientPanel);
		
	}
	
	/** Gives the user selected color gradient information.
	 *  @return itsSelectedGradientLabel Label showing the graded color scheme selected by user.*/
	public GradientLabel getSelectedGradientLabel() 
	{
		return itsSelectedGradientLabel;
	}
	
	/** Returns the name of the color graded scheme selected by user.
	 *  @return itsSelectedColorSchemeName the name of the color graded scheme selected by user.*/
	public String getSelectedColorSchemeName() 
	{
		return itsSelectedColorSchemeName;
	}
	
	/** Returns the code corresponding to the color graded scheme selected by user.
	 *  @return itsSelectedColorGradientCode the code for color graded scheme selected by user from color gradient panel .*/
	public int getSelectedColorGradientCode() {
		return itsSelectedColorGradientCode;
	}
	
}
