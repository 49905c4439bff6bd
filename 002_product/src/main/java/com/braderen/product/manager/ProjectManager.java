/*
 * Manages the life of one desktop imaging project: creating, opening, validating, upgrading,
 * saving, copying under a new name and closing it, and editing its tree of data file, session and
 * multiple overlay nodes. The shared state is itsProjectInfo, which is serialized to the project
 * file, together with the global Database.IS_OPEN_PROJECT flag and TopFrame.ACTIVE_FRAME. Every
 * open path follows the same order: read the project info, point the database at its path and
 * name, validate, open the connection, check the OS and version, then build the GUI in
 * openProject, optionally on a worker thread behind a progress dialog. Tree edits first write the
 * node through the image module of DBModuleFactory, then change the Swing tree model, reselect a
 * node and set the frame's action state so the menus match the new selection.
 */
package com.braderen.product.manager;

import com.braderen.mv.data.GUIConstants;
import com.braderen.mv.data.IActivityConstants;
import com.braderen.mv.data.ImageDataParameters;
import com.braderen.mv.gui.MVInternalFrame;
import com.braderen.mv.gui.OpticalImagePanel;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.DataFileHeaderInfo;
import com.braderen.product.data.FileBundle;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.data.MVNodeDetailInfo;
import com.braderen.product.data.MVNodeInfo;
import com.braderen.product.data.MenuBundle;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.data.ReConstituteImageInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.Database;
import com.braderen.product.database.PAppDataBase;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.utility.PCustomFileFilter;
import com.braderen.product.utility.Utility;
import com.braderen.toolkit300.data.ProgressBarModel;
import com.braderen.toolkit300.utility.PFileChooser;
import com.braderen.toolkit300.utility.ProgressDlg;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

public class ProjectManager 
{
	/**
	 * The project currently created, opened or selected. newProject, the open paths and
	 * setProjectInfo replace it, saveProjectInfo writes it to disk, and the message builders read
	 * its name from it.
	 */
	private ProjectInfo itsProjectInfo;

	private TopFrame itsTopFrame;

	/**
	 * Start folder for the file choosers. It begins at the default path and moves to the parent
	 * folder of each project opened through the chooser or after a save-as.
	 */
	private String itsLastVisitedDir = "";

	/**
	 * Only read by the constructor, to seed itsLastVisitedDir.
	 */
	private String itsDefaultPath;

	/**
	 * When true, opening and exiting run their work on a separate thread while a progress dialog
	 * with no cancel button is shown. When false, the same work runs on the calling thread.
	 */
	private boolean isOpenPrjWithPrgBar = true;
	
	/**
	 * Has two roles: the child index at which a multiple overlay node is inserted under a data
	 * file node, and the frame key under which multiple overlay detail info is stored in node
	 * detail maps.
	 */
	public static final int MULTIPLE_OVERLAY_INDEX = 1;
  
	/**
	 * Starts with no project info, so openProject, saveProjectInfo and the message builders need
	 * newProject, an open path or setProjectInfo to run first.
	 */
	public ProjectManager(TopFrame theTopFrame,String theDefaultPath,boolean theOpenPrjPrgBar)
	{
		itsTopFrame = theTopFrame;
		itsDefaultPath = theDefaultPath;
		itsLastVisitedDir = itsDefaultPath;
		isOpenPrjWithPrgBar = theOpenPrjPrgBar;
	}

