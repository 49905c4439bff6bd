/*
 * Defines the abstract main window that builds a menu bar, a toolbar and a status bar on one
 * shared set of Swing Action objects, and sends each command to the project manager, the image
 * manager, the export and print manager, or the ROI manager of the selected panel. Construction
 * loads the window icon and creates the status bar. It then calls the subclass hooks
 * intializeGUIConst and initProjectMng before sizing the frame. Later, createMenuToolBar must run
 * instantiateActionObjects before it assembles the toolbar and menus from those actions. The
 * static ACTIVE_FRAME holds the internal frame that many actions and setActionState read.
 * setActionState sets enable states for an activity code and then applies shared disable, enable,
 * ROI and analysis passes. Copy and paste keep the copied source frame in fields of this class,
 * and isImageCopyForSession decides whether paste is enabled.
 */
package com.braderen.product.gui;

import com.braderen.mv.data.GUIConstants;
import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageEditingParameters;
import com.braderen.mv.gui.ImageParametersPanel;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.mv.gui.ProjectGUIPanel;
import com.braderen.mv.manager.MVExportAndPrintManager;
import com.braderen.mv.manager.MVImageManager;
import com.braderen.mv.roi.manager.ROIManager;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.History;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.manager.ProjectManager;
import com.braderen.product.utility.PCustomFileFilter;
import com.braderen.product.utility.ProjectFileFilter;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.activation.Application;
import com.braderen.toolkit300.help.AboutBox;
import com.braderen.toolkit300.help.HelpFrame;
import com.braderen.toolkit300.help.HelpMenu;
import com.braderen.toolkit300.utility.FloatDocument;
import com.braderen.toolkit300.utility.PFileChooser;
import com.braderen.toolkit300.utility.PMenu;
import com.braderen.toolkit300.utility.PMenuItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *
 * This class is extended by MVTopFrame class
 * and from here, Imaging related menu items and tool bars created.
 *
 */
public abstract class TopFrame extends JFrame
{ 
	//internal frame which is active currently on the modular container
	public static MVInternalFrame ACTIVE_FRAME;
	  
	//client project manager
	protected ProjectManager itsProjectManager ;

	//client image manager
	protected MVImageManager itsImageManager ;
	
	//client export and print manager
	protected MVExportAndPrintManager itsExportAndPrintManager;
	
	//project gui panel
	public  ProjectGUIPanel itsProjectGUI = null;
	
	//position of split pane
	protected int itsSplitPanePosition = 225;
	
	// height of main frame
	protected int itsFrameHeight;

	/**
	 * Menu bar and tool bar stay null until createMenuToolBar runs. The toolbar gets its buttons
	 * from createToolBar first and then the help button from createHelp, so its left-to-right
	 * order follows those two methods.
	 */
	protected JMenuBar itsMenuBar ;
	protected JToolBar itsToolBar ;
	/**
	 * Created in the constructor before init, so it already exists when subclass hooks run.
	 * setLayout docks it at the south edge, and the toolbar mouse handlers, setPanelCoord,
	 * setCoordinates and updateStatusBarForCurrentFrame all write into it.
	 */
	protected StatusBarPanel itsStatusBar;
	
	//toolbar IconLoader
	protected ClassLoader itsImageLoader ;
	
	//these are actions which are used by menu item as well as toolbar button
	////File menu related Actions object
	protected Action itsNewProjectAction ;
	/**
	 * Every Action field stays null until instantiateActionObjects runs. setActionState, the
	 * enable helpers and the getters dereference or hand out these fields, so none of them should
	 * be used before createMenuToolBar has been called.
	 */
	protected Action itsOpenProjectAction;
	protected Action itsCloseProjectAction;
	protected Action itsSaveAsPrjAction;
	protected Action itsExitAction ;
	/**
	 * Both open-data-file actions are switched on only by the
	 * AFTER_CREATE_NEWPROJECT_OR_AFTEROPEN_PROJECT activity. They are switched off by
	 * AFTER_LAUNCHPRODUCT_OR_CLOSEPROJECT, so they are usable only while a project is open.
	 */
	protected Action itsOpenMSIDataFileAction;
	protected Action itsOpenIMZMLFileAction;
	protected Action itsImportOpticalImageAction;
	protected Action itsExportImageAction;
	protected Action itsExportImageStackAction;
	protected Action itsRevertAction ;
	protected Action itsPrintAction ;

	//edit menu related Action objects
	protected Action itsCopyAction ;
	/**
	 * In most setActionState branches, paste enablement follows isImageCopyForSession, so paste
	 * becomes usable only after a copy has recorded a source frame through
	 * setCopiedSourceFrameInfo.
	 */
	protected Action itsPasteAction;
	protected Action itsClearImageAction;
	/**
	 * Enabled for image nodes, folder nodes and reconstituted 2D panels, and disabled for the
	 * project node and after a project is opened, created or closed.
	 */
	protected Action itsDeleteDataFileAction;
	
	//Analyse menu related Analyse
	protected Action itsPlotSpectraAction ;
	
	//View menu related Action objects
	protected Action itsDefaultImageAction	;	
	protected Action itsHighResolutionImageAction ;
	protected Action itsFrameLayoutAction ;
	protected Action itsCrossHairAction ;
	protected Action itsPixelInformationAction ;
	protected Action itsPixelDistanceAction ;
	protected Action itsFilePropertiesAction ;
	protected Action itsShowHistogram;
	protected Action itsHistogramOfROIAction;
	protected Action itsROIPlotSpectrumAction;
	
	//Image menu related Action objects
	protected Action itsZoomAction ;
	protected Action itsFlipHorizontalAction ;
	protected Action itsFlipVerticalAction ;
	protected Action itsRotateClockwiseAction ;
	protected Action itsRotateAntiClockwiseAction ;
	protected Action itsColorGradientSelectAction ;
	protected Action itsColorGradientInvertColorAction ;
	protected Action itsTextOrLabelColorAction ;
	protected Action itsImageCoregisterAction;
	/**
	 * Enabled only by setMultipleOverlayActionState, which checks the project tree for an existing
	 * multiple overlay node, and by no other enable path except the disable pass in
	 * setActionState.
	 */
	protected Action itsMultipleOverlayAction;
	
	//ROI menu	
	protected Action itsDrawAction;
	protected Action itsInvertSelectionAction;
	protected Action itsRenameLabelAction;
	protected Action itsDisplayOptionsAction;
	protected Action itsRemoveAction;
	protected Action itsMergeAction;
	/**
	 * Disables itself when invoked. It is re-enabled only by setActionState or
	 * setEnableStateForROIActions, which enable it when the selected frame's editing parameters
	 * report that the frame is not yet ROI-masked.
	 */
	protected Action itsROIMaskingAction;
	
	//Spectra Action Items
	protected Action itsZoomInAction;	
	protected Action itsZoomOutAction;
	protected Action itsZoomOriginalAction;
	protected Action itsShiftLeftAction;
	protected Action itsShiftRightAction;
	protected Action itsShiftUpAction;
	protected Action itsShiftDownAction;
	protected Action itsShiftImageAtCentre;
	/**
	 * Each of the four step actions first reverts an unfinished bin-size edit in the active
	 * frame's parameter panel and locks that field, and only then asks the image manager to change
	 * the value with a progress bar.
	 */
	protected Action itsDoublePlayBackAction;
	protected Action itsSinglePlayBackAction;
	protected Action itsSinglePlayForwordAction;
	protected Action itsDoublePlayForwordAction;
	/**
	 * Edit unlocks the bin-size field and its OK button, and OK commits the value through
	 * updateBinSizeWithProgressBar. Both are exposed through getEditAction and getOkAction for the
	 * parameter panel.
	 */
	protected Action itsBinSizeEditAction;
	protected Action itsBinSizeOkAction;
	/**
	 * Chooses between importing an optical image and adding a reconstituted image, depending on
	 * which radio button is selected in the active frame's parameter panel.
	 */
	protected Action itsAddNewFrameAction;
	protected Action itsHelpAction;
	protected Action itsClearOverlayAction;
	protected Action itsManageOverlayAction;
	
	//Session Action items
	protected Action itsCreateSessionAction;
	protected Action itsRenameSessionAction;
	protected Action itsDuplicateSessionAction;
	protected Action itsRemoveSessionAction;
		
	//reference for the application object
	protected PApplication itsApp ;

	//inner listener class for showing status bar context when user focuses on the button
	protected StatusBarListener itsStatusBarListener = new StatusBarListener();
	
	//file menu, which also holds the history menu items
	protected PMenu itsFileMenu;
	
	//font tag used in HTML table headers
	public static  String TABLE_HEADER_FONT; 
	
	//name of the  help file
	protected String itsHelpFileName ;
	
	//flag used while copy paste image operation
	public boolean isImageCopyForSession = false;
	
	/**
	 * Created lazily by launchHelp on first use and reused afterwards, so the help file named by
	 * itsHelpFileName is loaded at most once per window.
	 */
	protected  HelpFrame itsHelpFrame;
	/**
	 * Built in createHelp and appended to the toolbar. launchHelp also passes it to showHelp as
	 * the component the help window relates to.
	 */
	private JButton itsHelpBtn;
	protected PMenuItem itsHelpMenuItem; 
	/**
	 * Holds the object returned by Utility.createCopyOfObject for the copied frame's detail entry.
	 * The paste action passes it to pasteImage, and it is set to null when
	 * setCopiedSourceFrameInfo receives frame number 0.
	 */
	protected MVNodeDetailInfo itsCopiedSourceMVNodeDetailInfo;
	/**
	 * Frame number, node ID and parent node ID of the last copy. All three are written only by
	 * setCopiedSourceFrameInfo and are reset to 0 when it is called with frame number 0.
	 */
	private int itsCopiedSourceFrameNumber;
	private int itsCopiedSourceNodeID;
	private int itsParentOfCopiedSourceNodeID;
	
	
	/**
	* Creates a new instance of TopFrame 
	*/
	public TopFrame( PApplication theApp, String theTitleImage, String theHelpFileName )
	{
		//set Table header font
		TABLE_HEADER_FONT = "<PRE><FONT FACE=  " + getContentPane().getFont().getFamily() +" SIZE=2>";
		// Uses the class loader of the runtime class, so icons are looked up under the "images/"
		// resource path visible to the subclass. Every icon in this class is loaded through this
		// loader.
		itsImageLoader = getClass().getClassLoader();
		URL aImagePath = itsImageLoader.getResource("images/" + theTitleImage );
		setIconImage(Toolkit.getDefaultToolkit().getImage(aImagePath));
		// Assigned before intializeGUIConst and init run, so the subclass hooks and the listeners
		// they install can already reach the application through getApp.
		itsApp = theApp ;
		itsHelpFileName = theHelpFileName;
		itsStatusBar = new StatusBarPanel();
		
		// Runs inside this superclass constructor, so a subclass override executes before the
		// subclass's own field initializers and constructor body. Such an override can therefore
		// not rely on subclass fields being set yet.
		intializeGUIConst();

		//initialiases frame
		init() ; 
		
	}
	
	////this method creates clients  project manager
	protected abstract void  initProjectMng() ;
	
	/**
	* initialize the components of main window
	*/
	protected void init()
	{
		
		//initialize project manager
		initProjectMng();
		
		//sets frames properties
		setFrameProperties();
		
	}

	/**
	* sets frames properties.
	*/
	protected void setFrameProperties()
	{
		// Closing the window from its title bar goes to closeApp, the same call the Exit action
		// makes, so both paths shut down the application the same way.
		addWindowListener( new AppWindowListener() );

		addComponentListener(new FrameResizeListener() );

		// Fills the full screen width and leaves 25 pixels of height. For example, a 1920 by 1080
		// screen gives a 1920 by 1055 frame.
		setSize(Toolkit.getDefaultToolkit().getScreenSize().width,
						(Toolkit.getDefaultToolkit().getScreenSize().height) - 25);
		
		// Recorded once, right after sizing. Nothing in this class updates it later, because the
		// resize listener has an empty body.
		itsFrameHeight = getSize().height ;

	}   
	
	//creating panel which is containing project tree and physical objects
	public void createProjectGUIPanel()
	{
			
		// Clearing the field and calling System.gc only requests a collection. The content pane
		// still holds an older panel unless removeProjectGUIPanel ran first, while itsProjectGUI
		// still referred to it.
		itsProjectGUI = null ;
		
		System.gc();
		
		//creates new project gui
		itsProjectGUI = new ProjectGUIPanel(this, itsProjectManager.getProjectInfo() );
		
		//add it to content pane
		getContentPane().add("Center" , itsProjectGUI);
		
		// validate lays out the newly added center child before repaint draws it, so the tree
		// panel appears at once without waiting for a later layout pass.
		validate();
		repaint();
		
	}
	
	//remove existing project gui from panel
	public void removeProjectGUIPanel()
	{
		
		// Removes whatever panel itsProjectGUI currently refers to. The field itself is not
		// cleared, so getProjectGUIPanel and setActionState still see the removed panel until
		// createProjectGUIPanel replaces it.
		getContentPane().remove(itsProjectGUI);
		
		validate();
		repaint();
		
		
	}
	
	//returns project gui reference
	public ProjectGUIPanel getProjectGUIPanel()
	{
		return itsProjectGUI;
	}
	
	// Returns the reference of application 
	public  PApplication  getApp()
	{
		return itsApp;
	}
	
	/**
	* Inner frame resize listener class; it takes no action on resize.
	*/
	private class FrameResizeListener extends ComponentAdapter
	{
		public void componentResized(ComponentEvent theCEvent)
		{
		}
	}



