/*
 * Makes a backup copy of an old project and upgrades it into a new project, and answers the
 * project's OS and version. The constructor loads the query definitions from a classpath XML file
 * into the query manager shared through PAppDataBase, and installs a JDSDatabase as the active
 * database. createTables and the two getters then work through that shared state, so an instance
 * must be built before they run. copyOldDB copies the old .mvp and .jds files into a new folder
 * and hands that folder to Update.updatePrj, then points this database at the path it returns.
 */
package com.braderen.mv.database;

import com.braderen.product.app.PApplication;
import com.braderen.product.data.IAppParameters;
import com.braderen.product.data.MSGBundle;
import com.braderen.product.data.ProjectInfo;
import com.braderen.product.database.DBModuleFactory;
import com.braderen.product.database.Database;
import com.braderen.product.database.JDSDatabase;
import com.braderen.product.database.PAppDataBase;
import com.braderen.product.database.QueryManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.List;

/**
 *
 * Extends the application specific database which should be used and used by
 * the product framework It implements certain database operations which are
 * specific to the particular application.
 *
 */
public class MVDatabase extends PAppDataBase {

    private int itsUpdateCase = 0;

    public static final int UPDATE_1 = 1;

    public static final int UPDATE_2 = 2;

    public static final int UPDATE_3 = 3;

    /**
     * Copies the project at theDBPath into a new sibling folder named after the project and its
     * version, then upgrades that copy. The method expects the old project file at theDBPath +
     * ".mvp" and the database file inside theDBPath as theDBName + ".jds".
     */
    public void copyOldDB(String theDBPath, String theDBName, float theProjVer) {
        try {
            File oldJDSFile = new File(theDBPath);
            // The version is scaled by 100 and rounded, so theProjVer 2.01 gives 201, which is
            // appended after the backup suffix from the message bundle.
            String aNewJDSName = theDBName + MSGBundle.getValue("BKUP_PRJ_SUFFIX")
                    + Math.round(theProjVer * 100);
            File aNewFile = new File(new File(theDBPath).getParent()
                    + File.separator + aNewJDSName);
            aNewFile.mkdir();
            // Because aNewFile is a child of the old project's parent, this path equals aNewFile's
            // path plus ".mvp", the same file the stream below writes.
            File aBDPFile = new File(aNewFile.getParent() + File.separator
                    + aNewJDSName + ".mvp");
            int aRead = -1;
            try (ObjectInputStream aOldObjIn = new ObjectInputStream(
                    new FileInputStream(theDBPath + ".mvp"));
                    ObjectOutputStream aNewObjWriter = new ObjectOutputStream(
                    new FileOutputStream(aNewFile + ".mvp"))) {
                // The stored ProjectInfo object is read and its project name is changed to the new
                // name before it is written out, so the copied .mvp file refers to the backup
                // rather than to the original.
                ProjectInfo aPrjInfo = (ProjectInfo) aOldObjIn.readObject();
                aPrjInfo.setProjectName(aNewJDSName + ".mvp");
                aNewObjWriter.writeObject(aPrjInfo);
            }
            File aJdsFile = new File(aNewFile + File.separator + aNewJDSName
                    + ".jds");
            aJdsFile.createNewFile();
            String aJDSPath = theDBPath
                    + System.getProperty("file.separator")
                    + theDBName + ".jds";
            // The old .jds file is copied byte by byte into the empty file created above.
            try (BufferedInputStream aOldIn = new BufferedInputStream(
                    new FileInputStream(aJDSPath));
                    BufferedOutputStream aNewWriter = new BufferedOutputStream(
                    new FileOutputStream(aJdsFile))) {
                aRead = -1;
                while ((aRead = aOldIn.read()) != -1) {
                    aNewWriter.write(aRead);
                }
            }
            Update aUpdate = new Update(12);
            String aTempStr = aBDPFile.getParent() + File.separator
                    + aNewJDSName;
            // updatePrj receives the new folder's path and name and returns the path of the
            // upgraded project it creates. That path becomes this database's path.
            String aPath = aUpdate.updatePrj(aTempStr, aNewJDSName);
            this.setDBPath(aPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The caller must not open the project as if the update had succeeded.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * A failure to load MVQueries.xml is only printed, so the database is still installed, but
     * later calls that need the query manager may fail.
     */
    public MVDatabase() {
        try {
            QueryManager aQueryManager;
            ClassLoader aCL = getClass().getClassLoader();
            aQueryManager = new QueryManager(aCL.getResourceAsStream("XMLFiles/MVQueries.xml"));
            PAppDataBase.setQuerymanager(aQueryManager);
        } catch (Exception theExp) {
            theExp.printStackTrace();
        }
        Database aDatabase;
        aDatabase = new JDSDatabase();
        super.setDatabase(aDatabase);
    }

    /**
     * Function returns the OS name
     *
     * @return the operating system where the project is created.
     * @throws SQLException
     * *
     */
    public int getOSName() throws SQLException {
        int aOs = -1;
        try {
            aOs = DBModuleFactory.getProjectModule().getOSName();
        } catch (Exception theExc) {
            // When the project module cannot report an OS, the answer comes from the
            // previous-version data. With no previous version it is the running platform's OS.
            // With a stored OS string it is MAC_OS only for exactly "MAC", and WIN_OS for anything
            // else. With a version but no OS, it is MAC_OS only for version 2.01.
            String aPrevVersion = super.getDatabase().getPrevVer();
            if (aPrevVersion == null) {
                aOs = PApplication.itsOS;
            } else {
                String aOSStr = super.getDatabase().getPrevOS();
                if (aOSStr == null) {
                    if (Float.parseFloat(aPrevVersion) == 2.01F) {
                        aOs = IAppParameters.MAC_OS;
                    } else {
                        aOs = IAppParameters.WIN_OS;
                    }
                } else {
                    aOs = IAppParameters.WIN_OS;
                    if (aOSStr.equals("MAC")) {
                        aOs = IAppParameters.MAC_OS;
                    }
                }
            }
        }
        return aOs;
    }

    /**
     * Function returns the version of the project.
     *
     * @return version of the project
     */
    public float getVersion() throws SQLException {
        float aVersion = 0;
        try {
            aVersion = DBModuleFactory.getProjectModule().getVersion();
        } catch (Exception theExcp) {
            String aPrevVersion = super.getDatabase().getPrevVer();
            // With no previous version the project is treated as version 1. A non-numeric stored
            // value makes parseFloat throw here, and that exception escapes the method.
            if (aPrevVersion == null) {
                aVersion = 1;
            } else {
                aVersion = Float.parseFloat(aPrevVersion);
            }
        }
        return aVersion;
    }

    /**
     * No update is needed for this database.
     *
     * @return always true.
     */
    public boolean updateDatabase() {
        return true;
    }

    /**
     * Creates all the tables defined in the query XML file.
     */
    public void createTables() {
        try {

            String aTableDef = "";
            List aTableDefList = super.getQueryManager().getTableDefinitions("TABLE_DEFINITIONS");
            // Definitions run in list order. The first one that fails stops the loop, and the
            // error is only printed, so the tables before it stay created.
            for (int aTableDefIndex = 0; aTableDefIndex < aTableDefList.size(); aTableDefIndex++) {
                aTableDef = (String) aTableDefList.get(aTableDefIndex);
                super.getDatabase().executeUpdate(aTableDef);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
