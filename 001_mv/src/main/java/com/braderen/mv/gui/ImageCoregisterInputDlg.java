package com.braderen.mv.gui;

import com.braderen.mv.data.ImageCoregisterInfo;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.gui.PAbstractDlg;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.help.HelpDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is responsible for displaying dialog that contains two dropdown boxes one for taking Target Image and the other for taking Source 
 * Image input from the user.<br>
 *  Target Image combo box is for taking user input of the target image. Source Image combo box is for taking user input of the image to be coregistered.
 */
public class ImageCoregisterInputDlg extends PAbstractDlg
{
	/** Reference of the TopFrame, used to reach the project tree and to show help.*/
   private TopFrame itsTopFrame;
   
   /** It holds the image labels and the combo boxes for target and source image.*/
   JPanel itsFrameTypePanel;
   
   /** It holds the ok and cancel buttons.*/
   JPanel itsButtonPanel;
   
	/** It holds the reference of the help file name for the image coregister input Dialog.*/
   public String itsHelpFileName = "";
   
   /** It stores the frames of the non functional sessions under the parent of the selected node.*/
	ArrayList   itsTargetImageList = new ArrayList();
	
	/** It stores the frames of the non functional sessions under the parent of the selected node.*/
	ArrayList itsSourceImageList = new ArrayList();
	
	/** It shows list of images to user, and user can select target image as input.*/
	AutoComboBox itsTargetCBox;
	
	/** It shows list of images to user, and user can select source image as input.*/
	AutoComboBox itsSourceCBox;

	/** It holds information regarding target image user selected Start frame / EII frame / Optical Frames. <br>
	 * It has various information like node info, node detail info map and actual frame number.*/
	private ImageCoregisterInfo itsTargetImageInfo;
	
	/** It holds information regarding source image user selected Start frame / EII frame / Optical Frames. <br>
     * It has various information like node info, node detail info map and actual frame number.*/ 
	private ImageCoregisterInfo itsSourceImageInfo;
	
	/** It holds reference of the target image node detail info.*/ 
	MVNodeDetailInfo itsTargetNodeDetailInfo;
	
	/** It holds reference of the source image node detail info.*/
	MVNodeDetailInfo itsSourceNodeDetailInfo;

	/** Constructs the dialog for ImageCoregisterInputDlg.<br>
	 * It takes target image and source image for coregistration.*/
	public ImageCoregisterInputDlg(TopFrame theTopFrame, String theTitle)
	{
		// Order matters: initializeComponents creates the panels that setLayout adds, and pack
		// sizes the result.
		super(theTopFrame, theTitle);
		itsTopFrame=theTopFrame;
		initializeComponents();
		setLayout();
		pack();
	}