	/**
	* Creates new file chooser object. This method also places default file name for users convenience.
	* @param theFileChooserType  the type indicates the type of  filechooser required 
	* @param theDefaultPath The default file name to be displayed in the dialog.
	* @return  created file chooser object 
	*/
	public PFileChooser createFileChooser(int theFileChooserType,
	                                      String theDefaultPath)
	{
		// The chooser assigned in the if or else below may be replaced inside the switch. Several
		// cases build a fresh anonymous PFileChooser on the same directory, and that drops any
		// selected file set on the earlier instance.
		PFileChooser aFileChooser  ;
		File aDefaultPathFile = null  ;
		
		// export file choosers start in the Output folder, all others at the given path
		if( theFileChooserType != GUIConstants.EXPORT_IMAGE_FILECHOOSER && 
			theFileChooserType != GUIConstants.EXPORT_PLOTSPECTURM_FILECHOOSER &&
			theFileChooserType != GUIConstants.EXPORT_HISTOGRAM_FILECHOOSER &&
			theFileChooserType != GUIConstants.EXPORT_SPECTRUM_DATA_LIST_FILECHOOSER && 
			theFileChooserType != GUIConstants.EXPORT_STATISTICS_OF_ROIs_FILECHOOSER && 
			theFileChooserType != GUIConstants.EXPORT_HISTOGRAM_DATA_LIST_FILECHOOSER )
		{
			// For non-export types, the given path is used both as the starting location and as
			// the preselected file, except for the image-stack chooser, which gets no selection.
			aDefaultPathFile = new File(theDefaultPath);
			aFileChooser = new PFileChooser(aDefaultPathFile);
			
			//the image stack chooser gets no preselected file
			if(theFileChooserType != GUIConstants.SAVE_IMAGESTACK_FILECHOOSER)
				aFileChooser.setSelectedFile( aDefaultPathFile );
		}
		else
		{
			//export into the output folder   
			aDefaultPathFile = new File(theDefaultPath + System.getProperty("file.separator")+"Output");
			  // Export choosers start in an Output subfolder of the given path. For example,
			  // "/data/proj" becomes "/data/proj" plus the platform separator plus "Output". mkdir
			  // creates only that last folder, so the given path itself must already exist.
			  aFileChooser = new PFileChooser(aDefaultPathFile );
			  aFileChooser.setSelectedFile(aDefaultPathFile);
			  
			//creates the output folder if needed
			if (!aDefaultPathFile.exists())
				aDefaultPathFile.mkdir();
			
		} 

		//makes type depedent selection of file chooser
		switch( theFileChooserType )
		{
			// Replaces the chooser built above with an anonymous subclass, so the preselected file
			// is lost. The override ignores any text passed in and always shows the bundle's
			// new-project label on the approve button.
			case GUIConstants.NEW_PROJECT_FILECHOOSER  :	
						
						aFileChooser = new PFileChooser(aDefaultPathFile)
						{
							//overrides PFileChooser class
							public void setApproveButtonText( String theText )
							{
								super.setApproveButtonText(MenuBundle.getValue("NEW_PRJ_FILE_CH_LBL"));
							}
							
						};
						
						//sets project file filter
						aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
						// The current default filter is removed first, so the project filter
						// becomes the only filter added here. The APP_NAME and APP_EXTN values
						// from the application decide what it accepts.
						aFileChooser.setFileFilter(new ProjectFileFilter(getApp().APP_NAME,(getApp()).APP_EXTN));
						
						//file chooser title 
						aFileChooser.setDialogTitle(MenuBundle.getValue("NEW_PROJECT_TITLE"));
						
						//sets approve button mnemonic
						aFileChooser.setApproveButtonMnemonic('R');
						
						//sets approve button tip text
						aFileChooser.setApproveButtonToolTipText(MenuBundle.getValue("FILE_CH_TOOLTIP"));
						
						break;

			// Keeps the chooser built above, so the given path stays preselected. Only the filter
			// and title change.
			case GUIConstants.OPEN_PROJECT_FILECHOOSER  :	
												
						//sets project file filter
						aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
						aFileChooser.setFileFilter(new ProjectFileFilter(((getApp()).APP_NAME),(getApp()).APP_EXTN));
						
						aFileChooser.setDialogTitle(MenuBundle.getValue("OPEN_PROJECT_TITLE"));
						
						break;
								
			// Extension string and description go to PCustomFileFilter as given. The description
			// text comes from the menu bundle.
			case GUIConstants.OPEN_IMZMLDATA_FILECHOOSER  :	
												
						//sets imzML file filter
						aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
						PCustomFileFilter aImzmlFileFilter = new PCustomFileFilter("imZML", MenuBundle.getValue("IMZML_FILES"));
						aFileChooser.setFileFilter(aImzmlFileFilter);
						aFileChooser.setDialogTitle(MenuBundle.getValue("OPEN_IMZML_FILE_TITLE"));
						
						break;
								
			case GUIConstants.OPEN_IMGDATA_FILECHOOSER  :	
												
						//sets img file filter
						aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
						PCustomFileFilter aImgFileFilter = new PCustomFileFilter("img", MenuBundle.getValue("IMG_FILES"));
						aFileChooser.setFileFilter(aImgFileFilter);
						aFileChooser.setDialogTitle(MenuBundle.getValue("OPEN_IMG_FILE_TITLE"));
						break;
								
			// Allows one file at a time, with the four listed image extensions grouped under a
			// single filter.
			case GUIConstants.OPEN_OPTICALIMAGE_FILECHOOSER :	
						
						//single file selection only
						aFileChooser.setMultiSelectionEnabled(false);						
						aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
						String [] aOpticalImageExtension ={"jpg", "gif", "tif", "tiff"};
						PCustomFileFilter aImageFileFilter = new PCustomFileFilter(aOpticalImageExtension, MenuBundle.getValue("IMAGE_FILES"));
						aFileChooser.setFileFilter(aImageFileFilter);
						aFileChooser.setDialogTitle(MenuBundle.getValue("OPEN_OPTICAL_IMAGE_FILE_TITLE"));
						break;
								
			// Builds a fresh chooser whose approve button always reads the bundle's save label. It
			// starts in the Output folder created above, but the selection made on the discarded
			// chooser does not carry over.
			case GUIConstants.EXPORT_IMAGE_FILECHOOSER :	
						 aFileChooser = new PFileChooser(aDefaultPathFile) 
	                         {
							   //overrides PFileChooser class
							   public void setApproveButtonText( String theText )
								{
									super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
								}
	                         };                        
	                         aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
	                         
	                         //sets JPG filter
	                         String [] aJPGandJPEGImageExtension ={"jpg", "jpeg"};
	                         PCustomFileFilter aJPGFileFilter  =new PCustomFileFilter(aJPGandJPEGImageExtension, MenuBundle.getValue("JPEG_FILES"));

	                         //sets TIFF filter
	                         String [] aTIFFandTIFImageExtension ={"tiff", "tif"};
	                         PCustomFileFilter aTIFFFileFilter = new PCustomFileFilter(aTIFFandTIFImageExtension, MenuBundle.getValue("TIFF_FILES"));
	                         
	                         //adds file filter
	                         aFileChooser.setFileFilter(aJPGFileFilter);
	                         // This second setFileFilter call runs after the JPEG one, so TIFF is
	                         // the current filter when the dialog opens.
	                         aFileChooser.setFileFilter(aTIFFFileFilter); 
	                         
	                         //set file chooser title
	                         aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_IMAGE_DLG_TITLE"));
                            break; 
						
			// Keeps the chooser built above, which has no preselected file for this type. It
			// allows one file or one folder to be picked as the destination.
			case GUIConstants.SAVE_IMAGESTACK_FILECHOOSER :	
								//single selection of files or directories for the image stack
								aFileChooser.setMultiSelectionEnabled(false);						
								aFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
								aFileChooser.setDialogTitle(MenuBundle.getValue("EXORT_IMAGESTACK_FILE_TITLE"));
								break;
								
							case GUIConstants.EXPORT_PLOTSPECTURM_FILECHOOSER:
					
											// The plot spectrum export repeats the image export
											// setup: a fresh chooser with a fixed save label, a
											// JPEG filter, and then TIFF as the current filter.
											aFileChooser = new PFileChooser(aDefaultPathFile) 
	                         			{
							   			//overrides PFileChooser class
							  			public void setApproveButtonText( String theText )
											{
												super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
											}
	                        	 		};                              
	                         aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
	                         
	                         String [] aJPGandJPEGImageExtension1 ={"jpg", "jpeg"};
	                         PCustomFileFilter aJPGFileFilter1  =new PCustomFileFilter(aJPGandJPEGImageExtension1, MenuBundle.getValue("JPEG_FILES"));

	                         //sets TIFF filter
	                         String [] aTIFFandTIFImageExtension1 ={"tiff", "tif"};
	                         PCustomFileFilter aTIFFFileFilter1 = new PCustomFileFilter(aTIFFandTIFImageExtension1, MenuBundle.getValue("TIFF_FILES"));
	                         
	                         //adds file filter
	                         aFileChooser.setFileFilter(aJPGFileFilter1);
	                         aFileChooser.setFileFilter(aTIFFFileFilter1);
	                         
	                         //sets File chooser title
	                         aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_PLOTSPECTRUM_DLG_TITLE"));
								break; 
			
			// The histogram image export uses the same chooser setup as the plot spectrum export.
			// Only the title differs.
			case  GUIConstants.EXPORT_HISTOGRAM_FILECHOOSER: 
											aFileChooser = new PFileChooser(aDefaultPathFile) 
	                         			{
							   			//overrides PFileChooser class
							  			public void setApproveButtonText( String theText )
											{
												super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
											}
	                        	 		};                              
	                         aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
	                         
	                        String [] aJPGandJPEGImageExtension2 ={"jpg", "jpeg"};
	                        PCustomFileFilter aJPGFileFilter2  =new PCustomFileFilter(aJPGandJPEGImageExtension2, MenuBundle.getValue("JPEG_FILES"));

	                        //sets TIFF filter
	                        String [] aTIFFandTIFImageExtension2 ={"tiff", "tif"};
	                        PCustomFileFilter aTIFFFileFilter2 = new PCustomFileFilter(aTIFFandTIFImageExtension2, MenuBundle.getValue("TIFF_FILES"));
	                         
	                        //adds file filter
	                        aFileChooser.setFileFilter(aJPGFileFilter2);
	                        aFileChooser.setFileFilter(aTIFFFileFilter2); 
	                         
	                        //sets File chooser title
	                        aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_HISTOGRAM_DLG_TITLE"));
								break;  
								
								// Both filters are added as choosable entries first, and the text
								// filter is then made current, so text is the default format
								// offered.
								case   GUIConstants.EXPORT_SPECTRUM_DATA_LIST_FILECHOOSER:

											aFileChooser = new PFileChooser(aDefaultPathFile) 
	                         			{
							   			//overrides PFileChooser class
							  			public void setApproveButtonText( String theText )
											{
												super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
											}
	                        	 		};                              
	                         aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());                                                  
	                         PCustomFileFilter aTextFileFilter = new PCustomFileFilter("txt", MenuBundle.getValue("TEXT_FILE"));
	                         PCustomFileFilter aExcelFileFilter = new PCustomFileFilter("xls", MenuBundle.getValue("EXCEL_FILE"));
	                         
	                        //adds file filter
	                        aFileChooser.addChoosableFileFilter(aTextFileFilter);
	                        aFileChooser.addChoosableFileFilter(aExcelFileFilter);
	                         // Text is made current after both filters are added, so a user who
	                         // does not pick another filter saves with the text filter.
	                         aFileChooser.setFileFilter(aTextFileFilter);
	                        //sets File chooser title
	                        aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_PLOT_SPECTRUM_DATA_LIST_DLG_TITLE"));
								break;
								
								// Extensions and descriptions for this chooser come from the menu
								// bundle rather than literals. The XLS filter is set last and so
								// is the current one.
								case   GUIConstants.EXPORT_HISTOGRAM_DATA_LIST_FILECHOOSER:
											aFileChooser = new PFileChooser(aDefaultPathFile) 
	                         			{
							   			//overrides PFileChooser class
							  			public void setApproveButtonText( String theText )
											{
												super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
											}
	                        	 		};                              
	                         aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());                                                  
	                         PCustomFileFilter aTextFileFilter1 = new PCustomFileFilter(MenuBundle.getValue("OUTPUT_EXTENSION_TEXT"),
	                         									 MenuBundle.getValue("EXPORT_TEXT_FILE_FILTER"));
	                        aFileChooser.setFileFilter(aTextFileFilter1);
	                        PCustomFileFilter aXLSFileFilter1 = new PCustomFileFilter(MenuBundle.getValue("OUTPUT_EXTENSION_XLS"),
	                        									  MenuBundle.getValue("EXPORT_XLS_FILE_FILTER"));
	                        aFileChooser.setFileFilter(aXLSFileFilter1);
	                        //sets File chooser title
	                        aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_HISTOGRAM_DATA_LIST_DLG_TITLE"));
								break;
								
								// Offers HTML, XLS and CSV as choosable filters in that order.
								// HTML is made current afterwards, so it is the default export
								// format for ROI statistics.
								case   GUIConstants.EXPORT_STATISTICS_OF_ROIs_FILECHOOSER:
                        aFileChooser = new PFileChooser(aDefaultPathFile) 
                        {
                            //overrides PFileChooser class
                          public void setApproveButtonText( String theText )
                          {
                              super.setApproveButtonText(MenuBundle.getValue("SAVE_IMAGE"));
                          }
                        };                              
                      aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
                      String [] aHTMLExtension ={"html"};
                      PCustomFileFilter aHTMLFileFilter = new PCustomFileFilter(aHTMLExtension, MenuBundle.getValue("HTML_FILES"));
                      String [] aXLSExtension ={"xls"};
                      PCustomFileFilter aXLSFileFilter = new PCustomFileFilter(aXLSExtension, MenuBundle.getValue("XLS_FILES"));
                      String [] aCSVExtension ={"csv"};
                      PCustomFileFilter aCSVFileFilter = new PCustomFileFilter(aCSVExtension, MenuBundle.getValue("CSV_FILES"));
                      
                           //adds file filters
                      aFileChooser.addChoosableFileFilter(aHTMLFileFilter);
                      aFileChooser.addChoosableFileFilter(aXLSFileFilter);
                      aFileChooser.addChoosableFileFilter(aCSVFileFilter);
                      
                           aFileChooser.setFileFilter(aHTMLFileFilter);
                           