	/**
	 * Shows a save dialog and builds a new project at the chosen location: a database folder, a
	 * database stamped with the application version, a serialized project file, a history entry
	 * and the project GUI panel. A chosen file that already exists is refused with a message, and
	 * nothing is created.
	 */
	public void newProject()
	{
		new File(itsLastVisitedDir);

		PFileChooser aNewFileChooser = itsTopFrame.createFileChooser(GUIConstants.NEW_PROJECT_FILECHOOSER,itsLastVisitedDir);

		if(aNewFileChooser.showSaveDialog(itsTopFrame) == PFileChooser.APPROVE_OPTION)
		{
			File aSelFile = aNewFileChooser.getSelectedFile();
			// An existing file at the chosen path counts as a duplicate project, so an existing
			// project is never overwritten by New.
			if (aSelFile.exists())
			{
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showMessageDialog(itsTopFrame,MSGBundle.getValue("DUPLICATE_PROJECT"),PApplication.APP_TITLE,JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				System.gc();
				itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				((JLabel)((JPanel)itsTopFrame.getStatusBar().getComponent(1)).getComponent(0)).setText("");

				// Replaces the current project info before any open project is closed, so later
				// steps, including saveProjectInfo, work on the new project's paths.
				itsProjectInfo = new ProjectInfo(aSelFile,PApplication.APP_EXTN);

				//Create Database Folder structure
				File aDBDir = new File(itsProjectInfo.getDatabasePath());
				// mkdirs creates any missing parent folders too. The database created below lives
				// in this folder.
				aDBDir.mkdirs();

				/** 
				 *  If open project is displayed & then new menu is clicked. 
				 */
				if (Database.IS_OPEN_PROJECT )
				{
					// An open project is closed so that its connection and GUI panel are released
					// before createDatabase and createProjectGUIPanel build the new ones.
					closeProject();
				}
				try 
				{
					// The version passed in is PApplication.VERSION parsed as a float. A VERSION
					// string that does not parse throws NumberFormatException, which the catch
					// below reports like any other creation failure.
					itsTopFrame.getApp().getDataBase().createDatabase(	itsProjectInfo.getDatabasePath(),
							itsProjectInfo.getDatabaseName(),
							Float.parseFloat(PApplication.VERSION));
					
					
					
					// The history entry and file menu are updated before the GUI panel is built,
					// and the project file is written only after the database exists, so a failure
					// in createDatabase leaves no project file behind.
					String aPrjFile = itsProjectInfo.getProjectFile();
					
					itsTopFrame.setTitle(PApplication.APP_TITLE + " - " +aPrjFile);
					itsTopFrame.getApp().getHistory().add(aPrjFile);
					itsTopFrame.updateFileMenu();
					itsTopFrame.createProjectGUIPanel();
					
					saveProjectInfo();
					
					itsTopFrame.setActionState(IActivityConstants.AFTER_CREATE_NEWPROJECT_OR_AFTEROPEN_PROJECT);
				}
				catch (Exception theExcep) 
				{
					// Any failure during creation is reported as an invalid project name for the
					// selected file, and the method returns before the final cursor reset, so that
					// reset is done here as well.
					theExcep.printStackTrace();
					itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
					JOptionPane.showMessageDialog(itsTopFrame,PApplication.APP_NAME+" "+MSGBundle.getValue("INVALID_PRJ_NAME")+" "+aSelFile.getName()+".",PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
					return;
				}
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	/**
	 * Tears down the open project in a fixed order: write the project file, close the database
	 * connection, reset the title and status bar, remove the GUI panel, switch the menus to the
	 * no-project state and close the data file streams. An exception at any step is printed, and
	 * the remaining steps are skipped.
	 */
	public void closeProject()
	{
		try
		{

			// The project file is written while itsProjectInfo still describes the project being
			// closed. Callers that replace itsProjectInfo afterwards rely on this order.
			saveProjectInfo();

			itsTopFrame.getApp().getDataBase().closeConnection();
				
			itsTopFrame.setTitle(PApplication.APP_TITLE);

			itsTopFrame.getStatusBar().setSearchStatusBarLbl("");

			itsTopFrame.removeProjectGUIPanel();

			itsTopFrame.setActionState(IActivityConstants.AFTER_LAUNCHPRODUCT_OR_CLOSEPROJECT);


			((JLabel)((JPanel)itsTopFrame.getStatusBar().getComponent(1)).getComponent(0)).setText("");

			// Data file streams are closed last, after the GUI that reads through them has been
			// removed.
			DBModuleFactory.getDataFileModule().closeAllStream();
		}catch (Exception  e) 
		{
			e.printStackTrace();
		}

	}

	/**
	 * Builds the GUI for a project whose info is already in itsProjectInfo and whose database
	 * connection is already open: every open path in this class calls it only after
	 * openConnection. It loads the project tree, selects and shows the default node, then sets the
	 * action state and the Remove Session enablement from that node's type.
	 */
	public void openProject()
	{

		String aExtension = PApplication.APP_EXTN;
		String aProjectFile = itsProjectInfo.getProjectFile();
			
		// The project is added to the history before the GUI is built, so it stays in the recent
		// list even if building fails later.
		itsTopFrame.getApp().getHistory().add(aProjectFile);
		itsTopFrame.updateFileMenu();
		
		try{
			if (aProjectFile != null ) 
			{
				itsTopFrame.setTitle(PApplication.APP_TITLE + " - " +aProjectFile);
			}
			int aSelRows[] = new int[1];


		}
		catch (Exception  e) 
		{
			e.printStackTrace();
		}
		
		
		//******Build gui ***
		itsTopFrame.createProjectGUIPanel();
		
		// Writes the project file again after the GUI panel exists, so the file on disk matches
		// the info being opened.
		saveProjectInfo();
		//**** prepare image
		DefaultMutableTreeNode aDefaultSelectedTreeNode = itsTopFrame.getProjectGUIPanel().getProjectTreePanel().load();
		
		// load returns the node to show first. Passing it as both arguments selects that node
		// itself.
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aDefaultSelectedTreeNode, aDefaultSelectedTreeNode);
		
		// Every tree node's user object is cast to MVNodeInfo here and in the other tree methods,
		// so the tree must hold only MVNodeInfo objects.
		MVNodeInfo aSelectedNodeInfo = (MVNodeInfo)aDefaultSelectedTreeNode.getUserObject();
		
		itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aSelectedNodeInfo);
		
		// For an image node, the generic image state is set first and then refined by the type of
		// the panel that addToImageWin made active: 2D reconstituted, or optical/EI.
		if(aSelectedNodeInfo.getNodeType()==MVNodeInfo.IMAGE_NODE)
		{
			itsTopFrame.setActionState(IActivityConstants.AFTER_SELECTION_OF_IMAGE_NODE);
			if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_2D )
			{
				itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
			}else if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_OPTICAL
					||((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_EI ){

				itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
			}
			
			// Counts the siblings of the selected session, including the normalized image node and
			// any multiple overlay node, under the same data file node.
			int aSessionCount = ((DefaultMutableTreeNode) itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent()).getParent().getChildCount();
			// A result other than -1 means the data file has a multiple overlay node. That node
			// takes one child slot, so the threshold below is raised by one.
			int aMultipeOverlayNodeID=DBModuleFactory.getImageModule().getMultipleOverlayNodeID(
							((MVNodeInfo)((DefaultMutableTreeNode)aDefaultSelectedTreeNode.getParent()).
							getUserObject()).getNodeID());
			
			// Removing is disabled when too few sessions remain, except for multiple overlay nodes and their children
			if( aSelectedNodeInfo.getNodeSessionType()!=MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE && 
					aSelectedNodeInfo.getNodeSessionType()!=MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE &&
					(((aMultipeOverlayNodeID!=-1)?aSessionCount<=3:aSessionCount<=2)||
					aSelectedNodeInfo.getNodeSessionType()==MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE))
			{
				// Worked example: a data file with Normalized Image and Session 1 has 2 children,
				// which is at most 2, so Remove is disabled. After adding a multiple overlay node
				// it has 3 children, which is at most 3, so Remove stays disabled. The normalized
				// node always disables it, while multiple overlay parent and child nodes always
				// enable it.
				itsTopFrame.getRemoveSessionAction().setEnabled(false);
			}else{
				itsTopFrame.getRemoveSessionAction().setEnabled(true);
			}
			
			
		}else if(aSelectedNodeInfo.getNodeType()==MVNodeInfo.PROJECT_NODE)
		{
			itsTopFrame.setActionState(IActivityConstants.PROJECTNODE_SELECTED);

		}else if(aSelectedNodeInfo.getNodeType()==MVNodeInfo.FOLDER_NODE )
		{
			itsTopFrame.setActionState(IActivityConstants.FOLDERNODE_SELECTED);
		}
		// The cursor is reset here because callers set the wait cursor before opening and return
		// without resetting it.
		itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Lets the user pick a project file and opens it, closing any other open project first.
	 * Picking the project that is already open does nothing. An OS mismatch, an unsupported
	 * version or a declined update closes the connection and returns without building the GUI.
	 */
	public void openFileChooser()
	{

		File aDefaultPath = new File(itsLastVisitedDir);

		// The chooser starts in itsLastVisitedDir, so the folder is created first if it is
		// missing.
		if(!aDefaultPath.exists())
		{
			aDefaultPath.mkdirs();
		}

		PFileChooser fileChooser = itsTopFrame.createFileChooser( GUIConstants.OPEN_PROJECT_FILECHOOSER,itsLastVisitedDir  );
		int choice =  fileChooser.showOpenDialog(itsTopFrame);

		if( choice == PFileChooser.APPROVE_OPTION )
		{

			itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			aDefaultPath = fileChooser.getSelectedFile();

			// A chosen file that does not exist is reported using the path with the application
			// extension appended.
			if (!aDefaultPath.exists())
			{
				itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
				String aMessage = aDefaultPath + "." + PApplication.APP_EXTN + MSGBundle.getValue("FILE_NOT_FOUND");
				JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
				return;

			}else
			{
				// Only an existing file updates the remembered folder, so a failed pick keeps the
				// previous start folder.
				itsLastVisitedDir = aDefaultPath.getParent();

				// With no project open, the project info is read from the chosen file. If reading
				// fails, readProjectInfo returns a fresh info built from the path, so the flow
				// continues either way.
				if (!Database.IS_OPEN_PROJECT) 
				{
					
					itsProjectInfo = readProjectInfo(aDefaultPath.getAbsolutePath());
					itsProjectInfo.setSelectedProject(aDefaultPath);



				}else
				{
					String aOpenedPrj = itsProjectInfo.getProjectFile();

					// Compares absolute paths as plain strings, so the same file reached through a
					// different spelling of the path is treated as another project.
					if(aOpenedPrj.equals(aDefaultPath.getAbsolutePath()))
					{
						itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						return;
					}
					// The open project is closed before its info is replaced, because closeProject
					// writes itsProjectInfo to that project's own file.
					closeProject();

					itsProjectInfo = readProjectInfo(aDefaultPath.getAbsolutePath());
					itsProjectInfo.setSelectedProject(aDefaultPath);

				}
				try
				{
					// The database path and name must be set before validate and openConnection,
					// which act on the database chosen here.
					itsTopFrame.getApp().getDataBase().setDBPathAndName(itsProjectInfo.getDatabasePath(),itsProjectInfo.getDatabaseName());

					boolean isValid = isValidProject();

					if(isValid)
					{
						itsTopFrame.getApp().getDataBase().openConnection();
						
						// A project stored under another OS code is refused with the Mac message
						// whichever OS is involved, and the connection just opened is closed
						// again.
						int aProjOS = itsTopFrame.getApp().getDataBase().getOSName();
						int aCurrOS = PApplication.itsOS;
						
						if ( aProjOS != aCurrOS )
						{
							JOptionPane.showMessageDialog( itsTopFrame, getMacVerErrMsg(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE );
							itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							itsTopFrame.getApp().getDataBase().closeConnection();
							return ;
						}
						
						// Versions are compared as floats for exact equality. Any difference leads
						// either to refusal or to an update offer.
						float aProjVer = itsTopFrame.getApp().getDataBase().getVersion();
						float aCurrAppVer = Float.parseFloat(PApplication.VERSION);

						if(aCurrAppVer != aProjVer)  
						{
							// Only project versions inside the PREV_VERSION_FROM to
							// PREV_VERSION_TO range can be updated. A version outside that range
							// gets the higher-version or lower-version message from
							// getUpdateErrMsg.
							if(aProjVer < PApplication.PREV_VERSION_FROM || aProjVer > PApplication.PREV_VERSION_TO)
							{
								JOptionPane.showMessageDialog(itsTopFrame, getUpdateErrMsg(aCurrAppVer, aProjVer, PApplication.PREV_VERSION_FROM), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
								itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
								itsTopFrame.getApp().getDataBase().closeConnection();
								return;
							}
							
							// Declining closes the connection. Accepting runs updateDB, which
							// copies the old database, updates it and opens the project itself.
							int aOption = JOptionPane.showConfirmDialog(itsTopFrame,createupdateDBMsg(aProjVer),PApplication.APP_TITLE, JOptionPane.YES_NO_OPTION);
							if (aOption == JOptionPane.YES_OPTION)
							{
								updateDB(aProjVer);
							} 
							else
							{
								itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
								itsTopFrame.getApp().getDataBase().closeConnection();
								return;
							}
							// Returns after a successful update without calling openProject again,
							// since updateDB has already opened the project.
							return;
						}
						// Reached only when the OS matches and the versions are equal.
						if(isOpenPrjWithPrgBar)
						{  
							openProjectWithPrgBar();
						}
						else
						{
							openProject();
						}
					}else
					{
						// A failed validate is reported as project-not-found with the chosen path.
						itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
						String aMessage = aDefaultPath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

						JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
						return;

					}

				}catch (Exception theExcep)
				{
					// Any exception in the database steps, including one rethrown from updateDB,
					// is shown as the same project-not-found message.
					itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
					theExcep.printStackTrace();
					String aMessage = aDefaultPath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

					JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
	}


	/**
	 * Opens the project file at a given path, as saveAsProject does for its copy, with no chooser
	 * and no OS or version check. A missing file is created empty first. If a project is open, its
	 * info object is kept and only pointed at the new file.
	 */
	public void openReplacedPrj(String theDefaultPath)
	{

		File aDefaultPath = new File(theDefaultPath);
		try 
		{

			if(!aDefaultPath.exists())
			{
				// Creating the file means the existence check below normally passes. If creation
				// fails, the exception is printed and nothing is opened.
				aDefaultPath.createNewFile();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			return;
		}

		{
			if (!aDefaultPath.exists())
			{
				itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
				String aMessage = aDefaultPath + "." + PApplication.APP_EXTN + MSGBundle.getValue("FILE_NOT_FOUND");
				JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
				return;

			}else
			{
				itsLastVisitedDir = aDefaultPath.getParent();

				// An empty or unreadable file makes readProjectInfo return a fresh info for this
				// path.
				if (!Database.IS_OPEN_PROJECT) 
				{
					itsProjectInfo = readProjectInfo(aDefaultPath.getAbsolutePath());

					itsProjectInfo.setSelectedProject(aDefaultPath);

				}else
				{
					String aOpenedPrj = itsProjectInfo.getProjectFile();
					if(aOpenedPrj.equals(aDefaultPath.getAbsolutePath()))
					{
						itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						return;
					}
					// Unlike openFileChooser, the open project is not closed here and the info is
					// not reread. The current info, with the name saveAsProject set, is pointed at
					// the new file.
					itsProjectInfo.setSelectedProject(aDefaultPath);

				}
				try
				{

					itsTopFrame.getApp().getDataBase().setDBPathAndName(itsProjectInfo.getDatabasePath(),itsProjectInfo.getDatabaseName());

					boolean isValid = isValidProject();

					if(isValid)
					{
						// A failure to open the connection is printed and the method goes on to
						// build the GUI anyway.
						try {
							itsTopFrame.getApp().getDataBase().openConnection();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(isOpenPrjWithPrgBar)
						{
							
							openProjectWithPrgBar();
						}
						else
						{
							openProject();
						}
					}else
					{
						itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
						String aMessage = aDefaultPath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

						JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
						return;

					}

				}catch (Exception theExcep)
				{
					itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
					theExcep.printStackTrace();
					String aMessage = aDefaultPath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

					JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}
	}

	/**
	 * Builds the confirmation text for updating an older project. It names the project file, the
	 * target version and the backup file, whose name is the project name, the backup suffix and
	 * the old version times 100 rounded. For example, a project version of 1.2 gives 120.
	 */
	private String createupdateDBMsg(float theProjVer)
	{
		String aPrjName = itsProjectInfo.getProjectName();

		StringBuffer aMsg = new StringBuffer(MSGBundle.getValue("UPDATE_PRJ_MSG1"));
		aMsg.append(" " + aPrjName + "." + PApplication.APP_EXTN + " ");
		aMsg.append(MSGBundle.getValue("UPDATE_PRJ_MSG2") + " " );
		aMsg.append(PApplication.VERSION + "\n");
		aMsg.append(MSGBundle.getValue("UPDATE_PRJ_MSG3")) ;
		aMsg.append(MSGBundle.getValue("UPDATE_PRJ_MSG4")) ;
		aMsg.append(" " + aPrjName + MSGBundle.getValue("BKUP_PRJ_SUFFIX") + Math.round(theProjVer*100)+ "." + PApplication.APP_EXTN + "." +"\n");
		aMsg.append(MSGBundle.getValue("UPDATE_PRJ_MSG5"));

		return aMsg.toString();
	}

	/**
	 * Chooses the refusal text: a project newer than the application gets the higher-version
	 * message, and anything else, meaning older than the supported range, gets the lower-version
	 * message built from the range's lower bound.
	 */
	private String getUpdateErrMsg(float theCurrAppVer, float theProjVer, float thePrevVer)
	{
		if(theProjVer > theCurrAppVer)
		{
			return getHigherVerErrMsg(theProjVer);
		}
		else
		{
			return getLowerVerErrMsg(thePrevVer);
		}
	}

	/**
	 * Names the project and the application version that wrote it, and tells the user which
	 * version is running now.
	 */
	private String getHigherVerErrMsg(float theNewVer)
	{
		String aPrjName = itsProjectInfo.getProjectName();

		StringBuffer aMsg = new StringBuffer(MSGBundle.getValue("NOT_UPDATE_HIGHER_PRJ_MSG1"));
		aMsg.append(" " + aPrjName + "." + PApplication.APP_EXTN + " ");
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_HIGHER_PRJ_MSG2") + " " );
		aMsg.append(PApplication.APP_NAME + " " + theNewVer  + "."+"\n");
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_HIGHER_PRJ_MSG3") + " " );
		aMsg.append(PApplication.APP_NAME + " " + PApplication.VERSION + " " );
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_HIGHER_PRJ_MSG4") +" ");
		aMsg.append(PApplication.APP_NAME + " " + theNewVer  + ".");

		return aMsg.toString();
	}

	/**
	 * Builds the message for a project too old to update, naming the oldest version the
	 * application can update from.
	 */
	private String getLowerVerErrMsg(float thePrevVer)
	{
		// On Mac OS the text shown is the Mac message instead, the same one used for an OS
		// mismatch.
		if ( PApplication.itsOS == IAppParameters.MAC_OS )
		{
			return getMacVerErrMsg();
		}
		
		String aPrjName = itsProjectInfo.getProjectName();

		StringBuffer aMsg = new StringBuffer(MSGBundle.getValue("CANNOT_UPDATE_PRJ_MSG1"));
		aMsg.append(" " + aPrjName + "." + PApplication.APP_EXTN + " ");
		aMsg.append(MSGBundle.getValue("CANNOT_UPDATE_PRJ_MSG2")+ "\n");
		aMsg.append(PApplication.APP_NAME + " " + thePrevVer );
		aMsg.append(MSGBundle.getValue("CANNOT_UPDATE_PRJ_MSG3")+ "\n");
		aMsg.append(MSGBundle.getValue("CANNOT_UPDATE_PRJ_MSG4")) ;
		aMsg.append(MSGBundle.getValue("CANNOT_UPDATE_PRJ_MSG5")+ " ");
		return aMsg.toString();
	}

	/**
	 * Text shown both when the project's OS code differs from the current one and, on Mac, when a
	 * project is too old to update.
	 */
	private String getMacVerErrMsg()
	{
		String aPrjName = itsProjectInfo.getProjectName();

		StringBuffer aMsg = new StringBuffer(MSGBundle.getValue("NOT_UPDATE_MAC_PRJ_MSG1"));
		aMsg.append(" " + aPrjName + "." + PApplication.APP_EXTN + " ");
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_MAC_PRJ_MSG2") + "\n" );
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_MAC_PRJ_MSG3") + " " );
		aMsg.append(PApplication.APP_NAME + " " + PApplication.VERSION + " " );
		aMsg.append(MSGBundle.getValue("NOT_UPDATE_MAC_PRJ_MSG4"));

		return aMsg.toString(); 
	}

	/**
	 * Upgrades an older project's database and then opens it. A worker thread closes the
	 * connection, copies the old database, reopens it, runs updateDatabase and closes it, while a
	 * progress dialog without a cancel button is shown. A failure in that work is rethrown to the
	 * caller, and the project is not opened.
	 */
	private void updateDB(float theProjVer) throws Exception
	{

		ProgressBarModel aPrgBarModel = new ProgressBarModel();
		aPrgBarModel.setMessage(MSGBundle.getValue("UPDATE_PRJ"));

		// The dialog title comes from MenuBundle, while the other texts here come from MSGBundle.
		final ProgressDlg aDlg = new ProgressDlg(itsTopFrame,aPrgBarModel, MenuBundle.getValue("UPDATE_PRJ_TITLE"), false);
		aDlg.disableCancelBtn();
		// Holds the failure of the update, which the caller reports instead of opening the project.
		final Exception[] aFailure = new Exception[1];

		// The connection is closed around copyOldDB because the copy is made from the database
		// files of this project, and updateDatabase runs on a fresh connection afterwards.
		Thread aThread =new Thread()
		{
			public void run()
			{
				try 
				{
					itsTopFrame.getApp().getDataBase().closeConnection();
					itsTopFrame.getApp().getDataBase().copyOldDB(itsProjectInfo.getDatabasePath(),itsProjectInfo.getDatabaseName(),theProjVer);
					itsTopFrame.getApp().getDataBase().openConnection();
					itsTopFrame.getApp().getDataBase().updateDatabase();
					itsTopFrame.getApp().getDataBase().closeConnection();
				}
				catch (Exception theExcep) {
					theExcep.printStackTrace();
					aFailure[0] = theExcep;
				}
				// setDone is called whether the work succeeded or failed, so the progress dialog
				// always gets its completion signal.
				aPrgBarModel.setDone();
			}
		};

		aThread.start();
		aDlg.showDlg();
		// Read only after showDlg returns, and only the worker writes it.
		if (aFailure[0] != null)
			throw aFailure[0];

		// The connection is opened again on this thread because the worker closed it after the
		// update.
		itsTopFrame.getApp().getDataBase().openConnection();
		String aDBPath = itsTopFrame.getApp().getDataBase().getDBPath();

		// Splits the database path at its last separator. For example, "/data/Study" gives the
		// project name "Study", the folder "/data" and the selected project "/data/Study.mvp".
		String aPrjName = aDBPath.substring(aDBPath.lastIndexOf(File.separator) +1);

		String aPrjPath = aDBPath.substring(0,aDBPath.lastIndexOf(File.separator));

		itsProjectInfo.setProjectName(aPrjName);

		itsProjectInfo.setSelectedProject(new File(aPrjPath + File.separator + aPrjName + ".mvp"));
	
		// Builds the GUI directly on this thread, even when isOpenPrjWithPrgBar is set.
		openProject();
	}

	/**
	 * Opens a project picked from the recent-files menu. It follows the same close, read, validate
	 * and connect steps as openFileChooser, but runs the OS and version checks through
	 * checkAndUpdateProject.
	 */
	public void openFromHistory(ActionEvent theActionEvent)
	{
		itsTopFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The menu item's action command is the key the history uses to find the stored file path.
		String aFilePath = itsTopFrame.getApp().getHistory().getFilePath(theActionEvent.getActionCommand());

		if (!Database.IS_OPEN_PROJECT) 
		{
			File aFile = new File(aFilePath);
			itsProjectInfo = readProjectInfo(aFile.getAbsolutePath());

			itsProjectInfo.setSelectedProject(aFile);

		}else
		{
			String aOpenedPrj = itsProjectInfo.getProjectFile();

			// Compares the stored path string with the open project's path. When they match, the
			// open project is left as it is.
			if(aOpenedPrj.equals(aFilePath))
			{
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			closeProject();

			File aFile = new File(aFilePath);
			itsProjectInfo = readProjectInfo(aFile.getAbsolutePath());
			itsProjectInfo.setSelectedProject(aFile);

		}

		try
		{
			itsTopFrame.getApp().getDataBase().setDBPathAndName(itsProjectInfo.getDatabasePath(),itsProjectInfo.getDatabaseName());

			boolean isValid = isValidProject();

			if(isValid)
			{
				itsTopFrame.getApp().getDataBase().openConnection();
				
				// A false result means the project was refused or declined, with the connection
				// already closed, or was updated and already opened by updateDB. In every case
				// nothing more is done here.
				if (!checkAndUpdateProject())
				{
					return;
				}
				
				if(isOpenPrjWithPrgBar)
				{

				openProjectWithPrgBar();
				}
				else
				{
					openProject();
				}
			}else
			{
				itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
				String aMessage = aFilePath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

				JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
				return;

			}

		}catch (Exception theExcep)
		{
			itsTopFrame.setCursor(new Cursor( Cursor.DEFAULT_CURSOR ));
			theExcep.printStackTrace();
			String aMessage = aFilePath+"\n" + PApplication.APP_NAME +" "+MSGBundle.getValue("PROJECT_NOT_FOUND1")+MSGBundle.getValue("PROJECT_NOT_FOUND2");

			JOptionPane.showMessageDialog(  itsTopFrame ,aMessage  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	}
	/**
	 * Checks the OS and version of the opened project and offers to update an older project.
	 * @return true if the project can be opened as it is
	 * @throws Exception 
	 */
	public boolean checkAndUpdateProject() throws Exception
	{
		// Returns true only when the OS matches and the versions are equal. Every other path shows
		// a dialog and returns false, and each path other than a successful update closes the
		// connection.
		int aProjOS = itsTopFrame.getApp().getDataBase().getOSName();
		int aCurrOS = PApplication.itsOS;
		
		if ( aProjOS != aCurrOS )
		{
			JOptionPane.showMessageDialog( itsTopFrame, getMacVerErrMsg(), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE );
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			itsTopFrame.getApp().getDataBase().closeConnection();
			return false;
		}
		
		float aProjVer = itsTopFrame.getApp().getDataBase().getVersion();
		float aCurrAppVer = Float.parseFloat(PApplication.VERSION);
		
		if(aCurrAppVer != aProjVer)  
		{
			if(aProjVer < PApplication.PREV_VERSION_FROM || aProjVer > PApplication.PREV_VERSION_TO)
			{
				JOptionPane.showMessageDialog(itsTopFrame, getUpdateErrMsg(aCurrAppVer, aProjVer, PApplication.PREV_VERSION_FROM), PApplication.APP_TITLE, JOptionPane.ERROR_MESSAGE);
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				itsTopFrame.getApp().getDataBase().closeConnection();
				return false;
			}
			
			int aOption = JOptionPane.showConfirmDialog(itsTopFrame,createupdateDBMsg(aProjVer),PApplication.APP_TITLE, JOptionPane.YES_NO_OPTION);
			if (aOption == JOptionPane.YES_OPTION)
			{
				updateDB(aProjVer);
			} 
			else
			{
				itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				itsTopFrame.getApp().getDataBase().closeConnection();
				return false;
			}
			// Returns false after an update because updateDB has already opened the project, which
			// keeps the caller from opening it a second time.
			return false;
		}
		return true;
	}
	/**
	 * Replaces the current project info without reading a file or touching the database.
	 */
	public void setProjectInfo(ProjectInfo theProjectInfo){

		itsProjectInfo = theProjectInfo;

	}

	/**
	 * Delegates to the database object's validate, for the path and name last set through
	 * setDBPathAndName.
	 */
	public boolean isValidProject()
	{
		return itsTopFrame.getApp().getDataBase().validate();
	}

	public ProjectInfo getProjectInfo(){
		return itsProjectInfo;
	}

	/**
	 * Serializes itsProjectInfo to its project file, overwriting the file. Any failure, including
	 * a null itsProjectInfo, is printed rather than thrown, so callers such as closeProject and
	 * exitApplication carry on.
	 */
	public void saveProjectInfo()  {
		try {
			String aAdpPrj = itsProjectInfo.getProjectFile();
			ObjectOutputStream aObjectOutputStream;
			aObjectOutputStream = new ObjectOutputStream(new FileOutputStream(aAdpPrj));

			aObjectOutputStream.writeObject(itsProjectInfo);
			aObjectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception theE) {
			theE.printStackTrace();
		}

	}

	/**
	 * Copies the open project under a new name. It checks that neither a folder nor a project file
	 * of that name exists, closes the project, creates the new folder with a log subfolder, copies
	 * the .jds file and the data and optical image folders, then opens the copy through
	 * openReplacedPrj.
	 */
	public void saveAsProject(){
		
		try
		{
			// The source .jds file sits in the project folder, named after the project: <project
			// path>/<name>/<name>.jds.
			String aJDSFile = itsProjectInfo.getProjectPath()+System.getProperty("file.separator")+itsProjectInfo.getProjectName()+System.getProperty("file.separator")+
									itsProjectInfo.getProjectName()+".jds";
			
			// mkdir creates only the last folder, so a remembered folder whose parent is also
			// missing is not created here.
			File aLastJDSFile = new File(itsLastVisitedDir);
		
			if ( !aLastJDSFile.exists() ) 
			{
				aLastJDSFile.mkdir();
			}
				
			// The chooser shows only files with the application extension.
			String[] aStr = {PApplication.APP_EXTN};
			PCustomFileFilter aAlpFileFilter = new PCustomFileFilter(aStr,PApplication.DEFAULT_PATH);
			PFileChooser aFileChooser = itsTopFrame.createFileChooser( 0 , itsLastVisitedDir);
			aFileChooser.setDialogTitle(MSGBundle.getValue("TITLE_SAVE_AS_DIALOG"));
			aFileChooser.removeChoosableFileFilter(aFileChooser.getFileFilter());
			aFileChooser.addChoosableFileFilter(aAlpFileFilter);
			int aOption = aFileChooser.showSaveDialog(itsTopFrame);
			if( aOption == PFileChooser.APPROVE_OPTION )
			{
				File aSelOutputFile = aFileChooser.getSelectedFile();
				
				String aFileName = aSelOutputFile.getName();
					// A typed extension is dropped without regard to case. For "Study." plus the
					// extension, the extension length plus 1 is cut off, which leaves "Study" as
					// the folder and project name.
					if(aFileName.toLowerCase().endsWith("."+ PApplication.APP_EXTN.toLowerCase()))
					{	
						aFileName =  aFileName.substring(0, aFileName.length() - (PApplication.APP_EXTN.length() + 1 ));
					}
				
					String aAbsolutePath = aSelOutputFile.getParent() + System.getProperty("file.separator") + aFileName;
					aSelOutputFile = new File(aAbsolutePath);
					String[] aSiblingFileNames = aSelOutputFile.getParentFile().list();
					// A sibling folder or file with the bare name, compared case-insensitively,
					// blocks the copy because the project folder would collide with it.
					for (int i = 0; i < aSiblingFileNames.length; i++) 
					{
						if(aFileName.equalsIgnoreCase(aSiblingFileNames[i]))
						{				
							JOptionPane.showMessageDialog(  itsTopFrame ,aSelOutputFile.getAbsolutePath() +"."+ PApplication.APP_EXTN + MSGBundle.getValue("PRJ_FILE_EXSIST")  , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
					// A sibling named after the new project file also blocks the copy, with a
					// different message.
					for (int i = 0; i < aSiblingFileNames.length; i++) 
					{
						if((aFileName+"."+PApplication.APP_EXTN).equalsIgnoreCase(aSiblingFileNames[i]))
						{				
							JOptionPane.showMessageDialog(  itsTopFrame ,aSelOutputFile.getAbsolutePath() +"."+ PApplication.APP_EXTN + MSGBundle.getValue("PRJ_FILE_NOT_EXSIST") , PApplication.APP_TITLE ,JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
			    // The project is closed only after both name checks pass. From this point the
			    // original project stays closed whether or not the copy succeeds.
			    closeProject();
				// mkdirs returns false if the folder could not be created, and then the method
				// returns without copying anything.
				if( aSelOutputFile.mkdirs() )
				{
					// Creates the log subfolder inside the new project folder.
					File aFile1 = new File(aAbsolutePath + System.getProperty("file.separator") + "log");
					aFile1.mkdirs();
					
					String aNewJDSFile = aAbsolutePath + System.getProperty("file.separator") + aFileName + ".jds";
					
					aFile1 = new File(aAbsolutePath + System.getProperty("file.separator") + aFileName + ".jds");
					
				       //	Copy the source file
					BufferedInputStream in = new BufferedInputStream(
                   new FileInputStream(aJDSFile));
					BufferedOutputStream out = new BufferedOutputStream(
                   new FileOutputStream(aNewJDSFile));
					
					int aRead = -1;
					
					// Copies one byte per read. Both buffered streams keep this from becoming one
					// file operation per byte.
					while ( (aRead = in.read()) != -1)
					{
						out.write(aRead);
					}
					in.close();
					out.close();
					
					try
					{
						// A failure copying the data or image folders is printed, and the copy is
						// still opened.
						copyDataAndImagesFiles(aAbsolutePath);
					}
					catch(Exception theEx)
					{
						theEx.printStackTrace();
					}
					
					// The new name is set on the current info before openReplacedPrj reuses that
					// info for the project file path built below.
					itsProjectInfo.setProjectName(aFileName);
					
					/** open the replaced project */
				
					openReplacedPrj(aAbsolutePath+"."+PApplication.APP_EXTN);
				}
				else
				{
					return;
				}
			}
			
		}

		catch (IOException io) 
		{
			io.printStackTrace();
		}

	}


	/**
	 * Deserializes the ProjectInfo stored in a project file. Any failure, such as a missing or
	 * empty file, a class outside the allowed packages or an object of another type, falls back to
	 * a new ProjectInfo built from the path, so the method never returns null.
	 */
	public ProjectInfo readProjectInfo(String theProjectPath){

		FileInputStream aFileIn = null;
		try {
			aFileIn = new FileInputStream(theProjectPath);
			ObjectInputStream aInputStream = new ObjectInputStream(aFileIn)
			{
				// Resolves each class named in the stream as usual, then rejects it unless its
				// base type is allowed.
				protected Class<?> resolveClass(ObjectStreamClass theDesc) throws IOException, ClassNotFoundException
				{
					Class<?> aClass = super.resolveClass(theDesc);
					Class<?> aBaseClass = aClass;
					// Array types are unwrapped down to their element type. For example,
					// String[][] is checked as java.lang.String and passes.
					while (aBaseClass.isArray())
					{
						aBaseClass = aBaseClass.getComponentType();
					}
					String aName = aBaseClass.getName();
					// Only primitives and classes in the java. and com.braderen. packages pass.
					// Anything else throws InvalidClassException, which the outer catch turns into
					// the fallback info.
					if (!aBaseClass.isPrimitive() && !aName.startsWith("java.") && !aName.startsWith("com.braderen."))
					{
						throw new InvalidClassException(theDesc.getName(), "Unexpected class in project file");
					}
					return aClass;
				}
			};
			ProjectInfo aProjectInfo = (ProjectInfo)aInputStream.readObject();
			return aProjectInfo;
		} catch (Exception theException) {
			itsTopFrame.getStatusBar().setModeImage("", null);
			return new ProjectInfo(new File(theProjectPath),PApplication.APP_EXTN);
		} finally {
			// Only the file stream is closed here. Closing it also ends the object stream reading
			// from it.
			try {
				if (aFileIn != null)
					aFileIn.close();
			} catch (IOException theCloseExcp) {
				theCloseExcp.printStackTrace();
			}
		}

	}

	/**
	 * Runs openProject on a new thread while a progress dialog with no cancel button is shown.
	 * Exceptions from openProject are printed, and setDone is called either way so the dialog gets
	 * its completion signal.
	 */
	private void openProjectWithPrgBar()
	{

		final ProgressBarModel aProgBarModel = new ProgressBarModel();
		final ProgressDlg aDlg = new  ProgressDlg(itsTopFrame,aProgBarModel, MSGBundle.getValue("OPEN_PRJ_TITLE"),false);
		aProgBarModel.setMessage(MSGBundle.getValue("OPEN_PRJ_MSG"));
		aDlg.disableCancelBtn();
		Thread aThread = new Thread()
		{

			public void run()
			{
				try
				{

					openProject();
				}
				catch (Exception theExcep) 
				{
					theExcep.printStackTrace();
				}
				aProgBarModel.setDone();
			}
		};

		aThread.start();
		aDlg.showDlg();

	}

	/**
	 * Writes the project file, then calls closeOnExit on the database, on a worker thread behind a
	 * progress dialog when isOpenPrjWithPrgBar is set, or directly otherwise. Failures in
	 * closeOnExit are printed and not rethrown.
	 */
	public void exitApplication() throws Exception
	{
		saveProjectInfo();
		if(isOpenPrjWithPrgBar)
		{

			ProgressBarModel aProgBarModel = new ProgressBarModel(1, 10);
			final ProgressDlg aDlg = new ProgressDlg(itsTopFrame,	aProgBarModel, MSGBundle.getValue("CLOSE_PRJ_TITLE"), false);
			aDlg.disableCancelBtn();
			aProgBarModel.setMessage(MSGBundle.getValue("CLOSE_PRJ_MSG"));
			Thread aThread = new Thread()
			{
				public void run()
				{
					try
					{
						itsTopFrame.getApp().getDataBase();
						PAppDataBase.getDatabase().closeOnExit();
					} catch (Exception theExcep)
					{
						theExcep.printStackTrace();

					}

					aProgBarModel.setDone();

				}

			};
			aThread.start();
			aDlg.showDlg();
		}
		else
		{
			try
			{
				itsTopFrame.getApp().getDataBase();
				PAppDataBase.getDatabase().closeOnExit();
			} catch (Exception theExcep)
			{
				theExcep.printStackTrace();

			}
		}

	}
	/**
	 * Copies the stored project identifier into the "project.identifier" system property. A null
	 * identifier throws a plain Exception, and the property is left unchanged.
	 */
	protected void setProjectIdentifer() throws Exception
	{
		String aPrjIdentifier = DBModuleFactory.getProjectModule().getProjectIdentifier();

		if(aPrjIdentifier == null)
		{
			throw new Exception();
		}

		System.setProperty("project.identifier", aPrjIdentifier);

	}
	/**
	 * Builds a project identifier from the project name and a random number, creates a folder with
	 * that name under the proxy files folder in the working directory, and stores the identifier
	 * in the "project.identifier" system property.
	 */
	public void createProjectIdentifer(String theProjName)
	{

		String aPrjIdentifier =  theProjName;
		 String  aFileSep = System.getProperty("file.separator");

		// Trimming and replacing spaces happen only when the name contains a space. For example,
		// "My Project" becomes "My_Project", while a name without spaces is kept as it is.
		if(aPrjIdentifier.indexOf(' ') !=-1)
		{
			aPrjIdentifier = aPrjIdentifier.trim();
			aPrjIdentifier = aPrjIdentifier.replace(' ', '_');
		}
		aPrjIdentifier += "_";

		// Math.random() times 1000, cast to int, gives 0 to 999. For example, "My_Project" becomes
		// "My_Project_417".
		int aSerNo = (int)(Math.random()*1000);
		aPrjIdentifier += aSerNo ;

		File aTempFile = new File(System.getProperty("user.dir")+aFileSep+FileBundle.getValue("PROXY_FILES_FOLDER")+aFileSep+aPrjIdentifier);

		// On a collision a second random number is appended, once. For example, "My_Project_417"
		// becomes "My_Project_41752". The new name is not checked again.
		if(aTempFile.exists())	
		{
			aSerNo = (int)(Math.random()*1000);
			aPrjIdentifier += aSerNo ;
			aTempFile = new File(System.getProperty("user.dir")+aFileSep+FileBundle.getValue("PROXY_FILES_FOLDER")+aFileSep+aPrjIdentifier);
		}

		// The folder is created whether or not the retry produced a name that is still free.
		aTempFile.mkdirs();

		System.setProperty("project.identifier", aPrjIdentifier);
	}

	/**
	 * Adds a data file node with its normalized image node and first session node to the project tree.
	 * @return the node info of the created session
	 */
	public MVNodeInfo addImageToTree(File theSelectedFile,int theDataFileNo,ReConstituteImageInfo theReConstituteImageInfo,DataFileHeaderInfo theDataFileHeaderInfo)
	{
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getSelectionPath();  
		// The selected node can be the project node, a data file (folder) node or a session
		// (image) node. The steps below climb from it to the project node that receives the new
		// data file.
		DefaultMutableTreeNode	aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();

		//If a data file node or one of its child nodes is selected, move up to the project node
		if ( aNodeInfo.getNodeType() == MVNodeInfo.FOLDER_NODE )
		{
			aSelectedNode = (DefaultMutableTreeNode) aSelectedNode.getParent();
		}else if ( aNodeInfo.getNodeType() == MVNodeInfo.IMAGE_NODE )
		{
			// A session node sits two levels below the project: project, then data file, then
			// session. Climbing twice reaches the project node.
			aSelectedNode = (DefaultMutableTreeNode) aSelectedNode.getParent();
			aSelectedNode = (DefaultMutableTreeNode)aSelectedNode.getParent();
		}	

		// Each of the three new nodes takes a fresh ID from nextNodeID, and each node's parent ID
		// is the ID of the tree node it is inserted under.
		int aNextNodeId = DBModuleFactory.getImageModule().nextNodeID();
		int aParentNodeID = ((MVNodeInfo)aSelectedNode.getUserObject()).getNodeID(); 

		MVNodeInfo aNewNodeInfo = null;
		
		//Create and insert Data File Node
		String aNodeName = theDataFileHeaderInfo.getDataFileName();
		
		// The node's label is the data file name plus ".img" for the MSI format, or ".imzml" for
		// any other format.
		if ( theDataFileHeaderInfo.getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT)
		{
			aNodeName += ".img";
		}
		else
		{
			aNodeName += ".imzml";
		}
		
		aNewNodeInfo = new MVNodeInfo(theDataFileHeaderInfo,aNodeName,aNextNodeId,aParentNodeID,MVNodeInfo.FOLDER_NODE );
		// The node is written through the image module before it is put into the tree model, so
		// the database already holds every node that is shown.
		DBModuleFactory.getImageModule().addNodeInfo(aNewNodeInfo);

		// Created with allowsChildren true, because the normalized image and session nodes go
		// under it.
		DefaultMutableTreeNode aNewDataNode = new DefaultMutableTreeNode(aNewNodeInfo,true);
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aNewDataNode,aSelectedNode,aSelectedNode.getChildCount());

		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedNode, aNewDataNode);

		// From here on the new data file node is the parent, so the normalized image and Session 1
		// become its first two children, at indexes 0 and 1.
		aSelectedNode = aNewDataNode;

		//Create and insert Reconstituted Node
		aNextNodeId = DBModuleFactory.getImageModule().nextNodeID();
		aParentNodeID = ((MVNodeInfo)aSelectedNode.getUserObject()).getNodeID(); 
		aNewNodeInfo = null;

		// The normalized image node has the NORMALIZED session type, which keeps Remove Session
		// disabled when it is selected in openProject.
		aNewNodeInfo = new MVNodeInfo(theDataFileHeaderInfo,"Normalized Image",aNextNodeId,aParentNodeID,MVNodeInfo.IMAGE_NODE,theReConstituteImageInfo,MVNodeInfo.NORMALIZED_IMAGE_SESSION_NODE);
		DBModuleFactory.getImageModule().addNodeInfo(aNewNodeInfo);

		aNewDataNode = new DefaultMutableTreeNode(aNewNodeInfo,false);
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aNewDataNode,aSelectedNode,aSelectedNode.getChildCount());
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedNode, aNewDataNode);

		//Create and insert Session Node
		aNextNodeId = DBModuleFactory.getImageModule().nextNodeID();
		aParentNodeID = ((MVNodeInfo)aSelectedNode.getUserObject()).getNodeID(); 
		aNewNodeInfo = null;
		// The first session is named "Session 1". createNewSession numbers later sessions by
		// counting these children.
		aNewNodeInfo = new MVNodeInfo(theDataFileHeaderInfo,"Session 1",aNextNodeId,aParentNodeID,MVNodeInfo.IMAGE_NODE,theReConstituteImageInfo,MVNodeInfo.IMAGE_SESSION_NODE);
		DBModuleFactory.getImageModule().addNodeInfo(aNewNodeInfo);

		aNewDataNode = new DefaultMutableTreeNode(aNewNodeInfo,false);
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aNewDataNode,aSelectedNode,aSelectedNode.getChildCount());
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedNode, aNewDataNode);


		// With only the normalized image and Session 1 under the data file, Remove is disabled,
		// which matches the at-most-2 rule in openProject.
		if ( ((MVNodeInfo)aNewDataNode.getUserObject()).getNodeType() == MVNodeInfo.IMAGE_NODE )
		{
			itsTopFrame.getCreateSessionAction().setEnabled(true);
			itsTopFrame.getRenameSessionAction().setEnabled(true);
			itsTopFrame.getDuplicateSessionAction().setEnabled(true);
			itsTopFrame.getRemoveSessionAction().setEnabled(false);
		}

		// Returns the info of the Session 1 node, the one left selected.
		return aNewNodeInfo;
	}

	/**
	 * Adds a new session under the data file of the selected session. Its image parameters are
	 * copied from the active frame, or from the multiple overlay detail info when the selection is
	 * the multiple overlay parent, and then reset to their minimum values. The node is stored,
	 * inserted last and shown.
	 */
	public void createNewSession()
	{
		DefaultMutableTreeNode aSelectedParentNode = null;

		// The selection must be a session-level image node. Its parent is taken below as the data
		// file node.
		aSelectedParentNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedParentNode.getUserObject();
		
		// The ID is taken before the name is chosen. A name is always found, so the ID is always
		// used.
		int aNextNodeId = DBModuleFactory.getImageModule().nextNodeID();
		
		aSelectedParentNode = (DefaultMutableTreeNode)aSelectedParentNode.getParent();
		
		int aParentNodeID = ((MVNodeInfo)aSelectedParentNode.getUserObject()).getNodeID(); 
		
		String aNewSessionID = null;
		int aNextChildCounter = 0;

		boolean isNewSessionIDCorrect = false;
		boolean isRenameOperation =false;
		
		// One child is the normalized image node, and a multiple overlay node takes another, so
		// what is left counts the sessions.
		int aSessionCount =  aSelectedParentNode.getChildCount()-1;
		
		if(DBModuleFactory.getImageModule().getMultipleOverlayNodeID(aParentNodeID)!=-1)
		{
			aSessionCount--;
		}
		
		// Names are tried in increasing order with no message, because isRenameOperation is false.
		// For example, with Normalized Image, Session 1 and Session 3, the count is 2 and "Session
		// 3" is taken, so the new session is "Session 4".
		while(!isNewSessionIDCorrect)
		{
			aNewSessionID = "Session "+(aSessionCount+(++aNextChildCounter));
			
			isNewSessionIDCorrect = validateNewSessionName(aNewSessionID,aSelectedParentNode,isRenameOperation);

		}
		
		if(isNewSessionIDCorrect)
		{

			MVNodeInfo aNewNodeInfo = null;
			ImageDataParameters aImageDataParameters = null;
			// For a multiple overlay parent, the parameters come from the detail map of the data
			// file node's first child, at key MULTIPLE_OVERLAY_INDEX.
			if(aNodeInfo.getNodeSessionType() != MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE){
				aImageDataParameters = (ImageDataParameters)Utility.createCopyOfObject(TopFrame.ACTIVE_FRAME.getImageDataParametersForReConstitutedImage());
			}else{
				
				Map aMVNodeDetailInfoMap = DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(((MVNodeInfo)((DefaultMutableTreeNode)aSelectedParentNode.getChildAt(0)).getUserObject()).getNodeID());
				aImageDataParameters = (ImageDataParameters)Utility.createCopyOfObject(((MVNodeDetailInfo)aMVNodeDetailInfoMap.get(MULTIPLE_OVERLAY_INDEX)).getReConstituteImageInfo().getImageDataParameters());
			}
			// The resets below are applied to the object returned by createCopyOfObject, not to
			// the object they were read from.
			aImageDataParameters.setColorGradientCode(0);
			aImageDataParameters.setInvertColorGradient(false);
			aImageDataParameters.setMZCurrentValue(aImageDataParameters.getMZMinValue());
			aImageDataParameters.setMZDefaultValue(aImageDataParameters.getMZMinValue());
			aImageDataParameters.setLastTraversedMbyZValue(aImageDataParameters.getMZMinValue());
			aImageDataParameters.setBinSizeCurrentvalue(aImageDataParameters.getBinSizeMinValue());
			aImageDataParameters.setLastTraversedMbyZIndex(0);
			// Builds the image info for the lowest m/z value from the reset parameters. This is
			// the image the new session shows first.
			ReConstituteImageInfo aReConstituteImageInfo = itsTopFrame.getMVImageManager().prepareDataForForLowestMbyValue(aImageDataParameters);

			// Keeps the selected session's data file header and uses the data file node's ID as
			// the parent ID.
			aNewNodeInfo = new MVNodeInfo(aNodeInfo.getDataFileHeaderInfo(),aNewSessionID,aNextNodeId,aParentNodeID,MVNodeInfo.IMAGE_NODE,aReConstituteImageInfo,MVNodeInfo.IMAGE_SESSION_NODE);
			DBModuleFactory.getImageModule().addNodeInfo(aNewNodeInfo);

			DefaultMutableTreeNode aNewDataNode = new DefaultMutableTreeNode(aNewNodeInfo,false);
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aNewDataNode,aSelectedParentNode,aSelectedParentNode.getChildCount());
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedParentNode, aNewDataNode);

			// The new session is shown as a 2D reconstituted image and can be removed, because the
			// data file now has at least one other session.
			itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aNewNodeInfo);
			itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
			itsTopFrame.getRemoveSessionAction().setEnabled(true);
		}
	}

	/**
	 * Asks for a new name for the selected session until it is valid, then writes it to the
	 * database, to the node info and to the tree.
	 */
	public void renameSession()
	{
		DefaultMutableTreeNode aSelectedNode = null;
		aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();
		DefaultMutableTreeNode aSelectedParentNode = null;
	
		aSelectedParentNode = (DefaultMutableTreeNode)aSelectedNode.getParent();

		String aNewSessionID = null;

		boolean isNewSessionIDCorrect = false;
		boolean isRenameOperation =true;
		String aPreviousName = aNodeInfo.getName();

		while(!isNewSessionIDCorrect)
		{
			// The dialog is pre-filled with the current name. Cancel returns null.
			aNewSessionID = JOptionPane.showInputDialog(itsTopFrame,"Enter new session name",aNodeInfo.getName());
			
			// Cancelling or keeping the same name leaves everything unchanged. An empty, too long
			// or duplicate name shows an error and asks again.
			if(aNewSessionID == null)
			{	
				return;
			}else if(aPreviousName.equals(aNewSessionID))
			{
				return;
			}
			
			isNewSessionIDCorrect = validateNewSessionName(aNewSessionID,aSelectedParentNode,isRenameOperation);

		}
		if(isNewSessionIDCorrect)
		{
			// The database is updated first, then the in-memory node, whose toString supplies the
			// label shown after the reload.
			DBModuleFactory.getImageModule().updateNodeName(aNodeInfo.getNodeID(),aNewSessionID);

			aNodeInfo.setName(aNewSessionID);

			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedParentNode, aSelectedNode);
		}
	}
	/**
	 * Copies the selected session under a name the user confirms. Each frame's optical and overlay
	 * image files are copied to new numbered files so the copy does not share them, and the copy
	 * is then stored with a new ID, inserted last under the same data file and shown.
	 */
	public void duplicateSession()
	{
		DefaultMutableTreeNode aSelectedNode = null;
		aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();
		DefaultMutableTreeNode aSelectedParentNode = null;

		aSelectedParentNode = (DefaultMutableTreeNode)aSelectedNode.getParent();

		String aDuplicateNewSessionID = ((MVNodeInfo)aSelectedNode.getUserObject()).getName();

		boolean isRenameOperation =true;
		boolean isNewSessionIDCorrect = false;


		while(!isNewSessionIDCorrect)
		{
			// An empty entry from the last prompt has already been rejected by validation, so the
			// proposal restarts from the source session's name.
			if(aDuplicateNewSessionID.trim().length()==0)
			{
				aDuplicateNewSessionID = ((MVNodeInfo)aSelectedNode.getUserObject()).getName();
			}
			// Each prompt proposes the last entry plus "_Copy". For example, "Session 1" is
			// proposed as "Session 1_Copy", and if that name is taken, the next proposal is
			// "Session 1_Copy_Copy".
			aDuplicateNewSessionID +="_Copy";

			aDuplicateNewSessionID = JOptionPane.showInputDialog(itsTopFrame,"Enter duplicate session name",aDuplicateNewSessionID);

			if(aDuplicateNewSessionID == null)
			{	
				return;
			}
			isNewSessionIDCorrect = validateNewSessionName(aDuplicateNewSessionID,aSelectedParentNode,isRenameOperation);
		}
		
		// The detail map whose image paths are changed below belongs to this copy, and only the
		// copy is stored.
		MVNodeInfo aNewNodeInfo =(MVNodeInfo)Utility.createCopyOfObject(aNodeInfo);

		//Copy each frame's optical image and overlay image to new files for the duplicate
		
		Iterator<Integer> aItr = aNewNodeInfo.getMVNodeDetailInfoMap().keySet().iterator();

		MVNodeDetailInfo aMVNodeDetailInfo = null;
		String aOpticalImageFolderPath = itsProjectInfo.getProjectPath()+System.getProperty("file.separator")+itsTopFrame.getProjectManager().getProjectInfo().getProjectName()+System.getProperty("file.separator")+MVFileBundle.getValue("OPTICAL_IMAGES_DIR");

		File aOpticalImagesFolder = new File(aOpticalImageFolderPath);

		String aFileFormat = null;
		String aSourcePath = null;

		if(!aOpticalImagesFolder.exists())
		{
			aOpticalImagesFolder.mkdir();
		}

		// Numbering starts after the number of entries already in the folder. For example, with 7
		// entries the first copy is "image_8" plus the source's extension, and each copy raises
		// the number by 1.
		int aNextLength = aOpticalImagesFolder.listFiles().length+1;

		while(aItr.hasNext())
		{

			int aFrameNumber = aItr.next();

			aMVNodeDetailInfo = (MVNodeDetailInfo)aNewNodeInfo.getMVNodeDetailInfoMap().get(aFrameNumber);

			if( aMVNodeDetailInfo.getOverlayImagePath() != null)
			{
				// The overlay is copied first: a reconstituted frame has no optical image and
				// is skipped below, but its overlay must not stay shared with the source.
				String aOverlaySourcePath = aOpticalImageFolderPath + System.getProperty("file.separator") + aMVNodeDetailInfo.getOverlayImagePath();

				aFileFormat = aOverlaySourcePath.substring(aOverlaySourcePath.lastIndexOf("."));

				String aOverlayTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_" + aNextLength + aFileFormat;

				Utility.copyFile(aOverlaySourcePath,aOverlayTargetFilePath );
				
				aOverlayTargetFilePath = "image_" + aNextLength + aFileFormat;
				aMVNodeDetailInfo.setOverlayImagePath(aOverlayTargetFilePath);

				aNextLength++;
			}

			// A multi-view optical image takes precedence over a frame-view one. A frame with
			// neither has no optical file to copy.
			if( aMVNodeDetailInfo.getMultiViewOpticalImagePath() != null )
			{
				aSourcePath = aMVNodeDetailInfo.getMultiViewOpticalImagePath();
			}
			else if(aMVNodeDetailInfo.getFrameViewOpticalImagePath() != null)
			{
				aSourcePath = aMVNodeDetailInfo.getFrameViewOpticalImagePath();
			}
			else
			{
				continue;
			}

			// Stored image paths are names relative to the optical images folder and are joined to
			// it here.
			aSourcePath = aOpticalImageFolderPath + System.getProperty("file.separator") + aSourcePath;

			// The extension includes its dot, for example ".png", and is reused for the target
			// name.
			aFileFormat = aSourcePath.substring(aSourcePath.lastIndexOf("."));

			String aTargetFilePath = aOpticalImageFolderPath + System.getProperty("file.separator") + "image_" + aNextLength + aFileFormat;
			Utility.copyFile(aSourcePath,aTargetFilePath );

			// The node keeps only the relative file name, matching how the source paths were
			// stored.
			aTargetFilePath = "image_" + aNextLength + aFileFormat;

			aNextLength++;

			if( aMVNodeDetailInfo.getMultiViewOpticalImagePath() != null) {
				aMVNodeDetailInfo.setMultiViewOpticalImagePath(aTargetFilePath, aMVNodeDetailInfo.getMultiViewOpticalImageEditingParameters().getImageName());

			}
			else if( aMVNodeDetailInfo.getFrameViewOpticalImagePath() != null) {
				aMVNodeDetailInfo.setFrameViewOpticalImagePath(aTargetFilePath);
			}
		}

		// Only the name and node ID are set on the copy. Its parent ID and header come from the
		// source session's info.
		int aNextNodeId = DBModuleFactory.getImageModule().nextNodeID();

		aNewNodeInfo.setName(aDuplicateNewSessionID);
		aNewNodeInfo.setNodeID(aNextNodeId);

		DBModuleFactory.getImageModule().addNodeInfo(aNewNodeInfo);

		DefaultMutableTreeNode aNewDataNode = new DefaultMutableTreeNode(aNewNodeInfo,false);
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aNewDataNode,aSelectedParentNode,aSelectedParentNode.getChildCount());
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedParentNode, aNewDataNode);

		itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aNewNodeInfo);

		// The action state follows the type of the panel that addToImageWin made active for the
		// copy.
		if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_2D){
			itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
		}else if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_OPTICAL){
			itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
		}
		itsTopFrame.getRemoveSessionAction().setEnabled(true);
	}

	
	/**
	 * Removes the selected session node.
	 * @return the parent node ID of the removed session, or -1 if nothing was removed or the node was not a session
	 */
	public int removeSession()
	{
		// Stays -1 unless a session node is actually removed, in which case it becomes the removed
		// node's parent ID.
		int aParentIdOfChildRemovingNodeID =-1;
		
		DefaultMutableTreeNode aSelectedNode = null;
		aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();
		DefaultMutableTreeNode aSelectedParentNode = null;

		// Project and data file nodes are never removed here.
		if(aNodeInfo.getNodeType()==MVNodeInfo.PROJECT_NODE || aNodeInfo.getNodeType()==MVNodeInfo.FOLDER_NODE)	
		{
			return aParentIdOfChildRemovingNodeID;
		}
		else if(aNodeInfo.getNodeType()==MVNodeInfo.IMAGE_NODE)
		{
			aSelectedParentNode = (DefaultMutableTreeNode)aSelectedNode.getParent();
			
			// The last remaining child of a node is never removed.
			if(aSelectedParentNode.getChildCount() == 1)
			{
				return aParentIdOfChildRemovingNodeID;
			}
			
			// Removing a multiple overlay parent first removes its children's stored info.
			if(aNodeInfo.getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE)
			{
				DBModuleFactory.getImageModule().removeMultipleOverlayChildNodeInfo(aNodeInfo.getNodeID());
			}
			
			// For project and folder nodes the method has already returned, so from here on
			// aSelectedParentNode is set.
			aParentIdOfChildRemovingNodeID = aNodeInfo.getParentNodeID();
		}

		//Remove session information from the database
		DBModuleFactory.getImageModule().removeNodeInfo(aNodeInfo.getNodeID());

		//If the removed session is the copied source, reset the copied source info
		if( aNodeInfo.getNodeID() == itsTopFrame.getCopiedSourceNodeID())
		{
			// Clears the copied-source record when it points at the removed session.
			itsTopFrame.setCopiedSourceFrameInfo(0);
		}
		
		// The node is detached from the model before the checks below, so counts and scans see
		// only the remaining children.
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().removeNodeFromParent(aSelectedNode);
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();

		// One child left means nothing more can be removed under this parent.
		if(aSelectedParentNode.getChildCount() == 1)
		{
			 itsTopFrame.getRemoveSessionAction().setEnabled(false);
		}

		// When the removed node was a multiple overlay child, the parent's reference frame type
		// may need to change to match the remaining children.
		if( ((MVNodeInfo)aSelectedNode.getUserObject()).getNodeSessionType() == MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE)
		{
			Map aParentMultipleOverlayMap=DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(aNodeInfo.getParentNodeID());
			int aKeyFrameNum=MULTIPLE_OVERLAY_INDEX;
			MVNodeDetailInfo aParentMVNodeDetailInfo= (MVNodeDetailInfo) aParentMultipleOverlayMap.get(aKeyFrameNum);
			/**
			 * If parent Reference image is Reconstituted
			 */
			if(aParentMVNodeDetailInfo.getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE)
			{
				/**
				 *If removing session Reference child Reconstituted
				 */
				if(( (MVNodeDetailInfo)	aNodeInfo.getMVNodeDetailInfoMap().get(aKeyFrameNum)).getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE)
				{
					boolean isReconstituteChildExist = false;
					// Looks for any remaining child whose reference frame, read from the database,
					// is reconstituted.
					for (int aChildIndex = 0; aChildIndex < aSelectedParentNode.getChildCount();aChildIndex++)
					{
						Map aChildMultipleOverlayMap=DBModuleFactory.getImageModule().getChildNodeDetailInfoMap(((MVNodeInfo)((DefaultMutableTreeNode) aSelectedParentNode.getChildAt(aChildIndex)).getUserObject()).getNodeID());
						if(((MVNodeDetailInfo)	aChildMultipleOverlayMap.get(aKeyFrameNum)).getFrameViewImageType() == MVNodeDetailInfo.RECONSTITUTEDIMAGE)
						{
							isReconstituteChildExist =true;
							break;
						}
					}
					if(!isReconstituteChildExist)
					{
						// With no reconstituted child left, the parent's reference frame switches
						// to EIIMAGE and is written back under key MULTIPLE_OVERLAY_INDEX.
						aParentMVNodeDetailInfo.setFrameViewImageType(MVNodeDetailInfo.EIIMAGE);
						aParentMultipleOverlayMap.put(aKeyFrameNum,aParentMVNodeDetailInfo);
						MVNodeInfo aParentMVNodeInfo=(MVNodeInfo)aSelectedParentNode.getUserObject();
						aParentMVNodeInfo.setMVNodeDetailInfoMap(aParentMultipleOverlayMap);
						DBModuleFactory.getImageModule().updateNodeDetailInfo(aParentMVNodeInfo, aKeyFrameNum);
					}
				}
					
			}
		}
		
		// Selects and shows the first leaf under the parent that lost the node.
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedParentNode, aSelectedParentNode.getFirstLeaf());
		itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, (MVNodeInfo)aSelectedParentNode.getFirstLeaf().getUserObject());

		// If that parent is the multiple overlay node, Remove is disabled and the multiple overlay
		// state is set.
		if(((MVNodeInfo)aSelectedParentNode.getUserObject()).getNodeSessionType()==MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE)
		{
			itsTopFrame.getRemoveSessionAction().setEnabled(false);
			itsTopFrame.setActionState(IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED);
		}
		else if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_2D)
		{
			itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
		}
		return aParentIdOfChildRemovingNodeID;
	}

	/**
	 * Checks a proposed session name and returns false when it is blank, longer than
	 * MAX_NODENAME_LENGTH, or equal, case-sensitively, to the label of a node under the given
	 * parent. The duplicate message appears only when isRenameOperation is true.
	 */
	private boolean validateNewSessionName(String theNewSessionID,DefaultMutableTreeNode theSelectedParentNode,boolean isRenameOperation)
	{
		boolean isValidName =true;

		// A name made only of spaces counts as empty.
		if (theNewSessionID.trim().length()==0){
			JOptionPane.showMessageDialog(itsTopFrame,MSGBundle.getValue("EMPTY_RENAMED_SESSION_ID_ERROR"),PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The limit applies to the untrimmed name, so leading and trailing spaces count toward it.
		if (theNewSessionID.length()>IAppParameters.MAX_NODENAME_LENGTH){
			JOptionPane.showMessageDialog(itsTopFrame,MSGBundle.getValue("SESSION_ID_LENGTH_EXCEEDS_ERROR"),PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
			return false;
		}

		
		// A breadth-first walk covers every level under the parent, so multiple overlay children
		// are also compared.
		Enumeration aChildNodes = theSelectedParentNode.breadthFirstEnumeration();
		
		DefaultMutableTreeNode aSessionNode = null;
		int aImgNameIndex=0;

		// The first element of the enumeration is the parent itself and is skipped
		while(aChildNodes.hasMoreElements())
		{
			
			aSessionNode = (DefaultMutableTreeNode)aChildNodes.nextElement();
			// On the first pass a second element is read, which skips the parent itself. After
			// that, one node is read per pass.
			if(aImgNameIndex==0)
			{
				aSessionNode = (DefaultMutableTreeNode)aChildNodes.nextElement();
			}
			aImgNameIndex=-1;
			// Compares with each node's label, which comes from toString on its user object.
			if(theNewSessionID.equals(aSessionNode.getUserObject().toString()))
			{
				isValidName = false;
			}
		}


		// When isRenameOperation is false, as in createNewSession, no message is shown, so the
		// caller can try another name silently.
		if(isRenameOperation && !isValidName)
		{
			JOptionPane.showMessageDialog(itsTopFrame,MSGBundle.getValue("DESIRED_RENAMED_SESSION_ID_EXIST_ERROR"),PApplication.APP_TITLE,JOptionPane.ERROR_MESSAGE);
		}

		return isValidName;
	}

	/**
	 * Copies the plain files of the imaging data folder and then the optical images folder from
	 * the open project's folder into the same-named folders under the new project path. Subfolders
	 * are not copied.
	 */
	private void copyDataAndImagesFiles(String theAbsolutePath) throws Exception
	{
		String aFolderName = null;
		String aSorceFileName = null;

		// The folder names come from MVFileBundle and are the same for the source and the target.
		String[] aSourceFolderNames = {MVFileBundle.getValue("IMAGING_DATA_FILES_FOLDER"),
				MVFileBundle.getValue("OPTICAL_IMAGES_DIR")};

		File aSourceFolder = null;
		File aDestinationFolder = null;
		File[] aListOfFiles = null;


		for (int aFolderIndex = 0; aFolderIndex < aSourceFolderNames.length; aFolderIndex++) {

			aFolderName = aSourceFolderNames[aFolderIndex];

			String aSourceFolderPath = itsProjectInfo.getProjectPath()+System.getProperty("file.separator")+itsProjectInfo.getProjectName()+System.getProperty("file.separator")+aFolderName;

			aSourceFolder = new File(aSourceFolderPath);
			aDestinationFolder = new File(theAbsolutePath+ System.getProperty("file.separator") + aFolderName);

			// A file in the place of the target folder is deleted, but no folder is then created
			// in its place. A missing folder is created.
			if( aDestinationFolder.exists()) {

				if( aDestinationFolder.isFile())
				{
					aDestinationFolder.delete();
				}
			}
			else {
				aDestinationFolder.mkdir();
			}

			aListOfFiles = aSourceFolder.listFiles();


			// listFiles returns null when the source folder is missing or cannot be read. The
			// method then returns, which also skips any later folder.
			if(aListOfFiles== null)
			{
				return;
			}

			for(int i = 0; i < aListOfFiles.length; i++)
			{
				// Only regular files are copied. Each keeps its name in the target folder.
				if(aListOfFiles[i].isFile())
				{
					aSorceFileName = aListOfFiles[i].getName();

					String aNewFile = aDestinationFolder
							+ System.getProperty("file.separator")
							+ aSorceFileName;

					Utility.copyFile(aListOfFiles[i].getAbsolutePath(), new File(aNewFile).getAbsolutePath());

				}
			}
		}
	}

	/**
	 * After confirmation, removes the data file that owns the selected node, with all its
	 * sessions, from the database and the tree, closes the active image frame and selects another
	 * node. Nothing happens for the project node or when the user declines.
	 */
	public void removeImageFromTree()
	{
		DefaultMutableTreeNode aSelectedNode = null;
		aSelectedNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();

		// Removing the project node is not allowed.
		if(aNodeInfo.getNodeType()==MVNodeInfo.PROJECT_NODE)	
		{
			return;
		}
		else if(aNodeInfo.getNodeType()==MVNodeInfo.IMAGE_NODE)
		{
			// A session's parent is its data file node. A data file node that is already selected
			// is used as it is.
			aSelectedNode = (DefaultMutableTreeNode)aSelectedNode.getParent();
		}
		aNodeInfo = (MVNodeInfo)aSelectedNode.getUserObject();

		int aDataFileNo = aNodeInfo.getDataFileHeaderInfo().getDataFileNo(); 
		int aNodeID = aNodeInfo.getNodeID();

		String aDataFileName = aNodeInfo.getDataFileHeaderInfo().getDataFileName();

		// The file name in the confirmation gets the same extension rule as the node label in
		// addImageToTree.
		if( aNodeInfo.getDataFileHeaderInfo().getOriginalFileFormatType() == IAppParameters.MSI_FILE_FORMAT )
		{
			aDataFileName += ".img";
		}
		else
		{
			aDataFileName += ".imzml";
		}
		// Only a YES answer removes anything.
		int aOption = JOptionPane.showConfirmDialog( itsTopFrame ,MSGBundle.getValue("DELETE_IMAGING_DATA_FILE_1")+aDataFileName+MSGBundle.getValue("DELETE_IMAGING_DATA_FILE_2"),PApplication.APP_TITLE,JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE);

		if (aOption == JOptionPane.YES_OPTION)
		{
			// Clears the copied-source record when the copied session belongs to this data file.
			if( aNodeInfo.getNodeID() == itsTopFrame.getParentOfCopiedSourceNodeID())
			{
				itsTopFrame.setCopiedSourceFrameInfo(0);
			}

			// The active frame is taken to be the one showing this data file, and is removed from
			// the GUI panel before the stored data goes.
			MVInternalFrame aMVInternalFrameToBeClosed = TopFrame.ACTIVE_FRAME;

			if ( aMVInternalFrameToBeClosed != null )
			{
				itsTopFrame.getProjectGUIPanel().remove(aMVInternalFrameToBeClosed);
				aMVInternalFrameToBeClosed = null;
				System.gc();
			}

			//Remove data file node information from the database
			DBModuleFactory.getImageModule().removeDataFileNodeInfo(itsProjectInfo.getDatabasePath(),aDataFileNo,aNodeID);

			// Captured before the node is detached, because afterwards it has no parent.
			DefaultMutableTreeNode aProjectNode = (DefaultMutableTreeNode)aSelectedNode.getParent();

			// The database entries are removed before the tree node, and the tree is then
			// reloaded.
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().removeNodeFromParent(aSelectedNode);
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();

			// With no data files left, the project node is selected and shown.
			if(aProjectNode.getChildCount() == 0)
			{
				itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aProjectNode,aProjectNode);
				itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, (MVNodeInfo)aProjectNode.getUserObject());
				itsTopFrame.setActionState(IActivityConstants.PROJECTNODE_SELECTED);
			}else
			{
				// Otherwise the first leaf under the first remaining data file is selected. For
				// data file nodes built by addImageToTree this is the normalized image node, since
				// the multiple overlay node is inserted at index 1.
				DefaultMutableTreeNode aNewSelectedNode = ((DefaultMutableTreeNode)aProjectNode.getFirstChild()).getFirstLeaf();
				itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aNewSelectedNode,aNewSelectedNode);
				itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, (MVNodeInfo)aNewSelectedNode.getUserObject());
				itsTopFrame.setActionState(IActivityConstants.AFTER_SELECTION_OF_IMAGE_NODE);

				if(((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_2D )
				{
					itsTopFrame.setActionState(IActivityConstants.REONSTITUTED_2D_IMAGE_PANEL_SELECTED);
				}else if((((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_OPTICAL)
						|| (((OpticalImagePanel)TopFrame.ACTIVE_FRAME.getSelectedPanel()).getImageType()==IAppParameters.IMAGE_TYPE_EI)){

					itsTopFrame.setActionState(IActivityConstants.OPTICAL_IMAGE_PANEL_SELECTED);
				}
			}
			itsTopFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * Adds a multiple overlay node with one child node per source detail info under the selected data file.
	 * @param theMultipleOverlayReConstituteImageInfo
	 * @param theImageType
	 * @param theSourceMVNodeDetailInfoArray 
	 */
	public void addMultipleOverlayNodeInProjectTree(ReConstituteImageInfo theMultipleOverlayReConstituteImageInfo,int theImageType
			,MVNodeDetailInfo[] theSourceMVNodeDetailInfoArray)
	{
		// The selection is the session node the overlay was built from.
		DefaultMutableTreeNode aSelectedParentNode = (DefaultMutableTreeNode)itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getProjectTree().getLastSelectedPathComponent();
		MVNodeInfo aNodeInfo = (MVNodeInfo)aSelectedParentNode.getUserObject();
		// Its parent, the data file node, receives the multiple overlay node.
		aSelectedParentNode = (DefaultMutableTreeNode)aSelectedParentNode.getParent();
		int aParentNodeID = ((MVNodeInfo)aSelectedParentNode.getUserObject()).getNodeID();
		MVNodeInfo aMultipleOverlayNodeInfo = null;
		MVNodeInfo aMultipleOverlayChildMVNodeInfo = null;
		
		// The overlay node's ID becomes the parent ID of every child created below.
		int aMultipleOverlayNodeId = DBModuleFactory.getImageModule().nextNodeID();
		
		aMultipleOverlayNodeInfo	= new MVNodeInfo(aNodeInfo.getDataFileHeaderInfo(),
		MenuBundle.getValue("MULTIPLE_OVERLAY_NODE_NAME"),
		aMultipleOverlayNodeId,aParentNodeID,MVNodeInfo.IMAGE_NODE,theMultipleOverlayReConstituteImageInfo,MVNodeInfo.MULTIPLE_OVERLAY_PARENT_IMAGE_SESSION_NODE);
		
		// The multiple overlay node keeps its detail info under a single frame key
		int aFrameNumKey=MULTIPLE_OVERLAY_INDEX;
		((MVNodeDetailInfo)aMultipleOverlayNodeInfo.getMVNodeDetailInfoMap().get(aFrameNumKey)).setFrameViewImageType(theImageType);
		// The overlay node is stored with the given image type on its reference frame before any
		// child is stored.
		DBModuleFactory.getImageModule().addNodeInfo(aMultipleOverlayNodeInfo);
		
		DefaultMutableTreeNode aMultipleOverlayNode = new DefaultMutableTreeNode(aMultipleOverlayNodeInfo,true);
		// Inserted at index 1, right after the first child (the normalized image node in trees
		// built by addImageToTree). This is why createNewSession and openProject allow for one
		// extra child.
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aMultipleOverlayNode,aSelectedParentNode,MULTIPLE_OVERLAY_INDEX);
		String aMultipleOverlayChildName ;
		MVNodeDetailInfo aMultipleOverlayChildInfo;
		
		int aMultipleOverlayChildNodeId;
		
		for (int aMVNodeDetailInfoIndex = 0; aMVNodeDetailInfoIndex < theSourceMVNodeDetailInfoArray.length; aMVNodeDetailInfoIndex++) 
		{
			
			aMultipleOverlayChildInfo = theSourceMVNodeDetailInfoArray[aMVNodeDetailInfoIndex];
			
			// Each child is named after its source image. The first source is marked as the
			// reference image.
			aMultipleOverlayChildName = aMultipleOverlayChildInfo.getFrameViewImageEditingParameters().getImageName();
			if(aMVNodeDetailInfoIndex==0)
			{
				aMultipleOverlayChildName += " (Reference Image)";
			}
			// Each child gets its own ID from nextNodeID, and the children keep the order of the
			// source array.
			aMultipleOverlayChildNodeId = DBModuleFactory.getImageModule().nextNodeID();
			aMultipleOverlayChildMVNodeInfo = new MVNodeInfo(	aNodeInfo.getDataFileHeaderInfo(),
					aMultipleOverlayChildName,
					aMultipleOverlayChildNodeId,
					aMultipleOverlayNodeId,
					MVNodeInfo.IMAGE_NODE);
			aMultipleOverlayChildMVNodeInfo.setNodeSessionType(MVNodeInfo.MULTIPLE_OVERLAY_CHILD_IMAGE_SESSION_NODE);
			// Each child keeps its source detail info under the same MULTIPLE_OVERLAY_INDEX key
			// that removeSession and createNewSession read.
			aMultipleOverlayChildMVNodeInfo.getMVNodeDetailInfoMap().put(aFrameNumKey, aMultipleOverlayChildInfo);
			DBModuleFactory.getImageModule().addNodeInfo(aMultipleOverlayChildMVNodeInfo);
			
			DefaultMutableTreeNode aMultipleOverlayChildNode  = new DefaultMutableTreeNode(aMultipleOverlayChildMVNodeInfo,false);
			itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().insertNodeInto(aMultipleOverlayChildNode,aMultipleOverlayNode,aMVNodeDetailInfoIndex);
		}
		
		// The model is reloaded once after all inserts, then the new overlay node is selected and
		// shown.
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().getTreeModel().reload();
		itsTopFrame.getProjectGUIPanel().getProjectTreePanel().setSelectionPath(aSelectedParentNode, aMultipleOverlayNode);
		
		itsTopFrame.getProjectGUIPanel().addToImageWin(itsTopFrame, aMultipleOverlayNodeInfo);
		
		itsTopFrame.setActionState(IActivityConstants.MULTIPLE_OVERLAY_PARENT_OR_CHILD_SELECTED);
	}
	
}