	/** Initializes all the data members of this class*/
	public void initializeComponents()
	{
		super.initializeComponents();
		
		itsFrameTypePanel = new JPanel();
		itsFrameTypePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),BorderFactory.createTitledBorder(MenuBundle.getValue("FRAME_TYPE"))));
		itsFrameTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel aImageLabelPanel = new JPanel();
		aImageLabelPanel.setLayout(new GridLayout(0, 1, 2, 10)); 
		JLabel aTargetFrameLbl = new JLabel(MenuBundle.getValue("TARGET_IMAGE"));
		aImageLabelPanel.add(aTargetFrameLbl);
		JLabel aSourceFrameLbl = new JLabel(MenuBundle.getValue("IMAGE_TO_BE_COREGISTERED"));
		aImageLabelPanel.add(aSourceFrameLbl);
		itsFrameTypePanel.add(aImageLabelPanel);
		
		JPanel aCBoxPanel  = new JPanel();
		aCBoxPanel.setLayout(new GridLayout(0, 1, 2, 10));
		// The sessions offered are the siblings of the selected tree node, that is, every child of
		// its parent.
		DefaultMutableTreeNode aSelectedTreeNode = (DefaultMutableTreeNode)
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		DefaultMutableTreeNode aParentNode = (DefaultMutableTreeNode) aSelectedTreeNode.getParent();
		int aSessionCount = aParentNode.getChildCount();
		String aDataFileName = null;
		String aSessionName = null;
		DefaultMutableTreeNode aSession= null;
		MVNodeInfo aSessionInfo = null;
		Map aMVNodeDetailInfoMap = null;
		
		for(int i=0;i<aSessionCount;i++)
		{
			aSession = (DefaultMutableTreeNode) aParentNode.getChildAt(i);
			aSessionInfo = (MVNodeInfo) aSession.getUserObject();
			aSessionName = aSessionInfo.getName();
			//sessions of type 3 (functional) are skipped
			if(aSessionInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE)
			{
				// The data file name comes from the first session that is not type 3 and is then
				// used for every entry, including those of later sessions.
				if(aDataFileName == null)
				{
					aDataFileName = aSessionInfo.getDataFileHeaderInfo().getDataFileName();

				}
				
				// One database read is made per listed session.
				aMVNodeDetailInfoMap = DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aSessionInfo.getNodeID());
				// FrameCount is a per-session display number starting at 1, separate from the map
				// key. For example, keys 3 and 7 give display numbers 1 and 2 with actual frame
				// numbers 3 and 7.
				int FrameCount = 1;
				Set keys = aMVNodeDetailInfoMap.keySet();
				int aImageType = 0;
				String aImageTypeString = "";
				for (Iterator j = keys.iterator(); j.hasNext();)
				{
					Integer key = (Integer)j.next();
					ImageCoregisterInfo aImageInfo = new ImageCoregisterInfo(aSessionName,FrameCount,aDataFileName);
					aImageInfo.setNodeInfo(aSessionInfo);
					aImageInfo.setMVNodeDetailInfoMap(
							(Map)Utility.createCopyOfObject(aMVNodeDetailInfoMap));
					aImageInfo.setNode(aSession);
					aImageInfo.setActualFrameNo(key);
					// Type 0 is shown as reconstitute and type 2 as EII; any other value,
					// including 1, is shown as optical.
					aImageType = ((MVNodeDetailInfo)aMVNodeDetailInfoMap.get(key)).getFrameViewImageType();
					if(aImageType == MVNodeDetailInfo.RECONSTITUTEDIMAGE)
					{
						aImageTypeString = MenuBundle.getValue("RECONSTITUTE_IMAGE_TYPE");

					}
					else if(aImageType == MVNodeDetailInfo.EIIMAGE)
					{
						aImageTypeString = MenuBundle.getValue("EII_IMAGE_TYPE");

					}
					else
					{
						aImageTypeString = MenuBundle.getValue("OPTICAL_IMAGE_TYPE");

					}
					aImageInfo.setImageType(aImageTypeString);
					FrameCount++;
					// The same object is added to both lists in the same order, so equal indices
					// in the two combo boxes mean the same frame. The same-frame check in actions
					// relies on this.
					itsTargetImageList.add(aImageInfo);
					itsSourceImageList.add(aImageInfo);
				}

			}

		}
		
		itsTargetCBox = new AutoComboBox(itsTargetImageList);                                    		
		itsTargetCBox.setPreferredSize(new Dimension(170, 20));
		aCBoxPanel.add(itsTargetCBox);
		itsSourceCBox = new AutoComboBox(itsSourceImageList);                                    		
		itsSourceCBox.setPreferredSize(new Dimension(170,20));
		aCBoxPanel.add(itsSourceCBox);
		itsFrameTypePanel.add(aCBoxPanel);
		
		// Panel used to display the buttons on the dialog.
		itsButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		itsButtonPanel.add(itsOkBtn);
		itsButtonPanel.add(itsCancelBtn);
	}
	
	/**Handles the actions performed on the dialog*/
	protected void actions(ActionEvent theArg)
	{
		
		if	(itsOkBtn == theArg.getSource())
		{
			// Target and source are compared by index, which is valid only because both boxes are
			// built from identically ordered lists.
			if	(((itsTargetCBox.getSelectedIndex() == itsSourceCBox.getSelectedIndex())))
			{
				String aMSGString = MSGBundle.getValue("SAME_TARGET_SOURCE_FRAME_SELECTED_ERROR");
				JOptionPane.showMessageDialog(this,aMSGString, PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
				return ;
			}
			else
			{
				//get the target node's mvnodeDetailInfo map from selected object, and finally get the selected node detail info.
				MVNodeDetailInfo  aTargetNodeDetailInfo = (MVNodeDetailInfo) ((ImageCoregisterInfo) itsTargetCBox.getSelectedItem()). getMVNodeDetailInfoMap().
				get(((ImageCoregisterInfo) itsTargetCBox.getSelectedItem()).getActualFrameNo());
				
				MVNodeDetailInfo  aSourceNodeDetailInfo = (MVNodeDetailInfo) ((ImageCoregisterInfo) itsSourceCBox.getSelectedItem()). getMVNodeDetailInfoMap().
				get(((ImageCoregisterInfo) itsSourceCBox.getSelectedItem()).getActualFrameNo());
				
				//Optical Image (type 1) - Optical Image Coregistration Not allowed.
				if((aTargetNodeDetailInfo .getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) && 
						(aSourceNodeDetailInfo .getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) )
				{
					JOptionPane.showMessageDialog(this,MSGBundle.getValue("COREGISTER_TWO_OPTICAL_TYPE_IMAGES_ERROR"), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);	
					return ;
				}
				
				// The results are stored only after every check has passed. On an error the dialog
				// stays open and earlier values are kept.
				itsTargetNodeDetailInfo = aTargetNodeDetailInfo;
				itsSourceNodeDetailInfo = aSourceNodeDetailInfo;
				setTargetImageInfo((ImageCoregisterInfo)itsTargetCBox.getSelectedItem());
				setSourceImageInfo((ImageCoregisterInfo)itsSourceCBox.getSelectedItem());
				itsOption = JOptionPane.OK_OPTION;			
				dispose();
			}
		}
		
		else if (itsHelpBtn == theArg.getSource())
		{
			try
			{
				// The help file is itsHelpFileName plus ".htm"; with the default empty name this
				// is just ".htm".
				HelpDialog aHelpDialog = new HelpDialog(itsTopFrame,itsHelpFileName + ".htm");
				aHelpDialog.showHelp();
			}
			catch(Exception theExcep)
			{
				// Help failures are only printed, and the dialog stays open.
				theExcep.printStackTrace();
			}
			
		}
		
	}

	/**Here It Sets the layout for the available dialog and adds the panels.*/
	protected void setLayout() 
	{
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(itsFrameTypePanel, BorderLayout.NORTH);
		getContentPane().add(itsButtonPanel, BorderLayout.SOUTH);
		
	}

	/** Gives information regarding user selected Target frame.
	 *  @return itsTargetImageInfo holds information regarding Target frame.*/
	public ImageCoregisterInfo getTargetImageInfo() 
	{
		return itsTargetImageInfo;
	}
	
	/** Sets information regarding user selected target frame.
	 * @param theTargetImageInfo Sets the information regarding selected Target frames.*/
	public void setTargetImageInfo(
	ImageCoregisterInfo theTargetImageInfo) 
	{
		itsTargetImageInfo = theTargetImageInfo;
	}
	
	/** Gives information regarding user selected source frame.
	 *  @return itsSourceImageInfo holds information regarding Source frame*/
	public ImageCoregisterInfo getSourceImageInfo() 
	{
		return itsSourceImageInfo;
	}
	
	/** Sets information regarding user selected source frame.
	 * @param theSourceImageInfo Sets the information regarding selected Source frame .*/
	public void setSourceImageInfo(
			ImageCoregisterInfo theSourceImageInfo) 
	{
		itsSourceImageInfo = theSourceImageInfo;
	}
		
	/** Gets target node detail info.
	 * 
	 * @return itsTargetNodeDetailInfo Object.*/
	public MVNodeDetailInfo getTargetNodeDetailInfo() {
		return itsTargetNodeDetailInfo;
	}
	/** Gets source node detail info.
	 * 
	 * @return itsSourceNodeDetailInfo Object.*/
	public MVNodeDetailInfo getSourceNodeDetailInfo() {
		return itsSourceNodeDetailInfo;
	}
	

}
