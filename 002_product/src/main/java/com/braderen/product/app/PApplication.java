package com.braderen.product.app;

import com.braderen.product.data.FileBundle;
import com.braderen.product.data.History;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.database.Database;
import com.braderen.product.database.PAppDataBase;
import com.braderen.product.gui.MessageDialog;
import com.braderen.product.gui.TopFrame;
import com.braderen.product.gui.ViewLog;
import com.braderen.product.manager.ProjectManager;
import com.braderen.product.utility.MessageStyledDocument;
import com.braderen.toolkit300.activation.ActivationGUI;
import com.braderen.toolkit300.activation.Application;
import com.braderen.toolkit300.activation.IApplication;
import com.braderen.toolkit300.activation.SplashScreen;
import com.braderen.toolkit300.activation.SplashUpdate;
import com.braderen.toolkit300.utility.Debug;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;

/**
 * This abstract class extends Toolkit300 Application to create application for the
 * product specific. This class is capable to perform activation process,
 * check project file, open project files and start application.
 */
public abstract class PApplication extends Application implements IApplication
{
	public static float PREV_VERSION_FROM = 1.0f;
	public static float PREV_VERSION_TO = 2.21f;

	public static int TASKBAR_SIZE ;

  // operating system: 1 = Windows, 2 = Mac, 3 = Linux
  public static int itsOS = IAppParameters.WIN_OS;

	public static String APP_NAME;
	public static String VERSION;
	public static String APP_TITLE;
	public static String APP_EXTN;
	public static String DEFAULT_PATH;
	protected PAppDataBase itsDatabase;

	public static String PROJECT_PATH = "";

	static boolean isProjectFileUptoDate;

	public final static String FILE_SEPARATOR = System.getProperty("file.separator");

  public static ViewLog itsViewLog;
  public static MessageStyledDocument itsMessageDoc;
  public static TopFrame itsTopFrame;

  protected History itsProjHistory;
  public static int MIN_THREAD = 10;

	// consist of application activation status true if activated and false if not.
	protected boolean isAppActivated = false;

	// splash window to show before opening application.
	protected SplashScreen itsSpalshScreen;

	// name of the history file.
	protected String itsHistoryFileName;

	// default application mode to start the application.
	private int itsDefaultAppMode;

	// whether the 3D view is enabled.
	public static boolean is3DViewEnabled = true;

	/**
	 * Runs once at class load. Any OS name that does not start with "mac" or "linux" leaves itsOS
	 * at 1 (Windows).
	 */
	static
	{
		// check on which platform the application is running; Windows by default
		String aOSName = System.getProperty("os.name");
		// set task bar height according to OS
		if (aOSName.toLowerCase().startsWith("mac"))
		{
			itsOS = IAppParameters.MAC_OS;
		}
		else if (aOSName.toLowerCase().startsWith("linux"))
		{
			itsOS = IAppParameters.LINUX_OS;
		}
		// Only Mac gets a TASKBAR_SIZE of 0. Every other value, including an unexpected one, gets
		// 25.
		switch (itsOS)
		{
			case IAppParameters.WIN_OS :
				TASKBAR_SIZE = IAppParameters.TASKBAR_SIZE_WIN;

				break;
			case IAppParameters.MAC_OS :
				TASKBAR_SIZE = IAppParameters.TASKBAR_SIZE_MAC;
				break;
			case IAppParameters.LINUX_OS :
				TASKBAR_SIZE = 25;
				break;
			default :
				TASKBAR_SIZE = 25;
		}
		// A project file counts as up to date until setProjectFileVerified says otherwise.
		isProjectFileUptoDate = true;
	}

	/**
	 * Creates the application with the given arguments and activation seeds.
	 */
	public PApplication(String[] theArgs, String theFileName, int theSeed1, int theSeed2, int theSeed3, int theSeed4, boolean isOSSpecificActivation,
			boolean isUpdaterOn)
	{
		super(theArgs, theFileName, theSeed1, theSeed2, theSeed3, theSeed4, isOSSpecificActivation, isUpdaterOn);
	}

	/**
	 * Checks whether project file is uptodate or not
	 *
	 * @return boolean True - if project file is uptodate
	 * 				:False - if project file is not uptodate
	 */
	public boolean isProjectFileVerified()
	{
		return isProjectFileUptoDate;
	}

	/**
	 * Sets whether the project file is uptodate
	 *
	 * @param isTheProjectFileVerified boolean
	 * new value of isProjectFileUptoDate
	 */
	public void setProjectFileVerified(boolean isTheProjectFileVerified)
	{
		// The flag is static, so this changes it for every instance, not just this one.
		this.isProjectFileUptoDate = isTheProjectFileVerified;
	}

	/**
	 * Set top frame instace for this application.
	 */
	public void setTopFrame(TopFrame theTopFrame)
	{
		// itsTopFrame is static. It must be set before openApplication, which uses it without a
		// null check.
		this.itsTopFrame = theTopFrame;
	}

