/*
 * Starts the desktop application. main reads an optional first argument, then passes the
 * activation file name, the seed and offset numbers and the updater choice to the PApplication
 * constructor. launchProduct runs startup in a fixed order: it loads product strings from the
 * shared info map and the file bundle, shows the splash, and calls initApplication. It then
 * creates an MVDatabase before initDBModules and createApplication, and builds the top frame
 * before openApplication. initDBModules first compares the stored application definitions with the
 * running version, then loads table column names from a bundled XML resource into the project
 * module.
 */
package com.braderen.mv.app;

import com.braderen.mv.database.MVDatabase;
import com.braderen.mv.gui.MVTopFrame;
import com.braderen.product.app.PApplication;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MVFileBundle;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.PAppDataBase;
import com.braderen.product.database.ProjectModule;
import com.braderen.toolkit300.activation.Application;
import com.braderen.toolkit300.manager.InternetSettingMng;
import com.braderen.toolkit300.utility.FileExtractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class MALDIVisionApp extends PApplication
{
	
	
	/**
	 * These four values are passed unchanged by main to the PApplication constructor, together
	 * with the activation file name.
	 */
	private static final int	FIRST_SEED_NUM		=65;
	
	private static final int	SECOND_SEED_NUM	=72;
	
	private static final int	FIRST_OFFSET_NUM	=189;
	
	private static final int	SECOND_OFFSET_NUM	=542;
	
	
	public MALDIVisionApp(String [] theArgs,String theActiavtionFileName,int theFirstSeedNo,int theSecondSeedNo,int theFirstOffSetNo,int theSecondOffsetNo,boolean isUpdaterOn)
	{
		super(theArgs,theActiavtionFileName, theFirstSeedNo,theSecondSeedNo,theFirstOffSetNo,theSecondOffsetNo,true,isUpdaterOn);
		
	}
	
	
	/**
	 * This method initializes the database modules
	 * preparing the database module
	 * 
	 */
	
	
	protected void  initDBModules()
	{
		// Runs before the XML is parsed, so the application definitions document can be updated
		// and reloaded when its stored version differs from the running one.
		verifyAndUpdateAppDefs_init();
		Document aDoc=null;
		try
		{
			ClassLoader aCL = this.getClass().getClassLoader();
			DocumentBuilderFactory aDBF = DocumentBuilderFactory.newInstance();
			DocumentBuilder aDB = aDBF.newDocumentBuilder();
			// The table definitions are read from the classpath. If the resource is missing or
			// parsing fails, the exception is printed, aDoc stays null and is still passed to
			// getTabColNamesMap.
			aDoc = aDB.parse(aCL.getResourceAsStream("XMLFiles/MVTables.xml"));	
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
		}
		

		
		ProjectModule projectModule =
			DBModuleFactory.getProjectModule();		
	
		
		// Registers the PROJECTINFO column names with the shared project module. launchProduct
		// calls this after creating the MVDatabase and before createApplication.
		projectModule.setColNamesMap(PAppDataBase.getQueryManager().getTabColNamesMap(aDoc,"PROJECTINFO"));
			
	
	}

	public void launchProduct()
	{

		 try
        {
            
            // Name, version and title come from the shared product info map, while the extension,
            // default directory and history file name come from the file bundle. All of them are
            // set before the splash is shown.
            APP_NAME = Application.PROD_INFO_HASHMAP.get("appName");
            VERSION = PApplication.PROD_INFO_HASHMAP.get("appVer");
            
            APP_TITLE = PApplication.PROD_INFO_HASHMAP.get("appTitle");
            APP_EXTN=MVFileBundle.getValue("PROJ_EXT");		
			DEFAULT_PATH=MVFileBundle.getValue("DEFAULT_PROJ_DIR");
			PApplication.PREV_VERSION_FROM=PREV_VERSION_FROM;
			PApplication.PREV_VERSION_TO=PREV_VERSION_TO;
            itsHistoryFileName=MVFileBundle.getValue("HISTORY_FILE");
				
            launchSplash();

			try
			{
				// The memory update is attempted only on Windows, detected by a case-insensitive
				// WIN match on os.name. Any exception here is swallowed so startup continues.
				String aOSStr=System.getProperty("os.name");
				if(aOSStr.toUpperCase(Locale.ENGLISH).indexOf("WIN") > -1)
				{
					updateMemory();
				}
			}
			catch(Exception e)
			{
				
			}
			
			// The database object is created before initDBModules, and the top frame is created
			// after createApplication and made visible only after openApplication.
			initApplication();
			itsDatabase=new MVDatabase();
			initDBModules();
			createApplication();

			itsTopFrame=new MVTopFrame(this);
			openApplication();
	
			itsTopFrame.setVisible(true);
			// Blocks the launching thread for up to one second after the frame is shown.
			waitApp(1000);			
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		} 
		
		

	}

	/**
	 * Waits on this object's monitor for up to theTime milliseconds; a notify on this object ends
	 * the wait early, and an interrupt is only printed.
	 */
	private void waitApp(long theTime)
	{
		try
		{
			synchronized(this)
			{
				this.wait(theTime);

			}
		}catch(InterruptedException theExcp)
		{
			theExcp.printStackTrace();
		}

	}


	/**
	 * @param theArgs
	 * arguments
	 * 
	 */
	public static void main(String [] theArgs)
	{
		
		// A first argument of "0" (after trimming) turns the updater off, and any other first
		// argument becomes PROJECT_PATH, so both cannot be given at once. For example, {"0"}
		// disables updates, while {"/data/p1"} sets the path and keeps updates on.
		boolean isUpdaterOn = true;
		
		if(theArgs.length > 0){
		
			String aStr = theArgs[0];
			
			if (aStr.trim().equals("0")){ 
				
				isUpdaterOn = false;
			}else{
				
				PROJECT_PATH = aStr;
			}	
			
		}
		
		String aActivationFile=MVFileBundle.getValue("ACTIVATION_INFO_FILE");
		// The constructor carries the whole startup, and the new instance is not kept here.
		new MALDIVisionApp(theArgs,aActivationFile, FIRST_SEED_NUM,SECOND_SEED_NUM,FIRST_OFFSET_NUM,SECOND_OFFSET_NUM,isUpdaterOn);

	}

	public void extractFiles()
	{
		FileExtractor aFileExtractor=new FileExtractor();
		String aFileSep=System.getProperty("file.separator");
		String aUserDir=System.getProperty("user.dir")+aFileSep;
		// Proddata.jar goes to a Data subfolder of the working directory. The other two jars go to
		// the working directory itself, where configure3dFileNames then looks for the native
		// library.
		aFileExtractor.extractFile("Proddata.jar",aUserDir+"Data","Prod");
		aFileExtractor.extractFile("JDSLicense.jar",aUserDir,"JDSLicense");
		aFileExtractor.extractFile("Java3ddllFiles.jar",aUserDir,"Java3ddllFiles");
		configure3dFileNames();
		aUserDir +=MVFileBundle.getValue("DEFAULT_PROJ_DIR");

		// Uninstall.dat is updated only on Windows.
		if(itsOS==IAppParameters.WIN_OS)
		updateUninstallInfo();

	}
	
	/**
	 * On macOS the path descends two levels below the cache folder, each level chosen by getFile,
	 * then into Contents/Resources/Java. On Windows and Linux it is the UninstallerData folder
	 * under the working directory, and on any other system it is empty.
	 */
	private String findUninstallerPath()
	{
		String aJarPath = "";
		this.getClass().getClassLoader();
		String aFileSep=System.getProperty("file.separator");
		String aUninstallerPath = "";
		
		if(itsOS==IAppParameters.MAC_OS)
		{
			aUninstallerPath=System.getProperty("user.home")+aFileSep+"Library"+aFileSep+"Caches"+ aFileSep + "Java Web Start" + aFileSep + "Cache" + aFileSep;
			aUninstallerPath+=getFile(aUninstallerPath)+aFileSep;
			aUninstallerPath+=getFile(aUninstallerPath)+aFileSep;
			aUninstallerPath+="Contents"+ aFileSep+ "Resources"+ aFileSep + "Java";
		}
		else if(itsOS==IAppParameters.WIN_OS)
		{
			aUninstallerPath=System.getProperty("user.dir")+aFileSep+"UninstallerData";		
				
		}
		else if(itsOS==IAppParameters.LINUX_OS)
		{
			aUninstallerPath=System.getProperty("user.dir")+aFileSep+"UninstallerData" ;
		}
		return aUninstallerPath;
	}
	/**
	 * Returns the name of the first entry, in listFiles order, whose name starts with the
	 * uninstaller prefix, or an empty string when none does.
	 */
	private String getFile(String theBaseFile)
	{
			
			File aFile=new File(theBaseFile);		
			File [] aFileList=aFile.listFiles();
			for(int i=0; i<aFileList.length; i++)
			{
				
				String aFileName=aFileList[i].getName();
				if(aFileName.startsWith("Uninstall Simglycan"))
				{
					return aFileName;
					
				}				
			}
			
			return "";
			
	}
	
	
	/**
	 * Appends a "Data" entry to Uninstall.dat
	 * if the file does not list it yet
	 */
	private void updateUninstallInfo()
	{
		try
		{			
			String aUserDir=System.getProperty("user.dir");
			String aFileSeparator=System.getProperty("file.separator");
			File aFile=new File(aUserDir+aFileSeparator+"Uninstall.dat");
			// Nothing happens when Uninstall.dat does not exist.
			if(aFile.exists())
			{
				FileReader aFileRd=new FileReader(aUserDir+aFileSeparator+"Uninstall.dat");
				BufferedReader aBr=new BufferedReader(aFileRd);
				String aStr=null;
				boolean isUpdated=false;
				while((aStr=aBr.readLine()) !=null)
				{
					// Only a line that starts with Data counts. For example, "Data" or "DataFiles"
					// stops the append, but " Data" with a leading space does not.
					if(aStr.indexOf("Data") == 0)
					{
						isUpdated=true;
						break;
					}
				}
				aBr.close();
				aFileRd.close();
				if(!isUpdated)
				{
					// Append mode keeps the existing entries and adds Data at the end.
					FileWriter aFileWr=new FileWriter(aUserDir+aFileSeparator+"Uninstall.dat",true);
					BufferedWriter aBw=new BufferedWriter(aFileWr);
					aBw.write("Data\n");
					aBw.flush();
					aBw.close();
					aFileWr.close();
				}
				
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	public void initializePortNumAndMsg()
	{
		
		APP_NAME_STR= "SimGlycan" ;
		
		
	}
	
	/**
	 * This method checks if the 
	 * preferences option is to be shown
	 * 
	 * @return
	 */
	public	boolean isShowPreferencesOption()
	{
		
		// Always true, so the preferences option is always offered.
		return true; 
		
	}
	
	public void showPrefsBox()
	{
		
		
		
	}
	
	
	private void 	updateMemory()
	{
		
	}
		
	
	private void  verifyAndUpdateAppDefs_init()
	{
		boolean isCheckedAndUpdated = false;
		Document aDocument=PAppDataBase.getQueryManager().getAppDefsDocument();
		
		// Runs only when a definitions document exists and its trimmed stored version differs from
		// the running appVer. For example, a stored 2.1 against a running 2.2 triggers it.
		if(aDocument !=null && !getProductVersionFromXML(aDocument).trim().equals(Application.PROD_INFO_HASHMAP.get("appVer").toString().trim()))
		{
			// The update and reload happen only with a working connection. Otherwise the project
			// file is marked unverified.
			if(InternetSettingMng.getISettingMgr().verifyConnection())
			{	
				verifyAndUpdateAppDefs();
				PAppDataBase.getQueryManager().reInitAppDefsDocument();
				isCheckedAndUpdated = true;
				
			}
			
			if(!isCheckedAndUpdated)
			{
				setProjectFileVerified(false);
			}
		}
		
		
	}
	
	
	/**
	 * Renames the Java 3D native library matching
	 * the JVM architecture to j3dcore-ogl.dll
	 */
	private void configure3dFileNames()
	{
		String aFileSep=System.getProperty("file.separator");
		String aUserDir=System.getProperty("user.dir")+aFileSep;
		boolean is64BitJVM = false;
		// os.arch is checked for "64" only on Windows, so on other systems the 32-bit library name
		// is always chosen.
		if(itsOS==IAppParameters.WIN_OS)
		{
			String aOSArch=System.getProperty("os.arch");
			if(aOSArch.indexOf("64")!=-1)
			{
				is64BitJVM = true;
			}
		}
		File aFile=null;
		if(is64BitJVM)
		{
			aFile=new File(aUserDir+aFileSep+"j3dcore-ogl_64.dll");
		}
		else
		{
			aFile=new File(aUserDir+aFileSep+"j3dcore-ogl_32.dll");
		}
		
		aFile.renameTo(new File(aUserDir+aFileSep+"j3dcore-ogl.dll"));
	}
	
}