                      //sets File chooser title
                          aFileChooser.setDialogTitle(MSGBundle.getValue("EXPORT_STATISTICS_DLG_TITLE"));
                   break; 
		}
		                         
                         
                         
		//sets home button icon
		aFileChooser.setHomeButtonIcon("images/HomeButtonIcon.gif");

		//sets ToolTip
		aFileChooser.setHomeButtonToolTip(getApp().APP_NAME);

		//sets label
		aFileChooser.setHomeButtonText(getApp().APP_NAME);

		// Every type, including any value matched by no case, reaches this point with the home
		// button set to the application name. A type matched by no case keeps the chooser built
		// before the switch.
		return aFileChooser;
	}
	
 
	/**
	* Updates History file Menu items
	*/
	protected void updateHistoryMenuItems()
	{
		// History entries are added only when the application is activated. The Exit item below is
		// added in either case.
		if(getApp().isActivated() == true)
		{	
			//gets history list
			History aHistoryList = ((getApp())).getHistory();
			
			//add separator to menu item if history list is not empty
			if(aHistoryList.size() > 0)
				itsFileMenu.addSeparator();
			
			//adds all history items as menu item to file menu 
			for (int aHistCount = 0; aHistCount < aHistoryList.size(); aHistCount++)
			{
				// The display name comes from the History list at the same index. The loop count
				// equals History.size, so an empty history adds neither items nor the leading
				// separator.
				PMenuItem aReopenItem = new PMenuItem(aHistoryList.getFileNameForDisplay(aHistCount));
				aReopenItem.setIcon(new ImageIcon(itsImageLoader.getResource("images/Close.gif")));

				itsFileMenu.add(aReopenItem);

				// The action command is the list index as text, for example "2" for the third
				// entry. The event carrying it goes to itsProjectManager.openFromHistory through
				// HistoryListener.
				aReopenItem.setActionCommand(new String(aHistCount + ""));

				// Each entry gets its own HistoryListener instance. All of them forward to the
				// same project manager method.
				aReopenItem.addActionListener(new HistoryListener());

				//for every history menu item sets particular number mnemonic
				switch (aHistCount)
				{
					// Only the first four entries get digit mnemonics '1' to '4'. With six history
					// entries, the fifth and sixth items have none.
					case 0:
						aReopenItem.setMnemonic('1');
						break;
					case 1:
						aReopenItem.setMnemonic('2');
						break;
					case 2:
						aReopenItem.setMnemonic('3');
						break;
					case 3:
						aReopenItem.setMnemonic('4');
						break;
					default:
						break;
				}
		  }
		}
		
		//adds exit menu item 
		if(PApplication.itsOS != IAppParameters.MAC_OS)
		{
			// When PApplication.itsOS equals IAppParameters.MAC_OS, no separator or Exit item is
			// added here. On every other system, Exit is the last item, with Ctrl+Q as its
			// accelerator.
			itsFileMenu.addSeparator();

			//exit menu item 
			PMenuItem aExitMenuItem = new PMenuItem(itsExitAction);
			aExitMenuItem.setIcon(new ImageIcon(itsImageLoader.getResource("images/Close.gif")));
			aExitMenuItem.setMnemonic('Q');
			aExitMenuItem.setAccelerator(KeyStroke.getKeyStroke('Q', KeyEvent.CTRL_MASK));
			itsFileMenu.add(aExitMenuItem);		
		}
		
	}
	
	/**
	* Updates File Menu items
	*/
	public void updateFileMenu()
	{
		// keeps the fixed components above the history menu items,
		// removes everything and adds them back, then rebuilds the history
		// menu items and the Exit menu item
		
		int aCountOfComponentsAboveHistoryMenuItem = 10 ;
		// The ten kept components match what createFileMenu adds before the history: New, Open,
		// Import, separator, Export, separator, Close, Save As, separator and Print. Changing
		// createFileMenu's fixed items means changing this count too.
		Component[] aAllAboveHistoryMenuItem = new Component[aCountOfComponentsAboveHistoryMenuItem];
		for (int aCompIndex=0 ; aCompIndex < aAllAboveHistoryMenuItem.length ; aCompIndex++)
		{
			// getMenuComponent is called for indexes 0 to 9, so the file menu must already hold at
			// least ten components, which createFileMenu provides.
			aAllAboveHistoryMenuItem[aCompIndex] = itsFileMenu.getMenuComponent(aCompIndex);
			
		}
		//removes all menu items from file menu 
		itsFileMenu.removeAll();
		
		//adds back the components above the history menu items
		for (int aCompIndex=0 ; aCompIndex < aAllAboveHistoryMenuItem.length ; aCompIndex++)
		{
			// Re-adding in the saved order restores the fixed part exactly. Old history items and
			// the old Exit item are dropped, and updateHistoryMenuItems then rebuilds them from
			// the current History.
			itsFileMenu.add(aAllAboveHistoryMenuItem[aCompIndex]);
		}		
		
		//update history menu list, which will add any new history menu items, if required
		updateHistoryMenuItems();
	}
	
	/**
	* Get a reference to the Project Manager.
	*/
	public ProjectManager getProjectManager()
	{
		return itsProjectManager;
	}
	
	/**
	* This is a helper method for intialization of GUI classes.
	* It is called from the constructor before the method init(), 
	* because this method contains all static initialization of constants.
	*/
	protected abstract void intializeGUIConst();

	/**
	* Displays the "about box" with a wait cursor while it is created.
	*/
	public void showAboutBox()
	{
		// The wait cursor stays only while the AboutBox constructor runs, and the default cursor
		// is restored right after it returns.
		setCursor( new Cursor ( Cursor.WAIT_CURSOR) );
		new AboutBox(this,"BeaconDesigner");
		setCursor( new Cursor ( Cursor.DEFAULT_CURSOR) );
	}
	
  //inner window listener class for exiting the applicaton 
  private class AppWindowListener extends WindowAdapter
	{
		public void windowClosing(WindowEvent theEvent)
		{
				((getApp())).closeApp() ;
		}
		
	}
	
	//listener added to the button for displaying tool tip in status bar
	protected class StatusBarListener extends MouseAdapter
	{
	    //listens to enterd Mouse events.
		public void mouseEntered( MouseEvent theMouseEvent)
		{
			mouseEnteredOnToolbarButton(theMouseEvent);
		}
		
	    //listens to exited Mouse events.
		public void mouseExited( MouseEvent theMouseEvent)
		{
			mouseExitedFromToolbarButton(theMouseEvent);
		}
	}
	
	/** 
	* Sets the border of  the button false and also updates the statusbar with  the file name and its details 
	* @param theMouseEvent MouseEvent.
	*/			
	protected void mouseExitedFromToolbarButton( MouseEvent theMouseEvent)
	{
	 // The cast assumes the listener is attached only to JButtons, which holds for buttons set up
	 // through setToolbarBtnProp.
	 JButton aFocusedBtn = ( JButton)theMouseEvent.getSource(); //gets source of the mouse event 
	 // Hides the border that mouseEnteredOnToolbarButton painted. The status text then falls back
	 // to the active frame's file details, or to the READY text when no frame is active.
	 aFocusedBtn.setBorderPainted(false);
	   // sets the Text as Ready  for the status Bar label		
	 if(ACTIVE_FRAME != null)
		 updateStatusBarForCurrentFrame();
	 else
		 itsStatusBar.setStatusBarLbl(MSGBundle.getValue("READY"));
	}
	
	/**
	* Sets the border of  the button true and also displays status bar  description
	* @param theMouseEvent MouseEvent.
	*/		
	protected void mouseEnteredOnToolbarButton( MouseEvent theMouseEvent)
	{
		// Only enabled buttons get a painted border on hover. The status text is still updated for
		// disabled buttons in the chain below.
		JButton aFocusedBtn = ( JButton)theMouseEvent.getSource(); //gets source of the mouse event
		if( aFocusedBtn.isEnabled())
			aFocusedBtn.setBorderPainted(true);
		
		// checks the Tool Tip of the button 
		//sets the  Status Bar label of button 
		//New Project Button
		if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_FILE_NEWPROJECT")))
		{
			// Buttons are identified by comparing their tooltip text with bundle strings, and the
			// first match wins. A button whose tooltip matches none of them leaves the status bar
			// text unchanged. A button without a tooltip would make getToolTipText return null
			// before equals is called.
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_NEWPROJECT"));
		}
		
		//Open Project
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_FILE_OPENPROJECT")))
		{		
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_OPENPROJECT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_OPEN_MSI_FILE")))
		{		
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_OPEN_MSI_FILE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_OPEN_IMZML_FILE")))
		{		
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_OPEN_IMZML_FILE"));
		} 
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_OPEN_OPTICAL_IMAGE")))
		{		
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_OPEN_OPTICAL_IMAGE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_EXPORT_IMAGE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_EXPORT_IMAGE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_EXPORT_IMAGE_STACK")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_EXPORT_IMAGE_STACK"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_COPY_IMAGE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_COPY_IMAGE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_PASTE_IMAGE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_PASTE_IMAGE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_CLEAR_IMAGE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CLEAR_IMAGE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_ZOOM_TO_ORIGINAL")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ZOOM_TO_ORIGINAL"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_VIEW_FILE_PROPERTIES")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_VIEW_FILE_PROPERTIES"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_DRAW_ROI")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_DRAW_ROI"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_HELP_CONTENTS")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_HELP"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SELECT_COLOR_GRADIENT")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SELECT_COLOR_GRADIENT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(
				MSGBundle.getValue( "TOOLTIP_INVERT_SELECTED_COLOR_GRADIENT")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_INVERT_SELECTED_COLOR_GRADIENT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SELECT_TEXT_COLOR")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SELECT_TEXT_COLOR"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_FLIP_HORIZONTALLY")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_FLIP_HORIZONTALLY"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_FLIP_VERTICALLY")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_FLIP_VERTICALLY"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_ROTATE_ANTI-CLOCKWISE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ROTATE_ANTI-CLOCKWISE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_ROTATE_CLOCKWISE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ROTATE_CLOCKWISE"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SHIFT_RIGHT")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SHIFT_RIGHT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SHIFT_LEFT")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SHIFT_LEFT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SHIFT_UP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SHIFT_UP"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SHIFT_DOWN")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SHIFT_DOWN"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_ZOOM_IN")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ZOOM_IN"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_ZOOM_OUT")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ZOOM_OUT"));
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "TOOLTIP_SHIFT_TO_CENTRE")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_SHIFT_CENTRE")); 
		} else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_DOUBLE_PLAY_BACK_TOOL_TIP")))
		{
			// The four step buttons and the bin-size, plot, default and add-new buttons are
			// matched on BTN_ tooltip keys rather than TOOLTIP_ keys. Their tooltips must
			// therefore be set from those same keys.
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CHANGE_MBYZ_DOUBLEPLAYBACK")); 
		} else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_SINGLE_PLAY_BACK_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CHANGE_MBYZ_SINGLEPLAYBACK")); 
		} else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_SINGLE_PLAY_FORWORD_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CHANGE_MBYZ_SINGLEPLAYFORWARD")); 
		} else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_DOUBLE_PLAY_FORWORD_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CHANGE_MBYZ_DOUBLEPLAYFORWARD")); 
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_EDIT_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_EDIT_BINSIZE")); 
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_OK_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_UPDATE_BINSIZE")); 
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_PLOT_SPECTRUM_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_PLOTSPECTRUM")); 
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_DEFAULT_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_DEFAULT_IMAGE")); 
		}
		else if( aFocusedBtn.getToolTipText().equals(MSGBundle.getValue( "BTN_ADDNEW_TOOL_TIP")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_ADD_NEW_FRAME")); 
		}
		//create new session button in the tool bar
		else if(aFocusedBtn.getToolTipText().equals(MenuBundle.getValue("CREATE_NEW_SESSION_BTN")))
		{
			// Session and delete-data-file buttons are matched against MenuBundle values, not
			// MSGBundle values, so their tooltips must come from the menu bundle for these
			// messages to appear.
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_CREATE_NEW_SESSION")); 
		}
		//rename session button in the tool bar
		else if(aFocusedBtn.getToolTipText().equals(MenuBundle.getValue("RENAME_SESSION_BTN")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_RENAME_SESSION")); 
		}
		//duplicate session button in the tool bar
		else if(aFocusedBtn.getToolTipText().equals(MenuBundle.getValue("DUPLICATE_SESSION_BTN")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_DUPLICATE_SESSION")); 
		}
		//remove session button in the tool bar
		else if(aFocusedBtn.getToolTipText().equals(MenuBundle.getValue("REMOVE_SESSION_BTN")))
		{
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_REMOVE_SESSION")); 
		}
		//delete datafile button in the tool bar
		else if(aFocusedBtn.getToolTipText().equals(MenuBundle.getValue("DELETE_DATAFILE_BTN")))
		{
			// Each tooltip compared in this chain must equal the text given to setToolbarBtnProp
			// for that button; otherwise the status bar shows nothing new on hover.
			itsStatusBar.setStatusBarLbl( MSGBundle.getValue("STATUSBAR_DELETE_DATAFILE")); 
		}

	}

	/**
	* Creates component for ToolBar. This method will create all tool bar button 
	* and set there properties. It also does registration of listeners for all buttons.
	*/
	protected void createToolBar()
	{
		
		//New Project Button
		JButton aButton = itsToolBar.add(itsNewProjectAction);
		// JToolBar.add(Action) creates a JButton bound to the action, so enabling or disabling the
		// Action also greys this button and the matching menu item. The tooltip passed here is the
		// key that mouseEnteredOnToolbarButton later matches.
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_FILE_NEWPROJECT"));
		
		// Open Project Button
		aButton = itsToolBar.add(itsOpenProjectAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener,  MSGBundle.getValue( "TOOLTIP_FILE_OPENPROJECT"));

		// Open .msi Button
		aButton = itsToolBar.add(itsOpenMSIDataFileAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue("TOOLTIP_OPEN_MSI_FILE"));
		
		// Open .imzML Button
		aButton = itsToolBar.add(itsOpenIMZMLFileAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_OPEN_IMZML_FILE"));
		
		aButton = itsToolBar.add(itsImportOpticalImageAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_OPEN_OPTICAL_IMAGE"));
		
		// Separators split the toolbar into groups: project and data opening, export, clipboard,
		// file properties and ROI drawing.
		itsToolBar.addSeparator();
		
		// Export Image Button
		aButton = itsToolBar.add(itsExportImageAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_EXPORT_IMAGE"));
		
		aButton = itsToolBar.add(itsExportImageStackAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_EXPORT_IMAGE_STACK"));
		
		itsToolBar.addSeparator();
		
		//Copy Image Action
		aButton = itsToolBar.add(itsCopyAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_COPY_IMAGE"));
		
		//Paste Image Action
		aButton = itsToolBar.add(itsPasteAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_PASTE_IMAGE"));
		
		//Clear Image Action
		aButton = itsToolBar.add(itsClearImageAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_CLEAR_IMAGE"));
		
		itsToolBar.addSeparator();
		
		// File Properties
		aButton = itsToolBar.add(itsFilePropertiesAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_VIEW_FILE_PROPERTIES"));
		
		itsToolBar.addSeparator();
		
		// Draw Region of Interest 
		aButton = itsToolBar.add(itsDrawAction); 
		setToolbarBtnProp(aButton, itsStatusBarListener, MSGBundle.getValue( "TOOLTIP_DRAW_ROI"));
		
		// This trailing separator sits before the help button, because createMenuToolBar calls
		// createHelp only after this method has finished.
		itsToolBar.addSeparator();
		
	}

	/////inner history listener class
	private class HistoryListener implements ActionListener
	{
		//actionPerformed method for open corresponding project when user clicks on a history file
		public void actionPerformed(java.awt.event.ActionEvent theActionEvent)
		{
			// The whole event is passed on, including the action command that carries the clicked
			// history index.
			itsProjectManager.openFromHistory(theActionEvent);

		}

	}
	
	/**
	 * This method will define the layout for the JFrames component.
	 */
	protected void setLayout( )
	{
		// This no-argument method is an overload, not Container.setLayout(LayoutManager). It
		// relies on the content pane's BorderLayout, whose center is later filled by
		// createProjectGUIPanel.
		getContentPane().add(itsToolBar, BorderLayout.NORTH);
		getContentPane().add(itsStatusBar, BorderLayout.SOUTH);
	}
	
	/**
	 * Helper method for setting toolbar button properties
	 * @param theButton Sets button
	 * @param theStatusBarListener Sets button listeners.
	 */
	protected void setToolbarBtnProp(JButton theButton, MouseAdapter theStatusBarListener,
									 String theToolTip )
	{
		// Fixes buttons at 24 by 24 pixels with no border until the mouse enters, and attaches the
		// status-bar listener that drives the hover text.
		theButton.setPreferredSize(new Dimension(24, 24));
		theButton.setFocusPainted(false);
		theButton.setBorderPainted(false);
		theButton.addMouseListener(theStatusBarListener);
		theButton.setToolTipText(theToolTip);
		// With focus requests disabled, clicking a toolbar button leaves keyboard focus on the
		// component that had it.
		theButton.setRequestFocusEnabled(false);
	}


	/**
	 * Instantiates Actions 
	 */
	protected void instantiateActionObjects()
	{
		
		////creates Action objects for Menu as well as Toolbar
		//
		//********FILE MENU
		//NEW PROJECT ACTION
		Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/NewProject.gif"));
		// Three gates are checked in order. A non-activated application shows the demo message,
		// Application.MODE equal to 2 shows the eval message, and an unverified project file shows
		// the incompatibility message. Only when all three pass is newProject called.
		itsNewProjectAction = new AbstractAction( MenuBundle.getValue("FILE_NEWPROJECT_MENU"),  aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				if( getApp().isActivated())
				{
					if( Application.MODE != 2)
					{
						if(getApp().isProjectFileVerified())
						{
							itsProjectManager.newProject() ;
						}
						else
						{
							displayProjectFileIncompatibleMessage();
						}
					}
					else
					{
						displayEvalModeMessage();
					}
				}
				else
				{
					displayDemoMessage();
				}
				
			} 
		};
		
		//OPEN PROJECT ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/OpenProject.gif"));
		// Uses the same first two gates as new project but has no project-file check, so opening
		// is allowed even when isProjectFileVerified is false.
		itsOpenProjectAction = new AbstractAction(MenuBundle.getValue("FILE_OPENPROJECT_MENU"),
		aIcon) {
			
			public void actionPerformed(ActionEvent theEvent) {
				
				if(getApp().isActivated())
				{
					if( Application.MODE != 2)
					{
						itsProjectManager.openFileChooser();
					}
					else
					{
						displayEvalModeMessage();
					}
				}
				else
				{
					displayDemoMessage();
				}
			}
		};
		
		//CLOSE PROJECT ACTION 
				aIcon = new ImageIcon(itsImageLoader.getResource("images/Close.gif"));
		// Open non-modal dialogs are disposed before the activation and mode checks, so they close
		// even if the project stays open.
		itsCloseProjectAction = new AbstractAction(MenuBundle.getValue("FILE_CLOSEPROJECT_MENU"), new ImageIcon("")) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        
        
        //disposes non modal dialogs
        disposeNonModalDialogs();
				if(getApp().isActivated())
				{
					if( Application.MODE != 2)
					{
						// The message is the bundle text followed by the project name and " ?".
						// For example, project "Run1" gives the bundle text plus "Run1 ?".
						String aMessage = (MSGBundle.getValue("CLOSE_PROJECT"))+ 
								itsProjectManager.getProjectInfo().getProjectName() +" ?" ;
						
						int aConfirmationStatus= 
								JOptionPane.showConfirmDialog(null, aMessage, PApplication.APP_TITLE ,JOptionPane.YES_NO_OPTION);

						// A parent of null centers the dialog on the screen. Any answer other than
						// YES, including closing the dialog, keeps the project open.
						if(aConfirmationStatus ==  JOptionPane.YES_OPTION)
								itsProjectManager.closeProject();
					}
					else
					{
						displayEvalModeMessage();  
					}
				}
				else
				{
					displayDemoMessage();
				}
			}
		};
		
		//SAVE AS PROJECT ACTION
		itsSaveAsPrjAction = new AbstractAction(MenuBundle.getValue("FILE_SAVE_PRJ_AS_MENU"))
		{
			// Dialogs are disposed first, and then the same activation, mode and project-file
			// gates as new project decide between saveAsProject and one of the three messages.
			public void actionPerformed(ActionEvent theEvent)
			{
       
        //disposes non modal frame
        disposeNonModalDialogs();
				if(getApp().isActivated() == true)
				{
					if( Application.MODE != 2)
					{
						if(getApp().isProjectFileVerified())
							itsProjectManager.saveAsProject();
						else
							displayProjectFileIncompatibleMessage();
					}	
					else
					{
						displayEvalModeMessage();
					}
				}
				else
				{
					displayDemoMessage();
				}
			}

		};	
		
		// OPEN IMAGING DATA FILE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/OpenMSiFile.gif"));
		// Needs only activation, with no mode check. The two data-file actions differ only in
		// which image manager method they call.
		itsOpenMSIDataFileAction = new AbstractAction(MenuBundle.getValue("FILE_OPENMSIDATA_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(getApp().isActivated() == true)
					itsImageManager.openMSIDataFile();
				else
					displayDemoMessage();
			}
		};
		
		//OPEN IMZML DATA FILE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/OpenimZMLFile.gif"));
		itsOpenIMZMLFileAction = new AbstractAction(MenuBundle.getValue("FILE_OPENIMZMLDATA_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(getApp().isActivated() == true)
					itsImageManager.openImzmlDataFile();
				else
					displayDemoMessage();
			}
		};
		
			//IMPORT OPTICAL IMAGE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/OpenOpticalImage.gif"));
		// Unlike most actions, this one does not dispose non-modal dialogs before importing.
		itsImportOpticalImageAction = new AbstractAction(MenuBundle.getValue("FILE_IMPORTIMAGE_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				
				if(getApp().isActivated() == true)
					itsImageManager.importOpticalImage();
				else
					displayDemoMessage();
			}
		};
		
		//EXPORT IMAGE STACK ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ExpPictureStack.gif"));
		// No activation check is made, so the export itself runs in every mode. Only dialogs are
		// disposed first.
		itsExportImageStackAction = new AbstractAction(MenuBundle.getValue("FILE_EXPORT_IMAGESTACK_MENU"), aIcon)
		{ 
			//overrides action Performed method 
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsExportAndPrintManager.exportImageStack();
			}
		};			

		//EXPORT IMAGE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ExportImage.gif"));
		// Needs a non-null ACTIVE_FRAME. In the multidimensional view with an optical panel
		// selected, the panel is flagged as being exported and repainted before the export, and
		// unflagged and repainted afterwards. The condition is evaluated again after the export.
		itsExportImageAction = new AbstractAction(MenuBundle.getValue("FILE_EXPORT_IMAGE_MENU"), aIcon)
		{ 
			//overrides action Performed method 
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				boolean isHighResDlg = false;

				if( (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW ) &&
					  ( ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel) )
				 {
					 ( (OpticalImagePanel) ACTIVE_FRAME.getSelectedPanel()).setBeingExported(true);
					 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).repaint();
				 }

				
				// A null first argument and false for the high-resolution dialog. What null
				// selects is decided inside exportSelectedImage.
				itsExportAndPrintManager.exportSelectedImage(null,isHighResDlg);

				if( (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW ) &&
					  ( ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel) )
				 {
					 ( (OpticalImagePanel) ACTIVE_FRAME.getSelectedPanel()).setBeingExported(false);
					 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).repaint();
				 }
			}
		};	

		//REVERT ACTION
		itsRevertAction = new AbstractAction(MenuBundle.getValue( "FILE_REVERT_MENU"), new ImageIcon("") ) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{	
				
			} 
		};
		
		//PRINT IMAGE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Print.gif"));
		// Follows the same flag, repaint, act and unflag sequence as export image, but passes the
		// selected panel explicitly to printImage.
		itsPrintAction = new AbstractAction(MenuBundle.getValue( "FILE_PRINT_MENU"),aIcon ) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if( (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW ) &&
					  ( ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel) )
				 {
					 ( (OpticalImagePanel) ACTIVE_FRAME.getSelectedPanel()).setBeingExported(true);
					 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).repaint();
				 }
				boolean isHighResDlg = false;
				itsExportAndPrintManager.printImage(ACTIVE_FRAME.getSelectedPanel(),isHighResDlg);
				if( (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW ) &&
					  ( ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel) )
				 {
					 ( (OpticalImagePanel) ACTIVE_FRAME.getSelectedPanel()).setBeingExported(false);
					 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).repaint();
				 }

			} 
		};
		
		//EXIT ACTION
		itsExitAction = new AbstractAction(MenuBundle.getValue("FILE_EXIT_MENU"),new ImageIcon("") ) 
		{
			// Same call as the window-closing listener, so menu exit and closing the window behave
			// alike.
			public void actionPerformed(ActionEvent theEvent)
			{
					((getApp())).closeApp() ;
			}
		};
		
		//******EDIT MENU ACTION
		//COPY IMAGE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/copy.gif"));
		// Does nothing without an active frame or in the multidimensional view. Otherwise the
		// selected panel is cast to OpticalImagePanel, and its frame number is stored on the
		// active frame and in this class's copied-source fields.
		itsCopyAction= new AbstractAction(MenuBundle.getValue( "EDIT_COPY_MENU") , aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if(ACTIVE_FRAME != null)
				{
          if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
            return;
          int aSourceFrameNumber = 
            ((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber();
          
          //setting source frame
          ACTIVE_FRAME.setSourceFrameNumberToCopy(aSourceFrameNumber);
            
          setCopiedSourceFrameInfo(aSourceFrameNumber);
          
          // Runs after setCopiedSourceFrameInfo, so the flag ends up true even when the frame
          // number is 0, for which that method clears the other copied fields.
          isImageCopyForSession = true;
        }
			} 
		};
		
		//PASTE IMAGE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/paste.gif"));
		// Pasting requires an active frame outside the multidimensional view. The data pasted is
		// what setCopiedSourceFrameInfo captured at copy time, not what the frame holds now.
		itsPasteAction= new AbstractAction(MenuBundle.getValue( "EDIT_PASTE_MENU") , aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
          if( ACTIVE_FRAME != null)
          {
            if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
              return;

            int aSourceFrameNumber = ACTIVE_FRAME.getSourceFrameNumberToCopy(); 
            int aDestinationFrameNumber =
              ((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber();
              
            // Compares against the source number stored on the currently active frame. For
            // example, copying frame 2 and pasting while frame 2 is selected returns without
            // pasting.
            if( aSourceFrameNumber == aDestinationFrameNumber )
              return;
            // Node ID, frame number and detail info are the values recorded in this class during
            // copy, so pasting into another internal frame still uses the original source.
            itsImageManager.pasteImage(itsCopiedSourceNodeID, itsCopiedSourceFrameNumber, itsCopiedSourceMVNodeDetailInfo);
          }
			} 
		};	
		
		
		// CLEAR OVERLAY ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/clear-overlay.gif"));
		// Only acts on an active frame outside the multidimensional view, and removes the overlay
		// image from its frame view.
		itsClearOverlayAction= new AbstractAction(MenuBundle.getValue( "EDIT_CLEAROVERLAY_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
        if( ACTIVE_FRAME != null)
        {
          if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
            return;
            
            ACTIVE_FRAME.removeOverlayImageFromFrameView();
          
        }
			} 
		};	
		
		//  CLEAR IMAGE  ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/delete.gif"));
		itsClearImageAction= new AbstractAction(MenuBundle.getValue( "EDIT_CLEARIMAGE_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
        if( ACTIVE_FRAME != null)
        {
          if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
            return;
          
          int aFrameNumber = 
            ((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getFrameViewFrameNumber();
          
          // Removes the image of the frame that is currently selected in the frame view,
          // identified by the panel's frame number.
          ACTIVE_FRAME.removeImageFromFrameView(aFrameNumber);
          
        }
			} 
		};
		
		// DELETE DATA FILE 
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Remove_File.gif"));
		// Gated only on activation. Non-activated applications get the demo message instead of a
		// removal.
		itsDeleteDataFileAction = new AbstractAction(MenuBundle.getValue("EDIT_DELETEDATAFILE_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(getApp().isActivated() == true)
					itsImageManager.removeImagingDataFile();
				else
					displayDemoMessage();
			}
		};
		
		// MAKING AS DEFAULT IMAGE
		aIcon = new ImageIcon(itsImageLoader.getResource("images/DefaultImage1.gif"));
		// Disposes dialogs and resets the image through makeImageAsDefault. The zoom-original
		// action makes the same call without disposing dialogs.
		itsDefaultImageAction = new AbstractAction(MenuBundle.getValue( "VIEW_DEFAULTIMAGE_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
         disposeNonModalDialogs();
			itsImageManager.makeImageAsDefault();
			} 
		};
		
		// DISPLAY HIGH RESOLUTION IMAGE
		aIcon = new ImageIcon(itsImageLoader.getResource("images/HighResolutionImage.gif"));
		// Calls the image manager directly, with no dialog disposal or activation check.
		itsHighResolutionImageAction = new AbstractAction(MenuBundle.getValue( "VIEW_HIGHRESOLUTIONIMAGE_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				itsImageManager.displayHighResolutionImage();
			} 
		};
		
		//FRAME LAYOUT ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		// These four view actions only show the demo message when the application is not
		// activated, and otherwise make no call from this class.
		itsFrameLayoutAction = new AbstractAction() 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if(getApp().isActivated() == false)
					displayDemoMessage();
			} 
		};
		//CROSS HAIR ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		itsCrossHairAction = new AbstractAction(MenuBundle.getValue( "VIEW_CROSSHAIR_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if(getApp().isActivated() == false)
					displayDemoMessage();
			} 
		};
		
		
		//PIXEL INFORMATION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		itsPixelInformationAction = new AbstractAction(MenuBundle.getValue( "VIEW_PIXELINFORMATION_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if(getApp().isActivated() == false)
					displayDemoMessage();
			} 
		};
		
		//PIXEL DISTANCE ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		itsPixelDistanceAction = new AbstractAction(MenuBundle.getValue( "VIEW_PIXELDISTANCE_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
				if(getApp().isActivated() == false)
					displayDemoMessage();
			} 
		};
		
		//ZOOM ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		// Turns on zoom-by-drag in the image manager. Draw ROI and the analysis actions turn it
		// off on the selected optical panel, so a drag then draws instead of zooming.
		itsZoomAction = new AbstractAction(MenuBundle.getValue("IMAGE_ZOOM_MENU"), aIcon) 
		{	
			public void actionPerformed(ActionEvent theEvent)
			{
         disposeNonModalDialogs();
				itsImageManager.setZoomOnDrag(true);
			}  
		};
		
		//FLIP IMAGE VERTICAL
		aIcon = new ImageIcon(itsImageLoader.getResource("images/FlipVertically.gif"));
		// flipImage(false) is used for the vertical flip and flipImage(true) for the horizontal
		// flip below.
		itsFlipVerticalAction = new AbstractAction(MenuBundle.getValue("IMAGE_FLIPVERTICAL_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
         disposeNonModalDialogs();
				itsImageManager.flipImage(false);

			}
		};


		
		//FLIP IMAGE HORIZONTAL
		aIcon = new ImageIcon(itsImageLoader.getResource("images/FlipHorizontally.gif"));
		itsFlipHorizontalAction = new AbstractAction(MenuBundle.getValue("IMAGE_FLIPHORIZONTAL_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
         disposeNonModalDialogs();
				itsImageManager.flipImage(true);
			}
		};
		
		//ROTATE IMAGE CLOCKWISE
		aIcon = new ImageIcon(itsImageLoader.getResource("images/RotateClockwise.gif"));
		// rotateRight backs the clockwise action and rotateLeft the anticlockwise one.
		itsRotateClockwiseAction = new AbstractAction(MenuBundle.getValue("IMAGE_ROTATECLOCKWISE_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.rotateRight();
			}
		};
		
		//ROTATE IMAGE ANTI CLOCKWISE
		aIcon = new ImageIcon(itsImageLoader.getResource("images/RotateAntiClockwise.gif"));
		itsRotateAntiClockwiseAction = new AbstractAction(MenuBundle.getValue("IMAGE_ROTATEANTICLOCKWISE_MENU"), aIcon)
		{ 
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.rotateLeft();
			}
		};
		
		//COLOR GRADIENT SELECT ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/color.gif"));
		// Both color-gradient actions and the label color action only dispose dialogs and open the
		// matching image manager dialog, or invert the gradient.
		itsColorGradientSelectAction = new AbstractAction(MenuBundle.getValue("IMAGE_COLORGRADIENTSELECT_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.openImageColorGradientDlg();
			}
		};
		
		
		//COLOR GRADIENT INVERT COLOR ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/color-gradient-invert.gif"));
		itsColorGradientInvertColorAction = new AbstractAction(MenuBundle.getValue("IMAGE_COLORGRADIENTINVERTCOLOR_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.invertColorGradient();
			}
		};
		
		//TEXT OR IMAGE LABEL COLOR ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/image_text_color.gif"));
		itsTextOrLabelColorAction = new AbstractAction(MenuBundle.getValue("IMAGE_TEXTORIMAGECOLOR_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.openImageLabelColorDlg();
			}
		};
		
		//IMAGE COREGISTER ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/co-registration.gif"));
		itsImageCoregisterAction = new AbstractAction(MenuBundle.getValue("IMAGE_COREGISTER_MENU") , aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.openImageCoregisterInputDlg();
			}
		};
		
		// MULTIPLE OVERLAY 
		aIcon = new ImageIcon(itsImageLoader.getResource("images/multipal_overlay.gif"));
		itsMultipleOverlayAction = new AbstractAction(MenuBundle.getValue("IMAGE_MULTIPLE_OVERLAY_MENU") , aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.openMultipleOverlayDlg();
			}
		};
		
		
		// MANAGE OVERLAY
		aIcon = new ImageIcon(itsImageLoader.getResource("images/manage-overlay.gif"));
		// Like clear overlay, opens the manage-overlay dialog only with an active frame outside
		// the multidimensional view.
		itsManageOverlayAction = new AbstractAction(MenuBundle.getValue("IMAGE_MANAGEOVERLAY_MENU"), aIcon)
		{
			
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
        if( ACTIVE_FRAME != null)
        {
          if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.MULTIDIMENSIONAL_VIEW)
            return;
          itsImageManager.openManageOverlayDlg();
        }
			}
		};
		
		//**** ROI MENU ACTIONS
		//DRAW ROI ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/SelectROI.gif"));
		// Needs a non-null ACTIVE_FRAME. Zoom-by-drag is switched off on an optical panel so that
		// mouse drags draw the region.
		itsDrawAction = new AbstractAction(MenuBundle.getValue("ROI_DRAW_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)	
						((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).setZoomOnDrag(false);
					
				// getROIManager returns the selected optical panel's own manager. For other panels
				// it returns a fresh manager on a new panel, so a dialog opened that way is not
				// tied to the visible image.
				getROIManager().createROISelectionDlg() ;

			}

		};
		
		//INVERT SELECTION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/InverseROI.gif"));
		itsInvertSelectionAction = new AbstractAction(MenuBundle.getValue("ROI_INVERTSELECTION_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{	
				
				getROIManager().invertRoiSelection(); 

			}
		};
		
		//ROI MASKING ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/mask-ROI.gif"));
		// Only acts when an optical panel is selected.
		itsROIMaskingAction = new AbstractAction(MenuBundle.getValue("ROI_MASKING_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{	
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)
				{
					// Disabling before masking stops a second trigger of the same masking.
					// setActionState re-enables it when the selected frame's parameters report it
					// as not masked.
					itsROIMaskingAction.setEnabled( false ); 
					getROIManager().performROIMasking(); 		
				}

			}
		};
		
		//RENAME LABEL ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Rename.gif"));
		itsRenameLabelAction = new AbstractAction(MenuBundle.getValue("ROI_RENAMELABEL_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
      disposeNonModalDialogs();
				getROIManager().renameRoi(); 

			}
		};
		
		//DISPLAY OPTIONS ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/DisplayROI.gif"));
		itsDisplayOptionsAction = new AbstractAction(MenuBundle.getValue("ROI_DISPLAYOPTIONS_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				getROIManager().displayOptionsRoi(); 
						

			}
		};
		
		//REMOVE ROI ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/RemoveROI.gif"));
		itsRemoveAction = new AbstractAction(MenuBundle.getValue("ROI_REMOVE_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
         disposeNonModalDialogs();
				getROIManager().removeRoi(); 

			}
		};
		
		//MERGE ROI ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/MergeROI.gif"));
		itsMergeAction = new AbstractAction(MenuBundle.getValue("ROI_MERGE_MENU"), aIcon)
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				getROIManager().mergeRoi(); 

			}
		};
		
		//**** ANALYZE MENU ACTIONS
		//PLOT SPECTRUM ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/PlotSpectrum.gif"));
		// Zoom-by-drag is turned off first. Dialog disposal then closes any plot dialog still
		// analysing, and only after that is the action disabled and a new plot dialog opened.
		itsPlotSpectraAction = new AbstractAction(MenuBundle.getValue("ANALYZE_PLOT_SPECTRUM_MENU") ,aIcon )
		{
			//overrides action Performed method  
			public void actionPerformed(ActionEvent theEvent)
			{
				
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)	
						((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).setZoomOnDrag(false);
				disposeNonModalDialogs();
				// Stays disabled while a plot dialog is analysing, because the 2D-panel branch of
				// setActionState keeps it off in that state.
				itsPlotSpectraAction.setEnabled( false ); 
				itsImageManager.openPlotSpectrumDialog();
			}
		};
		
		//PLOT SPECTRUM OF ROI ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/PlotSpecturmROI.gif"));
		// The ROI plot, histogram and ROI histogram actions share one pattern: stop zoom-by-drag
		// on an optical panel, dispose dialogs, and then open their dialog.
		itsROIPlotSpectrumAction = new AbstractAction(MenuBundle.getValue("ANALYZE_PLOT_SPECTRUM_OF_ROI_MENU"), aIcon)
		{
			//overrides action Performed method
			public void actionPerformed(ActionEvent theEvent)
			{
				
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)	
						((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).setZoomOnDrag(false);
         
         disposeNonModalDialogs();
			 
			 itsImageManager.openPlotSpectrumOfROIDialog();
			}
		};
		
		//HISTOGRAM ACTION 
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Histogram.gif"));
		itsShowHistogram = new AbstractAction(MenuBundle.getValue("HISTOGRAM_MENU"), aIcon)
		{ 	
   
			//overrides action Performd method
			public void actionPerformed(ActionEvent theEvent)
			{
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)	
						((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).setZoomOnDrag(false);
        disposeNonModalDialogs();
				itsImageManager.openHistogramDialog();
			}
		};
		
		//HISTOGRAM OF ROI ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/HistogramROI.gif"));
		itsHistogramOfROIAction = new AbstractAction(MenuBundle.getValue("HISTOGRAM_OF_ROI_MENU"),aIcon)
		{ 	
			//overrides action Performd method
			public void actionPerformed(ActionEvent theEvent)
			{	
				if(ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel)	
						((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).setZoomOnDrag(false);
        disposeNonModalDialogs();
				itsImageManager.openHistogramOfROIDialog();   
			}
		};
		
		
		
		
		//SPECTRA ACTION ITEMS
		
		//ZOOM IN ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Plus.gif"));
		// Zoom in, zoom out and zoom original all take the IMAGE_ZOOM_MENU name. They are exposed
		// through getters and distinguished by their icons.
		itsZoomInAction = new AbstractAction(MenuBundle.getValue("IMAGE_ZOOM_MENU"), aIcon)
		{			  
 
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.zoomIn();
			}
		};
		
		//ZOOM OUT ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ZooOut.gif"));
		itsZoomOutAction = new AbstractAction(MenuBundle.getValue("IMAGE_ZOOM_MENU"), aIcon) 
		{			  

			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.zoomOut();
			}
		};
		
		//ZOOM ORIGINAL ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Open.gif"));
		itsZoomOriginalAction = new AbstractAction(MenuBundle.getValue("IMAGE_ZOOM_MENU"), aIcon) 
		{			  
			public void actionPerformed(ActionEvent theEvent)
			{ 
				// Calls makeImageAsDefault, the same method as the default-image action, but
				// without disposing dialogs first.
				itsImageManager.makeImageAsDefault();
			}
		};
		
		//SHIFT LEFT ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftL.gif"));
		// Left and right map to shiftImageLeftOrRight(true) and (false). Up and down below map to
		// shiftImageUpOrDown(false) and (true).
		itsShiftLeftAction = new AbstractAction("Shiftleft", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.shiftImageLeftOrRight(true);
			}
		};
		
		//SHIFT RIGHT ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftR.gif"));
		itsShiftRightAction = new AbstractAction("Shift right", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.shiftImageLeftOrRight(false);
			}
		};
		
		//SHIFT UP ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftUp.gif"));
		itsShiftUpAction = new AbstractAction("Shift up", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.shiftImageUpOrDown(false);
			}
		};
		
		//SHIFT DOWN ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/ShiftDown.gif"));
		itsShiftDownAction = new AbstractAction("Shift down", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.shiftImageUpOrDown(true);
			}
		};
		
		//SHIFT AT CENTRE ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Reset.gif"));
		// Named with the TOOLTIP_SHIFT_TO_CENTRE text, which mouseEnteredOnToolbarButton also
		// matches when a button with that tooltip is hovered.
		itsShiftImageAtCentre  = new AbstractAction(MSGBundle.getValue("TOOLTIP_SHIFT_TO_CENTRE"), aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.shiftImageAtCentre();
			}
		};
		
		//DOUBLE PLAY BACK ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/decreaseMz2.gif"));
		// Needs ACTIVE_FRAME and its parameter panel. If the bin-size field is still editable, its
		// text is restored to the document's previous value and the field is locked before the
		// step runs.
		itsDoublePlayBackAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().isEditable())
				{
						// The cast requires the field's document to be a FloatDocument. For
						// example, if the user typed 0.5 over a previous 0.2 and then pressed a
						// step button, the field shows 0.2 again.
						ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setText(
									  ( (FloatDocument)ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().getDocument()).getPreviousValue());	
					ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEditable(false);
				}
				itsImageManager.decreaseMbyZByDoubleUnitWithProgressBar();
			}
		};
		
		//SINGLE PLAY BACK ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/decreaseMz1.gif"));
		// Uses the same bin-size revert as the double step-back action, then makes the single-unit
		// decrease.
		itsSinglePlayBackAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().isEditable())
				{
						ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setText(
									  ( (FloatDocument)ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().getDocument()).getPreviousValue());	
				
					ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEditable(false);
				}
				itsImageManager.decreaseMbyZBySingleUnitWithProgressBar();
			}
		};
		
		//SINGLE PLAY FORWORD ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/IncreaseMz1.gif"));
		itsSinglePlayForwordAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().isEditable())
				{
						ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setText(
									  ( (FloatDocument)ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().getDocument()).getPreviousValue());	
				
					ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEditable(false);
				}
				itsImageManager.increaseMbyZBySingleUnitWithProgressBar();
			}
		};
		
		//DOUBLE PLAY FORWORD ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/IncreaseMz2.gif"));
		itsDoublePlayForwordAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				if(ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().isEditable())
				{
						ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setText(
									  ( (FloatDocument)ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().getDocument()).getPreviousValue());	
					
					ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEditable(false);
					
				}
				itsImageManager.increaseMbyZByDoubleUnitWithProgressBar();
			}
		};
		
		//EDIT BIN SIZE ACTION ITEM 
		itsBinSizeEditAction = new AbstractAction("Edit") 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				
				ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEnabled(true);
				ACTIVE_FRAME.getImageParametersPanel().getBinSizeTextField().setEditable(true);
				ACTIVE_FRAME.getImageParametersPanel().getBinSizeOKButton().setEnabled(true);
			
			}
		};
		
		
			
		//OK BIN SIZE ACTION ITEM 
		itsBinSizeOkAction = new AbstractAction("Ok") 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsImageManager.updateBinSizeWithProgressBar();
				
			}
		};
		
		//ADD NEW FRAME ACTION ITEM 
		itsAddNewFrameAction = new AbstractAction("Add New Frame") 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				MVInternalFrame aMVInternalFrame = ACTIVE_FRAME;
				
				// The selected radio button in the active frame's parameter panel picks the path.
				// Optical selected imports an optical image, and anything else adds a
				// reconstituted image.
				if(aMVInternalFrame.getImageParametersPanel().getOpticalImageRBtn().isSelected())
					itsImageManager. importOpticalImage();
				else
					itsImageManager.addReConstituteImage();
					
			}
		};
		
		//HELP ACTION ITEM
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Help.gif"));
		// Shared by the toolbar help button and the first help menu item, which createHelp binds
		// to this action.
		itsHelpAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
				launchHelp();
			}
		};		 
		
		//VIEW FILE PROPERTIES ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/FileProperties.gif"));
		itsFilePropertiesAction = new AbstractAction(MenuBundle.getValue( "VIEW_FILEPROPERTIES_MENU"),aIcon )
		{
			//shows File Properties of selected file.
			public void actionPerformed(ActionEvent theEvent)
			{
			itsImageManager.viewImageFileProperties();

			}
		};	
		
		//CREATE NEW SESSION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/NewSession.gif"));
		// The create, rename and duplicate session actions each dispose dialogs and forward to the
		// project manager.
		itsCreateSessionAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
         
        disposeNonModalDialogs();
				itsProjectManager.createNewSession() ;
				
			}
		};
		// RENAME SESSION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/Rename.gif"));
		itsRenameSessionAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsProjectManager.renameSession() ;

			}
		}; 
		
		//DUPLICATE SESSION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/DuplicateSession.gif"));
		itsDuplicateSessionAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				itsProjectManager.duplicateSession() ;
				
        }
		};
		
		//REMOVE SESSION ACTION
		aIcon = new ImageIcon(itsImageLoader.getResource("images/remove_session.gif"));
		itsRemoveSessionAction = new AbstractAction("", aIcon) 
		{
			public void actionPerformed(ActionEvent theEvent)
			{
        disposeNonModalDialogs();
				// removeSession returns the ID of the removed node. That ID is used below only
				// when the active frame is a multiple-overlay child session.
				int aRemovedNodeId = itsProjectManager.removeSession() ;
        // Reads ACTIVE_FRAME after the removal, so it checks whichever frame is active once
        // removeSession has returned.
        if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
        {
          //multiple overlay
          itsImageManager.updateMultipleOverlayReconstituteInfo(aRemovedNodeId);
        }
        
			}
		};
				
	}
   
	 /**
	 * Creates MenuBar and ToolBar and set all listeners Related
	 */
	protected void createMenuToolBar()
	{
		// Menu bar and toolbar are created here, so the toolbar getter and the menu bar getter
		// return null until this method runs.
		itsMenuBar = new JMenuBar();
		itsToolBar = new JToolBar();
		setJMenuBar(itsMenuBar);
		
		// A non-floatable toolbar cannot be dragged out of the frame, so it stays in the north
		// slot set by setLayout.
		itsToolBar.setFloatable(false);
		// Adds menus to menubar

		//***creates menu items
		//FILE MENU
		itsFileMenu = new PMenu(MenuBundle.getValue("FILE_MENU"));
		
		//EDIT MENU
		PMenu aEditMenu = new PMenu(MenuBundle.getValue("EDIT_MENU"));
		
		//VIEW MENU
		PMenu aViewMenu = new PMenu(MenuBundle.getValue("VIEW_MENU"));
		
		//IMAGE MENU
		PMenu aImageMenu = new PMenu(MenuBundle.getValue("IMAGE_MENU"));
		
		//ROI MENU
		PMenu aROIMenu = new PMenu(MenuBundle.getValue("ROI_MENU"));
		
		//ANALYZE MENU
		PMenu aAnalyzeMenu = new PMenu(MenuBundle.getValue("ANALYZE_MENU"));
		
		
		
		//HELP MENU
		HelpMenu aHelpMenu = createHelpMenu();
    // createHelpMenu returns null in this class, so the default HelpMenu is built unless a
    // subclass override supplies one.
    if(aHelpMenu == null)
       aHelpMenu = new HelpMenu(this,MenuBundle.getValue("HELP_MENU"), true);
    
		
		// adds menus to JMenuBar
		itsMenuBar.add(itsFileMenu);
		itsMenuBar.add(aEditMenu);
		itsMenuBar.add(aViewMenu);
		itsMenuBar.add(aImageMenu);
		itsMenuBar.add(aROIMenu);
		itsMenuBar.add(aAnalyzeMenu);
		// Menus appear in the order added, with Help last.
		itsMenuBar.add(aHelpMenu);
		
		//***set mnemonics for all these menus
		itsFileMenu.setMnemonic(KeyEvent.VK_F); 
		aEditMenu.setMnemonic(KeyEvent.VK_E);
		aViewMenu.setMnemonic(KeyEvent.VK_V);
		aImageMenu.setMnemonic(KeyEvent.VK_I);
		aROIMenu.setMnemonic(KeyEvent.VK_R);
		// The six menus use mnemonics F, E, V, I, R and A, and Help gets none here. The steps
		// below must keep their order: actions first, toolbar before createHelp so the help button
		// comes last, and createFileMenu before any updateFileMenu call.
		aAnalyzeMenu.setMnemonic(KeyEvent.VK_A);

		/**there are actions which are common to both menu and toolbar
		these actions need to be created once. so create here*/ 
		instantiateActionObjects();

		/**creates toolbar of main window */ 
		createToolBar();
		
		//*** now create menu items under these menu
		//create Help after toolbar with help button
		createHelp(aHelpMenu);
		
		//FILE MENU 
		createFileMenu();
		
		//EDIT MENU
		createEditMenu(aEditMenu);
		
		//VIEW MENU
		createViewMenu(aViewMenu);
				
		//IMAGE MENU
		createImageMenu(aImageMenu);
		
		//ROI MENU
		createROIMenu(aROIMenu);
		
		//ANALYZE MENU
		createAnalyzeMenu(aAnalyzeMenu);
		
	}
	
	/**
	 *  creates Help Menu Item
	 */ 
	protected void createHelp( HelpMenu theHelpMenu)
	{
			// setAction, called next, takes the icon and the empty name from itsHelpAction, so the
			// button shows the action's icon with no text.
			itsHelpBtn = new JButton(new ImageIcon(itsImageLoader.getResource("images/Help.gif")));
			itsHelpBtn.setAction(itsHelpAction);
			setToolbarBtnProp(itsHelpBtn, itsStatusBarListener, MSGBundle.getValue("TOOLTIP_HELP_CONTENTS"));			
			// Added after createToolBar's trailing separator, making help the last toolbar button.
			itsToolBar.add(itsHelpBtn);
			
		// first item in helpmenu is content
		itsHelpMenuItem = (PMenuItem)theHelpMenu.getItem(0);
		// The help menu's first item must be a PMenuItem for the cast above. Binding it to the
		// help action sets its text to the empty action name, so the label is set again right
		// after.
		itsHelpMenuItem.setAction(itsHelpAction);
		//Help lable
		itsHelpMenuItem.setText(MenuBundle.getValue("HELP_CONTENTS_ITEM"));
		//set mnemonic
		itsHelpMenuItem.setMnemonic(KeyEvent.VK_C);
		// F1 with no modifier opens help from anywhere the menu bar's accelerators reach.
		itsHelpMenuItem.setAccelerator(KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 ));
	}
	
	/////creates File Menu items for the menu container
	  public void createFileMenu()
	  {
		// This Close.gif icon is reused for the imaging and export submenus. The order of adds in
		// this method yields exactly the ten fixed components that updateFileMenu keeps.
		Icon aIcon = new ImageIcon(itsImageLoader.getResource("images/Close.gif"));
		//New sub menu with the Project menu item
		PMenu aNewSubMenu = new PMenu(MenuBundle.getValue("NEW_MENU"));
		aNewSubMenu.setIcon( new ImageIcon(itsImageLoader.getResource("images/Close.gif")) );
		aNewSubMenu.setMnemonic( KeyEvent.VK_N );
		itsFileMenu.add( aNewSubMenu );

		//////create NewProject menu item
		PMenuItem aNewPrjMenuItem = new PMenuItem(itsNewProjectAction);
		// Mnemonic P inside the New submenu, with Ctrl+N as the accelerator.
		setMenuItemProps(aNewPrjMenuItem , KeyEvent.VK_P, 
		   KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK )) ;

		//adds to Sub menu
		aNewSubMenu.add( aNewPrjMenuItem ); 


		//////create Open menu and its utem
		PMenu aOpenSubMenu = new PMenu(MenuBundle.getValue("OPEN_MENU"));
		aOpenSubMenu.setIcon( new ImageIcon(itsImageLoader.getResource("images/Close.gif")) );
		aOpenSubMenu.setMnemonic( KeyEvent.VK_O );
		PMenuItem aOpenPrjMenuItem = new PMenuItem(itsOpenProjectAction);
		setMenuItemProps( aOpenPrjMenuItem, KeyEvent.VK_P, 
					KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK )) ;
	 
		/////adds open project item to sub menu
		aOpenSubMenu.add( aOpenPrjMenuItem );
		
		PMenu aImagingSubMenu = new PMenu(MenuBundle.getValue("FILE_OPENIMAGINGDATA_MENU"));
		aImagingSubMenu.setMnemonic( KeyEvent.VK_I );
		aImagingSubMenu.setIcon(aIcon);
		
		PMenuItem aOpenMSIDataFileMenuItem = new PMenuItem(itsOpenMSIDataFileAction);
		setMenuItemProps(aOpenMSIDataFileMenuItem , KeyEvent.VK_M , 
		   KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK )) ;
		aImagingSubMenu.add( aOpenMSIDataFileMenuItem ); 
		
		PMenuItem aOpenIMZMLFileMenuItem = new PMenuItem(itsOpenIMZMLFileAction);
		setMenuItemProps(aOpenIMZMLFileMenuItem , KeyEvent.VK_I , 
		   KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK )) ;
		aImagingSubMenu.add( aOpenIMZMLFileMenuItem ); 
		
		/////adds ImagingSub Menu  to sub menu
		aOpenSubMenu.add( aImagingSubMenu ); 
		
		/////adds file menu 
		itsFileMenu.add(aOpenSubMenu);
		
		PMenuItem aImportOpticalImageMenuItem = new PMenuItem(itsImportOpticalImageAction);
		/////set mnemonic
		aImportOpticalImageMenuItem.setMnemonic(KeyEvent.VK_I); 
		setMenuItemProps(aImportOpticalImageMenuItem ,  KeyEvent.VK_I, 
					  KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK )) ; 
		itsFileMenu.add(aImportOpticalImageMenuItem);

		////////separator
		itsFileMenu.addSeparator();
  
		
		PMenu aExportSubMenu = new PMenu(MenuBundle.getValue("FILE_EXPORT_MENU"));
		aExportSubMenu.setMnemonic( KeyEvent.VK_E );
		aExportSubMenu.setIcon(aIcon); 
		// Export image uses Ctrl+Alt+L and export image stack uses Ctrl+Alt+S.
		PMenuItem aExportImageMenuItem = new PMenuItem(itsExportImageAction);
		aExportImageMenuItem.setMnemonic('L');
		setMenuItemProps(aExportImageMenuItem, KeyEvent.VK_L, 
						KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK )) ;
												
		  /////adds to sub menu
		aExportSubMenu.add(aExportImageMenuItem); 
		PMenuItem aExportImageStackMenuItem = new PMenuItem(itsExportImageStackAction);
		aExportImageStackMenuItem.setMnemonic('S');
		setMenuItemProps(aExportImageStackMenuItem, KeyEvent.VK_S, 
						KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK )) ;
		aExportSubMenu.add( aExportImageStackMenuItem ); 
				
		/////adds sub menu
		itsFileMenu.add( aExportSubMenu );

		///separator
		itsFileMenu.addSeparator();


		////create close menu item
		PMenuItem aCloseProjMenuItem = new PMenuItem(itsCloseProjectAction);
		//sets mnemonic
		aCloseProjMenuItem.setMnemonic('C');
		//adds its image icon
		aCloseProjMenuItem.setIcon(new ImageIcon(itsImageLoader.getResource("images/CloseProject.gif"))); 
		//adds to file menu
		itsFileMenu.add(aCloseProjMenuItem);

		
		PMenuItem aSaveAsProjMenuItem = new PMenuItem(itsSaveAsPrjAction);
		aSaveAsProjMenuItem.setIcon(new ImageIcon(itsImageLoader.getResource("images/Close.gif")));
		aSaveAsProjMenuItem.setMnemonic('S');  
		itsFileMenu.add(aSaveAsProjMenuItem);

		//revert menu item is prepared but not added to the file menu
		PMenuItem aRevertMenuItem = new PMenuItem(itsRevertAction);
		setMenuItemProps( aRevertMenuItem, KeyEvent.VK_R, 
					KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));

		//////separator
		itsFileMenu.addSeparator();

		
		//creates print side menu
		PMenuItem aPrintMenuItem = new PMenuItem(itsPrintAction);
		setMenuItemProps( aPrintMenuItem, KeyEvent.VK_P, 
					  KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK ));
		// Print is the tenth and last fixed component before the history entries that
		// updateFileMenu preserves.
		itsFileMenu.add(aPrintMenuItem);

		// Appends the history entries and, except when PApplication.itsOS equals
		// IAppParameters.MAC_OS, the Exit item, completing the initial file menu.
		updateHistoryMenuItems();
		
	}
	
	//Launch helps window
	protected void launchHelp()
	{
		//loads help files on demand
		if(itsHelpFrame == null)
			itsHelpFrame = new HelpFrame(itsHelpFileName);

		//shows helps from perticular help topic
		itsHelpFrame.showHelp(itsHelpBtn, "Introduction");
	}
   
	/**
	 * Edit accelerators are Ctrl+Shift with C, S, I, O and G for copy, paste, clear image, clear
	 * overlay and delete data file.
	 */
	protected void createEditMenu(PMenu theMenu)
	{
		PMenuItem aCopyMenuItem = new PMenuItem(itsCopyAction);
		setMenuItemProps(aCopyMenuItem, KeyEvent.VK_C, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aCopyMenuItem);
		
		PMenuItem aPasteMenuItem = new PMenuItem(itsPasteAction);
		setMenuItemProps(aPasteMenuItem, KeyEvent.VK_S, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aPasteMenuItem);
				
    PMenuItem aClearImageMenuItem = new PMenuItem(itsClearImageAction);
		setMenuItemProps(aClearImageMenuItem, KeyEvent.VK_I, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
	  theMenu.add(aClearImageMenuItem);
    
    PMenuItem aClearOverlayMenuItem = new PMenuItem(itsClearOverlayAction);
		setMenuItemProps(aClearOverlayMenuItem, KeyEvent.VK_O, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
	  theMenu.add(aClearOverlayMenuItem);
		
		PMenuItem aDeleteDataFileMenuItem = new PMenuItem(itsDeleteDataFileAction);
		setMenuItemProps(aDeleteDataFileMenuItem, KeyEvent.VK_G, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
	  theMenu.add(aDeleteDataFileMenuItem);
		
	}
	
	/**
	 * View holds default and high-resolution image above a separator, then file properties with
	 * Ctrl+Shift+P.
	 */
	protected void createViewMenu(PMenu theMenu)
	{
		
		PMenuItem aDefaultMenuItem = new PMenuItem(itsDefaultImageAction);
		setMenuItemProps(aDefaultMenuItem, KeyEvent.VK_D, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aDefaultMenuItem);
		
		PMenuItem aHighResolutionImageMenuItem = new PMenuItem(itsHighResolutionImageAction);
		setMenuItemProps(aHighResolutionImageMenuItem, KeyEvent.VK_H, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aHighResolutionImageMenuItem);
		
	
		
		theMenu.addSeparator();
		
		PMenuItem aDataFilePropertiesMenuItem = new PMenuItem(itsFilePropertiesAction);
		setMenuItemProps(aDataFilePropertiesMenuItem, KeyEvent.VK_P, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aDataFilePropertiesMenuItem)	;
		
	}
	
	/**
	 * Image menu accelerators are mostly Ctrl+Shift. Coregister and manage overlay use Ctrl+Alt
	 * with C and Y.
	 */
	protected void createImageMenu(PMenu theMenu)
	{
		
		PMenuItem aZoomMenuItem = new PMenuItem(itsZoomAction);
		setMenuItemProps(aZoomMenuItem, KeyEvent.VK_Z, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aZoomMenuItem);
		
		PMenu aFlipSubMenu = new PMenu(MenuBundle.getValue("FLIP_MENU"));
		aFlipSubMenu.setIcon( new ImageIcon(itsImageLoader.getResource("images/Close.gif")) );
		aFlipSubMenu.setMnemonic( KeyEvent.VK_F );
		theMenu.add( aFlipSubMenu );
		 
		PMenuItem aFlipVerticalMenuItem = new PMenuItem(itsFlipVerticalAction);
		setMenuItemProps(aFlipVerticalMenuItem, KeyEvent.VK_V, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aFlipSubMenu.add( aFlipVerticalMenuItem);
		
		PMenuItem aFlipHorizontalMenuItem = new PMenuItem(itsFlipHorizontalAction);
		// Mnemonic H with accelerator Ctrl+Shift+R. Rotate clockwise below pairs mnemonic C with
		// Ctrl+Shift+W.
		setMenuItemProps(aFlipHorizontalMenuItem, KeyEvent.VK_H, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aFlipSubMenu.add( aFlipHorizontalMenuItem);
		
		PMenu aRotateSubMenu = new PMenu(MenuBundle.getValue("ROTATE_MENU"));
		aRotateSubMenu.setIcon( new ImageIcon(itsImageLoader.getResource("images/Close.gif")));
		aRotateSubMenu.setMnemonic( KeyEvent.VK_R );
		theMenu.add( aRotateSubMenu );
		
		PMenuItem aRotateClockwiseMenuItem = new PMenuItem(itsRotateClockwiseAction);
		setMenuItemProps(aRotateClockwiseMenuItem, KeyEvent.VK_C, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aRotateSubMenu.add( aRotateClockwiseMenuItem);
		
	 	PMenuItem aRotateAntiClockwiseMenuItem = new PMenuItem(itsRotateAntiClockwiseAction);
		setMenuItemProps(aRotateAntiClockwiseMenuItem, KeyEvent.VK_A, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aRotateSubMenu.add( aRotateAntiClockwiseMenuItem);

		theMenu.addSeparator();
		
		PMenu aColorGradientSubMenu = new PMenu(MenuBundle.getValue("COLORGRADIENT_MENU"));
		aColorGradientSubMenu.setIcon( new ImageIcon(itsImageLoader.getResource("images/Close.gif")));
		aColorGradientSubMenu.setMnemonic( KeyEvent.VK_C );
		theMenu.add( aColorGradientSubMenu );
		
		PMenuItem aColorGradientSelectMenuItem = new PMenuItem(itsColorGradientSelectAction);
		setMenuItemProps(aColorGradientSelectMenuItem, KeyEvent.VK_S, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aColorGradientSubMenu.add( aColorGradientSelectMenuItem);
		
		PMenuItem aColorGradientInvertColorMenuItem = new PMenuItem(itsColorGradientInvertColorAction);
		setMenuItemProps(aColorGradientInvertColorMenuItem, KeyEvent.VK_I, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		aColorGradientSubMenu.add( aColorGradientInvertColorMenuItem);

		
		PMenuItem aTextOrLabelColorMenuItem = new PMenuItem(itsTextOrLabelColorAction);
		setMenuItemProps(aTextOrLabelColorMenuItem, KeyEvent.VK_L, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aTextOrLabelColorMenuItem);
		
		theMenu.addSeparator();
		
		PMenuItem aImageCoregisterMenuItem = new PMenuItem(itsImageCoregisterAction);
		setMenuItemProps(aImageCoregisterMenuItem, KeyEvent.VK_C, 
	               KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aImageCoregisterMenuItem);
		
		PMenuItem aMultipleOverlayMenuItem = new PMenuItem(itsMultipleOverlayAction);
		setMenuItemProps(aMultipleOverlayMenuItem, KeyEvent.VK_M, 
	               KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK ));
		theMenu.add(aMultipleOverlayMenuItem);
		
		PMenuItem aManageOverlayMenuItem = new PMenuItem(itsManageOverlayAction);
		setMenuItemProps(aManageOverlayMenuItem, KeyEvent.VK_Y, 
	               KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aManageOverlayMenuItem);
		
	}

	/**
	 * ROI items all use Ctrl+Alt accelerators: D, V, N, P, M, S and R for draw, invert, rename,
	 * display options, merge, masking and remove.
	 */
	protected void createROIMenu(PMenu theMenu)
	{	
		PMenuItem aDrawMenuItem = new PMenuItem(itsDrawAction);
		setMenuItemProps(aDrawMenuItem, KeyEvent.VK_D, 
	               KeyStroke.getKeyStroke(KeyEvent.VK_D,  KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aDrawMenuItem);
		
		PMenuItem aInvertSelectionMenuItem = new PMenuItem(itsInvertSelectionAction);
		setMenuItemProps(aInvertSelectionMenuItem, KeyEvent.VK_I, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aInvertSelectionMenuItem);
		
		PMenuItem aRenameLabelMenuItem = new PMenuItem(itsRenameLabelAction);
		setMenuItemProps(aRenameLabelMenuItem, KeyEvent.VK_R, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aRenameLabelMenuItem);
		
		PMenuItem aDisplayOptionsMenuItem = new PMenuItem(itsDisplayOptionsAction);
		setMenuItemProps(aDisplayOptionsMenuItem, KeyEvent.VK_P, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aDisplayOptionsMenuItem);
		
		PMenuItem aMergeMenuItem = new PMenuItem(itsMergeAction);
		setMenuItemProps(aMergeMenuItem, KeyEvent.VK_M, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aMergeMenuItem);
		
		PMenuItem aMaskingMenuItem = new PMenuItem(itsROIMaskingAction);
		setMenuItemProps(aMaskingMenuItem, KeyEvent.VK_S, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aMaskingMenuItem);
		
		PMenuItem aRemoveMenuItem = new PMenuItem(itsRemoveAction);
		setMenuItemProps(aRemoveMenuItem, KeyEvent.VK_J, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aRemoveMenuItem);
		
	}
	
	/**
	 * Analyze items use Ctrl+Alt with T, B, H and O for plot spectrum, ROI plot, histogram and ROI
	 * histogram.
	 */
	protected void createAnalyzeMenu(PMenu theMenu)
	{
		
		PMenuItem aSpectrumMenuItem = new PMenuItem(itsPlotSpectraAction);
		setMenuItemProps(aSpectrumMenuItem, KeyEvent.VK_T, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aSpectrumMenuItem);
		
		
		PMenuItem aPlotSpectOfROIMenuItem = new PMenuItem(itsROIPlotSpectrumAction);
		setMenuItemProps(aPlotSpectOfROIMenuItem, KeyEvent.VK_B, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aPlotSpectOfROIMenuItem);
		
		PMenuItem aHistogramMenuItem = new PMenuItem(itsShowHistogram);
		setMenuItemProps(aHistogramMenuItem, KeyEvent.VK_H, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aHistogramMenuItem);
		PMenuItem aHistogramOfROIMenuItem = new PMenuItem(itsHistogramOfROIAction);
		setMenuItemProps(aHistogramOfROIMenuItem, KeyEvent.VK_O, 
	                KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK ));
		theMenu.add(aHistogramOfROIMenuItem);
		
	}
	/**
	 * This method will create the Help Menu. This method is implemented by the clients.
	 */
	public HelpMenu createHelpMenu()
	{
		// Returning null makes createMenuToolBar build its default HelpMenu. A subclass can
		// override this to supply its own help menu.
		return null;  
    
	}
		
	 	
	/**
	 * Shows the demo mode warning messages with the full demo text
	 */
	public void displayDemoMessage()
	{
			// These three message methods show modal information dialogs centered on this frame,
			// titled with PApplication.APP_TITLE.
			JOptionPane.showMessageDialog(this ,MSGBundle.getValue("DEACTIVATED_IN_DEMO"), PApplication.APP_TITLE , JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the eval message with the full eval text
	 */
	public void displayEvalModeMessage()
	{
		JOptionPane.showMessageDialog(this ,MSGBundle.getValue("DEACTIVATED_IN_EVAL"), PApplication.APP_TITLE , JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the message that the project file version is incompatible
	 */
	public void displayProjectFileIncompatibleMessage()
	{
		JOptionPane.showMessageDialog(this , MSGBundle.getValue("PROJECT_FILE_VERSION_INCOMPATIBLE"), PApplication.APP_TITLE , JOptionPane.INFORMATION_MESSAGE);
	}

	
	
	/**
	 * sets menu item properties, mnemonic ,  accelerator 
	 * @param  theMenuItem  menu item whose accelerator and mnemonics to be set
	 * @param  theMnemonic      menu item's mnemonic
	 * @param    theKeyStroke     keystroke to be assigned to accelearator at this menu item 
	 */
	protected void setMenuItemProps(PMenuItem theMenuItem, 
				 int theMnemonic, KeyStroke theKeyStroke)
	{
		// The mnemonic works while the menu is open, and the accelerator fires the item's action
		// without opening the menu.
		theMenuItem.setMnemonic(theMnemonic);
		theMenuItem.setAccelerator(theKeyStroke);
		}
		
		/**
		 * update status bar according to cursor
		 * @param theCoordinates coordinate to be displayed
		 */
		public void setCoordinates(String theCoordinates)
		{
			// Writes to the status bar's search label, while setPanelCoord writes to its main
			// label.
			itsStatusBar.setSearchStatusBarLbl(theCoordinates);
		}
	
	/**
	 * These getters hand out the same Action instances used by the menus and toolbar, so buttons
	 * built elsewhere share their enable state. They return null before instantiateActionObjects.
	 */
	public Action getDoublePlayBackAction()
	{
		return itsDoublePlayBackAction;
	}
	
	public Action getSinglePlayBackAction()
	{
		return itsSinglePlayBackAction;
	}
	
	public Action getSinglePlayForwordAction()
	{
		return itsSinglePlayForwordAction;
	}
	
	public Action getDoublePlayForwordAction()
	{
		return itsDoublePlayForwordAction;
	}
	
	public Action getEditAction()
	{
		return itsBinSizeEditAction;
	}
	
	public Action getOkAction()
	{
		return itsBinSizeOkAction;
	}
	
	public Action getZoomOutAction()
	{
		return itsZoomOutAction;
	}
	
	public Action getZoomInAction()
	{
		return itsZoomInAction;
	}
	
	public Action getColorGradientSelectAction()
	{
		return itsColorGradientSelectAction;
	}

	public Action getColorGradientInvertColorAction()
	{
		return itsColorGradientInvertColorAction;
	}
	
	public Action getTextOrLabelColorAction()
	{
		return itsTextOrLabelColorAction;
	}
	
	public Action getFlipVerticalAction()
	{
		return itsFlipVerticalAction;
	}
	
	public Action getFlipHorizontalAction()
	{
		return itsFlipHorizontalAction;
	}
	
	public Action getRotateAntiClockwiseAction()
	{
		return itsRotateAntiClockwiseAction;
	}
	
	public Action getRotateClockwiseAction()
	{
		return itsRotateClockwiseAction;
	}
	
	public Action getShiftLeftAction()
	{
		return itsShiftLeftAction;
	}
	
	public Action getShiftRightAction()
	{
		return itsShiftRightAction;
	}
	
	public Action getShiftUpAction()
	{
		return itsShiftUpAction;
	}
	
	public Action getShiftDownAction()
	{
		return itsShiftDownAction;
	}
	
	public Action getPlotSpectraAction()
	{
		return itsPlotSpectraAction;
	}
	
	public Action getDefaultImageAction()
	{
		return itsDefaultImageAction;
	}
	
	public Action getAddNewFrameAction()
	{
		return itsAddNewFrameAction;
	}
	
	public Action getHelpAction()
	{
		return itsHelpAction;
	}
	
	public Action getShiftAtCentreAction()
	{
		return itsShiftImageAtCentre;
	}	
	
	//sets the active internal frame
	public void setActiveFrame(MVInternalFrame theMVInternalFrame)
	{
		
		try
		{
			theMVInternalFrame.setVisible(true);
			// Only assigned after setVisible succeeds. A null argument throws at setVisible and is
			// caught below, leaving the previous ACTIVE_FRAME in place.
			ACTIVE_FRAME =  theMVInternalFrame;
			ACTIVE_FRAME.setResizable(false);
			theMVInternalFrame.setEnabled(true);
			
		}
		catch(Exception e)
		{
			// Any exception is printed and swallowed, so callers get no sign that activation
			// failed.
			e.printStackTrace();
		}
	}
	
	public MVImageManager getMVImageManager()
	{
		return itsImageManager;
	}
	
	public MVExportAndPrintManager getExportAndPrintManager()
	{
		return itsExportAndPrintManager;
	}
	
	public ROIManager getROIManager()
	{
		// Needs a non-null ACTIVE_FRAME. An optical panel supplies its own manager, which keeps
		// ROIs between calls.
		JPanel aFirstPanel = ACTIVE_FRAME.getSelectedPanel();
		if(aFirstPanel instanceof OpticalImagePanel)
		{
			return ((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getROIManager();
		}
		// For other panels, each call builds a new manager on a new empty OpticalImagePanel, so
		// its ROI list is empty. The casts require this frame to be an MVTopFrame at runtime.
		return new ROIManager((MVTopFrame)this, new OpticalImagePanel((MVTopFrame)this));
	}
	
	//sets coordinate in status bar
	public void setPanelCoord(String theStatusText)
	{
		// Replaces the main status label, which mouse hover and updateStatusBarForCurrentFrame
		// also overwrite.
		itsStatusBar.setStatusBarLbl(theStatusText);
	}
   
	//returns toolbar of top frame
	public JToolBar getToolbar()
	{
		return itsToolBar;
	}
   
	//returns menu bar of top frame
	public JMenuBar getMenubar()
  {
    return itsMenuBar;
  }
    
	//returns status bar panel
	public JPanel getStatusBarPanel()
	{
		return itsStatusBar;
	}
  
  //sets image parameters
  public void setImageParameters(ImageEditingParameters theImageEditingParameters)
  {
    if(ACTIVE_FRAME != null)
    {
      // Frame view and image overlay view take their parameter panel from the first child of the
      // frame-view bottom panel. Other tabs use the multi-view bottom panel itself.
      if((ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW) || (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.IMAGE_OVERLAY_VIEW))
      {
        if(ACTIVE_FRAME.getBottomPanelFrameView() != null)
        {
          // Assumes component 0 of the frame-view bottom panel is an ImageParametersPanel.
          ImageParametersPanel aFrameParameterPanel =
            (ImageParametersPanel)ACTIVE_FRAME.getBottomPanelFrameView().getComponent(0);
          
          aFrameParameterPanel.updateImageEditParameters(theImageEditingParameters);
          
           ACTIVE_FRAME.updateImageEditingParameters();
          
        }
      }
      else if(ACTIVE_FRAME.getBottomPanelMultiView() != null)
      {
         // With no selected panel in the multi view, nothing is updated and the frame is not
         // refreshed.
         if(ACTIVE_FRAME.getSelectedPanel() == null)
            return;
         // Here the bottom panel itself is cast, unlike the frame-view branch, which casts its
         // first child.
         ImageParametersPanel aMultiViewParameterPanel = (ImageParametersPanel)ACTIVE_FRAME.getBottomPanelMultiView();
         aMultiViewParameterPanel.updateImageEditParameters(theImageEditingParameters);
         
         ACTIVE_FRAME.updateImageEditingParameters();
      }
    }
  }
  
  public Action getImportOpticalImageAction()
  {
    return itsImportOpticalImageAction;
  }
  
  public StatusBarListener getStatusBarListener()
  {
    return itsStatusBarListener;
  }
  
  public Action getExportImageStackAction()
  {
    return itsExportImageStackAction;
  }
  
  public Action getOpenMSIDataFileAction()
  {
    return itsOpenMSIDataFileAction; 
  }  
  public Action getOpenIMZMLFileAction()
  {
    return itsOpenIMZMLFileAction; 
  }
	
	//for returning create new session action
	public Action getCreateSessionAction()
	{
		return itsCreateSessionAction;
	}
	
	//to return duplicate session action
	public Action getDuplicateSessionAction()
	{
		return itsDuplicateSessionAction;
	}
	
	//for returning remove action
	public Action getRemoveSessionAction()
	{
		return itsRemoveSessionAction;
	}
	
	//for returning rename session action
	public Action getRenameSessionAction()
	{
		return itsRenameSessionAction;
	}

	//updates status bar for active frame
	public void updateStatusBarForCurrentFrame()
	{
		// Needs a non-null ACTIVE_FRAME. The mouse-exit handler checks this before calling.
		DataFileHeaderInfo aDataFileHeaderInfo = ACTIVE_FRAME.getMVNodeInfo().getDataFileHeaderInfo();
		//if node is imaging data node then update status bar with the information
		if(aDataFileHeaderInfo != null)
		{
			// Builds a line such as "File Name : a.msi Image Dimensions : [ 100, 80, 5000 ]  Min
			// Intensity : 0.0 Max Intensity : 255.0 ". The three bracketed counts are X points, Y
			// points and initial data points.
			StringBuffer aStatusMsg = new StringBuffer();
			//adds file name
			aStatusMsg.append("File Name : " + aDataFileHeaderInfo.getDataFileName()+  " ");
			
			//gets image dimension in string format
			String aImageDimStr = "[ " +aDataFileHeaderInfo.getXPointsCount() + ", "+aDataFileHeaderInfo.getYPointsCount()+
								  ", " + aDataFileHeaderInfo.getInitialDataPointsCount() + " ] ";
			
			//appends image dimension to status bar message
			aStatusMsg.append("Image Dimensions : " + aImageDimStr + " ");
			
			//appends minimum intensity value to status bar message
			aStatusMsg.append("Min Intensity : " + aDataFileHeaderInfo.getMinIntensityValue() + " ");
		   	
			//appends maximum intensity value to status bar message
			aStatusMsg.append("Max Intensity : " + aDataFileHeaderInfo.getMaxIntensityValue() + " ");
			
			itsStatusBar.setStatusBarLbl( aStatusMsg.toString());
		}
		else
		{
			//if data file header info is null then we have to show Ready message in statusbar
			itsStatusBar.setStatusBarLbl(MSGBundle.getValue("READY"));		
		}
	}

	
	//disposing non modal dialog
	public void disposeNonModalDialogs()
	{
		//disposing plots spectrum dialog
		if((itsImageManager.getPlotSpectrumDlg() != null) && (itsImageManager.getPlotSpectrumDlg().isAnalysingPlotSpectrum()))
		{
			// A plot dialog is closed only while it is analysing. Its flag is cleared through the
			// same getter before the manager's reference is set to null, so both calls still reach
			// the dialog.
			itsImageManager.getPlotSpectrumDlg().dispose();
			itsImageManager.getPlotSpectrumDlg().setAnalysingPlotSpectrum(false);
			itsImageManager.setPlotSpectrumDlg(null);
		}
		
		//disposing ROI draw dialog
		if((ACTIVE_FRAME!= null)  && (ACTIVE_FRAME.getSelectedPanel() instanceof OpticalImagePanel) && 
		   (getROIManager()!= null) && (getROIManager().isRoiDrawDlgOpened())) 
		{
			// The instanceof check before getROIManager makes all three calls return the panel's
			// own manager rather than building throwaway managers.
			getROIManager().getROIDrawDlg().closeDialog();
		}
	}
	 
   public Action getDeleteDataFileAction()
   {
      return itsDeleteDataFileAction;   
   }
	/**
	 * Each case sets actions directly and may raise four flags. After the switch, the disable
	 * pass, then the enable pass, then the ROI pass and finally the analysis pass run in that
	 * order, so later passes override earlier settings.
	 */
	public void setActionState(int theActivity)		
	{ 
		boolean isDisableImageOperation = false;
		boolean isEnableImageOperation = false;
		boolean isROIExist = false;
		boolean isAnalyze = false;
		
		switch(theActivity)
		{
			// Requires itsProjectGUI to exist, because the display-mode tabs are disabled here. It
			// enables project-level file actions and disables gradient, remove-session and delete
			// actions.
			case IActivityConstants.AFTER_CREATE_NEWPROJECT_OR_AFTEROPEN_PROJECT: 
						itsSaveAsPrjAction.setEnabled( true );
						itsCloseProjectAction.setEnabled( true ); 
						itsOpenMSIDataFileAction.setEnabled( true ); 
          	itsOpenIMZMLFileAction.setEnabled( true ); 
						itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabled(false);
						setEnableStateForColorGradientActions(false);
						itsRemoveSessionAction.setEnabled( false  );
						itsDeleteDataFileAction.setEnabled(false);
						
						break;
			// Touches no project panel, so it works before any project GUI exists. Its flag makes
			// the disable pass below switch off every image action.
			case IActivityConstants.AFTER_LAUNCHPRODUCT_OR_CLOSEPROJECT: 
						itsSaveAsPrjAction.setEnabled( false );
						itsCloseProjectAction.setEnabled( false );
						itsOpenMSIDataFileAction.setEnabled( false ); 
          	itsOpenIMZMLFileAction.setEnabled( false ); 
						itsFilePropertiesAction.setEnabled(false);
						itsDeleteDataFileAction.setEnabled(false);
						isDisableImageOperation = true;
							break;
			
			// The project node gets the full disable pass plus disabled file properties, delete
			// and display-mode tabs.
			case IActivityConstants.PROJECTNODE_SELECTED: 
						isDisableImageOperation = true;
						itsFilePropertiesAction.setEnabled(false);
						itsDeleteDataFileAction.setEnabled(false);
						itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabled(false);
						break;
			// Needs ACTIVE_FRAME. Paste follows the copy flag, and the enable pass after the
			// switch turns on export, view, editing, plot and session actions.
			case IActivityConstants.AFTER_SELECTION_OF_IMAGE_NODE: 
						itsPasteAction.setEnabled(isImageCopyForSession);
						itsDeleteDataFileAction.setEnabled(true);
						isEnableImageOperation = true;
						itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabled(true);
						if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW)
						{
							itsImageCoregisterAction.setEnabled(true);
							// Clear image needs more than one detail entry. With one frame in the
							// map, clearing stays as it was.
							if(ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() > 1)
								itsClearImageAction.setEnabled(true);
								
							// Only a 2D image in frame view sets the analysis flag, which lets the
							// last pass enable ROI analysis when ROIs exist.
							if(  ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D )
								isAnalyze = true;
						}
						else
						{
							itsROIMaskingAction.setEnabled(false);
							itsClearImageAction.setEnabled(false);
							setEnableStateForROIAnalyzeActions(false);
							itsImageCoregisterAction.setEnabled(false);
						}
							break;

			// Drawing or removing a ROI reruns the ROI pass. Analysis follows only for a 2D image
			// in frame view.
			case  IActivityConstants.AFTER_DRAW_ROI: 
						isROIExist = true;
						if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW && 
							 ACTIVE_FRAME.getSelectedPanel() != null && 
							 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D  )
							 isAnalyze = true;
						break;
			
			case IActivityConstants.AFTER_REMOVE_ROI: 
						isROIExist = true;
						if(ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW &&
							 ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getImageType() == IAppParameters.IMAGE_TYPE_2D)
							isAnalyze = true;
						break;
			
			// Before any ROI is drawn, all ROI and ROI-analysis actions are off, and no pass after
			// the switch is flagged.
			case IActivityConstants.BEFORE_DRAW_ANY_ROI: 
			 			setEnableStateForROIActions(false);
			 			setEnableStateForROIAnalyzeActions(false);
			 			break;
			
				// isROIExist is set at entry, so the ROI pass after the switch re-enables ROI
				// actions whenever the list is non-empty, even after the overlay branch below
				// disabled them.
				case IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED:
							isROIExist = true;
							setEnableStateForOpticalImage(true);
							setEnableStateForImageDataActions(false);	
							setEnableStateForColorGradientActions(true);
							setEnableStateForImageEditingActions(true);
              
							itsFilePropertiesAction.setEnabled(true);
							itsExportImageStackAction.setEnabled(false);
							itsPlotSpectraAction.setEnabled(false);
							
							//for copy and paste
							if(isImageCopyForSession &&
                ( (OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getImageType() ==  IAppParameters.IMAGE_TYPE_OPTICAL)
								itsPasteAction.setEnabled(false);
							else
								itsPasteAction.setEnabled(isImageCopyForSession);
              
							// Frame view and overlay view get per-frame actions. Any other tab
							// disables copy, clear, coregister and overlay actions and re-enables
							// optical import.
							if( ( ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW) || (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.IMAGE_OVERLAY_VIEW) )
							{
								// The detail map is keyed by the selected frame number. Masking is
								// offered only while that frame is not yet masked, and a missing
								// entry would fail here.
								itsROIMaskingAction.setEnabled( !((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(ACTIVE_FRAME.getFrameViewSelectedFrameNumber())).getFrameViewImageEditingParameters().isROIMasked() ); 
                
                itsImportOpticalImageAction.setEnabled(false);
								
								itsCopyAction.setEnabled(true);
							
									// With a single detail entry there is nothing else to fall
									// back to, so clear image stays off.
									if( ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() > 1 )
									{
										itsClearImageAction.setEnabled(true);
									}
									else
									{
										itsClearImageAction.setEnabled(false);
									}
									// Tab index 1 is disabled for optical panels in frame or
									// overlay view, and tab index 2 follows whether the frame has
									// overlay parameters.
									itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,false);
                
                itsImageCoregisterAction.setEnabled(true);
								
								// Non-null overlay parameters mean an overlay is shown. Overlay
								// actions turn on, while drawing and ROI actions turn off.
								if(((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(ACTIVE_FRAME.getFrameViewSelectedFrameNumber())).getOverlayImageEditingParameters() != null)
								{
									itsClearOverlayAction.setEnabled(true);
									itsManageOverlayAction.setEnabled(true);
									itsDrawAction.setEnabled(false);
									setEnableStateForROIActions(false);
									itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,true);
								}
								else
								{
									itsClearOverlayAction.setEnabled(false);
									itsManageOverlayAction.setEnabled(false);
									itsDrawAction.setEnabled(true);
									isROIExist = true;
									itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,false);
								}
                // Normalized-image sessions then lose copy, paste and session actions through
                // setEnableStateForNormalizedImageNode.
                if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE)
                {
                  setEnableStateForNormalizedImageNode(false); 
                }
							}
							else
							{
								// Outside frame and overlay view, optical import is allowed again,
								// and all per-frame image and overlay actions are off.
								itsROIMaskingAction.setEnabled(false);
								itsImportOpticalImageAction.setEnabled(true);
								itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,true);
								itsCopyAction.setEnabled(false);
								itsClearImageAction.setEnabled(false);
								itsImageCoregisterAction.setEnabled(false);
								itsClearOverlayAction.setEnabled(false);
								itsManageOverlayAction.setEnabled(false);
								itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,false);
							}
							
							// Histogram and ROI analysis stay off for optical panels, whatever the
							// view.
							itsShowHistogram.setEnabled(false);
							setEnableStateForROIAnalyzeActions(false);
              setMultipleOverlayActionState();
			 			break;
			
			// Turns on drawing, export, view, data and editing actions for a reconstituted 2D
			// panel. The ROI pass after the switch then decides the ROI actions.
			case IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED:
							isROIExist = true;
							itsDrawAction.setEnabled(true);
							itsPrintAction.setEnabled( true );
							itsExportImageAction.setEnabled(true);
							itsExportImageStackAction.setEnabled(true);
							itsFilePropertiesAction.setEnabled(true);
							itsTextOrLabelColorAction.setEnabled(true);
							setEnableStateForViewActions(true);
              ACTIVE_FRAME.getImageParametersPanel().setEnabled(true);
							itsBinSizeEditAction.setEnabled(true);
							setEnableStateForColorGradientActions(true);
							setEnableStateForImageEditingActions(true);
              itsDeleteDataFileAction.setEnabled(true);
              
              // Rename and duplicate are enabled only for plain image sessions. They are not
              // disabled here for other session types.
              if( ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.IMAGE_SESSION_NODE )
              {
                itsRenameSessionAction.setEnabled(true);
                itsDuplicateSessionAction.setEnabled(true);
              }
              
              itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabled(true);
              
              // Frame view and overlay view enable per-frame actions, and other tabs fall to the
              // else branch, which disables them.
              if( (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW ) || (ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.IMAGE_OVERLAY_VIEW) ) 
              {
                itsImageCoregisterAction.setEnabled(true);
                itsImportOpticalImageAction.setEnabled(false);
                
                itsCopyAction.setEnabled(true);
                //if multiple view size is > 1 .
                //OR , if frame view has three images and currently
                //displayed image is the last visible one, set Clear Enabled true
                if( ( ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().size() > 1 &&
                      ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() != MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE ) ||
                    ( ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE && 
                ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().size() == 3  && 
                ACTIVE_FRAME.getFrameViewSelectedFrameNumber() ==
                ACTIVE_FRAME.getFrameViewVisibleIndexesTreeSet().last() )  )
                {
                  // For example, a normal session with two entries enables clear image. A
                  // normalized session enables it only when three indexes are visible and the
                  // selected frame is the last of them, such as 3 in {1, 2, 3}.
                  itsClearImageAction.setEnabled(true);
                }
                else
                  itsClearImageAction.setEnabled(false);
                
                // Masking is offered only while the selected frame's editing parameters report it
                // as not masked.
                itsROIMaskingAction.setEnabled( !((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(ACTIVE_FRAME.getFrameViewSelectedFrameNumber())).getFrameViewImageEditingParameters().isROIMasked() ); 
                
                itsPasteAction.setEnabled(isImageCopyForSession);
                
                // While a plot dialog is analysing, plotting stays off, matching the self-disable
                // done by the plot action.
                if(itsImageManager.getPlotSpectrumDlg() != null && itsImageManager.getPlotSpectrumDlg().isAnalysingPlotSpectrum())
                {
                  itsPlotSpectraAction.setEnabled(false);
                }
                else
                
                  itsPlotSpectraAction.setEnabled(true);
                
                itsShowHistogram.setEnabled(true);
                
                isAnalyze = true;
                
                // An overlay disables drawing and ROI actions and enables tab 2 while disabling
                // tab 1. Without one, the tab states are reversed.
                if(((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(ACTIVE_FRAME.getFrameViewSelectedFrameNumber())).getOverlayImageEditingParameters() != null)
								{
                
									itsClearOverlayAction.setEnabled(true);
									itsManageOverlayAction.setEnabled(true);
									itsDrawAction.setEnabled(false);
									setEnableStateForROIActions(false);
									itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,true);
                  itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,false);
								}
								else
								{
									itsClearOverlayAction.setEnabled(false);
									itsManageOverlayAction.setEnabled(false);
									itsDrawAction.setEnabled(true);
									isROIExist = true;
									itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,false);
                  itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,true);
								}
                if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE)
                {
                  setEnableStateForNormalizedImageNode(false);
                }
                
              }//end if
              else
              {
                // Outside frame and overlay views, optical import is re-enabled, and copy, paste,
                // clear, analysis, masking, coregister and overlay actions are all off.
                itsImportOpticalImageAction.setEnabled(true);
                itsPlotSpectraAction.setEnabled(false);
                itsCopyAction.setEnabled(false);
                itsPasteAction.setEnabled(false);
                itsClearImageAction.setEnabled(false);
                itsShowHistogram.setEnabled(false);
                setEnableStateForROIAnalyzeActions(false);
                itsROIMaskingAction.setEnabled(false);
                itsImageCoregisterAction.setEnabled(false);
                itsClearOverlayAction.setEnabled(false);
							itsManageOverlayAction.setEnabled(false);
							itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,false);
              itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,true);
                
               
              }
              
              setMultipleOverlayActionState();
							break;
			
			// A 3D panel disables the bottom-panel actions. Gradient and high-resolution actions
			// follow PApplication.is3DViewEnabled.
			case IActivityConstants.REONSTITUTED_3D_IMAGE_PANEL_SELECTED: 
							setEnableStateForBottomPanelActions(false);
              itsImageCoregisterAction.setEnabled(false);
							if(PApplication.is3DViewEnabled)
							{
								setEnableStateForColorGradientActions(true);
								itsHighResolutionImageAction.setEnabled(true);
							}
							else
							{
								setEnableStateForColorGradientActions(false);
								itsHighResolutionImageAction.setEnabled(false);
							}
							break;
			
			// An empty optical panel disables image, gradient, editing, ROI and analysis actions,
			// but still allows file properties.
			case IActivityConstants.EMPTY_OPTICAL_IMAGE_PANEL_SELECTED: 	
							setEnableStateForOpticalImage(false);
							setEnableStateForImageDataActions(false);	
							setEnableStateForColorGradientActions(false);
							setEnableStateForImageEditingActions(false);
							setEnableStateForROIActions(false);
							itsFilePropertiesAction.setEnabled(true);
							itsExportImageStackAction.setEnabled(false);
							itsClearImageAction.setEnabled(false);
							itsShowHistogram.setEnabled(false);
							itsPlotSpectraAction.setEnabled(false);
							setEnableStateForROIAnalyzeActions(false);
              itsImageCoregisterAction.setEnabled(false);
				break;
				
			// A folder node gets the full disable pass but keeps delete and file properties
			// enabled.
			case IActivityConstants.FOLDERNODE_SELECTED:
							isDisableImageOperation = true;
							itsDeleteDataFileAction.setEnabled(true);
			 	itsFilePropertiesAction.setEnabled(true);
			 	itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabled(false);
          break;
			
			//session node selection
			case IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED: 	
							// A multiple overlay node, parent or child, disables the data, copy,
							// session and image-type controls of the parameter panel. isAnalyze is
							// set false, so the last pass does nothing here.
							isROIExist = true;
							isAnalyze = false;
							setEnableStateForOpticalImage(true);
							setEnableStateForImageDataActions(false);	
							itsFilePropertiesAction.setEnabled(true);
							itsCopyAction.setEnabled(false);
							itsExportImageStackAction.setEnabled(false);
							
							//enable or disable the states of session toolbar buttons
							setEnableStateForSessionActions(false);
							//disable all image related components from imgae parameter panel
							ACTIVE_FRAME.getImageParametersPanel().getAddNewButton().setEnabled(false);
							ACTIVE_FRAME.getImageParametersPanel().getReconstitutedImageRBtn().setEnabled(false);
							ACTIVE_FRAME.getImageParametersPanel().getOpticalImageRBtn().setEnabled(false);
							
							// A parent node allows coregistration and session removal and disables
							// gradients. A child node allows only gradient selection, not
							// inversion.
							if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE)
							{
								itsImageCoregisterAction.setEnabled( true );
								itsRemoveSessionAction.setEnabled( true );
								setEnableStateForColorGradientActions(false);	
							}
							else if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
							{
								itsImageCoregisterAction.setEnabled( false );
								itsColorGradientSelectAction.setEnabled(true);
								itsColorGradientInvertColorAction.setEnabled(false);
								if(itsProjectGUI != null)
								{
									itsProjectGUI.getTisssueDisplayModesPanel().setEnabled(true);
									
								}		
							}
							// Paste, histograms, manage overlay, clear image and tabs 1 and 2 are
							// off for both overlay node types.
							itsPasteAction.setEnabled(false);
							itsShowHistogram.setEnabled(false);
              itsHistogramOfROIAction.setEnabled(false);
              itsManageOverlayAction.setEnabled(false);
              itsClearImageAction.setEnabled(false);
							itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,false);	
							itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(2,false);
              setMultipleOverlayActionState();
							if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE || ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() ==  MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
							{
                // The entry with key 1 decides plotting. A reconstituted image enables plotting,
                // with ROI plotting only when the selected panel's manager holds at least one ROI,
                // while an EI image disables both.
                if( ((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(new Integer(1))).getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE )
								{
									itsPlotSpectraAction.setEnabled(true);
									//enable roi plot actions				
									if(((OpticalImagePanel)ACTIVE_FRAME.getSelectedPanel()).getROIManager().getRoiList().size() > 0)       
									{
										itsROIPlotSpectrumAction.setEnabled(true);
									}
									else
									{
										itsROIPlotSpectrumAction.setEnabled(false);
									}
					 			}
								else if(((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(new Integer(1))).getFrameViewImageType() == MVNodeDetailInfo.EIIMAGE)
								{
									itsPlotSpectraAction.setEnabled(false);
                  itsROIPlotSpectrumAction.setEnabled(false);
								}	
							}
							break;
			default : break;
		}//end swich
		
	 
		//disabling all image related actions like menu items and toolbar items
		if(isDisableImageOperation == true)
		{
			// Switches off every image action, including session and multiple overlay actions.
			// This pass runs before the enable pass, so a case that sets both flags ends with the
			// enable pass's choices.
			itsImportOpticalImageAction.setEnabled(false);
			setEnableStateForExportActions(false);	
			itsCopyAction.setEnabled(false);
			itsPasteAction.setEnabled(false);
			itsClearImageAction.setEnabled(false);
			itsZoomOriginalAction.setEnabled(false);
			setEnableStateForViewActions(false);
			setEnableStateForImageEditingActions(false);
			setEnableStateForColorGradientActions(false);
			itsTextOrLabelColorAction.setEnabled(false);
			itsDrawAction.setEnabled( false );
			setEnableStateForROIActions(false);
			itsPlotSpectraAction.setEnabled(false);
			setEnableStateForSessionActions(false);
			itsRemoveSessionAction.setEnabled(false);
			itsShowHistogram.setEnabled(false);
			setEnableStateForROIAnalyzeActions(false);
			itsImageCoregisterAction.setEnabled(false);
      itsClearOverlayAction.setEnabled(false);
			itsManageOverlayAction.setEnabled(false);
      itsMultipleOverlayAction.setEnabled(false);
		}//end if
		
		// Also sets isROIExist, so the ROI pass right after it runs for every case that enables
		// image operations.
		if(isEnableImageOperation == true)
		{
			setEnableStateForExportActions(true);
			itsCopyAction.setEnabled(true);
			itsDeleteDataFileAction.setEnabled(true);
			itsZoomOriginalAction.setEnabled(true);
			setEnableStateForViewActions(true);
			itsDrawAction.setEnabled(true);
			setEnableStateForImageEditingActions(true);
			setEnableStateForColorGradientActions(true);
			itsTextOrLabelColorAction.setEnabled(true);
			isROIExist = true;
			itsPlotSpectraAction.setEnabled(true);
			setEnableStateForSessionActions(true);
			itsFilePropertiesAction.setEnabled(true);
			itsShowHistogram.setEnabled(true);
		}//end if
		
		// When the selected panel is not optical, getROIManager returns a fresh empty manager. Its
		// ROI count is then 0, so ROI actions end up disabled.
		if(isROIExist)
		{
			//checking for prescense of roi object.
			int numberOfROI = getROIManager().getRoiList().size();

			if(numberOfROI> 0)
				setEnableStateForROIActions(true);
			else
							setEnableStateForROIActions(false);
		}
		
		
					
		// With ROIs present, normal sessions get both ROI analysis actions. Multiple overlay
		// sessions get only ROI plotting, and the ROI histogram is switched off.
		if(isAnalyze == true)
		{
			//checking for prescense of roi object.
			int numberOfROI = getROIManager().getRoiList().size();
			if(numberOfROI> 0)
        {
					if(ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE && ACTIVE_FRAME.getMVNodeInfo().getNodeSessionType() !=  MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE )
						setEnableStateForROIAnalyzeActions(true);
					else
					{
						itsHistogramOfROIAction.setEnabled(false);
						itsROIPlotSpectrumAction.setEnabled(true);
					}
        }
			else
        setEnableStateForROIAnalyzeActions(false);
	   
		}
   
	}
                   

              
  private void setMultipleOverlayActionState()
  {
    // Requires a selected node in the project tree. With no selection, the cast user object lookup
    // below has no node to read.
    DefaultMutableTreeNode aSelectedTreeNode =
          (DefaultMutableTreeNode)itsProjectGUI.getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
          
    MVNodeInfo aSelectedNodeInfo = (MVNodeInfo)aSelectedTreeNode.getUserObject();
    
    //it is MV node
    if(aSelectedNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE )
    {
      
      // A node that is not a multiple-overlay child passes its parent's ID to the lookup. A child
      // passes its grandparent's ID, one level higher.
      int aMultipeOverlayNodeID;
      //multiple overlay node is not selected
      if(aSelectedNodeInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
      {
        aMultipeOverlayNodeID = DBModuleFactory.getImageModule(). getMultipleOverlayNodeID( ((MVNodeInfo)((DefaultMutableTreeNode)aSelectedTreeNode.getParent()).getUserObject()).getNodeID());  
      }
      else
      {
        //multiple overlay node is selected
        aMultipeOverlayNodeID = DBModuleFactory.getImageModule(). getMultipleOverlayNodeID
            ( ((MVNodeInfo)((DefaultMutableTreeNode)aSelectedTreeNode.getParent().getParent()).getUserObject()).getNodeID());  
      } 
      //if a multiple overlay node already exists below the image node,
      //the multiple overlay action stays disabled
      if(aMultipeOverlayNodeID != -1)
      {
        // A result other than -1 means a multiple overlay node already exists there, so no second
        // one can be started.
        itsMultipleOverlayAction.setEnabled(false);
      }
      else
      {
        itsMultipleOverlayAction.setEnabled(true);
      }
      
    }
    else if(aSelectedNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE)
      itsMultipleOverlayAction.setEnabled(false);
    else
      itsMultipleOverlayAction.setEnabled(false);
  }
  
  
	
	/**
	 * Shared by the optical, empty-optical and multiple-overlay cases to toggle drawing, print,
	 * export image, label color, view and editing actions together.
	 */
	private void setEnableStateForOpticalImage(boolean isEnabled)
	{
			itsDrawAction.setEnabled(isEnabled);
			itsPrintAction.setEnabled( isEnabled );
			itsExportImageAction.setEnabled(isEnabled);
			itsTextOrLabelColorAction.setEnabled(isEnabled);
			setEnableStateForViewActions(isEnabled);
			setEnableStateForImageEditingActions(isEnabled);
	}
	
	public Action getExportImageAction()
	{
		return itsExportImageAction;
	}
	
	public Action getPrintAction()
	{
		return itsPrintAction;
	}
	
	
	/**
	 * Only default and high-resolution image belong to this group. File properties is toggled
	 * separately.
	 */
	public void setEnableStateForViewActions(boolean isEnabled)
	{
			itsDefaultImageAction.setEnabled(isEnabled);
			itsHighResolutionImageAction.setEnabled(isEnabled);
	
	}
	
	/**
	 * Toggles all twelve image editing actions together: zoom, the two flips, the two rotations,
	 * zoom in and out, the four shifts and centering.
	 */
	private void setEnableStateForImageEditingActions(boolean isEnabled)
	{
			itsZoomAction.setEnabled(isEnabled);
			itsFlipVerticalAction.setEnabled(isEnabled);
			itsFlipHorizontalAction.setEnabled(isEnabled);
			itsRotateClockwiseAction.setEnabled(isEnabled);
			itsRotateAntiClockwiseAction.setEnabled(isEnabled);
			itsZoomInAction.setEnabled(isEnabled);
			itsZoomOutAction.setEnabled(isEnabled);
			itsShiftDownAction.setEnabled(isEnabled);
			itsShiftUpAction.setEnabled(isEnabled);
			itsShiftLeftAction.setEnabled(isEnabled);
			itsShiftRightAction.setEnabled(isEnabled);
			itsShiftImageAtCentre.setEnabled(isEnabled);
	
	}
	
	/**
	 * Needs a non-null ACTIVE_FRAME, because its parameter panel is toggled along with bin-size
	 * editing and the four step actions.
	 */
	public void setEnableStateForImageDataActions(boolean isEnabled)
	{
			ACTIVE_FRAME.getImageParametersPanel().setEnabled(isEnabled);
			itsBinSizeEditAction.setEnabled( isEnabled );
			itsDoublePlayBackAction.setEnabled(isEnabled);
			itsDoublePlayForwordAction.setEnabled(isEnabled);
			itsSinglePlayBackAction.setEnabled(isEnabled);
			itsSinglePlayForwordAction.setEnabled(isEnabled);
	}	
	
  /**
   * When a project panel exists, its display-mode panel is toggled along with the two gradient
   * actions.
   */
  public void setEnableStateForColorGradientActions(boolean isEnabled)
  {
		itsColorGradientSelectAction.setEnabled(isEnabled); 
		itsColorGradientInvertColorAction.setEnabled(isEnabled);
		
		if(itsProjectGUI != null)
		{
				itsProjectGUI.getTisssueDisplayModesPanel().setEnabled(isEnabled);
		}
	}
  
  
  /**
   * Remove session is not part of this group and is toggled by its own calls in setActionState.
   */
  private void setEnableStateForSessionActions(boolean isEnabled)
  {
 		itsCreateSessionAction.setEnabled( isEnabled );
		itsRenameSessionAction.setEnabled( isEnabled );
		itsDuplicateSessionAction.setEnabled( isEnabled );
	}
	
  public void setEnableStateForROIActions(boolean isEnabled)
  {
			itsInvertSelectionAction.setEnabled(isEnabled);
			// Masking is enabled only when enabling in frame view and the selected frame is not
			// yet masked. Every other call disables it.
			if( isEnabled && ACTIVE_FRAME.getSelectedTab() == MVInternalFrame.FRAME_VIEW )
      {
				itsROIMaskingAction.setEnabled( !((MVNodeDetailInfo)ACTIVE_FRAME.getMVNodeInfo().getMVNodeDetailInfoMap().get(ACTIVE_FRAME.getFrameViewSelectedFrameNumber())).getFrameViewImageEditingParameters().isROIMasked() ); 
      }
			else
      {
      	itsROIMaskingAction.setEnabled(false);
      }  
			itsRenameLabelAction.setEnabled(isEnabled);
			itsDisplayOptionsAction.setEnabled(isEnabled);
			itsRemoveAction.setEnabled(isEnabled);
			// Merging needs at least two ROIs. For example, one ROI disables merge and two enable
			// it.
			if(isEnabled == true)
      {
				//checking for prescense of roi object.
				int numberOfROI = getROIManager().getRoiList().size();
        if(numberOfROI <= 1)
        	itsMergeAction.setEnabled(false);
        else
        	itsMergeAction.setEnabled(true);
      }
			else
        itsMergeAction.setEnabled(isEnabled);
	}
  
	/**
	 * Print, export image and export image stack are toggled together.
	 */
	private void setEnableStateForExportActions(boolean isEnabled)
	{
			itsPrintAction.setEnabled(isEnabled);	
			itsExportImageAction.setEnabled(isEnabled);
			itsExportImageStackAction.setEnabled(isEnabled);
	}  
  
  /**
   * ROI plot spectrum and ROI histogram are toggled as one pair.
   */
  private void setEnableStateForROIAnalyzeActions(boolean isEnabled)
	{
			itsROIPlotSpectrumAction.setEnabled(isEnabled); 
			itsHistogramOfROIAction.setEnabled(isEnabled);
	}    
	
	/**
	 * Print, export image and file properties are always enabled here, whatever the argument, and
	 * all other bottom-panel actions follow it.
	 */
	public void setEnableStateForBottomPanelActions(boolean isEnabled)
	{
					itsDrawAction.setEnabled(isEnabled);
					itsPrintAction.setEnabled( true );
					setEnableStateForImageDataActions(isEnabled);
					setEnableStateForImageEditingActions(isEnabled);
					setEnableStateForROIActions(isEnabled);
					setEnableStateForImageEditingActions(isEnabled);
					itsTextOrLabelColorAction.setEnabled(isEnabled);
					itsDefaultImageAction.setEnabled(isEnabled);
					itsFilePropertiesAction.setEnabled(true);
					itsExportImageStackAction.setEnabled(isEnabled);
					itsClearImageAction.setEnabled(isEnabled);
					itsExportImageAction.setEnabled(true);
					itsPlotSpectraAction.setEnabled(isEnabled);
					itsShowHistogram.setEnabled(isEnabled);
					setEnableStateForROIAnalyzeActions(isEnabled);
	}
		
	
	/**
	 * Whatever the argument, tab 1 is disabled, the reconstituted-image radio button is disabled
	 * and the optical radio button is selected. Needs a project panel and an active frame.
	 */
	public void setEnableStateForNormalizedImageNode(boolean isEnabled)
	{
			//sets copy, paste, rename session, duplicate session and
			//remove session state for normalized image node
			itsCopyAction.setEnabled(isEnabled);
			itsPasteAction.setEnabled(isEnabled);
			itsRenameSessionAction.setEnabled(isEnabled);
			itsDuplicateSessionAction.setEnabled(isEnabled);
			itsRemoveSessionAction.setEnabled(isEnabled);
			itsProjectGUI.getTisssueDisplayModesPanel().getTabbedPane().setEnabledAt(1,false);
			final ImageParametersPanel aFrameParameterPanel = ACTIVE_FRAME.getImageParametersPanel();
			aFrameParameterPanel.getReconstitutedImageRBtn().setEnabled(false);
			aFrameParameterPanel.getOpticalImageRBtn().setSelected(true);	
	}
  

	// return paste spesific scan action
	public Action getPasteSpecificScanAction()
	{
		// Returns the ordinary paste action, the same instance the edit menu and toolbar use.
		return itsPasteAction;
	}
	
	public StatusBarPanel getStatusBar()
	{
		return itsStatusBar;
	}
	
	public Action getROIMaskingAction()
	{
		return itsROIMaskingAction;
	}
	
	//returns image coregister Action
	public Action getImageCoregisterAction()
	{
		return itsImageCoregisterAction;
	}
	
	//returns clear image action
	public Action getClearImageAction()
	{
		return itsClearImageAction;
	}	
  
  /**
   * The getters for the copied fields return 0 or null until a copy has been made, and again after
   * setCopiedSourceFrameInfo(0).
   */
  public int getCopiedSourceFrameNumber()
  {
    return itsCopiedSourceFrameNumber;
  }
  
  public int getCopiedSourceNodeID()
  {
    return itsCopiedSourceNodeID;
  }
  
  //sets copied source frame info
  public void setCopiedSourceFrameInfo(int theSourceFrameNumber)
  {
    itsCopiedSourceFrameNumber = theSourceFrameNumber;
   
    // Zero is the reset value. All copied fields are cleared, and paste ends disabled through the
    // last line.
    if(theSourceFrameNumber == 0)
    {
      //source frame number 0 means the copied frame info is cleared
      itsCopiedSourceNodeID = 0;
      itsCopiedSourceMVNodeDetailInfo = null;
      isImageCopyForSession = false;
      itsParentOfCopiedSourceNodeID = 0;
    }
    else
    {
      // Needs ACTIVE_FRAME. The node ID and the detail entry for the given frame number are taken
      // from it only when its detail map has at least one entry.
      MVNodeInfo aMVNodeInfo = ACTIVE_FRAME.getMVNodeInfo();
      Map aMVNodeDetailInfoMap = aMVNodeInfo.getMVNodeDetailInfoMap();
      
      if(aMVNodeDetailInfoMap.size() >= 1)
      {
        itsCopiedSourceNodeID = aMVNodeInfo.getNodeID();
        itsCopiedSourceMVNodeDetailInfo = 
        (MVNodeDetailInfo)Utility.createCopyOfObject((MVNodeDetailInfo)aMVNodeDetailInfoMap.get(theSourceFrameNumber));
      }
      
      // Requires a selected node in the project tree, whose parent's node ID is stored as the
      // copied source's parent.
      DefaultMutableTreeNode aSelectedParentNode = (DefaultMutableTreeNode)((DefaultMutableTreeNode)itsProjectGUI.getProjectTreePanel().getProjectTree().getLastSelectedPathComponent()).getParent();
      itsParentOfCopiedSourceNodeID = ((MVNodeInfo)aSelectedParentNode.getUserObject()).getNodeID();
      itsCopiedSourceMVNodeDetailInfo.getFrameViewImageType();
      
      //for updating copy paste actions
      isImageCopyForSession = true;
    }
    
    // Paste enablement always matches the flag after this call: disabled after a reset and enabled
    // after a recorded copy.
    itsPasteAction.setEnabled(isImageCopyForSession);
  }
  
  /**
   * Set only from the project tree selection at copy time, and reset to 0 with the other copied
   * fields.
   */
  public int getParentOfCopiedSourceNodeID()
  {
    return itsParentOfCopiedSourceNodeID;
  }
  
  public MVNodeDetailInfo getCopiedSourceMVNodeDetailInfo()
  {
    return itsCopiedSourceMVNodeDetailInfo;
  }
  
  //returns MultipleOverlayAction 
  public Action getMultipleOverlayAction()
  {
    return itsMultipleOverlayAction;
  }	

}