	/**
	 * Perform wait at given time interval.
	 */
	private void waitApp(long theTime)
	{
		try
		{
			// wait needs this object's monitor. It returns after theTime milliseconds, on a notify
			// on this object, or on interrupt. An interrupt is only printed and startup goes on.
			synchronized (this)
			{
				this.wait(theTime);
			}
		}
		catch (InterruptedException theExcp)
		{
			theExcp.printStackTrace();
		}
	}

	/**
	 * Initialization of all database modules.
	 */
	protected abstract void initDBModules();

	/**
	 * Shows the SplashScreen
	 */
	protected void launchSplash()
	{
		itsSpalshScreen = new SplashScreen();

		// The splash update thread starts before the window is shown. update with getGraphics
		// paints the splash at once rather than through a later repaint.
		Thread aSplashTh = new Thread(new SplashUpdate(itsSpalshScreen));
		aSplashTh.start();
		itsSpalshScreen.setVisible(true);
		itsSpalshScreen.update(itsSpalshScreen.getGraphics());
	}

	/**
	 * Do the initialization process.
	 */
	protected void initApplication()
	{
    // This empty history stays in use when openHistory finds no history file.
    itsProjHistory = new History(APP_EXTN);
		isAppActivated = true;
		// mode 1: application is not activated
		if (MODE == 1)
		{
			isAppActivated = false;
		}
    //check, if folder for data files exists. If not, then create it.
    File aDataFileDir= new File(System.getProperty("user.dir") + System.getProperty("file.separator")+FileBundle.getValue("DATA_FILES_FOLDER"));
    // mkdir creates only this one folder under user.dir, and its result is not checked.
    if (!aDataFileDir.exists())
       aDataFileDir.mkdir();
	}

	/**
	 * Load the project history.
	 */
	protected void createApplication()
	{
		waitApp(50);
		// This replaces itsProjHistory only when the history file exists. initApplication must run
		// first, or the history stays null.
		openHistory();
		waitApp(50);
	}

