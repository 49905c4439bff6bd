package com.braderen.mv.gui;

import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.manager.MVExportAndPrintManager;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.manager.ProjectManager;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * Top frame that sets up this application's project, image and export managers and reacts to
 * display mode changes.
 */
public class MVTopFrame extends TopFrame {
	
	public MVTopFrame(PApplication theBDApp) {
		super(theBDApp,"MALDIVisionIcon.jpg",MVFileBundle.getValue("MV_HELPFILE"));
		createMenuToolBar();
		setLayout();
		setActionState(IActivityConstants.AFTER_LAUNCHPRODUCT_OR_CLOSEPROJECT);
	}
	
	/**
	 * initial Objects for the class 
	 */
	@Override
	protected void init() {
		super.init();
	}
	
	/**
	 * Initializing GUI related constant values
	 */
	protected void intializeGUIConst() {
	}
	
	/**
	 * Initializing Manager Objects
	 */
	protected void initProjectMng() {
		try {
			// The project manager is rooted at the working directory plus
			// PApplication.DEFAULT_PATH. If any constructor throws, the managers after it are left
			// unset and only a stack trace is printed.
			itsProjectManager = new ProjectManager(this, System
					.getProperty("user.dir")
					+ System.getProperty("file.separator")
					+ PApplication.DEFAULT_PATH, false);
			itsImageManager = new MVImageManager(this);
			itsExportAndPrintManager = new MVExportAndPrintManager(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void instantiateActionObjects() {
		super.instantiateActionObjects();
	}
	
	
	/**
	 * This method is called when ever Display Mode Change
	 * means whenever single view tab accessed or Multi view Tab Accessed
	 * For Multi View Tab Selected is called with Default Option
	 * @param theChangeEvent
	 */
	public void displayModeTabChanged(ChangeEvent theChangeEvent) {
		final JTabbedPane aSelTabPane = (JTabbedPane) theChangeEvent
		.getSource();
		// Non-modal dialogs are closed before the view changes, so none stays open across the
		// switch.
		disposeNonModalDialogs();
		// For tab index 1 the same option 4 goes to both the multi-view panel and update, keeping
		// them consistent. Any other tab passes 100.
		if (aSelTabPane.getSelectedIndex() == 1) {
			itsProjectGUI.getTisssueDisplayModesPanel()
					.selectSingleViewInMultiView(IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED);
			
			ACTIVE_FRAME.update(aSelTabPane.getSelectedIndex(), IAppParameters.MULTIVIEWSHOWALLOPTIONSELECTED, true);
		} else {
			
			ACTIVE_FRAME.update(aSelTabPane.getSelectedIndex(), IAppParameters.FRAMEVIEWSHOWALLOPTIONSELECTED, true);
		}
		// This is checked after update, so the action state follows the newly shown view.
		if (TopFrame.ACTIVE_FRAME.getMVNodeDetailInfo().getFrameViewImageType() == MVNodeDetailInfo.OPTICALIMAGE) {
			setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
		} else {
			setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
		}
	}
	
	
	/**
	 * This method is called when ever user clicks a radio button 
	 * in multi view to display Multi View Dimensions
	 * To indicate which multi view to display this function will calls with 
	 * selected user selected option
	 * @param theSelectedTab
	 * @param theSelectedMultiViewOption
	 */
	public void updateMultiDimensionView(int theSelectedTab,int theSelectedMultiViewOption) {
		
		// The plot spectrum dialog is closed before the multi-view option changes.
		if(getMVImageManager().getPlotSpectrumDlg()!=null){
			getMVImageManager().getPlotSpectrumDlg().dispose();
		}
		ACTIVE_FRAME.update(theSelectedTab,theSelectedMultiViewOption,true);
		
	}

}