	/**
	 * Open the application with the last used project. On first activation or
	 * when no history is available, the default project is automatically
	 * created; otherwise the demo project is opened.
	 */
	protected void openApplication()
	{
		waitApp(50);
    itsMessageDoc = new MessageStyledDocument();
    // The frame takes the full screen width and a height 25 pixels less than the screen.
    itsTopFrame.setSize(Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit
        .getDefaultToolkit().getScreenSize().height - 25);
    itsViewLog = new ViewLog(PApplication.itsTopFrame);
    MessageDialog.createMsgDlg(itsTopFrame, APP_TITLE);
		waitApp(50);
		//Open Project protocol 
		ProjectManager aPrjMgr = itsTopFrame.getProjectManager();
		String aPath = "";
    boolean isNewProject = false;
		File aPrjFile;
    // When activated and not in mode 2, the default or last project is opened. Otherwise the demo
    // project is opened, e.g. <user.dir>/DemoProject/DemoProject.<APP_EXTN>.
    if(isAppActivated && MODE != 2)
    {
      if(ActivationGUI.isFirstTimeActivated)
      {
        // First activation always creates a new default project, e.g.
        // <user.dir>/<DEFAULT_PATH>/DefaultProject.<APP_EXTN>.
        aPath = System.getProperty("user.dir")+FILE_SEPARATOR + PApplication.DEFAULT_PATH + FILE_SEPARATOR + FileBundle.getValue("DEFAULT_PROJECT") + "." +
            PApplication.APP_EXTN;
        isNewProject = true;
      }
      else
      {
        try
        {
          // Any exception from reading the first history entry falls back to creating the default
          // project.
          aPath = (String)itsProjHistory.get(0);
        }
        catch (Exception theExcep)
        {
          aPath = System.getProperty("user.dir") + FILE_SEPARATOR + PApplication.DEFAULT_PATH + FILE_SEPARATOR + FileBundle.getValue("DEFAULT_PROJECT") +
              "." + PApplication.APP_EXTN;
          isNewProject = true;
        }
      }
    	aPrjFile = new File(aPath);

    }
    else
    {
      aPath = System.getProperty("user.dir") + FILE_SEPARATOR + FileBundle.getValue("DEMO_PROJECT") + FILE_SEPARATOR
                + FileBundle.getValue("DEMO_PROJECT") + "."
                + PApplication.APP_EXTN;
    	aPrjFile = new File(aPath);
    	waitApp(50);
    }

		// create the default project or read the selected one
		ProjectInfo aProjectinfo = null;
		// Any failure here, including a null ProjectInfo or a database error, ends the splash,
		// shows the frame and reports aPath as not found.
		try
		{
			if(isNewProject)
        aProjectinfo = createDefaultProject(aPrjFile);
			else
	        aProjectinfo = aPrjMgr.readProjectInfo(aPath);
      aProjectinfo.setSelectedProject(aPrjFile);
			aPrjMgr.setProjectInfo(aProjectinfo);
  		itsDatabase.setDBPathAndName(aProjectinfo.getDatabasePath(), aProjectinfo.getDatabaseName());
  		itsDatabase.openConnection();
      // The splash is told init is done on both the success and the failure path.
      itsSpalshScreen.setInit(true);
			// The project is opened only when checkAndUpdateProject returns true.
			if(aPrjMgr.checkAndUpdateProject())
				aPrjMgr.openProject();
		}
		catch (Exception theExcep)
		{
			itsSpalshScreen.setInit(true);
			itsTopFrame.setTitle(APP_TITLE);
			itsTopFrame.setVisible(true);
      String aMessage = aPath + ".\n" + APP_NAME + " " + MSGBundle.getValue("PROJECT_NOT_FOUND1")+
                        "\n" + MSGBundle.getValue("PROJECT_NOT_FOUND2");
			JOptionPane.showMessageDialog(itsTopFrame,aMessage, APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
		}

    waitApp(50);
    String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")+ FileBundle.getValue("DATA_FILES_FOLDER")
        + System.getProperty("file.separator")+ "Enable3DView";
    File aFile = new File(aFileName);
    // If a file named Enable3DView is present in the data folder, the 3D view is turned off.
    // Without it the flag keeps its default of true.
    if(aFile.exists())
      is3DViewEnabled = false;
	}

	/**
	 * This method is used to create default Project.
	 */
	private ProjectInfo createDefaultProject(File thePrjFile) throws Exception
	{
		itsTopFrame.getProjectManager();
		ProjectInfo aProjectinfo = new ProjectInfo(thePrjFile, APP_EXTN);
		// Create Database for Default Project
		File aDBDir = new File(aProjectinfo.getDatabasePath());
		// mkdirs returns false when the folder already exists. That is only logged, and the
		// database is still created.
		boolean isDirCreation = aDBDir.mkdirs();
		Debug.println("isDirCreation " + isDirCreation);
		// Float.parseFloat throws if VERSION is null or not a number. The exception reaches the
		// catch in openApplication.
		itsTopFrame.getApp().getDataBase().createDatabase(aProjectinfo.getDatabasePath(),
				aProjectinfo.getDatabaseName(), Float.parseFloat(VERSION));
		return aProjectinfo;
	}

	/**
	 * Get application activation status.
	 * @return boolean
	 */
	public boolean isActivated()
	{
		return isAppActivated;
	}
  public History getHistory() {
    return itsProjHistory;
  }
	/**
	 * Get type of mode of application.
	 * @return int
	 */
	public int getDefaultAppMode()
	{
		return itsDefaultAppMode;
	}

	/**
	 * Set type of mode of application.
	 * @param theMode int
	 */
	public void setDefaultAppMode(int theMode)
	{
		itsDefaultAppMode = theMode;
	}

	/**
	 * Exit the application.
	 */
	public void closeApp()
	{
		try
		{
			// exitApplication runs only while a project is open, and history is saved only when
			// activated. Any exception skips System.exit, so the application keeps running.
			if(Database.IS_OPEN_PROJECT)
				itsTopFrame.getProjectManager().exitApplication();
			if (isAppActivated)
				saveHistory();
			System.exit(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

  /**
   * Method for reading the history-file from data folder.
   */
  protected void openHistory()
  {
    String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")+ FileBundle.getValue("DATA_FILES_FOLDER")
                      + System.getProperty("file.separator")+ itsHistoryFileName;
    File aFile = new File(aFileName);
    // A missing file keeps the current history. A file that fails to read or cast is replaced by
    // an empty History.
    if(aFile.exists())
    {
      try
      {
        FileInputStream aFileIn = new FileInputStream(aFileName);
        try
        {
          ObjectInputStream in = new ObjectInputStream(aFileIn);
          itsProjHistory = (History)in.readObject();
        }
        finally
        {
          try
          {
            aFileIn.close();
          }
          catch (Exception theCloseExcp)
          {
            theCloseExcp.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        itsProjHistory = new History(APP_EXTN);
      }
    }
  }

	/**
	 * Method for saving the history-file to data folder.
	 */
	protected void saveHistory()
	{
		String aFileName = System.getProperty("user.dir") + System.getProperty("file.separator")+ FileBundle.getValue("DATA_FILES_FOLDER")
						  + System.getProperty("file.separator")+ itsHistoryFileName;
		try
		{
			// This overwrites the history file. The data folder it goes into is created by
			// initApplication.
			FileOutputStream aFileOut = new FileOutputStream(aFileName);
			try
			{
				ObjectOutputStream out = new ObjectOutputStream(aFileOut);
				out.writeObject(itsProjHistory);
				out.close();
			}
			finally
			{
				aFileOut.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

  public PAppDataBase getDataBase()
	{
		return itsDatabase;
	}

  public void close()
	{
		closeApp();
	}

  public void showAboutBox()
  {
	  itsTopFrame.showAboutBox();
  }

  /**
   * theStr is not used. Nothing happens until the top frame has been set.
   */
  public void handleNewAppRequest(String theStr)
	{
		if (itsTopFrame != null)
		{
			setProperties(itsTopFrame);
		}
	}

  public void exitApplication()
	{
		close();
	}
}
